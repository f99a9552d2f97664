/*
 * Exercises the meeting controller over HTTP as the administrator and as users made through
 * Office. meet() builds the saveMeet fields and room() creates a room and returns its id. The
 * first test walks a meeting from room to save, answer, schedule entry, report, approval and
 * reply. The second covers name clashes, time overlaps, drafts, stopping and room deletion.
 * Replies are compared as plain strings, and each step relies on the rows stored by the earlier
 * ones.
 */
package com.e3.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.schedule.ScheduleProxy;

import org.junit.Test;

/** Meetings: rooms, the two-step new meeting, answers, meeting reports with approval and replies. */
public class MeetTest {

	/**
	 * Fields are name/value pairs, masterId is always admin and the memo derives from the name.
	 * The tests pass ftype 3 for a sent meeting and 2 for the draft.
	 */
	private static String[] meet(String id, String room, String userIds, String name, String start, String end, String ftype) {
		return new String[] { "fid", id, "roomId", room, "masterId", "admin", "userIds", userIds, "fname", name, "startTime", start,
				"endTime", end, "memo", "议程" + name, "ftype", ftype, "hasAccessory", "false", "hasOtherFile", "false" };
	}

	private static String room(Client admin, String name) throws Exception {
		// The unique name serves as both fname and findex, which must not clash with an existing
		// room's.
		String room = admin.post("/meet.do?op=meetRoomOperate", "state", "new", "fname", name, "findex", name, "seats", "12", "address", "三楼", "memo", "");
		// The reply is the new room's id, a 36-character UUID. Any other reply fails here and is
		// shown as the message.
		assertEquals(room, 36, room.length());
		return room;
	}

	@Test
	public void meetingAnsweredAndReportApproved() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("m");
		String otherId = Office.user(other);
		Client user = Office.logon(other);
		String roomName = Office.unique("室");
		String room = room(admin, roomName);
		assertTrue(admin.get("/meet.do?op=showMeetRoom").contains(roomName));
		assertTrue(admin.get("/meet.do?op=newMeetFirst").contains(roomName));
		String second = admin.get("/meet.do?op=newMeetSecond&roomId=" + room + "&startTime=2030-03-04");
		// The regex pulls the hidden fid that newMeetSecond generates. On no match replaceAll
		// returns the whole page, so the length check fails and shows the page.
		String meetId = second.replaceAll("(?s).*name=\"fid\" value=\"([^\"]+)\".*", "$1");
		assertEquals(second, 36, meetId.length());
		// Before any save the room is free for that hour, so the clash check answers "false".
		assertEquals("false", admin.post("/meet.do?op=checkRoomTimeMeet", "roomId", room, "startTime", "2030-03-04 09:00:00", "endTime", "2030-03-04 10:00:00"));
		String name = Office.unique("会");
		// otherId is the only invitee.
		assertEquals("success", admin.post("/meet.do?op=saveMeet", meet(meetId, room, otherId, name, "2030-03-04 09:00:00", "2030-03-04 10:00:00", "3")));
		assertTrue(admin.post("/meet.do?op=showMeet", "___searchName", name).contains(roomName));

		// the other user answers
		assertTrue(user.post("/meet.do?op=showMyMeet", "___searchName", name).contains("未回复"));
		assertTrue(user.get("/meet.do?op=replyMyMeet&meetId=" + meetId).contains("op=answerMyMeet"));
		// isAgree "1" is an agreement, which the detail below shows with the reply text.
		assertEquals("success", user.post("/meet.do?op=answerMyMeet", "meetId", meetId, "isAgree", "1", "answercontent", "准时到"));
		assertTrue(user.post("/meet.do?op=showMyMeet", "___searchName", name).contains("已回复"));
		// agreeing puts the meeting into the user's schedule
		assertEquals("会议提醒:" + name, new ScheduleProxy().getScheduleBaseList(otherId, "1", "2030-03-04", "2030-03-04", true).get(0).getFname());
		String detail = admin.get("/meet.do?op=lookMeetDetail&meetId=" + meetId);
		assertTrue(detail, detail.contains("准时到") && detail.contains("参加"));

		// a report with a task, sent for the other user's approval
		assertEquals("noReport", admin.get("/meet.do?op=checkMeetReport&meetId=" + meetId));
		assertTrue(admin.get("/meet.do?op=addMeetReport&meetId=" + meetId).contains("op=saveMeetReport"));
		String reportId = Office.uuid();
		// taskValue joins its parts with "/0". The task name reappears on the reply page and in
		// the detail. State 3 with apprUserIds sends the report to the other user for approval.
		assertEquals("success", admin.post("/meet.do?op=saveMeetReport", "reportId", reportId, "meetId", meetId, "content", "纪要" + name,
				"hasAccessory", "false", "hasFile", "false", "joinedUser", otherId, "notJoinedUser", "", "otherUser", "",
				"taskValue", "整理文档/02030-03-05/02030-03-06/0" + otherId + "/0尽快", "state", "3", "apprUserIds", otherId));
		assertTrue(user.get("/meet.do?op=getApprReport&tabId=1").contains(name));
		assertTrue(user.get("/meet.do?op=lookMeetDetail&isAppr=1&meetId=" + meetId).contains("op=apprMeetReport"));
		// only an assigned approver approves
		Office.user(other + "x");
		// A new user not named in apprUserIds is refused whatever ftype is sent.
		assertEquals("failed", Office.logon(other + "x").post("/meet.do?op=apprMeetReport", "reportId", reportId, "ftype", "5"));
		// The assigned approver's approval succeeds, and the report then shows in the
		// administrator's report list.
		assertEquals("success", user.post("/meet.do?op=apprMeetReport", "reportId", reportId, "ftype", "3"));
		assertTrue(admin.post("/meet.do?op=showMyMeetReport", "___searchName", name).contains("纪要" + name));

		// the other user gets and answers the report
		assertTrue(user.post("/meet.do?op=showReplyMeetReport", "___searchName", name).contains("纪要" + name));
		// The reply page shows the task from taskValue and offers the answer form.
		String reply = user.get("/meet.do?op=replyMeetReport&reportId=" + reportId + "&meetId=" + meetId);
		assertTrue(reply, reply.contains("整理文档") && reply.contains("op=saveAnswerReport"));
		assertEquals("success", user.post("/meet.do?op=saveAnswerReport", "reportId", reportId, "meetId", meetId, "answercontent", "收到"));
		// The detail now gathers the report text, its task and the reply.
		detail = admin.get("/meet.do?op=lookMeetDetail&meetId=" + meetId);
		assertTrue(detail, detail.contains("纪要" + name) && detail.contains("整理文档") && detail.contains("收到"));
	}

	@Test
	public void roomTimeAndRequiredFieldChecks() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("m");
		String otherId = Office.user(other);
		String roomName = Office.unique("室");
		String room = room(admin, roomName);
		// A room reusing an existing fname is refused with the reply "fname". One reusing an
		// existing findex is refused with "findex", so the reply names the clashing field.
		assertEquals("fname", admin.post("/meet.do?op=meetRoomOperate", "state", "new", "fname", roomName, "findex", roomName + "x"));
		assertEquals("findex", admin.post("/meet.do?op=meetRoomOperate", "state", "new", "fname", roomName + "x", "findex", roomName));

		String meetId = Office.uuid();
		assertEquals("success", admin.post("/meet.do?op=saveMeet", meet(meetId, room, otherId, Office.unique("会"), "2030-05-06 09:00:00", "2030-05-06 10:00:00", "3")));
		// the room is taken at an overlapping time, free after it
		assertEquals("true", admin.post("/meet.do?op=checkRoomTimeMeet", "roomId", room, "startTime", "2030-05-06 09:30:00", "endTime", "2030-05-06 11:00:00"));
		// A meeting overlapping the stored 09:00–10:00 one from 09:30 is refused.
		assertEquals("failed", admin.post("/meet.do?op=saveMeet", meet(Office.uuid(), room, otherId, "重叠", "2030-05-06 09:30:00", "2030-05-06 11:00:00", "3")));
		// A slot that starts exactly when the stored meeting ends counts as free, so the end time
		// is exclusive.
		assertEquals("false", admin.post("/meet.do?op=checkRoomTimeMeet", "roomId", room, "startTime", "2030-05-06 11:00:00", "endTime", "2030-05-06 12:00:00"));
		// Passing meetId leaves the meeting itself out of the check, so its own slot reads as
		// free, as an edit needs.
		assertEquals("false", admin.post("/meet.do?op=checkRoomTimeMeet", "roomId", room, "startTime", "2030-05-06 09:00:00", "endTime", "2030-05-06 10:00:00", "meetId", meetId));
		// empty times are refused; an empty name makes a named draft
		assertEquals("failed", admin.post("/meet.do?op=saveMeet", meet(Office.uuid(), room, otherId, "无时间", "", "", "3")));
		String draftId = Office.uuid();
		// ftype 2 with an empty name saves a draft. The draft list then shows a generated name
		// ending in the draft suffix next to the room name, with any whitespace allowed between
		// the cells.
		assertEquals("success", admin.post("/meet.do?op=saveMeet", meet(draftId, room, otherId, "", "2030-05-07 09:00:00", "2030-05-07 10:00:00", "2")));
		String drafts = admin.get("/meet.do?op=showDraftMeet");
		assertTrue(drafts, drafts.matches("(?s).*_会议草稿</a></td>\\s*<td>" + roomName + "</td>.*"));
		assertTrue(admin.get("/meet.do?op=editMeet&meetId=" + draftId).contains("2030-05-07 09:00:00"));
		assertEquals("success", admin.post("/meet.do?op=deleteMeet", "meetId", draftId));
		// The room name appears only in this draft, so its absence shows the delete took effect.
		assertFalse(admin.get("/meet.do?op=showDraftMeet").contains(roomName));

		// a stopped meeting takes no answers and no changes
		assertEquals("false", admin.get("/meet.do?op=checkRoom&roomId=" + room));
		// resumeMeet is the call that stops the meeting here. resumeMeetCheck then answers
		// "resume", and both an invitee's answer and a save get the stopped messages.
		assertEquals("success", admin.post("/meet.do?op=resumeMeet", "meetId", meetId));
		assertEquals("resume", admin.get("/meet.do?op=resumeMeetCheck&meetId=" + meetId));
		assertEquals("会议已经终止！", Office.logon(other).post("/meet.do?op=answerMyMeet", "meetId", meetId, "isAgree", "1", "answercontent", "好"));
		assertEquals("该会议已经终止！", admin.post("/meet.do?op=saveMeet", meet(meetId, room, otherId, "改", "2030-05-06 09:00:00", "2030-05-06 10:00:00", "3")));
		// The room is deleted even with the stopped meeting on it. After that, checkRoomExit
		// answers "false" and a second delete fails.
		assertEquals("success", admin.post("/meet.do?op=deleteMeetRoomBase", "fid", room));
		assertEquals("false", admin.get("/meet.do?op=checkRoomExit&meetId=" + meetId));
		assertEquals("failed", admin.post("/meet.do?op=deleteMeetRoomBase", "fid", room));
	}
}
