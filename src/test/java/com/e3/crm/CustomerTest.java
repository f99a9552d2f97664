/*
 * Exercises the customer screens over HTTP as admin. It covers adding through the new-customer
 * form, listing by name prefix, editing, transferring to another user, deleting, and importing
 * from an .xls uploaded against the manager page's relateId. The add helper reads the form's
 * hidden fid and posts it with any extra name/value pairs, and the list helper filters by name for
 * page 1 of 10 rows. Each test uses a unique prefix from CrmData, so the row counts in the list
 * see only that test's own customers.
 */
package com.e3.crm;

import static com.e3.crm.CrmData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Customers: added, listed, edited, transferred, deleted and imported; a contact on one. */
public class CustomerTest {

	/**
	 * The extra arguments are name/value pairs appended after fid, customerName and departmentId
	 * 0.
	 */
	static String add(Client c, String name, String... more) throws Exception {
		String fid = hidden(c.get("/customer.do?op=toNewCustomer"), "fid");
		String[] f = { "fid", fid, "customerName", name, "departmentId", "0" };
		String[] all = new String[f.length + more.length];
		System.arraycopy(f, 0, all, 0, f.length);
		System.arraycopy(more, 0, all, f.length, more.length);
		// A successful add answers the customer's fid, so the answer must equal the id the form
		// handed out.
		assertEquals(fid, c.post("/customer.do?op=addCustomer", all));
		return fid;
	}

	static String list(Client c, String name) throws Exception {
		// flag 0 with customersName as a filter; a prefix such as p matches both p+甲 and p+乙.
		return c.post("/customer.do?op=getCustomerList", "flag", "0", "customersName", name, "page", "1", "rowCount", "10");
	}

	@Test
	public void addListEditTransferDeleteImport() throws Exception {
		// The customer type is added as an enumeration row before the pages are opened, so the
		// manager page and the ctype filter offer it; the receiver is a new user for the transfer.
		String p = unique("客"), type = enumRow("CustomerType", unique("重点")), receiver = unique("接收人");
		String receiverId = WebApp.newUser(null, receiver, null, false);
		Client c = WebApp.logon("admin", "admin");
		assertTrue(c.get("/customer.do?op=toCustomerManager").contains(type));
		String a = add(c, p + "甲", "ctype", type, "telphone", "010-1"), b = add(c, p + "乙");
		String json = list(c, p);
		// Both customers come back with customerCount 2; adding the ctype filter leaves only the
		// one saved with that type.
		assertTrue(json, rows(json) == 2 && json.contains(a) && json.contains(b) && json.contains("customerCount:\"2\""));
		assertEquals(1, rows(c.post("/customer.do?op=getCustomerList", "flag", "0", "customersName", p, "ctype", type, "page", "1", "rowCount", "10")));
		// edit
		assertTrue(c.get("/customer.do?op=toEditCustomer&fid=" + a).contains("op=editCustomer"));
		// The edit changes the name to 甲2 and the phone from 010-1 to 010-2, which the view then
		// shows.
		assertEquals("success", c.post("/customer.do?op=editCustomer", "fid", a, "customerName", p + "甲2", "ctype", type, "telphone", "010-2"));
		assertTrue(c.get("/customer.do?op=viewCustomer&fid=" + a).contains("010-2"));
		// transfer to another owner
		assertTrue(c.get("/customer.do?op=viewCustomer&fid=" + a).contains(receiverId));
		// The transfer answers success; the view then names the receiver as current owner, and the
		// Customer row's transferid holds the receiver's id.
		assertEquals("success", c.post("/customer.do?op=transferCustomer", "customerid", a, "receiverid", receiverId, "departmentId", "0"));
		assertTrue(c.get("/customer.do?op=viewCustomer&fid=" + a).contains("转给 " + receiver + "（当前）"));
		assertEquals(receiverId, WebApp.value("SELECT transferid FROM Customer WHERE fid = ?", a));
		// delete
		assertEquals("success", c.post("/customer.do?op=deleteCustomer", "fid", b));
		assertEquals(1, rows(list(c, p)));
		// import two from an .xls: name, address, phone, contact, email, contact's phone
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		String[][] cells = { { "客户", "地址", "电话", "联系人", "邮件", "手机" }, { p + "丙", "南路", "021-1", "钱工", "q@x.cn", "138" },
				{ p + "丁", "北路", "021-2", "孙总", "s@x.cn", "139" } };
		for (int i = 0; i < cells.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < cells[i].length; j++) {
				row.createCell(j).setCellValue(cells[i][j]);
			}
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		// The manager page's hidden relateId ties the upload to the import; importing before any
		// file is uploaded answers failed.
		String importId = hidden(c.get("/customer.do?op=toCustomerManager"), "relateId");
		assertEquals("failed", c.post("/customer.do?op=importCustomer", "relateId", importId));
		// Only after the upload answers success does importCustomer succeed.
		assertTrue(c.upload("/upload.do?op=uploadOneFile&relateId=" + importId, "file", "客户.xls", xls.toByteArray()).startsWith("success"));
		assertEquals("success", c.post("/customer.do?op=importCustomer", "relateId", importId));
		json = list(c, p);
		// Three customers remain: a plus the two imported, with 丁's phone 021-2 in the list.
		assertTrue(json, rows(json) == 3 && json.contains(p + "丙") && json.contains(p + "丁") && json.contains("021-2"));
		// The imported customer's fid is taken from its list row, whose customerNo is empty.
		String imported = WebApp.find("fid:\"([^\"]+)\",customerNo:\"\",customerName:\"" + p + "丁", json);
		// The contact name from column 3 is stored in LinkMan under that customer.
		assertEquals("孙总", WebApp.value("SELECT name FROM LinkMan WHERE customerId = ?", imported));
		// a contact on an imported customer
		assertTrue(c.get("/customer.do?op=viewCustomer&fid=" + imported).contains("linkman.do?op=toNewLinkManTab"));
		// LinkManTest.add puts a contact on the imported customer; the contact's view shows the
		// customer's name.
		String man = LinkManTest.add(c, imported, p + "赵");
		assertTrue(c.get("/linkman.do?op=viewLinkMan&fid=" + man).contains(p + "丁"));
	}

	@Test
	public void importSkipsBlankRows() throws Exception {
		String p = unique("空行");
		Client c = WebApp.logon("admin", "admin");
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		// The header is at row 0 and the customers are at rows 1 and 4; the import must pass over
		// both gaps and add exactly two customers.
		sheet.createRow(0).createCell(0).setCellValue("客户");
		sheet.createRow(1).createCell(0).setCellValue(p + "甲");
		sheet.createRow(2); // a row without cells; row 3 is left out altogether
		sheet.createRow(4).createCell(0).setCellValue(p + "乙");
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		String importId = hidden(c.get("/customer.do?op=toCustomerManager"), "relateId");
		assertTrue(c.upload("/upload.do?op=uploadOneFile&relateId=" + importId, "file", "客户.xls", xls.toByteArray()).startsWith("success"));
		assertEquals("success", c.post("/customer.do?op=importCustomer", "relateId", importId));
		assertEquals(2, rows(list(c, p)));
	}
}
