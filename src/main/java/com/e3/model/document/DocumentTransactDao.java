/*
 * Queries and writes DocumentTransact rows through the session inherited from ProxyDao. Deletion
 * sets isDel, and every query here filters on isDel = 0. The paged list, its count and the unpaged
 * list all start from the where clause getHQL builds from a criteria map; setHQLParameters then
 * binds the named parameters that clause added, so the two must keep the same keys and blank
 * tests. Several lookups also filter on isBack, transactStatus or buildStatus to find a user's
 * open record on a document for duplicate checks.
 */
package com.e3.model.document;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentTransact;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

// 收文办理

public class DocumentTransactDao extends ProxyDao {
	public DocumentTransactDao(Session session) {
		super(session);
	}
	// 保存
	public void saveDocumentTransact(DocumentTransact documentTransact) {
		session.save(documentTransact);
	}
	// 修改
	public void updateDocumentTransact(DocumentTransact documentTransact) {
		session.update(documentTransact);
	}
	// 删除
	public void deleteDocumentTransact(String fid) {
		// An unknown fid gives null and nothing is changed.
		DocumentTransact documentReceive = (DocumentTransact) session.get(DocumentTransact.class, fid);
		if (documentReceive != null) {
			documentReceive.setIsDel(true);
			session.update(documentReceive);
		}
	}
	
	public DocumentTransact getDocumentTransact(String fid) {
		return (DocumentTransact) session.get(DocumentTransact.class, fid);
	}
	
	//根据文档id和文档类型 参与者 查询是否有重复
	public DocumentTransact getDocumentTransactByDocIdAndDocTypeAndUserId(String docId,int docType,String userId){
		// Matches only rows that are not deleted, have isBack 0 or null, and have transactStatus
		// 0; docType is an int concatenated into the string, while docId and userId are bound.
		StringBuffer hql =new StringBuffer("from DocumentTransact where isDel = 0 and (isBack=0 or isBack is null)"+
				 " and docid=:docId" +
				 " and doctype="+docType+
				 " and transactor = :userId" +
				 " and transactStatus = 0 ");
		Query query = session.createQuery(hql.toString());
		query.setString("docId", docId);
		query.setString("userId", userId);
		// uniqueResult gives null when nothing matches and throws when more than one row matches,
		// so this relies on at most one open record per document, type and user.
		return (DocumentTransact)query.uniqueResult();
	}
	//根据文档id和文档类型 查询是否已存在
	public List<DocumentTransact> getDocumentTransactByDocIdAndDocType(String docId,int docType){
		StringBuffer hql =new StringBuffer("from DocumentTransact where isDel = 0 " +
				 " and docid=:docId" +
				 " and doctype="+docType+
				 " and transactStatus = 0 ");
		Query query = session.createQuery(hql.toString());
		query.setString("docId", docId);
		return query.list();
	}
	/**
	 * 查询条件
	 * @param sortName
	 * @param sortType
	 * @param map
	 * @return
	 */
	public String getHQL(String sortName,String sortType,Map<String,Object> map) {
		// Reads map keys fname, docid and ftype as bound values, and toTransact and
		// alreadyTransact as switches; each value must be a String or the cast fails, and a
		// missing or blank value leaves its condition out.
		StringBuffer hql =new StringBuffer( "from DocumentTransact where isDel = 0 ");
		String fname=(String)map.get("fname");
		if(fname!=null&&!fname.trim().equals("")){
			hql.append(" and fname like :fname ");
		}
		String docid=(String)map.get("docid");
		if(docid!=null&&!docid.trim().equals("")){
			hql.append(" and docid = :docid ");
		}
		String ftype=(String)map.get("ftype");
		
		if(ftype!=null&&!ftype.trim().equals("")){
			hql.append(" and ftype = :ftype ");
		}
		
		String toTransact=(String)map.get("toTransact");
		
		if(toTransact!=null&&!toTransact.trim().equals("")){
			// toTransact only needs a non-blank value; it adds a fixed condition and binds
			// nothing. If alreadyTransact is also set, no row can match both conditions.
			hql.append(" and transactStatus = 0 ");
		}
		
		String alreadyTransact=(String)map.get("alreadyTransact");
		
		if(alreadyTransact!=null&&!alreadyTransact.trim().equals("")){
			hql.append(" and transactStatus != 0 ");
		}
		
		return hql.toString();
	}
	
	// 排序子句：属性名须为HQL标识符，方向仅限asc/desc
	private static String orderBy(String sortName, String sortType) {
		// Accepts only an HQL property path, e.g. "buildDate" with "desc" gives " order by
		// buildDate desc"; any other name gives no ordering, and a sortType other than asc or desc
		// is dropped.
		if (sortName == null || !sortName.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return "";
		}
		String order = " order by " + sortName.trim();
		if (sortType != null && (sortType.trim().equalsIgnoreCase("asc") || sortType.trim().equalsIgnoreCase("desc"))) {
			order += " " + sortType.trim();
		}
		return order;
	}
	
	// 绑定getHQL中的查询参数
	private void setHQLParameters(Query query,Map<String,Object> map) {
		// Uses the same trimmed blank tests as getHQL; binding a parameter the clause lacks, or
		// leaving one of its parameters unbound, makes Hibernate reject the query.
		String fname=(String)map.get("fname");
		if(fname!=null&&!fname.trim().equals("")){
			// Substring match, e.g. "abc" is bound as "%abc%"; docid and ftype below match
			// exactly.
			query.setString("fname", "%"+fname+"%");
		}
		String docid=(String)map.get("docid");
		if(docid!=null&&!docid.trim().equals("")){
			query.setString("docid", docid);
		}
		String ftype=(String)map.get("ftype");
		if(ftype!=null&&!ftype.trim().equals("")){
			query.setString("ftype", ftype);
		}
	}
	
	public List<DocumentTransact> getDocumentTransactListNoPage(int startRow,
			String sortName, String sortType, Map<String, Object> map) throws HibernateException {		
		String hql =getHQL(sortName, sortType, map);
		Query query = session.createQuery(hql);
		setHQLParameters(query, map);
		// Returns every matching row in no set order, since neither paging nor orderBy is applied.
		List<DocumentTransact> list=query.list();
		return list;
	}
	
	public List<DocumentTransact> getDocumentTransactList(Integer startRow,String sortName,String sortType,Map<String,Object> map) throws HibernateException {
		// Ordering is appended only here, after the where clause, so the count query built from
		// getHQL stays a valid count.
		String hql =getHQL(sortName, sortType, map)+orderBy(sortName, sortType);
		Query query = session.createQuery(hql);
		setHQLParameters(query, map);
		if (startRow != null) {
			query.setFirstResult(startRow);
			// At most 10 rows per page starting at startRow; a null startRow returns all rows.
			query.setMaxResults(10);
		}
		List<DocumentTransact> list=query.list();
		return list;
	}
	
	public int getDocumentTransactListCount(int startRow,String sortName,String sortType,Map<String,Object> map) throws HibernateException {
		String hql =getHQL(sortName, sortType, map);
		// Prefixes the same where clause with count(*), so the total matches the paged list for
		// the same map.
		Query query = session.createQuery("select count(*) "+hql);
		setHQLParameters(query, map);
		Object obj = query.uniqueResult();
		if(obj!=null){
			// The count is read through its string form into an int; a null result gives 0.
			return new Integer(obj.toString()).intValue();
		}
		return 0;
	}
	/**
	 * 根据状态查询
	 * @param docId
	 * @param buildstatus
	 * @return
	 * @throws HibernateException
	 */
	public List<DocumentTransact> getDocumentTransactListByDocIdAndStatus(String docId,int buildstatus) throws HibernateException {
		// buildstatus is concatenated into the HQL as an int; only docId is bound.
		String hql = "from DocumentTransact where isDel = 0 and docid =:docId and buildStatus = "+buildstatus;
		Query query = session.createQuery(hql);
		query.setString("docId", docId);
		List<DocumentTransact> list=query.list();
		return list;
	}
	
	/**
	 * 根据DocId查参与者
	 * @param docId
	 * @return
	 */
	public List<String> getDocumentRightUsers (String docId){
		// Has no distinct, so a user with several rows on the document appears once per row.
		String hql = " select transactor from DocumentTransact where isDel = 0 and docid =:docId";
		Query query = session.createQuery(hql);
		query.setString("docId", docId);
		List<String> list=query.list();
		return list;
	}
	
	/**
	 * 根据DocId查询
	 * @param docId
	 * @return
	 */
	public List<DocumentTransact> getDocumentTransactsByDocId (String docId){
		String hql = " from DocumentTransact where isDel = 0 and docid =:docId order by buildDate desc";
		Query query = session.createQuery(hql);
		query.setString("docId", docId);
		List<DocumentTransact> list=query.list();
		return list;
	}

	/**
	 * 根据DocId查询
	 * @param docId
	 * @return
	 */
	public List<DocumentTransact> getDocumentTransactsByDocIdForBack (String docId){
		// Like getDocumentTransactsByDocId but leaves out rows with isBack set, newest buildDate
		// first.
		String hql = " from DocumentTransact where isDel = 0 and (isBack=0 or isBack is null) and docid =:docId order by buildDate desc";
		Query query = session.createQuery(hql);
		query.setString("docId", docId);
		List<DocumentTransact> list=query.list();
		return list;
	}
	
	/**
	 * 条件查询
	 * @param fid
	 * @param userId
	 * @param type
	 * @param buildStatus
	 * @param docId
	 * @return
	 */
	public List<DocumentTransact> getDocumentTransacts (String fid,String userId,int type,int buildStatus,String docId){
		StringBuffer sb = new StringBuffer();
		sb.append("from DocumentTransact where 1=1 and isDel = 0 ");
		// userId, fid and docId are optional and added only when non-blank, while doctype and
		// buildStatus always filter.
		if(StringUtils.isNotBlank(userId)){
			sb.append(" and transactor=:userId");
		}
		if(StringUtils.isNotBlank(fid)){
			sb.append(" and fid=:fid");
		}
		if(StringUtils.isNotBlank(docId)){
			sb.append(" and docId=:docId");
		}
		sb.append(" and doctype=").append(type);
		sb.append(" and buildStatus=").append(buildStatus).append("");
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(userId)){
			query.setString("userId", userId);
		}
		if(StringUtils.isNotBlank(fid)){
			query.setString("fid", fid);
		}
		if(StringUtils.isNotBlank(docId)){
			query.setString("docId", docId);
		}
		List<DocumentTransact> list=query.list();
		return list;
	}
	
	public List<DocumentTransact> getDocumentTransactForSendReceive(String receiveId){
		StringBuffer sb = new StringBuffer();
		sb.append("from DocumentTransact where 1=1 ");
		sb.append(" and isDel=0 and docId=:receiveId ");
		// Returns only rows with buildStatus 1 for the given document.
		sb.append(" and buildStatus=1 ");
		Query query = session.createQuery(sb.toString());
		query.setString("receiveId", receiveId);
		List<DocumentTransact> list=query.list();
		return list;
	}
	
	//根据文档id和文档类型   参与者 buildstatus判重
		public boolean getDocumentTransactByDocIdAndUserIdForCheck(String docId,int docType,String userId,int buildStatus){
			StringBuffer hql =new StringBuffer("from DocumentTransact where isDel = 0 and (isBack=0 or isBack is null)"+
					 " and docid=:docId" +
					 " and doctype="+docType+
					 " and transactor = :userId" +
					 " and buildStatus =" +buildStatus);
			Query query = session.createQuery(hql.toString());
			query.setString("docId", docId);
			query.setString("userId", userId);
			List<DocumentTransact> documentTransacts = query.list();
			// True as soon as one row matches; unlike the lookup that uses uniqueResult, this
			// filters on buildStatus instead of transactStatus and reads a list, so several
			// matches do not throw.
			if(documentTransacts!=null && documentTransacts.size()>0){
				return true;
			}else{
				return false;
			}
		}
	

}
