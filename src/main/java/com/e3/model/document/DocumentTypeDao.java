/*
 * Hibernate data access for document types, using a session supplied by the caller, which also
 * owns the transaction and closing. Deletion sets a flag, and the list queries skip flagged rows
 * except getDocumentTypeListAll. List methods return null instead of an empty list.
 */
package com.e3.model.document;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentType;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class DocumentTypeDao extends ProxyDao {

	public DocumentTypeDao(Session session) {
		super(session);
	}

	public void saveDocumentType(DocumentType documentType) {
		session.save(documentType);
	}

	public void updateDocumentType(DocumentType documentType) {
		session.update(documentType);
	}

	public void deleteDocumentType(String fid) {
		// The row is flagged as deleted rather than removed; an unknown fid does nothing.
		DocumentType documentType = (DocumentType) session.get(DocumentType.class, fid);
		if (documentType != null) {
			documentType.setIsDel(true);
			session.update(documentType);
		}
	}

	public DocumentType getDocumentType(String fid) {
		return (DocumentType) session.get(DocumentType.class, fid);
	}


	public List<DocumentType> getDocumentTypeList(int startRow, String sortName,
			String sortType, String fname) throws HibernateException {

		String hql = "from DocumentType where isDel = 0 ";

		// A null or empty fname means no filter; any other value matches as a substring, so "tax"
		// is bound as %tax%.
		boolean hasFname = fname != null && !fname.equals("");
		if (hasFname) {
			hql += " and fname like :fname ";
		}

		// sort column and direction cannot be bound as parameters, so only plain identifiers are accepted
		if (sortName != null && sortName.matches("\\w+(\\.\\w+)*")
				&& sortType != null && sortType.matches("(?i)asc|desc")) {
			hql += " order by " + sortName + " " + sortType;
		}

		Query query = session.createQuery(hql);
		if (hasFname) {
			query.setString("fname", "%" + fname + "%");
		}
		// startRow is a zero-based offset, and the page size is fixed at 10 rows here.
		query.setFirstResult(startRow);
		query.setMaxResults(10);

		List list = query.list();
		// An empty result comes back as null, so callers must check for null before iterating.
		if (list == null || list.size() <= 0) {
			return null;
		}

		return query.list();
	}


	public List<DocumentType> getDocumentTypeListAllEnabled() {

		String hql = "from DocumentType where isDel = 0 ";

		Query query = session.createQuery(hql);

		List list = query.list();
		if (list == null || list.size() <= 0) {
			return null;
		}

		return query.list();
	}

	public List<DocumentType> getDocumentTypeListAll() {

		String hql = "from DocumentType where 1=1 ";

		Query query = session.createQuery(hql);

		List list = query.list();
		if (list == null || list.size() <= 0) {
			return null;
		}

		return query.list();
	}


	/**
	 * Counts rows with the same deletion and name filter as getDocumentTypeList; startRow,
	 * sortName and sortType do not change the result.
	 */
	public int getDocumentTypeListCount(int startRow, String sortName,
			String sortType, String fname) {

		String hql = "select count(*) from DocumentType  where isDel = 0 ";

		boolean hasFname = fname != null && !fname.equals("");
		if (hasFname) {
			hql += " and fname like :fname ";
		}

		Query query = session.createQuery(hql);
		if (hasFname) {
			query.setString("fname", "%" + fname + "%");
		}
		Object obj = query.uniqueResult();
		// The count(*) value is converted through its string form, and a null result counts as 0.
		if (obj != null) {
			return new Integer(obj.toString()).intValue();
		} else {
			return 0;
		}
	}
}
