/*
 * Runs the HQL reads, counts, updates and deletes for login records (LogUserIo) and operation
 * records (LogUserOperate) on the Session passed to the constructor, which the inherited session
 * field holds; it opens, commits and closes nothing itself. Search methods build their query text
 * in steps: a base select chosen by the keyword, then optional time and type clauses, then an
 * ordering. Only after that do they bind the named parameters those same conditions added, so the
 * building and binding tests must stay alike. Sort columns arrive as text and pass through orderBy
 * before entering a query. Paged methods return at most 20 rows from a given start row.
 */
package com.e3.model.manager;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.LogUserIo;
import com.e3.orm.e3.LogUserOperate;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 用户访问日志类.
 */
public class LogDao extends ProxyDao {

	/**
	 * 构造函数.
	 * 
	 * @param session
	 *            Session 数据库连接。
	 */
	public LogDao(Session session) {
		super(session);
	}

	/**
	 * 校验并拼接排序字段与排序方式.
	 */
	private static String orderBy(String sortName, String sortType) {
		// Guards text that will be spliced into an ORDER BY clause, since a column name cannot be
		// bound as a parameter. sortName must start with a letter or underscore and hold only
		// letters, digits, underscores and dots, so "a.inTime" passes but "inTime desc" or a null
		// name throws IllegalArgumentException. sortType may be null, blank, or asc/desc in any
		// case with surrounding spaces.
		if (sortName == null || !sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")
				|| !(StringUtils.isBlank(sortType)
						|| sortType.trim().equalsIgnoreCase("asc")
						|| sortType.trim().equalsIgnoreCase("desc"))) {
			throw new IllegalArgumentException("invalid sort order");
		}
		// The type is appended as given, untrimmed, and null becomes empty: ("inTime", " DESC")
		// gives "inTime  DESC", and ("inTime", null) gives "inTime ".
		return sortName + " " + StringUtils.defaultString(sortType);
	}

	/**
	 * 获得上次登入信息.
	 * 
	 * @param userId
	 *            String
	 * @return LogUserIo 返回最近一次登入日志。
	 */
	@SuppressWarnings("unchecked")
	public LogUserIo getLastLogon(String userId) throws Exception {
		// Only records with ioState 1 count as logins; sorting by inTime descending puts the most
		// recent login first.
		String hql = "from LogUserIo as l where userId=:userId"
				+ " and l.ioState=1 order by l.inTime desc";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		query.setFirstResult(0);
		// Limiting to one row keeps uniqueResult from throwing on several matches; it returns null
		// when the user has no such record.
		query.setMaxResults(1);
		LogUserIo userIo = (LogUserIo) query.uniqueResult();
		return userIo;
	}

	/**
	 * 返回指定用户的登入次数。
	 * 
	 * @param userId
	 *            String
	 * @return int
	 * @throws Exception
	 */
	public int getUserLogonCount(String userId) throws Exception {
		String hql = "select count(*) from LogUserIo as l where l.ioState=1 and userId=:userId";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		// Uses the same ioState 1 filter as getLastLogon. The count is cast to Integer and
		// unboxed, whereas searchVisitLogCount parses the result's text instead.
		int logonCount = (Integer) query.uniqueResult();
		return logonCount;
	}

	/**
	 * 保存用户操作日志.
	 * 
	 * @param logUserOperate
	 *            LogUserOperate 操作日志。
	 * @throws HibernateException
	 */
	public void saveLogUserOperate(LogUserOperate logUserOperate)
			throws HibernateException {
		session.save(logUserOperate);
	}

	/**
	 * 用户退出动作.
	 * 
	 * @param ioId
	 *            String
	 * @param outReason
	 *            int
	 * @throws HibernateException
	 */
	public void logout(String ioId, int outReason) throws HibernateException {
		// session.get returns null for an unknown ioId, so the id must name an existing login
		// record. The out time is the current server time, and the change is written when the
		// caller commits.
		LogUserIo userIo = (LogUserIo) session.get(LogUserIo.class, ioId);
		userIo.setOutTime(new Date());
		userIo.setOutReason(outReason);
		session.update(userIo);
	}

	/**
	 * <p>
	 * 取得全部登录日志.
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	public List getAllVisitLog() throws Exception {
		// Unpaged and unfiltered: returns all login records, including those with a null userId,
		// ordered by userId descending.
		String hql = "select a from LogUserIo as a" + " order by a.userId desc";
		Query query = session.createQuery(hql);
		return query.list();
	}

	/**
	 * <p>
	 * 分批取得全部登录日志.
	 * </p>
	 * 
	 * @param startRow
	 *            起始记录位置。
	 * @param sortName
	 *            排序字段。
	 * @param sortType
	 *            asc or desc。
	 */
	@SuppressWarnings("unchecked")
	public List getVisitLog(int startRow, String sortName, String sortType)
			throws Exception {
		// Unlike searchVisitLog, no userId filter applies here. The caller's sort column and
		// direction go through orderBy before they enter the text.
		String hql = "select a " + "from LogUserIo as a" + " order by "
				+ orderBy(sortName, sortType);
		Query query = session.createQuery(hql);
		query.setFirstResult(startRow);
		// Page size is fixed at 20, so startRow 40 returns at most rows 41 to 60 of the sorted
		// result.
		query.setMaxResults(20);
		return query.list();
	}

	/**
	 * <p>
	 * 取得操作日志.
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	public List getAllHandLog(String searchName, String startTime,
			String endTime, String handType) throws Exception {
		String hql = "";
		// With no keyword the base is "where 1=1", so each later clause can begin with " and".
		// Otherwise the keyword picks between matching on userId and joining HrUser on the
		// person's name.
		if (StringUtils.isBlank(searchName)) {
			hql = "select  a from LogUserOperate as a where 1=1 ";
		} else {
			// StringUtils.indexOf("admin", searchName) is non-negative when the keyword is a
			// substring of "admin", such as "adm" or "min"; records are then matched on userId
			// directly. Any other keyword joins HrUser on userId = fid and matches fname.
			if (StringUtils.indexOf("admin", searchName) >= 0) {
				hql = "select a from LogUserOperate as a "
						+ "where a.userId like :searchName ";
			} else {
				hql = "select a from LogUserOperate a,HrUser b "
						+ "where a.userId=b.fid and b.fname like :searchName ";
			}
		}
		if (StringUtils.isNotBlank(startTime)) {
			hql += " and a.operateTime >= :startTime";
		}
		if (StringUtils.isNotBlank(endTime)) {
			hql += " and a.operateTime <= :endTime";
		}
		// A blank handType or "0" adds no type filter, and "-1" keeps types outside 1 to 4. Any
		// other value must parse as an int: "3" adds "a.ftype= 3", so only a number ever enters
		// the text. A non-numeric value throws NumberFormatException before any query runs.
		if (StringUtils.isNotBlank(handType)
				&& !StringUtils.equals(handType, "0")) {
			if (handType.equals("-1")) {
				hql += " and a.ftype not in (1,2,3,4) ";
			} else {
				hql += " and a.ftype= " + Integer.parseInt(handType);
			}
		}
		hql += " order by a.userId desc";
		Query query = session.createQuery(hql);
		// Parameters are bound only under the same tests that added them to the text above. The
		// two sets of checks must stay identical, or Hibernate rejects the query.
		if (StringUtils.isNotBlank(searchName)) {
			// The keyword is wrapped in % for a contains match, so "adm" is bound as "%adm%".
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(startTime)) {
			// Times arrive as day strings and are widened to whole days. A start day d binds as "d
			// 00:00:00" and an end day as "d 23:59:59", so with >= and <= both end days are
			// included.
			query.setString("startTime", startTime + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endTime)) {
			query.setString("endTime", endTime + " 23:59:59");
		}
		// Always returns the first 20 rows in userId descending order; getHandLog is the paged
		// form.
		query.setFirstResult(0);
		query.setMaxResults(20);
		return query.list();
	}

	/**
	 * <p>
	 * 取得操作日志数量.
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	public int getAllHandLogCount(String searchName, String startTime,
			String endTime, String handType) throws Exception {
		String hql = "";
		if (StringUtils.isBlank(searchName)) {
			// Uses the same base selection and filters as getAllHandLog, but counts rows with no
			// ordering or paging, so a list and its total use matching conditions.
			hql = "select count(a) from LogUserOperate as a where 1=1 ";
		} else {
			if (StringUtils.indexOf("admin", searchName) >= 0) {
				hql = "select count(a) from LogUserOperate as a "
						+ "where a.userId like :searchName ";
			} else {
				hql = "select count(a) from LogUserOperate a,HrUser b "
						+ "where a.userId=b.fid and b.fname like :searchName ";
			}
		}
		if (StringUtils.isNotBlank(startTime)) {
			hql += " and a.operateTime >= :startTime";
		}
		if (StringUtils.isNotBlank(endTime)) {
			hql += " and a.operateTime <= :endTime";
		}
		if (StringUtils.isNotBlank(handType)
				&& !StringUtils.equals(handType, "0")) {
			if (handType.equals("-1")) {
				hql += " and a.ftype not in (1,2,3,4) ";
			} else {
				hql += " and a.ftype= " + Integer.parseInt(handType);
			}
		}
		hql += " ";
		Query query = session.createQuery(hql);
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(startTime)) {
			query.setString("startTime", startTime + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endTime)) {
			query.setString("endTime", endTime + " 23:59:59");
		}
		int iCount = (Integer) query.uniqueResult();
		return iCount;
	}

	/**
	 * <p>
	 * 分批取得全部操作日志.
	 * </p>
	 * 
	 * @param startRow
	 *            起始记录位置。
	 * @param sortName
	 *            排序字段。
	 * @param sortType
	 *            asc or desc。
	 */
	@SuppressWarnings("unchecked")
	public List getHandLog(int startRow, String sortName, String sortType,
			String searchName, String startTime, String endTime, String handType)
			throws Exception {
		String hql = "";
		if (StringUtils.isBlank(searchName)) {
			// With no keyword the base condition is "a.fid is not null" in place of "1=1", so
			// later " and" clauses still have something to follow.
			hql = "select a from LogUserOperate as a where a.fid is not null ";
		} else {
			if (StringUtils.indexOf("admin", searchName) >= 0) {
				hql = "select a from LogUserOperate as a "
						+ "where a.userId like :searchName ";
			} else {
				hql = "select a from LogUserOperate a,HrUser b "
						+ "where a.userId=b.fid and b.fname like :searchName ";
			}
		}
		if (StringUtils.isNotBlank(startTime)) {
			hql += " and a.operateTime >= :startTime";
		}
		if (StringUtils.isNotBlank(endTime)) {
			hql += " and a.operateTime <= :endTime";
		}
		if (StringUtils.isNotBlank(handType)
				&& !StringUtils.equals(handType, "0")) {
			if (handType.equals("-1")) {
				hql += " and a.ftype not in (1,2,3,4) ";
			} else {
				hql += " and a.ftype= " + Integer.parseInt(handType);
			}
		}
		// The ordering comes last, after every where clause, with the column and direction checked
		// by orderBy.
		hql += " order by " + orderBy(sortName, sortType);
		Query query = session.createQuery(hql);
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(startTime)) {
			query.setString("startTime", startTime + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endTime)) {
			query.setString("endTime", endTime + " 23:59:59");
		}
		// startRow is zero-based: 0 gives the first page of up to 20 rows.
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list();
	}

	/**
	 * <p>
	 * 搜索符合条件的用户登录日志内容.
	 * </p>
	 * 
	 * @param searchName
	 *            查询关键字。
	 */
	@SuppressWarnings("unchecked")
	public List searchVisitLog(String searchName, String startTime,
			String endTime) throws Exception {
		String hql = "";
		if (StringUtils.isNotBlank(searchName)) {
			// In this method the admin-substring branch matches the keyword against a.account, not
			// userId. Every branch requires a non-null userId, and the dates filter on inTime.
			if ("admin".indexOf(searchName) >= 0) {
				hql = "select a from LogUserIo as a "
						+ "where a.userId is not null and a.account like :searchName";
			} else {
				hql = "select a from LogUserIo as a,HrUser b "
						+ "where a.userId is not null and "
						+ " a.userId =b.fid and b.fname like :searchName";
			}
		} else {
			hql = "select a from LogUserIo as a where a.userId is not null ";
		}
		if (StringUtils.isNotBlank(startTime)) {
			hql += " and a.inTime >= :startTime";
		}
		if (StringUtils.isNotBlank(endTime)) {
			hql += " and a.inTime <= :endTime";
		}
		hql += " order by a.userId desc";
		Query query = session.createQuery(hql);
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(startTime)) {
			query.setString("startTime", startTime + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endTime)) {
			query.setString("endTime", endTime + " 23:59:59");
		}
		return query.list();
	}

	/**
	 * <p>
	 * 搜索符合条件的用户登录日志数量.
	 * </p>
	 * 
	 * @param searchName
	 *            查询关键字。
	 */
	@SuppressWarnings("unchecked")
	public int searchVisitLogCount(String searchName, String startTime,
			String endTime) throws Exception {
		StringBuffer hql = new StringBuffer("");
		if (StringUtils.isNotBlank(searchName)) {
			if ("admin".indexOf(searchName) >= 0) {
				hql
						.append("select count(*) from LogUserIo as a ")
						.append("where a.userId is not null and a.account like :searchName");
			} else {
				hql
						.append("select  count(*) from LogUserIo a,HrUser b ")
						.append(
								"where a.userId is not null and "
										+ " a.userId=b.fid and b.fname like :searchName");
			}
		} else {
			hql
					.append("select  count(*) from LogUserIo as a ")
					.append("where a.userId is not null ");
		}
		if (StringUtils.isNotBlank(startTime)) {
			hql.append(" and a.inTime >= :startTime");
		}
		if (StringUtils.isNotBlank(endTime)) {
			hql.append(" and a.inTime <= :endTime");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(startTime)) {
			query.setString("startTime", startTime + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endTime)) {
			query.setString("endTime", endTime + " 23:59:59");
		}
		Object obj = query.uniqueResult();
		// The count is read through its text, so any numeric result type works; a null or
		// unparsable result gives 0.
		if (obj != null) {
			try {
				return Integer.parseInt(obj.toString());
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * <p>
	 * 搜索符合条件的用户登录日志内容.
	 * </p>
	 * 
	 * @param searchName
	 *            查询关键字。
	 * @param startRow
	 *            起始记录位置。
	 * @param sortName
	 *            排序字段。
	 * @param sortType
	 *            asc or desc。
	 */
	@SuppressWarnings("unchecked")
	public List searchVisitLog(String searchName, String startTime,
			String endTime, int startRow, String sortName, String sortType)
			throws Exception {
		String hql = "";
		if (StringUtils.isNotBlank(searchName)) {
			if ("admin".indexOf(searchName) >= 0) {
				hql = "select a from LogUserIo as a "
						+ "where a.userId is not null and a.account like :searchName";
			} else {
				hql = "select a from LogUserIo a,HrUser b "
						+ "where a.userId is not null and "
						+ " a.userId=b.fid and b.fname like :searchName";
			}
		} else {
			hql = "select a from LogUserIo as a where a.userId is not null ";
		}
		if (StringUtils.isNotBlank(startTime)) {
			hql += " and a.inTime >= :startTime";
		}
		if (StringUtils.isNotBlank(endTime)) {
			hql += " and a.inTime <= :endTime";
		}
		// Applies the same filters as the three-argument searchVisitLog, plus the ordering
		// validated by orderBy and a page of up to 20 rows from startRow.
		hql += " order by " + orderBy(sortName, sortType);
		Query query = session.createQuery(hql);
		if (StringUtils.isNotBlank(searchName)) {
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotBlank(startTime)) {
			query.setString("startTime", startTime + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endTime)) {
			query.setString("endTime", endTime + " 23:59:59");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list();
	}

	/**
	 * <p>
	 * 删除符合时间段的用户登录日志内容.
	 * </p>
	 * 
	 * @param startTime
	 *            VARCHAR 起始时间。
	 * @param endTime
	 *            VARCHAR 结束时间。
	 */
	public void deleteVisitLog(String startTime, String endTime) {
		StringBuffer hql = new StringBuffer();
		// Both bounds are strict, so a row stamped exactly at startTime 00:00:00 or endTime
		// 23:59:59 is kept. The bulk HQL delete runs against the table without loading entities
		// and takes effect when the caller commits.
		hql.append("delete LogUserIo where inTime > :startTime")
				.append(" and inTime < :endTime");
		Query query = session.createQuery(hql.toString());
		// Both times are required here, and the day strings are widened the same way as in the
		// searches.
		query.setString("startTime", startTime + " 00:00:00");
		query.setString("endTime", endTime + " 23:59:59");
		query.executeUpdate();
	}

	/**
	 * <p>
	 * 删除符合时间段的用户操作日志内容.
	 * </p>
	 * 
	 * @param startTime
	 *            VARCHAR 起始时间。
	 * @param endTime
	 *            VARCHAR 结束时间。
	 */
	public void deleteHandLog(String startTime, String endTime) {
		StringBuffer hql = new StringBuffer();
		// Uses the same strict bounds and day widening as deleteVisitLog, applied to operateTime.
		hql.append("delete LogUserOperate where operateTime > :startTime")
				.append(" and operateTime < :endTime");
		Query query = session.createQuery(hql.toString());
		query.setString("startTime", startTime + " 00:00:00");
		query.setString("endTime", endTime + " 23:59:59");
		query.executeUpdate();
	}
}
