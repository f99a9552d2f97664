package com.e3.orm.e3;

/**
 * Bean for one certificate record with twenty private fields, covering its names, state, several
 * date pairs, hint values and the managing unit and user. Each getter returns the stored value and
 * each setter overwrites it. Nothing validates a value or ties related fields together.
 */
public class CertBase {
	private String fid;
	private String certName;
	private String certNo;
	private String certGov;
	private String certType;
	/**
	 * certState and hintCount are Integer, not int, so both start null; arithmetic such as
	 * getHintCount() + 1 throws NullPointerException until hintCount has been set.
	 */
	private Integer certState;
	/**
	 * startDate and endDate, like nextCheckBeginDate and nextCheckEndDate, are independent Date
	 * references, and nothing enforces that a start or begin date comes before its end date.
	 */
	private java.util.Date startDate;
	private java.util.Date endDate;
	private Integer hintCount;
	/**
	 * hintDate and lastHintDate are stored separately, and setting one never updates the other.
	 */
	private java.util.Date hintDate;
	private java.util.Date lastHintDate;
	private java.util.Date nextCheckBeginDate;
	private java.util.Date nextCheckEndDate;
	private String manageUnitId;
	/**
	 * Names are stored beside their ids rather than looked up; calling setManageUnitId alone
	 * leaves manageUnitName unchanged, so the two can drift apart.
	 */
	private String manageUnitName;
	private String manageUserId;
	private String manageUserName;
	/**
	 * hasAsscessory is a boxed Boolean like isDel, so both read null until set.
	 */
	private Boolean hasAsscessory;
	private String certContent;
	private java.lang.Boolean isDel;
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCertName() {
		return certName;
	}
	public void setCertName(String certName) {
		this.certName = certName;
	}
	public String getCertNo() {
		return certNo;
	}
	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}
	public String getCertType() {
		return certType;
	}
	public void setCertType(String certType) {
		this.certType = certType;
	}
	public Integer getCertState() {
		return certState;
	}
	public void setCertState(Integer certState) {
		this.certState = certState;
	}
	public java.util.Date getStartDate() {
		return startDate;
	}
	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
	}
	public java.util.Date getEndDate() {
		return endDate;
	}
	public void setEndDate(java.util.Date endDate) {
		this.endDate = endDate;
	}
	public java.util.Date getHintDate() {
		return hintDate;
	}
	public void setHintDate(java.util.Date hintDate) {
		this.hintDate = hintDate;
	}
	public String getManageUnitId() {
		return manageUnitId;
	}
	public void setManageUnitId(String manageUnitId) {
		this.manageUnitId = manageUnitId;
	}
	public String getManageUnitName() {
		return manageUnitName;
	}
	public void setManageUnitName(String manageUnitName) {
		this.manageUnitName = manageUnitName;
	}
	public String getManageUserId() {
		return manageUserId;
	}
	public void setManageUserId(String manageUserId) {
		this.manageUserId = manageUserId;
	}
	public String getManageUserName() {
		return manageUserName;
	}
	public void setManageUserName(String manageUserName) {
		this.manageUserName = manageUserName;
	}
	public Boolean getHasAsscessory() {
		return hasAsscessory;
	}
	public void setHasAsscessory(Boolean hasAsscessory) {
		this.hasAsscessory = hasAsscessory;
	}
	public String getCertContent() {
		return certContent;
	}
	public void setCertContent(String certContent) {
		this.certContent = certContent;
	}
	public java.lang.Boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(java.lang.Boolean isDel) {
		this.isDel = isDel;
	}
	public String getCertGov() {
		return certGov;
	}
	public void setCertGov(String certGov) {
		this.certGov = certGov;
	}
	public Integer getHintCount() {
		return hintCount;
	}
	public void setHintCount(Integer hintCount) {
		this.hintCount = hintCount;
	}
	public java.util.Date getLastHintDate() {
		return lastHintDate;
	}
	public void setLastHintDate(java.util.Date lastHintDate) {
		this.lastHintDate = lastHintDate;
	}
	public java.util.Date getNextCheckBeginDate() {
		return nextCheckBeginDate;
	}
	public void setNextCheckBeginDate(java.util.Date nextCheckBeginDate) {
		this.nextCheckBeginDate = nextCheckBeginDate;
	}
	public java.util.Date getNextCheckEndDate() {
		return nextCheckEndDate;
	}
	public void setNextCheckEndDate(java.util.Date nextCheckEndDate) {
		this.nextCheckEndDate = nextCheckEndDate;
	}
}
