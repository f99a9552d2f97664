package com.e3.model.manager.webdocument.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * 文本文件编码探测，交给 juniversalchardet
 *
 */
public class CharsetDetector {

	/**
	 * Reads the stream and returns the detected charset in lower case when it is one of Chinese
	 * text (utf-8, utf-16, the gb18030 / gbk / gb2312 family, big5, or windows-1252, which
	 * TXTParser maps itself); any other guess (short GBK text is guessed as ISO-8859-5, KOI8-R or
	 * TIS-620) gives "gb18030" when the bytes are not valid UTF-8, else an empty array.
	 */
	public String[] detectChineseCharset(InputStream in) throws Exception {
		byte[] data = IOUtils.toByteArray(in);
		String charset = UniversalDetector.detectCharset(new ByteArrayInputStream(data));
		if (charset != null && Charset.isSupported(charset)
				&& charset.toLowerCase().matches("utf-8|utf-16(be|le)?|gb18030|gbk|gb2312|big5|windows-1252")) {
			return new String[] { charset.toLowerCase() };
		}
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data));
			return new String[0];
		} catch (CharacterCodingException e) {
			return new String[] { "gb18030" };
		}
	}
}
