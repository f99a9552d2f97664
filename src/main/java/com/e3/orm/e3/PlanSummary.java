/*
 * Holds one plan summary as a plain data object with direct getters and setters. Unlike the other
 * reference fields, the linked PlanReport is created eagerly, so it is never null unless a caller
 * sets null.
 */
package com.e3.orm.e3;

import java.util.Date;

public class PlanSummary {
    private String fid;

    private String planId;

    private String userId;

    private Boolean hasAsscessory;

    private String summaryContent;

    private Date createDate;

    private Boolean isDel;
    
    /**
     * Created with each instance, so callers can set fields on getPlanReport() right away;
     * setPlanReport replaces this object rather than copying values into it.
     */
    private PlanReport planReport = new PlanReport();
    

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getHasAsscessory() {
        return hasAsscessory;
    }

    public void setHasAsscessory(Boolean hasAsscessory) {
        this.hasAsscessory = hasAsscessory;
    }

    public String getSummaryContent() {
        return summaryContent;
    }

    public void setSummaryContent(String summaryContent) {
        this.summaryContent = summaryContent;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Boolean wrapper, null until set, so callers must handle null before using it as a condition.
     */
    public Boolean getIsDel() {
        return isDel;
    }

    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }

	public PlanReport getPlanReport() {
		return planReport;
	}

	public void setPlanReport(PlanReport planReport) {
		this.planReport = planReport;
	}

	
    
}
