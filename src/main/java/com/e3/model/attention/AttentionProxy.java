package com.e3.model.attention;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AttentionBase;

import java.util.List;

import org.hibernate.Session;

/**
 * 提醒: sends and reads attentions through AttentionDao, each call in a session of its own.
 * Writes commit, or roll back and rethrow.
 */
public class AttentionProxy {

	public void sendAttention(AttentionBase attention) {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			AttentionDao dao = new AttentionDao(session);
			dao.sendAttention(attention);
			E3HibernateUtil.commitTransaction();
		} catch (RuntimeException e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Sends all the attentions in one transaction.
	 */
	public void sendAttention(List<AttentionBase> attentions) {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			AttentionDao dao = new AttentionDao(session);
			for (AttentionBase attention : attentions) {
				dao.sendAttention(attention);
			}
			E3HibernateUtil.commitTransaction();
		} catch (RuntimeException e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The attention of this id, or null.
	 */
	public AttentionBase getAttentionById(String fid) throws Exception {
		return new E3CommonDao<AttentionBase>().getObjectById(AttentionBase.class, fid);
	}

	public List<AttentionBase> getAttentionList(String title, String messagetype, String userid, String senderid,
			String startDate, String endDate, String memo, String content, int startRow, int maxRow) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			AttentionDao dao = new AttentionDao(session);
			return dao.getAttentionList(title, messagetype, userid, senderid, startDate, endDate, memo, content,
					startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The newest attention of the receiver (of this type and sender when given), or null.
	 */
	public AttentionBase getCurAttention(String messagetype, String userid, String senderid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			AttentionDao dao = new AttentionDao(session);
			return dao.getCurAttention(messagetype, userid, senderid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The receiver's attention just older than this one, or null.
	 */
	public AttentionBase getNextAttention(AttentionBase attention) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			AttentionDao dao = new AttentionDao(session);
			return dao.getNeighbourAttention(attention, true);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The receiver's attention just newer than this one, or null.
	 */
	public AttentionBase getPreAttention(AttentionBase attention) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			AttentionDao dao = new AttentionDao(session);
			return dao.getNeighbourAttention(attention, false);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * @return true when the attention was there and is now deleted
	 */
	public boolean deleteAttention(String fid) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			AttentionDao dao = new AttentionDao(session);
			int count = dao.deleteAttention(fid);
			E3HibernateUtil.commitTransaction();
			return count > 0;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Clears all attentions of the receiver.
	 */
	public void deleteUserAttention(String userid) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			AttentionDao dao = new AttentionDao(session);
			dao.deleteUserAttention(userid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
