/*
 * Reads and writes CertType certificate-type records through a session supplied by the caller.
 * Every query here skips rows with isDel set, so a type marked deleted drops out of lists, counts
 * and lookups by fid.
 */
package com.e3.model.cert;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.CertType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class CertTypeDao extends ProxyDao {
	
	public CertTypeDao(Session session) {
		super(session);
	}
	
	/**
	 * Generic update and save that take any mapped entity; CertTypeProxy uses them for both
	 * inserting and editing CertType rows.
	 */
	public void updateObject(Object obj){
		session.update(obj);;
	}
	
	public void saveObject(Object obj){
		session.save(obj);
	}

	/**
	 * 查询证照类型
	 * @return
	 */
	public List<CertType> getCertTypeList(){
		List<CertType> certTypeList = new ArrayList<CertType>();
		StringBuffer sb = new StringBuffer();
		sb.append("from CertType where isDel=0");
		
		Query query = session.createQuery(sb.toString());
		certTypeList = query.list();

		return certTypeList;
	}
	
	/**
	 * 分页查询证照类型
	 * @return
	 */
	public List<CertType> getCertTypeListForPage(int startRow){
		List<CertType> certTypeList = new ArrayList<CertType>();
		StringBuffer sb = new StringBuffer();
		sb.append("from CertType where isDel=0");
		
		Query query = session.createQuery(sb.toString());
		query.setFirstResult(startRow);
		// Pages are fixed at 20 rows, and with no order by clause the database decides where each
		// page starts and ends.
		query.setMaxResults(20);
		certTypeList = query.list();
		
		return certTypeList;
	}
	
	/**
	 * 增加证照类型
	 * @param certType
	 */
	public void addCertType(CertType certType) {
		session.save(certType);
	}
	
	public int getCertTypeByName(String tname){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from CertType a where isDel=0 ");
		// A blank name drops the condition and counts all non-deleted types; otherwise the count
		// covers exact name matches, so 0 means no live type has that name.
		if (StringUtils.isNotBlank(tname)) {
			sb.append(" and tname=:tname");
		}
		// 先查询总数
		Query query = session.createQuery(sb.toString());
		if (StringUtils.isNotBlank(tname)) {
			query.setString("tname", tname);
		}

		return new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 根据fid查询CertType，用于修改
	 * @param fid
	 * @return
	 */
	public CertType getCertTypeByFid(String fid){
		StringBuffer sb = new StringBuffer();
		sb.append("from CertType a where isDel=0 ");
		// With a blank fid the condition is dropped and the first non-deleted type found is
		// returned; a fid that is missing or marked deleted gives null.
		if (StringUtils.isNotBlank(fid)) {
			sb.append(" and fid=:fid");
		}
		Query query = session.createQuery(sb.toString());
		if (StringUtils.isNotBlank(fid)) {
			query.setString("fid", fid);
		}
		
		@SuppressWarnings("unchecked")
		List<CertType> list = query.list();
		
		if(list != null && list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	

}
