package com.e3.db;

import org.hibernate.Session;

public class ProxyDao {
	protected Session session;

	public ProxyDao(Session session) {
		this.session = session;
	}

	/**
	 * " order by " + prefix + sortName + sortType for a request's sort column and direction; a
	 * name that is not a plain property path or a direction other than asc/desc is refused.
	 */
	protected static String orderBy(String prefix, String sortName, String sortType) {
		if (sortName == null || !sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")
				|| (sortType != null && !sortType.trim().matches("(?i)(asc|desc)?"))) {
			throw new IllegalArgumentException("sort");
		}
		return " order by " + prefix + sortName + " " + (sortType == null ? "" : sortType.trim());
	}
}
