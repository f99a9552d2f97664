/*
 * Exercises the contact screens over HTTP on customers made through CrmData. It covers creating
 * contacts, listing with filters and paging, editing from the list (which can move a contact to
 * another customer) and from the customer's tab (which keeps it), deleting, and refused input. The
 * add helper opens the new-contact form for a customer, posts back its hidden fid with a fixed
 * phone and any extra pairs, and returns that fid. The list helper appends page 1 of 10 rows to
 * the filter pairs. Results are checked both in the answers and in rows read through LinkManProxy.
 */
package com.e3.crm;

import static com.e3.crm.CrmData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.customers.LinkManProxy;
import com.e3.orm.e3.LinkMan;

import org.junit.Test;

/** Contacts of customers. */
public class LinkManTest {

	static String add(Client c, String customerId, String name, String... more) throws Exception {
		// The form is opened for this customer, and its hidden fid must be posted back.
		String fid = hidden(c.get("/linkman.do?op=toNewLinkMan&customerId=" + customerId), "fid");
		String[] f = { "fid", fid, "customerId", customerId, "name", name, "telphone", "010-1" };
		String[] all = new String[f.length + more.length];
		System.arraycopy(f, 0, all, 0, f.length);
		System.arraycopy(more, 0, all, f.length, more.length);
		// The add answers the customer id, not the contact id, which is why the helper returns the
		// form's fid.
		assertEquals(customerId, c.post("/linkman.do?op=addLinkMan", all));
		return fid;
	}

	static String list(Client c, String... filter) throws Exception {
		// Four slots for page 1 and rowCount 10 follow the caller's pairs; for example ("name", n)
		// becomes name, n, page, 1, rowCount, 10.
		String[] f = new String[filter.length + 4];
		System.arraycopy(filter, 0, f, 0, filter.length);
		System.arraycopy(new String[] { "page", "1", "rowCount", "10" }, 0, f, filter.length, 4);
		return c.post("/linkman.do?op=getLinkManList", f);
	}

	@Test
	public void addListAndViewAContact() throws Exception {
		// The state is added as a LinkManState enumeration row first, so both the manager page and
		// the form list it.
		String customer = unique("客户甲"), state = enumRow("LinkManState", unique("在职")), name = unique("张三");
		String cid = customer(customer);
		Client c = WebApp.logon("admin", "admin");
		assertTrue(c.get("/linkman.do?op=toLinkManManager").contains(state));
		String form = c.get("/linkman.do?op=toNewLinkMan&customerId=" + cid);
		// The form opened with a customer id shows that customer's name.
		assertTrue(form.contains(customer) && form.contains(state));
		String fid = add(c, cid, name, "state", state, "email", "z@x.cn");
		String json = list(c, "name", name);
		// linkManCount "1" shows that the unique name matched only this contact, listed with its
		// customer's name.
		assertTrue(json, json.contains(fid) && json.contains(customer) && json.contains("linkManCount:\"1\""));
		String view = c.get("/linkman.do?op=viewLinkMan&fid=" + fid);
		assertTrue(view.contains(name) && view.contains("z@x.cn") && view.contains(state));
	}

	@Test
	public void twoContactsOneMovedFilteredPagedEditedDeleted() throws Exception {
		String prefix = unique("c"), a = prefix + "A", b = prefix + "B", imp = enumRow("LinkManImportance", unique("重要"));
		String aid = customer(a), bid = customer(b);
		Client c = WebApp.logon("admin", "admin");
		// Both contacts start on customer A; only moved carries the importance.
		String moved = add(c, aid, prefix + "n1", "importance", imp), stays = add(c, aid, prefix + "n2");
		// moved to customer B: a transfer record, and the list by customer follows it
		assertTrue(c.get("/linkman.do?op=toEditLinkMan&fid=" + moved).contains(b));
		// editLinkMan with customerid B answers success, the view then shows 转到 B, and exactly one
		// transfer record exists.
		assertEquals("success", c.post("/linkman.do?op=editLinkMan", "fid", moved, "name", prefix + "n1", "customerid", bid,
				"customername", b, "importance", imp));
		assertTrue(c.get("/linkman.do?op=viewLinkMan&fid=" + moved).contains("转到 " + b));
		assertEquals(1, new LinkManProxy().getTransferLinkMan(moved).size());
		// Listing by customer name follows the move: B lists only moved and A only stays.
		String ofB = list(c, "customersName", b);
		assertTrue(rows(ofB) == 1 && ofB.contains(moved));
		String ofA = list(c, "customersName", a);
		assertTrue(rows(ofA) == 1 && ofA.contains(stays));
		// The importance filter with the prefix leaves one row, the moved contact.
		assertEquals(1, rows(list(c, "name", prefix, "importance", imp)));
		// paged by customer, then name
		String p2 = c.post("/linkman.do?op=getLinkManList", "name", prefix, "page", "2", "rowCount", "1");
		assertTrue(p2, rows(p2) == 1 && p2.contains(moved) && p2.contains("linkManCount:\"2\""));
		// edit on the customer's tab keeps the customer, no transfer
		assertTrue(c.get("/linkman.do?op=toEditLinkManTab&fid=" + stays).contains("op=editLinkManTab"));
		// The tab edit answers the customer id; the stored contact keeps customer A, takes the
		// phone 020-9 and gets no transfer record.
		assertEquals(aid, c.post("/linkman.do?op=editLinkManTab", "fid", stays, "name", prefix + "n2", "customername", a,
				"telphone", "020-9"));
		LinkMan kept = new LinkManProxy().getLinkManByFid(stays);
		assertEquals("020-9", kept.getTelphone());
		assertEquals(aid, kept.getCustomerId());
		assertTrue(new LinkManProxy().getTransferLinkMan(stays).isEmpty());
		// an edit by another user keeps the creator
		Client other = WebApp.logon(WebApp.newUser(null, unique("编辑人"), null, false), "000000");
		// A tab edit by another user still answers A's id, and the stored creator stays admin.
		assertEquals(aid, other.post("/linkman.do?op=editLinkManTab", "fid", stays, "name", prefix + "n2", "customername", a));
		assertEquals("admin", new LinkManProxy().getLinkManByFid(stays).getCreator());
		// deletes
		assertEquals(aid, c.post("/linkman.do?op=deleteLinkManTab", "fid", stays));
		assertEquals("success", c.post("/linkman.do?op=deleteLinkMan", "fid", moved));
		assertEquals(0, rows(list(c, "name", prefix)));
		assertEquals(Integer.valueOf(1), new LinkManProxy().getLinkManByFid(moved).getIsDel());
	}

	@Test
	public void mistakesAnswerFailed() throws Exception {
		Client c = WebApp.logon("admin", "admin");
		String cid = customer(unique("客户")), name = unique("李四");
		// empty name: the form requires it; a post without the form's id is refused
		assertTrue(c.get("/linkman.do?op=toNewLinkMan&customerId=" + cid).contains("name=\"name\" required"));
		// A post without the form's fid answers failed and stores nothing under the name.
		assertEquals("failed", c.post("/linkman.do?op=addLinkMan", "customerId", cid, "name", name));
		assertEquals(0, rows(list(c, "name", name)));
		// For the unknown fid "none", edit and delete answer failed and the view shows the
		// not-found text.
		assertEquals("failed", c.post("/linkman.do?op=editLinkMan", "fid", "none", "name", name));
		assertEquals("failed", c.post("/linkman.do?op=deleteLinkMan", "fid", "none"));
		assertTrue(c.get("/linkman.do?op=viewLinkMan&fid=none").contains("没有这个联系人"));
		// A list post without page and rowCount answers failed.
		assertEquals("failed", c.post("/linkman.do?op=getLinkManList", "name", name));
	}
}
