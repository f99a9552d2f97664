package com.e3.model.configparam;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.ConfigParam;

import org.hibernate.Session;

/**
 * 系统配置参数 (plan/task/diary template types, workflowsign, registration values ...).
 */
public class ConfigParamProxy {

	/**
	 * The parameter of this type, or null when there is none.
	 */
	public ConfigParam getConfigParamByFtype(String fType) {
		try {
			Session session = E3HibernateUtil.getSession();
			ConfigParamDao dao = new ConfigParamDao(session);
			return dao.getConfigParamByFtype(fType);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Inserts the parameter, or updates the row of the same fid.
	 */
	public void saveParam(ConfigParam param) {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			ConfigParamDao dao = new ConfigParamDao(session);
			dao.saveOrUpdateParam(param);
			E3HibernateUtil.commitTransaction();
		} catch (RuntimeException e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
