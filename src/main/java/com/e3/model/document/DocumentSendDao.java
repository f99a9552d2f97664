/*
 * Builds and runs Hibernate queries over DocumentSend records through the Session passed to the
 * constructor and held by ProxyDao. Each list view has an HQL builder that adds soft-delete, name,
 * type and status filters from the params map. Its list method adds a select and sort clause and
 * pages by 10 rows, and its count method wraps the same text in count. User values are spliced
 * into the query text after single quotes are doubled. Deletes only set isDel, so the list and
 * count queries filter on isDel = 0.
 */
package com.e3.model.document;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentSend;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 公文类
 * 
 * 
 */

public class DocumentSendDao extends ProxyDao {
	public DocumentSendDao(Session session) {
		super(session);
	}

	/**
	 * 存储公文
	 * 
	 * @param documentSend
	 */
	public void saveDocumentSend(DocumentSend documentSend) {
		session.save(documentSend);
	}

	/**
	 * 更新公文
	 * 
	 * @param documentSend
	 */
	public void updateDocumentSend(DocumentSend documentSend) {
		// merge copies the given object's state onto the session's persistent instance; the
		// argument itself does not become attached, so later changes to it are not saved.
		session.merge(documentSend);
	}

	/**
	 * 删除公文（逻辑删除）
	 * 
	 * @param fid
	 */
	public void deleteDocumentSend(String fid) {
		// Soft delete: the row stays and only isDel becomes true; an fid with no row is silently
		// ignored.
		DocumentSend documentSend = (DocumentSend) session.get(
				DocumentSend.class, fid);

		if (documentSend != null) {
			documentSend.setIsDel(true);
			session.update(documentSend);
		}
	}

	/**
	 * 查找公文
	 * 
	 * @param fid
	 * @return
	 */
	public DocumentSend getDocumentSend(String fid) {
		return (DocumentSend) session.get(DocumentSend.class, fid);
	}

	// 转义HQL字符串字面量中的单引号
	private static String escapeHql(String value) {
		// Doubles each single quote so the value stays inside its quoted literal, e.g. O'Brien
		// becomes O''Brien.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * 公文查询HQL
	 * 
	 * @param sortName
	 * @param sortType
	 * @param params
	 * @return
	 */
	public String getHQL(String sortName, String sortType,
			Map<String, Object> params) {
		// The base query has no alias, so orderBy gets an empty prefix here and "s." in the joined
		// queries.
		StringBuffer HQL = new StringBuffer("from DocumentSend where isDel = 0 "); // 构造查询语句

		// 组装参数
		String fname = (String) params.get("fname");

		// A blank or whitespace-only value adds no filter; the untrimmed value goes into the like
		// pattern, so surrounding spaces stay part of the match.
		if (fname != null && !fname.trim().equals("")) {
			HQL.append(" and fname like '%" + escapeHql(fname) + "%' ");
		}

		String ftype = (String) params.get("ftype");

		if (ftype != null && !ftype.trim().equals("")) {
			HQL.append(" and ftype = '" + escapeHql(ftype) + "' ");
		}

		// 设置排序
		HQL.append(orderBy("", sortName, sortType));

		return HQL.toString();
	}
	
	/**
	 * Returns a page of up to 10 rows starting at startRow; a null startRow returns every matching
	 * row.
	 */
	public List<DocumentSend> getDocumentSendList(Integer startRow, String sortName,
			String sortType, Map<String, Object> params) throws HibernateException{
		String HQL = getHQL(sortName, sortType, params); // 获取查询语句

		Query query = session.createQuery(HQL);

		// 分页
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(10);
		}

		return query.list();
	}
	
	public int getDocumentSendListCount(int startRow, String sortName,
			String sortType, Map<String, Object> params) throws HibernateException{
		String HQL = getHQL(sortName, sortType, params);
		// Cuts the text at the last " order by " so that count(*) can be put in front; if
		// orderBy's output lacked that phrase, lastIndexOf would give -1 and substring would
		// throw.
		HQL = HQL.substring(0, HQL.lastIndexOf(" order by "));

		Query query = session.createQuery("select count(*) " + HQL);

		Object obj = query.uniqueResult();

		if (obj != null) {
			// The count's string form is parsed, so a Long or an Integer result both become an
			// int.
			return new Integer(obj.toString());
		}

		return 0;
	}
	
	public String getInitorListHQL(String userId, int type,
			Map<String, Object> params) {
		StringBuffer HQL = new StringBuffer(); // 构造查询语句

		// Only documents built by userId; type 0 keeps status 1 and any other type keeps statuses
		// above 1.
		HQL.append(" from DocumentSend s where s.isDel=0 and s.builder = '"
				+ escapeHql(userId) + "'");

		// 组装参数
		// 查询公文名称
		if (params.get("fname") != null
				&& !StringUtils.trimToEmpty((String) params.get("fname"))
						.equals("")) {
			HQL.append(" and s.fname like '%"
					+ escapeHql(StringUtils.trimToEmpty((String) params.get("fname")))
					+ "%' ");
		}

		// 公文类型
		if (params.get("ftype") != null
				&& !StringUtils.trimToEmpty((String) params.get("ftype"))
						.equals("")) {
			HQL.append(" and s.ftype = '"
					+ escapeHql(StringUtils.trimToEmpty((String) params.get("ftype")))
					+ "' ");
		}

		if(type == 0){
			HQL.append(" and s.currentStatus = 1 ");
		}else{
			HQL.append(" and s.currentStatus > 1 ");
		}

		return HQL.toString();
	}
	
	public List<DocumentSend> getInitorList(Integer startRow, String sortName,
			String sortType, String userId,int type , Map<String, Object> params) {
		String HQL = getInitorListHQL(userId,type, params); // 获取查询语句

		// The builder adds no sort clause, so the list method appends it here while the count
		// query uses the bare text.
		HQL += orderBy("s.", sortName, sortType);

		Query query = session.createQuery(HQL.toString());

		// 分页
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(10);
		}

		return query.list();
	}
	
	public int getInitorListCount(int startRow, String sortName,
			String sortType, String userId, int type,Map<String, Object> params) {
		String HQL = getInitorListHQL(userId, type, params);

		Query query = session.createQuery("select count(*) " + HQL);

		Object obj = query.uniqueResult();

		if (obj != null) {
			return new Integer(obj.toString());
		}

		return 0;
	}
	

	// 查询我经办的公文Hql
	public String getTransactListHQL(String userId,int type,
			Map<String, Object> params) {
		StringBuffer HQL = new StringBuffer(); // 构造查询语句

		HQL
				.append(" from DocumentSend s,DocumentTransact b  where s.isDel=0 ");

		// 组装参数
		// 查询公文名称
		if (params.get("fname") != null
				&& !StringUtils.trimToEmpty((String) params.get("fname"))
						.equals("")) {
			HQL.append(" and s.fname like '%"
					+ escapeHql(StringUtils.trimToEmpty((String) params.get("fname")))
					+ "%' ");
		}

//		公文类型
		 if(params.get("ftype") != null &&
				!StringUtils.trimToEmpty((String)params.get("ftype")).equals("")){
			 HQL.append(" and s.ftype = '" +
					escapeHql(StringUtils.trimToEmpty((String)params.get("ftype"))) + "' ");
		 }
		 
		if(type  == 0){
			//查询未经办
			HQL.append(" and s.currentStatus = 2 ");
			// Type 0 lists pending work: documents in status 2 joined to this user's transact rows
			// that are not deleted, not sent back (isBack 0 or null), have buildStatus 2 and have
			// transactStatus 0. The other branch widens this to status 2 or more with
			// transactStatus above 0.
			HQL.append(" and b.isDel=0 and (b.isBack=0 or b.isBack is null)" +
					" and s.fid = b.docid and b.transactor = '"+escapeHql(userId) +"' and b.buildStatus = 2 and b.transactStatus = 0  ");
		}else{
			HQL.append(" and s.currentStatus>=2 ");
			//查询已经办
			HQL.append("  and b.isDel=0 and (b.isBack=0 or b.isBack is null)"+
					"and b.transactor = '"+escapeHql(userId)+"' and s.fid = b.docid and b.buildStatus = 2 and b.transactStatus > 0 ");
		}

		return HQL.toString();
	}
	
	@SuppressWarnings("unchecked")
	public List<DocumentSend> getTransactList(Integer startRow, String sortName,
			String sortType, String userId,int type, Map<String, Object> params) {
		String HQL = getTransactListHQL(userId,type,params); // 获取查询语句

		HQL += orderBy("s.", sortName, sortType);

		// The join yields one row per matching DocumentTransact row, so distinct s turns a
		// document with three such rows into a single result.
		HQL = "select distinct s "+HQL;

		Query query = session.createQuery(HQL.toString());

		// 分页
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(10);
		}

		return query.list();
	}
	
	
	public int getTransactListCount(int startRow, String sortName,
			String sortType, String userId, int type,Map<String, Object> params) {
		String HQL = getTransactListHQL(userId,type, params);

		// count(distinct s) matches the distinct select of the list, so the total agrees with the
		// rows being paged.
		Query query = session.createQuery("select count(distinct s ) " + HQL);

		Object obj = query.uniqueResult();

		if (obj != null) {
			return new Integer(obj.toString());
		}

		return 0;
	}
	
	
	public String getSendListHQL(String userId, int type,
			Map<String, Object> params) {
		StringBuffer HQL = new StringBuffer(); // 构造查询语句

		HQL.append(" from DocumentSend s,DocumentTransact b where s.isDel=0 ");

		// 组装参数
		// 查询公文名称
		if (params.get("fname") != null
				&& !StringUtils.trimToEmpty((String) params.get("fname"))
						.equals("")) {
			HQL.append(" and s.fname like '%"
					+ escapeHql(StringUtils.trimToEmpty((String) params.get("fname")))
					+ "%' ");
		}

		// 公文类型
		if (params.get("ftype") != null
				&& !StringUtils.trimToEmpty((String) params.get("ftype"))
						.equals("")) {
			HQL.append(" and s.ftype = '"
					+ escapeHql(StringUtils.trimToEmpty((String) params.get("ftype")))
					+ "' ");
		}

		if(type == 0) {
			// Type 0 keeps status 3 and any other type keeps status 4; the join means a document
			// is listed only if it has at least one DocumentTransact row.
			HQL.append(" and s.currentStatus=3  and s.fid = b.docid ");
		}else{
			HQL.append(" and s.currentStatus=4  and s.fid = b.docid ");
		}

		return HQL.toString();
	}
	
	@SuppressWarnings("unchecked")
	public List<DocumentSend> getSendList(Integer startRow, String sortName,
			String sortType, String userId, int type, Map<String, Object> params) {
		String HQL = getSendListHQL(userId, type, params);

		// Unlike the transact list, distinct is added before the sort clause, so orderBy is
		// appended after the select.
		HQL = "select distinct s  "+HQL;
		
		HQL = HQL + orderBy("s.", sortName, sortType);

		Query query = session.createQuery(HQL.toString());

		// 分页
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(10);
		}

		return query.list();
	}
	
	public int getSendListCount(int startRow, String sortName,
			String sortType, String userId, int type,Map<String, Object> params) {
		String HQL = getSendListHQL(userId,type, params);

		Query query = session.createQuery("select count(distinct s ) " + HQL);

		Object obj = query.uniqueResult();

		if (obj != null) {
			return new Integer(obj.toString());
		}

		return 0;
	}
	
	
	/**
	 * 统计指定类型的公文数量
	 * 
	 * @param typeName
	 * @return
	 */
	public int getCountByDocType(String typeName) {
		int count = 0;

		// typeName is matched exactly and is not trimmed, unlike the list filters, so stray spaces
		// make the count 0.
		String hql = "select count(*) from DocumentSend where isDel =0 and ftype = '"
				+ escapeHql(typeName) + "'";
				
		Query query = session.createQuery(hql);

		Object obj = query.uniqueResult();

		if (obj != null) {
			return new Integer(obj.toString());
		}

		return 0;
	}	
}
