/*
 * Acts as the service layer for HR units, users and their unit-user links. It opens a Hibernate
 * session through E3HibernateUtil, hands that session to HrDao, AccountDao or E3CommonDao, and
 * closes it in a finally block. initHrCache loads every unit and user into the caller's maps and
 * links each unit into a report tree and a display tree. Most write methods run commit-or-rollback
 * and then rebuild HrCache with init(), and they do this only after a successful commit. The
 * cache-based reads (checkReportId, getNoDistributeUser, getSubUnitUser, getUserUnitIds) need
 * HrCache to have been initialised first.
 */
package com.e3.model.hr;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.manager.AccountDao;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserT6;
import com.e3.orm.e3.HrVersion;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Stateless apart from the logger: each call gets and closes its own session, so new instances can
 * be created freely, as getUserUnitIds does itself.
 */
public class HrProxy {

    private static final Log log = LogFactory.getLog(HrProxy.class);

    // 初始化
    public void initHrCache(Map<String, HrUser> userMap,
            Map<String, HrUnit> unitMap, HrUnit rootUnit, HrUnit showUnit)
            throws Exception {
        // Fills the caller's userMap and unitMap from the database, attaches to each user the
        // units it heads, and gives each unit its member list. units is declared outside the try
        // because the tree build runs after the session is closed and works only on the objects
        // already loaded.
        List<HrUnit> units = null;
        try {
            
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            units = hrDao.getAllUnit();
            List<HrUser> users = hrDao.getAllUser();

            // Each user also costs one getUnitByMasterUserId query in the same session, so loading
            // n users issues n extra queries.
            for (HrUser user : users) {
                userMap.put(user.getFid(), user);

                // 添加管理 部门
                List<HrUnit> masterUnits = hrDao.getUnitByMasterUserId(user
                        .getFid());
                if (masterUnits != null && masterUnits.size() > 0) {
                    for (HrUnit hrUnit : masterUnits) {
                        user.addUnit(hrUnit);
                    }
                }
            }

            for (HrUnit unit : units) {
                unitMap.put(unit.getFid(), unit);
                // The unit whose fid is the string "0" becomes the root of both trees built below.
                // If no such unit exists, the local rootUnit and showUnit keep the values passed
                // in.
                if (unit.getFid().equals("0")) {
                    rootUnit = unit;
                    showUnit = unit;
                }
                
                // 填充部门人员信息
                List<HrUser> unitUsers = hrDao.getUnitUser(unit.getFid());
                unit.setUsers(unitUsers);
                
                // Runs after the user loop, so userMap entries for members are overwritten with
                // the objects just set as unit.getUsers(). The map and the unit lists then share
                // those instances, and when a user belongs to several units the last unit read
                // decides the entry.
                replaceUnitUser(userMap, unitUsers);
            }

        } finally {
            // The session is closed even when a query fails; the exception then propagates and
            // neither tree is built.
            E3HibernateUtil.closeSession();
        }

        // 构建下级机构树
        contructUnit(rootUnit, units, true);
        contructUnit(showUnit, units, false);

    }

    /**
     * Reads every unit-user link straight from the database without using or refreshing the cache.
     */
    public List<HrUnitUser> initUnitUserList() throws Exception {
        List<HrUnitUser> hrUnitUserList = new ArrayList<HrUnitUser>();
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);
            hrUnitUserList = hrDao.getAllUnitUser();
        } finally {
            E3HibernateUtil.closeSession();
        }
        return hrUnitUserList;
    }

    // 判断是否为下级
    public boolean checkReportId(String newReportId, String unitId) {
        // Walks upward along reportUnitId using the cache, starting from the parent of
        // newReportId. It returns false only when unitId is met on that chain, and true once the
        // chain ends at an empty reportUnitId; newReportId itself is never compared with unitId.
        // Example: with A reporting to B and B to C, checkReportId("A","C") recurses into B and
        // returns false, while checkReportId("A","D") returns true.
        if (StringUtils.isEmpty(newReportId)) {
            return true;
        }

        // The unit is read from HrCache without a null check, so newReportId must be a unit the
        // cache holds.
        HrUnit unit = HrCache.getInstance().getUnit(newReportId);

        if (StringUtils.isEmpty(unit.getReportUnitId())) {
            return true;
        } else if (!StringUtils.equals(unit.getReportUnitId(), unitId)) {
            if (StringUtils.isNotEmpty(unit.getReportUnitId())) {
                return checkReportId(unit.getReportUnitId(), unitId);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    // 获取还没有分配部门的人员
    public List<HrUser> getNoDistributeUser() {
        // Reads only the cache: a user is listed when its state flag is false or when it has no
        // units attached, so an inactive user appears even if it has units.
        Map<String, HrUser> userMap = HrCache.getInstance().getUserMap();
        List<HrUser> users = new ArrayList<HrUser>();
        for (HrUser user : userMap.values()) {
            if (!user.getState() || user.getUnits() == null
                    || user.getUnits().size() == 0) {
                users.add(user);
            }
        }

        return users;
    }

    /*
     * @param parentUnit 当前操作的父节点
     * @param units 所有机构列表
     */
    private void contructUnit(HrUnit parentUnit, List<HrUnit> units,
            boolean isReport) {

        // 添加下级机构
        List<HrUnit> childrenUnit = new ArrayList<HrUnit>();
        // Each call scans the whole unit list for direct children of parentUnit and recurses into
        // each child before sorting, so building a tree of n units takes on the order of n squared
        // comparisons. isReport chooses both the parent link that is read (reportUnitId or
        // showUpperId) and the setter that receives the result.
        for (HrUnit unit : units) {
            if (isReport) {
                if (StringUtils.equals(parentUnit.getFid(),
                        unit.getReportUnitId())) {
                    childrenUnit.add(unit);
                    contructUnit(unit, units, isReport);
                }
            } else {
                if (StringUtils.equals(parentUnit.getFid(),
                        unit.getShowUpperId())) {
                    childrenUnit.add(unit);
                    contructUnit(unit, units, isReport);
                }
            }
        }

        // BeanComparator reads the fcode property by reflection, so children are ordered by code;
        // since Collections.sort is stable, units with equal codes keep their list order.
        Collections.sort(childrenUnit, new BeanComparator("fcode"));
        // The child list is set even when it is empty, so leaves get an empty list that
        // addSubUnitUser can iterate.
        if (isReport) {
            parentUnit.setReportChildrenUnits(childrenUnit);
        } else {
            parentUnit.setShowChildrenUnits(childrenUnit);
        }
    }

    private void replaceUnitUser(Map<String, HrUser> users, List<HrUser> unitUsers) {
        // Puts by fid, so a duplicate fid in unitUsers keeps the last object.
        for (HrUser user : unitUsers) {
            users.put(user.getFid(), user);
        }
    }

    /**
     * E3CommonDao handles its own session here, unlike the HrDao-based methods that open and close
     * one through E3HibernateUtil.
     */
    public HrUser getUser(String userId) throws Exception {
        E3CommonDao dao = new E3CommonDao();
        HrUser hrUser = (HrUser) dao.getObjectById(HrUser.class, userId);
        return hrUser;
    }

    public HrPosition getPosition(String positionId) throws Exception {
        E3CommonDao dao = new E3CommonDao();
        HrPosition position = (HrPosition) dao.getObjectById(HrPosition.class,
                positionId);
        return position;
    }

    // ///////////////////////////////save/////////////////////////////
    public void saveUnit(HrUnit unit) throws Exception {
        // After saving, init() reloads every unit and user; each write method that refreshes the
        // cache pays this full cost on every call.
        E3CommonDao dao = new E3CommonDao();
        dao.saveObject(unit);
        HrCache.getInstance().init();
    }

    public void saveNewUser(HrUser user, HrUnitUser unitUser,
            AccountBase account, HrUnit unit) throws Exception {
        // The user, its unit link, the optional unit update and the account are written in one
        // transaction on one session, so a failure in any of them rolls back all four.
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);
            AccountDao accountDao = new AccountDao(session);

            hrDao.saveUser(user);
            hrDao.saveUnitUser(unitUser);
            if (unit != null) {
                hrDao.updateUnit(unit);
            }
            accountDao.saveAccount(account);
            // On failure the exception is rethrown after rollback, so the cache refresh after the
            // finally block runs only once the commit has succeeded.
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // 刷新缓存***
        HrCache.getInstance().init();
    }

    public void updateUser(HrUser user) throws Exception {

        // Same commit, rollback and close pattern as saveNewUser, applied to a single user update.
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            hrDao.updateUser(user);
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // 刷新缓存***
        HrCache.getInstance().init();
    }

    /**
     * Collects the members of the unit and of every unit below it in the report tree, all from the
     * cache. A user who belongs to several of these units appears once per unit, so the list size
     * counts memberships.
     */
    public List<HrUser> getSubUnitUser(String unitId) {
        List<HrUser> users = new ArrayList<HrUser>();
        HrUnit unit = HrCache.getInstance().getUnit(unitId);
        addSubUnitUser(unit, users);

        return users;
    }

    private void addSubUnitUser(HrUnit unit, List<HrUser> users) {
        // getReportChildrenUnits is non-null for every unit reached from the root, because
        // contructUnit sets a list on each of them.
        users.addAll(unit.getUsers());
        for (HrUnit childUnit : unit.getReportChildrenUnits()) {
            addSubUnitUser(childUnit, users);
        }
    }

    public void saveUnitUser(HrUnitUser unitUser) throws Exception {
        // A null link is ignored without touching the database or the cache.
        if (unitUser == null) {
            return;
        }
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            hrDao.saveUnitUser(unitUser);
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // 刷新缓存***
        HrCache.getInstance().init();
    }

    /**
     * Saves all links in one transaction, so a single failing save rolls back the whole list; a
     * null or empty list returns before any session is opened.
     */
    public void saveUnitUser(List<HrUnitUser> unitUserList) throws Exception {
        if (unitUserList == null || unitUserList.size() <= 0) {
            return;
        } else {
            try {
                Session session = E3HibernateUtil.getSession();
                HrDao hrDao = new HrDao(session);
                for (HrUnitUser unitUser : unitUserList) {
                    hrDao.saveUnitUser(unitUser);
                }

                E3HibernateUtil.commitTransaction();
            } catch (Exception e) {
                E3HibernateUtil.rollbackTransaction();
                throw e;
            } finally {
                E3HibernateUtil.closeSession();
            }
            // 刷新缓存***
            HrCache.getInstance().init();
        }
    }

    /**
     * Same all-or-nothing batching as the list form of saveUnitUser, calling upDateUnitUser for
     * each entry.
     */
    public void updateUnitUser(List<HrUnitUser> unitUserList) throws Exception {
        if (unitUserList == null || unitUserList.size() <= 0) {
            return;
        } else {
            try {
                Session session = E3HibernateUtil.getSession();
                HrDao hrDao = new HrDao(session);
                for (HrUnitUser unitUser : unitUserList) {
                    hrDao.upDateUnitUser(unitUser);
                }

                E3HibernateUtil.commitTransaction();
            } catch (Exception e) {
                E3HibernateUtil.rollbackTransaction();
                throw e;
            } finally {
                E3HibernateUtil.closeSession();
            }
            // 刷新缓存***
            HrCache.getInstance().init();
        }
    }

    public HrUnitUser getHrUnitUser(String unitUserId) throws Exception {
        // Unlike the two-argument overload, this returns a new empty HrUnitUser rather than null
        // when the query finds no row or finds more than one.
        HrUnitUser unitUser = new HrUnitUser();

        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            List<HrUnitUser> list = hrDao.getUnitUserById(unitUserId);

            if (list != null && list.size() == 1) {
                unitUser = list.get(0);
            }

        } finally {
            E3HibernateUtil.closeSession();
        }

        return unitUser;
    }

    public HrUnitUser getHrUnitUser(String unitId, String userId)
            throws Exception {
        HrUnitUser unitUser = null;

        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            List<HrUnitUser> list = hrDao.getUnitUserById(unitId, userId);

            // Exactly one match is required; zero or several matches leave the result null.
            if (list != null && list.size() == 1) {
                unitUser = list.get(0);
            }

        } finally {
            E3HibernateUtil.closeSession();
        }

        return unitUser;
    }

    public HrUnitUser getHrUnitUserForDims(String unitId, String userId)
            throws Exception {
        // Same exactly-one rule as getHrUnitUser(unitId, userId), but through the DAO's Dims
        // query.
        HrUnitUser unitUser = null;

        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            List<HrUnitUser> list = hrDao.getUnitUserByIdForDims(unitId, userId);

            if (list != null && list.size() == 1) {
                unitUser = list.get(0);
            }

        } finally {
            E3HibernateUtil.closeSession();
        }
        return unitUser;
    }

    public List<HrUnitUser> getHrUnitUserByUnitId(String unitId)
            throws Exception {

        List<HrUnitUser> list = new ArrayList<HrUnitUser>();
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);
            // Reuses the two-key lookup with the user id left null to list the unit's links.
            list = hrDao.getUnitUserById(unitId, null);
        } finally {
            E3HibernateUtil.closeSession();
        }

        return list;
    }

    public List<HrUnitUser> getHrUnitUserByUserId(String userId)
            throws Exception {
        List<HrUnitUser> list = new ArrayList<HrUnitUser>();
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);

            // Same two-key lookup, with the unit id left null this time.
            list = hrDao.getUnitUserById(null, userId);
        } finally {
            E3HibernateUtil.closeSession();
        }
        return list;
    }

    public void updateUnitUser(HrUnitUser unitUser) throws Exception {
        // A null argument returns at once; otherwise one update runs in its own transaction and is
        // followed by a cache rebuild.
        if (unitUser == null) {
            return;
        }
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);
            hrDao.upDateUnitUser(unitUser);
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // 刷新缓存***
        HrCache.getInstance().init();
    }

    public void updateUnit(HrUnit unit) throws Exception {
        if (unit == null) {
            return;
        }
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao hrDao = new HrDao(session);
            hrDao.updateUnit(unit);
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            // The stack trace is printed before rollback, and the exception is then rethrown so
            // the caller still sees the failure.
            e.printStackTrace();
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // 刷新缓存***
        HrCache.getInstance().init();
    }

    public boolean delUnits(List<HrUnit> list, List<HrUnitUser> hrList)
            throws Exception {
        // Returns true only after a successful commit. A null list gives false without any work,
        // and every failure is rethrown, so false never signals a failed write.
        boolean result = false;
        if (list == null) {
            return result;
        }
        try {
            Session session = E3HibernateUtil.getSession();
            // The transaction is begun explicitly here; commitTransaction or rollbackTransaction
            // below finishes it.
            session.beginTransaction();
            HrDao dao = new HrDao(session);
            AccountDao accountDao = new AccountDao(session);
            // E3CommonDao is handed this session through updateObjectForTranscation, so the
            // account changes join the same transaction as the unit and link updates.
            CommonDao commonDao = new E3CommonDao();
            for (HrUnit hrUnit : list) {
                dao.updateUnit(hrUnit);
            }
            for (HrUnitUser hrUnitUser : hrList) {
                // The membership check reads the cache as it stood before this call, since init
                // runs only after commit. When the user has exactly one cached unit, every account
                // found by user id is set to state 2; a user cached with two units keeps their
                // accounts.
                HrUser hrUser = HrCache.getInstance().getUser(
                        hrUnitUser.getUserId());
                if (hrUser.getUnits().size() == 1) {
                    List<AccountBase> accounts = accountDao
                            .getAccountByUserId(hrUser.getFid());
                    for (AccountBase accountBase : accounts) {
                        accountBase.setState(2);
                        commonDao.updateObjectForTranscation(accountBase,
                                session);
                    }
                }

                // The link is updated after the account changes, inside the same transaction.
                dao.upDateUnitUser(hrUnitUser);
            }
            E3HibernateUtil.commitTransaction();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // 刷新缓存***
        HrCache.getInstance().init();
        return result;
    }

    /**
     * Read helpers from here on open a session, delegate one query to HrDao and close the session
     * in finally, with no commit; catch blocks that only rethrow pass exceptions through
     * unchanged.
     */
    public int getUserCount(String userNo) throws Exception {
        int count = 0;
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);

            count = dao.getUserCount(userNo);
        } finally {
            E3HibernateUtil.closeSession();
        }
        return count;
    }

    public List<HrUnit> getUnitByMasterUserId(String masterUserId)
            throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getUnitByMasterUserId(masterUserId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Child-unit lookups go to the database directly, unlike the cached trees built by
     * initHrCache.
     */
    public List<HrUnit> getChildUnitByParentId(String parentId)
            throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getChildUnitByParentId(parentId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<HrUnit> getAvailabilityChildUnitByParentId(String parentId)
            throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getAvailabilityChildUnitByParentId(parentId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public HrUnit getHrUnitById(String unitId) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getHrUnitById(unitId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Resolves the position name for one user in one unit. Any exception, including a null link or
     * position, is swallowed and yields null.
     */
    public String getUnitUserByUserIdUnitid(String userId, String unitId) {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            HrUnitUser huu = dao.getUnitUserByUserIdUnitid(userId, unitId);
            HrPositionProxy hpp = new HrPositionProxy();
            return hpp.getPositionById(huu.getPositionId()).getFname();
        } catch (Exception e) {
            return null;
        } finally {
            E3HibernateUtil.closeSession();
        }

    }

    public boolean isUnitOfExist(String fcode) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.isUnitOfExist(fcode);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public boolean isUnitOfExist(String fcode,String fid) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.isUnitOfExist(fcode,fid);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public HrVersion getHrVersion() throws Exception {
        E3CommonDao dao = new E3CommonDao();
        HrVersion version = (HrVersion) dao.getObjectById(HrVersion.class, "1");
        return version;
    }

    public HrUserT6 getHrUserT6ById(String userId) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);

            return dao.getHrUserT6ById(userId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Returns the user id of the link found by T6 id; if the DAO returns null, the call fails with
     * a NullPointerException that is rethrown.
     */
    public String getHrUserByT6Id(String T6Id) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getHrUserT6ById(T6Id).getUserId();
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Unlike the HrUnitUser saves, these T6 link writes and deleteObj do not rebuild HrCache.
     */
    public void saveHrUserT6(HrUserT6 hrUserT6) {
        E3CommonDao dao = new E3CommonDao();
        dao.saveObject(hrUserT6);
    }

    /**
     * Saves through E3CommonDao without the HrDao transaction wrapper, then rebuilds the cache.
     */
    public void saveHrUnitUser(HrUnitUser unitUser) throws Exception {
        E3CommonDao dao = new E3CommonDao();
        dao.saveObject(unitUser);
        HrCache.getInstance().init();
    }

    public void delHrUserT6(HrUserT6 hrUserT6) {
        E3CommonDao dao = new E3CommonDao();
        dao.deleteObject(hrUserT6);

    }

    public HrUserT6 getHrUserT6ByAccount(String account) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getHrUserT6ByAccount(account);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<HrUser> getAllUnitUser(String unitId) throws Exception {

        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);

            return dao.getAllUnitUser(unitId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }

    }

    public List<HrUnitUser> getAllUnitUserByUnitId(String unitId)
            throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);

            return dao.getAllUnitUserByUnitId(unitId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }

    }

    public void deleteObj(Object obj) {
        CommonDao dao = new E3CommonDao();
        dao.deleteObject(obj);
    }

    /**
     * Builds a map with the keys user, units, position and leaders, all read within one session. A
     * non-null unitId limits units and leaders to that unit; otherwise they cover every unit the
     * user is linked to.
     */
    public Map<String, Object> getUserInfo(String userId, String unitId)
            throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            Session session = E3HibernateUtil.getSession();
            // session.get returns null for an unknown id, and user.getFid() below then throws; the
            // exception is rethrown after the session is closed.
            HrUser user = (HrUser) session.get(HrUser.class, userId);

            HrDao dao = new HrDao(session);
            map.put("user", user);
            List<HrUnit> unitList = new ArrayList<HrUnit>();
            List<HrUnitUser> uu = dao.getUnitUserByUserId(user.getFid());
            if (uu != null && uu.size() > 0) {
                for (int i = 0; i < uu.size(); i++) {
                    // Each link costs one session.get for its unit, and the unit is fetched even
                    // when the filter below drops it.
                    HrUnit unit = (HrUnit) session.get(HrUnit.class, uu.get(i)
                            .getUnitId());
                    if (unitId != null) {
                        if (unitId.equals(uu.get(i).getUnitId())) // 该机构
                            unitList.add(unit);
                    } else
                        unitList.add(unit);
                }
            }
            map.put("units", unitList);

            // Names and type codes are paired by position and passed to BeanWrapperUtil to shape
            // each row that getUserUnit returns, so both arrays must keep the same length and
            // order.
            String[] propertyNames = { "unitUserId", "unitName", "position",
                    "startDate", "endDate" };
            int[] propertyValues = { 1, 1, 1, 4, 4 };
            BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(
                    propertyNames, propertyValues);

            List postions = new ArrayList();
            HrPositionDao positiondao = new HrPositionDao(session);
            postions = positiondao.getUserUnit(user.getFid(), wrapper);
            // Rows are ordered by their startDate property before being stored under position.
            Sort.sort(postions, "startDate");
            map.put("position", postions);

            List<String> leaders = new ArrayList<String>();
            HrCache hrCache = HrCache.getInstance();
            if (unitId == null) {
                // 所有的机构
                for (HrUnit unit : unitList) {
                    // Each leader name is trimmed to an empty string rather than null, and a unit
                    // without a leader adds nothing, so leaders can be shorter than units.
                    HrUser leader = hrCache.getUserLeader(userId,
                            unit.getFid(), true);
                    if (leader != null) {
                        leaders.add(StringUtils.trimToEmpty(leader.getFname()));
                    }
                }
            } else {
                // 指定机构
                HrUser leader = hrCache.getUserLeader(userId, unitId, true);
                if (leader != null) {
                    leaders.add(StringUtils.trimToEmpty(leader.getFname()));
                }
            }

            map.put("leaders", leaders);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        return map;
    }

    public Map<String, Object> getUserInfoForAdvanceForm(String userId,
            String unitId) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            Session session = E3HibernateUtil.getSession();
            HrUser user = (HrUser) session.get(HrUser.class, userId);

            HrDao dao = new HrDao(session);
            map.put("user", user);
            List<HrUnit> unitList = new ArrayList<HrUnit>();
            List<HrUnitUser> uu = dao.getUnitUserByUserId(user.getFid());
            if (uu != null && uu.size() > 0) {
                for (int i = 0; i < uu.size(); i++) {
                    HrUnit unit = (HrUnit) session.get(HrUnit.class, uu.get(i)
                            .getUnitId());
                    if (unitId != null) {
                        if (unitId.equals(uu.get(i).getUnitId())) // 该机构
                            unitList.add(unit);
                    } else
                        unitList.add(unit);
                }
            }
            map.put("units", unitList);

            String[] propertyNames = { "unitUserId", "unitName", "position",
                    "startDate", "endDate" };
            int[] propertyValues = { 1, 1, 1, 4, 4 };
            BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(
                    propertyNames, propertyValues);

            List postions = new ArrayList();
            HrPositionDao positiondao = new HrPositionDao(session);
            postions = positiondao.getUserUnit(user.getFid(), wrapper);
            Sort.sort(postions, "startDate");
            map.put("position", postions);

            // Same as getUserInfo except that each leader is a map carrying the unit id and the
            // untrimmed name, which lets the caller tell which unit each leader belongs to.
            List<Map<String, String>> leaders = new ArrayList<Map<String, String>>();
            HrCache hrCache = HrCache.getInstance();
            if (unitId == null) {
                // 所有的机构
                for (HrUnit unit : unitList) {
                    HrUser leader = hrCache.getUserLeader(userId,
                            unit.getFid(), true);
                    if (leader != null) {
                        Map<String, String> m = new HashMap<String, String>();
                        m.put("unitid", unit.getFid());
                        m.put("fname", leader.getFname());
                        leaders.add(m);
                    }
                }
            } else {
                // 指定机构
                HrUser leader = hrCache.getUserLeader(userId, unitId, true);
                if (leader != null) {
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("unitid", unitId);
                    m.put("fname", leader.getFname());
                    leaders.add(m);
                }
            }

            map.put("leaders", leaders);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        return map;
    }

    /**
     * Combines database reads for the unit and its master with a member count taken from the
     * cache, so the count reflects the last HrCache.init rather than this session.
     */
    public Map<String, Object> getUnitInfo(String unitId) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        Session session;
        try {
            session = E3HibernateUtil.getSession();
            HrUnit unit = (HrUnit) session.get(HrUnit.class, unitId);
            map.put("unit", unit);
            // unit master
            HrUser master = unit.getMasterUserId() == null ? null
                    : (HrUser) session.get(HrUser.class, unit.getMasterUserId());
            map.put("unitmaster", master);

            int count = 0;
            // The count covers the whole report subtree and counts a user once per membership, as
            // getSubUnitUser does.
            List<HrUser> users = getSubUnitUser(unitId);
            if (users != null) {
                count = users.size();
            }

            map.put("users", count);

        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }

        return map;
    }

    /**
     * 获取用户所在机构id
     */
    public String getUserUnitIds(String userId) {
        // Builds a quoted, comma-separated list of the user's unit ids. Example: links to units 10
        // and 20 give "'10','20',", and the substring drops the trailing comma to return
        // "'10','20'". With no links the string stays empty, and StringUtils.substring returns an
        // empty string.
        String unitId = "";
        HrProxy hrProxy = new HrProxy();
        List<HrUnitUser> unitUsers = new ArrayList<HrUnitUser>();
        try {
            // A failed lookup is printed and treated as having no links, so the method still
            // returns a string.
            unitUsers = hrProxy.getHrUnitUserByUserId(userId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        for (HrUnitUser hrUnitUser : unitUsers) {
            // Each id is taken from the cached unit, so every linked unit must be present in
            // HrCache.
            HrUnit unit = HrCache.getInstance()
                    .getUnit(hrUnitUser.getUnitId());
            unitId = unitId + "'" + unit.getFid() + "',";
        }
        unitId = StringUtils.substring(unitId, 0, unitId.length() - 1);
        return unitId;
    }

    public HrUnitUser getDimsHrUnitUserByUserId(String userId)
            throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getDimsHrUnitUserByUserId(userId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Has no catch block and declares no checked exception; the session is still closed in
     * finally.
     */
    public int getDimsHrUserListCount() {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getDimsHrUserListCount();
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Paging values go unchanged to HrDao; getDimsHrUserListCount gives the matching total.
     */
    public List<HrUser> getDimsUserList(int startRow, int iRowCount)
            throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getDimsUserList(startRow, iRowCount);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * searchDimsUser and getSearchDimsUserCount take the same search text, so one page and its
     * total come from two separate sessions.
     */
    public List<HrUser> searchDimsUser(String searchname, int startRow,
            int maxRow) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.searchDimsUser(searchname, startRow, maxRow);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public Integer getSearchDimsUserCount(String searchname) throws Exception {
        try {
            Session session = E3HibernateUtil.getSession();
            HrDao dao = new HrDao(session);
            return dao.getSearchDimsUserCount(searchname);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

}
