/*
 * Sorts a user's unread received mails by recieveDate, newest first, and fetches them through
 * InMailProxy.
 */
package com.e3.mobile.inmail;

import com.e3.model.inmail.InMailProxy;
import com.e3.pubsub.Sort;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 手机端内部邮件.
 */
public class MobInmailProxy {

	/**
	 * All unread mails received by the user, newest first.
	 */
	public List getInMailNotReadInVolver(String userId, HttpServletRequest request) throws Exception {
		Sort sort = new Sort(request);
		sort.setSortName("recieveDate");
		sort.setSortType("desc");
		// A start of 0 and a row count of Integer.MAX_VALUE ask for every match rather than one
		// page.
		return new InMailProxy().getInMailNotReadInVolver(userId, null, null, null, sort, 0, Integer.MAX_VALUE);
	}
}
