/*
 * Stand-in for a message of the separate mail module (not part of this source tree): the members
 * T6Register uses. Only reached after a dongle was read (see T6Dog).
 */
package com.e3mail.model.mail.smtp;

import java.util.ArrayList;
import java.util.List;

public class SendMailMessage {

	private String form;

	private List<String> to = new ArrayList<String>();

	private String subject;

	private String body;

	private int priority;

	/** the sender address ("from") */
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public List<String> getTo() {
		return to;
	}

	public void setTo(List<String> to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** HTML text */
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** 1 is the highest */
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
