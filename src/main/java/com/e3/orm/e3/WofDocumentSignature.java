/*
 * Mutable bean linking a signature mark to a record: ids for the signature, record, mark and
 * module, plus the mark name, user name, host name, a timestamp and a delete flag, all through
 * plain getters and setters.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 文档签章
 *
 */
public class WofDocumentSignature {
	private String signatureId;	
	private String recordId;	
	private String markName;
	private String username; 
	private Date dateTime;
	private String hostName;
	private String markGuid;
	private String moduleId;
	private boolean isDel;
	/**
	 * Primitive boolean, so a new instance reads false until setIsDel is called.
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
	public String getSignatureId() {
		return signatureId;
	}
	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}	
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}	
	public String getMarkName() {
		return markName;
	}
	public void setMarkName(String markName) {
		this.markName = markName;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Stores and returns the same Date object that was passed in, so changing that object
	 * afterwards changes this record's timestamp.
	 */
	public Date getDateTime() {
		return dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getMarkGuid() {
		return markGuid;
	}
	public void setMarkGuid(String markGuid) {
		this.markGuid = markGuid;
	}
	
}
