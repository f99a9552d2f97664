/*
 * Checks the workflow lists and view pages against flows in two states. An initiator sends two
 * flows to the same two approvers. Both approvers approve one flow, so it ends, and the other flow
 * stays at its first node. Each request then asserts which list holds which flow id, reading the
 * JSON-like responses as text. It also checks that the view pages show the ended flow to its
 * initiator but do not show an approver's answer to a user outside the flow.
 */
package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** The lists (JSON) and views of workflows in each state. */
public class WorkflowListTest {

	@Test
	public void listsAndViewsFollowTheStates() throws Exception {
		// Each title carries the initiator's generated name, so the searches below by that name
		// find only this run's flows.
		String s = Wf.newUser("发"), a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client cs = Wf.logon(s), ca = Wf.logon(a), cb = Wf.logon(b);
		String running = Wf.send(cs, "列表进行" + s, a, b);
		String ended = Wf.send(cs, "列表结束" + s, a, b);
		assertEquals("success", Wf.answer(ca, ended, true, "甲同意"));
		assertEquals("success", Wf.answer(cb, ended, true, "乙同意"));

		String tasks = ca.get("/workflow.do?op=showTaskWorkflow&rowCount=10");
		// The first approver's task list holds only the running flow: the ended one left it after
		// both answers.
		assertTrue(tasks, tasks.contains(running) && !tasks.contains(ended) && tasks.contains("fname:\"列表进行" + s));
		// the receive date shown is the task's own
		assertEquals(WebApp.value("select date_format(recieveDate, '%Y-%m-%d %H:%i:%s') from WfInstanceOwner where wfId=? and userId=?", running, a),
				WebApp.find("wfId:\"" + running + "\"[^}]*recieveDate:\"([^\"]*)\"", tasks));
		assertTrue(ca.get("/workflow.do?op=showEndWorkflow&rowCount=10").contains(ended));
		// The initiator's list of unended flows shows the running one waiting on the first
		// approver at its first node.
		String noEnd = cs.get("/workflow.do?op=showNoEndWorkflow&rowCount=10");
		assertTrue(noEnd, noEnd.contains("currNode:\"第一审批\"") && noEnd.contains("currAuditUserId:\"" + a + "\"")
				&& !noEnd.contains(ended));
		String found = cs.get("/workflow.do?op=searchWorkflow&fname=" + s);
		assertTrue(found, found.contains("workflowStauts:\"审批中\"") && found.contains("workflowStauts:\"流程结束\""));
		// The state filter keeps the running flow out of the results.
		assertFalse(cs.get("/workflow.do?op=searchWorkflow&fname=" + s + "&wfstates=5").contains(running));
		// the approvers' answers reach the initiator
		String answers = cs.get("/workflow.do?op=showAnswerNotify");
		assertTrue(answers, answers.contains("answerContent:\"乙同意\""));
		assertTrue(cs.get("/workflow.do?op=showAnswerNotifyByIndex").contains(ended));
		assertTrue(cs.get("/workflow.do?op=seeAnswerNotify&wfId=" + ended).contains("乙同意"));
		// nothing to be notified of in this flow; no vouchers
		assertTrue(ca.get("/workflow.do?op=showNotifyWorkflow").contains("count:\"0\""));
		assertTrue(ca.get("/workflow.do?op=showIndexNotifyWorkflow").contains("notifyWorkflowList"));
		// This plain flow makes no vouchers, so both voucher lists come back empty.
		assertTrue(cs.get("/workflow.do?op=showCertificate&rowCount=10").contains("endWfInstanceList:{datas:[]"));
		assertTrue(cs.get("/workflow.do?op=showEndCertificate&rowCount=10").contains("endCertificateList:{datas:[]"));
		assertTrue(cs.get("/workflow.do?op=showFormList").contains("fid:\"form-plain\""));

		Client outsider = Wf.logon(Wf.newUser("旁人"));
		for (String op : new String[] { "seeWorkflow", "seeWorkflowMini", "seeSearchWorkflow", "seeCertificateWorkflow" }) {
			String page = cs.get("/workflow.do?op=" + op + "&wfId=" + ended);
			assertTrue(op + page, page.contains("列表结束" + s) && page.contains("已结束") && page.contains("甲同意"));
			// a user the flow never went through does not see it
			assertFalse(op, outsider.get("/workflow.do?op=" + op + "&wfId=" + ended).contains("甲同意"));
		}
		// The owner id of the first approver's task on the running flow is needed to open it with
		// seeNotifyWorkflow.
		String ownerId = Wf.task(ca, running);
		assertTrue(ca.get("/workflow.do?op=seeNotifyWorkflow&wfId=" + running + "&ownerId=" + ownerId).contains("审批中"));
		// nodeStatus 3 is the mark expected on the first approval node while the running flow
		// waits there.
		String picture = ca.get("/workflow.do?op=createFlowHtml&wfId=" + running + "&nodeId=x");
		assertTrue(picture, picture.contains("des=\"第一审批\"") && picture.contains("nodeStatus=\"3\""));
	}
}
