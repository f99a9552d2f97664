/*
 * Serves a user's external mail inbox to its callers. It returns a page of inbox rows whose date
 * bounds are widened to whole days, a page compared against the dates exactly as given, or the
 * number of matching rows. The filters (account, read, title, star, deleted) and the sort and
 * paging values pass straight through to MailDao unchanged.
 */
package com.e3.model.mail;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.MailInbox;

import java.util.List;

import org.hibernate.Session;

/**
 * 外部邮件。Each method takes its own session from E3HibernateUtil, delegates to MailDao and
 * closes the session in finally.
 */
public class MailProxy {

	/**
	 * 收件箱列表，日期按整天补足（见MailDao.getMailInbox）
	 */
	public List<MailInbox> getMailInBoxListByUserId(String userId, String mailaccount, Boolean isread, String mailtitle,
			String startDate, String endDate, Boolean isStar, Boolean isDel, String sortName, String sortType,
			Integer startRow, Integer icount) throws Exception {
		// The session is opened before try, so the finally below only closes a session that was
		// actually obtained.
		Session session = E3HibernateUtil.getSession();
		MailDao dao = new MailDao(session);
		try {
			return dao.getMailInbox(userId, mailaccount, isread, mailtitle, startDate, endDate, isStar, isDel, sortName,
					sortType, startRow, icount);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 某一时间段内收到的邮件，日期按原样比较（见MailDao.getSectionMailInbox）
	 */
	public List<MailInbox> getSectionMailInBoxListByUserId(String userId, String mailaccount, Boolean isread,
			String mailtitle, String startDate, String endDate, Boolean isStar, Boolean isDel, String sortName,
			String sortType, Integer startRow, Integer icount) throws Exception {
		Session session = E3HibernateUtil.getSession();
		MailDao dao = new MailDao(session);
		try {
			return dao.getSectionMailInbox(userId, mailaccount, isread, mailtitle, startDate, endDate, isStar, isDel,
					sortName, sortType, startRow, icount);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 收件箱邮件数
	 */
	public int getMailInboxCount(String userId, String mailaccount, String mailtitle, String startDate, String endDate,
			Boolean isStar, Boolean isDel, Boolean isRead) throws Exception {
		Session session = E3HibernateUtil.getSession();
		MailDao dao = new MailDao(session);
		try {
			// The count takes its filters in another order than the list methods, with isRead last
			// and no sort or paging values.
			return dao.getMailInboxCount(userId, mailaccount, mailtitle, startDate, endDate, isStar, isDel, isRead);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
