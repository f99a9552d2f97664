/*
 * Shared constants for archives: two source markers, two fixed catalog ids and the integer status
 * codes of a borrow request.
 */
package com.e3.model.archives;

public class ArchivesConstant {

	public static final String ARCHIVES_FROM_BASE = "archives";

	public static final String ARCHIVES_FROM_DOCUMENT = "document";

	public static final String ARCHIVES_CATALOG_DOCUMENTSEND = "4364dba3-89ac-402b-9eff-a1e82b62163c";

	public static final String ARCHIVES_CATALOG_DOCUMENTRECEIVE = "166cb954-5aae-4496-91ab-3b882d444646";

	/**
	 * 借阅保存
	 */
	public static final int ARCHIVES_BORROW_SAVED = 0;
	/**
	 * 借阅申请
	 */
	public static final int ARCHIVES_BORROW_PROCESS = 1;

	/**
	 * 借阅批准
	 */
	public static final int ARCHIVES_BORROW_PROCESS_OK = 2;

	/**
	 * 借阅不批准
	 */
	public static final int ARCHIVES_BORROW_PROCESS_FAIL = 3;

	/**
	 * This is the next borrow status code after the saved and processing states.
	 */
	public static final int ARCHIVES_BORROW_RETURN = 4;
}
