/*
 * Decides whether an uploaded file can be previewed in the browser and, if so, drives its
 * conversion to an HTML page. getHtmlPath is the entry point. It builds the HTML target (by
 * default named after the source inside WEB_PREIVIEW_ROOT_PATH), checks extension and size with
 * validate, creates the root directory and the empty HTML file, then calls convert. convert picks
 * a Parser subclass from the lower-cased file extension, runs its writeHtml and releases it with
 * destory in every outcome. Results come back as a map with a boolean "result" plus either "path"
 * or "message".
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Convertor {
	/**
	 * 支持预览的格式
	 */
	public static final String[] WEB_PREIVIEW_ACCEPT = { "doc", "docx",
		"xls", "xlsx", "ppt", "pptx", "txt", "pdf", "gif", "png", "jpg",
		"bmp", "tiff" };

	/**
	 * 支持预览的文件大小
	 */
	public static long WEB_PREIVIEW_FILE_SIZE = 10 * 1024 * 1024;

	/**
	 * web预览目录
	 */
	public static String WEB_PREIVIEW_ROOT_PATH = "";

	/**
	 * 判断文档格式和文档大小是否是支持预览
	 * 
	 * @param extName
	 *            文档扩展名
	 * @param size
	 *            文档大小
	 * @return 是否是支持格式的预览
	 */
	public static boolean validate(String extName, float size) throws Exception {
		// extName is compared whole, so it must include the leading dot: ".PDF" lower-cases to
		// ".pdf" and matches, while "pdf" matches nothing. The size is taken as given; no file is
		// read.
		boolean isCache = false;
		for (int i = 0; i < WEB_PREIVIEW_ACCEPT.length; i++) {
			if (extName.toLowerCase().equals(
					"." + WEB_PREIVIEW_ACCEPT[i]
							+ "")
					&& size <= WEB_PREIVIEW_FILE_SIZE) {
				isCache = true;
				break;
			}
		}
		return isCache;
	}

	/**
	 * 判断文档格式和文档大小是否是支持预览
	 * 
	 * @param file
	 *            文件文档
	 * @return 是否是支持格式的预览
	 */
	public boolean validate(File file) throws Exception {
		// Unlike the static overload, this matches by suffix of the file name, so
		// "report.final.DOCX" is accepted as docx. Because of the short-circuit &&, getFileSizes
		// only runs once a name has matched.
		boolean isCache = false;
		for (int i = 0; i < WEB_PREIVIEW_ACCEPT.length; i++) {
			if (file.getName().toLowerCase().endsWith(
					"." + WEB_PREIVIEW_ACCEPT[i] + "")
					&& getFileSizes(file) <= WEB_PREIVIEW_FILE_SIZE) {
				isCache = true;
				break;
			}
		}
		return isCache;
	}

	/**
	 * 获得指定文件的byte
	 * 
	 * @param file
	 *            获得的文件对象
	 * @return 文件大小 long
	 */
	public static long getFileSizes(File file) throws Exception {
		// A missing file reports size 0, which validate(File) then counts as within the limit.
		// Otherwise the size is what FileInputStream.available() reports for a freshly opened
		// stream.
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		}
		return size;
	}

	/**
	 * 转换格式
	 * 
	 * @param file
	 * @throws Exception
	 */
	public String convert(File file, File htmlFile, String fileName)
			throws Exception {

		// Never reassigned, so convert returns this initial value; getHtmlPath ignores the return
		// and reports htmlFile's path instead.
		String htmlPathString = "";

		// Three fixed XHTML notice pages: a conversion error, a missing attachment and an
		// unsupported format. Of these, only doc_no_html is passed on below.
		String doc_wrong_html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\""
				+ " \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
				+ "</head><body>预览文档出现异常，请尝试下载查看！</body></html>";

		String doc_no_html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\""
				+ " \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
				+ "</head><body>您要预览的附件已不存在!</body></html>";

		String no_convert_html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\""
				+ " \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
				+ "</head><body>附件暂不支持预览!</body></html>";

		if (file != null) {
			Parser base = null;
				try {
					// Dispatch is on the suffix of the lower-cased absolute path, tested in order.
					// "a.docx" does not fall into the ".doc" branch because endsWith(".doc") is
					// false for it.
					if (file.getAbsolutePath().toLowerCase().endsWith(".doc")) {
						base = new DOCParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".docx")) {
						base = new DOCXParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".xls")) {
						base = new XLSParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".xlsx")) {
						base = new XLSXParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".ppt")) {
						base = new PPTParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".pptx")) {
						base = new PPTXParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".pdf")) {
						base = new PDFParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".txt")) {
						base = new TXTParser(file, htmlFile, fileName);
					} else if (file.getAbsolutePath().toLowerCase()
							.endsWith(".jpg")
							|| file.getAbsolutePath().toLowerCase()
									.endsWith(".png")
							|| file.getAbsolutePath().toLowerCase()
									.endsWith(".gif")
							|| file.getAbsolutePath().toLowerCase()
									.endsWith(".tiff")
							|| file.getAbsolutePath().toLowerCase()
									.endsWith(".bmp")) {
						base = new ImageParser(file, htmlFile, fileName);
					}

					// writeHtml produces the whole HTML output for the chosen parser.
					base.writeHtml();

				} catch (Exception e) {
					// The exception is logged and rethrown, so it reaches getHtmlPath's caller;
					// the finally block still runs destory before it propagates.
					e.printStackTrace();
					throw e;
				} finally {
					if (base != null) {
						// Every parser shown here also calls destory in its own writeHtml finally
						// block, so after a normal run this is a second call.
						base.destory();
					}
				}

		} else {
			Parser base = null;
			// 输出文件不存在
			base.wrapHtml(doc_no_html);
		}
		return htmlPathString;
	}

	/**
	 * 拼接html文件路径
	 * 
	 * @param file
	 * @return String
	 */
	public String initHtmlName(File file) {
		// Builds <absolute path of file>/<name without last extension>.html, so /up/a.doc gives
		// /up/a.doc/a.html. A name with no dot makes lastIndexOf return -1, and substring then
		// throws.
		String fileName = file.getName();
		return file.getAbsolutePath()
				+ File.separator
				+ fileName.substring(0, fileName.lastIndexOf("."))
				+ ".html";
	}

	public String initHtmlPath(File file) {
		String fileName = file.getName();
		// Returns the name before its last dot: "plan.v2.pptx" gives "plan.v2". A name without a
		// dot fails the same way as in initHtmlName.
		return fileName.substring(0, fileName.lastIndexOf("."));
	}

	/**
	 * A null file passes a null htmlFile, which the three-argument overload never touches because
	 * it returns first. substringBeforeLast returns the whole name when there is no dot, so
	 * "README" maps to "README.html".
	 */
	public Map<String, Object> getHtmlPath(File file, String fileName)
			throws Exception {
		// the HTML file is named after the file, in the preview root
		return getHtmlPath(file, file == null ? null : new File(WEB_PREIVIEW_ROOT_PATH, StringUtils.substringBeforeLast(file.getName(), ".") + ".html"), fileName);
	}

	public Map<String, Object> getHtmlPath(File file, File htmlFile,
			String fileName) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();

		// file为null，代表未上传
		if (file == null) {
			// The null check comes before htmlFile is read, so a missing upload gets result false
			// and a message.
			map.put("result", false);
			map.put("message", "附件不存在！");
			return map;
		}
		// isToConvert is never changed, so the conversion branch below always runs; an existing
		// HTML file only pre-fills result and path.
		boolean isToConvert = true;
		String path = htmlFile.getAbsolutePath();
         //存在该html
		if (htmlFile.exists()) {
			map.put("result", true);
			map.put("path", path);
		}
		// 需要转换
		if (isToConvert) {
			// Validation runs after that pre-fill. On failure, result is overwritten with false
			// and a message is added, while any path put above stays in the map.
			if (validate(file)) {

				try {
					// mkdir creates only the last directory level, and failures in this block are
					// only logged, so convert is still attempted afterwards.
					File rootFile = new File(WEB_PREIVIEW_ROOT_PATH);
					if (rootFile.exists() == false) {
						rootFile.mkdir();
					}

					File dirFile = new File(WEB_PREIVIEW_ROOT_PATH
							+ File.separator + path);
					if (dirFile.exists() == false) {
						dirFile.mkdir();
					}
					if (htmlFile.exists() == false) {
						htmlFile.createNewFile();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The return value is discarded. If convert throws, the exception leaves this
				// method and no map is returned.
				convert(file, htmlFile, fileName);
				map.put("result", true);
				map.put("path", path);
			} else {
				map.put("result", false);
				map.put("message", "该附件不支持预览功能！请检查文件格式、大小。");
			}
		}
		return map;
	}

	public static void main(String[] args) {
	}
}
