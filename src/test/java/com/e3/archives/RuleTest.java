/*
 * Exercises rule catalogs and rules over HTTP as the administrator and readers made for each test.
 * The catalogs helper builds a top catalog, empowers the administrator on it and returns an inner
 * catalog, and the rule helper fills in the new-rule form, taking its fid from the form so that
 * later calls can address the rule by that id. Readers reach rules through search, show and
 * download checks, while managers use the listings that can include drafts. One step calls
 * RuleProxy directly to run the deploy job inside the test's own process.
 */
package com.e3.archives;

import static com.e3.harness.WebApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.rule.RuleProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Rule catalogs with managers and powers, rules saved, searched, shown, ended and deleted. */
public class RuleTest {

	/** Saves a rule from the new-rule form of the catalog (published at once); its id. */
	static String rule(Client c, String catalogId, String fname, String number, String saveType) throws Exception {
		String fid = find("name=\"fid\" value=\"([^\"]+)\"", c.get("/rule.do?op=toNewRule&catalogId=" + catalogId));
		// deployType "1" with an empty deployDate is posted for every rule made here; saveType is
		// passed through, "2" for published rules and "0" for the untitled auto-save.
		assertEquals("success", c.post("/rule.do?op=saveOrUpdateRule", "fid", fid, "catalogId", catalogId, "fname", fname,
				"ruleNumber", number, "unitId", "0", "deployType", "1", "deployDate", "", "startDate", "2024-01-01", "endDate", "",
				"content", "条文" + fname, "saveType", saveType));
		return fid;
	}

	static String search(Client c, String catalogId) throws Exception {
		// Searches the catalog for rules of state "1" with other filters blank, so the result is
		// what the caller may see of published rules.
		return c.post("/rule.do?op=searchChildRule", "ruleState", "1", "catalogId", catalogId, "searchName", "", "ruleNumber", "",
				"startDate", "", "endDate", "");
	}

	/** A top catalog managed by the administrator and a catalog in it; the inner one's id. */
	static String catalogs(Client admin, String n) throws Exception {
		// parentId "-1" makes a top catalog, which must then appear in the root catalog list.
		String root = admin.post("/rule.do?op=saveCatalog", "fname", "制度根" + n, "fmemo", "", "parentId", "-1");
		assertTrue(admin.get("/rule.do?op=getRootRuleCatalog").contains(root));
		assertEquals("success", admin.post("/rule.do?op=impowerRootCatalogPower", "catalogId", root, "userIds", "admin"));
		// The post answers with the inner catalog's id, which the tests use as the home of every
		// rule.
		return admin.post("/rule.do?op=saveCatalog", "fname", "制度子" + n, "fmemo", "", "parentId", root);
	}

	@Test
	public void ruleInCatalogShownEndedAndDeleted() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = Long.toString(System.nanoTime(), 36);
		String reader = Arc.user(admin, "rulr" + n);
		String child = catalogs(admin, n);
		// (?s) lets .* span line breaks, so this checks that the root's name precedes the inner
		// one's on the manager page.
		assertTrue(admin.get("/rule.do?op=toRuleManager").matches("(?s).*制度根" + n + ".*制度子" + n + ".*"));
		String id = rule(admin, child, "制度" + n, "R" + n, "2");
		// ruleState "1,2,3" and showDraft=true widen the manager's listing beyond published rules.
		assertTrue(admin.get("/rule.do?op=getChildRule&catalogId=" + child + "&ruleState=1,2,3&showDraft=true").contains(id));

		Client r = Arc.logon("rulr" + n);
		assertTrue(r.get("/rule.do?op=toShowRule").contains("制度子" + n));
		assertTrue(search(r, child).contains(id));
		assertTrue(r.get("/rule.do?op=showRuleDetail&ruleId=" + id).contains("条文制度" + n));
		assertEquals("success", admin.post("/rule.do?op=setCatalogPowerManager", "catalogId", child, "isAll", "false", "userIds", reader,
				"powerType", "3"));
		assertTrue(admin.get("/rule.do?op=toChildCatalogPowerManager&currCatalogId=" + child).contains(reader));
		// Power "3" lets the reader see and read the rule but not download it; the administrator
		// may.
		assertEquals("false", r.get("/rule.do?op=checkDownloadPower&ruleId=" + id));
		assertEquals("true", admin.get("/rule.do?op=checkDownloadPower&ruleId=" + id));

		assertTrue(admin.get("/rule.do?op=toEditRule&ruleId=" + id).contains("R" + n));
		admin.post("/rule.do?op=endRule", "ruleId", id);
		// An ended rule drops out of the reader's state "1" search on the next line.
		assertEquals("true", admin.get("/rule.do?op=checkEndRule&ruleId=" + id));
		assertFalse(search(r, child).contains(id));
		admin.post("/rule.do?op=deleteRule", "ruleId", id);
		// After deletion the rule is reported absent and the now empty catalog can be deleted.
		assertEquals("false", admin.get("/rule.do?op=checkRuleExist&ruleId=" + id));
		assertEquals("true", admin.get("/rule.do?op=checkCatalogExist&catalogId=" + child));
		assertEquals("success", admin.post("/rule.do?op=deleteCatalog", "catalogId", child));
	}

	@Test
	public void draftsHiddenCatalogsAndRequiredFields() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = Long.toString(System.nanoTime(), 36);
		String reader = Arc.user(admin, "rulh" + n);
		String child = catalogs(admin, n);
		String id = rule(admin, child, "制度" + n, "H" + n, "2");
		Client r = Arc.logon("rulh" + n);
		// an auto-save without a title gets a dated name and stays a draft, out of the readers' search
		String draft = rule(admin, child, "", "", "0");
		// showDraft=true is needed for the manager's listing to include the draft with its dated
		// name.
		assertTrue(admin.get("/rule.do?op=getChildRule&catalogId=" + child + "&showDraft=true").contains("自动保存于"));
		assertFalse(r.post("/rule.do?op=searchRule", "ruleState", "1", "catalogId", child).contains(draft));
		assertTrue(r.post("/rule.do?op=searchRule", "ruleState", "1", "catalogId", child).contains(id));
		// a rule due today is published by the deploy run
		String due = find("name=\"fid\" value=\"([^\"]+)\"", admin.get("/rule.do?op=toNewRule&catalogId=" + child));
		// deployType "0" with today's date, formatted yyyy-MM-dd, leaves publication to the deploy
		// run instead of the save.
		assertEquals("success", admin.post("/rule.do?op=saveOrUpdateRule", "fid", due, "catalogId", child, "fname", "今日" + n,
				"ruleNumber", "D" + n, "unitId", "0", "deployType", "0", "deployDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				"startDate", "2024-01-01", "endDate", "", "content", "条文", "saveType", "2"));
		// Calling deployRule directly runs the job at once, so the search can check its result
		// right away.
		new RuleProxy().deployRule();
		assertTrue(search(r, child).contains(due));
		// the number is taken by the published rule
		assertEquals("false", admin.get("/rule.do?op=checkRuleNumberExist&ruleId=&ruleNumber=H" + n));
		assertEquals("true", admin.get("/rule.do?op=checkRuleNumberExist&ruleId=" + id + "&ruleNumber=H" + n));
		// not to be read (power 1) by this reader
		admin.post("/rule.do?op=setCatalogPowerManager", "catalogId", child, "isAll", "false", "userIds", reader, "powerType", "1");
		assertFalse(search(r, child).contains(id));
		// a catalog holding rules cannot be deleted
		assertEquals("false", admin.get("/rule.do?op=checkCatalogExist&catalogId=" + child));
	}
}
