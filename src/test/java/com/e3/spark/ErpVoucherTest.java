package com.e3.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.manager.monitor.T6Monitor;

import java.math.BigDecimal;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;

/**
 * The ERP's vouchers (in its stand-in) become workflows through the monitor's task; their end
 * is written back to the ERP. The maker links their ERP user on the HR screen; the head of the
 * maker's unit approves in the IM client.
 */
public class ErpVoucherTest {

	/** A unit with head and maker; the maker linked to a new ERP user; returns {unit, head, maker, ERP user, its name}. */
	static String[] makerInErp(String n) throws Exception {
		Spark.erpOn();
		String[] u = Spark.unit(n);
		assertEquals("success", WebApp.logon(n + "s", "000000").post("/hr.do?op=saveHrUserT6", "acctUserID", "u" + n,
				"acctPWD", "p", "acctClientPath", "C:\\T6"));
		Spark.erp("insert into ufsystem.dbo.UA_User (cUser_Id, cUser_Name) values (?, ?)", "u" + n, "制单" + n);
		return new String[] { u[0], u[1], u[2], "u" + n, "制单" + n };
	}

	/** An id no voucher has had (the program keeps its records of vouchers while the test stand-in starts anew). */
	static int newId() {
		return (int) (System.nanoTime() / 1000 % 2000000000L);
	}

	/** A new purchase order of the maker under outside approval, one body row; its POID. */
	static int order(String maker) throws Exception {
		int poid = newId();
		Spark.erp("insert into ufdata_001_2015.dbo.PO_Pomain (POID, cPOID, dPODate, cVenName, cMaker, coutcontrol)"
				+ " values (?, ?, '2015-03-02', '甲供应商', ?, '是')", poid, "PO" + poid, maker);
		Spark.erp("insert into zPurpotail (POID, cInvName, iQuantity, iSum) values (?, '螺丝', 10, 123.456)", poid);
		return poid;
	}

	@Test
	public void purchaseOrderApprovedInTheClientIsAuditedInTheErp() throws Exception {
		String n = "po" + System.nanoTime() % 1000000000;
		String[] m = makerInErp(n);
		int poid = order(m[4]);
		new T6Monitor().run();

		assertEquals("TOA流程建立成功", Spark.erp("select coutstatus from PO_Pomain where POID = ?", poid));
		String wfId = WebApp.value("select wfId from OrderBase where orderId = ? and fType = 1 and isDel = 0", "" + poid);
		assertEquals(m[2], WebApp.value("select createrId from WfInstance where fid = ? and fname = ?", wfId, "T6采购订单:PO" + poid));
		String content = StringEscapeUtils.unescapeHtml(WebApp.value("select content from WfInstance where fid = ?", wfId));
		assertTrue(content, content.contains(">PO" + poid + "<") && content.contains("2015-03-02") && content.contains("甲供应商")
				&& content.contains("螺丝") && content.contains("123.46"));
		String ownerId = WebApp.value("select fid from WfInstanceOwner where wfId = ? and userId = ?", wfId, m[1]);

		Client head = Spark.client(n + "h");
		assertTrue(head.get("/spark.do?op=toWorkflowManager&ownerId=" + ownerId + "&tid=" + m[1]).contains("T6采购订单:PO" + poid));
		assertEquals("success", head.post("/spark.do?op=workflowOwnerFeedback", "tid", m[1], "ownerId", ownerId, "content", "价格已核"));
		assertTrue(head.get("/spark.do?op=searchOwnerFeedback&ownerId=" + ownerId).contains("价格已核"));
		String addition = head.get("/spark.do?op=searchWfInstanceOwnerAddition&ownerId=" + ownerId);
		assertTrue(addition, addition.contains("isTransmit:\"false\""));
		assertEquals("success", head.post("/spark.do?op=workflowAnswer", "tid", m[1], "ownerId", ownerId, "wfId", wfId,
				"wfLogId", UUID.randomUUID().toString(), "isAgree", "true", "answerChief", "同意", "answerContent", "可以采购"));
		assertEquals("5", WebApp.value("select fstatus from WfInstance where fid = ?", wfId));
		assertNotNull(Spark.erp("select dcoutveriddate from PO_Pomain where POID = ? and coutverifier = ? and ccloser is null", poid, m[4]));
		assertTrue(Spark.erp("select coutstatus from PO_Pomain where POID = ?", poid).startsWith(n + "h名"));

		// the IM client asks whether a voucher is made for the flow, and whether the ERP link is set for a user
		assertEquals("success", head.get("/spark.do?op=checkVoucher&wfid=" + wfId));
		assertEquals("success", head.post("/workflow.do?op=passCert", "wfId", wfId));
		assertEquals("凭证已被" + n + "h名制作，凭证号为:-1", head.get("/spark.do?op=checkVoucher&wfid=" + wfId));
		assertEquals("", head.get("/spark.do?op=checkT6&tid=" + m[2]));
		assertEquals("failed", head.get("/spark.do?op=checkT6&tid=" + m[1]));

		// the order is not taken again
		new T6Monitor().run();
		assertEquals("1", WebApp.value("select count(*) from OrderBase where orderId = ? and fType = 1", "" + poid));
	}

	/** The footer totals of a purchase and a sale order add 1234567.89 and 1.01 to 1234568.90. */
	@Test
	public void totalsOfLargeAmountsAreExact() throws Exception {
		String n = "sum" + System.nanoTime() % 1000000000;
		String[] m = makerInErp(n);
		int poid = order(m[4]);
		Spark.erp("delete from zPurpotail where POID = ?", poid);
		int id = newId();
		Spark.erp("insert into SO_SOmain (ID, cSOCode, dDate, cCusName, cMaker, coutcontrol) values (?, ?, '2015-04-01', '乙客户', ?, '是')",
				id, "SO" + id, m[4]);
		for (String amount : new String[] { "1234567.89", "1.01" }) {
			Spark.erp("insert into zPurpotail (POID, cInvName, iQuantity, iSum) values (?, '设备', 1, ?)", poid, new BigDecimal(amount));
			Spark.erp("insert into SaleOrderSQ (ID, cInvName, iQuantity, iSum) values (?, '设备', 1, ?)", id, new BigDecimal(amount));
		}
		new T6Monitor().run();
		for (Object[] order : new Object[][] { { poid, 1 }, { id, 2 } }) {
			String wfId = WebApp.value("select wfId from OrderBase where orderId = ? and fType = ? and isDel = 0", "" + order[0], order[1]);
			String content = WebApp.value("select content from WfInstance where fid = ?", wfId);
			assertTrue(content, content.contains("1234568.90"));
		}
	}

	@Test
	public void refusalsUnlinkedMakersAndErpLogon() throws Exception {
		String n = "so" + System.nanoTime() % 1000000000;
		String[] m = makerInErp(n);
		// a sale order refused by the head: the flow stops, the ERP order is closed
		int id = newId();
		Spark.erp("insert into SO_SOmain (ID, cSOCode, dDate, cCusName, cMaker, coutcontrol) values (?, ?, '2015-04-01', '乙客户', ?, '是')",
				id, "SO" + id, m[4]);
		// a purchase order whose maker no one links to
		Spark.erp("insert into ufsystem.dbo.UA_User (cUser_Id, cUser_Name) values (?, ?)", "x" + n, "外人" + n);
		int poid = order("外人" + n);
		// a requisition sent back to its maker: the ERP requisition is closed too
		int puId = newId();
		Spark.erp("insert into pu_appvouch (ID, cCode, dDate, cDepName, cMaker, coutcontrol) values (?, ?, '2015-04-02', '采购部', ?, '是')",
				puId, "PU" + puId, m[4]);
		new T6Monitor().run();

		assertEquals("否", Spark.erp("select coutcontrol from PO_Pomain where POID = ? and coutstatus = '制单人未在TOA中授权！'", poid));
		assertNull(WebApp.value("select wfId from OrderBase where orderId = ? and fType = 1", "" + poid));
		String wfId = WebApp.value("select wfId from OrderBase where orderId = ? and fType = 2 and isDel = 0", "" + id);
		assertEquals("T6销售订单:SO" + id, WebApp.value("select fname from WfInstance where fid = ?", wfId));
		String ownerId = WebApp.value("select fid from WfInstanceOwner where wfId = ? and userId = ?", wfId, m[1]);
		Client head = Spark.client(n + "h");
		// only the owner may answer
		assertEquals("noPower", head.get("/spark.do?op=checkWorkflowPower&ownerId=" + ownerId + "&tid=" + m[2]));
		assertEquals("", head.get("/spark.do?op=checkWorkflowPower&ownerId=" + ownerId + "&tid=" + m[1]));
		assertEquals("success", head.post("/spark.do?op=workflowAnswer", "tid", m[1], "ownerId", ownerId, "wfId", wfId,
				"isAgree", "false", "answerChief", "不同意", "answerContent", "价格太低"));
		assertEquals("hasAnswered", head.get("/spark.do?op=checkWorkflowPower&ownerId=" + ownerId + "&tid=" + m[1]));
		assertEquals("4", WebApp.value("select fstatus from WfInstance where fid = ?", wfId));
		assertEquals(m[4], Spark.erp("select ccloser from SO_SOmain where ID = ? and dcoutveriddate is null", id));
		assertEquals("1", WebApp.value("select count(*) from OrderBase where wfId = ? and isDel = 1", wfId));
		wfId = WebApp.value("select wfId from OrderBase where orderId = ? and fType = 4", "" + puId);
		ownerId = WebApp.value("select fid from WfInstanceOwner where wfId = ? and userId = ?", wfId, m[1]);
		assertEquals("success", head.post("/spark.do?op=workflowNeedRestart", "tid", m[1], "ownerId", ownerId, "content", "缺预算"));
		assertEquals(m[4], Spark.erp("select ccloser from pu_appvouch where ID = ? and coutstatus like ?", puId, n + "h名%"));
		assertEquals("4", WebApp.value("select fstatus from WfInstance where fid = ?", wfId));

		// the ERP's own logon link for the linked user (account|time in Base64): five minutes valid
		Client c = new Client(WebApp.start());
		String page = c.get("/logon.do?op=T6Logon&i=" + Base64.encodeBase64URLSafeString(("u" + n + "|" + System.currentTimeMillis()).getBytes()));
		assertTrue(page, page.contains("T6用户：u" + n) || page.contains("op=firstLogon"));
		page = c.get("/logon.do?op=T6Logon&i=" + Base64.encodeBase64URLSafeString(("u" + n + "|" + (System.currentTimeMillis() - 600000)).getBytes()));
		assertTrue(page, page.contains("T6用户登陆超时。"));
		page = c.get("/logon.do?op=T6Logon&i=" + Base64.encodeBase64URLSafeString(("u" + n + "|" + (System.currentTimeMillis() + 600000)).getBytes()));
		assertTrue(page, page.contains("T6用户登陆超时。"));
		page = c.get("/logon.do?op=T6Logon&i=" + Base64.encodeBase64URLSafeString(("nobody" + n + "|" + System.currentTimeMillis()).getBytes()));
		assertTrue(page, page.contains("未发现与该T6用户关联的账户"));
		assertTrue(c.get("/logon.do?op=T6Logon").contains("T6用户登陆参数丢失。"));
	}
}
