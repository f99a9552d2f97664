/*
 * Describes one step of a coordination, linked to its parent by coordinationid, with a name, a
 * position findex and a finish flag. Nothing here orders the steps or keeps findex unique within
 * one coordination.
 */
package com.e3.orm.e3;

/**
 * 协同事项的步骤
 */
public class CoordinatorStep {
	private String fid;
	private String coordinationid;
	private String fname;
	/**
	 * findex is an Integer rather than an int, so an unset position is null. A comparator that
	 * sorts steps by findex must handle null before unboxing.
	 */
	private Integer findex;
	private Boolean isfinish;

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
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public Integer getFindex() {
		return findex;
	}
	public void setFindex(Integer findex) {
		this.findex = findex;
	}
	public Boolean getIsfinish() {
		return isfinish;
	}
	public void setIsfinish(Boolean isfinish) {
		this.isfinish = isfinish;
	}
}
