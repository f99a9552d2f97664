/*
 * Runs Hibernate operations for PlanReport rows on a session handed in by the caller, which owns
 * its transaction and its closing. Saves and updates go straight to the session, and the two
 * lookup queries return only the earliest undeleted report for a plan, with either an empty
 * summaryId or a given one.
 */
package com.e3.model.plan;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.PlanReport;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class PlanReportDao extends ProxyDao {

	public PlanReportDao(Session session) {
		super(session);
	}
	/**
	 *   保存 计划 总结/汇报
	 */
	public void savePlanReport(PlanReport planReport) {
		session.save(planReport);
	}
	
	/**
	 *   更新 计划 总结/汇报
	 */
	public void updatePlanReport(PlanReport planReport) {
		session.update(planReport);
	}
	
	/**
	 *  通过ID,得到 计划 总结/汇报
	 */
	public PlanReport getPlanReportById(String fid) {
		// Session.get returns null when no row has this id, so callers get null rather than an
		// exception.
		PlanReport planReport = (PlanReport) this.session.get(PlanReport.class,fid);
		return planReport;
	}
	
	/**
	 *  得到 计划 总结/汇报 列表
	 */
	public List<PlanReport> getPlanReportList(PlanReport planReport) {
		StringBuffer sb = new StringBuffer();
		sb.append("from PlanReport where 1= 1");
		Query query = session.createQuery(sb.toString());
		// Returns every PlanReport row, deleted ones included, in no defined order.
		List<PlanReport> planReportList = (List<PlanReport>) query.list(); 
		return planReportList;
	}
	
	/**
	 *  得到 全部总结
	 */
	public PlanReport getAllPlanReport(String planId) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Matches only reports whose summaryId is the empty string, not those where it is null.
		sb.append("from PlanReport where isDel=0 and summaryId ='' and planId=:planId order by createDate");
		Query query = session.createQuery(sb.toString());
		query.setString("planId", planId);
		List<PlanReport> planReports =  query.list();
		// Rows are sorted by createDate ascending, so the earliest is returned: matches created on
		// days 1, 3 and 5 give the day-1 report, and no match gives null.
		if(planReports !=null && planReports.size()>0){
			return planReports.get(0);
		}
		
		return null;
	}
    /**
     *  得到 全部月总结
     */
    public PlanReport getAllSummaryReport(String planId,String summaryId) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("from PlanReport where isDel=0 and summaryId=:summaryId and planId=:planId order by createDate");
        Query query = session.createQuery(sb.toString());
        query.setString("summaryId", summaryId);
        query.setString("planId", planId);
        List<PlanReport> planReports =  query.list();
        if(planReports !=null && planReports.size()>0){
            return planReports.get(0);
        }
        
        return null;
    }
	
	
}
