/*
 * Handles the meeting module's web requests as a Struts DispatchAction, one public method per
 * operation: meeting rooms, meetings and their drafts, invitation replies, meeting reports and
 * their approval. Each handler reads request parameters and works through a fresh MeetProxy, plus
 * ScheduleProxy, FileSelectProxy or UploadProxy where needed. It then either forwards to a named
 * page with request attributes, or writes text or JSON straight to the response and returns null.
 * Handlers share no state beyond the static logger, and the session user id comes from E3Server's
 * session manager. A meeting is created in steps: newMeetFirst and checkDateMeet pick a room and
 * slot, newMeetSecond issues its id, and checkRoomTimeMeet and saveMeet store it. Rooms, meetings
 * and reports are removed by setting flags on their rows, and publishing, deleting and report
 * changes resubmit the meeting's full-text index entry.
 */
package com.e3.model.meet;

import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.FileSelectProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetJoinUsers;
import com.e3.orm.e3.MeetReportBase;
import com.e3.orm.e3.MeetReportSendUsers;
import com.e3.orm.e3.MeetReportTask;
import com.e3.orm.e3.MeetRoomBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.orm.e3.ScheduleBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 会议管理的Action
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MeetAction extends DispatchAction {
	// Class-wide logger and the only field, so handlers keep no other state between requests.
	// Every catch block prints its stack trace into LogUtil's error stream for this log, and the
	// search-index steps also write debug lines to it.
	private static final Log log = LogFactory.getLog(MeetAction.class);

	/**
	 * 会议室显示
	 */
	public ActionForward showMeetRoom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Loads the rooms through MeetProxy with the flag true, the same flag newMeetFirst uses,
		// and exposes them as meetroombases. A failed load is only logged: the attribute is then
		// never set, and the page is still forwarded to showMeetRoom because returnUrl is
		// reassigned after the try.
		String returnUrl = "error";
		List<MeetRoomBase> list = new ArrayList<MeetRoomBase>();
		MeetProxy proxy = new MeetProxy();
		try {
			list = proxy.getAllMeetRoomBase(true);
			request.setAttribute("meetroombases", list);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "showMeetRoom";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 添加或者编辑会议室
	 * 
	 * @return
	 */
	public synchronized ActionForward meetRoomOperate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Single entry point for the room dialog's save. It first asks checkRepeatRoom whether
		// fid, findex or fname clash with another room, and any non-null answer is written back
		// unchanged and ends the call. Struts 1 keeps one Action instance per mapping, so
		// synchronized keeps this check and the write that follows from interleaving with another
		// call to this method.
		String findex = request.getParameter("findex");
		String fname = request.getParameter("fname");
		String fid = request.getParameter("fid");
		String state = request.getParameter("state");
		MeetProxy proxy = new MeetProxy();
		try {
			String isRepeate = proxy.checkRepeatRoom(fid, findex, fname);
			if (isRepeate != null) {
				ResponseUtil.write(response, isRepeate);
				return null;
			}
		} catch (Exception e) {
			// A failing duplicate check answers the standard failure text and logs a failed room
			// operation, and nothing is saved.
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "检查会议室信息失败！", false,
					3);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		// The state parameter picks the branch. When it is absent, the room named by fid is
		// edited. When it has any value, even an empty one, a new room is created with a fresh id.
		// Both helpers write their own response, so this method returns null and Struts does not
		// forward.
		if (state == null) {
			upDateMeetRoom(mapping, form, request, response);
		} else {
			newMeetRoom(mapping, form, request, response);
		}
		return null;
	}

	/**
	 * 更新会议室
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editMeetRoom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Returns one room as JSON for the edit dialog. A soft-deleted room answers the plain text
		// noexist. An unknown fid yields a JSON list with no entries rather than an error.
		String fid = request.getParameter("fid");
		MeetProxy proxy = new MeetProxy();
		try {
			MeetRoomBase meetRoomBase = proxy.getMeetRoomBase(fid);
			if (meetRoomBase != null && meetRoomBase.getIsDel()) {
				ResponseUtil.write(response, "noexist");
				return null;
			}
			// The field list fixes the JSON keys that each room bean may carry.
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
					"fid", "fname", "findex", "address", "memo", "seats" });
			List list = new ArrayList();
			if (meetRoomBase != null) {
				Bean bean = beanWrapper.getBean("meetroom");
				bean.setString("fid", meetRoomBase.getFid());
				bean.setString("fname", meetRoomBase.getFname());
				bean.setString("findex", meetRoomBase.getFindex());
				bean.setString("address", meetRoomBase.getAddress());
				// newMeetRoom and upDateMeetRoom store the memo through CommonUtils.operationChar,
				// so reverseOperationChar turns it back for the edit form.
				bean.setString("memo", CommonUtils.reverseOperationChar(meetRoomBase.getMemo()));
				// Seats is numeric in the entity. A room saved with a blank seats field therefore
				// comes back as the text 0.
				bean.setString("seats", String.valueOf(meetRoomBase.getSeats()));
				list.add(bean.getEntity());
			}
			ResponseUtil.write(response,BeanWrapperUtil.bean2Json(list, beanWrapper));
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 创建会议室
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public void newMeetRoom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Creates a room keyed by a random UUID, with isDel false. On success the response body is
		// that new id, so the caller can refer to the room at once. On failure the body is the
		// standard failure text and a failed operation entry is logged.
		String fid = UUID.randomUUID().toString();
		String fname = request.getParameter("fname");
		// Seats defaults to 0 when the field is blank. For example, seats=12 stores 12, while an
		// empty or all-space value stores 0.
		int seats = 0;
		if (StringUtils.isNotBlank(request.getParameter("seats"))) {
			seats = Integer.valueOf(request.getParameter("seats"));
		}
		String address = request.getParameter("address");
		String memo = request.getParameter("memo");
		String findex = request.getParameter("findex");
		MeetRoomBase meetRoomBase = new MeetRoomBase();
		MeetProxy proxy = new MeetProxy();
		try {
			meetRoomBase.setFid(fid);
			meetRoomBase.setFname(fname);
			meetRoomBase.setAddress(address);
			meetRoomBase.setSeats(seats);
			meetRoomBase.setFindex(findex);
			// The memo is encoded with operationChar before storage, and editMeetRoom applies
			// reverseOperationChar when reading it back.
			meetRoomBase.setMemo(CommonUtils.operationChar(memo));
			meetRoomBase.setIsDel(false);
			proxy.saveRootBase(meetRoomBase);
			ResponseUtil.write(response,fid);
			OperateLogManager.addOperation(request, "新建会议室" + fname + "成功！",
					true, 3);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "新建会议室" + fname + "失败！",
					false, 3);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	public void upDateMeetRoom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Edits an existing room in place. A soft-deleted room answers noexist and an unknown fid
		// answers failure. Otherwise name, index, address, memo and seats are overwritten from the
		// request, so a blank seats field resets the count to 0.
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname");
		try{
			MeetProxy proxy = new MeetProxy();
			MeetRoomBase roomBase = proxy.getMeetRoomBase(fid);
			if (roomBase != null && roomBase.getIsDel()) {
				ResponseUtil.write(response, "noexist");
				return;
			}
			int seats = 0;
			if (StringUtils.isNotBlank(request.getParameter("seats"))) {
				seats = Integer.valueOf(request.getParameter("seats"));
			}
			String address = request.getParameter("address");
			String memo = request.getParameter("memo");
			String findex = request.getParameter("findex");
			MeetRoomBase meetRoomBase = proxy.getMeetRoomBase(fid);
			if (meetRoomBase == null) {
				ResponseUtil.writeFailed(response);
				return;
			}
			meetRoomBase.setAddress(address);
			meetRoomBase.setFindex(findex);
			meetRoomBase.setFname(fname);
			meetRoomBase.setMemo(CommonUtils.operationChar(memo));
			meetRoomBase.setSeats(seats);
			proxy.upDateMeetRoomBase(meetRoomBase);
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "编辑会议室 " + fname + " 成功！",
					true, 3);
		}catch(Exception e){
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "编辑会议室 " + fname + " 失败！",
					false, 3);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	public synchronized ActionForward deleteMeetRoomBase(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Soft-deletes a room by setting isDel and updating the row, which stays in storage.
		// checkRoomExit then reports the room as absent for meetings that still point to it. An
		// unknown or already deleted room counts as a failure and is logged as one. Synchronized
		// in the same way as meetRoomOperate.
		String fid = request.getParameter("fid");
		MeetProxy proxy = new MeetProxy();
		try {
			MeetRoomBase roomBase = proxy.getMeetRoomBase(fid);
			if (roomBase == null || roomBase.getIsDel()) {
				ResponseUtil.writeFailed(response);
				OperateLogManager.addOperation(request, "删除会议室 " + fid + " 失败！",
						false, 3);
			} else {
				roomBase.setIsDel(true);
				proxy.upDateMeetRoomBase(roomBase);
				ResponseUtil.writeSuccess(response);
				OperateLogManager.addOperation(request, "删除会议室 " + fid + " 成功！",
						true, 3);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "删除会议室 " + fid + " 失败！",
					false, 3);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 用户进入会议室
	 */
	public ActionForward showMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Builds the current user's meeting list with three queries. An unfiltered query decides
		// whether to show the noMeet page. A filtered query is used only for its size, the total
		// count. A filtered, sorted and paged query supplies the rows shown.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		// Pages hold 20 rows and page numbers start at 1. For example, page=3 gives startRow
		// (3-1)*20 = 40, and a missing page starts at row 0. The same arithmetic appears in every
		// list handler here.
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		// Without an order in the request, the list sorts by startDate, newest first.
		if (StringUtils.isBlank(sortName)) {
			sortName = "startDate";
		}
		if (StringUtils.isBlank(sortType)) {
			sortType = "desc";
		}
		Sort sort = new Sort(request);
		sort.setSortName(sortName);
		sort.setSortType(sortType);
		List<MeetBase> meetList = new ArrayList<MeetBase>();
		MeetProxy proxy = new MeetProxy();
		Map<String, MeetRoomBase> roomMap = new HashMap<String, MeetRoomBase>();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "fname", "roomId", "roomName", "masterId", "masterName",
				"startDate", "endDate", "state", "hasAccessory", "ftype","hasReport" });
		List list = new ArrayList();
		try {
			meetList = proxy.getAllMeetBase(userId, null, null, null);
			// Only an empty unfiltered list sends the user to the shared noMeet page, with target
			// and targetUrl naming the list to return to. A list that the search filters down to
			// nothing still shows the normal page with no rows.
			if (meetList.size() == 0) {
				request.setAttribute("target", "会议列表");
				request.setAttribute("targetUrl", "/meet.do?op=showMeet");
				return mapping.findForward("noMeet");
			}
			meetList = proxy.getAllMeetBase(userId, searchName, startTime,endTime);
			// Room lookup by id for the room-name column. It is filled from
			// getAllMeetRoomBase(false), not from the true flag used for the room pickers.
			for (MeetRoomBase meetRoomBase : proxy.getAllMeetRoomBase(false)) {
				roomMap.put(meetRoomBase.getFid(), meetRoomBase);
			}
			int resultCounts = 0;
			resultCounts = meetList.size();
			meetList = proxy.getAllMeetBase(userId, searchName, startTime,
					endTime, startRow, sortName, sortType);
			PaginationInfo pageInfo = new PaginationInfo(request, resultCounts,
					page);
			// Each meeting becomes a bean under the key publishMeet. Dates are formatted to the
			// second, and the organiser's name is set only when HrCache knows the user.
			for (MeetBase meetBase : meetList) {
				Bean bean = beanWrapper.getBean("publishMeet");
				bean.setString("fid", meetBase.getFid());
				bean.setString("fname", meetBase.getFname());
				bean.setString("roomId", meetBase.getRoomId());
				bean.setString("roomName", roomMap.get(meetBase.getRoomId()).getFname());
				bean.setString("masterId", meetBase.getMasterId());
				HrUser masterUser = HrCache.getInstance().getUser(meetBase.getMasterId());
				if (masterUser != null) {
					bean.setString("masterName", masterUser.getFname());
				}
				bean.setString("startDate", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("endDate", CommonUtils.format(meetBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
				// State is decided against the current time: 0 once the end has passed, 1 while
				// start <= now <= end, and 2 before the start. For example, a 9:00 to 11:00
				// meeting viewed at 10:00 gets 1, and the same meeting viewed at 12:00 gets 0.
				if (Calendar.getInstance().getTime().getTime()>meetBase.getEndDate().getTime())
					bean.setString("state", "0");
				if (Calendar.getInstance().getTime().getTime()<=meetBase.getEndDate().getTime()
						&& Calendar.getInstance().getTime().getTime()>=meetBase.getStartDate().getTime())
					bean.setString("state", "1");
				if (Calendar.getInstance().getTime().getTime()<meetBase.getStartDate().getTime())
					bean.setString("state", "2");
				// Flags go out as the strings true or false, because the bean holds only text.
				bean.setString("hasAccessory", String.valueOf(meetBase.isHasAccessory()));
				bean.setString("ftype", String.valueOf(meetBase.getFtype()));
				bean.setString("hasReport", String.valueOf(meetBase.isHasReport()));
				list.add(bean.getEntity());
			}
			request.setAttribute("meets", list);
			returnUrl = "showMeet";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 终止会议时判断是否已经终止
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward resumeMeetCheck(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers resume when the meeting's ftype is 4, the value resumeMeet writes, and noResume
		// otherwise. The page uses this to see whether the meeting was already ended. A lookup
		// error answers failure.
		String meetId = request.getParameter("meetId");
		MeetProxy proxy = new MeetProxy();
		MeetBase meet = null;
		try {
			meet = proxy.getMeetBaseById(meetId);
			if (meet.getFtype() == 4) {
				ResponseUtil.write(response, "resume");
			} else {
				ResponseUtil.write(response, "noResume");
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 终止会议设置终止状态
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward resumeMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Ends a meeting. The meeting row is saved with ftype 4 first, and then
		// ScheduleProxy.resumeOfSchedule is called with the meeting's name and memo. An error in
		// the schedule step answers failure, but the meeting row has already been updated by then.
		String meetId = request.getParameter("meetId");
		MeetProxy proxy = new MeetProxy();
		ScheduleProxy shproxy = new ScheduleProxy();
		MeetBase meetBase = new MeetBase();
		try {
			// A blank meetId is refused before any lookup.
			if (StringUtils.isBlank(meetId)) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			meetBase = proxy.getMeetBaseById(meetId);
			// ftype 4 is what saveMeet and answerMyMeet test for when they refuse changes and
			// replies to this meeting.
			meetBase.setFtype(4);
			proxy.upDateMeetBase(meetBase);// 更新会议表状态
			shproxy.resumeOfSchedule(meetBase.getFname(), meetBase.getMemo());
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 进入发起会议的第一步，选择会议室
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward newMeetFirst(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// First step of creating a meeting: lists every room from getAllMeetRoomBase(true). A
		// failed load still forwards to newMeetFirst, using the empty list created up front.
		String returnUrl = "error";
		List<MeetRoomBase> roomList = new ArrayList<MeetRoomBase>();
		MeetProxy proxy = new MeetProxy();
		new Date();
		try {
			roomList = proxy.getAllMeetRoomBase(true);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("roomList", roomList);
		returnUrl = "newMeetFirst";
		return mapping.findForward(returnUrl);
	}

	/**
	 * 检查当天存在的会议
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkDateMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Returns as JSON every meeting that starts on the given day, which is today in yyyy-MM-dd
		// when the parameter is blank. Each entry carries room, meeting id, title, organiser name,
		// start and end hours, and a meetType that marks the slot.
		String startDate = request.getParameter("startDate");
		MeetProxy proxy = new MeetProxy();
		List<MeetBase> meetList = new ArrayList<MeetBase>();
		try {
			if (StringUtils.isBlank(startDate)) {
				startDate = CommonUtils.format(new Date(), "yyyy-MM-dd");
			}
			meetList = proxy.getMeetBaseByStartDate(startDate);
			BeanWrapper beanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "roomId", "meetId",
							"startTime", "endTime", "meetType", "master",
							"title" });
			List list = new ArrayList();
			for (MeetBase meetBase : meetList) {
				Bean bean = beanWrapper.getBean("dateMeet");
				bean.setString("master", HrCache.getInstance().getUser(
						meetBase.getMasterId()).getFname());
				bean.setString("title", meetBase.getFname());
				bean.setString("roomId", meetBase.getRoomId());
				bean.setString("meetId", meetBase.getFid());
				// Only the hour of start and end is sent, read with Date.getHours in the server's
				// time zone, so minutes are dropped. A 9:30 to 11:15 meeting is sent as 9 and 11.
				bean.setString("startTime", String.valueOf(meetBase
						.getStartDate().getHours()));
				bean.setString("endTime", String.valueOf(meetBase.getEndDate()
						.getHours()));
				// meetType is 2 for a meeting that has not started yet. For a meeting that has
				// started, the current hour is compared with the start and end hours, both
				// inclusive. At 10:40 a 9:00 to 11:00 meeting is 1, and at 14:05 it is 2 again.
				int currentHour = new Date().getHours();
				if (meetBase.getStartDate().after(new Date())){
					bean.setString("meetType", "2");
				}else{
					if (currentHour >= meetBase.getStartDate().getHours()
							&& currentHour <= meetBase.getEndDate().getHours()) 
						bean.setString("meetType", "1");
					else
						bean.setString("meetType", "2");
				}
				list.add(bean.getEntity());
			}
			String dateMeet = BeanWrapperUtil.bean2Json(list, beanWrapper);
			ResponseUtil.write(response,dateMeet);
			return null;
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 打开发起新会议项目的第二步
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward newMeetSecond(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Second step: loads the chosen room and echoes startTime and timeIndex from step one. A
		// fresh UUID is issued here as meetId, so the form already carries the fid that each save
		// of this meeting posts to saveMeet.
		String returnUrl = "error";
		String roomId = request.getParameter("roomId");
		String startTime = request.getParameter("startTime");
		String timeIndex = request.getParameter("timeIndex");
		MeetProxy proxy = new MeetProxy();
		String meetId = UUID.randomUUID().toString();
		MeetRoomBase roomBase =null;
		try {
			roomBase = proxy.getMeetRoomBase(roomId);
			request.setAttribute("startTime", startTime);
			request.setAttribute("timeIndex", timeIndex);
			request.setAttribute("roomBase", roomBase);
			request.setAttribute("meetId", meetId);
			returnUrl = "newMeetSecond";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 保存会议
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Saves a meeting as a draft or publishes it, depending on ftype. It first refuses with a
		// message if the stored meeting with this fid has ftype 4. It then refuses with failure if
		// the room holds another meeting overlapping startTime to endTime. After that it builds
		// the meeting, its send-user rows and optional file rows, indexes published meetings,
		// saves, and notifies on publish.
		String fid = request.getParameter("fid");
		String roomId = request.getParameter("roomId");
		String masterId = request.getParameter("masterId");
		String userIds = request.getParameter("userIds");
		String fname = request.getParameter("fname");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String memo = request.getParameter("memo");
		String ftype = request.getParameter("ftype");
		String hasAccessory = request.getParameter("hasAccessory");
		String hasOtherFile = request.getParameter("hasOtherFile");
		String fileIds = request.getParameter("fileIds");
		String fileNames = request.getParameter("fileNames");
		String fileTypes = request.getParameter("fileTypes");
		// Boolean.valueOf is true only for the text true, in any letter case, so an absent or
		// other value means no SMS.
		Boolean isSendSms = Boolean.valueOf(request.getParameter("isSendSms"));

		HttpSession session = request.getSession();
		String buildUserId = E3Server.getInstance().getSessionManager()
				.getSession(session).getUserId();
		MeetProxy proxy = new MeetProxy();
		MeetBase meetBase = new MeetBase();
		try {
			// bm is null for a brand-new fid, so a new meeting passes this check.
			MeetBase bm = proxy.getMeetBaseById(fid);
			if (bm != null && bm.getFtype() == 4) {
				ResponseUtil.write(response, "该会议已经终止！");
				return null;
			}
			// checkMeetBase returns the meetings in this room that clash with the interval. A
			// clash is allowed only when it is this same meeting, so re-saving an edited meeting
			// does not conflict with itself. For example, a result of [fid] passes, while [other]
			// or [fid, other] fail.
			List<MeetBase> list = proxy.checkMeetBase(roomId, startTime, endTime);
			if (list != null && list.size() > 0) {
				if (!(list.size() == 1 && StringUtils.equals(fid, list.get(0).getFid()))) {
					ResponseUtil.writeFailed(response);
					return null;
				}
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		// Both times must match yyyy-MM-dd HH:mm:ss. A parse error falls into the catch below and
		// answers failure.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String logMessage = "";
		try {
			// A blank name is replaced by a title built from the current time, so every saved row
			// has a name.
			if (StringUtils.isBlank(fname)) {
				SimpleDateFormat fmt = new SimpleDateFormat(
						"yyyy年MM月dd日HH时mm分ss秒_会议草稿");
				fname = fmt.format(new Date());
			}
			// Here ftype only picks the operation-log text: 1 and 2 are the automatic and manual
			// draft saves, and 3 is publishing. Any other value leaves logMessage empty.
			// Integer.parseInt below turns a non-numeric ftype into a failure.
			if (StringUtils.equals(ftype, "1")) {
				logMessage = "自动保存会议草稿：" + fname;
			}
			if (StringUtils.equals(ftype, "2")) {
				logMessage = "手工保存会议草稿：" + fname;
			}
			if (StringUtils.equals(ftype, "3")) {
				logMessage = "发布会议：" + fname;
			}
			meetBase.setBuildDate(new Date());
			meetBase.setBuildUserId(buildUserId);
			meetBase.setEndDate(sdf.parse(endTime));
			meetBase.setFid(fid);
			meetBase.setFname(fname);
			meetBase.setFtype(Integer.parseInt(ftype));
			meetBase.setHasAccessory(StringUtils.equals(hasAccessory, "true"));
			meetBase.setHasOtherFile(StringUtils.equals(hasOtherFile, "true"));
			meetBase.setIsDel(false);
			meetBase.setMasterId(masterId);
			meetBase.setMemo(memo);
			meetBase.setRoomId(roomId);
			meetBase.setStartDate(sdf.parse(startTime));
			// userIds is stored exactly as sent. The organiser is appended below only for the
			// send-user rows, not to this stored field.
			meetBase.setUserIds(userIds);
			// 保存会议发送人员信息
			List<MeetSendUsers> set = new ArrayList();
			// The organiser also gets a send-user row: masterId is appended when the raw text does
			// not already contain it, tested with indexOf. For example, userIds a,b and masterId c
			// give a,b,c, and a blank userIds is left as it is.
			if (StringUtils.isNotBlank(userIds)) {
				if (userIds.indexOf(masterId) < 0) {
					userIds += "," + masterId;
				}
			}
			// Each id becomes a new send-user row with its own UUID, marked not opened and not
			// returned. lookMeetDetail and answerMyMeet later update these rows per user.
			String[] sendUser = userIds.split(",");
			for (int i = 0; i < sendUser.length; i++) {
				MeetSendUsers obj = new MeetSendUsers();
				obj.setFid(UUID.randomUUID().toString());
				obj.setIsOpen(false);
				obj.setIsReturn(false);
				obj.setMeetId(fid);
				obj.setUserId(sendUser[i]);
				set.add(obj);
			}
			// fileIds, fileNames and fileTypes are parallel comma lists read by position, with the
			// count taken from ids. For example, ids f1,f2, names a,b and types 1,2 give two file
			// rows, each pointing back to the meeting through refid.
			if (StringUtils.equals(hasOtherFile, "true")) {
				List<FileBase> fileSet = new ArrayList();
				String[] names = fileNames.split(",");
				String[] types = fileTypes.split(",");
				String[] ids = fileIds.split(",");
				for (int i = 0; i < ids.length; i++) {
					FileBase fileBase = new FileBase();
					fileBase.setFid(UUID.randomUUID().toString());
					fileBase.setFileId(ids[i]);
					fileBase.setFileName(names[i]);
					fileBase.setFileType(Integer.parseInt(types[i]));
					fileBase.setRefid(fid);
					fileSet.add(fileBase);
				}
				meetBase.setFileSet(fileSet);
			}

			meetBase.setMeetsendUsers(set);
			// 添加会议全文检索内容
			if (meetBase.getFtype() == 3) {
				log.debug("准备提交全文检索内容：");
				log.debug("meetId :" + meetBase.getFid());
				log.debug("meetName : " + meetBase.getFname());
				try {
					// 会议名称，发起人，会议参加人（传入一个参数，然后，在方法内部进行切割），会议地点，会议主题，内容
					SearchDocInfo docInfo = new SearchDocInfo("meet",
							meetBase.getFid(), false, 2,
							meetBase.getFname(),
							HrCache.getInstance().getUser(
									meetBase.getBuildUserId()).getFname(),
							meetBase.getStartDate(), meetBase.getMemo(),
							meetBase.getUserIds().split(","));
					docInfo.submit();
				} catch (Exception e) {
					log.error("协作检索建立错误");
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			// saveOrUpdateMeet stores the meeting together with its send users and files. Only
			// after that does publishing call sendAttention with the SMS choice.
			proxy.saveOrUpdateMeet(meetBase);
			if (StringUtils.equals(ftype, "3")) {
				proxy.sendAttention(meetBase, isSendSms);
			}
			ResponseUtil.writeSuccess(response);
			// Meeting operations are logged under category 8, while the room handlers above use 3.
			OperateLogManager.addOperation(request, logMessage, true,
					8);
			return null;
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, logMessage, false,
					8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 根据选择的时间段判断是否能添加
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkRoomTimeMeet(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Ajax check for a time slot. It answers true when the room already holds a clashing
		// meeting. It answers false when the room is free or the only clash is meetId itself, the
		// same rule saveMeet applies. A blank meetId becomes an empty string before the
		// comparison.
		String roomId = request.getParameter("roomId");
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		String meetId = request.getParameter("meetId");
		if (StringUtils.isBlank(meetId)) {
			meetId = "";
		}
		MeetProxy proxy = new MeetProxy();
		try {
			List<MeetBase> list = proxy.checkMeetBase(roomId, startTime, endTime);
			if (list != null && list.size() > 0) {
				if (list.size() == 1 && StringUtils.equals(meetId, list.get(0).getFid())) {
					ResponseUtil.write(response,"false");
					return null;
				} else {
					ResponseUtil.write(response,"true");
				}
			} else {
				ResponseUtil.write(response,"false");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 进入编辑草稿页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Opens a stored meeting for editing. It loads the room, attaches files, send users and
		// accessories, and resolves the organiser and invitee names. Start and end are formatted
		// to the minute, yyyy-MM-dd HH:mm, and an unknown meetId forwards to error.
		String returnUrl = "error";
		String meetId = request.getParameter("meetId");
		MeetBase meetBase = new MeetBase();
		MeetProxy proxy = new MeetProxy();
		try {
			meetBase = proxy.getMeetBaseById(meetId);
			FileSelectProxy fsProxy = new FileSelectProxy();
			UploadProxy uploadProxy = new UploadProxy();
			if (meetBase != null) {
				MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase
						.getRoomId());
				getMeetBaseInfo(meetBase, proxy, fsProxy, uploadProxy);
				HrUser masterUser = HrCache.getInstance().getUser(meetBase.getMasterId());
				String userNames = getMeetUsers(meetBase.getUserIds());
				if (meetBase.isHasOtherFile()) {
					// fileIds carries fileId_fileType pairs, for example f1_2,f3_1, and fileNames
					// carries the names in the same order.
					String[] fileinfos = getFilesInfo(meetBase.getFileSet());
					request.setAttribute("fileIds", fileinfos[0]);
					request.setAttribute("fileNames", fileinfos[1]);
				}
				request.setAttribute("startMeetDay", CommonUtils.format(
						meetBase.getStartDate(), "yyyy-MM-dd HH:mm"));
				request.setAttribute("endMeetDay", CommonUtils.format(
						meetBase.getEndDate(), "yyyy-MM-dd HH:mm"));
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				// A missing organiser gives an empty name instead of a lookup on null.
				request.setAttribute("masterName", masterUser==null?"":masterUser.getFname());
				request.setAttribute("userNames", userNames);
				returnUrl = "editMeet";
			}

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	private String getMeetSendUsers(MeetBase meetBase) throws Exception {
		// Joins the user ids of the meeting's send-user rows with commas, in list order. Rows for
		// a, b and c give a,b,c, and no rows give an empty string. A null meeting returns the
		// empty string without querying.
		StringBuffer userIds = new StringBuffer("");
		if (meetBase == null)
			return userIds.toString();
		int i = 0;
		MeetProxy proxy = new MeetProxy();
		List<MeetSendUsers> meetSendUsers = proxy.getMeetSendUsersByMeetId(meetBase.getFid());
		for (MeetSendUsers meetSend : meetSendUsers) {
			userIds.append(meetSend.getUserId());
			if (i < meetSendUsers.size() - 1) {
				userIds.append(",");
			}
			i++;
		}
		return userIds.toString();
	}

	private String getMeetUsers(String userIds) throws Exception {
		// Turns a comma list of user ids into a comma list of HrCache names, keeping positions. A
		// blank id leaves an empty slot but keeps its comma, so a,,b gives NameA,,NameB.
		// String.split drops trailing empty items, so a,b, gives NameA,NameB.
		String[] users = userIds.split(",");
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < users.length; i++) {
			if (StringUtils.isNotBlank(users[i]))
				sb.append(HrCache.getInstance().getUser(users[i]).getFname());
			if (i < users.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	private String[] getFilesInfo(List<FileBase> set) throws Exception {
		// Builds parallel comma lists from file rows. infos[0] holds fileId_fileType pairs and
		// infos[1] the file names, while infos[2] stays empty. For example, rows (f1, 2, a.doc)
		// and (f3, 1, b.xls) give f1_2,f3_1 and a.doc,b.xls, and an empty list gives two empty
		// strings.
		String[] infos = { "", "", "" };
		StringBuffer ids = new StringBuffer("");
		StringBuffer names = new StringBuffer("");
		int i = 0;
		for (FileBase fileBase : set) {
			ids.append(fileBase.getFileId()).append("_").append(fileBase.getFileType());
			names.append(fileBase.getFileName());
			// The counter i is compared with the list size so that commas go only between items,
			// with none trailing.
			if (i < set.size() - 1) {
				ids.append(",");
				names.append(",");
			}
			i++;
		}
		infos[0] = ids.toString();
		infos[1] = names.toString();
		return infos;
	}

	/**
	 * 查看会议详细情况
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward lookMeetDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Shows a meeting together with its report, if one exists. Viewing also marks the current
		// user's send-user row as opened, and the open date is set only on the first view.
		String returnUrl = "error";
		String meetId = request.getParameter("meetId");
		String isAppr = request.getParameter("isAppr");
		MeetBase meetBase = new MeetBase();
		MeetProxy proxy = new MeetProxy();
		UploadProxy uploadProxy = new UploadProxy();
		MeetSendUsers meetSendUser = null;
		MeetReportBase meetReportBase = new MeetReportBase();
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();
		FileSelectProxy fsProxy = new FileSelectProxy();
		try {
			meetBase = proxy.getMeetBaseById(meetId);
			meetSendUser = proxy.getMyMeetSendUsers(meetId, userId);
			meetReportBase = proxy.getReportByMeetId(meetId);
			if (meetSendUser != null && !meetSendUser.getIsOpen()) {
				meetSendUser.setIsOpen(true);
				meetSendUser.setOpenDate(new Date());
				proxy.updateMeetSendUser(meetSendUser);
			}
			if (meetBase != null) {
				MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase
						.getRoomId());
				HrUser masterUser = HrCache.getInstance().getUser(
						meetBase.getMasterId());
				// Attendee names prefer the report's join rows, collecting the ids of users marked
				// as joined. UserIds stays null when that lookup throws, which is what
				// meetReportBase.getMeetId does when there is no report, and the meeting's invitee
				// list is used instead.
				String UserIds = null;
				List<MeetJoinUsers> joinList = new ArrayList<MeetJoinUsers>();
				try {
					joinList = proxy.getMeetJoinUsers(meetReportBase.getMeetId());
					UserIds = "";
					for (MeetJoinUsers meetJoinUsers : joinList) {
						if (meetJoinUsers.getIsJoined()) {
							UserIds += meetJoinUsers.getUserId() + ",";
						}
					}
				} catch (Exception e) {
					// 没有纪要时使用会议的参加人员
				}
				if (UserIds == null) {
					UserIds = meetBase.getUserIds();
				} else if (StringUtils.endsWith(UserIds, ",")) {
					UserIds = StringUtils.substring(UserIds, 0, UserIds.length() - 1);
				}

				String userNames = getMeetUsers(UserIds);
				getMeetBaseInfo(meetBase, proxy, fsProxy, uploadProxy);
				request.setAttribute("meetDay", CommonUtils.format(meetBase
						.getStartDate(), "yyyy-MM-dd"));
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				if (masterUser != null)
					request.setAttribute("masterName", masterUser.getFname());
				request.setAttribute("userNames", userNames);
			}
			// Report details are attached separately: files, report send users, tasks and
			// accessories. getReportTasks then exposes the tasks as tasklist.
			if (meetReportBase != null) {
				setMeetReportBaseInfo(meetBase, proxy, uploadProxy, meetReportBase, fsProxy);
				getReportTasks(meetReportBase, request);
				request.setAttribute("meetReportBase", meetReportBase);
				if (meetReportBase.isHasFile()) {
					String[] fileinfos = getFilesInfo(meetReportBase.getFileSet());
					request.setAttribute("reportfileNames", fileinfos[1]);
				}
			}
			// isAppr is passed back to the page exactly as received.
			request.setAttribute("isAppr", isAppr);
			returnUrl = "lookMeetDetail";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	// Fills a report's related lists. File rows, accessories and tasks are keyed by the report id,
	// and report send users are filtered by report id and meeting id with null as the first
	// filter. Unlike getMeetBaseInfo, a null result overwrites the field.
	private void setMeetReportBaseInfo(MeetBase meetBase, MeetProxy proxy,
			UploadProxy uploadProxy, MeetReportBase meetReportBase,
			FileSelectProxy fsProxy) throws Exception {
		List<FileBase> fileBases = fsProxy.getFileBases(meetReportBase.getFid());
		List<MeetReportSendUsers> meetReportsendUsers = proxy.getMeetReportSendUsers(null,meetReportBase.getFid(), meetBase.getFid());
		List<MeetReportTask> reportTasks = proxy.getMeetReportTasks(meetReportBase.getFid());
		List<AccessoryBase> accessoryBase = uploadProxy.getAccessorys(meetReportBase.getFid());
		meetReportBase.setFileSet(fileBases);
		meetReportBase.setMeetAccessorySet(accessoryBase);
		meetReportBase.setMeetTasks(reportTasks);
		meetReportBase.setMeetReportsendUsers(meetReportsendUsers);
	}

	// Attaches the meeting's files, send users and accessories, each looked up by the meeting id.
	// A null result leaves the entity's existing field untouched.
	private void getMeetBaseInfo(MeetBase meetBase, MeetProxy proxy, FileSelectProxy fsProxy,
			UploadProxy uploadProxy) throws Exception {
		List<FileBase> fileBases = fsProxy.getFileBases(meetBase.getFid());
		List<MeetSendUsers> meetSendUsers = proxy.getMeetSendUsersByMeetId(meetBase.getFid());
		List<AccessoryBase> meetAccessorySet = uploadProxy.getAccessorys(meetBase.getFid());
		if (fileBases != null) {
			meetBase.setFileSet(fileBases);
		}
		if (meetSendUsers != null) {
			meetBase.setMeetsendUsers(meetSendUsers);
		}
		if (meetAccessorySet != null) {
			meetBase.setMeetAccessorySet(meetAccessorySet);
		}
	}

	/**
	 * 显示所有的草稿会议
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showDraftMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Uses the same three-query paging as showMeet, but over the user's draft meetings and
		// without state or report columns. A blank masterId shows an empty organiser name instead
		// of a cache lookup.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		if (StringUtils.isBlank(sortName)) {
			sortName = "startDate";
		}
		if (StringUtils.isBlank(sortType)) {
			sortType = "desc";
		}
		Sort sort = new Sort(request);
		sort.setSortName(sortName);
		sort.setSortType(sortType);
		List<MeetBase> meetList = new ArrayList<MeetBase>();
		MeetProxy proxy = new MeetProxy();
		Map<String, MeetRoomBase> roomMap = new HashMap<String, MeetRoomBase>();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "fname", "roomId", "roomName", "masterId", "masterName",
				"startDate", "endDate", "hasAccessory", "ftype" });
		List list = new ArrayList();
		try {
			// The unfiltered draft list decides between the noMeet page, with the draft list as
			// its return target, and the normal page.
			meetList = proxy.getAllDraftMeetBase(userId, null, null, null);
			if (meetList.size() == 0) {
				request.setAttribute("target", "会议草稿");
				request.setAttribute("targetUrl", "/meet.do?op=showDraftMeet");
				return mapping.findForward("noMeet");
			}
			meetList = proxy.getAllDraftMeetBase(userId, searchName, startTime,
					endTime);
			for (MeetRoomBase meetRoomBase : proxy.getAllMeetRoomBase(false)) {
				roomMap.put(meetRoomBase.getFid(), meetRoomBase);
			}
			int resultCounts = 0;
			resultCounts = meetList.size();
			meetList = proxy.getAllDraftMeetBase(userId, searchName, startTime,
					endTime, startRow, sortName, sortType);
			PaginationInfo pageInfo = new PaginationInfo(request, resultCounts,
					page);
			for (MeetBase meetBase : meetList) {
				Bean bean = beanWrapper.getBean("publishMeet");
				bean.setString("fid", meetBase.getFid());
				bean.setString("fname", meetBase.getFname());
				bean.setString("roomId", meetBase.getRoomId());
				bean.setString("roomName", roomMap.get(meetBase.getRoomId()).getFname());
				bean.setString("masterId", meetBase.getMasterId());
				if (StringUtils.isNotBlank(meetBase.getMasterId())) {
					bean.setString("masterName", HrCache.getInstance().getUser(meetBase.getMasterId()).getFname());
				} else {
					bean.setString("masterName", "");
				}
				bean.setString("startDate", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("endDate", CommonUtils.format(meetBase.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("hasAccessory", String.valueOf(meetBase.isHasAccessory()));
				bean.setString("ftype", String.valueOf(meetBase.getFtype()));
				list.add(bean.getEntity());
			}
			request.setAttribute("meets", list);
			returnUrl = "showDraftMeet";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 显示我参加的会议
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showMyMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists the meetings the user takes part in. Unlike showMeet there is no noMeet page, so
		// an empty result shows an empty table. The count comes from the unpaged filtered query
		// and the rows from the paged one.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		if (StringUtils.isBlank(sortName)) {
			sortName = "startDate";
		}
		if (StringUtils.isBlank(sortType)) {
			sortType = "desc";
		}
		Sort sort = new Sort(request);
		sort.setSortName(sortName);
		sort.setSortType(sortType);
		List<MeetBase> meetList = new ArrayList<MeetBase>();
		MeetProxy proxy = new MeetProxy();
		Map<String, MeetRoomBase> roomMap = new HashMap<String, MeetRoomBase>();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "fname", "roomId", "roomName", "masterId", "masterName",
				"startDate", "endDate", "state", "hasAccessory", "ftype", "hasReturn" });
		List list = new ArrayList();
		try {
			meetList = proxy.getMyMeetBase(userId, searchName, startTime,endTime);
			for (MeetRoomBase meetRoomBase : proxy.getAllMeetRoomBase(false)) {
				roomMap.put(meetRoomBase.getFid(), meetRoomBase);
			}

			int resultCounts = 0;
			resultCounts = meetList.size();
			meetList = proxy.getMyMeetBase(userId, searchName, startTime,endTime, startRow, sortName, sortType);
			PaginationInfo pageInfo = new PaginationInfo(request,resultCounts, page);
			for (MeetBase meetBase : meetList) {
				Bean bean = beanWrapper.getBean("publishMeet");
				bean.setString("fid", meetBase.getFid());
				bean.setString("fname", meetBase.getFname());
				bean.setString("roomId", meetBase.getRoomId());
				bean.setString("roomName", roomMap.get(meetBase.getRoomId())
						.getFname());
				bean.setString("masterId", meetBase.getMasterId());
				if (StringUtils.isNotBlank(meetBase.getMasterId())) {
					bean.setString("masterName", HrCache.getInstance()
							.getUser(meetBase.getMasterId()).getFname());
				} else {
					bean.setString("masterName", "");
				}
				// State follows the same clock rules as showMeet: 0 after the end, 1 during the
				// meeting, 2 before the start.
				if (Calendar.getInstance().getTime().getTime() > meetBase
						.getEndDate().getTime())
					bean.setString("state", "0");
				if (Calendar.getInstance().getTime().getTime() <= meetBase
						.getEndDate().getTime()
						&& Calendar.getInstance().getTime().getTime() >= meetBase
								.getStartDate().getTime())
					bean.setString("state", "1");
				if (Calendar.getInstance().getTime().getTime() < meetBase
						.getStartDate().getTime())
					bean.setString("state", "2");

				// hasReturn comes from the user's own send-user rows: false without an answer date
				// and true with one. If the user has no row the field stays unset. If the user has
				// several rows, for example a forwarded copy added by answerMyMeet, the last row
				// in list order decides.
				List<MeetSendUsers> meetSendUsersList = proxy.getMeetSendUsersByMeetId(meetBase
						.getFid());
				for (MeetSendUsers meetSendUsers : meetSendUsersList) {
					// 判断是否回复
					if (StringUtils.equals(userId, meetSendUsers.getUserId())
							&& meetSendUsers.getAnswerDate() == null) {
						bean.setString("hasReturn", "false");
					}
					if (StringUtils.equals(userId, meetSendUsers.getUserId())
							&& meetSendUsers.getAnswerDate() != null) {
						bean.setString("hasReturn", "true");
					}
				}

				bean.setString("startDate", CommonUtils.format(meetBase
						.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("endDate", CommonUtils.format(meetBase
						.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
				
				bean.setString("hasAccessory", String.valueOf(meetBase.isHasAccessory()));
				bean.setString("ftype", String.valueOf(meetBase.getFtype()));
				list.add(bean.getEntity());
			}
			request.setAttribute("meets", list);
			returnUrl = "showMyMeet";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 进入回复我参加的会议的页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward replyMyMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Opens the reply page for an invitation. It shows the meeting and all send-user rows as
		// sendUsers, plus onlyReturn. onlyReturn is true once the current user's row has an answer
		// date, and answerMyMeet likewise records only the first answer.
		String returnUrl = "error";
		String meetId = request.getParameter("meetId");
		MeetBase meetBase = new MeetBase();
		MeetProxy proxy = new MeetProxy();
		List<MeetSendUsers> sendList = new ArrayList<MeetSendUsers>();
		MeetSendUsers sendMe = null;
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		try {
			meetBase = proxy.getMeetBaseById(meetId);
			sendList = proxy.getMeetSendUsersByMeetId(meetId);
			sendMe = proxy.getMyMeetSendUsers(meetId, userId);
			FileSelectProxy fsProxy = new FileSelectProxy();
			UploadProxy uploadProxy = new UploadProxy();
			if (meetBase != null) {
				MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase.getRoomId());
				HrUser masterUser = HrCache.getInstance().getUser(meetBase.getMasterId());
				String userNames = getMeetUsers(meetBase.getUserIds());
				request.setAttribute("meetDay", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd"));
				getMeetBaseInfo(meetBase, proxy, fsProxy, uploadProxy);
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				request.setAttribute("masterName", masterUser.getFname());
				request.setAttribute("userNames", userNames);
				if (sendMe == null || sendMe.getAnswerDate() == null) {
					request.setAttribute("onlyReturn", "false");
				} else {
					request.setAttribute("onlyReturn", "true");
				}
				returnUrl = "replyMyMeet";
			}
			// sendUsers is set even when the meeting is missing, in which case the page still
			// forwards to error.
			request.setAttribute("sendUsers", sendList);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 参加者回复会议
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward answerMyMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Records the user's reply to an invitation, adds a schedule entry when they agree, and
		// can forward the meeting to other users. A reply to a meeting with ftype 4 is refused
		// with a message.
		String returnUrl = "error";
		String meetId = request.getParameter("meetId");
		String isAgree = request.getParameter("isAgree");
		String answercontent = request.getParameter("answercontent");
		String isReturn = request.getParameter("isReturn");
		String returnIds = request.getParameter("returnIds");
		String returnContent = request.getParameter("returnContent");
		Boolean isSendSms = Boolean.valueOf(request.getParameter("isSendSms"));

		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();
		MeetProxy proxy = new MeetProxy();
		MeetSendUsers meetSendUser = null;
		List<MeetSendUsers> returnList = new ArrayList<MeetSendUsers>();
		try {
			MeetBase bm = proxy.getMeetBaseById(meetId);
			if (bm != null && bm.getFtype() == 4) {
				ResponseUtil.write(response, "会议已经终止！");
				return null;
			}
			meetSendUser = proxy.getMyMeetSendUsers(meetId, userId);

			// Only the first reply is stored: once answerDate is set, later calls skip this block
			// but still handle forwarding below. isAgree 1 means agreed, and any other value is
			// stored as not agreed. replySendAttention then sends a notice about the reply.
			if (meetSendUser != null && meetSendUser.getAnswerDate() == null) {
				meetSendUser.setIsAgree(StringUtils.equals(isAgree, "1"));
				meetSendUser.setAnswer(CommonUtils.operationChar(answercontent));
				meetSendUser.setAnswerDate(new Date());
				proxy.updateMeetSendUser(meetSendUser);
				proxy.replySendAttention(meetSendUser);
				// 如果同意参加则为当前用户添加日程提醒
				try {
					MeetBase currentMeet = proxy.getMeetBaseById(meetId);
					Date meetEndDate = currentMeet.getEndDate();
					Date meetStartDate = currentMeet.getStartDate(); 
					String meetMemo = StringUtils.isEmpty(currentMeet.getMemo())?"":currentMeet.getMemo();
					String meetName = StringUtils.isEmpty(currentMeet.getFname())?"":currentMeet.getFname();
					boolean isAgreeFlag = StringUtils.equals(isAgree, "1");
					if (isAgreeFlag) {
						ScheduleProxy scheduleProxy = new ScheduleProxy();
						ScheduleBase meetScheduleBase = new ScheduleBase();
						meetScheduleBase.setFid(UUID.randomUUID().toString());
						meetScheduleBase.setBuildDate(new Date());
						meetScheduleBase.setStartDate(meetStartDate);
						meetScheduleBase.setEndDate(meetEndDate);
						// The memo is converted from HTML to plain text. The entry belongs to the
						// replying user and spans the meeting's start and end.
						String meetMemoText = CommonUtils.getHtmlToText(meetMemo);
						meetScheduleBase.setFmemo(meetMemoText);
						meetScheduleBase.setFname("会议提醒:" + meetName);
						meetScheduleBase.setFtype(1);
						meetScheduleBase.setHasAccessory(true);
						meetScheduleBase.setIsDel(false);
						meetScheduleBase.setIsFinished(false);
						meetScheduleBase.setIsShared(false);
						meetScheduleBase.setUserId(userId);
						scheduleProxy.addScheduleBase(meetScheduleBase);
					}
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					OperateLogManager.addOperation(request, "向同意参加会议人员发送日程提醒", false,
							8);
				}		    
			}
			String[] array = null;
			// returnIds lists the users to forward the meeting to. Each gets a new send-user row
			// that records the current user as returnUserId, the isReturn choice (1 means true)
			// and the encoded returnContent. Rows are saved and notified only when at least one id
			// is given.
			if (StringUtils.isNotBlank(returnIds)) {
				array = returnIds.split(",");
				for (int i = 0; i < array.length; i++) {
					MeetSendUsers sendUser = new MeetSendUsers();
					sendUser.setFid(UUID.randomUUID().toString());
					sendUser.setMeetId(meetId);
					sendUser.setUserId(array[i]);
					sendUser.setIsReturn(StringUtils.equals(isReturn, "1"));
					sendUser.setReturnUserId(userId);
					sendUser.setReturnMemo(CommonUtils.operationChar(returnContent));
					returnList.add(sendUser);
				}
			}
			if (returnList.size() > 0) {
				proxy.saveMeetSendUsers(returnList);
				proxy.sendAttention(returnList, isSendSms);
			}
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "会议批复", true,8);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "会议批复", false,8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 检查会议纪要是否已经存在
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkMeetReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers hasReport only when the meeting has a report written by someone else, with user
		// ids compared ignoring case. With no report, or with the user's own report, it answers
		// noReport.
		String result = "noReport";
		String meetId = request.getParameter("meetId");
		String userId = RequestUtil.getUserId(request);
		MeetProxy proxy = new MeetProxy();
		MeetReportBase meetReportBase = null;
		try {
			meetReportBase = proxy.getReportByMeetId(meetId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		if (meetReportBase != null && !StringUtils.equalsIgnoreCase(meetReportBase.getUserId(), userId)) {
			result = "hasReport";
		}
		ResponseUtil.write(response, result);
		return null;
	}

	/**
	 * 进入添加会议纪要的页面
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward addMeetReport(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		// Prepares the add-report page. A fresh UUID becomes reportId, so saveMeetReport receives
		// the key with the form, and all send-user rows of the meeting are listed as sendUsers.
		String returnUrl = "error";
		String meetId = request.getParameter("meetId");
		String reportId = UUID.randomUUID().toString();
		MeetBase meetBase = new MeetBase();
		MeetProxy proxy = new MeetProxy();
		List<MeetSendUsers> sendList = new ArrayList<MeetSendUsers>();
		try {
			meetBase = proxy.getMeetBaseById(meetId);
			sendList = proxy.getMeetSendUsersByMeetId(meetId);
			FileSelectProxy fsProxy = new FileSelectProxy();
			UploadProxy uploadProxy = new UploadProxy();
			if (meetBase != null) {
				MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase.getRoomId());
				getMeetBaseInfo(meetBase, proxy, fsProxy, uploadProxy);
				HrUser masterUser = HrCache.getInstance().getUser(meetBase.getMasterId());
				String userNames = getMeetUsers(meetBase.getUserIds());
				request.setAttribute("meetDay", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd"));
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				request.setAttribute("masterName", masterUser.getFname());
				request.setAttribute("userNames", userNames);
			}
			request.setAttribute("reportId", reportId);
			request.setAttribute("sendUsers", sendList);
			returnUrl = "addMeetReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 保存会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveMeetReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Saves a meeting report with attendance, tasks and files, then notifies and reindexes.
		// state defaults to 3. With approvers and state 3 the report gets ftype 4 and goes to the
		// approvers. Otherwise ftype is the state itself, and state 3 sends the report to its
		// recipients.
		String reportId = request.getParameter("reportId");
		String meetId = request.getParameter("meetId");
		String content = request.getParameter("content");
		String hasAccessory = request.getParameter("hasAccessory");
		String hasFile = request.getParameter("hasFile");
		String joinedUser = request.getParameter("joinedUser");
		String notJoinedUser = request.getParameter("notJoinedUser");
		String otherUser = request.getParameter("otherUser");
		String taskValue = request.getParameter("taskValue");
		String state = request.getParameter("state");
		String fileIds = request.getParameter("fileIds");
		String fileNames = request.getParameter("fileNames");
		String fileTypes = request.getParameter("fileTypes");
		Boolean isSendSms = Boolean.valueOf(request.getParameter("isSendSms"));
		String apprUserIds = request.getParameter("apprUserIds");
		if (StringUtils.isBlank(state)) {
			state = "3";
		}
		List<MeetJoinUsers> joinList = new ArrayList<MeetJoinUsers>();
		List<MeetReportSendUsers> reportSet = new ArrayList<MeetReportSendUsers>();
		List<MeetReportTask> taskSet = new ArrayList<MeetReportTask>();
		MeetReportBase reportBase = new MeetReportBase();
		MeetProxy proxy = new MeetProxy();
		try {
			MeetBase meetBase = proxy.getMeetBaseById(meetId);
			// The meeting is flagged hasReport before the report is built, and deleteReport clears
			// this flag again.
			meetBase.setHasReport(true);
			proxy.upDateMeetBase(meetBase);
			reportBase.setFid(reportId);
			reportBase.setContent(content);
			reportBase.setMeetName(meetBase.getFname());
			reportBase.setHasAccessory(hasAccessory.equals("true") ? true : false);
			reportBase.setHasFile(hasFile.equals("true") ? true : false);
			reportBase.setMeetId(meetId);
			reportBase.setSendDate(new Date());
			// The author is the session user, the field checkMeetReport compares against.
			reportBase.setUserId(E3Server.getInstance().getSessionManager().getSession(request.getSession()).getUserId());
			// For example, state 3 with apprUserIds u1,u2 gives ftype 4, and state 3 without
			// approvers gives 3. Any other state is stored as given, even when approvers are set.
			if (StringUtils.isNotBlank(apprUserIds) && StringUtils.equals(state, "3")) {
				// 运行发送纪要后等待审批
				reportBase.setFtype(4);
			} else {
				reportBase.setFtype(Integer.parseInt(state));
			}
			if (StringUtils.isNotBlank(apprUserIds)) {
				reportBase.setApprUserIds(apprUserIds);
			}
			reportBase.setIsdel(false);
			// Three comma lists decide attendance. Joined users and other recipients get join rows
			// marked joined, with ftype 1 and 2 respectively, and not-joined users get ftype 1
			// rows marked not joined. Every non-blank id in the three lists also gets a report
			// send-user row, and blank items such as the middle of a,,b are skipped.
			String[] joinedArray = joinedUser.split(",");
			String[] notJoinedArray = notJoinedUser.split(",");
			String[] otherArray = otherUser.split(",");
			for (int i = 0; i < joinedArray.length; i++) {
				if (!StringUtils.isBlank(joinedArray[i])) {
					MeetJoinUsers meetJoinUsers = new MeetJoinUsers();
					meetJoinUsers.setFid(UUID.randomUUID().toString());
					meetJoinUsers.setIsJoined(true);
					meetJoinUsers.setMeetId(meetId);
					meetJoinUsers.setUserId(joinedArray[i]);
					// 参会人员
					meetJoinUsers.setFtype(1);
					joinList.add(meetJoinUsers);
					MeetReportSendUsers reportSendUsers = new MeetReportSendUsers();
					reportSendUsers.setFid(UUID.randomUUID().toString());
					reportSendUsers.setMeetId(meetId);
					reportSendUsers.setReportId(reportId);
					reportSendUsers.setUserId(joinedArray[i]);
					reportSet.add(reportSendUsers);
				}
			}
			for (int i = 0; i < otherArray.length; i++) {
				if (!StringUtils.isBlank(otherArray[i])) {
					MeetJoinUsers meetJoinUsers = new MeetJoinUsers();
					meetJoinUsers.setFid(UUID.randomUUID().toString());
					meetJoinUsers.setIsJoined(true);
					meetJoinUsers.setMeetId(meetId);
					meetJoinUsers.setUserId(otherArray[i]);
					// 参会人员以外的其它接收人员
					meetJoinUsers.setFtype(2);
					joinList.add(meetJoinUsers);
					MeetReportSendUsers reportSendUsers = new MeetReportSendUsers();
					reportSendUsers.setFid(UUID.randomUUID().toString());
					reportSendUsers.setMeetId(meetId);
					reportSendUsers.setReportId(reportId);
					reportSendUsers.setUserId(otherArray[i]);
					reportSet.add(reportSendUsers);
				}
			}
			for (int i = 0; i < notJoinedArray.length; i++) {
				if (!StringUtils.isBlank(notJoinedArray[i])) {
					MeetJoinUsers meetJoinUsers = new MeetJoinUsers();
					meetJoinUsers.setFid(UUID.randomUUID().toString());
					meetJoinUsers.setIsJoined(false);
					meetJoinUsers.setMeetId(meetId);
					meetJoinUsers.setUserId(notJoinedArray[i]);
					// 参与人员标记
					meetJoinUsers.setFtype(1);
					joinList.add(meetJoinUsers);
					MeetReportSendUsers reportSendUsers = new MeetReportSendUsers();
					reportSendUsers.setFid(UUID.randomUUID().toString());
					reportSendUsers.setMeetId(meetId);
					reportSendUsers.setReportId(reportId);
					reportSendUsers.setUserId(notJoinedArray[i]);
					reportSet.add(reportSendUsers);
				}
			}
			// 保存任务
			if (StringUtils.isNotBlank(taskValue)) {
				// taskValue separates tasks with /1 and each task's fields with /0, in the order
				// name, start, end, assignee, memo. String.split drops trailing empty fields, so
				// the count varies. Draft/0/0/0u1/0notes yields five fields (no dates, user u1,
				// memo notes), while Draft/0/0 yields only Draft.
				String[] tasks = taskValue.split("/1");
				for (int i = 0; i < tasks.length; i++) {
					if (StringUtils.isNotBlank(tasks[i])) {
						MeetReportTask task = new MeetReportTask();
						String[] _task = tasks[i].split("/0");
						int length = _task.length;
						if (length == 1) {
							if (StringUtils.isNotBlank(_task[0]))
								task.setFname(_task[0]);
						}
						if (length == 2) {
							if (StringUtils.isNotBlank(_task[0]))
								task.setFname(_task[0]);
							if (StringUtils.isNotBlank(_task[1]))
								task.setStartDate(CommonUtils.string2Date(_task[1], "yyyy-MM-dd"));
						}
						if (length == 3) {
							if (StringUtils.isNotBlank(_task[0]))
								task.setFname(_task[0]);
							if (StringUtils.isNotBlank(_task[1]))
								task.setStartDate(CommonUtils.string2Date(_task[1], "yyyy-MM-dd"));
							if (StringUtils.isNotBlank(_task[2]))
								task.setEndDate(CommonUtils.string2Date(_task[2], "yyyy-MM-dd"));
						}
						if (length == 4) {
							if (StringUtils.isNotBlank(_task[0]))
								task.setFname(_task[0]);
							if (StringUtils.isNotBlank(_task[1]))
								task.setStartDate(CommonUtils.string2Date(_task[1], "yyyy-MM-dd"));
							if (StringUtils.isNotBlank(_task[2]))
								task.setEndDate(CommonUtils.string2Date(_task[2], "yyyy-MM-dd"));
							task.setTaskUserId(_task[3]);
						}
						if (length == 5) {
							if (StringUtils.isNotBlank(_task[0]))
								task.setFname(_task[0]);
							if (StringUtils.isNotBlank(_task[1]))
								task.setStartDate(CommonUtils.string2Date(_task[1], "yyyy-MM-dd"));
							if (StringUtils.isNotBlank(_task[2]))
								task.setEndDate(CommonUtils.string2Date(_task[2], "yyyy-MM-dd"));
							task.setTaskUserId(_task[3]);
							if (StringUtils.isNotBlank(_task[4]))
								task.setMemo(CommonUtils.operationChar(_task[4]));
						}
						task.setFid(UUID.randomUUID().toString());
						// findex is the task's position in the /1-split array, counting skipped
						// blank items, and getReportTasks sorts by it.
						task.setFindex(i);
						task.setMeetId(meetId);
						task.setReportId(reportId);
						taskSet.add(task);
					}
				}
			}
			// 保存文件类型
			if (StringUtils.equals(hasFile, "true")) {
				List<FileBase> fileSet = new ArrayList<FileBase>();
				String[] names = fileNames.split(",");
				String[] types = fileTypes.split(",");
				String[] ids = fileIds.split(",");
				for (int i = 0; i < ids.length; i++) {
					FileBase fileBase = new FileBase();
					fileBase.setFid(UUID.randomUUID().toString());
					fileBase.setFileId(ids[i]);
					fileBase.setFileName(names[i]);
					fileBase.setFileType(Integer.parseInt(types[i]));
					fileBase.setRefid(reportId);
					fileSet.add(fileBase);
				}
				reportBase.setFileSet(fileSet);
			}
			reportBase.setMeetReportsendUsers(reportSet);
			reportBase.setMeetTasks(taskSet);
			// The report is saved with its send users and tasks before the join rows.
			// lookMeetDetail and editMeetReport later read those join rows by meeting id.
			proxy.saveOrUpdateReportBase(reportBase, meetId, reportId);
			proxy.saveJoinUsers(joinList);
			// 如果是提交审核的会议则向相应领导发送消息
			if (reportBase.getFtype() == 4) {
				proxy.sendAttention(reportBase, isSendSms, apprUserIds, false);
			} else if ("3".equals(state)) {
				proxy.reportSendAttention(reportSet, content, isSendSms);
			}
			// 添加会议全文检索内容

			log.debug("准备提交全文检索内容：");
			log.debug("meetId :" + meetBase.getFid());
			log.debug("meetName : " + meetBase.getFname());
			// The meeting's index entry is rebuilt from the memo followed by the report content. A
			// failure is only logged, and the save still answers success.
			try {
				// 会议名称，发起人，会议参加人（传入一个参数，然后，在方法内部进行切割），会议地点，会议主题，内容
				SearchDocInfo docInfo = new SearchDocInfo("meet", meetBase.getFid(), false,
						1, meetBase.getFname(), HrCache.getInstance().getUser(
								meetBase.getBuildUserId()).getFname(), meetBase.getStartDate(), meetBase
								.getMemo()
								+ reportBase.getContent(), meetBase.getUserIds().split(","));
				docInfo.submit();
			} catch (Exception e) {
				log.error("会议检索建立错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// 添加会议全文检索内容结束
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "添加会议纪要", true,8);
			return null;
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "添加会议纪要", false,8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 显示草稿纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showDraftMeetReport(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		// Lists the user's reports under the draft filter, paged 20 per page and sorted by
		// sendDate, newest first, by default. The author name comes from HrCache unless the author
		// id is blank or the literal admin, both of which are shown as admin.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String ftype = "draft";
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		if (StringUtils.isBlank(sortName)) {
			sortName = "sendDate";
		}
		if (StringUtils.isBlank(sortType)) {
			sortType = "desc";
		}
		Sort sort = new Sort(request);
		sort.setSortName(sortName);
		sort.setSortType(sortType);
		Map<String, MeetBase> meetMap = new HashMap<String, MeetBase>();
		List<MeetReportBase> reportList = new ArrayList<MeetReportBase>();
		MeetProxy proxy = new MeetProxy();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"fid", "meetId", "meetName", "userName", "userId", "sendDate", "ftype", "hasAccessory", "content" });
		List list = new ArrayList();
		try {
			for (MeetBase meetBase : proxy.getAllMeetBase(userId, null, null,null)) {
				meetMap.put(meetBase.getFid(), meetBase);
			}
			reportList = proxy.getMyMeetReport(userId, searchName, startTime, endTime, ftype);
			// 分页设置
			int resultCounts = 0;
			resultCounts = reportList.size();
			reportList = proxy.getMyMeetReport(userId, searchName, startTime, endTime, ftype, startRow,sortName, sortType);
			PaginationInfo pageInfo = new PaginationInfo(request,resultCounts, page);
			for (MeetReportBase reportBase : reportList) {
				Bean bean = beanWrapper.getBean("draftreport");
				bean.setString("fid", reportBase.getFid());
				bean.setString("meetName", reportBase.getMeetName());
				bean.setString("meetId", reportBase.getMeetId());
				if (StringUtils.isNotBlank(reportBase.getUserId()) && !StringUtils.equals("admin", reportBase.getUserId())) {
					bean.setString("userName", HrCache.getInstance().getUser(reportBase.getUserId()).getFname());
				} else {
					bean.setString("userName", "admin");
				}
				bean.setString("sendDate", CommonUtils.format(reportBase.getSendDate(), "yyyy-MM-dd"));
				bean.setString("userId", reportBase.getUserId());
				bean.setString("ftype", String.valueOf(reportBase.getFtype()));
				bean.setString("hasAccessory", String.valueOf(reportBase.isHasAccessory()));
				bean.setString("content", CommonUtils.reverseOperationChar(reportBase.getContent()));
				list.add(bean.getEntity());
			}
			request.setAttribute("reports", list);
			returnUrl = "showDraftMeetReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 删除草稿纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Soft-deletes a report by setting isdel, clears hasReport on its meeting, and rebuilds
		// the meeting's index entry from the meeting alone. It then deletes the meeting's join
		// rows. An unknown reportId answers failure and logs a failed operation.
		String reportId = request.getParameter("reportId");
		MeetProxy proxy = new MeetProxy();
		MeetReportBase meetReportBase = new MeetReportBase();
		MeetBase meetBase = new MeetBase();
		try {
			meetReportBase = proxy.getReportById(reportId);
			if (meetReportBase == null) {
				ResponseUtil.writeFailed(response);
				OperateLogManager.addOperation(request, "删除会议纪要草稿", false,8);
				return null;
			}
			meetBase = proxy.getMeetBaseById(meetReportBase.getMeetId());
			if (meetReportBase != null) {
				meetReportBase.setIsdel(true);
				proxy.saveOrUpdateReportBase(meetReportBase, meetReportBase.getFid(), reportId);
			}
			if (meetBase != null) {
				meetBase.setHasReport(false);
				proxy.updateMeet(meetBase);
			}
			// 更新会议全文检索内容，去掉纪要内容
			try {
				log.debug("准备删除会议全文检索内容：");
				log.debug("mailid :" + meetBase.getFid());
				//更新协作检索，只保留会议本身的内容
				SearchDocInfo docInfo = new SearchDocInfo("meet", meetBase.getFid(), false,
						1, meetBase.getFname(), HrCache.getInstance().getUser(
								meetBase.getBuildUserId()).getFname(), meetBase.getStartDate(),
						meetBase.getMemo(), meetBase.getUserIds().split(","));
				// 提交检索结果
				docInfo.submit();
			} catch (Exception e) {
				log.error("会议检索删除错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// 删除会议对应的参会人员
			proxy.deleteMeetJoinUsers(meetReportBase.getMeetId());
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "删除会议纪要草稿", true,8);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "删除会议纪要草稿", false,8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	
	/**
	 * 删除待审会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteApprReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Keeps the report row: it sets ftype 2 and updates the report. A missing report still
		// answers success.
		String reportId = request.getParameter("reportId");
		MeetProxy proxy = new MeetProxy();
		MeetReportBase meetReportBase = new MeetReportBase();
		try {
			meetReportBase = proxy.getReportById(reportId);
			if (meetReportBase != null) {
				meetReportBase.setFtype(2);
				proxy.update(meetReportBase);
			}

			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "删除审批会议纪要", true,8);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "删除审批会议纪要", false,8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 编辑会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward editMeetReport(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		// Loads a report for editing with its approvers, attendance, tasks and files. Approver
		// names come out comma-terminated, so u1,u2 gives NameA,NameB followed by a comma. Other
		// recipients fill otherUserIds and otherUserNames in the same comma-terminated form.
		String returnUrl = "error";
		String reportId = request.getParameter("reportId");
		MeetProxy proxy = new MeetProxy();
		MeetReportBase meetReportBase = null;
		MeetBase meetBase = null;
		List<MeetJoinUsers> joinList = new ArrayList<MeetJoinUsers>();
		List<MeetJoinUsers> sendJoinList = new ArrayList<MeetJoinUsers>();
		List<MeetJoinUsers> otherJoinList = new ArrayList<MeetJoinUsers>();
		StringBuffer otherUserIds = new StringBuffer("");
		StringBuffer otherUserNames = new StringBuffer("");
		try {
			meetReportBase = proxy.getReportById(reportId);
			// 获取审核人Id信息
			String apprUserIds = "";
			StringBuffer apprUserNames = new StringBuffer();
			if (StringUtils.isNotBlank(meetReportBase.getApprUserIds())) {
				apprUserIds = meetReportBase.getApprUserIds();
				String[] userIds = StringUtils.split(meetReportBase.getApprUserIds(), ",");
				for (String userId : userIds) {
					apprUserNames.append(HrCache.getInstance().getUser(userId).getFname()).append(",");
				}
			}
			request.setAttribute("apprUserIds", apprUserIds);
			request.setAttribute("apprUserNames", apprUserNames.toString());
			meetBase = proxy.getMeetBaseById(meetReportBase.getMeetId());
			joinList = proxy.getMeetJoinUsers(meetReportBase.getMeetId());
			// Join rows with ftype 1 (attendees, joined or not) become sendUsers, and ftype 2 rows
			// are the extra recipients, matching how saveMeetReport writes them.
			for (MeetJoinUsers meetJoinUsers : joinList) {
				if (meetJoinUsers.getFtype() == 1) {
					// 如果是参与人员
					sendJoinList.add(meetJoinUsers);
				}
				if (meetJoinUsers.getFtype() == 2) {
					otherJoinList.add(meetJoinUsers);
					otherUserIds.append(meetJoinUsers.getUserId()).append(",");
					if (StringUtils.isNotBlank(meetJoinUsers.getUserId())) {
						otherUserNames.append(HrCache.getInstance().getUser(meetJoinUsers.getUserId()).getFname()).append(",");
					}

				}

			}
			if (meetReportBase != null) {
				// Tasks are reloaded from the proxy before getReportTasks builds the tasklist
				// attribute.
				meetReportBase.setMeetTasks(proxy.getMeetReportTasks(meetReportBase.getFid()));
				getReportTasks(meetReportBase, request);
			}
			FileSelectProxy fsProxy = new FileSelectProxy();
			UploadProxy uploadProxy = new UploadProxy();

			if (meetBase != null) {
				MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase.getRoomId());
				HrUser masterUser = HrCache.getInstance().getUser(meetBase.getMasterId());
				getMeetBaseInfo(meetBase, proxy, fsProxy, uploadProxy);
				String userNames = getMeetUsers(meetBase.getUserIds());
				request.setAttribute("meetDay", CommonUtils.format(meetBase.getStartDate(), "yyyy-MM-dd"));
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				request.setAttribute("masterName", masterUser.getFname());
				request.setAttribute("userNames", userNames);
				// For a meeting with attached files, only their names are exposed, as
				// meetfileNames.
				if (meetBase.isHasOtherFile()) {
					String[] fileinfos = getFilesInfo(meetBase.getFileSet());
					request.setAttribute("meetfileNames", fileinfos[1]);
				}
			}
			// Report file rows, along with the other related lists, are loaded only when the
			// report has files. fileIds then carries fileId_fileType pairs for the form.
			if (meetReportBase.isHasFile()) {
				setMeetReportBaseInfo(meetBase, proxy, uploadProxy, meetReportBase, fsProxy);
				String[] fileinfos = getFilesInfo(meetReportBase.getFileSet());
				request.setAttribute("fileIds", fileinfos[0]);
				request.setAttribute("fileNames", fileinfos[1]);
			}
			request.setAttribute("otherUserIds", otherUserIds.toString());
			request.setAttribute("otherUserNames", otherUserNames.toString());
			request.setAttribute("reportbase", meetReportBase);
			request.setAttribute("sendUsers", sendJoinList);
			request.setAttribute("reportId", reportId);
			returnUrl = "editMeetReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	private void getReportTasks(MeetReportBase meetReportBase,
			HttpServletRequest request) throws Exception {
		// Converts the report's tasks into page beans and stores them as tasklist, passed through
		// Sort.sort with the key findex. memo is decoded with reverseOperationChar, while fmemo
		// keeps the stored form. A null task list sets tasklist to null.
		BeanWrapper beanWrapper;
		List taskList = new ArrayList();
		new MeetProxy();
		beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid",
				"fname", "startDate", "endDate", "taskUserId", "taskUserName",
				"memo", "findex", "fmemo" });
		List<MeetReportTask> reportTasks = meetReportBase.getMeetTasks();
		if (reportTasks == null) {
			request.setAttribute("tasklist", null);
			return;
		}
		for (MeetReportTask meetReportTask : reportTasks) {
			String userId = meetReportTask.getTaskUserId();
			Bean bean = beanWrapper.getBean("taskbean");
			bean.setString("fid", meetReportTask.getFid());
			bean.setString("fname", meetReportTask.getFname());
			bean.setString("startDate", CommonUtils.format(meetReportTask
					.getStartDate(), "yyyy-MM-dd"));
			bean.setString("endDate", CommonUtils.format(meetReportTask
					.getEndDate(), "yyyy-MM-dd"));
			bean.setString("taskUserId", meetReportTask.getTaskUserId());
			// The assignee's name is looked up only for a non-blank id.
			if (StringUtils.isNotBlank(userId))
				bean.setString("taskUserName", HrCache.getInstance()
						.getUser(userId).getFname());
			bean.setString("memo", CommonUtils.reverseOperationChar(meetReportTask
					.getMemo()));
			bean.setString("fmemo", meetReportTask.getMemo());
			bean.setString("findex", meetReportTask.getFindex() + "");
			taskList.add(bean.getEntity());
		}
		request.setAttribute("tasklist", Sort.sort(taskList, "findex"));
	}

	/**
	 * 显示自己的会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showMyMeetReport(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		// Same paging, sorting and columns as showDraftMeetReport, but with the public filter
		// instead of draft.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String ftype = "public";
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		if (StringUtils.isBlank(sortName)) {
			sortName = "sendDate";
		}
		if (StringUtils.isBlank(sortType)) {
			sortType = "desc";
		}
		Sort sort = new Sort(request);
		sort.setSortName(sortName);
		sort.setSortType(sortType);
		Map<String, MeetBase> meetMap = new HashMap<String, MeetBase>();
		List<MeetReportBase> reportList = new ArrayList<MeetReportBase>();
		MeetProxy proxy = new MeetProxy();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {"fid", "meetId", "meetName", "userName", "userId", "sendDate",
						"ftype", "hasAccessory", "content" });
		List list = new ArrayList();
		try {
			List<MeetBase> meetList = proxy.getAllMeetBase(userId, null, null,null);
			for (MeetBase meetBase : meetList) {
				meetMap.put(meetBase.getFid(), meetBase);
			}
			reportList = proxy.getMyMeetReport(userId, searchName, startTime,
					endTime, ftype);
			// 分页设置
			int resultCounts = 0;
			resultCounts = reportList.size();
			reportList = proxy.getMyMeetReport(userId, searchName, startTime,
					endTime, ftype, startRow, sortName, sortType);
			PaginationInfo pageInfo = new PaginationInfo(request,
					resultCounts, page);
			for (MeetReportBase reportBase : reportList) {
				Bean bean = beanWrapper.getBean("draftreport");
				bean.setString("fid", reportBase.getFid());
				bean.setString("meetName", reportBase.getMeetName());
				bean.setString("meetId", reportBase.getMeetId());
				if (StringUtils.isNotBlank(reportBase.getUserId()) && !StringUtils.equals("admin", reportBase.getUserId()))
					bean.setString("userName", HrCache.getInstance().getUser(reportBase.getUserId()).getFname());
				else
					bean.setString("userName", "admin");
				bean.setString("sendDate", CommonUtils.format(reportBase.getSendDate(), "yyyy-MM-dd"));
				bean.setString("userId", reportBase.getUserId());
				bean.setString("ftype", String.valueOf(reportBase.getFtype()));
				bean.setString("hasAccessory", String.valueOf(reportBase.isHasAccessory()));
				bean.setString("content", CommonUtils.reverseOperationChar(reportBase.getContent()));
				list.add(bean.getEntity());
			}
			request.setAttribute("reports", list);
			returnUrl = "showMyMeetReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 显示需要回复的会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showReplyMeetReport(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		// Lists the published reports sent to the user and whether they have answered. sendUserMap
		// maps report id to the user's report send-user row, and if the user has several rows for
		// one report the last one read wins. hasReply is true when that row has an answer date.
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String ftype = "public";
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		if (StringUtils.isBlank(sortName)) {
			sortName = "sendDate";
		}
		if (StringUtils.isBlank(sortType)) {
			sortType = "desc";
		}
		Sort sort = new Sort(request);
		sort.setSortName(sortName);
		sort.setSortType(sortType);
		Map<String, MeetBase> meetMap = new HashMap<String, MeetBase>();
		Map<String, MeetReportSendUsers> sendUserMap = new HashMap<String, MeetReportSendUsers>();
		List<MeetReportBase> reportList = new ArrayList<MeetReportBase>();
		MeetProxy proxy = new MeetProxy();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {"fid", "meetId", "meetName", "userName", "userId", "sendDate","ftype", "hasAccessory", "content", "hasReply" });
		List list = new ArrayList();
		try {
			List<MeetBase> meetList = proxy.getAllMeetBase(null, null, null,null);
			for (MeetBase meetBase : meetList) {
				meetMap.put(meetBase.getFid(), meetBase);
			}
			List<MeetReportSendUsers> sendUserList = proxy.getReportSendUser(userId);
			for (MeetReportSendUsers meetReportSendUsers : sendUserList) {
				sendUserMap.put(meetReportSendUsers.getReportId(),meetReportSendUsers);
			}
			reportList = proxy.getReplyMeetReport(userId, searchName, startTime, endTime, ftype);
			// 分页设置
			int resultCounts = 0;
			resultCounts = reportList.size();
			reportList = proxy.getReplyMeetReport(userId, searchName, startTime,endTime, ftype, startRow, sortName, sortType);
			PaginationInfo pageInfo = new PaginationInfo(request,resultCounts, page);
			for (MeetReportBase reportBase : reportList) {
				Bean bean = beanWrapper.getBean("draftreport");
				bean.setString("fid", reportBase.getFid());
				bean.setString("meetName", reportBase.getMeetName());
				bean.setString("meetId", reportBase.getMeetId());
				if (StringUtils.isNotBlank(reportBase.getUserId()) && !StringUtils.equals("admin", reportBase.getUserId()))
					bean.setString("userName", HrCache.getInstance().getUser(reportBase.getUserId()).getFname());
				else
					bean.setString("userName", "admin");
				bean.setString("sendDate", CommonUtils.format(reportBase.getSendDate(), "yyyy-MM-dd"));
				bean.setString("userId", reportBase.getUserId());
				bean.setString("ftype", String.valueOf(reportBase.getFtype()));
				bean.setString("hasAccessory", String.valueOf(reportBase.isHasAccessory()));
				bean.setString("content", CommonUtils.reverseOperationChar(reportBase.getContent()));
				if (sendUserMap.get(reportBase.getFid()).getAnswerDate() == null) {
					bean.setString("hasReply", "false");
				} else {
					bean.setString("hasReply", "true");
				}
				list.add(bean.getEntity());
			}
			request.setAttribute("reports", list);
			returnUrl = "showReplyMeetReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 回复会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward replyMeetReport(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		// Opens a report for reply. It finds the user's row among their report send users by
		// reportId, meetId and user id, and marks it opened on the first view. The report itself
		// is looked up by meetId, not by reportId.
		String returnUrl = "error";
		String reportId = request.getParameter("reportId");
		String meetId = request.getParameter("meetId");
		MeetBase meetBase = new MeetBase();
		MeetProxy proxy = new MeetProxy();
		MeetReportSendUsers reportSendUser = null;
		MeetReportBase meetReportBase = new MeetReportBase();
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		try {
			meetBase = proxy.getMeetBaseById(meetId);
			List<MeetReportSendUsers> sendUsers = proxy.getReportSendUser(userId);
			for (MeetReportSendUsers senduser : sendUsers) {
				if (StringUtils.equals(reportId, senduser.getReportId())
						&& StringUtils.equals(meetId, senduser.getMeetId())
						&& StringUtils.equals(userId, senduser.getUserId())) {
					reportSendUser = senduser;
					break;
				}
			}
			meetReportBase = proxy.getReportByMeetId(meetId);
			if (reportSendUser != null && !reportSendUser.getIsOpen()) {
				reportSendUser.setIsOpen(true);
				reportSendUser.setOpenDate(new Date());
				proxy.update(reportSendUser);
			}
			FileSelectProxy fsProxy = new FileSelectProxy();
			UploadProxy uploadProxy = new UploadProxy();
			if (meetBase != null) {
				MeetRoomBase roomBase = proxy.getMeetRoomBase(meetBase
						.getRoomId());
				getMeetBaseInfo(meetBase, proxy, fsProxy, uploadProxy);
				HrUser masterUser = HrCache.getInstance().getUser(
						meetBase.getMasterId());
				String userNames = getMeetUsers(meetBase.getUserIds());
				request.setAttribute("meetDay", CommonUtils.format(meetBase
						.getStartDate(), "yyyy-MM-dd"));
				request.setAttribute("roomBase", roomBase);
				request.setAttribute("meetBase", meetBase);
				request.setAttribute("masterName", masterUser.getFname());
				request.setAttribute("userNames", userNames);
			}
			if (meetReportBase != null) {
				setMeetReportBaseInfo(meetBase, proxy, uploadProxy,
						meetReportBase, fsProxy);
				getReportTasks(meetReportBase, request);
				request.setAttribute("meetReportBase", meetReportBase);
			}
			// fromurl is set to an empty string and curuserId to the session user for the page.
			request.setAttribute("fromurl", "");
			request.setAttribute("curuserId", userId);
			returnUrl = "replyMeetReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 保存回复的会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward saveAnswerReport(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		// Stores the user's answer to a report on their report send-user row and answers success.
		// It then notifies the report's author and rebuilds the meeting's index entry from memo,
		// report content and the answer. The success text is written before notification and
		// reindexing run.
		String reportId = request.getParameter("reportId");
		String meetId = request.getParameter("meetId");
		String answercontent = request.getParameter("answercontent");
		Boolean isSendSms = Boolean.valueOf(request.getParameter("isSendSms"));
		String userId = E3Server.getInstance().getSessionManager().getSession(request.getSession()).getUserId();
		MeetProxy proxy = new MeetProxy();
		MeetReportSendUsers reportSendUser = null;
		try {
			reportSendUser = proxy.getReportSendUsers(reportId, meetId, userId);
			if (reportSendUser != null) {
				reportSendUser.setAnswer(CommonUtils.operationChar(answercontent));
				reportSendUser.setAnswerDate(new Date());
				proxy.update(reportSendUser);
				ResponseUtil.writeSuccess(response);
				OperateLogManager.addOperation(request, "添加会议纪要", true,8);
			}
			// If no row matches this report, meeting and user, the call answers failure, logs a
			// failed operation and stops.
			if (reportSendUser == null) {
				ResponseUtil.writeFailed(response);
				OperateLogManager.addOperation(request, "添加会议纪要", false, 8);
				return null;
			}
			// 给纪要拟稿人发送回复信息
			proxy.replyReportSendAttention(answercontent, userId, meetId,reportId, isSendSms);
			// 添加会议全文检索内容
			log.debug("准备提交全文检索内容：");
			log.debug("meetId :" + reportSendUser.getFid());
			try {
				MeetBase meetBase = proxy.getMeetBaseById(reportSendUser.getMeetId());
				MeetReportBase meetReportBase = proxy.getReportById(reportId);
				SearchDocInfo docInfo = new SearchDocInfo("meet",
						meetBase.getFid(), false,
						1, meetBase.getFname(), HrCache.getInstance().getUser(
								meetBase.getBuildUserId()).getFname(),
						meetBase.getStartDate(), meetBase.getMemo()
								+ meetReportBase.getContent() + reportSendUser
								.getAnswer(), meetBase.getUserIds().split(","));
				// 提交检索结果
				docInfo.submit();
			} catch (Exception e) {
				log.error("会议纪要检索建立错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// 添加会议全文检索内容结束

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "添加会议纪要", false, 8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 判断当前会议所在的会议室是否被使用过
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkRoom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers true when checkRoomMeetBase finds no meetings for the room relative to the
		// current time, formatted yyyy-MM-dd HH:mm:ss, and false otherwise. The flag name marks
		// whether the room may be deleted.
		String roomId = request.getParameter("roomId");
		MeetProxy proxy = new MeetProxy();
		List<MeetBase> meetList = null;
		boolean canDel = false;
		try {
			meetList = proxy.checkRoomMeetBase(roomId, CommonUtils.format(
					new Date(), "yyyy-MM-dd HH:mm:ss"));
			if (meetList != null && meetList.size() > 0) {
				canDel = false;
			} else {
				canDel = true;
			}
			ResponseUtil.write(response,String.valueOf(canDel));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 删除已经存在的会议
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward deleteMeet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Soft-deletes a meeting through isDel and saveOrUpdateMeet, then submits an index update
		// for it with code 3 and an empty user list. Index failures are only logged.
		String meetId = request.getParameter("meetId");
		MeetProxy proxy = new MeetProxy();
		MeetBase meetBase = null;
		try {
			// 获取会议信息
			meetBase = proxy.getMeetBaseById(meetId);
			meetBase.setIsDel(true);
			// 更新会议信息
			proxy.saveOrUpdateMeet(meetBase);
			// 删除会议全文检索内容
			log.debug("准备提交会议全文检索内容：");
			log.debug("meetId :" + meetBase.getFid());
			log.debug("meetName : " + meetBase.getFname());
			try {
				// 会议名称，发起人，会议参加人（传入一个参数，然后，在方法内部进行切割），会议地点，会议主题，内容
				SearchDocInfo docInfo = new SearchDocInfo("meet",
						meetBase.getFid(), false, 3,
						meetBase.getFname(), HrCache.getInstance().getUser(
								meetBase.getBuildUserId()).getFname(),
						meetBase.getBuildDate(), meetBase.getMemo(), new String[] {});
				// 提交检索结果
				docInfo.submit();
			} catch (Exception e) {
				log.error("会议检索建立错误");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "删除会议草稿", true,8);

		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "删除会议草稿", false,8);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 判断当前会议所在的会议室是否存在
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward checkRoomExit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers true only when the meeting's room row exists and is not soft-deleted, so a room
		// removed by deleteMeetRoomBase gives false.
		String meetId = request.getParameter("meetId");
		MeetProxy proxy = new MeetProxy();
		MeetBase meetBase = null;
		MeetRoomBase meetRoomBase = null;
		boolean isExit = false;
		try {
			meetBase = proxy.getMeetBaseById(meetId);
			meetRoomBase = proxy.getMeetRoomBase(meetBase.getRoomId());
			if (meetRoomBase == null || meetRoomBase.getIsDel()) {
				isExit = false;
			} else {
				isExit = true;
			}
			ResponseUtil.write(response, String.valueOf(isExit));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 获取会议纪要审批信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return String json格式
	 */
	public ActionForward getApprReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Returns report approval lists as JSON for two tabs. Tab 0 queries with the user as the
		// first argument and 0 as the second. Any other tab queries with 4 and the user as the
		// third argument, as the existing notes mark pending and already-approved reports.
		int tabId = Integer.valueOf(request.getParameter("tabId"));
		HttpSession session = request.getSession();
		String userId = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();

		String page = request.getParameter("page");
		// 排序信息
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String searchName = StringUtils.trimToEmpty(request
				.getParameter("searchName"));
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		Sort sort = new Sort(request);
		// The requested sort is used only when both name and type are given, and otherwise the
		// list sorts by sendDate, newest first.
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("sendDate");
			sort.setSortType("desc");
		}

		/** 分页信息 */
		int startRow = 0;
		// A missing page becomes 1, so the page info and the echoed page value hold a number. Page
		// 2 starts at row 20.
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		} else {
			page = "1";
		}

		MeetProxy proxy = new MeetProxy();
		List<MeetReportBase> reportBases = null;
		int count = 0;
		try {
			// 待我审核的会议纪要
			if (tabId == 0) {
				// Each tab runs a row query with offset and limit 20 and a count query with the
				// same filters, so the total does not depend on the page.
				reportBases = proxy.getApprMeetReport(userId, 0, null, startRow,
						20, sort, searchName, startTime, endTime);
				count = proxy.getCountApprMeetReport(userId, 0, null,
						searchName, startTime, endTime);
			} else {
				// 我已审的会议纪要
				reportBases = proxy.getApprMeetReport(null, 4, userId, startRow,
						20, sort, searchName, startTime, endTime);
				count = proxy.getCountApprMeetReport(null, 4, userId,
						searchName, startTime, endTime);
			}

			// 格式化为JSON数据
			BeanWrapper beanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "fid", "meetName",
							"userName", "sendDate", "ftype", "meetId" });
			List<Bean> beans = new ArrayList<Bean>();
			for (MeetReportBase reportBase : reportBases) {
				Bean bean = beanWrapper.getBean("reportBase");
				bean.setString("fid", reportBase.getFid());
				bean.setString("meetName", reportBase.getMeetName());
				bean.setString("userName", HrCache.getInstance().getUser(
						reportBase.getUserId()).getFname());
				bean.setString("sendDate", CommonUtils.format(reportBase
						.getSendDate(), "yyyy-MM-dd "));
				bean.setString("ftype", String.valueOf(reportBase.getFtype()));
				bean.setString("meetId", reportBase.getMeetId());
				beans.add(bean);
			}
			// 分页信息
			PaginationInfo pageInfo = new PaginationInfo(request, count,
					20, page);
			// 将数据封装到TableValue对象中
			TableValue table = new TableValue();
			table.setDatasetName("reportBases");
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(beans);
			// 将相关信息封装到FormValue对象中
			FormValue formValue = new FormValue();
			// The form values carry page, next page, previous page and the total count beside the
			// table, all inside one JsonResult.
			formValue.addValue("page", page);
			formValue.addValue("reportNextPage", pageInfo.getNextPageIndex());
			formValue.addValue("reportPrePage", pageInfo.getPrevPageIndex());
			formValue.addValue("reportCount", count);

			// 最后一切都封装到JSONResult对象中
			JsonResult jr = new JsonResult();
			// 装入数据
			jr.addTableValue(table);
			// 额外设置属性
			jr.setFormValue(formValue);

			ResponseUtil.write(response,jr.toJsonString());
			return null;
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * 审批会议纪要
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward apprMeetReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Records a report's approval result. Only a user listed in the report's comma-separated
		// apprUserIds may act, and anyone else gets failure with no change. ftype is taken from
		// the request, and sendAttention then notifies with the acting user and a final flag of
		// true.
		String reportId = request.getParameter("reportId");
		String ftype = request.getParameter("ftype");
		String isSendSms = request.getParameter("isSendSms");
		try {
			MeetProxy proxy = new MeetProxy();
			MeetReportBase reportBase = proxy.getReportById(reportId);
			if (!ArrayUtils.contains(StringUtils.split(reportBase.getApprUserIds(), ","),
					RequestUtil.getUserId(request))) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			reportBase.setFtype(Integer.valueOf(ftype));
			proxy.update(reportBase);
			HttpSession session = request.getSession();
			// 当前审批人
			String userId = E3Server.getInstance().getSessionManager()
					.getSession(session).getUserId();
			// SMS defaults to true when isSendSms is absent. When the parameter is present, only
			// the text true in any letter case enables it.
			if (StringUtils.isNotBlank(isSendSms)) {
				proxy.sendAttention(reportBase, Boolean.valueOf(isSendSms),
						userId, Boolean.valueOf(true));
			} else {
				proxy.sendAttention(reportBase, Boolean.valueOf(true), userId, Boolean.valueOf(true));
			}

			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

}
