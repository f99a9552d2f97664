package com.e3.orm.e3;

/**
 * Bean for one borrow request against an archive, carrying the initor, dates, two rights values
 * and a status in private fields. Its plain getters and setters store and return values unchanged.
 */
public class ArchivesBorrow {
	private String fid;
	private String fname;
	private String content;
	private String initor;
	private java.util.Date createDate;
	private String initorDept;
	/**
	 * archivesId is held as a plain String, and the bean does not resolve it or check it against
	 * any archive.
	 */
	private String archivesId;
	/**
	 * createDate and deadline share the caller's Date objects, and no rule forces deadline to fall
	 * after createDate.
	 */
	private java.util.Date deadline;
	/**
	 * mainbodyRight, attachmentsRight and currentStatus are ints defaulting to 0, so a new, unset
	 * instance reads 0 for all three.
	 */
	private int mainbodyRight;
	private int attachmentsRight;
	private int currentStatus;
	/**
	 * isDel is boxed and starts null.
	 */
	private java.lang.Boolean isDel;
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getInitor() {
		return initor;
	}
	public void setInitor(String initor) {
		this.initor = initor;
	}
	public java.util.Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}
	public String getInitorDept() {
		return initorDept;
	}
	public void setInitorDept(String initorDept) {
		this.initorDept = initorDept;
	}
	public String getArchivesId() {
		return archivesId;
	}
	public void setArchivesId(String archivesId) {
		this.archivesId = archivesId;
	}
	public java.util.Date getDeadline() {
		return deadline;
	}
	public void setDeadline(java.util.Date deadline) {
		this.deadline = deadline;
	}
	public int getMainbodyRight() {
		return mainbodyRight;
	}
	public void setMainbodyRight(int mainbodyRight) {
		this.mainbodyRight = mainbodyRight;
	}
	public int getAttachmentsRight() {
		return attachmentsRight;
	}
	public void setAttachmentsRight(int attachmentsRight) {
		this.attachmentsRight = attachmentsRight;
	}
	public int getCurrentStatus() {
		return currentStatus;
	}
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
}
