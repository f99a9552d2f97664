/*
 * Exercises the opportunity screens over HTTP on customers made through CrmData. It covers adding
 * through a customer's form, filtering by name, money, source and planned date, paging, editing
 * from the list (which moves it to another customer) and from the customer's tab (which keeps it),
 * deleting, and refused input. The add helper opens the form for the customer id and posts back
 * its hidden fid with the customer id, customer name, title and extra pairs, expecting the
 * customer id as the answer. The list helper adds flag 0, an empty departmentId and page 1 of 10
 * rows to the filter pairs.
 */
package com.e3.crm;

import static com.e3.crm.CrmData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.customers.OpportunityProxy;
import com.e3.orm.e3.Opportunity;

import org.junit.Test;

/** Opportunities of customers. */
public class OpportunityTest {

	static String add(Client c, String customerId, String customer, String fname, String... more) throws Exception {
		// The add form takes the customer id in its fid parameter; the opportunity's own id is the
		// form's hidden fid.
		String fid = hidden(c.get("/opportunity.do?op=toAddOpponuity&fid=" + customerId), "fid");
		String[] f = { "fid", fid, "customerid", customerId, "customername", customer, "fname", fname };
		String[] all = new String[f.length + more.length];
		System.arraycopy(f, 0, all, 0, f.length);
		System.arraycopy(more, 0, all, f.length, more.length);
		assertEquals(customerId, c.post("/opportunity.do?op=addOpponuity", all));
		return fid;
	}

	static String list(Client c, String... filter) throws Exception {
		String[] f = new String[filter.length + 8];
		System.arraycopy(filter, 0, f, 0, filter.length);
		// Eight slots follow the filter pairs: flag 0, an empty departmentId, page 1 and rowCount
		// 10.
		System.arraycopy(new String[] { "flag", "0", "departmentId", "", "page", "1", "rowCount", "10" }, 0, f, filter.length, 8);
		return c.post("/opportunity.do?op=getOpportunityList", f);
	}

	@Test
	public void addListAndViewAnOpportunity() throws Exception {
		// The stage is added as an OpportunityStage enumeration row first, so both the manager
		// page and the form list it.
		String customer = unique("客户乙"), stage = enumRow("OpportunityStage", unique("初步接触")), fname = unique("采购项目");
		String cid = customer(customer);
		Client c = WebApp.logon("admin", "admin");
		assertTrue(c.get("/opportunity.do?op=toOpportunityManager").contains(stage));
		String form = c.get("/opportunity.do?op=toAddOpponuity&fid=" + cid);
		assertTrue(form.contains(customer) && form.contains(stage));
		// planmoney 1000 and plandate 2030-01-15 are posted; the view shows the date back in the
		// same yyyy-MM-dd form.
		String fid = add(c, cid, customer, fname, "stage", stage, "planmoney", "1000", "plandate", "2030-01-15");
		String json = list(c, "name", fname);
		// One row for the unique title, showing the customer and the creator's display name 系统管理员.
		assertTrue(json, rows(json) == 1 && json.contains(fid) && json.contains(customer) && json.contains("系统管理员"));
		String view = c.get("/opportunity.do?op=viewOpportunity&fid=" + fid);
		assertTrue(view.contains(fname) && view.contains(stage) && view.contains("2030-01-15"));
	}

	@Test
	public void filteredPagedEditedMovedDeleted() throws Exception {
		String prefix = unique("o"), a = prefix + "A", b = prefix + "B", source = enumRow("OpportunitySource", unique("展会"));
		String aid = customer(a), bid = customer(b);
		Client c = WebApp.logon("admin", "admin");
		// Values for the filters below: small plans 100 on 2030-02-01 and has the source, while
		// big plans 500 on 2030-06-01.
		String small = add(c, aid, a, prefix + "1", "planmoney", "100", "plandate", "2030-02-01", "source", source);
		String big = add(c, aid, a, prefix + "2", "planmoney", "500", "plandate", "2030-06-01");
		// moneylt 300 gives a list containing big (500), and moneygt 300 gives one row; the range
		// 2030-05-01 to 2030-12-31 catches only big's 2030-06-01.
		assertTrue(list(c, "name", prefix, "moneylt", "300").contains(big));
		assertEquals(1, rows(list(c, "name", prefix, "moneygt", "300")));
		assertTrue(list(c, "name", prefix, "source", source).contains(small));
		assertEquals(1, rows(list(c, "name", prefix, "begindate", "2030-05-01", "enddate", "2030-12-31")));
		// Page 2 with rowCount 1 holds big (title prefix+2 after prefix+1), while opportunityCount
		// still reports 2.
		String p2 = c.post("/opportunity.do?op=getOpportunityList", "flag", "0", "departmentId", "", "name", prefix, "page", "2", "rowCount", "1");
		assertTrue(p2, rows(p2) == 1 && p2.contains(big) && p2.contains("opportunityCount:\"2\""));
		// edit from the list moves it to customer B
		assertTrue(c.get("/opportunity.do?op=toEditOpportunity&fid=" + small).contains(b));
		// Editing from the list with customerid B moves small to B; stage is sent empty and
		// planmoney becomes 150.
		assertEquals("success", c.post("/opportunity.do?op=editOpponuity", "fid", small, "fname", prefix + "1", "customerid", bid,
				"customername", b, "stage", "", "planmoney", "150"));
		String ofB = list(c, "customername", b);
		assertTrue(rows(ofB) == 1 && ofB.contains(small));
		// edit on the customer's tab keeps the customer
		assertTrue(c.get("/opportunity.do?op=toEditOpportunityTab&fid=" + big).contains("op=editOpponuityTab"));
		// The tab edit answers the customer id and keeps customer A, storing the new title
		// prefix+2x.
		assertEquals(aid, c.post("/opportunity.do?op=editOpponuityTab", "fid", big, "fname", prefix + "2x", "customername", a));
		// an edit by another user keeps the creator
		Client other = WebApp.logon(WebApp.newUser(null, unique("编辑人"), null, false), "000000");
		assertEquals(aid, other.post("/opportunity.do?op=editOpponuityTab", "fid", big, "fname", prefix + "2x", "customername", a));
		// After another user's tab edit, the creatorid column still holds admin.
		assertEquals("admin", WebApp.value("SELECT creatorid FROM Opportunity WHERE fid = ?", big));
		Opportunity o = new OpportunityProxy().getOpportunityFid(big);
		assertEquals(prefix + "2x", o.getFname());
		assertEquals(aid, o.getCustomerid());
		// Deleting from the tab answers the customer id and deleting from the list answers
		// success, leaving no rows under the prefix.
		assertEquals(aid, c.post("/opportunity.do?op=deleteOpponuityTab", "fid", big));
		assertEquals("success", c.post("/opportunity.do?op=deleteOpponuity", "fid", small));
		assertEquals(0, rows(list(c, "name", prefix)));
	}

	@Test
	public void mistakesAnswerFailed() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String fname = unique("无客户");
		// empty customer
		String fid = hidden(c.get("/opportunity.do?op=toNewOpponuity"), "fid");
		// Posting that fid with an empty customerid answers failed and stores nothing, so the view
		// of that fid shows the not-found text.
		assertEquals("failed", c.post("/opportunity.do?op=addOpponuity", "fid", fid, "customerid", "", "fname", fname));
		assertTrue(c.get("/opportunity.do?op=viewOpportunity&fid=" + fid).contains("没有这个商机"));
		assertEquals("failed", c.post("/opportunity.do?op=editOpponuity", "fid", "none", "fname", fname));
		assertEquals("failed", c.post("/opportunity.do?op=deleteOpponuity", "fid", "none"));
		// A non-numeric moneylt makes the list answer failed.
		assertEquals("failed", list(c, "name", fname, "moneylt", "many"));
	}
}
