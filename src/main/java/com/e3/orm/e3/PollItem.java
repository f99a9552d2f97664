/*
 * Holds one question of a poll, linked by pollId, with its text, a type code and a sequence
 * number. Its options are separate records that point back to it by id.
 */
package com.e3.orm.e3;

/**
 * 投票的题目
 */
public class PollItem {
	private String fid;
	private String pollId;//投票id
	private String fname;//题目
	/**
	 * The type is boxed and nullable; no other codes are named here.
	 */
	private Integer ftype;//题目类型，1:非选择题
	private Integer findex;//序号

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getPollId() {
		return pollId;
	}
	public void setPollId(String pollId) {
		this.pollId = pollId;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public Integer getFtype() {
		return ftype;
	}
	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}
	public Integer getFindex() {
		return findex;
	}
	public void setFindex(Integer findex) {
		this.findex = findex;
	}
}
