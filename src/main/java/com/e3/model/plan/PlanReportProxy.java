/*
 * Wraps each PlanReportDao call in its own session from E3HibernateUtil, so callers never handle
 * sessions. Writes commit after the DAO call, and on any exception they roll back and rethrow.
 * Reads use getSession and never commit, and every method closes its session in finally. Deletion
 * is soft: the report is loaded, its isDel flag is set and the row is updated within one
 * transaction.
 */
package com.e3.model.plan;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.PlanReport;

import java.util.List;

import org.hibernate.Session;

public class PlanReportProxy {

	/**
	 *  保 计划 总结/汇报
	 */ 
	public void savePlanReport(PlanReport planReport) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			planReportDao.savePlanReport(planReport);
			// Commit comes only after save returns, so a failed save is rolled back instead of
			// half written.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			// Rethrown after rollback so the caller sees the original failure.
			throw e;
		} finally {
			// Runs on every path, so no session is left open after this call.
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  更新 计划 总结/汇报
	 */
	public void updatePlanReport(PlanReport planReport) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			planReportDao.updatePlanReport(planReport);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  通过ID,得到 计划 总结/汇报
	 */
	public PlanReport getPlanReportById(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			 return planReportDao.getPlanReportById(fid);
		} catch (Exception e) {
			 throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  得到 计划 总结/汇报 列表
	 */
	public List<PlanReport> getPlanReportList(PlanReport planReport) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			 return planReportDao.getPlanReportList(planReport);
		} catch (Exception e) {
			 throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 *  得到 全部总结
	 */
	public PlanReport getAllPlanReport(String planId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			 return planReportDao.getAllPlanReport(planId);
		} catch (Exception e) {
			 throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
    /**
     *  得到 全部月总结
     */
    public PlanReport getAllSummaryReport(String planId,String summaryId) throws Exception {
        Session session = E3HibernateUtil.getSession();
        PlanReportDao planReportDao = new PlanReportDao(session);
        try {
             return planReportDao.getAllSummaryReport(planId,summaryId);
        } catch (Exception e) {
             throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
	
	
	/**
	 * 删除 总结及汇报信息
	 */
	public void delReport(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			PlanReport planReport = planReportDao.getPlanReportById(fid);
			// Soft delete: the row stays and is only flagged, and the PlanReportDao queries that
			// filter on isDel=0 then skip it.
			planReport.setIsDel(true);
			planReportDao.updatePlanReport(planReport);
			// The load, flag change and update share one transaction, so a failure in any step
			// leaves the report unchanged.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除 计划 总结 信息
	 */
	public void delReportForPlan(String planId) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		PlanReportDao planReportDao = new PlanReportDao(session);
		try {
			PlanReport planReport = planReportDao.getAllPlanReport(planId);
			// Only the earliest matching report is flagged. With no match nothing changes, and the
			// empty transaction is still committed.
			if(planReport !=null){
				planReport.setIsDel(true);
				planReportDao.updatePlanReport(planReport);		
			}
			
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
}
