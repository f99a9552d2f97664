/*
 * Links a mail, by inMailId, to another mail attached to it. It records that mail's title, its id,
 * which box it came from, and a deleted flag. The full constructor fills every field in one call.
 * The no-argument constructor leaves the strings and affixationType null and isDel false.
 */
package com.e3.orm.e3;

/**
 * 内部邮件的附件关系（把另一封邮件作为附件）
 */
public class InMailAffixation {
	private String fid;
	private String inMailId;//邮件id
	private String affixationTitle;//作为附件的邮件标题
	private String affixationId;//作为附件的收件或发件id
	/**
	 * affixationType is an Integer, so a row built with the empty constructor has no type until it
	 * is set. A switch on getAffixationType() throws NullPointerException while the value is null.
	 */
	private Integer affixationType;//1:发件箱 2:收件箱
	private boolean isDel;

	public InMailAffixation() {
	}

	public InMailAffixation(String fid, String inMailId, String affixationTitle, String affixationId, Integer affixationType, boolean isDel) {
		this.fid = fid;
		this.inMailId = inMailId;
		this.affixationTitle = affixationTitle;
		this.affixationId = affixationId;
		this.affixationType = affixationType;
		this.isDel = isDel;
	}

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getInMailId() {
		return inMailId;
	}
	public void setInMailId(String inMailId) {
		this.inMailId = inMailId;
	}
	public String getAffixationTitle() {
		return affixationTitle;
	}
	public void setAffixationTitle(String affixationTitle) {
		this.affixationTitle = affixationTitle;
	}
	public String getAffixationId() {
		return affixationId;
	}
	public void setAffixationId(String affixationId) {
		this.affixationId = affixationId;
	}
	public Integer getAffixationType() {
		return affixationType;
	}
	public void setAffixationType(Integer affixationType) {
		this.affixationType = affixationType;
	}
	/**
	 * isDel is a primitive boolean exposed through getIsDel and setIsDel, so introspection sees a
	 * property named isDel that defaults to false.
	 */
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
