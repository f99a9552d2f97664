package com.e3.utils;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 of stored values (passwords, config properties), text in UTF-8.
 */
public class EncodeUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Base64 of the text; null for null. */
	public static String encodeBase64(String text) {
		if (text == null) {
			return null;
		}
		return new String(Base64.encodeBase64(text.getBytes(UTF8)), UTF8);
	}

	/** The text whose Base64 is given; null for null. */
	public static String decodeBase64(String base64) {
		if (base64 == null) {
			return null;
		}
		return new String(Base64.decodeBase64(base64.getBytes(UTF8)), UTF8);
	}
}
