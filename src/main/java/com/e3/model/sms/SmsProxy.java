package com.e3.model.sms;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.SmsBase;

import java.util.List;

import org.hibernate.Session;

/**
 * 短信。There is no device here: sending stores the SmsBase rows (isSend false) as the outbox that
 * an SMS gateway reads and marks sent.
 */
public class SmsProxy {

	/**
	 * 保存待发短信；全部在一个事务中保存，失败时回滚并抛出
	 */
	public void sendSmses(List<SmsBase> smsList) {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao commonDao = new E3CommonDao();
			for (SmsBase sms : smsList) {
				commonDao.saveObjectForTranscation(sms, session);
			}
			E3HibernateUtil.commitTransaction();
		} catch (RuntimeException e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
