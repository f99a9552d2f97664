/*
 * Mutable bean for a bookmark row: its id, the id of the record it belongs to, a bookmark name, a
 * module id and a delete flag, each exposed through plain getters and setters.
 */
package com.e3.orm.e3;

/**
 * 模板书签
 *
 */
public class WofTemplateBookmarks {
	private String bookmarkId;	//id
	private String recordId;	//关联记录id
	private String bookmarkName;//名称
	private String moduleId;	//模块id
	private boolean isDel;		//是否删除
	
	/**
	 * Primitive boolean, false until setIsDel is called.
	 */
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
	
	public String getModuleId() {
		return moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	public String getBookmarkId() {
		return bookmarkId;
	}
	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}
	
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	
	public String getBookmarkName() {
		return bookmarkName;
	}
	public void setBookmarkName(String bookmarkName) {
		this.bookmarkName = bookmarkName;
	}
	
}
