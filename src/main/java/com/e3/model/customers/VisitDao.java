/*
 * Queries and changes contact visit records through a session supplied by the caller. List and
 * count queries always leave out rows whose isDel is 1. getVisits and getVisitCount build HQL from
 * optional filters in a map and bind every value as a named string parameter. The other methods
 * save, fetch and update visits, soft-delete them by customer or by customer plus contact name,
 * and rename the customer on existing records. Commit and close belong to the caller.
 */
package com.e3.model.customers;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.Visit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 联系人回访记录Dao
 */
public class VisitDao extends ProxyDao{

	public VisitDao(Session session) {
		super(session);
	}

	/**
	 * 保存联系人回访
	 * @param visit
	 */
	public void saveVisit(Visit visit){
		session.save(visit);
	}

	
	/**
	 * 联系人回访列表
	 * @param queryArgs
	 * @param startRow
	 * @param rowCount
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Visit> getVisits(Map<String, Object> queryArgs,Integer startRow,Integer rowCount) {
		
		List<Visit> visitist=new ArrayList<Visit>();
		// There is no join here, so every filter works on Visit fields directly.
		String sql="from Visit v where v.isDel=0";
		// 查询条件的值通过命名参数绑定
		Map<String, String> params=new HashMap<String, String>();
		StringBuffer sb=new StringBuffer();
		sb.append(sql);
		if(queryArgs.get("name")!=null && !"".equals(queryArgs.get("name").toString().trim())){
			sb.append(" and v.linkman like :name");
			// Contains match on the contact name: "Li" is bound as "%Li%".
			params.put("name", "%"+queryArgs.get("name").toString()+"%");
		}
		if(queryArgs.get("createuser")!=null && !"".equals(queryArgs.get("createuser").toString().trim())){
			// A blank or "admin" createuser adds no owner condition, so that caller sees every
			// visit. Any other value limits rows to those whose transferid equals it.
			if(!"admin".equals(queryArgs.get("createuser").toString())){
			sb.append(" and v.transferid=:createuser");
			params.put("createuser", queryArgs.get("createuser").toString());
			}
		}
		if(queryArgs.get("customers")!=null && !"".equals(queryArgs.get("customers").toString().trim())){
			sb.append(" and v.customername like :customers");
			params.put("customers", "%"+queryArgs.get("customers").toString()+"%");
		}
		if(queryArgs.get("visitType")!=null && !"".equals(queryArgs.get("visitType").toString().trim())){
			sb.append(" and v.visittype=:visitType");
			params.put("visitType", queryArgs.get("visitType").toString());
		}
		if(queryArgs.get("customerid")!=null && !"".equals(queryArgs.get("customerid").toString().trim())){
			sb.append(" and v.customerid=:customerid");
			params.put("customerid", queryArgs.get("customerid").toString());
		}
		// The date range applies only when both begindate and enddate are non-blank, and a single
		// bound on its own is ignored. between includes both ends, and both values are bound as
		// strings.
		if(queryArgs.get("begindate")!=null && !"".equals(queryArgs.get("begindate").toString().trim()) && queryArgs.get("enddate")!=null && !"".equals(queryArgs.get("enddate").toString().trim())){
			sb.append(" and v.cratedate between :begindate and :enddate");
			params.put("begindate", queryArgs.get("begindate").toString());
			params.put("enddate", queryArgs.get("enddate").toString());
		}
		// fid is part of the grouping, so each visit stays its own row. Rows are sorted by
		// customerid, then linkman, then cratedate.
		sb.append(" group by v.customername,v.linkman,v.fid order by v.customerid asc,v.linkman asc,v.cratedate");
		Query  query=  session.createQuery(sb.toString());
		for(Map.Entry<String, String> param : params.entrySet()){
			query.setString(param.getKey(), param.getValue());
		}
		// Paging applies only when both startRow and rowCount are non-null; otherwise every
		// matching row is returned.
		if(startRow!=null&&rowCount!=null){
			query.setFirstResult(startRow);
			query.setMaxResults(rowCount);
		}
		visitist=query.list();
		return visitist;
	}
	
	/**
	 * 联系人回访总记录数
	 * @param queryArgs
	 * @return
	 */
	public int getVisitCount(Map<String, Object> queryArgs) {
		
		// Uses the same filters as getVisits, without grouping, ordering or paging, except for the
		// owner condition below.
		String sql="select count(*)from Visit v where v.isDel=0";
		// 查询条件的值通过命名参数绑定
		Map<String, String> params=new HashMap<String, String>();
		StringBuffer sb=new StringBuffer();
		sb.append(sql);
		if(queryArgs.get("name")!=null && !"".equals(queryArgs.get("name").toString().trim())){
			sb.append(" and v.linkman like :name");
			params.put("name", "%"+queryArgs.get("name").toString()+"%");
		}
		// Unlike getVisits, there is no null or blank guard here, so createuser must be present.
		// Any value other than "admin", including a blank one, becomes a transferid condition.
		if(!"admin".equals(queryArgs.get("createuser").toString())){
			sb.append(" and v.transferid=:createuser");
			params.put("createuser", queryArgs.get("createuser").toString());
		}
		if(queryArgs.get("customers")!=null && !"".equals(queryArgs.get("customers").toString().trim())){
			sb.append(" and v.customername like :customers");
			params.put("customers", "%"+queryArgs.get("customers").toString()+"%");
		}
		if(queryArgs.get("visitType")!=null && !"".equals(queryArgs.get("visitType").toString().trim())){
			sb.append(" and v.visittype=:visitType");
			params.put("visitType", queryArgs.get("visitType").toString());
		}
		if(queryArgs.get("customerid")!=null && !"".equals(queryArgs.get("customerid").toString().trim())){
			sb.append(" and v.customerid=:customerid");
			params.put("customerid", queryArgs.get("customerid").toString());
		}
		if(queryArgs.get("begindate")!=null && !"".equals(queryArgs.get("begindate").toString().trim()) && queryArgs.get("enddate")!=null && !"".equals(queryArgs.get("enddate").toString().trim())){
			sb.append(" and v.cratedate between :begindate and :enddate");
			params.put("begindate", queryArgs.get("begindate").toString());
			params.put("enddate", queryArgs.get("enddate").toString());
		}
		
		Query  query=  session.createQuery(sb.toString());
		for(Map.Entry<String, String> param : params.entrySet()){
			query.setString(param.getKey(), param.getValue());
		}
		// The count is turned into its string form and parsed to an int.
		return  new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 根据fid 获取联系人回访
	 * @param fid
	 * @return
	 */
	public Visit getVisistByFid(String fid){
		// Returns null when no visit has this fid. Soft-deleted visits are returned too.
		return  (Visit)session.get(Visit.class, fid);
	}
	
	/**
	 * 编辑联系人回访
	 * @param visit
	 */
	public void updateVisit(Visit visit){
		session.update(visit);
	}
	
	/**
	 * 根据customerId 删除联系人回访（置删除标记）
	 * @param customerid
	 * @return
	 */
	public int deleteVisitByCustomerId(String customerid){
		// Flags every visit of the customer as deleted in one bulk update and returns the affected
		// row count. Objects already loaded in the session are not refreshed.
		String hql="update Visit v set v.isDel=1 where v.customerid=:customerId";
		Query query =  session.createQuery(hql);
		query.setString("customerId",customerid);
		return query.executeUpdate();
	}
	
	/**
	 * 根据customerId和联系人 删除该联系人的回访（置删除标记）；回访记下的是联系人的名字
	 */
	public int deleteVisitByLinkMan(String customerid, String linkman){
		// linkman is matched exactly within the customer, so two contacts with the same name under
		// one customer have their visits flagged together.
		String hql="update Visit v set v.isDel=1 where v.customerid=:customerId and v.linkman=:linkman";
		Query query =  session.createQuery(hql);
		query.setString("customerId",customerid);
		query.setString("linkman",linkman);
		return query.executeUpdate();
	}
	
	/**
	 * 根据 customerId 编辑 联系人回访中的客户名称
	 * @param	customername 客户名称
	 * @param 	customerId
	 * @return
	 */
	public int updateCustomerNameByCustomerId(String customername,String customerId){
		// Only non-deleted visits receive the new customer name; the method returns the number
		// updated.
		String hql="update  Visit v set v.customername=:customername where v.customerid=:customerId and v.isDel=0 ";
		Query query=session.createQuery(hql);
		query.setString("customername", customername);
		query.setString("customerId", customerId);
		return query.executeUpdate();
	}
}
