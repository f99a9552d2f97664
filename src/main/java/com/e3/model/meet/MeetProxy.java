/*
 * Serves meetings, meeting rooms, meeting minutes (reports) and their recipient, task and attendee
 * rows, and builds the notifications sent about them. Each lookup takes the current Hibernate
 * session from E3HibernateUtil, hands it to a MeetDao and closes it in a finally block. Writes
 * that span several tables delete the old dependent rows and write the new ones inside one
 * transaction, which is rolled back and rethrown on failure. Notification methods fill
 * AttentionBase records and pass them to AttentionProxy; several first load the meeting through
 * getMeetBaseById, which opens and closes its own session. Each record gets a fresh UUID, the
 * current time and a memo of the sender's name from HrCache plus up to 200 characters of the
 * content as plain text.
 */
package com.e3.model.meet;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.FileSelectDao;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetJoinUsers;
import com.e3.orm.e3.MeetReportBase;
import com.e3.orm.e3.MeetReportSendUsers;
import com.e3.orm.e3.MeetReportTask;
import com.e3.orm.e3.MeetRoomBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Has no fields, so no call depends on earlier calls on the same instance. The methods are linked
 * only through the static E3HibernateUtil session and transaction calls they make, and through
 * getMeetBaseById, which several notification methods use to read the meeting they describe.
 */
public class MeetProxy {
	
	
	/**
	 * 根据会议名称查询会议室
	 * @param fid
	 * @param findex
	 * @param fname
	 * @return
	 * @throws Exception
	 */
	public String checkRepeatRoom(String fid,String findex,String fname) throws Exception{
		
		// The session is taken inside the try, so the finally closes it whether the dao returns or
		// throws; the dao's string is passed back untouched.
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			return dao.checkRepeatRoom(fid, findex,fname);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 取分管领导的会议
	 * 
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMySectionMeetBase(String userId,String searchName,String startTime,String endTime)throws Exception{
		// The empty list is only a starting value that the dao's result replaces; if the dao
		// throws, the exception propagates after the finally closes the session, so an error never
		// shows up as an empty list.
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMySectionMeetBase(userId, searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 回复会议纪要，通知会议发起人
	 * @param content
	 * @param userId
	 * @param meetId
	 * @param reportId
	 * @param isSendSms
	 * @throws Exception
	 */
	public void replyReportSendAttention(String content,String userId,String meetId,String reportId,Boolean isSendSms) throws Exception{
		// Builds one notification to the meeting's builder when someone replies to the minutes,
		// then sends it through AttentionProxy's single-object send.
		AttentionProxy attentionProxy=new AttentionProxy();
		// The meeting must exist: getMeetBaseById returns null unless exactly one row matches, and
		// the lines below read fields of the result directly.
		MeetBase meetBase = this.getMeetBaseById(meetId);
		AttentionBase attention=new AttentionBase();
		attention.setFid(UUID.randomUUID().toString());
		attention.setSenddate(new Date());
		// The recipient is the meeting's builder and the sender is the replying user, the reverse
		// of reportSendAttention.
		attention.setUserid(meetBase.getBuildUserId());
		attention.setSenderid(userId);
		String memo="";
		// Null, empty or whitespace-only content gets a fixed text; otherwise the HTML is reduced
		// to text and cut to 200 characters, e.g. a 500-character reply shows characters 0 to 199,
		// while a 50-character one shows in full because StringUtils.substring clamps the end
		// index.
		if(StringUtils.isBlank(content)){
			memo=HrCache.getInstance().getUser(userId).getFname()+"回复了您的会议纪要，无回复内容！";
		}else{
			memo=HrCache.getInstance().getUser(userId).getFname()+"回复了您的会议纪要，回复内容为："+StringUtils.substring(CommonUtils.getHtmlToText(content), 0, 200);
		}
		
		attention.setMemo(memo);
		attention.setIsSendSms(isSendSms);
		// The memo holds the short preview while content keeps the full original HTML.
		attention.setContent(content);
		// Each notification kind here sets its own type code; this path uses 24 and links the
		// notification to the report id rather than the meeting id.
		attention.setMessagetype("24");
		attention.setTitle("纪要批复："+meetBase.getFname());
		attention.setRelativeId(reportId);
		String url = "";
		// Every notification built in this class carries an empty URL.
		attention.setUrl(url);
		attentionProxy.sendAttention(attention);
	}
	
	/**
	 * 会议经理给与会人员发送消息
	 * @param meetReportSendUsersSet
	 * @param content
	 * @param isSendSms
	 * @throws Exception
	 */
	public void reportSendAttention(List<MeetReportSendUsers> meetReportSendUsersSet,String content,Boolean isSendSms) throws Exception{
		// Builds one notification for each minutes recipient, all sent by the meeting's master,
		// and sends them as one batch.
		AttentionProxy attentionProxy=new AttentionProxy();
		List<AttentionBase> attentions=new ArrayList<AttentionBase>();
		// The meeting is read from the first element only, so the list must be non-empty (next()
		// throws NoSuchElementException on an empty one), and every element is treated as
		// belonging to that meeting.
		MeetBase meetBase = this.getMeetBaseById(meetReportSendUsersSet.iterator().next().getMeetId());
		AttentionBase attention=null;
		for(MeetReportSendUsers meetReportSendUsers:meetReportSendUsersSet){
			attention=new AttentionBase();
			attention.setFid(UUID.randomUUID().toString());
			attention.setSenddate(new Date());
			attention.setUserid(meetReportSendUsers.getUserId());
			// The sender and the name prefix both come from the meeting's master, not from the
			// recipient row; the HrCache lookup runs again for each element.
			attention.setSenderid(meetBase.getMasterId());
			String memo="";
			if(StringUtils.isBlank(content)){
				memo=HrCache.getInstance().getUser(meetBase.getMasterId()).getFname()+"向您提交了会议纪要，无纪要内容！";
			}else{
				memo=HrCache.getInstance().getUser(meetBase.getMasterId()).getFname()+"向您提交了会议纪要，纪要内容为："+StringUtils.substring(CommonUtils.getHtmlToText(content), 0, 200);
			}
			
			attention.setIsSendSms(isSendSms);
			attention.setMemo(memo);
			attention.setContent(content);
			attention.setMessagetype("18");
			attention.setTitle("会议纪要："+meetBase.getFname());
			// The relative id is the recipient row's own fid, so each notification points at that
			// recipient's row.
			attention.setRelativeId(meetReportSendUsers.getFid());
			String url = "";
			attention.setUrl(url);
			attentions.add(attention);
		}
		// Nothing is sent until the loop has built every notification.
		attentionProxy.sendAttention(attentions);
	}
	
	
	/**
	 * 给制定的人员发送消息通知
	 * @param reportBase
	 * @throws Exception
	 */
	public void sendAttention(MeetReportBase reportBase,Boolean isSendSms,String userId,Boolean isAppr) throws Exception{
		// Sends a minutes-approval notification in one of two directions, chosen by isAppr; isAppr
		// is unboxed below, so it must not be null.
		AttentionProxy attentionProxy=new AttentionProxy();
		List<AttentionBase> attentions=new ArrayList<AttentionBase>();
		AttentionBase attention=null;
		// When not approving, userId is a comma-separated list of approvers, and each one gets a
		// notification; e.g. "a,,b" splits into [a, b] because StringUtils.split drops empty
		// tokens, giving two notifications.
		if(!isAppr){
			String apprUsers[]=StringUtils.split(userId,",");
			for(String apprUser:apprUsers){
				attention=createAttentionInfo(reportBase, isSendSms, apprUser, isAppr);
				attentions.add(attention);
			}
		}else{
			// When approving, userId is one approver and one notification is built.
			attention=createAttentionInfo(reportBase, isSendSms, userId, isAppr);
			attentions.add(attention);
		}
		attentionProxy.sendAttention(attentions);
	}
	
	/**
	 * Builds one unsent notification from the report; isAppr decides the recipient and sender, the
	 * wording and the type code (43 on the approving branch, 42 on the submitting branch).
	 */
	private AttentionBase createAttentionInfo(MeetReportBase reportBase,Boolean isSendSms,String userId,Boolean isAppr){
		AttentionBase attention=new AttentionBase();
		attention.setFid(UUID.randomUUID().toString());
		attention.setSenddate(new Date());
		attention.setIsSendSms(isSendSms);
		String memo="";
		if(isAppr){
			// On the approving branch the report's author receives and the approver sends.
			attention.setUserid(reportBase.getUserId());//被审批人
			attention.setSenderid(userId);//审批人
			// An ftype of 5 selects the "returned your minutes" wording and any other value the
			// "agreed to your minutes" wording, e.g. ftype 3 gives the agreed text.
			if(reportBase.getFtype()!=5){
				memo=HrCache.getInstance().getUser(userId).getFname()+"同意了您的会议纪要。";
			}else{
				memo=HrCache.getInstance().getUser(userId).getFname()+"退回了您的会议纪要。";
			}
			attention.setMessagetype("43");
		}else{
			// On the submitting branch the roles flip: the given user receives, and the report's
			// author is both the sender and the name prefix.
			attention.setUserid(userId);//经理
			attention.setSenderid(reportBase.getUserId());//被审批人
			memo=HrCache.getInstance().getUser(reportBase.getUserId()).getFname()+"向您提交了会议纪要。";
			attention.setMessagetype("42");
		}
		attention.setMemo(memo);
		// Both branches share the full report content, a title built from the report's meeting
		// name, and the report fid as the relative id.
		attention.setContent(reportBase.getContent());
		attention.setTitle("会议纪要审批："+reportBase.getMeetName());
		attention.setRelativeId(reportBase.getFid());
		String url = "";
		attention.setUrl(url);
		return attention;
	}
	
	/**
	 * 会议转发信息
	 * @param meetSendUsersList
	 * @throws Exception
	 */
	public void sendAttention(List<MeetSendUsers> meetSendUsersList,Boolean isSendSms) throws Exception{
		// Notifies each recipient that a meeting was forwarded to them; each row carries its own
		// forwarder and forwarding note.
		AttentionProxy attentionProxy=new AttentionProxy();
		List<AttentionBase> attentions=new ArrayList<AttentionBase>();
		// The title comes from the first row's meeting, so the list must be non-empty (get(0)
		// throws on an empty list) and all rows are taken to share that meeting.
		MeetBase meetBase = this.getMeetBaseById(meetSendUsersList.get(0).getMeetId());
		AttentionBase attention=null;
		for(MeetSendUsers meetSendUsers:meetSendUsersList){
			attention=new AttentionBase();
			attention.setFid(UUID.randomUUID().toString());
			attention.setSenddate(new Date());
			attention.setUserid(meetSendUsers.getUserId());
			// The sender is the row's returnUserId, so rows forwarded by different people produce
			// notifications from different senders.
			attention.setSenderid(meetSendUsers.getReturnUserId());
			String memo="";
			// A blank forwarding note gives the fixed no-opinion text; otherwise the note is
			// converted to text and cut to 200 characters, the same preview rule as the other
			// notifications.
			if(StringUtils.isBlank(meetSendUsers.getReturnMemo())){
				memo=HrCache.getInstance().getUser(meetSendUsers.getReturnUserId()).getFname()+"向您转发了会议，无转发意见！";
			}else{
				memo=HrCache.getInstance().getUser(meetSendUsers.getReturnUserId()).getFname()+"向您转发了会议，转发意见为："+StringUtils.substring(CommonUtils.getHtmlToText(meetSendUsers.getReturnMemo()), 0, 200);
			}
			
			attention.setIsSendSms(isSendSms);
			attention.setMemo(memo);
			attention.setContent(meetSendUsers.getReturnMemo());
			// Meeting invitations in sendAttention(MeetBase, Boolean) also use code 15, so
			// forwards and invitations share a type code and differ by title prefix and relative
			// id.
			attention.setMessagetype("15");
			attention.setTitle("会议转发："+meetBase.getFname());
			attention.setRelativeId(meetSendUsers.getFid());
			String url = "";
			attention.setUrl(url);
			attentions.add(attention);
		}
		attentionProxy.sendAttention(attentions);
	}
	
	/**
	 * Tells the meeting's builder that a recipient answered the meeting, with the same preview
	 * rule as the other notifications; unlike the other builders it never sets isSendSms, so that
	 * field keeps whatever a new AttentionBase holds.
	 */
	public void replySendAttention(MeetSendUsers meetSendUsers) throws Exception{
		AttentionProxy attentionProxy=new AttentionProxy();
		MeetBase meetBase = this.getMeetBaseById(meetSendUsers.getMeetId());
		AttentionBase attention=new AttentionBase();
		attention.setFid(UUID.randomUUID().toString());
		attention.setSenddate(new Date());
		attention.setUserid(meetBase.getBuildUserId());
		attention.setSenderid(meetSendUsers.getUserId());
		String memo="";
		// The answer text comes from the recipient row; if it is blank, the fixed no-opinion memo
		// is used.
		if(StringUtils.isBlank(meetSendUsers.getAnswer())){
			memo=HrCache.getInstance().getUser(meetSendUsers.getUserId()).getFname()+"批复了您发起的会议，无回复意见！";
		}else{
			memo=HrCache.getInstance().getUser(meetSendUsers.getUserId()).getFname()+"批复了您发起的会议，回复意见为："+StringUtils.substring(CommonUtils.getHtmlToText(meetSendUsers.getAnswer()), 0, 200);
		}
		
		attention.setMemo(memo);
		attention.setContent(meetSendUsers.getAnswer());
		// Code 16, together with the row's fid as relative id, ties this notification to the
		// recipient's answer.
		attention.setMessagetype("16");
		attention.setTitle("会议回复："+meetBase.getFname());
		attention.setRelativeId(meetSendUsers.getFid());
		String url = "";
		attention.setUrl(url);
		attentionProxy.sendAttention(attention);
	}
	
	
	/**
	 * 给与会人员发送消息通知
	 * @param meetBase
	 * @throws Exception
	 */
	public void sendAttention(MeetBase meetBase,Boolean isSendSms) throws Exception{
		// Sends the meeting invitation to each user in the meeting's comma-separated userIds
		// except its builder, as one batch.
		AttentionProxy attentionProxy=new AttentionProxy();
		List<AttentionBase> attentions=new ArrayList<AttentionBase>();
		// userIds must not be null: StringUtils.split returns null for null input, and the loop
		// then reads its length.
		String userId[]=StringUtils.split(meetBase.getUserIds(),",");
		AttentionBase attention=null;
		for(int i=0;i<userId.length;i++){
			attention=new AttentionBase();
			// The builder gets no notification; e.g. userIds "u1,u2,u3" with builder u2 yields
			// notifications for u1 and u3 only.
			if(!userId[i].equals(meetBase.getBuildUserId())){
				attention.setFid(UUID.randomUUID().toString());
				attention.setSenddate(new Date());
				attention.setUserid(userId[i]);
				attention.setSenderid(meetBase.getBuildUserId());
				attention.setIsSendSms(isSendSms);
				// Unlike the other builders, the memo is only the 200-character text preview of
				// the meeting memo, with no sender-name prefix.
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(meetBase.getMemo()), 0, 200));
				attention.setContent(meetBase.getMemo());
				attention.setMessagetype("15");
				attention.setTitle("会议通知："+meetBase.getFname());
				attention.setRelativeId(meetBase.getFid());
				String url = "";
				attention.setUrl(url);
				attentions.add(attention);
			}
		}
		attentionProxy.sendAttention(attentions);
	}
	
	/**
	 * 保存/修改会议对象
	 * 
	 * @param meetBase
	 * @throws Exception
	 */
	public void saveOrUpdateMeet(MeetBase meetBase) throws Exception{
		// Replaces the meeting's file links and send users: within one transaction the old rows
		// for this meeting fid are deleted, the meeting is saved or updated, and the current file
		// and send-user sets are written back.
		try {
			// The transaction begins first, and both daos are built on the one session taken after
			// it, so the deletes and saves share that session.
			E3HibernateUtil.beginTransaction();
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			FileSelectDao filedao = new FileSelectDao(session);
			// The deletes come before the saves, so the rows written below are not caught by them.
			dao.deleteMeetSendUser(meetBase.getFid());
			filedao.deleteFileSByRefid(meetBase.getFid());
			dao.saveOrUpdateMeet(meetBase);
			// A null file set or send-user set is skipped, which leaves that relation empty after
			// the deletes above.
			if(meetBase.getFileSet()!=null){
				for(FileBase fb:meetBase.getFileSet()){
					filedao.saveFileBase(fb);
				}
			}
			if(meetBase.getMeetsendUsers()!=null){
				for(MeetSendUsers msu:meetBase.getMeetsendUsers()){
					dao.saveOrUpdateMeetSendUser(msu);
				}
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// A failure in any delete or save rolls back the whole replacement and is rethrown, so
			// the old rows are not left half removed.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
		
		
	
	/**
	 * 修改会议记录
	 * 
	 * @param meetBase
	 * @throws Exception
	 */
	public void updateMeet(MeetBase meetBase) throws Exception {
		// Single-object writes like this one go straight to E3CommonDao; this class opens no
		// session or transaction for them.
		E3CommonDao<MeetBase> dao = new E3CommonDao<MeetBase>();
		dao.updateObject(meetBase);
	}
	
	/**
	 * 保存会议对象
	 * 
	 * @param meetBase
	 */
	public void saveMeetBase(MeetBase meetBase) {
		E3CommonDao<MeetBase> dao = new E3CommonDao<MeetBase>();
		dao.saveObject(meetBase);
	}
	
	/**
	 * 修改对象
	 * 
	 * @param obj
	 * @throws Exception
	 */
	public void update(Object obj) throws Exception {
		// Generic counterpart of the typed update methods; it accepts any entity object.
		E3CommonDao<Object> dao = new E3CommonDao<Object>();
		dao.updateObject(obj);
	}
	
	/**
	 * 保存对象
	 * 
	 * @param obj
	 */
	public void save(Object obj) {
		// Generic save used for each element by saveMeetSendUsers, saveMeetReportSendUsers and
		// saveMeetTasks.
		E3CommonDao<Object> dao = new E3CommonDao<Object>();
		dao.saveObject(obj);
	}
	
	/**
	 * 保存会议室
	 * @param meetRoomBase
	 */
	public void saveRootBase(MeetRoomBase meetRoomBase){
		// Saves a new meeting room; changes to an existing room go through upDateMeetRoomBase.
		E3CommonDao<MeetRoomBase> dao = new E3CommonDao<MeetRoomBase>();
		dao.saveObject(meetRoomBase);
	}
	
	
	/**
	 * 保存 MeetSendUser
	 * @param list
	 * @throws Exception
	 */
	public void saveMeetSendUsers(List<MeetSendUsers> list) throws Exception{
		try {
			// Each element is saved through save between one begin and one commit; an exception
			// from any element triggers a rollback and is rethrown, and the session is closed
			// either way. An empty list commits an empty transaction.
			E3HibernateUtil.beginTransaction();
			for(MeetSendUsers meetSendUsers:list){
				this.save(meetSendUsers);
				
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
	 * 保存汇报会议纪要向会议经理发送信息
	 * @param list
	 * @throws Exception
	 */
	public void saveMeetReportSendUsers(Set<MeetReportSendUsers> list) throws Exception{
		try {
			// Same begin, save-each, commit pattern as saveMeetSendUsers, here over a Set of
			// minutes recipients, so the save order follows the set's iteration.
			E3HibernateUtil.beginTransaction();
			for(MeetReportSendUsers meetSendUsers:list){
				this.save(meetSendUsers);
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
	 * 保存任务信息
	 * @param list
	 * @throws Exception
	 */
	public void saveMeetTasks(Set<MeetReportTask> list) throws Exception{
		try {
			// Same pattern again, applied to the minutes' tasks.
			E3HibernateUtil.beginTransaction();
			for(MeetReportTask meetReportTask:list){
				this.save(meetReportTask);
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
	 * 根据会议纪要ID查找任务信息
	 * @param reportId
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportTask> getMeetReportTasks(String reportId) throws Exception {
		// Read-only lookups like this one run without a transaction; the dao uses the current
		// session and the finally closes it.
		List<MeetReportTask> list = new ArrayList<MeetReportTask>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.getMeetReportTasks(reportId);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得所有会议室信息
	 * @param isDel
	 * @return
	 * @throws Exception
	 */
	public List<MeetRoomBase> getAllMeetRoomBase(Boolean isDel) throws Exception {
		List<MeetRoomBase> list = new ArrayList<MeetRoomBase>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.getAllMeetRoomBase(isDel);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得指定id的会议室信息
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public MeetRoomBase getMeetRoomBase(String fid) throws Exception {
		List<MeetRoomBase> list = new ArrayList<MeetRoomBase>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.getMeetRoomBase(fid);
			// Null is returned both when no room matches and when more than one does, so callers
			// cannot tell the two apart.
			if (list.size() != 1) {
				return null;
			} else {
				return list.get(0);
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除会议室信息
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public int deleteMeetRoomBase(String fid) throws Exception {
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		int result = 0;
		try {
			// The delete runs in its own transaction, and the int the dao reports is passed back;
			// if the dao throws, the exception leaves through the finally, which closes the
			// session.
			E3HibernateUtil.beginTransaction();
			result = dao.deleteMeetRoomBase(fid);
			E3HibernateUtil.commitTransaction();
		} finally {
			E3HibernateUtil.closeSession();
		}
		return result;
	}
	
	/**
	 * 修改会议室对象
	 * 
	 * @param meetRoomBase
	 * @throws Exception
	 */
	public void upDateMeetRoomBase(MeetRoomBase meetRoomBase) throws Exception {
		// Room changes go through the generic dao, with no session handling here.
		E3CommonDao<MeetRoomBase> dao = new E3CommonDao<MeetRoomBase>();
		dao.updateObject(meetRoomBase);
	}
	
	/**
	 * 修改会议对象
	 * 
	 * @param meetBase
	 * @throws Exception
	 */
	public void upDateMeetBase(MeetBase meetBase) throws Exception {
		E3CommonDao<MeetBase> dao = new E3CommonDao<MeetBase>();
		dao.updateObject(meetBase);
	}
	
	/**
	 * 修改会议申请人对象
	 * 
	 * @param meetSendUser
	 * @throws Exception
	 */
	public void updateMeetSendUser(MeetSendUsers meetSendUser) throws Exception {
		E3CommonDao<MeetSendUsers> dao = new E3CommonDao<MeetSendUsers>();
		dao.updateObject(meetSendUser);
	}
	
	/**
	 * 取得所有会议记录对象
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getAllMeetBase(String userId,String searchName,String startTime,String endTime) throws Exception {
		// Unpaged search of a user's meetings by name and time range; the overload below adds
		// startRow and sort settings.
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getAllMeetBase(userId, searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 根据会议室id取得会议记录对象
	 * @param mrId
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getAllMeetBaseByMRBase(String mrId,String endTime) throws Exception {
		// Meetings of one room, filtered by the dao with the given end time.
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getAllMeetBaseByMRBase(mrId,endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得所有会议记录对象
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getAllMeetBase(String userId,String searchName,String startTime,String endTime,int startRow,String sortName,String sortType) throws Exception {
		// Paged and sorted variant: startRow, sortName and sortType pass to the dao unchanged, and
		// the dao applies them.
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getAllMeetBase(userId, searchName, startTime, endTime, startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	
	/**
	 * 取得所有会议草稿
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getAllDraftMeetBase(String userId,String searchName,String startTime,String endTime) throws Exception {
		// Draft meetings, with the same session handling as the other list lookups.
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getAllDraftMeetBase(userId, searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得所有会议草稿
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getAllDraftMeetBase(String userId,String searchName,String startTime,String endTime,int startRow, String sortName,String sortType) throws Exception {
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getAllDraftMeetBase(userId, searchName, startTime, endTime,startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得我发起的 所有会议记录对象
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMyMeetBase(String userId,String searchName,String startTime,String endTime) throws Exception {
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyMeetBase(userId, searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	} 
	
	/**
	 * 取得我发起的 所有会议记录对象
	 * @param userId
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMyMeetBase(String userId,String searchName,String startTime,String endTime,int startRow, String sortName,String sortType) throws Exception {
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyMeetBase(userId, searchName, startTime, endTime,startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得与我有关的 没有审批的 会议
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMyNoAgreeMeetBase(String userId,String searchName,String startTime,String endTime) throws Exception {
		// Unpaged lookup of meetings still awaiting approval.
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyNoAgreeMeetBase(userId, searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得与我有关的 没有审批的 会议
	 * @param userId
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMyNoAgreeMeetBase(String userId,String searchName,String startTime,String endTime,int startRow, int maxRow) throws Exception {
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			// This pager takes startRow and maxRow instead of sort settings, unlike the draft and
			// my-meeting pagers.
			list = dao.getMyNoAgreeMeetBase(userId, searchName, startTime, endTime, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得与我有关的 已经审批的 会议
	 * @param userId
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMyAgreeMeetBase(String userId,String searchName,String startTime,String endTime,int startRow,int maxRow) throws Exception {
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyAgreeMeetBase(userId, searchName, startTime, endTime, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得与我有关的 已经审批的 会议
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMyAgreeMeetBase(String userId,String searchName,String startTime,String endTime) throws Exception {
		List<MeetBase> list = new ArrayList<MeetBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyAgreeMeetBase(userId, searchName, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 根据 会议id 取得会议记录对象
	 * @param meetId
	 * @return
	 * @throws Exception
	 */
	public MeetBase getMeetBaseById(String meetId) throws Exception {
		// Used by each notification method that needs a meeting's title or builder, so each such
		// call opens and closes a session of its own.
		List<MeetBase> list = new ArrayList<MeetBase>();
		Session session = E3HibernateUtil.getSession();
		MeetDao dao = new MeetDao(session);
		try {
			list = dao.getMeetBaseById(meetId);
			// Only a single exact match is returned; zero rows or duplicate rows give null.
			if (list.size() != 1) {
				return null;
			} else {
				return list.get(0);
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 取得所有会议记录对象
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getAllMeetBase() throws Exception {
		// Unfiltered list of meetings; it takes no user or time arguments.
		List<MeetBase> list = new ArrayList<MeetBase>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.getAllMeetBase();
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 取得指定开始时间的会议记录对象
	 * @param startDate
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> getMeetBaseByStartDate(String startDate)
			throws Exception {
		// startDate is a string handed to the dao as is, and the dao parses it.
		List<MeetBase> list = new ArrayList<MeetBase>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.getMeetBaseByStartDate(startDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	
	/**
	 * 根据会议室roomId,会议开始时间startTime,结束时间endTime取得会议记录对象
	 * @param roomId
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> checkMeetBase(String roomId, String startTime,
			String endTime) throws Exception {
		// Returns the matching meetings themselves rather than a yes or no, so callers judge a
		// clash from the list's size.
		List<MeetBase> list = new ArrayList<MeetBase>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.checkMeetBase(roomId, startTime, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 确认会议室是否被使用
	 * 
	 * @param roomId
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<MeetBase> checkRoomMeetBase(String roomId, String endTime) throws Exception {
		// Like checkMeetBase but with only an end time; callers decide from the returned list
		// whether the room is in use.
		List<MeetBase> list = new ArrayList<MeetBase>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.checkRoomMeetBase(roomId, endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 根据会议id取参会人对象
	 * 
	 * @param meetId
	 * @return
	 * @throws Exception
	 */
	public List<MeetSendUsers> getMeetSendUsersByMeetId(String meetId)
			throws Exception {
		List<MeetSendUsers> list = new ArrayList<MeetSendUsers>();
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			list = dao.getMeetSendUsersByMeetId(meetId);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 根据会议id，登录人userId取得其参会信息对象
	 * 
	 * @param meetId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public MeetSendUsers getMyMeetSendUsers(String meetId, String userId)
			throws Exception {
		// Stays null unless the dao finds at least one row.
		MeetSendUsers meetSendUser = null;
		MeetDao dao = new MeetDao(E3HibernateUtil.getSession());
		try {
			List<MeetSendUsers> list = dao.getMyMeetSendUsers(meetId, userId);
			// Unlike the exactly-one rule of getMeetBaseById, the first of several matches is
			// taken here.
			if (list.size() > 0) {
				meetSendUser = list.get(0);
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
		return meetSendUser;
	}
	
	/**
	 * 保存会议纪要主题部分信息
	 * @param meetReportBase
	 * @param meetId
	 * @param reportId
	 * @throws Exception
	 */
	public void saveOrUpdateReportBase(MeetReportBase meetReportBase,String meetId,String reportId) throws Exception{
		// Replaces a report's dependent rows in one transaction: join users, tasks, report
		// recipients and file links are deleted first, then the report and its current file,
		// recipient and task sets are written.
		Session session = E3HibernateUtil.getSession();
		MeetDao dao = new MeetDao(session);
		FileSelectDao fileDao = new FileSelectDao(session);
		try {
			E3HibernateUtil.beginTransaction();
			// Join users are cleared by meeting id alone, while tasks and recipients are cleared
			// by meeting id and report id together.
			dao.deleteMeetJoinUser(meetId);
			dao.deleteMeetTasks(meetId,reportId);
			dao.deleteReportUserByMeetId(meetId,reportId);
			// File links are keyed by the report id here, as saveOrUpdateMeet keys them by the
			// meeting fid.
			fileDao.deleteFileSByRefid(reportId);
			// The report is saved after all the deletes and before its children.
			dao.saveOrUpdateReport(meetReportBase);
			if (meetReportBase.getFileSet() != null) {
				for (FileBase fb : meetReportBase.getFileSet()) {
					fileDao.saveFileBase(fb);
				}
			}
			// A null recipient set or task set is skipped, leaving that relation empty after the
			// deletes.
			if (meetReportBase.getMeetReportsendUsers() != null) {
				for (MeetReportSendUsers msu : meetReportBase
						.getMeetReportsendUsers()) {
					dao.saveOrUpdateMeetReportSendUser(msu);
				}
			}
			if (meetReportBase.getMeetTasks() != null) {
				for (MeetReportTask task : meetReportBase.getMeetTasks()) {
					// Tasks are saved straight through the session as new rows rather than through
					// a dao method; the deletes above have already removed the earlier ones.
					session.save(task);
				}
			}
			// The commit comes only after every delete and save has succeeded; any exception rolls
			// all of them back and is rethrown.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 保存参会人信息
	 * 
	 * @param list
	 * @throws Exception
	 */
	public void saveJoinUsers(List<MeetJoinUsers> list) throws Exception {
		Session session = E3HibernateUtil.getSession();
		MeetDao dao = new MeetDao(session);
		try {
			E3HibernateUtil.beginTransaction();
			// Each join user is saved through the dao in one transaction; a failure on any element
			// rolls back the ones before it and is rethrown.
			for (MeetJoinUsers meetJoinUsers : list) {
				dao.saveMeetJoinUser(meetJoinUsers);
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
	 * 我发起会议的纪要
	 * 
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @param ftype
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportBase> getMyMeetReport(String userId,String searchName,String startTime,String endTime,String ftype) throws Exception{
		// Minutes of meetings the user started, filtered by name, time range and an ftype string;
		// the overload below adds paging and sorting.
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyMeetReport(userId, searchName, startTime, endTime, ftype);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 我发起的会议的纪要
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @param ftype
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportBase> getMyMeetReport(String userId, String searchName,
			String startTime, String endTime, String ftype, int startRow,
			String sortName, String sortType) throws Exception {
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMyMeetReport(userId, searchName, startTime, endTime,
					ftype, startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * Unpaged form of the related-minutes lookup whose paged overload follows.
	 */
	public List<MeetReportBase> getReplyMeetReport(String userId, String searchName,
			String startTime, String endTime, String ftype) throws Exception {
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getReplyMeetReport(userId, searchName, startTime, endTime,
					ftype);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * 与我相关的会议纪要
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @param ftype
	 * @param startRow
	 * @param sortName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportBase> getReplyMeetReport(String userId, String searchName,
			String startTime, String endTime, String ftype, int startRow,
			String sortName, String sortType) throws Exception {
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getReplyMeetReport(userId, searchName, startTime, endTime,
					ftype, startRow, sortName, sortType);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * 未回复的会议纪要
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @param ftype
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportBase> getNoOpenReplyMeetReport(String userId,
			String searchName, String startTime, String endTime, String ftype)
			throws Exception {
		// Unpaged lookup of unreplied minutes; getNoOpenReplyMeetReport2 takes the same arguments
		// but calls a separate dao query.
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getNoOpenReplyMeetReport(userId, searchName, startTime,
					endTime, ftype);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 未回复的会议纪要
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @param ftype
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportBase> getNoOpenReplyMeetReport2(String userId,
			String searchName, String startTime, String endTime, String ftype)
			throws Exception {
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getNoOpenReplyMeetReport2(userId, searchName, startTime,
					endTime, ftype);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * 根据会议纪要id取得会议纪要对象
	 * @param reportId
	 * @return
	 * @throws Exception
	 */
	public MeetReportBase getReportById(String reportId) throws Exception {
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getReportById(reportId);
			// Same exactly-one rule as getMeetBaseById: no match or duplicate matches give null.
			if (list.size() != 1) {
				return null;
			} else {
				return list.get(0);
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据会议id取得会议纪要对象
	 * 
	 * @param meetId
	 * @return
	 * @throws Exception
	 */
	public MeetReportBase getReportByMeetId(String meetId) throws Exception {
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getReportByMeetId(meetId);
			// A meeting with more than one report also yields null here, not its first report.
			if (list.size() != 1) {
				return null;
			} else {
				return list.get(0);
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据会议id取参会人信息
	 * @param meetId
	 * @return
	 * @throws Exception
	 */
	public List<MeetJoinUsers> getMeetJoinUsers(String meetId) throws Exception {
		List<MeetJoinUsers> list = new ArrayList<MeetJoinUsers>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getMeetJoinUsers(meetId);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 根据会议id取删除参会人信息
	 * @param meetId
	 * @throws Exception
	 */
	public void deleteMeetJoinUsers(String meetId) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			// The delete is committed on its own; a failure rolls it back and is rethrown.
			E3HibernateUtil.beginTransaction();
			dao.deleteMeetJoinUser(meetId);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据用户id获取用户汇报信息
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportSendUsers> getReportSendUser(String userId) throws Exception {
		List<MeetReportSendUsers> list = new ArrayList<MeetReportSendUsers>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			// The report and meeting ids are passed as null, leaving the user id as the only
			// filter given to the dao.
			list = dao.getReportSendUser(userId,null,null);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}

	/**
	 * 根据会议id或会议纪要id取相关人信息对象
	 * @param reportId
	 * @param meetId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public MeetReportSendUsers getReportSendUsers(String reportId, String meetId,String userId) throws Exception {
		List<MeetReportSendUsers> list = new ArrayList<MeetReportSendUsers>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			// The dao takes userId, reportId, meetId in that order, which differs from this
			// method's parameter order.
			list = dao.getReportSendUser(userId,reportId,meetId);
			// An empty result gives null; otherwise the first row is returned, even when several
			// match.
			if(list.size()<=0){
				return null;
			}
			return list.get(0);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据reportId或meetId获取相关人信息
	 * @param userId
	 * @param reportId
	 * @param meetId
	 * @return
	 * @throws Exception
	 */
	public List<MeetReportSendUsers> getMeetReportSendUsers(String userId,
			String reportId,String meetId) throws Exception {
		List<MeetReportSendUsers> list = new ArrayList<MeetReportSendUsers>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			// Calls getMeetReportSendUser, a different dao method from the getReportSendUser used
			// above, and returns its whole list.
			list = dao.getMeetReportSendUser(userId, reportId, meetId);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 获取审批的纪要
	 * @param userId
	 * @param ftype
	 * @param apprUserId
	 * @param startRow
	 * @param maxRow
	 * @param sort
	 * @return
	 */
	public List<MeetReportBase> getApprMeetReport(String userId,int ftype,String apprUserId,int startRow,int maxRow,Sort sort,String searchName,String startTime,String endTime){
		// Declares no checked exception, unlike most methods here; paging uses startRow and maxRow
		// together with a Sort object.
		List<MeetReportBase> list = new ArrayList<MeetReportBase>();
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			list = dao.getApprMeetReport(userId, ftype, apprUserId, startRow, maxRow, sort,searchName,startTime,endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
		return list;
	}
	
	/**
	 * 获取要审批的纪要数量
	 * @param userId
	 * @param ftype
	 * @param apprUserId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public int getCountApprMeetReport(String userId,int ftype,String apprUserId,String searchName,String startTime,String endTime){
		try {
			Session session = E3HibernateUtil.getSession();
			MeetDao dao = new MeetDao(session);
			// Count counterpart of getApprMeetReport with the same filters but no paging or
			// sorting, so a page and its total can be fetched with matching arguments.
			return dao.getCountApprMeetReport(userId, ftype, apprUserId,searchName,startTime,endTime);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
