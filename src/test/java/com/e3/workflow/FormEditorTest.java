/*
 * Drives the form editor over HTTP as admin. One test creates a form, saves its HTML, reloads and
 * edits it, and checks that the rights pages show the new name. The other uploads the form.xsn
 * resource, resolves it into HTML fields and an extracted image, and saves it. Both count fields
 * by the fielddes attribute in saved HTML. Both need the create or upload step for a fid to come
 * before any resolve or save for that fid.
 */
package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.config.ServerConfig;
import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** Advanced forms built in the form editor, or imported from an InfoPath .xsn (a CAB archive). */
public class FormEditorTest {

	/**
	 * The JSON the editor posts as form attributes. Only the name varies, so the name shown on
	 * later pages tells which save took effect.
	 */
	private static String params(String name) {
		return "{\"formbase\":{\"fname\":\"" + name + "\",\"catalogId\":\"\",\"ftype\":\"1\",\"htmlimg\":\"\",\"accessoryId\":\"\"}}";
	}

	/**
	 * Counts fielddes= by splitting on it: two occurrences give three pieces, so the result is 2.
	 * HTML with none gives one piece and a result of 0.
	 */
	private static int fields(String html) {
		return html.split("fielddes=").length - 1;
	}

	@Test
	public void formBuiltInTheEditor() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		// The create page hands out a new fid in a hidden field, and every later call on this form
		// uses it.
		String fid = Wf.field(admin.get("/formeditor.do?op=toFormCreate"), "fid");
		assertTrue(admin.get("/formeditor.do?op=toFormEditor&fid=" + fid).contains("op=saveAdvanceForm"));
		// each field an element with an id of its own (the editor gives it one), its type in extra
		String html = "<table><tr><td>姓名</td><td><input id=\"" + UUID.randomUUID() + "\" type=\"text\" extra=\"singleLine\" fieldname=\"姓名\"/>"
				+ "</td></tr><tr><td>天数</td><td><input id=\"" + UUID.randomUUID() + "\" type=\"text\" extra=\"numLine\" fieldname=\"天数\" "
				+ "value=\"0\"/></td></tr></table>";
		assertEquals("success", admin.post("/formeditor.do?op=saveAdvanceForm", "fid", fid, "optype", "", "formHtml", html,
				"params", params("请假单")));
		String saved = admin.get("/formeditor.do?op=getFormHtml&fid=" + fid);
		// The posted HTML has no fielddes attribute, so a count of 2 shows that the server added
		// one per input on save.
		assertTrue(saved, saved.contains("fieldname=\"天数\"") && fields(saved) == 2);

		String page = admin.get("/formeditor.do?op=editFormEditor&fid=" + fid);
		assertTrue(page, page.contains("op=saveEditAdvanceForm") && page.contains("value=\"请假单\""));
		// Same fid with optype update: the renamed field in the HTML and the new name in params
		// must both replace the stored ones.
		assertEquals("success", admin.post("/formeditor.do?op=saveEditAdvanceForm", "fid", fid, "optype", "update", "formHtml",
				html.replace("天数", "时长"), "params", params("请假单二")));
		assertTrue(admin.get("/formeditor.do?op=getFormHtml&fid=" + fid).contains("fieldname=\"时长\""));
		assertTrue(admin.get("/formeditor.do?op=toAdvanceFormRights&fid=" + fid).contains("请假单二"));
		assertTrue(admin.get("/formeditor.do?op=toEditFormRights&fid=" + fid).contains("请假单二"));
		// A fid with no form answers failed rather than an error page.
		assertEquals("failed", admin.get("/formeditor.do?op=getFormHtml&fid=" + UUID.randomUUID()));
	}

	/**
	 * form.xsn: manifest.xsf, view1.xsl (a text box, a date picker, a rich text box) and logo.png,
	 * made with "gcab -c -z" (MSZIP).
	 */
	@Test
	public void formImportedFromAnXsn() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String fid = UUID.randomUUID().toString();
		byte[] xsn = IOUtils.toByteArray(getClass().getResourceAsStream("form.xsn"));
		// The file is stored against the fid as relateId, and resolveForm later finds it by that
		// id.
		assertTrue(admin.upload("/upload.do?op=uploadFile&relateId=" + fid, "file", "leave.xsn", xsn).startsWith("success"));
		String html = admin.get("/formeditor.do?op=resolveForm&fid=" + fid);
		assertTrue(html, html.contains("extra=\"singleLine\"") && html.contains("extra=\"datepicker\"")
				&& html.contains("<textarea extra=\"multiLine\"") && html.contains("title=\"事由\""));
		// The image inside the archive is written under uploads/formimages/<fid>/ in the home
		// path, and the resolved HTML points at it.
		assertTrue(html, html.contains("formimages/" + fid + "/logo.png"));
		assertTrue(new File(ServerConfig.HOMEPATH, "uploads/formimages/" + fid + "/logo.png").length() > 0);
		assertEquals("success", admin.post("/formeditor.do?op=saveAdvanceForm", "fid", fid, "optype", "", "formHtml", html,
				"params", params("导入的请假单")));
		// The three controls in the archive's view become three saved fields.
		assertEquals(3, fields(admin.get("/formeditor.do?op=getFormHtml&fid=" + fid)));

		// only an .xsn is imported; nothing is answered before a file is uploaded
		String other = UUID.randomUUID().toString();
		admin.upload("/upload.do?op=uploadFile&relateId=" + other, "file", "leave.txt", "text".getBytes("UTF-8"));
		// A non-.xsn upload resolves to failed, while a fid with nothing uploaded gets an empty
		// answer with status 200.
		assertEquals("failed", admin.get("/formeditor.do?op=resolveForm&fid=" + other));
		assertEquals("", admin.get("/formeditor.do?op=resolveForm&fid=" + UUID.randomUUID()));
		assertEquals(200, admin.status);
	}
}
