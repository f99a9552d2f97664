/*
 * Plain bean for one stored notice, addressed by user ids and linked to its source record by
 * relativeId and messagetype.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 提醒: a notice to userid from senderid about the record relativeId; messagetype names the module.
 */
public class AttentionBase {
	private String fid;
	/**
	 * Lower-case userid and senderid are the actual property names, so mappings and views must use
	 * them as spelled.
	 */
	private String userid;
	private String senderid;
	private String title;
	private String content;
	private String memo;
	/**
	 * Held as given; nothing here builds or checks it.
	 */
	private String url;
	private String messagetype;
	private String relativeId;
	/**
	 * Null until set; the bean sets no send time itself.
	 */
	private Date senddate;
	/**
	 * Nullable Boolean, so callers must handle null before unboxing.
	 */
	private Boolean isSendSms;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getSenderid() {
		return senderid;
	}
	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMessagetype() {
		return messagetype;
	}
	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}
	public String getRelativeId() {
		return relativeId;
	}
	public void setRelativeId(String relativeId) {
		this.relativeId = relativeId;
	}
	public Date getSenddate() {
		return senddate;
	}
	public void setSenddate(Date senddate) {
		this.senddate = senddate;
	}
	public Boolean getIsSendSms() {
		return isSendSms;
	}
	public void setIsSendSms(Boolean isSendSms) {
		this.isSendSms = isSendSms;
	}
}
