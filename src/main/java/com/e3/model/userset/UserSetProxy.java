package com.e3.model.userset;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.HrUserCRM;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.T6Param;
import com.e3.orm.e3.WfAuthorize;
import com.e3.utils.LogUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 用户设置: reads and writes through UserSetDao, each call in a session of its own.
 */
public class UserSetProxy {

	private static final Log log = LogFactory.getLog(UserSetProxy.class);

	/**
	 * The settings row of the user, or null when the user has none yet (first logon).
	 */
	public HrUserExt getHrUserExtById(String userId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			UserSetDao dao = new UserSetDao(session);
			return dao.getHrUserExtByUserId(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Inserts the settings row, or updates the row of the same fid.
	 */
	public void saveHrUserExt(HrUserExt hrUserExt) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			UserSetDao dao = new UserSetDao(session);
			dao.saveOrUpdateHrUserExt(hrUserExt);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public HrUserCRM getHrUserCRMByUserId(String userId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			UserSetDao dao = new UserSetDao(session);
			return dao.getHrUserCRMByUserId(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The T6 accounts set up, or null when there are none (T6 not set up) or they cannot be read.
	 */
	public List<T6Param> getT6Param() {
		try {
			Session session = E3HibernateUtil.getSession();
			UserSetDao dao = new UserSetDao(session);
			List<T6Param> list = dao.getT6Param();
			return list.isEmpty() ? null : list;
		} catch (RuntimeException e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The latest delegation of workflow work by userId to authorizedUserId (either left out when
	 * null) whose end is still ahead, with isEnd as given (0 for open ones); when started is true
	 * only one already begun. Null when there is none.
	 */
	public WfAuthorize getLatestWfAuthorize(String userId, String authorizedUserId, int isEnd, boolean started)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			UserSetDao dao = new UserSetDao(session);
			return dao.getLatestWfAuthorize(userId, authorizedUserId, isEnd, started);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
