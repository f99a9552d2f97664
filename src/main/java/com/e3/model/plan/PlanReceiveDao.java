/*
 * Hibernate access to PlanReceive rows, which link a plan to a user as executor (userType 0) or
 * follower (userType 1), using the session that ProxyDao holds, so the caller's transaction
 * decides when changes commit.
 */
package com.e3.model.plan;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.PlanReceive;

import org.hibernate.Query;
import org.hibernate.Session;

public class PlanReceiveDao extends ProxyDao{

	public PlanReceiveDao(Session session) {
		super(session);
	}

	public void deletePlanReceiveByPlanId(String planId){
		StringBuffer sb = new StringBuffer();
		// A bulk HQL delete removes every receiver row of the plan without loading the entities.
		sb.append("delete PlanReceive where planId=:planId");
		Query query = session.createQuery(sb.toString());
		query.setString("planId", planId);
		query.executeUpdate();
	}
	
	public void addPlanReceive(PlanReceive planRecive){
		session.save(planRecive);
	}
	
	//根据用户id和计划id判断用户是否拥有此权限
	public int getUserPermission(String planId,String userId){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(fid) from PlanReceive ");
		sb.append("where planId=:planId and userId=:userId and userType=:userType");
		Query query = session.createQuery(sb.toString());
		query.setString("planId", planId);
		query.setString("userId", userId);
		query.setInteger("userType", 0);
		// count(fid) is converted through its string form to an int; a user added twice as
		// executor gives 2.
		return new Integer(query.uniqueResult().toString());
	}
}
