package com.e3.model.hr;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.HrRoler;
import com.e3.orm.e3.HrUser;

import java.util.List;

import org.hibernate.Session;

/**
 * 职务: reads through HrRolerDao, each call in a session of its own.
 */
public class HrRolerProxy {

	/**
	 * All roles not deleted, by code.
	 */
	public List<HrRoler> getAllRoler() throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			HrRolerDao dao = new HrRolerDao(session);
			return dao.getAllRoler();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<HrUser> getHrUserByRoler(String rolerId) {
		try {
			Session session = E3HibernateUtil.getSession();
			HrRolerDao dao = new HrRolerDao(session);
			return dao.getHrUserByRoler(rolerId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
