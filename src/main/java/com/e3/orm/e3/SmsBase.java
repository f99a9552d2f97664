/*
 * Holds one outgoing text message: the sender id, target numbers, text, type, send date, and three
 * flags for sent, received and pushed. The flags are primitives, so a new record starts with all
 * three false. Nothing here ties the flags together, so a message can read as received without
 * being marked as sent.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 待发送的短信
 */
public class SmsBase {
	private String fid;
	private String senderid;//发送人id
	/**
	 * All target numbers share this one String; no splitting or format check is done here.
	 */
	private String phoneNumbers;//接收号码
	private String content;//短信内容
	private String messageType;//短信类型
	private Date sendDate;
	private boolean isSend;//是否已发送
	private boolean isReceive;//是否已接收
	private boolean isPush;//是否已推送

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getSenderid() {
		return senderid;
	}
	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}
	public String getPhoneNumbers() {
		return phoneNumbers;
	}
	public void setPhoneNumbers(String phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public Date getSendDate() {
		return sendDate;
	}
	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
	public boolean getIsSend() {
		return isSend;
	}
	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}
	public boolean getIsReceive() {
		return isReceive;
	}
	public void setIsReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}
	public boolean getIsPush() {
		return isPush;
	}
	public void setIsPush(boolean isPush) {
		this.isPush = isPush;
	}
}
