/*
 * Copies an attention message into a new AttentionSpark row, taking the sender's display name from
 * HrCache, and reads stored rows back in a batch capped at 500.
 */
package com.e3.model.attention;

import com.e3.db.ProxyDao;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.AttentionSpark;
import com.e3.orm.e3.HrUser;

import java.util.List;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class AttentionSparkDao extends ProxyDao {

	public AttentionSparkDao(Session session) {
		super(session);
	}

	/**
	 * Writes through the session argument rather than the inherited session field, so the caller
	 * owns the transaction and its commit.
	 */
	public void sendSparkAttention(AttentionBase attention, Session session) {
		AttentionSpark as = new AttentionSpark();
		// 发送者
		HrUser sendHrUser = HrCache.getInstance().getUser(
				attention.getSenderid());
		// 接收者
		HrUser receiveHrUser = HrCache.getInstance().getUser(
				attention.getUserid());
		
		// If HrCache gives null for the sender id, this throws NullPointerException before
		// anything is saved.
		as.setSender(sendHrUser.getFname());
		// A fresh random UUID is the key, so saving the same attention twice gives two rows.
		as.setFid(UUID.randomUUID().toString());
		as.setContent(attention.getContent());
		as.setMemo(attention.getMemo());
		as.setMessagetype(attention.getMessagetype());
		as.setRelativeId(attention.getRelativeId());
		as.setSenddate(attention.getSenddate());
		as.setTitle(attention.getTitle());
		as.setUrl(attention.getUrl());
		as.setUserid(attention.getUserid());
		session.save(as);
	}

	public List<AttentionSpark> getAllAttentionSpark() throws HibernateException {
		String eql = "from AttentionSpark";

		Query query = session.createQuery(eql);
		// With no order by clause, the database decides which 500 rows come back.
		query.setFirstResult(0);
		query.setMaxResults(500);
		List<AttentionSpark> list = query.list();
		return list;
	}
}
