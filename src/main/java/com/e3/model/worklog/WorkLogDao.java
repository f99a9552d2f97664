/*
 * Hibernate data access for work logs, their replies and their share records, run on the session
 * inherited from ProxyDao. Logs are WorkLogBase rows, with isDel=0 marking live ones; shares are
 * WorkLogShare rows linking a log (wlfid) to the user it is shared with (shareUserId) and carrying
 * the log's date; replies are WorkLogReply rows pointing at a log by wlfid. Most list methods have
 * a count method with the same filters, so a page can fetch one window of rows through startRow
 * and maxRow and the total separately. Dates arrive as strings and are bound as strings.
 */
package com.e3.model.worklog;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.WorkLogBase;
import com.e3.orm.e3.WorkLogReply;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class WorkLogDao extends ProxyDao {
	/**
	 * Every query runs on the session passed here; nothing in this class opens, commits or closes
	 * it.
	 */
	public WorkLogDao(Session session) {
		super(session);
	}

	public void updateObject(Object obj) {
		session.update(obj);
	}

	public void saveObject(Object obj) {
		session.save(obj);
	}

	public Object getObjectById(Class clazz, String fid) {
		return session.get(clazz, fid);
	}

	/**
	 * The bulk HQL delete removes every share row of the log straight in the database; share
	 * objects already loaded in the session are not changed by it.
	 */
	public void delWorkLogShareItem(String wlfid) {
		String hql = "delete from WorkLogShare where wlfid = :wlfid";
		Query query = session.createQuery(hql);
		query.setString("wlfid", wlfid);
		query.executeUpdate();
	}

	/**
	 * 判断工作日志是否存在
	 * 
	 * @param userId
	 * @param logDate
	 * @return
	 */
	public int workLogExist(String userId, String logDate) {
		// Returns the number of live logs for the user on that exact date rather than a boolean,
		// so callers test for a value above zero; the count result is converted through its string
		// form.
		String hql = "select count(*) from WorkLogBase where isDel=0 and userId = :userId and logDate=:logDate";
		Query query = session.createQuery(hql);
		query.setString("logDate", logDate);
		query.setString("userId", userId);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	/**
	 * 获取我的日志信息
	 * 
	 * @param userId
	 * @param logDate
	 * @return
	 */
	public List<WorkLogBase> myWorkLogBase(String userId, String logDate) {
		// Exact-date match on the user's live logs, newest created first.
		String hql = " from WorkLogBase where isDel=0 and userId = :userId and logDate=:logDate order by createDate desc";
		Query query = session.createQuery(hql);
		query.setString("logDate", logDate);
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * 获取共享目志信息
	 * 
	 * @param userId
	 * @param logDate
	 * @return
	 */
	public List<WorkLogBase> shareWorkLogBase(String userId, String logDate) {
		// A log can join several share rows for the user, so distinct keeps it once; the share's
		// logDate must equal the log's, so a share whose date differs from its log's date is
		// ignored.
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from WorkLogShare a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append(" and a.logDate=b.logDate ")
				.append(" and a.shareUserId=:userId ")
				.append(" and b.logDate=:logDate ")
				.append(" order by b.logDate desc ");
		Query query = session.createQuery(hql.toString());
		query.setString("logDate", logDate);
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * 获取回复列表
	 * 
	 * @param workLogFid
	 * @return
	 */
	public List<WorkLogReply> getWorkReplys(String workLogFid) {
		StringBuffer hql = new StringBuffer().append(" from WorkLogReply ")
				.append(" where wlfid=:wlfid order by createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("wlfid", workLogFid);
		return query.list();
	}

	/**
	 * 获取最新回复列表(用于首页显示)
	 * 
	 * @return
	 */
	public List<WorkLogReply> getNewReplys(String userId) {
		// Replies on any live log written by the user, newest first, cut to the first three rows.
		StringBuffer hql = new StringBuffer()
				.append(" select distinct a from WorkLogReply a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append(" and b.userId = :userId ")
				.append(" order by a.createDate desc ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setFirstResult(0);
		query.setMaxResults(3);
		return query.list();
	}

	/**
	 * 获取最新共享日志列表(用于首页显示)
	 * 
	 * @param userId
	 * @return
	 */
	public List<WorkLogBase> getNewShares(String userId) {
		// Same join as shareWorkLogBase without a date filter, cut to three logs, ordered by log
		// date and then creation time, both descending.
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from WorkLogShare a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append(" and a.logDate=b.logDate ")
				.append(" and a.shareUserId = :userId  ").append(
						" order by b.logDate desc,b.createDate desc ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setFirstResult(0);
		query.setMaxResults(3);
		return query.list();
	}

	/**
	 * 获取当月共享工作日志列表(用于首页显示)
	 * 
	 * @param userId
	 * @param firstDayOfMonth
	 * @param lastDayOfMonth
	 * @return
	 */
	public List<WorkLogBase> getMonthShareWorkLog(String userId,
			String firstDayOfMonth, String lastDayOfMonth) {
		// Both bounds are inclusive and are compared with the share's logDate as strings, so
		// firstDayOfMonth and lastDayOfMonth must use the same format as the stored dates for the
		// range to hold.
		List<WorkLogBase> workLogBaseList = new ArrayList<WorkLogBase>();
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from WorkLogShare a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append(" and a.logDate=b.logDate ")
				.append(" and a.shareUserId=:userId ")
				.append(" and a.logDate<=:lastDayOfMonth ")
				.append(" and a.logDate>=:firstDayOfMonth ")
				.append(" order by b.logDate desc,b.createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("lastDayOfMonth", lastDayOfMonth);
		query.setString("firstDayOfMonth", firstDayOfMonth);
		query.setString("userId", userId);
		workLogBaseList = query.list();
		return workLogBaseList;
	}

	/**
	 * 获取当月个人工作日志列表(用于首页显示)
	 * 
	 * @param userId
	 * @param firstDayOfMonth
	 * @param lastDayOfMonth
	 * @return
	 */
	public List<WorkLogBase> getMonthMyWorkLog(String userId,
			String firstDayOfMonth, String lastDayOfMonth) {
		List<WorkLogBase> workLogBaseList = new ArrayList<WorkLogBase>();
		// Same inclusive string range as getMonthShareWorkLog, but over the user's own logs and
		// with no join.
		String hql = "from WorkLogBase where isDel=0 and userId=:userId"
				+ " and logDate<=:lastDayOfMonth and logDate>=:firstDayOfMonth order by logDate desc,createDate desc";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		query.setString("firstDayOfMonth", firstDayOfMonth);
		query.setString("lastDayOfMonth", lastDayOfMonth);
		workLogBaseList = query.list();
		return workLogBaseList;
	}

	/**
	 * 获得个人工作日志(日志浏览查询等相关查询用)
	 * 
	 * @param userId
	 * @param firstDay
	 * @param lastDay
	 * @return
	 */
	public List<WorkLogBase> getMyWorkLog(String userId, String firstDay,
			String lastDay, Integer startRow, Integer maxRow) {
		List<WorkLogBase> workLogBaseList = new ArrayList<WorkLogBase>();
		StringBuffer hql = new StringBuffer(
				" from WorkLogBase where isDel=0 and userId=:userId")
				.append(" and logDate<=:lastDay and logDate>=:firstDay ")
				.append(" order by logDate desc,createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("firstDay", firstDay);
		query.setString("lastDay", lastDay);
		// Paging applies only when startRow is non-null; maxRow is then unboxed, so it must be
		// non-null as well, and with startRow null every matching row is returned.
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		workLogBaseList = query.list();
		return workLogBaseList;
	}

	/**
	 * 获得个人日志数
	 * @param userId
	 * @param firstDay
	 * @param lastDay
	 * @return
	 */
	public int getMyWorkLogCount(String userId, String firstDay, String lastDay) {
		// Same filters as getMyWorkLog without ordering or paging, giving the total behind its
		// pages.
		StringBuffer hql = new StringBuffer(
				"select count(*) from WorkLogBase where isDel=0 and userId=:userId")
				.append(" and logDate<=:lastDay and logDate>=:firstDay ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("firstDay", firstDay);
		query.setString("lastDay", lastDay);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}
	
	/**
	 * 获取回复列表
	 * 
	 * @param userId	当前登陆人id
	 * @param firstDay	起始时间
	 * @param lastDay	截至时间
	 * @return 查询回复内容列表
	 */
	public List<WorkLogReply> getReplys(String userId, String firstDay,
			String lastDay, Integer startRow, Integer maxRow) {
		String wlUserId = null;
		// createDate carries a time, so the day strings are widened to whole days: a firstDay D
		// becomes "D 00:00:00" and a lastDay D becomes "D 23:59:59", which keeps both end days
		// inclusive.
		firstDay += " 00:00:00";
		lastDay += " 23:59:59";
		StringBuffer hql = new StringBuffer()
				.append(" select distinct a from WorkLogReply a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append("and a.createDate<=:lastDay and a.createDate>=:firstDay");
		if (StringUtils.isNotEmpty(wlUserId)) {
			hql.append(" and a.userId=:wlUserId ");
		}
		// Only replies on live logs owned by userId are returned; distinct keeps a reply once even
		// if the join repeats it.
		hql.append(" and b.userId = :userId ").append(
				" order by a.createDate desc ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("firstDay", firstDay);
		query.setString("lastDay", lastDay);
		if (StringUtils.isNotEmpty(wlUserId)) {
			query.setString("wlUserId", wlUserId);
		}
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		return query.list();
	}

	/**
	 * 获取回复列表的列表条数
	 * 
	 * @param userId	当前登陆人id
	 * @param firstDay	起始日期
	 * @param lastDay	截至日期
	 * @return	总数量
	 */
	public int getReplyCount(String userId,
			String firstDay, String lastDay) {
		String wlUserId = null;
		firstDay += " 00:00:00";
		lastDay += " 23:59:59";
		// count(distinct a.fid) counts replies the same way getReplys lists them, so the total
		// matches the paged list.
		StringBuffer hql = new StringBuffer()
				.append(
						" select count(distinct a.fid) from WorkLogReply a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ").append(
						" and a.createDate<=:lastDay and a.createDate>=:firstDay");
		if (wlUserId != null) {
			hql.append(" and a.userId=:wlUserId ");
		}
		hql.append(" and b.userId = :userId ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("lastDay", lastDay);
		query.setString("firstDay", firstDay);
		if (wlUserId != null) {
			query.setString("wlUserId", wlUserId);
		}
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	/**
	 * 获取下属日志信息
	 * 
	 * @param userId	当前登陆人
	 * @param wlUserId	多个下属id
	 * @param firstDay	起始日期
	 * @param lastDay	截至日期
	 * @param startRow	起始行号
	 * @param maxRow	总行数
	 * @return List<WorkLogBase>		查询下属日志集合
	 */
	public List<WorkLogBase> getShareWorkLog(String userId, 
			String wlUserId, String firstDay, String lastDay, 
			Integer startRow, Integer maxRow) {
		List<WorkLogBase> workLogBaseList =  new ArrayList<WorkLogBase>();
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from WorkLogShare a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append(" and a.logDate=b.logDate ")
				.append(" and a.shareUserId=:userId ");
		// 逗号分隔的下属id，作为参数列表绑定
		String[] wlUserIds = null;
		if (StringUtils.isNotEmpty(wlUserId)) {
			// splitPreserveAllTokens keeps empty tokens, so "u1,,u2" binds three values, one of
			// them an empty string, and a trailing comma adds another empty value; a null or empty
			// wlUserId leaves the filter off, so every log shared to the user matches.
			wlUserIds = StringUtils.splitPreserveAllTokens(wlUserId, ",");
			hql.append(" and a.wlUserId in(:wlUserIds)");
		}
		// The parameters are named lastDayOfMonth and firstDayOfMonth but are bound from lastDay
		// and firstDay, both inclusive.
		hql.append(" and a.logDate<=:lastDayOfMonth ")
				.append(" and a.logDate>=:firstDayOfMonth ").append(
						" order by b.logDate desc,b.createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("lastDayOfMonth", lastDay);
		query.setString("firstDayOfMonth", firstDay);
		query.setString("userId", userId);
		if (wlUserIds != null) {
			query.setParameterList("wlUserIds", wlUserIds);
		}
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		workLogBaseList = query.list();
		return workLogBaseList;
	}

	/**
	 * 根据条件获取查询下属日志条数
	 * 
	 * @param userId	当前登陆人
	 * @param wlUserId	多个下属id
	 * @param firstDay	起始日期
	 * @param lastDay	截止日期
	 * @return	总条数
	 */
	public int getShareWorkLogCount(String userId, String wlUserId, 
			String firstDay, String lastDay) {
		// Counting distinct b.fid counts a log shared through several rows once, matching the
		// distinct list in getShareWorkLog under the same filters.
		StringBuffer hql = new StringBuffer()
				.append(
						" select count(distinct b.fid) from WorkLogShare a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ").append(
						" and a.logDate=b.logDate ").append(
						" and a.shareUserId=:userId ");
		// 逗号分隔的下属id，作为参数列表绑定
		String[] wlUserIds = null;
		if (StringUtils.isNotEmpty(wlUserId)) {
			wlUserIds = StringUtils.splitPreserveAllTokens(wlUserId, ",");
			hql.append(" and a.wlUserId in(:wlUserIds)");
		}
		hql.append(" and a.logDate<=:lastDay ").append(
				" and a.logDate>=:firstDay");
		Query query = session.createQuery(hql.toString());
		query.setString("lastDay", lastDay);
		query.setString("firstDay", firstDay);
		query.setString("userId", userId);
		if (wlUserIds != null) {
			query.setParameterList("wlUserIds", wlUserIds);
		}
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}
	/**
	 * 获取下属所有日志
	 * @param userId
	 * @return
	 */
	public List<WorkLogBase> getShareWorkLog(String userId) {
		// All live logs shared to the user across every date, with no paging, so the result grows
		// with the whole share history.
		List<WorkLogBase> workLogBaseList =  new ArrayList<WorkLogBase>();
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from WorkLogShare a,WorkLogBase b")
				.append(" where a.wlfid=b.fid and b.isDel=0  ")
				.append(" and a.logDate=b.logDate ")
				.append(" and a.shareUserId=:userId ")
				.append(" order by b.logDate desc,b.createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		workLogBaseList = query.list();
		return workLogBaseList;
	}
}
