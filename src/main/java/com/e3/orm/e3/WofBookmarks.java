/*
 * Holds one WebOffice bookmark definition (name, description, text and moduleId) as a mutable
 * bean. Its id field is bookmarkId rather than the fid used by most other records here.
 */
package com.e3.orm.e3;

/**
 * WebOffice书签
 */
public class WofBookmarks {
	private String bookmarkId;
	private String bookmarkName;
	private String bookmarkDesc;
	private String bookmarkText;
	private String moduleId;
	/**
	 * Starts as false, so a new instance reads as not deleted, though setIsDel can still store
	 * null.
	 */
	private Boolean isDel = false;

	public String getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public String getBookmarkName() {
		return bookmarkName;
	}

	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}

	public String getBookmarkDesc() {
		return bookmarkDesc;
	}

	public void setBookmarkDesc(String bookmarkDesc) {
		this.bookmarkDesc = bookmarkDesc;
	}

	public String getBookmarkText() {
		return bookmarkText;
	}

	public void setBookmarkText(String bookmarkText) {
		this.bookmarkText = bookmarkText;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
