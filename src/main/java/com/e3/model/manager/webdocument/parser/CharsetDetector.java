package com.e3.model.manager.webdocument.parser;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * 文本文件编码探测，交给 juniversalchardet
 *
 */
public class CharsetDetector {

	/**
	 * Reads the stream and returns the detected charset in lower case (for example "gb18030",
	 * "utf-8", "windows-1252"), or an empty array when nothing is detected or Java cannot decode
	 * the detected charset.
	 */
	public String[] detectChineseCharset(InputStream in) throws Exception {
		String charset = UniversalDetector.detectCharset(in);
		if (charset == null || !Charset.isSupported(charset)) {
			return new String[0];
		}
		return new String[] { charset.toLowerCase() };
	}
}
