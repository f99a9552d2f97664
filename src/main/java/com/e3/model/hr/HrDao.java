/*
 * Hibernate data access for HR units, users, unit-user assignments and HrUserT6 extension records,
 * using the session passed to the constructor. Reads are mostly HQL with named parameters;
 * single-row lookups take the first element of the result list and return null when it is empty.
 * Deleted units and positions are filtered on the isDel flag, and the Dims methods deal with users
 * whose state is 0, with offset/limit paging. save and update only hand objects to the session; no
 * method here flushes or commits.
 */
package com.e3.model.hr;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserT6;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class HrDao extends ProxyDao {

	@SuppressWarnings("unused")
	private static final Log log = LogFactory.getLog(HrDao.class);

	public HrDao(Session session) {
		super(session);
	}

	public List<HrUnit> getAllUnit() throws HibernateException {
		List<HrUnit> units = new ArrayList<HrUnit>();
		// Returns only units whose isdel flag is 0.
		units = session.createQuery("from HrUnit where isdel =0").list();
		return units;
	}

	@SuppressWarnings("unchecked")
	public List<HrUser> getUnitUser(String unitId) throws HibernateException {
		List<HrUser> users = new ArrayList<HrUser>();
		// Inner join through HrUnitUser limited to active assignments, ordered by userNo; no
		// distinct, so a user with two active rows in the unit appears twice.
		String hql = "select a from HrUser as a,HrUnitUser as unit where unit.userId=a.fid and unit.isUsed=true and unit.unitId=:unitId order by a.userNo asc";
		Query query = session.createQuery(hql);
		query.setString("unitId", unitId);
		users = query.list();
		return users;
	}

	@SuppressWarnings("unchecked")
	public List<HrUser> getAllUnitUser(String unitId) throws HibernateException {
		List<HrUser> users = new ArrayList<HrUser>();
		// Same join without the isUsed filter, so users with inactive assignments to the unit are
		// included.
		String hql = "select a from HrUser as a,HrUnitUser as unit where unit.userId=a.fid and unit.unitId=:unitId order by a.userNo asc";
		Query query = session.createQuery(hql);
		query.setString("unitId", unitId);
		users = query.list();
		return users;
	}

	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getAllUnitUser() throws HibernateException {
		List<HrUnitUser> users = new ArrayList<HrUnitUser>();
		// Selects the assignment side of the join, so assignments with no matching HrUser are
		// dropped; rows come out in user-number order.
		String hql = "select unit from HrUser as a,HrUnitUser as unit where unit.userId=a.fid order by a.userNo asc";
		Query query = session.createQuery(hql);
		users = query.list();
		return users;
	}

	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getAllUnitUserByUnitId(String unitId)
			throws HibernateException {
		// Every assignment of the unit, active or not, with no ordering.
		String hql = "from HrUnitUser where unitId=:unitId";
		Query query = session.createQuery(hql);
		query.setString("unitId", unitId);
		List<HrUnitUser> unitUsers = query.list();
		return unitUsers;
	}

	/**
	 * 根据ID获取HrUnitUser列表
	 * 
	 * @param unitUserId
	 *            单位用户id
	 * @return 用户列表
	 * @throws HibernateException
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getUnitUserById(String unitUserId)
			throws HibernateException {
		List<HrUnitUser> list = new ArrayList<HrUnitUser>();

		// Returns an empty list when the assignment exists but is inactive.
		String hql = "from HrUnitUser where fid =:unitUserId and isUsed =1";
		Query query = session.createQuery(hql);
		query.setString("unitUserId", unitUserId);
		list = query.list();
		return list;
	}

	/**
	 * 根据单位ID和用户ID去单位用户数据
	 * 
	 * @param userId
	 *            用户id
	 * @param unitId
	 *            单位 id
	 * @return 有效的单位用户数据
	 * @throws HibernateException
	 */
	@SuppressWarnings("unchecked")
	public HrUnitUser getUnitUserByUserIdUnitid(String userId, String unitId)
			throws HibernateException {
		List<HrUnitUser> list = new ArrayList<HrUnitUser>();

		String hql = "from HrUnitUser where unitId =:unitId and userId=:userId and isUsed =1";
		Query query = session.createQuery(hql);
		query.setString("unitId", unitId);
		query.setString("userId", userId);
		list = query.list();
		// Takes the first active assignment for the pair; returns null when there is none.
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据单位id和用户id获取有效的HrUnitUser列表
	 * 
	 * @param unitId
	 *            单位id(非必传)
	 * @param userId
	 *            用户ID(非必传)
	 * @return 有效的HrUnitUser列表
	 * @throws HibernateException
	 */

	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getUnitUserById(String unitId, String userId)
			throws HibernateException {
		List<HrUnitUser> list = new ArrayList<HrUnitUser>();

		// The subquery excludes assignments whose unit is flagged deleted; assignments pointing to
		// unit ids with no HrUnit row are kept.
		String hql = "from HrUnitUser where isUsed =1 and not exists (select fid from HrUnit where isDel=1 and unitId=fid) ";
		// Each filter is appended only when its value is not blank, and the same checks guard the
		// binding below, so every placeholder in the string gets a value. With both blank, every
		// active assignment is returned.
		if (StringUtils.isNotBlank(unitId)) {
			hql += " and unitId =:unitId";
		}

		if (StringUtils.isNotBlank(userId)) {
			hql += " and userId =:userId";
		}
		Query query = session.createQuery(hql);
		if (StringUtils.isNotBlank(unitId)) {
			query.setString("unitId", unitId);
		}
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", userId);
		}

		list = query.list();
		return list;
	}

	/**
	 * 根据单位id和用户id获取HrUnitUser列表
	 * 
	 * @param unitId
	 *            单位id(非必传)
	 * @param userId
	 *            用户ID(非必传)
	 * @return HrUnitUser列表
	 * @throws HibernateException
	 */

	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getUnitUserByIdForDims(String unitId, String userId)
			throws HibernateException {
		List<HrUnitUser> list = new ArrayList<HrUnitUser>();

		// Same as the method above but without isUsed, so inactive assignments are returned as
		// well; "1=1" only gives the appended clauses a base.
		String hql = "from HrUnitUser where 1=1 and not exists (select fid from HrUnit where isDel=1 and unitId=fid) ";
		if (StringUtils.isNotBlank(unitId)) {
			hql += " and unitId =:unitId";
		}

		if (StringUtils.isNotBlank(userId)) {
			hql += " and userId =:userId";
		}
		Query query = session.createQuery(hql);
		if (StringUtils.isNotBlank(unitId)) {
			query.setString("unitId", unitId);
		}
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", userId);
		}

		list = query.list();
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<HrUser> getAllUser() throws HibernateException {
		List<HrUser> users = new ArrayList<HrUser>();
		// Returns every user, whatever their state.
		users = session.createQuery("from HrUser").list();
		return users;
	}

	public void saveUser(HrUser user) throws HibernateException {
		session.save(user);
	}

	public void updateUser(HrUser user) throws HibernateException {
		session.update(user);
	}

	public void saveUnitUser(HrUnitUser unitUser) throws HibernateException {

		session.save(unitUser);
	}

	public void upDateUnitUser(HrUnitUser unitUser) throws HibernateException {
		session.update(unitUser);
	}

	public void updateUnit(HrUnit unit) throws HibernateException {
		session.update(unit);
	}

	public int getUserCount(String userNo) throws HibernateException {
		// Uses a positional parameter; returns how many users have exactly this userNo.
		String hql = "select count(*) from HrUser a where a.userNo =?";
		Query query = session.createQuery(hql);
		query.setString(0, userNo);
		return ((Integer) query.uniqueResult()).intValue();
	}

	@SuppressWarnings("unchecked")
	public List<HrUnit> getUnitByMasterUserId(String masterUserId) {
		// Non-deleted units that the given user masters.
		String hql = "from HrUnit where masterUserId=:masterUserId and isDel=0";
		Query query = session.createQuery(hql);
		query.setString("masterUserId", masterUserId);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	public List<HrUnit> getChildUnitByParentId(String parentId) {
		String hql = "from HrUnit where reportUnitId=:parentId and isDel=0";
		Query query = session.createQuery(hql);
		query.setString("parentId", parentId);
		return query.list();
	}

	public List<HrUnit> getAvailabilityChildUnitByParentId(String parentId) {
		// Same query and result as getChildUnitByParentId.
		String hql = "from HrUnit where reportUnitId=:parentId and isDel=0";
		Query query = session.createQuery(hql);
		query.setString("parentId", parentId);
		return query.list();
	}

	/**
	 * 根据部门ID获取部门信息
	 * 
	 * @param unitId
	 *            部门ID
	 * @return 部门信息
	 */
	public HrUnit getHrUnitById(String unitId) {
		// No isDel filter, so deleted units are returned too.
		String hql = "from HrUnit where fid=:unitId";

		Query query = session.createQuery(hql);
		query.setString("unitId", unitId);
		List<HrUnit> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据用户ID获取T6用户扩展数据
	 * 
	 * @param userId
	 *            用户ID
	 * @return T6的用户扩展数据
	 */
	public HrUserT6 getHrUserT6ById(String userId) {
		String hql = "from HrUserT6 where userId=:userId";

		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		List<HrUserT6> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据T6 ID获取T6用户扩展数据
	 * 
	 * @param userId
	 *            T6 用户ID
	 * @return T6的用户扩展数据
	 */
	public HrUserT6 getHrUserByT6Id(String userId) {
		// Matches on acct_userid, not on userId as getHrUserT6ById does.
		String hql = "from HrUserT6 where acct_userid=:userId";

		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		List<HrUserT6> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 获取全部T6用户扩展数据
	 * 
	 * @return T6的用户扩展数据
	 */
	public List<HrUserT6> getHrUserByT6Id() {
		// Returns every HrUserT6 row; no id is taken.
		String hql = "from HrUserT6";
		Query query = session.createQuery(hql);
		List<HrUserT6> list = query.list();
		return list;
	}

	/**
	 * 判断单位Code是否重复
	 * 
	 * @param fcode
	 * @return
	 */
	public boolean isUnitOfExist(String fcode) {
		// true when any non-deleted unit already uses the code; isDel is compared as a string
		// literal here.
		String hql = "from HrUnit where isDel='0' and fcode=:fcode";

		Query query = session.createQuery(hql);
		query.setString("fcode", fcode);
		List<HrUnit> list = query.list();
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断单位Code是否重复[修改是判断]
	 * 
	 * @param fcode
	 * @param fid
	 * @return
	 */
	public boolean isUnitOfExist(String fcode, String fid) {
		// Excludes the unit being edited, so its own unchanged code is not reported as a
		// duplicate.
		String hql = "from HrUnit where isDel='0' and fcode=:fcode and fid!=:fid";

		Query query = session.createQuery(hql);
		query.setString("fcode", fcode);
		query.setString("fid", fid);
		List<HrUnit> list = query.list();
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 根据T6 账号,获取T6用户扩展数据
	 * 
	 * @param account
	 *            T6 账号
	 * @return T6的用户扩展数据
	 */
	public HrUserT6 getHrUserT6ByAccount(String account) {
		// Same query as getHrUserByT6Id(String); the argument is matched against acct_userid.
		String hql = "from HrUserT6 where acct_userid=:account";

		Query query = session.createQuery(hql);
		query.setString("account", account);
		List<HrUserT6> list = query.list();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * 根据用户ID获取有效的HrUnitUser列表
	 * 
	 * @param userId
	 *            用户ID(必传)
	 * @return 有效的HrUnitUser列表
	 * @throws HibernateException
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getUnitUserByUserId(String userId) {
		List<HrUnitUser> list = new ArrayList<HrUnitUser>();

		// Active assignments only; an empty list means the user has no active unit.
		String hql = "from HrUnitUser where userId =:userId and isUsed =1";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		list = query.list();
		return list;
	}

	/**
	 * 获取离职用户
	 * 
	 * @return
	 * @throws HibernateException
	 */
	@SuppressWarnings("unchecked")
	public List<HrUser> getDimsUserList(int startRow, int maxRow)
			throws HibernateException {

		String hql = "from HrUser where state=:state";
		Query query = session.createQuery(hql);
		query.setInteger("state", 0);
		// startRow is a zero-based offset and maxRow the page size: startRow 20, maxRow 10 returns
		// rows 21 to 30. The query has no order by, so page contents follow database order.
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<HrUser> users = query.list();
		return users;
	}

	public List<HrUser> searchDimsUser(String searchname, int startRow,
			int maxRow) {
		// The same :searchname value, wrapped in % on both sides, is matched as a substring of
		// either the name or the user number; distinct removes repeated users.
		String hql = "select distinct h from HrUser h  where (h.fname like :searchname"
				+ " or h.userNo like :searchname)"
				+ " and state=:state ";
		Query query = session.createQuery(hql);
		query.setString("searchname", "%" + searchname + "%");
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		query.setInteger("state", 0);
		return query.list();
	}

	public Integer getSearchDimsUserCount(String searchname) {
		// Native SQL on the Hr_User table, with state inlined as 0, applying the same filter as
		// searchDimsUser so the two can be paired for paging. The count is converted through
		// toString.
		String sql = "select count(distinct fid) from Hr_User  " + " where (fname like :searchname"
				+ " or userNo like :searchname)"
				+ " and state=" + 0;
		Query query = session.createSQLQuery(sql);
		query.setString("searchname", "%" + searchname + "%");
		return new Integer(query.uniqueResult().toString());
	}

	public HrUnitUser getDimsHrUnitUserByUserId(String userId)
			throws HibernateException {
		// Returns the first assignment whether active or not; null when the user has none.
		String hql = "from HrUnitUser  where userId =:userId";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		List<HrUnitUser> hrUnitUserList = query.list();
		if (hrUnitUserList != null && hrUnitUserList.size() > 0) {
			return hrUnitUserList.get(0);
		}
		return null;

	}

	public int getDimsHrUserListCount() {
		StringBuffer hql = new StringBuffer();
		// Total number of state-0 users, matching the rows that getDimsUserList pages through.
		hql.append("select count(*) from HrUser where state=:state");
		Query query = session.createQuery(hql.toString());
		query.setInteger("state", 0);
		return new Integer(query.uniqueResult().toString());

	}
}
