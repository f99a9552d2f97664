/*
 * Tracks one recipient of a meeting notice in three groups, each a flag plus detail fields:
 * opening (isOpen, openDate), replying (isAgree, answer, answerDate) and forwarding (isReturn,
 * returnUserId, returnMemo).
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 会议通知的接收人
 */
public class MeetSendUsers {
	private String fid;
	private String meetId;//会议id
	private String userId;//接收人id
	private boolean isOpen;//是否已查看
	private Date openDate;//查看时间
	/**
	 * Primitive, so before any reply it already reads false, the same value a refusal would store;
	 * check answerDate or answer for null to tell the two cases apart.
	 */
	private boolean isAgree;//是否同意参加
	private String answer;//回复意见
	private Date answerDate;//回复时间
	/**
	 * The flag and returnUserId are set separately, so a true flag with a null returnUserId is
	 * possible.
	 */
	private boolean isReturn;//是否转发
	private String returnUserId;//转发人id
	private String returnMemo;//转发意见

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
	public boolean getIsOpen() {
		return isOpen;
	}
	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public Date getOpenDate() {
		return openDate;
	}
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}
	public boolean getIsAgree() {
		return isAgree;
	}
	public void setIsAgree(boolean isAgree) {
		this.isAgree = isAgree;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public Date getAnswerDate() {
		return answerDate;
	}
	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}
	public boolean getIsReturn() {
		return isReturn;
	}
	public void setIsReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}
	public String getReturnUserId() {
		return returnUserId;
	}
	public void setReturnUserId(String returnUserId) {
		this.returnUserId = returnUserId;
	}
	public String getReturnMemo() {
		return returnMemo;
	}
	public void setReturnMemo(String returnMemo) {
		this.returnMemo = returnMemo;
	}
}
