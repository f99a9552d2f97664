package com.e3.model.document;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.manager.UploadDao;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;
import com.e3.orm.e3.DocumentTransact;
import com.e3.orm.e3.DocumentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Topic：公文发文代理类(事物处理类)
 */
public class DocumentSendProxy {

	public DocumentSendProxy() {
	}
	
	/**
	 * 保存公文
	 * @param documentSend
	 * @param userId
	 * @throws Exception
	 */
	public void saveDocumentSend(DocumentSend documentSend,String userId)throws Exception{
		// Both DAOs share this one transactional session, so the document row and its drafter
		// record commit or roll back together.
		Session session=E3HibernateUtil.getTransactSession();
		DocumentSendDao dao=new DocumentSendDao(session);
		DocumentTransactDao dao1=new DocumentTransactDao(session);
		try{
			DocumentSend  send = dao.getDocumentSend(documentSend.getFid());
			// The drafter record is looked up by document id, doctype 0 (send) and the calling
			// user before branching, so it is null for a new document and also when another user
			// saves an existing one.
			DocumentTransact  documentTransact = dao1.getDocumentTransactByDocIdAndDocTypeAndUserId(documentSend.getFid(), 0, userId);
			if(send!=null){
				// The stored builder overrides whatever the caller sent, so an edit can never
				// change who drafted the document.
				documentSend.setBuilder(send.getBuilder());
				dao.updateDocumentSend(documentSend);
				
				//更新文转中起草人对应的内容和附件
				if(documentTransact!=null){
					documentTransact.setContent(documentSend.getContent());
					documentTransact.setContentPath(documentSend.getContent2());
					dao1.updateDocumentTransact(documentTransact);
				}
			}else{
				dao.saveDocumentSend(documentSend);
				//记录文转中的数据
				documentTransact=new DocumentTransact();
				// A new document gets exactly one workflow record: a random UUID id, owned by the
				// saving user, with build status 1 marking the drafting step, and neither returned
				// nor deleted.
				documentTransact.setFid(UUID.randomUUID().toString());
				documentTransact.setBuildDate(new Date());
				documentTransact.setTransactor(userId);
				documentTransact.setBuildStatus(1);
				
				documentTransact.setContent(documentSend.getContent());
				documentTransact.setContentPath(documentSend.getContent2());
				documentTransact.setDocid(documentSend.getFid());
				documentTransact.setDoctype(0);
				documentTransact.setIsBack(false);
				documentTransact.setIsDel(false);
				
				dao1.saveDocumentTransact(documentTransact);
			}
			// Commit only after both writes have been queued; an exception in either jumps to the
			// rollback below.
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			// The exception is rethrown after rollback, so callers see the failure and nothing
			// from this call is persisted.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			// Runs on success and failure alike, so the session is never left open.
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 更新公文
	 * @param documentSend
	 * @param userId
	 * @throws Exception
	 */
	public void updateDocumentSend(DocumentSend documentSend,String userId)throws Exception{
		Session session=E3HibernateUtil.getTransactSession();
		DocumentSendDao dao=new DocumentSendDao(session);
		DocumentTransactDao dao1=new DocumentTransactDao(session);
		try{
			// Unlike saveDocumentSend, the incoming builder is written as-is, because no stored
			// copy is loaded first.
			dao.updateDocumentSend(documentSend);
			//更新文转中起草人对应的内容和附件
			DocumentTransact  documentTransact = dao1.getDocumentTransactByDocIdAndDocTypeAndUserId(documentSend.getFid(), 0, userId);
			// As in saveDocumentSend, a missing drafter record is tolerated here, and the
			// document update still commits.
			if(documentTransact!=null){
				documentTransact.setContent(documentSend.getContent());
				documentTransact.setContentPath(documentSend.getContent2());
				dao1.updateDocumentTransact(documentTransact);
			}
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 单独更新要发的公文
	 * @param documentSend
	 * @throws Exception
	 */
	public void updateDocumentSend(DocumentSend documentSend)throws Exception{
		// Touches only the document row; no workflow record is created or updated.
		Session session=E3HibernateUtil.getTransactSession();
		DocumentSendDao dao=new DocumentSendDao(session);
		try{
			dao.updateDocumentSend(documentSend);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 公文状态跃迁
	 * 
	 * @param documentSend
	 * @throws Exception
	 */
	public void transactDocumentSendToTargetStatus(DocumentSend documentSend,Map<String, Object> transactMap,String userId,String docId) throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		DocumentTransactDao dao1 = new DocumentTransactDao(session);
		try {
			// Whether the document already exists decides the whole path: a stored document goes
			// through the status branches below, and a missing one is treated as a first
			// submission from drafting (the else branch).
			DocumentSend dsend = dao.getDocumentSend(docId);
			//当前文转记录的id
			String transactId = (String)transactMap.get("fid");
			//处理人
			String[] userList = (String[])transactMap.get("users");
			//流转目标状态的
			int targetStatus = (Integer)transactMap.get("targetStatus");
			//草案-处理中
			if(dsend !=null){
				// Only the numbering branch (status 3) fills this value.
				String redhead = "";
				// The status checks below are separate ifs on one value, so at most one runs; any
				// other status commits without changes.
				if(targetStatus==2){
					//设置目标状态
					documentSend.setCurrentStatus(targetStatus);
					dao.updateDocumentSend(documentSend);
					//记录本次转交数据
					DocumentTransact documentTransact=null;
					// With no explicit record id, the caller's own doctype 0 record is used;
					// either lookup must find a record, because the code dereferences it next.
					if(transactId!=null&&!transactId.equals("")){
						documentTransact=dao1.getDocumentTransact(transactId);
					}else{
						documentTransact=dao1.getDocumentTransactByDocIdAndDocTypeAndUserId(docId, 0, userId);
					}
					// trimToEmpty turns a missing opinion into an empty string and strips
					// surrounding spaces, so the stored opinion is never null.
					documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
					documentTransact.setTransactDate(new Date());
					documentTransact.setContent(documentSend.getContent());
					documentTransact.setContentPath(documentSend.getContent2());
					documentTransact.setTransactStatus(targetStatus);
					dao1.updateDocumentTransact(documentTransact);
					//记录下一个人的待办
					DocumentTransact newDocumentTransact=new DocumentTransact();
					newDocumentTransact.setFid(UUID.randomUUID().toString());
					newDocumentTransact.setBuildDate(new Date());
					newDocumentTransact.setTransactor(userList[0]);
					newDocumentTransact.setBuildStatus(targetStatus);
					newDocumentTransact.setContent(documentSend.getContent());
					newDocumentTransact.setContentPath(documentSend.getContent2());
					newDocumentTransact.setDocid(documentSend.getFid());
					newDocumentTransact.setDoctype(0);
					newDocumentTransact.setIsBack(false);
					newDocumentTransact.setIsDel(false);
					dao1.saveDocumentTransact(newDocumentTransact);
				}
				//处理中----打回
				if(targetStatus==9){
					// The code treats index 0 of this list as the current handler's record and
					// index 1 as the previous handler's; with an empty list neither branch runs
					// and the document is left unchanged.
					List<DocumentTransact>  documentConstantList = dao1.getDocumentTransactsByDocIdForBack(documentSend.getFid());
					//打回给上一个处理人
					if(documentConstantList.size()>1){
						// The current record is closed as a forward step (status 2) and flagged as
						// returned, unless the check below turns it back into a draft.
						DocumentTransact  documentTransact1 = documentConstantList.get(0);
						documentTransact1.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
						documentTransact1.setTransactDate(new Date());
						documentTransact1.setContent(documentSend.getContent());
						documentTransact1.setContentPath(documentSend.getContent2());
						documentTransact1.setTransactStatus(2);
						documentTransact1.setIsBack(true);
						DocumentTransact  documentTransact2 = documentConstantList.get(1);
						documentTransact2.setIsBack(true);
						//上一个处理人是起草人时，公文回到起草状态
						if(documentTransact2.getBuildStatus()==1){
							documentSend.setCurrentStatus(1);
							documentTransact1.setTransactStatus(1);
						}
						dao.updateDocumentSend(documentSend);
						dao1.updateDocumentTransact(documentTransact1);
						dao1.updateDocumentTransact(documentTransact2);
						//记录直接打回的人的待办
						DocumentTransact newDocumentTransact=new DocumentTransact();
						newDocumentTransact.setFid(UUID.randomUUID().toString());
						newDocumentTransact.setBuildDate(new Date());
						newDocumentTransact.setTransactor(documentTransact2.getTransactor());
						newDocumentTransact.setBuildStatus(documentTransact2.getBuildStatus());
						newDocumentTransact.setContent(documentSend.getContent());
						newDocumentTransact.setContentPath(documentSend.getContent2());
						newDocumentTransact.setDocid(documentSend.getFid());
						newDocumentTransact.setDoctype(0);
						newDocumentTransact.setIsBack(false);
						newDocumentTransact.setIsDel(false);
						
						dao1.saveDocumentTransact(newDocumentTransact);
					}
					//只有一条记录时打回给起草人
					if(documentConstantList.size()==1){
						//设置目标状态
						documentSend.setCurrentStatus(1);
						// A single record means there is no earlier handler to return to, so the
						// document goes straight back to drafting (status 1).
						dao.updateDocumentSend(documentSend);
						DocumentTransact  documentTransact = documentConstantList.get(0);
						documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
						documentTransact.setTransactDate(new Date());
						documentTransact.setContent(documentSend.getContent());
						documentTransact.setContentPath(documentSend.getContent2());
						documentTransact.setTransactStatus(1);
						documentTransact.setIsBack(true);
						dao1.updateDocumentTransact(documentTransact);
						//记录打回起草人的待办
						DocumentTransact newDocumentTransact=new DocumentTransact();
						newDocumentTransact.setFid(UUID.randomUUID().toString());
						newDocumentTransact.setBuildDate(new Date());
						newDocumentTransact.setTransactor(documentSend.getBuilder());
						newDocumentTransact.setBuildStatus(1);
						newDocumentTransact.setContent(documentSend.getContent());
						newDocumentTransact.setContentPath(documentSend.getContent2());
						newDocumentTransact.setDocid(documentSend.getFid());
						newDocumentTransact.setDoctype(0);
						newDocumentTransact.setIsBack(false);
						newDocumentTransact.setIsDel(false);
						dao1.saveDocumentTransact(newDocumentTransact);
					}
				}
				//处理中-----编号
			    if(targetStatus == 3){
					// Numbering builds the red-header text from the document type's template and
					// puts it in front of the body.
					DocumentTypeDao typeDao = new DocumentTypeDao(session);
					//获取公文类型对象
					DocumentType  documentType= typeDao.getDocumentType(documentSend.getFtype()); 
					redhead = StringUtils.defaultString(documentType.getRedheadContent());
					// The number is the type's prefix, the "sno" text read from the sign content,
					// and the suffix; for example, prefix "A", sno "12" and suffix "B" give
					// "A12B".
					String sno = documentType.getRnPrefix()+DocumentUtil.getHtmlTextByKey("sno","text", documentSend.getSignContent())+documentType.getRnSuffix();	
					try{
						// Each "{文号}" placeholder in the red-header template is replaced with the
						// number just built.
						redhead = redhead.replace("{文号}", sno);
					}catch(Exception e){}

					documentSend.setCurrentStatus(targetStatus);
					
					//把红头设置到内容中
					documentSend.setContent(new StringBuilder(String.valueOf(redhead)).append(documentSend.getContent()).toString());
			    	dao.updateDocumentSend(documentSend);
			    	//记录待办
					DocumentTransact  documentTransact = dao1.getDocumentTransact(transactId);
					documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
					documentTransact.setTransactDate(new Date());
					documentTransact.setTransactStatus(targetStatus);
					documentTransact.setContent(documentSend.getContent());
					documentTransact.setContentPath(documentSend.getContent2());
					dao1.updateDocumentTransact(documentTransact);
			    }
				//办结
				if(targetStatus == 99){
					//设置目标状态
					documentSend.setCurrentStatus(targetStatus);
					//更新当前公文的状态
					dao.updateDocumentSend(documentSend);
					//记录待办
					DocumentTransact  documentTransact = dao1.getDocumentTransact(transactId);
					// Completion records only the opinion, date and status; the record's content
					// is left as it was.
					documentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
					documentTransact.setTransactDate(new Date());
					documentTransact.setTransactStatus(targetStatus);
				
					dao1.updateDocumentTransact(documentTransact);
				}
				//归档
				if(targetStatus == 4){
					//修改当前公文的状态字段
					dsend.setCurrentStatus(targetStatus);
					// Archiving works on the stored copy loaded at the start, not on the incoming
					// parameter, so unsaved edits in the parameter are not written.
					dao.updateDocumentSend(dsend);
					
					//生成一个新的 待发待办
					DocumentTransact  newDocumentTransact = new DocumentTransact();
					// The archiving step's record is created already finished: it has a transact
					// date and status 4, with build status 3 for the numbered step it came from.
					newDocumentTransact.setFid(UUID.randomUUID().toString());
					newDocumentTransact.setBuildDate(new Date());
					newDocumentTransact.setTransactDate(new Date());
					newDocumentTransact.setTransactor(userId);
					newDocumentTransact.setBuildStatus(3);
					newDocumentTransact.setContent(dsend.getContent());
					newDocumentTransact.setContentPath(dsend.getContent2());
					newDocumentTransact.setTransactStatus(4);
					newDocumentTransact.setDocid(dsend.getFid());
					newDocumentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
					newDocumentTransact.setDoctype(0);
					newDocumentTransact.setIsBack(false);
					newDocumentTransact.setIsDel(false);
					dao1.saveDocumentTransact(newDocumentTransact);

					//发送
					E3CommonDao<AccessoryBase> commonDao = new E3CommonDao<AccessoryBase>();
					List<AccessoryBase> accessorys = new ArrayList<AccessoryBase>();
					//获取要发送的公文的 附件
					UploadDao uploadDao = new UploadDao(session);
					// The attachment list is read once and reused for every recipient.
					accessorys = uploadDao.getAccessorys(dsend.getFid());
			    	for(String uid:userList){//处理接收单位的user
			    		/**
			    		 *	循环处理 公文的接收方
			    		 *  步骤：
			    		 *  1、生成接收公文
			    		 *  	1.1、生成公文
			    		 *      1.2、生成公文附件
			    		 *  2、生成接收公文待办
			    		 */
			    		//1、生成接收公文
			    		//		1.1、生成公文
			    		DocumentReceiveDao rDao = new DocumentReceiveDao(session);
			    		
			    		// The received document copies content, type and deletion flag from the
			    		// stored send document, and keeps its id and builder as the source links.
			    		DocumentReceive documentReceive = new DocumentReceive();
			    		String receiveId = UUID.randomUUID().toString();
			    		documentReceive.setFid(receiveId);
			    		documentReceive.setBuilder(uid);
			    		documentReceive.setBuildDate(new Date());
			    		documentReceive.setContent(dsend.getContent());
			    		documentReceive.setContent1(dsend.getContent1());
			    		documentReceive.setContent2(dsend.getContent2());
			    		documentReceive.setContentType(dsend.getContentType());
			    		documentReceive.setDocFrom(dsend.getFid());
			    		documentReceive.setDocFromUser(dsend.getBuilder());
			    		documentReceive.setFname(dsend.getFname());
			    		documentReceive.setHasAccessory(dsend.getHasAccessory());
			    		documentReceive.setFtype(dsend.getFtype());
			    		documentReceive.setIsDel(dsend.getIsDel());
			    		
			    		rDao.saveDocumentReceive(documentReceive);
			    		
			    		//		1.2、生成公文附件		
			    		for(AccessoryBase accessory:accessorys){
			    			// Each copy points at the same stored file path and names; only the
			    			// row is new, tied to the received document through relateId.
			    			AccessoryBase newAccessory = new AccessoryBase();
			    			newAccessory.setFid(UUID.randomUUID().toString());
			    			newAccessory.setRelateId(receiveId);
			    			newAccessory.setFilePath(accessory.getFilePath());
			    			newAccessory.setLogicName(accessory.getLogicName());
			    			newAccessory.setRealName(accessory.getRealName());
			    			newAccessory.setSuffix(accessory.getSuffix());
			    			newAccessory.setFsize(accessory.getFsize());
			    			newAccessory.setIsDel(false);
			    			newAccessory.setContent(accessory.getContent());
			    			
			    			commonDao.saveObjectForTranscation(newAccessory, session);
			    		}
			    		
			    		//2、生成接收公文待办
			    		DocumentTransact  d = new DocumentTransact();
			    		d.setFid(UUID.randomUUID().toString());
			    		d.setBuildDate(new Date());
			    		d.setTransactor(uid);
			    		d.setBuildStatus(1);
			    		
			    		d.setContent(documentReceive.getContent());
			    		d.setContentPath(documentReceive.getContent2());
			    		d.setDocid(documentReceive.getFid());
			    		d.setDoctype(1);
			    		d.setIsDel(false);
			    		d.setIsBack(false);
			    		
			    		dao1.saveDocumentTransact(d);
			    	}
				}

			}else{
				//传过来的是起草环节
				//保存数据
				documentSend.setCurrentStatus(targetStatus);
				// On first submission the caller becomes the builder, and the document is saved
				// with the requested status instead of going through the branches above.
				documentSend.setBuilder(userId);
				documentSend.setBuildDate(new Date());
				documentSend.setArchive(false);
				dao.saveDocumentSend(documentSend);
				//记录下一个人的待办
				DocumentTransact newDocumentTransact=new DocumentTransact();
				newDocumentTransact.setFid(UUID.randomUUID().toString());
				newDocumentTransact.setBuildDate(new Date());
				newDocumentTransact.setTransactor(userList[0]);
				newDocumentTransact.setOpinion(StringUtils.trimToEmpty((String)transactMap.get("opinion")));
				newDocumentTransact.setBuildStatus(2);
				newDocumentTransact.setContent(documentSend.getContent());
				newDocumentTransact.setContentPath(documentSend.getContent2());
				newDocumentTransact.setDocid(documentSend.getFid());
				newDocumentTransact.setDoctype(0);
				newDocumentTransact.setIsBack(false);
				newDocumentTransact.setIsDel(false);
				dao1.saveDocumentTransact(newDocumentTransact);
			}
			// All writes from whichever branch ran commit together here, including every recipient
			// copy when archiving.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 删除公文
	 * 
	 * @param fid
	 *            公文ID
	 * @throws Exception
	 */
	public void deleteDocumentSend(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try {
			dao.deleteDocumentSend(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 获取公文
	 * 
	 * @param fid
	 * @return DocumentSend
	 * @throws Exception
	 */
	public  DocumentSend getDocumentSend(String fid)throws Exception {
		DocumentSend documentSend = null;
		// Read methods use a non-transactional session and only close it; the rethrow in catch
		// adds nothing beyond that.
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			documentSend = dao.getDocumentSend(fid);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		// Null when no document has that id.
		return documentSend;
	}
	
	/**
	 * 获取公文列表
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param map
	 * @return List<DocumentSend>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public  List<DocumentSend> getDocumentSendList(int startRow,String sortName, String sortType,Map<String,Object> map) throws Exception {
		List<DocumentSend> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			list = dao.getDocumentSendList(startRow,sortName,sortType,map);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		return list;
	}
	
	/**
	 * 获取公文数量
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param map
	 * @return int
	 * @throws Exception
	 */
	public  int getDocumentSendListCount(int startRow,String sortName, String sortType,Map<String,Object> map) throws Exception {
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			count = dao.getDocumentSendListCount(startRow,sortName, sortType,map);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		return count;
	}
	
	/**
	 * 根据多个参数 查询起草的公文
	 * 
	 * @return List<DocumentSend>
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<DocumentSend> getInitorList(int startRow,String sortName,String sortType,String userId, int type,Map<String,Object> params) throws Exception {
		List<DocumentSend> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			list = dao.getInitorList(startRow,sortName,sortType,userId,type,params);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		return list;
	}
	
	/**
	 * 得到记录条数
	 * 
	 * @return int
	 * @throws Exception
	 */
	public int getInitorListCount(int startRow,String sortName,String sortType,String userId, int type,Map<String,Object> params) throws Exception {
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			count= dao.getInitorListCount(startRow,sortName,sortType,userId,type,params);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		return count;
	}
	
	/**
	 * 待办的列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List<DocumentSend> getTransactList(int startRow,String sortName, String sortType,String userId, int type,Map<String,Object> params) throws Exception {
		List<DocumentSend> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			list = dao.getTransactList(startRow,sortName,sortType,userId, type,params);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		return list;
	}
	
	/**
	 * 待办的列表 数量
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getTransactListCount(int startRow,String sortName,String sortType,String userId, int type,Map<String,Object> params) throws Exception {
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		try{
			count= dao.getTransactListCount(startRow,sortName,sortType,userId,type,params);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession(); 
		}
		return count;
	}
	
	/**
	 * 获取已发公文
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param userId
	 * @param type
	 * @param params
	 * @return List<DocumentSend>
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public List<DocumentSend> getSendList(int startRow, String sortName, String sortType,String userId, int type,Map<String,Object> params) throws Exception{
		List<DocumentSend> list = null;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		
		try {
			list = dao.getSendList(startRow,sortName,sortType,userId,type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}		
		return list;
	}
	
	/**
	 * 获取已发公文的数量
	 * 
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @param userId
	 * @param type
	 * @param params
	 * @return int
	 * @throws Exception 
	 */
	public int getSendListCount(int startRow, String sortName, String sortType,String userId, int type,Map<String,Object> params) throws Exception{
		int count = 0;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		
		try {
			count= dao.getSendListCount(startRow,sortName,sortType,userId,type,params);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}		
		return count;
	}
	
	/**
	 * 根据公文类型查找数量
	 * @param typeName
	 * @return
	 * @throws Exception
	 */
	public int getCountByDocType(String typeName)throws Exception{
		int count=0;
		Session session = E3HibernateUtil.getSession();
		DocumentSendDao dao = new DocumentSendDao(session);
		
		try {
			count= dao.getCountByDocType(typeName);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}		
		return count;
		
	}
	
	/**
	 * 根据发文ID获取收文列表，并设置各收文的接收日期
	 * @param sendId
	 * @return List<DocumentReceive>
	 * @throws Exception
	 */
	public List<DocumentReceive> getDocumentReceiveBySendId(String sendId)throws Exception{
		Session session = E3HibernateUtil.getSession();		
		DocumentReceiveDao dao = new DocumentReceiveDao(session);
		DocumentTransactDao dao1 = new DocumentTransactDao(session);
		
		try{
			//获取收文列表
			List<DocumentReceive> documentReceives =dao.getDocumentReceiveBySendId(sendId);
			for (DocumentReceive documentReceive : documentReceives) {
				//获取对应文转数据
				List<DocumentTransact>  documentTransacts=dao1.getDocumentTransactForSendReceive(documentReceive.getFid());
				// A received document without any workflow record throws, which fails the whole
				// list rather than skipping that entry.
				if(documentTransacts==null||documentTransacts.size()==0){
					throw new Exception("公文发文迁移到公文收文的数据错误");
				}
				// Only the first record is used, and its transact date becomes the receive date.
				DocumentTransact  documentTransact=documentTransacts.get(0);
				documentReceive.setReceiveDate(documentTransact.getTransactDate());
			}
			return documentReceives;
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Only creates an instance; it touches no session or data.
	 */
	public static void main(String[] args){
		new DocumentSendProxy();
	}
}
