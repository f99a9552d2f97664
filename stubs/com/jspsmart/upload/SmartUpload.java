/*
 * Stand-in for the multipart upload helper the WebOffice pages used (not part of this source
 * tree). Written from its caller (WebOfficeAction.saveWofDocumentFile, saveTemplateFile):
 * initialize keeps the request, upload parses it with commons-fileupload; every file part
 * becomes a File in getFiles() in request order (a file input left empty gives a missing File),
 * every text part a parameter of getRequest(), decoded in the request's character encoding
 * (UTF-8 when none is set).
 */
package com.jspsmart.upload;


import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload {

	private HttpServletRequest request;
	private final Files files = new Files();
	private final Request parameters = new Request();

	public void initialize(ServletConfig config, HttpServletRequest request,
			HttpServletResponse response) {
		this.request = request;
	}

	public void upload() throws Exception {
		String charset = request.getCharacterEncoding() == null ? "UTF-8"
				: request.getCharacterEncoding();
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		for (FileItem item : upload.parseRequest(request)) {
			if (item.isFormField()) {
				parameters.put(item.getFieldName(), item.getString(charset));
			} else {
				files.add(new File(item));
			}
		}
	}

	public Files getFiles() {
		return files;
	}

	public Request getRequest() {
		return parameters;
	}
}
