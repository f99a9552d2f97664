/*
 * Reads and writes ConfigParam rows in a session the caller supplies; committing and closing that
 * session are left to the caller.
 */
package com.e3.model.configparam;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.ConfigParam;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 系统配置参数: one ConfigParam row per fType.
 */
public class ConfigParamDao extends ProxyDao {

	public ConfigParamDao(Session session) {
		super(session);
	}

	/**
	 * The parameter of this type, or null.
	 */
	public ConfigParam getConfigParamByFtype(String fType) {
		Query query = session.createQuery("from ConfigParam where fType=:fType");
		query.setString("fType", fType);
		List<?> list = query.list();
		// When several rows share an fType, the first row the unordered query returns is taken.
		return list.isEmpty() ? null : (ConfigParam) list.get(0);
	}

	public void saveOrUpdateParam(ConfigParam param) {
		session.saveOrUpdate(param);
	}
}
