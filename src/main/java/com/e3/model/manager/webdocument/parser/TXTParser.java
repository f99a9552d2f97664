/*
 * Turns a plain text file into an HTML preview. It guesses the file's charset, reads all the
 * bytes, decodes and HTML-escapes them inside a pre block, and hands the result to wrapHtml. Two
 * input streams are opened on the same file because charset detection consumes the first one.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.lang.StringEscapeUtils;

public class TXTParser extends Parser{

	public TXTParser(File file,File htmlFile,String titleName) throws FileNotFoundException {
		super(file ,htmlFile,titleName);
	}

	@Override
	public void writeHtml() throws Exception {
		// Resets the shared static width, which another parser may have changed.
		bodyWidth = default_body_width;
		
		String htmlOutput = null;
		FileInputStream streamLengthHelper = null;
		FileInputStream inputStream = null;
		try {
			CharsetDetector charDetector = new CharsetDetector();
			streamLengthHelper = new FileInputStream(file);
			inputStream = new FileInputStream(file);
			String encoding = "utf-8";
			
			// the last detected charset wins
			String[] charsetNames = charDetector.detectChineseCharset(streamLengthHelper);
			for (String string : charsetNames) {
				encoding = string;
			}
			// A windows-1252 guess is decoded as UTF-16LE instead; utf-8 remains only when the
			// detector returns no names.
			if (encoding.equals("windows-1252")) {
				encoding = "UTF-16LE";
			}
			streamLengthHelper.close();
			
			// The buffer is sized by available(), and the read loop below stops once that many
			// bytes have arrived.
			int len = inputStream.available();
			byte[] buf = new byte[len];
			StringBuffer txtBuffer = new StringBuffer();
			
			String txtStr = null;
			txtBuffer.append("<pre style='line-height: 25px;text-align: left;zoom: 1;width: 100%;word-wrap: break-word;'>");
			
			int off = 0;
			int n = 0;
			while (off < len && (n = inputStream.read(buf, off, len - off)) > 0) off += n;
			// For an empty file the loop never runs and n stays 0, so this branch still runs and
			// produces an empty pre block.
			if (off > 0 || -1 != n) {
				txtStr = new String(buf, 0, off, encoding);
				if(txtStr.length() > 0 && txtStr.charAt(0) == 65279) txtStr = txtStr.substring(1);//去掉utf-8的bom
				txtBuffer.append(StringEscapeUtils.escapeHtml(txtStr));
			}
			txtBuffer.append("</pre>");	
			htmlOutput = txtBuffer.toString();
			inputStream.close();
			
			wrapHtml(htmlOutput);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(inputStream!=null) inputStream.close();
			if(streamLengthHelper!=null) streamLengthHelper.close();
			// destory runs after wrapHtml has already closed output, and also closes it when
			// reading failed before wrapHtml was reached.
			destory();
		}
	}
	
	
}
