package com.e3.collab;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users for the collaboration tests, made through the program's HR proxy (which refreshes HrCache), and small checks. */
final class Users {

	private Users() {
	}

	/** A new user in the root unit "0", account = user id, password "000000"; returns the user id. */
	static String create(String name, String mobilePhone) throws Exception {
		return WebApp.newUser(null, name, mobilePhone);
	}

	static Client logon(String userId) throws Exception {
		return WebApp.logon(userId, "000000");
	}

	/** The first group of the pattern in the text (fails the test if it is not there). */
	static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new AssertionError("no " + regex + " in " + text);
		}
		return m.group(1);
	}

	/** The number of rows an SQL count with parameters gives in the test database. */
	static int count(String sql, String... params) throws Exception {
		Connection c = DriverManager.getConnection(WebApp.DB_URL, "e3", "e3");
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}
}
