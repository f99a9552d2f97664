/*
 * Models one sender-side record of an internal mail as a mutable bean of private fields with
 * paired accessors and no logic. Its four flags are primitive booleans that default to false,
 * while parentId and sourceId are plain strings that may be null. The InMailBase reference is
 * stored apart from mailId, with no check that they agree.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 内部邮件发件箱
 */
public class InMailOutVolver {
	private String fid;
	private String mailId;//邮件id
	private String userId;//发件人id
	private Date sendDate;//发送时间
	private boolean hasRead;
	private boolean isStar;
	private boolean isDel;
	private boolean isRealDel;
	/**
	 * A plain id with no type tag, so callers must know from context which kind of record it
	 * refers to; null is allowed.
	 */
	private String parentId;//回复或转发的上级收件/发件id
	private String sourceId;//源邮件id
	private InMailBase inMailBase;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getMailId() {
		return mailId;
	}
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Date getSendDate() {
		return sendDate;
	}
	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
	public boolean getHasRead() {
		return hasRead;
	}
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	public boolean getIsStar() {
		return isStar;
	}
	public void setIsStar(boolean isStar) {
		this.isStar = isStar;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
	public boolean getIsRealDel() {
		return isRealDel;
	}
	public void setIsRealDel(boolean isRealDel) {
		this.isRealDel = isRealDel;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public InMailBase getInMailBase() {
		return inMailBase;
	}
	public void setInMailBase(InMailBase inMailBase) {
		this.inMailBase = inMailBase;
	}
}
