/*
 * Reads and writes task records through the Hibernate session given to the constructor and held by
 * ProxyDao: task types, tasks, their receiver rows, reports and summaries. Most listing methods
 * build an HQL string one clause at a time. Each bound value goes into a map at the moment its
 * clause is added, and setParams binds the map at the end, so the text and the bindings stay
 * matched. Each paged list method has a count twin that applies the same filters without ordering
 * or paging, so a filter changed in one must be changed in the other. Receiver lookups turn a
 * comma-separated list of unit ids into an IN parameter through parseIdList.
 */
package com.e3.model.task;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.TaskBase;
import com.e3.orm.e3.TaskReceive;
import com.e3.orm.e3.TaskReport;
import com.e3.orm.e3.TaskSummary;
import com.e3.orm.e3.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class TaskDao extends ProxyDao{

	/**
	 * Every query and write of this DAO runs on the session passed here, so they all share its
	 * first-level cache.
	 */
	public TaskDao(Session session) {
		super(session);
	}
	/**
	 * Writes orderNub into the HQL text and binds fid, so only the row with that fid changes.
	 */
	public void updateSortTaskType(String fid,Integer orderNub){
		StringBuffer hql = new StringBuffer();
		hql.append("update TaskType set orderNub=").append(orderNub)
		.append(" where fid=:fid");
		Query query =  this.session.createQuery(hql.toString());
		query.setString("fid", fid);
		query.executeUpdate();
	}
	/**
	 * 更新任务
	 * @param obj
	 */
	public void updateObject(Object obj){
		this.session.update(obj);
	}
	/**
	 * 保存任务
	 * @param obj
	 */
	public void saveObject(Object obj){
		this.session.save(obj);
	}
	/**
	 * 通过id取任务
	 * @param clazz
	 * @param fid
	 * @return
	 */
	public Object getObjectById(Class clazz,String fid){
		return this.session.get(clazz, fid);
	}
	/**
	 * 删除TaskReceive任务接收人
	 * @param taskId
	 */
	public void delTaskReceiceItem(String taskId){
		String hql = "delete from TaskReceive where taskId = :taskId";
		Query query = this.session.createQuery(hql);
		query.setString("taskId", taskId);
		query.executeUpdate();
	}
	/**
	 * 任务类型
	 * @return
	 */
	public List<TaskType> getTaskTypeList(){
		// Only types not marked deleted, in ascending orderNub.
		String hql = " from TaskType where isDel=0 order by orderNub";
		Query query = this.session.createQuery(hql);
		return query.list();
	}
	/**
	 * 分页任务类型
	 * @param startRow
	 * @return
	 */
	public List<TaskType> getTaskTypeListForPage(int startRow){
		String hql = " from TaskType where isDel=0  order by orderNub";
		Query query = this.session.createQuery(hql);
		query.setFirstResult(startRow);
		// The page size is fixed at 20 and startRow is a zero-based offset, e.g. startRow 40
		// returns rows 41 to 60.
		query.setMaxResults(20);
		return query.list();
	}
	
	/**
	 * 获得所有任务类型
	 * @return
	 */
	public List<TaskType> getAllTaskTypeList(){
		// Includes types marked deleted, unlike the two methods above.
		String hql = " from TaskType  order by orderNub ";
		Query query = this.session.createQuery(hql);
		return query.list();
	}
	
	/**
	 * 绑定查询参数
	 * @param query
	 * @param params
	 */
	private void setParams(Query query,Map<String, String> params){
		// Every key must exist as a named parameter in the query, so callers put an entry in the
		// map only next to the clause that declares it.
		for(Map.Entry<String, String> param : params.entrySet()){
			query.setString(param.getKey(), param.getValue());
		}
	}
	
	/**
	 * 拆分以逗号分隔、单引号包围的id列表
	 * @param ids
	 * @return
	 */
	private List<String> parseIdList(String ids){
		// Turns a comma list into bare ids, e.g. "'u1', 'u2'" gives [u1, u2], and "u1,u2" gives
		// the same.
		List<String> list = new ArrayList<String>();
		if(ids != null){
			// StringUtils.split treats adjacent commas as one separator, so "a,,b" yields two ids.
			for(String id : StringUtils.split(ids, ',')){
				id = id.trim();
				if(id.length() >= 2 && id.startsWith("'") && id.endsWith("'")){
					id = id.substring(1, id.length() - 1);
				}
				list.add(id);
			}
		}
		// Adds one element so that a list bound to an IN parameter is never empty.
		if(list.isEmpty()){
			list.add("");
		}
		return list;
	}
	
	/**
	 * 下达任务列表
	 * @param userId
	 * @param taskTitle
	 * @param taskType
	 * @param taskNo
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<TaskBase> getSendTaskBaseList(String userId,String taskTitle,String taskType,
			String taskNo,Integer taskState,Integer taskLevel,
			String startDate,String endDate,String taskRadio,String recieverIds,String showRadio,String copyRecieverIds,
			Integer startRow,Integer maxRow){
		List<TaskBase> taskBaseList = new ArrayList<TaskBase>();
		Map<String, String> params = new HashMap<String, String>();
		// Lists only the tasks sent by userId that are not marked deleted.
		StringBuffer hql = new StringBuffer(" from TaskBase where isdel= 0 and sendUserId=:userId ");
		// taskState is unboxed, so it must not be null: a positive value selects that one state, a
		// negative value keeps every state below 4, and zero adds no filter.
		if( taskState > 0 ){
			hql.append(" and taskState =").append(taskState);
		}else if(taskState < 0){
			hql.append(" and taskState< 4 ");
		}
		// A taskLevel of zero or more selects that level, and any negative value keeps all levels.
		if(taskLevel >=0){
			hql.append(" and taskLevel =").append(taskLevel);
		}
		//要求接收范围
		if(StringUtils.isNotEmpty(taskRadio) && StringUtils.isNotEmpty(recieverIds)){
			if(StringUtils.equals(taskRadio, "user")){
				hql.append(" and taskUserIds like :recieverIds");
				params.put("recieverIds", "%" + recieverIds + "%");
			}else if(StringUtils.equals(taskRadio, "unit")){
				hql.append(" and taskUnitIds like :recieverIds");
				params.put("recieverIds", "%" + recieverIds + "%");
			}
		}
		//要求抄送范围
		if(StringUtils.isNotEmpty(showRadio) && StringUtils.isNotEmpty(copyRecieverIds)){
			if(StringUtils.equals(showRadio, "user")){
				hql.append(" and showUserIds like :copyRecieverIds");
				params.put("copyRecieverIds", "%" + copyRecieverIds + "%");
			}else if(StringUtils.equals(showRadio, "unit")){
				hql.append(" and showUnitIds like :copyRecieverIds");
				params.put("copyRecieverIds", "%" + copyRecieverIds + "%");
			}
		}
		// Both bounds compare startDate strictly. The day string gets 00:00:00 here and 23:59:59
		// below, so using the same day for both bounds covers that whole day.
		if(StringUtils.isNotEmpty(startDate)){
			hql.append(" and startDate>:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if(StringUtils.isNotEmpty(endDate)){
			hql.append(" and startDate<:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		// Title and number match as substrings, while taskType must match exactly.
		if(StringUtils.isNotEmpty(taskTitle)){
			hql.append(" and taskTitle like :taskTitle");
			params.put("taskTitle", "%" + taskTitle + "%");
		}
		if(StringUtils.isNotEmpty(taskNo)){
			hql.append(" and taskNo like :taskNo");
			params.put("taskNo", "%" + taskNo + "%");
		}
		if(StringUtils.isNotEmpty(taskType)){
			hql.append(" and taskType = :taskType");
			params.put("taskType", taskType);
		}
		hql.append(" order by startDate desc");
		Query query = this.session.createQuery(hql.toString());
		query.setString("userId", userId);
		setParams(query, params);
		// Paging applies only when startRow is given, and then maxRow must not be null because
		// setMaxResults takes an int.
		if(startRow!=null){
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		taskBaseList = query.list();
		return taskBaseList;
	}
	/**
	 * 下达任务总数
	 * @param userId
	 * @param taskTitle
	 * @param taskType
	 * @param taskNo
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public int getSendTaskBaseCount(String userId,String taskTitle,String taskType,
			String taskNo,Integer taskState,Integer taskLevel,
			String startDate,String endDate,String taskRadio,String recieverIds,String showRadio,String copyRecieverIds){
		Map<String, String> params = new HashMap<String, String>();
		// Applies the same filters as getSendTaskBaseList; the two must be kept identical so that
		// the count matches the pages.
		StringBuffer hql = new StringBuffer("select count(fid) from TaskBase where isDel= 0 and sendUserId=:userId ");
		if( taskState > 0 ){
			hql.append(" and taskState =").append(taskState);
		}else if(taskState < 0){
			hql.append(" and taskState< 4 ");
		}
		if(taskLevel >=0){
			hql.append(" and taskLevel =").append(taskLevel);
		}
		//要求接收范围
		if(StringUtils.isNotEmpty(taskRadio) && StringUtils.isNotEmpty(recieverIds)){
			if(StringUtils.equals(taskRadio, "user")){
				hql.append(" and taskUserIds like :recieverIds");
				params.put("recieverIds", "%" + recieverIds + "%");
			}else if(StringUtils.equals(taskRadio, "unit")){
				hql.append(" and taskUnitIds like :recieverIds");
				params.put("recieverIds", "%" + recieverIds + "%");
			}
		}
		//要求抄送范围
		if(StringUtils.isNotEmpty(showRadio) && StringUtils.isNotEmpty(copyRecieverIds)){
			if(StringUtils.equals(showRadio, "user")){
				hql.append(" and showUserIds like :copyRecieverIds");
				params.put("copyRecieverIds", "%" + copyRecieverIds + "%");
			}else if(StringUtils.equals(showRadio, "unit")){
				hql.append(" and showUnitIds like :copyRecieverIds");
				params.put("copyRecieverIds", "%" + copyRecieverIds + "%");
			}
		}
		if(StringUtils.isNotEmpty(startDate)){
			hql.append(" and startDate>:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if(StringUtils.isNotEmpty(endDate)){
			hql.append(" and startDate<:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		if(StringUtils.isNotEmpty(taskTitle)){
			hql.append(" and taskTitle like :taskTitle");
			params.put("taskTitle", "%" + taskTitle + "%");
		}
		if(StringUtils.isNotEmpty(taskNo)){
			hql.append(" and taskNo like :taskNo");
			params.put("taskNo", "%" + taskNo + "%");
		}
		if(StringUtils.isNotEmpty(taskType)){
			hql.append(" and taskType = :taskType");
			params.put("taskType", taskType);
		}
		Query query = this.session.createQuery(hql.toString());
		query.setString("userId", userId);
		setParams(query, params);
		// The count is converted through its string form, and a null result gives 0.
		Object obj = query.uniqueResult();
		if(obj!=null){
			return new Integer( obj.toString() );
		}
		return 0;
	}
	/**
	 * 接收任务列表
	 * @param userId
	 * @param unitId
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
	 */
	@SuppressWarnings("unchecked")
	public List<TaskBase> getTaskBaseList(String sendUserId,String userId,String unitId,
			Integer receiveType,String taskType,String taskNo,String taskTitle,
			Integer taskState,Integer taskLevel,
			String startDate,String endDate,Integer startRow,Integer maxRow){
		List<TaskBase> taskBaseList = new ArrayList<TaskBase>();
		Map<String, String> params = new HashMap<String, String>();
		// Joins each task to its receive rows; distinct is needed because one task can match
		// through several rows, such as one for the user and one for a unit.
		StringBuffer hql = new StringBuffer("select distinct a from TaskBase a,TaskReceive b where a.isDel= 0  ");
		hql.append(" and a.fid=b.taskId  ");
		// A blank unit id becomes a pair of quotes, which parseIdList reduces to one empty id, so
		// the IN parameter still binds.
		if(StringUtils.isBlank(unitId)){
			unitId = "''";
		}
		List<String> unitIds = parseIdList(unitId);
		// With a user id, a receive row matches by that user or by any listed unit; without one,
		// only unit rows count.
		if(StringUtils.isNotEmpty(userId)){
			hql.append(" and (b.userId=:userId or b.unitId in(:unitIds))");
			params.put("userId", userId);
		}else{
			hql.append(" and b.unitId in(:unitIds)");
		}
		if(StringUtils.isNotEmpty(sendUserId)){
			hql.append(" and a.sendUserId=:sendUserId");
			params.put("sendUserId", sendUserId);
		}
		if(StringUtils.isNotEmpty(startDate)){
			hql.append(" and a.startDate>:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if(StringUtils.isNotEmpty(endDate)){
			hql.append(" and a.startDate<:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		if(StringUtils.isNotEmpty(taskType)){
			hql.append(" and a.taskType=:taskType");
			params.put("taskType", taskType);
		}
		// taskLevel and taskState must not be null and follow the same rules as in
		// getSendTaskBaseList.
		if(taskLevel >= 0){
			hql.append(" and a.taskLevel =").append(taskLevel);
		}
		if(taskState>0){
			hql.append(" and a.taskState=").append(taskState);
		}else if(taskState<0){
			hql.append(" and a.taskState< 4 ");
		}
		if(StringUtils.isNotEmpty(taskTitle)){
			hql.append(" and a.taskTitle like :taskTitle");
			params.put("taskTitle", "%" + taskTitle + "%");
		}
		if(StringUtils.isNotEmpty(taskNo)){
			hql.append(" and a.taskNo like :taskNo");
			params.put("taskNo", "%" + taskNo + "%");
		}
		// A receiveType of -1 or lower leaves the receive type unfiltered; it must not be null
		// because it is unboxed.
		if(receiveType>-1){
			hql.append(" and b.receiveType=").append(receiveType);
		}
		// createDate orders tasks that share a startDate.
		hql.append(" order by a.startDate desc,a.createDate desc");
		Query query= this.session.createQuery(hql.toString());
		setParams(query, params);
		// unitIds is bound here as a list because setParams binds only single strings.
		query.setParameterList("unitIds", unitIds);
		if(startRow!=null){
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		taskBaseList = query.list();
		return taskBaseList;
	}
	/**
	 * 接收任务总数
	 * @param userId
	 * @param unitId
	 * @param taskType
	 * @param taskNo
	 * @param taskTitle
	 * @param taskState
	 * @param taskLevel
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public int getTaskBaseListCount(String sendUserId,String userId,String unitId,
			Integer receiveType,String taskType,String taskNo,String taskTitle,
			Integer taskState,Integer taskLevel,String startDate,String endDate){
		Map<String, String> params = new HashMap<String, String>();
		// Counting distinct task ids makes a task matched by several receive rows count once,
		// which matches the distinct rows of getTaskBaseList.
		StringBuffer hql = new StringBuffer("select count(distinct a.fid) from TaskBase a,TaskReceive b where a.isDel= 0 ");
		hql.append(" and a.fid=b.taskId ");
		if(StringUtils.isBlank(unitId)){
			unitId = "''";
		}
		List<String> unitIds = parseIdList(unitId);
		if(StringUtils.isNotEmpty(userId)){
			hql.append(" and (b.userId=:userId or b.unitId in(:unitIds))");
			params.put("userId", userId);
		}else{
			hql.append(" and b.unitId in(:unitIds)");
		}
		if(StringUtils.isNotEmpty(sendUserId)){
			hql.append(" and a.sendUserId=:sendUserId");
			params.put("sendUserId", sendUserId);
		}
		if(StringUtils.isNotEmpty(startDate)){
			hql.append(" and a.startDate>:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if(StringUtils.isNotEmpty(endDate)){
			hql.append(" and a.startDate<:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		if(StringUtils.isNotEmpty(taskType)){
			hql.append(" and a.taskType=:taskType");
			params.put("taskType", taskType);
		}
		if(taskLevel>=0){
			hql.append(" and a.taskLevel =").append(taskLevel);
		}
		if(taskState>0){
			hql.append(" and a.taskState=").append(taskState);
		}else if(taskState<0){
			hql.append(" and a.taskState< 4");
		}
		if(StringUtils.isNotEmpty(taskNo)){
			hql.append(" and a.taskNo like :taskNo");
			params.put("taskNo", "%" + taskNo + "%");
		}
		if(StringUtils.isNotEmpty(taskTitle)){
			hql.append(" and a.taskTitle like :taskTitle");
			params.put("taskTitle", "%" + taskTitle + "%");
		}
		if(receiveType>-1){
			hql.append(" and b.receiveType=").append(receiveType);
		}
		Query query= this.session.createQuery(hql.toString());
		setParams(query, params);
		query.setParameterList("unitIds", unitIds);
		Object obj = query.uniqueResult();
		if(obj!=null){
			return new Integer( obj.toString() );
		}
		return 0;
	}
	/**
	 * 任务报告内容
	 * @param taskId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<TaskReport> getTaskReportList(String taskId){
		// Returns every report of the task, oldest first, with no deleted-flag filter.
		StringBuffer hql = new StringBuffer(" from TaskReport where taskId=:taskId order by createDate ");
		Query query = this.session.createQuery(hql.toString());
		query.setString("taskId", taskId);
		return query.list();
	}
	/**
	 * 任务总结
	 * @param taskId
	 * @param reportId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<TaskSummary> getTaskSummaryList(String taskId,String reportId){
		// Given a reportId, only that report's summaries are returned; otherwise all summaries of
		// the task. The clause and its binding depend on the same check.
		StringBuffer hql = new StringBuffer(" from TaskSummary where isDel=0 and taskId=:taskId  ");
		if(StringUtils.isNotEmpty(reportId)){
			hql.append(" and reportId=:reportId");
		}
		hql.append(" order by createDate");
		Query query = this.session.createQuery(hql.toString());
		query.setString("taskId", taskId);
		if(StringUtils.isNotEmpty(reportId)){
			query.setString("reportId", reportId);
		}
		return query.list();
	}
	/**
	 * 任务类型数
	 * @param tname
	 * @return
	 */
	public int getTaskTypeByName(String tname){
		// Counts the types named tname, including those marked deleted; a blank name counts every
		// type.
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from TaskType a where 1=1 ");
		if(StringUtils.isNotBlank(tname)){
			sb.append(" and tname=:tname");
		}
		Query query = this.session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(tname)){
			query.setString("tname", tname);
		}
		return new Integer(query.uniqueResult().toString());
	}
	/**
	 * 任务接收类型
	 * @param taskId
	 * @param unitId
	 * @param userId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public TaskReceive getTaskReceiveType(String taskId,String unitId,String userId){
		// Among the receive rows matching the user or any listed unit, returns the one with the
		// highest receiveType. For example, rows with types 0 and 1 return the type-1 row; with no
		// match it returns null.
		StringBuffer hql = new StringBuffer(" from TaskReceive where taskId=:taskId  ");
		hql.append(" and (userId=:userId or unitId in(:unitIds))");
		hql.append(" order by receiveType desc ");
		Query query = this.session.createQuery(hql.toString());
		query.setString("taskId", taskId);
		query.setString("userId", userId);
		// A null unitId still binds, because parseIdList then returns one empty id.
		query.setParameterList("unitIds", parseIdList(unitId));
		List<TaskReceive> list = query.list();
		if(list!=null&&list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 获取任务评分
	 * @param taskId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public TaskSummary getTaskSummaryScore(String taskId){
		StringBuffer hql = new StringBuffer(" from TaskSummary where isDel=0 and taskId=:taskId and reportId=null ");
		Query query = this.session.createQuery(hql.toString());
		query.setString("taskId", taskId);
		List<TaskSummary> list = query.list();
		// ending a task also leaves a summary without a report; the scored one is the score
		for (TaskSummary one : list) {
			if (one.getScore() != null) {
				return one;
			}
		}
		// When no summary has a score, returns the first summary, or null when the task has none.
		if(list!=null&&list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	/**
	 * 根据类型查询任务的总数
	 * @param taskType
	 * @return
	 */
	public int getTaskBaseByTypeId(String taskType){
		// Counts the tasks of one type that are not marked deleted.
		StringBuffer hql = new StringBuffer("select count(fid) from TaskBase where isDel= 0 and taskType=:taskType ");
		Query query = this.session.createQuery(hql.toString());
		query.setString("taskType",taskType);
		Object obj = query.uniqueResult();
		if(obj!=null){
			return new Integer( obj.toString() );
		}
		return 0;
	}
	/**
	 * Takes the highest orderNub over all types, including those marked deleted.
	 */
	public int getMaxOrderNub(){
		StringBuffer sb = new StringBuffer();
		sb.append("select max(orderNub) from TaskType");
		Query query = this.session.createQuery(sb.toString());
		Object obj = query.uniqueResult();
		// 无任务类型时max为空
		if(obj==null){
			return 0;
		}
		return new Integer(obj.toString());
	}
}
