/*
 * Checks the reminder and SMS features through HTTP and direct database counts. One reminder is
 * raised in-process through AttentionProxy with a send date a minute in the past, and another
 * comes from issuing a bulletin with an SMS notice, so the user's list holds a known older and
 * newer entry to page and step between. The SMS test posts receivers and raw numbers and counts
 * the stored rows with WebApp.value, which returns the count as text.
 */
package com.e3.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.attention.AttentionProxy;
import com.e3.orm.e3.AttentionBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

/** Reminders raised by other modules, and SMS stored as the gateway's outbox. */
public class AttentionTest {

	@Test
	public void remindersListedSteppedAndDeleted() throws Exception {
		// "139" plus the first eight digits of nanoTime makes an 11-digit number, the length the
		// SMS checks accept, and one unlikely to match an earlier run.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		String user = Users.create("提醒人", phone);
		Client admin = WebApp.logon("admin", "admin");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// a reminder raised through AttentionProxy, as the modules raise them, a minute older
		AttentionBase meet = new AttentionBase();
		meet.setFid(UUID.randomUUID().toString());
		meet.setUserid(user);
		meet.setSenderid("admin");
		meet.setTitle("会议：周会");
		meet.setContent("周一开会");
		meet.setMemo("周一开会");
		meet.setMessagetype("8");
		meet.setUrl("");
		// 60000 ms puts this reminder one minute before the bulletin's, so it sorts as the older
		// one.
		meet.setSenddate(new Date(System.currentTimeMillis() - 60000));
		new AttentionProxy().sendAttention(meet);
		// a bulletin issued with an SMS notice raises the newest reminder and a short message
		String fid = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", admin.get("/ebb.do?op=toSaveEbb"));
		String title = "提醒公告" + fid.substring(0, 8);
		assertEquals("success", admin.post("/ebb.do?op=saveEbb", "fid", fid, "ftype", "2", "hasAccessory", "false", "ebbTitle",
				title, "issueUnitId", "0", "inceptUserIds", user, "content", "请阅", "saveType", "issue", "isSendSms", "true"));
		// One SMS row goes to the user's phone, its content being the bulletin title with its
		// fixed prefix.
		assertEquals("1", WebApp.value("select count(*) from SmsBase where phoneNumbers=? and content=?", phone, "公告：" + title));
		// Two reminders for the user: the proxy's and the bulletin's.
		assertEquals("2", WebApp.value("select count(*) from AttentionSpark where userid=?", user));

		Client b = Users.logon(user);
		String list = b.post("/attention.do?op=getAttentionList", "startDate", now);
		// indexOf above 0 proves the bulletin's entry is present, and its position before the
		// meeting's proves newest-first order.
		assertTrue(list, list.indexOf("公告：" + title) > 0 && list.indexOf("公告：" + title) < list.indexOf("会议：周会"));
		// Takes the fid of the entry whose title starts with the bulletin's prefix, for the
		// stepping calls below.
		String newest = WebApp.find("fid:\"([^\"]+)\",title:\"公告：", list);
		// one row a page: page 2 holds the older reminder
		String page2 = b.post("/attention.do?op=getAttentionList", "startDate", now, "page", "2", "rows", "1");
		assertTrue(page2, page2.contains("会议：周会") && !page2.contains("公告：" + title));
		// From the newest entry, "next" reaches the older meeting, and from the meeting "previous"
		// leads back.
		assertTrue(b.post("/attention.do?op=getNextAttention", "fid", newest).contains("会议：周会"));
		assertTrue(b.post("/attention.do?op=getPreAttention", "fid", meet.getFid()).contains(newest));
		assertTrue(b.post("/attention.do?op=getNextAttention", "fid", meet.getFid()).contains("没有【下一条】"));
		assertEquals("success", b.post("/attention.do?op=getCurAttention", "startDate", now));

		// another user neither steps from nor deletes it
		Client other = Users.logon(Users.create("旁人", null));
		// Stepping is per user: from this user's view the meeting reminder has no previous entry.
		assertTrue(other.post("/attention.do?op=getPreAttention", "fid", meet.getFid()).contains("没有【上一条】"));
		assertEquals("failed", other.post("/attention.do?op=deleteAttention", "attentionId", meet.getFid()));
		assertEquals("success", b.post("/attention.do?op=deleteAttention", "attentionId", meet.getFid()));
		// A second delete of the same reminder fails, since it is already gone.
		assertEquals("failed", b.post("/attention.do?op=deleteAttention", "attentionId", meet.getFid()));
		assertTrue(b.post("/attention.do?op=getPreAttention", "fid", newest).contains("没有【上一条】"));
		assertEquals("success", b.post("/attention.do?op=deleteAllAttention"));
		assertTrue(b.post("/attention.do?op=getAttentionList", "startDate", now).contains("attentionList:{datas:[]"));
		// After deleting all, the list is empty and the current-reminder call answers with its
		// no-records text.
		assertTrue(b.post("/attention.do?op=getCurAttention", "startDate", now).contains("没有最新的提醒记录"));
	}

	@Test
	public void smsStoredForUsersAndNumbers() throws Exception {
		String phone = "137" + String.valueOf(System.nanoTime()).substring(0, 8);
		String user = Users.create("短信人", phone);
		String noPhone = Users.create("无手机", null);
		Client admin = WebApp.logon("admin", "admin");
		assertTrue(admin.get("/attention.do?op=toSmsSend").contains("op=saveSms"));
		String text = "短信" + System.nanoTime();
		// numbers that are not 11 digits are left out
		assertEquals("success", admin.post("/attention.do?op=saveSms", "receiveIds", user, "mobiles", "13800001111;12345", "smsContent", text));
		// Stored rows start unsent (isSend=0) and record admin as sender.
		assertEquals("2", WebApp.value("select count(*) from SmsBase where content=? and senderid='admin' and isSend=0", text));
		assertEquals("1", WebApp.value("select count(*) from SmsBase where content=? and phoneNumbers=?", text, phone));
		// no receiver with a mobile phone and no number: nothing is stored
		assertEquals("failed", admin.post("/attention.do?op=saveSms", "receiveIds", noPhone, "mobiles", "", "smsContent", text + "x"));
		assertEquals("failed", admin.post("/attention.do?op=saveSms", "receiveIds", "", "mobiles", "", "smsContent", text + "x"));
		// Both refused sends leave no row with that content.
		assertEquals("0", WebApp.value("select count(*) from SmsBase where content=?", text + "x"));
	}
}
