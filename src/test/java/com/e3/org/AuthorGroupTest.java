package com.e3.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Author groups give a new user the menu entries they grant; admin resets a password. */
public class AuthorGroupTest {

	/** A new group with the modules through the screen; its id from the list of groups. */
	static String group(Client admin, String name, String... moduleIds) throws Exception {
		List<String> fields = new ArrayList<String>(Arrays.asList("groupId", "", "fcode", name, "fname", name));
		for (String one : moduleIds) {
			fields.addAll(Arrays.asList("moudleIds", one));
		}
		assertEquals("success", admin.post("/authorgroup.do?op=saveGroup", fields.toArray(new String[0])));
		return WebApp.find("<td>" + name + "</td>\\s*<td><a href=\"[^\"]*groupId=([^\"]+)\">", admin.get("/authorgroup.do?op=showGroupList"));
	}

	/** The menu entries of the page after the user's first logon. */
	static List<String> menu(String account) throws Exception {
		Client c = WebApp.logon(account, "000000");
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("<li><a href=\"[^\"]+\">([^<]+)</a></li>").matcher(c.post("/logon.do?op=firstLogon"));
		while (m.find()) {
			names.add(m.group(1));
		}
		return names;
	}

	@Test
	public void groupsGiveTheMenuAndPasswordResets() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "ag" + System.nanoTime();
		String a = group(admin, n + "a", "office.meet", "crm.visit");
		String b = group(admin, n + "b", "office.worklog");
		assertEquals("repeat", admin.post("/authorgroup.do?op=saveGroup", "groupId", "", "fcode", n + "c", "fname", n + "a"));
		// editing replaces the group's modules
		assertTrue(admin.get("/authorgroup.do?op=editGroup&groupId=" + b).contains("value=\"office.worklog\" checked"));
		assertEquals("success", admin.post("/authorgroup.do?op=saveGroup", "groupId", b, "fcode", n + "b", "fname", n + "b",
				"moudleIds", "office.task"));

		String userId = HrTest.user(admin, "0", n, "groupIds", a + ",");
		assertEquals("success", admin.post("/authorgroup.do?op=saveGroupUsers", "groupId", b, "userIds", userId));
		assertTrue(admin.get("/authorgroup.do?op=groupUsers&groupId=" + b).contains("value=\"" + userId + "\" checked"));
		assertEquals(Arrays.asList("会议", "任务", "拜访"), menu(n));
		HrTest.user(admin, "0", n + "x");
		assertTrue(menu(n + "x").isEmpty());

		// the user's page shows the groups; the reset brings back the initial password
		String page = admin.get("/hr.do?op=showUserInfo&unitId=0&userId=" + userId);
		assertTrue(page, page.contains(n + "a") && page.contains(n + "b"));
		WebApp.value("update AccountBase set passwd=TO_BASE64('other') where userId=?", userId);
		assertFalse(WebApp.logon(n, "000000").get("/logon.do?op=index").contains("我的桌面"));
		assertEquals("success", admin.post("/authorgroup.do?op=resumePassword", "userId", userId));
		assertTrue(WebApp.logon(n, "000000").get("/logon.do?op=index").contains("我的桌面"));
	}
}
