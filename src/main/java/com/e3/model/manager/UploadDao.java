/*
 * Reads, counts and removes attachment rows (AccessoryBase) linked to an owner by relateId. It
 * works through the Session given to the constructor, which the caller opens, commits and closes.
 * Listing and counting skip rows flagged isDel. Removal by attachment id only sets that flag,
 * while removal by owner deletes the rows outright.
 */
package com.e3.model.manager;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.AccessoryBase;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 附件数据管理.
 */
public class UploadDao extends ProxyDao {

	/**
	 * 构造函数.
	 * 
	 * @param session
	 *            Session 数据库连接。
	 */
	public UploadDao(Session session) {
		super(session);
	}

	/**
	 * 取得某个实体的附件列表.
	 * 
	 * @param relateId
	 *            String 附件所属ID。
	 * @return List<AccessoryBase>
	 * @throws HibernateException
	 */
	@SuppressWarnings("unchecked")
	public List<AccessoryBase> getAccessorys(String relateId)
			throws HibernateException {
		// Returns only rows not flagged as deleted, sorted by logicName; an unknown relateId gives
		// an empty list.
		String eql = "from AccessoryBase where relateId=:relateId and isDel=0 order by logicName";
		Query query = session.createQuery(eql);
		query.setString("relateId", relateId);
		return query.list();
	}

	/**
	 * 统计附件数量.
	 * 
	 * @param relateId
	 *            String 附件所属ID。
	 * @return int
	 * @throws HibernateException
	 */
	public int checkAccessorys(String relateId) throws HibernateException {
		String eql = "select count(*) from AccessoryBase where relateId=:relateId and isDel=false";
		Query query = session.createQuery(eql);
		query.setString("relateId", relateId);
		// The count is parsed from its text, so any numeric result type works; a null result gives
		// 0.
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString()).intValue();
		} else {
			return 0;
		}
	}

	/**
	 * 根据附件ID取得其实际所属ID.
	 * 
	 * @param accessoryId
	 *            String
	 * @return relateId
	 */
	public String getRelateId(String accessoryId) {
		String eql = "select relateId from AccessoryBase where fid=:accessoryId";
		Query query = session.createQuery(eql);
		query.setString("accessoryId", accessoryId);
		// Returns null when no attachment has this id.
		Object obj = query.uniqueResult();
		if (obj != null) {
			return obj.toString();
		} else {
			return null;
		}
	}

	/**
	 * 根据实体ID删除实体对应的所有附件信息.
	 * 
	 * @param relateId
	 *            String 实体ID。
	 * @throws Exception
	 */
	public void delAccessoryByRelateId(String relateId) throws Exception {
		// A bulk delete of all rows for the owner, flagged or not, run directly without loading
		// entities.
		String eql = "delete from AccessoryBase where relateId=:relateId";
		Query query = session.createQuery(eql);
		query.setString("relateId", relateId);
		query.executeUpdate();
	}

	/**
	 * 根据附件ID删除附件信息.
	 * 
	 * @param accessId
	 *            String 附件ID。
	 */
	public void delAccessoryById(String accessId) {
		// Soft delete: the row stays, but getAccessorys and checkAccessorys no longer return or
		// count it.
		String eql = "update AccessoryBase set isDel=1 where fid=:accessId";
		Query query = session.createQuery(eql);
		query.setString("accessId", accessId);
		query.executeUpdate();
	}
}
