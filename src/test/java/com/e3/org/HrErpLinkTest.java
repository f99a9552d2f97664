/*
 * One test has a new user, created by admin and logged on with the initial password, save, read,
 * replace and delete their own T6 link, then save and delete a K3 link. The reads return an empty
 * body when no link exists. A save replaces the earlier link rather than adding one. The admin's
 * read does not include the user's link, so each session sees only its own.
 */
package com.e3.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** A person's own link to the ERP account (T6, K3), kept in this program's tables. */
public class HrErpLinkTest {

	@Test
	public void saveShowReplaceAndDeleteOwnLinks() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "erp" + System.nanoTime();
		HrTest.user(admin, HrTest.unit(admin, n), n);
		Client c = WebApp.logon(n, "000000");
		assertEquals("", c.get("/hr.do?op=getHrUserT6"));
		assertEquals("success", c.post("/hr.do?op=saveHrUserT6", "acctUserID", "t6" + n, "acctPWD", "密码1", "acctClientPath", "C:/t6"));
		String link = c.get("/hr.do?op=getHrUserT6");
		assertTrue(link, link.contains("T6_AcctUserID:\"t6" + n + "\"") && link.contains("T6_AcctPWD:\"密码1\""));
		// The admin session's read must not contain this user's account, so the link is tied to
		// the logged-on person.
		assertFalse(admin.get("/hr.do?op=getHrUserT6").contains(n));
		// saved again: replaces the link
		assertEquals("success", c.post("/hr.do?op=saveHrUserT6", "acctUserID", "u6" + n, "acctPWD", "2", "acctClientPath", "C:/t6"));
		link = c.get("/hr.do?op=getHrUserT6");
		assertTrue(link.contains("u6" + n) && !link.contains("t6" + n));
		assertEquals("success", c.post("/hr.do?op=delHrUserT6"));
		assertEquals("", c.get("/hr.do?op=getHrUserT6"));

		assertEquals("success", c.post("/hr.do?op=saveHrUserK3", "acctClientPath", "D:/k3"));
		// The K3 read reply carries a T6_FID field, so the same link record seems to serve both.
		assertTrue(c.get("/hr.do?op=getHrUserK3").contains("T6_FID"));
		assertEquals("success", c.post("/hr.do?op=delHrUserK3"));
		assertEquals("", c.get("/hr.do?op=getHrUserK3"));
	}
}
