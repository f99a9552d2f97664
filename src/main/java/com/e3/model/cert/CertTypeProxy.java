/*
 * Gives callers session-managed access to certificate types. Most methods open a session through
 * E3HibernateUtil, delegate to CertTypeDao and close the session in finally, with commit or
 * rollback around writes. One lookup goes through the generic E3CommonDao instead, and another
 * folds the live type list into a map from fid to name. Deletion is logical: it sets isDel on the
 * loaded type and keeps the row.
 */
package com.e3.model.cert;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.CertType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class CertTypeProxy {
	/**
	 * 查询证照类型
	 * @return
	 * @throws Exception
	 */
	public List<CertType> getCertTypeList() throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertTypeDao certTypeDao = new CertTypeDao(session);
		try {
			List<CertType> certTypeList = certTypeDao.getCertTypeList();
			return certTypeList;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid取证照类型
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public CertType getCertType(String fid) throws Exception{
		// Goes through E3CommonDao instead of CertTypeDao, so this method opens and closes no
		// session itself; when no object is found, the result is null.
		CommonDao commonDao = new E3CommonDao<CertType>();
		Object obj = commonDao.getObjectById(CertType.class, fid);
		if (obj == null) {
			return null;
		} else {
			return (CertType)obj;
		}
	}
	
	/**
	 * 分页查询证照类型
	 * @param startRow
	 * @return
	 * @throws Exception
	 */
	public List<CertType> getCertTypeListForPage(int startRow) throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertTypeDao certTypeDao = new CertTypeDao(session);
		try {
			List<CertType> certTypeList = certTypeDao.getCertTypeListForPage(startRow);
			return certTypeList;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 添加证照类型
	 * @param certType
	 * @throws Exception
	 */
	public void addCertType(CertType certType) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertTypeDao certDao = new CertTypeDao(session);
		try {
			certDao.saveObject(certType);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		
	}
	
	/**
	 * 查询证照类型
	 * @return
	 * @throws Exception
	 */
	public Map<String,String> getCertTypeMap() throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertTypeDao certTypeDao = new CertTypeDao(session);
		Map<String,String> certTypeMap = new HashMap<String,String>();
		try {
			List<CertType> certTypeList = certTypeDao.getCertTypeList();
			// Built from getCertTypeList, so only non-deleted types appear, and an empty list
			// gives an empty map. Keys are fid values, and the HashMap keeps no order.
			if(certTypeList!=null && certTypeList.size()>0){
				for(int i=0;i<certTypeList.size();i++){
					CertType certType = certTypeList.get(i);
					certTypeMap.put(certType.getFid(), certType.getTname());
				}
			}
			return certTypeMap;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据名称查询证照类型个数
	 * @param tname
	 * @return
	 * @throws Exception
	 */
	public int getCertTypeByName(String tname) throws Exception{
		// Opening the session inside try lets finally close it even when opening fails.
		try {
			Session session = E3HibernateUtil.getSession();
			CertTypeDao certTypeDao = new CertTypeDao(session);
			return certTypeDao.getCertTypeByName(tname);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 修改证照类型
	 * @param certType
	 * @throws Exception
	 */
	public void updateCertType(CertType certType) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertTypeDao certDao = new CertTypeDao(session);
		try {
			certDao.updateObject(certType);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除证照类型
	 * @param fid
	 * @throws Exception
	 */
	public void deleteCertType(String fid) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try {
			CertTypeDao certDao = new CertTypeDao(session);
			// A blank fid becomes null here without calling getCertTypeByFid, which would return
			// some live type when given a blank fid.
			CertType certType = (fid == null || fid.trim().length() == 0) ? null : certDao.getCertTypeByFid(fid);
			// A null certType, from a blank fid or from a type that is missing or already deleted,
			// throws NullPointerException here; the catch rolls back and rethrows it.
			certType.setIsDel(true);
			certDao.updateObject(certType);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
