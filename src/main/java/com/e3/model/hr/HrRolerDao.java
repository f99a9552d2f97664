package com.e3.model.hr;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.HrRoler;
import com.e3.orm.e3.HrUser;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 职务 (HrRoler); a user holds one through HrUser.rolerId.
 */
public class HrRolerDao extends ProxyDao {

	public HrRolerDao(Session session) {
		super(session);
	}

	@SuppressWarnings("unchecked")
	public List<HrRoler> getAllRoler() {
		return session.createQuery("from HrRoler where isDel=0 order by fcode").list();
	}

	/**
	 * The active users (state true) holding the role.
	 */
	@SuppressWarnings("unchecked")
	public List<HrUser> getHrUserByRoler(String rolerId) {
		Query query = session.createQuery("from HrUser where rolerId=:rolerId and state=1");
		query.setString("rolerId", rolerId);
		return query.list();
	}
}
