package com.e3.db;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * Generic access to mapped objects by class and id. The methods without a session argument run in
 * a session and transaction of their own unless the calling thread already has them; the
 * ...ForTranscation methods only work on the session given, whose caller commits. T is the class
 * read by getObjectById; the writes take any mapped object.
 */
public interface CommonDao<T> {

	/**
	 * @return the object of this class and id, or null when there is none
	 */
	T getObjectById(Class<T> clazz, Serializable id);

	T getObjectById(Class<T> clazz, Serializable id, Session session);

	void saveObject(Object obj);

	void updateObject(Object obj);

	void saveOrUpdateObject(Object obj);

	void deleteObject(Object obj);

	/**
	 * Deletes the object of this class and id; nothing happens when there is none.
	 */
	void deleteObject(Class<T> clazz, Serializable id);

	void saveObjectForTranscation(Object obj, Session session);

	void updateObjectForTranscation(Object obj, Session session);

	void saveOrUpdateObjectForTranscation(Object obj, Session session);
}
