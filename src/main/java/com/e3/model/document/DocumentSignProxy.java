/*
 * Wraps each DocumentSignDao call in its own session from E3HibernateUtil. Writes use a
 * transactional session: they commit on success, or print the stack trace, roll back and rethrow
 * on any exception, and close the session in finally either way. Reads use a plain session that is
 * closed before the result is returned, so callers receive entities whose session is already
 * closed.
 */
package com.e3.model.document;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.DocumentSign;

import java.util.List;

import org.hibernate.Session;

public class DocumentSignProxy {
	public void saveDocumentSign(DocumentSign documentSign) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentSignDao dao = new DocumentSignDao(session);
		try {
			dao.saveDocumentSign(documentSign);
			// The commit comes after the DAO call, so a failing save skips it and reaches the
			// rollback.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			// Runs after both commit and rollback, so the session is released on every path.
			E3HibernateUtil.closeSession();
		}
	}
	public void updateDocumentType(DocumentSign documentSign) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentSignDao dao = new DocumentSignDao(session);
		try {
			dao.updateDocumentSign(documentSign);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public void deleteDocumentSign(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentSignDao dao = new DocumentSignDao(session);
		try {
			// An unknown fid commits an empty transaction, since the DAO skips missing rows.
			dao.deleteDocumentSign(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public DocumentSign getDocumentSign(String fid) throws Exception {
		DocumentSign sign = null;
		Session session = E3HibernateUtil.getSession();
		DocumentSignDao dao = new DocumentSignDao(session);
		try {
			sign = dao.getDocumentSign(fid);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return sign;
	}
	public List<DocumentSign> getDocumentSignList(int startRow,String sortName,String sortType,String fname ) throws Exception {
		List<DocumentSign> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentSignDao dao = new DocumentSignDao(session);
		try {
			// startRow is an int here, so it boxes to a non-null Integer and the DAO always
			// applies its 10-row page.
			list = dao.getDocumentSignList(startRow,sortName,sortType,fname);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	public int getDocumentSignListCount(int startRow,String sortName,String sortType,String fname ) throws Exception {
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentSignDao dao = new DocumentSignDao(session);
		try {
			count = dao.getDocumentSignListCount(startRow,sortName,sortType,fname);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return count;
	}
}
