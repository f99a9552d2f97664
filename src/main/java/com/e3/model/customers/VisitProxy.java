/*
 * Wraps each VisitDao call in its own session from E3HibernateUtil. Write methods use a
 * transactional session, commit after the DAO call, roll back and rethrow on any exception, and
 * close the session in finally. Read methods use a plain session with no transaction and also
 * close it in finally, so callers receive objects whose session is already closed.
 */
package com.e3.model.customers;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.Visit;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 联系人回访Proxy
 */
public class VisitProxy {

	/**
	 * 添加联系人回访
	 * @param visit
	 * @throws Exception 
	 */
	public void addVisit(Visit visit) throws Exception {
		// The DAO is created before the try block, so the rollback covers the save and commit.
		Session session = E3HibernateUtil.getTransactSession();
		VisitDao visitdao=new VisitDao(session);
		try{
			visitdao.saveVisit(visit);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 联系人回访列表
	 * @param queryArgs
	 * @param startRow
	 * @param rowCount
	 * @return
     * @throws Exception
	 */
	public List<Visit> getVisits(Map<String,Object> queryArgs,Integer startRow, Integer rowCount) throws Exception{
		Session session = E3HibernateUtil.getSession();
		VisitDao visitdao = new VisitDao(session);
		try{
			// A null startRow or rowCount returns every matching visit; the filter rules live in
			// VisitDao.getVisits.
			return visitdao.getVisits(queryArgs, startRow, rowCount);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 获取联系人回访条数
	 * @param queryArgs
	 * @return
	 * @throws Exception
	 */
	public int getLinkVisitsCount(Map<String,Object> queryArgs) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try{
			VisitDao visitdao=new VisitDao(session);
			// queryArgs must contain createuser, because the count query reads it without a null
			// check.
			return visitdao.getVisitCount(queryArgs);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid 获取联系人回访
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public Visit getVisitByFid(String fid) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try{
			VisitDao visitdao=new VisitDao(session);
			// Returns null for an unknown fid.
			return visitdao.getVisistByFid(fid);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 编辑联系人回访
	 * @param visit
	 * @throws Exception
	 */
	public void editVisit(Visit visit) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try{
			// The update is written by commitTransaction, and a failure in either step rolls the
			// transaction back.
			VisitDao visitdao=new VisitDao(session);
			visitdao.updateVisit(visit);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid 删除联系人回访
	 * @param fid
	 * @throws Exception
	 */
	public void deleteVist(String fid) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try{
			VisitDao visitdao=new VisitDao(session);
			// Soft delete in one transaction. An unknown fid yields null, so setIsDel throws and
			// the rollback leaves nothing changed.
			Visit visit=visitdao.getVisistByFid(fid);
			visit.setIsDel(1);//代表删除
			visitdao.updateVisit(visit);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 根据customerId 删除联系人回访
	 * @param customerid
	 * @throws Exception
	 */
	public void deleteVisitCustomerId(String customerid) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		VisitDao visitdao=new VisitDao(session);
		try{
			// The number of flagged rows is discarded, so a customer with no visits still commits
			// without error.
			visitdao.deleteVisitByCustomerId(customerid);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	

	/**
	 * 根据customerId和联系人名字 删除该联系人的回访
	 */
	public void deleteVisitLinkMan(String customerid, String linkman) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		VisitDao visitdao=new VisitDao(session);
		try{
			// Flags only the visits under that customer whose linkman exactly equals the given
			// name.
			visitdao.deleteVisitByLinkMan(customerid, linkman);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据 customerId 编辑 联系人回访中的客户名称
	 * @param	customername 客户名称
	 * @param 	customerId
	 * @throws Exception 
	 */
	public void updateCustomerNameByCustomerId(String customername,String customerId) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		VisitDao visitdao=new VisitDao(session);
		try{
			// Renames the customer on that customer's non-deleted visits in one committed
			// statement.
			visitdao.updateCustomerNameByCustomerId(customername, customerId);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
}
