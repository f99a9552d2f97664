/*
 * Exercises the upload servlet end to end through a logged-on HTTP client: uploading, listing,
 * downloading and removing attachments, the suffix and size limits, editor uploads, ShowPic, and
 * the files and preview pages. Each test makes its own client and a fresh random record id, so
 * files from other tests never appear in its lists. Uploads answer "success,<id>" or
 * "failed,<message>", and the tests read the id from that text. The limit test changes static
 * ServerConfig fields that the in-process server reads, and restores them in a finally block.
 */
package com.e3.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.config.ServerConfig;
import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.simple.JSONValue;
import org.junit.Test;

/** Files: upload, list, download, remove, the upload limits, ShowPic; the tags on the files page. */
public class FilesTest {

	/**
	 * Posts one file part named "file" to the upload action op, tied to the record ref, and
	 * returns the answer text unchanged.
	 */
	static String upload(Client c, String op, String ref, String name, byte[] data) throws Exception {
		return c.upload("/upload.do?op=" + op + "&relateId=" + ref, "file", name, data);
	}

	@Test
	public void uploadListDownloadRemove() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String ref = UUID.randomUUID().toString();
		byte[] data = "会议纪要 minutes".getBytes("UTF-8");
		String answer = upload(c, "uploadFile", ref, "纪要.txt", data);
		assertTrue(answer, answer.startsWith("success,"));
		// "success," is 8 characters, so substring(8) leaves only the new attachment id.
		String id = answer.substring(8);

		String list = c.get("/accessory.do?op=findAccessory&refId=" + ref);
		// The list escapes each character of the name as a decimal character reference, so the
		// test looks for the escaped form rather than the raw name.
		assertTrue(list, list.contains("download(\"" + id + "\")") && list.contains("&#32426;&#35201;.txt") && list.contains("docpreview("));
		assertTrue(c.get("/accessory.do?op=findAttch&refId=" + ref).contains("docpreview("));
		// The download-only list must never offer a preview link, even for a small text file.
		assertFalse(c.get("/accessory.do?op=findAttchOnlyDown&refId=" + ref).contains("docpreview("));
		// a stored size over the 10 MB preview limit gets no preview link
		WebApp.value("UPDATE AccessoryBase SET fsize = '12.00MB' WHERE fid = ?", id);
		assertFalse(c.get("/accessory.do?op=findAccessory&refId=" + ref).contains("docpreview("));
		assertFalse(c.get("/accessory.do?op=findAttch&refId=" + ref).contains("docpreview("));

		// The body of the download is kept in c.bytes and compared byte for byte with what was
		// uploaded.
		c.get("/upload.do?op=downloadFile&accessoryId=" + id);
		assertArrayEquals(data, c.bytes);

		assertEquals("success", c.post("/upload.do?op=removeFile", "accessoryId", id));
		// Once the record's only file is removed, findAccessory answers with its fixed message in
		// place of a list.
		assertEquals("附件加载失败", c.get("/accessory.do?op=findAccessory&refId=" + ref));
	}

	@Test
	public void uploadRulesAndOtherUploads() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String ref = UUID.randomUUID().toString();
		// a file not previewable gets no preview link
		assertTrue(upload(c, "uploadFile", ref, "a.zip", new byte[] { 1 }).startsWith("success,"));
		assertFalse(c.get("/accessory.do?op=findAccessory&refId=" + ref).contains("docpreview("));
		// a file of two megabytes is stored as 2.00MB
		String two = upload(c, "uploadFile", UUID.randomUUID().toString(), "two.zip", new byte[2 * 1024 * 1024]).substring(8);
		assertEquals("2.00MB", WebApp.value("SELECT fsize FROM AccessoryBase WHERE fid = ?", two));
		// uploadOneFile replaces the record's files
		String one = upload(c, "uploadOneFile", ref, "b.txt", "b".getBytes()).substring(8);
		String list = c.get("/accessory.do?op=findAccessory&refId=" + ref);
		assertTrue(list.contains(one) && !list.contains("a.zip"));
		// uploadForWebkit saves the raw request body (here a whole multipart body)
		String webkit = c.upload("/upload.do?op=uploadForWebkit&relateId=" + ref + "&fileName=c.txt", "f", "c.txt", "raw body".getBytes());
		// The answer carries the id as its second comma-separated field and ends with a size in
		// KB.
		assertTrue(webkit, webkit.startsWith("success,") && webkit.endsWith("KB"));
		c.get("/upload.do?op=downloadFile&accessoryId=" + webkit.split(",")[1]);
		// The stored file holds the whole multipart body, boundary lines included, so only
		// containment is checked.
		assertTrue(new String(c.bytes, "UTF-8").contains("raw body"));
		// removeRelateFile removes all files of the record
		assertEquals("success", c.post("/upload.do?op=removeRelateFile", "accessoryId", ref));
		assertEquals("附件加载失败", c.get("/accessory.do?op=findAccessory&refId=" + ref));

		// limits (server.xml upload: suffixlimit, sizelimit in MB)
		String[] suffixLimit = ServerConfig.UPLOADSUFFIXLIMIT;
		// The old values are kept so the finally block can put them back for the other tests.
		int sizeLimit = ServerConfig.UPLOADSIZELIMIT;
		ServerConfig.UPLOADSUFFIXLIMIT = new String[] { ".exe" };
		ServerConfig.UPLOADSIZELIMIT = 1;
		try {
			assertEquals("failed,上传文件后缀为.exe，属于受限文件，无法上传", upload(c, "uploadFile", ref, "x.exe", new byte[1]));
			assertTrue(upload(c, "uploadOneFile", ref, "x.exe", new byte[1]).startsWith("failed,"));
			// No relateId is sent here; the suffix check alone must refuse it.
			assertTrue(c.upload("/upload.do?op=uploadForWebkit&fileName=x.exe", "f", "x.exe", new byte[1]).startsWith("failed,"));
			// The editor answers with JSON, where "error":1 marks a refusal.
			assertTrue(upload(c, "uploadForEditor", ref, "x.exe", new byte[1]).contains("\"error\":1"));
			// the suffix in other letter case; the editor takes only its media types
			assertTrue(upload(c, "uploadFile", ref, "y.EXE", new byte[1]).startsWith("failed,"));
			assertTrue(c.upload("/upload.do?op=uploadForWebkit&fileName=y.Exe", "f", "y.Exe", new byte[1]).startsWith("failed,"));
			assertTrue(upload(c, "uploadForEditor", ref, "page.html", new byte[1]).contains("\"error\":1"));
			// With the limit at 1, 2048000 bytes is refused while one byte less passes, which pins
			// the boundary at exactly 2048000 bytes.
			assertEquals("failed,上传文件大小超过1M，无法上传", upload(c, "uploadFile", ref, "big.txt", new byte[2048000]));
			assertTrue(upload(c, "uploadFile", ref, "ok.txt", new byte[2047999]).startsWith("success,"));
		} finally {
			// Restored even when an assertion fails, because the server keeps reading these static
			// fields.
			ServerConfig.UPLOADSUFFIXLIMIT = suffixLimit;
			ServerConfig.UPLOADSIZELIMIT = sizeLimit;
		}
	}

	@Test
	public void editorPictureShownByShowPic() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a tiny 2x2 RGB PNG in memory, so no file on disk is needed.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		// An empty relateId is passed; the editor's JSON answer gives the picture's URL.
		Map<?, ?> json = (Map<?, ?>) JSONValue.parse(upload(c, "uploadForEditor", "", "p.png", png.toByteArray()));
		// json-simple parses whole numbers as Long, hence 0L.
		assertEquals(0L, json.get("error"));
		c.get((String) json.get("url"));
		assertArrayEquals(png.toByteArray(), c.bytes);
		// by the record's id
		String ref = UUID.randomUUID().toString();
		upload(c, "uploadFile", ref, "p.png", png.toByteArray());
		// ShowPic also finds a picture by the record id that it was uploaded under.
		c.get("/servlet/ShowPic?fId=" + ref);
		assertArrayEquals(png.toByteArray(), c.bytes);
		// nothing outside the home folder
		c.get("/servlet/ShowPic?filePath=../../pom.xml");
		// A path that climbs above the home folder yields an empty body.
		assertEquals(0, c.bytes.length);
	}

	/** The files page uses tree, checkBox or radio, selectFile and css (the preview page: css, loading, goBack). */
	@Test
	public void filesPageRendersTheTags() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String ref = UUID.randomUUID().toString();
		String id = upload(c, "uploadFile", ref, "标书.txt", "x".getBytes()).substring(8);
		String page = c.get("/files.do?refId=" + ref);
		assertEquals(200, c.status);
		assertTrue(page, page.contains("<link href=\"/images/skin/default/main.css\""));
		assertTrue(page, page.contains("nodes:[{id:\"" + id + "\",name:\"\\u6807\\u4E66.txt\",parentId:\"" + ref + "\"}]"));
		assertTrue(page, page.contains("<input type=\"checkbox\" name=\"accessoryId\" value=\"" + id + "\"/>"));
		assertTrue(page, page.contains("SelectBox.show($('#fileNames'),false,'file',selectfile_function)"));
		// alone=true switches the list to radio buttons and makes the second argument of
		// SelectBox.show true.
		page = c.get("/files.do?alone=true&refId=" + ref);
		assertTrue(page, page.contains("<input type=\"radio\" name=\"accessoryId\" value=\"" + id + "\"/>"));
		assertTrue(page, page.contains("SelectBox.show($('#fileNames'),true,'file'"));
		page = c.get("/docpreview.do?op=previewFile&accessoryId=" + id);
		// The preview page links the stylesheet and shows a wait box with a full progress bar.
		assertTrue(page, page.contains("main.css") && page.contains("<div class='waitstatus'") && page.contains("progressbar({value:100})"));
	}
}
