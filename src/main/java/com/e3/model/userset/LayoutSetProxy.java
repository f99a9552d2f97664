package com.e3.model.userset;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.LayoutBase;

import org.hibernate.Session;

/**
 * 首页布局设置.
 */
public class LayoutSetProxy {

	/**
	 * The saved home page layout of the user, or null.
	 */
	public LayoutBase getLayoutBase(String userId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			UserSetDao dao = new UserSetDao(session);
			return dao.getLayoutBaseByUserId(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
