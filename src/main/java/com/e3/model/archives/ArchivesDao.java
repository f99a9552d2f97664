/*
 * Builds and runs Hibernate HQL queries over archive records, archive catalogs, catalog permission
 * rows, borrow requests and borrow process steps, all through the session passed to the
 * constructor. Most searches come in pairs: one returns a filtered, sorted and paged list, and its
 * count twin builds the same WHERE clause under count(...) so callers can show a total for the
 * same filters; the two must be edited together. An optional filter is added only when its input
 * is non-blank, and the same test later decides whether its parameter is bound, because Hibernate
 * fails when a named parameter is bound but absent or present but unbound. Catalog permissions
 * live in a comma-separated userIds string, which the permission methods match by substring and
 * edit by string replacement.
 */
package com.e3.model.archives;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.ArchivesBase;
import com.e3.orm.e3.ArchivesBorrow;
import com.e3.orm.e3.ArchivesBorrowProcess;
import com.e3.orm.e3.ArchivesCatalog;
import com.e3.orm.e3.ArchivesCatalogPower;
import com.e3.pubsub.Sort;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Besides two date formatters it holds no state of its own; every method works on the inherited
 * session, so reads and writes here take part in whatever the caller is doing with that session.
 */
public class ArchivesDao extends ProxyDao {
	/**
	 * Formats the current time into HQL string literals in searchArchives, the borrow list queries
	 * and getArchivesWithRightById, so those comparisons against invalidDate and deadline are made
	 * against text with second precision.
	 */
	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");

	// 生成排序子句，排序字段须为属性名，排序方式须为asc或desc
	private static String orderBy(String prefix, Sort sort) {
		// sort must not be null; every caller in this class checks sort != null before calling.
		// The prefix qualifies the sort field with a query alias, "b." in the borrow list query
		// and "" everywhere else.
		return orderBy(prefix, sort.getSortName(), sort.getSortType());
	}

	public ArchivesDao(Session session) {
		// The session is kept by ProxyDao and every query in this class runs against it.
		super(session);
	}
	/**
	 * 根据名称（以及文件库）搜索档案
	 * @throws Exception 
	 * */
	public List<ArchivesBase> selectArchivesByName(String fname, String archivesCatalog) throws Exception {
		// "where 1=1" lets each optional filter be appended the same way as " and ...", whatever
		// combination of filters is present.
		StringBuffer hql = new StringBuffer("from ArchivesBase where 1=1");
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and fname like :fname");
		}
		if (StringUtils.isNotBlank(archivesCatalog)) {
			hql.append(" and archivesCatalog=:archivesCatalog");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(fname)) {
			// The name is wrapped in % on both sides so like matches it anywhere in fname; for
			// example "plan" matches "yearly plan review".
			query.setString("fname", "%" + fname + "%");
		}
		if (StringUtils.isNotBlank(archivesCatalog)) {
			query.setString("archivesCatalog", archivesCatalog);
		}
		// With both inputs blank no condition is added and every archive record is returned,
		// including records with isDel set.
		return query.list();
	}
	/**
	 * 获取档案权限
	 * @param userId
	 * @param archivesCatalog
	 * @return
	 * @throws Exception
	 */
	public ArchivesCatalog getParentCalalogPower(String userId, ArchivesCatalog archivesCatalog) throws Exception{
		// A parentId of "-1" marks a root catalog; a root is returned only when its userIds
		// contains userId, otherwise null. parentId must not be null, because equals is called on
		// it.
		if(archivesCatalog.getParentId().equals("-1")){
			if(archivesCatalog.getUserIds() != null && 
					archivesCatalog.getUserIds().contains(userId)){
				return archivesCatalog;
			}else{
				return null; 
			}
		}else{
			// For a non-root catalog the starting catalog itself is not tested; the walk starts at
			// its parent, loaded by fid.
			StringBuffer hql = new StringBuffer("from ArchivesCatalog where 1=1 and fid=:fid");
			Query query = session.createQuery(hql.toString());
			query.setString("fid", archivesCatalog.getParentId());
			// Reassigning the parameter means that a missing parent, where uniqueResult gives
			// null, skips the checks below and ends the walk with null.
			archivesCatalog = (ArchivesCatalog)query.uniqueResult();
			if(null != archivesCatalog){
				if(archivesCatalog.getUserIds() != null && archivesCatalog.getUserIds().contains(userId)){
					return archivesCatalog;
				}else{
					// Recurses upward until it reaches a catalog that lists the user, a root that
					// does not, or a missing parent. Example: chain C -> B -> A with A the root;
					// starting at C, B is tested first and returned if it lists the user,
					// otherwise the call on B loads A and returns A or null.
					archivesCatalog = getParentCalalogPower(userId,archivesCatalog);
				}
			}
		}
		return archivesCatalog;
	}
	/**
	 * 获取子分类权限
	 * @param userId
	 * @param catalog
	 * @return
	 * @throws Exception
	 */
	public List<String> getChildCalalogPower(String userId, ArchivesCatalog catalog) throws Exception{
		// Only direct children of catalog are examined, and only their fids are returned; a child
		// matches when userId occurs anywhere in its userIds string.
		StringBuffer hql = new StringBuffer(" select fid from ArchivesCatalog where parentId=:parentId and userIds like :userId");
		Query query = session.createQuery(hql.toString());
		query.setString("parentId", catalog.getFid());
		query.setString("userId", "%" + userId + "%");
		return query.list();
	}
	
	/**
	 * 递归清除子分类中该用户的权限
	 * @param result
	 * @param userId
	 * @param catalog
	 * @return
	 * @throws Exception
	 */
	public Map<String, ArchivesCatalog> clearChildCalalogPowerWithUserId(Map<String, ArchivesCatalog> result,String userId, ArchivesCatalog catalog) throws Exception{
		// Walks every descendant of catalog depth first and removes userId from each one's
		// userIds, collecting the changed catalogs in result keyed by fid. Nothing is written to
		// the database here; the changes are only returned through result.
		StringBuffer hql = new StringBuffer(" from ArchivesCatalog where parentId=:parentId");
		Query query = session.createQuery(hql.toString());
		query.setString("parentId", catalog.getFid());
		List<ArchivesCatalog> list = query.list();
		for(ArchivesCatalog archivesCatalog : list){
			// trimToEmpty lets catalogs with a null userIds be skipped instead of reaching
			// formatUserIds.
			if(StringUtils.trimToEmpty(archivesCatalog.getUserIds()).contains(userId)){
				// When an earlier call already stored this fid in result, the removal is applied
				// to the stored copy's userIds, so removing several users in successive calls with
				// one map leaves all of those removals on a single entry.
				if(result != null && result.keySet().contains(archivesCatalog.getFid())){
					archivesCatalog.setUserIds(formatUserIds(
							result.get(archivesCatalog.getFid()).getUserIds(), userId));
					result.put(archivesCatalog.getFid(), archivesCatalog);
				}else{
					archivesCatalog.setUserIds(formatUserIds(archivesCatalog.getUserIds(), userId));
					// result must not be null on this path, because put is called on it.
					result.put(archivesCatalog.getFid(), archivesCatalog);
				}
			}
			// The recursion runs for every child, matched or not, so the user is also cleared from
			// deeper catalogs under a catalog that never listed them.
			clearChildCalalogPowerWithUserId(result, userId, archivesCatalog);
		}
		return result;
	}

	public void updateArchivesCatalog(ArchivesCatalog archivesCatalog){
		// update reattaches the given catalog to the session; its row is written when the session
		// flushes.
		session.update(archivesCatalog);
	}
	/**
	 * 复制分类对象
	 * @param catalog
	 * @return
	 */
	public ArchivesCatalog cloneCatalog(ArchivesCatalog catalog) {
		// The copy is a new instance the session has never seen; it carries only the properties
		// set below, and any other property keeps its default.
		ArchivesCatalog c = new ArchivesCatalog();
		c.setCreateDate(catalog.getCreateDate());
		c.setFid(catalog.getFid());
		c.setFmemo(catalog.getFmemo());
		c.setFname(catalog.getFname());
		c.setIsDel(catalog.getIsDel());
		c.setIsFixed(catalog.getIsFixed());
		c.setParentId(catalog.getParentId());
		c.setUserIds(catalog.getUserIds());
		return c;
	}
	
	/**
	 * 格式化userIds
	 * @param userIds
	 * @param userId
	 * @return
	 */
	public String formatUserIds(String userIds, String userId){
		// userIds must not be null. With a comma present, a trailing userId is removed together
		// with the comma before it, and one in any other position with the comma after it: from
		// "u1,u2,u3", removing "u3" gives "u1,u2", removing "u1" gives "u2,u3" and removing "u2"
		// gives "u1,u3".
		if(userIds.indexOf(",")>-1){
			if(userIds.endsWith(userId)){
				userIds = userIds.replace(new StringBuilder(",").append(userId).toString(), "");
			}else{
				userIds = userIds.replace(new StringBuilder(userId).append(",").toString(), "");
			}
		}else{
			// A list holding a single id loses it entirely, so "u1" minus "u1" becomes the empty
			// string.
			userIds = userIds.replace(userId, "");
		}
		return userIds;
	}
	/**
	 * 根据名称（以及所属分类）搜索档案记录数
	 * @throws Exception 
	 * */
	public Integer getArchivesCountByName(String fname, String archivesCatalog) throws Exception {
		// Applies the same filters as selectArchivesByName, so both methods must change together
		// to keep list and total in agreement.
		StringBuffer hql = new StringBuffer("select count(fid) from ArchivesBase where 1=1");
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and fname like :fname");
		}
		if (StringUtils.isNotBlank(archivesCatalog)) {
			hql.append(" and archivesCatalog=:archivesCatalog");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(fname)) {
			query.setString("fname", "%" + fname + "%");
		}
		if (StringUtils.isNotBlank(archivesCatalog)) {
			query.setString("archivesCatalog", archivesCatalog);
		}
		return (Integer) query.uniqueResult();
	}

	public List<ArchivesCatalog> getArchivesCatalogByParentId(String pid, String userId, Sort sort, int startRow,
			int maxRow) {
		// A blank pid lists every catalog. startRow is a zero-based offset and maxRow the page
		// size; for example startRow 20 with maxRow 10 returns the third page of ten.
		StringBuffer hql = new StringBuffer("from ArchivesCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(pid)) {
			hql.append(" and parentId=:parentId");
		}
		if (sort != null) {
			hql.append(orderBy("", sort));
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(pid)) {
			query.setString("parentId", pid);
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<ArchivesCatalog> resultList = query.list();
		return resultList;
	}

	public int getArchivesCatalogCountByParentId(String pid) {
		StringBuffer hql = new StringBuffer("select count(*) from ArchivesCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(pid)) {
			hql.append(" and parentId=:parentId");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(pid)) {
			query.setString("parentId", pid);
		}
		// Parsing toString works whether Hibernate returns the count as an Integer or a Long; a
		// null result counts as 0.
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	public List<ArchivesCatalog> getRootArchivesCatalogByManagerPower(String userId, Sort sort, int startRow,
			int maxRow) {
		// No parentId condition is applied: any catalog whose userIds contains userId as a
		// substring matches, and a blank userId lists every catalog.
		StringBuffer hql = new StringBuffer("from ArchivesCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userIds like :userId");
		}
		if (sort != null) {
			hql.append(orderBy("", sort));
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", "%" + userId + "%");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<ArchivesCatalog> resultList = query.list();
		return resultList;
	}

	/**
	 * Count twin of the paged overload above, applying the same userIds condition without sort or
	 * paging.
	 */
	public int getRootArchivesCatalogCountByManagerPower(String userId) {
		StringBuffer hql = new StringBuffer("select count(*) from ArchivesCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userIds like :userId");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", "%" + userId + "%");
		}
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * Same query as the paged overload with the same name, but without firstResult and maxResults,
	 * so every match is returned.
	 */
	public List<ArchivesCatalog> getRootArchivesCatalogByManagerPower(String userId, Sort sort) {
		StringBuffer hql = new StringBuffer("from ArchivesCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userIds like :userId");
		}
		if (sort != null) {
			hql.append(orderBy("", sort));
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", "%" + userId + "%");
		}
		List<ArchivesCatalog> resultList = query.list();
		return resultList;
	}

	// 定时发布文档
	public void deployArchives() {
		// Each record in state 3 whose deployDate has already passed moves to state 1, and its
		// deployDate is reset to the moment of this run.
		StringBuffer hql = new StringBuffer("update ArchivesBase");
		hql.append(" set deployDate=:deployDate,ArchivesState=1");
		hql.append(" where deployDate<:deployDate and ArchivesState=3");
		Query query = session.createQuery(hql.toString());
		// One timestamp is bound once and used both in the set and in the comparison, so every
		// updated row gets the same deployDate. A bulk executeUpdate goes straight to the database
		// and does not change entities this session has already loaded.
		query.setTimestamp("deployDate", new Date());
		query.executeUpdate();
	}

	/**
	 * 后台管理员搜索档案记录
	 * 
	 * @param archivesCatalog
	 * @param searchName
	 * @param ArchivesState
	 * @param isDraft
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	public List<ArchivesBase> searchArchivesByManager(String archivesCatalog, String searchName, String ArchivesState,
			Boolean isDraft, Sort sort, int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer("from ArchivesBase");
		// Only records with isDel=0 are listed; the catalog filter is an exact match and
		// searchName matches anywhere in fname.
		hql.append(" where isDel=0");
		if (StringUtils.isNotBlank(archivesCatalog)) {
			hql.append(" and archivesCatalog=:archivesCatalog");
		}
		if (StringUtils.isNotBlank(searchName)) {
			hql.append(" and fname like :searchName");
		}
		if (sort != null) {
			hql.append(orderBy("", sort));
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(archivesCatalog)) {
			query.setString("archivesCatalog", archivesCatalog);
		}
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<ArchivesBase> resultList = query.list();
		return resultList;
	}

	/**
	 * 统计
	 * 
	 * @param archivesCatalog
	 * @param searchName
	 * @param ArchivesState
	 * @param isDraft
	 * @return
	 */
	public int searchArchivesByManagerCount(String archivesCatalog, String searchName, String ArchivesState,
			Boolean isDraft) {
		// Mirrors the where clause of searchArchivesByManager without sort or paging; keep both in
		// step.
		StringBuffer hql = new StringBuffer("select count(fid) from ArchivesBase");
		hql.append(" where isDel=0");
		if (StringUtils.isNotBlank(archivesCatalog)) {
			hql.append(" and archivesCatalog=:archivesCatalog");
		}
		if (StringUtils.isNotBlank(searchName)) {
			hql.append(" and fname like :searchName");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(archivesCatalog)) {
			query.setString("archivesCatalog", archivesCatalog);
		}
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * 校验档案文档编号
	 * 
	 * @param ArchivesNumber
	 * @param ArchivesId
	 * @return
	 */
	public int checkArchivesNumber(String ArchivesNumber, String ArchivesId) {
		// Counts other live records that already use this fnum. Passing ArchivesId excludes that
		// record, so editing a record does not collide with its own number; a result above 0 means
		// the number is taken.
		StringBuffer hql = new StringBuffer("select count(fid) from ArchivesBase");
		hql.append(" where fnum=:fnum and isDel=0");
		if (StringUtils.isNotBlank(ArchivesId)) {
			hql.append(" and fid<>:fid");
		}
		Query query = session.createQuery(hql.toString());
		query.setString("fnum", ArchivesNumber);
		if (StringUtils.isNotBlank(ArchivesId)) {
			query.setString("fid", ArchivesId);
		}
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * Rebuilds a comma list of integers, e.g. " 1, 3" becomes "1,3". Every part goes through
	 * parseInt, so only integer text reaches the HQL; a non-numeric or empty part, as in "1,,3",
	 * throws NumberFormatException.
	 */
	private String toStateList(String states) {
		StringBuilder sb = new StringBuilder();
		for (String s : states.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Integer.parseInt(s.trim()));
		}
		return sb.toString();
	}

	/**
	 * Returns every catalog, with no filter and no order.
	 */
	public List<ArchivesCatalog> searchAllArchivesCatalog() {
		StringBuffer hql = new StringBuffer("from ArchivesCatalog");
		Query query = session.createQuery(hql.toString());
		return query.list();
	}

	/**
	 * 获取分类的权限设置
	 * 
	 * @param catalogId
	 * @return
	 */
	public List<ArchivesCatalogPower> searchArchivesCatalogPower(String catalogId) {
		// Matches permission rows on their catalogId property.
		StringBuffer hql = new StringBuffer("from ArchivesCatalogPower");
		hql.append(" where catalogId=:catalogId");
		Query query = session.createQuery(hql.toString());
		query.setString("catalogId", catalogId);
		return query.list();
	}

	/**
	 * 获取权限
	 * 
	 * @param archivesCatalog
	 * @param powerType
	 */
	public ArchivesCatalogPower searchArchivesCatalogPower(String archivesCatalog, int powerType) throws Exception {
		StringBuffer hql = new StringBuffer("from ArchivesCatalogPower");
		hql.append(" where archivesCatalog=:archivesCatalog");
		hql.append(" and powerType=:powerType");
		Query query = session.createQuery(hql.toString());
		query.setString("archivesCatalog", archivesCatalog);
		query.setInteger("powerType", powerType);
		List<ArchivesCatalogPower> list = query.list();
		// When several rows match, only the first one in query order is returned; null when none
		// match.
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 获取权限
	 * 
	 * @param archivesCatalog
	 * @param powerType
	 * @param userId
	 */
	public ArchivesCatalogPower searchArchivesCatalogPower(String archivesCatalog, int powerType, String userId)
			throws Exception {
		StringBuffer hql = new StringBuffer("from ArchivesCatalogPower");
		hql.append(" where catalogId=:archivesCatalog");
		hql.append(" and powerType=:powerType");
		// A row applies when the user's id occurs in its userIds or when isAll=1 makes it cover
		// every user.
		hql.append(" and (userIds like :userId or isAll=1)");
		Query query = session.createQuery(hql.toString());
		query.setString("archivesCatalog", archivesCatalog);
		query.setInteger("powerType", powerType);
		query.setString("userId", "%" + userId + "%");
		List<ArchivesCatalogPower> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 普通管理员 搜索档案文档
	 * 
	 * @param archivesCatalog
	 * @param searchName
	 * @param ArchivesNumber
	 * @param ArchivesState
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	public List<ArchivesBase> searchArchivesByPower(String userId, String archivesCatalog, String searchName,
			String ArchivesNumber, String startDate, String endDate, String ArchivesState, Sort sort, Integer startRow,
			Integer maxRow) {
		StringBuffer hql = new StringBuffer("from ArchivesBase");
		hql.append(" where 1=1");
		// 过滤没有权限的分类
		hql.append(" and archivesCatalog not in");
		hql.append(" (select archivesCatalog from ArchivesCatalogPower");
		hql.append(" where (userIds like :userId or isAll=1) and powerType=1)");
		// ArchivesState is required: when it is blank no query runs and null is returned, while
		// searchArchivesByPowerCount returns 0 for the same input.
		if (StringUtils.isNotBlank(ArchivesState)) {
			hql.append(" and ArchivesState in (").append(toStateList(ArchivesState)).append(")");
			if (StringUtils.isNotBlank(archivesCatalog)) {
				hql.append(" and archivesCatalog=:archivesCatalog");
			}
			if (StringUtils.isNotBlank(searchName)) {
				hql.append(" and fname like :searchName");
			}
			if (StringUtils.isNotBlank(ArchivesNumber)) {
				hql.append(" and ArchivesNumber like :archivesNumber");
			}
			// Date bounds are inclusive whole days: the start gets " 00:00:00" appended and the
			// end " 23:59:59", so the same date given as both covers that entire day; the appended
			// times assume date-only text.
			if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
				hql.append(" and (deployDate>=:startDate");
				hql.append(" and deployDate<=:endDate)");
			} else if (StringUtils.isNotBlank(startDate)) {
				hql.append(" and deployDate>=:startDate");
			} else if (StringUtils.isNotBlank(endDate)) {
				hql.append(" and deployDate<=:endDate");
			}
			if (sort != null) {
				hql.append(orderBy("", sort));
			}
			Query query = session.createQuery(hql.toString());
			// userId is bound every time because the permission subquery always uses it.
			query.setString("userId", "%" + userId + "%");
			if (StringUtils.isNotBlank(archivesCatalog)) {
				query.setString("archivesCatalog", archivesCatalog);
			}
			if (StringUtils.isNotBlank(searchName)) {
				query.setString("searchName", "%" + searchName + "%");
			}
			if (StringUtils.isNotBlank(ArchivesNumber)) {
				query.setString("archivesNumber", "%" + ArchivesNumber + "%");
			}
			if (StringUtils.isNotBlank(startDate)) {
				query.setString("startDate", startDate + " 00:00:00");
			}
			if (StringUtils.isNotBlank(endDate)) {
				query.setString("endDate", endDate + " 23:59:59");
			}
			// Paging applies only when startRow is given; otherwise every match is returned.
			if (startRow != null) {
				query.setFirstResult(startRow);
				query.setMaxResults(maxRow);
			}
			List<ArchivesBase> resultList = query.list();
			return resultList;
		} else {
			return null;
		}
	}

	public int searchArchivesByPowerCount(String userId, String archivesCatalog, String searchName,
			String ArchivesNumber, String startDate, String endDate, String ArchivesState) {
		// Count twin of searchArchivesByPower with the same clauses and the same blank-state rule;
		// keep both in step.
		StringBuffer hql = new StringBuffer("select count(fid) from ArchivesBase");
		hql.append(" where 1=1");
		// 过滤没有权限的分类
		hql.append(" and archivesCatalog not in");
		hql.append(" (select archivesCatalog from ArchivesCatalogPower");
		hql.append(" where (userIds like :userId or isAll=1) and powerType=1)");
		if (StringUtils.isNotBlank(ArchivesState)) {
			hql.append(" and ArchivesState in (").append(toStateList(ArchivesState)).append(")");
			if (StringUtils.isNotBlank(archivesCatalog)) {
				hql.append(" and archivesCatalog=:archivesCatalog");
			}
			if (StringUtils.isNotBlank(searchName)) {
				hql.append(" and fname like :searchName");
			}
			if (StringUtils.isNotBlank(ArchivesNumber)) {
				hql.append(" and ArchivesNumber like :archivesNumber");
			}
			if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
				hql.append(" and (deployDate>=:startDate");
				hql.append(" and deployDate<=:endDate)");
			} else if (StringUtils.isNotBlank(startDate)) {
				hql.append(" and deployDate>=:startDate");
			} else if (StringUtils.isNotBlank(endDate)) {
				hql.append(" and deployDate<=:endDate");
			}
			Query query = session.createQuery(hql.toString());
			query.setString("userId", "%" + userId + "%");
			if (StringUtils.isNotBlank(archivesCatalog)) {
				query.setString("archivesCatalog", archivesCatalog);
			}
			if (StringUtils.isNotBlank(searchName)) {
				query.setString("searchName", "%" + searchName + "%");
			}
			if (StringUtils.isNotBlank(ArchivesNumber)) {
				query.setString("archivesNumber", "%" + ArchivesNumber + "%");
			}
			if (StringUtils.isNotBlank(startDate)) {
				query.setString("startDate", startDate + " 00:00:00");
			}
			if (StringUtils.isNotBlank(endDate)) {
				query.setString("endDate", endDate + " 23:59:59");
			}
			Object obj = query.uniqueResult();
			if (obj != null) {
				return Integer.parseInt(obj.toString());
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * 全文检索
	 * 
	 * @param userId
	 * @param archivesCatalog
	 * @param searchName
	 * @param ArchivesNumber
	 * @param ArchivesState
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	public List<ArchivesBase> searchArchives(String userId, String archivesCatalog, String searchName,
			String ArchivesNumber, String startDate, String endDate, String ArchivesState, Sort sort, int startRow,
			int maxRow) {
		StringBuffer hql = new StringBuffer("from ArchivesBase");
		// Searches only records with isDel=0 and status 1 that either never expire or whose
		// invalidDate is not earlier than now.
		hql.append(" where isDel=0 and status = 1" + " and (hasInvalid = 0 or (hasInvalid = 1 and invalidDate >= '"
				+ df.format(new Date()) + "'))");
		// With neither a name nor a number, results are limited to the given catalog; once either
		// is given, the search spans every catalog.
		if (StringUtils.isBlank(searchName) && StringUtils.isBlank(ArchivesNumber)) {
			hql.append(" and archivesCatalog=:archivesCatalog");
		}
		if (StringUtils.isNotBlank(searchName)) {
			hql.append(" and fname like :searchName");
		}
		if (StringUtils.isNotBlank(ArchivesNumber)) {
			hql.append(" and fnum like :archivesNumber");
		}
		if (sort != null) {
			hql.append(orderBy("", sort));
		}
		Query query = session.createQuery(hql.toString());
		// Uses the same test as the clause above, so archivesCatalog is bound exactly when it
		// appears in the query.
		if (StringUtils.isBlank(searchName) && StringUtils.isBlank(ArchivesNumber)) {
			query.setString("archivesCatalog", archivesCatalog);
		}
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(ArchivesNumber)) {
			query.setString("archivesNumber", "%" + ArchivesNumber + "%");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<ArchivesBase> resultList = query.list();
		return resultList;
	}
	
	public int searchArchivesCount(String userId, String archivesCatalog, String searchName,
			String ArchivesNumber, String startDate, String endDate, String ArchivesState) {
		// Count twin of searchArchives with the same clauses and the same catalog rule; keep both
		// in step.
		StringBuffer hql = new StringBuffer("select count(fid) from ArchivesBase");
		hql.append(" where isDel=0 and status = 1" + " and (hasInvalid = 0 or (hasInvalid = 1 and invalidDate >= '"
				+ df.format(new Date()) + "'))");
		if (StringUtils.isBlank(searchName) && StringUtils.isBlank(ArchivesNumber)) {
			hql.append(" and archivesCatalog=:archivesCatalog");
		}
		if (StringUtils.isNotBlank(searchName)) {
			hql.append(" and fname like :searchName");
		}
		if (StringUtils.isNotBlank(ArchivesNumber)) {
			hql.append(" and fnum like :archivesNumber");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isBlank(searchName) && StringUtils.isBlank(ArchivesNumber)) {
			query.setString("archivesCatalog", archivesCatalog);
		}
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(ArchivesNumber)) {
			query.setString("archivesNumber", "%" + ArchivesNumber + "%");
		}
		Object obj = query.uniqueResult();
		if(obj != null){
			return Integer.parseInt(obj.toString());
		}else{
			return 0;
		}
	}

	/**
	 * 根据Id获取档案文档
	 * 
	 * @param ArchivesId
	 * @return
	 */
	public ArchivesBase getArchivesById(String ArchivesId) {
		// Takes the first element of list() rather than calling uniqueResult, so a repeated fid
		// gives the first row instead of an exception; null when none. isDel is not checked, so
		// deleted records are returned too.
		StringBuffer hql = new StringBuffer("from ArchivesBase");
		hql.append(" where fid=:fid");
		Query query = session.createQuery(hql.toString());
		query.setString("fid", ArchivesId);
		List<ArchivesBase> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据分类获取子数据文档数量
	 * 
	 * @param archivesCatalog
	 * @return
	 */
	public int checkChildArchives(String archivesCatalog) {
		// Counts live records whose catalog equals the argument; records in its child catalogs are
		// not included.
		StringBuffer hql = new StringBuffer("select count(fid) from ArchivesBase");
		hql.append(" where isDel = 0 and archivesCatalog=:archivesCatalog");
		Query query = session.createQuery(hql.toString());
		query.setString("archivesCatalog", archivesCatalog);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * 获取借阅记录
	 * 
	 * @param map
	 * @param startRow
	 * @param maxRow
	 * @param sort
	 * @return
	 */
	public List<ArchivesBorrow> getArchivesBorrowList(Map map, Integer startRow, Integer maxRow, Sort sort) {
		// startDate, endDate, dStartDate, dEndDate, the four status flags and type must be present
		// and non-null, since equals is called on them directly; fnum, fname and keywords may be
		// absent or null.
		String userId = (String) map.get("userId");
		String type = (String) map.get("type");
		String fnum = (String) map.get("fnum");
		String fname = (String) map.get("fname");
		String keywords = (String) map.get("keywords");
		String startDate = (String) map.get("startDate");
		String endDate = (String) map.get("endDate");
		String dStartDate = (String) map.get("dStartDate");
		String dEndDate = (String) map.get("dEndDate");
		String isProcessing = (String) map.get("isProcessing");
		String isProcessSuccess = (String) map.get("isProcessSuccess");
		String isProcessFail = (String) map.get("isProcessFail");
		String isReturn = (String) map.get("isReturn");
		String isDeadline = (String) map.get("isDeadline");
		StringBuffer hql = new StringBuffer("from ArchivesBorrow b where b.isDel = 0 ");
		// Filters on the borrowed archive's own fields use a correlated count subquery per borrow
		// row, joining b.archivesId to ArchivesBase.fid.
		if (fnum != null && !fnum.equals("")) {
			hql.append(
					" and (select count(a.fid) from ArchivesBase a where a.fid = b.archivesId and a.fnum like :fnum)>0 ");
		}
		if (fname != null && !fname.equals("")) {
			hql.append(" and (select count(a.fid) from ArchivesBase a where a.fid =  b.archivesId and a.fname like :fname)>0 ");
		}

		if (keywords != null && !keywords.equals("")) {
			hql.append(" and (select count(a.fid) from ArchivesBase a where a.fid =  b.archivesId and a.keywords like :keywords)>0 ");
		}
		if (!startDate.equals("")) {
			hql.append(" and createDate >= :startDate ");
		}
		if (!endDate.equals("")) {
			hql.append(" and createDate <= :endDate ");
		}
		if (!dStartDate.equals("")) {
			hql.append(" and deadline >= :dStartDate ");
		}
		if (!dEndDate.equals("")) {
			hql.append(" and deadline <= :dEndDate ");
		}
		StringBuffer statuses = new StringBuffer();
		/*
		 * 待处理 isProcessing 处理成功 isProcessSuccess 处理失败 isProcessFail 已归还 isReturn
		 * 过期未归还 isDeadline
		 */
		if (isProcessing.equals("true")) {
			// Each selected flag appends a comma and a status code: processing 1, success 2,
			// failure 3, returned 4; processing plus returned gives ",1,4".
			statuses.append(",1");
		}
		if (isProcessSuccess.equals("true")) {
			statuses.append(",2");
		}
		if (isProcessFail.equals("true")) {
			statuses.append(",3");
		}
		if (isReturn.equals("true")) {
			statuses.append(",4");
		}
		// A length above 1 means at least one flag was set; substring(1) drops the leading comma,
		// then a one-character result such as "2" becomes an equality and a longer one such as
		// "1,4" an in list.
		if (statuses.length() > 1) {
			String status = statuses.substring(1);
			if (status.length() == 1) {
				hql.append(" and currentStatus =" + status + "");
			} else {
				hql.append(" and currentStatus in (" + status + ") ");
			}

		}

		// Records whether the chosen type added :userId, so that userId is bound only when the
		// query uses it.
		boolean hasUserId = false;
		// toProcess keeps borrows with a live process step assigned to the user going from status
		// 1 to 0; processed, steps from 1 to above 1; toReturn, the user's own borrows in status 4
		// or in status 2 past the deadline; searchProcess, every borrow the user started. Any
		// other type adds no user condition.
		if (type.equals("toProcess")) {
			hql.append(" and  b.fid in (select c.borrowId from ArchivesBorrowProcess c where c.isDel = 0");
			hql.append(" and c.transactor=:userId and c.fromStatus = " + 1 + " and c.toStatus = 0 )");
			hasUserId = true;
		} else if (type.equals("processed")) {
			hql.append(" and  b.fid in (select c.borrowId from ArchivesBorrowProcess c where c.isDel = 0");
			hql.append(" and c.transactor=:userId and c.fromStatus = " + 1 + " and c.toStatus > 1 )");
			hasUserId = true;
		} else if (type.equals("toReturn")) {
			hql.append(" and ( b.currentStatus = 4 or (b.currentStatus=2 and b.deadline < '"
					+ df.format(new Date()) + "'))");
			hql.append(" and b.initor = :userId ");
			hasUserId = true;
		} else if (type.equals("searchProcess")) {
			hql.append(" and b.initor = :userId ");
			hasUserId = true;
		}
		if (sort != null) {
			// The "b." prefix qualifies the sort field with the borrow alias.
			hql.append(orderBy("b.", sort));
		}
		Query query = session.createQuery(hql.toString());
		if (fnum != null && !fnum.equals("")) {
			query.setString("fnum", "%" + fnum + "%");
		}
		if (fname != null && !fname.equals("")) {
			query.setString("fname", "%" + fname + "%");
		}
		if (keywords != null && !keywords.equals("")) {
			query.setString("keywords", "%" + keywords + "%");
		}
		if (!startDate.equals("")) {
			query.setString("startDate", startDate + " 00:00:00");
		}
		if (!endDate.equals("")) {
			query.setString("endDate", endDate + " 23:59:59");
		}
		if (!dStartDate.equals("")) {
			query.setString("dStartDate", dStartDate + " 00:00:00");
		}
		if (!dEndDate.equals("")) {
			query.setString("dEndDate", dEndDate + " 23:59:59");
		}
		if (hasUserId) {
			query.setString("userId", userId);
		}
		// Paging applies only when startRow is given; otherwise every match is returned.
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		List<ArchivesBorrow> list = query.list();
		return list;
	}

	/**
	 * 获取借阅记录数量
	 * 
	 * @param map
	 * @return
	 */
	public int getArchivesBorrowListCount(Map map) {
		String userId = (String) map.get("userId");
		String type = (String) map.get("type");
		String fnum = (String) map.get("fnum");
		String fname = (String) map.get("fname");
		String keywords = (String) map.get("keywords");
		String startDate = (String) map.get("startDate");
		String endDate = (String) map.get("endDate");
		String dStartDate = (String) map.get("dStartDate");
		String dEndDate = (String) map.get("dEndDate");
		String isProcessing = (String) map.get("isProcessing");
		String isProcessSuccess = (String) map.get("isProcessSuccess");
		String isProcessFail = (String) map.get("isProcessFail");
		String isReturn = (String) map.get("isReturn");
		String isDeadline = (String) map.get("isDeadline");
		// Count twin of getArchivesBorrowList with the same map keys and clauses but no sort or
		// paging; keep both in step.
		StringBuffer hql = new StringBuffer("select count(b.fid) from ArchivesBorrow b where b.isDel = 0  ");
		if (fnum != null && !fnum.equals("")) {
			hql.append(
					" and (select count(a.fid) from ArchivesBase a where a.fid = b.archivesId and a.fnum like :fnum)>0 ");
		}
		if (fname != null && !fname.equals("")) {
			hql.append(" and (select count(a.fid) from ArchivesBase a where a.fid =  b.archivesId and a.fname like :fname)>0 ");
		}

		if (keywords != null && !keywords.equals("")) {
			hql.append(" and (select count(a.fid) from ArchivesBase a where a.fid =  b.archivesId and a.keywords like :keywords)>0 ");
		}
		if (!startDate.equals("")) {
			hql.append(" and createDate >= :startDate ");
		}
		if (!endDate.equals("")) {
			hql.append(" and createDate <= :endDate ");
		}
		if (!dStartDate.equals("")) {
			hql.append(" and deadline >= :dStartDate ");
		}
		if (!dEndDate.equals("")) {
			hql.append(" and deadline <= :dEndDate ");
		}
		StringBuffer statuses = new StringBuffer();
		/*
		 * 待处理 isProcessing 处理成功 isProcessSuccess 处理失败 isProcessFail 已归还 isReturn
		 * 过期未归还 isDeadline
		 */
		if (isProcessing.equals("true")) {
			statuses.append(",1");
		}
		if (isProcessSuccess.equals("true")) {
			statuses.append(",2");
		}
		if (isProcessFail.equals("true")) {
			statuses.append(",3");
		}
		if (isReturn.equals("true")) {
			statuses.append(",4");
		}
		if (statuses.length() > 1) {
			String status = statuses.substring(1);
			if (status.length() == 1) {
				hql.append(" and currentStatus =" + status + "");
			} else {
				hql.append(" and currentStatus in (" + status + ") ");
			}

		}

		boolean hasUserId = false;
		if (type.equals("toProcess")) {
			hql.append(" and  b.fid in (select c.borrowId from ArchivesBorrowProcess c where c.isDel = 0");
			hql.append(" and c.transactor=:userId and c.fromStatus = " + 1 + " and c.toStatus = 0 )");
			hasUserId = true;
		} else if (type.equals("processed")) {
			hql.append(" and  b.fid in (select c.borrowId from ArchivesBorrowProcess c where c.isDel = 0");
			hql.append(" and c.transactor=:userId and c.fromStatus = " + 1 + " and c.toStatus > 1 )");
			hasUserId = true;
		} else if (type.equals("toReturn")) {
			hql.append(" and ( b.currentStatus = 4 or (b.currentStatus=2 and b.deadline < '"
					+ df.format(new Date()) + "'))");
			hql.append(" and b.initor = :userId ");
			hasUserId = true;
		} else if (type.equals("searchProcess")) {
			hql.append(" and b.initor = :userId ");
			hasUserId = true;
		}
		Query query = session.createQuery(hql.toString());
		if (fnum != null && !fnum.equals("")) {
			query.setString("fnum", "%" + fnum + "%");
		}
		if (fname != null && !fname.equals("")) {
			query.setString("fname", "%" + fname + "%");
		}
		if (keywords != null && !keywords.equals("")) {
			query.setString("keywords", "%" + keywords + "%");
		}
		if (!startDate.equals("")) {
			query.setString("startDate", startDate + " 00:00:00");
		}
		if (!endDate.equals("")) {
			query.setString("endDate", endDate + " 23:59:59");
		}
		if (!dStartDate.equals("")) {
			query.setString("dStartDate", dStartDate + " 00:00:00");
		}
		if (!dEndDate.equals("")) {
			query.setString("dEndDate", dEndDate + " 23:59:59");
		}
		if (hasUserId) {
			query.setString("userId", userId);
		}
		int count = (Integer) query.uniqueResult();
		return count;
	}

	/**
	 * 保存
	 */
	public void saveArchivesBorrow(ArchivesBorrow borrow) {
		// saveOrUpdate inserts a borrow that is not yet persisted and updates one that already is,
		// as Hibernate decides from its identifier.
		session.saveOrUpdate(borrow);
	}

	public ArchivesBorrow getArchivesBorrow(String fid) {
		// session.get returns null when no borrow has that fid.
		return (ArchivesBorrow) session.get(ArchivesBorrow.class, fid);
	}

	public int getArchivesBorrowByArchivesId(String archivesId) {
		// Counts live borrows of one archive record, whatever their status.
		String hqlString = "select count(*) from ArchivesBorrow where isDel = 0 and archivesId = :archivesId";
		int count = 0;
		count = (Integer) session.createQuery(hqlString).setString("archivesId", archivesId).uniqueResult();
		return count;
	}

	public ArchivesBorrowProcess getArchivesBorrowProcess(String fid) {
		return (ArchivesBorrowProcess) session.get(ArchivesBorrowProcess.class, fid);
	}

	public List<ArchivesBorrowProcess> getArchivesBorrowProcessList(String borrowId) {
		// Returns every process step of the borrow, newest first, deleted steps included.
		String hql = "from ArchivesBorrowProcess where borrowId = :borrowId" + " order by createDate desc";
		Query query = session.createQuery(hql);
		query.setString("borrowId", borrowId);
		return query.list();
	}

	// 根据档案id和user的id获取最近一条当前有效借阅记录
	public ArchivesBorrow getArchivesWithRightById(String archivesId, String userId) {
		// Returns the newest live borrow of this record by this user in status 2 whose deadline is
		// after now, or null when there is none.
		String hqlString = "from ArchivesBorrow " + " where isDel = 0 and archivesId = :archivesId"
				+ " and initor = :userId and currentStatus = 2"
				+ " and deadline > ' " + df.format(new Date()) + "' " + " order by createDate desc";
		Query query = session.createQuery(hqlString);
		query.setString("archivesId", archivesId);
		query.setString("userId", userId);
		List<ArchivesBorrow> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	// 根据借阅id以及fromStatus、toStatus获取流程记录
	public ArchivesBorrowProcess getArchivesBorrowProcessByFromStatus(String fid, String userId, int fromStatus,
			int toStatus) {
		// Finds the single process step of a borrow for one from/to status pair; uniqueResult
		// throws when more than one step matches and gives null when none does.
		String hqlString = "from ArchivesBorrowProcess" + " where toStatus = '" + toStatus + "' and fromStatus = "
				+ fromStatus + " and borrowId = :borrowId";
		Query query = session.createQuery(hqlString);
		query.setString("borrowId", fid);
		return (ArchivesBorrowProcess) query.uniqueResult();
	}

	public void saveArchivesProcess(ArchivesBorrowProcess process) {
		// saveOrUpdate inserts or updates the process step just as saveArchivesBorrow does for
		// borrows.
		session.saveOrUpdate(process);
	}

	/**
	 * 申请借阅时判断该档案(多个)是否可借阅或有记录（单个）信息
	 * 
	 * @param userId
	 * @param idArray
	 * @return
	 * @throws Exception
	 */
	public List<ArchivesBorrow> getBorrowStatusForArchives(String userId, String[] idArray) throws Exception {
		String hql = "from ArchivesBorrow" + " where isDel = 0 and initor = :userId" + " and archivesId";
		// A single id is bound as a plain string with =, while several ids use in (:ids) bound as
		// a parameter list.
		if (idArray.length == 1) {
			hql = hql + " = :ids ";
		} else {
			hql = hql + " in (:ids) ";
		}
		// Borrows in status 0 or 4 are left out, and the rest come newest first.
		hql = hql + " and currentStatus <> 0 and currentStatus <> 4";
		hql = hql + " order by createDate desc";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		if (idArray.length == 1) {
			query.setString("ids", idArray[0]);
		} else {
			query.setParameterList("ids", idArray);
		}
		List<ArchivesBorrow> list = query.list();
		return list;
	}

	/**
	 * 档案被删除的档案
	 * 
	 * @param userId
	 * @param idArray
	 * @return
	 */
	public List<ArchivesBase> archivesDeleted(String userId, String[] idArray) throws Exception {
		// Returns those of the given ids whose record is marked isDel = 1, choosing = or in by the
		// array length just as getBorrowStatusForArchives does.
		String hql = "from ArchivesBase" + " where isDel = 1 and fid ";
		if (idArray.length == 1) {
			hql = hql + " = :ids ";
		} else {
			hql = hql + " in (:ids) ";
		}
		Query query = session.createQuery(hql);
		if (idArray.length == 1) {
			query.setString("ids", idArray[0]);
		} else {
			query.setParameterList("ids", idArray);
		}
		return query.list();
	}
	// 更新借阅记录
	public void updateBorrow(ArchivesBorrow borrow) throws Exception{
		// update reattaches the borrow to the session; its row is written when the session
		// flushes.
		session.update(borrow);
	}
}
