package com.e3.model.attention;

import com.e3.db.ProxyDao;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.SmsBase;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 提醒 (AttentionBase): one row per receiver (userid), newest first by senddate.
 */
public class AttentionDao extends ProxyDao {

	public AttentionDao(Session session) {
		super(session);
	}

	/**
	 * Saves the attention, its copy for the Spark client and, when isSendSms is set and the
	 * receiver has an 11-digit mobile phone, a short message waiting to be sent.
	 */
	public void sendAttention(AttentionBase attention) {
		session.save(attention);
		new AttentionSparkDao(session).sendSparkAttention(attention, session);
		if (Boolean.TRUE.equals(attention.getIsSendSms())) {
			String mobilePhone = HrCache.getInstance().getUser(attention.getUserid()).getMobilePhone();
			if (mobilePhone != null && mobilePhone.length() == 11) {
				SmsBase sms = new SmsBase();
				sms.setFid(UUID.randomUUID().toString());
				sms.setContent(attention.getTitle());
				sms.setSenderid(attention.getSenderid());
				sms.setIsPush(false);
				sms.setIsReceive(false);
				sms.setIsSend(false);
				sms.setMessageType(attention.getMessagetype());
				sms.setPhoneNumbers(mobilePhone);
				sms.setSendDate(new Date());
				session.save(sms);
			}
		}
	}

	/**
	 * The attentions of the receiver userid (all receivers when blank), filtered by each other
	 * argument that is not blank (title, memo and content by part), newest first; maxRow rows from
	 * startRow.
	 */
	@SuppressWarnings("unchecked")
	public List<AttentionBase> getAttentionList(String title, String messagetype, String userid, String senderid,
			String startDate, String endDate, String memo, String content, int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer("from AttentionBase where 1=1");
		String[][] filters = { { "title", "like", title }, { "messagetype", "=", messagetype },
				{ "userid", "=", userid }, { "senderid", "=", senderid }, { "memo", "like", memo },
				{ "content", "like", content } };
		for (String[] filter : filters) {
			if (StringUtils.isNotBlank(filter[2])) {
				hql.append(" and ").append(filter[0]).append(" ").append(filter[1]).append(" :").append(filter[0]);
			}
		}
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and senddate>=:startDate");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and senddate<=:endDate");
		}
		hql.append(" order by senddate desc");
		Query query = session.createQuery(hql.toString());
		for (String[] filter : filters) {
			if (StringUtils.isNotBlank(filter[2])) {
				query.setString(filter[0], "like".equals(filter[1]) ? "%" + filter[2] + "%" : filter[2]);
			}
		}
		if (StringUtils.isNotBlank(startDate)) {
			query.setString("startDate", startDate);
		}
		if (StringUtils.isNotBlank(endDate)) {
			query.setString("endDate", endDate);
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	/**
	 * The newest attention of the receiver, of this type and from this sender when they are not
	 * blank, or null.
	 */
	public AttentionBase getCurAttention(String messagetype, String userid, String senderid) {
		List<AttentionBase> list = getAttentionList(null, messagetype, userid, senderid, null, null, null, null, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The receiver's attention just older (next) or just newer (not next) than this one, or null.
	 */
	public AttentionBase getNeighbourAttention(AttentionBase attention, boolean next) {
		String hql = next ? "from AttentionBase where userid=:userid and senddate<:senddate order by senddate desc"
				: "from AttentionBase where userid=:userid and senddate>:senddate order by senddate asc";
		Query query = session.createQuery(hql);
		query.setString("userid", attention.getUserid());
		query.setTimestamp("senddate", attention.getSenddate());
		query.setMaxResults(1);
		List<?> list = query.list();
		return list.isEmpty() ? null : (AttentionBase) list.get(0);
	}

	/**
	 * @return the number of rows deleted
	 */
	public int deleteAttention(String fid) {
		Query query = session.createQuery("delete from AttentionBase where fid=:fid");
		query.setString("fid", fid);
		return query.executeUpdate();
	}

	public void deleteUserAttention(String userid) {
		Query query = session.createQuery("delete from AttentionBase where userid=:userid");
		query.setString("userid", userid);
		query.executeUpdate();
	}
}
