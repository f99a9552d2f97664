package com.e3.db;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * CommonDao over the e3 database, through the thread session of E3HibernateUtil. A write without a
 * session argument joins the transaction the thread has begun (its caller commits); otherwise it
 * begins, commits (or on failure rolls back) a transaction of its own. A session that a method
 * opened itself is closed before it returns; one the caller opened is left open.
 */
public class E3CommonDao<T> implements CommonDao<T> {

	private interface Work {
		Object run(Session session);
	}

	private Object execute(boolean write, Work work) {
		boolean opened = !E3HibernateUtil.hasSession();
		boolean ownTransaction = write && !E3HibernateUtil.isTransactionActive();
		try {
			Session session = E3HibernateUtil.getSession();
			if (ownTransaction) {
				E3HibernateUtil.beginTransaction();
			}
			Object result = work.run(session);
			if (ownTransaction) {
				E3HibernateUtil.commitTransaction();
			}
			return result;
		} catch (RuntimeException e) {
			if (ownTransaction) {
				E3HibernateUtil.rollbackTransaction();
			}
			throw e;
		} finally {
			if (opened) {
				E3HibernateUtil.closeSession();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public T getObjectById(final Class<T> clazz, final Serializable id) {
		return (T) execute(false, new Work() {
			public Object run(Session session) {
				return session.get(clazz, id);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public T getObjectById(Class<T> clazz, Serializable id, Session session) {
		return (T) session.get(clazz, id);
	}

	public void saveObject(final Object obj) {
		execute(true, new Work() {
			public Object run(Session session) {
				return session.save(obj);
			}
		});
	}

	public void updateObject(final Object obj) {
		execute(true, new Work() {
			public Object run(Session session) {
				session.update(obj);
				return null;
			}
		});
	}

	public void saveOrUpdateObject(final Object obj) {
		execute(true, new Work() {
			public Object run(Session session) {
				session.saveOrUpdate(obj);
				return null;
			}
		});
	}

	public void deleteObject(final Object obj) {
		execute(true, new Work() {
			public Object run(Session session) {
				session.delete(obj);
				return null;
			}
		});
	}

	public void deleteObject(final Class<T> clazz, final Serializable id) {
		execute(true, new Work() {
			public Object run(Session session) {
				Object obj = session.get(clazz, id);
				if (obj != null) {
					session.delete(obj);
				}
				return null;
			}
		});
	}

	public void saveObjectForTranscation(Object obj, Session session) {
		session.save(obj);
	}

	public void updateObjectForTranscation(Object obj, Session session) {
		session.update(obj);
	}

	public void saveOrUpdateObjectForTranscation(Object obj, Session session) {
		session.saveOrUpdate(obj);
	}
}
