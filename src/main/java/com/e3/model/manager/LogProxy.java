/*
 * Service-level entry points for login and operation logs. Most methods take a session from
 * E3HibernateUtil, wrap it in a LogDao, run the matching call and close the session in a finally
 * block, so it does not outlive the call whether the call returns or throws. Reads run without an
 * explicit transaction. logout, the list save and the two deletes commit on success, and on any
 * exception they roll back and rethrow. Single-record saves go through E3CommonDao instead,
 * leaving session handling to it.
 */
package com.e3.model.manager;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.LogUserIo;
import com.e3.orm.e3.LogUserOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 日志相关信息.
 * <ul>
 * <li>包括访问日志、操作记录</li>
 * </ul>
 */
public class LogProxy {
	private static final Log log = LogFactory.getLog(LogProxy.class);

	/**
	 * 添加登录日志.
	 * 
	 * @param logUserIo
	 *            LogUserIo 访问日志实体类。
	 */
	public void addLogUserIo(LogUserIo logUserIo) throws Exception {
		// Saved through E3CommonDao rather than a LogDao, so this method opens no session or
		// transaction itself.
		E3CommonDao e3CommonDao = new E3CommonDao();
		e3CommonDao.saveObject(logUserIo);
	}

	/**
	 * 取得最后一次登录信息.
	 * 
	 * @param userId
	 *            String 用户ID。
	 * @return LogUserIo 用户访问日志实体。
	 * @throws Exception
	 */
	public LogUserIo getLastLogon(String userId) throws Exception {
		LogUserIo logUserIo = null;
		try {
			// The session is closed in finally whether or not the query throws. The result is null
			// when the user has no ioState 1 record.
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			logUserIo = logDao.getLastLogon(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}

		return logUserIo;
	}

	/**
	 * 返回指定用户列表上次登入信息.
	 * 
	 * @param accounts
	 *            个人账号集合 List accounts <AccountBase>
	 * @return Map 用户访问日志,不包括没有登录信息用户。
	 * @throws Exception
	 */
	public Map<String, LogUserIo> getAllAccountLastLogon(
			List<AccountBase> accounts) throws Exception {
		// Only accounts with a login record get an entry, so callers must expect missing keys.
		// Accounts sharing a userId collapse into one key.
		Map<String, LogUserIo> userIos = new HashMap<String, LogUserIo>();

		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);

			// Runs one query per account, all in a single session, so n accounts mean n queries.
			// An empty list still opens and closes a session and returns an empty map.
			for (AccountBase account : accounts) {
				LogUserIo logUserIo = logDao.getLastLogon(account.getUserId());
				if (logUserIo != null) {
					userIos.put(account.getUserId(), logUserIo);
				}
			}

		} finally {
			E3HibernateUtil.closeSession();
		}

		return userIos;
	}

	/**
	 * 获取账号登录次数列表.
	 * 
	 * @param accounts
	 *            List<AccountBase> 个人账号信息。
	 * @return Map<String, Integer>健值为用户ID,值为该用户登录的次数。
	 */
	public Map<String, Integer> getAllAccountLogonCount(
			List<AccountBase> accounts) throws Exception {
		Map<String, Integer> userLogons = new HashMap<String, Integer>();

		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);

			// Unlike getAllAccountLastLogon, each account gets an entry, holding 0 when it has
			// never logged in.
			for (AccountBase account : accounts) {
				int logonCount = logDao.getUserLogonCount(account.getUserId());
				userLogons.put(account.getUserId(), logonCount);
			}

		} finally {
			E3HibernateUtil.closeSession();
		}
		return userLogons;
	}

	/**
	 * 返回指定用户的登入次数。
	 * 
	 * @param userId
	 *            String 用户ID。
	 * @return int 登录次数。
	 * @throws Exception
	 */
	public int getUserLogonCount(String userId) throws Exception {
		return 0;
	}

	/**
	 * 保存用户操作日志.
	 * 
	 * @param operate
	 *            LogUserOperate 操作日志。
	 * @throws Exception
	 */
	public void saveLogUserOperate(LogUserOperate operate) throws Exception {
		E3CommonDao dao = new E3CommonDao();
		dao.saveObject(operate);
	}

    /** 
     * 保存用户操作日志
     * @param operations
     * @throws Exception
     */
    public void saveLogUserOperate(List<LogUserOperate> operations) throws Exception {

        // Saves all records in one transaction: if any save throws, the rollback discards the
        // earlier ones too and the exception is rethrown. An empty list commits nothing.
        try {
            Session session = E3HibernateUtil.getSession();
            E3HibernateUtil.beginTransaction();

            LogDao logDao = new LogDao(session);

            for (LogUserOperate operate : operations) {
                logDao.saveLogUserOperate(operate);
            }

            E3HibernateUtil.commitTransaction();
        }
        catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        }
        finally {
            E3HibernateUtil.closeSession();
        }
    }

	/**
	 * 退出作动.
	 * 
	 * @param ioId
	 *            String 日志ID。
	 * @param outReason
	 *            int
	 * @throws Exception
	 */
	public void logout(String ioId, int outReason) throws Exception {
		// LogDao.logout only changes the loaded entity, and the commit here writes the out time
		// and reason. For an unknown ioId the resulting exception triggers a rollback and is
		// rethrown.
		try {
			Session session = E3HibernateUtil.getSession();
			E3HibernateUtil.beginTransaction();
			LogDao logDao = new LogDao(session);
			logDao.logout(ioId, outReason);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * <p>
	 * 取得用户登录日志列表.
	 * </p>
	 * 
	 * @return List<LogUserIo> LogUserIo 人员日志列表。
	 */
	@SuppressWarnings("unchecked")
	public List getAllVisitLog() throws Exception {
		List list = new ArrayList();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			list = logDao.getAllVisitLog();
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * <p>
	 * 取得用户登录日志列表.
	 * </p>
	 * 
	 * @param startRow
	 *            int 起始位置。
	 * @param sortName
	 *            String 排序字段。
	 * @param sortType
	 *            String 排序类型。
	 * @return List<LogUserIo> 人员日志列表。
	 */
	public List<LogUserIo> getVisitLog(int startRow, String sortName,
			String sortType) throws Exception {
		// sortName and sortType are validated in LogDao. An invalid pair throws
		// IllegalArgumentException, which propagates after the session is closed.
		List<LogUserIo> list = new ArrayList<LogUserIo>();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			list = logDao.getVisitLog(startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * <p>
	 * 取得用户操作日志列表.
	 * </p>
	 * 
	 * @return List<LogUserOperate> LogUserOperate 人员日志列表。
	 */
	@SuppressWarnings("unchecked")
	public List getAllHandLog(String searchName, String startTime,
			String endTime, String handType) throws Exception {
		List list = new ArrayList();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			// Returns only the first 20 matching rows; getHandLog pages through the rest.
			list = logDao
					.getAllHandLog(searchName, startTime, endTime, handType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * <p>
	 * 取得用户操作日志数量.
	 * </p>
	 * 
	 * @return int 人员日志数量。
	 */
	@SuppressWarnings("unchecked")
	public int getAllHandLogCount(String searchName, String startTime,
			String endTime, String handType) throws Exception {
		int iCount = 0;
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			// Counts with the same filters as getAllHandLog and getHandLog, giving the total that
			// goes with a paged list.
			iCount = logDao.getAllHandLogCount(searchName, startTime, endTime,
					handType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return iCount;
	}

	/**
	 * <p>
	 * 取得用户操作日志列表.
	 * </p>
	 * 
	 * @param startRow
	 *            int 起始记录位置。
	 * @param sortName
	 *            String 排序字段。
	 * @param sortType
	 *            String 排序类型。
	 * @return List<LogUserOperate> LogUserOperate 人员日志列表。
	 */
	public List<LogUserOperate> getHandLog(int startRow, String sortName,
			String sortType, String searchName, String startTime,
			String endTime, String handType) throws Exception {
		List<LogUserOperate> list = new ArrayList<LogUserOperate>();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			list = logDao.getHandLog(startRow, sortName, sortType, searchName,
					startTime, endTime, handType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * <p>
	 * 取得符合条件的用户登录日志列表.
	 * </p>
	 * 
	 */
	public List<LogUserIo> searchVisitLog(String searchName, String startTime,
			String endTime) throws Exception {
		List<LogUserIo> list = new ArrayList<LogUserIo>();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			list = logDao.searchVisitLog(searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * <p>
	 * 取得符合条件的用户登录日志数量.
	 * </p>
	 * 
	 */
	public int searchVisitLogCount(String searchName, String startTime,
			String endTime) throws Exception {
		new ArrayList<LogUserIo>();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			// Returning from inside try still runs the finally block, so the session closes after
			// the count has been read.
			return logDao.searchVisitLogCount(searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * <p>
	 * 取得符合条件的用户登录日志列表.
	 * </p>
	 * 
	 * @param searchName
	 *            String 查询关键字。
	 * @param startRow
	 *            int 起始位置。
	 * @param sortName
	 *            String 排序字段。
	 * @param sortType
	 *            String 排序类型。
	 * @return List<LogUserIo> 人员日志列表。
	 */
	public List<LogUserIo> searchVisitLog(String searchName, String startTime,
			String endTime, int startRow, String sortName, String sortType)
			throws Exception {
		List<LogUserIo> list = new ArrayList<LogUserIo>();
		try {
			Session session = E3HibernateUtil.getSession();
			LogDao logDao = new LogDao(session);
			list = logDao.searchVisitLog(searchName, startTime, endTime,
					startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}

		return list;
	}

	/**
	 * <p>
	 * 删除符合时间段的用户登录日志内容.
	 * </p>
	 * 
	 * @param startTime
	 *            VARCHAR 起始时间。
	 * @param endTime
	 *            VARCHAR 结束时间。
	 */
	public void deleteVisitLog(String startTime, String endTime)
			throws Exception {
		// The session comes from getTransactSession, and this method ends the transaction itself.
		// The bulk delete in LogDao only takes effect when the commit here succeeds; any failure
		// rolls back and rethrows.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			LogDao dao = new LogDao(session);
			dao.deleteVisitLog(startTime, endTime);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * <p>
	 * 删除符合时间段的用户操作日志内容.
	 * </p>
	 * 
	 * @param startTime
	 *            VARCHAR 起始时间。
	 * @param endTime
	 *            VARCHAR 结束时间。
	 */
	public void deleteHandLog(String startTime, String endTime)
			throws Exception {
		// Uses the same transaction handling as deleteVisitLog, for operation records.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			LogDao dao = new LogDao(session);
			dao.deleteHandLog(startTime, endTime);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
