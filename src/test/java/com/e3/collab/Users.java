package com.e3.collab;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

/** Users for the collaboration tests, made through the program's HR proxy (which refreshes HrCache), and small checks. */
final class Users {

	private Users() {
	}

	/** A new user in the root unit "0", account = user id, password "000000"; returns the user id. */
	static String create(String name, String mobilePhone) throws Exception {
		return WebApp.newUser(null, name, mobilePhone, false);
	}

	static Client logon(String userId) throws Exception {
		return WebApp.logon(userId, "000000");
	}
}
