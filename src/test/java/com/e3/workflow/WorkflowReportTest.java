/*
 * Checks a report defined over the plain form. Three flows are sent with one user as both
 * approvers, and two of them are approved twice so they end while the third waits. An admin
 * creates a report open to all and reads its id back from the report list, then checks the rows
 * and totals. The admin then narrows the report to one user and one field, deletes it, and checks
 * that later calls on it fail.
 */
package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A report over the plain form: its rows (one per ended workflow, kept through DynaForm) and totals. */
public class WorkflowReportTest {

	@Test
	public void reportOverTheFormOfEndedWorkflows() throws Exception {
		String s = Wf.newUser("发"), a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client admin = WebApp.logon("admin", "admin"), cs = Wf.logon(s), ca = Wf.logon(a), cb = Wf.logon(b);
		for (String title : new String[] { "报销一", "报销二", "报销三" }) {
			// The same user handles both approval nodes, so each answer below moves the flow one
			// node.
			String wfId = Wf.send(cs, title, a, a);
			Wf.answer(ca, wfId, true, "同意");
			if (!title.equals("报销三")) {
				Wf.answer(ca, wfId, true, "同意");
			}
		}
		String page = admin.get("/workflow.do?op=toCreateReportForm&formId=form-plain");
		assertTrue(page, page.contains("事由") && page.contains("金额") && page.contains("创建时间"));
		String name = "报表" + s;
		assertEquals("success", admin.post("/workflow.do?op=saveReportForm", "formId", "form-plain", "reportName", name,
				"fileds", "事由,金额,创建时间", "sumTypes", "0,3,1", "isAll", "true", "userIds", ""));
		// The report name includes the initiator's generated name, so this pattern finds the id of
		// this run's report only.
		Matcher m = Pattern.compile("fid:\"([^\"]+)\",formId:\"form-plain\",reportName:\"" + name + "\"")
				.matcher(admin.get("/workflow.do?op=searchReportList"));
		assertTrue(m.find());
		String reportId = m.group(1);
		assertTrue(cb.get("/workflow.do?op=toWorkflowReportList").contains(name));

		// the two ended ones of this initiator: 120 each, summed; the running one is not counted
		String report = ca.get("/workflow.do?op=showWorkflowReport&reportId=" + reportId + "&sendUser=" + s);
		// Counting cells by split gives the number of rows with that reason: the two ended flows,
		// not the waiting one.
		assertEquals(report, 2, report.split("<td>差旅</td>").length - 1);
		assertTrue(report, report.contains("<td>240.0</td>") && report.contains("<td>2</td>"));

		// only 甲 may see it now
		page = admin.get("/workflow.do?op=toEditReportForm&reportId=" + reportId);
		// (?s) lets the pattern span the page's lines; the stored field list is shown in the
		// fileds input.
		assertTrue(page, page.contains("value=\"" + name + "\"") && page.matches("(?s).*name=\"fileds\" size=\"60\" value=\"[^\"]*金额.*"));
		assertEquals("success", admin.post("/workflow.do?op=editReportForm", "reportId", reportId, "reportName", name,
				"fileds", "金额", "sumTypes", "2", "isAll", "false", "userIds", a));
		assertTrue(ca.get("/workflow.do?op=toWorkflowReportList").contains(name));
		assertFalse(cb.get("/workflow.do?op=toWorkflowReportList").contains(name));
		report = ca.get("/workflow.do?op=showWorkflowReport&reportId=" + reportId + "&sendUser=" + s);
		assertTrue(report, report.contains("<td>120.0</td>") && !report.contains("差旅"));

		// After one delete the report is gone, so a second delete and an edit of it both answer
		// failed.
		assertEquals("success", admin.get("/workflow.do?op=isExistReport&reportId=" + reportId));
		assertEquals("success", admin.post("/workflow.do?op=deleteReport", "reportId", reportId));
		assertEquals("noExist", admin.get("/workflow.do?op=isExistReport&reportId=" + reportId));
		assertEquals("failed", admin.post("/workflow.do?op=deleteReport", "reportId", reportId));
		assertEquals("failed", admin.post("/workflow.do?op=editReportForm", "reportId", reportId, "reportName", name,
				"fileds", "金额", "sumTypes", "2"));
	}
}
