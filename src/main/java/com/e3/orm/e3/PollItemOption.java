/*
 * Holds one option of a poll question, linked by pollItemId, with its text and a sequence number.
 * Because findex is boxed, it stays null until set, and any sort on it must handle that.
 */
package com.e3.orm.e3;

/**
 * 投票题目的选项
 */
public class PollItemOption {
	private String fid;
	private String pollItemId;//题目id
	private String fname;//选项
	private Integer findex;//序号

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getPollItemId() {
		return pollItemId;
	}
	public void setPollItemId(String pollItemId) {
		this.pollItemId = pollItemId;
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
}
