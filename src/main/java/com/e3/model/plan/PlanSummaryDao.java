/*
 * Runs Hibernate reads and writes for PlanSummary rows on a caller-supplied session. Lookups by
 * plan, or by the optional plan and user in a criteria object, return only rows with isDel=0,
 * while the id lookup returns any row.
 */
package com.e3.model.plan;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.PlanSummary;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class PlanSummaryDao extends ProxyDao {

	public PlanSummaryDao(Session session) {
		super(session);
	}
	/**
	 *   保存 计划 月总结
	 */
	public void savePlanSummary(PlanSummary planSummary) {
		session.save(planSummary);
	}
	
	/**
	 *   更新 计划 月总结
	 */
	public void updatePlanSummary(PlanSummary planSummary) {
		session.update(planSummary);
	}
	
	/**
	 *  通过ID,得到 计划 月总结
	 */
	public PlanSummary getPlanSummaryById(String fid) {
		// Null when no row has this id.
		PlanSummary planSummary = (PlanSummary) this.session.get(PlanSummary.class,fid);
		return planSummary;
	}
	
	
	/**
	 *  通过 计划ID,得到 计划月总结
	 */
	public  List<PlanSummary> getPlanSummaryByPlanId(String planId) {
		StringBuffer sb = new StringBuffer();
		sb.append("from PlanSummary where isDel=0 and  planId=:planId");
		Query query = session.createQuery(sb.toString());	
		query.setString("planId", planId);
		// Empty list when the plan has no undeleted summaries; rows come in no set order.
		List<PlanSummary> planSummaryList = query.list();
		return planSummaryList;
	}
	
	/**
	 *  得到 计划 月总结 列表
	 */
	public List<PlanSummary> getPlanSummaryList(PlanSummary planSummary) {
		StringBuffer sb = new StringBuffer();
		// Undeleted summaries, of the criteria's plan and user where they are set.
		sb.append("from PlanSummary where 1= 1 and isDel=0");
		// Each condition is added only for a non-blank value, and the same test gates its binding
		// below, so the HQL parameters and the bound values always match. For example, a planId
		// with a blank userId adds only "and planId=:planId".
		if (StringUtils.isNotBlank(planSummary.getPlanId())) {
			sb.append(" and planId=:planId");
		}
		if (StringUtils.isNotBlank(planSummary.getUserId())) {
			sb.append(" and userId=:userId");
		}
		Query query = session.createQuery(sb.toString());
		if (StringUtils.isNotBlank(planSummary.getPlanId())) {
			query.setString("planId", planSummary.getPlanId());
		}
		if (StringUtils.isNotBlank(planSummary.getUserId())) {
			query.setString("userId", planSummary.getUserId());
		}
		List<PlanSummary> planSummaryList = (List<PlanSummary>) query.list(); 
		return planSummaryList;
	}
	
}
