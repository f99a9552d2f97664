/*
 * Wraps each CertBorrowDao call in its own Hibernate session from E3HibernateUtil, so callers
 * never handle sessions. Reads use getSession; save and update use getTransactSession, commit on
 * success, and on any exception roll back and rethrow. Every path calls closeSession in finally,
 * whether the DAO call returned or threw.
 */
package com.e3.model.cert;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.CertBorrow;

import java.util.List;

import org.hibernate.Session;

/**
 * 证照借出相关操作代理
 *
 */
public class CertBorrowProxy {
	
	public CertBorrow getCertBorrowById(String fid) throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertBorrowDao certBorrowDao = new CertBorrowDao(session);
		try {
			CertBorrow certBorrow = certBorrowDao.getCertBorrowById(fid);
			return certBorrow;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public void saveCertBorrow(CertBorrow certBorrow) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertBorrowDao certBorrowDao = new CertBorrowDao(session);
		try {
			certBorrowDao.saveCertBorrow(certBorrow);
			// Commit comes after the save so the insert belongs to the transaction; a failure
			// during the commit also lands in the rollback branch.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// Rollback runs before the exception is rethrown, and closeSession in finally runs
			// after both.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public void updateCertBorrow(CertBorrow certBorrow) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertBorrowDao certBorrowDao = new CertBorrowDao(session);
		try {
			certBorrowDao.updateCertBorrow(certBorrow);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 判断证照是否可以借出
	 * 0：可以借出
	 * >0：已经有人借走
	 * @param certId
	 * @param state：借1还0
	 * @return
	 * @throws Exception
	 */
	public int certCanBorrow(String certId, Integer state) throws Exception{
		try {
			// The session is opened inside try, so closeSession still runs if opening it fails.
			Session session = E3HibernateUtil.getSession();
			CertBorrowDao certBorrowDao = new CertBorrowDao(session);
			return certBorrowDao.certCanBorrow(certId, state);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 判断是否已经有人借出
	 * @param certId 证照号Id
	 * @param state 是否归还标识，0 ：已还  1：未还
	 * @return
	 * @throws Exception
	 */
	public CertBorrow getCertBorrow(String certId, Integer state) throws Exception{
		try {
			Session session = E3HibernateUtil.getSession();
			CertBorrowDao certBorrowDao = new CertBorrowDao(session);
			// A null result means no row matched this certId and state.
			CertBorrow certBorrow = certBorrowDao.getCertBorrow(certId, state);
			return certBorrow;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询证照借记记录
	 * @param certId
	 * @return
	 * @throws Exception
	 */
	public List<CertBorrow> getCertBorrowsByCertId(String certId) throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertBorrowDao certBorrowDao = new CertBorrowDao(session);
		try {
			List<CertBorrow> certBorrows = certBorrowDao.getCertBorrowsByCertId(certId);
			return certBorrows;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
