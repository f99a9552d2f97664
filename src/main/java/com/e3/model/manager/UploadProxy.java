package com.e3.model.manager;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AccessoryBase;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;

/**
 * 附件管理: the file rows (AccessoryBase) of uploads, through UploadDao. Each method uses a session
 * of its own; writes commit, or roll back and rethrow.
 */
public class UploadProxy {

	/** The spellings of the "has accessory" flag on the entities that own files. */
	private static final List<String> RELATE_TAGS = Arrays.asList("hasAccessory", "hasaccessory",
			"hasAsscessory", "hasAccesory");

	/**
	 * The files of an entity not deleted, by name.
	 */
	public List<AccessoryBase> getAccessorys(String relateId) {
		try {
			Session session = E3HibernateUtil.getSession();
			UploadDao dao = new UploadDao(session);
			return dao.getAccessorys(relateId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The file row of this id, or null.
	 */
	public AccessoryBase getAccessoryById(String accessoryId) {
		return new E3CommonDao<AccessoryBase>().getObjectById(AccessoryBase.class, accessoryId);
	}

	public void saveAccessory(AccessoryBase accessory) throws Exception {
		new E3CommonDao<AccessoryBase>().saveObject(accessory);
	}

	/**
	 * Marks the file row deleted; the file stays on disk.
	 */
	public void delAccessoryById(String accessoryId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			UploadDao dao = new UploadDao(session);
			dao.delAccessoryById(accessoryId);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Removes all file rows of an entity.
	 */
	public void delAccessoryByRelateId(String relateId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			UploadDao dao = new UploadDao(session);
			dao.delAccessoryByRelateId(relateId);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Gives toRelateId a copy of each file row of fromRelateId (new fid, same file on disk).
	 */
	public void copyAccessory(String fromRelateId, String toRelateId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			UploadDao dao = new UploadDao(session);
			CommonDao<AccessoryBase> commonDao = new E3CommonDao<AccessoryBase>();
			for (AccessoryBase accessory : dao.getAccessorys(fromRelateId)) {
				AccessoryBase copy = new AccessoryBase();
				PropertyUtils.copyProperties(copy, accessory);
				copy.setFid(UUID.randomUUID().toString());
				copy.setRelateId(toRelateId);
				commonDao.saveObjectForTranscation(copy, session);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * After a file was removed: when the entity the file belonged to has no file left, clears its
	 * "has accessory" flag (whichever of the known spellings the entity maps).
	 */
	public void updateRelateTag(String accessoryId) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			UploadDao dao = new UploadDao(session);
			String relateId = dao.getRelateId(accessoryId);
			if (relateId != null && dao.checkAccessorys(relateId) == 0) {
				for (Object obj : session.getSessionFactory().getAllClassMetadata().values()) {
					ClassMetadata metadata = (ClassMetadata) obj;
					if (!"fid".equals(metadata.getIdentifierPropertyName())) {
						continue;
					}
					for (String property : metadata.getPropertyNames()) {
						if (RELATE_TAGS.contains(property)) {
							Query query = session.createQuery("update " + metadata.getEntityName() + " set "
									+ property + "=:tag where fid=:relateId");
							query.setBoolean("tag", false);
							query.setString("relateId", relateId);
							query.executeUpdate();
						}
					}
				}
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
