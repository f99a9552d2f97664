package com.e3.harness;

import com.e3.Constants;
import com.e3.E3Seed;
import com.e3.model.hr.HrProxy;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.jasper.servlet.JasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test harness: boots the real web application (web.xml, the start listener, Struts, filters,
 * JSP) once per test run in an embedded Jetty on a loopback port, against the MariaDB test
 * database e3test (bin/test makes it ready with bin/db; another with -De3.testdb=NAME), emptied at each start. The webapp
 * is copied to target/test-webapp first, so the run-time rewrite of serverextra.xml stays out of the tree.
 */
public final class WebApp {

	private static final String DB = System.getProperty("e3.testdb", "e3test");
	public static final String DB_URL = "jdbc:mariadb://localhost:3306/" + DB;
	/** The build folder: the test webapp and home folder are made in it. */
	public static final String DIR = System.getProperty("e3.builddir", "target");
	private static Server server;
	private static String base;

	private WebApp() {
	}

	/** Starts the program if it is not running yet; returns its base URL (no trailing slash). */
	public static synchronized String start() throws Exception {
		if (server != null) {
			return base;
		}
		System.setProperty("hibernate.connection.url", DB_URL);
		System.setProperty("hibernate.connection.username", "e3");
		System.setProperty("hibernate.connection.password", "e3");
		File home = new File(DIR, "test-home");
		File webapp = new File(DIR, "test-webapp");
		FileUtils.deleteDirectory(home);
		FileUtils.deleteDirectory(webapp);
		FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
		// each run starts on an empty test database, so that rows of earlier runs fill no list
		Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "e3", "e3");
		value(c, "DROP DATABASE IF EXISTS `" + DB + "`");
		value(c, "CREATE DATABASE `" + DB + "` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci");
		c.close();
		System.setProperty("e3.home", home.getAbsolutePath());
		E3Seed.main(new String[] { webapp.getPath() + "/WEB-INF", "src/main/resources/seed.sql" });

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		context.setAttribute("org.eclipse.jetty.containerInitializers", java.util.Collections
				.singletonList(new ContainerInitializer(new JasperInitializer(), null)));
		context.addBean(new ServletContainerInitializersStarter(context), true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
		return base;
	}

	/**
	 * A new user of the root unit "0", made through the program's HR proxy as HR's saveUser does,
	 * password "000000"; the account is the user id where account is null. Returns the user id.
	 */
	public static String newUser(String account, String name, String mobilePhone, boolean useMobile) throws Exception {
		start();
		String id = "u" + UUID.randomUUID().toString().substring(0, 8);
		HrUser user = new HrUser();
		user.setFid(id);
		user.setFname(name);
		user.setPinyin(id);
		user.setUserNo(account == null ? id : account);
		user.setMobilePhone(mobilePhone);
		user.setState(true);
		HrUnitUser unitUser = new HrUnitUser();
		unitUser.setFid(UUID.randomUUID().toString());
		unitUser.setUnitId("0");
		unitUser.setUserId(id);
		unitUser.setIsUsed(true);
		unitUser.setStartDate(new Date());
		AccountBase accountBase = new AccountBase();
		accountBase.setFid(UUID.randomUUID().toString());
		accountBase.setUserId(id);
		accountBase.setAccount(account == null ? id : account);
		accountBase.setPasswd("MDAwMDAw");
		accountBase.setState(Constants.ACCOUNT_STATE_ACTIVE);
		accountBase.setUseMobile(useMobile);
		accountBase.setUseSpark(false);
		new HrProxy().saveNewUser(user, unitUser, accountBase, null);
		return id;
	}

	/** The first group of the pattern in the text (fails the test if it is not there). */
	public static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new AssertionError("no " + regex + " in " + text);
		}
		return m.group(1);
	}

	/** Runs SQL with parameters on the test database: a query's first value (null when it has no row); else null. */
	public static String value(String sql, Object... params) throws Exception {
		Connection c = DriverManager.getConnection(DB_URL, "e3", "e3");
		try {
			return value(c, sql, params);
		} finally {
			c.close();
		}
	}

	/** Runs SQL with parameters on the connection: a query's first value (null when it has no row); else null. */
	public static String value(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			if (!ps.execute()) {
				return null;
			}
			ResultSet rs = ps.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/** A new client (its own session) logged on with the account and password. */
	public static Client logon(String account, String password) throws Exception {
		Client c = new Client(start());
		c.post("/logon.do?op=e3logon", "account", account, "password", password);
		return c;
	}
}
