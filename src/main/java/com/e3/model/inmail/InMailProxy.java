package com.e3.model.inmail;

import com.e3.db.E3HibernateUtil;
import com.e3.model.attention.AttentionProxy;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.InMailAffixation;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.InMailOutVolver;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * 内部邮件. A mail (InMailBase) reaches each receiver as an InMailInVolver and, when it is to be
 * kept in the sender's out box (isSaveOutVolver), the sender as an InMailOutVolver. Works through
 * InMailDao, each call in a session of its own; writes commit, or roll back and rethrow.
 */
public class InMailProxy {

	/** The attention type of in-mail. */
	private static final String ATTENTION_TYPE_INMAIL = "5";

	// ///////////////////////////// reads /////////////////////////////

	public InMailBase getInMailBaseById(String fid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return (InMailBase) dao.getObjectById(InMailBase.class, fid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public InMailInVolver getInMailInVolverById(String fid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return (InMailInVolver) dao.getObjectById(InMailInVolver.class, fid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public InMailOutVolver getInMailOutVolverById(String fid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return (InMailOutVolver) dao.getObjectById(InMailOutVolver.class, fid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The copy of the mail received by the user, or null.
	 */
	public InMailInVolver getInMailInVolverByMUId(String mailId, String userId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailInVolverByMUId(mailId, userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<InMailInVolver> getInMailInVolverByMailId(String mailId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailInVolverByMailId(mailId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<InMailOutVolver> getInMailOutVolverByMailId(String mailId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailOutVolverByMailId(mailId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * In box (or its litter box when isDel) of userId.
	 */
	public List getInMailInVolverList(String userId, String sendUser, String ftitle, Boolean isDel, Boolean isStar,
			String tagId, String startDate, String endDate, Sort sort, Integer startRow, Integer maxRow)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailInVolver(userId, sendUser, ftitle, isDel, isStar, tagId, startDate, endDate, sort,
					startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int getInMailInVolverCount(String userId, String sendUser, String ftitle, boolean isDel, Boolean isStar,
			String tagId, String startDate, String endDate) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailInVolverCount(userId, sendUser, ftitle, isDel, isStar, tagId, startDate, endDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Out box (or its litter box when isDel) of userId.
	 */
	public List getInMailOutVolverList(String userId, String ftitle, boolean isDel, Boolean isStar, String tagId,
			String startDate, String endDate, Sort sort, Integer startRow, Integer maxRow) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailOutVolver(userId, ftitle, isDel, isStar, tagId, startDate, endDate, sort, startRow,
					maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int getInMailOutVolverCount(String userId, String ftitle, boolean isDel, Boolean isStar, String tagId,
			String startDate, String endDate) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailOutVolverCount(userId, ftitle, isDel, isStar, tagId, startDate, endDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The drafts (InMailBase) of userId.
	 */
	public List getInMailDraftList(String userId, String ftitle, String startDate, String endDate, String sortName,
			String sortType, Integer fromrow, Integer torow) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailDraft(userId, ftitle, startDate, endDate, sortName, sortType, fromrow, torow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int getInMailDraftCount(String userId, String ftitle, String startDate, String endDate) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailDraftCount(userId, ftitle, startDate, endDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Mails of userId in the litter boxes of the in box and the out box together.
	 */
	public int getInMailLitterCount(String userId, String ftitle, String startDate, String endDate) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailInVolverCount(userId, null, ftitle, true, null, null, startDate, endDate)
					+ dao.getInMailOutVolverCount(userId, ftitle, true, null, null, startDate, endDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Unread mails received by recieverId (and sent by userId when given).
	 */
	public List getInMailNotReadInVolver(String recieverId, String userId, String startDate, String endDate,
			Sort sort, int startRow, int maxRow) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailNotReadInVolver(recieverId, userId, startDate, endDate, sort, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int getInMailNotReadInVolverCount(String recieverId, String userId, String startDate, String endDate)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getInMailNotReadInVolverCount(recieverId, userId, startDate, endDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Timed mails whose time has come.
	 */
	public List<InMailBase> getOnTimeInMail() throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			InMailDao dao = new InMailDao(session);
			return dao.getOnTimeInMail();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	// ///////////////////////////// writes /////////////////////////////

	/**
	 * Saves the mail as a draft, with the mails attached to it.
	 */
	public void saveInMail(InMailBase inMailBase) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			InMailDao dao = new InMailDao(session);
			inMailBase.setIsDraft(true);
			saveMail(dao, inMailBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Sends the mail (see sendInMail) in a transaction of its own.
	 */
	public void sendNewInMail(InMailBase inMailBase, String sourceId, String parentId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			sendInMail(session, inMailBase, sourceId, parentId);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Sends the mail on the caller's session (the caller commits): saves it (no longer a draft) with
	 * the mails attached to it; unless it is timed for later (then OneMinitureMonitor sends it),
	 * gives the sender an out box copy when isSaveOutVolver and every receiver (recieverIds,
	 * ccids, bcids, acids) an in box copy. sourceId is the first mail of the thread (this mail when
	 * blank), parentId the in or out box copy answered or forwarded; a timed mail keeps both until
	 * it is sent.
	 */
	public void sendInMail(Session session, InMailBase inMailBase, String sourceId, String parentId) {
		InMailDao dao = new InMailDao(session);
		inMailBase.setIsDraft(false);
		if (isWaiting(inMailBase)) {
			inMailBase.setSourceId(sourceId);
			inMailBase.setParentId(parentId);
			saveMail(dao, inMailBase);
			return;
		}
		inMailBase.setOnTimeSend(false);
		saveMail(dao, inMailBase);
		if (StringUtils.isBlank(sourceId)) {
			sourceId = inMailBase.getFid();
		}
		Date now = new Date();
		String outVolverId = null;
		if (inMailBase.getIsSaveOutVolver()) {
			InMailOutVolver outVolver = new InMailOutVolver();
			outVolverId = UUID.randomUUID().toString();
			outVolver.setFid(outVolverId);
			outVolver.setMailId(inMailBase.getFid());
			outVolver.setUserId(inMailBase.getSender());
			outVolver.setSendDate(now);
			outVolver.setParentId(parentId);
			outVolver.setSourceId(sourceId);
			dao.saveObject(outVolver);
		}
		Set<String> aloneIds = splitIds(inMailBase.getAcids());
		for (String recieverId : getRecieverIds(inMailBase)) {
			InMailInVolver inVolver = new InMailInVolver();
			inVolver.setFid(UUID.randomUUID().toString());
			inVolver.setMailId(inMailBase.getFid());
			inVolver.setUserId(inMailBase.getSender());
			inVolver.setRecieverId(recieverId);
			inVolver.setRecieveDate(now);
			inVolver.setIsac(aloneIds.contains(recieverId));
			inVolver.setSourceId(sourceId);
			inVolver.setInMailOutVolverId(outVolverId);
			dao.saveObject(inVolver);
		}
	}

	/**
	 * Marks the received copy answered and sends the answer, in one transaction.
	 */
	public void answerInMailByInVolver(InMailInVolver inVolver, InMailBase inMailBase, String sourceId,
			String parentId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			InMailDao dao = new InMailDao(session);
			inVolver.setHasAnswer(true);
			dao.saveOrUpdateObject(inVolver);
			sendInMail(session, inMailBase, sourceId, parentId);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Sends a timed mail whose time has come, and reminds its receivers.
	 */
	public void sendOnTimeInMail(InMailBase inMailBase) throws Exception {
		if (inMailBase.getIsDraft()) {
			return;
		}
		inMailBase.setOnTimeSend(false);
		sendNewInMail(inMailBase, inMailBase.getSourceId(), inMailBase.getParentId());
		sendAttention(inMailBase, false);
	}

	/**
	 * Reminds every receiver of the mail (by short message too when isSendSms); nothing for a mail
	 * still timed for later.
	 */
	public void sendAttention(InMailBase inMailBase, boolean isSendSms) throws Exception {
		if (isWaiting(inMailBase)) {
			return;
		}
		List<AttentionBase> attentions = new ArrayList<AttentionBase>();
		for (String recieverId : getRecieverIds(inMailBase)) {
			AttentionBase attention = new AttentionBase();
			attention.setFid(UUID.randomUUID().toString());
			attention.setSenddate(new Date());
			attention.setUserid(recieverId);
			attention.setSenderid(inMailBase.getSender());
			attention.setTitle("邮件：" + inMailBase.getFtitle());
			attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(inMailBase.getContent()), 0, 50));
			attention.setContent(inMailBase.getContent());
			attention.setUrl("");
			attention.setMessagetype(ATTENTION_TYPE_INMAIL);
			attention.setRelativeId(inMailBase.getFid());
			attention.setIsSendSms(isSendSms);
			attentions.add(attention);
		}
		if (!attentions.isEmpty()) {
			new AttentionProxy().sendAttention(attentions);
		}
	}

	/**
	 * Sets hasRead on the received copies (in box copies of the reader userId) and, when they are
	 * read, on the sender's out box copies they came from.
	 */
	public void setHasRead(List inVolvers, boolean hasRead, String userId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			InMailDao dao = new InMailDao(session);
			for (Object obj : inVolvers) {
				InMailInVolver inVolver = (InMailInVolver) obj;
				inVolver.setHasRead(hasRead);
				dao.saveOrUpdateObject(inVolver);
				if (hasRead && StringUtils.isNotBlank(inVolver.getInMailOutVolverId())) {
					InMailOutVolver outVolver = (InMailOutVolver) dao.getObjectById(InMailOutVolver.class,
							inVolver.getInMailOutVolverId());
					if (outVolver != null) {
						outVolver.setHasRead(true);
					}
				}
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Writes the in/out box copies as the caller marked them (isDel: moved to the litter box).
	 */
	public void deleteInMailBase(List volvers) throws Exception {
		batchSaveOrUpdate(volvers);
	}

	/**
	 * Deletes the drafts with the mails attached to them.
	 */
	public void deleteInMailDraft(List inMailBases) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			InMailDao dao = new InMailDao(session);
			for (Object obj : inMailBases) {
				InMailBase inMailBase = (InMailBase) obj;
				dao.deleteInMailAffixationByMailId(inMailBase.getFid());
				dao.deleteObject(inMailBase);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Saves or updates all the objects in one transaction.
	 */
	public void batchSaveOrUpdate(List objects) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			InMailDao dao = new InMailDao(session);
			for (Object obj : objects) {
				dao.saveOrUpdateObject(obj);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public void saveOrUpdateObject(Object obj) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			InMailDao dao = new InMailDao(session);
			dao.saveOrUpdateObject(obj);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	// ///////////////////////////// helpers /////////////////////////////

	/**
	 * Saves the mail and replaces its attached mails by those the mail now holds.
	 */
	private void saveMail(InMailDao dao, InMailBase inMailBase) {
		dao.saveOrUpdateObject(inMailBase);
		dao.deleteInMailAffixationByMailId(inMailBase.getFid());
		if (inMailBase.getInMailAffixationSet() != null) {
			for (InMailAffixation affixation : inMailBase.getInMailAffixationSet()) {
				dao.saveObject(affixation);
			}
		}
	}

	/**
	 * True for a mail timed for later.
	 */
	private boolean isWaiting(InMailBase inMailBase) {
		return inMailBase.getOnTimeSend() && inMailBase.getOnTime() != null
				&& inMailBase.getOnTime().after(new Date());
	}

	/**
	 * The receivers of the mail (main, copy, secret and alone), each once.
	 */
	private Set<String> getRecieverIds(InMailBase inMailBase) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.addAll(splitIds(inMailBase.getRecieverIds()));
		ids.addAll(splitIds(inMailBase.getCcids()));
		ids.addAll(splitIds(inMailBase.getBcids()));
		ids.addAll(splitIds(inMailBase.getAcids()));
		return ids;
	}

	private Set<String> splitIds(String ids) {
		Set<String> result = new LinkedHashSet<String>();
		for (String id : StringUtils.split(StringUtils.defaultString(ids), ",")) {
			if (StringUtils.isNotBlank(id)) {
				result.add(id.trim());
			}
		}
		return result;
	}
}
