/*
 * HQL queries and writes for SysTemplate rows, run on a Hibernate session that the caller passes
 * in and remains responsible for opening, committing and closing. The paged list query and the
 * count query use the same filter (non-empty name, isDel=0, optional type), so a count matches the
 * rows the paging walks through. Each optional type clause is appended and its parameter bound
 * under the same isNotBlank test; the two tests must stay paired, or the query would carry a
 * parameter that is never bound or bind one that does not exist.
 */
package com.e3.model.systemplate;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.SysTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class SysTemplateDao extends ProxyDao {

	/**
	 * The DAO only uses the given session; it never begins, commits or closes anything.
	 */
	public SysTemplateDao(Session session) {
		super(session);
	}
	
	/**
	 * 获取模板类型列表
	 */
	@SuppressWarnings("rawtypes")
	public List getTemplateListForTree(){
		StringBuffer sb = new StringBuffer();
		// Grouping by type and type name returns one Object[] row per distinct pair, and deleted
		// templates are not filtered out here, so their types still appear.
		sb.append("select templateType,templateTypeName from SysTemplate group by templateType,templateTypeName");
		Query query = session.createQuery(sb.toString());
		List list = query.list();
		// An empty result comes back as a new list rather than null, so callers can loop without a
		// null check.
		if(list!=null && list.size()>0){
			return list;
		}else{
			return new ArrayList<SysTemplate>();
		}
	}
	
	/**
	 * 根据Template类型获取符合条件的模板列表
	 */
	@SuppressWarnings("unchecked")
	public List<SysTemplate> getTemplateListByType(String templateType, Integer startRow, Integer rowCount){		
		StringBuffer sb = new StringBuffer();
		// The "1=1" lets later conditions start with "and"; rows come back ordered by orderNb.
		sb.append("from SysTemplate where templateName is not null and templateName !=''  and isDel=0 and 1=1 ");
		if(StringUtils.isNotBlank(templateType)){
			sb.append(" and templateType =:templateType ");
		}
		sb.append(" order by orderNb");
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(templateType)){
			query.setString("templateType", templateType);
		}
		// Paging is done in the query: startRow 20 with rowCount 10 returns rows 21 to 30 of the
		// ordered result.
		query.setFirstResult(startRow);
		query.setMaxResults(rowCount);
		List list = query.list();
		return list;
	}
	
	/**
	 * 根据Template类型获取符合条件的记录条数
	 */
	public int getTemplateCountByType(String templateType){		
		StringBuffer sb = new StringBuffer();
		sb.append("select count(fid) from SysTemplate where templateName is not null and templateName !=''  and isDel=0 and 1=1 ");
		if(StringUtils.isNotBlank(templateType)){
			sb.append(" and templateType =:templateType ");
		}
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(templateType)){
			query.setString("templateType", templateType);
		}
		// The count arrives as an Object and is turned into an int through its text form.
		return new Integer(query.uniqueResult().toString());
	}

	/**
	 * 根据Template类型获取已经可以使用的模板列表
	 */
	@SuppressWarnings("unchecked")
	public List<SysTemplate> getUsingTemplateListByType(String templateType){		
		StringBuffer sb = new StringBuffer();
		// Unlike the paged list, this adds state = 1 and applies no paging.
		sb.append("from SysTemplate where templateName is not null and templateName !=''  and isDel=0 and state = 1 ");
		if(StringUtils.isNotBlank(templateType)){
			sb.append(" and templateType =:templateType ");
		}
		sb.append(" order by orderNb");
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(templateType)){
			query.setString("templateType", templateType);
		}
		List list = query.list();
		if(list!=null && list.size()>0){
			return list;
		}else{
			return new ArrayList<SysTemplate>();
		}
	}
	
	/**
	 * 新建或更新模板实体
	 * @param sysTemplate 模板实体
	 */
	public void saveOrUpdateSysTemplate(SysTemplate sysTemplate)
	{
		// Hibernate inserts a transient entity or updates a detached one; committing is left to
		// the caller.
		session.saveOrUpdate(sysTemplate);
	}
	
	/**
	 * 查询当前Type最大OrderNb
	 */
	public int getMaxOrderNbByType(String templateType){		
		int orderNb = 0;
		StringBuffer sb = new StringBuffer();
		// The maximum counts every row of the type, including deleted and disabled ones, so a new
		// orderNb never repeats one already stored for that type.
		sb.append("select max(orderNb) from SysTemplate where 1=1 ");
		if(StringUtils.isNotBlank(templateType)){
			sb.append(" and templateType =:templateType ");
		}
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(templateType)){
			query.setString("templateType", templateType);
		}
		Object object = query.uniqueResult();
		// With no rows for the type, max is null and orderNb stays 0, so the first template gets
		// 1.
		if(object!=null){
			orderNb = Integer.parseInt(object.toString()); 
		}
		return orderNb;
	}
	
	@SuppressWarnings("unchecked")
	public SysTemplate getSysTemplateById(String fid){		
		List<SysTemplate> sysTemplateList = new ArrayList<SysTemplate>();
		StringBuffer sb = new StringBuffer();
		// The fid lookup ignores isDel, so a logically deleted template can still be loaded; the
		// first match is returned, or null if there is none.
		sb.append("from SysTemplate where 1=1 and fid=:fid ");
		Query query = session.createQuery(sb.toString());
		query.setString("fid", fid);
		sysTemplateList = query.list();
		if(sysTemplateList!=null && sysTemplateList.size()>0){
			return sysTemplateList.get(0);
		}else{
			return null;
		}
	}

	public int getTemplateByName(String tname){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from SysTemplate a where 1=1 ");
		// A blank name adds no condition, so the count covers every template.
		if(StringUtils.isNotBlank(tname)){
			sb.append(" and templateName=:templateName");
		}
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(tname)){
			query.setString("templateName", tname);
		}
		return new Integer(query.uniqueResult().toString());
	}
}
