/*
 * Holds one received mail of an outside mailbox account as a bean: addresses, title, body text,
 * receive time and status flags, with no logic in the accessors.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 外部邮件收件箱
 */
public class MailInbox {
	private String fid;
	private String userid;
	private String mailaccount;//邮箱账号
	private String frommail;//发件人地址
	private String mailtitle;
	private String mailcontent;
	private Date receivedate;
	/**
	 * An Integer rather than a boolean so it can be summed; for example, three records holding 1,
	 * 0 and 1 add up to 2 read mails. A null here makes a plain Java sum throw when it unboxes.
	 */
	private Integer isread;//1:已读（按账号求和即已读数）
	/**
	 * These three flags are primitive, so a new record reads as not deleted, not starred and not
	 * fully removed.
	 */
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
	public String getFrommail() {
		return frommail;
	}
	public void setFrommail(String frommail) {
		this.frommail = frommail;
	}
	public String getMailtitle() {
		return mailtitle;
	}
	public void setMailtitle(String mailtitle) {
		this.mailtitle = mailtitle;
	}
	public String getMailcontent() {
		return mailcontent;
	}
	public void setMailcontent(String mailcontent) {
		this.mailcontent = mailcontent;
	}
	public Date getReceivedate() {
		return receivedate;
	}
	public void setReceivedate(Date receivedate) {
		this.receivedate = receivedate;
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
