/*
 * Records one person's answer to one poll question, with the poll, user and question ids. For
 * choice questions, optionId holds the chosen option; for the others, content holds the text.
 * Nothing here requires exactly one of the two to be set.
 */
package com.e3.orm.e3;

/**
 * 参与人的回答
 */
public class PollUserAnswer {
	private String fid;
	private String pollId;//投票id
	private String userId;//人员id
	private String itemId;//题目id
	private String optionId;//所选选项id
	private String content;//非选择题的回答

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
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getOptionId() {
		return optionId;
	}
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
