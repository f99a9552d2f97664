/*
 * Looks up and updates local OrderBase records of T6 documents on a session the caller supplies. A
 * record is found either by type, account set, year and document number among undeleted rows, or
 * by the workflow id it belongs to. checkOrder is the existence test for the first lookup.
 */
package com.e3.model.t;

import com.e3.db.ProxyDao;
import com.e3.orm.t6.OrderBase;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 本地记录的T6单据（OrderBase）。All queries run on the session given; this class never opens,
 * commits or closes it.
 */
public class T6FlowDao extends ProxyDao {

	public T6FlowDao(Session session) {
		super(session);
	}

	/**
	 * 该类型、帐套、年度、单据号的单据是否已有（未删除的）本地记录
	 */
	public boolean checkOrder(int orderType, String accId, String accYear, String orderId) {
		return getOrderBase(orderType, accId, accYear, orderId) != null;
	}

	/**
	 * 该类型、帐套、年度、单据号的（未删除的）本地记录，没有时为null
	 */
	public OrderBase getOrderBase(int orderType, String accId, String accYear, String orderId) {
		// When several undeleted rows match, ordering by createDate descending with a limit of one
		// returns the newest.
		Query query = session.createQuery("from OrderBase where isDel = 0 and fType = :fType"
				+ " and accId = :accId and accYear = :accYear and orderId = :orderId order by createDate desc");
		query.setInteger("fType", orderType);
		query.setString("accId", accId);
		query.setString("accYear", accYear);
		query.setString("orderId", orderId);
		query.setMaxResults(1);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (OrderBase) list.get(0);
		}
		return null;
	}

	/**
	 * 流程wfId所对应的本地记录（包括已删除的），没有时为null
	 */
	public OrderBase getOrder4WfId(String wfId) {
		// There is neither an isDel filter nor an ordering, so when several rows match, the row
		// returned is whichever the database yields first.
		Query query = session.createQuery("from OrderBase where wfId = :wfId");
		query.setString("wfId", wfId);
		query.setMaxResults(1);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (OrderBase) list.get(0);
		}
		return null;
	}

	public void updateObject(Object obj) {
		// update attaches the object to this session; it is written when the caller flushes or
		// commits.
		session.update(obj);
	}
}
