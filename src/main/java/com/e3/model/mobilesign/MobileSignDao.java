/*
 * Runs Hibernate HQL reads and writes for mobile sign records, their replies, the share rows that
 * link a sign to the users allowed to see it, and the settings row, all through the session given
 * to the constructor. Callers own that session and its transaction: no method here opens, commits
 * or closes it. The "shared with me" queries join share rows to sign rows on the sign id and on an
 * equal signDate, keep only signs whose isDel is 0, and use distinct so a sign shared twice to one
 * user is listed once. Date bounds are strings compared as text and are inclusive at both ends.
 */
package com.e3.model.mobilesign;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.MobileSignBase;
import com.e3.orm.e3.MobileSignReply;
import com.e3.orm.e3.MobileSignSet;
import com.e3.pubsub.Sort;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class MobileSignDao extends ProxyDao {

	public MobileSignDao(Session session) {
		super(session);
	}

	public void updateObject(Object objects) {
		session.update(objects);
	}

	public void saveObject(Object objects) {
		session.save(objects);
	}

	/**
	 * Returns null when no row of that class has this id, as Session.get does.
	 */
	public Object getObjectById(Class clazz, String fid) {
		return session.get(clazz, fid);
	}

	/**
	 * 查某天我自己的签到
	 * @param userId
	 * @param signDate
	 */
	public List<MobileSignBase> myMobileSignBase(String userId, String signDate) {
		// Deleted signs are left out, and several signs on the same day come back with the latest
		// createDate first.
		String hql = " from MobileSignBase where isDel=0 "
				+ "and userId = :userId and signDate=:signDate "
				+ " order by createDate desc";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		query.setString("signDate", signDate);
		return query.list();
	}

	/**
	 * 查某天分享给我的签到
	 * @param userId
	 * @param signDate
	 */
	public List<MobileSignBase> shareMobileSignBase(String userId, String signDate) {
		// The equal-signDate condition ties each share row to the day of its sign, so filtering
		// b.signDate here selects the same rows as filtering a.signDate.
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from MobileSignShare a,MobileSignBase b")
				.append(" where a.signfid=b.fid and b.isDel=0  ")
				.append(" and a.signDate=b.signDate ")
				.append(" and a.shareUserId=:userId ")
				.append(" and b.signDate=:signDate ")
				.append(" order by b.signDate desc ");
		Query query = session.createQuery(hql.toString());
		query.setString("signDate", signDate);
		query.setString("userId", userId);
		List<MobileSignBase> result = query.list();
		return result;
	}

	/**
	 * Returns every reply to one sign, newest first, with no isDel filter on replies.
	 */
	public List<MobileSignReply> getMobileSignReplys(String signfid) {
		StringBuffer hql = new StringBuffer().append(" from MobileSignReply ")
				.append(" where signfid=:signfid order by createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("signfid", signfid);
		List<MobileSignReply> result = query.list();
		return result;
	}

	public List<MobileSignBase> getMonthShareMobileSign(String userId,
			String firstDayOfMonth, String lastDayOfMonth) {
		List<MobileSignBase> mobileSignBaseList = new ArrayList<MobileSignBase>();
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from MobileSignShare a,MobileSignBase b")
				.append(" where a.signfid=b.fid and b.isDel=0  ")
				.append(" and a.signDate=b.signDate ")
				.append(" and a.shareUserId=:userId ")
				.append(" and a.signDate<=:lastDayOfMonth ")
				.append(" and a.signDate>=:firstDayOfMonth ")
				.append(" order by b.signDate desc,b.createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("lastDayOfMonth", lastDayOfMonth);
		query.setString("firstDayOfMonth", firstDayOfMonth);
		query.setString("userId", userId);
		mobileSignBaseList = query.list();
		return mobileSignBaseList;
	}

	public List<MobileSignBase> getMonthMyMobileSign(String userId,
			String firstDayOfMonth, String lastDayOfMonth) {
		List<MobileSignBase> mobileSignBaseList = new ArrayList<MobileSignBase>();
		// Bounds are compared as text, so both must use the stored fixed-width date format for
		// text order to match calendar order; signs on the same day are ordered by createDate
		// descending.
		StringBuffer hql = new StringBuffer().append("from MobileSignBase where isDel=0 ")
				.append(" and userId=:userId and signDate<=:lastDayOfMonth ")
				.append(" and signDate>=:firstDayOfMonth  ")
				.append(" order by signDate desc,createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("firstDayOfMonth", firstDayOfMonth);
		query.setString("lastDayOfMonth", lastDayOfMonth);
		mobileSignBaseList = query.list();
		return mobileSignBaseList;
	}

	public List<MobileSignBase> getMyMobileSign(String userId, String firstDay,
			String lastDay, Integer startRow, Integer maxRow) {
		List<MobileSignBase> mobileSignBaseList = new ArrayList<MobileSignBase>();
		StringBuffer hql = new StringBuffer(" from MobileSignBase where isDel=0 and userId=:userId")
				.append(" and signDate<=:lastDay and signDate>=:firstDay ")
				.append(" order by signDate desc,createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("firstDay", firstDay);
		query.setString("lastDay", lastDay);
		// Paging applies only when startRow is non-null, and then maxRow must also be non-null
		// because unboxing null throws NullPointerException; startRow 20 with maxRow 10 returns
		// result rows 21 to 30.
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		mobileSignBaseList = query.list();
		return mobileSignBaseList;
	}

	public int getMyMobileSignCount(String userId, String firstDay, String lastDay) {
		StringBuffer hql = new StringBuffer("select count(*) from MobileSignBase where isDel=0 and userId=:userId")
				.append(" and signDate<=:lastDay and signDate>=:firstDay ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("firstDay", firstDay);
		query.setString("lastDay", lastDay);
		// Hibernate returns count(*) as a number object, which is turned into an int through its
		// text form; with no matching rows the count is 0.
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	public List<MobileSignBase> getShareMobileSign(String userId,
			String signUserId, String firstDay, String lastDay,
			Integer startRow, Integer maxRow, Sort sort) {
		List<MobileSignBase> mobileSignBaseList = new ArrayList<MobileSignBase>();
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from MobileSignShare a,MobileSignBase b")
				.append(" where a.signfid=b.fid and b.isDel=0  ")
				.append(" and a.signDate=b.signDate ")
				.append(" and a.shareUserId=:userId ");
		// signUserId is a comma-separated list, and the in-clause is added only when it is
		// non-empty; otherwise the list covers every sign user who shared with userId.
		if (StringUtils.isNotEmpty(signUserId)) {
			hql.append(" and a.signUserId in(:signUserIds)");
		}
		hql.append(" and a.signDate<=:lastDayOfMonth ").append(" and a.signDate>=:firstDayOfMonth ");
		// sort must be non-null. A null sort name becomes an empty string, which isPropertyPath
		// rejects, so a caller always has to supply a property.
		String sortName = sort.getSortName() == null ? "" : sort.getSortName().toString();
		String sortType = sort.getSortType() == null ? "" : sort.getSortType().toString().trim();
		// The sort name is concatenated into the HQL text instead of being bound as a parameter,
		// so only a dotted identifier path is accepted.
		if (!isPropertyPath(sortName)) {
			throw new IllegalArgumentException("Invalid sort property: " + sortName);
		}
		// An empty sortType is allowed and leaves the database default order; any other value has
		// to be asc or desc, in any case.
		if (sortType.length() > 0 && !"asc".equalsIgnoreCase(sortType) && !"desc".equalsIgnoreCase(sortType)) {
			throw new IllegalArgumentException("Invalid sort direction: " + sortType);
		}
		// sortName "signDate" with sortType "DESC" produces "order by b.signDate DESC".
		hql.append("  order by ").append("b." + sortName).append(" ").append(sortType);
		Query query = session.createQuery(hql.toString());
		query.setString("lastDayOfMonth", lastDay);
		query.setString("firstDayOfMonth", firstDay);
		query.setString("userId", userId);
		if (StringUtils.isNotEmpty(signUserId)) {
			// 逗号分隔的签到人id列表
			query.setParameterList("signUserIds", StringUtils.splitPreserveAllTokens(signUserId, ","));
		}
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		mobileSignBaseList = query.list();
		return mobileSignBaseList;
	}

	public int getShareMobileSignCount(String userId, String signUserId,
			String firstDay, String lastDay) {
		StringBuffer hql = new StringBuffer()
				.append(" select count(distinct b.fid) from MobileSignShare a,MobileSignBase b")
				.append(" where a.signfid=b.fid and b.isDel=0  ")
				.append(" and a.signDate=b.signDate ")
				.append(" and a.shareUserId=:userId ");
		if (StringUtils.isNotEmpty(signUserId)) {
			hql.append(" and a.signUserId in(:signUserIds)");
		}
		hql.append(" and a.signDate<=:lastDay ").append(" and a.signDate>=:firstDay ");
		Query query = session.createQuery(hql.toString());
		query.setString("lastDay", lastDay);
		query.setString("firstDay", firstDay);
		query.setString("userId", userId);
		if (StringUtils.isNotEmpty(signUserId)) {
			// 逗号分隔的签到人id列表
			query.setParameterList("signUserIds", StringUtils.splitPreserveAllTokens(signUserId, ","));
		}
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	public List<MobileSignBase> getShareMobileSign(String userId) {
		List<MobileSignBase> mobileSignBaseList = new ArrayList<MobileSignBase>();
		StringBuffer hql = new StringBuffer()
				.append(" select distinct b from MobileSignShare a,MobileSignBase b")
				.append(" where a.signfid=b.fid and b.isDel=0  ")
				.append(" and a.signDate=b.signDate ")
				.append(" and a.shareUserId=:userId ")
				.append(" order by b.signDate desc,b.createDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		mobileSignBaseList = query.list();
		return mobileSignBaseList;
	}

	public MobileSignSet getMobileSignSet() {
		// uniqueResult throws Hibernate's NonUniqueResultException if more than one settings row
		// exists; it returns null when the table is empty.
		StringBuffer hql = new StringBuffer().append("  from MobileSignSet");
		Query query = session.createQuery(hql.toString());
		Object ob = query.uniqueResult();
		if (ob != null) {
			return (MobileSignSet) ob;
		}
		return null;
	}

	public void delMobileSignSet() {
		// A bulk HQL delete removes every settings row directly in the database without passing
		// through objects in the session.
		String hql = "delete from MobileSignSet";
		Query query = session.createQuery(hql);
		query.executeUpdate();
	}

	/**
	 * Accepts names such as "signDate" or "a.b": each dot-separated part must be non-empty, start
	 * with a Java identifier start character, and contain only identifier characters. "a..b", "1x"
	 * and "signDate desc" all return false.
	 */
	private static boolean isPropertyPath(String name) {
		if (StringUtils.isEmpty(name)) {
			return false;
		}
		for (String part : StringUtils.splitPreserveAllTokens(name, ".")) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

}
