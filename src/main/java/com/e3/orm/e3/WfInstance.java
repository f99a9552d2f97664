/*
 * Holds one workflow instance record as a mutable bean with ten private fields and plain
 * accessors. It implements java.io.Serializable, and every field is a String, Date or Integer (or
 * null), all of which standard Java serialization can write.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程实例
 */
public class WfInstance implements java.io.Serializable {
	private String fid;
	private String fname;
	private String moduleId;
	private String formId;
	private String createrId;
	/**
	 * Stored by reference, so later changes to the passed Date object show through getCreateDate.
	 */
	private Date createDate;
	private String content;
	/**
	 * The whole wfxml text is held as one String, and this class does not parse or check it.
	 */
	private String wfxml;
	/**
	 * fstatus and nodeStatus are separate boxed Integers whose codes are not defined here. Nothing
	 * keeps them consistent with each other, and both start as null.
	 */
	private Integer fstatus;
	private Integer nodeStatus;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWfxml() {
		return wfxml;
	}

	public void setWfxml(String wfxml) {
		this.wfxml = wfxml;
	}

	public Integer getFstatus() {
		return fstatus;
	}

	public void setFstatus(Integer fstatus) {
		this.fstatus = fstatus;
	}

	public Integer getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(Integer nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
}
