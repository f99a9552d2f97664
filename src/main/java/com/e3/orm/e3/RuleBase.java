/*
 * Holds one rule document as a plain data object. Its fields cover identity, issuing user and
 * unit, content, state and type, deploy and validity dates, a draft flag, its catalog and a set of
 * attachments. Each getter and setter reads or writes its field directly, with no ordering or
 * range checks.
 */
package com.e3.orm.e3;

import java.util.Date;
import java.util.Set;

public class RuleBase {

    private String fid;

    private String fname;

    private String issueUserId;

    private String issueUnitId;

    private String ruleContent;

    /**
     * ruleState and ruleType are Integer codes with no constants defined in this class, and either
     * may be null until set.
     */
    private Integer ruleState;

    private Date deployDate;

    /**
     * startDate and endDate are stored independently; nothing here checks that startDate is not
     * after endDate.
     */
    private Date startDate;

    private Date endDate;

    private String ruleNumber;

    private Integer ruleType;
	/**
	 * 制度是否草稿
	 */
	private Boolean isDraft;
	   /** 制度的附件信息*/
    private Set<AccessoryBase> ruleAccessorys;

    /**
     * A plain string id; no catalog object is loaded or checked here.
     */
    private String catalogId;
	
	/**
	 * Boolean wrapper, so the draft flag can be null, neither true nor false, until it is set.
	 */
	public Boolean getIsDraft() {
		return isDraft;
	}

	public void setIsDraft(Boolean isDraft) {
		this.isDraft = isDraft;
	}

	/**
	 * Returns the stored set itself, null until setRuleAccessorys is called; changes made through
	 * it show up in this object.
	 */
	public Set<AccessoryBase> getRuleAccessorys() {
		return ruleAccessorys;
	}
 
	public void setRuleAccessorys(Set<AccessoryBase> ruleAccessorys) {
		this.ruleAccessorys = ruleAccessorys;
	}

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

    public String getIssueUserId() {
        return issueUserId;
    }

    public void setIssueUserId(String issueUserId) {
        this.issueUserId = issueUserId;
    }

    public String getIssueUnitId() {
        return issueUnitId;
    }

    public void setIssueUnitId(String issueUnitId) {
        this.issueUnitId = issueUnitId;
    }

    public String getRuleContent() {
        return ruleContent;
    }

    public void setRuleContent(String ruleContent) {
        this.ruleContent = ruleContent;
    }

    public Integer getRuleState() {
        return ruleState;
    }

    public void setRuleState(Integer ruleState) {
        this.ruleState = ruleState;
    }

    public Date getDeployDate() {
        return deployDate;
    }

    public void setDeployDate(Date deployDate) {
        this.deployDate = deployDate;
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

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
}
