package com.e3.document;

import com.e3.harness.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Example client of the WebOffice message exchange: plays the browser plug-in's part against
 * /weboffice.do?op=webOfficeServer, in the packet format of the stand-in DBstep.iMsgServer2000
 * (status line "MSG <body length> <error>", NAME=value lines, empty line, body).
 */
final class PlugIn {

	private final String base;
	private final String cookie;
	/** the answer of the last exchange: error text, text fields, file body */
	String error;
	Map<String, String> fields = new LinkedHashMap<String, String>();
	byte[] body;

	/** logs on as the user, as the page that hosts the plug-in would be */
	PlugIn(String account, String password) throws Exception {
		base = WebApp.start();
		HttpURLConnection c = open("/logon.do?op=e3logon&account=" + account + "&password=" + password);
		c.getResponseCode();
		String set = c.getHeaderField("Set-Cookie");
		cookie = set.substring(0, set.indexOf(';'));
	}

	/** sends DBSTEP=DBSTEP and the fields (name, value, …) with the body; reads the answer */
	PlugIn send(byte[] data, String... nameValues) throws Exception {
		StringBuilder head = new StringBuilder("DBSTEP=DBSTEP\r\n");
		for (int i = 0; i < nameValues.length; i += 2) {
			head.append(esc(nameValues[i])).append('=').append(esc(nameValues[i + 1])).append("\r\n");
		}
		int size = data == null ? 0 : data.length;
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(("MSG " + size + " \r\n" + head + "\r\n").getBytes("UTF-8"));
		if (data != null) {
			packet.write(data);
		}
		HttpURLConnection c = open("/weboffice.do?op=webOfficeServer&moduleId=document");
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(packet.toByteArray());
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			answer.write(buf, 0, n);
		}
		read(answer.toByteArray());
		return this;
	}

	private void read(byte[] packet) throws Exception {
		String all = new String(packet, "ISO-8859-1");
		int end = all.indexOf("\r\n\r\n");
		String[] lines = new String(packet, 0, end, "UTF-8").split("\r\n");
		String[] status = lines[0].split(" ", 3);
		error = status.length > 2 ? unesc(status[2]) : "";
		fields.clear();
		for (int i = 1; i < lines.length; i++) {
			int eq = lines[i].replace("\\\\", "..").replace("\\=", "..").indexOf('=');
			fields.put(unesc(lines[i].substring(0, eq)), unesc(lines[i].substring(eq + 1)));
		}
		body = new byte[Integer.parseInt(status[1])];
		System.arraycopy(packet, end + 4, body, 0, body.length);
	}

	private HttpURLConnection open(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		return c;
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("=", "\\=");
	}

	private static String unesc(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				b.append(n == 'r' ? '\r' : n == 'n' ? '\n' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
