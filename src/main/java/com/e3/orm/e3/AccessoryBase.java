/*
 * Plain bean for one attachment row; each field is a String or a nullable wrapper with a matching
 * getter and setter, and no method checks or converts values.
 */
package com.e3.orm.e3;

/**
 * 附件: the file of an upload, stored under filePath and linked to its record by relateId.
 */
public class AccessoryBase {
	private String fid;
	private String relateId; //关联记录的ID
	private String filePath; //相对存储路径
	private String logicName; //附件逻辑存储名
	private String realName; //附件真实名
	private String suffix;
	/**
	 * Held as text, so any arithmetic on the size needs parsing by the caller.
	 */
	private String fsize;
	/**
	 * Null until set, so unboxing it directly as a boolean throws NullPointerException.
	 */
	private Boolean isDel;
	private String content;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getRelateId() {
		return relateId;
	}
	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getLogicName() {
		return logicName;
	}
	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getFsize() {
		return fsize;
	}
	public void setFsize(String fsize) {
		this.fsize = fsize;
	}
	public Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(Boolean isDel) {
		this.isDel = isDel;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
