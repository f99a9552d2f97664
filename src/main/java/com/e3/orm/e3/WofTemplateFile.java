/*
 * Holds one WebOffice template file, its metadata and raw bytes in fileBody, as a mutable bean of
 * eleven fields with plain accessors. Compared with the document file bean, it has templateId in
 * place of fileId, no filePath, and an isDel flag that defaults to false.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * WebOffice模板
 */
public class WofTemplateFile {
	private String templateId;
	private String recordId;
	private String moduleId;
	private String fileName;
	private String fileType;
	/**
	 * Not computed from fileBody, so the two can disagree if set separately.
	 */
	private Integer fileSize;
	private Date fileDate;
	/**
	 * The array is stored and returned by reference, not copied, so the caller and this object
	 * share the same bytes.
	 */
	private byte[] fileBody;
	private String username;
	private String descript;
	/**
	 * Starts as false, so new templates read as not deleted; an explicit setIsDel(null) overrides
	 * that.
	 */
	private Boolean isDel = false;

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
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

	public Boolean getIsDel() {
		return isDel;
	}

	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
}
