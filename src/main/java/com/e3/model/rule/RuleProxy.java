/*
 * RuleProxy gives callers single-call access to rules (RuleBase), rule catalogs (RuleCatalog) and
 * catalog permissions (RuleCatalogPower). Most methods fetch the current Hibernate session from
 * E3HibernateUtil, wrap it in a new RuleDao or use an E3CommonDao, and delegate one call. Every
 * public method closes the session in a finally block, whether the call returned or threw, and
 * rethrows any exception unchanged. The two tree builders load top-level catalogs, then call
 * setChildRuleCatalog to fill each level recursively within one open session. deployRule alone
 * uses a transactional session with commit and rollback.
 */
package com.e3.model.rule;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.RuleBase;
import com.e3.orm.e3.RuleCatalog;
import com.e3.orm.e3.RuleCatalogPower;
import com.e3.pubsub.Sort;

import java.util.List;

import org.hibernate.Session;

/**
 * Holds no fields, so all state lives in the session that E3HibernateUtil manages between
 * getSession or getTransactSession and closeSession.
 */
public class RuleProxy
{
    public List<RuleBase> getRuleByNameOrTypeId(String query, String typeId) throws Exception
    {
        // The session is fetched before the try block, so if getSession itself throws, the finally
        // block and its closeSession call do not run.
        RuleDao ruleDao = new RuleDao(E3HibernateUtil.getSession());
        try
        {
            // The return expression is evaluated before the finally block runs, so the query
            // completes while the session is still open; the list is handed back only after
            // closeSession.
            return ruleDao.selectRuleByName(query, typeId);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
        
    }
    /**
     * Takes the same query and typeId as getRuleByNameOrTypeId, so callers paging those results
     * should pass identical values to get a matching total.
     */
    public Integer getRuleCountByName(String query, String typeId) throws Exception
    {
        RuleDao ruleDao = new RuleDao(E3HibernateUtil.getSession());
        try
        {
            return ruleDao.getRuleCountByName(query, typeId);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    /**
     * 无需要权限就从全局查到指定的制度
     * @param id
     * @return
     * @throws Exception
     */
    public RuleBase getRuleById(String id) throws Exception
    {
        // Unlike the user-scoped methods below, this lookup takes only an id and passes no user to
        // the DAO.
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            RuleBase ruleBase = dao.getRuleById(id);
            return ruleBase;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    
    public List<RuleCatalog> getRuleCatalogByParentId(String parentId, Sort sort, int startRow, int maxRow) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Passes null for the user argument that the tree builders fill with userId, so this
            // paged listing carries no user filter from here.
            List<RuleCatalog> resultList = dao.getRuleCatalogByParentId(parentId, null, sort, startRow, maxRow);
            return resultList;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    public RuleCatalog getRuleCatalogById(String id) throws Exception
    {
        try
        {
            // No session is fetched here; E3CommonDao is constructed without one, yet closeSession
            // still runs afterwards in the finally block.
            CommonDao<RuleCatalog> commonDao = new E3CommonDao<RuleCatalog>();
            return commonDao.getObjectById(RuleCatalog.class, id);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int getRuleCatalogCountByParentId(String parentId) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Count counterpart of getRuleCatalogByParentId; it takes only parentId and applies no
            // user filter or sort.
            int count = dao.getRuleCatalogCountByParentId(parentId);
            return count;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    
    public void saveRuleCatalog(RuleCatalog catalog) throws Exception
    {
        try
        {
            CommonDao<RuleCatalog> commonDao = new E3CommonDao<RuleCatalog>();
            // Only saveObject is used here, while RuleBase and catalog permissions go through
            // saveOrUpdateObject below.
            commonDao.saveObject(catalog);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public void saveOrUpdateRuleBase(RuleBase ruleBase) throws Exception
    {
        try
        {
            CommonDao<RuleBase> commonDao = new E3CommonDao<RuleBase>();
            commonDao.saveOrUpdateObject(ruleBase);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public void updateRuleCatalog(RuleCatalog catalog) throws Exception
    {
        try
        {
            CommonDao<RuleCatalog> commonDao = new E3CommonDao<RuleCatalog>();
            commonDao.updateObject(catalog);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public void updateRule(RuleBase ruleBase) throws Exception
    {
        try
        {
            CommonDao<RuleBase> commonDao = new E3CommonDao<RuleBase>();
            commonDao.updateObject(ruleBase);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public void deleteRuleCatalog(RuleCatalog catalog) throws Exception
    {
        try
        {
            CommonDao<RuleCatalog> commonDao = new E3CommonDao<RuleCatalog>();
            // Takes the entity itself rather than an id, so the caller must load or build the
            // RuleCatalog first.
            commonDao.deleteObject(catalog);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }

    public void deleteRule(RuleBase ruleBase) throws Exception
    {
        try
        {
            CommonDao<RuleCatalog> commonDao = new E3CommonDao<RuleCatalog>();
            commonDao.deleteObject(ruleBase);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public List<RuleCatalog> getRootRuleCatalogByManagerPower(String userId, Sort sort, int startRow, int maxRow) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Paged form of the DAO call; getRuleCatalogTreeByManagerPower uses a two-argument
            // overload that takes no paging.
            return dao.getRootRuleCatalogByManagerPower(userId, sort, startRow, maxRow);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int getRootRuleCatalogCountByManagerPower(String userId) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Count counterpart of getRootRuleCatalogByManagerPower for the same userId.
            return dao.getRootRuleCatalogCountByManagerPower(userId);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    /**
     * 查询该用户有管理权限的制度目录树结构
     * @param userId
     * @return
     * @throws Exception
     */
    public RuleCatalog getRuleCatalogTreeByManagerPower(String userId) throws Exception
    {
        // One Sort, fname ascending, is built here and reused at every level of the recursion, so
        // siblings at each depth come back ordered by name.
        Sort sort = new Sort();
        sort.setSortName("fname");
        sort.setSortType("asc");
        
        // The root is a synthetic node built in memory with fid "-1" and parentId "-1"; it is not
        // loaded from the database and exists only to hold the top-level catalogs as children.
        RuleCatalog rootCatalog = new RuleCatalog();
        rootCatalog.setFid("-1");
        rootCatalog.setFname("制度目录");
        rootCatalog.setParentId("-1");
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Uses the unpaged overload, so every top-level catalog the user manages is returned
            // at once.
            List<RuleCatalog> resultList = dao.getRootRuleCatalogByManagerPower(userId, sort);      //只处理所有一级目录
            // Must run before the finally block closes the session, because every recursive query
            // reuses this same session.
            setChildRuleCatalog(resultList, userId, sort, session);
            rootCatalog.setChildren(resultList);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
        // Returned after the session is closed; the root is never null, even when resultList is
        // empty.
        return rootCatalog;
    }
    /**
     * 查询该用户可见的制度目录树结构
     * @param userId
     * @return
     * @throws Exception
     */
    public RuleCatalog getRuleCatalogTree(String userId) throws Exception
    {
        // Same sort and synthetic root as getRuleCatalogTreeByManagerPower; the two differ only in
        // how top-level catalogs are chosen.
        Sort sort = new Sort();
        sort.setSortName("fname");
        sort.setSortType("asc");
        
        RuleCatalog rootCatalog = new RuleCatalog();
        rootCatalog.setFid("-1");
        rootCatalog.setFname("制度目录");
        rootCatalog.setParentId("-1");
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Top-level catalogs are those whose parent id is "-1", filtered by userId; startRow 0
            // with maxRow Integer.MAX_VALUE requests every row instead of one page.
            List<RuleCatalog> resultList = dao.getRuleCatalogByParentId("-1", userId, sort, 0, Integer.MAX_VALUE);      //只处理所有一级目录
            setChildRuleCatalog(resultList, userId, sort, session);
            rootCatalog.setChildren(resultList);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
        return rootCatalog;
    }
    /**
     * 递归查找所有下级制度目录
     * @param resultList
     * @param userId
     * @param sort
     * @param session
     */
    private void setChildRuleCatalog(List<RuleCatalog> resultList, String userId, Sort sort, Session session)
    {
        // Walks depth first and issues one query per catalog. Example: three top-level catalogs
        // with two children each and no grandchildren cost 3 queries for the children plus 6 that
        // return empty lists, 9 in all.
        for (RuleCatalog catalog : resultList)
        {
            // A new RuleDao is built on every iteration, but each wraps the same session passed in
            // by the caller.
            RuleDao dao = new RuleDao(session);
            // Children are filtered by the same userId and sort as the top level, so a branch the
            // user cannot see is dropped along with everything beneath it.
            List<RuleCatalog> catalogList = dao.getRuleCatalogByParentId(catalog.getFid(), userId, sort, 0, Integer.MAX_VALUE);
            // Recursion stops only when a level returns no catalogs; leaf catalogs keep whatever
            // children value RuleCatalog already held instead of receiving an empty list.
            if (catalogList.size() > 0)
            {
                setChildRuleCatalog(catalogList, userId, sort, session);
                catalog.setChildren(catalogList);
            }
        }
    }
    
    public void deployRule() throws Exception
    {
        // Only method here that takes a transactional session; it is fetched before the try block,
        // so a failure to obtain it skips rollback and close.
        Session session = E3HibernateUtil.getTransactSession();
        try
        {
            RuleDao dao = new RuleDao(session);
            dao.deployRule();
            // The deployment's changes become durable only at this commit, after dao.deployRule
            // returns without error.
            E3HibernateUtil.commitTransaction();
        }
        catch (Exception e)
        {
            // Rolls back before rethrowing, so a failed deployment undoes its own changes within
            // the transaction, and the session is still closed in finally.
            E3HibernateUtil.rollbackTransaction();
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * isNew is a Boolean rather than a boolean, so null can be passed through to the DAO
     * unchanged.
     */
    public List<RuleBase> searchRuleByManager(String catalogId, String name, String state, Boolean isNew, Sort sort, int startRow, int maxRow) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            return dao.searchRuleByManager(catalogId, name, state, isNew, sort, startRow, maxRow);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * Takes the same four filters as searchRuleByManager minus sort and paging, so a caller
     * building one page plus a total must pass matching filter values to both.
     */
    public int searchRuleByManagerCount(String catalogId, String name, String state, Boolean isNew) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            return dao.searchRuleByManagerCount(catalogId, name, state, isNew);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int checkRuleNumber(String number,String fid) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // The DAO result is returned unchanged as an int; no check or conversion happens in
            // this method.
            return dao.checkRuleNumber(number,fid);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    /**
     * 查询目录的权限
     * @param catalogId
     * @return
     * @throws Exception
     */
    public List<RuleCatalogPower> searchRuleCatalogPower(String catalogId) throws Exception
    {
        try
        {
            // First of three overloads that differ only in how many filters they pass: catalog
            // only, catalog plus power type, and catalog plus power type plus user.
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            return dao.searchRuleCatalogPower(catalogId);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    /**
     * 查询同一目录下指定类型的目录权限对象
     * @param catalogId
     * @param powerType
     * @return
     * @throws Exception
     */
    public RuleCatalogPower searchRuleCatalogPower(String catalogId, int powerType) throws Exception
    {
        // This overload and the next fetch the session before the try block, unlike the
        // single-argument form, so a failing getSession skips closeSession.
        Session session = E3HibernateUtil.getSession();
        try
        {
            RuleDao dao = new RuleDao(session);
            return dao.searchRuleCatalogPower(catalogId, powerType);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    /**
     * 查找是否存在某个指定用户的目录权限
     * @param catalogId
     * @param powerType
     * @param userId
     * @return
     * @throws Exception
     */
    public RuleCatalogPower searchRuleCatalogPower(String catalogId, int powerType, String userId) throws Exception
    {
        Session session = E3HibernateUtil.getSession();
        try
        {
            RuleDao dao = new RuleDao(session);
            // Returns a single RuleCatalogPower rather than a list, as the catalog, power type and
            // user together select one record.
            return dao.searchRuleCatalogPower(catalogId, powerType, userId);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public void saveOrUpdateCatalogPower(RuleCatalogPower catalogPower) throws Exception
    {
        try
        {
            CommonDao<RuleBase> commonDao = new E3CommonDao<RuleBase>();
            // saveOrUpdateObject lets the same call either insert a new permission or update an
            // existing one.
            commonDao.saveOrUpdateObject(catalogPower);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public List<RuleBase> searchRuleByPower(String userId, String catalogId, 
            String name, String number, String beginTime, String endTime, String state,
            Sort sort, int startRow, int maxRow) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Dates arrive as strings and are passed through unparsed, so their format is whatever
            // the DAO expects.
            return dao.searchRuleByPower(userId, catalogId, name, number, beginTime, endTime, state, sort, startRow, maxRow);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int searchRuleByPowerCount(String userId, String catalogId, 
            String name, String number, String beginTime, String endTime, String state) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Same filters as searchRuleByPower without sort and paging, giving the total for its
            // result pages.
            return dao.searchRuleByPowerCount(userId, catalogId, name, number, beginTime, endTime, state);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public List<RuleBase> searchRule(String userId, String catalogId, 
            String name, String number, String beginTime, String endTime, String state,
            Sort sort, int startRow, int maxRow) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Takes exactly the same arguments as searchRuleByPower but delegates to a different
            // DAO method, so switching between them changes which query runs, not the inputs.
            return dao.searchRule(userId, catalogId, name, number, beginTime, endTime, state, sort, startRow, maxRow);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int searchRuleCount(String userId, String catalogId, 
            String name, String number, String beginTime, String endTime, String state) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // Count counterpart of searchRule; pass the same filter values to keep page totals
            // consistent.
            return dao.searchRuleCount(userId, catalogId, name, number, beginTime, endTime, state);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * 查询目录下是否存在制度记录
     * @param catalogId
     * @return
     * @throws Exception
     */
    public int checkChildRule(String catalogId) throws Exception
    {
        try
        {
            Session session = E3HibernateUtil.getSession();
            RuleDao dao = new RuleDao(session);
            // The DAO's int is returned as is, and callers read it to learn whether the catalog
            // still contains rules.
            return dao.checkChildRule(catalogId);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            E3HibernateUtil.closeSession();
        }
    }
}
