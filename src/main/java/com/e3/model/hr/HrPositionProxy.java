package com.e3.model.hr;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrUser;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;

import java.util.List;

import org.hibernate.Session;

/**
 * 岗位: reads through HrPositionDao, each call in a session of its own.
 */
public class HrPositionProxy {

	/**
	 * All positions not deleted, by code.
	 */
	public List<HrPosition> getAllPosition() throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			HrPositionDao dao = new HrPositionDao(session);
			return dao.getAllPosition("fcode", "asc");
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public HrPosition getPositionById(String positionId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			HrPositionDao dao = new HrPositionDao(session);
			return dao.getPositionById(positionId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The users holding the position in a unit link still in use.
	 */
	public List<HrUser> getUserByPosition(String positionId) {
		try {
			Session session = E3HibernateUtil.getSession();
			HrPositionDao dao = new HrPositionDao(session);
			return dao.getUserByPosition(positionId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The user's unit links (工作经历) as beans "unituser" with fid, unitName, positionName,
	 * startDate and endDate.
	 */
	public List getUserWorkExperience(HrUser user) throws Exception {
		BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "unitName",
				"positionName", "startDate", "endDate" }, new int[] { 1, 1, 1, 4, 4 });
		try {
			Session session = E3HibernateUtil.getSession();
			HrPositionDao dao = new HrPositionDao(session);
			return dao.getUserUnit(user.getFid(), wrapper);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
