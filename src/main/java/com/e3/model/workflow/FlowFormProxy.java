/*
 * Service methods that web code calls for forms, form catalogs and form help. Each list or count
 * method opens a session from E3HibernateUtil, wraps it in a FlowFormDao and closes it in a
 * finally block. Single-object loads and writes go through a new E3CommonDao instead. Forms and
 * catalogs are deleted softly by setting isdel and updating, which hides them from the DAO
 * queries. copyFormBase is the only method that takes a transactional session and commits or rolls
 * back. The class also has helpers to resolve the current user and that user's departments, and to
 * escape text for HTML.
 */
package com.e3.model.workflow;

import com.e3.E3Server;
import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.FormCatalog;
import com.e3.orm.e3.FormHelp;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
import com.e3.pubsub.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class FlowFormProxy {
	/**
	 * Only getCurrentUserDepts writes to this logger.
	 */
	private static final Log log = LogFactory.getLog(FlowFormProxy.class);
	
	/**
     * 获得当前用户的id
     * @param request
     * @return String,当前登录用户ID
     */
	public String getCurrentUserId(HttpServletRequest request){
		HttpSession  session = request.getSession();
		// The user id is looked up in the E3Server session manager, keyed by the servlet HTTP
		// session.
		String currentUserId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		return currentUserId;
	}
	
	/**
	 * 
	 * @param userId 当前用户id
	 * @return 当前用户名称
	 */
	public String getCurrentUserName(String userId){
		String userName="";
		try {
			// Any exception from the cache lookup is printed, and the empty string is returned
			// instead of a name.
			userName = HrCache.getInstance().getUser(userId).getFname();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userName;
	}
	/**
	 * 得到用户所在的所有部门名称
	 * @param userId 当前用户
	 * @return 如dept1;dept2;dept3;
	 */
	public static String getCurrentUserDepts(String userId){
		// Department names are each followed by ";", so units named A and B give "A;B;". Units
		// with empty names are skipped, and if the lookup fails the names gathered so far are
		// returned, which may be "".
		HrUnit[] units ;
		HrUser user=null;
		StringBuffer depts = new StringBuffer();
		try {
			user = HrCache.getInstance().getUser(userId);
			try {
					// The user's unit collection is copied into an array of the same size before
					// the names are read.
					units = new HrUnit[user.getUnits().size()];
					user.getUnits().toArray(units);
					log.debug("用户"+user.getFname()+"所属部门的数量："+user.getUnits().size());
				for(HrUnit unit:units){
					if(StringUtils.isNotEmpty(unit.getFname()))
						depts.append(unit.getFname()).append(";");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return depts.toString();
	}
	
	/**
	 * 去掉回车字符，并把双引号、单引号和尖括号转换为HTML实体
	 * @param str
	 * @return
	 */
	public String processSpecialWordsInContent(String str)
	{
		String originalText = str;
		try {
			// Null input and input that is empty after trimming are returned unchanged.
			if (str == null || "".equals(str.trim()))
				return str;

			String enterStr = "[\\n\\r]";// 回车字符
			String doubleQuote = "\"";// 双引号
			String singleQuote = "'";// 单引号

			String leftQuote = "<";
			String rightQuote = ">";
			// 处理回车字符
			str = str.replaceAll(enterStr, "");
			// 处理双引号
			str = str.replaceAll(doubleQuote, "&quot;");
			// 处理单引号
			str = str.replaceAll(singleQuote, "&#039;");
			// 处理尖括号
			str = str.replaceAll(leftQuote, "&lt;");
			str = str.replaceAll(rightQuote, "&gt;");

			return str;
		} catch (Exception exp) {
			// If any step throws, the original input is returned unescaped.
			return originalText;
		}
	}
	
	/**
     * 获取指定表单的详细信息
     * @param fid,表单id
     * @return FormBase,表单信息
     * @throws Exception
     */
	public FormBase getFormBaseById(String fid) throws Exception {
		CommonDao commonDao = new E3CommonDao<FormBase>();
		try {
			// Returns null when no form has this id, and otherwise casts the loaded object.
			Object obj = commonDao.getObjectById(FormBase.class, fid);
			if(obj == null)
				return null;
			else
				return (FormBase)obj;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 删除表单信息
	 * @param fid,表单id
	 * @throws Exception
	 */
	public void deleteFormBase(String fid) throws Exception{
		// This is a soft delete: the loaded form is marked deleted and saved through
		// updateFormBase, so the row stays in the table.
		FormBase formBase = getFormBaseById(fid);
		formBase.setIsdel(true);
		updateFormBase(formBase);
	}
	
	/**
     * 增加表单信息
     * @param formBase,表单信息
     * @throws Exception
     */
	public void addFormBase(FormBase formBase) throws Exception {
		// Each write creates its own E3CommonDao. Exceptions are rethrown unchanged.
		E3CommonDao commonDao = new E3CommonDao<FormBase>();
		try {
			commonDao.saveObject(formBase);
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
     * 增加表单帮助信息
     * @param formHelp,表单帮助信息
     * @throws Exception
     */
	public void addFormHelp(FormHelp formHelp) throws Exception {
		E3CommonDao commonDao = new E3CommonDao<FormHelp>();
		try {
			commonDao.saveObject(formHelp);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 更新表单帮助信息
	 * @param formHelp
	 * @throws Exception
	 */
	public void saveFormHelp(FormHelp formHelp) throws Exception {
		E3CommonDao commonDao = new E3CommonDao<FormHelp>();
		try {
			commonDao.updateObject(formHelp);
		} catch (Exception e) {
			throw e;
		}
	}

	
	/**
     * 更新表单信息
     * @param formBase,表单信息
     * @throws Exception
     */
	public void updateFormBase(FormBase formBase) throws Exception{
		E3CommonDao commonDao = new E3CommonDao<FormBase>();
		try {
			commonDao.updateObject(formBase);
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	
	/**
	 * 增加表单栏目
	 * @param formCatalog
	 * @throws Exception
	 */
	public void addFormCatalog(FormCatalog formCatalog) throws Exception {
		E3CommonDao commonDao = new E3CommonDao<FormCatalog>();
		try {
			commonDao.saveObject(formCatalog);
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 根据栏目Id得到栏目
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public FormCatalog getFormCatalogById(String fid) throws Exception{
		CommonDao commonDao = new E3CommonDao<FormCatalog>();
		try {
			Object obj = commonDao.getObjectById(FormCatalog.class, fid);
			if(obj == null)
				return null;
			else
				return (FormCatalog)obj;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取所有的表单栏目
	 * @return
	 */
	public List<FormCatalog> getFormCatalogList() throws Exception{
		// query.list() runs the query before the finally block closes the session, so the list is
		// already filled when it is returned.
		Session session = E3HibernateUtil.getSession();
		try {
			FlowFormDao dao = new FlowFormDao(session);
			List<FormCatalog> formCatalogList = dao.getFormCatalogList();
			return formCatalogList;
		} catch (Exception e) 
		{
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据状态获取栏目信息
	 * @return
	 * @throws Exception
	 */
	public List<FormCatalog> getFormCatalogList(String fstatus) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			FlowFormDao dao = new FlowFormDao(session);
			List<FormCatalog> formCatalogList = dao.getFormCatalogList(fstatus);
			return formCatalogList;
		} catch (Exception e) 
		{
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 指定每页显示数目得到表单栏目列表
	 * @param startRow
	 * @return
	 * @throws Exception
	 */
	public List<FormCatalog> getFormCatalogListForPage(int startRow) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			FlowFormDao dao = new FlowFormDao(session);
			List<FormCatalog> formCatalogList = dao.getFormCatalogListForPage(startRow);
			return formCatalogList;
		} catch (Exception e)
		{
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除表单栏目，如果该栏目下有数据，不允许删除栏目
	 * @param fid
	 * @return true 成功，false 失败
	 * @throws Exception
	 */
	public boolean deleteFormCatalog(String fid) throws Exception{
		// Deletion is refused by returning false while any form that is not deleted still uses
		// this catalog. The catalog id is passed as the catalog filter of the form count.
		Session session = E3HibernateUtil.getSession();
		boolean isDelSuccess = false;
		try {
			FlowFormDao dao = new FlowFormDao(session);
			int existedUsedNumber = dao.getFormListSearchResultNumber(fid,null,null,null,null);
			if(existedUsedNumber!=0){
				isDelSuccess = false;
				return isDelSuccess;
			}else{
				// The catalog is loaded and soft-deleted through getFormCatalogById and
				// updateFormCatalog, not through the DAO on this session.
				FormCatalog formCatalog = this.getFormCatalogById(fid);
				formCatalog.setIsdel(true);
				updateFormCatalog(formCatalog);
				isDelSuccess = true;
				return isDelSuccess;
			}
		} catch (Exception e) {
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 更新表单栏目
	 * @param formCatalog
	 * @throws Exception
	 */
	public void updateFormCatalog(FormCatalog formCatalog) throws Exception{
		E3CommonDao commonDao = new E3CommonDao<FormCatalog>();
		try {
			commonDao.updateObject(formCatalog);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 保存复制的对象
	 * @param targetFormBase
	 * @param builder
	 * @return
	 * @throws Exception
	 */
	public FormBase copyFormBase(FormBase targetFormBase,String builder) throws Exception{
		// Runs inside a transaction on a transactional session. The copy gets a new random UUID
		// id, the current time as its build date, the given builder, and the original name
		// prefixed with "复制", so "Leave" becomes "复制Leave". Catalog, memo, HTML and phone HTML are
		// copied, and isdel is false.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			FlowFormDao dao = new FlowFormDao(session);
			String fname = targetFormBase.getFname();
			String catalogId = targetFormBase.getCatalogid();
			String memo = targetFormBase.getMemo();
			String html = targetFormBase.getHtml();
			String phoneHtml = targetFormBase.getPhonehtml();
			
			String newId = UUID.randomUUID().toString();
			
			FormBase newFormBase = new FormBase();
			newFormBase.setFid(newId);
			newFormBase.setBuiddate(new Date());
			newFormBase.setBuilder(builder);
			newFormBase.setFname("复制"+fname);
			newFormBase.setCatalogid(catalogId);
			newFormBase.setMemo(memo);
			newFormBase.setHtml(html);
			newFormBase.setPhonehtml(phoneHtml);
			newFormBase.setIsdel(false);
			
			dao.saveFormBase(newFormBase);
			
			// The commit happens before the return. If any earlier step throws, the catch rolls
			// back and rethrows, and the finally block always closes the session.
			E3HibernateUtil.commitTransaction();
			
			return newFormBase;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 获得符合要求的表单列表，以分页方式实现
	 * @param catalogId	表单父节点
	 * @param fname		表单名称
	 * @param builder	创建人
	 * @param startDate	创建时间段的开始时间
	 * @param endDate	创建时间段的结束时间
	 * @param startRow	起始行
	 * @param maxRow		每页最大数
	 * @param sort  排序对象
	 * @return
	 * @throws Exception
	 */
	public List<FormBase> getFormBaseList(String catalogId,
			String fname,
			String builder,
			String startDate,
			String endDate,
			int startRow,
			int maxRow,Sort sort) throws Exception{			
		Session session = E3HibernateUtil.getSession();
		List<FormBase> formBaseList = new ArrayList<FormBase>();
		try{
			FlowFormDao formDao = new FlowFormDao(session);
			// All arguments are passed straight to the DAO, which applies only the filters that
			// are non-empty and uses startRow and maxRow for paging.
			formBaseList = formDao.getFormBaseList(catalogId, fname, builder, startDate, endDate, startRow, maxRow, sort);
		}catch(Exception e) 
		{
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
		return formBaseList;
	}
	
	/**
	 * 获得搜索结果记录数
	 * @param catalogId	表单父节点
	 * @param fname		表单名称
	 * @param builder	创建人
	 * @param startDate	创建时间段的开始时间
	 * @param endDate	创建时间段的结束时间
	 * @return 搜索结果记录数
	 * @throws Exception
	 */
	public int getFormListSearchResultNumber(String catalogId,
			String fname,
			String builder,
			String startDate,
			String endDate) throws Exception{	
		Session session = E3HibernateUtil.getSession();
		int resultNumber = 0;
		try{
			FlowFormDao formDao = new FlowFormDao(session);
			// The count uses the same filter rules as getFormBaseList, so the total and the pages
			// stay consistent for the same arguments.
			resultNumber = formDao.getFormListSearchResultNumber(catalogId, fname, builder, startDate, endDate);
		}catch(Exception e) 
		{
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
		return resultNumber;
	}
	
	/**
	 * 获得用户的表单帮助信息
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public FormHelp getUserFormHelp(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		FormHelp formHelp = null;
		try{
			FlowFormDao formDao = new FlowFormDao(session);
			// Returns null when the user has no help record.
			formHelp = formDao.getUserFormHelp(userId);
		}catch(Exception e) 
		{
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
		return formHelp;
	}
	
	/**
	 * 根据表单栏目名称判断是否重名
	 * @param fid
	 * @param fname
	 * @return 同名栏目的数目
	 * @throws Exception
	 */
	public int getFormCatalogByName(String fid,String fname) throws Exception{
		try {
			// The session is obtained inside the try block, so closeSession still runs if
			// getSession or the query throws.
			Session session = E3HibernateUtil.getSession();
			FlowFormDao dao = new FlowFormDao(session);
			return dao.getFormCatalogByName(fid,fname);
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 根据栏目状态和栏目名称判断是否重名
	 * @param fstatus
	 * @param fname
	 * @return
	 * @throws Exception
	 */
	public int getFormCatalogByNameAndFstatus(String fstatus, String fname) throws Exception{
		try {
			Session session = E3HibernateUtil.getSession();
			FlowFormDao dao = new FlowFormDao(session);
			// Returns the number of catalogs with this name under this status. Zero means the name
			// is free.
			return dao.getFormCatalogByNameAndFstatus(fstatus,fname);
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
}
