/*
 * Drives workflow handling over HTTP with users made fresh by Wf for each test. Every test sends
 * the seeded plain flow with two approvers. It then answers, forwards, delivers, returns for
 * restart or uses the handler's side pages, checking task lists and instance status after each
 * step. Wf.task reads an owner id from a user's task list, so null means the user has nothing left
 * to do on that instance.
 */
package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Handling a workflow: answers, forward, deliver, return for restart, and the handler's side pages. */
public class WorkflowHandleTest {

	@Test
	public void disagreeStopsAgreeingEnds() throws Exception {
		String a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client admin = WebApp.logon("admin", "admin"), ca = Wf.logon(a), cb = Wf.logon(b);
		// Admin sends, a approves first at n2 and b second at n3.
		String first = Wf.send(admin, "一号", a, b);
		// only the step's own handler answers it
		assertEquals("failed", cb.post("/workflow.do?op=workflowAnswer", "wfId", first, "ownerId", Wf.task(ca, first), "isAgree", "true"));
		assertNotNull(Wf.task(ca, first));
		String page = ca.get("/workflow.do?op=toWorkflowManager&wfId=" + first + "&ownerId=" + Wf.task(ca, first));
		assertTrue(page, page.contains("value=\"差旅\"") && page.contains("op=workflowAnswer") && page.contains("op=workflowDeliver"));
		assertEquals("success", Wf.answer(ca, first, true, "甲同意"));
		// Once a has answered, the task leaves a's list and b can answer next.
		assertNull(Wf.task(ca, first));
		assertEquals("success", Wf.answer(cb, first, false, "乙不同意"));
		// A disagreement at the last step stops the instance instead of finishing it.
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_STOP, Wf.status(first));
		assertNull(Wf.task(cb, first));

		String second = Wf.send(admin, "二号", a, b);
		assertEquals("success", Wf.answer(ca, second, true, "甲同意"));
		// After the first agreement the flow is still started; only the last approver's agreement
		// finishes it.
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_START, Wf.status(second));
		assertEquals("success", Wf.answer(cb, second, true, "乙同意"));
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_FINISH, Wf.status(second));
		// The view page of the finished instance carries a status text and both answer texts.
		String seen = admin.get("/workflow.do?op=seeWorkflow&wfId=" + second);
		assertTrue(seen, seen.contains("已结束") && seen.contains("甲同意") && seen.contains("乙同意"));
	}

	@Test
	public void forwardDeliverAndRestart() throws Exception {
		String a = Wf.newUser("甲"), b = Wf.newUser("乙"), c = Wf.newUser("丙");
		Client ca = Wf.logon(a), cb = Wf.logon(b), cc = Wf.logon(c);
		// Here a both sends and approves first, with b second.
		String wfId = Wf.send(ca, "三号", a, b);
		String ownerId = Wf.task(ca, wfId);
		// nodeId comes from the handling page; forward posts it, deliver does not.
		String nodeId = Wf.field(ca.get("/workflow.do?op=toWorkflowManager&wfId=" + wfId + "&ownerId=" + ownerId), "nodeId");
		// forwarded: 丙 has it too; delivered: 甲's part goes to 丙
		assertEquals("success", ca.post("/workflow.do?op=workflowForward", "wfId", wfId, "ownerId", ownerId, "nodeId", nodeId,
				"toUserId", c, "forwardContent", "请看"));
		assertNotNull(Wf.task(cc, wfId));
		// Deliver hands a's part to c. a's task goes, and the owner's additional record marks it
		// passed with the deliver text.
		assertEquals("success", ca.post("/workflow.do?op=workflowDeliver", "wfId", wfId, "ownerId", ownerId, "toUserId", c,
				"deliverContent", "请办"));
		assertNull(Wf.task(ca, wfId));
		String addition = ca.get("/workflow.do?op=searchWfInstanceOwnerAddition&ownerId=" + ownerId);
		assertTrue(addition, addition.contains("isPassed:\"true\"") && addition.contains("passMemo:\"请办\""));
		assertEquals("success", Wf.answer(cc, wfId, true, "丙同意"));
		// c's agreement in a's place moves the flow on to b.
		assertNotNull(Wf.task(cb, wfId));

		// returned for restart: the initiator sends it again from its list; the old one is closed
		assertEquals("success", cb.post("/workflow.do?op=workflowNeedRestart", "ownerId", Wf.task(cb, wfId), "content", "请补充"));
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_NEEDRESTART, Wf.status(wfId));
		String returned = ca.get("/workflow.do?op=showNeedRestartWorkflow&rowCount=10");
		assertTrue(returned, returned.contains("wfId:\"" + wfId + "\"") && returned.contains("content:\"请补充\""));
		// The restart create page carries the old wfId as needRestartWfId and the old form values,
		// and issues a new wfId for the resend.
		String page = ca.get("/workflow.do?op=toCreateNeedRestartWorkflow&wfId=" + wfId + "&moduleId=" + Wf.MODULE);
		assertTrue(page.contains("name=\"needRestartWfId\" value=\"" + wfId + "\"") && page.contains("value=\"差旅\""));
		String again = Wf.field(page, "wfId");
		assertEquals("success", ca.post("/workflow.do?op=sendWorkflow", "wfId", again, "wfModuleId", Wf.MODULE, "formId",
				"form-plain", "fname", "三号补", "unitId", "0", "importanceDegree", "0", "hasAccessory", "false", "content",
				Wf.form("补充", "130"), "nodeAuditUserDes", "n2:" + b + ";n3:" + c, "needRestartWfId", wfId));
		// Sending with needRestartWfId closes the old instance as stopped, and the new one reaches
		// b.
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_STOP, Wf.status(wfId));
		assertNotNull(Wf.task(cb, again));
		// a returned one can also be closed without sending again
		assertEquals("success", Wf.answer(cb, again, true, "同意"));
		assertEquals("success", cc.post("/workflow.do?op=workflowNeedRestart", "ownerId", Wf.task(cc, again), "content", "不必"));
		// The answer is not checked; the status below is.
		ca.post("/workflow.do?op=stopNeedRestartWorkflow", "wfId", again);
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_STOP, Wf.status(again));
	}

	@Test
	public void sidePagesOfTheHandler() throws Exception {
		String a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client admin = WebApp.logon("admin", "admin"), ca = Wf.logon(a);
		String wfId = Wf.send(admin, "四号", a, b);
		String ownerId = Wf.task(ca, wfId);
		// Mail forward, admin feedback and the feedback search all work on a's task without
		// answering it.
		assertEquals("success", ca.post("/workflow.do?op=workflowMailForward", "wfId", wfId, "toUserId", b, "mailForwardContent", "知悉"));
		assertEquals("success", admin.post("/workflow.do?op=workflowOwnerFeedback", "ownerId", ownerId, "content", "请尽快"));
		assertTrue(ca.get("/workflow.do?op=searchOwnerFeedback&ownerId=" + ownerId).contains("feedbackContent:\"请尽快\""));
		assertEquals("success", Wf.answer(ca, wfId, true, "甲同意"));
		String print = admin.get("/workflow.do?op=printForm&wfId=" + wfId);
		assertTrue(print, print.contains("四号") && print.contains("value=\"差旅\"") && print.contains("甲同意"));
		String items = admin.get("/workflow.do?op=getPrintItems&wfId=" + wfId);
		// getPrintItems answers text starting with "([" that carries the amount 120 from the form
		// and a further label.
		assertTrue(items, items.startsWith("([") && items.contains("value:\"120\"") && items.contains("发起部门"));
		// signatures are off unless the parameter workflowsign is set
		assertEquals("failed", admin.get("/workflow.do?op=loadDigtalSignatures&wfId=" + wfId));
		assertEquals("success", admin.post("/workflow.do?op=passCert", "wfId", wfId));
		admin.get("/workflow.do?op=showSelectfileBox");
		// showSelectfileBox is checked only for a 200 status.
		assertEquals(200, admin.status);
		// an answer to an owner that is not there changes nothing
		assertEquals("failed", ca.post("/workflow.do?op=workflowAnswer", "wfId", wfId, "ownerId", "none", "isAgree", "true"));
		// The instance is still started, since a has answered only the first step.
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_START, Wf.status(wfId));
	}
}
