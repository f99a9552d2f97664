/*
 * Queries and changes PlanType rows through a caller-supplied session. Listing, counting by name
 * and fid lookup skip rows with isDel set, and lists are sorted by orderNub. The max-orderNub
 * query and the reorder update act on all rows. The generic save and update accept any mapped
 * entity, not only PlanType.
 */
package com.e3.model.plan;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.PlanType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 计划类型与　任务类型
 */
public class PlanTypeDao extends ProxyDao {

    public PlanTypeDao(Session session) {
        super(session);
    }
    
    //更新类型
    public void updateObject(Object obj){
        session.update(obj);
    }
    //保存类型
    public void saveObject(Object obj){
        session.save(obj);
    }
    
    /*
     * 添加类型
     */
    public void addPlanType(PlanType planType){
        session.save(planType);
    }
    
    /*
     * 查询类型列表
     */
    public List<PlanType> getPlanTypeList(Integer isDefault){
        List<PlanType> planTypeList = new ArrayList<PlanType>();
        StringBuffer sb = new StringBuffer();
        sb.append("from PlanType where isDel=0");
        // A null isDefault leaves out this filter, so all undeleted types come back. A value is
        // written into the HQL as a literal, so 1 gives "and isDefault = 1".
        if(isDefault !=null){
            sb.append(" and isDefault = ").append(isDefault).append(" ");
        }
        sb.append(" order by orderNub");
        Query query = session.createQuery(sb.toString());
        planTypeList = query.list();
        return planTypeList;
    }
    
    /*
     * 查询类型列表
     */
    public List<PlanType> getPlanTypeListForPage(Integer isDefault,int startRow){
        List<PlanType> planTypeList = new ArrayList<PlanType>();
        StringBuffer sb = new StringBuffer();
        sb.append("from PlanType where isDel=0");
        if(isDefault !=null){
            sb.append(" and isDefault = ").append(isDefault).append(" ");
        }
        sb.append(" order by orderNub");
        Query query = session.createQuery(sb.toString());
        // Pages hold 20 rows and startRow is a zero-based offset, so startRow 40 returns the 41st
        // to 60th types in orderNub order.
        query.setFirstResult(startRow);
        query.setMaxResults(20);
        planTypeList = query.list();
        return planTypeList;
    }
    
    /**
     *  根据类型名称，得到类型数量
     */
    public int getPlanTypeByName(String tname){
        StringBuffer sb = new StringBuffer();
        // count(*) comes back as a number whose text is parsed into an int, and a blank name
        // counts every undeleted type.
        sb.append("select count(*) from PlanType where isDel=0 ");
        if(StringUtils.isNotBlank(tname)){
            sb.append(" and tname=:tname");
        }
        Query query = session.createQuery(sb.toString());
        if(StringUtils.isNotBlank(tname)){
            query.setString("tname", tname);
        }
        return new Integer(query.uniqueResult().toString()).intValue();
    }
    
    /**
     *  根据fid,得到类型
     */
    public PlanType getPlanTypeByFid(String fid){
        StringBuffer sb = new StringBuffer();
        sb.append("from PlanType where isDel=0 ");
        // A blank fid matches no type, so null is returned.
        if(StringUtils.isBlank(fid)){
            return null;
        }
        if(StringUtils.isNotBlank(fid)){
            sb.append(" and fid=:fid");
        }
        Query query = session.createQuery(sb.toString());
        if(StringUtils.isNotBlank(fid)){
            query.setString("fid", fid);
        }
        // An fid that exists only on a deleted row also gives null.
        List list = query.list();
        if(list!=null&&list.size()>0){
            return (PlanType) list.get(0);
        }
        return null;
    }
    
    /**
     *  得到 最大的orderNub
     */
    public int getMaxOrderNub(){
        StringBuffer sb = new StringBuffer();
        // There is no isDel filter, so deleted types still raise the maximum.
        sb.append("select max(orderNub) from PlanType");
        Query query = session.createQuery(sb.toString());
        return new Integer(query.uniqueResult().toString()).intValue();
    }
    
    /**
     * 更新排序字段
     */
    public void updateSortPlanType(String fid,Integer orderNub){
        StringBuffer hql = new StringBuffer();
        // The new position is spliced into the HQL as text while fid is bound. The bulk update
        // runs straight against the table and bypasses objects already loaded in the session.
        hql.append("update PlanType set orderNub=").append(orderNub).append(" where fid=:fid");
        Query query = session.createQuery(hql.toString());
        query.setString("fid", fid);
        query.executeUpdate();
    }
}
