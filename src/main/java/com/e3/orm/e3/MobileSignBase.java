/*
 * Stores one check-in entry made from a phone: who made it, its title and text, check-in and
 * creation times, place, coordinates, ip, imei, the users it is shared with, and two flags. The
 * class only holds values; it neither parses location nor splits shareIds.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 手机签到
 */
public class MobileSignBase {
	private String fid;
	private String title;//标题
	private String signContent;//签到内容
	private String userId;//签到人id
	/**
	 * userName is a copy kept next to userId, not derived from it, so both need setting.
	 */
	private String userName;//签到人
	private Date signDate;//签到日期
	private Date createDate;//创建时间
	private String address;//地址
	/**
	 * The coordinates are a single String, so their format is up to the caller.
	 */
	private String location;//坐标
	private String ip;
	private String imei;
	/**
	 * shareIds and shareNames are two parallel strings with no link enforced, so nothing ensures
	 * that the nth id matches the nth name.
	 */
	private String shareIds;//分享给的人员id
	private String shareNames;
	/**
	 * A Boolean wrapper that starts as null, whereas isDel below is primitive and starts false.
	 */
	private Boolean hasAsscessory;//是否有附件
	private boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSignContent() {
		return signContent;
	}
	public void setSignContent(String signContent) {
		this.signContent = signContent;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Date getSignDate() {
		return signDate;
	}
	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getShareIds() {
		return shareIds;
	}
	public void setShareIds(String shareIds) {
		this.shareIds = shareIds;
	}
	public String getShareNames() {
		return shareNames;
	}
	public void setShareNames(String shareNames) {
		this.shareNames = shareNames;
	}
	public Boolean getHasAsscessory() {
		return hasAsscessory;
	}
	public void setHasAsscessory(Boolean hasAsscessory) {
		this.hasAsscessory = hasAsscessory;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
