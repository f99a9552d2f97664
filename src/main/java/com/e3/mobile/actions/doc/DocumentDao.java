/*
 * Builds and runs the HQL that lists one user's undeleted received documents, filtered by status,
 * sorted by the given column and paged 20 rows at a time. The user id is bound as a named
 * parameter.
 */
package com.e3.mobile.actions.doc;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentReceive;

import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

public class DocumentDao extends ProxyDao {

	public DocumentDao(Session session) {
		super(session);
	}
	public List<DocumentReceive> getInitorList(Integer startRow, String sortName, String sortType,String userId,
			int type,Map<String, Object> params) {
		String hql=this.getInitorListHQL(userId, type, params);
		// getInitorListHQL yields only the from and where parts; the select and the order by are
		// added here.
		hql = new StringBuilder(" select s ")
				.append(hql).toString();
		// 排序
		hql = new StringBuilder(hql).append(" order by s.").append(sortName)
				.append(" ").append(sortType).toString();

		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		// A null startRow returns every match unpaged; otherwise at most 20 rows starting at
		// startRow are returned.
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(20);
		}
		return query.list();
	
	}

	public String getInitorListHQL(String userId, int type,Map<String, Object> params){
		StringBuffer hql = new StringBuffer();
		hql.append(" from DocumentReceive s where s.isDel=0 ");
		// userId is bound as the named parameter :userId
		hql.append(" and s.builder=:userId ");
		// Type 0 keeps status 0 only; any other type keeps statuses above 0.
		if (type == 0) {
			hql.append(" and s.currentStatus = 0 ");
		} else {
			hql.append(" and s.currentStatus > 0 ");
		}
		return hql.toString();	
	}

}
