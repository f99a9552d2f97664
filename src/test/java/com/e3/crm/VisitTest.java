/*
 * Drives the CRM visit screens over HTTP as admin: visits are added from a contact, from an
 * opportunity and from a customer tab, then found through filtered list posts, viewed, edited and
 * deleted, and bad input is checked to answer "failed". The two helpers build the list post:
 * noDates adds empty date bounds and hands on to list, which adds the paging fields and posts.
 * Each test makes its own customer, visit type and contact names and filters the list by them.
 */
package com.e3.crm;

import static com.e3.crm.CrmData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.customers.VisitProxy;

import org.junit.Test;

/** Visits to customers, from a contact, an opportunity or the customer. */
public class VisitTest {

	/**
	 * Copies the caller's name/value pairs into an array four entries longer and fills the tail
	 * with page 1 and rowCount 10. For example, filter "name", x becomes name, x, page, 1,
	 * rowCount, 10. The raw response text is returned for the caller to count or search.
	 */
	static String list(Client c, String... filter) throws Exception {
		String[] f = new String[filter.length + 4];
		System.arraycopy(filter, 0, f, 0, filter.length);
		System.arraycopy(new String[] { "page", "1", "rowCount", "10" }, 0, f, filter.length, 4);
		return c.post("/visit.do?op=getVisitList", f);
	}

	/**
	 * Appends empty begindate and enddate after the filter, then passes the result through list.
	 * The posted array is therefore the filter plus eight entries, which keeps name/value pairs
	 * aligned only when the filter has an even length.
	 */
	static String noDates(Client c, String... filter) throws Exception {
		String[] f = new String[filter.length + 4];
		System.arraycopy(filter, 0, f, 0, filter.length);
		System.arraycopy(new String[] { "begindate", "", "enddate", "" }, 0, f, filter.length, 4);
		return list(c, f);
	}

	@Test
	public void visitAContact() throws Exception {
		// The visit type is created as an enum row first so that the manager page and the add form
		// can be checked to offer it.
		String customer = unique("客户丙"), type = enumRow("VisitType", unique("上门")), man = unique("王五");
		String cid = customer(customer);
		Client c = WebApp.logon("admin", "admin");
		String lid = LinkManTest.add(c, cid, man);
		assertTrue(c.get("/visit.do?op=toVisitManager").contains(type));
		String form = c.get("/visit.do?op=toAddVisit&fid=" + lid);
		assertTrue(form.contains(man) && form.contains(type));
		// The add form's hidden fid is sent back on the post, so the new visit can later be found
		// in the list and the view by that id.
		String fid = hidden(form, "fid");
		// Adding from a contact answers with the contact's id rather than "success".
		assertEquals(lid, c.post("/visit.do?op=addVisit", "fid", fid, "linkmanid", lid, "customerid", cid, "customername", customer,
				"linkman", man, "cratedate", "2031-03-03", "visittype", type, "result", "签约意向"));
		// The bounds run from the first to the last of March 2031 and so include the visit date of
		// March 3.
		String json = list(c, "name", man, "begindate", "2031-03-01", "enddate", "2031-03-31");
		assertTrue(json, rows(json) == 1 && json.contains(fid) && json.contains("visitCount:\"1\""));
		String view = c.get("/visit.do?op=viewVisit&fid=" + fid);
		// The view shows the content of the result field and, as the recorder, the display name of
		// the logged-on admin.
		assertTrue(view.contains(man) && view.contains("签约意向") && view.contains("系统管理员"));
		// deleting another contact of the customer keeps this contact's visit
		assertEquals("success", c.post("/linkman.do?op=deleteLinkMan", "fid", LinkManTest.add(c, cid, unique("赵六"))));
		// Same filter as before the contact was deleted, so the count must still be one.
		assertEquals(1, rows(list(c, "name", man, "begindate", "2031-03-01", "enddate", "2031-03-31")));
	}

	@Test
	public void opportunityAndTabVisitsFilteredEditedDeleted() throws Exception {
		String prefix = unique("v"), customer = prefix + "C", type = enumRow("VisitType", unique("电话"));
		String cid = customer(customer);
		Client c = WebApp.logon("admin", "admin");
		// The opportunity carries its own contact, prefix+m1, which the opportunity visit form is
		// expected to show.
		String opp = OpportunityTest.add(c, cid, customer, prefix + "商机", "linkman", prefix + "m1");
		String form = c.get("/visit.do?op=toAddOppVisit&fid=" + opp);
		assertTrue(form.contains(prefix + "商机") && form.contains(prefix + "m1"));
		String ov = hidden(form, "fid");
		assertEquals(opp, c.post("/visit.do?op=addOppVisit", "fid", ov, "customerid", cid, "customername", customer, "linkman",
				prefix + "m1", "cratedate", "2032-01-10", "opportunityid", opp, "opportunityname", prefix + "商机"));
		// The tab form is opened with the customer's id as its fid; the hidden fid it returns
		// becomes the new visit's id.
		String tv = hidden(c.get("/visit.do?op=toAddVisitTab&fid=" + cid), "fid");
		// Adding from the tab answers with the customer's id.
		assertEquals(cid, c.post("/visit.do?op=addVisit", "fid", tv, "type", "3", "customerid", cid, "customername", customer,
				"linkman", prefix + "m2", "cratedate", "2032-05-10", "visittype", type));
		assertTrue(noDates(c, "customers", customer).contains(prefix + "商机"));
		// Both contacts, prefix+m1 and prefix+m2, share the prefix, so a name filter on the prefix
		// must match exactly these two visits.
		assertEquals(2, rows(noDates(c, "name", prefix)));
		assertTrue(noDates(c, "name", prefix, "visitType", type).contains(tv));
		// A January 2032 range brackets only the opportunity visit's date of January 10.
		assertTrue(list(c, "name", prefix, "begindate", "2032-01-01", "enddate", "2032-01-31").contains(ov));
		// Built by hand because list always asks for page 1: with one row per page, page 2 of the
		// two matching visits holds exactly one row.
		assertTrue(rows(c.post("/visit.do?op=getVisitList", "name", prefix, "begindate", "", "enddate", "", "page", "2", "rowCount", "1")) == 1);
		// edits
		assertTrue(c.get("/visit.do?op=toEditVisit&fid=" + ov).contains(customer));
		assertEquals("success", c.post("/visit.do?op=editVisit", "fid", ov, "customerid", cid, "customername", customer, "linkman",
				prefix + "m1", "cratedate", "2032-01-11", "result", "已报价"));
		// The edit is read back through the model proxy instead of the web list, checking the
		// stored result field.
		assertEquals("已报价", new VisitProxy().getVisitByFid(ov).getResult());
		assertTrue(c.get("/visit.do?op=toEditVisitTab&fid=" + tv).contains("op=editVisitTab"));
		assertEquals(cid, c.post("/visit.do?op=editVisitTab", "fid", tv, "customername", customer, "linkman", prefix + "m3",
				"cratedate", "2032-05-10"));
		// The tab edit changed the contact to prefix+m3, so a filter on that full name finds just
		// this visit.
		assertEquals(1, rows(noDates(c, "name", prefix + "m3")));
		// deletes
		assertEquals(cid, c.post("/visit.do?op=deleteVisitTab", "fid", tv));
		assertEquals("success", c.post("/visit.do?op=deleteVisit", "fid", ov));
		assertEquals(0, rows(noDates(c, "name", prefix)));
	}

	@Test
	public void mistakesAnswerFailed() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String man = unique("无客户");
		// empty customer
		String fid = hidden(c.get("/visit.do?op=toNewVisit"), "fid");
		assertEquals("failed", c.post("/visit.do?op=addVisit", "fid", fid, "type", "4", "customerid", "", "linkman", man,
				"cratedate", "2031-01-01"));
		assertEquals(0, rows(noDates(c, "name", man)));
		// The fid "none" names no visit, so edit, delete and the edit page all take their failure
		// paths.
		assertEquals("failed", c.post("/visit.do?op=editVisit", "fid", "none", "linkman", man));
		assertEquals("failed", c.post("/visit.do?op=deleteVisit", "fid", "none"));
		assertTrue(c.get("/visit.do?op=toEditVisit&fid=none").contains("操作发生错误"));
		// the list needs its date fields
		assertEquals("failed", list(c, "name", man));
	}
}
