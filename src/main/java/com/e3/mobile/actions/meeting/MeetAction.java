/*
 * Serves the meeting screens of a mobile client as Struts dispatch targets: meeting lists for a
 * user, one meeting's detail, replies to an invitation, and meeting reports with their replies.
 * Each public method reads its inputs from request parameters, loads records through a new
 * MeetProxy, and copies the fields into Bean rows built by BeanWrapperUtil. The rows go through
 * JsonUtil.listDynaBeanToXml into a MobileResult, which is written straight to the response as
 * XML. Failures inside the main try block are logged and answered with resultType "failed" and a
 * fixed message. The class holds no fields of its own, so requests share no state here.
 */
package com.e3.mobile.actions.meeting;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.meet.MeetProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetJoinUsers;
import com.e3.orm.e3.MeetReportBase;
import com.e3.orm.e3.MeetReportSendUsers;
import com.e3.orm.e3.MeetRoomBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.orm.e3.ScheduleBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * DispatchAction calls the public method whose name arrives in the request parameter configured on
 * the Struts mapping, so these method names are part of the client protocol.
 */
public class MeetAction extends DispatchAction{
	
	//data: 未参加会议List, 每页20条
		public ActionForward noAgreeList(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response){
			
			String userId = request.getParameter("userId");
			String start = request.getParameter("start");
			String number = request.getParameter("number");

			MobileResult mrt = new MobileResult();
			// start is a page index, not a row offset: start=2 gives istart 40 with 20 rows per
			// page. A missing or non-numeric start makes parseInt throw NumberFormatException and
			// falls back to page 0. The number parameter never changes the page size.
			int istart = 0;
			int inumber = 20;

			try {
				istart = Integer.parseInt(start) * 20;
			} catch (Exception e) {
				istart = 0;
				inumber = 20;
			}
			List<MeetBase> meetList = new ArrayList<MeetBase>();
			MeetProxy proxy = new MeetProxy();
			// Rooms are loaded once into a map keyed by fid, so each meeting row looks up its room
			// name without another query.
			Map<String, MeetRoomBase> roomMap = new HashMap<String, MeetRoomBase>();
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
					"fid"  ,"fname"  ,"roomName"   ,"masterName"   
					,"startDate", "endDate" ,"status"});
			Sort sort = new Sort(request);
			sort.setSortName("startDate");
			sort.setSortType("desc");
			List<Bean> list = new ArrayList<Bean>();
			try {

				// get meeting room list
				List<MeetRoomBase> allmeetRoomList = proxy
						.getAllMeetRoomBase(false);
				for (MeetRoomBase meetRoomBase : allmeetRoomList) {
					roomMap.put(meetRoomBase.getFid(), meetRoomBase);
				}

				// Today's date, formatted yyyy-MM-dd, goes in the third filter position, and
				// istart/inumber page the result.
				meetList = proxy.getMyNoAgreeMeetBase(userId, null, CommonUtils.format(new Date(), "yyyy-MM-dd"), null, istart, inumber);

				for (MeetBase meetBase : meetList) {
					// Each meeting gets a fresh Bean from the wrapper with the seven declared
					// fields, so each row carries the same keys.
					Bean bean = beanWrapper.getBean("publishMeet");
					bean.setString("fid", meetBase.getFid());
					bean.setString("fname", meetBase.getFname());
					// The room is looked up by id in the map. A room id absent from the map throws
					// here, which sends the whole request to the failed branch rather than
					// skipping one row.
					bean.setString("roomName", roomMap.get(meetBase.getRoomId())
							.getFname());
					if (StringUtils.isNotBlank(meetBase.getMasterId())) {
						bean.setString("masterName", HrCache.getInstance()
								.getUser(meetBase.getMasterId()).getFname());
					} else {
						bean.setString("masterName", "");
					}

					// The status comes from comparing the current time with the meeting window.
					// For a 10:00–11:00 meeting, 11:05 gives "已结束", 10:30 gives "正在进行" and 09:00
					// gives "未召开". Only one of the three conditions matches a given instant.
					if (Calendar.getInstance().getTime().getTime() > meetBase
							.getEndDate().getTime()) {
						bean.setString("status", "已结束");
					}
					if (Calendar.getInstance().getTime().getTime() <= meetBase
							.getEndDate().getTime()
							&& Calendar.getInstance().getTime().getTime() >= meetBase
									.getStartDate().getTime()) {
						bean.setString("status", "正在进行");

					}
					if (Calendar.getInstance().getTime().getTime() < meetBase
							.getStartDate().getTime()) {
						bean.setString("status", "未召开");

					}
					bean.setString("startDate", CommonUtils.format(meetBase
							.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
					bean.setString("endDate", CommonUtils.format(meetBase
							.getEndDate(), "yyyy-MM-dd HH:mm:ss"));

					list.add(bean);
				}

				// The rows are wrapped as ebb elements inside ebbs. An empty meeting list still
				// answers success, with no rows.
				String xml = JsonUtil.listDynaBeanToXml(list, "ebb", "ebbs");
				mrt.getResultBean().setResultType("success");
				mrt.appendDynaBeanXml(xml);
				String x = mrt.toXml();
				ResponseUtil.write(response, x);

			} catch (Exception e) {
				// Any exception while loading or building rows is logged, and the client gets a
				// failed result with the fixed message instead of partial data.
				e.printStackTrace(LogUtil.getErrorStream(log));
				// 追加错误信息
				mrt.getResultBean().setResultType("failed");
				mrt.getResultBean().setErrorMessage("无待参加会议");

				ResponseUtil.write(response, mrt.toXml());
			}
			// Returning null tells Struts not to forward, because the XML has already been written
			// to the response.
			return null;
		}
	
		//data: 已同意参加的会议List, 每页20条
				public ActionForward agreeList(ActionMapping mapping, ActionForm form,
						HttpServletRequest request, HttpServletResponse response){
					
					String userId = request.getParameter("userId");
					String start = request.getParameter("start");
					String number = request.getParameter("number");

					MobileResult mrt = new MobileResult();
					int istart = 0;
					int inumber = 20;

					try {
						// Paging works as in noAgreeList: page index times 20, and page 0 when
						// start is missing or not a number.
						istart = Integer.parseInt(start) * 20;
					} catch (Exception e) {
						istart = 0;
						inumber = 20;
					}
					List<MeetBase> meetList = new ArrayList<MeetBase>();
					MeetProxy proxy = new MeetProxy();
					Map<String, MeetRoomBase> roomMap = new HashMap<String, MeetRoomBase>();
					BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
							"fid"  ,"fname"  ,"roomName"   ,"masterName"   
							,"startDate", "endDate" ,"status"});
					Sort sort = new Sort(request);
					sort.setSortName("startDate");
					sort.setSortType("desc");
					List<Bean> list = new ArrayList<Bean>();
					try {

						// get meeting room list
						List<MeetRoomBase> allmeetRoomList = proxy
								.getAllMeetRoomBase(false);
						for (MeetRoomBase meetRoomBase : allmeetRoomList) {
							roomMap.put(meetRoomBase.getFid(), meetRoomBase);
						}

						// This list query takes today's date in the fourth filter position, where
						// noAgreeList passes it in the third. The rest of the row building matches
						// noAgreeList.
						meetList = proxy.getMyAgreeMeetBase(userId, null, null, CommonUtils.format(new Date(), "yyyy-MM-dd"), istart, inumber);

						for (MeetBase meetBase : meetList) {
							Bean bean = beanWrapper.getBean("publishMeet");
							bean.setString("fid", meetBase.getFid());
							bean.setString("fname", meetBase.getFname());
							bean.setString("roomName", roomMap.get(meetBase.getRoomId())
									.getFname());
							if (StringUtils.isNotBlank(meetBase.getMasterId())) {
								bean.setString("masterName", HrCache.getInstance()
										.getUser(meetBase.getMasterId()).getFname());
							} else {
								bean.setString("masterName", "");
							}

							// Same three-way status rule as noAgreeList, evaluated against the
							// current time for each row.
							if (Calendar.getInstance().getTime().getTime() > meetBase
									.getEndDate().getTime()) {
								bean.setString("status", "已结束");
							}
							if (Calendar.getInstance().getTime().getTime() <= meetBase
									.getEndDate().getTime()
									&& Calendar.getInstance().getTime().getTime() >= meetBase
											.getStartDate().getTime()) {
								bean.setString("status", "正在进行");

							}
							if (Calendar.getInstance().getTime().getTime() < meetBase
									.getStartDate().getTime()) {
								bean.setString("status", "未召开");

							}
							bean.setString("startDate", CommonUtils.format(meetBase
									.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
							bean.setString("endDate", CommonUtils.format(meetBase
									.getEndDate(), "yyyy-MM-dd HH:mm:ss"));

							list.add(bean);
						}

						String xml = JsonUtil.listDynaBeanToXml(list, "ebb", "ebbs");
						mrt.getResultBean().setResultType("success");
						mrt.appendDynaBeanXml(xml);
						String x = mrt.toXml();
						ResponseUtil.write(response, x);

					} catch (Exception e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
						// 追加错误信息
						mrt.getResultBean().setResultType("failed");
						mrt.getResultBean().setErrorMessage("无待参加会议");

						ResponseUtil.write(response, mrt.toXml());
					}
					return null;
				}
	

	//data: 会议详情, 打开时标记为已读
	public ActionForward meetingdetail(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String meetId = request.getParameter("fid");
		MeetProxy proxy = new MeetProxy();
		MeetBase meetBase = new MeetBase();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "fname", "roomName", "address", "masterName", "joinUser", "startDate",
				"endDate", "status", "memo","hasAttach","attach"});
		Sort sort = new Sort(request);
		sort.setSortName("startDate");
		sort.setSortType("desc");
		List<Bean> list = new ArrayList<Bean>();
		MobileResult mrt = new MobileResult();

		try {
			// The meeting and its room are loaded first. A missing meeting or room throws later
			// when their fields are read, which ends in the failed response.
			meetBase = proxy.getMeetBaseById(meetId);
			MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase.getRoomId());
			MeetSendUsers meetSendUser =proxy.getMyMeetSendUsers(meetId, userId);
			MeetReportBase meetReportBase = proxy.getReportByMeetId(meetId);
			// Opening the detail marks this user's invitation as read once. The open date is set
			// only on the first view, and later views leave it unchanged.
			if (meetSendUser!=null) {
				if(!meetSendUser.getIsOpen()){
					meetSendUser.setIsOpen(true);
					meetSendUser.setOpenDate(new Date());
					proxy.updateMeetSendUser(meetSendUser);
				}
			}
			// UserIds stays null unless the join-list lookup runs far enough to set it. Null is
			// the signal to fall back to the meeting's invited users.
			String UserIds = null;
			List<MeetJoinUsers> joinList = new ArrayList<MeetJoinUsers>();
			
			try {
			    // When no report exists for the meeting, meetReportBase.getMeetId() throws. That
			    // exception is swallowed here, so the attendee names come from the meeting record
			    // instead.
			    joinList = proxy.getMeetJoinUsers(meetReportBase.getMeetId());
			    UserIds = "";				
				for(MeetJoinUsers meetJoinUsers: joinList){
					if(meetJoinUsers.getIsJoined()){
						// Only users marked as joined are collected, each followed by a comma.
						// Joined users u1 and u3 give "u1,u3,".
						UserIds = UserIds + meetJoinUsers.getUserId() + ",";					
					}
				}
			} catch (Exception e) {
				//Ignore 
			}
			if(UserIds == null){
				UserIds = meetBase.getUserIds();	
			}else{
				// The trailing comma is removed, so "u1,u3," becomes "u1,u3". A report with no
				// joined users leaves "", which getMeetUsers turns into an empty name list.
				if (StringUtils.endsWith(UserIds, ",")){
					UserIds = StringUtils.substring(UserIds, 0, UserIds.length() -1); 
				}	
			}
			String userNames = getMeetUsers(UserIds);
			String strAttach = "";
			UploadProxy attachProxy = new UploadProxy();
			// Attachments are looked up by meeting id and rendered to XML by MobileUtils. A null
			// list leaves the attach field as an empty string.
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(meetId);
			if (accessorys!=null){
				strAttach = MobileUtils.buildAttachXML(accessorys);
			}
			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fid", meetBase.getFid());
			bean.setString("fname", meetBase.getFname());
			bean.setString("roomName", roomBase.getFname());
			bean.setString("address", roomBase.getAddress());
			if (StringUtils.isNotBlank(meetBase.getMasterId())) {
				bean.setString("masterName", HrCache.getInstance().getUser(meetBase.getMasterId()).getFname());
			} else {
				bean.setString("masterName", "");
			}
			bean.setString("joinUser", userNames);
			bean.setString("memo", SysUtil.formatStringForApp(meetBase.getMemo()));
			if(Calendar.getInstance().getTime().getTime() > meetBase.getEndDate().getTime()){
				bean.setString("status", "已结束");
			}
			if(Calendar.getInstance().getTime().getTime() <= meetBase.getEndDate().getTime()	&&  Calendar.getInstance().getTime().getTime() >=	 meetBase.getStartDate().getTime()){
				bean.setString("status", "正在进行");
			}
			if(Calendar.getInstance().getTime().getTime() < meetBase.getStartDate().getTime()){
				bean.setString("status", "未召开");
			}
			bean.setString("startDate", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
			bean.setString("endDate", CommonUtils.format(meetBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
            // hasAttach follows the meeting's own accessory flag, not whether the attachment
            // lookup returned anything.
            bean.setString("hasAttach", meetBase.isHasAccessory()?"YES":"NO");
            bean.setString("attach", strAttach);
			list.add(bean);
			String xml = JsonUtil.listDynaBeanToXml(list, "ebb", "ebbs");
			mrt.getResultBean().setResultType("success");
			mrt.appendDynaBeanXml(xml);
			String x = mrt.toXml();

			ResponseUtil.write(response, x);
		} catch (Exception e) {

			e.printStackTrace(LogUtil.getErrorStream(log));
            mrt.getResultBean().setResultType("failed");
			mrt.getResultBean().setErrorMessage("无待参加会议");
			ResponseUtil.write(response, mrt.toXml());
		}
		return null;
	}


	/**
	 * Turns a comma-separated id list into a comma-separated name list through HrCache. A null
	 * argument throws, and the exception propagates to the caller's failure handling.
	 */
	private String getMeetUsers(String userIds) throws Exception {
		String[] users = userIds.split(",");
		StringBuffer sb = new StringBuffer("");
		for(int i = 0;i < users.length;i++){
			// Blank ids are skipped but still keep their separator: "a,,b" yields "NameA,,NameB",
			// so positions stay aligned with the ids.
			if(StringUtils.isNotBlank(users[i])){
				sb.append(HrCache.getInstance().getUser(users[i]).getFname());
			}
			// A comma is added after every element except the last, so no trailing separator is
			// produced.
			if(i<users.length - 1){
				sb.append(",");
			}			
		}
		return sb.toString();
	}
	
	public ActionForward answerMyMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String meetId = request.getParameter("meetId");
		String isAgree = request.getParameter("isAgree");		
		String answercontent = request.getParameter("answercontent");
		MeetProxy proxy = new MeetProxy();
		MeetSendUsers meetSendUser = null;
		List<MeetSendUsers> returnList = new ArrayList<MeetSendUsers>();
		MobileResult mrt = new MobileResult();
		// Multipart requests carry their fields in the parsed map. When that map is non-null, its
		// values replace all four plain request parameters, including with null for absent keys.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs!=null){
				userId = mqs.get("userId");	
				meetId = mqs.get("meetId");	
				isAgree = mqs.get("isAgree");	
				answercontent = mqs.get("answercontent");	
			}
			MeetBase bm = proxy.getMeetBaseById(meetId);
			// ftype 4: 会议已终止
			if (bm!=null&&bm.getFtype()==4){
				mrt.getResultBean().setResultType("failed");
				mrt.getResultBean().setErrorMessage("会议已经终止！");
				ResponseUtil.write(response, mrt.toXml());
				return null;
			}
			
			meetSendUser = proxy.getMyMeetSendUsers(meetId, userId);
			// An invitation is answered only once: after answerDate is set, later calls change
			// nothing but still report success. A user with no invitation record also gets
			// success.
			if (meetSendUser!=null && meetSendUser.getAnswerDate()==null) {
				// Only the exact string "1" counts as agreeing. Any other value, including null,
				// records a refusal.
				meetSendUser.setIsAgree(StringUtils.equals(isAgree,"1"));
				meetSendUser.setAnswer(CommonUtils.operationChar(answercontent));			
				meetSendUser.setAnswerDate(new Date());
				proxy.updateMeetSendUser(meetSendUser);
				// The update is saved before replySendAttention, so the reply notification is sent
				// only after the answer is stored.
				proxy.replySendAttention(meetSendUser);
				
				//接受会议时增加会议提醒日程. 如果拒绝或者无法接受会议，则不增加
				try{
					// The meeting is reloaded here, so the reminder copies its current start, end,
					// name and memo. Null name or memo become empty strings.
					MeetBase currentMeet = proxy.getMeetBaseById(meetId);
					Date meetEndDate = currentMeet.getEndDate();
					Date meetStartDate = currentMeet.getStartDate();
					String meetMemo = StringUtils.isEmpty(currentMeet.getMemo()) ? 
							"" :currentMeet.getMemo();
					String meetName = StringUtils.isEmpty(currentMeet.getFname()) ?
							"" :currentMeet.getFname();
					
					boolean isAgreeFlag = StringUtils.equals(isAgree,"1");
					// A reminder schedule entry is created only when the user agrees. It gets a
					// random UUID, the meeting's time window, and the memo converted from HTML to
					// plain text.
					if (isAgreeFlag){
						ScheduleProxy scheduleProxy = new ScheduleProxy();
						ScheduleBase meetScheduleBase = new ScheduleBase();
						meetScheduleBase.setFid(UUID.randomUUID().toString());
						meetScheduleBase.setBuildDate(new Date());
						meetScheduleBase.setStartDate(meetStartDate);
						meetScheduleBase.setEndDate(meetEndDate);
						
						String meetMemoText = CommonUtils.getHtmlToText(meetMemo);
						meetScheduleBase.setFmemo(meetMemoText);
						meetScheduleBase.setFname("会议提醒:"+ meetName);
						
						meetScheduleBase.setFtype(1);
						meetScheduleBase.setHasAccessory(true);
						meetScheduleBase.setIsDel(false);
						meetScheduleBase.setIsFinished(false);
						meetScheduleBase.setIsShared(false);
						meetScheduleBase.setUserId(userId);
						
						// Errors while building or saving the reminder are caught by the
						// surrounding try and ignored, so a failed reminder does not undo or fail
						// the stored answer.
						scheduleProxy.addScheduleBase(meetScheduleBase);
					}
				}catch(Exception e){
					//发生异常不做处理，忽略不计
				}
				
				
			}
			String[] array = null;
			int size = returnList.size();
		
			
			// The success reply carries only the result type, with no data rows.
			mrt.getResultBean().setResultType("success");
			
			String x = mrt.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {

			e.printStackTrace(LogUtil.getErrorStream(log));
			mrt.getResultBean().setResultType("failed");
			mrt.getResultBean().setErrorMessage("网络原因,无法确认会议");
			ResponseUtil.write(response, mrt.toXml());
		}
		return null;
	}
	
	public ActionForward showReplyMeetReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = request.getParameter("userId");
		// ftype is fixed to "public" and passed to the report query as its type filter.
		String ftype = "public";

		String page = request.getParameter("page");
		int startRow = 0;

		// page is parsed outside the try block, so a non-numeric value is not turned into a failed
		// response. page=3 gives startRow 60. A blank page starts at row 0.
		if (StringUtils.isNotBlank(page)) {
			startRow = Integer.parseInt(page) * 20;
		}

		Sort sort = new Sort(request);
		sort.setSortName("sendDate");
		sort.setSortType("desc");
		Map<String, MeetBase> meetMap = new HashMap<String, MeetBase>();
		Map<String, MeetReportSendUsers> sendUserMap = new HashMap<String, MeetReportSendUsers>();
		List<MeetReportBase> reportList = new ArrayList<MeetReportBase>();
		MeetProxy proxy = new MeetProxy();
		UploadProxy attachProxy = new UploadProxy();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "meetId", "meetName", "userName", "userId", "sendDate", "content","hasReply","hasAccessory","attach" });
		List list = new ArrayList();
		MobileResult mrt = new MobileResult();
		try {
			// All meetings are loaded into a map keyed by fid, so each report row can show its
			// meeting name. A report whose meeting is missing from the map throws and fails the
			// whole response.
			List<MeetBase> meetList = proxy.getAllMeetBase(null, null, null,
					null);
			for (MeetBase meetBase : meetList) {
				meetMap.put(meetBase.getFid(), meetBase);
			}

			List<MeetReportSendUsers> sendUser = proxy.getReportSendUser(userId);

			// This user's report recipient records are keyed by report id. hasReply below depends
			// on each listed report having an entry here.
			for (MeetReportSendUsers meetReportSendUsers : sendUser) {
				sendUserMap.put(meetReportSendUsers.getReportId(),
						meetReportSendUsers);
			}

			// The query receives startRow as the paging offset and sorts by sendDate descending.
			reportList = proxy.getReplyMeetReport(userId, null, null, null,
				ftype, startRow, "sendDate", "desc");
			for (MeetReportBase reportBase : reportList) {
				
				Bean bean = beanWrapper.getBean("draftreport");
				bean.setString("fid", reportBase.getFid());
				bean
						.setString("meetName", meetMap
								.get(reportBase.getMeetId()).getFname());
				bean.setString("meetId", reportBase.getMeetId());
				// A blank author id or the literal id "admin" is shown as "admin" and skips the
				// HrCache lookup. Other ids are resolved to the user's name.
				if (StringUtils.isNotBlank(reportBase.getUserId())
						&& !StringUtils.equals("admin", reportBase.getUserId())) {
					bean
							.setString("userName", HrCache.getInstance()
									.getUser(reportBase.getUserId()).getFname());
				} else {
					bean.setString("userName", "admin");
				}
				bean.setString("sendDate", CommonUtils.format(reportBase
						.getSendDate(), "yyyy-MM-dd"));
				bean.setString("userId", reportBase.getUserId());
				
				bean.setString("content", SysUtil.formatStringForApp(reportBase
						.getContent()));
				// A report counts as replied once this user's recipient record has an answer date.
				// The reply text itself is not included in the row.
				if (sendUserMap.get(reportBase.getFid()).getAnswerDate() == null) {
					bean.setString("hasReply", "NO");
				} else {
					bean.setString("hasReply", "YES");
				}
				bean.setString("hasAccessory", reportBase.isHasAccessory()?"YES":"NO");
				String strAttach = "";
				// Attachments are fetched per report, one lookup for each row on the page.
				List<AccessoryBase> accessorys = attachProxy.getAccessorys(reportBase.getFid());
				if (accessorys!=null){
					strAttach = MobileUtils.buildAttachXML(accessorys);
				}
				bean.setString("attach", strAttach);
				
				list.add(bean);

			}
			String xml = JsonUtil.listDynaBeanToXml(list, "ebb", "ebbs");
			mrt.getResultBean().setResultType("success");
			mrt.appendDynaBeanXml(xml);
			String x = mrt.toXml();
			ResponseUtil.write(response, x);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			// 追加错误信息
			mrt.getResultBean().setResultType("failed");
			mrt.getResultBean().setErrorMessage("无待批会议纪要");

			ResponseUtil.write(response, mrt.toXml());
		}
		return null;
	}

	public ActionForward saveAnswerReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String reportId = request.getParameter("reportId");
		String meetId = request.getParameter("meetId");
		String answercontent = request.getParameter("answercontent");
		MeetProxy proxy = new MeetProxy();
		MeetReportSendUsers reportSendUser = null;
		MobileResult mrt = new MobileResult();
		// As in answerMyMeet, a non-null multipart map overrides the plain parameters, including
		// reportId.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs!=null){
				userId = mqs.get("userId");	
				meetId = mqs.get("meetId");	
				reportId = mqs.get("reportId");
				answercontent = mqs.get("answercontent");	
			}
			// The recipient record is found by report, meeting and user together.
			reportSendUser = proxy.getReportSendUsers(reportId, meetId, userId);
			if (reportSendUser!=null) {
				// No check on an earlier answerDate here, so each call overwrites the previous
				// reply and its date. The text is stored as received, without the operationChar
				// processing answerMyMeet applies.
				reportSendUser.setAnswer(answercontent);
				reportSendUser.setAnswerDate(new Date());
				proxy.update(reportSendUser);
			}
			
			// Success is reported even when no matching recipient record exists and nothing was
			// saved.
			mrt.getResultBean().setResultType("success");
			String x = mrt.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {

			e.printStackTrace(LogUtil.getErrorStream(log));
			mrt.getResultBean().setResultType("failed");
			mrt.getResultBean().setErrorMessage("回复纪要失败");
			ResponseUtil.write(response, mrt.toXml());
		}
		return null;
	}
}
