/*
 * Each method opens a Hibernate session through E3HibernateUtil, runs one CertDao operation and
 * closes the session in finally. Writes commit on success, and on failure roll back and then
 * rethrow. The reminder path turns the certificates due for a reminder into AttentionBase messages
 * and hands them all to AttentionProxy in one call.
 */
package com.e3.model.cert;

import com.e3.config.ServerConfig;
import com.e3.db.E3HibernateUtil;
import com.e3.model.attention.AttentionProxy;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.CertBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hibernate.Session;

public class CertProxy {
	
	/**
	 * 查询需要发送证照到期提示的证照列表
	 */
	public List<CertBase> getNeedAttentionCert() throws Exception {
		Session session = E3HibernateUtil.getSession();
		CertDao certDao = new CertDao(session);
		try {
			List<CertBase> certBases = certDao.getNeedAttentionCert();
			return certBases;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public CertBase getCertById(String fid) throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertDao certDao = new CertDao(session);
		try {
			CertBase certBase = certDao.getCertById(fid);
			return certBase;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除证照
	 */
	public void delCertById(String fid) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertDao certDao = new CertDao(session);
		try {
			// 逻辑删除
			CertBase certBase = certDao.getCertById(fid);
			// An unknown fid makes session.get return null, so this line throws
			// NullPointerException, and the transaction is rolled back before the exception is
			// rethrown.
			certBase.setIsDel(true);
			certDao.updateCert(certBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public void saveCert(CertBase certBase) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertDao certDao = new CertDao(session);
		try {
			certDao.saveCert(certBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public void updateCert(CertBase certBase) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		CertDao certDao = new CertDao(session);
		try {
			certDao.updateCert(certBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询证照列表
	 * @param certBase
	 * @param manager
	 * @param startRow
	 * @param rowCount
	 * @return
	 */
	public List<CertBase> getCertList(CertBase certBase, String manager, Integer startRow,Integer rowCount) throws Exception{
		Session session = E3HibernateUtil.getSession();
		CertDao certDao = new CertDao(session);
		try {
			List<CertBase> certList = certDao.getCertList(certBase, manager, startRow, rowCount);
			return certList;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询证照个数
	 * @param certBase
	 * @param manager
	 * @return
	 * @throws Exception
	 */
	public int getCertsCount(CertBase certBase, String manager) throws Exception{
		// The session is obtained inside try, so finally closes it even if opening fails.
		try {
			Session session = E3HibernateUtil.getSession();
			CertDao certDao = new CertDao(session);
			return certDao.getCertsCount(certBase,manager);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据证照类型，查询证照数量
	 * @param certType
	 * @return
	 * @throws Exception
	 */
	public int getCertsByType(String certType) throws Exception{
		try {
			Session session = E3HibernateUtil.getSession();
			CertDao certDao = new CertDao(session);
			return certDao.getCertsByType(certType);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 生成证照到期提示
	 */
	public void sendCertAttention() throws Exception {
		AttentionProxy aProxy = new AttentionProxy();
		List<AttentionBase> attentions = new ArrayList<AttentionBase>();
		// getNeedAttentionCert opens and closes its own session before the loop below, and this
		// method opens none of its own.
		List<CertBase> certBases = getNeedAttentionCert();

		// Builds one attention per certificate; an empty list still reaches sendAttention, with no
		// entries.
		for (CertBase cbase : certBases) {
			AttentionBase abase = new AttentionBase();
			String title = "证照：" + cbase.getCertName();

			abase.setFid(UUID.randomUUID().toString());
			abase.setMemo("证照需要年检，请及时办理!");
			abase.setTitle(title);
			abase.setSenddate(new Date());
			// The certificate's manager receives the message, and relativeId below carries the
			// certificate fid so the message can point back to it.
			abase.setUserid(cbase.getManageUserId());
			// Every reminder has the fixed sender id admin.
			abase.setSenderid("admin");
			abase.setContent(cbase.getCertContent());
			abase.setUrl("");
			abase.setMessagetype("41");
			abase.setRelativeId(cbase.getFid());
			// Whether an SMS is also sent comes from ServerConfig.SENDSMS and is the same for
			// every reminder in the batch.
			abase.setIsSendSms(ServerConfig.SENDSMS);
			attentions.add(abase);
		}
		// The certificates themselves are not changed here, so each call made while a
		// certificate's reminder window lasts produces a new message for it.
		aProxy.sendAttention(attentions);
	}
	
	
}
