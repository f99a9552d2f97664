/*
 * Hibernate queries for schedules (ScheduleBase) and notes (NotePaperBase), run over a session the
 * caller supplies and later commits and closes. Writes are plain save and update calls plus bulk
 * HQL deletes. The two list queries build their HQL piece by piece, adding a clause only for each
 * filter given. Each parameter is bound under exactly the same test that added its clause.
 */
package com.e3.model.schedule;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.NotePaperBase;
import com.e3.orm.e3.ScheduleBase;
import com.e3.pubsub.Sort;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 日程与便签。All queries run on the session given; this class never opens, commits or closes it.
 */
public class ScheduleDao extends ProxyDao {

	public ScheduleDao(Session session) {
		super(session);
	}

	public void saveScheduleBase(ScheduleBase scheduleBase) {
		// The row is written when the caller's session flushes or commits.
		session.save(scheduleBase);
	}

	public void updateScheduleBase(ScheduleBase scheduleBase) {
		session.update(scheduleBase);
	}

	public ScheduleBase getScheduleBaseById(String fid) {
		return (ScheduleBase) session.get(ScheduleBase.class, fid);
	}

	/**
	 * 删除日程（物理删除，同一fid之后可以重新保存）；没有该日程时什么也不做
	 */
	public void deleteScheduleBaseById(String fid) {
		Query query = session.createQuery("delete from ScheduleBase where fid = :fid");
		query.setString("fid", fid);
		// A bulk delete goes straight to the database and bypasses the session cache, so a
		// ScheduleBase already loaded in this session keeps its old state.
		query.executeUpdate();
	}

	/**
	 * 删除某类日程中名称和内容都相同的日程
	 */
	public void deleteScheduleBase(Integer ftype, String fname, String fmemo) {
		Query query = session
				.createQuery("delete from ScheduleBase where ftype = :ftype and fname = :fname and fmemo = :fmemo");
		// ftype is unboxed here, so a null ftype throws NullPointerException before the query
		// runs.
		query.setInteger("ftype", ftype.intValue());
		query.setString("fname", fname);
		// These are plain equality matches, so a null bound for fname or fmemo matches no row,
		// because "= null" is never true in SQL.
		query.setString("fmemo", fmemo);
		query.executeUpdate();
	}

	/**
	 * 用户在[startDate, endDate]内（有交叠即可）未删除的日程，按开始时间排序。
	 * ftypes为null或空时不按类型过滤；onlyShared为true时只取共享的日程；日期为null时该端不限。
	 */
	public List<ScheduleBase> getScheduleBaseList(String userId, List<Integer> ftypes, Date startDate, Date endDate,
			boolean onlyShared) {
		StringBuffer hql = new StringBuffer("from ScheduleBase where isDel = 0 and userId = :userId");
		// Clause and binding must stay in step: Hibernate rejects a named parameter that is in the
		// query but unbound, or bound but absent from the query.
		if (ftypes != null && !ftypes.isEmpty()) {
			hql.append(" and ftype in (:ftypes)");
		}
		if (onlyShared) {
			hql.append(" and isShared = 1");
		}
		if (endDate != null) {
			// This is an overlap test with open ends for null dates. For example, a range from day
			// 1 to day 7 keeps a schedule from day 6 to day 10 (6 <= 7 and 10 >= 1) and drops one
			// from day 8 to day 9.
			hql.append(" and (startDate is null or startDate <= :endDate)");
		}
		if (startDate != null) {
			hql.append(" and (endDate is null or endDate >= :startDate)");
		}
		hql.append(" order by startDate");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		if (ftypes != null && !ftypes.isEmpty()) {
			query.setParameterList("ftypes", ftypes);
		}
		if (endDate != null) {
			query.setTimestamp("endDate", endDate);
		}
		if (startDate != null) {
			query.setTimestamp("startDate", startDate);
		}
		return query.list();
	}

	public void saveNotePaperBase(NotePaperBase notePaperBase) {
		session.save(notePaperBase);
	}

	/**
	 * 便签列表，按建立时间倒序（sort给出时按sort）。各条件为空时不过滤；hasRead为"1"取已读，其他非空值取未读；
	 * 日期按便签时间（noteDate）比较，开始日从0点起，结束日到23:59:59止。
	 */
	public List<NotePaperBase> getNoteList(String senderId, String receiverId, String searchName, String startDate,
			String endDate, String hasRead, Sort sort, int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer("from NotePaperBase where 1=1");
		if (StringUtils.isNotEmpty(senderId)) {
			hql.append(" and senderId = :senderId");
		}
		if (StringUtils.isNotEmpty(receiverId)) {
			hql.append(" and receiverId = :receiverId");
		}
		if (StringUtils.isNotEmpty(searchName)) {
			hql.append(" and fmemo like :searchName");
		}
		if (StringUtils.isNotEmpty(startDate)) {
			hql.append(" and noteDate >= :startDate");
		}
		if (StringUtils.isNotEmpty(endDate)) {
			hql.append(" and noteDate <= :endDate");
		}
		if (StringUtils.isNotEmpty(hasRead)) {
			hql.append(" and hasRead = :hasRead");
		}
		// Only a plain identifier is appended to the HQL. A name such as "fname desc", which
		// contains a space, fails the pattern and the default order is used.
		if (sort != null && StringUtils.isNotEmpty(sort.getSortName()) && sort.getSortName().matches("[A-Za-z_][A-Za-z0-9_]*")) {
			hql.append(" order by ").append(sort.getSortName());
			// sortType is trimmed and compared ignoring case; anything other than "desc", null
			// included, sorts ascending.
			hql.append("desc".equalsIgnoreCase(StringUtils.trim(sort.getSortType())) ? " desc" : " asc");
		} else {
			hql.append(" order by buildDate desc");
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotEmpty(senderId)) {
			query.setString("senderId", senderId);
		}
		if (StringUtils.isNotEmpty(receiverId)) {
			query.setString("receiverId", receiverId);
		}
		if (StringUtils.isNotEmpty(searchName)) {
			// The % on both sides matches the text anywhere in fmemo.
			query.setString("searchName", "%" + searchName + "%");
		}
		if (StringUtils.isNotEmpty(startDate)) {
			// Day strings are bound as text with a time appended: " 00:00:00" on the start day and
			// " 23:59:59" on the end day, so the whole end day is included.
			query.setString("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotEmpty(endDate)) {
			query.setString("endDate", endDate + " 23:59:59");
		}
		if (StringUtils.isNotEmpty(hasRead)) {
			// "1" binds true, and any other non-empty value binds false.
			query.setBoolean("hasRead", "1".equals(hasRead));
		}
		// startRow is the zero-based offset and maxRow the page size.
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}
}
