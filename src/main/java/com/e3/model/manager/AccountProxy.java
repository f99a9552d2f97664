/*
 * Wraps account and permission-group data access so that callers never handle a Hibernate session.
 * Most methods open the session from E3HibernateUtil, give it to a new AccountDao, and close it in
 * a finally block before returning. When a lookup expects exactly one match and finds anything
 * else, getAccount and getAuthorGroup return a fresh blank object instead. Writes that touch a
 * group together with its module or user rows run in one transaction on that same session. Some of
 * these roll back through E3HibernateUtil and rethrow on failure. A few single-account updates go
 * through E3CommonDao instead and open no session here.
 */
package com.e3.model.manager;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.AuthorGroup;
import com.e3.orm.e3.AuthorGroupMoudle;
import com.e3.orm.e3.AuthorGroupUser;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * <p>
 * Title: AccountProxy.java
 * </p>
 * <p>
 * Description:维护账户的代理类
 * </p>
 * 
 */

public class AccountProxy {

  /**
   * Only adds session handling around the DAO, which receives the page number, sort column and
   * sort direction unchanged. There is no catch, so a DAO exception propagates to the caller, and
   * the initial empty list is then never returned.
   */
  public List<AccountBase> getAccountList(int currentPage, String order_by, String order_fs) {
    List<AccountBase> list = new ArrayList<AccountBase>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      list = dao.getAccountList(currentPage, order_by, order_fs);
    } finally {
      // Closing in finally releases the session even when the DAO throws.
      E3HibernateUtil.closeSession();
    }
    return list;
  }

  public List<AccountBase> getAllAccountList() {
    List<AccountBase> list = new ArrayList<AccountBase>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      list = dao.getAllAccount();
    } finally {
      E3HibernateUtil.closeSession();
    }
    return list;
  }

  /**
   * When the id matches no row or several rows, this returns a new blank AccountBase, never null.
   * Callers must inspect its fields rather than test for null.
   */
  public AccountBase getAccount(String accountId) throws Exception {
    List<AccountBase> accountBaseList = new ArrayList<AccountBase>();
    AccountBase accountBase = new AccountBase();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      accountBaseList = dao.getAccountById(accountId);
      // Example: a DAO result of size 0 or 2 fails this test, so the blank object created above is
      // returned. A size of 1 returns that row.
      if (accountBaseList.size() == 1) {
        accountBase = accountBaseList.get(0);
      }

    } finally {
      E3HibernateUtil.closeSession();
    }

    return accountBase;
  }

  /**
   * Returns the DAO result as it is, so unlike getAccount no blank object is substituted when
   * nothing matches.
   */
  public AccountBase getAccountByName(String account) throws Exception {
    AccountBase accountBase = null;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      accountBase = dao.getAccountByName(account);
    } finally {
      E3HibernateUtil.closeSession();
    }
    return accountBase;
  }

  /**
   * Same pass-through as getAccountByName, using the DAO's trial lookup.
   */
  public AccountBase getAccountByNameByTrial(String account) throws Exception {
    AccountBase accountBase = null;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      accountBase = dao.getAccountByNameByTrial(account);
    } finally {
      E3HibernateUtil.closeSession();
    }
    return accountBase;
  }

  /**
   * Loads the account by id through E3CommonDao, changes only its state, and writes the whole
   * object back. The id must name an existing account, since the loaded object is used directly.
   */
  public void setAccountState(String accountId, int state) throws Exception {
    E3CommonDao dao = new E3CommonDao();

    AccountBase accountBase = (AccountBase) dao.getObjectById(AccountBase.class, accountId);
    accountBase.setState(state);
    dao.updateObject(accountBase);

  }

  public List<AccountBase> getAccountByUserId(String userId) throws Exception {

    List<AccountBase> accountBaseList = new ArrayList<AccountBase>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      accountBaseList = dao.getAccountByUserId(userId);

    } finally {
      E3HibernateUtil.closeSession();
    }

    return accountBaseList;
  }

  /**
   * Uses the same load-change-update steps as setAccountState, but overwrites the stored password
   * with a fixed encoded string.
   */
  public void resumePassword(String accountId) throws Exception {
    E3CommonDao dao = new E3CommonDao();

    AccountBase accountBase = (AccountBase) dao.getObjectById(AccountBase.class, accountId);
    accountBase.setPasswd("MDAwMDAw");
    dao.updateObject(accountBase);
  }

  /**
   * This and the following count methods share one pattern: open the session, ask the DAO, close
   * the session. The starting 0 is never returned on failure, because DAO exceptions propagate.
   */
  public int getAccoutCount() throws Exception {
    int count = 0;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      count = dao.getAccountCount();

    } finally {
      E3HibernateUtil.closeSession();
    }
    return count;
  }
  
  public int getUsedAccountCount() throws Exception {
    int count = 0;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      count = dao.getUsedAccountCount();

    } finally {
      E3HibernateUtil.closeSession();
    }
    return count;
  }

  public int getMobileAuthorizeCount() throws Exception {
    int count = 0;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      count = dao.getMoblieAuthorizedCount();

    } finally {
      E3HibernateUtil.closeSession();
    }
    return count;
  }

  public int getSparkAuthorizeCount() throws Exception {
    int count = 0;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      count = dao.getSparkAuthorizedCount();

    } finally {
      E3HibernateUtil.closeSession();
    }
    return count;
  }

  /**
   * Overload that passes the account value to the DAO, which uses it to narrow the count.
   */
  public int getAccountCount(String account) throws Exception {
    int count = 0;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      count = dao.getAccountCount(account);

    } finally {
      E3HibernateUtil.closeSession();
    }
    return count;
  }

  public int getAccountCountForUsed() throws Exception {
    int count = 0;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      count = dao.getAccountCountForUsed();

    } finally {
      E3HibernateUtil.closeSession();
    }
    return count;
  }

  public List<AuthorGroup> getAllAccountGroup() throws Exception {
    List<AuthorGroup> list = new ArrayList<AuthorGroup>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      list = dao.getAllAccountGroup();

    } finally {
      E3HibernateUtil.closeSession();
    }
    return list;
  }

  /**
   * Follows the same rule as getAccount: it returns a blank AuthorGroup unless the DAO finds
   * exactly one group for the id.
   */
  public AuthorGroup getAuthorGroup(String cgroupid) throws Exception {
    AuthorGroup authorGroup = new AuthorGroup();
    List<AuthorGroup> list = new ArrayList<AuthorGroup>();

    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      list = dao.getAuthorGroup(cgroupid);

      if (list.size() == 1) {
        authorGroup = list.get(0);
      }
    } finally {
      E3HibernateUtil.closeSession();
    }

    return authorGroup;
  }

  /**
   * Returns an untyped List exactly as the DAO produces it, so callers must know the element type.
   */
  public List getGroupUser(String cgroupId) throws Exception {
    List userList = new ArrayList();

    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      userList = dao.getGroupUser(cgroupId);

    } finally {
      E3HibernateUtil.closeSession();
    }

    return userList;
  }

  public List<AuthorGroup> getAuthorGroupByUserId(String userId) throws Exception {
    List<AuthorGroup> groupList = new ArrayList<AuthorGroup>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      groupList = dao.getGroupByUserId(userId);

    } finally {
      E3HibernateUtil.closeSession();
    }
    return groupList;
  }

  /**
   * Saves the group first and then each of its module rows, all under one commit. An empty module
   * list still saves the group. On any exception, rollbackTransaction undoes the partial writes
   * and the same exception is rethrown.
   */
  public void saveGroup(AuthorGroup authorGroup, List<AuthorGroupMoudle> listAuthorGroupMoudle)
      throws Exception {
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);
    try {
      // The transaction is begun on the session the DAO was built with, so the DAO's saves fall
      // inside it.
      session.beginTransaction();
      dao.saveAuthorGroup(authorGroup);
      for (AuthorGroupMoudle agm : listAuthorGroupMoudle) {
        dao.saveAuthorGroupMoudle(agm);
      }
      session.getTransaction().commit();
    } catch (Exception e) {
      E3HibernateUtil.rollbackTransaction();
      throw e;
    } finally {
      E3HibernateUtil.closeSession();
    }

  }

  /**
   * Removes the group's user links in a transaction of their own. The caller sees true on success.
   * On failure the change is rolled back and an exception is thrown rather than false being
   * returned.
   */
  public boolean delAuthorGroupUser(String cgroupId) throws Exception {
    boolean blnReturn = true;
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    try {
      session.beginTransaction();
      dao.delAuthorGroupUser(cgroupId);
      session.getTransaction().commit();

    } catch (Exception e) {
      E3HibernateUtil.rollbackTransaction();
      blnReturn = false;
      throw e;
    } finally {
      E3HibernateUtil.closeSession();
    }

    return blnReturn;
  }

  /**
   * Same commit, rollback and return behaviour as delAuthorGroupUser, applied to the links of one
   * user id.
   */
  public boolean delAuthorGroupUserByAccount(String userId) throws Exception {
    boolean blnReturn = true;
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    try {
      session.beginTransaction();
      dao.delAuthorGroupUserByAccount(userId);
      session.getTransaction().commit();

    } catch (Exception e) {
      E3HibernateUtil.rollbackTransaction();
      blnReturn = false;
      throw e;
    } finally {
      E3HibernateUtil.closeSession();
    }

    return blnReturn;
  }

  /**
   * Replaces a group's user assignments. Existing links for cgroupId are deleted first, then each
   * given AuthorGroupUser is saved, and both steps commit together. Example: for a list of three
   * users this runs one delete, three saves and a single commit. Exceptions propagate after the
   * session is closed.
   */
  public void saveAuthorGroupPower(List<AuthorGroupUser> lstauthorgroupuser, String cgroupId) throws Exception {
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    try {
      session.beginTransaction();
      dao.delAuthorGroupUser(cgroupId);
      for (int i = 0; i < lstauthorgroupuser.size(); i++) {
        AuthorGroupUser authoruser = lstauthorgroupuser.get(i);
        dao.saveAuthorGroupPower(authoruser);
      }

      session.getTransaction().commit();
    } finally {
      E3HibernateUtil.closeSession();
    }

  }

  /**
   * Adds the given links without deleting any existing ones, unlike the two-argument overload. All
   * saves share one commit.
   */
  public void saveAuthorGroupPower(List<AuthorGroupUser> lstauthorgroupuser) throws Exception {
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    try {
      session.beginTransaction();
      for (int i = 0; i < lstauthorgroupuser.size(); i++) {
        AuthorGroupUser authoruser = lstauthorgroupuser.get(i);
        dao.saveAuthorGroupPower(authoruser);
      }

      session.getTransaction().commit();
    } finally {
      E3HibernateUtil.closeSession();
    }

  }

  /**
   * Updates only the group row, inside its own transaction.
   */
  public void updateAuthorGroup(AuthorGroup authorGroup) throws Exception {
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);
    try {
      session.beginTransaction();
      dao.updateAuthorGroup(authorGroup);
      session.getTransaction().commit();
    } finally {
      E3HibernateUtil.closeSession();
    }
  }

  /**
   * Updates the group and then saves each supplied module row, all under one commit. This method
   * does not remove module rows that already exist.
   */
  public void updateAuthorGroup(AuthorGroup authorGroup, List<AuthorGroupMoudle> listAuthorGroupMoudle)
      throws Exception {
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    try {
      session.beginTransaction();
      dao.updateAuthorGroup(authorGroup);

      for (AuthorGroupMoudle agm : listAuthorGroupMoudle) {
        dao.saveAuthorGroupMoudle(agm);
      }

      session.getTransaction().commit();
    } finally {
      E3HibernateUtil.closeSession();
    }
  }

  /**
   * Returns the module rows the DAO finds for the group id, with the session closed before
   * returning.
   */
  public List<AuthorGroupMoudle> getGroupMoudle(String cgroupId) throws Exception {
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    List<AuthorGroupMoudle> list = new ArrayList<AuthorGroupMoudle>();
    try {
      session.beginTransaction();
      list = dao.getGroupMoudle(cgroupId);

    } finally {
      E3HibernateUtil.closeSession();
    }
    return list;
  }

  /**
   * Deletes the group's module rows with the same commit, rollback and true-or-throw behaviour as
   * delAuthorGroupUser.
   */
  public boolean delAuthorGroupMoudle(String cgroupId) throws Exception {
    boolean blnReturn = true;
    Session session = E3HibernateUtil.getSession();
    AccountDao dao = new AccountDao(session);

    try {
      session.beginTransaction();
      dao.delAuthorGroupMoudle(cgroupId);
      session.getTransaction().commit();

    } catch (Exception e) {
      E3HibernateUtil.rollbackTransaction();
      blnReturn = false;
      throw e;
    } finally {
      E3HibernateUtil.closeSession();
    }

    return blnReturn;
  }

  /**
   * Saving and updating a single account go through E3CommonDao, so no session from
   * E3HibernateUtil is opened here.
   */
  public void saveAccount(AccountBase accountBase) throws Exception {
    E3CommonDao dao = new E3CommonDao();

    dao.saveObject(accountBase);
  }

  public void updateAccount(AccountBase accountBase) throws Exception {
    E3CommonDao dao = new E3CommonDao();
    dao.updateObject(accountBase);
  }

  /**
   * Passes accountId unchanged to AccountDao.deleteAccounts, which decides how the value selects
   * accounts. The deletion commits in one transaction.
   */
  public void deleteAccounts(String accountId) throws Exception {
    try {
      Session session = E3HibernateUtil.getSession();
      session.beginTransaction();
      AccountDao dao = new AccountDao(session);
      dao.deleteAccounts(accountId);
      session.getTransaction().commit();
    } finally {
      E3HibernateUtil.closeSession();
    }

  }

  /**
   * Deletes through AccountDao.deleteGroup and commits in one transaction. The session is closed
   * whether or not the commit succeeds.
   */
  public void deleteGroup(String groupId) throws Exception {
    try {
      Session session = E3HibernateUtil.getSession();
      session.beginTransaction();
      AccountDao dao = new AccountDao(session);
      dao.deleteGroup(groupId);

      session.getTransaction().commit();
    } finally {
      E3HibernateUtil.closeSession();
    }
  }

  /**
   * Searches by account name. The matching rules belong to the DAO; this method only manages the
   * session.
   */
  public List<AccountBase> searchAccount(String accountName) throws Exception {
    List<AccountBase> accountlist = new ArrayList<AccountBase>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);

      accountlist = dao.searchAccount(accountName);

    } finally {
      E3HibernateUtil.closeSession();
    }
    return accountlist;
  }

  public List<AccountBase> getUserAccounts(String userId) throws Exception {
    List<AccountBase> list = new ArrayList<AccountBase>();
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      list = dao.getUserAccounts(userId);

    } finally {
      E3HibernateUtil.closeSession();
    }
    return list;
  }

  /**
   * Writes each given account back with session.update under one commit, without going through
   * AccountDao. Nothing is changed here, so the caller must already have set the new values, such
   * as a state, on the objects. Returns true, or rolls back and throws.
   */
  public boolean forbidAccounts(List<AccountBase> accountlist) throws Exception {
    boolean blnReturn = true;
    Session session = E3HibernateUtil.getSession();

    try {
      session.beginTransaction();
      for (AccountBase accountBase : accountlist) {
        session.update(accountBase);
      }

      session.getTransaction().commit();

    } catch (Exception e) {
      E3HibernateUtil.rollbackTransaction();
      blnReturn = false;
      throw e;
    } finally {
      E3HibernateUtil.closeSession();
    }

    return blnReturn;
  }

  /**
   * 根据角色组名称获取角色信息
   * 
   * @param groupName 角色组名称
   * @param groupId 角色组ID
   */
  public AuthorGroup getAuthorGroupByName(String groupName, String groupId) {
    // Passes both the name and the group id to the DAO and returns its answer directly. Unlike
    // most methods here it declares no checked exception, but runtime failures still propagate
    // after the session is closed.
    AuthorGroup authorGroup = null;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      authorGroup = dao.getAuthorGroupByName(groupName, groupId);
    } finally {
      E3HibernateUtil.closeSession();
    }
    return authorGroup;
  }

  /**
   * 根据角色组编码获取角色信息
   * 
   * @param groupCode 角色组编码
   * @param groupId 角色组ID
   */
  public AuthorGroup getAuthorGroupByCode(String groupCode, String groupId) {
    // Works like getAuthorGroupByName, but matches on the group code instead of the name.
    AuthorGroup authorGroup = null;
    try {
      Session session = E3HibernateUtil.getSession();
      AccountDao dao = new AccountDao(session);
      authorGroup = dao.getAuthorGroupByCode(groupCode, groupId);
    } finally {
      E3HibernateUtil.closeSession();
    }
    return authorGroup;
  }

}
