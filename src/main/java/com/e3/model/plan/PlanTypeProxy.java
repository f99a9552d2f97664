/*
 * Gives callers single calls for plan types, each opening a session from E3HibernateUtil,
 * delegating to PlanTypeDao and closing the session in finally. Writes commit after the DAO work,
 * and on failure they roll back and rethrow; reads never commit. Reordering writes each type's
 * position from its array index in one transaction. Deletion is soft and sets isDel. getTaskType
 * alone goes through E3CommonDao instead of a session managed here.
 */
package com.e3.model.plan;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.PlanType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class PlanTypeProxy {
    
    /**
     * 得到类型列表
     * @param isDefault 为isDefault时查询默认类型，为null时查询所有类型
     */
    public List<PlanType> getPlanTypeList(Integer isDefault) throws Exception {
        Session session = E3HibernateUtil.getSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        try {
             List<PlanType> planTypeList = planTypeDao.getPlanTypeList(isDefault);
             return planTypeList;
        } catch (Exception e) {
             throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 根据fid，得到Type对象
     */
    public PlanType getTaskType(String fid) throws Exception{
        
        // Looks up by primary key through the common DAO; a null result is passed on as null, and
        // anything else is cast to PlanType.
        CommonDao commonDao = new E3CommonDao<>();
        
       Object obj = commonDao.getObjectById(PlanType.class, fid);
       if(obj==null){
           return null;
       }
       return (PlanType) obj;
    }
    
    /**
     * Returns one page of 20 undeleted types from startRow, optionally limited by isDefault, in
     * orderNub order.
     */
    public List<PlanType> getPlanTypeListForPage(Integer isDefault,int startRow) throws Exception{
        Session session = E3HibernateUtil.getSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        try {
             List<PlanType> planTypeList = planTypeDao.getPlanTypeListForPage(isDefault,startRow);
             return planTypeList;
        } catch (Exception e) {
             throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * New types are saved as given, and choosing orderNub, for example from getMaxOrderNub, is
     * left to the caller.
     */
    public void addPlanType(PlanType planType) throws Exception {
        Session session = E3HibernateUtil.getTransactSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        try {
            planTypeDao.addPlanType(planType);
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     *  得到 类型map
     */
    public Map<String,String> getPlanTypeMap() throws Exception {
        Session session = E3HibernateUtil.getSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        Map<String,String> planTypeMap = new HashMap<String,String>();
        try {    
            // Passing null lists every undeleted type whatever its isDefault value.
            List<PlanType> planTypeList =  planTypeDao.getPlanTypeList(null);
            if(planTypeList != null && planTypeList.size()>0){
                for(int i=0;i<planTypeList.size();i++){
                    PlanType planType= planTypeList.get(i);
                    // Keys are fids, mapped to type names; with no types the map is empty.
                    planTypeMap.put(planType.getFid(), planType.getTname());
                }
            }
            return planTypeMap;
        } catch (Exception e) {
             throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * 根据类型名称，得到类型的数量
     */
    public int getPlanTypeByName(String tname) throws Exception {
        Session session = E3HibernateUtil.getSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        try {         
            // There is no catch here, but the finally still closes the session before any
            // exception leaves.
            return planTypeDao.getPlanTypeByName(tname);        
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     *  更新类型
     */
    public void updatePlanType(PlanType planType) throws Exception {  
        Session session = E3HibernateUtil.getTransactSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        try {
            planTypeDao.updateObject(planType);
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     *  移动 计划类型
     */
    public void updateSortPlanType(String[] fid) throws Exception {
        
        try {
            // Getting the session inside try means a failure there is also rolled back and the
            // session closed.
            Session session = E3HibernateUtil.getTransactSession();
            PlanTypeDao planTypeDao = new PlanTypeDao(session);
             
             for(int i=0;i<fid.length;i++){
                 // Position equals array index, so ["a","b","c"] sets a to 0, b to 1 and c to 2.
                 // All updates commit together or none do.
                 planTypeDao.updateSortPlanType(fid[i],i);
             }
             E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     *  得到最大的orderNub
     */
    public int getMaxOrderNub() throws Exception {
        Session session = E3HibernateUtil.getSession();
        PlanTypeDao planTypeDao = new PlanTypeDao(session);
        try {
             // Any exception from the query is caught and 0 is returned instead of the exception
             // being rethrown.
             return planTypeDao.getMaxOrderNub();
        } catch (Exception e) {
             return 0;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * 删除计划类型
     */
    public void deletePlanType(String fid) throws Exception {
        Session session = E3HibernateUtil.getTransactSession();
        PlanTypeDao planDao = new PlanTypeDao(session);
        try {
            // A blank, unknown or already deleted fid makes this return null. The call on the next
            // line then throws, and the transaction is rolled back.
            PlanType planType = planDao.getPlanTypeByFid(fid);
            planType.setIsDel(true);
            planDao.updateObject(planType);
             E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    
  
}
