package com.e3.office;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/** Users for the office tests, made through the program's HR proxy (which refreshes HrCache), and small helpers. */
final class Office {

	private Office() {
	}

	/** A new user of the root unit "0" named name, account name, password "000000"; returns the user id. */
	static String user(String name) throws Exception {
		return WebApp.newUser(name, name, null, false);
	}

	static Client logon(String account) throws Exception {
		return WebApp.logon(account, "000000");
	}

	/** A name no other run has used. */
	static String unique(String prefix) {
		return prefix + UUID.randomUUID().toString().substring(0, 8);
	}

	static String uuid() {
		return UUID.randomUUID().toString();
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
