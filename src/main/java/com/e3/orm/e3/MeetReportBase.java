/*
 * Holds one meeting report as a plain data object: scalar fields for the report itself and four
 * lists of related child objects. Each list is read and replaced only through its getter and
 * setter. No method validates, copies or derives anything, so every value comes back exactly as it
 * was set. Primitive fields start at false or 0, and reference fields stay null until a setter
 * runs.
 */
package com.e3.orm.e3;

import java.util.Date;
import java.util.List;

public class MeetReportBase {
	//id
	private String fid;
		
	//会议id
	private String meetId;
	

	private String userId;
	
	//上报时间
	private Date sendDate;
	
	//上报内容
	private String content;
	
	/**
	 * Primitive flag, false by default; nothing here keeps it in step with whether
	 * meetAccessorySet is empty.
	 */
	private boolean hasAccessory;
	
	/**
	 * Like hasAccessory, this flag is set on its own; fileSet can hold files while it stays false.
	 */
	private boolean hasFile;
	//报告类型 0 流水 1提纲 2 附件
	private int ftype;
	
	private boolean isdel;
	//评阅人
	private String apprUserIds;
	
	private List<AccessoryBase> meetAccessorySet;
	
	private List<MeetReportSendUsers> meetReportsendUsers;
	
	private List<MeetReportTask> meetTasks;
	
	private List<FileBase> fileSet;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getMeetId() {
		return meetId;
	}

	public void setMeetId(String meetId) {
		this.meetId = meetId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isHasAccessory() {
		return hasAccessory;
	}

	public void setHasAccessory(boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}

	public boolean isHasFile() {
		return hasFile;
	}

	public void setHasFile(boolean hasFile) {
		this.hasFile = hasFile;
	}

	public int getFtype() {
		return ftype;
	}

	public void setFtype(int ftype) {
		this.ftype = ftype;
	}

	/**
	 * Returns the primitive isdel with a get prefix, not the is prefix the other boolean getters
	 * use.
	 */
	public boolean getIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	public String getApprUserIds() {
		return apprUserIds;
	}

	public void setApprUserIds(String apprUserIds) {
		this.apprUserIds = apprUserIds;
	}
	
	private String meetName;

	public String getMeetName() {
		return meetName;
	}

	public void setMeetName(String meetName) {
		this.meetName = meetName;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object; it
	 * is null until setMeetAccessorySet is called.
	 */
	public List<AccessoryBase> getMeetAccessorySet() {
		return meetAccessorySet;
	}

	public void setMeetAccessorySet(List<AccessoryBase> meetAccessorySet) {
		this.meetAccessorySet = meetAccessorySet;
	}

	public List<MeetReportSendUsers> getMeetReportsendUsers() {
		return meetReportsendUsers;
	}

	public void setMeetReportsendUsers(List<MeetReportSendUsers> meetReportsendUsers) {
		this.meetReportsendUsers = meetReportsendUsers;
	}

	public List<MeetReportTask> getMeetTasks() {
		return meetTasks;
	}

	public void setMeetTasks(List<MeetReportTask> meetTasks) {
		this.meetTasks = meetTasks;
	}

	public List<FileBase> getFileSet() {
		return fileSet;
	}

	public void setFileSet(List<FileBase> fileSet) {
		this.fileSet = fileSet;
	}

}
