/*
 * Holds one saved version of a WebOffice document, metadata plus raw bytes, as a mutable bean
 * whose eleven fields match those of WofDocumentFile one for one. The class neither copies data
 * from a document file nor numbers versions; it only stores what its setters receive.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * WebOffice文档版本
 */
public class WofVersionFile {
	private String fileId;
	private String recordId;
	private String moduleId;
	private String fileName;
	private String fileType;
	/**
	 * A boxed Integer set independently of fileBody, so it may not equal fileBody.length.
	 */
	private Integer fileSize;
	private Date fileDate;
	/**
	 * getFileBody returns the stored array itself, so callers that change it change this version's
	 * content.
	 */
	private byte[] fileBody;
	/**
	 * filePath and fileBody are held side by side, with no rule here on which one is filled.
	 */
	private String filePath;
	private String username;
	private String descript;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	public byte[] getFileBody() {
		return fileBody;
	}

	public void setFileBody(byte[] fileBody) {
		this.fileBody = fileBody;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}
}
