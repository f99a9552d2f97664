/*
 * Converts a .docx file to HTML with docx4j's HtmlExporterNG2 and writes the result to the
 * inherited output. Extracted images are saved in the HTML file's own directory and referenced
 * through previewPath of the HTML base name. Extra CSS sets the page look, and the page title is
 * the escaped titleName. destory releases the parser's resources whether the export succeeds or
 * fails.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.transform.stream.StreamResult;

import org.docx4j.convert.out.html.AbstractHtmlExporter;
import org.docx4j.convert.out.html.HtmlExporterNG2;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;

/**
 * docx文档解析类
 *
 */
public class DOCXParser extends Parser {

	public DOCXParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}
	
	@Override
	public void writeHtml() throws Exception {
		
		// bodyWidth齐整样式调整
		bodyWidth = default_body_width;

		WordprocessingMLPackage wordMLPackage = null;
		AbstractHtmlExporter exporter = null;
		AbstractHtmlExporter.HtmlSettings htmlSettings = null;
		try {
			wordMLPackage = WordprocessingMLPackage.load(file);

			exporter = new HtmlExporterNG2();
			htmlSettings = new AbstractHtmlExporter.HtmlSettings();
			
			// For htmlFile /root/report.html this yields the directory "/root", and dirpathString
			// becomes "report", the text between the last separator and the last dot.
			String htmlPathString = htmlFile.getAbsolutePath().substring(0, htmlFile.getAbsolutePath().lastIndexOf(File.separator));
			String dirpathString = htmlFile.getAbsolutePath().substring(
					htmlFile.getAbsolutePath().lastIndexOf(File.separator) + 1,
					htmlFile.getAbsolutePath().lastIndexOf("."));
			htmlSettings.setImageDirPath(htmlPathString);

			// Image src values are prefixed with previewPath of the base name plus a separator,
			// while the image files themselves are written into htmlPathString.
			htmlSettings.setImageTargetUri(previewPath(dirpathString + File.separator));
			
			//设置预览后的样式和head标签的title
			String styles = "<style>body{background:#ddd;}"+
					".header,.document,.footnotes,.footer{background:#fff;padding: 20px 30px;margin:20px auto;width:"+bodyWidth+";text-align: center;word-wrap: break-word;} "+
					"div.header,div.footnotes,div.footer{display:none;}"+
					"img{max-width:600px;height:auto;cursor:pointer;border:1px dashed #4E6973;padding: 3px;zoom:expression(function(elm){if(elm.width>560){var oldVW = elm.width; elm.width=560; }elm.style.zoom = '1';}(this));}</style>  ";
			htmlSettings.setUserCSS(styles);
			// The title goes in through the user-script setting so that it lands in the head.
			// escapeHtml stops characters in titleName from breaking the markup.
			htmlSettings.setUserScript("<title>"+escapeHtml(titleName)+"</title>");
			StreamResult result = new StreamResult(output);
			// Streams the HTML into output. The finally block then calls destory, even after
			// success.
			exporter.html(wordMLPackage, result, htmlSettings);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			destory();
		}
	}

	/**
	 * A null input becomes the text "null". For example "a<b" gives "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
