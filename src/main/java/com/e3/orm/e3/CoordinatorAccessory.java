/*
 * Carries one reference row that ties a file to a coordination and to one of its steps. It also
 * records who made the reference, a note and when it was made. Each field is set and read on its
 * own through its accessors, so nothing here keeps coordinationid, stepid and fileid consistent
 * with one another.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 协同的引用: a file (fileid, of the kind filetype) referred to in a step of a coordination.
 */
public class CoordinatorAccessory {
	private String fid;
	private String coordinationid;
	private String stepid;
	private String fileid;
	private String filetype;
	private String referid;
	private String refermemo;
	/**
	 * The setter keeps the caller's Date object itself, and the getter hands that same object
	 * back. Mutating either object afterwards changes this record's referdate as well.
	 */
	private Date referdate;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCoordinationid() {
		return coordinationid;
	}
	public void setCoordinationid(String coordinationid) {
		this.coordinationid = coordinationid;
	}
	public String getStepid() {
		return stepid;
	}
	public void setStepid(String stepid) {
		this.stepid = stepid;
	}
	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getReferid() {
		return referid;
	}
	public void setReferid(String referid) {
		this.referid = referid;
	}
	public String getRefermemo() {
		return refermemo;
	}
	public void setRefermemo(String refermemo) {
		this.refermemo = refermemo;
	}
	public Date getReferdate() {
		return referdate;
	}
	public void setReferdate(Date referdate) {
		this.referdate = referdate;
	}
}
