/*
 * Checks the utility rules other code relies on. CommonUtils must format and parse dates and find
 * week and month bounds, EncodeUtil must Base64 text, and DESCoder must decrypt what it encrypts
 * under a freshly generated key. Each test builds its own inputs and depends on no other test.
 */
package com.e3.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.crypto.KeyGenerator;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

/**
 * Rules the modules rest on: dates of the pages and queries, stored Base64 values, DES-encrypted links.
 */
public class UtilsRulesTest {

	@Test
	public void datesFormatParseAndRanges() throws Exception {
		// Parsing and then formatting with one pattern must give the text back unchanged, here on
		// a leap day, so no field is lost or shifted.
		assertEquals("2024-02-29 13:05:09", CommonUtils.format(
				CommonUtils.string2Date("2024-02-29 13:05:09", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"));
		assertNull(CommonUtils.format(null, "yyyy-MM-dd"));
		// Blank text parses to null instead of throwing. Only non-blank text in another layout
		// throws IllegalArgumentException, as the next step checks.
		assertNull(CommonUtils.string2Date(" ", "yyyy-MM-dd"));
		try {
			CommonUtils.string2Date("2024/02/29", "yyyy-MM-dd");
			fail("text not of the pattern must not parse");
		} catch (IllegalArgumentException expected) {
		}
		// weeks run Monday to Sunday: Sunday 2024-03-03 is in the week of Monday 2024-02-26
		assertEquals("2024-02-26", day(CommonUtils.getFirstDayOfWeek(CommonUtils.string2Date("2024-03-03", "yyyy-MM-dd"))));
		// The inverse of the case above: Monday 2024-02-26 maps forward to Sunday 2024-03-03.
		assertEquals("2024-03-03", day(CommonUtils.getLastDayOfWeek(CommonUtils.string2Date("2024-02-26", "yyyy-MM-dd"))));
		assertEquals("2024-02-01", day(CommonUtils.getFirstDayOfMonth(CommonUtils.string2Date("2024-02-15", "yyyy-MM-dd"))));
		// February 2024 is a leap month and ends on the 29th, while the 2023 case below ends on
		// the 28th.
		assertEquals("2024-02-29", day(CommonUtils.getLastDayOfMonth(CommonUtils.string2Date("2024-02-15", "yyyy-MM-dd"))));
		assertEquals("2023-02-28", day(CommonUtils.getLastDayOfMonth(CommonUtils.string2Date("2023-02-01", "yyyy-MM-dd"))));
	}

	/**
	 * Formats to day precision so the range checks compare dates without the time of day.
	 */
	private static String day(java.util.Date date) {
		return CommonUtils.format(date, "yyyy-MM-dd");
	}

	@Test
	public void base64OfStoredValues() {
		// passwords are stored as the Base64 of their UTF-8 text
		assertEquals("YWRtaW4=", EncodeUtil.encodeBase64("admin"));
		assertEquals("密码 p@ss", EncodeUtil.decodeBase64(EncodeUtil.encodeBase64("密码 p@ss")));
		assertNull(EncodeUtil.decodeBase64(null));
	}

	@Test
	public void desEncryptedLinkRoundTrip() throws Exception {
		// A new random key on each run, so the round trip cannot depend on any fixed key value.
		byte[] key = KeyGenerator.getInstance("DES").generateKey().getEncoded();
		byte[] data = "admin;1700000000000".getBytes("UTF-8");
		// The ciphertext is Base64-encoded as a link carries it. Decoding must give back the exact
		// bytes before decryption restores the data.
		byte[] link = Base64.encodeBase64(DESCoder.encrypt(data, key));
		assertArrayEquals(data, DESCoder.decrypt(Base64.decodeBase64(link), key));
	}
}
