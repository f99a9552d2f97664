/*
 * Wraps DocumentReceiveDao, DocumentTransactDao and DocumentTypeDao calls in Hibernate session
 * handling, so each public method is one unit of work. Write methods open a session with
 * E3HibernateUtil.getTransactSession, run their DAO calls, commit, and on any exception print it,
 * roll back and rethrow; the finally block closes the session in every case. Read methods open a
 * plain session, run one query and close it. The main workflow is
 * transactDocumentReceiveToTargetStatus: it moves a received document through statuses 2 to 6,
 * closes the acting user's DocumentTransact row and creates new rows for the next handlers. Each
 * DocumentTransact built here gets doc type 1 and a copy of the document's content and content
 * path.
 */
package com.e3.model.document;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentTransact;
import com.e3.orm.e3.DocumentType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Has no fields. Every method builds its own DAOs on the session it opens, so nothing carries over
 * between calls.
 */
public class DocumentReceiveProxy {

	
	/**
	 * Delegates to a new E3CommonDao and skips the session, commit and rollback handling that the
	 * other write methods use.
	 */
	public void updateObject(Object obj) throws Exception{
		E3CommonDao commonDao = new E3CommonDao();
		commonDao.updateObject(obj);
	}
	/**
	 * Delegates to E3CommonDao in the same way, with no session handling of its own.
	 */
	public Object getObjectById(Class clazz,Serializable id) throws Exception{
		E3CommonDao commonDao = new E3CommonDao();
		return commonDao.getObjectById(clazz, id);
	}
	/**
	 * 保存、修改公文
	 * @param documentReceive
	 * @param userId
	 * @throws Exception
	 */
	public void saveDocumentReceive(DocumentReceive documentReceive,String userId)  throws Exception{
		// The document lookup and the transact lookup both use documentReceive's fid, so the
		// caller must set fid before calling. Both DAOs share one session, which lets the commit
		// or rollback cover the document and the transact together.
		Session session = E3HibernateUtil.getTransactSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		DocumentTransactDao dao1 = new DocumentTransactDao(session);
		try {
			DocumentReceive send = dao.getDocumentReceive(documentReceive.getFid());
			DocumentTransact documentTransact = dao1.getDocumentTransactByDocIdAndDocTypeAndUserId(documentReceive.getFid(), 1, userId);
			// The status is reset to 1 only when this user has no doc type 1 transact yet. When
			// the same user saves again, whatever currentStatus the caller put on the object is
			// kept.
			if( documentTransact == null ){
				documentReceive.setCurrentStatus(1);//创建
			}
			// Chooses update or insert by whether a row with this fid already exists.
			if( send != null ){
				dao.updateDocumentReceive(documentReceive);
			}else{
				dao.saveDocumentReceive(documentReceive);
			}
			// On this user's first save, a transact row is created with buildStatus 1. On later
			// saves only the existing row's content and content path are refreshed.
			if( documentTransact == null ){
				documentTransact = new DocumentTransact();
				documentTransact.setFid(UUID.randomUUID().toString());
				documentTransact.setBuildDate(new Date());
				documentTransact.setTransactor(userId);
				documentTransact.setBuildStatus(1);//创建
				documentTransact.setContent(documentReceive.getContent());
				// content2 is stored as the transact's content path, both here and everywhere else
				// in this class.
				documentTransact.setContentPath(documentReceive.getContent2());
				documentTransact.setDocid(documentReceive.getFid());
				documentTransact.setDoctype(1);
				documentTransact.setIsBack(false);
				documentTransact.setIsDel(false);
				dao1.saveDocumentTransact(documentTransact);
			}else{
				documentTransact.setContent(documentReceive.getContent());
				documentTransact.setContentPath(documentReceive.getContent2());
				dao1.updateDocumentTransact(documentTransact);
			}
			// The commit runs only after the document and the transact are both written, so a
			// failure in either one rolls back both.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// The rollback runs before the rethrow, so the caller still receives the original
			// exception.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 多人转处理
	 * @param transacts
	 * @throws Exception
	 */
	public void saveDocumentTransact(List<DocumentTransact> transacts) throws Exception {
		// Rows are saved exactly as given; unlike the other methods, nothing fills in ids, dates
		// or flags here. All saves share one transaction, so one failure undoes the earlier saves.
		// An empty list commits nothing.
		Session session = E3HibernateUtil.getTransactSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			for( DocumentTransact act : transacts ){
				dao.saveDocumentTransact(act);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 保存、修改公文
	 * @param documentReceive
	 * @param userId
	 * @throws Exception
	 */
	public void updateDocumentReceive(DocumentReceive documentReceive,String userId)  throws Exception{
		// Unlike saveDocumentReceive, this never inserts the document and never changes its
		// status.
		Session session = E3HibernateUtil.getTransactSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		DocumentTransactDao dao1 = new DocumentTransactDao(session);
		try {
			dao.updateDocumentReceive(documentReceive);
			// Only a doc type 1 transact for this user is synced with the new content. When none
			// exists, only the document is updated.
			DocumentTransact documentTransact = dao1.getDocumentTransactByDocIdAndDocTypeAndUserId(documentReceive.getFid(),1,userId);
			if( documentTransact != null ){
				documentTransact.setContent(documentReceive.getContent());
				documentTransact.setContentPath(documentReceive.getContent2());
				dao1.updateDocumentTransact(documentTransact);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 修改公文
	 * @param documentReceive
	 * @throws Exception
	 */
	public void updateDocumentReceive(DocumentReceive documentReceive)  throws Exception{
		// Every DocumentTransact row is left untouched, so their content copies keep the earlier
		// text.
		Session session = E3HibernateUtil.getTransactSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			dao.updateDocumentReceive(documentReceive);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 将 DocumentReceive 转为目标状态
	 * @param documentReceive
	 * @param transactMap 处理信息
	 * @param userId 当前操作者Id
	 * @param docId DocumentReceive Id
	 * @throws Exception
	 */
	public void transactDocumentReceiveToTargetStatus(DocumentReceive documentReceive,Map<String,Object> transactMap,String userId,String docId) throws Exception{
		// transactMap is read for "fid" (the acting transact's id), "users" (String[]),
		// "targetStatus" (Integer) and "opinion". Each status is handled in its own if block. Any
		// other value falls through to the commit without changing anything.
		Session session = E3HibernateUtil.getTransactSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		DocumentTransactDao dao1 = new DocumentTransactDao(session);
		try{
			// Statuses 3 to 5 read and write this stored row, not the documentReceive argument, so
			// for them the argument's content is ignored.
			DocumentReceive dsend = dao.getDocumentReceive(docId);
			String transactId = (String)transactMap.get("fid");
			String[] userList = (String[])transactMap.get("users");
			// Unboxing the Integer throws when the key is missing; the catch then rolls back.
			int targetStatus = (Integer)transactMap.get("targetStatus");
			/**起草*/
			if( targetStatus == 2){
				String redhead = "";
				// The red head is applied when the document is new or its docFrom is blank after
				// trimming.
				if( dsend == null || StringUtils.trimToEmpty(dsend.getDocFrom()).equals("") ){
					DocumentTypeDao typeDao = new DocumentTypeDao(session);
					DocumentType documentType = typeDao.getDocumentType(documentReceive.getFtype());
					/**套入红头**/
					redhead = StringUtils.trimToEmpty(documentType.getRedheadContent());
					// The document number is built as prefix + sno text + suffix. For example, a
					// prefix of "R-", an sno value of "7" and a suffix of "/X" give "R-7/X".
					String sno = new StringBuilder().append(documentType.getRnPrefix()).append(DocumentUtil.getHtmlTextByKey("sno","text",documentReceive.getSignContent())).append(documentType.getRnSuffix()).toString();
					// String.replace substitutes every occurrence of the placeholder. The result
					// is then prepended to whatever content the caller passed.
					redhead = redhead.replace("{文号}",sno);
					documentReceive.setContent(new StringBuilder().append(redhead).append(documentReceive.getContent()).toString());
				}
				// For an existing document, the status and (when docFrom is set) the receive date
				// are updated, and the acting transact is closed with the opinion and a transact
				// date.
				if( dsend != null ){
					documentReceive.setCurrentStatus(targetStatus);
					if( !StringUtils.trimToEmpty(dsend.getDocFrom()).equals("") ){
						documentReceive.setReceiveDate(new Date());
					}
					dao.updateDocumentReceive(documentReceive);
					DocumentTransact documentTransact = null;
					// An explicit transact id wins. Without one, this user's doc type 1 row for
					// docId is used.
					if( transactId != null && !transactId.equals("")){
						documentTransact = dao1.getDocumentTransact(transactId);
					}else{
						documentTransact = dao1.getDocumentTransactByDocIdAndDocTypeAndUserId(docId,1,userId);
					}
					// trimToEmpty turns a missing opinion into an empty string rather than null.
					documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
					documentTransact.setTransactDate(new Date());
					documentTransact.setContent(documentReceive.getContent());
					documentTransact.setContentPath(documentReceive.getContent2());
					documentTransact.setTransactStatus(targetStatus);
					dao1.updateDocumentTransact(documentTransact);
				}else{
					// For a new document, the builder, build date and archive flag are set before
					// insert. No earlier transact exists to close.
					documentReceive.setCurrentStatus(targetStatus);
					documentReceive.setBuilder(userId);
					documentReceive.setBuildDate(new Date());
					documentReceive.setArchive(false);
					dao.saveDocumentReceive(documentReceive);
				}
				// In both cases a fresh transact with buildStatus 2 is added for the same user.
				// After a draft on an existing document, the user therefore has the closed row
				// plus this new one.
				DocumentTransact documentTransact = new DocumentTransact();
				documentTransact.setFid(UUID.randomUUID().toString());
				documentTransact.setBuildDate(new Date());
				documentTransact.setTransactor(userId);
				documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
				documentTransact.setBuildStatus(targetStatus);
				documentTransact.setContent(documentReceive.getContent());
				documentTransact.setContentPath(documentReceive.getContent2());
				// The fid comes from documentReceive, while the lookups above use docId. Both must
				// name the same document for this row to attach to the updated one.
				documentTransact.setDocid(documentReceive.getFid());
				documentTransact.setDoctype(1);
				documentTransact.setIsBack(false);
				documentTransact.setIsDel(false);
				dao1.saveDocumentTransact(documentTransact);
			}
			/**多人转处理*/
			if( targetStatus == 3 ){
				// Multi-user handling: the document goes to 3, the caller's transact is closed,
				// and one new transact is added per listed user. For example, users {"u1","u2"}
				// add two rows. Duplicate ids add duplicate rows, and an empty array adds none but
				// still sets status 3.
				dsend.setCurrentStatus(targetStatus);
				dao.updateDocumentReceive(dsend);
				DocumentTransact documentTransact = dao1.getDocumentTransact(transactId);
				documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
				documentTransact.setTransactDate(new Date());
				documentTransact.setTransactStatus(targetStatus);
				dao1.updateDocumentTransact(documentTransact);
				for( String uid : userList ){
					DocumentTransact newDocumentTransact = new DocumentTransact();
					newDocumentTransact.setFid(java.util.UUID.randomUUID().toString());
					newDocumentTransact.setBuildDate(new Date());
					newDocumentTransact.setTransactor(uid);
					newDocumentTransact.setBuildStatus(targetStatus);
					// The content snapshot comes from the stored document, not from the argument.
					newDocumentTransact.setContent(dsend.getContent());
					newDocumentTransact.setContentPath(dsend.getContent2());
					newDocumentTransact.setDocid(dsend.getFid());
					newDocumentTransact.setDoctype(1);
					newDocumentTransact.setIsDel(false);
					newDocumentTransact.setIsBack(false);
					dao1.saveDocumentTransact(newDocumentTransact);
				}
			}
			/**多人阅办*/
			if( targetStatus == 4 ){
				// isLastOne stays true only when the doc type 1 query for docId returns zero or
				// one rows.
				boolean isLastOne = true;
				List<DocumentTransact> reList = dao1.getDocumentTransactByDocIdAndDocType(docId, 1);
				if( reList.size() > 1 ){
					isLastOne = false;
				}
				// Only the last reader moves the document to 4 and creates a new transact assigned
				// to the document's builder.
				if( isLastOne ){
					dsend.setCurrentStatus(targetStatus);
					DocumentTransact newDocumentTransact = new DocumentTransact();
					newDocumentTransact.setFid(java.util.UUID.randomUUID().toString());
					newDocumentTransact.setBuildDate(new Date());
					newDocumentTransact.setTransactor(dsend.getBuilder());
					newDocumentTransact.setBuildStatus(targetStatus);
					newDocumentTransact.setContent(dsend.getContent());
					newDocumentTransact.setContentPath(dsend.getContent2());
					newDocumentTransact.setDocid(dsend.getFid());
					newDocumentTransact.setDoctype(1);
					newDocumentTransact.setIsDel(false);
					newDocumentTransact.setIsBack(false);
					dao1.saveDocumentTransact(newDocumentTransact);
				}
				// The document is written even when it is not the last reader's turn, which leaves
				// its status as loaded.
				dao.updateDocumentReceive(dsend);
				DocumentTransact documentTransact = dao1.getDocumentTransact(transactId);
				documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
				documentTransact.setTransactDate(new Date());
				// The transact records the document's status, not targetStatus. For example, with
				// three rows returned and the document at 3, the transact gets 3.
				documentTransact.setTransactStatus(dsend.getCurrentStatus());
				dao1.updateDocumentTransact(documentTransact);
			}
			/**分发*/
			if( targetStatus == 5 ){
				// Only the first distribution moves the document to 5 and closes the caller's
				// transact. Once the document is already at 5, a call only adds rows for the
				// listed users and leaves the caller's row untouched.
				if( dsend.getCurrentStatus() != 5 ){
					dsend.setCurrentStatus(targetStatus);
					dao.updateDocumentReceive(dsend);
					DocumentTransact documentTransact = dao1.getDocumentTransact(transactId);
					documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
					documentTransact.setTransactDate(new Date());
					documentTransact.setTransactStatus(dsend.getCurrentStatus());
					dao1.updateDocumentTransact(documentTransact);
				}
				// Each listed user gets a transact with buildStatus 5 and the stored content.
				for( String uid : userList ){	
					DocumentTransact newDocumentTransact = new DocumentTransact();
					newDocumentTransact.setFid(java.util.UUID.randomUUID().toString());
					newDocumentTransact.setBuildDate(new Date());
					newDocumentTransact.setTransactor(uid);
					newDocumentTransact.setBuildStatus(targetStatus);
					newDocumentTransact.setContent(dsend.getContent());
					newDocumentTransact.setContentPath(dsend.getContent2());
					newDocumentTransact.setDocid(dsend.getFid());
					newDocumentTransact.setDoctype(1);
					newDocumentTransact.setIsDel(false);
					newDocumentTransact.setIsBack(false);
					dao1.saveDocumentTransact(newDocumentTransact);
				}
			}
			/**签收*/
			if( targetStatus == 6 ){
				// Signing for receipt updates only the transact's date and status. The document's
				// status and the opinion are not touched.
				DocumentTransact documentTransact = dao1.getDocumentTransact(transactId);
				documentTransact.setTransactDate(new Date());
				documentTransact.setTransactStatus(targetStatus);
				dao1.updateDocumentTransact(documentTransact);
			}
			// A single commit covers whichever branch ran.
			E3HibernateUtil.commitTransaction();
		}catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除公文
	 * @param fid
	 * @throws Exception
	 */
	public void deleteDocumentReceive(String fid) throws Exception{
		// Removes the document through DocumentReceiveDao by fid, inside its own transaction.
		Session session = E3HibernateUtil.getTransactSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			dao.deleteDocumentReceive(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}


	/**
	 * 获取公文信息
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public DocumentReceive getDocumentReceive(String fid) throws Exception{
		// Uses getSession instead of getTransactSession, so nothing is committed or rolled back.
		// The catch only rethrows, and the session is closed whether the query succeeds or not.
		// The other read methods below follow the same pattern.
		DocumentReceive documentReceive = null;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			documentReceive = dao.getDocumentReceive(fid);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return documentReceive;
	}

	/**
	 * 获取文档列表
	 * @return
	 * @throws Exception
	 */
	public List<DocumentReceive> getDocumentReceiveList(int startRow,String sortName,String sortType,Map<String,Object> map) throws Exception{
		// Sorting, paging and filtering are all decided by the DAO from these arguments.
		List<DocumentReceive> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			list = dao.getDocumentReceiveList(startRow, sortName, sortType,map);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 获取文档数量
	 * @return
	 * @throws Exception
	 */
	public int getDocumentReceiveListCount(int startRow,String sortName,String sortType,Map<String,Object> map)  throws Exception{
		// Takes the same arguments as the list query, so a caller can pass one set of paging and
		// filter values to both.
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			count = dao.getDocumentReceiveListCount(startRow, sortName, sortType,map);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}
	
	

	
	/**
	 * 获取发起公文列表
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public List<DocumentReceive> getInitorList(int startRow,String sortName,String sortType,String userId,int type,Map<String,Object> params) throws Exception{
		// The user id and type are passed through unchanged to the DAO's initiator query.
		List<DocumentReceive> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			list = dao.getInitorList(startRow, sortName, sortType, userId, type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 获取发起公文数量
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public int getInitorListCount(int startRow,String sortName,String sortType,String userId,int type, Map<String,Object> params)  throws Exception{
		// Count counterpart of getInitorList, with the same arguments.
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			count = dao.getInitorListCount(startRow, sortName, sortType, userId, type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}
	
	
	
	/**
	 * 获取待转处理的公文列表
	 * @param type 类型
	 * @return
	 * @throws Exception
	 */
	public List<DocumentReceive> getTransactList(int startRow,String sortName,String sortType,String userId,int type,Map<String,Object> params) throws Exception{
		// Returns documents from the DAO's pending-transact query for the given user and type.
		List<DocumentReceive> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			list = dao.getTransactList(startRow, sortName, sortType, userId, type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * Unlike the other reads, this returns DocumentTransact rows through DocumentTransactDao.
	 */
	public List<DocumentTransact> getDocumentTransacts(String fid,String userId, int type,int buildStatus, String docId) throws Exception{
		List<DocumentTransact> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentTransactDao dao = new DocumentTransactDao(session);
		try {
			list = dao.getDocumentTransacts(fid, userId, type, buildStatus, docId);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 获取待转处理的数量
	 * @param type 类型
	 * @param userId 用户Id
	 * @return
	 * @throws Exception
	 */
	public int getTransactListCount(int startRow,String sortName,String sortType,String userId,int type, Map<String,Object> params)  throws Exception{
		// Count counterpart of getTransactList, with the same arguments.
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			count = dao.getTransactListCount(startRow, sortName, sortType, userId,type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}
	
	/**
	 * 获取已转处理的公文列表
	 * @param type 类型
	 * @param userId 用户Id
	 * @return
	 * @throws Exception
	 */
	public List<DocumentReceive> getSendList(int startRow,String sortName,String sortType,String userId,int type,Map<String,Object> params) throws Exception{
		// Returns documents from the DAO's sent-list query for the user and type.
		List<DocumentReceive> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			list = dao.getSendList(startRow, sortName, sortType, userId, type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 获取已转处理的数量
	 * @param type 类型
	 * @param userId 用户Id
	 * @return
	 * @throws Exception
	 */
	public int getSendListCount(int startRow,String sortName,String sortType,String userId,int type,Map<String,Object> params)  throws Exception{
		// Count counterpart of getSendList.
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			count = dao.getSendListCount(startRow, sortName, sortType, userId, type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}

	
	/**
	 * 获取待阅公文列表
	 * @param type
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<DocumentReceive> getReadList(int startRow,String sortName,String sortType,String userId,int type,Map<String,Object> params) throws Exception{
		// Returns documents from the DAO's read-list query for the user and type.
		List<DocumentReceive> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			list = dao.getReadList(startRow, sortName, sortType, userId, type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return list;
	}


	/**
	 * 获取待阅数量
	 * @param type
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public int getReadListCount(int startRow,String sortName,String sortType,String userId,int type,Map<String,Object> params)  throws Exception{
		// Count counterpart of getReadList, with the same arguments.
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			count = dao.getReadListCount(startRow, sortName, sortType, userId,type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}
	

	/**
	 * 根据公文类型获取此类型的记录数
	 * @param typeName
	 * @return
	 * @throws Exception
	 */
	public int getCountByDocType(String typeName) throws Exception{
		// The count is matched by type name, not by type id.
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		try {
			count = dao.getCountByDocType(typeName);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}
}
