/*
 * Builds and runs HQL over opportunities joined to their customers (o.customerid = c.fid), and
 * always leaves out rows whose isDel flag is 1 in lists and counts. getOpportunityList and
 * getOpportunityCount build the same filters from a map of optional arguments. They bind text
 * values as named parameters and write the two money bounds into the query text as parsed
 * integers. The remaining methods save, fetch, update, soft-delete and rename through the session
 * handed in by the caller. Nothing here commits or closes; the caller owns the session and its
 * transaction.
 */
package com.e3.model.customers;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.Opportunity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 商机Dao
 */
public class OpportunityDao extends ProxyDao{

	/**
	 * The session is passed to ProxyDao, and every method here uses it through the inherited
	 * session field. Its lifetime and transaction belong to whoever built this object.
	 */
	public OpportunityDao(Session session) {
		super(session);
	}

	/**
	 * 保存商机
	 * @param opportunity
	 */
	public void saveOpportunity(Opportunity opportunity){
		session.save(opportunity);
	}

	/**
	 * 商机列表
	 * @param queryArgs
	 * @param startRow
	 * @param rowCount
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Opportunity> getOpportunityList(Map<String, Object> queryArgs,Integer startRow,Integer rowCount) {
		
		List<Opportunity> opportunitylist=new ArrayList<Opportunity>();
		// The join to Customer is needed for the department filter further down. As an inner join
		// it also drops opportunities whose customerid matches no customer fid.
		String sql="select o from Opportunity o,Customer c where o.isDel=0 and o.customerid=c.fid";
		// 查询条件的值通过命名参数绑定
		Map<String, String> params=new HashMap<String, String>();
		StringBuffer sb=new StringBuffer();
		sb.append(sql);
		// Each text filter is added only when its value is non-null and not blank after trimming,
		// but the bound value itself is not trimmed. A key missing from queryArgs adds no
		// condition.
		if(queryArgs.get("stage")!=null && !"".equals(queryArgs.get("stage").toString().trim())){
			sb.append(" and o.stage=:stage");
			params.put("stage", queryArgs.get("stage").toString());
		}
		if(queryArgs.get("customername")!=null && !"".equals(queryArgs.get("customername").toString().trim())){
			sb.append(" and o.customername like :customername");
			// Wraps the value for a contains match, e.g. "Acme" is bound as "%Acme%".
			params.put("customername", "%"+queryArgs.get("customername").toString()+"%");
		}
		if(queryArgs.get("customerid")!=null && !"".equals(queryArgs.get("customerid").toString().trim())){
			sb.append(" and o.customerid=:customerid");
			params.put("customerid", queryArgs.get("customerid").toString());
		}
		if(queryArgs.get("name")!=null && !"".equals(queryArgs.get("name").toString().trim())){
			sb.append(" and o.fname like :name");
			params.put("name", "%"+queryArgs.get("name").toString()+"%");
		}
		if(queryArgs.get("source")!=null && !"".equals(queryArgs.get("source").toString().trim())){
			sb.append(" and o.source=:source");
			params.put("source", queryArgs.get("source").toString());
		}
		if(queryArgs.get("begindate")!=null && !"".equals(queryArgs.get("begindate").toString().trim())){
			// Each date bound is optional and inclusive, and either may be given alone. Both are
			// bound as strings.
			sb.append(" and o.plandate>=:begindate");
			params.put("begindate", queryArgs.get("begindate").toString());
		}
		if(queryArgs.get("enddate")!=null && !"".equals(queryArgs.get("enddate").toString().trim())){
			sb.append(" and o.plandate<=:enddate");
			params.put("enddate", queryArgs.get("enddate").toString());
		}
		if(queryArgs.get("moneylt")!=null && !"".equals(queryArgs.get("moneylt").toString().trim())){
			// The money bounds are parsed with Integer.parseInt and written into the query text,
			// so a non-numeric value throws NumberFormatException before any query runs. Example:
			// moneylt "5000" appends " and o.planmoney>=5000", while moneygt sets the upper bound
			// with <=.
			sb.append(" and o.planmoney>="+Integer.parseInt(queryArgs.get("moneylt").toString()));
		}
		if(queryArgs.get("moneygt")!=null && !"".equals(queryArgs.get("moneygt").toString().trim())){
			sb.append(" and o.planmoney<="+Integer.parseInt(queryArgs.get("moneygt").toString()));
		}
		// Once flag is present, creatorId must be present too, because its toString is called.
		// Flag "0" limits a non-admin user to opportunities whose transferid is theirs, and
		// "admin" gets no owner condition. Flag values other than "0" and "1" add nothing.
		if(queryArgs.get("flag")!=null){
			if("0".equals(queryArgs.get("flag").toString()) && !"admin".equals(queryArgs.get("creatorId").toString())){//flag = 0,“我的资源”——只取当前用户的商机
				sb.append(" and o.transferid=:creatorId");
				params.put("creatorId", queryArgs.get("creatorId").toString());
			}
			
			// Flag "1" always restricts results to customers whose departmentId is in the supplied
			// list. For a non-admin user it also removes opportunities whose transferid is the
			// user's own, leaving those held by others.
			if("1".equals(queryArgs.get("flag").toString())){//flag = 1,“部门资源”——取当前用户所在部门客户的商机
				if(!"admin".equals(queryArgs.get("creatorId").toString())){//非admin用户部门资源查询加上此条件
					sb.append(" and o.transferid!=:creatorId");
					params.put("creatorId", queryArgs.get("creatorId").toString());
				}
	            
	            sb.append(" and c.departmentId in (:departmentId) ");
			}
        }
		
		sb.append(" group by o.customerid,o.fname order by o.fname asc");
		Query  query=  session.createQuery(sb.toString());
		for(Map.Entry<String, String> param : params.entrySet()){
			// Binding has to follow createQuery. Every collected value, creatorId included, is
			// bound with setString.
			query.setString(param.getKey(), param.getValue());
		}
		if(queryArgs.get("flag") !=null && "1".equals(queryArgs.get("flag").toString())){
			// The list is bound only under the same flag "1" test that wrote the in clause, so the
			// placeholder and its binding always appear together. queryArgs must then hold a List
			// of strings under departmentId.
			query.setParameterList("departmentId", (List<String>)queryArgs.get("departmentId"));
        }
		// Paging applies only when both values are given. Example: startRow 20 and rowCount 10
		// return rows 21 to 30 of the ordered result. If either is null, every matching row comes
		// back.
		if(startRow!=null&&rowCount!=null){
			query.setFirstResult(startRow);
			query.setMaxResults(rowCount);
		}
		opportunitylist=query.list();
		
		return opportunitylist;
	}
	
	/**
	 * 商机总记录数
	 * @param queryArgs
	 * @return
	 */
	public int getOpportunityCount(Map<String, Object> queryArgs) {
		// Applies the same filter rules as getOpportunityList, but without group by, order by or
		// paging.
		String sql="select count(*) from Opportunity o,Customer c where o.isDel=0 and o.customerid=c.fid";
		// 查询条件的值通过命名参数绑定
		Map<String, String> params=new HashMap<String, String>();
		StringBuffer sb=new StringBuffer();
		sb.append(sql);
		if(queryArgs.get("stage")!=null && !"".equals(queryArgs.get("stage").toString().trim())){
			sb.append(" and o.stage=:stage");
			params.put("stage", queryArgs.get("stage").toString());
		}
		if(queryArgs.get("customername")!=null && !"".equals(queryArgs.get("customername").toString().trim())){
			sb.append(" and o.customername like :customername");
			params.put("customername", "%"+queryArgs.get("customername").toString()+"%");
		}
		if(queryArgs.get("customerid")!=null && !"".equals(queryArgs.get("customerid").toString().trim())){
			sb.append(" and o.customerid=:customerid");
			params.put("customerid", queryArgs.get("customerid").toString());
		}
		if(queryArgs.get("name")!=null && !"".equals(queryArgs.get("name").toString().trim())){
			sb.append(" and o.fname like :name");
			params.put("name", "%"+queryArgs.get("name").toString()+"%");
		}
		if(queryArgs.get("source")!=null && !"".equals(queryArgs.get("source").toString().trim())){
			sb.append(" and o.source=:source");
			params.put("source", queryArgs.get("source").toString());
		}
		if(queryArgs.get("begindate")!=null && !"".equals(queryArgs.get("begindate").toString().trim())){
			sb.append(" and o.plandate>=:begindate");
			params.put("begindate", queryArgs.get("begindate").toString());
		}
		if(queryArgs.get("enddate")!=null && !"".equals(queryArgs.get("enddate").toString().trim())){
			sb.append(" and o.plandate<=:enddate");
			params.put("enddate", queryArgs.get("enddate").toString());
		}
		if(queryArgs.get("moneylt")!=null && !"".equals(queryArgs.get("moneylt").toString().trim())){
			sb.append(" and o.planmoney>="+Integer.parseInt(queryArgs.get("moneylt").toString()));
		}
		if(queryArgs.get("moneygt")!=null && !"".equals(queryArgs.get("moneygt").toString().trim())){
			sb.append(" and o.planmoney<="+Integer.parseInt(queryArgs.get("moneygt").toString()));
		}

		if(queryArgs.get("flag")!=null){
			if("0".equals(queryArgs.get("flag").toString()) && !"admin".equals(queryArgs.get("creatorId").toString())){//flag = 0,“我的资源”——只取当前用户的商机
				sb.append(" and o.transferid=:creatorId");
				params.put("creatorId", queryArgs.get("creatorId").toString());
			}
			
			if("1".equals(queryArgs.get("flag").toString())){//flag = 1,“部门资源”——取当前用户所在部门客户的商机
				if(!"admin".equals(queryArgs.get("creatorId").toString())){//非admin用户部门资源查询加上此条件
					sb.append(" and o.transferid!=:creatorId");
					params.put("creatorId", queryArgs.get("creatorId").toString());
				}
	            
	            sb.append(" and c.departmentId in (:departmentId) ");
			}
        }

		Query  query=  session.createQuery(sb.toString());
		for(Map.Entry<String, String> param : params.entrySet()){
			query.setString(param.getKey(), param.getValue());
		}
		if(queryArgs.get("flag") !=null && "1".equals(queryArgs.get("flag").toString())){
			query.setParameterList("departmentId", (List<String>)queryArgs.get("departmentId"));
        }
		// The count result is turned into its string form and parsed back into an int.
		return  new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 根据fid 获取商机
	 * @param fid
	 * @return
	 */
	public Opportunity getOpportunityByFid(String fid){
		// Session.get returns null when no opportunity has this fid. isDel is not checked, so
		// soft-deleted rows are returned as well.
		return  (Opportunity)session.get(Opportunity.class, fid);
	}

	/**
	 * 编辑
	 * @param opportunity
	 */
	public void updateOpportunity(Opportunity opportunity){
		// The changes on the given object are written when the caller commits.
		session.update(opportunity);
	}
	
	/**
	 * 删除客户所有商机信息（置删除标记）
	 * @param customerId
	 * @return
	 */
	public int deleteOpportCustomerId(String customerId){
		// A bulk update that flags every opportunity of the customer, including ones already
		// flagged, and returns the affected row count. Objects already loaded in the session are
		// not refreshed by it.
		String hql="update  Opportunity o set o.isDel=1 where o.customerid=:customerId";
		Query query=session.createQuery(hql);
		query.setString("customerId", customerId);
		return query.executeUpdate();
	}
	
	/**
	 * 根据 customerId 编辑 客户名称
	 * @param	customername 客户名称
	 * @param 	customerId
	 * @return
	 */
	public int updateCustomerNameByCustomerId(String customername,String customerId){
		// Copies the new customer name onto that customer's non-deleted opportunities only;
		// deleted rows keep the old name. Returns the number of rows updated.
		String hql="update  Opportunity o set o.customername=:customername where o.customerid=:customerId and o.isDel=0 ";
		Query query=session.createQuery(hql);
		query.setString("customername", customername);
		query.setString("customerId", customerId);
		return query.executeUpdate();
	}
}
