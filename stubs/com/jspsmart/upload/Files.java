/*
 * Stand-in (see SmartUpload): the uploaded file parts of a request, in request order.
 */
package com.jspsmart.upload;

import java.util.ArrayList;
import java.util.List;

public class Files {

	private final List<File> files = new ArrayList<File>();

	void add(File file) {
		files.add(file);
	}

	/** the index-th file part (0-based); IndexOutOfBoundsException when there is none */
	public File getFile(int index) {
		return files.get(index);
	}
}
