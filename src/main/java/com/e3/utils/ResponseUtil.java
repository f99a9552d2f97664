package com.e3.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLConnection;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Answers of the actions that write their response themselves (text, JSON, HTML pieces, files), in
 * UTF-8.
 */
public class ResponseUtil {

	private static final Log log = LogFactory.getLog(ResponseUtil.class);

	public static final String SUCCESS = "success";

	public static final String FAILED = "failed";

	/** Writes the text (nothing for null) as the answer. */
	public static void write(HttpServletResponse response, String text) {
		try {
			response.setContentType("text/html;charset=UTF-8");
			PrintWriter out = response.getWriter();
			if (text != null) {
				out.write(text);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/** Answers "success". */
	public static void writeSuccess(HttpServletResponse response) {
		write(response, SUCCESS);
	}

	/** Answers "failed". */
	public static void writeFailed(HttpServletResponse response) {
		write(response, FAILED);
	}

	/** Sends the file as an attachment named fileName. */
	public static void downloadFile(HttpServletResponse response, File file, String fileName) throws IOException {
		sendFile(response, file, "application/octet-stream", "attachment", fileName);
	}

	/** Sends the file to be shown in the browser (type from its name), named fileName. */
	public static void previewFile(HttpServletResponse response, File file, String fileName) throws IOException {
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		} else if (type.startsWith("text/")) {
			type = type + ";charset=UTF-8";
		}
		sendFile(response, file, type, "inline", fileName);
	}

	private static void sendFile(HttpServletResponse response, File file, String contentType, String disposition,
			String fileName) throws IOException {
		response.reset();
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", disposition + "; filename=\""
				+ new String(fileName.getBytes("UTF-8"), "ISO8859-1") + "\"");
		response.setHeader("Content-Length", String.valueOf(file.length()));
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = response.getOutputStream();
			IOUtils.copy(in, out);
			out.flush();
		} finally {
			in.close();
		}
	}
}
