/*
 * Holds one per-recipient inbox row of an internal mail as a mutable bean, where each private
 * field has a matching get/set pair and no method validates, derives or links values. The flags
 * are primitive booleans, so a new instance reads false for every one of them until set. The
 * InMailBase object reference sits beside the plain mailId string, and nothing keeps the two in
 * step.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 内部邮件收件箱（每个收件人一条）
 */
public class InMailInVolver {
	private String fid;
	private String mailId;//邮件id
	private String userId;//发件人id
	private String recieverId;//收件人id
	private Date recieveDate;//收件时间
	/**
	 * Primitive, so a never-set record cannot be told apart from one explicitly marked false; both
	 * read as false.
	 */
	private boolean hasRead;
	private boolean hasAnswer;//是否已回复
	private boolean hasReSend;//是否已转发
	private boolean isStar;//是否星标
	private boolean isDel;//是否在回收站
	private boolean isRealDel;//是否彻底删除
	private boolean isac;//是否单独发送
	private String sourceId;//源邮件id
	private String inMailOutVolverId;//对应的发件箱id
	/**
	 * Set independently of mailId. The setter stores whatever reference it receives, including
	 * null, so code that reads both must not assume they match.
	 */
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
	public String getRecieverId() {
		return recieverId;
	}
	public void setRecieverId(String recieverId) {
		this.recieverId = recieverId;
	}
	public Date getRecieveDate() {
		return recieveDate;
	}
	public void setRecieveDate(Date recieveDate) {
		this.recieveDate = recieveDate;
	}
	public boolean getHasRead() {
		return hasRead;
	}
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	public boolean getHasAnswer() {
		return hasAnswer;
	}
	public void setHasAnswer(boolean hasAnswer) {
		this.hasAnswer = hasAnswer;
	}
	public boolean getHasReSend() {
		return hasReSend;
	}
	public void setHasReSend(boolean hasReSend) {
		this.hasReSend = hasReSend;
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
	public boolean getIsac() {
		return isac;
	}
	public void setIsac(boolean isac) {
		this.isac = isac;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getInMailOutVolverId() {
		return inMailOutVolverId;
	}
	public void setInMailOutVolverId(String inMailOutVolverId) {
		this.inMailOutVolverId = inMailOutVolverId;
	}
	public InMailBase getInMailBase() {
		return inMailBase;
	}
	public void setInMailBase(InMailBase inMailBase) {
		this.inMailBase = inMailBase;
	}
}
