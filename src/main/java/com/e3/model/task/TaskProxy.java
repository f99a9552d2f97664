/*
 * Wraps Hibernate persistence for tasks, their receivers, reports, summaries and task types behind
 * one facade. Write methods take a transactional session from E3HibernateUtil, run E3CommonDao or
 * TaskDao calls on it, commit on success, roll back and rethrow on failure, and close the session
 * in finally. Read methods take a plain session, delegate the query to TaskDao and close the
 * session in finally, so returned entities are detached. Deletes are logical: the row is loaded
 * and its isDel flag set to true. A few methods call E3CommonDao methods that take no session and
 * open or close none here.
 */
package com.e3.model.task;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.plan.PlanTypeDao;
import com.e3.orm.e3.TaskBase;
import com.e3.orm.e3.TaskReceive;
import com.e3.orm.e3.TaskReport;
import com.e3.orm.e3.TaskSummary;
import com.e3.orm.e3.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class TaskProxy {

	/**
	 * 保存任务
	 * 
	 * @param taskBase
	 * @param taskReceiveList
	 * @throws Exception
	 */
	public void saveTask(TaskBase taskBase, List<TaskReceive> taskReceiveList) throws Exception {

		// Receivers and the base are written through saveObjectForTranscation with this session,
		// so they join the one transaction that commitTransaction ends.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao commonDao = new E3CommonDao();
			// 保存任务接收者信息集合
			for (TaskReceive taskReceive : taskReceiveList) {
				// Receivers are saved before the base inside the same transaction. An empty list
				// saves only the base. A null list throws NullPointerException here, which is
				// rolled back and rethrown.
				commonDao.saveObjectForTranscation(taskReceive, session);
			}

			// 保存计划主信息
			commonDao.saveObjectForTranscation(taskBase, session);

			// 事务提交
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// Rolling back before rethrowing keeps receivers saved earlier in the loop from being
			// committed when a later save fails. The caller gets the original exception unchanged.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			// Sits in finally, so the session is released after a commit, a rollback, or an
			// exception thrown by the rollback itself.
			E3HibernateUtil.closeSession();
		}
		
	}

	/**
	 * Any exception propagates to the caller.
	 */
	public int getMaxOrderNub() throws Exception {
		// Read-only lookup on a plain session. No transaction is begun, so nothing is committed.
		// The try holds only the return, so the DAO's result is computed before finally closes the
		// session.
		Session session = E3HibernateUtil.getSession();
		TaskDao taskDao = new TaskDao(session);
		try {
			return taskDao.getMaxOrderNub();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 修改计划
	 * 
	 * @param taskBase
	 * @param taskReceiveList
	 * @throws Exception
	 */
	public void updateTask(TaskBase taskBase, List<TaskReceive> taskReceiveList) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao commonDao = new E3CommonDao();
			// The DAO is built on the same transactional session, so the receiver delete below is
			// part of the transaction that is committed or rolled back.
			TaskDao taskDao = new TaskDao(session);

			// 删除计划接收者
			taskDao.delTaskReceiceItem(taskBase.getFid());

			// 保存新的接收关系
			for (TaskReceive taskReceive : taskReceiveList) {
				// As in saveTask, a null list throws here after the delete has run, and the
				// rollback undoes that delete.
				commonDao.saveObjectForTranscation(taskReceive, session);
			}

			// 更新计划
			commonDao.updateObjectForTranscation(taskBase, session);

			// 提交事务
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 修改计划
	 * 
	 * @param taskBase
	 * @throws Exception
	 */
	public void updateTask(TaskBase taskBase) throws Exception {
		// Unlike the two-argument overload, this one updates only the base row and leaves its
		// receiver rows as they are.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao commonDao = new E3CommonDao();
			TaskDao taskDao = new TaskDao(session);

			// 更新计划
			commonDao.updateObjectForTranscation(taskBase, session);

			// 提交事务
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据ID获取任务对象
	 * 
	 * @param fid
	 * @return
	 */
	public TaskBase getTaskBase(String fid) {
		// No session is opened or closed in this method. Lookup and session handling happen inside
		// E3CommonDao.getObjectById.
		CommonDao commonDao = new E3CommonDao();
		Object obj = commonDao.getObjectById(TaskBase.class, fid);
		// A missing row gives null to the caller rather than an exception. Otherwise the object is
		// cast to TaskBase.
		if (obj == null) {
			return null;
		} else {
			return (TaskBase) obj;
		}
	}

	/**
	 * 报表信息保存
	 * 
	 * @throws Exception
	 */
	public void saveTaskReport(TaskReport taskReport) throws Exception {
		try {

			E3CommonDao commonDao = new E3CommonDao();
			// saveObject takes no session, so this method neither begins nor commits a
			// transaction. The catch only rethrows, so any failure reaches the caller as it was
			// thrown. The other single-entity save and update methods below follow the same
			// pattern.
			commonDao.saveObject(taskReport);//保存计划汇报
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * 修改报表
	 * 
	 * @param taskReport
	 * @throws Exception
	 */
	public void updateTaskReport(TaskReport taskReport) throws Exception {
		try {

			E3CommonDao commonDao = new E3CommonDao();
			commonDao.updateObject(taskReport);//修改报表
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * 保存计划总结
	 * 
	 * @param taskSummary
	 *            计划总结
	 * @throws Exception
	 */
	public void saveTaskSummary(TaskSummary taskSummary) throws Exception {
		try {	
           E3CommonDao commonDao = new E3CommonDao();
		   commonDao.saveObject(taskSummary);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 更改总结分配
	 * 
	 * @param taskSummary
	 * @throws Exception
	 */
	public void updateTaskSummary(TaskSummary taskSummary) throws Exception {
		try {
			E3CommonDao commonDao = new E3CommonDao();
			commonDao.updateObject(taskSummary);//修改总结分配
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 保存计划类别
	 * 
	 * @throws Exception
	 */
	public void saveTaskType(TaskType taskType) throws Exception {
		try {
			E3CommonDao commonDao = new E3CommonDao();
			commonDao.saveObject(taskType);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除计划主表项
	 * 
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public Boolean delTaskBase(String fid) throws Exception {

		Session session = E3HibernateUtil.getTransactSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// The row is loaded through the same transactional session that later commits the flag
			// change. If the lookup yields null, setIsDel throws NullPointerException, which is
			// rolled back and rethrown.
			TaskBase taskBase = (TaskBase) taskDao.getObjectById(TaskBase.class, fid);// 逻辑删除计划主信息
			// A logical delete: the row stays in the table with isDel set to true, so list queries
			// are expected to filter on that flag.
			taskBase.setIsDel(true);
			taskDao.updateObject(taskBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		// Reached only after a successful commit. Every failure throws instead, so callers never
		// receive false.
		return true;
	}

	/**
	 * 删除计划类别信息
	 * 
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public Boolean delTaskType(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Same logical-delete sequence as delTaskBase, applied to a task type: load by fid,
			// set isDel, update, commit.
			TaskType taskType = (TaskType) taskDao.getObjectById(TaskType.class, fid);// 逻辑删除计划类别信息
			taskType.setIsDel(true);
			taskDao.updateObject(taskType);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return true;
	}

	/**
	 * 删除计划报表
	 * 
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public Boolean delTaskReport(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Logical delete of one report. Its summaries are not touched here.
			TaskReport taskReport = (TaskReport) taskDao.getObjectById(TaskReport.class, fid);// 逻辑删除计划报表。
			taskReport.setIsDel(true);
			taskDao.updateObject(taskReport);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return true;
	}

	/**
	 * 删除计划总结报表
	 * 
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public Boolean delTaskSummary(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Logical delete of one summary row by its own fid.
			TaskSummary taskSummary = (TaskSummary) taskDao.getObjectById(TaskSummary.class, fid);// 逻辑删除计划总结项
			taskSummary.setIsDel(true);
			taskDao.updateObject(taskSummary);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return true;
	}

	/**
	 * 获得我发送的任务列表
	 * 
	 * @param userId
	 * @param taskTitle
	 * @param taskType
	 * @param taskNo
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @param taskRadio
	 * @param recieverIds
	 * @param showRadio
	 * @param copyRecieverIds
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<TaskBase> getSendTaskList(String userId, String taskTitle, String taskType, String taskNo, Integer taskState,
			Integer taskLevel, String startDate, String endDate, String taskRadio, String recieverIds, String showRadio,
			String copyRecieverIds, Integer startRow, Integer maxRow) throws Exception {
		List<TaskBase> taskList = new ArrayList<TaskBase>();
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Filtering and paging both happen in the DAO. startRow and maxRow pass through
			// unchanged. A page view calls getSendTaskListCount with the same filter arguments to
			// get the total row count.
			taskList = taskDao.getSendTaskBaseList(userId, taskTitle, taskType, taskNo, taskState, taskLevel, startDate, endDate,
					taskRadio, recieverIds, showRadio, copyRecieverIds, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return taskList;
	}

	/**
	 * 获得我发送的任务条数
	 * 
	 * @param userId
	 * @param taskTitle
	 * @param taskType
	 * @param taskNo
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @param taskRadio
	 * @param recieverIds
	 * @param showRadio
	 * @param copyRecieverIds
	 * @return
	 * @throws Exception
	 */
	public int getSendTaskListCount(String userId, String taskTitle, String taskType, String taskNo, Integer taskState,
			Integer taskLevel, String startDate, String endDate, String taskRadio, String recieverIds, String showRadio,
			String copyRecieverIds) throws Exception {
		int iCount = 0;
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Takes the same filters as getSendTaskList minus paging, so the count matches the
			// full result that list pages through.
			iCount = taskDao.getSendTaskBaseCount(userId, taskTitle, taskType, taskNo, taskState, taskLevel, startDate, endDate,
					taskRadio, recieverIds, showRadio, copyRecieverIds);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return iCount;
	}

	/**
	 * 获取计划类别
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<TaskType> getTaskTypeList() throws Exception {
		List<TaskType> taskTypeList = new ArrayList<TaskType>();
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// The list created above is replaced by the DAO's list. That list is returned after
			// the session has closed.
			taskTypeList = taskDao.getTaskTypeList();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return taskTypeList;
	}

	public TaskType getTaskType(String fid) throws Exception {
		CommonDao commonDao = new E3CommonDao();
		// Like getTaskBase, this returns null when no task type has that fid.
		Object obj = commonDao.getObjectById(TaskType.class, fid);
		if (obj == null) {
			return null;
		} else {
			return (TaskType) obj;
		}
	}

	/**
	 * 获取任务分类信息列表
	 * 
	 * @param startRow
	 * @return
	 * @throws Exception
	 */
	public List<TaskType> getTaskTypeListForPage(int startRow) throws Exception {
		List<TaskType> taskTypeList = new ArrayList<TaskType>();
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Only the starting row is passed. The page size is decided inside the DAO.
			taskTypeList = taskDao.getTaskTypeListForPage(startRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return taskTypeList;
	}

	/**
	 * 获取接收者接收类别
	 * 
	 * @param taskId
	 * @param unitId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public Integer getTaskReceiveType(String taskId, String unitId, String userId) throws Exception {
		TaskReceive taskReceive = null;
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			taskReceive = taskDao.getTaskReceiveType(taskId, unitId, userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		// Read after the session is closed. If no receiver matches the task, unit and user,
		// taskReceive stays null and this line throws NullPointerException.
		return taskReceive.getReceiveType();
	}

	/**
	 * 转换成TaskType的map<任务类别ID，任务类别名>
	 * 
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getAllTaskTypeList() throws Exception {
		Map<String, String> taskTypeMap = new HashMap<String, String>();
		List<TaskType> taskTypeList = new ArrayList<TaskType>();
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			taskTypeList = taskDao.getAllTaskTypeList();
			// Builds fid to tname. An empty list gives an empty map, and a repeated fid keeps the
			// name of the last entry seen.
			for (TaskType taskType : taskTypeList) {
				taskTypeMap.put(taskType.getFid(), taskType.getTname());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return taskTypeMap;
	}

	public void updateSortTaskType(String[] fid) throws Exception {
		try {
			// The session is obtained inside the try, so a failure here still reaches
			// rollbackTransaction and closeSession.
			Session session = E3HibernateUtil.getTransactSession();
			TaskDao taskDao = new TaskDao(session);
			// Array position becomes the sort value. For example, {"b", "a", "c"} gives b=0, a=1,
			// c=2. All updates share one transaction, so a failure on any element rolls back the
			// whole reorder.
			for (int i = 0; i < fid.length; i++) {
				taskDao.updateSortTaskType(fid[i], i);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
   /**
    * 根据计划主表ID获取计划汇报列表
    * @param taskId
    * @return
    * @throws Exception
    */
	public List<TaskReport> getTaskReportList(String taskId) throws Exception{
		List<TaskReport> taskReportList = new ArrayList<TaskReport>();
		Session session = E3HibernateUtil.getSession();
		try{
			TaskDao taskDao = new TaskDao(session);
			// Lookup is by task id only. Which reports are excluded, such as logically deleted
			// ones, is decided by the DAO query.
			taskReportList = taskDao.getTaskReportList(taskId); 
		} catch(Exception e){
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return taskReportList;
	}
	
	/**
	 * 返回任务信息总结列表
	 * @param taskId
	 * @param reportId
	 * @return
	 * @throws Exception
	 */
	public List<TaskSummary> getTaskSummaryList(String taskId, String reportId) throws Exception{
		List<TaskSummary> taskSummaryList = new ArrayList<TaskSummary>();
		Session session = E3HibernateUtil.getSession();
		try{
			TaskDao taskDao = new TaskDao(session);
			// Both taskId and reportId pass unchanged to the DAO, which decides how they narrow
			// the summaries.
			taskSummaryList = taskDao.getTaskSummaryList(taskId, reportId);
		} catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
		return taskSummaryList;
	}
	
	/**
	 * 获取TaskSummary的评分
	 * @param taskId
	 * @return
	 * @throws Exception
	 */
	public String getTaskSummaryScore(String taskId) throws Exception{
		TaskSummary taskSummary = null;
		Session session = E3HibernateUtil.getSession();
		try{
			TaskDao taskDao = new TaskDao(session);
			taskSummary = taskDao.getTaskSummaryScore(taskId);
		} catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
		// Null is returned both when no summary is found and when the summary has no score.
		// Otherwise the score is turned into text, so a score of 85 becomes "85".
		if (taskSummary != null) {
			if (taskSummary.getScore() != null) {
				return String.valueOf(taskSummary.getScore());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * 根据任务类别名查询
	 * @param tname
	 * @return
	 */
	public int getTaskTypeByName(String tname){
		try{
			// There is no catch block, so DAO exceptions propagate as thrown. finally still closes
			// the session. The returned int comes straight from the DAO's name lookup.
			Session session = E3HibernateUtil.getSession();
			TaskDao taskDao = new TaskDao(session);
			return taskDao.getTaskTypeByName(tname);
		}finally{
			E3HibernateUtil.closeSession();
		}
		
	}
	
	/**
	 * 根据计划类型获取计划主信息数量
	 * @param taskType
	 * @return
	 */
	public int getTaskBaseByTypeId(String taskType) {
		try {
			Session session = E3HibernateUtil.getSession();
			TaskDao taskDao = new TaskDao(session);
			// Returns the DAO's count of tasks whose type is the given id.
			return taskDao.getTaskBaseByTypeId(taskType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		
	}
	
	/**
	 * 获取任务数量
	 * 
	 * @param sendUserId
	 * @param userId
	 * @param unitId
	 * @param receiveType
	 * @param taskType
	 * @param taskNo
	 * @param taskTitle
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public int getTaskListCount(String sendUserId, String userId, String unitId, Integer receiveType, String taskType,
			String taskNo, String taskTitle, Integer taskState, Integer taskLevel, String startDate, String endDate)
			throws Exception {
		int iCount = 0;
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Takes the same filters as getTaskList minus startRow and maxRow, so the two calls
			// together give one page of rows and the total.
			iCount = taskDao.getTaskBaseListCount(sendUserId, userId, unitId, receiveType, taskType, taskNo,
					taskTitle, taskState, taskLevel, startDate, endDate);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		return iCount;
	}
	
	/**
	 * 获取计划列表
	 * 
	 * @param sendUserId
	 * @param userId
	 * @param unitId
	 * @param receiveType
	 * @param taskType
	 * @param taskNo
	 * @param taskTitle
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<TaskBase> getTaskList(String sendUserId, String userId, String unitId, Integer receiveType, String taskType,
			String taskNo, String taskTitle, Integer taskState, Integer taskLevel, String startDate, String endDate,
			int startRow, int maxRow) throws Exception {
		List<TaskBase> taskList = new ArrayList<TaskBase>();
		Session session = E3HibernateUtil.getSession();
		try {
			TaskDao taskDao = new TaskDao(session);
			// Paging arguments are primitive ints here, unlike the Integer parameters of
			// getSendTaskList, so callers must always supply both values.
			taskList = taskDao.getTaskBaseList(sendUserId, userId, unitId, receiveType, taskType, taskNo, taskTitle,
					taskState, taskLevel, startDate, endDate, startRow, maxRow);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return taskList;
	}

	/**
	 * 修改任务类别
	 * 
	 * @param tasktype
	 * @throws Exception
	 */
	public void updateTaskType(TaskType tasktype) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		// The task type update goes through PlanTypeDao bound to this transactional session rather
		// than through TaskDao. The DAO is created before the try, so only the update and commit
		// are covered by the rollback.
		PlanTypeDao planDao = new PlanTypeDao(session);
		try {
			planDao.updateObject(tasktype);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
