/*
 * Checks start-up, logon, logout and session keeping of the web application through WebApp and
 * Client, plus two log list pages and one direct monitor run. WebApp.start() returns the base URL
 * that each Client is built on. Sessions are then read and aged through the server's
 * SessionManager, so SessionMonitor's run can be checked directly.
 */
package com.e3.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.e3.E3Server;
import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.manager.SessionManager;
import com.e3.manager.monitor.OneMinitureMonitor;
import com.e3.manager.monitor.SessionMonitor;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Start, logon and session (kept alive by open pages), the log lists, a monitor run. */
public class StartLogonTest {

	@Test
	public void startWritesTrialDatesAndServes() throws Exception {
		String base = WebApp.start();
		assertNotNull(E3Server.getInstance().getSessionManager());
		String extra = FileUtils.readFileToString(new File(WebApp.DIR, "test-webapp/WEB-INF/config/serverextra.xml"), "UTF-8");
		// An empty value attribute left in serverextra.xml would mean the trial dates were not
		// written at start-up.
		assertFalse("trial dates recorded", extra.contains("value=\"\""));
		Client c = new Client(base);
		assertTrue(c.get("/logon.jsp").contains("op=e3logon"));
	}

	@Test
	public void logonThenLogout() throws Exception {
		Client c = new Client(WebApp.start());
		String page = c.post("/logon.do?op=e3logon", "account", "admin", "password", "admin");
		assertTrue(page, page.contains("op=logout"));
		assertTrue(c.get("/logon.do?op=index").contains("我的桌面"));
		assertTrue(c.get("/logon.do?op=keepalive").length() > 0);
		c.get("/logon.do?op=logout");
		// After logout, the index no longer shows the desktop heading.
		assertFalse(c.get("/logon.do?op=index").contains("我的桌面"));
	}

	@Test
	public void wrongPasswordShowsError() throws Exception {
		Client c = new Client(WebApp.start());
		String page = c.post("/logon.do?op=e3logon", "account", "admin", "password", "wrong");
		// A refused logon shows the logon form again, without the logout link.
		assertTrue(page.contains("op=e3logon"));
		assertFalse(page.contains("op=logout"));
	}

	@Test
	public void logListsShowTheLogon() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String visits = c.get("/logon.do?op=showVisitLog");
		assertEquals(200, c.status);
		assertTrue(visits, visits.contains("admin"));
		c.get("/logon.do?op=showHandLog");
		assertEquals(200, c.status);
	}

	@Test
	public void openPagesPingKeepaliveAndKeepTheSession() throws Exception {
		String open = WebApp.newUser(null, "常开", null, false), closed = WebApp.newUser(null, "已关", null, false);
		Client a = WebApp.logon(open, "000000");
		WebApp.logon(closed, "000000");
		String page = a.get("/logon.do?op=index");
		assertTrue(page, page.contains("op=keepalive") && page.contains("屏幕已锁定"));
		SessionManager sessions = E3Server.getInstance().getSessionManager();
		// Both sessions are aged 31 minutes back. The open-page session then answers keepalive
		// with failed, yet after the monitor runs it is still served, while the other session has
		// been removed.
		long before = System.currentTimeMillis() - 31 * 60 * 1000;
		sessions.getSession(open).setAliveTime(before);
		sessions.getSession(closed).setAliveTime(before);
		assertEquals("failed", a.post("/logon.do?op=keepalive"));
		new SessionMonitor(sessions).run();
		assertTrue(a.get("/logon.do?op=index").contains("我的桌面"));
		assertFalse(sessions.hasSession(closed));
		// a locked session answers success, until reLogon with the account's password
		a.get("/logon.do?op=lockScreen");
		assertEquals("success", a.post("/logon.do?op=keepalive"));
		assertEquals("failed", a.post("/logon.do?op=reLogon", "password", "wrong"));
		assertEquals("success", a.post("/logon.do?op=reLogon", "password", "000000"));
		// Once unlocked, keepalive returns to the failed answer it gave before the lock.
		assertEquals("failed", a.post("/logon.do?op=keepalive"));
	}

	@Test
	public void oneMinuteMonitorRuns() throws Exception {
		WebApp.start();
		// The test passes when the run throws nothing; no outcome is checked.
		new OneMinitureMonitor().run();
	}
}
