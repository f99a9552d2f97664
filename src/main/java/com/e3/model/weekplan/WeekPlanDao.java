/*
 * Runs Hibernate HQL queries over weekly plans (WeekPlanBase), their entries (WeekPlanList), plan
 * comments (WeekPlanOption) and users, all on the session passed to the constructor. Each method
 * builds its query text, binds named parameters, and then either returns list() or runs
 * executeUpdate() for bulk deletes and updates. Day strings are widened to whole-day bounds by
 * appending " 00:00:00" to the start and " 23:59:59" to the end before they are compared with
 * stored dates. The three collect methods take the current week's bounds from CommonUtils rather
 * than from the caller.
 */
package com.e3.model.weekplan;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WeekPlanBase;
import com.e3.orm.e3.WeekPlanList;
import com.e3.orm.e3.WeekPlanOption;
import com.e3.utils.CommonUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class WeekPlanDao extends ProxyDao {

	public WeekPlanDao(Session session) {
		super(session);
	}

	/**
	 * Loads one entity of the given class by primary key through session.get, which returns null
	 * when no row matches.
	 */
	public Object getObjectById(@SuppressWarnings("rawtypes") Class clazz,
			String fid) {
		return session.get(clazz, fid);
	}

	//查询自己周计划的列表
	public List<WeekPlanList> searchMyWeekPlanList(String planId) {
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanList where isPass=1 and planId=:planId");
		hql.append(" order by startDate asc");
		Query query = session.createQuery(hql.toString());
		query.setString("planId", planId);
		return query.list();
	}
	
	//查询自己周计划的回复列表
	public List<WeekPlanList> searchMyReplyWeekPlanList(String planId) {
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanList where isPass=0 and planId=:planId");
		hql.append(" order by startDate asc");
		Query query = session.createQuery(hql.toString());
		query.setString("planId", planId);
		return query.list();
	}
	
	//查询自己周计划的全部条目
	public List<WeekPlanList> searchMyWeekPlanAllList(String planId) {
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanList where planId=:planId");
		hql.append(" order by startDate asc");
		Query query = session.createQuery(hql.toString());
		query.setString("planId", planId);
		return query.list();
	}

	// 查本人的周计划
	public List<WeekPlanBase> searchMyWeekPlanBase(String unitId, String userId) {
		// Passing null dates switches off the date filter in searchWeekPlanBase, so every plan of
		// the user in the unit is returned.
		return searchWeekPlanBase(unitId, userId, null, null);
	}

	// 查周计划
	public List<WeekPlanBase> searchWeekPlanBase(String unitId, String userId,
			String startDate, String endDate) {
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanBase where userId=:userId and unitId=:unitId");
		// Both bounds must be non-blank; if only one is given, no date condition is added at all.
		boolean hasDateRange = StringUtils.isNotBlank(startDate)
				&& StringUtils.isNotBlank(endDate);
		if (hasDateRange) {
			// A day string D becomes "D 00:00:00" and "D 23:59:59", so plans starting and ending
			// on the boundary days are included.
			startDate += " 00:00:00";
			endDate += " 23:59:59";
			hql.append(" and startDate>=:startDate");
			hql.append(" and endDate<=:endDate");
		}
		hql.append(" order by startDate asc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("unitId", unitId);
		if (hasDateRange) {
			query.setString("startDate", startDate);
			query.setString("endDate", endDate);
		}
		return query.list();
	}
	
	// 查周计划
	public List<WeekPlanBase> searchPassWeekPlanBase(String unitId, String userId,
			String startDate, String endDate) {
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanBase where userId=:userId and unitId=:unitId");
		// Plans whose ftype is 0, 1 or 2 are excluded; every other ftype value passes.
		hql.append(" and (ftype<>0 and ftype<>1 and ftype<>2)");
		boolean hasDateRange = StringUtils.isNotBlank(startDate)
				&& StringUtils.isNotBlank(endDate);
		if (hasDateRange) {
			startDate += " 00:00:00";
			endDate += " 23:59:59";
			hql.append(" and startDate>=:startDate");
			hql.append(" and endDate<=:endDate");
		}
		hql.append(" order by startDate asc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("unitId", unitId);
		if (hasDateRange) {
			query.setString("startDate", startDate);
			query.setString("endDate", endDate);
		}
		return query.list();
	}
	
	// 查询周计划评论
	public List<WeekPlanOption> searchWeekPlanOption(String planId, int type) {
		// Comments are filtered by plan and appraisal type and listed newest first.
		String hql = "from WeekPlanOption where planId=:planId and appraiseType=:appraiseType order by appraiseDate desc";
		Query query = session.createQuery(hql);
		query.setString("planId", planId);
		query.setInteger("appraiseType", type);
		return query.list();
	}
	
	//查询本周自己协助的事件
	public List<WeekPlanList> searchMyHelpWeekPlan(String userId,String startDate,String endDate){
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanList where isPass=1");
		hql.append(" and ministrantIds like :userId");
		hql.append(" and startDate>=:startDate");
		hql.append(" and endDate<=:endDate");
		Query query = session.createQuery(hql.toString());
		// Wrapping the id in % makes this a substring match anywhere inside ministrantIds.
		query.setString("userId", "%" + userId + "%");
		query.setString("startDate", startDate + " 00:00:00");
		query.setString("endDate", endDate + " 23:59:59");
		return query.list();
	}
	
	//删除周计划下的全部条目
	public void deleteWeekPlanList(String planId){
		// A bulk HQL delete goes straight to the database, so WeekPlanList objects already loaded
		// in this session are not updated by it.
		String hql = "delete WeekPlanList where planId=:planId";
		Query query = session.createQuery(hql);
		query.setString("planId", planId);
		query.executeUpdate();
	}
	
	//根据Id删除周计划List条目
	public void deleteWeekPlanListById(String listId){
		String hql = "delete WeekPlanList where fid=:listId";
		Query query = session.createQuery(hql);
		query.setString("listId", listId);
		query.executeUpdate();
	}
	
	
	//查找计划中未完成的条目
	public List<WeekPlanList> searchNoOverPlan(String planId){
		// Selects entries that have isPass=1 and hasFinish=0.
		String hql = "from WeekPlanList where isPass=1 and hasFinish=0 and planId=:planId";
		Query query = session.createQuery(hql);
		query.setString("planId", planId);
		return query.list();
	}
	
	//查询汇报给我的周计划
	public List<WeekPlanBase> searchReportToMeWeekPlan(String unitId, String userId,String ftype,String startDate,String endDate){
		StringBuffer hql = new StringBuffer();
		hql.append("from WeekPlanBase where reporteder=:userId");
		// unitId is optional; the same blank check at the binding step must stay in step with this
		// one, or Hibernate fails on an unbound or undeclared parameter.
		if(StringUtils.isNotBlank(unitId)){
			hql.append(" and unitId=:unitId");
		}
		// Unlike searchWeekPlanBase, the date range is always applied here, so callers must supply
		// both dates.
		startDate += " 00:00:00";
		endDate += " 23:59:59";
		hql.append(" and startDate>=:startDate");
		hql.append(" and endDate<=:endDate");
		if(StringUtils.isNotBlank(ftype)){
			// Only the first character is inspected, so "3" adds ftype=3, and any value whose
			// first character is outside '0' to '5' adds no ftype filter.
			switch (ftype.charAt(0)){
				case '0':
					hql.append(" and ftype=0");
				break;
				case '1':
					hql.append(" and ftype=1");
				break;
				case '2':
					hql.append(" and ftype=2");
				break;
				case '3':
					hql.append(" and ftype=3");
				break;
				case '4':
					hql.append(" and ftype=4");
				break;
				case '5':
					hql.append(" and ftype=5");
				break;
			}
		}
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		if(StringUtils.isNotBlank(unitId)){
			query.setString("unitId", unitId);
		}
		query.setString("startDate", startDate);
		query.setString("endDate", endDate);
		return query.list();
	}

	
	// 当前为周计划日常收集
	public List<HrUser> weekPlanRoutineCollect(String unitId){
		// The week bounds come from CommonUtils and are inserted into the query text as literals
		// rather than bound as parameters.
		String startDate = CommonUtils.getFirstDayOfWeek();
		String endDate = CommonUtils.getLastDayOfWeek();
		startDate += " 00:00:00";
		endDate += " 23:59:59";
		StringBuffer hql = new StringBuffer();
		hql.append(" select a from HrUser a,HrUnitUser b,WeekPlanBase c where");
		// Returns active unit members (isUsed=1) whose plan for the current week has isFinished=1;
		// a user with several matching plans appears once for each.
		hql.append(" a.fid =b.userId and b.userId=c.userId and c.isFinished=1");
		hql.append(" and c.startDate>='").append(startDate).append("'");
		hql.append(" and c.endDate<='").append(endDate).append("'");
		hql.append(" and c.unitId=:unitId and b.isUsed=1");
		Query query = session.createQuery(hql.toString());
		query.setString("unitId", unitId);
		return query.list();
	}

	// 当前为周计划是否逾期
	public List<HrUser> weekPlanOverdueCollect(String unitId){
		String startDate = CommonUtils.getFirstDayOfWeek();
		String endDate = CommonUtils.getLastDayOfWeek();
		startDate += " 00:00:00";
		endDate += " 23:59:59";
		StringBuffer hql = new StringBuffer();
		hql.append("select a from HrUser a,HrUnitUser b,WeekPlanBase c where");
		// Same join as weekPlanRoutineCollect, but it selects plans for the current week that have
		// isFinished=0.
		hql.append(" a.fid=b.userId and c.userId=b.userId and c.isFinished=0");
		hql.append(" and c.startDate>='").append(startDate).append("'");
		hql.append(" and c.endDate<='").append(endDate).append("'");
		hql.append(" and c.unitId=:unitId and b.isUsed=1");
		Query query = session.createQuery(hql.toString());
		query.setString("unitId", unitId);
		return query.list();
	}
	
	// 当前为周计划是否未生成
	public List<HrUser> weekPlanNoSendCollect(String unitId){
		StringBuffer hql = new StringBuffer();
		String startDate = CommonUtils.getFirstDayOfWeek();
		String endDate = CommonUtils.getLastDayOfWeek();
		startDate += " 00:00:00";
		endDate += " 23:59:59";
		hql.append("select a from HrUser a,HrUnitUser b where");
		// The correlated not exists keeps active members of the unit who have no WeekPlanBase in
		// this unit within the current week.
		hql.append(" a.fid =b.userId and not exists(select userId from WeekPlanBase c ");
		hql.append(" where c.startDate>='").append(startDate).append("'");
		hql.append(" and c.endDate<='").append(endDate).append("'");
		hql.append(" and c.unitId=:unitId and b.userId=c.userId) and b.unitId=:unitId and b.isUsed=1");
		Query query = session.createQuery(hql.toString());
		query.setString("unitId", unitId);
		return query.list();
	}
	

	/**
	 * 查询周计划列表
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<WeekPlanList> searchWeekPlanList(String userId,String startDate, String endDate){
		StringBuffer hql = new StringBuffer();
		// Joins entries to their base plan so the same ftype 0, 1 and 2 exclusion as
		// searchPassWeekPlanBase applies, while the date range is checked against the entries' own
		// dates.
		hql.append("select a from WeekPlanList a,WeekPlanBase b where a.userId=:userId");
		hql.append(" and a.planIn=b.fid and b.ftype<>0 and b.ftype<>1 and b.ftype<>2");
		startDate += " 00:00:00";
		endDate += " 23:59:59";
		hql.append(" and a.startDate>=:startDate");
		hql.append(" and a.endDate<=:endDate");
		hql.append(" order by startDate asc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("startDate", startDate);
		query.setString("endDate", endDate);
		return query.list();
	}
	
	/**
	 * 将周计划下全部条目的审阅状态改为未通过
	 * @param planId
	 */
	public void updateWeekPlanListNoPass(String planId){
		// After this bulk update the plan's entries drop out of searchMyWeekPlanList and
		// searchNoOverPlan and appear in searchMyReplyWeekPlanList instead.
		String hql = "update WeekPlanList set isPass=0 where planId=:planId";
		Query query = session.createQuery(hql);
		query.setString("planId", planId);
		query.executeUpdate();
	}
	
}
