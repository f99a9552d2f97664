/*
 * Builds and runs HQL queries over NewBase news rows through the Hibernate session inherited from
 * ProxyDao. getQueryHql assembles the shared filter on non-deleted rows with optional user, title,
 * type, date and unit conditions. Each list method adds a status condition and an orderBy clause,
 * then pages the result. Each count method repeats the same filters without ordering, so its total
 * matches the pages. Free-text values go into the query as escaped string literals, and orderBy
 * checks sort fields before they are appended.
 */
package com.e3.model.news;

import com.e3.db.ProxyDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class NewsDao extends ProxyDao{

	public NewsDao(Session session) {
		super(session);
	}
	
	// doubles single quotes so the value cannot leave its HQL string literal
	private String escapeHql(String value){
		return StringUtils.replace(value, "'", "''");
	}
	
	/**
	 * Returns an order by clause for a property path. A null, empty or non-identifier name such as
	 * "fname;x" throws IllegalArgumentException. Any sortType other than "desc" (ignoring case and
	 * surrounding spaces), null included, sorts ascending.
	 */
	private String orderBy(String sortName,String sortType){
		if(StringUtils.isEmpty(sortName)||!sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			throw new IllegalArgumentException("Invalid sort field: "+sortName);
		}
		return " order by "+sortName+("desc".equalsIgnoreCase(StringUtils.trim(sortType))?" desc":" asc");
	}
	
	/**
	 * Starts from rows with isDel=0 and appends one condition per non-empty argument, so null or
	 * "" drops that filter; callers append more conditions to the returned buffer.
	 */
	private StringBuffer getQueryHql(String issueUser,String fname,String ftype,String startDate,String endDate,String issueUnit){
		StringBuffer hql =new StringBuffer("from NewBase where isDel=0");
		
		if(StringUtils.isNotEmpty(issueUser)){
			hql.append(" and issueUser='").append(escapeHql(issueUser)).append("'");
		}
		
		if(StringUtils.isNotEmpty(fname)){
			hql.append(" and fname like '%").append(escapeHql(fname)).append("%'");
		}
		
		if(StringUtils.isNotEmpty(ftype)){
			// ftype is inlined as a number, so a non-numeric value throws NumberFormatException
			// before any query runs.
			hql.append(" and ftype =").append(Long.parseLong(ftype.trim()));
		}
		
		// Date bounds widen to whole days: startDate D becomes issueDate>'D 00:00:00' and endDate
		// E becomes issueDate<'E 23:59:59'. Either bound may be given alone.
		if(StringUtils.isNotEmpty(startDate)&&StringUtils.isNotEmpty(endDate)){
			hql.append(" and issueDate>'").append(escapeHql(startDate)).append(" 00:00:00'");
			hql.append(" and issueDate<'").append(escapeHql(endDate)).append(" 23:59:59'");
		}else if(StringUtils.isNotEmpty(startDate)){
			hql.append(" and issueDate>'").append(escapeHql(startDate)).append(" 00:00:00'");
		}else if(StringUtils.isNotEmpty(endDate)){
			hql.append(" and issueDate<'").append(escapeHql(endDate)).append(" 23:59:59'");
		}
		
		if(StringUtils.isNotEmpty(issueUnit)){
			hql.append(" and issueUnit like '%").append(escapeHql(issueUnit)).append("%'");
		}
		
		return hql;
		
	}
	
	/**
	 * Drafts here are rows with status 0 or 1 whose issueUser equals userId; startRow is a
	 * zero-based offset and a page holds at most 20 rows.
	 */
	public List getNewDraftList(String userId,int startRow,String sortName,String sortType,String fname,String startDate,String endDate) {
		List newBaseList = new ArrayList();

		StringBuffer hql = getQueryHql(userId,fname,null,startDate,endDate,null);
		hql.append(" and (status=").append(0);
		hql.append(" or status=").append(1).append(")");
		hql.append(orderBy(sortName,sortType));
		
		
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		
		newBaseList = query.list();
	
		return newBaseList;
	}
	/**
	 * Counts the rows getNewDraftList pages through by parsing the result's text; a null result
	 * yields 0.
	 */
	public int getNewDraftListCount(String userId,String fname,String startDate,String endDate){
		
		StringBuffer hql = getQueryHql(userId,fname,null,startDate,endDate,null);
		hql.append(" and (status=").append(0);
		hql.append(" or status=").append(1).append(")");
		Query query = session.createQuery("select count(*) "+hql.toString());
		Object obj = query.uniqueResult();
		
		if (obj != null)
			return (new Integer(obj.toString())).intValue();
		return 0;
	}
	
	/**
	 * Lists status 2 rows matching the issueUser, title, type, date and unit filters, 20 per page
	 * from offset startRow.
	 */
	public List getNewList(String userId,int startRow,String sortName,String sortType,String fname,String ftype,String startDate,String endDate,String issueUser,String issueUnit) {
		List newBaseList = new ArrayList();
		
		StringBuffer hql = getQueryHql(issueUser,fname,ftype,startDate,endDate,issueUnit);
		hql.append(" and status=").append(2);
		hql.append(orderBy(sortName,sortType));
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		query.setMaxResults(20);

		newBaseList = query.list();
	
		return newBaseList;
	}
	
	/**
	 * Same query as the fixed-size overload, but maxRow sets the page size.
	 */
	public List getNewList(String userId,int startRow,int maxRow,String sortName,String sortType,String fname,String ftype,String startDate,String endDate,String issueUser,String issueUnit) {
		List newBaseList = new ArrayList();
		
		StringBuffer hql = getQueryHql(issueUser,fname,ftype,startDate,endDate,issueUnit);
		hql.append(" and status=").append(2);
		hql.append(orderBy(sortName,sortType));
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);

		newBaseList = query.list();
	
		return newBaseList;
	}
	/**
	 * Counts the status 2 rows that getNewList pages through, with the same filters.
	 */
	public int getNewListCount(String userId,String fname,String ftype,String startDate,String endDate,String issueUser,String issueUnit){
		
		StringBuffer hql = getQueryHql(issueUser,fname,ftype,startDate,endDate,issueUnit);
		hql.append(" and status=").append(2);
		Query query = session.createQuery("select count(*) "+hql.toString());
		Object obj = query.uniqueResult();
		
		if (obj != null)
			return (new Integer(obj.toString())).intValue();
		return 0;
	}
	
	/**
	 * Any userId other than admin (compared ignoring case) replaces the issueUser argument with
	 * itself, so such callers see only their own rows.
	 */
	public List getNewsManagerList(String userId,int startRow,String sortName,String sortType,String fname,String startDate,String endDate,String issueUser,String issueUnit) {
		List newBaseList = new ArrayList();
		
		if(!StringUtils.equalsIgnoreCase("admin", userId)){
			issueUser = userId;
		}
		
		StringBuffer hql = getQueryHql(issueUser,fname,null,startDate,endDate,issueUnit);
		hql.append(" and status=").append(2);
		hql.append(orderBy(sortName,sortType));
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		query.setMaxResults(20);

		newBaseList = query.list();
	
		return newBaseList;
	}
	/**
	 * Applies the same admin override before counting, so the total matches getNewsManagerList.
	 */
	public int getNewsManagerListCount(String userId,String fname,String startDate,String endDate,String issueUser,String issueUnit){
		
		if(!StringUtils.equalsIgnoreCase("admin", userId)){
			issueUser = userId;
		}
		
		StringBuffer hql = getQueryHql(issueUser,fname,null,startDate,endDate,issueUnit);
		hql.append(" and status=").append(2);
		Query query = session.createQuery("select count(*) "+hql.toString());
		Object obj = query.uniqueResult();
		
		if (obj != null)
			return Integer.parseInt(obj.toString());
		return 0;
	}
	
	/**
	 * Bulk HQL delete of the row with this fid, whatever its isDel flag, without loading the
	 * entity.
	 */
	public void deleteNewBase(String fid){
		String hql = "delete NewBase where fid = ?";
		Query query = session.createQuery(hql);

		query.setString(0, fid);
		query.executeUpdate();
	}
	
	/**
	 * Returns at most one non-deleted status 2 row other than fid, newest issueDate first, or an
	 * empty list.
	 */
	public List getNotReadNewBase(String fid,String startDate,String endDate) throws Exception{
		
		StringBuffer hql = new StringBuffer("from NewBase where isDel=0 and status=2 and fid <> ?");
		
		// Only one bound applies: a non-empty startDate wins and endDate is then ignored. The
		// value is compared as given, with no time suffix.
		if(StringUtils.isNotEmpty(startDate)){
			hql.append(" and issueDate>'").append(escapeHql(startDate)).append("'");
		}else if(StringUtils.isNotEmpty(endDate)){
			hql.append(" and issueDate<'").append(escapeHql(endDate)).append("'");
		}
		hql.append(" order by issueDate desc");
		
		Query query = session.createQuery(hql.toString());
		query.setString(0, fid);
		query.setMaxResults(1);
		List newList = query.list();

		return newList;
	}
	
	

}
