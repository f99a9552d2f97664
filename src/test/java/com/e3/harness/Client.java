/*
 * Plays a browser's part against the test server: get, post and upload each build a request and
 * pass it to send. A per-instance session cookie, taken from a JSESSIONID Set-Cookie header, goes
 * out with every later request, so one Client is one logged-on session. Each call overwrites
 * status, location and bytes with the latest response, so tests must read them before the next
 * request.
 */
package com.e3.harness;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A browser's part over HTTP: keeps its session cookie, follows no redirects. */
public class Client {

	private final String base;
	/**
	 * Null until a response sets JSESSIONID; then kept as name=value only.
	 */
	private String cookie;
	public int status;
	public String location;

	public Client(String base) {
		this.base = base;
	}

	public String get(String path) throws Exception {
		return send("GET", path, null, null);
	}

	/** POST of form fields given as name, value, name, value … */
	public String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		// Fields come in name/value pairs; an odd count makes fields[i + 1] run past the array. A
		// null value is sent as an empty string.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		return send("POST", path, body.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** POST of a multipart body: one file part named field, then text fields given as name, value … */
	public String upload(String path, String field, String fileName, byte[] data, String... fields) throws Exception {
		String b = "----e3test";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			// Text fields are written raw, not encoded, and come before the file part.
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		// The closing boundary with its trailing "--" ends the body.
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return send("POST", path, out.toByteArray(), "multipart/form-data; boundary=" + b);
	}

	/**
	 * The raw body of the last response, which tests use for binary comparisons.
	 */
	public byte[] bytes;

	private String send(String method, String path, byte[] body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a 3xx status and its Location stay visible to the test.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			OutputStream os = c.getOutputStream();
			os.write(body);
			os.close();
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		String set = c.getHeaderField("Set-Cookie");
		if (set != null && set.startsWith("JSESSIONID=")) {
			// Keeps the part before the first ';', or the whole value when it has no ';'.
			cookie = set.substring(0, set.indexOf(';') > 0 ? set.indexOf(';') : set.length());
		}
		// Bodies of error responses come from the error stream, which may be null, hence the check
		// below.
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		bytes = out.toByteArray();
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return new String(bytes, "UTF-8");
	}
}
