/*
 * Holds one meeting: topic, room, host, attendee ids, start and end times, who proposed it and
 * when, content, a type code, a deleted flag, a report flag, and three lists for send records,
 * accessories and files. The primitive fields default to false or 0, and the three lists start
 * null, so callers must set a list before adding to it.
 */
package com.e3.orm.e3;

import java.util.Date;
import java.util.List;

public class MeetBase {
	private String fid;
	private String fname;//会议主题
	private String roomId;//会议室id
	private String masterId;//主持人id
	/**
	 * A single string rather than a list; this class does not fix how several ids are laid out
	 * inside it.
	 */
	private String userIds;//与会人员id
	private Date startDate;//会议开始时间
	private Date endDate;//会议结束时间
	private boolean hasAccessory;//是否有附件
	private boolean hasOtherFile;//是否有在线资料
	private String buildUserId;//提议人
	private Date buildDate;//提议时间
	private String memo;//会议内容
	/**
	 * An unset ftype reads 0, which is none of the three codes listed in the trailing comment.
	 */
	private int ftype; //1:提议 2:通过  3:不通过
	private boolean isDel;//是否已删除

	private List<MeetSendUsers> meetsendUsers;
	/**
	 * Raw List with no element type, so readers must cast its entries.
	 */
	private List meetAccessorySet;

	private List<FileBase> fileSet;

	private boolean hasReport;
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	public String getUserIds() {
		return userIds;
	}
	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public boolean isHasAccessory() {
		return hasAccessory;
	}
	public void setHasAccessory(boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}
	public boolean isHasOtherFile() {
		return hasOtherFile;
	}
	public void setHasOtherFile(boolean hasOtherFile) {
		this.hasOtherFile = hasOtherFile;
	}
	public String getBuildUserId() {
		return buildUserId;
	}
	public void setBuildUserId(String buildUserId) {
		this.buildUserId = buildUserId;
	}
	public Date getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getFtype() {
		return ftype;
	}
	public void setFtype(int ftype) {
		this.ftype = ftype;
	}
	/**
	 * The boolean getter uses the get prefix rather than is, so bean tools find the property isDel
	 * through getIsDel and setIsDel.
	 */
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
	public boolean isHasReport() {
		return hasReport;
	}
	public void setHasReport(boolean hasReport) {
		this.hasReport = hasReport;
	}
	public List<MeetSendUsers> getMeetsendUsers() {
		return meetsendUsers;
	}
	public void setMeetsendUsers(List<MeetSendUsers> meetsendUsers) {
		this.meetsendUsers = meetsendUsers;
	}
	public List getMeetAccessorySet() {
		return meetAccessorySet;
	}
	public void setMeetAccessorySet(List meetAccessorySet) {
		this.meetAccessorySet = meetAccessorySet;
	}
	/**
	 * Returns the stored list itself, so changes made through it alter this meeting's file list.
	 */
	public List<FileBase> getFileSet() {
		return fileSet;
	}
	public void setFileSet(List<FileBase> fileSet) {
		this.fileSet = fileSet;
	}


}
