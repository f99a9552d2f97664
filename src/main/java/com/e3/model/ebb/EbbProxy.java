/*
 * Wraps EbbDao and E3CommonDao calls for announcements (EbbBase) and their recipient records
 * (EbbReciever), and each method opens a Hibernate session through E3HibernateUtil and closes it
 * in a finally block. Writes use the transactional session and either commit or roll back, while
 * reads use a plain session. The list methods copy DAO rows into dynamic beans built by
 * BeanWrapperUtil and add the issuing unit's name from HrCache. When the sort column is
 * issueUnitName, they fetch the unpaged rows and let Sort.sort order and page them in memory, 20
 * rows per page. sendAttention turns an announcement's recipient rows into notices passed to
 * AttentionProxy.
 */
package com.e3.model.ebb;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.EbbReciever;
import com.e3.orm.e3.HrUnit;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Holds no per-instance state, so one instance can serve any sequence of calls, and no call
 * depends on another having run first.
 */
public class EbbProxy {
	/**
	 * Shared logger, used only to route stack traces through LogUtil in saveEbbReciever and
	 * sendAttention.
	 */
	private static final Log log = LogFactory.getLog(EbbProxy.class);
	/**
	 * 系统中新增公告
	 * @param ebbBase 公告内容
	 * @param inceptUserIds 接收人ID
	 * @throws Exception
	 */
	public void saveEbb(EbbBase ebbBase,String inceptUserIds) throws Exception{
		//增加EbbBase数据
		try{
			Session session =  E3HibernateUtil.getTransactSession();
			EbbDao ebbDao = new EbbDao(session);	
			// Only the EbbBase row is written here; recipient rows are stored through
			// saveEbbReciever.
			ebbDao.saveOrUpdateEbbBase(ebbBase);	
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			// Rolls back before rethrowing so a failed save leaves nothing committed; the finally
			// block closes the session on both paths.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}	
	}	
	
	/**
	 * Delegates straight to E3CommonDao; no session or transaction is opened in this class for
	 * this call.
	 */
	public void updateObject(Object obj) throws Exception {
		E3CommonDao commonDao = new E3CommonDao();
		commonDao.updateObject(obj);
	}
	
	/**
	 * 得到系统里面得草稿箱中的公告列表
	 * @param userid 发布者
	 * @param index 分页创建静态对象得起始位置
	 * @param columnName 排序字段名称
	 * @param sort 排序字段得描述
	 * @param ftitle 需要组合查询得标题
	 * @param startTime 发布时间
	 * @param endTime 发布时间
	 * @return
	 * @throws Exception
	 */
	public List  getEbbDraftList(String userid,int index,String columnName,String sort,String ftitle,String startTime,String endTime) throws Exception{
		List ebbDraftList = null;
		try{
			Session session =  E3HibernateUtil.getSession();
			EbbDao ebbDao = new EbbDao(session);		
			// issueUnitName is not sorted or paged by the DAO, so for that column the unpaged
			// overload is used and sorting happens in memory.
			if(!StringUtils.equalsIgnoreCase(columnName, "issueUnitName"))
				ebbDraftList = ebbDao.getEbbDraftList(userid, index, columnName, sort, ftitle,startTime,endTime);
			else{
				ebbDraftList = ebbDao.getEbbDraftList(userid, ftitle,startTime,endTime);
				// Sort.sort gets the full filtered list together with index and a page size of 20,
				// so it both orders the rows and cuts out the requested page.
				ebbDraftList = Sort.sort(ebbDraftList,columnName, sort, index, 20);
			}
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}	
		return ebbDraftList;
	}
	
	/**
	 * 取得系统里面得草稿箱中得公告总数
	 * @param userid
	 * @param ftitle
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public int getEbbDraftCount(String userid,String ftitle,String startTime,String endTime) throws Exception {
		int resultCount=0;
		try{
			Session session =  E3HibernateUtil.getSession();
			EbbDao ebbDao = new EbbDao(session);			
			// Uses the same filters as getEbbDraftList but no paging, so the result is the total a
			// pager needs.
			resultCount=ebbDao.getEbbDraftListCount(userid, ftitle,startTime,endTime);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}	
		return 	resultCount;	
	}
	
	/**
	 * 删除公告
	 * @param fid 公告的主键
	 * @throws Exception
	 */
	public void deleteEbbBase ( String fid ) throws Exception{	
			try{
			Session session =  E3HibernateUtil.getTransactSession();
			EbbDao ebbDao = new EbbDao(session);
			// The delete is soft: the announcement row stays, marked isDel, while its recipient
			// rows are removed; both steps share one transaction, so either both take effect or
			// neither does.
			EbbBase ebbBase = ebbDao.getEbbBaseById(fid);
			ebbBase.setIsDel(true);
			ebbDao.updateEbbBase(ebbBase);
			ebbDao.deleteEbbRecieverByEbbId(fid);	
			
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 通过公告的主键取得公告的对象
	 * @param fid 公告的主键
	 * @return 返回主键得公告
	 * @throws Exception
	 */
	public EbbBase getEbbById(String fid) throws Exception {
		// Loads by primary key through E3CommonDao, outside the session handling used by the rest
		// of this class.
		E3CommonDao commonDao = new E3CommonDao();
		return (EbbBase)commonDao.getObjectById(EbbBase.class, fid);
	}
	
	/**
	 * 通过接收者的用户ID，得到该用户所收到的公告列表,如果是登陆用户是系统管理员而非一般用户
	 * 那么将显示系统中所有得公告
	 * @param userid 公告接收人ID
	 * @param index 第几页
	 * @param columnName 排序得字段名
	 * @param sort 排序得描述
	 * @param ftitle 查询得标题
	 * @param sourceUnit 查询得发布公告得部门
	 * @param startTime 发布时间
	 * @param endTime 发布时间
	 * @return
	 * @throws Exception
	 */
	public List getEbbBaseByUserId (String userid,int index,String columnName,String sort,String ftitle,String sourceUnit,String startTime,String endTime) throws Exception {
		
		Session session =  E3HibernateUtil.getSession();
		List ebbList = new ArrayList();
		try{
			EbbDao ebbDao = new EbbDao(session);	
			List resultList=null;
			// The user id "admin", in any letter case, becomes null, which the DAO call below
			// receives instead of a user id, and every row is later marked as read.
			if(StringUtils.equalsIgnoreCase(userid, "admin"))
				userid = null;
			// For issueUnitName the DAO gets null paging and column arguments so that all matching
			// rows come back; the page is cut after the unit names are added.
			if(!StringUtils.equalsIgnoreCase(columnName, "issueUnitName"))
				 resultList = ebbDao.searchEbbBase(userid, index, columnName, sort, ftitle, sourceUnit,startTime,endTime,2);
			else 
				 resultList = ebbDao.searchEbbBase(userid, null, null, sort, ftitle, sourceUnit,startTime,endTime,2);
										
			// propertyNames and propertyTypes are parallel arrays, so a property added or moved in
			// one must be matched at the same position in the other and given a setter call in the
			// loop.
			String propertyNames[] = new String[]{"fid","fname","content","ftype","issueUnit","hasAccessory",
					"isDel","issueUserId","issueDate","hasRead","issueUnitName"};
			//属性类型：1字符串，2整数，4日期，5布尔
			int propertyTypes[] = new int[]{1,1,1,2,
					1,5,5,1,
					4,5,1};
			BeanWrapper ebbBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames,propertyTypes);
			HrCache hrCache = HrCache.getInstance();
			for(int i=0;i<resultList.size();i++){
				EbbBase ebbBase=(EbbBase)resultList.get(i);
				// The unit is resolved from HrCache, not the database; a unit missing from the
				// cache gives the name "无" below.
				HrUnit issueUnit = hrCache.getUnit(ebbBase.getIssueUnit()); 
				Bean bean = ebbBeanWrapper.getBean("ebbBase");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("content", ebbBase.getContent());
				bean.setInteger("ftype", ebbBase.getFtype());
				bean.setString("issueUnit", ebbBase.getIssueUnit());
				bean.setBoolean("hasAccessory", ebbBase.getHasAccessory());
				bean.setBoolean("isDel", ebbBase.getIsDel());
				bean.setString("issueUserId", ebbBase.getIssueUserId());
				bean.setDate("issueDate", ebbBase.getIssueDate());
				// For a normal user, read state comes from that user's recipient record, fetched
				// through getEbbReciever, one lookup per announcement row.
				if(userid!=null){//如果不是系统管理员而是一般用户
					EbbReciever ebbReciever = getEbbReciever(userid,ebbBase.getFid());//取得当前用户的接收公告记录的对象
					if(ebbReciever!=null)//如果找到了记录，那么取得接收记录中当前公告是否已读
						bean.setBoolean("hasRead", ebbReciever.getHasRead());
					else
						bean.setBoolean("hasRead", true);//如果没找到记录，则说明接收者不是当前用户，所以假设当前用户已读该公告
				}else//如果是系统管理员，则说明没有对应用户的接收对象的记录，则统一显示对于用户来说是已读状态
					bean.setBoolean("hasRead", true);
				// issueUnitName exists only on the bean, not on EbbBase, which is why sorting by
				// it must wait until every bean has been built.
				bean.setString("issueUnitName", issueUnit==null?"无":issueUnit.getFname());
				ebbList.add(bean.getEntity());
			}
			
			// Sorting and paging run after the loop over the full list; for example, index 20 with
			// a page of 20 is taken from the list after it is ordered by unit name.
			if(StringUtils.equalsIgnoreCase(columnName, "issueUnitName"))
				ebbList=Sort.sort(ebbList, "issueUnitName", sort, index, 20);			
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return ebbList;
	}
	/**
	 * 取得公告的总记录数
	 * @param userid 登陆用户的ID
	 * @param ftitle 查询的标题
	 * @param sourceUnit 查询的发布公告的部门
	 * @param startTime 发布的时间
	 * @param endTime 发布的时间
	 * @return 返回公告的总记录数
	 * @throws Exception
	 */
	public int getEbbBaseCountByUserId(String userid,String ftitle,String sourceUnit,String startTime,String endTime) throws Exception {
		Session session =  E3HibernateUtil.getSession();
		try{
		EbbDao ebbDao = new EbbDao(session);			
		// userid goes to the DAO exactly as given.
		return ebbDao.getEbbBaseCountByUserId(userid,ftitle,sourceUnit,startTime,endTime);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 通过接收者ID并且由公告的主键取得接收记录对象
	 * @param userid 接收者ID
	 * @param ebbId 公告的ID
	 * @return 返回对应接收用户的接收实体记录
	 * @throws Exception
	 */
	public EbbReciever getEbbReciever(String userid,String ebbId) throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);	
			// The caller in getEbbBaseByUserId treats a null result as "no recipient record for
			// this user".
			return ebbDao.getEbbReciever(userid, ebbId);			
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 传入一个用户,查询该用户未读的公告
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<EbbBase> findHasnotReadEbbs(String userId) throws Exception{
		// There is no catch here, so DAO exceptions reach the caller once the finally block has
		// closed the session.
		List<EbbBase> result = new ArrayList<EbbBase>();
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);	
			result = ebbDao.findHasnotReadEbbs(userId);
		}finally{
			E3HibernateUtil.closeSession();
		}
		return result;
	}
	public List<EbbBase> findEbbs(String userId) throws Exception{
		List<EbbBase> result = new ArrayList<EbbBase>();
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);	
			result = ebbDao.findEbbs(userId);
		}finally{
			E3HibernateUtil.closeSession();
		}
		return result;
	}
	/**
	 * maxcount is passed through to the DAO.
	 */
	public List<EbbBase> findEbbs(String userId,int maxcount) throws Exception{
		List<EbbBase> result = new ArrayList<EbbBase>();
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);	
			result = ebbDao.findEbbs(userId,maxcount);
		}finally{
			E3HibernateUtil.closeSession();
		}
		return result;
	}
	/**
	 * 通过接收者ID查询接收的未读公告信息
	 * @param userid 接收者ID
	 * @param ftitle 查询的标题
	 * @param startTime 接收公告的时间
	 * @param endTime 接收公告的时间
	 * @return
	 * @throws Exception
	 */
	public List getNotReadEbbBase(String userid,String ftitle,String startTime,String endTime) throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);	
			// Read-only query; the session is closed before the caller uses the returned list.
			return ebbDao.getNotReadEbbBase(userid, ftitle, startTime, endTime);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	

	
	
	/**
	 * Saves every recipient in one transaction, so one failure rolls back the whole batch;
	 * failures come back as false, not as an exception, with the stack trace written to the log
	 * and to standard error. An empty list commits nothing and returns true.
	 */
	public boolean saveEbbReciever(List<EbbReciever> ebbRecievers){
		try{
			Session session =  E3HibernateUtil.getTransactSession();
			E3CommonDao dao = new E3CommonDao();			
			// The transaction is begun explicitly after taking the transactional session, and each
			// object is saved on that same session so all of them belong to the one commit.
			E3HibernateUtil.beginTransaction();
			for (EbbReciever ebbReciever : ebbRecievers) {
				dao.saveObjectForTranscation(ebbReciever, session);
			}		
			
			E3HibernateUtil.commitTransaction();
			return true;
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			e.printStackTrace(LogUtil.getErrorStream(log));
			e.printStackTrace();
			return false;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * Failures are rolled back and swallowed, so the caller gets no signal that the recipient rows
	 * were left in place.
	 */
	public void deleteEbbRecieverByEbbId(String fid){
		Session session =  E3HibernateUtil.getTransactSession();
		E3HibernateUtil.beginTransaction();
		try{
			EbbDao ebbDao = new EbbDao(session);
			ebbDao.deleteEbbRecieverByEbbId(fid);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 协作应用发布一般用户的公告列表，如果是admin用户登陆则显示全部公告
	 * @param userid 发布者的ID
	 * @param index 第几页
	 * @param columnName 排序字段的字段名
	 * @param sort 排序的描述
	 * @param ftitle 查询的标题
	 * @param sourceUnit 查询的部门
	 * @param startTime 发布的时间
	 * @param endTime 发布的时间
	 * @return 返回该用户的发布的公告列表
	 * @throws Exception
	 */
	public List getEbbBaseListByUserIdToCoor (String userid,int index,String columnName,String sort,String ftitle,String sourceUnit,String startTime,String endTime) throws Exception {
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			// Same admin-to-null mapping as getEbbBaseByUserId.
			if(StringUtils.equalsIgnoreCase(userid, "admin"))
				userid = null;
			List resultList=null;
			// The return type depends on the branch: other columns return the DAO's list
			// unchanged, while issueUnitName returns bean entities built below.
			if(!StringUtils.equalsIgnoreCase(columnName, "issueUnitName"))
				return ebbDao.getEbbBaseListByUserIdToCoor(userid, index, columnName, sort, ftitle, sourceUnit,startTime,endTime);				
			List ebbList =new ArrayList();
			// All three paging and sorting arguments are null, so the DAO returns the full unpaged
			// result.
			resultList=ebbDao.getEbbBaseListByUserIdToCoor(userid, null, null, null, ftitle, sourceUnit,startTime,endTime);
			// Unlike getEbbBaseByUserId there is no hasRead property, so the two arrays have ten
			// entries each.
			String propertyNames[] = new String[]{"fid","fname","content","ftype","issueUnit","hasAccessory",
					"isDel","issueUserId","issueDate","issueUnitName"};
			//属性类型：1字符串，2整数，4日期，5布尔
			int propertyTypes[] = new int[]{1,1,1,2,
					1,5,5,1,
					4, 1};
			BeanWrapper ebbBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames,propertyTypes);
			HrCache hrCache = HrCache.getInstance();			
			for(int i=0;i<resultList.size();i++){
				EbbBase ebbBase=(EbbBase)resultList.get(i);
				HrUnit issueUnitInfo = hrCache.getUnit(ebbBase.getIssueUnit()); 
				Bean bean = ebbBeanWrapper.getBean("ebbBase");

				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("content", ebbBase.getContent());
				bean.setInteger("ftype", ebbBase.getFtype());
				bean.setString("issueUnit", ebbBase.getIssueUnit());
				bean.setBoolean("hasAccessory", ebbBase.getHasAccessory());
				bean.setBoolean("isDel", ebbBase.getIsDel());
				bean.setString("issueUserId", ebbBase.getIssueUserId());
				bean.setDate("issueDate", ebbBase.getIssueDate());
				bean.setString("issueUnitName", issueUnitInfo==null?"无":issueUnitInfo.getFname());
				ebbList.add(bean.getEntity());
			}
			// Reached only when columnName is issueUnitName, because the other case returned
			// earlier.
			if(StringUtils.equalsIgnoreCase(columnName, "issueUnitName"))
				ebbList=Sort.sort(ebbList, "issueUnitName", sort, index, 20);
			return ebbList;			
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}			
	}
	
	/**
	 * 协同作业应用中通过登陆用户查看用户已经发布的公告
	 * @param userid 创建者ID
	 * @param index 第几页
	 * @param columnName 排序得字段名称
	 * @param sort 排序的语句
	 * @param ftitle 查询的标题
	 * @param sourceUnit 查询的发布的部门
	 * @param startTime 发布的时间
	 * @param endTime 发布的时间
	 * @return
	 * @throws Exception
	 */
	public List getEbbBaseListByUserId (String userid,int index,String columnName,String sort,String ftitle,String sourceUnit,String startTime,String endTime) throws Exception {
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			// Admin is mapped to null here as in the count method below, so the list and its total
			// use the same user filter.
			if(StringUtils.equalsIgnoreCase(userid, "admin"))
				userid = null;
			List resultList=null;
			if(!StringUtils.equalsIgnoreCase(columnName, "issueUnitName"))
				return ebbDao.getEbbBaseListByUserId(userid, index, columnName, sort, ftitle, sourceUnit,startTime,endTime);
						
			List ebbList =new ArrayList();
			resultList=ebbDao.getEbbBaseListByUserId(userid, null, null, null, ftitle, sourceUnit,startTime,endTime);
			String propertyNames[] = new String[]{"fid","fname","content","ftype","issueUnit","hasAccessory",
					"isDel","issueUserId","issueDate","issueUnitName"};
			//属性类型：1字符串，2整数，4日期，5布尔
			int propertyTypes[] = new int[]{1,1,1,2,
					1,5,5,1,
					4, 1};
			BeanWrapper ebbBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames,propertyTypes);
			HrCache hrCache = HrCache.getInstance();			
			for(int i=0;i<resultList.size();i++){
				EbbBase ebbBase=(EbbBase)resultList.get(i);
				HrUnit issueUnitInfo = hrCache.getUnit(ebbBase.getIssueUnit()); 
				Bean bean = ebbBeanWrapper.getBean("ebbBase");

				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("content", ebbBase.getContent());
				bean.setInteger("ftype", ebbBase.getFtype());
				bean.setString("issueUnit", ebbBase.getIssueUnit());
				bean.setBoolean("hasAccessory", ebbBase.getHasAccessory());
				bean.setBoolean("isDel", ebbBase.getIsDel());
				bean.setString("issueUserId", ebbBase.getIssueUserId());
				bean.setDate("issueDate", ebbBase.getIssueDate());
				bean.setString("issueUnitName", issueUnitInfo==null?"无":issueUnitInfo.getFname());
				ebbList.add(bean.getEntity());
			}
			// Always sorts by issueUnitName, since this point is reached only for that column;
			// index and the page size of 20 pick the page.
			return Sort.sort(ebbList, "issueUnitName", sort, index, 20);		
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}			
	}
	
	/**
	 * 通过时间，标题等查询条件查询用户已经发布公告的总记录数
	 * @param userid 撰写人ID
	 * @param ftitle 查询的标题
	 * @param sourceUnit 发布的部门
	 * @param startTime 发布的时间
	 * @param endTime 发布的时间
	 * @return 返回对应条件的总记录数
	 * @throws Exception
	 */
	public int getEbbBaseListCountByUserId (String userid,String ftitle,String sourceUnit,String startTime,String endTime)throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			if(StringUtils.equalsIgnoreCase(userid, "admin"))
				userid = null;
			// The admin-to-null mapping matches getEbbBaseListByUserId, so page counts agree with
			// that list.
			return ebbDao.getEbbBaseListCountByUserId(userid, ftitle, sourceUnit, startTime, endTime);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}

	
	
	public List getEbbAccessorys(String fid) throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			// Fetches attachments for the announcement key fid; the session is closed before the
			// list is returned.
			return ebbDao.getEbbAccessorys(fid);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<EbbReciever> getEbbReciever(String ebbId,int index,Sort sort) throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			// Paging and ordering are left to the DAO through the index and the Sort object.
			return ebbDao.getEbbReciever(ebbId,index,sort);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getEbbRecieverCount(String ebbId,boolean hasRead) throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			// Counts the announcement's recipients whose read flag equals hasRead, such as false
			// for the unread total.
			return ebbDao.getEbbRecieverCount(ebbId,hasRead);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	public void sendAttention(EbbBase ebbBase,String fid){
		try{
			// Recipients are loaded by fid, while title, content, date and sender come from
			// ebbBase, so the two arguments must refer to the same announcement.
			List<EbbReciever> ebbRecievers = getEbbReciever(fid);
			AttentionProxy aProxy = new AttentionProxy();
			List<AttentionBase> attentions = new ArrayList<AttentionBase>();
			for(EbbReciever ebbReciever:ebbRecievers){
				AttentionBase attention = new AttentionBase();
				attention.setUserid(ebbReciever.getUserId());
				attention.setContent(ebbBase.getContent());
				// Each notice gets a new random UUID as its key, so repeated calls create new
				// notices and do not update earlier ones.
				attention.setFid(UUID.randomUUID().toString());
				// The memo is the content converted from HTML to text and cut to its first 200
				// characters; a 350-character text keeps characters 0 to 199, and shorter text
				// stays whole.
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(ebbBase.getContent()), 0, 200));
				attention.setTitle("公告："+ebbBase.getFname());
				//公告类型
				attention.setMessagetype("20");
				attention.setRelativeId(ebbBase.getFid());
				attention.setSenddate(ebbBase.getIssueDate());
				attention.setSenderid(ebbBase.getIssueUserId());
				attention.setMessagetype("20");
				attention.setUrl("");
				attention.setIsSendSms(null);
				attentions.add(attention);
			}
			// The whole batch goes out in one call, and an announcement with no recipients sends
			// an empty list.
			aProxy.sendAttention(attentions);
		}catch(Exception e){
			// Errors are only logged, so callers of sendAttention never see a failure.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
	}
	
	
	public List<EbbReciever> getEbbReciever(String ebbId) throws Exception{
		Session session =  E3HibernateUtil.getSession();
		try{
			EbbDao ebbDao = new EbbDao(session);
			// Returns every recipient of the announcement without paging; sendAttention relies on
			// this for its full list.
			return ebbDao.getEbbReciever(ebbId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		
	}

}
