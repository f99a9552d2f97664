/*
 * Links one user to one meeting with a type code and a joined flag.
 */
package com.e3.orm.e3;

/**
 * 会议的实际参会人员
 */
public class MeetJoinUsers {
	private String fid;
	private String meetId;//会议id
	private String userId;//人员id
	/**
	 * Primitive int, so an unset record reads 0, which is neither of the codes 1 and 2 named in
	 * its comment.
	 */
	private int ftype;//1:参会 2:缺席
	private boolean isJoined;//是否已参会

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getMeetId() {
		return meetId;
	}
	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getFtype() {
		return ftype;
	}
	public void setFtype(int ftype) {
		this.ftype = ftype;
	}
	public boolean getIsJoined() {
		return isJoined;
	}
	public void setIsJoined(boolean isJoined) {
		this.isJoined = isJoined;
	}
}
