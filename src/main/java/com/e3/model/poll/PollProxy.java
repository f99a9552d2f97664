/*
 * Reads a user's published polls and participation records, and closes polls whose end has come.
 * Reads use a plain session. autoendPoll uses a transactional one and commits, or rolls back
 * whatever the DAO did and rethrows. getAllPollUsers folds the DAO's records into a map keyed by
 * pollId.
 */
package com.e3.model.poll;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.PollBase;
import com.e3.orm.e3.PollUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 调查。Each method takes its own session from E3HibernateUtil, delegates to PollDao and closes
 * the session in finally; writes commit, or roll back and rethrow.
 */
public class PollProxy {

	/**
	 * 用户参与的已发布调查
	 */
	public List<PollBase> getMyPolls(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		PollDao dao = new PollDao(session);
		try {
			// The DAO's four further filters are passed as null.
			return dao.getMyPolls(userId, null, null, null, null);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户的调查参与记录，按调查id（pollId）索引；同一调查有多条时取fid最大的一条
	 */
	public Map<String, PollUser> getAllPollUsers(String userId) throws Exception {
		Map<String, PollUser> pollUsers = new HashMap<String, PollUser>();
		Session session = E3HibernateUtil.getSession();
		PollDao dao = new PollDao(session);
		try {
			for (PollUser pollUser : dao.getAllPollUsers(userId)) {
				// The first record the DAO returns for each pollId is kept and later ones are
				// skipped. For example, records A then B for the same poll leave A in the map, so
				// which record wins depends on the DAO's order.
				if (!pollUsers.containsKey(pollUser.getPollId())) {
					pollUsers.put(pollUser.getPollId(), pollUser);
				}
			}
			return pollUsers;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 将已到结束时间且设置自动结束的调查置为结束状态
	 */
	public void autoendPoll() throws Exception {
		// getTransactSession starts the transaction that commitTransaction or rollbackTransaction
		// below ends.
		Session session = E3HibernateUtil.getTransactSession();
		PollDao dao = new PollDao(session);
		try {
			dao.autoendPoll();
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			// The exception is rethrown after the rollback so the caller sees the failure.
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
