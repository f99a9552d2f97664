/*
 * Builds and runs Hibernate HQL queries over the mail entities: received and sent mail, drafts,
 * per-user mail account settings, receive logs and the links between mail and tags. Most list and
 * count methods assemble the query text step by step from optional filters. They then pass the
 * same optional values to bindFilters, which binds only the named parameters that were added, and
 * finally bind the user id. Caller sort columns pass through isSortable before being written into
 * the order clause; otherwise each list falls back to its date column in descending order. Every
 * method works through the session given to the constructor and kept by ProxyDao, and none opens
 * or commits a transaction itself.
 */
package com.e3.model.mail;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.MailConfig;
import com.e3.orm.e3.MailInbox;
import com.e3.orm.e3.MailOutbox;
import com.e3.orm.e3.MailReceiveLog;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class MailDao extends ProxyDao {

	/**
	 * The session is kept by ProxyDao and read by every method as this.session or session, so its
	 * lifecycle belongs to the caller.
	 */
	public MailDao(Session session) {
		super(session);
	}

	/**
	 * Filters like getMailInbox, except that start and end dates are bound exactly as passed, with
	 * no time suffix appended, so callers supply complete timestamp strings. A page is applied
	 * only when startRow is set, and icount must then be non-null because it is unboxed for
	 * setMaxResults.
	 */
	public List<MailInbox> getSectionMailInbox(String userId,
			String mailaccount, Boolean isread, String mailtitle,
			String startDate, String endDate, Boolean isStar, Boolean isDel,
			String sortName, String sortType, Integer startRow, Integer icount) {
		StringBuffer hql = new StringBuffer(
				"from MailInbox where isrealdel=0 and userId = :userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (isread != null) {
			// Booleans are written into the query text as literal 1 or 0 rather than bound; null
			// leaves the column unfiltered.
			hql.append(" and isread = ").append(isread ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		// Both bounds are strict, so a row stamped exactly at startDate or endDate is excluded.
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			hql.append(" and receivedate>:startDate");
			hql.append(" and receivedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			hql.append(" and receivedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			hql.append(" and receivedate<:endDate");
		}
		// The sort column and direction are spliced into the text, not bound, so only values that
		// pass isSortable reach it.
		if (isSortable(sortName, sortType)) {
			hql.append(" order by ").append(sortName).append(" ")
					.append(sortType);
		} else {
			hql.append(" order by receivedate ").append(" desc");
		}

		Query query = this.session.createQuery(hql.toString());
		// Must run after the query text is complete, since it binds using the same emptiness tests
		// that decided which clauses were appended.
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(icount);
		}
		// The userId clause is always part of this query, so its binding can come after the
		// optional ones.
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * Delegates to the session; Hibernate decides from the object's identifier state whether to
	 * insert or update.
	 */
	public void saveOrUpdateObject(Object obj) {
		this.session.saveOrUpdate(obj);
	}

	public void saveObject(Object obj) {
		this.session.save(obj);
	}

	/**
	 * Bulk HQL delete of every MailConfig row for the user; it runs directly against the database
	 * and does not change MailConfig objects already loaded in the session.
	 */
	public void deleteMailConfigByUserId(String userId) {
		String hql = "delete from MailConfig where userid = :userId";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		query.executeUpdate();
	}

	/**
	 * Lists the user's account settings ordered by ordernum; a non-null smtpflag narrows them to
	 * rows whose defaultflag is 1 for true or 0 for false.
	 */
	public List<MailConfig> getMailConfigListByUserId(String userId,
			Boolean smtpflag) {
		StringBuffer hql = new StringBuffer(
				"from MailConfig where userid = :userId");
		if (smtpflag != null) {
			hql.append(" and defaultflag = ").append(smtpflag ? "1" : "0");
		}
		hql.append(" order by ordernum ");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * Counts the rows getMailConfigListByUserId would return. The aggregate comes back as a number
	 * object and is converted through its string form, so a count of 3 yields the int 3; a null
	 * result becomes 0.
	 */
	public int getMailConfigCountByUserId(String userId, Boolean smtpflag) {
		StringBuffer hql = new StringBuffer(
				"select count(*) from MailConfig where userid = :userId");
		if (smtpflag != null) {
			hql.append(" and defaultflag = ").append(smtpflag ? "1" : "0");
		}
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	/**
	 * Returns the highest ordernum among the user's settings. Max over no rows yields null, so a
	 * user with no settings gets 100.
	 */
	public int getMailConfigOrderNumbyUserId(String userId) {
		StringBuffer hql = new StringBuffer(
				"select max(ordernum) from MailConfig where userId = :userId");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 100;
	}

	/**
	 * Returns at most the ten most recent receive log rows for the user, newest first.
	 */
	public List<MailReceiveLog> getMailReceiveLogByUserId(String userId) {
		StringBuffer hql = new StringBuffer(
				"from MailReceiveLog where userid = :userId");
		hql.append(" order by ").append("receivedate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setMaxResults(10);
		return query.list();
	}

	/**
	 * Same as getMailReceiveLogByUserId but keyed on the mail account, with no user condition, so
	 * logs of that account are returned whichever user they belong to.
	 */
	public List<MailReceiveLog> getMailReceiveLogByAccount(String mailaccount) {
		StringBuffer hql = new StringBuffer(
				"from MailReceiveLog where mailaccount = :mailaccount");
		hql.append(" order by ").append("receivedate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("mailaccount", mailaccount);
		query.setMaxResults(10);
		return query.list();
	}

	/**
	 * Loads by primary key; Hibernate returns null when no row has that id.
	 */
	public Object getObjectById(Class clazz, String fid) {
		return this.session.get(clazz, fid);
	}

	/**
	 * Drafts only: isdraft=1 with neither delete flag set. Dates given as day strings are widened
	 * with time suffixes before binding.
	 */
	public List<MailOutbox> getMailOutboxDraft(String userId,
			String mailaccount, String mailtitle, String startDate,
			String endDate, String sortName, String sortType, Integer startRow) {
		StringBuffer hql = new StringBuffer(
				"from MailOutbox where isdraft = 1 and isdel=0 and isrealdel=0 and userid = :userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			// With both bounds, a start day D becomes 'D 00:00:00' and an end day E becomes 'E
			// 23:59:59', so the strict comparisons cover the start of D through the last second
			// before the end of E.
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and savedate>:startDate");
			hql.append(" and savedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and savedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			// When only an end day is given it is padded to 00:00:00, so with the strict < bound
			// nothing from that day itself matches. An end day E returns drafts saved up to the
			// end of the day before E.
			endDate = endDate + " 00:00:00";
			hql.append(" and savedate<:endDate");
		}
		if (isSortable(sortName, sortType)) {
			hql.append(" order by ").append(sortName).append(" ")
					.append(sortType);
		} else {
			hql.append(" order by ").append(" savedate desc ");
		}

		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		// The page size is fixed at 20 here rather than taken from a parameter; with startRow null
		// every matching draft is returned.
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(20);
		}
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * Counts the rows getMailOutboxDraft would return without paging, using the same fixed
	 * conditions, filters and date padding; a null aggregate becomes 0.
	 */
	public int getMailOutboxDraftCount(String userId, String mailaccount,
			String mailtitle, String startDate, String endDate) {
		StringBuffer hql = new StringBuffer(
				"select count(*) from MailOutbox where isrealdel=0 and isdel=0 and isdraft = 1 and userId = :userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and savedate>:startDate");
			hql.append(" and savedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and savedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and savedate<:endDate");
		}
		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		query.setString("userId", userId);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	/**
	 * Sent mail only: not a draft, sendflag=1 and not hard-deleted. Because isdel is optional, the
	 * same query serves both the regular sent list and the deleted one.
	 */
	public List<MailOutbox> getMailOutbox(String userId, String mailaccount,
			String mailtitle, String startDate, String endDate, Boolean isStar,
			Boolean isDel, String sortName, String sortType, Integer startRow,
			Integer icount) {
		StringBuffer hql = new StringBuffer(
				"from MailOutbox where isrealdel=0 and isdraft = 0 and sendflag=1 and userid =:userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and senddate>:startDate");
			hql.append(" and senddate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and senddate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and senddate<:endDate");
		}
		if (isSortable(sortName, sortType)) {
			hql.append(" order by ").append(sortName).append(" ")
					.append(sortType);
		} else {
			hql.append(" order by senddate").append(" desc");
		}
		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		// Unlike the inbox lists, the offset and the page size are set independently, so either
		// may be null.
		if (startRow != null) {
			query.setFirstResult(startRow);
		}
		if (icount != null) {
			// The page size is capped, so an icount of 50 becomes 20 while 5 stays 5.
			if (icount > 20) {
				icount = 20;
			}

			query.setMaxResults(icount);
		}
		query.setString("userId", userId);
		return query.list();
	}

	public List<MailOutbox> getMailOutboxInTag(String userId,
			String mailaccount, String mailtitle, String startDate,
			String endDate, Boolean isStar, Boolean isDel, String sortName,
			String sortType, Integer startRow, Integer icount) {
		StringBuffer hql = new StringBuffer();
		// With a non-empty userId, sent mail is joined to InMailTagVolver and InMailTag, keeping
		// only mail linked (a.fid = b.mailId) to a tag (b.tagId = c.fid) owned by the same user.
		// With an empty userId the join is dropped and the conditions match getMailOutbox.
		if (StringUtils.isNotEmpty(userId)) {
			hql
					.append("select a from MailOutbox a,InMailTagVolver b,InMailTag c  where a.isrealdel=0 and a.isdraft = 0 and a.sendflag=1 and a.userid =:userId ");
			// :userId appears twice in the text, and the single setString below binds both
			// occurrences.
			hql
					.append(" and a.fid=b.mailId and b.tagId=c.fid and c.userId = :userId ");
		} else {
			hql
					.append("select a from MailOutbox a where a.isrealdel=0 and a.isdraft = 0 and a.sendflag=1 and a.userid =:userId ");
		}
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and a.mailaccount = :mailaccount");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and a.mailtitle like :mailtitle");
		}
		if (isStar != null) {
			hql.append(" and a.isstar = ").append(isStar ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and a.isdel = ").append(isDel ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and a.senddate>:startDate");
			hql.append(" and a.senddate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and a.senddate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and a.senddate<:endDate");
		}
		if (isSortable(sortName, sortType)) {
			// The caller's sort name is prefixed with the alias a, so it must name a MailOutbox
			// property.
			hql.append(" order by a.").append(sortName).append(" ").append(
					sortType);
		} else {
			hql.append(" order by a.senddate").append(" desc");
		}
		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		if (startRow != null) {
			query.setFirstResult(startRow);
		}
		if (icount != null) {
			if (icount > 20) {
				icount = 20;
			}
			query.setMaxResults(icount);
		}
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * Counts the rows getMailOutbox would return without paging, with the same fixed conditions,
	 * optional filters and date padding.
	 */
	public int getMailOutboxCount(String userId, String mailaccount,
			String mailtitle, String startDate, String endDate, Boolean isStar,
			Boolean isDel) {
		StringBuffer hql = new StringBuffer(
				"select count(*) from MailOutbox where isrealdel=0 and isdraft = 0 and sendflag = 1 and userid =:userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and senddate>:startDate");
			hql.append(" and senddate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and senddate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and senddate<:endDate");
		}
		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		query.setString("userId", userId);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	/**
	 * Bulk delete of every InMailTagVolver row whose mailId matches, detaching that mail from all
	 * its tags; the mail row itself is untouched.
	 */
	public void delMailTag(String MailId) {
		String hql = "delete from InMailTagVolver where mailId=:mailId";
		Query query = session.createQuery(hql);
		query.setString("mailId", MailId);
		query.executeUpdate();
	}

	/**
	 * Lists inbox mail that is not hard-deleted, with optional account, read, deleted, starred,
	 * title and receive-date filters. Title matching finds substrings because bindFilters wraps
	 * the value in percent signs. The offset and size are set together only when startRow is
	 * given, and icount is not capped.
	 */
	public List<MailInbox> getMailInbox(String userId, String mailaccount,
			Boolean isread, String mailtitle, String startDate, String endDate,
			Boolean isStar, Boolean isDel, String sortName, String sortType,
			Integer startRow, Integer icount) {
		StringBuffer hql = new StringBuffer(
				"from MailInbox where isrealdel=0 and userId = :userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (isread != null) {
			hql.append(" and isread = ").append(isread ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			// Uses the same padding as the outbox lists: both days give 'D 00:00:00' to 'E
			// 23:59:59', and an end day alone stops at 'E 00:00:00'.
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and receivedate>:startDate");
			hql.append(" and receivedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and receivedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and receivedate<:endDate");
		}
		if (isSortable(sortName, sortType)) {
			hql.append(" order by ").append(sortName).append(" ")
					.append(sortType);
		} else {
			hql.append(" order by receivedate ").append(" desc");
		}

		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(icount);
		}
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * Tag-restricted inbox list. The join and the empty-userId fallback mirror getMailOutboxInTag,
	 * but there is no isread filter and icount is not capped.
	 */
	public List<MailInbox> getMailInboxInTag(String userId,
			String mailaccount, String mailtitle, String startDate,
			String endDate, Boolean isStar, Boolean isDel, String sortName,
			String sortType, Integer startRow, Integer icount) {

		StringBuffer hql = new StringBuffer();
		if (StringUtils.isNotEmpty(userId)) {
			hql
					.append("select a from MailInbox a,InMailTagVolver b,InMailTag c where a.isrealdel=0 and a.userid = :userId ");
			hql
					.append(" and a.fid=b.mailId and b.tagId=c.fid and c.userId = :userId");
		} else {
			hql
					.append("select a from MailInbox a where a.isrealdel=0 and a.userid = :userId ");
		}
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and a.mailaccount = :mailaccount");
		}
		if (isDel != null) {
			hql.append(" and a.isdel = ").append(isDel ? "1" : "0");
		}
		if (isStar != null) {
			hql.append(" and a.isstar = ").append(isStar ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and a.mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and a.receivedate>:startDate");
			hql.append(" and a.receivedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and a.receivedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and a.receivedate<:endDate");
		}
		if (isSortable(sortName, sortType)) {
			// The caller's sort name gets the alias prefix, so it must name a MailInbox property.
			hql.append(" order by a.").append(sortName).append(" ").append(
					sortType);
		} else {
			hql.append(" order by receivedate ").append(" desc");
		}

		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(icount);
		}
		query.setString("userId", userId);
		return query.list();
	}

	/**
	 * Counts the rows getMailInbox would return without paging; isRead is matched against 1 or 0
	 * like the other flags.
	 */
	public int getMailInboxCount(String userid, String mailaccount,
			String mailtitle, String startDate, String endDate, Boolean isStar,
			Boolean isDel, Boolean isRead) {
		StringBuffer hql = new StringBuffer(
				"select count(*) from MailInbox where isrealdel=0 and userid =:userId ");
		if (StringUtils.isNotEmpty(mailaccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (isRead != null) {
			hql.append(" and isRead = ").append(isRead ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and receivedate>:startDate");
			hql.append(" and receivedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and receivedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and receivedate<:endDate");
		}
		Query query = this.session.createQuery(hql.toString());
		bindFilters(query, mailaccount, mailtitle, startDate, endDate);
		query.setString("userId", userid);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}

	/**
	 * Returns Object[] rows of account, row count and sum of isread, grouped by account and read
	 * state, so each account yields up to two rows. For an account with 3 read and 2 unread mails
	 * the rows are (account, 2, 0) and (account, 3, 3). No isrealdel condition is applied here.
	 */
	public List sumMailInBoxCount(String userid, String mailAccount,
			String mailTitle, String startDate, String endDate, Boolean isStar,
			Boolean isDel, Boolean isRead) {
		StringBuffer hql = new StringBuffer(
				"select mailaccount,count(*),sum(isread) from MailInbox where 1=1 ");
		// A null userid drops the user condition, so the totals cover all users. The userId
		// binding below is guarded by the same test, so the parameter is bound only when it
		// appears in the query.
		if (userid != null) {
			hql.append(" and userid = :userId");
		}
		if (StringUtils.isNotEmpty(mailAccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (isRead != null) {
			hql.append(" and isRead = ").append(isRead ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(mailTitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			hql.append(" and receivedate>:startDate");
			hql.append(" and receivedate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and receivedate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and receivedate<:endDate");
		}
		// Grouping by isread as well as mailaccount is what splits each account's totals into
		// separate read and unread rows.
		hql.append(" group by mailaccount,isread ");
		Query query = this.session.createQuery(hql.toString());
		if (userid != null) {
			query.setString("userId", userid);
		}
		bindFilters(query, mailAccount, mailTitle, startDate, endDate);
		return query.list();
	}

	/**
	 * Returns rows of the same shape as sumMailInBoxCount, but the third column is sum(0), which
	 * is always 0. Grouping is by account alone, so each account gives one row. isRead still
	 * filters the MailOutbox rows.
	 */
	public List sumMailOutBoxCount(String userid, String mailAccount,
			String mailTitle, String startDate, String endDate, Boolean isStar,
			Boolean isDel, Boolean isRead) {
		StringBuffer hql = new StringBuffer(
				"select mailaccount,count(*),sum(0) from MailOutbox where 1=1 ");
		if (userid != null) {
			hql.append(" and userid = :userId");
		}
		if (StringUtils.isNotEmpty(mailAccount)) {
			hql.append(" and mailaccount = :mailaccount");
		}
		if (isStar != null) {
			hql.append(" and isstar = ").append(isStar ? "1" : "0");
		}
		if (isDel != null) {
			hql.append(" and isdel = ").append(isDel ? "1" : "0");
		}
		if (isRead != null) {
			hql.append(" and isRead = ").append(isRead ? "1" : "0");
		}
		if (StringUtils.isNotEmpty(mailTitle)) {
			hql.append(" and mailtitle like :mailtitle");
		}
		if (StringUtils.isNotEmpty(startDate)
				&& StringUtils.isNotEmpty(endDate)) {
			startDate = startDate + " 00:00:00";
			endDate = endDate + " 23:59:59";
			// Sent mail is filtered by senddate, with the same day padding as the outbox lists.
			hql.append(" and senddate>:startDate");
			hql.append(" and senddate<:endDate");
		} else if (StringUtils.isNotEmpty(startDate)) {
			startDate = startDate + " 00:00:00";
			hql.append(" and senddate>:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			endDate = endDate + " 00:00:00";
			hql.append(" and senddate<:endDate");
		}
		hql.append(" group by mailaccount ");
		Query query = this.session.createQuery(hql.toString());
		if (userid != null) {
			query.setString("userId", userid);
		}
		bindFilters(query, mailAccount, mailTitle, startDate, endDate);
		return query.list();
	}

	// A sort column is a property name of the mapped entity and the
	// direction is asc or desc.
	private static boolean isSortable(String sortName, String sortType) {
		// The direction is trimmed before comparison, so ' DESC ' is accepted. Callers append the
		// untrimmed value, where surrounding spaces do no harm.
		String direction = StringUtils.trim(sortType);
		// The pattern admits only identifier characters and dots, such as receivedate or a dotted
		// path. A name with spaces, quotes or semicolons fails, and the caller then uses its
		// default order.
		return StringUtils.isNotEmpty(sortName)
				&& sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")
				&& ("asc".equalsIgnoreCase(direction) || "desc"
						.equalsIgnoreCase(direction));
	}

	// Binds the optional filters that were added to the query as named
	// parameters; empty values were left out of the query.
	private void bindFilters(Query query, String mailaccount,
			String mailtitle, String startDate, String endDate) {
		// Each test repeats the one the callers used when appending the clause. Hibernate fails if
		// a bound name is absent from the query or a name in the query is left unbound, so the two
		// sides must change together.
		if (StringUtils.isNotEmpty(mailaccount)) {
			query.setString("mailaccount", mailaccount);
		}
		if (StringUtils.isNotEmpty(mailtitle)) {
			// The % wrapping makes the like a substring match, so a title filter of 'report'
			// matches any title containing it. A percent or underscore in the input also acts as a
			// wildcard.
			query.setString("mailtitle", "%" + mailtitle + "%");
		}
		if (StringUtils.isNotEmpty(startDate)) {
			// Dates are bound as the exact strings the caller produced, including any time suffix
			// it appended.
			query.setString("startDate", startDate);
		}
		if (StringUtils.isNotEmpty(endDate)) {
			query.setString("endDate", endDate);
		}
	}
}
