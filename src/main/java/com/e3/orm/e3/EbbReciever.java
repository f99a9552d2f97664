/*
 * Records one recipient of a notice: which notice, which user, whether that user has read it and
 * when. The full constructor builds the row in one call, while the empty one leaves every field
 * null so it can be filled setter by setter.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 公告的接收人
 */
public class EbbReciever {
	private String fid;
	private String ebbId;
	private String userId;
	private Boolean hasRead;
	private Date readDate;

	public EbbReciever() {
	}

	/**
	 * Every argument is stored as given. hasRead and readDate are independent, so a true hasRead
	 * with a null readDate is possible unless the caller keeps the two paired.
	 */
	public EbbReciever(String fid, String ebbId, String userId, Boolean hasRead, Date readDate) {
		this.fid = fid;
		this.ebbId = ebbId;
		this.userId = userId;
		this.hasRead = hasRead;
		this.readDate = readDate;
	}

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getEbbId() {
		return ebbId;
	}
	public void setEbbId(String ebbId) {
		this.ebbId = ebbId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Boolean getHasRead() {
		return hasRead;
	}
	public void setHasRead(Boolean hasRead) {
		this.hasRead = hasRead;
	}
	public Date getReadDate() {
		return readDate;
	}
	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}
}
