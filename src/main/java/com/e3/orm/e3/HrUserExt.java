/*
 * Extends a user, linked by userId, with a first-login flag, an image address, two messenger
 * handles and a signature message.
 */
package com.e3.orm.e3;

/**
 * 人员的扩展信息
 */
public class HrUserExt {
	private String fid;
	private String userId;
	/**
	 * isfirst is a primitive boolean, so a fresh bean reports false until setIsfirst(true) is
	 * called. Its getter is named isIsfirst, which bean introspection maps to a property called
	 * isfirst.
	 */
	private boolean isfirst; //首次登录
	private String imageUrl;
	private String msn;
	/**
	 * The field and its accessors use the name QQ. Introspection keeps a name whose first two
	 * letters are capitals unchanged, so getQQ yields a property also named QQ.
	 */
	private String QQ;
	private String signingMessages;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isIsfirst() {
		return isfirst;
	}
	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getMsn() {
		return msn;
	}
	public void setMsn(String msn) {
		this.msn = msn;
	}
	public String getQQ() {
		return QQ;
	}
	public void setQQ(String QQ) {
		this.QQ = QQ;
	}
	public String getSigningMessages() {
		return signingMessages;
	}
	public void setSigningMessages(String signingMessages) {
		this.signingMessages = signingMessages;
	}
}
