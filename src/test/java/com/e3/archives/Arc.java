package com.e3.archives;

import static org.junit.Assert.assertEquals;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

/** Users and small look-ups for the archives, rules and certificates tests. */
final class Arc {

	private Arc() {
	}

	/** A new person in the company with the account name (password 000000), through the HR screen; its id. */
	static String user(Client admin, String name) throws Exception {
		String fid = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", admin.get("/hr.do?op=newUser&unitId=0"));
		assertEquals("success", admin.post("/hr.do?op=saveUser", "fid", fid, "unitId", "0", "userName", name, "userNo", name,
				"account", name, "startDate", "2024-01-02", "groupIds", ""));
		return fid;
	}

	static Client logon(String account) throws Exception {
		return WebApp.logon(account, "000000");
	}
}
