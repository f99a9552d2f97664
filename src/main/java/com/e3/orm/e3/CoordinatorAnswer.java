/*
 * Stores one reply to a coordination: ids for the coordination, the step, a parent entry and the
 * replying user, plus the reply text and its time. All the ids are plain strings, and the
 * accessors never check or resolve them.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 协同的回复
 */
public class CoordinatorAnswer {
	private String fid;
	private String coordinationid;
	private String stepid;
	/**
	 * answerparentid is just a string. Whatever it points to is never looked up here, so an id
	 * that matches nothing is stored without complaint.
	 */
	private String answerparentid;
	private String answeruser;
	private String answermemo;
	/**
	 * The Date is kept by reference in both directions. A caller that changes the object it passed
	 * in, or the one it got back, also changes answerdate.
	 */
	private Date answerdate;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCoordinationid() {
		return coordinationid;
	}
	public void setCoordinationid(String coordinationid) {
		this.coordinationid = coordinationid;
	}
	public String getStepid() {
		return stepid;
	}
	public void setStepid(String stepid) {
		this.stepid = stepid;
	}
	public String getAnswerparentid() {
		return answerparentid;
	}
	public void setAnswerparentid(String answerparentid) {
		this.answerparentid = answerparentid;
	}
	public String getAnsweruser() {
		return answeruser;
	}
	public void setAnsweruser(String answeruser) {
		this.answeruser = answeruser;
	}
	public String getAnswermemo() {
		return answermemo;
	}
	public void setAnswermemo(String answermemo) {
		this.answermemo = answermemo;
	}
	public Date getAnswerdate() {
		return answerdate;
	}
	public void setAnswerdate(Date answerdate) {
		this.answerdate = answerdate;
	}
}
