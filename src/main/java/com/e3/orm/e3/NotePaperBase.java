/*
 * Carries one note from a sender to a receiver: the ids of both sides, the sender's name, the
 * text, the note time, the build time, and read and attachment flags. The getters and setters only
 * copy fields, with no checks and no defaults beyond Java's own.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 便签
 */
public class NotePaperBase {
	private String fid;
	private String senderId;//发送人id
	private String senderName;
	private String receiverId;//接收人id
	private String fmemo;//内容
	private Date noteDate;//便签时间
	private Date buildDate;//建立时间
	/**
	 * This flag is primitive, so a new note reads as unread (false) until it is set.
	 */
	private boolean hasRead;
	/**
	 * Unlike hasRead, this flag is boxed, so it can be null when unknown; a caller that unboxes a
	 * null value gets a NullPointerException.
	 */
	private Boolean hasAccessory;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	public String getFmemo() {
		return fmemo;
	}
	public void setFmemo(String fmemo) {
		this.fmemo = fmemo;
	}
	public Date getNoteDate() {
		return noteDate;
	}
	public void setNoteDate(Date noteDate) {
		this.noteDate = noteDate;
	}
	public Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}
	public boolean getHasRead() {
		return hasRead;
	}
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	public Boolean getHasAccessory() {
		return hasAccessory;
	}
	public void setHasAccessory(Boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}
}
