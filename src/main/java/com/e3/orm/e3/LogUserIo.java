/*
 * Records one login session of a user: account, ip, start and end times, a client code, an online
 * flag and an exit-reason code.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 用户登录日志
 */
public class LogUserIo {
	private String fid;
	private String userId;//用户id
	private String account;//登录账号
	private String ip;
	private Date inTime;//登录时间
	/**
	 * Starts as null and is never filled by the bean itself, so a record created at login has no
	 * end time until a caller sets one.
	 */
	private Date outTime;//退出时间
	private int ioClient;//登录方式 1:网页
	private boolean ioState;//是否在线
	/**
	 * Like ioClient, a primitive int that starts at 0 and is not range-checked, so 0 is what an
	 * unset reason reads as.
	 */
	private int outReason;//退出原因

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
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public Date getInTime() {
		return inTime;
	}
	public void setInTime(Date inTime) {
		this.inTime = inTime;
	}
	public Date getOutTime() {
		return outTime;
	}
	public void setOutTime(Date outTime) {
		this.outTime = outTime;
	}
	public int getIoClient() {
		return ioClient;
	}
	public void setIoClient(int ioClient) {
		this.ioClient = ioClient;
	}
	public boolean getIoState() {
		return ioState;
	}
	public void setIoState(boolean ioState) {
		this.ioState = ioState;
	}
	public int getOutReason() {
		return outReason;
	}
	public void setOutReason(int outReason) {
		this.outReason = outReason;
	}
}
