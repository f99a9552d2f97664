/*
 * Drives the bulletin screens over HTTP with two logged-on clients: admin issues, and a freshly
 * created user receives. The static save helper posts the new-bulletin form with the id taken from
 * the form page and returns that id, so later requests address the bulletin by it. One test
 * follows an issued bulletin through reading and stopping. The other follows a draft through
 * issuing, reissuing and deleting, checking the receiver's unread count after each step and the
 * AttentionBase rows by direct SQL.
 */
package com.e3.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Bulletins: issued to another user, read, stopped; drafts, reissue, delete. */
public class EbbTest {

	/** Saves the new-bulletin form the way its buttons post it; returns the bulletin id. */
	static String save(Client c, String saveType, String title, String receivers) throws Exception {
		// The new-bulletin form page carries the id to use, and the save post must send that same
		// fid back.
		String fid = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", c.get("/ebb.do?op=toSaveEbb"));
		// ftype follows saveType: "save" sends 1 and any other value, such as "issue", sends 2;
		// the content embeds the title so the detail page can be matched to this bulletin.
		assertEquals("success", c.post("/ebb.do?op=saveEbb", "fid", fid, "ftype", "save".equals(saveType) ? "1" : "2",
				"hasAccessory", "false", "ebbTitle", title, "issueUnitId", "0", "inceptUserIds", receivers, "content",
				"<p>正文" + title + "</p>", "saveType", saveType));
		return fid;
	}

	@Test
	public void issuedToAnotherUserReadAndStopped() throws Exception {
		String reader = Users.create("公告读者", null);
		Client admin = WebApp.logon("admin", "admin");
		// nanoTime makes the title unique for each run, so the list checks cannot match a bulletin
		// left from an earlier run.
		String title = "公告" + System.nanoTime();
		String fid = save(admin, "issue", title, reader);

		Client b = Users.logon(reader);
		// The receiver is a new user, so before anything is opened the unread count is exactly 1,
		// the bulletin just issued.
		assertEquals("1", b.get("/ebb.do?op=getNoReadEbbCount"));
		String list = b.get("/ebb.do?op=toEbbBaseList");
		assertTrue(list, list.contains(title) && list.contains("未读"));
		String detail = b.get("/ebb.do?op=toSeeEbbDetail&fid=" + fid);
		assertTrue(detail, detail.contains("正文" + title));
		// Opening the detail page is what marks the bulletin read: the count drops from 1 to 0.
		assertEquals("0", b.get("/ebb.do?op=getNoReadEbbCount"));
		String readList = admin.get("/ebb.do?op=searchEbbReadList&ebbId=" + fid);
		// The read list admin sees reports readCount "1", the reader's name and the read mark.
		assertTrue(readList, readList.contains("readCount:\"1\"") && readList.contains("公告读者") && readList.contains("已阅读"));

		// After stopping, ebbOperateCheck answers "over", the detail page shows the stopped mark,
		// viewEbbDetail answers "cantSee" and the bulletin leaves the receiver's list.
		assertEquals("success", admin.post("/ebb.do?op=stopEbb", "fid", fid));
		assertEquals("over", admin.post("/ebb.do?op=ebbOperateCheck", "ebbId", fid));
		assertTrue(b.get("/ebb.do?op=toSeeEbbDetail&fid=" + fid).contains("已终止"));
		assertEquals("cantSee", b.get("/ebb.do?op=viewEbbDetail&ebbId=" + fid));
		assertFalse(b.get("/ebb.do?op=toEbbBaseList").contains(title));
	}

	@Test
	public void draftsIssueReissueAndDelete() throws Exception {
		String reader = Users.create("草稿读者", null);
		Client admin = WebApp.logon("admin", "admin");
		// an empty title: the draft is named after the time it was saved
		String draft = save(admin, "save", "", reader);
		// An empty title gives a draft whose listed name ends in _自动保存, shown beside its id.
		String drafts = admin.get("/ebb.do?op=toEbbDraftList");
		assertTrue(drafts, drafts.contains(draft) && drafts.contains("_自动保存"));
		// A draft's edit page keeps saveType "save" in its form.
		assertTrue(admin.get("/ebb.do?op=toUpdateEbb&type=edit&fid=" + draft).contains("value=\"save\""));
		Client b = Users.logon(reader);
		// A draft is not delivered, so the receiver's unread count stays 0.
		assertEquals("0", b.get("/ebb.do?op=getNoReadEbbCount"));

		// Issuing moves the bulletin from the draft list to the managed list and adds one
		// AttentionBase row for the receiver.
		assertEquals("success", admin.post("/ebb.do?op=issueEbb", "fid", draft));
		assertFalse(admin.get("/ebb.do?op=toEbbDraftList").contains(draft));
		assertTrue(admin.get("/ebb.do?op=toEbbBaseManager").contains(draft));
		assertEquals("1", WebApp.value("select count(*) from AttentionBase where relativeId=? and userid=?", draft, reader));
		// the unread page shows the newest unread bulletin and marks it read
		assertTrue(b.get("/ebb.do?op=showHasnotReadEbbs").contains("_自动保存"));
		assertEquals("0", b.get("/ebb.do?op=getNoReadEbbCount"));

		// reIssueEbb answers success and the reissue edit page carries saveType "reIssue"; the
		// saveEbb post with that saveType and ftype 2 is what delivers the bulletin again.
		assertEquals("success", admin.post("/ebb.do?op=reIssueEbb", "fid", draft));
		assertTrue(admin.get("/ebb.do?op=toUpdateEbb&type=reissue&fid=" + draft).contains("value=\"reIssue\""));
		assertEquals("success", admin.post("/ebb.do?op=saveEbb", "fid", draft, "ftype", "2", "hasAccessory", "false",
				"ebbTitle", "重发" + draft, "issueUnitId", "0", "inceptUserIds", reader, "content", "再发", "saveType", "reIssue"));
		// The reissue makes it unread again (count 1) and adds a second AttentionBase row instead
		// of reusing the first, so the count goes from 1 to 2.
		assertEquals("1", b.get("/ebb.do?op=getNoReadEbbCount"));
		assertEquals("2", WebApp.value("select count(*) from AttentionBase where relativeId=? and userid=?", draft, reader));

		// After deletion ebbOperateCheck answers "del" and the receiver's unread count falls back
		// to 0.
		assertEquals("success", admin.post("/ebb.do?op=deleteEbb", "fid", draft));
		assertEquals("del", admin.post("/ebb.do?op=ebbOperateCheck", "ebbId", draft));
		assertEquals("0", b.get("/ebb.do?op=getNoReadEbbCount"));
	}
}
