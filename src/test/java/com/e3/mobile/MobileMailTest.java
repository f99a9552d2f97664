/*
 * Tests in-mail from the phone: sending to a receiver, the unread count, the inbox, outbox, trash
 * and draft boxes, search, the detail view (which marks a mail read) and removal. fidOf pulls a
 * mail's id out of a list response so that later calls can name that mail. Each step uses the box
 * the previous step left the mail in, so the order of calls matters. Other users' attempts to read
 * or remove a copy are expected to fail.
 */
package com.e3.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/** In-mail from the phone: send, count, boxes, search, detail (read), remove. */
public class MobileMailTest {

	/** The id in the list entry whose title is given. */
	static String fidOf(String list, String title) {
		// The list is cut at the element holding the title, which leaves that entry's fid as the
		// last fid before the cut. If the title is missing, the whole list is kept and the last
		// fid in it is taken.
		String before = StringUtils.substringBefore(list, "<ftitle><![CDATA[" + title + "]]>");
		// Example: "...<fid><![CDATA[42]]></fid><ftitle>..." gives "42". If there is no fid at
		// all, lastIndexOf returns -1 and substring throws.
		return StringUtils.substringBetween(before.substring(before.lastIndexOf("<fid>")), "<![CDATA[", "]]>");
	}

	@Test
	public void sendThenRead() throws Exception {
		String a = Phone.newUser("寄件人", true), b = Phone.newUser("收件人", true);
		String title = "手机邮件" + a;
		Client c = Phone.client();
		// rs is a list of receivers ending in a comma, and each send gets a fresh uuid.
		String r = c.post("/mobile/inmail.do?op=mailsend", "userId", a, "uuid", UUID.randomUUID().toString(),
				"subject", title, "rs", b + ",", "content", "你好");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/inmail.do?op=getMailCount", "userId", b);
		// b is a new user, so its unread count is exactly 1.
		assertTrue(r, r.contains("success") && r.contains("<number><![CDATA[1]]>"));
		r = c.post("/mobile/inmail.do?op=mailinbox", "userId", b);
		// The inbox marks the mail as unread with the state NO.
		assertTrue(r, r.contains(title) && r.contains("<state><![CDATA[NO]]>"));
		String inId = fidOf(r, title);
		// mail_type 0 opens the receiver's inbox copy; the sender's outbox copy below uses 1.
		r = c.post("/mobile/inmail.do?op=maildetail", "userId", b, "mail_type", "0", "fid", inId);
		assertTrue(r, r.contains("你好") && r.contains("寄件人") && r.contains("收件人"));
		r = c.post("/mobile/inmail.do?op=mailinbox", "userId", b);
		// Opening the detail has turned the state to YES.
		assertTrue(r, r.contains("<state><![CDATA[YES]]>"));
		r = c.post("/mobile/inmail.do?op=mailOutbox", "userId", a);
		// The sender's outbox copy has its own fid, different from inId, so it is looked up again
		// from the outbox list.
		r = c.post("/mobile/inmail.do?op=maildetail", "userId", a, "mail_type", "1", "fid", fidOf(r, title));
		assertTrue(r, r.contains("你好") && r.contains("收件人"));
	}

	@Test
	public void searchRemoveAndMissingType() throws Exception {
		String a = Phone.newUser("寄件人", true), b = Phone.newUser("收件人", true);
		String title = "待删邮件" + b;
		Client c = Phone.client();
		c.post("/mobile/inmail.do?op=mailsend", "userId", a, "uuid", UUID.randomUUID().toString(), "subject", title,
				"rs", b + ",", "content", "删");
		String r = c.post("/mobile/inmail.do?op=searchMail", "userId", b, "key", title);
		assertTrue(r, r.contains(title));
		assertTrue(c.post("/mobile/inmail.do?op=searchMailOut", "userId", a, "key", title).contains(title));
		String inId = fidOf(r, title);
		// the sender neither reads nor removes the receiver's copy
		r = c.post("/mobile/inmail.do?op=maildetail", "userId", a, "mail_type", "0", "fid", inId);
		assertFalse(r, r.contains(title));
		// vs is a comma-terminated list of ids; removal by the sender fails and the mail stays in
		// b's inbox.
		assertTrue(c.post("/mobile/inmail.do?op=removeMail", "userId", a, "vs", inId + ",").contains("failed"));
		assertTrue(c.post("/mobile/inmail.do?op=mailinbox", "userId", b).contains(title));
		r = c.post("/mobile/inmail.do?op=setHasRead", "userId", b, "vs", inId + ",");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/inmail.do?op=removeMail", "userId", b, "vs", inId + ",");
		assertTrue(r, r.contains("success"));
		// Removal moves the mail out of the inbox and into the trash box, where it is listed next.
		assertFalse(c.post("/mobile/inmail.do?op=mailinbox", "userId", b).contains(title));
		r = c.post("/mobile/inmail.do?op=mailLitterbox", "userId", b);
		assertTrue(r, r.contains(title));
		// Trash entries are sent as "id,inmail;" pairs, one per entry.
		r = c.post("/mobile/inmail.do?op=removeLitterMail", "userId", b, "vs", inId + ",inmail;");
		assertTrue(r, r.contains("success"));
		assertFalse(c.post("/mobile/inmail.do?op=mailLitterbox", "userId", b).contains(title));
		r = c.post("/mobile/inmail.do?op=mailDraftbox", "userId", a);
		assertTrue(r, r.contains("success"));
		// the receiver does not remove the sender's outbox copy
		String outId = fidOf(c.post("/mobile/inmail.do?op=mailOutbox", "userId", a), title);
		assertTrue(c.post("/mobile/inmail.do?op=removeOutMail", "userId", b, "vs", outId + ",").contains("failed"));
		assertTrue(c.post("/mobile/inmail.do?op=mailOutbox", "userId", a).contains(title));
		// a draft (the IM client saves them) is found by the search of drafts
		String draftId = UUID.randomUUID().toString();
		// The draft row is written by raw SQL with isDraft 1 and a as the sender.
		Phone.sql("insert into InMailBase (fid, ftitle, content, sender, hasAccessory, isSaveOutVolver, isImportant, recieveFlag,"
				+ " onTimeSend, isDraft, saveTime) values (?, ?, '未完', ?, 0, 0, 0, 0, 0, 1, now())",
				draftId, "草稿" + b, a);
		// and another user does not remove it
		assertTrue(c.post("/mobile/inmail.do?op=removeDraftMail", "userId", b, "vs", draftId + ",").contains("failed"));
		r = c.post("/mobile/inmail.do?op=searchMailDraft", "userId", a, "key", "草稿" + b);
		assertTrue(r, r.contains("success") && r.contains("草稿" + b));
		// the detail needs the mail type
		r = c.post("/mobile/inmail.do?op=maildetail", "userId", b, "fid", inId);
		assertTrue(r, r.contains("failed") && r.contains("查看邮件详细失败"));
	}
}
