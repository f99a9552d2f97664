package com.e3.model.manager;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.AuthorGroup;
import com.e3.orm.e3.AuthorGroupMoudle;
import com.e3.orm.e3.AuthorGroupUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 账户与权限组数据管理: accounts (AccountBase), author groups (AuthorGroup), the modules of a group
 * (AuthorGroupMoudle) and the users of a group (AuthorGroupUser). Account state 1 is active, 2
 * waits for a free licence and 0 is forbidden.
 */
public class AccountDao extends ProxyDao {

	/** Rows per page of getAccountList. */
	private static final int PAGE_SIZE = 20;

	public AccountDao(Session session) {
		super(session);
	}

	/**
	 * One page (currentPage counts from 1) of all accounts, ordered by the given property
	 * (account when the name is not a plain word) and direction (asc unless desc).
	 */
	@SuppressWarnings("unchecked")
	public List<AccountBase> getAccountList(int currentPage, String order_by, String order_fs) {
		String orderBy = StringUtils.isAlphanumeric(order_by) && StringUtils.isNotEmpty(order_by) ? order_by : "account";
		String orderFs = StringUtils.equalsIgnoreCase(order_fs, "desc") ? "desc" : "asc";
		Query query = session.createQuery("from AccountBase order by " + orderBy + " " + orderFs);
		query.setFirstResult(Math.max(currentPage - 1, 0) * PAGE_SIZE);
		query.setMaxResults(PAGE_SIZE);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	public List<AccountBase> getAllAccount() {
		return session.createQuery("from AccountBase order by account").list();
	}

	@SuppressWarnings("unchecked")
	public List<AccountBase> getAccountById(String accountId) {
		Query query = session.createQuery("from AccountBase where fid=:fid");
		query.setString("fid", accountId);
		return query.list();
	}

	/**
	 * The active account (state 1) of this name, or null.
	 */
	public AccountBase getAccountByName(String account) {
		Query query = session.createQuery("from AccountBase where account=:account and state=1");
		query.setString("account", account);
		return (AccountBase) first(query);
	}

	/**
	 * For the trial: the account of this name unless it is forbidden (state 0), or null; the
	 * caller checks the state of the HR user.
	 */
	public AccountBase getAccountByNameByTrial(String account) {
		Query query = session.createQuery("from AccountBase where account=:account and state<>0");
		query.setString("account", account);
		return (AccountBase) first(query);
	}

	@SuppressWarnings("unchecked")
	public List<AccountBase> getAccountByUserId(String userId) {
		Query query = session.createQuery("from AccountBase where userId=:userId");
		query.setString("userId", userId);
		return query.list();
	}

	@SuppressWarnings("unchecked")
	public List<AccountBase> getUserAccounts(String userId) {
		Query query = session.createQuery("from AccountBase where userId=:userId order by account");
		query.setString("userId", userId);
		return query.list();
	}

	public int getAccountCount() {
		return count(session.createQuery("select count(*) from AccountBase"));
	}

	/**
	 * Number of accounts with this name.
	 */
	public int getAccountCount(String account) {
		Query query = session.createQuery("select count(*) from AccountBase where account=:account");
		query.setString("account", account);
		return count(query);
	}

	/**
	 * Active accounts that count against the licence (all but admin's).
	 */
	public int getUsedAccountCount() {
		Query query = session.createQuery("select count(*) from AccountBase where state=1 and userId<>:admin");
		query.setString("admin", "admin");
		return count(query);
	}

	/**
	 * All active accounts.
	 */
	public int getAccountCountForUsed() {
		return count(session.createQuery("select count(*) from AccountBase where state=1"));
	}

	public int getMoblieAuthorizedCount() {
		return count(session.createQuery("select count(*) from AccountBase where useMobile=1"));
	}

	public int getSparkAuthorizedCount() {
		return count(session.createQuery("select count(*) from AccountBase where useSpark=1"));
	}

	@SuppressWarnings("unchecked")
	public List<AccountBase> searchAccount(String accountName) {
		StringBuffer hql = new StringBuffer("from AccountBase");
		if (StringUtils.isNotBlank(accountName)) {
			hql.append(" where account like :account");
		}
		hql.append(" order by account");
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(accountName)) {
			query.setString("account", "%" + accountName + "%");
		}
		return query.list();
	}

	public void saveAccount(AccountBase account) {
		session.save(account);
	}

	/**
	 * Deletes the accounts whose ids are listed, separated by commas (quotes around an id are
	 * ignored).
	 */
	public void deleteAccounts(String accountIds) {
		List<String> ids = splitIds(accountIds);
		if (ids.isEmpty()) {
			return;
		}
		Query query = session.createQuery("delete from AccountBase where fid in (:ids)");
		query.setParameterList("ids", ids);
		query.executeUpdate();
	}

	// ///////////////////////////// author groups /////////////////////////////

	@SuppressWarnings("unchecked")
	public List<AuthorGroup> getAllAccountGroup() {
		return session.createQuery("from AuthorGroup order by fcode").list();
	}

	@SuppressWarnings("unchecked")
	public List<AuthorGroup> getAuthorGroup(String groupId) {
		Query query = session.createQuery("from AuthorGroup where fid=:fid");
		query.setString("fid", groupId);
		return query.list();
	}

	/**
	 * The group of this name other than groupId (when given), or null.
	 */
	public AuthorGroup getAuthorGroupByName(String groupName, String groupId) {
		return getAuthorGroupBy("fname", groupName, groupId);
	}

	/**
	 * The group of this code other than groupId (when given), or null.
	 */
	public AuthorGroup getAuthorGroupByCode(String groupCode, String groupId) {
		return getAuthorGroupBy("fcode", groupCode, groupId);
	}

	private AuthorGroup getAuthorGroupBy(String property, String value, String groupId) {
		String hql = "from AuthorGroup where " + property + "=:value";
		if (StringUtils.isNotBlank(groupId)) {
			hql += " and fid<>:groupId";
		}
		Query query = session.createQuery(hql);
		query.setString("value", value);
		if (StringUtils.isNotBlank(groupId)) {
			query.setString("groupId", groupId);
		}
		return (AuthorGroup) first(query);
	}

	/**
	 * The user rows of a group.
	 */
	@SuppressWarnings("unchecked")
	public List<AuthorGroupUser> getGroupUser(String groupId) {
		Query query = session.createQuery("from AuthorGroupUser where groupId=:groupId");
		query.setString("groupId", groupId);
		return query.list();
	}

	/**
	 * The groups the user belongs to.
	 */
	@SuppressWarnings("unchecked")
	public List<AuthorGroup> getGroupByUserId(String userId) {
		Query query = session.createQuery(
				"select distinct a from AuthorGroup a,AuthorGroupUser b where a.fid=b.groupId and b.userId=:userId");
		query.setString("userId", userId);
		return query.list();
	}

	public void saveAuthorGroup(AuthorGroup authorGroup) {
		session.save(authorGroup);
	}

	public void updateAuthorGroup(AuthorGroup authorGroup) {
		session.update(authorGroup);
	}

	public void saveAuthorGroupMoudle(AuthorGroupMoudle authorGroupMoudle) {
		session.save(authorGroupMoudle);
	}

	@SuppressWarnings("unchecked")
	public List<AuthorGroupMoudle> getGroupMoudle(String groupId) {
		Query query = session.createQuery("from AuthorGroupMoudle where groupId=:groupId");
		query.setString("groupId", groupId);
		return query.list();
	}

	public void delAuthorGroupMoudle(String groupId) {
		Query query = session.createQuery("delete from AuthorGroupMoudle where groupId=:groupId");
		query.setString("groupId", groupId);
		query.executeUpdate();
	}

	public void delAuthorGroupUser(String groupId) {
		Query query = session.createQuery("delete from AuthorGroupUser where groupId=:groupId");
		query.setString("groupId", groupId);
		query.executeUpdate();
	}

	/**
	 * Takes the user out of every group.
	 */
	public void delAuthorGroupUserByAccount(String userId) {
		Query query = session.createQuery("delete from AuthorGroupUser where userId=:userId");
		query.setString("userId", userId);
		query.executeUpdate();
	}

	public void saveAuthorGroupPower(AuthorGroupUser authorGroupUser) {
		session.save(authorGroupUser);
	}

	/**
	 * Deletes the group with its module and user rows.
	 */
	public void deleteGroup(String groupId) {
		delAuthorGroupMoudle(groupId);
		delAuthorGroupUser(groupId);
		Query query = session.createQuery("delete from AuthorGroup where fid=:groupId");
		query.setString("groupId", groupId);
		query.executeUpdate();
	}

	private Object first(Query query) {
		List<?> list = query.list();
		return list.isEmpty() ? null : list.get(0);
	}

	private int count(Query query) {
		Object obj = query.uniqueResult();
		return obj == null ? 0 : ((Number) obj).intValue();
	}

	private List<String> splitIds(String ids) {
		List<String> result = new ArrayList<String>();
		for (String id : StringUtils.split(StringUtils.defaultString(ids), ",")) {
			id = StringUtils.remove(id, '\'').trim();
			if (id.length() > 0) {
				result.add(id);
			}
		}
		return result;
	}
}
