/*
 * Adapts the workflow form proxy to this server's login model. The current user id is read through
 * the server's session manager from the HTTP session, and display names come from the HR cache.
 */
package com.e3.manage.workflow;

import com.e3.E3Server;
import com.e3.model.hr.HrCache;
import com.e3.model.workflow.FlowFormProxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FlowFormExtendProxy extends FlowFormProxy{

	@Override
	public String getCurrentUserId(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// Expects a logged-in session; without one, getSession returns null before getUserId is
		// reached.
		String currentUserId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
		return currentUserId;
	}

	@Override
	public String getCurrentUserName(String userId) {
		String userName = "";
		// Any failure, such as an unknown user id, leaves the empty name.
		try {
			userName = HrCache.getInstance().getUser(userId).getFname();
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return userName;
	}
	
	

}
