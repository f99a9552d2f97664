/*
 * Runs outgoing documents through the send controller's status flow: a drafter saves one, sends it
 * for review (2), the reviewer numbers and approves it (3), admin distributes it (4), which gives
 * the receiver an incoming document, and it is archived. The second test covers a missing receiver
 * or status, checks of who is already reviewing, return to the drafter (9), voiding (99) and
 * deletion. form supplies the document form's base fields, while fid and transactId read hidden
 * inputs from a page; the flow posts need the transactId of the current to-do, which is why each
 * step first opens the matching page.
 */
package com.e3.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.mobile.Phone;

import org.junit.Test;

/** Outgoing documents: drafted, reviewed, numbered, distributed, archived. */
public class DocumentSendTest {

	/**
	 * Each request path appends the operation name to this prefix.
	 */
	static final String SEND = "/documentsend.do?op=";

	/** the fields of the document form (form.jsp) for a new outgoing document; more name, value pairs follow */
	static String[] form(String fid, String name, String type, String... more) {
		// The sno value 12 in signContent becomes the document number placed between the type's
		// prefix and suffix in the red header.
		String[] base = { "fid", fid, "fname", name, "ftype", type, "signContent", "<input id=\"sno\" value=\"12\">",
				"hasAccessory", "false", "content", "<p>正文</p>", "content1", "", "contentType", "0", "currentStatus", "1" };
		return Docs.fields(base, more);
	}

	/**
	 * The fid pattern needs at least one character, so a form without a fid makes this fail
	 * instead of returning an empty id.
	 */
	static String fid(Client c, String path) throws Exception {
		return WebApp.find("name=\"fid\" value=\"([^\"]+)\"", c.get(path));
	}

	/**
	 * Unlike fid, the pattern accepts an empty transactId, as a page opened without a pending
	 * to-do may give.
	 */
	static String transactId(Client c, String path) throws Exception {
		return WebApp.find("name=\"transactId\" value=\"([^\"]*)\"", c.get(path));
	}

	@Test
	public void draftedReviewedNumberedDistributedAndArchived() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String type = Docs.type(admin, "发文类型" + System.nanoTime());
		Client drafter = Docs.user("拟稿人"), checker = Docs.user("核稿人"), receiver = Docs.user("收文人");
		String name = "发文" + System.nanoTime();
		// The new-document page issues the fid under which every later post saves the document.
		String fid = fid(drafter, SEND + "toInitoPage");
		assertEquals("success", drafter.post(SEND + "saveDocumentSend", form(fid, name, type)));
		assertTrue(drafter.post(SEND + "getDocumentInitList", "fname", name).contains("status:\"拟稿中\""));
		assertTrue(drafter.get(SEND + "toDocumentInitList").contains("op=getDocumentInitList"));

		// The same edit URL serves both to check the page and to read the drafter's transactId for
		// sending on.
		String edit = SEND + "toInitoPageEdit&targetStatus=2&fid=" + fid;
		assertTrue(drafter.get(edit).contains(name));
		assertEquals("success", drafter.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "2",
				"transactId", transactId(drafter, edit), "transactReceiver", Docs.id(checker))));
		// Once sent, the drafter's handled list shows it waiting for review and the reviewer's
		// to-do list holds it.
		assertTrue(drafter.post(SEND + "getDocumentInitList", "fname", name, "fromType", "1").contains("status:\"待核稿\""));
		assertTrue(checker.post(SEND + "getTransactList", "fname", name).contains("listview:\"待核稿列表\""));

		// the reviewer numbers it: the type's red header with prefix, sno and suffix goes on top
		assertEquals("success", checker.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "3",
				"transactId", transactId(checker, SEND + "toTransactPage&targetStatus=3&fid=" + fid), "transactReceiver", Docs.id(checker), "opinion", "同意")));
		assertTrue(checker.post(SEND + "getTransactList", "fname", name, "fromType", "1").contains("status:\"待分发\""));
		assertTrue(admin.post(SEND + "getSendList", "fname", name).contains("listview:\"待发送列表\""));
		// After the reviewer's step, the shown document has the red header with number E3〔12〕号
		// directly before the body.
		assertTrue(admin.get(SEND + "toShowPage&fid=" + fid).contains("<h1>红头 E3〔12〕号</h1><p>正文</p>"));

		// distributed: the receiver gets an incoming document to register
		assertEquals("success", admin.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "4",
				"transactId", "", "transactReceiver", Docs.id(receiver))));
		// Distribution marks the document distributed and lists the receiver by name on the
		// receivers page.
		assertTrue(admin.post(SEND + "getSendList", "fname", name, "fromType", "1").contains("status:\"已分发\""));
		assertTrue(admin.get(SEND + "toReceivePage&fid=" + fid).contains("<td>收文人</td>"));
		// The receiver's registration list holds an incoming document whose docfromid starts with
		// this outgoing fid.
		assertTrue(receiver.post("/documentreceive.do?op=getDocumentInitList", "fname", name).contains("docfromid:\"" + fid));

		// archived: marked, and taken into the archives' form for sent documents
		assertEquals("success", drafter.post(SEND + "saveArchives", "fid", fid));
		// Archiving shows as archive true in the drafter's handled list.
		assertTrue(drafter.post(SEND + "getDocumentInitList", "fname", name, "fromType", "1").contains("archive:\"true\""));
		String archive = admin.get("/archives.do?op=toNewArchivesFromModule&module=document&type=send&fid=" + fid);
		// The archives form for a sent document is filled with its name and fid.
		assertTrue(archive, archive.contains("value=\"" + name + "\"") && archive.contains("value=\"" + fid + "\""));		// with its web-office body not found, it still comes into the form
		// content1 is set straight in the table to a value with no stored web-office body behind
		// it, and the form must still open with the name.
		Phone.sql("UPDATE DocumentSend SET content1 = ? WHERE fid = ?", "gone", fid);
		archive = admin.get("/archives.do?op=toNewArchivesFromModule&module=document&type=send&fid=" + fid);
		assertTrue(archive, archive.contains("value=\"" + name + "\""));
	}

	@Test
	public void receiverRequiredReturnedVoidedDeleted() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String type = Docs.type(admin, "发文类型" + System.nanoTime());
		Client drafter = Docs.user("拟稿人"), checker = Docs.user("核稿人");
		String name = "退回" + System.nanoTime();
		String fid = fid(drafter, SEND + "toInitoPage");
		// no receiver or no next step: nothing is stored
		assertEquals("没有指定办理人！", drafter.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "2",
				"transactId", "", "transactReceiver", "")));
		// A receiver but no targetStatus gets the no-status message; after both refusals no row
		// exists for the fid.
		assertEquals("没有指定流转状态！", drafter.post(SEND + "flowDocumentSend", form(fid, name, type, "transactId", "", "transactReceiver", Docs.id(checker))));
		assertNull(WebApp.value("select fid from DocumentSend where fid=?", fid));
		// A receiver list of only a blank is also refused as naming no handler.
		assertEquals("没有指定办理人！", drafter.post(SEND + "checkTransact", "fid", fid, "transactReceiver", " "));

		// sent straight to review; the reviewer is then named as already reviewing
		assertEquals("success", drafter.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "2",
				"transactId", "", "transactReceiver", Docs.id(checker))));
		// Once the reviewer holds the document, checking that reviewer returns a message naming
		// them.
		assertEquals("用户：核稿人 正在核稿或者已经核稿！", drafter.post(SEND + "checkTransact", "fid", fid, "transactReceiver", Docs.id(checker)));
		// sent without saving first, it can still be saved by its drafter
		assertEquals("success", drafter.post(SEND + "saveDocumentSend", form(fid, name, type, "currentStatus", "2")));
		// admin has no part in this document, so the check answers with an empty string.
		assertEquals("", drafter.post(SEND + "checkTransact", "fid", fid, "transactReceiver", "admin"));

		// returned by the only reviewer: back to the drafter's drafts, with a to-do for the drafter
		assertEquals("success", checker.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "9",
				"transactId", transactId(checker, SEND + "toTransactPage&targetStatus=3&fid=" + fid), "transactReceiver", "x", "opinion", "重写")));
		// Status 9 from the only reviewer returns the document to the drafter's drafts and empties
		// the reviewer's to-do list.
		assertTrue(drafter.post(SEND + "getDocumentInitList", "fname", name).contains("status:\"拟稿中\""));
		assertTrue(checker.post(SEND + "getTransactList", "fname", name).contains("datas:[]"));
		String show = drafter.get(SEND + "toShowPage&fid=" + fid);
		// The shown document keeps the reviewer's opinion and the return step.
		assertTrue(show, show.contains("重写") && show.contains("退回"));

		// sent again and voided by the reviewer
		String edit = SEND + "toInitoPageEdit&targetStatus=2&fid=" + fid;
		// Sending again needs the drafter's new transactId from the edit page.
		assertEquals("success", drafter.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "2",
				"transactId", transactId(drafter, edit), "transactReceiver", Docs.id(checker))));
		// Status 99 voids the document, shown as voided in the reviewer's handled list.
		assertEquals("success", checker.post(SEND + "flowDocumentSend", form(fid, name, type, "targetStatus", "99",
				"transactId", transactId(checker, SEND + "toTransactPage&targetStatus=3&fid=" + fid), "transactReceiver", "x")));
		assertTrue(checker.post(SEND + "getTransactList", "fname", name, "fromType", "1").contains("status:\"已作废\""));

		// After deletion the drafter's handled list for this name is empty.
		assertEquals("success", drafter.post(SEND + "deleteDocumentSend", "fid", fid));
		assertTrue(drafter.post(SEND + "getDocumentInitList", "fname", name, "fromType", "1").contains("datas:[]"));
	}
}
