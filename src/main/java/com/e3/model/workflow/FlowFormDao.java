/*
 * Runs HQL queries for forms, form catalogs and form help records on a Hibernate session that the
 * caller supplies through the ProxyDao constructor and also opens and closes. The form search has
 * two parts: the count query and the paged list query build the same optional filters, and both
 * use setFormQueryParams to bind the parameters. The clause building and the parameter binding
 * must therefore test the same conditions. Every form and catalog query keeps only rows with
 * isdel=0, so rows that were soft-deleted never appear.
 */
package com.e3.model.workflow;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.FormCatalog;
import com.e3.orm.e3.FormHelp;
import com.e3.pubsub.Sort;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class FlowFormDao extends ProxyDao{
	
	public FlowFormDao(Session session){
		super(session);
	}

	public void saveFormBase(FormBase form) throws HibernateException {
		session.save(form);
	}
	
	public void updateFormBase(FormBase form) throws HibernateException{
		session.update(form);
	}
	
	/**
	 * 获得表单列表搜索结果个数
	 * @param catalogId
	 * @param fname
	 * @param builder
	 * @param startDate
	 * @param endDate
	 * @return 搜索结果个数，无结果时为0
	 */
	public int getFormListSearchResultNumber(String catalogId,
			String fname,
			String builder,
			String startDate,
			String endDate){
		// Each filter is added only when its argument is non-empty. setFormQueryParams binds a
		// value under exactly the same test, so a named parameter is never left unbound and no
		// unused one is set.
		StringBuffer hql = new StringBuffer("select count(fid) from FormBase where isdel=0 ");
		if(StringUtils.isNotEmpty(catalogId))
			hql.append(" and catalogId=:catalogId ");
		if(StringUtils.isNotEmpty(fname))
			hql.append(" and fname like :fname ");
		if(StringUtils.isNotEmpty(builder))
			hql.append(" and builder =:builder ");
		// There are four date cases. With both dates the range is closed. With only a start date
		// there is a lower bound, and with only an end date there is an upper bound. With neither
		// date there is no date filter.
		if(StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate))
			hql.append(" and( (buiddate>=:startDate " +
					"and buiddate<=:endDate) " +
					")") ;
		else if(StringUtils.isEmpty(endDate) && StringUtils.isNotEmpty(startDate))
			hql.append(" and buiddate>=:startDate ") ;
		else if(StringUtils.isEmpty(startDate) && StringUtils.isNotEmpty(endDate))
			hql.append(" and buiddate<=:endDate ") ;
		
		Query query = session.createQuery(hql.toString());
		setFormQueryParams(query, catalogId, fname, builder, startDate, endDate);
		// A count query always returns one value. It is parsed through toString so that any
		// numeric type works, and a null result gives 0.
		Object o = query.uniqueResult();
		if(o!=null)
			return Integer.parseInt(o.toString());
		else
			return 0;
	}
	
	/**
	 * Builds the same filters as the count query and then adds an ordering for the paged list.
	 * Because sort supplies the order clause, it must not be null.
	 */
	private StringBuffer getFormQueryHql(String catalogId,
			String fname,
			String builder,
			String startDate,
			String endDate,
			Sort sort){
		StringBuffer hql = new StringBuffer("from FormBase where isdel=0 ");
		if(StringUtils.isNotEmpty(catalogId))
			hql.append(" and catalogId=:catalogId ");
		if(StringUtils.isNotEmpty(fname))
			hql.append(" and fname like :fname ");
		if(StringUtils.isNotEmpty(builder))
			hql.append(" and builder =:builder ");
		if(StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate))
			hql.append(" and( (buiddate>=:startDate " +
					"and buiddate<=:endDate) " +
					")") ;
		else if(StringUtils.isEmpty(endDate) && StringUtils.isNotEmpty(startDate))
			hql.append(" and buiddate>=:startDate ") ;
		else if(StringUtils.isEmpty(startDate) && StringUtils.isNotEmpty(endDate))
			hql.append(" and buiddate<=:endDate ") ;
		// The sort field name and direction are joined into the HQL text as they are, for example
		// "fname" and "desc" give "order by fname desc".
		hql.append(" order by "+sort.getSortName()+" "+sort.getSortType());
		return hql;
	}
	
	/**
	 * 为表单查询语句绑定搜索条件参数
	 */
	private void setFormQueryParams(Query query,
			String catalogId,
			String fname,
			String builder,
			String startDate,
			String endDate){
		if(StringUtils.isNotEmpty(catalogId))
			query.setString("catalogId", catalogId);
		if(StringUtils.isNotEmpty(fname))
			query.setString("fname", "%"+fname+"%");
		if(StringUtils.isNotEmpty(builder))
			query.setString("builder", builder);
		// The day strings get time suffixes so that a range covers whole days. A day D becomes "D
		// 00:00:00" for the start and "D 23:59:59" for the end, which includes forms built late on
		// the end day.
		if(StringUtils.isNotEmpty(startDate))
			query.setString("startDate", startDate+" 00:00:00");
		if(StringUtils.isNotEmpty(endDate))
			query.setString("endDate", endDate+" 23:59:59");
	}
	
	public List<FormBase> getFormBaseList(String catalogId,
			String fname,
			String builder,
			String startDate,
			String endDate,
			int startRow,
			int maxRow,
			Sort sort){
		List<FormBase> formBaseList = new ArrayList<FormBase>();
		
		StringBuffer hql = getFormQueryHql(catalogId, fname, builder, startDate, endDate, sort);
		Query query = this.session.createQuery(hql.toString());
		setFormQueryParams(query, catalogId, fname, builder, startDate, endDate);
		//设置每页起始行和每页最大记录数
		query.setFirstResult(startRow);
		// startRow is a zero-based offset and maxRow is the page size. For example, the third page
		// of 20 rows uses startRow 40 and maxRow 20.
		query.setMaxResults(maxRow);
		formBaseList = query.list();
		return formBaseList;
	}
	
	/**
	 * Returns all catalogs that are not deleted, with no paging and no ordering.
	 */
	public List<FormCatalog> getFormCatalogList(){
		List<FormCatalog> formCatalogList = new ArrayList<FormCatalog>();
		String hql = "from FormCatalog where isdel=0 ";
		Query query = session.createQuery(hql.toString());
		formCatalogList = query.list();
		return formCatalogList;
	}
	
	/**
	 * 根据状态获取栏目信息
	 * @param fstatus
	 * @return
	 */
	public List<FormCatalog> getFormCatalogList(String fstatus){
		List<FormCatalog> formCatalogList = new ArrayList<FormCatalog>();
		String hql = "from FormCatalog where isdel=0 ";
		// A null status matches catalogs with no status. Any other value is parsed as an integer
		// and written into the HQL as a literal, so a non-numeric string throws
		// NumberFormatException before the query runs.
		if(fstatus==null){
			hql+=" and fstatus is null";
		}else
			hql+=" and fstatus = "+Integer.parseInt(fstatus);
		Query query = session.createQuery(hql.toString());
		formCatalogList = query.list();
		return formCatalogList;
	}
	
	/**
	 * 指定每页显示数目得到表单栏目列表
	 * @param startRow
	 * @return
	 */
	public List<FormCatalog> getFormCatalogListForPage(int startRow){
		List<FormCatalog> formCatalogList = new ArrayList<FormCatalog>();
		String hql = "from FormCatalog where isdel=0 ";
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		// The page size here is fixed at 20 rows and does not depend on the caller.
		query.setMaxResults(20);
		formCatalogList = query.list();
		return formCatalogList;
	}
	
	/**
	 * 获得用户的表单帮助信息
	 * @param userId
	 * @return
	 */
	public FormHelp getUserFormHelp(String userId){
		String hql = "from FormHelp where userid=:userid ";
		Query query = session.createQuery(hql.toString());
		query.setString("userid", userId);
		// Returns null when the user has no help record. Hibernate throws if more than one record
		// matches the user id.
		FormHelp formHelp = (FormHelp)query.uniqueResult();
		return formHelp;
	}
	
	/**
	 * 获得表单栏目数目
	 * @param fid
	 * @param fname
	 * @return
	 */
	public int getFormCatalogByName(String fid,String fname){
		// Counts catalogs that are not deleted, have the given name and have a different fid.
		// Passing a catalog's own id therefore leaves it out when checking for duplicate names
		// during an edit. A blank name adds no name filter, and a blank fid excludes nothing.
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from FormCatalog a where isdel=0 ");
		if(StringUtils.isNotBlank(fname))
			sb.append(" and fname=:fname");
		if(StringUtils.isNotBlank(fid))
			sb.append(" and fid<>:fid");
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(fname))
			query.setString("fname", fname);
		if(StringUtils.isNotBlank(fid))
			query.setString("fid", fid);
		// count(*) always returns one row, so the unique result is not null here.
		return new Integer(query.uniqueResult().toString()).intValue();
	}
	
	/**
	 * 根据栏目状态和栏目名称得到栏目数目
	 * @param fstatus
	 * @param fname
	 * @return
	 */
	public int getFormCatalogByNameAndFstatus(String fstatus, String fname){
		// Works like getFormCatalogByName, but restricts by status instead of excluding an id. The
		// status is handled the same way as in getFormCatalogList(String).
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from FormCatalog a where isdel=0 ");
		if(StringUtils.isNotBlank(fname))
			sb.append(" and fname=:fname");
		if(fstatus==null){
			sb.append(" and fstatus is null");
		}else
			sb.append(" and fstatus = "+Integer.parseInt(fstatus));
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(fname))
			query.setString("fname", fname);
		return new Integer(query.uniqueResult().toString()).intValue();
	}
}
