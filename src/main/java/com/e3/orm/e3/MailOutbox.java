/*
 * Holds one outgoing mail of an outside mailbox account, covering both drafts and sent mails
 * through isdraft, sendflag, savedate and senddate.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 外部邮件发件箱
 */
public class MailOutbox {
	private String fid;
	private String userid;
	private String mailaccount;
	private String mailtitle;
	private Date savedate;
	/**
	 * Separate from savedate, so a mail saved and later sent keeps both times; senddate stays null
	 * until set.
	 */
	private Date senddate;
	/**
	 * isdraft and sendflag are separate fields with nothing tying them together, so a record can
	 * hold isdraft true and sendflag 1 at once, and callers must keep them consistent.
	 */
	private boolean isdraft;
	/**
	 * An Integer that starts as null, so comparing it with 1 by unboxing throws
	 * NullPointerException on a record never given a value.
	 */
	private Integer sendflag;//1:已发送
	private Integer isread;
	private boolean isdel;
	private boolean isstar;
	private boolean isrealdel;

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
	public String getMailaccount() {
		return mailaccount;
	}
	public void setMailaccount(String mailaccount) {
		this.mailaccount = mailaccount;
	}
	public String getMailtitle() {
		return mailtitle;
	}
	public void setMailtitle(String mailtitle) {
		this.mailtitle = mailtitle;
	}
	public Date getSavedate() {
		return savedate;
	}
	public void setSavedate(Date savedate) {
		this.savedate = savedate;
	}
	public Date getSenddate() {
		return senddate;
	}
	public void setSenddate(Date senddate) {
		this.senddate = senddate;
	}
	public boolean getIsdraft() {
		return isdraft;
	}
	public void setIsdraft(boolean isdraft) {
		this.isdraft = isdraft;
	}
	public Integer getSendflag() {
		return sendflag;
	}
	public void setSendflag(Integer sendflag) {
		this.sendflag = sendflag;
	}
	public Integer getIsread() {
		return isread;
	}
	public void setIsread(Integer isread) {
		this.isread = isread;
	}
	public boolean getIsdel() {
		return isdel;
	}
	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}
	public boolean getIsstar() {
		return isstar;
	}
	public void setIsstar(boolean isstar) {
		this.isstar = isstar;
	}
	public boolean getIsrealdel() {
		return isrealdel;
	}
	public void setIsrealdel(boolean isrealdel) {
		this.isrealdel = isrealdel;
	}
}
