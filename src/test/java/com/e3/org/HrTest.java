package com.e3.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Units, people with position and role, their accounts; HrCache follows each change. */
public class HrTest {

	/** A new unit under the company through the screen; its id. */
	static String unit(Client admin, String name) throws Exception {
		admin.get("/hr.do?op=newUnit&parentId=0");
		assertEquals("success", admin.post("/hr.do?op=saveUnit", "reportUnitId", "0", "showUnitId", "0", "unitName", name,
				"nickName", name, "fcode", name, "masterUserId", "", "positionId", ""));
		for (HrUnit one : HrCache.getInstance().getUnitMap().values()) {
			if (name.equals(one.getFcode())) {
				return one.getFid();
			}
		}
		throw new AssertionError("unit not in HrCache: " + name);
	}

	/** A new person with an account (name as user no and account) in the unit; its id. */
	static String user(Client admin, String unitId, String name, String... more) throws Exception {
		Matcher m = Pattern.compile("name=\"fid\" value=\"([^\"]+)\"").matcher(admin.get("/hr.do?op=newUser&unitId=" + unitId));
		assertTrue(m.find());
		String[] fields = { "fid", m.group(1), "unitId", unitId, "userName", name, "userNo", name, "account", name,
				"positionId", "staff", "rolerId", "staff", "startDate", "2024-01-02", "sex", "男" };
		String[] all = new String[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		assertEquals("success", admin.post("/hr.do?op=saveUser", all));
		return m.group(1);
	}

	@Test
	public void unitUserAccountThenLogon() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		assertTrue(admin.get("/hr.do?op=showHrInfo").contains("公司"));
		String n = "hr" + System.nanoTime();
		String unitId = unit(admin, n);
		String userId = user(admin, unitId, n, "isMaster", "1", "mobilePhone", "13900000001");

		String page = admin.get("/hr.do?op=showUnitInfo&unitId=" + unitId);
		assertTrue(page, page.contains(n) && page.contains("13900000001"));
		assertEquals(userId, HrCache.getInstance().getUnit(unitId).getMasterUserId());
		page = admin.get("/hr.do?op=showUserInfo&userId=" + userId + "&unitId=" + unitId);
		assertTrue(page, page.contains("职员") && page.contains("员工"));

		// the account logs on with the first password 000000, first through the first-logon page
		Client c = WebApp.logon(n, "000000");
		assertTrue(c.bytes.length > 0 && new String(c.bytes, "UTF-8").contains("op=firstLogon"));
		assertTrue(c.post("/logon.do?op=firstLogon").contains("op=logout"));
		assertTrue(WebApp.logon(n, "000000").get("/logon.do?op=index").contains("我的桌面"));
	}

	@Test
	public void unitCodesParentsAndDelete() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "hu" + System.nanoTime();
		String a = unit(admin, n);
		assertEquals("repeat", admin.post("/hr.do?op=saveUnit", "reportUnitId", "0", "unitName", "x", "fcode", n));
		assertEquals("success", admin.post("/hr.do?op=saveUnit", "reportUnitId", a, "showUnitId", a, "unitName", n + "b",
				"fcode", n + "b", "masterUserId", "", "positionId", ""));
		String b = null;
		for (HrUnit one : HrCache.getInstance().getUnit(a).getReportChildrenUnits()) {
			b = one.getFid();
		}
		assertNotNull("child in the tree", b);
		assertTrue(admin.get("/hr.do?op=showUnitInfo&unitId=" + a).contains(n + "b"));
		// a unit's code must stay unique on update; a unit may not go under its own child
		assertEquals("repeat", admin.post("/hr.do?op=updateUnit", "unitId", b, "reportUnitId", a, "unitName", "y", "fcode", n));
		assertEquals("failed", admin.get("/hr.do?op=checkReportId&reportId=" + b + "&unitId=" + a));
		assertEquals("success", admin.get("/hr.do?op=checkReportId&reportId=" + a + "&unitId=" + b));
		assertEquals("success", admin.post("/hr.do?op=updateUnit", "unitId", b, "reportUnitId", a, "showUnitId", a,
				"unitName", n + "B", "nickName", "", "fcode", n + "b", "masterUserId", ""));
		assertEquals(n + "B", HrCache.getInstance().getUnit(b).getFname());
		// the chosen master position is kept
		assertEquals("success", admin.post("/hr.do?op=updateUnit", "unitId", b, "reportUnitId", a, "showUnitId", a,
				"unitName", n + "B", "fcode", n + "b", "positionId", "staff"));
		assertEquals("staff", HrCache.getInstance().getUnit(b).getMasterPositionId());
		// deleting a unit deletes its children and theirs too
		assertEquals("success", admin.post("/hr.do?op=saveUnit", "reportUnitId", b, "showUnitId", b, "unitName", n + "c",
				"fcode", n + "c", "masterUserId", "", "positionId", ""));
		String c = HrCache.getInstance().getUnit(b).getReportChildrenUnits().get(0).getFid();
		assertEquals("failed", admin.post("/hr.do?op=delUnit", "unitId", ""));
		assertEquals("success", admin.post("/hr.do?op=delUnit", "unitId", a));
		assertFalse(HrCache.getInstance().getUnitMap().containsKey(a) || HrCache.getInstance().getUnitMap().containsKey(b));
		assertFalse(HrCache.getInstance().getUnitMap().containsKey(c));
		assertFalse(admin.get("/hr.do?op=showHrInfo").contains(n));
	}

	@Test
	public void userNumbersMovesResignAndReturn() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "hp" + System.nanoTime();
		String a = unit(admin, n);
		String b = unit(admin, n + "b");
		// the start date is required; nothing is stored without it
		String fid = java.util.UUID.randomUUID().toString();
		assertEquals("failed", admin.post("/hr.do?op=saveUser", "fid", fid, "unitId", a, "userName", n, "userNo", n, "account", n));
		assertFalse(HrCache.getInstance().getUserMap().containsKey(fid));
		assertEquals("success", admin.get("/hr.do?op=checkUserNo&userNo=" + n));
		String userId = user(admin, a, n);
		assertEquals("failed", admin.get("/hr.do?op=checkUserNo&userNo=" + n));
		assertEquals("success", admin.get("/hr.do?op=checkUserNo&userNo=" + n + "&userId=" + userId));

		// the start date is required on update too; a failed update leaves the person as stored
		assertEquals("failed", admin.post("/hr.do?op=updateUser", "userId", userId, "oldUnitId", a, "unitId", a, "userName", "zz", "startDate", ""));
		assertEquals(n, HrCache.getInstance().getUser(userId).getFname());
		// moved to another unit as its head
		assertEquals("success", admin.post("/hr.do?op=updateUser", "userId", userId, "oldUnitId", a, "unitId", b, "userName",
				n + "x", "userNo", n, "positionId", "staff", "rolerId", "staff", "startDate", "2024-02-03", "isMaster", "1"));
		HrUser user = HrCache.getInstance().getUser(userId);
		assertEquals(n + "x", user.getFname());
		assertTrue(user.getUnits().contains(HrCache.getInstance().getUnit(b)));
		assertEquals(userId, HrCache.getInstance().getUnit(b).getMasterUserId());
		assertTrue(HrCache.getInstance().getUnit(a).getUsers().isEmpty());

		// a resign date before the start date is refused; the resigned search does not find a serving person
		assertEquals("failed", admin.post("/hr.do?op=resignUser", "userId", userId, "unitId", b, "resignTime", "2024-02-01"));
		assertTrue(HrCache.getInstance().getUser(userId).getState());
		assertFalse(admin.get("/hr.do?op=getDimsByName&page=1&searchname=" + n).contains(userId));
		// resigned from the only unit: listed as resigned, the account can no longer log on
		admin.post("/hr.do?op=resignUser", "userId", userId, "unitId", b, "resignTime", "2024-06-01");
		assertFalse(HrCache.getInstance().getUser(userId).getState());
		assertTrue(admin.get("/hr.do?op=getDimsByName&page=1&searchname=" + n).contains(userId));
		assertTrue(admin.get("/hr.do?op=showDimsUnitInfo&unitId=" + b).contains(n + "x"));
		assertTrue(admin.get("/hr.do?op=getDimsSetList&page=1&rowCount=1000").contains(userId));
		assertFalse(WebApp.logon(n, "000000").get("/logon.do?op=index").contains("我的桌面"));
		// taken back into a unit: logs on again
		assertTrue(admin.get("/hr.do?op=newUser&unitId=" + a).contains(userId));
		assertEquals("success", admin.post("/hr.do?op=saveNoDistributeUser", "unitId", a, "userId", userId, "positionId", "staff"));
		assertTrue(HrCache.getInstance().getUser(userId).getState());
		assertTrue(new String(WebApp.logon(n, "000000").bytes, "UTF-8").contains("op=firstLogon"));
	}
}
