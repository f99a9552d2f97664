/*
 * Tells whether a user is an executor of a plan by folding the DAO's row count into a 0 or 1 flag.
 */
package com.e3.model.plan;

import com.e3.db.E3HibernateUtil;

import org.hibernate.Session;

public class PlanReceiveProxy {

	//根据用户id和计划id判断用户是否拥有此权限
	public int getUserPermission(String planId,String userId)throws Exception{
		Session session = E3HibernateUtil.getSession();
		int flag = 0;
		PlanReceiveDao planReceiveDao = new PlanReceiveDao(session);
		try{
			flag = planReceiveDao.getUserPermission(planId, userId);
			// Any count above zero, such as 2 for a duplicated row, becomes 1.
			if(flag > 0)
				flag = 1;
		}catch(Exception ex){
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return flag;
	}
}
