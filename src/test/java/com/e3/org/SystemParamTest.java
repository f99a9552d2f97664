/*
 * Drives the system-parameter endpoints as admin, addressing one enumeration table at a time by
 * tableName. The tests check create, list, name check, sort, rename and delete, and how a
 * parameter held by CRM records behaves. fid() pulls a row's id out of the JSON-like lists that
 * the get operations answer, so later update, sort and delete posts can address a row created
 * moments before. Names are made unique with System.nanoTime(), and some checks read or write
 * tables directly through WebApp.value.
 */
package com.e3.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** System parameters (the customer, task and plan types and the other CRM enumerations). */
public class SystemParamTest {

	/** The fid of the named row in a JSON list of the parameters. */
	static String fid(String json, String name) {
		// The lists use unquoted keys. The pattern takes a fid whose object, with no closing brace
		// in between, names the row under fname or tname; for example {fid:"42",tname:"csXa"}
		// yields 42. The name goes into the pattern unescaped, so it must not contain regex
		// metacharacters; the letter-and-digit names used here contain none.
		Matcher m = Pattern.compile("fid:\"([^\"]+)\"[^}]*(fname|tname):\"" + name + "\"").matcher(json);
		// The JSON is passed as the assertion message, so a miss shows what the list held.
		assertTrue(json, m.find());
		return m.group(1);
	}

	@Test
	public void newCustomerType() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		assertTrue(admin.get("/systemparam.do?op=getParamTree").contains("CustomerType"));
		assertTrue(admin.get("/systemparam.do?op=showParamList&treeId=16").contains("tableName=CustomerType"));
		String n = "ct" + System.nanoTime();
		assertEquals("true", admin.get("/systemparam.do?op=checkParam&tableName=CustomerType&tname=" + n));
		assertEquals("success", admin.post("/systemparam.do?op=saveParam", "tableName", "CustomerType", "tname", n, "smemo", "memo"));
		assertTrue(admin.get("/systemparam.do?op=showParamList&tableName=CustomerType").contains(n));
		assertTrue(admin.get("/systemparam.do?op=getCustomerType").contains(n));
		// Once saved, the name is no longer free in its table.
		assertEquals("false", admin.get("/systemparam.do?op=checkParam&tableName=CustomerType&tname=" + n));
	}

	@Test
	public void renameSortDeleteAndUnknownGroup() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "cs" + System.nanoTime();
		for (String name : new String[] { n + "a", n + "b" }) {
			admin.post("/systemparam.do?op=saveParam", "tableName", "CustomerSource", "tname", name, "smemo", "");
		}
		String list = admin.get("/systemparam.do?op=getCustomerSource");
		String a = fid(list, n + "a"), b = fid(list, n + "b");
		// Before any sort is saved, new rows list in creation order, so a comes before b.
		assertTrue(list.indexOf(a) < list.indexOf(b));
		// sorted by the order given
		admin.post("/systemparam.do?op=saveSortCustomerParamType", "customerParamTypeIds", b + "," + a);
		list = admin.get("/systemparam.do?op=sortCustomerParamType&tableName=CustomerSource");
		assertTrue(list.indexOf(b) < list.indexOf(a));
		admin.post("/systemparam.do?op=saveParam", "tableName", "LinkManImportance", "tname", n + "i", "smemo", "");
		assertTrue(admin.get("/systemparam.do?op=sortCustomerParamType&tableName=LinkManImportance").contains(n + "i"));
		// renamed in its group only
		assertEquals("success", admin.post("/systemparam.do?op=updateParam", "fid", a, "tableName", "CustomerSource", "tname", n + "c", "smemo", ""));
		assertTrue(admin.get("/systemparam.do?op=getCustomerSource").contains(n + "c"));
		// The name check is per table: the new name is taken in CustomerSource yet still free in
		// CustomerIndustry.
		assertEquals("true", admin.get("/systemparam.do?op=checkParam&tableName=CustomerIndustry&tname=" + n + "c"));
		// deleted once
		assertEquals("success", admin.post("/systemparam.do?op=deleteParam", "fid", a, "tableName", "CustomerSource"));
		// Deleting the same fid a second time answers failed, so a repeat delete can be detected.
		assertEquals("failed", admin.post("/systemparam.do?op=deleteParam", "fid", a, "tableName", "CustomerSource"));
		assertFalse(admin.get("/systemparam.do?op=getCustomerSource").contains(n + "c"));
		// An unknown table name is refused with failed.
		assertEquals("failed", admin.post("/systemparam.do?op=saveParam", "tableName", "Nothing", "tname", n));
	}

	@Test
	public void crmValuesInUseRenamedWithTheirRecords() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "ot" + System.nanoTime();
		// a contact state no contact holds is deleted
		admin.post("/systemparam.do?op=saveParam", "tableName", "LinkManState", "tname", n, "smemo", "");
		// fid() finds the new row's id in a freshly fetched list, so the delete can name that row.
		assertEquals("success", admin.post("/systemparam.do?op=deleteParam", "fid", fid(admin.get("/systemparam.do?op=getLinkManState"), n), "tableName", "LinkManState"));
		// an opportunity type held by an opportunity is renamed with it, and not deleted while held
		admin.post("/systemparam.do?op=saveParam", "tableName", "OpportunityType", "tname", n, "smemo", "");
		String id = fid(admin.get("/systemparam.do?op=getOpportunityType"), n);
		// The Opportunity row is inserted straight into the database with tracetype set to the
		// type's name, so the rename can be seen to reach the records that hold it.
		WebApp.value("insert into Opportunity (fid, fname, state, tracetype, isDel) values (?, ?, '', ?, 0)", n, n, n);
		assertEquals("success", admin.post("/systemparam.do?op=updateParam", "fid", id, "tableName", "OpportunityType", "tname", n + "x", "smemo", ""));
		assertEquals(n + "x", WebApp.value("select tracetype from Opportunity where fid=?", n));
		assertEquals("failed", admin.post("/systemparam.do?op=deleteParam", "fid", id, "tableName", "OpportunityType"));
	}

	@Test
	public void taskAndPlanTypes() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "tt" + System.nanoTime();
		// a blank id deletes no plan type
		String live = WebApp.value("select count(*) from PlanType where isDel=0");
		assertEquals("failed", admin.post("/systemparam.do?op=deleteParam", "fid", "", "tableName", "PlanType"));
		assertEquals(live, WebApp.value("select count(*) from PlanType where isDel=0"));
		// Each pair holds the table name and the get operation that lists it; both groups go
		// through the same create, rename and delete steps.
		String[][] groups = { { "TaskType", "getTaskType" }, { "PlanType", "getPlanType" } };
		for (String[] g : groups) {
			assertEquals("success", admin.post("/systemparam.do?op=saveParam", "tableName", g[0], "tname", n, "smemo", "m"));
			assertEquals("false", admin.get("/systemparam.do?op=checkParam&tableName=" + g[0] + "&tname=" + n));
			String id = fid(admin.get("/systemparam.do?op=" + g[1]), n);
			assertTrue(admin.get("/systemparam.do?op=showParamList&tableName=" + g[0]).contains(id));
			assertEquals("success", admin.post("/systemparam.do?op=updateParam", "fid", id, "tableName", g[0], "tname", n + "x", "smemo", "m"));
			assertTrue(admin.get("/systemparam.do?op=" + g[1]).contains(n + "x"));
			assertEquals("success", admin.post("/systemparam.do?op=deleteParam", "fid", id, "tableName", g[0]));
			// The renamed row was the only one containing n, so after deletion no row in the list
			// contains it.
			assertFalse(admin.get("/systemparam.do?op=" + g[1]).contains(n));
		}
	}
}
