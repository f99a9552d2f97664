package com.e3.db;

import org.hibernate.Session;

public class ProxyDao {
	protected Session session;

	public ProxyDao(Session session) {
		this.session = session;
	}
}
