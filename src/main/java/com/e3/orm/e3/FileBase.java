/*
 * Attaches one stored file, with its name and a numeric kind, to another record by refid. Several
 * rows may share one refid, and nothing here limits that.
 */
package com.e3.orm.e3;

/**
 * 关联文件: a file (fileId, of the kind fileType) attached to the record refid.
 */
public class FileBase {
	private String fid;
	private String refid;
	private String fileId;
	private String fileName;
	/**
	 * fileType is a primitive int, so an unset kind reads as 0 rather than null.
	 */
	private int fileType;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getRefid() {
		return refid;
	}
	public void setRefid(String refid) {
		this.refid = refid;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
