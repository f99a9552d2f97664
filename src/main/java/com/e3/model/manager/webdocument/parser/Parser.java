/*
 * Base for turning a document into a standalone HTML preview page. The constructor opens the
 * output stream on the target HTML file straight away. A subclass's writeHtml builds the body
 * markup and passes it to wrapHtml. wrapHtml writes a UTF-8 page with title, stylesheet, scripts
 * and a centred div sized by the shared static bodyWidth, then closes the stream; destory may
 * follow to flush and close. formatText and previewPath stand alone.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class Parser {
	
	public Parser(){}
	
	public void destory(){
		if(output!=null){
			try {
				output.flush();
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public static String previewPath(String path){
		// Appends the given relative path to the fixed preview servlet prefix as-is, with no URL
		// encoding.
		return "/servlet/ShowPic?filePath=uploads/docpreivew/"+path;
	}
	
	public Parser(File file,File htmlFile,String titleName) throws FileNotFoundException{
		this.file = file;
		this.htmlFile = htmlFile;
		this.titleName = titleName;
		// Opening the stream here creates or truncates htmlFile at once, even if writeHtml is
		// never called.
		output = new FileOutputStream(htmlFile);
	}
	
	/**
	 * Does nothing in this class; subclasses override it to read file and hand markup to wrapHtml.
	 */
	public void writeHtml() throws Exception{};
	
	public void wrapHtml(String htmlTxt) throws Exception{
		String css = "<link href=\"/images/docpreview/docpreview.css\" rel=\"stylesheet\" type=\"text/css\" />  ";
		String js = "<script type=\"text/javascript\" src=\"/js/jquery.js\"></script><script type=\"text/javascript\" src=\"/js/docpreview.js\"></script>";
		StringBuilder htmlStart = new StringBuilder("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		htmlStart.append("<html>");
		htmlStart.append("<head>");
		// Only the title is HTML-escaped; htmlTxt is written verbatim below, so callers must pass
		// finished markup.
		htmlStart.append("<title>").append(StringEscapeUtils.escapeHtml(titleName)).append("</title>");
		htmlStart.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
		htmlStart.append(css).append(js).append("</head>");
		htmlStart.append("<body>");
		// bodyWidth is static, so the width used is whatever value any parser assigned last.
		htmlStart.append("<div style='background:#fff;padding: 20px 10px;margin:20px auto;width:").append(bodyWidth).append(";text-align: center;word-wrap: break-word;'>");
		String htmlEnd = "</div></body></html>";
		
		try {
			output.write(htmlStart.toString().getBytes("UTF-8"));
			output.write(htmlTxt.getBytes("UTF-8"));
			output.write(htmlEnd.getBytes("UTF-8"));
		} catch (Exception e) {
			throw e;
		}finally{
			// The stream is closed even on success, so a second wrapHtml call on the same parser
			// would fail writing to a closed stream.
			if(output!=null) output.close();
		}
	}
	
	public static String formatText(String txtStr) {
		short ENTER_ASCII = 13;
		short SPACE_ASCII = 32;
		short TABULATION_ASCII = 9;
		short BEL_ASCII = 7;
		short EMPTY_ASCII = 160;

		// Each match replaces every occurrence of that character in the whole string, so its
		// length changes during the scan and later indexes point into the rewritten text.
		for (int i = 0; i < txtStr.length(); i++) {
			char ch = txtStr.charAt(i);
			int chASCII = ch;

			if(chASCII == BEL_ASCII) txtStr = txtStr.replace(ch + "", "");
			if (chASCII == ENTER_ASCII) { //回车
				txtStr = txtStr.replace(ch + "", "<br/>");
			} else if (chASCII == SPACE_ASCII) { //空格
				txtStr = txtStr.replace(ch + "", "&nbsp;");
			}else if (chASCII == EMPTY_ASCII) { //空格
				txtStr = txtStr.replace(ch + "", "&nbsp;");
			} else if (chASCII == TABULATION_ASCII) { //制表符
				// A tab becomes one ordinary space followed by three non-breaking spaces.
				txtStr = txtStr.replace(ch + "", " \u00A0\u00A0\u00A0");
			}
		}
		return txtStr;
	}
	
	public File file = null;//需要转换的文件
	
	public File htmlFile = null;//转换后的html文件
	
	public String titleName = null;
	
	public static String htmlText = "";


	public FileOutputStream output = null;

	public static String bodyWidth = "650px";
	
	public static String ppt_Width = "750px";
	
	public static String default_body_width = "650px";

	public static String all_body_width = "97%";
	
	public static Map<String, String> parseMap = new HashMap<String, String>();
	
	
}
