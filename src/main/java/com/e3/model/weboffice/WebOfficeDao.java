/*
 * Reads and writes web-office records (document files, templates, versions, bookmarks, signatures
 * and config rows) through the Hibernate session inherited from ProxyDao. Each filtered list
 * method builds HQL from a module filter, an optional name LIKE filter and a sort clause checked
 * by orderClause, then returns one page of at most 10 rows. Its matching count method applies the
 * same filters without sort or paging, so callers can pair the two to page through results.
 * Deleting templates, bookmarks, signatures and config entries only sets isDel and updates the
 * row, and the filtered queries skip such rows, while template bookmark links are removed
 * outright. No method here flushes or commits.
 */
package com.e3.model.weboffice;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.WofBookmarks;
import com.e3.orm.e3.WofConfig;
import com.e3.orm.e3.WofDocumentFile;
import com.e3.orm.e3.WofDocumentSignature;
import com.e3.orm.e3.WofSignature;
import com.e3.orm.e3.WofTemplateBookmarks;
import com.e3.orm.e3.WofTemplateFile;
import com.e3.orm.e3.WofVersionFile;
import com.e3.orm.e3.WofVersionRelevance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Needed because Query.list() returns a raw List that is returned as typed lists.
 */
@SuppressWarnings("unchecked")
public class WebOfficeDao extends ProxyDao {

	/**
	 * Every method runs on this one session, so all their changes share its unit of work.
	 */
	public WebOfficeDao(Session session) {
		super(session);
	}

     //获取正文档案
	public WofDocumentFile getDocumentFile(String recordId) {
		String hqlString = " from WofDocumentFile where recordId = :recordId ";
		// uniqueResult gives null when no row matches and throws if more than one row has this
		// recordId.
		return (WofDocumentFile) session.createQuery(hqlString).setString("recordId", recordId).uniqueResult();
	}

	//保存正文档案
	public void saveDocumentFile(WofDocumentFile dFile) {
		 session.saveOrUpdate(dFile);
 	}

	//获取模板文件ById
	public WofTemplateFile getTemplateFile(String templateId) {
		String hqlString = " from WofTemplateFile where templateId = :templateId";
		return  (WofTemplateFile) session.createQuery(hqlString).setString("templateId", templateId).uniqueResult();
	}

	//获取模板文件List
	public List<WofTemplateFile> getTemplateList(String moduleType) {
		// Unlike the filtered overload, this neither trims moduleType nor pages the results.
		String hqlString = " from WofTemplateFile where isDel=0 and moduleID = :moduleType";
		return session.createQuery(hqlString).setString("moduleType", moduleType).list();
	}


	//获取模板文件（过滤）
	public List<WofTemplateFile> getTemplateList(int startRow, String sortName, String sortType, Map<String, Object> map) throws HibernateException {
		String hqlString = " from WofTemplateFile where isDel = 0 and moduleID = :moduleType";
		// A null or empty fname skips the name filter. A whitespace-only fname passes this check
		// but is trimmed below to the pattern "%%", which matches every name.
		boolean hasName = map.get("fname")!=null&&!((String)map.get("fname")).equals("");
		if(hasName){
			hqlString += " and fileName like :fname";
		}
		// An empty string is appended when the sort column fails validation, so the rows come back
		// in no defined order.
		hqlString += orderClause(sortName, sortType);
		Query query = session.createQuery(hqlString);
		// A missing moduleType becomes "", which matches only rows whose moduleID is the empty
		// string. A non-String value here throws ClassCastException.
		query.setString("moduleType", StringUtils.trimToEmpty((String)map.get("moduleType")));
		if(hasName){
			query.setString("fname", "%"+StringUtils.trimToEmpty((String)map.get("fname"))+"%");
		}
		 // Page size is fixed at 10 and startRow is zero-based, so startRow 20 returns the 21st to
		 // 30th matching rows.
		 query.setFirstResult(startRow);
		 query.setMaxResults(10);
		return query.list();
	}

	//获取模板文件的数量（过滤）
	public int getTemplateListCount(int startRow, String sortName, String sortType, Map<String, Object> map) throws HibernateException {
		String hqlString = "select count(*) from WofTemplateFile where isDel = 0 and moduleID = :moduleType";
		boolean hasName = map.get("fname")!=null&&!((String)map.get("fname")).equals("");
		if(hasName){
			hqlString += " and fileName like :fname";
		}
		Query query=session.createQuery(hqlString);
		query.setString("moduleType", StringUtils.trimToEmpty((String)map.get("moduleType")));
		if(hasName){
			query.setString("fname", "%"+StringUtils.trimToEmpty((String)map.get("fname"))+"%");
		}
		// count(*) comes back as a numeric object, so it is converted through its string form. A
		// null result is reported as 0.
		Object obj=query.uniqueResult();
		if(obj!=null){
			return new Integer(obj.toString());
		}
		return 0;
	}
	//保存模板文件
	public void saveTemplateFile(WofTemplateFile dFile) {
		 session.saveOrUpdate(dFile);

	}
	//删除模板by id
	public void deleteTemplateFile(String recordId){
		// An unknown id makes get return null, and the method then does nothing.
		WofTemplateFile wofTemplateFile=(WofTemplateFile)session.get(WofTemplateFile.class,recordId);
		if(wofTemplateFile!=null){
			// Soft delete keeps the row, and the isDel = 0 filters above then exclude it.
			wofTemplateFile.setIsDel(true);
			session.update(wofTemplateFile);
		}
	}

	//获取档案的版本
	public List<WofVersionFile> getVersionList(String recordId) {
 		// Returns every version for the record with no order or paging.
 		String hqlString = " from WofVersionFile where recordId = :recordId";
 		return   session.createQuery(hqlString).setString("recordId", recordId).list();
 	}
	public WofVersionFile getVersion(String mFileID) {
		 String hqlString = " from WofVersionFile where fileId = :fileId";
		 return (WofVersionFile) session.createQuery(hqlString).setString("fileId", mFileID).uniqueResult();
	}
	public void saveVersion(WofVersionFile file) {
		 session.saveOrUpdate(file);
	}
	public void saveVersionRelevance(WofVersionRelevance relevance) {
		 session.saveOrUpdate(relevance);
	}
	public WofVersionFile getVersionFile(String moduleType, String instanceId) {
		// Expects at most one version per module and instance pair, otherwise uniqueResult throws.
		String hqlString = " from WofVersionFile where moduleType = :moduleType and instanceId = :instanceId ";
		return (WofVersionFile) session.createQuery(hqlString)
				.setString("moduleType", moduleType).setString("instanceId", instanceId).uniqueResult();
	}

	// 查询所有书签
	public List<WofBookmarks> getBookmarksList() {
		// Unlike getBookmarkList, this includes soft-deleted bookmarks.
		String hqlString = " from WofBookmarks ";
		return  session.createQuery(hqlString).list();
	}
	//获取书签（过滤）
	public List<WofBookmarks> getBookmarkList(int startRow, String sortName, String sortType, Map<String, Object> map) throws HibernateException {
		String hqlString = " from WofBookmarks where isDel = 0 and moduleId = :moduleType";
		boolean hasName = map.get("fname")!=null&&!((String)map.get("fname")).equals("");
		if(hasName){
			hqlString += " and bookmarkName like :fname";
		}
		hqlString += orderClause(sortName, sortType);
		Query query = session.createQuery(hqlString);
		query.setString("moduleType", StringUtils.trimToEmpty((String)map.get("moduleType")));
		if(hasName){
			query.setString("fname", "%"+StringUtils.trimToEmpty((String)map.get("fname"))+"%");
		}
		 query.setFirstResult(startRow);
		 query.setMaxResults(10);
		return query.list();
	}
	//获取书签的数量（过滤）
	public int getBookmarkListCount(int startRow, String sortName, String sortType, Map<String, Object> map) throws HibernateException {
		String hqlString = "select count(*) from WofBookmarks where isDel = 0 and moduleId = :moduleType";
		boolean hasName = map.get("fname")!=null&&!((String)map.get("fname")).equals("");
		if(hasName){
			hqlString += " and bookmarkName like :fname";
		}
		Query query=session.createQuery(hqlString);
		query.setString("moduleType", StringUtils.trimToEmpty((String)map.get("moduleType")));
		if(hasName){
			query.setString("fname", "%"+StringUtils.trimToEmpty((String)map.get("fname"))+"%");
		}
		Object obj=query.uniqueResult();
		if(obj!=null){
			return new Integer(obj.toString());
		}
		return 0;
	}
	//删除书签by id
	public void deleteBookmark(String recordId){
		WofBookmarks bookmarks=(WofBookmarks)session.get(WofBookmarks.class,recordId);
		if(bookmarks!=null){
			bookmarks.setIsDel(true);
			session.update(bookmarks);
		}
	}
	public List<WofBookmarks> getTemplateBookmark(String mTemplate) {
		// Joins template bookmark links to bookmarks by bookmark name, where the link's recordId
		// holds the template id.
		String hqlString = " select b from WofTemplateBookMarks a,WofBookmarks b where a.bookmarkName=b.bookmarkName and a.recordId = :recordId";
		return session.createQuery(hqlString).setString("recordId", mTemplate).list();
	}
	public WofBookmarks getBookmark(String recordID) {
		return (WofBookmarks) session.get(WofBookmarks.class, recordID);
	}
	public void saveBookmark(WofTemplateBookmarks file) {
		 session.saveOrUpdate(file);
	}
	public void saveBookmark(WofBookmarks bookmarks) {
		 session.saveOrUpdate(bookmarks);
	}
	public void deleteTemplateBookmark(String templateId) {
		// Each link is loaded and then deleted one at a time, so an unknown templateId deletes
		// nothing.
		List<Object> marks = session.createQuery("FROM WofTemplateBookmarks Where recordID = :recordId")
				.setString("recordId", templateId).list();
		for (Object mark : marks) {
			session.delete(mark);
		}
	}

	/**
	 * sortName is concatenated into HQL, not bound, so it must be an identifier or dotted path
	 * such as fileName or t.fileName. Anything else, for example "name desc", yields no clause.
	 */
	private static String orderClause(String sortName, String sortType) {
		if (sortName == null || !sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return "";
		}
		String clause = " order by " + sortName + " ";
		if (sortType != null) {
			String type = sortType.trim();
			// Other sort types are dropped, so ordering defaults to ascending. For example,
			// ("fileName", " DESC ") gives " order by fileName DESC".
			if (type.equalsIgnoreCase("asc") || type.equalsIgnoreCase("desc")) {
				clause += type;
			}
		}
		return clause;
	}

	// 获取文档签章列表
	public List<WofDocumentSignature> getDocumentSignatureList(String mRecordID) {
 		// Both names are bound parameters, and the result is not filtered on isDel.
 		String hqlString = "from WofDocumentSignature WHERE recordID = :recordId";
 		return session.createQuery(hqlString).setString("recordId", mRecordID).list();
	}
	// 查询所有签章
	public List<WofSignature> getSignatureList() {
		// Includes soft-deleted signatures, unlike the filtered overload below.
		String hqlString = " from WofSignature ";
		return session.createQuery(hqlString).list();
	}
	//获取签章（过滤）
	public List<WofSignature> getSignatureList(int startRow, String sortName, String sortType, Map<String, Object> map) throws HibernateException {
		String hqlString = " from WofSignature where isDel = 0 and moduleId = :moduleType";
		boolean hasName = map.get("fname")!=null&&!((String)map.get("fname")).equals("");
		if(hasName){
			hqlString += " and markName like :fname";
		}
		hqlString += orderClause(sortName, sortType);
		Query query = session.createQuery(hqlString);
		query.setString("moduleType", StringUtils.trimToEmpty((String)map.get("moduleType")));
		if(hasName){
			query.setString("fname", "%"+StringUtils.trimToEmpty((String)map.get("fname"))+"%");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(10);
		return query.list();
	}
	//获取签章的数量（过滤）
	public int getSignatureListCount(int startRow, String sortName, String sortType, Map<String, Object> map) throws HibernateException {
		// Mirrors the filters of the paged getSignatureList so both agree on the total.
		String hqlString = "select count(*) from WofSignature where isDel = 0 and moduleId = :moduleType";
		boolean hasName = map.get("fname")!=null&&!((String)map.get("fname")).equals("");
		if(hasName){
			hqlString += " and markName like :fname";
		}
		Query query=session.createQuery(hqlString);
		query.setString("moduleType", StringUtils.trimToEmpty((String)map.get("moduleType")));
		if(hasName){
			query.setString("fname", "%"+StringUtils.trimToEmpty((String)map.get("fname"))+"%");
		}
		Object obj=query.uniqueResult();
		if(obj!=null){
			return new Integer(obj.toString());
		}
		return 0;
	}
	//删除签章by id
	public void deleteSignature(String recordId){
		WofSignature signature=(WofSignature)session.get(WofSignature.class,recordId);
		if(signature!=null){
			signature.setIsDel(true);
			session.update(signature);
		}
	}
	//从库中读取对应的电子印签
 	public WofSignature getSignature(String vMarkName, String vPassWord) {
 		// Matches name and password exactly. It returns null when either differs and throws if
 		// several rows match both.
 		String hqlString = " FROM WofSignature WHERE markName = :markName and password = :password";
		return (WofSignature) session.createQuery(hqlString)
				.setString("markName", vMarkName).setString("password", vPassWord).uniqueResult();
 	}
 	//签章管理获取某个签章信息
	public WofSignature getSignature(String signatureId) {
		// session.get returns null for an unknown id.
		return  (WofSignature) session.get(WofSignature.class, signatureId);
	}	
 	public void saveSignature(WofSignature file) {
		 session.saveOrUpdate(file);
	}
	public void saveDocumentSignature(WofDocumentSignature file) {
		 session.saveOrUpdate(file);
	}

	public void saveWofConfig(WofConfig config) {
		session.saveOrUpdate(config);
	}
	public void updateWofConfigWithCkey(String key, String value) {
		// A bulk HQL update goes straight to the database and changes every row with this key,
		// soft-deleted ones included. Entities already loaded in the session keep their old
		// cvalue.
		String hql = "update WofConfig set cvalue = :cvalue where ckey = :ckey";
		session.createQuery(hql).setString("cvalue", value).setString("ckey", key).executeUpdate();
	}
	public void deleteWofConfig(String fid) {
		WofConfig config = (WofConfig) session.get(WofConfig.class, fid);
		if (config != null) {
			config.setIsDel(true);
			session.update(config);
		}
	}
	/**
	 * Keys the active config rows by ckey, so when two active rows share a key the later one in
	 * the list wins. With no active rows it returns null rather than an empty map, and callers
	 * must check for that.
	 */
	public Map<String, WofConfig> getWwofConfigMap() {
		String hql = "from WofConfig where isDel = 0";
		List<WofConfig> list = session.createQuery(hql).list();
		if (list != null && list.size() > 0) {
			Map<String, WofConfig> map = new HashMap<String, WofConfig>();
			for (WofConfig wofConfig : list) {
				map.put(wofConfig.getCkey(), wofConfig);
			}
			return map;
		}
		return null;
	}
	public WofConfig getWofConfigByProperty(String key) {
		// No isDel filter is applied, and a key stored on more than one row makes uniqueResult
		// throw.
		String hql = "from WofConfig where ckey = :ckey";
		return (WofConfig) session.createQuery(hql).setString("ckey", key).uniqueResult();
	}

}
