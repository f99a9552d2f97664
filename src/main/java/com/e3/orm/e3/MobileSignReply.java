/*
 * Holds one reply to a check-in, tied to it by the signfid id string, with the author's id and
 * name, the text, the time and an attachment flag.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 手机签到的回复
 */
public class MobileSignReply {
	private String fid;
	private String signfid;//签到id
	private String content;
	private String userId;
	private String userName;
	private Date createDate;
	/**
	 * Primitive here, while the check-in bean uses a Boolean for its flag of the same name, so
	 * this one reads false when unset rather than null.
	 */
	private boolean hasAsscessory;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getSignfid() {
		return signfid;
	}
	public void setSignfid(String signfid) {
		this.signfid = signfid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public boolean getHasAsscessory() {
		return hasAsscessory;
	}
	public void setHasAsscessory(boolean hasAsscessory) {
		this.hasAsscessory = hasAsscessory;
	}
}
