/*
 * Counts four kinds of link between two users: mail exchanged, meetings of ftype 3 that both were
 * sent, CoordinatorBase rows whose userids text contains both ids, and polls both took part in.
 * Each method runs one read-only HQL query on the inherited session and returns the result as an
 * int.
 */
package com.e3.model.employee;

import com.e3.db.ProxyDao;

import org.hibernate.Query;
import org.hibernate.Session;

public class EmployeeDao extends ProxyDao {

	public EmployeeDao(Session session) {
		super(session);

	}
	
	/**
	 * 是否有邮件往来
	 * @param attentionId
	 * @param userId
	 * @return
	 */
	public int getMailRelation(String attentionId, String userId) {
		// Matches non-deleted mail rows in either direction, so both sent-to and received-from
		// count; attentionId is bound to the recieverId parameter.
		StringBuffer hql = new StringBuffer(
				"select count(*) from InMailInVolver where isdel=0 and ((userid = :userId and  recieverId=:recieverId) or (recieverId = :userId and userid =:recieverId))");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("recieverId", attentionId);
		// count(*) is converted to int through its string form; 0 is returned only when the query
		// yields null.
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}
	
	/**
	 * 是否有共同参加的会议
	 * @param attentionId
	 * @param userId
	 * @return
	 */
	public int getMeetRelation(String attentionId, String userId) {
		int iCount = 0;
		// Joins recipients to their meetings and groups by meeting, keeping groups with exactly
		// two rows; the result is the number of such groups (the list size), not a summed count.
		StringBuffer hql = new StringBuffer("select count(a) from MeetSendUsers a,MeetBase b ");
		hql.append(" where a.meetId=b.fid and b.ftype=3 and a.userId in (:userID,:attentionId)");
		hql.append(" group by a.meetId having count(a)=2");
		Query query = session.createQuery(hql.toString());
		query.setString("userID", userId);
		query.setString("attentionId", attentionId);
		iCount = query.list().size();
		return iCount;
	}
	
	/**
	 * 是否有共同的工作协同
	 * @param careUserId
	 * @param userId
	 * @return
	 */
	public int getCooperateCount(String careUserId, String userId) {
		StringBuffer hql = new StringBuffer(
				"select count(*) from CoordinatorBase where (userids like :careUserId) and  (userids like :userId)");
		Query query = session.createQuery(hql.toString());
		// Both ids are wrapped in % on each side, so each only has to appear somewhere inside the
		// userids text.
		query.setString("userId", "%" + userId + "%");
		query.setString("careUserId", "%" + careUserId + "%");
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		}
		return 0;
	}
	/**
	 * 是否参与共同投票
	 * @param careUserId
	 * @param userId
	 * @return
	 */

	public int getPollCount(String careUserId, String userId) {
		StringBuffer hql = new StringBuffer(
				"select count(*) from PollUser where (userid = :careUserId) or (userid=:userId) group by pollid  having count(*)=2");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("careUserId", careUserId);
		return query.list().size();
	}
	

}
