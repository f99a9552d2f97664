/*
 * Builds and runs Hibernate HQL queries over workflow types (WfType), workflow modules (WfModule)
 * and preset answers (WfAnswer) on the session passed to the constructor. Every call uses that
 * same inherited session field. Filters are added to the HQL text only for non-empty arguments,
 * and the same checks are repeated to bind the matching named parameters, so each append must stay
 * paired with its bind. Most queries exclude logically deleted rows through isdel=0, and list
 * methods are paired with count methods that repeat the same filters so callers can page. The DAO
 * never opens, commits or closes the session itself.
 */
package com.e3.model.workflow;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.WfAnswer;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class FlowSetDao extends ProxyDao {
    /**
     * The session is handed to ProxyDao and read back as the inherited session field by every
     * query method; the caller owns its lifetime.
     */
    public FlowSetDao(Session session) {
        super(session);
    }

    // 设置或者显示的审批流程类型
    public List<WfType> getWftype() {
        // Only non-deleted types with fstatus 1, in typeIndex order, with no paging.
        StringBuffer hql = new StringBuffer("from WfType where fstatus=1 and isdel=0 order by typeIndex");
        Query query = session.createQuery(hql.toString());
        return query.list();
    }

    /**
     * Returns one page of at most 20 types whose fstatus is 1 or 5, starting at the zero-based row
     * startRow; e.g. startRow 40 yields rows 41 to 60 in typeIndex order. The filter is the same
     * as in getPAWftype.
     */
    public List<WfType> getPAWftypeForPage(int startRow) {
        StringBuffer hql = new StringBuffer("from WfType where (fstatus=1 or fstatus=5) and isdel=0 order by typeIndex");
        Query query = session.createQuery(hql.toString());
        query.setFirstResult(startRow);
        query.setMaxResults(20);
        return query.list();
    }

    public List<WfType> getWftype(String status) {
        // The status string is bound and compared with fstatus; unlike the no-argument overload,
        // no fixed status is applied.
        StringBuffer hql = new StringBuffer("from WfType where fstatus=:status and isdel=0  order by typeIndex");
        Query query = session.createQuery(hql.toString());
        query.setString("status", status);
        return query.list();
    }

    public int verificationWlTypeName(String fid, String fname, String status) {
        // Counts non-deleted types named fname other than the record fid, optionally limited to
        // status, so a result above 0 means another type already uses the name. A blank argument
        // drops its filter, so with all three blank every non-deleted type is counted. The count
        // comes from loading the full list and reading its size.
        StringBuffer hql = new StringBuffer("from WfType where isdel=0 ");
        if (StringUtils.isNotBlank(fid)) {
            hql.append(" and fid<>:fid");
        }
        if (StringUtils.isNotBlank(fname)) {
            hql.append(" and fname=:fname");
        }
        if (StringUtils.isNotBlank(status)) {
            hql.append(" and fstatus=:status");
        }
        // Binding repeats the isNotBlank checks above so each named parameter is set only when it
        // appears in the HQL; an unbound or unknown name makes Hibernate throw.
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotBlank(fid)) {
            query.setString("fid", fid);
        }
        if (StringUtils.isNotBlank(fname)) {
            query.setString("fname", fname);
        }
        if (StringUtils.isNotBlank(status)) {
            query.setString("status", status);
        }
        return query.list().size();
    }

    // 设置或者显示的审批流程类型
    public List<WfType> getPAWftype() {
        // Same filter as getPAWftypeForPage without paging, returning every matching type.
        StringBuffer hql = new StringBuffer("from WfType where (fstatus=1 or fstatus=5) and isdel=0 order by typeIndex");
        Query query = session.createQuery(hql.toString());
        return query.list();
    }

    public void saveOrUpdateObject(Object obj) {
        // Saves a new object or updates an existing one in the held session; nothing is committed
        // here.
        session.saveOrUpdate(obj);
    }

    // 显示所有的系统预设
    public List<WfAnswer> getWfAnswer() {
        // Loads every WfAnswer row; there is no isdel or status filter.
        StringBuffer hql = new StringBuffer(
                "from WfAnswer ");
        Query query = session.createQuery(hql.toString());
        return query.list();
    }

    // 删除所有的系统预设
    public Boolean delWfAnswer() {
        // Bulk HQL delete of every WfAnswer row. Any failure is caught and reported as false
        // instead of thrown, so the caller must check the result. A bulk delete goes straight to
        // the database and leaves WfAnswer objects already loaded in the session unchanged.
        Boolean bret = true;
        try {
            String hql ="delete from WfAnswer ";
            Query query = session.createQuery(hql);
            query.executeUpdate();
        } catch (Exception e) {
            bret = false;
        }
        return bret;
    }

    // 根据ID获取某个类型
    public Object getWftype(Class clazz, String fid) {
        // Primary-key lookup for any mapped class. Session.get returns null when no row has this
        // fid, and isdel is not checked.
        return session.get(clazz, fid);
    }

    public List<WfModule> getWfModules(String caption, String wfType, String sortName, String sortType,
            Integer startRow) {
        // Lists in-use (isused 1), active (fstatus 1), non-deleted modules. A caption equal to the
        // fixed literal compared below is treated as no caption filter; any other caption is
        // matched as a substring, e.g. "leave" becomes %leave%. With startRow null every row is
        // returned, otherwise a page of 10 from that zero-based offset.
        StringBuffer hql = new StringBuffer("from WfModule where fstatus=1 and isdel=0 and isused= 1 ");
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            hql.append(" and  caption like :caption ");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            hql.append(" and  typeId= :typeId ");
        }
        // sortName and sortType are concatenated into the HQL, so they are used only when
        // isSafeSort accepts them; the isNotEmpty checks run first, so isSafeSort never receives
        // null. For example ("caption", "asc") gives order by caption asc, while a rejected or
        // missing pair falls back to caption desc.
        if (StringUtils.isNotEmpty(sortName) && StringUtils.isNotEmpty(sortType) && isSafeSort(sortName, sortType)) {
            hql.append(" order by ").append(sortName).append(" ").append(sortType);
        } else {
            hql.append(" order by ").append(" caption desc ");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            query.setString("caption", "%" + caption + "%");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            query.setString("typeId", wfType);
        }
        if (startRow != null) {
            query.setFirstResult(startRow);
            query.setMaxResults(10);
        }
 
        return query.list();
    }
    
    public List<WfModule> getWfModules(String caption, String wfType, String sortName, String sortType,
                                       Integer startRow, String status) {
        // Unlike the five-argument overload, there is no fixed fstatus 1 and the fixed caption
        // literal is not excluded. A non-empty status selects the fstatus to match; an empty one
        // returns modules of any status.
        StringBuffer hql = new StringBuffer("from WfModule where isdel=0 and isused= 1 ");
        if (StringUtils.isNotEmpty(caption)) {
            hql.append(" and  caption like :caption ");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            hql.append(" and  typeId= :typeId ");
        }
        if (StringUtils.isNotEmpty(status)) {
            hql.append(" and  fstatus=:status ");
        }
        if (StringUtils.isNotEmpty(sortName) && StringUtils.isNotEmpty(sortType) && isSafeSort(sortName, sortType)) {
            hql.append(" order by ").append(sortName).append(" ").append(sortType);
        } else {
            hql.append(" order by ").append(" caption desc ");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(caption)) {
            query.setString("caption", "%" + caption + "%");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            query.setString("typeId", wfType);
        }
        if (StringUtils.isNotEmpty(status)) {
            query.setString("status", status);
        }
        if (startRow != null) {
            query.setFirstResult(startRow);
            query.setMaxResults(10);
        }

        return query.list();
    }
    
    public int getWfModuleCount(String caption, String wfType) {
        // Counts the rows the five-argument getWfModules would return without paging, using the
        // same filters including the literal exclusion. The count's string form is parsed to int,
        // and a null result gives 0.
        StringBuffer hql = new StringBuffer("select count(*) from WfModule where isdel=0 and fstatus=1 and isused = 1");
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            hql.append(" and  caption like :caption ");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            hql.append(" and  typeId= :typeId ");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            query.setString("caption", "%" + caption + "%");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            query.setString("typeId", wfType);
        }
        Object obj = query.uniqueResult();
        if (obj != null) {
            return new Integer(obj.toString());
        }
        return 0;
        
    }
    
    public int getWfModuleCount(String caption, String wfType,String fStatus) {
        // Count partner of the six-argument getWfModules: an empty fStatus leaves status
        // unrestricted, and the fixed caption literal is matched like any other text.
        StringBuffer hql = new StringBuffer("select count(*) from WfModule where isdel=0 and isused = 1");
        if (StringUtils.isNotEmpty(caption)) {
            hql.append(" and  caption like :caption ");
        }
        if (StringUtils.isNotEmpty(fStatus)) {
            hql.append(" and  fstatus= :status ");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            hql.append(" and  typeId= :typeId ");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(caption)) {
            query.setString("caption", "%" + caption + "%");
        }
        if (StringUtils.isNotEmpty(fStatus)) {
            query.setString("status", fStatus);
        }
        if (StringUtils.isNotEmpty(wfType)) {
            query.setString("typeId", wfType);
        }
        Object obj = query.uniqueResult();
        if (obj != null) {
            return new Integer(obj.toString());
        }
        return 0;
        
    }
    
    public int getWfModulesCountsByFid(String fid){
    	 // Counts in-use, non-deleted modules of type fid; FlowSetProxy.deleteWfType refuses
    	 // deletion when this is non-zero. Draft modules (isused 0) are not counted, and an empty
    	 // fid counts across all types.
    	 StringBuffer hql = new StringBuffer("select count(*) from WfModule where isdel=0 and isused = 1");
    	 if (StringUtils.isNotEmpty(fid)) {
             hql.append(" and  typeId= :typeId");
         }
    	 Query query = session.createQuery(hql.toString());
    	 if (StringUtils.isNotEmpty(fid)) {
             query.setString("typeId", fid);
         }
    	 Object obj = query.uniqueResult();
         if (obj != null) {
             return new Integer(obj.toString());
         }
         return 0;
    }

    public List<WfModule> getWfDraftModules(String caption, String wfType, String sortName, String sortType,
            Integer startRow) {
        // Draft variant of getWfModules with the same filters, sort rule and page size of 10, but
        // it selects modules with isused 0.
        StringBuffer hql = new StringBuffer("from WfModule where fstatus=1 and isdel = 0 and isused = 0 ");
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            hql.append(" and  caption like :caption ");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            hql.append(" and  typeId= :typeId ");
        }
        if (StringUtils.isNotEmpty(sortName) && StringUtils.isNotEmpty(sortType) && isSafeSort(sortName, sortType)) {
            hql.append(" order by ").append(sortName).append(" ").append(sortType);
        } else {
            hql.append(" order by ").append(" caption desc ");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            query.setString("caption", "%" + caption + "%");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            query.setString("typeId", wfType);
        }
        if (startRow != null) {
            query.setFirstResult(startRow);
            query.setMaxResults(10);
        }

        return query.list();
    }

    public int getWfDraftModuleCount(String caption, String wfType) {
        // Count partner of getWfDraftModules with the same filters, without sorting or paging.
        StringBuffer hql = new StringBuffer("select count(*) from WfModule where isdel=0 and fstatus=1 and isused = 0");
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            hql.append(" and  caption like :caption ");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            hql.append(" and  typeId= :typeId ");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(caption)&&!caption.equals("输入流程名称查询")) {
            query.setString("caption", "%" + caption + "%");
        }
        if (StringUtils.isNotEmpty(wfType)) {
            query.setString("typeId", wfType);
        }
        Object obj = query.uniqueResult();
        if (obj != null) {
            return new Integer(obj.toString());
        }
        return 0;

    }
    
    public List<WfModule> getWfModuleByName(String wfName) {
        // Substring match on wfName over active, non-deleted modules, with no isused filter and no
        // paging; an empty name returns all of them. getWfModuleByNameCount adds isused 1, so its
        // count can be lower than this list's size.
        StringBuffer hql = new StringBuffer("from WfModule where isdel=0 and fstatus=1 ");
        if (StringUtils.isNotEmpty(wfName)) {
            hql.append(" and wfName like :wfName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(wfName)) {
            query.setString("wfName", "%" + wfName + "%");
        }
        return query.list();
    }
    
    
    public WfModule getWfModuleByPageId(String pageId){
    	// Returns the first in-use, non-deleted module for the page, or null when none matches. No
    	// order by is set, so with several matches the one returned depends on database order.
    	StringBuffer hql = new StringBuffer("from WfModule where isdel=0 and isUsed=1 and pageId=:pageId");
    	Query query = session.createQuery(hql.toString());
    	query.setString("pageId", pageId);
    	List list = query.list();
    	if(list!=null&&list.size()>0){
    		return (WfModule)list.get(0);
    	}
    	return null;
    }
    
    
    
    
    public List<WfModule> getWfModuleByFid(String fid) {
        // An empty fid drops the key filter, so the list then holds every non-deleted module.
        StringBuffer hql = new StringBuffer(" from WfModule where isdel=0 ");
        if (StringUtils.isNotEmpty(fid)) {
            hql.append(" and fid=:fid");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(fid)) {
            query.setString("fid", fid);
        }
        return query.list();
    }
    
    public int getWfModuleByNameCount(String wfName) {
        StringBuffer hql = new StringBuffer("select count(*) from WfModule where isdel=0 and fstatus=1 and isused = 1");
        if (StringUtils.isNotEmpty(wfName)) {
            hql.append(" and wfName like :wfName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(wfName)) {
            query.setString("wfName", "%" + wfName + "%");
        }
        Object obj = query.uniqueResult();
        if (obj != null) {
            return new Integer(obj.toString());
        }
        return 0;

    }
    
    public void updateWfType(String fid, Integer typeIndex) {
        StringBuffer hql = new StringBuffer();
        // typeIndex is written into the HQL text and fid is bound; as a bulk update it changes the
        // row directly without touching WfType objects already loaded in the session.
        hql.append("update WfType set typeIndex=").append(typeIndex).append(" where fid=:fid");
        Query query = session.createQuery(hql.toString());
        query.setString("fid", fid);
        query.executeUpdate();
    }
    
    public int getWfTypeByName(String fname) {
        StringBuffer sb = new StringBuffer();
        // Counts non-deleted types with exactly this name, or all non-deleted types when fname is
        // blank. count(*) always yields one row, so uniqueResult is not null here.
        sb.append("select count(*) from WfType a where isDel=0 ");
        if (StringUtils.isNotBlank(fname)) {
            sb.append(" and fname=:fname");
        }
        Query query = session.createQuery(sb.toString());
        if (StringUtils.isNotBlank(fname)) {
            query.setString("fname", fname);
        }
        return new Integer(query.uniqueResult().toString());
    }
    
    public int getWfTypeByNameAndFstatus(String fstatus, String fname) {
        StringBuffer sb = new StringBuffer();
        sb.append("select count(*) from WfType a where isDel=0 ");
        if (StringUtils.isNotBlank(fname)) {
            sb.append(" and fname=:fname");
        }
        if (StringUtils.isNotBlank(fstatus)) {
            // fstatus is parsed to int before it is written into the HQL, e.g. "5" appends
            // fstatus=5; a non-numeric value throws NumberFormatException here.
            sb.append(" and fstatus=").append(Integer.parseInt(fstatus));
        }
        Query query = session.createQuery(sb.toString());
        if (StringUtils.isNotBlank(fname)) {
            query.setString("fname", fname);
        }
        return new Integer(query.uniqueResult().toString());
    }
    
    public int getMaxOrderNub() {
        StringBuffer sb = new StringBuffer();
        // Highest typeIndex across all types, deleted ones included; max over an empty table is
        // null, which is returned as 0.
        sb.append("select max(typeIndex) from WfType");
        Query query = session.createQuery(sb.toString());
        Object obj = query.uniqueResult();
        return obj == null ? 0 : new Integer(obj.toString());
    }

    private static boolean isSafeSort(String sortName, String sortType) {
        // Accepts a property path that starts with a letter or underscore followed by letters,
        // digits, underscores or dots, such as createDate or type.fid, plus a direction of asc or
        // desc in any case after trimming. Values like caption;x, or a direction of down, are
        // rejected.
        return sortName.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")
                && ("asc".equalsIgnoreCase(sortType.trim()) || "desc".equalsIgnoreCase(sortType.trim()));
    }
}
