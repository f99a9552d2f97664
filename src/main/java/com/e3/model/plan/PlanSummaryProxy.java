/*
 * Gives callers one call per PlanSummaryDao operation, each opening its own session from
 * E3HibernateUtil and closing it in finally. Save and update commit after the DAO call, and on any
 * exception they roll back and rethrow. The three reads use getSession, never commit and rethrow
 * failures unchanged.
 */
package com.e3.model.plan;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.PlanSummary;

import java.util.List;

import org.hibernate.Session;

public class PlanSummaryProxy {

	/**
	 *  保 计划 月总结
	 */ 
	public void savePlanSummary(PlanSummary planSummary) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		try {
			planSummaryDao.savePlanSummary(planSummary);
			// Commit follows the save, so a save that throws never reaches it and is rolled back
			// below.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  更新 计划 月总结
	 */
	public void updatePlanSummary(PlanSummary planSummary) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		try {
			planSummaryDao.updatePlanSummary(planSummary);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  通过ID,得到 计划 月总结
	 */
	public PlanSummary getPlanSummaryById(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		try {
			 // Returns null when no summary has this id.
			 return planSummaryDao.getPlanSummaryById(fid);
		} catch (Exception e) {
			 throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  通过 计划ID,得到 计划月总结
	 */
	public List<PlanSummary> getPlanSummaryByPlanId(String planId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		try {
			 return planSummaryDao.getPlanSummaryByPlanId(planId);
		} catch (Exception e) {
			 throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  得到 计划 月总结 列表
	 */
	public List<PlanSummary> getPlanSummaryList(PlanSummary planSummary) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		try {
			 // The criteria object must not be null, since the DAO reads its planId and userId;
			 // blank fields drop those filters.
			 return planSummaryDao.getPlanSummaryList(planSummary);
		} catch (Exception e) {
			 throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
}
