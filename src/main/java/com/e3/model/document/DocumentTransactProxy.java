/*
 * Wraps DocumentTransactDao calls, each in its own session from E3HibernateUtil that is closed in
 * finally. Save, update and delete run in a transactional session and commit, or print the stack
 * trace, roll back and rethrow. Reads use a plain session and return their results after it is
 * closed. getDocumentTransactsCheckMessage runs one duplicate check per user inside a single
 * session and builds a message naming the users who already hold a matching record.
 */
package com.e3.model.document;

import com.e3.db.E3HibernateUtil;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.DocumentTransact;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class DocumentTransactProxy {
	public void saveDocumentTransact(DocumentTransact documentTransact) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			dao.saveDocumentTransact(documentTransact);
			// The commit follows the DAO call, so a failed save goes to the rollback instead.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public void updateDocumentType(DocumentTransact documentTransact) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			dao.updateDocumentTransact(documentTransact);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public void deleteDocumentTransact(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			// For an unknown fid the DAO changes nothing and an empty transaction is committed.
			dao.deleteDocumentTransact(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public DocumentTransact getDocumentTransact(String fid) throws Exception {
		DocumentTransact documentTransact = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			documentTransact = dao.getDocumentTransact(fid);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return documentTransact;
	}
	
	public List<DocumentTransact> getDocumentTransactList(int startRow,String sortName,String sortType,Map<String,Object> map) throws Exception {
		List<DocumentTransact> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			// The int startRow always boxes to a non-null Integer, so the DAO always returns a
			// 10-row page.
			list = dao.getDocumentTransactList(startRow, sortName, sortType, map);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	public int getDocumentTransactListCount(int startRow,String sortName,String sortType,Map<String,Object> map) throws Exception {
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			count = dao.getDocumentTransactListCount(startRow, sortName, sortType, map);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return count;
	}
	//根据文档id和文档类型  参与人id 查询是否有重复
	public DocumentTransact getDocumentTransactByDocIdAndDocTypeAndUserId(String userId,String docId,int docType) throws Exception {
		DocumentTransact documentTransact = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			documentTransact = dao.getDocumentTransactByDocIdAndDocTypeAndUserId(docId,docType,userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return documentTransact;
	}
	public List<DocumentTransact> getDocumentTransactListByDocIdAndStatus(String docId,int buildstatus) throws Exception {
		List<DocumentTransact> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			list = dao.getDocumentTransactListByDocIdAndStatus(docId,buildstatus);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	/**
	 * 根据DocId查参与者
	 * @param docId
	 * @return
	 */
	public List<String> getDocumentRightUsers (String docId) throws Exception{
		List<String> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			list = dao.getDocumentRightUsers(docId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 根据DocId查询
	 * @param docId
	 * @return
	 */
	public List<DocumentTransact> getDocumentTransactsByDocId (String docId) throws Exception{
		List<DocumentTransact> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			list = dao.getDocumentTransactsByDocId(docId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	
	
	/**
	 * For each user id, asks whether a record that is not deleted, not backed, and has this docId,
	 * docType and buildStatus exists. Example: users {"u1", "", "u2"}, where u1 and u2 both have
	 * records and HrCache names them A and B, gives "用户：A，B"; the empty id is skipped, and no
	 * matches give "". A null users array throws at users.length, and finally still closes the
	 * session.
	 */
	public String getDocumentTransactsCheckMessage (String docId,int docType,String[] users,int buildStatus) throws Exception{
		String result ="";
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			for(int i=0;i<users.length;++i){
				if(!"".equals(users[i])){
					boolean flag = dao.getDocumentTransactByDocIdAndUserIdForCheck(docId,docType,users[i],buildStatus);
					if(flag){
						if(!"".equals(result)){
							// A full-width comma goes before every name except the first one
							// added.
							result +="，";
						}
						// The name comes from HrCache; a user missing from the cache adds an empty
						// name.
						result+=(HrCache.getInstance().getUser(users[i])==null?"":HrCache.getInstance().getUser(users[i]).getFname());
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Every check in the loop shares this one session, closed once after the loop or after
			// the first exception.
			E3HibernateUtil.closeSession();
		}
		// The "用户：" prefix is added only when at least one name was collected, so callers can test
		// the result for emptiness.
		if(!"".equals(result)){
			result = "用户："+result;
		}
		return result;
	}
	
}
