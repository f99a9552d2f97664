/*
 * Runs the DAO's list query on a session from E3HibernateUtil and closes that session in finally,
 * whether the query succeeds or throws, then rethrows any failure.
 */
package com.e3.mobile.actions.doc;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.DocumentReceive;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class DocumentProxy {
	public List<DocumentReceive> getInitorList(int startRow, String sortName, String sortType, 
			String userId, int type,Map<String, Object> params)throws Exception{
		List<DocumentReceive> list = null;
		Session session=E3HibernateUtil.getSession();
		DocumentDao dao=new DocumentDao(session);
		try{
			// startRow is boxed to a non-null Integer here, so the DAO always applies paging.
			list = dao.getInitorList(startRow, sortName, sortType, userId, type, params);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}
}
