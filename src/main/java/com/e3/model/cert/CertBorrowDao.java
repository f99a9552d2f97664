/*
 * Runs Hibernate reads and writes on CertBorrow lending records through a session handed in by the
 * caller; none of the methods here commit or close it.
 */
package com.e3.model.cert;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.CertBorrow;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 证照借出相关操作dao
 *
 */
public class CertBorrowDao extends ProxyDao {
	public CertBorrowDao(Session session) {
		super(session);
	}
	
	public CertBorrow getCertBorrowById(String fid){
		return (CertBorrow) session.get(CertBorrow.class, fid);
	}
	
	/**
	 * 保存借出记录
	 * @param certBorrow
	 */
	public void saveCertBorrow(CertBorrow certBorrow) {
		session.save(certBorrow);
	}
	

	/**
	 * 更新借记记录
	 * @param certBorrow
	 */
	public void updateCertBorrow(CertBorrow certBorrow){
		session.update(certBorrow);
	}
	
	/**
	 * 判断证照是否可以借出
	 * 0：可以借出
	 * >0：已经有人借走
	 * @param certId
	 * @param state：借1还0
	 * @return
	 */
	public int certCanBorrow(String certId, Integer state){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from CertBorrow  where certId=:certId and state=:state  ");
		Query query = session.createQuery(sb.toString());
		query.setString("certId", certId);
		query.setInteger("state", state);
		// count(*) comes back as a number object, and its string form is parsed into an int, so a
		// cert with two matching rows returns 2 and one with none returns 0.
		return new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 判断是否已经有人借出
	 * @param certId 证照号Id
	 * @param state 是否归还标识，0 ：已还  1：未还
	 * @return
	 */
	public CertBorrow getCertBorrow(String certId, Integer state){
		CertBorrow result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(" from CertBorrow  where certId=:certId and state=:state  ");
		Query query = session.createQuery(sb.toString());
		query.setString("certId", certId);
		query.setInteger("state", state);
		// The query has no ordering, so when several rows match, which one is returned is not
		// defined; when none match, the result is null.
		List<CertBorrow> certBorrowList = query.list();
		if(certBorrowList!=null && certBorrowList.size()>0){
			result =  certBorrowList.get(0);
		}
		
		return result;
	}
	
	/**
	 * 查询证照借记记录
	 * @param certId
	 * @return
	 */
	public List<CertBorrow> getCertBorrowsByCertId(String certId){
		StringBuffer sb = new StringBuffer();
		// Ascending startDate puts the oldest loan first.
		sb.append(" from CertBorrow  where certId=:certId order by startDate");
		Query query = session.createQuery(sb.toString());
		query.setString("certId", certId);
		List<CertBorrow> certBorrowList = query.list();
		return certBorrowList;
	}
}
