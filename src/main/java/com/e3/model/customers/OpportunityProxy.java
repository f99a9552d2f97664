/*
 * Gives each opportunity operation its own session lifecycle around OpportunityDao. Write methods
 * take a transactional session from E3HibernateUtil, commit on success, roll back and rethrow on
 * any exception, and close the session in finally. Read methods take a plain session with no
 * transaction and close it after the DAO call, so callers receive entities whose session is
 * already closed.
 */
package com.e3.model.customers;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.Opportunity;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 商机Proxy
 */
public class OpportunityProxy {

	/**
	 * 添加商机
	 * @param opportunity
	 * @throws Exception 
	 */
	public void addOpportunity(Opportunity opportunity) throws Exception {
		// The DAO is built before the try block, so the rollback covers the save and commit steps.
		Session session = E3HibernateUtil.getTransactSession();
		OpportunityDao opportunitydao=new OpportunityDao(session);
		try{
			opportunitydao.saveOpportunity(opportunity);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			// Rollback runs first, then the same exception is rethrown to the caller.
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 获取商机条数
	 * @param queryArgs
	 * @return
	 * @throws Exception
	 */
	public int getOpportunityCount(Map<String,Object> queryArgs) throws Exception{
		// Read-only: no transaction is opened, and the catch only rethrows. The finally block
		// closes the session whether or not the count succeeds.
		Session session = E3HibernateUtil.getSession();
		try{
			OpportunityDao opportunitydao=new OpportunityDao(session);
			return opportunitydao.getOpportunityCount(queryArgs);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 商机列表查询
	 * @param queryArgs
	 * @param startRow
	 * @param rowCount
	 * @return
     * @throws Exception
	 */
	public List<Opportunity> getOpportunity(Map<String,Object> queryArgs,Integer startRow, Integer rowCount) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try{
			OpportunityDao opportunitydao=new OpportunityDao(session);
			// Same paging rule as the DAO: a null startRow or rowCount returns every matching row.
			return opportunitydao.getOpportunityList(queryArgs,startRow,rowCount);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid 获取商机
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public Opportunity getOpportunityFid(String fid) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try{
			OpportunityDao opportunitydao=new OpportunityDao(session);
			// Returns null for an unknown fid.
			return opportunitydao.getOpportunityByFid(fid);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 编辑商机
	 * @param opportunity
	 * @throws Exception
	 */
	public void editOpportunity(Opportunity opportunity) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		OpportunityDao opportunitydao=new OpportunityDao(session);
		try{
			opportunitydao.updateOpportunity(opportunity);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid 删除商机
	 * @param fid
	 * @throws Exception
	 */
	public void deleteOpportunit(String fid) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		OpportunityDao opportunitydao=new OpportunityDao(session);
		try{
			// Soft delete in one transaction: load the row, set isDel to 1, then update. An
			// unknown fid gives null here, so the setter throws and the transaction is rolled
			// back.
			Opportunity opportunity = opportunitydao.getOpportunityByFid(fid);
			opportunity.setIsDel(1);//表示删除
			opportunitydao.updateOpportunity(opportunity);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除客户所有商机信息（置删除标记）
	 * @param customerId
	 * @throws Exception 
	 */
	public void deleteOpportCustomerId(String customerId) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		OpportunityDao opportunitydao=new OpportunityDao(session);
		try{
			// Flags every opportunity of the customer in one committed statement; the affected row
			// count is discarded.
			opportunitydao.deleteOpportCustomerId(customerId);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据 customerId 编辑 客户名称
	 * @param	customername 客户名称
	 * @param 	customerId
	 * @throws Exception 
	 */
	public void updateCustomerNameByCustomerId(String customername,String customerId) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		OpportunityDao opportunitydao=new OpportunityDao(session);
		try{
			// Only non-deleted opportunities receive the new name, and the row count is discarded.
			opportunitydao.updateCustomerNameByCustomerId(customername, customerId);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
}
