package com.e3.orm.e3;

/**
 * Bean for one step recorded on a borrow request, linked by borrowId, holding the transactor,
 * dates, opinion and a from/to status pair; getters and setters store and return values unchanged.
 */
public class ArchivesBorrowProcess {
	private String fid;
	private String borrowId;
	private String transactor;
	private java.util.Date createDate;
	/**
	 * fromStatus and toStatus both default to 0, so an instance built without them reads as a
	 * 0-to-0 transition, and nothing checks that the two differ.
	 */
	private int fromStatus;
	private int toStatus;
	/**
	 * finishDate may stay null while createDate is set; the bean keeps both Date references
	 * exactly as given.
	 */
	private java.util.Date finishDate;
	private String opinion;
	private java.lang.Boolean isDel;
	public String getBorrowId() {
		return borrowId;
	}
	public void setBorrowId(String borrowId) {
		this.borrowId = borrowId;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getTransactor() {
		return transactor;
	}
	public void setTransactor(String transactor) {
		this.transactor = transactor;
	}
	public java.util.Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(java.util.Date createDate) {
		this.createDate = createDate;
	}
	public int getFromStatus() {
		return fromStatus;
	}
	public void setFromStatus(int fromStatus) {
		this.fromStatus = fromStatus;
	}
	public int getToStatus() {
		return toStatus;
	}
	public void setToStatus(int toStatus) {
		this.toStatus = toStatus;
	}
	public java.util.Date getFinishDate() {
		return finishDate;
	}
	public void setFinishDate(java.util.Date finishDate) {
		this.finishDate = finishDate;
	}
	public String getOpinion() {
		return opinion;
	}
	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}


}
