/*
 * Runs incoming documents through the receive controller's status flow with several new users: a
 * clerk registers one (2), sends it to two reviewers (3), each marks it reviewed (4), the clerk
 * distributes it (5), readers hand it on and read it (6), and it is archived. form builds the
 * posted document form from base fields through Docs.fields; flow reads the transactId from the
 * to-do page for the next status and posts that step; listed checks one list for a status text.
 * The second test covers missing handlers, save-only documents, handing on by a non-reader and
 * keeping stored content.
 */
package com.e3.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Incoming documents: registered, reviewed, distributed, handed on, read, archived. */
public class DocumentReceiveTest {

	/**
	 * Each request path appends the operation name to this prefix.
	 */
	static final String RECEIVE = "/documentreceive.do?op=";

	/**
	 * The sno input's value R7 in signContent is what becomes the document number: with the type's
	 * prefix E3〔 and suffix 〕号 the red header reads E3〔R7〕号, as the show page check expects. Pairs
	 * in more replace a base value of the same name or are appended.
	 */
	static String[] form(String fid, String name, String type, String... more) {
		String[] base = { "fid", fid, "fname", name, "ftype", type, "signContent", "<input id=\"sno\" value=\"R7\">", "hasAccessory", "false",
				"content", "<p>来文</p>", "content1", "", "contentType", "0", "docFrom", "", "docFromUser", "", "currentStatus", "1" };
		return Docs.fields(base, more);
	}

	/** handles the document on the to-do page with the next status (its transactId) */
	static String flow(Client c, String page, String fid, String name, String type, String status, String receivers) throws Exception {
		// The to-do page is opened with the target status and fid, and its hidden transactId is
		// taken from it; the pattern accepts an empty value.
		String tid = DocumentSendTest.transactId(c, RECEIVE + page + "&targetStatus=" + status + "&fid=" + fid);
		// Posts the form with the next status, the to-do's transactId and the comma-separated
		// receiver ids added.
		return c.post(RECEIVE + "flowDocumentSend", form(fid, name, type, "targetStatus", status, "transactId", tid, "transactReceiver", receivers));
	}

	/**
	 * Posts the list operation filtered by document name with the given fromType, and checks the
	 * JSON for the status text.
	 */
	static boolean listed(Client c, String op, String fromType, String name, String status) throws Exception {
		return c.post(RECEIVE + op, "fname", name, "fromType", fromType).contains("status:\"" + status + "\"");
	}

	@Test
	public void registeredReviewedDistributedHandedOnAndRead() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String typeName = "收文类型" + System.nanoTime();
		// The type name carries the current nanoTime so the lookup by name finds only this type.
		String type = Docs.type(admin, typeName);
		Client clerk = Docs.user("登记人"), reviewer1 = Docs.user("批阅人一"), reviewer2 = Docs.user("批阅人二");
		Client reader1 = Docs.user("阅读人一"), reader2 = Docs.user("阅读人二");
		String name = "收文" + System.nanoTime();
		String fid = DocumentSendTest.fid(clerk, RECEIVE + "toInitoPage");
		// The first registration has no to-do yet, so transactId is empty, and the clerk names
		// themselves as handler.
		assertEquals("success", clerk.post(RECEIVE + "flowDocumentSend", form(fid, name, type, "targetStatus", "2", "transactId", "",
				"transactReceiver", Docs.id(clerk))));
		assertTrue(listed(clerk, "getDocumentInitList", "1", name, "已登记"));
		String page = clerk.get(RECEIVE + "toShowPage&fid=" + fid);
		// The show page puts the type's red header, with its number placeholder filled in, in
		// front of the content, and names the type by its name.
		assertTrue(page, page.contains("<h1>红头 E3〔R7〕号</h1><p>来文</p>") && page.contains("<td>类型</td><td>" + typeName + "</td>"));

		// two reviewers: the document waits for both
		assertEquals("success", flow(clerk, "toInitoPageEdit", fid, name, type, "3", Docs.id(reviewer1) + "," + Docs.id(reviewer2)));
		assertTrue(listed(reviewer1, "getTransactList", "0", name, "待批阅"));
		// A non-empty receiver value is still sent on the review step, though the test does not
		// name anyone.
		assertEquals("success", flow(reviewer1, "toTransactPage", fid, name, type, "4", "x"));
		// After one of the two reviewers has acted, the document still shows as waiting for
		// review.
		assertTrue(listed(reviewer1, "getTransactList", "1", name, "待批阅"));
		assertEquals("success", flow(reviewer2, "toTransactPage", fid, name, type, "4", "x"));
		// Only after the second reviewer has acted does the clerk's send list show it waiting for
		// distribution.
		assertTrue(listed(clerk, "getSendList", "0", name, "待分发"));

		// distributed to a reader, who hands it on (a reader already reading is not added twice)
		assertEquals("success", flow(clerk, "toTransactPage", fid, name, type, "5", Docs.id(reader1)));
		assertTrue(listed(clerk, "getSendList", "1", name, "已分发"));
		assertTrue(listed(reader1, "getReadList", "0", name, "已分发"));
		// The hand-on list includes reader1, who is already reading; the assertion that follows
		// only checks that reader2 received it.
		assertEquals("success", reader1.post(RECEIVE + "documentReceiveSend", "docId", fid, "transactReceiver", Docs.id(reader2) + "," + Docs.id(reader1)));
		assertTrue(reader2.get(RECEIVE + "toReadList").contains("op=getReadList"));
		assertTrue(reader2.post(RECEIVE + "getReadList", "fname", name).contains("listview:\"待阅读列表\""));
		// Checking a receiver list that contains someone already reading returns a message naming
		// that user instead of an empty answer.
		assertEquals("用户：阅读人一 正在阅读或者已经阅读！", clerk.post(RECEIVE + "checkTransact", "fid", fid, "targetStatus", "5",
				"transactReceiver", Docs.id(reader1) + ",admin"));

		// read by the second reader; the reading list shows who has read it
		assertEquals("success", flow(reader2, "toTransactPage", fid, name, type, "6", "x"));
		// Once read, the document moves to the read list (fromType 1) and leaves the to-read list,
		// which comes back empty.
		assertTrue(reader2.post(RECEIVE + "getReadList", "fname", name, "fromType", "1").contains("listview:\"已阅读列表\""));
		assertTrue(reader2.post(RECEIVE + "getReadList", "fname", name).contains("datas:[]"));
		String readers = clerk.get(RECEIVE + "toReceivePage&fid=" + fid);
		// The readers page lists each reader with their state: reader1 unread, reader2 read.
		assertTrue(readers, readers.contains("<td>阅读人一</td>") && readers.contains("未读") && readers.contains("<td>阅读人二</td>")
				&& readers.contains("已读"));

		// Archiving sets the archive flag shown in the handled send list, and the archives form
		// opened for this receive fid is filled with the document name.
		assertEquals("success", clerk.post(RECEIVE + "saveArchives", "fid", fid));
		assertTrue(clerk.post(RECEIVE + "getSendList", "fname", name, "fromType", "1").contains("archive:\"true\""));
		assertTrue(admin.get("/archives.do?op=toNewArchivesFromModule&module=document&type=receive&fid=" + fid).contains("value=\"" + name + "\""));
	}

	@Test
	public void handOnAndFlowNeedTheirPeople() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String type = Docs.type(admin, "收文类型" + System.nanoTime());
		Client clerk = Docs.user("登记人"), other = Docs.user("旁人");
		String name = "收文" + System.nanoTime();
		String fid = DocumentSendTest.fid(clerk, RECEIVE + "toInitoPage");
		// An empty receiver and a missing receiver field both get the no-handler message, and so
		// does checkTransact with an empty list.
		assertEquals("没有指定办理人！", clerk.post(RECEIVE + "flowDocumentSend", form(fid, name, type, "targetStatus", "2", "transactId", "",
				"transactReceiver", "")));
		assertEquals("没有指定办理人！", clerk.post(RECEIVE + "flowDocumentSend", form(fid, name, type, "targetStatus", "2", "transactId", "")));
		assertEquals("没有指定办理人！", clerk.post(RECEIVE + "checkTransact", "fid", fid, "targetStatus", "5", "transactReceiver", ""));
		// saved only (no content type given): kept as the clerk's document waiting to be registered
		assertEquals("success", clerk.post(RECEIVE + "saveDocumentSend", form(fid, name, type, "contentType", "")));
		// Saved without a content type, the document stays in the clerk's registration list as
		// waiting to be registered.
		assertTrue(listed(clerk, "getDocumentInitList", "1", name, "待登记"));
		// The edit page for registering shows the saved name in its form.
		assertTrue(clerk.get(RECEIVE + "toInitoPageEdit&targetStatus=2&fid=" + fid).contains("value=\"" + name + "\""));
		// only a reader of the document may hand it on
		assertEquals("获取办理信息失败！", other.post(RECEIVE + "documentReceiveSend", "docId", fid, "transactReceiver", Docs.id(other)));
		// registered without sending the content: the stored content is kept
		java.util.List<String> noContent = new java.util.ArrayList<String>(java.util.Arrays.asList(form(fid, name, type, "targetStatus", "2",
				"transactId", "", "transactReceiver", Docs.id(clerk))));
		// Removes the content name and its value, the two entries starting at the index of
		// "content", so the post carries no content field at all.
		noContent.subList(noContent.indexOf("content"), noContent.indexOf("content") + 2).clear();
		assertEquals("success", clerk.post(RECEIVE + "flowDocumentSend", noContent.toArray(new String[0])));
		// The stored content must still end with the body saved earlier.
		assertTrue(WebApp.value("select content from DocumentReceive where fid=?", fid).endsWith("<p>来文</p>"));
		// After deletion the handled registration list for this name is empty.
		assertEquals("success", clerk.post(RECEIVE + "deleteDocumentSend", "fid", fid));
		assertTrue(clerk.post(RECEIVE + "getDocumentInitList", "fname", name, "fromType", "1").contains("datas:[]"));
	}
}
