/*
 * Service layer around DocumentTypeDao. Each call opens a Hibernate session through
 * E3HibernateUtil, runs one DAO operation and closes the session in finally. Save, update and
 * delete take a transactional session and commit, or roll back and rethrow on failure; reads use a
 * plain session. Entities returned are detached once the method ends, and updateDocumentType
 * reattaches one in a new session. The class also builds a document's serial number from a type's
 * prefix and suffix, and tells whether a type uses WebOffice mode.
 */
package com.e3.model.document;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.DocumentType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

public class DocumentTypeProxy {

	public void saveDocumentType(DocumentType documentType) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();

		try {
			DocumentTypeDao dao = new DocumentTypeDao(session);
			dao.saveDocumentType(documentType);

			// The commit runs only after the DAO call succeeds. The rollback path rethrows so the
			// action can report the failure.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();

			E3HibernateUtil.rollbackTransaction();

			throw e;
		} finally {
			// closeSession runs on both the success and the failure path, so no session outlives
			// the call.
			E3HibernateUtil.closeSession();
		}
	}

	public void updateDocumentType(DocumentType documentType) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);
		try {
			dao.updateDocumentType(documentType);

			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();

			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public void deleteDocumentType(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);
		try {
			dao.deleteDocumentType(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();

			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public DocumentType getDocumentType(String fid) throws Exception {
		DocumentType documentType = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);
		try {
			documentType = dao.getDocumentType(fid);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return documentType;
	}

	/**
	 * Builds the serial number as trimmed prefix, then trimmed number, then trimmed suffix, with
	 * any null part treated as empty. Prefix "A-", number " 12 " and suffix "X" give "A-12X".
	 * typeId must name an existing type.
	 */
	public String getDocumentSNo(String typeId, String no) {
		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);
		try {
			DocumentType documentType = dao.getDocumentType(typeId);
			StringBuffer sno = new StringBuffer();
			sno.append(StringUtils.trimToEmpty(documentType.getRnPrefix()));
			sno.append(StringUtils.trimToEmpty(no));
			sno.append(StringUtils.trimToEmpty(documentType.getRnSuffix()));
			return sno.toString();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}


	public List<DocumentType> getDocumentTypeList(int startRow, String sortName,
			String sortType, String fname) throws Exception {
		List<DocumentType> list = new ArrayList<DocumentType>();

		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);

		try {
			// The empty list set above is replaced by the DAO result, which is null when no rows
			// match, so callers can receive null.
			list = dao.getDocumentTypeList(startRow, sortName, sortType, fname);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		return list;
	}

	public List<DocumentType> getDocumentTypeListAllEnabled() throws Exception{
		List<DocumentType> list = new ArrayList<DocumentType>();

		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);

		try {
			list = dao.getDocumentTypeListAllEnabled();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		return list;
	}

	public List<DocumentType> getDocumentTypeListAll() throws Exception{
		List<DocumentType> list = new ArrayList<DocumentType>();

		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);

		try {
			// This result also includes rows flagged as deleted.
			list = dao.getDocumentTypeListAll();
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		return list;
	}

	public int getDocumentTypeListCount(int startRow, String sortName,
			String sortType, String fname) throws Exception{
		int count = 0;

		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);
		try {
			count = dao.getDocumentTypeListCount(startRow, sortName, sortType, fname);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		return count;
	}

	/**
	 * 根据当前公文类型id判断是否属于weboffice的模式
	 */
	public boolean isWebofficeType(String fid) throws Exception {
		// Only docType 1 counts as WebOffice here; a type that does not exist gives false.
		boolean flag = false;

		Session session = E3HibernateUtil.getSession();
		DocumentTypeDao dao = new DocumentTypeDao(session);
		DocumentType documentType = null;

		try {
			documentType = dao.getDocumentType(fid);

			if (documentType != null && documentType.getDocType() == 1) {
				flag = true;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

		return flag;
	}
}
