/*
 * Tests the IM client's side of the web application. Each Client logs on through Spark.client's
 * encrypted link and then calls /spark.do, naming its own user id as tid. The first test carries
 * one mail from head to member through upload, send, read, answer, timed answer, forward and
 * deletion. It then checks the schedule XML for a period and the field rights of an advanced form.
 * The other two tests cover forwarding a workflow step, and links or requests that must fail.
 * Spark.unit supplies a fresh unit per test under names built from System.nanoTime().
 */
package com.e3.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.config.ServerConfig;
import com.e3.harness.WebApp;
import com.e3.manage.form.AdvanceFormProxy;
import com.e3.manager.LogonManager;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.orm.e3.AdvanceFormRights;
import com.e3.orm.e3.ScheduleBase;
import com.e3.utils.DESCoder;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/**
 * The IM desktop client (a host program) logs its user on through /l.s and then calls
 * /spark.do, naming its user as tid: in-mail, schedule, files, advanced forms. (Its workflow
 * handling and the ERP checks: ErpVoucherTest.)
 */
public class SparkClientTest {

	@Test
	public void clientMailsFilesScheduleAndForm() throws Exception {
		String n = "im" + System.nanoTime() % 1000000000;
		String[] u = Spark.unit(n);
		// Index 1 is the head (account n + "h") and index 2 is the member (account n + "s").
		String aId = u[1], bId = u[2];
		Client a = Spark.client(n + "h");
		Client b = Spark.client(n + "s");

		// a new mail to the user picked in the client, with a file
		String page = a.get("/spark.do?op=newSparkMail&userIds=" + bId + "&tid=" + aId);
		assertTrue(page, page.contains(n + "s名"));
		// The new-mail page carries the mail's fid, which the upload, send and later checks all
		// reuse.
		String mailId = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", page);
		assertTrue(a.get("/spark.do?op=sparkupload&fid=" + mailId).contains("relateId=" + mailId));
		// The upload answers "success," followed by the accessory id, so the id starts at index 8,
		// after those eight characters.
		String up = a.upload("/spark.do?op=uploadFile&relateId=" + mailId, "file", "清单.txt", "螺丝十个".getBytes("UTF-8"));
		assertTrue(up, up.startsWith("success,"));
		// The suffix limit is a static shared by the whole server, so it is replaced only for this
		// upload and restored in finally.
		String[] suffixLimit = ServerConfig.UPLOADSUFFIXLIMIT;
		ServerConfig.UPLOADSUFFIXLIMIT = new String[] { ".exe" };
		try {
			// An upper-case .EXE is refused by the lower-case .exe entry, so the suffix check
			// ignores case.
			assertTrue(a.upload("/spark.do?op=uploadFile&relateId=" + mailId, "file", "x.EXE", new byte[1]).startsWith("failed,"));
		} finally {
			ServerConfig.UPLOADSUFFIXLIMIT = suffixLimit;
		}
		a.get("/spark.do?op=downloadFile&accessoryId=" + up.substring(8));
		// a.bytes holds the downloaded body, which must decode to exactly the uploaded text.
		assertEquals("螺丝十个", new String(a.bytes, "UTF-8"));
		// Status 3 sends the mail, whereas the draft in logonLinksAndMistakes uses status 1 and is
		// only saved.
		assertEquals("success", a.post("/spark.do?op=saveOrSendInMail", "fid", mailId, "tid", aId, "recieverIds", bId,
				"recieverNames", n + "s名", "ftitle", "周报" + n, "content", "<p>本周完成</p>", "status", "3", "isSaveOutVolver", "true"));

		// the receiver reads it, answers quickly, answers, and forwards it
		assertEquals("success", b.get("/spark.do?op=checkInMail&fid=" + mailId + "&tid=" + bId));
		page = b.get("/spark.do?op=seeSparkMailInVolver&fid=" + mailId + "&userId=" + bId);
		assertTrue(page, page.contains("周报" + n) && page.contains("本周完成") && page.contains(n + "h名"));
		// The receiver's copy has its own fid. The pattern stops at a colon, and later calls
		// address that copy as inId + ":2".
		String inId = WebApp.find("name=\"fid\" value=\"([^\":]+)\"", page);
		assertEquals("success", b.post("/spark.do?op=speedAnswerInMail", "fid", inId, "tid", bId, "answerContent", "收到"));
		// A quick answer is stored as a new mail from the member back to the head, its title
		// prefixed onto the original title.
		assertEquals("1", WebApp.value("select count(*) from InMailBase where sender = ? and recieverIds = ? and ftitle = ?", bId, aId,
				"快速回复：周报" + n));
		page = b.get("/spark.do?op=toAnswerInMail&fid=" + inId + "&tid=" + bId);
		String answerId = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", page);
		assertTrue(page, page.contains("value=\"回复：周报" + n + "\"") && page.contains("value=\"" + aId + "\""));
		assertEquals("success", b.post("/spark.do?op=answerInMail", "fid", answerId, "tid", bId, "inMailType", "2", "parentId", inId,
				"recieverIds", aId, "recieverNames", n + "h名", "ftitle", "回复：周报" + n, "content", "好的<star>原文</star>",
				"isSaveOutVolver", "true"));
		assertEquals("success", a.get("/spark.do?op=checkInMail&fid=" + answerId + "&tid=" + aId));
		// an answer timed for later stays in the thread when the monitor sends it
		String timedId = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", b.get("/spark.do?op=toAnswerInMail&fid=" + inId + "&tid=" + bId));
		assertEquals("success", b.post("/spark.do?op=answerInMail", "fid", timedId, "tid", bId, "inMailType", "2", "parentId", inId,
				"recieverIds", aId, "ftitle", "再复" + n, "content", "稍后", "isSaveOutVolver", "true", "onTimeSend", "true", "onTime", "2099-01-01 08:00"));
		InMailProxy mails = new InMailProxy();
		mails.sendOnTimeInMail(mails.getInMailBaseById(timedId));
		// The inbox row's sourceId is the first mail, and the outbox row's parentId is the
		// receiver's copy.
		assertEquals(mailId, WebApp.value("select sourceId from InMailInVolver where mailId = ?", timedId));
		assertEquals(inId, WebApp.value("select parentId from InMailOutVolver where mailId = ?", timedId));
		page = b.get("/spark.do?op=toForwordInMail&fid=" + inId + ":2&tid=" + bId);
		assertTrue(page, page.contains("value=\"转发：周报" + n + "\"") && page.contains("op=saveOrSendInMail"));

		// deleted into the litter box, then for good; the file removed
		assertEquals("success", b.post("/spark.do?op=deleteInMailBase", "fid", inId + ":2", "tid", bId));
		assertEquals("isDel", b.get("/spark.do?op=checkInMail&fid=" + mailId + "&tid=" + bId));
		assertEquals("success", b.post("/spark.do?op=realDelInMail", "fid", inId + ":2", "tid", bId));
		assertEquals("isRealDel", b.get("/spark.do?op=checkInMail&fid=" + mailId + "&tid=" + bId));
		assertEquals("notFind", a.get("/spark.do?op=checkInMail&fid=" + mailId + "&tid=" + aId));
		assertEquals("success", a.post("/spark.do?op=removeFile", "accessoryId", up.substring(8)));

		// the schedule of a period as XML (events made on the phone)
		ScheduleBase event = new ScheduleBase();
		event.setFid(UUID.randomUUID().toString());
		event.setFname("拜访" + n);
		event.setFmemo("带样品");
		event.setFtype(1);
		event.setUserId(aId);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		event.setStartDate(time.parse("2024-05-06 09:00"));
		event.setEndDate(time.parse("2024-05-06 10:00"));
		event.setBuildDate(new java.util.Date());
		event.setIsShared(false);
		event.setHasAccessory(false);
		event.setIsFinished(false);
		event.setIsDel(false);
		new ScheduleProxy().addScheduleBase(event);
		assertTrue(a.get("/spark.do?op=showSparkScheduler&userId=" + aId + "&selfFlag=true").contains("actionSchedulerDispatcher"));
		// The May query holds the 6 May event, answered as CDATA text with its start time; the
		// June query below must leave it out.
		String xml = a.get("/spark.do?op=actionSchedulerDispatcher&userId=" + aId + "&selfFlag=true&startTime=2024-05-01&endTime=2024-05-31&ftypes=");
		assertTrue(xml, xml.contains("<text><![CDATA[拜访" + n + "]]></text>") && xml.contains("2024-05-06 09:00"));
		xml = a.get("/spark.do?op=actionSchedulerDispatcher&userId=" + aId + "&selfFlag=true&startTime=2024-06-01&endTime=2024-06-30&ftypes=");
		assertFalse(xml, xml.contains("拜访" + n));

		// an advanced form as one approval step may see it: the field it hides is hidden
		Client admin = WebApp.logon("admin", "admin");
		String formId = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", admin.get("/formeditor.do?op=toFormCreate"));
		String fieldId = UUID.randomUUID().toString();
		// The form holds one text field with a known id, so a rights row can target exactly that
		// field.
		assertEquals("success", admin.post("/formeditor.do?op=saveAdvanceForm", "fid", formId, "optype", "", "formHtml",
				"<p><input id=\"" + fieldId + "\" type=\"text\" extra=\"singleLine\" fieldname=\"金额\"/></p>", "params",
				"{\"formbase\":{\"fname\":\"报销" + n + "\",\"catalogId\":\"\",\"ftype\":\"1\",\"htmlimg\":\"\",\"accessoryId\":\"\"}}"));
		String url = "/spark.do?op=showAdvanceFormWithRights&flowId=&formId=" + formId + "&auditSettleId=step1";
		assertTrue(a.get(url).contains("fieldname=\"金额\""));
		// With no rights row, nothing on the form is hidden.
		assertFalse(a.get(url).contains("display:none"));
		AdvanceFormRights hide = new AdvanceFormRights();
		hide.setFid(UUID.randomUUID().toString());
		hide.setFormId(formId);
		hide.setAuditSettleId("step1");
		hide.setFieldId(fieldId);
		// Right type 0 on step1 hides the field: the step1 page then carries display:none, while
		// step2 is left as it was.
		hide.setRightType(0);
		new AdvanceFormProxy().saveObject(hide);
		page = a.get(url);
		assertTrue(page, page.contains("报销" + n) && page.contains("display:none"));
		assertFalse(a.get(url.replace("step1", "step2")).contains("display:none"));
	}

	@Test
	public void workflowForwardedTwiceInTheClient() throws Exception {
		String n = "wf" + System.nanoTime() % 1000000000;
		String[] u = Spark.unit(n);
		Client h = WebApp.logon(n + "h", "000000");
		String wfId = WebApp.find("name=\"wfId\" value=\"([^\"]+)\"", h.get("/workflow.do?op=toCreateWorkflow&moduleId=wfmodule-plain"));
		assertEquals("success", h.post("/workflow.do?op=sendWorkflow", "wfId", wfId, "wfModuleId", "wfmodule-plain", "formId", "form-plain",
				"fname", "采购" + n, "unitId", "0", "importanceDegree", "2", "hasAccessory", "false", "otherContent", "", "content", "<p>x</p>",
				"nodeAuditUserDes", "n2:" + u[2] + ";n3:" + u[1]));
		// The send routes node n2 to the member and n3 to the head, so the member owns the step
		// looked up here.
		String ownerId = WebApp.value("select fid from WfInstanceOwner where wfId = ? and userId = ?", wfId, u[2]);
		String nodeId = WebApp.value("select nodeId from WfInstanceOwner where fid = ?", ownerId);
		Client s = Spark.client(n + "s");
		// only the owner answers the step
		assertEquals("noPower", s.post("/spark.do?op=workflowAnswer", "tid", u[1], "ownerId", ownerId, "wfId", wfId, "isAgree", "true",
				"answerContent", "同意"));
		// forwarded, the flow still opens in the client; forwarded once more
		for (String text : new String[] { "请看", "再看" }) {
			// Both forwards use the same ownerId and node; the second also succeeds, although the
			// step was already forwarded once.
			assertEquals("success", s.post("/spark.do?op=workflowForward", "tid", u[2], "ownerId", ownerId, "wfId", wfId, "nodeId", nodeId,
					"toUserId", u[1], "forwardContent", text));
			assertTrue(s.get("/spark.do?op=toWorkflowManager&ownerId=" + ownerId + "&tid=" + u[2]).contains("采购" + n));
		}
	}

	@Test
	public void logonLinksAndMistakes() throws Exception {
		String n = "ln" + System.nanoTime() % 1000000000;
		String[] u = Spark.unit(n);
		// a link logs on its account; a broken link or an unknown account does not
		Client c = new Client(WebApp.start());
		// A link that does not decrypt and a link for an unknown account give different errors. A
		// client that is not logged on is told to log on again by the ERP check.
		assertTrue(c.get("/l.s?a=broken").contains("此链接错误，请手工登录"));
		assertTrue(c.get(Spark.link("nobody" + n)).contains("用户名或密码错误，请检查"));
		assertTrue(c.get("/spark.do?op=checkT6&tid=" + u[2]).contains("需要重新登录"));
		// a management link (*.mt, its operation encrypted with the same key) opens that operation
		byte[] op = DESCoder.encrypt("/wap.jsp".getBytes("UTF-8"), LogonManager.getInstance().getDesKey());
		// The .mt link wraps a page path encrypted with the same DES key; here it opens the page
		// that carries an isWap field.
		assertTrue(c.get("/set.mt?a=" + URLEncoder.encode(Base64.encodeBase64String(op), "UTF-8")).contains("name=\"isWap\""));
		Client s = Spark.client(n + "s");
		// the link's logon step, asked for directly, logs on no one
		String page = s.get("/logon.do?op=sparkLogonForT6&account=admin&userId=admin");
		// Called directly with account and userId, the link's logon step refuses and does not
		// become the administrator.
		assertTrue(page, page.contains("此链接错误，请手工登录") && !page.contains("系统管理员"));
		// mail to an unknown mail or user; a draft is only saved
		assertEquals("notFind", s.get("/spark.do?op=checkInMail&fid=" + UUID.randomUUID() + "&tid=" + u[2]));
		String draft = UUID.randomUUID().toString();
		assertEquals("success", s.post("/spark.do?op=saveOrSendInMail", "fid", draft, "tid", u[2], "recieverIds", u[1],
				"recieverNames", n + "h名", "ftitle", "草稿" + n, "content", "未完", "status", "1"));
		// The status 1 draft is stored with isDraft set but is not delivered, so the receiver gets
		// notFind and the deleted-mail page.
		assertEquals("1", WebApp.value("select count(*) from InMailBase where fid = ? and isDraft = 1", draft));
		assertEquals("notFind", s.get("/spark.do?op=checkInMail&fid=" + draft + "&tid=" + u[1]));
		assertTrue(s.get("/spark.do?op=seeSparkMailInVolver&fid=" + draft + "&userId=" + u[1]).contains("该邮件已被删除。"));
		// Random ids match no stored mail or file, and each request naming one answers failed.
		assertEquals("failed", s.post("/spark.do?op=speedAnswerInMail", "fid", UUID.randomUUID().toString(), "tid", u[2], "answerContent", "x"));
		assertEquals("failed", s.get("/spark.do?op=downloadFile&accessoryId=" + UUID.randomUUID()));
		assertEquals("failed", s.post("/spark.do?op=deleteInMailBase", "fid", UUID.randomUUID() + ":2", "tid", u[2]));
	}
}
