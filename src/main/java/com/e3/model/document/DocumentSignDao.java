/*
 * Reads and writes DocumentSign rows through the Hibernate session inherited from ProxyDao, which
 * the caller opens and later commits or closes. Deletion only sets the row's isDel flag, and both
 * list queries return rows with isDel = 0, so a deleted row still loads through getDocumentSign.
 * The list and its count apply the same optional name filter, so a page and its total agree.
 */
package com.e3.model.document;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentSign;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class DocumentSignDao extends ProxyDao{
	public DocumentSignDao(Session session) {
		super(session);
	}
	// 保存
	public void saveDocumentSign(DocumentSign documentSign) {
		session.save(documentSign);
	}
	// 修改
	public void updateDocumentSign(DocumentSign documentSign) {
		session.update(documentSign);
	}
	// 删除
	public void deleteDocumentSign(String fid) {
		// Loads by primary key; an unknown fid gives null and the method changes nothing.
		DocumentSign documentSign = (DocumentSign) session.get(DocumentSign.class, fid);
		if (documentSign != null) {
			documentSign.setIsDel(true);
			session.update(documentSign);
		}
	}
	public DocumentSign getDocumentSign(String fid) {
		return (DocumentSign) session.get(DocumentSign.class, fid);
	}
	/**
	 * 分页信息
	 * @throws HibernateException
	 */
	public List<DocumentSign> getDocumentSignList(Integer startRow,String sortName,String sortType,String fname) throws HibernateException {
		String hql = "from DocumentSign where isDel = 0 ";
		if (fname != null&&!fname.equals("")) {
			hql += " and fname like :fname ";
		}
		hql+=orderBy(sortName, sortType);
		Query query = session.createQuery(hql);
		if (fname != null&&!fname.equals("")) {
			// Binds "%" + fname + "%" for a substring match, e.g. "abc" matches "xabcx"; a null or
			// empty fname leaves the filter out of both the clause and the binding.
			query.setString("fname", "%" + fname + "%");
		}
		if (startRow != null) {
			query.setFirstResult(startRow);
			// A page holds at most 10 rows starting at startRow; a null startRow returns every
			// matching row.
			query.setMaxResults(10);
		}
		List<DocumentSign> list = query.list();
		return list;
	}
	public int getDocumentSignListCount(int startRow,String sortName,String sortType,String fname) throws HibernateException {
		String hql ="select count(*) from DocumentSign where isDel = 0  ";
		if (fname != null&&!fname.equals("")) {
			hql += " and fname like :fname ";
		}
		Query query = session.createQuery(hql);
		if (fname != null&&!fname.equals("")) {
			query.setString("fname", "%" + fname + "%");
		}
		
		Object obj = query.uniqueResult();
		if(obj!=null){
			// The count(*) result is read through its string form, so whatever numeric type
			// Hibernate returns becomes an int.
			return new Integer(obj.toString()).intValue();
		}
		return 0;
	}
	// 排序子句：属性名须为HQL标识符，方向仅限asc/desc
	private static String orderBy(String sortName, String sortType) {
		// Only a name shaped like an HQL property path is accepted, e.g. "fname" with "DESC" gives
		// " order by fname DESC"; any other sortName drops ordering, and a sortType such as "up"
		// is dropped, leaving the default direction.
		if (sortName == null || !sortName.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return "";
		}
		String order = " order by " + sortName.trim();
		if (sortType != null && (sortType.trim().equalsIgnoreCase("asc") || sortType.trim().equalsIgnoreCase("desc"))) {
			order += " " + sortType.trim();
		}
		return order;
	}
}
