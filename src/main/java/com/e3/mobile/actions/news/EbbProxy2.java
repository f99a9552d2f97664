/*
 * Loads announcement records for a user through EbbDao, using its own Hibernate session. That
 * session is closed after every call, whether the search succeeds or throws.
 */
package com.e3.mobile.actions.news;

import com.e3.db.E3HibernateUtil;
import com.e3.model.ebb.EbbDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

public class EbbProxy2 {
	public List getEbbBaseByUserId(String userId, int startRow, String sortName,
			String sortType, String ftitle,
			String issueUnitId, String startDate, String endDate) throws Exception {
		Session session = E3HibernateUtil.getSession();
		List ebbList = new ArrayList();
		try {
			EbbDao ebbDao = new EbbDao(session);
			
			// An admin userId, in any letter case, is replaced by null before it reaches the DAO.
			userId = StringUtils.equalsIgnoreCase(userId, "admin") ? null : userId;
			
			ebbList = ebbDao.searchEbbBase(userId, startRow, sortName, sortType, ftitle, issueUnitId, startDate, endDate, 2);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		

		return ebbList;
	}
}
