/*
 * Acts as the workflow module's data-access facade: most methods open a Hibernate session through
 * E3HibernateUtil, pass it to a WorkflowDao or E3CommonDao call, and close it in a finally block,
 * while the simplest wrappers leave session handling to E3CommonDao. Most multi-row write paths
 * begin a transaction, commit once after the last write and roll back before rethrowing, so the
 * rows change together or not at all. Beyond plain lookups it groups a user's workflow modules by
 * type, builds sorted summary-report rows from dynamic forms, follows delegation chains and builds
 * in-mail and alert records for AttentionProxy. The transaction calls take no session argument, so
 * a method must obtain its session before it begins, commits or rolls back.
 */
package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.dynaform.DynaForm;
import com.e3.dynaform.mini.MiniDynaFormHandler;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.ReportAuthor;
import com.e3.orm.e3.ReportBase;
import com.e3.orm.e3.ReportField;
import com.e3.orm.e3.VoucherCallback;
import com.e3.orm.e3.WfAnswer;
import com.e3.orm.e3.WfAnswerNotify;
import com.e3.orm.e3.WfAuthorize;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfInstanceOwnerFeedback;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * 
 * 框架 - 数据操作接口
 */
public class WorkflowProxy {
	
	/*-------------------------------------------
	 * 			common
	 *------------------------------------------*/

	@SuppressWarnings("unchecked")
	public void batchSaveObj(List objList) throws Exception {
		// The objects are saved in list order on this one session and committed once after the
		// loop, so a list of related rows lands in a single commit; the session is closed in
		// finally whether or not a save throws.
		Session session = E3HibernateUtil.getSession();
		E3CommonDao dao = new E3CommonDao();
		
		try {
			E3HibernateUtil.beginTransaction();
			for (Object o : objList) {
				dao.saveObjectForTranscation(o, session);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}
	/**
	 * These plain wrappers create a fresh E3CommonDao per call and open no session themselves, so
	 * each call is its own unit of persistence and cannot be grouped with the transactional
	 * methods below.
	 */
	public Object getObjectById(Class clazz, String id) {
		E3CommonDao dao = new E3CommonDao();
		return dao.getObjectById(clazz, id);
	}

	public void updateObject(Object obj) {
		E3CommonDao dao = new E3CommonDao();
		dao.updateObject(obj);
	}

	public void saveObject(Object obj) {
		E3CommonDao dao = new E3CommonDao();
		dao.saveObject(obj);
	}
	
	public void saveOrUpdate(Object obj) {
		E3CommonDao dao = new E3CommonDao();
		dao.saveOrUpdateObject(obj);
	}
	
	/*-------------------------------------------
	 * 			wf_instance
	 *------------------------------------------*/
	
	public void saveWfInstance(WfInstance wfInstance) throws Exception{
		// Goes through saveObject, so the instance is inserted as a new row; use
		// saveOrUpdateWfInstance when the row may already exist.
		saveObject(wfInstance);
	}

	public void saveOrUpdateWfInstance(WfInstance wfInstance) throws Exception{
		E3CommonDao dao = new E3CommonDao();
		dao.saveOrUpdateObject(wfInstance);
	}

	/*-------------------------------------------
	 * 			wf_instance_addition
	 *------------------------------------------*/
	
	public void saveWfInstanceAddition(WfInstanceAddition wfInstanceAddition){
		saveObject(wfInstanceAddition);
	}
	
	/*-------------------------------------------
	 * 			wf_instance_owner_addition
	 *------------------------------------------*/
	public void saveWfInstanceOwnerAddition(WfInstanceOwnerAddition ownerAddition){
		saveObject(ownerAddition);
	}
	
	/**
	 * The id lookup returns whatever E3CommonDao yields, cast to WfModule, with no session or
	 * transaction handling here.
	 */
	public WfModule getWfModuleById(String moduleId) throws Exception {
		E3CommonDao dao = new E3CommonDao();
		return (WfModule)dao.getObjectById(WfModule.class, moduleId);
	}
	
	public WfInstance getWfInstanceById(String wfId) throws Exception {
		E3CommonDao dao = new E3CommonDao();
		return (WfInstance)dao.getObjectById(WfInstance.class, wfId);
	}
	
	/**
	 * Read pattern used throughout: the session is opened, a WorkflowDao is bound to it, the
	 * result is returned, and closeSession runs in finally even when the query throws; the catch
	 * only rethrows.
	 */
	public WfInstanceAddition getWfInstanceAdditionByWfId(String wfId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceAdditionByWfId(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public WfInstanceOwner getWfInstanceOwnerById(String ownerId)
			throws Exception {
		E3CommonDao dao = new E3CommonDao();
		return (WfInstanceOwner) dao.getObjectById(WfInstanceOwner.class, ownerId);

	}

	/**
	 * The argument, though named ownerId, is passed unchanged to the user-based lookup in
	 * WorkflowDao.
	 */
	public WfInstanceOwner getWfInstanceOwnerByUser(String ownerId)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwnerByUser(ownerId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * No transaction is begun or committed here; the status write goes straight through
	 * WorkflowDao on the current session, unlike updateWfInstanceStatus just below.
	 */
	public void updateWfinstanceNodeStatus(String nodeId, int status)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			WorkflowDao dao = new WorkflowDao(session);
			dao.updateWfinstanceNodeStatus(nodeId, status);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public VoucherCallback getVoucherCallbackByWfid(String wfId)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getVoucherCallbackByWfid(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	
	/**
	 * The status change runs inside its own transaction; on failure it is rolled back before the
	 * exception is rethrown, then the session is closed.
	 */
	public void updateWfInstanceStatus(String wfInstanceId, int status)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			E3HibernateUtil.beginTransaction();
			WorkflowDao dao = new WorkflowDao(session);
			dao.updateWfInstanceStatus(wfInstanceId, status);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Updates every owner and, once per distinct node, that node's status: the node equal to
	 * returnNodeId becomes 3 and every other node becomes 0, all in one transaction. Example:
	 * owners on nodes A, A, B with returnNodeId B update all three owners, set A to 0 once and set
	 * B to 3.
	 */
	public void updateWfInstanceOwnerStatus(List<WfInstanceOwner> owners, String returnNodeId)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			E3CommonDao commonDao = new E3CommonDao();
			WorkflowDao dao = new WorkflowDao(session);

			E3HibernateUtil.beginTransaction();

			List<String> tempList = new ArrayList<String>();

			for (WfInstanceOwner owner : owners) {
				// The owner row is updated before the duplicate-node check, so owners sharing a
				// node are still each saved.
				commonDao.updateObjectForTranscation(owner, session);

				// tempList records nodes whose status was already written, so a node shared by
				// several owners gets a single status update.
				if (tempList.contains(owner.getNodeId()))
					continue;

				// 更新当前镜头的状态
				if (StringUtils.equals(owner.getNodeId(), returnNodeId)) { // 退回镜头
					// Status 3 marks the node being returned to.
					dao.updateWfinstanceNodeStatus(owner.getNodeId(), 3);
				} else { // 其它的镜头则是挂起状态
					// Status 0 suspends every other node touched by these owners.
					dao.updateWfinstanceNodeStatus(owner.getNodeId(), 0);
				}
				tempList.add(owner.getNodeId());
			}

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}
	

	
	public void updateWfInstance(WfInstance wfInstance) throws Exception {
		E3CommonDao dao = new E3CommonDao();
		dao.updateObject(wfInstance);
	}

	public void updateWfModule(WfModule module) throws Exception {
		E3CommonDao dao = new E3CommonDao();
		dao.updateObject(module);
	}

	
	/**
	 * getTransactSession is followed directly by commitTransaction with no beginTransaction, so
	 * this call yields a session whose transaction is already started; the argument is passed to
	 * the DAO unchanged.
	 */
	public void endWfInstanceOwnerByNodeId(String ownerIds) throws Exception{
		try {
			Session session = E3HibernateUtil.getTransactSession();
			WorkflowDao dao = new WorkflowDao(session);
			dao.endWfInstanceOwnerByNodeId(ownerIds);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Deletes the instance and then its addition, owners, owner additions and nodes by the same id
	 * inside one transaction, so a failure in any of the five deletes rolls back all of them.
	 */
	public void removeWfInstance(String fid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			WorkflowDao dao = new WorkflowDao(session);
			E3HibernateUtil.beginTransaction();
			dao.deleteWfInstanceById(fid);
			dao.deleteWfInstanceAdditionByWfId(fid);
			dao.deleteWfInstanceOwnerByWfid(fid);
			dao.deleteWfInstanceOwnerAdditionByWfId(fid);
			dao.deleteWfInstanceNode(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 删除经办人
	 * 
	 * @param nodeId
	 * @param nodeStatus
	 * @throws Exception
	 */
	public void deleteWfInstanceOwnerByNodeId(String nodeId, int nodeStatus)
			throws Exception {
		// Removal of the node's owners, filtered by nodeStatus in WorkflowDao, runs in its own
		// transaction with rollback on failure.
		try {
			Session session = E3HibernateUtil.getSession();
			WorkflowDao dao = new WorkflowDao(session);
			E3HibernateUtil.beginTransaction();
			dao.deleteWfInstanceOwnerByNodeId(nodeId, nodeStatus);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * All owners are updated on one session in one transaction; if any update throws, the earlier
	 * updates in the list are rolled back too.
	 */
	public void updateInstanceOwners(List<WfInstanceOwner> owners) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			E3CommonDao commonDao = new E3CommonDao();
			E3HibernateUtil.beginTransaction();

			for (WfInstanceOwner owner : owners) {
				commonDao.updateObjectForTranscation(owner, session);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Same all-or-nothing rule as updateInstanceOwners, but each owner is inserted as a new row.
	 */
	public void saveInstanceOwners(List<WfInstanceOwner> owners) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			E3CommonDao commonDao = new E3CommonDao();
			E3HibernateUtil.beginTransaction();

			for (WfInstanceOwner owner : owners) {
				commonDao.saveObjectForTranscation(owner, session);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * Single-owner insert wrapped in its own transaction so a failed save is rolled back.
	 */
	public void saveInstanceOwner(WfInstanceOwner owner) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			E3HibernateUtil.beginTransaction();
			E3CommonDao commonDao = new E3CommonDao();
			commonDao.saveObjectForTranscation(owner, session);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * The remaining single-query readers follow the same open, query, close pattern; the returned
	 * entities are used after their session has closed.
	 */
	public List<WfInstanceOwner> getWfInstanceOwnerByNodeId(String nodeId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwnerByNodeId(nodeId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<WfInstanceOwner> getWfInstanceOwnerByNodeIdNoNotify(String nodeId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwnerByNodeIdNoNotify(nodeId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Count companion to the node-based owner lookups; the number comes straight from WorkflowDao.
	 */
	public int getWfInstanceOwnerCountByNodeId(String nodeId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwnerCountByNodeId(nodeId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<WfInstanceOwner> getWfInstanceOwnerByWfId(String wfId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwnerByWfId(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<WfInstanceOwner> getStartIntanceOwnerByWfId(String wfId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getStartIntanceOwnerByWfId(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * sendAttention uses this check to hold back alerts until the given node's owners are
	 * finished.
	 */
	public boolean isOwnerFinish(String wfId, String nodeId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.isOwnerFinish(wfId,nodeId) ;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	public WfInstanceOwner getAfreshSendIntanceOwnerByWfId(String wfId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getAfreshSendIntanceOwnerByWfId(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 获取实例经办责任人
	 * @param wfId
	 * @param isend
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> getWfInstanceOwnerByWfId(String wfId, boolean isend) throws Exception{
		// Overload of getWfInstanceOwnerByWfId that passes the isend flag through to narrow the
		// owners by end state.
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwnerByWfId(wfId, isend);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Starts the node's owners with the given answer deadline inside a transaction opened by
	 * getTransactSession and committed here.
	 */
	public void runWfInstanceOwner(String nodeId, Date answerLimit) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			dao.runWfInstanceOwner(nodeId,answerLimit);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * Updates through E3CommonDao outside any transaction managed in this class.
	 */
	public void updateWfInstanceOwner(WfInstanceOwner owner) throws Exception{
		E3CommonDao commonDao = new E3CommonDao();
		commonDao.updateObject(owner);
	}
	
	public WfInstanceNode getWfInstanceNodeByNodeId(String nodeId)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceNodeByNodeId(nodeId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Despite the shared name, this overload looks a node up by workflow id and state, not by node
	 * id.
	 */
	public WfInstanceNode getWfInstanceNodeByNodeId(String wfid,int state)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceNodeByNodeId(wfid,state);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public void updateWfInstanceNode(WfInstanceNode node){
		updateObject(node);
	}
	
	public void saveWfInstanceNode(WfInstanceNode node){
		saveObject(node);
	}
	
	/**
	 * The typed E3CommonDao returns a WfType directly, so no cast is needed; getWfTypeModule calls
	 * this once per module.
	 */
	public WfType getWfType(String typeId) throws Exception {
		E3CommonDao<WfType> commonDao = new E3CommonDao();
		return commonDao.getObjectById(WfType.class, typeId);
	}

	public WfType getWfTypeByWfId(String wfId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfTypeByWfId(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 获取用户模块
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<WfType> getWftypeByUser(String userId) throws Exception {
		// Loads the user's types, then for each type loads the modules of that type visible to the
		// user and attaches them; all queries run on the one session before it is closed, one
		// extra query per type.
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			List<WfType> wfTypeList = dao.getWftypeByUser(userId);
			for (WfType wfType : wfTypeList) {
				List<WfModule> wfModuleList = dao.getWfModuleByType(wfType.getFid(), userId);
				wfType.setWfModuleList(wfModuleList);
			}
			return wfTypeList;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}
	
	/**
	 * 获取用户所在单位, 角色, 岗位
	 * 
	 * 获取用于新建流程的流程类型
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<WfType> getWfTypeModule(String userId) throws Exception {
		// Collects the user's role, unit and position ids from HrCache and HrProxy and uses them
		// to load the modules the user may start, then groups those modules under their WfType and
		// orders the types by typeIndex.
		List<String> unitIds = new ArrayList<String>();
		List<String> rolerIds = new ArrayList<String>();
		List<String> positionIds = new ArrayList<String>();

		// The role id comes from the cached user record, outside the try below.
		rolerIds.add(HrCache.getInstance().getUser(userId).getRolerId());

		HrProxy hrProxy = new HrProxy();

		// Unit and position lookup failures are only printed, so the module query still runs with
		// whatever ids were gathered, possibly empty lists.
		try {
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for (HrUnitUser unitUser : unitUsers) {
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				unitIds.add(unit.getFid());
				// One position id is added per unit membership, so positionIds stays parallel to
				// unitIds.
				positionIds.add(hrProxy.getHrUnitUser(unit.getFid(), userId).getPositionId());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Session session = E3HibernateUtil.getSession();
		try {

			WorkflowDao dao = new WorkflowDao(session);

			List<WfType> wfTypeList = new ArrayList<WfType>();

			List<WfModule> wfModuleList = dao.getWfModule(userId, unitIds, rolerIds, positionIds);
			// Grouping example: modules m1(T1), m2(T2), m3(T1) give [T1{m1}], then [T1{m1},
			// T2{m2}], then T1 is removed, its list gains m3 and a freshly loaded T1 is appended,
			// ending as [T2{m2}, T1{m1, m3}] before sorting.
			for (WfModule wfModule : wfModuleList) {
				List<WfModule> tmpModuleList = new ArrayList<WfModule>();
				// Each module's type is loaded anew through getWfType, so the object kept in the
				// list is the latest loaded one, carrying the accumulated module list.
				WfType wftype = getWfType(wfModule.getTypeId());
				for (WfType ftype : wfTypeList) {
					// Type ids are matched ignoring case; removing from the list while iterating
					// is safe here only because the loop breaks immediately after.
					if (ftype.getFid().equalsIgnoreCase(wftype.getFid())) {
						tmpModuleList = ftype.getWfModuleList();
						wfTypeList.remove(ftype);
						break;
					}
				}
				tmpModuleList.add(wfModule);
				// Removes any element equal to the freshly loaded type so the type is not listed
				// twice when the id match above found nothing.
				wfTypeList.remove(wftype);

				wftype.setWfModuleList(tmpModuleList);
				wfTypeList.add(wftype);
			}
			try {
				// Types are ordered by typeIndex through its own compareTo.
				Collections.sort(wfTypeList, new Comparator<WfType>() {
					public int compare(WfType o1, WfType o2) {
						return o1.getTypeIndex().compareTo(o2.getTypeIndex());
					}
				});
				return wfTypeList;
			} catch (Exception e) {
				// If the comparison throws, such as on a missing typeIndex, the list is still
				// returned in whatever order it then holds.
				return wfTypeList;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/*-------------------------------------------
	 * 			formbase
	 *------------------------------------------*/
	public FormBase getFormBaseById(String formId) throws Exception{
		E3CommonDao<FormBase> dao = new E3CommonDao();
		return dao.getObjectById(FormBase.class, formId);
	}
	
	/**
	 * Paged read: startRow and maxRow go straight to WorkflowDao together with the sort;
	 * getFormBaseCount gives the total for the pager.
	 */
	public List<FormBase> getFormBase(int startRow, int maxRow, Sort sort) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getFormBase(startRow, maxRow, sort);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getFormBaseCount() throws Exception{ 
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getFormBaseCount();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/*-------------------------------------------
	 * 			report_base
	 *------------------------------------------*/
	public List<ReportBase> getReportBase(int startRow, int maxRow, Sort sort) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getReportBase(startRow, maxRow, sort);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Returns null when nothing is stored under reportId, otherwise the stored ReportBase.
	 */
	public ReportBase getReportBase(String reportId) throws Exception {
		E3CommonDao<ReportBase> dao = new E3CommonDao();
		Object o = dao.getObjectById(ReportBase.class, reportId);
		if (o == null)
			return null;
		else
			return (ReportBase) o;
	}
	
	public int getReportBaseCount() throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getReportBaseCount();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/*-------------------------------------------
	 * 			common DAO
	 *------------------------------------------*/
	
	/**
	 * 待办工作查询.
	 * 
	 * @param userId
	 * @param sort
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> searchTaskWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		// The search methods below come in pairs: a paged list taking sort, startRow and maxRow,
		// and a count taking the same filters, so a pager can show one page and the total.
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchTaskWorkflow(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 已办结查询.
	 * 
	 * @param userId
	 * @param sendUser
	 * @param fname
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> searchFinishWorkflow(String userId,
			String sendUser, String fname, String startDate, String endDate,
			Sort sort, int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchFinishWorkflow(userId, sendUser, fname, startDate,
					endDate, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 移动端待办工作查询.
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> searchMobTaskWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchMobTaskWorkflow(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public int searchTaskWorkflowCount(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchTaskWorkflowCount(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public int searchFinishWorkflowCount(String userId,String sendUser,String fname,String startDate,String endDate) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchFinishWorkflowCount(userId, sendUser, fname, startDate, endDate);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 通知查询.
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> searchNotifyWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchNotifyWorkflow(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Unlike the other counts, any failure here is swallowed and reported as 0, so callers cannot
	 * tell an error from an empty notification list.
	 */
	public int searchNotifyWorkflowCount(String userId) {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchNotifyWorkflowCount(userId);
		} catch (Exception e) {
			return 0;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}

	public List<WfInstance> searchNoEndWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchNoEndWorkflow(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int searchNoEndWorkflowCount(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchNoEndWorkflowCount(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<WfInstance> searchEndWorkflow(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, String fcode, Sort sort, int startRow, int maxRow)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchEndWorkflow(userId, sendUser, recieverUser, fname,
					startDate, endDate, fcode, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The total takes the same filters as searchEndWorkflow plus the sort, which it passes on to
	 * WorkflowDao as well.
	 */
	public int searchEndWorkflowTotal(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, String fcode, Sort sort) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchEndWorkflowTotal(userId, sendUser, recieverUser,
					fname, startDate, endDate, fcode, sort);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<WfInstance> searchEndCertificate(String userId,
			String sendUser, String recieverUser, String fname,
			String startDate, String endDate, String fcode, Sort sort,
			int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchEndCertificate(userId, sendUser, recieverUser,
					fname, startDate, endDate, fcode, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int searchEndCertificateTotal(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, String fcode, Sort sort) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchEndCertificateTotal(userId, sendUser,
					recieverUser, fname, startDate, endDate, fcode, sort);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Records the voucher callback as a new row through saveObject.
	 */
	public void passCert(VoucherCallback voucherCallback) throws Exception{
		saveObject(voucherCallback);
	}
	
	public List<WfInstance> searchNeetRestartWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchNeetRestartWorkflow(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int searchNeetRestartWorkflowCount(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchNeetRestartWorkflowCount(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 草稿箱.
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<WfInstance> searchDraftWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchDraftWorkflow(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int searchDraftWorkflowCount(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchDraftWorkflowCount(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 经办处理.
	 * 
	 * @param userId
	 * @param wfId
	 * @return
	 * @throws Exception
	 */
	public WfInstanceOwner searchWfInstanceOwner(String userId, String wfId)
			throws Exception {
		// Finds the owner record for the given user on the given workflow instance.
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchWfInstanceOwner(userId, wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 转发流程.
	 * 
	 * @param ownerList
	 * @param ownerAdditionList
	 * @throws Exception
	 */
	public void forwardWorkflow(List<WfInstanceOwner> ownerList,
			List<WfInstanceOwnerAddition> ownerAdditionList) throws Exception {
		// Inserts all new owners and then all their additions in one transaction, so a forward
		// either creates every record or none; empty lists simply commit nothing new.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);

			// 保存
			for (WfInstanceOwner owner : ownerList)
				dao.saveObject(owner);
			for (WfInstanceOwnerAddition ownerAddition : ownerAdditionList)
				dao.saveObject(ownerAddition);

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 转发流程（邮件）.
	 * @param wfInstance			流程
	 * @param mailForwardContent	转发意见
	 * @param sendUserId			发件人
	 * @param userIds				收件人
	 */
	public void mailForwardWorkflow(WfInstance wfInstance, String mailForwardContent, String sendUserId, String[] userIds) throws Exception{
		// For each recipient builds one HTML mail describing the instance, sends it through
		// InMailProxy on this method's transaction, and queues an alert; the alerts are sent only
		// after the commit and session close, so a failure for any recipient rolls back every mail
		// and sends no alert.
		List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
		try {
			//获取流程附件和引用资料
			UploadProxy uploadProxy = new UploadProxy();
			RelateFileProxy relateFileProxy = new RelateFileProxy();
			// Attachments and related files are loaded before the transactional session is opened
			// and are reused for every recipient.
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfInstance.getFid());
			List<FileBase> relateFileList =relateFileProxy.getRelateFile(wfInstance.getFid());
			Session session = E3HibernateUtil.getTransactSession();
			InMailProxy inMailPorxy = new InMailProxy();
			WorkflowDao dao = new WorkflowDao(session);
			for(int i=0;i<userIds.length;i++){
				// Each recipient gets its own random id, used both as the mail id and for the two
				// id arguments of sendInMail.
				String fid = UUID.randomUUID().toString();
				String ftitle = "流程邮件通知："+wfInstance.getFname();
				String memo = "";
				//转发意见
				StringBuffer mailContent = new StringBuffer("");
				// A blank opinion is replaced by a fixed notice in both the mail body and the
				// alert memo.
				if(StringUtils.isBlank(mailForwardContent)){
					mailContent.append("没有转发意见！");
					memo = "没有转发意见！";
				}else{
					mailContent.append("转发意见：").append(mailForwardContent);
					memo = mailForwardContent;
				}
				mailContent.append("<br/>");
				mailContent.append("---------------------------------------------");
				mailContent.append("<br/>");
				
				
				mailContent.append("<div style=\"FONT-SIZE: 12px;").append("background:#efefef;padding:8px;\">");
				//发送人
				mailContent.append("<strong>发&nbsp;起&nbsp;人</strong>：").append(StringEscapeUtils.escapeHtml(HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname())).append("<br/>");
				//发送时间
				mailContent.append("<strong>发起时间</strong>：").append(CommonUtils.format(wfInstance.getCreateDate(), Constants.simpleDateFormate[1])).append("<br/>");
				//流程名称
				mailContent.append("<strong>流程名称</strong>：").append(StringEscapeUtils.escapeHtml(wfInstance.getFname())).append("<br/>");
				//流程类型
				WfType wfType = dao.getWfTypeByWfId(wfInstance.getFid());
				mailContent.append("<strong>流程类型</strong>：").append(StringEscapeUtils.escapeHtml(wfType.getFname())).append("<br/>");
				//附件下载链接
				if (acceList != null && acceList.size() > 0){ 
					mailContent.append("<strong>流程附件</strong>：").append(acceList.size()).append("个(");
					for(AccessoryBase accessory: acceList ){
						// Each attachment link calls a page-side download function with the
						// accessory id.
						mailContent.append("<a  class=\"font7\" href=\"javascript:download('").append(accessory.getFid()).append("')\" >" ).append(StringEscapeUtils.escapeHtml(accessory.getLogicName())).append("</a>  ");
					}
					mailContent.append(")<br/>");
				}
				
				//引用文件链接
				if (relateFileList != null && relateFileList.size() > 0){
					mailContent.append("<strong>引用资料</strong>：").append(relateFileList.size()).append("个(");
					for(FileBase fileBase: relateFileList){
						// Each related-file link passes the file id and file type to a page-side
						// function.
						mailContent.append("<a  class=\"font7\" href=\"#\" onclick=\"showRelateFile('")
							.append(fileBase.getFileId()).append("','").append(fileBase.getFileType())
							.append("')\" >").append(StringEscapeUtils.escapeHtml(fileBase.getFileName()))
							.append("</a>  ");
					}
					mailContent.append(")<br/>");
				}
				mailContent.append("</div>");
				//流程内容
				mailContent.append(wfInstance.getContent());
				HrUser recieverUser = HrCache.getInstance().getUser(userIds[i]);
				// The receiver's id and display name come from HrCache; the same body string is
				// also passed as the final constructor argument.
				InMailBase inMailBase = new InMailBase(fid, ftitle, mailContent.toString(), sendUserId, recieverUser.getFid(),
						recieverUser.getFname(), null, null, null, null, null, null,
						false, false, false, false, new Date(), false, null, false,mailContent.toString());
				inMailPorxy.sendInMail(session, inMailBase, fid, fid);
				
				//邮件提醒
				String url = "";
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(userIds[i]);
				attentionBase.setSenderid(sendUserId);
				attentionBase.setTitle(ftitle);
				// The memo is reduced to plain text with getHtmlToText, while the alert content
				// keeps the full HTML body.
				attentionBase.setMemo(CommonUtils.getHtmlToText(memo));
				attentionBase.setContent(mailContent.toString());
				attentionBase.setUrl(url);
				// Message type 4 tags these alerts as mail-forward notices, separate from the
				// types 1, 2, 3 and 25 used below.
				attentionBase.setMessagetype("4");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		
		// Reached only after a successful commit; an empty userIds array commits nothing and sends
		// an empty alert list.
		AttentionProxy attentionProxy = new AttentionProxy();
		attentionProxy.sendAttention(attentionList);
	}

	/**
	 * Updates the owner and its addition together in one transaction so the two records stay
	 * consistent.
	 */
	public void deliverWorkflow(WfInstanceOwner owner,
			WfInstanceOwnerAddition ownerAddition) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			dao.updateObject(owner);
			dao.updateObject(ownerAddition);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public WfInstanceOwnerAddition getWfInstanceOwnerAddition(String ownerId)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			WfInstanceOwnerAddition wfInstanceOwnerAddition = dao
					.getWfInstanceOwnerAddition(ownerId);
			return wfInstanceOwnerAddition;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 查询是否是知会经办人
	 * 
	 * @param isNotify
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> getWfInstanceOwners(String isNotify,
			String nodeId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfInstanceOwners(isNotify, nodeId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/*
	 * 获取审核人
	 */
	public List<WfInstanceOwner> getApprWfInstanceOwnerByWfId(String wfId)
			throws Exception {

		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getApprWfInstanceOwnerByWfId(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 获取处理情况.
	 * 
	 * @param wfId
	 * @param nodeId
	 * @param isNotify
	 * @param nodeStatus
	 * @return
	 * @throws Exception
	 */
	public List<WfInstanceOwner> getAllWfInstanceOwners(String wfId,
			String nodeId, String isNotify, String nodeStatus) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getAllWfInstanceOwners(wfId, nodeId, isNotify,
					nodeStatus);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}

	/**
	 * searchWorkflow and searchWorkflowAll share a signature and differ only in which WorkflowDao
	 * query runs; each pairs with the count method of matching name.
	 */
	public List<WfInstance> searchWorkflow(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int startRow, int maxRow, Sort sort, int state)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchWorkflow(userId, sendUser, recieverUser, fname,
					startDate, endDate, startRow, maxRow, sort, state);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<WfInstance> searchWorkflowAll(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int startRow, int maxRow, Sort sort, int state)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchWorkflowAll(userId, sendUser, recieverUser, fname,
					startDate, endDate, startRow, maxRow, sort, state);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int searchWorkflowCount(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int state) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchWorkflowCount(userId, sendUser, recieverUser,
					fname, startDate, endDate, state);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int searchWorkflowCountAll(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int state) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchWorkflowCountAll(userId, sendUser, recieverUser,
					fname, startDate, endDate, state);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Saving goes entirely through MiniDynaFormHandler; no session or transaction is managed here.
	 */
	public void saveReportTable(DynaForm dynaForm) throws Exception {
		MiniDynaFormHandler handler = new MiniDynaFormHandler();
		try {
			handler.saveOrUpdate(dynaForm);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Inserts the report, its author record and every field in one transaction, so a report is
	 * never stored without its author and fields.
	 */
	public void saveReport(ReportBase reportBase, ReportAuthor reportAuthor,List<ReportField> fieldList) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao dao = new E3CommonDao();
			dao.saveObjectForTranscation(reportBase, session);
			dao.saveObjectForTranscation(reportAuthor, session);
			for(ReportField field : fieldList){
				dao.saveObjectForTranscation(field, session);
			}
			E3HibernateUtil.commitTransaction();;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();;
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Sets the answer-notify status for the workflow in its own transaction.
	 */
	public void updateWfAnswerNotifyStatus(String wfId, boolean status) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			dao.updateWfAnswerNotifyStatus(wfId, status);
			E3HibernateUtil.commitTransaction();;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();;
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Updates the report and author, then deletes all stored fields of the report and inserts
	 * fieldList, so after commit the stored fields equal fieldList; an empty list leaves the
	 * report with no fields.
	 */
	public void updateReport(ReportBase reportBase, ReportAuthor reportAuthor,List<ReportField> fieldList) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao dao = new E3CommonDao();
			dao.updateObjectForTranscation(reportBase, session);
			dao.updateObjectForTranscation(reportAuthor, session);
			WorkflowDao wfDao = new WorkflowDao(session);
			// The delete must come before the inserts, otherwise the new fields with this report
			// id would be deleted along with the old ones.
			wfDao.deleteReportField(reportBase.getFid());
			for(ReportField field : fieldList){
				dao.saveObjectForTranscation(field, session);
			}
			E3HibernateUtil.commitTransaction();;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();;
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public ReportAuthor getReportAuthor(String reportId) throws Exception{ 
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getReportAuthor(reportId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<ReportField> getReportField(String reportId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getReportField(reportId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Removes fields, base record and author of one report in one transaction so none is left
	 * behind on failure.
	 */
	public void deleteReport(String reportId) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			dao.deleteReportField(reportId);
			dao.deleteReportBase(reportId);
			dao.deleteReportAuthor(reportId);
			E3HibernateUtil.commitTransaction();;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();;
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	

	/**
	 * 获取自定义展现报表.
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<ReportBase> searchReportBase(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchReportBase(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<WfInstanceOwnerFeedback> searchOwnerFeedback(String ownerId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchOwnerFeedback(ownerId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 汇总报表.
	 * 
	 * @return
	 */
	public List<DynaBean> searchWorkflowReport(String reportId,
			String sendUser, String sendUnit, String startDate, String endDate,
			Sort sort) throws Exception {
		// Works in two phases: the report and the instances for its form, filtered by sender, unit
		// and date range, are read on one session that is then closed; afterwards each instance's
		// form data is loaded through MiniDynaFormHandler, turned into a row bean and the rows are
		// sorted.
		MiniDynaFormHandler handler = new MiniDynaFormHandler();
		List<WfInstance> wfInstanceList = new ArrayList<WfInstance>();
		ReportBase reportBase = null;
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao wfDao = new WorkflowDao(session);
			E3CommonDao<ReportBase> dao = new E3CommonDao();
			reportBase = dao.getObjectById(ReportBase.class, reportId, session);
			// With no report for the id the instance list stays empty, so the loop below never
			// touches the null reportBase.
			if (reportBase != null) {
				wfInstanceList = wfDao.searchWorkflowToReport(reportBase
						.getFormId(), sendUser, sendUnit, startDate, endDate);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		List<DynaBean> reportBean = new ArrayList<DynaBean>();
		try {
			for (WfInstance wfInstance : wfInstanceList) {

				// Instances without stored form data are skipped rather than producing empty rows.
				DynaForm dynaForm = handler.find(wfInstance.getFid(),
						reportBase.getFormId());
				if (dynaForm != null) {
					// 创建报表Bean
					reportBean.add(createReportBean(dynaForm,
							sort.getSortName()).getEntity());
				}
			}
			// The range 0 to Integer.MAX_VALUE keeps every row; sort must not be null because its
			// name and type are always read here.
			reportBean = Sort.sort(reportBean, sort.getSortName(), sort
					.getSortType(), 0, Integer.MAX_VALUE);
			return reportBean;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Applies the creator, unit and date filters in order; each later check runs only while isPass
	 * is still true, and a blank filter value skips that check.
	 */
	@SuppressWarnings("unused")
	private boolean filterDynaForm(String userId, String unitId, String start,
			String end, DynaForm dynaForm) {
		boolean isPass = true;
		// 发件人过滤
		if (StringUtils.isNotBlank(userId)) {
			if (StringUtils.equals(dynaForm.getValue("createrId"), userId))
				isPass = true;
			else
				isPass = false;
		}
		// 单位过滤
		if (StringUtils.isNotBlank(unitId) && isPass) {
			if (StringUtils.equals(dynaForm.getValue("createrUnitId"), unitId))
				isPass = true;
			else
				isPass = false;
		}
		// 起始日期过滤 >
		if (StringUtils.isNotBlank(start) && isPass) {
			// The start date is widened to the start of its day; after() is strict, so a form
			// created exactly at that instant fails.
			start += " 00:00:00";
			String value = dynaForm.getValue("createDate");
			// Both the stored createDate and the widened bound are parsed with the same pattern
			// from Constants.simpleDateFormate.
			Date createDate = CommonUtils.string2Date(value,
					Constants.simpleDateFormate[1]);
			Date startDate = CommonUtils.string2Date(start,
					Constants.simpleDateFormate[1]);

			if (createDate.after(startDate))
				isPass = true;
			else
				isPass = false;

		}
		// 结束日期过滤 <
		if (StringUtils.isNotBlank(end) && isPass) {
			// The end date is widened to the last second of its day; before() is strict, so a form
			// stamped exactly then fails.
			end += " 23:59:59";
			String value = dynaForm.getValue("createDate");
			Date createDate = CommonUtils.string2Date(value,
					Constants.simpleDateFormate[1]);
			Date endDate = CommonUtils.string2Date(end,
					Constants.simpleDateFormate[1]);

			if (createDate.before(endDate))
				isPass = true;
			else
				isPass = false;
		}
		return isPass;
	}

	/**
	 * 用表单数据创建报表行Bean
	 * 
	 * @param dynaForm
	 * @param sortName
	 * @return
	 * @throws Exception
	 */
	private Bean createReportBean(DynaForm dynaForm, String sortName)
			throws Exception {
		// The array has one slot more than the form has values, reserved for sortName when it is
		// not already a form field; when it is, the last slot stays null. Example: keys a, b with
		// sortName c give [a, b, c]; with sortName a they give [a, b, null].
		String[] propertyNames = new String[dynaForm.getValueMaps().size() + 1];
		int i = 0;
		boolean sortNameIsExist = false;
		for (Object key : dynaForm.getValueMaps().keySet()) {
			String propertyName = key.toString();
			if (StringUtils.equals(sortName, propertyName))
				sortNameIsExist = true;
			propertyNames[i++] = key.toString();
		}
		if (!sortNameIsExist)
			propertyNames[i] = sortName;

		// A bean class is built from the property names and an instance named reportRow is created
		// from it.
		BeanWrapper beanWrapper = BeanWrapperUtil
				.buildBeanWrapper(propertyNames);
		Bean actualBean = beanWrapper.getBean("reportRow");
		for (Object key : dynaForm.getValueMaps().keySet()) {
			// Every form value is copied in as a string.
			actualBean.setString(key.toString(), dynaForm.getValue(key
					.toString()));
		}
		// A missing sort property is filled with an empty string so every row carries the property
		// that Sort.sort orders by.
		if (!sortNameIsExist)
			actualBean.setString(sortName, "");

		return actualBean;
	}

	/**
	 * 计算报表字段的合计值
	 * 
	 * @param field
	 * @param reportBeanList
	 * @return
	 */
	public Object totalData(ReportField field, List<DynaBean> reportBeanList) {
		// sumType 1 returns the row count, 2 the average, 3 the sum, and any other value null.
		// Values that cannot be parsed as numbers count as 0 but still count toward the average:
		// "4", "x", "8" give sum 12.0 and average 4.0.
		if (field.getSumType() == 1) { // 计数
			return reportBeanList.size();
		} else { // 平均值 和 求和
			double sum = 0;
			for (DynaBean dynaBean : reportBeanList) {
				double value = 0;
				try {
					value = Double.parseDouble(dynaBean.get(
							field.getFieldName()).toString());
				} catch (Exception e) {
					value = 0;
				}
				sum += value;
			}
			if (field.getSumType() == 2) { // 平均值
				// An empty list gives 0 instead of dividing by zero.
				return reportBeanList.isEmpty() ? 0 : sum / reportBeanList.size();
			} else if (field.getSumType() == 3) { // 求和
				return sum;
			}
		}
		return null;

	}
	
	public List<WfAnswer> getWfAnswer() throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfAnswer();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public WfAuthorize getWfAuthorize(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfAuthorize(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public WfAuthorize getWfAuthorize(String userId,String ownerId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfAuthorize(userId,ownerId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Follows the delegation chain from userId to the last delegate and returns that user id, or
	 * null when userId has no authorization. Example: A to B, B to C, C none returns C; A to B, B
	 * to A returns A; A to B, B to C, C to B stops at the repeat and returns B.
	 */
	public String getWfAuthorizeUser(String userId) throws Exception{
		WfAuthorize author = getWfAuthorize(userId);
		if(author==null) return null;
		WfAuthorize authorTmp = null;
		List<String> visited = new ArrayList<String>();
		while(author!=null){
			// If the chain leads back to the starting user, that user is returned.
			if(StringUtils.equalsIgnoreCase(userId, author.getAuthorizedUserId()))
				return author.getAuthorizedUserId();
			// visited holds every delegate already followed, so a cycle that does not pass through
			// userId ends the walk instead of looping forever.
			if(visited.contains(author.getAuthorizedUserId())) break;
			visited.add(author.getAuthorizedUserId());
			// Each step calls getWfAuthorize, which opens and closes its own session.
			authorTmp = getWfAuthorize(author.getAuthorizedUserId());
			if(authorTmp==null) break;
			author = authorTmp;
		}
		return author.getAuthorizedUserId();
	}
	
	public int searchAnswerOwnerCount(String nodeId,boolean isAgree) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.searchAnswerOwnerCount(nodeId,isAgree);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<WfAnswerNotify> getWfAnswerNotify(String userId,
			Sort sort, int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfAnswerNotify(userId, sort, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getWfAnswerNotifyCount(String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getWfAnswerNotifyCount(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * In one transaction, creates an unread answer notice for the instance creator, tied to the
	 * given owner, unless the creator is the acting user, then one notice for every attention
	 * owner of the instance except the acting user, tied to that owner's own record; a creator who
	 * is also an attention owner can therefore receive two notices.
	 */
	public void notifyUser(WfInstance wfInstance,WfInstanceOwner owner,String userId) throws Exception{
		
		Session session = E3HibernateUtil.getTransactSession();
		WfAnswerNotify answerNotify = new WfAnswerNotify();
		answerNotify.setFid(UUID.randomUUID().toString());
		answerNotify.setIsRead(false);
		answerNotify.setOwnerId(owner.getFid());
		answerNotify.setReceiveDate(new Date());
		answerNotify.setUserId(wfInstance.getCreaterId());
		try {
			WorkflowDao dao = new WorkflowDao(session);
			
			if(!wfInstance.getCreaterId().equals(userId)){
				dao.saveObject(answerNotify);
			}
			List<WfInstanceOwner> ownerList = dao.getAllAttention(wfInstance.getFid());
			for(WfInstanceOwner wfInstanceOwner : ownerList){
				if(wfInstanceOwner.getUserId().equals(userId)){
					continue;
				}else{
					answerNotify = new WfAnswerNotify();
					answerNotify.setFid(UUID.randomUUID().toString());
					answerNotify.setIsRead(false);
					answerNotify.setOwnerId(wfInstanceOwner.getFid());
					answerNotify.setReceiveDate(new Date());
					answerNotify.setUserId(wfInstanceOwner.getUserId());
					dao.saveObject(answerNotify);
				}
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public void sendAttention(WfInstance wfInstance,String userId, String nodeId) throws Exception{
		// When a node is given, alerts go out only once that node's owners are finished; a blank
		// nodeId skips the check.
		if(StringUtils.isNotBlank(nodeId) && !isOwnerFinish(wfInstance.getFid(), nodeId))
			return;
		List<WfInstanceOwner> ownerList = getStartIntanceOwnerByWfId(wfInstance.getFid());
		// The sender name shown in the memos is the creator's, while senderid below is the acting
		// user.
		String sender = HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
		String title,memo = "",content,url;
		AttentionBase attentionBase; 
		WfInstanceOwnerAddition ownerAddition = null;
		List<AttentionBase> attentionNewWorkflow = new ArrayList<AttentionBase>();
		List<AttentionBase> attentionNotify = new ArrayList<AttentionBase>();
		for(WfInstanceOwner owner : ownerList){
			// The owner addition is loaded before the skip check, so it is read even for the
			// acting user's own owner record.
			ownerAddition = getWfInstanceOwnerAddition(owner.getFid());
			if(StringUtils.equals(owner.getUserId(), userId)){
				continue;
			}
			attentionBase = new AttentionBase();
			title = "流程："+wfInstance.getFname();
			content = wfInstance.getContent();
			// The link carries the owner id and the owner's user id so the alert opens that
			// owner's handling page.
			url = new StringBuilder("op=toWorkflowManager&ownerId=").append(owner.getFid()).append("&tid=").append(owner.getUserId()).toString();
			attentionBase.setFid(UUID.randomUUID().toString());
			attentionBase.setSenddate(new Date());
			attentionBase.setUserid(owner.getUserId());
			attentionBase.setSenderid(userId);
			attentionBase.setTitle(title);
			attentionBase.setContent(content);
			attentionBase.setUrl(url);
			attentionBase.setRelativeId(wfInstance.getFid());
			memo = "";
			// Owners marked as notify-only get message type 25 and go to the notify list; all
			// others, including a null flag, get type 1 as awaiting approval.
			if(ownerAddition!=null && ownerAddition.getIsNotify()!=null && ownerAddition.getIsNotify()){//知会流程
				memo = new StringBuilder(String.valueOf(sender)).append("给您发送了一个知会流程，等待您查阅").toString();
				attentionBase.setMessagetype("25");	
				attentionNotify.add(attentionBase);
			}else{ //待审批流程
				memo = new StringBuilder(String.valueOf(sender)).append("给您发送了一个待审批流程，等待您审批").toString();
				attentionBase.setMessagetype("1");
				attentionNewWorkflow.add(attentionBase);
			}
			// The memo is set after the alert is added to its list; the list holds the same
			// object, so the memo still reaches it.
			attentionBase.setMemo(memo);
		}
		AttentionProxy attentionProxy = new AttentionProxy();
		// The two kinds are sent as separate batches, and an empty batch is not sent.
		if(attentionNewWorkflow.size()>0)
			attentionProxy.sendAttention(attentionNewWorkflow);
		if(attentionNotify.size()>0)
			attentionProxy.sendAttention(attentionNotify);
	}
	
	/**
	 * Sends the creator a type 2 alert about the reply unless the creator replied, then every
	 * attention owner except the replier a type 3 alert; both batches carry the reply content and
	 * a plain-text memo built from it.
	 */
	public void answerAttention(WfInstance wfInstance,WfInstanceOwner wfInstanceOwner,String userId) throws Exception{
		AttentionProxy attentionProxy = new AttentionProxy();
		List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
		List<AttentionBase> attentionListB = new ArrayList<AttentionBase>();
		
		String sender = HrCache.getInstance().getUser(userId).getFname();
		String title = "流程："+wfInstance.getFname();
		String memo = "";
		if(StringUtils.isBlank(wfInstanceOwner.getAnswerContent())){
			memo = new StringBuilder(String.valueOf(sender)).append("批复了您的流程，无批复意见").toString();
		}else{
			memo = new StringBuilder(String.valueOf(sender)).append("批复了您的流程，批复意见为：").append(CommonUtils.getHtmlToText(wfInstanceOwner.getAnswerContent())).toString();
		}		
		String url = new StringBuilder("/workflow.do?op=seeWorkflow&wfId=").append(wfInstance.getFid()).toString();	
		AttentionBase attentionBase = new AttentionBase();
		// The creator's alert is only built when someone else replied; the list is sent even when
		// it stays empty.
		if(!wfInstance.getCreaterId().equals(userId)){

			attentionBase.setFid(UUID.randomUUID().toString());
			attentionBase.setSenddate(new Date());
			attentionBase.setUserid(wfInstance.getCreaterId());
			attentionBase.setSenderid(userId);
			attentionBase.setTitle(title);
			attentionBase.setMemo(memo);
			attentionBase.setContent(wfInstanceOwner.getAnswerContent());
			attentionBase.setUrl("");
			attentionBase.setMessagetype("2");
			attentionBase.setRelativeId(wfInstance.getFid());
			attentionList.add(attentionBase);
		}
		attentionProxy.sendAttention(attentionList);
		
		List<WfInstanceOwner> ownerList  = getAllAttention(wfInstance.getFid());
		for(WfInstanceOwner owner : ownerList){
			if(owner.getUserId().equals(userId)){
				continue;
			}else{
				// The memo is rebuilt per owner with attention wording, so it differs from the
				// creator's memo above.
				if(StringUtils.isBlank(wfInstanceOwner.getAnswerContent())){
					memo = new StringBuilder(String.valueOf(sender)).append("批复了您关注的流程，无批复意见").toString();
				}else{
					memo = new StringBuilder(String.valueOf(sender)).append("批复了您关注的流程，批复意见为：").append(CommonUtils.getHtmlToText(wfInstanceOwner.getAnswerContent())).toString();
				}
				attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(owner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(wfInstanceOwner.getAnswerContent());
				attentionBase.setUrl("");
				attentionBase.setMessagetype("3");		
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionListB.add(attentionBase);
			}
		}
		attentionProxy.sendAttention(attentionListB);
	}
	
	public List<WfInstanceOwner> getAllAttention(String wfId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getAllAttention(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public WfInstanceOwner getInstanceOwnerOfUser(String wfId,String userId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getInstanceOwnerOfUser(wfId, userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * No transaction is begun or committed here and errors propagate directly; the session is
	 * still closed in finally.
	 */
	public void deleteWfInstanceOwnerByWfid(String wfId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			dao.deleteWfInstanceOwnerByWfid(wfId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<WfInstanceNodeLog> getAllWfInstanceNodeLog(String wfId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getAllWfInstanceNodeLog(wfId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 获取最近一次操作记录
	 * @param nodeId 节点id
	 * @param userId 用户id
	 * @param nodeAction 节点操作
	 * @return
	 * @throws Exception
	 */
	public WfInstanceNodeLog getLastReplayRecord(String nodeId,String userId,String nodeAction) throws Exception{
		// Delegates to the DAO's replay-record lookup with node id, user id and node action.
		Session session = E3HibernateUtil.getSession();
		try {
			WorkflowDao dao = new WorkflowDao(session);
			return dao.getReplayRecord(nodeId,userId, nodeAction);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
