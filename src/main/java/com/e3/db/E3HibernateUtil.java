package com.e3.db;

import com.e3.Constants;
import com.e3.config.ServerConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * One session of the e3 database per thread, over the session factory of the start mode:
 * E3MysqlSessionFactory for e3mini, E3MssqlSessionFactory for e3standard and g3. The session stays
 * with the thread from getSession until closeSession.
 */
public class E3HibernateUtil {

	private static final Log log = LogFactory.getLog(E3HibernateUtil.class);

	private static final ThreadLocal<Session> threadSession = new ThreadLocal<Session>();

	private static SessionFactory getSessionFactory() {
		SessionFactory factory;
		switch (ServerConfig.START_MODE) {
		case Constants.E3_STARTMODE_STANDARD:
		case Constants.E3_STARTMODE_BOP:
			factory = E3MssqlSessionFactory.getSessionFactory();
			break;
		default:
			factory = E3MysqlSessionFactory.getSessionFactory();
			break;
		}
		if (factory == null) {
			throw new HibernateException("e3 session factory not initialized");
		}
		return factory;
	}

	/**
	 * True when this thread holds an open session.
	 */
	static boolean hasSession() {
		Session session = threadSession.get();
		return session != null && session.isOpen();
	}

	/**
	 * True when this thread's session has a transaction begun and not yet ended.
	 */
	static boolean isTransactionActive() {
		return hasSession() && threadSession.get().getTransaction().isActive();
	}

	/**
	 * The open session of this thread, opened when there is none. No transaction is begun.
	 */
	public static Session getSession() {
		Session session = threadSession.get();
		if (session == null || !session.isOpen()) {
			session = getSessionFactory().openSession();
			threadSession.set(session);
		}
		return session;
	}

	/**
	 * The session of this thread with a transaction begun on it.
	 */
	public static Session getTransactSession() {
		Session session = getSession();
		beginTransaction();
		return session;
	}

	/**
	 * Begins a transaction on this thread's session (opening it when needed), unless one is
	 * already active.
	 */
	public static void beginTransaction() {
		Session session = getSession();
		if (!session.getTransaction().isActive()) {
			session.beginTransaction();
		}
	}

	/**
	 * Flushes and commits this thread's session. Work done on a session opened without a
	 * transaction is committed too. Does nothing when the thread has no open session.
	 */
	public static void commitTransaction() {
		if (!hasSession()) {
			return;
		}
		Session session = threadSession.get();
		Transaction tx = session.getTransaction();
		if (!tx.isActive()) {
			tx = session.beginTransaction();
		}
		tx.commit();
	}

	/**
	 * Rolls back the active transaction of this thread's session, if any. A failure of the
	 * rollback itself is logged, so that it does not hide the error that led here.
	 */
	public static void rollbackTransaction() {
		if (!isTransactionActive()) {
			return;
		}
		try {
			threadSession.get().getTransaction().rollback();
		} catch (HibernateException e) {
			log.error("rollback failed", e);
		}
	}

	/**
	 * Closes this thread's session, if any, and detaches it from the thread. A transaction still
	 * active is rolled back first.
	 */
	public static void closeSession() {
		Session session = threadSession.get();
		threadSession.remove();
		if (session == null || !session.isOpen()) {
			return;
		}
		try {
			if (session.getTransaction().isActive()) {
				session.getTransaction().rollback();
			}
		} catch (HibernateException e) {
			log.error("rollback on close failed", e);
		} finally {
			session.close();
		}
	}
}
