/*
 * Holds extra settings for one workflow handler record, with an ownerId String, as a mutable bean
 * of seventeen fields with plain accessors. Most fields come in groups of a Boolean flag followed
 * by its details: restart (isRestart, restartMemo), authorization (isAuthorize, authorize,
 * authorizeUserId), transmit (isTransmit, transmitUserId, transmitMemo, transmitDate) and pass
 * (isPassed, passUserId, passMemo, passDate). Nothing here keeps a flag consistent with its detail
 * fields.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 流程实例处理人附加信息
 */
public class WfInstanceOwnerAddition {
	private String fid;
	private String ownerId;
	/**
	 * isNotify and isAttention are standalone Boolean flags with no detail fields, and both start
	 * as null.
	 */
	private Boolean isNotify;
	private Boolean isAttention;
	private Boolean isRestart;
	private String restartMemo;
	/**
	 * authorize is a String kept alongside the Boolean isAuthorize. This class neither parses it
	 * nor checks it against authorizeUserId.
	 */
	private Boolean isAuthorize;
	private String authorize;
	private String authorizeUserId;
	private Boolean isTransmit;
	private String transmitUserId;
	private String transmitMemo;
	/**
	 * Stored by reference as passed, and setting isTransmit does not fill in this date.
	 */
	private Date transmitDate;
	private Boolean isPassed;
	private String passUserId;
	private String passMemo;
	/**
	 * As with transmitDate, the Date object is shared with the caller rather than copied, and
	 * nothing sets it when isPassed changes.
	 */
	private Date passDate;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public Boolean getIsNotify() {
		return isNotify;
	}

	public void setIsNotify(Boolean isNotify) {
		this.isNotify = isNotify;
	}

	public Boolean getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(Boolean isAttention) {
		this.isAttention = isAttention;
	}

	public Boolean getIsRestart() {
		return isRestart;
	}

	public void setIsRestart(Boolean isRestart) {
		this.isRestart = isRestart;
	}

	public String getRestartMemo() {
		return restartMemo;
	}

	public void setRestartMemo(String restartMemo) {
		this.restartMemo = restartMemo;
	}

	public Boolean getIsAuthorize() {
		return isAuthorize;
	}

	public void setIsAuthorize(Boolean isAuthorize) {
		this.isAuthorize = isAuthorize;
	}

	public String getAuthorize() {
		return authorize;
	}

	public void setAuthorize(String authorize) {
		this.authorize = authorize;
	}

	public String getAuthorizeUserId() {
		return authorizeUserId;
	}

	public void setAuthorizeUserId(String authorizeUserId) {
		this.authorizeUserId = authorizeUserId;
	}

	public Boolean getIsTransmit() {
		return isTransmit;
	}

	public void setIsTransmit(Boolean isTransmit) {
		this.isTransmit = isTransmit;
	}

	public String getTransmitUserId() {
		return transmitUserId;
	}

	public void setTransmitUserId(String transmitUserId) {
		this.transmitUserId = transmitUserId;
	}

	public String getTransmitMemo() {
		return transmitMemo;
	}

	public void setTransmitMemo(String transmitMemo) {
		this.transmitMemo = transmitMemo;
	}

	public Date getTransmitDate() {
		return transmitDate;
	}

	public void setTransmitDate(Date transmitDate) {
		this.transmitDate = transmitDate;
	}

	public Boolean getIsPassed() {
		return isPassed;
	}

	public void setIsPassed(Boolean isPassed) {
		this.isPassed = isPassed;
	}

	public String getPassUserId() {
		return passUserId;
	}

	public void setPassUserId(String passUserId) {
		this.passUserId = passUserId;
	}

	public String getPassMemo() {
		return passMemo;
	}

	public void setPassMemo(String passMemo) {
		this.passMemo = passMemo;
	}

	public Date getPassDate() {
		return passDate;
	}

	public void setPassDate(Date passDate) {
		this.passDate = passDate;
	}
}
