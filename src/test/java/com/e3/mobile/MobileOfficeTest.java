/*
 * Tests the phone's office endpoints: schedules and their owner checks, sign-ins with replies and
 * share notices, bulletins, news, knowledge articles, received documents and meetings. It finishes
 * with an attachment that is uploaded, sent in a mail and downloaded again. Most of the records
 * read here are written first as raw SQL rows through Phone.sql, and then read back through the
 * phone endpoints. Some results are checked straight in the database through WebApp.value.
 */
package com.e3.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/** Schedule, sign-in, bulletins, news, knowledge, documents, meetings, attachments from the phone. */
public class MobileOfficeTest {

	/**
	 * Worked out once when the class loads, and used as the date part of every time sent in these
	 * tests.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	static String id() {
		return UUID.randomUUID().toString();
	}

	@Test
	public void scheduleAndSignIn() throws Exception {
		String a = Phone.newUser("日程人", true), b = Phone.newUser("上级", true);
		Client c = Phone.client();
		// createSchedule sends the new schedule's fid back in its reply, and the next lines read
		// it from there.
		String r = c.post("/mobile/schedule.do?op=createSchedule", "userId", a, "fname", "见客户" + a, "fmemo", "带合同",
				"startDate", TODAY + " 09:00", "endDate", TODAY + " 10:00", "ftype", "1");
		assertTrue(r, r.contains("success"));
		String fid = StringUtils.substringBetween(r, "<fid><![CDATA[", "]]>");
		assertTrue(c.post("/mobile/schedule.do?op=scheduleList", "userId", a).contains("见客户" + a));
		r = c.post("/mobile/schedule.do?op=scheduleDetail", "userId", a, "fid", fid);
		assertTrue(r, r.contains("带合同"));
		// another user neither overwrites nor removes it
		r = c.post("/mobile/schedule.do?op=createSchedule", "userId", b, "fid", fid, "fname", "改期", "startDate", TODAY + " 11:00",
				"endDate", TODAY + " 12:00", "ftype", "1");
		assertTrue(r, r.contains("failed"));
		assertTrue(c.post("/mobile/schedule.do?op=removeSchedule", "userId", b, "fid", fid).contains("failed"));
		assertTrue(c.post("/mobile/schedule.do?op=scheduleList", "userId", a).contains("见客户" + a));
		assertTrue(c.post("/mobile/schedule.do?op=removeSchedule", "userId", a, "fid", fid).contains("success"));
		// After removal the schedule is also gone from the second schedule list.
		assertFalse(c.post("/mobile/schedule.do?op=scheduleList2", "userId", a).contains("见客户" + a));
		// a schedule needs its type
		r = c.post("/mobile/schedule.do?op=createSchedule", "userId", a, "fname", "无类型", "startDate", TODAY + " 09:00",
				"endDate", TODAY + " 10:00");
		assertTrue(r, r.contains("failed") && r.contains("保存失败"));

		String signId = id();
		// This sign-in is shared with b, who can then reply to it.
		r = c.post("/mobile/sign.do?op=saveSign", "userId", a, "fid", signId, "logTitle", "签到", "logContent", "到达现场",
				"attachflag", "false", "shareIds", b, "shareNames", "上级", "logDate", TODAY + " 08:30:00",
				"address", "人民路1号", "location", "31.2,121.4", "ip", "10.0.0.1", "imei", "35000002");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/sign.do?op=signList", "userId", a);
		assertTrue(r, r.contains("到达现场") && r.contains("人民路1号"));
		r = c.post("/mobile/sign.do?op=saveReply", "userId", b, "fid", id(), "signId", signId, "content", "收到");
		assertTrue(r, r.contains("success"));
		// The reply list is read by the sign-in's id alone, with no user given.
		r = c.post("/mobile/sign.do?op=signReplyList", "sid", signId);
		assertTrue(r, r.contains("收到") && r.contains("上级"));
		// shared with nobody: no notice goes out
		String alone = id();
		r = c.post("/mobile/sign.do?op=saveSign", "userId", a, "fid", alone, "logTitle", "签到", "logContent", "独自到达",
				"attachflag", "false", "shareIds", "", "shareNames", "", "logDate", TODAY + " 09:30:00");
		assertTrue(r, r.contains("success"));
		// With no one to share with, no AttentionBase row refers to this sign-in.
		assertEquals("0", WebApp.value("select count(*) from AttentionBase where relativeId=?", alone));
		// sent with a picture from b's phone, a sign-in is b's whatever user it names
		Client phoneOfB = new Client(WebApp.start());
		phoneOfB.post("/mobile/account.do?op=logon", "username", b, "password", "000000");
		String named = id();
		// The upload is multipart, with a one-byte picture and attachflag true.
		r = phoneOfB.upload("/mobile/sign.do?op=saveSign", "file", "现场.jpg", new byte[] { 1 }, "userId", a, "fid", named,
				"logTitle", "签到", "logContent", "代签", "attachflag", "true", "shareIds", "", "shareNames", "", "logDate", TODAY + " 10:00:00");
		assertTrue(r, r.contains("success"));
		assertEquals(b, WebApp.value("select userId from MobileSignBase where fid=?", named));
	}

	@Test
	public void bulletinNewsKnowledgeDocument() throws Exception {
		String a = Phone.newUser("读者", true);
		String ebb = id(), news = id(), art = id(), cat = id(), doc = id();
		// written on the web by other parts; here straight through the program's session
		Phone.sql("INSERT INTO EbbBase (fid, fname, content, ftype, issueUnit, hasAccessory, isDel, issueUserId, issueDate)"
				+ " VALUES (?, ?, '放假通知正文', 2, '0', 0, 0, 'admin', NOW())", ebb, "公告" + a);
		// The bulletin reaches a only through this receiver row, which is left unread.
		Phone.sql("INSERT INTO EbbReciever (fid, ebbId, userId, hasRead) VALUES (?, ?, ?, 0)", id(), ebb, a);
		Phone.sql("INSERT INTO NewBase (fid, fname, content, issueDate, ftype, status, issueUnit, hasAccessory, isDel)"
				+ " VALUES (?, ?, '新闻正文', NOW(), 1, 2, '公司', 0, 0)", news, "新闻" + a);
		Phone.sql("INSERT INTO ArticleBase (fid, fname, fcontent, userId, deployDate, hasAccessory, state, isDel, isRecommend, isTop)"
				+ " VALUES (?, ?, '知识正文', 'admin', NOW(), 0, 1, 0, 1, 0)", art, "知识" + a);
		// The article is placed in a catalog whose rights row has isAll 0.
		Phone.sql("INSERT INTO ArticleCatalog (fid, articleId, catalogId) VALUES (?, ?, ?)", id(), art, cat);
		Phone.sql("INSERT INTO KnowledgeCatalogRights (fid, catalogId, ftype, isAll) VALUES (?, ?, 1, 0)", id(), cat);
		// The document's signContent holds inputs whose values, 来文 and 上级机关, are expected in the
		// edit page below. a is its builder.
		Phone.sql("INSERT INTO DocumentReceive (fid, fname, builder, buildDate, contentType, signContent, hasAccessory, currentStatus, isDel)"
				+ " VALUES (?, ?, ?, NOW(), 0, '<input id=\"fname\" value=\"来文\"><input id=\"from_unit\" value=\"上级机关\">', 0, 1, 0)",
				doc, "收文" + a, a);
		Client c = Phone.client();
		String r = c.post("/mobile/news.do?op=newsList", "userId", a);
		assertTrue(r, r.contains("公告" + a));
		assertTrue(c.post("/mobile/news.do?op=detail", "userId", a, "fid", ebb).contains("放假通知正文"));
		// The mob endpoints take the user's id as server_nonce.
		r = c.post("/mobile/mob/ebb.do?op=notice", "server_nonce", a);
		assertTrue(r, r.contains("status:\"1\"") && r.contains("公告" + a));
		assertTrue(c.post("/mobile/mob/ebb.do?op=noticedetail", "server_nonce", a, "fid", ebb).contains("放假通知正文"));
		// a user it was not sent to does not see it; its issuer does
		String other = Phone.newUser("旁人", true);
		assertFalse(c.post("/mobile/mob/ebb.do?op=noticedetail", "server_nonce", other, "fid", ebb).contains("放假通知正文"));
		assertFalse(c.post("/mobile/news.do?op=detail", "userId", other, "fid", ebb).contains("放假通知正文"));
		// admin is the bulletin's issueUserId, so admin can open it without a receiver row.
		assertTrue(c.post("/mobile/mob/ebb.do?op=noticedetail", "server_nonce", "admin", "fid", ebb).contains("放假通知正文"));
		assertTrue(c.post("/mobile/news.do?op=detail", "userId", "admin", "fid", ebb).contains("放假通知正文"));
		// A news search returns the news item's fid.
		assertTrue(c.post("/mobile/news.do?op=searchNews", "userId", a, "fname", "新闻" + a).contains(news));
		assertTrue(c.post("/mobile/news.do?op=toDetail", "userId", a, "fid", news).contains("新闻正文"));
		r = c.post("/mobile/knowledge.do?op=articleList", "userId", a, "fname", "知识" + a);
		assertTrue(r, r.contains(art));
		// the catalog gives no download right: the article's attachment is not listed
		Phone.sql("INSERT INTO AccessoryBase (fid, relateId, filePath, logicName, realName, suffix, fsize, isDel)"
				+ " VALUES (?, ?, 'x.txt', '知识附件.txt', 'x.txt', '.txt', '1KB', 0)", id(), art);
		r = c.post("/mobile/knowledge.do?op=articledetail", "userId", a, "fid", art);
		assertTrue(r, r.contains("知识正文") && !r.contains("知识附件.txt"));
		assertTrue(c.post("/mobile/mob/knowledge.do?op=article", "server_nonce", a).contains("知识" + a));
		assertTrue(c.post("/mobile/mob/knowledge.do?op=articledetail", "server_nonce", a, "fid", art).contains("知识正文"));
		// registered, it is listed with the registered, not the pending; only its registrar opens it
		assertTrue(c.post("/mobile/document.do?op=getDocumentInitList", "userId", a, "fromType", "1").contains("收文" + a));
		assertFalse(c.post("/mobile/document.do?op=getDocumentInitList", "userId", a).contains("收文" + a));
		r = c.post("/mobile/document.do?op=toInitoPageEdit", "userId", a, "fid", doc);
		assertTrue(r, r.contains("来文") && r.contains("上级机关"));
		// A user who is not the builder does not get the document's field values.
		assertFalse(c.post("/mobile/document.do?op=toInitoPageEdit", "userId", other, "fid", doc).contains("来文"));
	}

	@Test
	public void meetingAndAttachment() throws Exception {
		String a = Phone.newUser("主持人", true), b = Phone.newUser("参会人", true);
		String room = id(), meet = id();
		Phone.sql("INSERT INTO MeetRoomBase (fid, fname, seats, isDel) VALUES (?, '一号会议室', 10, 0)", room);
		// The meeting starts a day from now and ends 25 hours from now, so it has not yet been
		// held. a is its host and builder, and b is its attendee.
		Phone.sql("INSERT INTO MeetBase (fid, fname, roomId, masterId, userIds, startDate, endDate, hasAccessory, hasOtherFile,"
				+ " buildUserId, buildDate, ftype, isDel, hasReport) VALUES (?, ?, ?, ?, ?, NOW() + INTERVAL 1 DAY, NOW() + INTERVAL 25 HOUR,"
				+ " 0, 0, ?, NOW(), 3, 0, 0)",
				meet, "周会" + a, room, a, b, a);
		// b's send row has isAgree 0, so the meeting shows in b's list of meetings not yet agreed
		// to.
		Phone.sql("INSERT INTO MeetSendUsers (fid, meetId, userId, isOpen, isAgree, isReturn) VALUES (?, ?, ?, 0, 0, 0)", id(), meet, b);
		Client c = Phone.client();
		String r = c.post("/mobile/meeting.do?op=noAgreeList", "userId", b);
		assertTrue(r, r.contains("周会" + a) && r.contains("未召开"));
		r = c.post("/mobile/meeting.do?op=meetingdetail", "userId", b, "fid", meet);
		assertTrue(r, r.contains("一号会议室") && r.contains("主持人"));
		// Answering with isAgree 1 moves it into b's agreed list.
		r = c.post("/mobile/meeting.do?op=answerMyMeet", "userId", b, "meetId", meet, "isAgree", "1", "answercontent", "参加");
		assertTrue(r, r.contains("success"));
		assertTrue(c.post("/mobile/meeting.do?op=agreeList", "userId", b).contains("周会" + a));

		// The uuid from doCreateUUID is used as the upload's relateId and as the mail's uuid,
		// which ties the file to the mail.
		String uuid = StringUtils.substringBetween(c.post("/mobile/attach.do?op=doCreateUUID"), "<uuid><![CDATA[", "]]>");
		byte[] data = "附件内容".getBytes("UTF-8");
		r = c.upload("/mobile/attach.do?op=uploadFile", "file", "说明.txt", data, "relateId", uuid);
		// The upload's reply begins with success instead of carrying it inside XML.
		assertTrue(r, r.startsWith("success"));
		c.post("/mobile/inmail.do?op=mailsend", "userId", a, "uuid", uuid, "subject", "带附件" + a, "rs", b + ",",
				"content", "见附件", "attachments", "true");
		r = c.post("/mobile/inmail.do?op=mailinbox", "userId", b);
		r = c.post("/mobile/inmail.do?op=maildetail", "userId", b, "mail_type", "0", "fid", MobileMailTest.fidOf(r, "带附件" + a));
		// The mail detail lists each attachment as its id, a comma, then its file name, so the id
		// is the text before ",说明.txt".
		String attachId = StringUtils.substringBetween(r, "<attach><![CDATA[", ",说明.txt");
		assertTrue(r, attachId != null);
		c.get("/mobile/attach.do?op=down&attach_id=" + attachId);
		// The bytes downloaded must equal the bytes uploaded.
		assertArrayEquals(data, c.bytes);
		assertTrue(c.post("/mobile/attach.do?op=removeFile", "accessoryId", attachId).contains("success"));
	}
}
