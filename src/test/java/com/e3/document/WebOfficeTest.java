/*
 * Tests the WebOffice module through two channels: admin screens over the ordinary client, and the
 * plug-in message exchange through PlugIn, which logs on as a user and sends OPTION requests with
 * an optional file body. The first test enables WebOffice, uploads a template, makes a document
 * type from it, saves and versions a document body, uploads and downloads a body, and checks the
 * exchange's error texts. The second records and fills bookmarks, then keeps a seal image with a
 * password and stamps it into a document. Names carry nanoTime or random UUIDs so list filters
 * match only what each test made.
 */
package com.e3.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;

/** WebOffice: a document body kept through the plug-in's exchange; templates, bookmarks, signatures. */
public class WebOfficeTest {

	static final String WOF = "/weboffice.do?op=";

	/**
	 * Bodies and templates are exchanged as UTF-8 bytes and decoded the same way for comparison.
	 */
	static byte[] utf8(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	@Test
	public void documentBodyFromTemplateSavedInVersions() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		// WebOffice is switched on first; the manage page then shows the yes option selected.
		assertEquals("success", admin.post(WOF + "saveBaseSetting", "weboffice", "true"));
		assertTrue(admin.get(WOF + "toManage&moduleType=document").contains("selected>是"));
		String tplName = "模板" + System.nanoTime();
		assertEquals("success", admin.upload(WOF + "saveTemplateFile", "file", "t.doc", utf8("模板正文"), "recordID", "", "moduleId", "document",
				"fileName", tplName, "fileType", ".doc", "descript", "红头", "username", "管理员"));
		// The template's record id is taken from the first list row whose filename starts with the
		// unique template name.
		String tpl = WebApp.find("recordid:\"([^\"]+)\",filename:\"" + tplName, admin.post(WOF + "getTemplateList", "moduleType", "document", "fname", tplName));
		assertTrue(admin.get(WOF + "toTemplateEdit&moduleType=document&RecordID=" + tpl).contains(tplName));

		// a WebOffice type whose body starts from the template
		String typeName = "WebOffice类型" + System.nanoTime();
		assertTrue(admin.get("/documenttype.do?op=toDocumentTypeCreate").contains("<option value=\"" + tpl + "\">" + tplName));
		// docType 1 marks a WebOffice type, and signId takes the template's record id, which the
		// create page offers as an option.
		admin.post("/documenttype.do?op=saveDocumentType", "fname", typeName, "rnprefix", "", "rnsuffix", "", "docType", "1", "signId", tpl);
		String type = WebApp.find("fid:\"([^\"]+)\"", admin.post("/documenttype.do?op=getTypesSetList", "fname", typeName));

		// the drafter's plug-in opens the template and saves the body under the document's record id
		Client drafter = Docs.user("拟稿人");
		String fid = DocumentSendTest.fid(drafter, "/documentsend.do?op=toInitoPage");
		// The plug-in logs on with the password given to users made by Docs.user.
		PlugIn plugIn = new PlugIn(Docs.id(drafter), "000000");
		// LOADTEMPLATE with no body returns the template file as the answer body.
		plugIn.send(null, "OPTION", "LOADTEMPLATE", "TEMPLATE", tpl);
		assertEquals("模板正文", new String(plugIn.body, "UTF-8"));
		// SAVEFILE stores the body under the document's fid as record id and reports success in
		// the STATUS field.
		assertEquals("保存成功!", plugIn.send(utf8("第一稿"), "OPTION", "SAVEFILE", "RECORDID", fid, "FILENAME", "公文.doc", "FILETYPE", ".doc").fields.get("STATUS"));
		// contentType 1 with content1 set to the fid ties the document to the body saved under
		// that record id.
		assertEquals("success", drafter.post("/documentsend.do?op=saveDocumentSend", DocumentSendTest.form(fid, "正文在WebOffice", type,
				"contentType", "1", "content1", fid, "transactId", "")));
		// saved again as a draft: the body so far is kept as a version of the document
		String edit = drafter.get("/documentsend.do?op=toInitoPageEdit&targetStatus=2&fid=" + fid);
		// The edit page links the stored body by record id and file name.
		assertTrue(edit, edit.contains("recordId=" + fid + "\">公文.doc</a>"));
		plugIn.send(utf8("第二稿"), "OPTION", "SAVEFILE", "RECORDID", fid, "FILENAME", "公文.doc", "FILETYPE", ".doc");
		// Saving again with the edit page's transactId keeps the body as it stood then, 第二稿, as a
		// version.
		assertEquals("success", drafter.post("/documentsend.do?op=saveDocumentSend", DocumentSendTest.form(fid, "正文在WebOffice", type,
				"contentType", "1", "content1", fid, "transactId", WebApp.find("name=\"transactId\" value=\"([^\"]+)\"", edit))));
		plugIn.send(utf8("第三稿"), "OPTION", "SAVEVERSION", "RECORDID", fid, "FILENAME", "公文.doc", "FILETYPE", ".doc", "DESCRIPT", "修改稿");
		assertEquals("保存版本成功!", plugIn.fields.get("STATUS"));
		plugIn.send(null, "OPTION", "LISTVERSION", "RECORDID", fid);
		// FILEID lists one id per CRLF-separated line: the version kept on re-save and the one
		// from SAVEVERSION, two in all.
		String[] ids = plugIn.fields.get("FILEID").trim().split("\r\n");
		assertEquals(2, ids.length);
		assertTrue(plugIn.fields.get("DESCRIPT").contains("修改稿") && plugIn.fields.get("USERNAME").contains("拟稿人"));
		String bodies = "";
		for (String id : ids) {
			bodies += new String(plugIn.send(null, "OPTION", "LOADVERSION", "RECORDID", fid, "FILEID", id).body, "UTF-8");
		}
		assertTrue(bodies, bodies.contains("第二稿") && bodies.contains("第三稿"));
		// SAVEVERSION adds a version without replacing the current body, so LOADFILE still returns
		// 第二稿.
		assertEquals("第二稿", new String(plugIn.send(null, "OPTION", "LOADFILE", "RECORDID", fid).body, "UTF-8"));

		// the body uploaded without the plug-in, and downloaded
		assertEquals("success", drafter.upload(WOF + "saveWofDocumentFile", "file", "b.doc", utf8("第四稿"), "recordID", fid,
				"fileName", "公文.doc", "descript", "", "moduleId", "document", "fileType", ".doc", "username", "拟稿人"));
		// The download's bytes are read from the client after the get, and must match the body
		// uploaded through the form.
		drafter.get(WOF + "getWebofficeFile&type=document&recordId=" + fid);
		assertEquals("第四稿", new String(drafter.bytes, "UTF-8"));

		// A record id with no body, an unknown template and a packet with a second DBSTEP field
		// set to other each come back with an error text in the status line.
		assertEquals("打开失败!", plugIn.send(null, "OPTION", "LOADFILE", "RECORDID", "none").error);
		assertEquals("打开模板失败!请尝试创建新建模版。", plugIn.send(null, "OPTION", "LOADTEMPLATE", "TEMPLATE", "none").error);
		assertEquals("客户端发送数据包错误!", plugIn.send(null, "DBSTEP", "other", "OPTION", "LOADFILE").error);
		// After deleting the template, the list filtered by its name is empty.
		assertEquals("success", admin.post(WOF + "deleteTemplate", "RecordID", tpl));
		assertTrue(admin.post(WOF + "getTemplateList", "moduleType", "document", "fname", tplName).contains("datas:[]"));
	}

	@Test
	public void bookmarksAndSignaturesInserted() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		// The nanoTime suffix makes the bookmark names unique and serves as the list filter.
		String n = String.valueOf(System.nanoTime());
		assertTrue(admin.get(WOF + "toBookmarkEdit&moduleType=document").contains("op=saveBookmark"));
		admin.post(WOF + "saveBookmark", "BookMarkId", "", "BookMarkName", "Title" + n, "BookMarkText", "标题", "BookMarkDesc", "标题", "moduleId", "document");
		admin.post(WOF + "saveBookmark", "BookMarkId", "", "BookMarkName", "Unit" + n, "BookMarkText", "单位", "BookMarkDesc", "发文单位", "moduleId", "document");
		// The Unit bookmark's id is taken from the list row whose name begins with Unit.
		String unit = WebApp.find("bookmarkid:\"([^\"]+)\",bookmarkname:\"Unit", admin.post(WOF + "getBookmarkList", "moduleType", "document", "fname", n));
		assertTrue(admin.get(WOF + "toBookmarkEdit&moduleType=document&RecordID=" + unit).contains("value=\"Unit" + n + "\""));

		// the plug-in records the template's bookmarks, then fills them in
		PlugIn plugIn = new PlugIn("admin", "admin");
		// A random template id, so the bookmark records saved under it belong only to this test.
		String tpl = UUID.randomUUID().toString();
		// After the option fields, each bookmark name is sent as a field with an empty value,
		// listing the names the template holds.
		plugIn.send(null, "OPTION", "SAVEBOOKMARKS", "RECORDID", "", "TEMPLATE", tpl, "FILENAME", "", "FILETYPE", ".doc", "USERNAME", "admin",
				"Title" + n, "", "Unit" + n, "");
		assertEquals("", plugIn.error);
		plugIn.send(null, "OPTION", "LOADBOOKMARKS", "TEMPLATE", tpl);
		// LOADBOOKMARKS answers each recorded bookmark name with the text set on the bookmark
		// screen.
		assertEquals("标题", plugIn.fields.get("Title" + n));
		assertEquals("单位", plugIn.fields.get("Unit" + n));
		// LISTBOOKMARKS returns all bookmark names in one BOOKMARK field, each ending with CRLF.
		assertTrue(plugIn.send(null, "OPTION", "LISTBOOKMARKS").fields.get("BOOKMARK").contains("Unit" + n + "\r\n"));

		// a seal image: kept by the signature screen, shown, and stamped by the plug-in with its password
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String seal = "公章" + n;
		// The seal is stored with password 123, which LOADMARKIMAGE must be given.
		admin.upload(WOF + "saveSignature", "MarkFile", "seal.png", png.toByteArray(), "SignatureId", "", "moduleId", "document",
				"MarkName", seal, "UserName", "管理员", "Password", "123");
		String sig = WebApp.find("signatureid:\"([^\"]+)\",markname:\"" + seal, admin.post(WOF + "getSignatureList", "moduleType", "document", "fname", seal));
		assertTrue(admin.get(WOF + "toSignatureEdit&moduleType=document&RecordID=" + sig).contains("op=viewSignatureImg"));
		admin.get(WOF + "viewSignatureImg&Signature=" + sig);
		// The image served by viewSignatureImg decodes back to width 8.
		assertEquals(8, ImageIO.read(new ByteArrayInputStream(admin.bytes)).getWidth());

		assertTrue(plugIn.send(null, "OPTION", "LOADMARKLIST").fields.get("MARKLIST").contains(seal + "\r\n"));
		// A wrong password gives an error and no image; the right one returns the PNG bytes with
		// type .png.
		assertEquals("签名或密码错误!", plugIn.send(null, "OPTION", "LOADMARKIMAGE", "IMAGENAME", seal, "PASSWORD", "x").error);
		plugIn.send(null, "OPTION", "LOADMARKIMAGE", "IMAGENAME", seal, "PASSWORD", "123");
		assertEquals(".png", plugIn.fields.get("IMAGETYPE"));
		assertEquals(png.size(), plugIn.body.length);
		String doc = UUID.randomUUID().toString();
		// SAVESIGNATURE records the seal on a new random document id; LOADSIGNATURE returns the
		// seal name, the stamping user's display name and the given GUID.
		assertEquals("保存印章成功!", plugIn.send(null, "OPTION", "SAVESIGNATURE", "RECORDID", doc, "MARKNAME", seal, "MARKGUID", "g" + n).fields.get("STATUS"));
		plugIn.send(null, "OPTION", "LOADSIGNATURE", "RECORDID", doc);
		assertTrue(plugIn.fields.get("MARKNAME").endsWith(seal + "\r\n") && plugIn.fields.get("USERNAME").contains("系统管理员")
				&& plugIn.fields.get("MARKGUID").contains("g" + n));

		// Deleting the bookmark and the seal leaves their filtered lists empty.
		assertEquals("success", admin.post(WOF + "deleteBookmark", "RecordID", unit));
		assertEquals("success", admin.post(WOF + "deleteSignature", "RecordID", sig));
		assertTrue(admin.post(WOF + "getBookmarkList", "moduleType", "document", "fname", "Unit" + n).contains("datas:[]"));
		assertTrue(admin.post(WOF + "getSignatureList", "moduleType", "document", "fname", seal).contains("datas:[]"));
	}
}
