/*
 * Stand-in (see SmartUpload): one uploaded file part. It is missing when the file input was sent
 * without a file.
 */
package com.jspsmart.upload;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;

public class File {

	private final FileItem item;

	File(FileItem item) {
		this.item = item;
	}

	public boolean isMissing() {
		return item.getName() == null || item.getName().length() == 0;
	}

	public int getSize() {
		return (int) item.getSize();
	}

	/**
	 * writes the content to path; path is taken as a file system path whatever the option (the
	 * callers pass 2 with an absolute path)
	 */
	public void saveAs(String path, int option) throws Exception {
		FileUtils.copyInputStreamToFile(item.getInputStream(), new java.io.File(path));
	}
}
