/*
 * Tracks one person's part in one poll with three boxed flags: seen, voted and abstained. Each
 * flag may be null as well as true or false, and nothing here stops voted and abstained from both
 * being true.
 */
package com.e3.orm.e3;

/**
 * 投票的参与人
 */
public class PollUser {
	private String fid;
	private String pollId;//投票id
	private String userId;//人员id
	private Boolean isRead;//是否已看
	private Boolean isPolled;//是否已投
	private Boolean isAbstain;//是否弃权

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
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
	public Boolean getIsPolled() {
		return isPolled;
	}
	public void setIsPolled(Boolean isPolled) {
		this.isPolled = isPolled;
	}
	public Boolean getIsAbstain() {
		return isAbstain;
	}
	public void setIsAbstain(Boolean isAbstain) {
		this.isAbstain = isAbstain;
	}
}
