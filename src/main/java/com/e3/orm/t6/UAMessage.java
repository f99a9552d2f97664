/*
 * A plain holder of three fields; the accessors keep each field's lowercase first letter after
 * get/set, so JavaBeans lookups see properties cMsgSrc, cMsgTitle and dSend.
 */
package com.e3.orm.t6;

import java.util.Date;

/**
 * T6消息
 */
public class UAMessage {
	private String cMsgSrc;
	private String cMsgTitle;
	private Date dSend;

	public String getcMsgSrc() {
		return cMsgSrc;
	}

	public void setcMsgSrc(String cMsgSrc) {
		this.cMsgSrc = cMsgSrc;
	}

	public String getcMsgTitle() {
		return cMsgTitle;
	}

	public void setcMsgTitle(String cMsgTitle) {
		this.cMsgTitle = cMsgTitle;
	}

	public Date getdSend() {
		return dSend;
	}

	public void setdSend(Date dSend) {
		this.dSend = dSend;
	}
}
