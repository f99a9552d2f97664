package com.e3.model.relatefile;

import com.e3.db.E3HibernateUtil;
import com.e3.model.manager.FileSelectDao;
import com.e3.orm.e3.FileBase;

import java.util.List;

import org.hibernate.Session;

/**
 * 关联单据：FileBase rows whose refid is the workflow (or log, owner) they hang on. Each method
 * takes its own session from E3HibernateUtil and closes it in finally; writes commit, or roll
 * back and rethrow.
 */
public class RelateFileProxy {

	/**
	 * refid为relateId的关联单据，没有时为空列表
	 */
	public List<FileBase> getRelateFile(String relateId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		FileSelectDao dao = new FileSelectDao(session);
		try {
			return dao.getFileBases(relateId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 删除refid为relateId的全部关联单据
	 */
	public void deleteRelateFileBaseByRelateId(String relateId) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		FileSelectDao dao = new FileSelectDao(session);
		try {
			dao.deleteFileSByRefid(relateId);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
