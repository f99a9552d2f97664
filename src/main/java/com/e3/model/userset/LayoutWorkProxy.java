/*
 * Turns one user's records from many modules (external messages, internal and external mail,
 * meetings, meeting reports, notes, polls, bulletins, articles, coordination items, schedules,
 * week plans, work logs, sent and received documents, plans and tasks) into JSON strings. Each
 * public method runs on its own: it queries a module proxy, then either hands the entity list over
 * as is or copies selected fields into Bean rows built from a BeanWrapper. The rows go into a
 * named TableValue, a count goes into a FormValue, and JsonResult serializes both. The class keeps
 * no state apart from the static logger, so the methods can be called in any order. Most failures
 * are logged and end in a null return, but a few methods return marker strings or an empty string
 * instead.
 */
package com.e3.model.userset;

import com.e3.E3Server;
import com.e3.db.E3HibernateUtil;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.model.coordinator.CoordinatorProxy;
import com.e3.model.document.DocumentProxy;
import com.e3.model.document.DocumentUtil;
import com.e3.model.ebb.EbbDao;
import com.e3.model.ebb.EbbProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.knowledge.KnowledgeProxy;
import com.e3.model.mail.MailProxy;
import com.e3.model.meet.MeetProxy;
import com.e3.model.plan.PlanProxy;
import com.e3.model.plan.PlanTypeProxy;
import com.e3.model.poll.PollProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.model.t.T6MessageProxy;
import com.e3.model.task.TaskProxy;
import com.e3.model.weekplan.WeekPlanProxy;
import com.e3.model.worklog.WorkLogProxy;
import com.e3.orm.e3.ArticleBase;
import com.e3.orm.e3.CoordinatorBase;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserT6;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.MailInbox;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetReportBase;
import com.e3.orm.e3.MeetReportSendUsers;
import com.e3.orm.e3.MeetRoomBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.orm.e3.NotePaperBase;
import com.e3.orm.e3.PlanBase;
import com.e3.orm.e3.PollBase;
import com.e3.orm.e3.PollUser;
import com.e3.orm.e3.ScheduleBase;
import com.e3.orm.e3.T6Param;
import com.e3.orm.e3.TaskBase;
import com.e3.orm.e3.WeekPlanBase;
import com.e3.orm.e3.WeekPlanList;
import com.e3.orm.e3.WorkLogBase;
import com.e3.orm.t6.UAMessage;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class LayoutWorkProxy {
	
	/**
	 * Shared by every method; most catch blocks write their stack traces to this log through
	 * LogUtil.getErrorStream.
	 */
	private static final Log log = LogFactory.getLog(LayoutWorkProxy.class);

	/**
	 * Returns null for every user id and reads nothing.
	 */
	public String getNews(String userId){
		return null;
	}
	
	/**
	 * Returns JSON built from the external message source, or one of three marker strings that
	 * stop the work early: "noset" when no T6 parameters exist, "noright" when the session user
	 * has no T6 mapping or the lookup throws, and "failed" when fetching messages throws. A null
	 * return means only that the final serialization failed.
	 */
	public String getT6Msg(String userId, HttpServletRequest request){
		UserSetProxy uProxy = new UserSetProxy();
		// A null list is the only case that counts as not configured; an empty list passes this
		// check and goes on to the user lookup.
		List<T6Param> t6param = uProxy.getT6Param();
		if(t6param==null)
			return "noset";
		 // The user is resolved from the HTTP session on the request, not from the userId
		 // argument, so the caller must pass a request whose session has been registered with the
		 // session manager.
		 String userid = E3Server.getInstance().getSessionManager().getSession( request.getSession()).getUserId();
		 HrProxy hrproxy = new HrProxy();
			HrUserT6 hrUserT6;
			try {
				hrUserT6 = hrproxy.getHrUserT6ById(userid);
				if(hrUserT6 == null)
					return "noright";
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				return "noright";
			}
	    T6MessageProxy t6Proxy = new T6MessageProxy();
	    List<UAMessage> messages = new ArrayList<UAMessage>();
		try {
			// Messages are keyed by the external account id from the mapping, not by the local
			// user id.
			messages = t6Proxy.getMessages(hrUserT6.getAcct_userid());
		} catch (Exception e1) {
			return "failed";
		}
		List msgList = new ArrayList();
		String[] propertyNames = {"cMsgSrc","cMsgTitle","dSend"};
		// Built without type codes, so every property here is written with setString.
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		
		if(messages!=null&&messages.size()>0){
			for(int i=0;i<messages.size();i++){
				UAMessage uaMessage = messages.get(i);
				Bean message = null;
				try {
					message = beanWrapper.getBean("Msg");
					message.setString("cMsgSrc", uaMessage.getcMsgSrc());
					message.setString("cMsgTitle", uaMessage.getcMsgTitle());
					// The pattern ends with a space, so each dSend value carries a trailing blank
					// after the day.
					message.setString("dSend", CommonUtils.format(uaMessage.getdSend(), "yyyy-MM-dd "));
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					// A message whose Bean cannot be filled is skipped and never reaches msgList.
					continue;
				}
				msgList.add(message);
			}
		}
		
		TableValue mailListValue = new TableValue();
		// The client looks up these rows by this dataset name, so renaming it breaks the consumer.
		mailListValue.setDatasetName("msgList");
		mailListValue.setTableDatas(msgList);
		
		FormValue formValue = new FormValue();
		// msgcount is the number of rows built; a message whose row cannot be filled is left out.
		formValue.addValue("msgcount", msgList.size());
		
		JsonResult jsResult = new JsonResult();
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(mailListValue);
				
		String msgData = "";
		try {
			msgData = jsResult.toJsonString();
		} catch (Exception e) {
			// Serialization failure gives null, which callers cannot tell apart from an empty
			// result except by the missing JSON.
			msgData = null;
		}
		return msgData;
	}
	
/**
 * Reads the user's unread internal mail: at most one page of rows sorted newest first, plus the
 * full unread count. The whole fetch, build and serialize sequence shares one outer try, so any
 * failure outside a row's own try returns null.
 */
public String getInMail(String userId, HttpServletRequest request){
		
		List inMailList = new ArrayList();
		String mailData = null;
		// The Sort is bound to the request under the key inMailSort; the two setters then force
		// receive date, descending, whatever the request carried.
		Sort sort = new Sort(request,"inMailSort");
		
		sort.setSortName("recieveDate");
		sort.setSortType("desc");

		int inmailcount = 0;
		String[] propertyNames = {"fid","ftitle","mailId","dateTime","recieverId","recieverIds", 
				"recieverNames","hasAccessory","isImportant","isSaveOutVolver","inMailType",
				"hasRead","hasAnswer","hasReSend","sender","simpleTitle"};
		// Each type code sits at the same index as its name in propertyNames (16 of each) and
		// matches the setter used below: 1 goes with setString, 4 with setDate, 5 with setBoolean.
		// Adding a property means adding a code at the same position.
		int[] propertyTypes = {1,1,1,4,1,1,1,5,5,5,1,5,5,5,1,1};
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames,propertyTypes);
		
		InMailProxy inmailProxy = new InMailProxy() ;
		List<InMailInVolver> inMailInVolverList = new ArrayList<InMailInVolver>();
		
		try {
			// The trailing 0 and 10 select the first page of at most ten unread rows.
			inMailInVolverList = inmailProxy.getInMailNotReadInVolver(userId, null, null, null, sort, 0, 10);
			// Counted with the same filters but no paging, so inmailcount can exceed the number of
			// rows in the table.
			inmailcount = inmailProxy.getInMailNotReadInVolverCount(userId, null, null, null);
			
			if(inMailInVolverList!=null && inMailInVolverList.size()>0){
				for(int i=0;i<inMailInVolverList.size();i++){
					InMailInVolver inMailInVolver = inMailInVolverList.get(i);
					// Each involvement record is joined to its mail body one at a time, because
					// the title, receivers and flags below are read from that body.
					inMailInVolver.setInMailBase(inmailProxy.getInMailBaseById(inMailInVolver.getMailId()));
					Bean inMail = null;
					try {
						
						inMail = beanWrapper.getBean("inMailLitter");
						inMail.setString("fid", inMailInVolver.getFid());
						inMail.setString("ftitle", inMailInVolver.getInMailBase().getFtitle());
						inMail.setString("mailId", inMailInVolver.getMailId());
						inMail.setDate("dateTime", inMailInVolver.getRecieveDate());
						inMail.setString("recieverId", inMailInVolver.getRecieverId());
						inMail.setString("recieverIds", inMailInVolver.getInMailBase().getRecieverIds());
						
						// When getIsac is true, the stored receiver list is replaced with the
						// current user's own name from HrCache, or "无" if that user is not cached.
						if(inMailInVolver.getIsac()){
							String recieverNames = "无";
							HrUser user = HrCache.getInstance().getUser(userId);
							if(user!=null){
								recieverNames = user.getFname();
							}
							inMail.setString("recieverNames", recieverNames);
						}else{
							inMail.setString("recieverNames", inMailInVolver.getInMailBase().getRecieverNames());
						}
						
						inMail.setBoolean("hasAccessory", inMailInVolver.getInMailBase().getHasAccessory());
						inMail.setBoolean("isImportant", inMailInVolver.getInMailBase().getIsImportant());
						inMail.setBoolean("isSaveOutVolver", inMailInVolver.getInMailBase().getIsSaveOutVolver());
						// Every row from this method is tagged with inMailType "2".
						inMail.setString("inMailType", "2");
						inMail.setBoolean("isSaveOutVolver", inMailInVolver.getInMailBase().getIsSaveOutVolver());
						inMail.setBoolean("hasRead", inMailInVolver.getHasRead());
						inMail.setBoolean("hasAnswer", inMailInVolver.getHasAnswer());
						inMail.setBoolean("hasReSend", inMailInVolver.getHasReSend());
						// The sender name comes from HrCache by the involvement's user id.
						inMail.setString("sender", HrCache.getInstance().getUser(inMailInVolver.getUserId()).getFname());
						
						String simpleTitle = inMailInVolver.getInMailBase().getFtitle();
						// Titles longer than 11 characters are cut to 9 plus "...". A 15-character
						// title becomes 12 characters, and an 11-character title is kept whole.
						if(simpleTitle.length()>11){
							simpleTitle = StringUtils.left(simpleTitle, 9);
							simpleTitle = simpleTitle + "...";
						}
						inMail.setString("simpleTitle", simpleTitle);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					inMailList.add(inMail);
				}
				
			}

			TableValue mailListValue = new TableValue();
			mailListValue.setDatasetName("inMailList");
			mailListValue.setTableDatas(inMailList);
			
			FormValue formValue = new FormValue();
			formValue.addValue("inmailcount",inmailcount);
			
			JsonResult jsResult = new JsonResult();
			// dateTime holds a Date, so this format is applied during serialization and the client
			// receives yyyy-MM-dd.
			jsResult.addFormatValue("dateTime", "yyyy-MM-dd");
			jsResult.addTableValue(mailListValue);
			jsResult.setFormValue(formValue);

			mailData = jsResult.toJsonString();
			
		} catch (Exception e) {
			// On this path mailData is still null, so the method returns null.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		
		return mailData;
	}
	
	
	
	/**
	 * Returns the total inbox count and up to ten inbox entries, newest receive date first. The
	 * MailInbox entities are serialized as they are, so every field JsonResult finds on them
	 * reaches the client.
	 */
	public String getMail(String userId){
		MailProxy mailproxy = new MailProxy();
		List<MailInbox> mailList = new ArrayList<MailInbox>();
		String mailData = null;
		int mailcount = 0;
		try {
			mailcount = mailproxy.getMailInboxCount(userId, null, null, null, null, null, false, false);
			// The literal "receivedate", "desc" and the 0, 10 page arguments fix the order and
			// size here, independent of any request.
			mailList = mailproxy.getMailInBoxListByUserId(userId, null, false, null, null, null, null, false,"receivedate", "desc", 0, 10);

			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			// Either query failing returns null before any JSON is built.
			return null;
		}
		
		TableValue mailListValue = new TableValue();
		mailListValue.setDatasetName("mailList");
		mailListValue.setTableDatas(mailList);
		
		FormValue formValue = new FormValue();
		formValue.addValue("mailcount",mailcount);
		
		JsonResult jsResult = new JsonResult();
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(mailListValue);
		
		try {
			mailData = jsResult.toJsonString();
		} catch (Exception e) {
			mailData = null;
		}
		
		return mailData;
	}
	/**
	 * Runs the same two inbox queries as getMail but copies only id, title and receive date into
	 * Bean rows, so the client gets a narrower payload under the same mailList dataset name.
	 */
	public String getMailTitle(String userId){
		MailProxy mailproxy = new MailProxy();
		List<MailInbox> mailList = new ArrayList<MailInbox>();
		List inMailList = new ArrayList();
		String mailData = null;
		int mailcount = 0;
		try {
			mailcount = mailproxy.getMailInboxCount(userId, null, null, null, null, null, false, false);
			mailList = mailproxy.getMailInBoxListByUserId(userId, null, false, null, null, null, null, false,"receivedate", "desc", 0, 10);
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		String[] propertyNames = {"fid","mailtitle","receivedate"};
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		
		if(mailList!=null && mailList.size()>0){
			for(int i=0;i<mailList.size();i++){
				MailInbox mailInbox = mailList.get(i);
				Bean inMail = null;
				try {
					
					inMail = beanWrapper.getBean("Mail");
					inMail.setString("fid", mailInbox.getFid());
					inMail.setString("mailtitle", mailInbox.getMailtitle());
					// Unlike the yyyy-MM-dd used elsewhere in this class, this date keeps hours,
					// minutes and seconds.
					inMail.setString("receivedate", CommonUtils.format(mailInbox.getReceivedate(), "yyyy-MM-dd HH:mm:ss"));
					
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			
				inMailList.add(inMail);
			}
			
		}
		
		TableValue mailListValue = new TableValue();
		mailListValue.setDatasetName("mailList");
		mailListValue.setTableDatas(inMailList);
		
		FormValue formValue = new FormValue();
		formValue.addValue("mailcount",mailcount);
		
		JsonResult jsResult = new JsonResult();
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(mailListValue);
		
		try {
			mailData = jsResult.toJsonString();
		} catch (Exception e) {
			mailData = null;
		}
		return mailData;
		
	}
	/**
	 * Builds meeting rows from getMyNoAgreeMeetBase for the user and today's date. Each row gets a
	 * time-based state and the user's own reply status, and a failure part way through the loop
	 * still yields JSON holding the rows built so far.
	 */
	public String getMeet(String userId, HttpServletRequest request){
		List<MeetBase> meetList = new ArrayList<MeetBase>();
		MeetProxy proxy = new MeetProxy();
		Map<String,MeetRoomBase> roomMap = new HashMap<String,MeetRoomBase>(); 
		String[]propertyNames = {"fid","fname","roomId","roomName","masterId","masterName","startDate","endDate",
				"state","hasAccessory","ftype","hasReturn"};
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		Sort sort = new Sort(request);
		sort.setSortName("startDate");
		sort.setSortType("desc");
		List list = new ArrayList();
		try {
			
			// Every room is loaded once into a map keyed by fid, so room names resolve without a
			// query per meeting.
			for(MeetRoomBase meetRoomBase:proxy.getAllMeetRoomBase(false)){
				roomMap.put(meetRoomBase.getFid(), meetRoomBase);
			}
			int resultCounts = 0;
			// Today is passed as dd.MM.yyyy text; getJoinMeet uses a different pattern for its
			// date argument.
			meetList = proxy.getMyNoAgreeMeetBase(userId,null,CommonUtils.format(new Date(), "dd.MM.yyyy"),null);
			resultCounts = meetList.size();
			for(MeetBase meetBase:meetList){
				
				Bean bean = beanWrapper.getBean("publishMeet");
				bean.setString("fid", meetBase.getFid());
				bean.setString("fname", meetBase.getFname());
				bean.setString("roomId", meetBase.getRoomId());
				// The room must be in roomMap; if it is not, getFname throws, the outer catch ends
				// the loop, and only earlier rows are returned.
				bean.setString("roomName", roomMap.get(meetBase.getRoomId()).getFname());
				bean.setString("masterId", meetBase.getMasterId());
				// A blank master id gives an empty masterName instead of an HrCache lookup.
				if(StringUtils.isNotBlank(meetBase.getMasterId())){
					bean.setString("masterName", HrCache.getInstance().getUser(meetBase.getMasterId()).getFname());	
				}else{
					bean.setString("masterName", "");
					
				}
				
				
						// State is derived from the clock: "0" when now is after the end, "1"
						// while start <= now <= end, and "2" before the start. With start 9:00 and
						// end 10:00, a call at 9:30 gives "1" and a call at 10:01 gives "0". Each
						// test reads the clock again.
						if(Calendar.getInstance().getTime().getTime()>meetBase.getEndDate().getTime()){
							bean.setString("state", "0");
						}
						if(Calendar.getInstance().getTime().getTime()<=meetBase.getEndDate().getTime() && 
								Calendar.getInstance().getTime().getTime()>=meetBase.getStartDate().getTime()){
							bean.setString("state", "1");
						}
						if(Calendar.getInstance().getTime().getTime()<meetBase.getStartDate().getTime()){
							bean.setString("state", "2");
						}
						
						// Only the entry whose user id equals userId matters: a null answer date
						// gives hasReturn "false", otherwise "true". If the user is not listed,
						// hasReturn stays unset, and if listed twice the later entry wins.
						List<MeetSendUsers> meetSendUsersList = proxy.getMeetSendUsersByMeetId(meetBase.getFid());
						for(MeetSendUsers meetSendUsers:meetSendUsersList){
							if(StringUtils.equals(userId, meetSendUsers.getUserId()) && meetSendUsers.getAnswerDate() == null){
								bean.setString("hasReturn", "false");
							}
							if(StringUtils.equals(userId, meetSendUsers.getUserId()) && meetSendUsers.getAnswerDate() != null){
								bean.setString("hasReturn", "true");
							}
							
						}
				bean.setString("startDate", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("endDate", CommonUtils.format(meetBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("hasAccessory",String.valueOf(meetBase.isHasAccessory()));
				bean.setString("ftype", String.valueOf(meetBase.getFtype()));
				list.add(bean);
			}
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		TableValue meetListValue = new TableValue();
		meetListValue.setDatasetName("meetList");
		meetListValue.setTableDatas(list);
		
		JsonResult jsResult = new JsonResult();
		
		String meetData = null;
		
		
		FormValue formValue = new FormValue();
		// count is the number of meetings fetched, so it can exceed the table rows when the loop
		// stopped early.
		formValue.addValue("count", meetList.size());
		jsResult.setFormValue(formValue);
		
		
		jsResult.addTableValue(meetListValue);
		
		try {
			meetData = jsResult.toJsonString();
		} catch (Exception e) {
			meetData = null;
		}
		return meetData;
		
	}
	/**
	 * Builds the same row shape as getMeet, with the same state and reply logic. The source is
	 * getMyAgreeMeetBase, and the current time, as yyyy-MM-dd HH:mm:ss, is passed as its fourth
	 * argument.
	 */
	public String getJoinMeet(String userId){
		
			List<MeetBase> meetList = new ArrayList<MeetBase>();
			MeetProxy proxy = new MeetProxy();
			Map<String,MeetRoomBase> roomMap = new HashMap<String,MeetRoomBase>(); 
			String[]propertyNames = {"fid","fname","roomId","roomName","masterId","masterName","startDate","endDate",
					"state","hasAccessory","ftype","hasReturn"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			
			List list = new ArrayList();
			try {
				
				for(MeetRoomBase meetRoomBase:proxy.getAllMeetRoomBase(false)){
					roomMap.put(meetRoomBase.getFid(), meetRoomBase);
				}
				int resultCounts = 0;
				// Formatted to the second, unlike the day-only text getMeet passes.
				String endTime = CommonUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
				meetList = proxy.getMyAgreeMeetBase(userId,null,null,endTime);
				resultCounts = meetList.size();
				for(MeetBase meetBase:meetList){
					
					Bean bean = beanWrapper.getBean("publishMeet");
					bean.setString("fid", meetBase.getFid());
					bean.setString("fname", meetBase.getFname());
					bean.setString("roomId", meetBase.getRoomId());
					bean.setString("roomName", roomMap.get(meetBase.getRoomId()).getFname());
					bean.setString("masterId", meetBase.getMasterId());
					if(StringUtils.isNotBlank(meetBase.getMasterId())){
						bean.setString("masterName", HrCache.getInstance().getUser(meetBase.getMasterId()).getFname());	
					}else{
						bean.setString("masterName", "");
						
					}
					
					
							if(Calendar.getInstance().getTime().getTime()>meetBase.getEndDate().getTime()){
								bean.setString("state", "0");
							}
							if(Calendar.getInstance().getTime().getTime()<=meetBase.getEndDate().getTime() && 
									Calendar.getInstance().getTime().getTime()>=meetBase.getStartDate().getTime()){
								bean.setString("state", "1");
							}
							if(Calendar.getInstance().getTime().getTime()<meetBase.getStartDate().getTime()){
								bean.setString("state", "2");
							}
							
							List<MeetSendUsers> meetSendUsersList = proxy.getMeetSendUsersByMeetId(meetBase.getFid());
							for(MeetSendUsers meetSendUsers:meetSendUsersList){
								if(StringUtils.equals(userId, meetSendUsers.getUserId()) && meetSendUsers.getAnswerDate() == null){
									bean.setString("hasReturn", "false");
								}
								if(StringUtils.equals(userId, meetSendUsers.getUserId()) && meetSendUsers.getAnswerDate() != null){
									bean.setString("hasReturn", "true");
								}
								
							}
					bean.setString("startDate", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
					bean.setString("endDate", CommonUtils.format(meetBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
					bean.setString("hasAccessory",String.valueOf(meetBase.isHasAccessory()));
					bean.setString("ftype", String.valueOf(meetBase.getFtype()));
					list.add(bean);
				}
				
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			TableValue meetListValue = new TableValue();
			meetListValue.setDatasetName("meetList");
			meetListValue.setTableDatas(list);
			
			JsonResult jsResult = new JsonResult();
			
			String meetData = null;
			
			
			FormValue formValue = new FormValue();
			formValue.addValue("count", meetList.size());
			jsResult.setFormValue(formValue);
			
			
			jsResult.addTableValue(meetListValue);
			
			try {
				meetData = jsResult.toJsonString();
			} catch (Exception e) {
				// Here, unlike getMeet, a serialization failure is logged before null is returned.
				e.printStackTrace(LogUtil.getErrorStream(log));
				meetData = null;
			}
			return meetData;
			
		}
	/**
	 * Lists meeting reports sent to the user that have no answer date yet. Two lookup maps are
	 * filled first, all meetings by fid and the user's report recipient records by report id, so
	 * each report resolves its meeting name and reply state without another query.
	 */
	public String getMeetReport(String userId){
		
		String ftype = "public";
		int startRow = 0;
		Map<String,MeetBase> meetMap = new HashMap<String,MeetBase>();
		Map<String,MeetReportSendUsers> sendUserMap = new HashMap<String,MeetReportSendUsers>();
		List<MeetReportBase> reportList = new ArrayList<MeetReportBase>();
		MeetProxy proxy = new MeetProxy();
		String[] propertyNames = {"fid","meetId","meetName","userName","userId",
				"sendDate","ftype","hasAccessory","content","hasReply"};
		
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		
		List list = new ArrayList();
		try {
			
			// Every meeting is loaded with no filters, because report rows need the meeting name
			// by meetId.
			for(MeetBase meetBase:proxy.getAllMeetBase(null,null,null,null)){
				meetMap.put(meetBase.getFid(), meetBase);
			}
			// Keyed by report id; if the user has several recipient records for one report, the
			// last one put wins.
			for(MeetReportSendUsers meetUser:proxy.getReportSendUser(userId)){
				sendUserMap.put(meetUser.getReportId(), meetUser);
			}
			// The ftype filter is fixed to "public".
			reportList = proxy.getNoOpenReplyMeetReport2(userId,null,null,null,ftype);
		
			for(MeetReportBase reportBase:reportList){
				
				Bean bean = beanWrapper.getBean("draftreport");
				bean.setString("fid", reportBase.getFid());
				bean.setString("meetName", meetMap.get(reportBase.getMeetId()).getFname());
				bean.setString("meetId", reportBase.getMeetId());
				// A blank user id and the user id "admin" both show the name "admin"; any other id
				// is looked up in HrCache.
				if(StringUtils.isNotBlank(reportBase.getUserId()) && !StringUtils.equals("admin", reportBase.getUserId())){
					bean.setString("userName",HrCache.getInstance().getUser(reportBase.getUserId()).getFname());
				}else{
					bean.setString("userName", "admin");
				}
				bean.setString("sendDate", CommonUtils.format(reportBase.getSendDate(), "yyyy-MM-dd"));
				bean.setString("userId", reportBase.getUserId());
				bean.setString("ftype", String.valueOf(reportBase.getFtype()));
				bean.setString("hasAccessory", String.valueOf(reportBase.isHasAccessory()));
				// content is always sent empty, so report bodies are not part of this payload.
				bean.setString("content", "");
				
				// Only unanswered reports become rows, so answered ones are dropped even though
				// the query returned them.
				if(sendUserMap.get(reportBase.getFid()).getAnswerDate()== null){
					bean.setString("hasReply", "false");
					list.add(bean);
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		TableValue meetListValue = new TableValue();
		meetListValue.setDatasetName("meetreportList");
		meetListValue.setTableDatas(list);
		
		JsonResult jsResult = new JsonResult();
		
		String meetData = null;
		
		
		FormValue formValue = new FormValue();
		// Counts kept rows, not fetched reports, so count always equals the table size here.
		formValue.addValue("count", list.size());
		jsResult.setFormValue(formValue);
		
		
		jsResult.addTableValue(meetListValue);
		
		try {
			meetData = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			meetData = null;
		}
		return meetData;
	}
	/**
	 * Returns up to ten notes from getNoteList, with the "0" filter argument, as raw entities.
	 */
	public String getNote(String userId){
		
		ScheduleProxy scheduleProxy = new ScheduleProxy();
		List<NotePaperBase> noteList = new ArrayList<NotePaperBase>();
		String noteData = null;
		int count = 0;
		try {
				// The 0 and 10 arguments limit the result to the first ten notes.
				noteList = scheduleProxy.getNoteList(null, userId, null, null, null, "0", null,0, 10);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			// The method still goes on to serialize, so a failed query yields JSON with an empty
			// list and count 0 rather than null.
			noteData = null;
		}
		TableValue noteListValue = new TableValue();
		noteListValue.setDatasetName("noteList");
		noteListValue.setTableDatas(noteList);
		
		JsonResult jsResult = new JsonResult();
		
		FormValue formValue = new FormValue();
		formValue.addValue("count", noteList.size());
		jsResult.setFormValue(formValue);
		
		jsResult.addTableValue(noteListValue);
		try {
			noteData = jsResult.toJsonString();
		} catch (Exception e) {
			noteData = null;
		}
		return noteData;
	}
	/**
	 * 我的投票查询
	 */
	public String getPoll(String userId, HttpServletRequest request){
		
		// The user's polls are combined with a per-poll user state map keyed by poll id. Rows are
		// kept as entities, sorted by issue date and trimmed, and any failure returns null.
		List<PollBase> pollList = new ArrayList<PollBase>();
		PollProxy proxy = new PollProxy();
		Map<String,PollUser> map = new HashMap<String,PollUser>();
		String pollData = null;
		List polllist = new ArrayList();
		try {
			pollList = proxy.getMyPolls(userId);
			 map = proxy.getAllPollUsers(userId);
			
			 BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"pollId","pollName","userName",
					 "unitName","isOver","issueDate","autoEnd","pollType","ftype","isRead","isPolled",
					 "isAbstain"});
			 
			 for (PollBase pollBase : pollList) {
				 Bean bean = beanWrapper.getBean("mypolls");
				 bean.setString("pollId", pollBase.getFid());
				 bean.setString("pollName", pollBase.getFname());
				 String isSueUserId = pollBase.getUserId();
				 String isSueUserName = "";
				 if(StringUtils.isNotBlank(isSueUserId)){
					 // The literal "admin" is shown when "admin".endsWith(isSueUserId) is true;
					 // otherwise the name comes from HrCache.
					 isSueUserName = "admin".endsWith(isSueUserId)?"admin":HrCache.getInstance().getUser(isSueUserId).getFname();
				 }
				 bean.setString("userName", isSueUserName);
				 String isSueUnitId = pollBase.getUnitId();
				 String isSueUnitName = "";
				 if(StringUtils.isNotBlank(isSueUnitId)){
					 isSueUnitName = HrCache.getInstance().getUnit(isSueUnitId).getFname();
				 }
				 bean.setString("unitName", isSueUnitName);
				 // ftype 4 is the only value shown as "已结束"; every other value, including
				 // null-safe unboxed ones, gets "未结束".
				 if(pollBase.getFtype()==4){
					 bean.setString("isOver","已结束");					 	
				 }else{
					 bean.setString("isOver","未结束");
				 }
				 if(pollBase.getIssueDate()!=null){
					 bean.setString("issueDate", CommonUtils.format(pollBase.getIssueDate(), "yyyy-MM-dd"));
				 }else{
					 bean.setString("issueDate", "");
				 }
				 
				 bean.setString("autoEnd", pollBase.getAutoEnd().toString());
				 bean.setString("pollType", pollBase.getPollType().toString());
				 bean.setString("ftype", pollBase.getFtype().toString());
				 
				 
				 // isRead, isPolled and isAbstain come from the user's PollUser record, not from
				 // the poll itself.
				 bean.setString("isRead", map.get(pollBase.getFid()).getIsRead().toString());
				 bean.setString("isPolled", map.get(pollBase.getFid()).getIsPolled().toString());
				 bean.setString("isAbstain", map.get(pollBase.getFid()).getIsAbstain().toString());
				 // The entity is added instead of the Bean, so Sort.sort and the wrapper-aware
				 // serializer below work on entities.
				 polllist.add(bean.getEntity());
			 }
			 // Sorts by the yyyy-MM-dd issueDate text descending with 0 and 20 as range arguments.
			 // Because of that text pattern, a string comparison orders rows the same way the
			 // dates would.
			 polllist = Sort.sort(polllist, "issueDate", "desc", 0, 20);
			 TableValue pollListValue = new TableValue();
			 pollListValue.setDatasetName("pollList");
			 pollListValue.setTableDatas(polllist);
			 
			 JsonResult jsResult = new JsonResult();
			 
			 FormValue formValue = new FormValue();
			 // Reports every poll fetched, regardless of the trimming by Sort.sort.
			 formValue.addValue("count",pollList.size());
			 jsResult.setFormValue(formValue);
			 jsResult.addTableValue(pollListValue);
			try {
				// The rows are entities from getEntity, and this overload is given the wrapper
				// that defined their properties.
				pollData = jsResult.toJsonString(beanWrapper);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				return null;
			}
		
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			// Any failure in fetching or building rows returns null.
			return null;
		}
		return pollData;
	}


	/**
	 * Returns up to ten bulletin entries with their issuing unit names resolved, as entities
	 * serialized through their wrapper. Any failure outside the unit lookup returns null.
	 */
	public String getEbb(String userId,HttpServletRequest request){
		
		Session session = E3HibernateUtil.getSession();
		
		List ebbList = new ArrayList();
		EbbProxy ebbproxy  = new EbbProxy();
		try {
			new EbbDao(session);
			// "admin", in any letter case, is passed to findEbbs as null instead of its id; any
			// other id is passed unchanged.
			userId = StringUtils.equalsIgnoreCase(userId, "admin")?null:userId;
			List<EbbBase> ebbBaseList = ebbproxy.findEbbs(userId,10);
			String[] propertyNames = new String[]{"fid","fname","content","ftype","issueUnit",	"hasAccessory",
					"isDel","issueUserId","issueDate","hasRead","issueUnitName"};
			// Codes match the setters below by position: 1 setString, 2 setInteger, 4 setDate, 5
			// setBoolean.
			int[] propertyTypes = new int[]{1,1,1,2,1,5,5,1,4,5,1};
			BeanWrapper ebbBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames, propertyTypes);
			HrCache hrCache = HrCache.getInstance();
			for (int i = 0; i < ebbBaseList.size(); i++) {
				EbbBase ebbBase = ebbBaseList.get(i);
				HrUnit issueUnit = null;
				
				// A failed unit lookup is swallowed and leaves issueUnit null, and the row is
				// still built.
				try {
					issueUnit = hrCache.getUnit(ebbBase.getIssueUnit());
					
				} catch (Exception e) {
				}
				Bean bean = ebbBeanWrapper.getBean("ebbBase");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setInteger("ftype", ebbBase.getFtype());
				bean.setString("issueUnit", ebbBase.getIssueUnit());
				bean.setBoolean("hasAccessory", ebbBase.getHasAccessory());
				bean.setBoolean("isDel", ebbBase.getIsDel());
				bean.setString("issueUserId", ebbBase.getIssueUserId());
				bean.setDate("issueDate", ebbBase.getIssueDate());
				
				
				// Null units, whether missing from the cache or failed, show "无".
				bean.setString("issueUnitName", (issueUnit==null)?"无":issueUnit.getFname());
				ebbList.add(bean.getEntity());
				
			}
			TableValue ebbListValue = new TableValue();
			ebbListValue.setDatasetName("ebbList");
			ebbListValue.setTableDatas(ebbList);
			
			JsonResult jsResult = new JsonResult();
			// issueDate is stored as a Date, so this pattern is applied when the JSON is written.
			jsResult.addFormatValue("issueDate", "yyyy-MM-dd HH:mm:ss");
			
			
			FormValue formValue = new FormValue();
			// Counts entries fetched; since every fetched entry becomes a row, this equals the
			// table size.
			formValue.addValue("count", ebbBaseList.size());
			jsResult.setFormValue(formValue);
			
			jsResult.addTableValue(ebbListValue);
			
			try {
				return jsResult.toJsonString(ebbBeanWrapper);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		
	}
	
	
	/**
	 * Returns up to ten recommended articles, highest average score first, with the total
	 * recommended count. If either query fails the method still serializes whatever it has.
	 */
	public String getKnowledge(String userId,HttpServletRequest request){
		
		String knowledgedata = null;
		
		Sort sort = new Sort(request);
		sort.setSortName("averagescore");
		sort.setSortType("desc");
		
		KnowledgeProxy proxy = new KnowledgeProxy();
		List<ArticleBase> articlesList = new ArrayList<ArticleBase>();
		
		int count = 0;
		try {
			// The count runs before the page fetch, so if only the page fetch fails, the JSON
			// carries a nonzero count with an empty list.
			count = proxy.getRecommenedArticlesCount(null,userId,null);
			articlesList = proxy.getRecommenedArticles(null,userId,null,0,10,sort);
		} catch (Exception e) {
			// The failure is printed, not logged, and the method keeps going with the defaults.
			e.printStackTrace();
		}
		
		TableValue articlesListValue = new TableValue();
		articlesListValue.setDatasetName("articlesList");
		articlesListValue.setTableDatas(articlesList);
		
		JsonResult jsResult = new JsonResult();
		
		
		FormValue formValue = new FormValue();
		formValue.addValue("count", count);
		jsResult.setFormValue(formValue);
		
		jsResult.addTableValue(articlesListValue);
		
		try {
			knowledgedata = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;			
		}
		
		return knowledgedata;

	}
	
	/**
	 * Returns the first ten coordination records for the user, newest creation date first, as raw
	 * entities. A failed query or a failed serialization returns null.
	 */
	public String getCoordinator(String userId,HttpServletRequest request){
		//协调查询
		CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
		Sort sort = new Sort(request);
		sort.setSortName("createdate");
		sort.setSortType("desc");
		String Coordinator = null;
		List<CoordinatorBase> coordinatorList = new ArrayList<CoordinatorBase>();
		
			try {
				// The Sort built above, with createdate descending, is passed here, together with
				// the 0 and 10 page arguments.
				coordinatorList = coordinatorProxy.getCoordinatorBaseList(userId, "", "0", null, null, "0", 0,10,sort);
			} catch (Exception e1) {
				e1.printStackTrace(LogUtil.getErrorStream(log));
				return null;
			}
			TableValue coordinatorListValue = new TableValue();
			coordinatorListValue.setDatasetName("coordinatorList");
			coordinatorListValue.setTableDatas(coordinatorList);
			
			JsonResult jsResult = new JsonResult();
			
			
			FormValue formValue = new FormValue();
			// Counts only the page fetched, at most ten, not all matching records.
			formValue.addValue("count", coordinatorList.size());
			jsResult.setFormValue(formValue);
			
			jsResult.addTableValue(coordinatorListValue);
			try {
				Coordinator = jsResult.toJsonString();
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				return null;
			}
			
		
		
		return Coordinator;
		
	}
	
	
	/**
	 * Returns the user's schedule entries for the current day as raw entities with their count.
	 */
	public String getSchedule(String userId) {
		ScheduleProxy scheduleProxy = new ScheduleProxy();

		SimpleDateFormat comparedDateFormat = new SimpleDateFormat(
		"yyyy-MM-dd");
		String todayDateStr = comparedDateFormat.format(new Date());
		String scheduleData = null;

		
		List<ScheduleBase> scheduleList = new ArrayList<ScheduleBase>();
		try {
			// The same yyyy-MM-dd text is passed as both range bounds, so only today's entries are
			// asked for; the meaning of the final true is left to getScheduleBaseList.
			scheduleList = scheduleProxy.getScheduleBaseList(userId, null, todayDateStr,todayDateStr, true);
		
		} catch (Exception e) {
		// A failure leaves the empty list in place, so the JSON still goes out with count 0.
		e.printStackTrace(LogUtil.getErrorStream(log));
		}
		
		TableValue scheduleListValue = new TableValue();
		scheduleListValue.setDatasetName("scheduleList");
		scheduleListValue.setTableDatas(scheduleList);
		
		JsonResult jsResult = new JsonResult();
		FormValue formValue = new FormValue();
		formValue.addValue("count", scheduleList.size());
		jsResult.addTableValue(scheduleListValue);
		jsResult.setFormValue(formValue);
		
		try {
		scheduleData = jsResult.toJsonString();
		} catch (Exception e) {
		e.printStackTrace(LogUtil.getErrorStream(log));
		return null;
		}
		
		return scheduleData;
	}
	
	
	/**
	 * Returns the items of the user's plan for the current week. The week bounds come from
	 * CommonUtils, and only the first matching plan header is used.
	 */
	public String getWeekPlan(String userId ) {
		WeekPlanProxy proxy = new WeekPlanProxy();
		String startDate = CommonUtils.getFirstDayOfWeek();
		String endDate = CommonUtils.getLastDayOfWeek();
		String weekPlanData = null;
		WeekPlanBase weekPlanBase = null;
		List<WeekPlanBase> weekPlanBaseList = null;
		try {
			weekPlanBaseList = proxy.searchWeekPlanBase(userId,startDate,endDate);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		List<WeekPlanList> weekPlanList = null;
		// When several headers match the week, only index 0 is read, and its items become the
		// table.
		if (weekPlanBaseList != null && weekPlanBaseList.size() > 0) {
			weekPlanBase = weekPlanBaseList.get(0);
			try {
				weekPlanList = proxy.searchMyWeekPlanList(weekPlanBase.getFid());
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		
		TableValue weekPlanListValue = new TableValue();
		weekPlanListValue.setDatasetName("weekPlanList");
		// When no header matched or the item query failed, the table data is null and count falls
		// back to 0 below.
		weekPlanListValue.setTableDatas(weekPlanList);
		
		JsonResult jsResult = new JsonResult();
		FormValue formValue = new FormValue();
		if (weekPlanList!=null) {
			formValue.addValue("count", weekPlanList.size());
		} else {
			formValue.addValue("count", 0);
		}
		jsResult.addTableValue(weekPlanListValue);
		jsResult.setFormValue(formValue);
		
		try {
		weekPlanData = jsResult.toJsonString();
		} catch (Exception e) {
		e.printStackTrace(LogUtil.getErrorStream(log));
		// This method returns an empty string on serialization failure, whereas most others here
		// return null.
		return "";
		}
		return weekPlanData;
		
		
	}
	
	/**
	 * Returns the work logs shared with the user for one day, as rows of id, title and date.
	 */
	public String getWorklog(String userId ,HttpServletRequest request) {
		String workLogdata = null;
		
		WorkLogProxy workLogProxy = new WorkLogProxy();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		// The date comes from the "date" request parameter, with today as yyyy-MM-dd when it is
		// absent.
		String logDate = (request.getParameter("date")==null)?df.format(new Date()):request.getParameter("date");
		
		// This call sits outside any try, so an exception from it reaches the caller instead of
		// becoming a null return.
		List<WorkLogBase> workLogList = workLogProxy.shareWorkLogBase(userId, logDate);
		List workList = new ArrayList();
		String[] propertyNames = {"fid","title","logDate"};
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		
		if(workLogList!=null && workLogList.size()>0){
			for(int i=0;i<workLogList.size();i++){
				WorkLogBase workLogBase = workLogList.get(i);
				Bean workLog = null;
				try {
					workLog = beanWrapper.getBean("workLog");
					workLog.setString("fid", workLogBase.getFid());
					workLog.setString("title", workLogBase.getTitle());
					// Only the day part of the log date is sent.
					workLog.setString("logDate", CommonUtils.format(workLogBase.getLogDate(), "yyyy-MM-dd"));
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				workList.add(workLog);
			}
			
		}
		
		TableValue workListListValue = new TableValue();
		workListListValue.setDatasetName("workLogList");
		workListListValue.setTableDatas(workList);
		
		JsonResult jsResult = new JsonResult();
		FormValue formValue = new FormValue();
		formValue.addValue("count", workList.size());
		jsResult.setFormValue(formValue);
		jsResult.addTableValue(workListListValue);
		
		try {
			workLogdata = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		
		
	 return workLogdata;
	}
	
	/**
	 * 发文标题查询
	 */
public String getDocSend(String userId, HttpServletRequest request){
		
		// Sent documents for the user are reduced to id, title from fname, and build date, and
		// count equals the number of rows.
		String docSendData = null;
		DocumentProxy proxy = new DocumentProxy();
		List<DocumentSend> list = new ArrayList<DocumentSend>(); 
		
		try {
			// A failure is printed and leaves the empty list, so the JSON goes out with count 0.
			list = proxy.getDocumentSendList(userId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		List results = new ArrayList();
		String[] propertyNames = {"fid","title","buildDate"};
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			
		if (list != null && list.size() > 0) {
			for ( int i = 0; i < list.size(); i++) {
				DocumentSend doc = list.get(i);
			    Bean bean = null;
			    try {
		         
			    	
				    bean = beanWrapper.getBean("documentSend");
				    bean.setString("fid", doc.getFid());
				    bean.setString("title", doc.getFname());
				    // Only the day is kept.
				    bean.setString("buildDate", CommonUtils.format(doc.getBuildDate(),"yyyy-MM-dd"));
		          
			    } catch (Exception e) {
				  e.printStackTrace(LogUtil.getErrorStream(log));
			    }
			    results.add(bean);
		     }
		}
		
		TableValue docListValue = new TableValue();
		docListValue.setDatasetName("docSendList");
		docListValue.setTableDatas(results);
		
		JsonResult jsResult = new JsonResult();
		
		
		FormValue formValue = new FormValue();
		// Counts the rows built, which equals the number of documents fetched.
		formValue.addValue("count", results.size());
		jsResult.setFormValue(formValue);
		
		jsResult.addTableValue(docListValue);
		try {
			docSendData = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;			}
			
				return docSendData;
		}	
	
  /**
	 * 收文标题查询
	 */
public String getDocReceive(String userId, HttpServletRequest request){
		
		// Received documents are reduced to rows with a resolved source unit. The payload carries
		// two numbers: count, the number of rows, and counts, from getTasksCount.
		String docReceiveData = null;
		DocumentProxy proxy = new DocumentProxy();
		int counts = 0;
		List<DocumentReceive> list = new ArrayList<DocumentReceive>(); 
		
		try {
			list = proxy.getDocumentReceiveList(userId);
			// Both calls share one empty catch; if the list loads and the count fails, counts
			// stays 0 with no log entry.
			counts = proxy.getTasksCount(userId);
		} catch (Exception e1) {
		}
		List results = new ArrayList();
		String[] propertyNames = {"fid","title","docFrom","buildDate"};
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			
		if (list != null && list.size() > 0) {
			for ( int i = 0; i < list.size(); i++) {
				DocumentReceive doc = list.get(i);
			    Bean bean = null;
			    try {
		         
			    	
				    bean = beanWrapper.getBean("documentReceive");
				    bean.setString("fid", doc.getFid());
				    bean.setString("title", doc.getFname());
				    
					String from="";
					// With a from-user set, the source is the name of the first unit in that
					// user's unit set from HrCache. With several units, which one comes first
					// depends on the set's iteration order, and an uncached user gives "".
					if(doc.getDocFromUser()!=null){
						if(HrCache.getInstance().getUser(doc.getDocFromUser())!=null){
							Set<HrUnit> set = HrCache.getInstance().getUser(doc.getDocFromUser()).getUnits();
							if(set!=null && set.size()>0){
								from = ((HrUnit)set.toArray()[0]).getFname();
							}
						}
					}else{
						// Without a from-user, the source is read from the sign content by the key
						// "from_unit", with "" as the default, then trimmed; null sign content
						// leaves "".
						String signContent = doc.getSignContent();
						if(signContent!=null){
							from = StringUtils.trimToEmpty(DocumentUtil.getHtmlTextByKey("from_unit", "", signContent));
						}
					}
				    bean.setString("docFrom", from);
				    
				    bean.setString("buildDate", CommonUtils.format(doc.getBuildDate(),"yyyy-MM-dd"));
		          
			    } catch (Exception e) {
				  e.printStackTrace(LogUtil.getErrorStream(log));
			    }
			    results.add(bean);
		     }
		}
		
		TableValue docListValue = new TableValue();
		docListValue.setDatasetName("docReceiveList");
		docListValue.setTableDatas(results);
		
		JsonResult jsResult = new JsonResult();
		
		
		FormValue formValue = new FormValue();
		formValue.addValue("count", results.size());
		// counts is separate from count: it comes from getTasksCount, not from the size of this
		// list.
		formValue.addValue("counts", counts);
		jsResult.setFormValue(formValue);
		
		jsResult.addTableValue(docListValue);
		try {
			docReceiveData = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;			}
			
				return docReceiveData;
	}	
	/**
	 * Returns up to ten plans in "report" mode for the user, plus the total count, with type ids
	 * mapped to names and state codes to labels. Any failure, including a null plan date, returns
	 * null.
	 */
	public String getPlans(String userId, HttpServletRequest request) {
		PlanProxy planProxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		Sort sort = new Sort(request);
		sort.setSortName("");
		sort.setSortType("");

		String data = null;
		List<PlanBase> planList = new ArrayList<PlanBase>();
		List<Bean> results = new ArrayList<Bean>();
		int planCount = 0;
		try {
			PlanBase planBase = new PlanBase();
			// The PlanBase acts as a filter probe carrying only planState 8; how 8 is read is left
			// to PlanProxy.
			planBase.setPlanState(8);
			// "report" selects the query mode, and 0 and 10 take the first page.
			planList = planProxy.getPlanList(planBase,userId, "report",0,10);
			// Counted with the same probe and mode but no paging, so count can exceed the ten
			// rows.
			planCount = planProxy.getPlansCount(planBase,userId, "report");
			
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","planType","planTitle",
					"createUserName","planState","startDate","endDate"});
			
			// Type ids missing from this map give a null planType in the row.
			Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
			
			for (PlanBase plan : planList) {
				Bean bean = beanWrapper.getBean("plan");
				bean.setString("fid", plan.getFid());
				bean.setString("planTitle", plan.getPlanTitle());
				bean.setString("createUserName", plan.getCreateUserName());
				bean.setString("planType", planTypeMap.get(plan.getPlanType()));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting a null start or end date throws, which reaches the outer catch and
				// makes the method return null.
				bean.setString("startDate", df.format(plan.getStartDate()));
				bean.setString("endDate", df.format(plan.getEndDate()));
				// Codes 0 to 7 map to fixed status labels; any other code leaves planState unset
				// in the row.
				switch (plan.getPlanState()) {
				case 0:
					bean.setString("planState", "计划已退回");
					break;
				case 1:
					bean.setString("planState", "计划未查看");
					break;
				case 2:
					bean.setString("planState", "计划已查看");
					break;
				case 3:
					bean.setString("planState", "计划已批阅");
					break;
				case 4:
					bean.setString("planState", "总结未查看");
					break;
				case 5:
					bean.setString("planState", "总结已查看");
					break;
				case 6:
					bean.setString("planState", "总结已批阅");
					break;
				case 7:
					bean.setString("planState", "计划已归档");
					break;
				default:
					break;
				}
				results.add(bean);
			}
			TableValue table = new TableValue();
			table.setDatasetName("plans");
			table.setTableDatas(results);
			JsonResult jsResult = new JsonResult();
			FormValue formValue = new FormValue();
			formValue.addValue("count", planCount);
			jsResult.setFormValue(formValue);
			jsResult.addTableValue(table);
			data = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		return data;
	}
	
	/**
	 * Builds the same rows as getPlans with the same planState 8 probe, but queries the "manage"
	 * mode for both the page and the count.
	 */
	public String getCurrentPlans(String userId, HttpServletRequest request) {
		PlanProxy planProxy = new PlanProxy();
		PlanTypeProxy planTypeProxy = new PlanTypeProxy();
		Sort sort = new Sort(request);
		sort.setSortName("");
		sort.setSortType("");

		String data = null;
		List<PlanBase> planList = new ArrayList<PlanBase>();
		List<Bean> results = new ArrayList<Bean>();
		int planCount = 0;
		try {
			PlanBase planBase = new PlanBase();
			planBase.setPlanState(8);
			// "manage" is the only difference from getPlans, and it applies to both the list and
			// the count calls.
			planList = planProxy.getPlanList(planBase,userId, "manage",0,10);
			planCount = planProxy.getPlansCount(planBase,userId, "manage");
			
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","planType","planTitle",
					"createUserName","planState","startDate","endDate"});
			
			Map<String,String> planTypeMap = planTypeProxy.getPlanTypeMap();
			
			for (PlanBase plan : planList) {
				Bean bean = beanWrapper.getBean("plan");
				bean.setString("fid", plan.getFid());
				bean.setString("planTitle", plan.getPlanTitle());
				bean.setString("createUserName", plan.getCreateUserName());
				bean.setString("planType", planTypeMap.get(plan.getPlanType()));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				bean.setString("startDate", df.format(plan.getStartDate()));
				bean.setString("endDate", df.format(plan.getEndDate()));
				switch (plan.getPlanState()) {
				case 0:
					bean.setString("planState", "计划已退回");
					break;
				case 1:
					bean.setString("planState", "计划未查看");
					break;
				case 2:
					bean.setString("planState", "计划已查看");
					break;
				case 3:
					bean.setString("planState", "计划已批阅");
					break;
				case 4:
					bean.setString("planState", "总结未查看");
					break;
				case 5:
					bean.setString("planState", "总结已查看");
					break;
				case 6:
					bean.setString("planState", "总结已批阅");
					break;
				case 7:
					bean.setString("planState", "计划已归档");
					break;
				default:
					break;
				}
				results.add(bean);
			}
			TableValue table = new TableValue();
			table.setDatasetName("plans");
			table.setTableDatas(results);
			JsonResult jsResult = new JsonResult();
			FormValue formValue = new FormValue();
			formValue.addValue("count", planCount);
			jsResult.setFormValue(formValue);
			jsResult.addTableValue(table);
			data = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		return data;
	}
	
	
	/**
	 * Returns up to ten tasks for the user and the user's units, plus the total count, with type
	 * names and state labels. A failure anywhere in the try returns null.
	 */
	public String getCurrentWorkTasks(String userId, HttpServletRequest request) {
		TaskProxy taskProxy = new TaskProxy();
		Sort sort = new Sort(request);
		sort.setSortName("");
		sort.setSortType("");

		String data = null;
		String unitId = "";
		HrProxy hrProxy = new HrProxy();
		
		// Called before the try, so an exception from getUserUnitIds reaches the caller.
		unitId = hrProxy.getUserUnitIds(userId);
		List<TaskBase> taskList = new ArrayList<TaskBase>();
		List<Bean> results = new ArrayList<Bean>();
		int taskCount = 0;
		try {
			// The empty strings and -1 values are passed as filter arguments next to the user and
			// unit ids; 0 and 10 take the first page.
			taskList = taskProxy.getTaskList("",userId, unitId,  -1, "", "", "", -1, -1, "","",0, 10);
			// Same filters without paging, so taskCount can exceed the rows shown.
			taskCount = taskProxy.getTaskListCount("",userId, unitId,  -1, "", "", "", -1, -1, "","");
			
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","taskType","sendUserName","taskTitle",
					"taskState","startDate"});
			
			Map<String,String> taskTypeMap = taskProxy.getAllTaskTypeList();
			
			for (TaskBase task : taskList) {
				Bean bean = beanWrapper.getBean("task");
				bean.setString("fid", task.getFid());
				bean.setString("taskTitle", task.getTaskTitle());
				bean.setString("sendUserName",  task.getSendUserName());
				bean.setString("taskType", taskTypeMap.get(task.getTaskType()));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// Unlike the plan methods, a missing or unformattable start date is caught per row
				// and becomes "".
				try{
				bean.setString("startDate", df.format(task.getStartDate()));
				}catch (Exception e) {
					bean.setString("startDate", "");
				}
				// Codes 0 to 4 map to status labels; any other code leaves taskState unset.
				switch (task.getTaskState()) {
				case 0:
					bean.setString("taskState", "已保存");
					break;
				case 1:
					bean.setString("taskState", "已下发");
					break;
				case 2:
					bean.setString("taskState", "已汇报");
					break;
				case 3:
					bean.setString("taskState", "已评价");
					break;
				case 4:
					bean.setString("taskState", "已结束");
					break;
				default:
					break;
				}
				results.add(bean);
			}
			TableValue table = new TableValue();
			table.setDatasetName("tasks");
			table.setTableDatas(results);
			JsonResult jsResult = new JsonResult();
			FormValue formValue = new FormValue();
			formValue.addValue("count", taskCount);
			jsResult.setFormValue(formValue);
			jsResult.addTableValue(table);
			data = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		return data;
	}
	
	/**
	 * Builds the same task rows as getCurrentWorkTasks, but from getSendTaskList for the user,
	 * with a matching count.
	 */
	public String getWorkTasks(String userId, HttpServletRequest request) {
		TaskProxy taskProxy = new TaskProxy();
		Sort sort = new Sort(request);
		sort.setSortName("");
		sort.setSortType("");

		String data = null;
		String unitId = "";
		HrProxy hrProxy = new HrProxy();
		
		unitId = hrProxy.getUserUnitIds(userId);
		List<TaskBase> taskList = new ArrayList<TaskBase>();
		List<Bean> results = new ArrayList<Bean>();
		int taskCount = 0;
		try {
			// The first page of ten comes from the send-task query, with fixed empty and -1 filter
			// arguments.
			taskList = taskProxy.getSendTaskList(userId,  "","", "", -1, -1,"", "", "", "", "", "", 0, 10);
			// The matching count uses the same filters without paging.
			taskCount = taskProxy.getSendTaskListCount(userId,  "","", "", -1, -1,"", "", "", "", "", "");
			
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"fid","taskType","sendUserName","taskTitle",
					"taskState","startDate"});
			
			Map<String,String> taskTypeMap = taskProxy.getAllTaskTypeList();
			
			for (TaskBase task : taskList) {
				Bean bean = beanWrapper.getBean("task");
				bean.setString("fid", task.getFid());
				bean.setString("taskTitle", task.getTaskTitle());
				bean.setString("sendUserName",  task.getSendUserName());
				bean.setString("taskType", taskTypeMap.get(task.getTaskType()));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try{
				bean.setString("startDate", df.format(task.getStartDate()));
				}catch (Exception e) {
					bean.setString("startDate", "");
				}
				switch (task.getTaskState()) {
				case 0:
					bean.setString("taskState", "已保存");
					break;
				case 1:
					bean.setString("taskState", "已下发");
					break;
				case 2:
					bean.setString("taskState", "已汇报");
					break;
				case 3:
					bean.setString("taskState", "已评价");
					break;
				case 4:
					bean.setString("taskState", "已结束");
					break;
				default:
					break;
				}
				results.add(bean);
			}
			TableValue table = new TableValue();
			table.setDatasetName("tasks");
			table.setTableDatas(results);
			JsonResult jsResult = new JsonResult();
			FormValue formValue = new FormValue();
			formValue.addValue("count", taskCount);
			jsResult.setFormValue(formValue);
			jsResult.addTableValue(table);
			data = jsResult.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		return data;
	}
}
