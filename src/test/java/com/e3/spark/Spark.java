package com.e3.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.config.ServerConfig;
import com.e3.db.DbHibernateUtils;
import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.manager.LogonManager;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUnit;
import com.e3.utils.DESCoder;
import com.e3.workflow.engineer.T6Engineer;

import java.net.URLEncoder;
import java.sql.Connection;

import org.apache.commons.codec.binary.Base64;

/**
 * For the IM client and ERP tests: people made through the HR screens, the IM client's logon link,
 * the ERP link switched on, and SQL on the ERP stand-in and on the program's database.
 */
final class Spark {

	private Spark() {
	}

	/**
	 * A new unit under the company with its head and one member, through the HR screens; accounts
	 * name + "h" and name + "s", password 000000. Returns the unit's, the head's and the member's ids.
	 */
	static String[] unit(String name) throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		assertEquals("success", admin.post("/hr.do?op=saveUnit", "reportUnitId", "0", "showUnitId", "0", "unitName", name,
				"nickName", name, "fcode", name, "masterUserId", "", "positionId", ""));
		String unitId = null;
		for (HrUnit one : HrCache.getInstance().getUnitMap().values()) {
			if (name.equals(one.getFcode())) {
				unitId = one.getFid();
			}
		}
		return new String[] { unitId, user(admin, unitId, name + "h", "isMaster", "1"), user(admin, unitId, name + "s") };
	}

	private static String user(Client admin, String unitId, String account, String... more) throws Exception {
		String id = WebApp.find("name=\"fid\" value=\"([^\"]+)\"", admin.get("/hr.do?op=newUser&unitId=" + unitId));
		String[] fields = { "fid", id, "unitId", unitId, "userName", account + "名", "userNo", account, "account", account,
				"positionId", "staff", "rolerId", "staff", "startDate", "2024-01-02", "sex", "男" };
		String[] all = new String[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		assertEquals("success", admin.post("/hr.do?op=saveUser", all));
		return id;
	}

	/** The link the IM server gives its user: the account DES-encrypted with the program's link key. */
	static String link(String account) throws Exception {
		byte[] a = DESCoder.encrypt((account + ";" + System.currentTimeMillis()).getBytes("UTF-8"), LogonManager.getInstance().getDesKey());
		return "/l.s?a=" + URLEncoder.encode(Base64.encodeBase64String(a), "UTF-8");
	}

	/** The IM client of the account, logged on through its link. */
	static Client client(String account) throws Exception {
		Client c = new Client(WebApp.start());
		String page = c.get(link(account));
		assertTrue(page, page.contains("用户：" + account + "名"));
		return c;
	}

	/**
	 * Switches the ERP link on as an administrator does (t6comm and the T6 engine in
	 * serverextra.xml) and starts it as the program's start does with t6comm on.
	 */
	static synchronized void erpOn() throws Exception {
		WebApp.start();
		if (!"true".equals(ServerConfig.getProperty("t6comm"))) {
			ServerConfig.setProperty("t6comm", "true");
			ServerConfig.setProperty("workflowengineer", T6Engineer.class.getName());
			ServerConfig.init();
			DbHibernateUtils.getInstance().init();
		}
	}

	/** Runs SQL with parameters on the ERP (its stand-in), through the program's own connection. */
	@SuppressWarnings("deprecation")
	static String erp(String sql, Object... params) throws Exception {
		DbHibernateUtils.DbHibernateUtil t6 = DbHibernateUtils.getInstance().getDbHibernateUtil("t6");
		try {
			Connection c = t6.getSession().connection();
			String value = WebApp.value(c, sql, params);
			c.commit();
			return value;
		} finally {
			t6.closeSession();
		}
	}
}
