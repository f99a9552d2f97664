/*
 * Tests the phone's sign-on: logon with a password, the desk once logged on, refusals, the
 * token-style auth and push endpoints, and the HR cache feed. A client started with WebApp.start()
 * has no logon until it posts one, so the order of calls inside each test matters.
 */
package com.e3.mobile;

import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Mobile logon (trial register), the desk, auth and push, the HR cache. */
public class MobileLogonTest {

	@Test
	public void logonThenDesk() throws Exception {
		String id = Phone.newUser("手机甲", true);
		// A fresh client has no session yet, so the first call to the desk must fail.
		Client c = new Client(WebApp.start());
		String r = c.post("/mobile/account.do?op=selfWork", "userId", id);
		assertTrue(r, r.contains("failed"));
		// Every user from Phone.newUser is logged on here with the password 000000.
		r = c.post("/mobile/account.do?op=logon", "username", id, "password", "000000", "imei", "35000001");
		assertTrue(r, r.contains("<resulttype><![CDATA[success]]>") && r.contains("<userId><![CDATA[" + id + "]]>")
				&& r.contains("手机甲"));
		r = c.post("/mobile/account.do?op=selfWork", "userId", id);
		assertTrue(r, r.contains("success") && r.contains("flowItem") && r.contains("签名" + id));
		// the phone acts only as the user it logged on as
		r = c.post("/mobile/account.do?op=selfWork", "userId", "admin");
		// Once logged on, asking for another user's desk fails, and none of that user's desk items
		// are returned.
		assertTrue(r, r.contains("failed") && !r.contains("flowItem"));
	}

	@Test
	public void logonRefusals() throws Exception {
		String id = Phone.newUser("手机乙", false);
		Client c = Phone.client();
		String r = c.post("/mobile/account.do?op=logon", "username", id, "password", "wrong");
		assertTrue(r, r.contains("failed") && r.contains("登录验证失败"));
		// A logon with no username fails.
		r = c.post("/mobile/account.do?op=logon", "password", "000000");
		assertTrue(r, r.contains("failed"));
		// on the trial window the register lets an account without useMobile on as well
		r = c.post("/mobile/account.do?op=logon", "username", id, "password", "000000");
		assertTrue(r, r.contains("success"));
	}

	@Test
	public void authPushAndHrCache() throws Exception {
		String id = Phone.newUser("手机丙", true);
		Client c = new Client(WebApp.start());
		// Before auth the push endpoint gives status 2 and no mail items for this nonce.
		String r = c.post("/mobile/mob.do?op=push", "server_nonce", id);
		assertTrue(r, r.contains("status:\"2\"") && !r.contains("int_mail"));
		r = c.post("/mobile/mob.do?op=auth", "userid", id, "password", "000000");
		// A good auth gives status 1 and sends back the user's id as server_nonce, which the later
		// calls pass.
		assertTrue(r, r.contains("status:\"1\"") && r.contains("server_nonce:\"" + id + "\""));
		r = c.post("/mobile/mob.do?op=auth", "userid", id, "password", "x");
		assertTrue(r, r.contains("status:\"2\""));
		r = c.post("/mobile/mob.do?op=push", "server_nonce", id);
		assertTrue(r, r.contains("status:\"1\"") && r.contains("int_mail") && r.contains("meeting"));
		// After auth, a push that names another user still gives status 2.
		assertTrue(c.post("/mobile/mob.do?op=push", "server_nonce", "admin").contains("status:\"2\""));
		// The ampersand in the name checks that the HR cache escapes it as &amp; inside the XML
		// attribute.
		String rd = Phone.newUser("R&D经理", true);
		r = c.post("/mobile/hr.do?op=hrCache");
		assertTrue(r, r.contains("success") && r.contains("fid=\"" + id + "\" fname=\"手机丙\""));
		assertTrue(r, r.contains("fid=\"" + rd + "\" fname=\"R&amp;D经理\""));
	}
}
