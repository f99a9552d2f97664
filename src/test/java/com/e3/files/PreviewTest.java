/*
 * Builds one small file of each format in memory with TEXT in it, uploads it, checks that the
 * download is byte-identical, and then follows the preview page's iframe to the generated HTML.
 * For pdf and ppt the preview is a picture, so the test fetches the image instead of searching the
 * text. A second test covers building a preview on request, charset detection for text,
 * unsupported or broken files, and a source file deleted from disk. The doc helper writes a
 * minimal Word binary file by placing raw values into two little-endian buffers that become the
 * WordDocument and 0Table streams of a POIFS file.
 */
package com.e3.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.e3.config.ServerConfig;
import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.manager.UploadProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.hslf.model.TextBox;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.docx4j.openpackaging.io.SaveToZipFile;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;

/** Document preview: each format made here is uploaded, downloaded and previewed as HTML. */
public class PreviewTest {

	/**
	 * TEXT is 34 characters long; each text preview must contain it.
	 */
	static final String TEXT = "这是一份会议纪要：本周完成了文档预览的联调，下周开始测试上传与下载。";

	/** A file of the type holding TEXT (pdf and ppt: an empty page or slide, previewed as a picture). */
	static byte[] make(String type) throws Exception {
		// Shared by every branch except doc, which returns its own bytes at once.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (type.equals("doc")) {
			return doc(TEXT);
		} else if (type.equals("docx")) {
			WordprocessingMLPackage p = WordprocessingMLPackage.createPackage();
			p.getMainDocumentPart().addParagraphOfText(TEXT);
			new SaveToZipFile(p).save(out);
		} else if (type.startsWith("xls")) {
			// "xls" takes the HSSF workbook and "xlsx" the XSSF one, both written through the
			// common Workbook interface.
			Workbook w = type.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
			w.createSheet("表一").createRow(0).createCell(0).setCellValue(TEXT);
			w.write(out);
		} else if (type.equals("ppt")) {
			SlideShow s = new SlideShow();
			TextBox box = new TextBox();
			box.setText(TEXT);
			s.createSlide().addShape(box);
			s.write(out);
		} else if (type.equals("pptx")) {
			XMLSlideShow s = new XMLSlideShow();
			s.createSlide().createTextBox().setText(TEXT);
			s.write(out);
		} else if (type.equals("pdf")) {
			PDDocument d = new PDDocument();
			d.addPage(new PDPage());
			d.save(out);
			d.close();
		} else {
			// Only "txt" is written as GBK; any other type, such as "utf8", falls through here and
			// is written as UTF-8.
			out.write(TEXT.getBytes(type.equals("txt") ? "GBK" : "UTF-8"));
		}
		return out.toByteArray();
	}

	/** A Word 97 file (POI 3.8 writes none from scratch): FIB, one text piece, one run and paragraph of default properties. */
	static byte[] doc(String text) throws Exception {
		// The paragraph mark is part of the text, so it counts in every length written below.
		String t = text + "\r";
		// Text is stored two bytes per character from offset 1024; for TEXT, 35 characters make
		// end = 1024 + 70 = 1094.
		int fc = 1024, end = fc + 2 * t.length();
		// m becomes the WordDocument stream and tb the 0Table stream; unset bytes stay zero.
		ByteBuffer m = ByteBuffer.allocate(2560).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer tb = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		m.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(32, (short) 14).putShort(62, (short) 22)
				.putInt(76, t.length()).putShort(152, (short) 0x5D);
		// Writes each UTF-16 character at fc + 2i, filling bytes 1024 to 1093 for TEXT.
		for (int i = 0; i < t.length(); i++) {
			m.putChar(fc + 2 * i, t.charAt(i));
		}
		m.putInt(1536, fc).putInt(1540, end).put(2047, (byte) 1); // run page (pn 3)
		m.putInt(2048, fc).putInt(2052, end).put(2056, (byte) 128).put(2305, (byte) 1).put(2559, (byte) 1); // paragraph page (pn 4)
		tb.putShort(0, (short) 18); // style sheet without styles
		tb.put(64, (byte) 2).putInt(65, 16).putInt(73, t.length()).putInt(79, fc); // piece table
		tb.putInt(128, fc).putInt(132, end).putInt(136, 3).putInt(192, fc).putInt(196, end).putInt(200, 4);
		tb.putInt(260, t.length()).putInt(266, -1); // one section
		// FIB pairs: index, fc, lcb (styles, pieces, run and paragraph pages, sections, document properties, fonts)
		int[][] fib = { { 1, 0, 18 }, { 33, 64, 21 }, { 12, 128, 12 }, { 13, 192, 12 }, { 6, 256, 20 }, { 31, 320, 500 }, { 15, 832, 4 } };
		// Each row writes its fc at 154 + 8 * index and its lcb four bytes after that; for
		// example, index 33 goes to 418 and 422.
		for (int[] f : fib) {
			m.putInt(154 + 8 * f[0], f[1]).putInt(158 + 8 * f[0], f[2]);
		}
		// The two buffers become named streams in a new OLE2 compound file, and its bytes are
		// returned.
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDocument(new ByteArrayInputStream(m.array()), "WordDocument");
		fs.createDocument(new ByteArrayInputStream(tb.array()), "0Table");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fs.writeFilesystem(out);
		return out.toByteArray();
	}

	/**
	 * Each call ties the file to a fresh random record, fails the test unless the upload succeeds,
	 * and returns the id that follows "success,".
	 */
	static String upload(Client c, String name, byte[] data) throws Exception {
		String answer = c.upload("/upload.do?op=uploadFile&relateId=" + UUID.randomUUID(), "file", name, data);
		assertTrue(answer, answer.startsWith("success,"));
		return answer.substring(8);
	}

	@Test
	public void eachFormatUploadsDownloadsAndPreviews() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		for (String type : new String[] { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt" }) {
			byte[] data = make(type);
			String id = upload(c, "预览." + type, data);
			c.get("/upload.do?op=downloadFile&accessoryId=" + id);
			// The type is passed as the message, so a failure names the format.
			assertArrayEquals(type, data, c.bytes);
			// the preview page, then its frame
			String frame = Jsoup.parse(c.get("/docpreview.do?op=previewFile&accessoryId=" + id)).select("iframe").attr("src");
			Document html = Jsoup.parse(c.get(frame));
			// The generated page is titled with the uploaded file name.
			assertEquals(type, "预览." + type, html.title());
			if (type.equals("pdf") || type.equals("ppt")) {
				c.get(html.select("img").attr("src"));
				// ImageIO.read returns null when the bytes are not a readable image.
				assertNotNull(type, ImageIO.read(new ByteArrayInputStream(c.bytes)));
			} else {
				assertTrue(type + html, html.text().contains(TEXT));
			}
			// Once the preview exists, checkFile reports success.
			assertEquals(type, "success", c.get("/docpreview.do?op=checkFile&accessoryId=" + id));
		}
	}

	@Test
	public void previewStatesAndFailures() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		// built on request, then sent; UTF-8 text is read as UTF-8
		String id = upload(c, "u.txt", make("utf8"));
		assertEquals("success", c.get("/docpreview.do?op=createPreviewFile&accessoryId=" + id));
		// A second request for a preview that already exists still answers success.
		assertEquals("success", c.get("/docpreview.do?op=createPreviewFile&accessoryId=" + id));
		assertTrue(Jsoup.parse(c.get("/docpreview.do?op=previewFileBack&accessoryId=" + id)).text().contains(TEXT));
		// short GBK text, which the detector alone guesses as a Cyrillic or Thai charset
		String gbk = upload(c, "s.txt", "验A六预览甲乙".getBytes("GBK"));
		// Such short GBK bytes must still come back as the same characters.
		assertTrue(Jsoup.parse(c.get("/docpreview.do?op=previewFileBack&accessoryId=" + gbk)).text().contains("验A六预览甲乙"));
		// a type not previewed, and a broken file, give the notice
		String zip = upload(c, "a.zip", new byte[] { 1 });
		assertTrue(c.get("/docpreview.do?op=previewFileBack&accessoryId=" + zip).contains("预览文档出现异常"));
		// A type that cannot be previewed makes checkFile answer "failed".
		assertEquals("failed", c.get("/docpreview.do?op=checkFile&accessoryId=" + zip));
		String broken = upload(c, "b.doc", "not a word file".getBytes());
		// The preview page is requested first, and loadPreviewFile then answers with the notice.
		c.get("/docpreview.do?op=previewFile&accessoryId=" + broken);
		assertTrue(c.get("/docpreview.do?op=loadPreviewFile&accessoryId=" + broken).contains("预览文档出现异常"));
		assertEquals("failed", c.get("/docpreview.do?op=checkFile&accessoryId=" + broken));
		// the source file gone
		String gone = upload(c, "g.txt", make("txt"));
		// Deletes the stored file under the home path; the assertion proves it was there.
		assertTrue(new File(ServerConfig.HOMEPATH + new UploadProxy().getAccessoryById(gone).getFilePath()).delete());
		// With the source file gone, both checkFile and createPreviewFile answer "notFound".
		assertEquals("notFound", c.get("/docpreview.do?op=checkFile&accessoryId=" + gone));
		assertEquals("notFound", c.get("/docpreview.do?op=createPreviewFile&accessoryId=" + gone));
		assertTrue(c.get("/docpreview.do?op=previewFileBack&accessoryId=" + gone).contains("预览文档出现异常"));
	}
}
