/*
 * Drives the sending of the seeded two-node flow through the web actions and checks the stored
 * state through WorkflowProxy and Wf.status. The first test goes from the module list to the
 * create page, asks which nodes need handlers, previews, sends, and checks that only the first
 * approver holds a task. The second test saves two drafts and shows that a failed update, another
 * user's delete and another user's save leave the data as it was. It then refuses a send that
 * lacks a handler, sends, and lets the first approver pick the next node before approving.
 */
package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.workflow.WorkflowProxy;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Starting and sending the seeded plain flow; drafts; the checks before sending. */
public class WorkflowSendTest {

	@Test
	public void sendFromTheCreatePage() throws Exception {
		String a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client admin = WebApp.logon("admin", "admin");
		// The link is HTML-escaped in the page, hence &amp; between its parameters.
		assertTrue(admin.get("/workflow.do?op=toWorkflowModule").contains("op=toCreateWorkflow&amp;moduleId=" + Wf.MODULE));
		String page = admin.get("/workflow.do?op=toCreateWorkflow&moduleId=" + Wf.MODULE);
		assertTrue(page, page.contains("fieldname=\"事由\"") && page.contains("data-node=\"n2\"") && page.contains("data-node=\"n3\""));
		// The create page carries a new flow id, which the node check uses and which the title
		// below reuses to stay unique.
		String wfId = Wf.field(page, "wfId");
		// the nodes whose handlers the initiator picks, and the preview with the picked ones
		String nodes = admin.post("/workflow.do?op=workflowNodeUserCheck", "wfModuleId", Wf.MODULE, "wfId", wfId, "unitId", "0");
		assertTrue(nodes, nodes.contains("nodeId:\"n2\"") && nodes.contains("nodeId:\"n3\""));
		// Handlers are given as nodeId:userId pairs joined by ';', here n2 to 甲 and n3 to 乙.
		String preview = admin.post("/workflow.do?op=workflowPreview", "wfModuleId", Wf.MODULE, "unitId", "0", "content",
				Wf.form("差旅", "120"), "nodeAuditUserDes", "n2:" + a + ";n3:" + b);
		assertTrue(preview, preview.contains("第一审批：甲") && preview.contains("第二审批：乙"));

		String sent = Wf.send(admin, "出差" + wfId, a, b);
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_START, Wf.status(sent));
		assertNotNull("the first approver has it", Wf.task(Wf.logon(a), sent));
		assertNull("the second not yet", Wf.task(Wf.logon(b), sent));
	}

	@Test
	public void draftsAndChecksBeforeSending() throws Exception {
		String a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client c = Wf.logon(a);
		// Name and value pairs in posting order; index 6 is the name importanceDegree and index 7
		// its value.
		String[] draft = { "wfModuleId", Wf.MODULE, "formId", "form-plain", "unitId", "0", "importanceDegree", "1",
				"hasAccessory", "false", "content", Wf.form("草稿", "5") };
		String one = UUID.randomUUID().toString(), two = UUID.randomUUID().toString();
		assertEquals("success", c.post("/workflow.do?op=saveOrUpdateWorkflow", with(draft, "wfId", one, "fname", "草稿一", "optionType", "1")));
		assertEquals("success", c.post("/workflow.do?op=saveOrUpdateWorkflow", with(draft, "wfId", two, "fname", "草稿二", "optionType", "1")));
		String drafts = c.get("/workflow.do?op=showDraftWorkflow&rowCount=10");
		assertTrue(drafts, drafts.contains(one) && drafts.contains(two));
		assertTrue(c.get("/workflow.do?op=toEditWorkflow&wfId=" + one).contains("value=\"草稿一\""));
		// a change that fails keeps the draft as it was
		String[] noImportance = draft.clone();
		// Renaming the field on a clone drops importanceDegree from the post, while draft stays
		// whole for the later calls.
		noImportance[6] = "importance";
		assertFalse(c.post("/workflow.do?op=saveOrUpdateWorkflow", with(noImportance, "wfId", two, "fname", "草稿二改", "optionType", "2")).equals("success"));
		assertEquals("草稿二", new WorkflowProxy().getWfInstanceById(two).getFname());
		assertNotNull(new WorkflowProxy().getWfInstanceAdditionByWfId(two));
		assertEquals("failed", Wf.logon(b).post("/workflow.do?op=deleteDraftWorkflow", "wfId", two));
		assertNotNull(new WorkflowProxy().getWfInstanceById(two));
		assertEquals("success", c.post("/workflow.do?op=deleteDraftWorkflow", "wfId", two));
		assertNull(new WorkflowProxy().getWfInstanceById(two));

		// each picked node needs its handler: nothing is sent without
		String[] sending = with(draft, "wfId", one, "fname", "草稿一");
		// Only n2 has a handler, so the send is refused with the node error text and the draft
		// stays saved.
		assertEquals("发现节点错误", c.post("/workflow.do?op=sendWorkflow", with(sending, "nodeAuditUserDes", "n2:" + b)));
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_SAVE, Wf.status(one));
		assertEquals("success", c.post("/workflow.do?op=sendWorkflow", with(sending, "nodeAuditUserDes", "n2:" + b + ";n3:" + a)));
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_START, Wf.status(one));
		assertFalse(c.get("/workflow.do?op=showDraftWorkflow&rowCount=10").contains(one));
		// saving a draft under a sent flow's id does not replace it
		assertEquals("failed", Wf.logon(b).post("/workflow.do?op=saveOrUpdateWorkflow", with(draft, "wfId", one, "fname", "乙的", "optionType", "1")));
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_START, Wf.status(one));

		// the flow picture before sending marks the nodes to pick; the handler's next node is kept
		String picture = c.get("/workflow.do?op=createFlowHtml&isStartSend=true&wfId=" + Wf.MODULE);
		assertEquals(picture, 2, picture.split("assign=\"true\"").length - 1);
		Client cb = Wf.logon(b);
		// 乙 handles n2 after the send above, so the task and the node id come from that user's
		// manager page.
		String ownerId = Wf.task(cb, one);
		String n2 = Wf.field(cb.get("/workflow.do?op=toWorkflowManager&wfId=" + one + "&ownerId=" + ownerId), "nodeId");
		assertEquals("([])", cb.get("/workflow.do?op=getAssignNodes&type=return&wfId=" + one + "&nodeId=" + n2));
		assertEquals("success", cb.get("/workflow.do?op=workflowNextDecideCheck&wfId=" + one + "&nodeId=" + n2));
		// The next attribute of n2's element in the picture gives the node to save as the
		// following one.
		Matcher next = Pattern.compile("id=\"" + n2 + "\"[^>]* next=\"([^\"]+)\"").matcher(
				cb.get("/workflow.do?op=createFlowHtml&wfId=" + one + "&nodeId=" + n2));
		assertTrue(next.find());
		assertEquals("success", cb.post("/workflow.do?op=saveWfinstanceXML", "wfId", one, "nodeId", n2, "assignType", "assign",
				"assignNodeId", next.group(1)));
		assertEquals("success", Wf.answer(cb, one, true, "同意"));
		// With the next node saved, 乙's approval hands the flow on, and 甲, the n3 handler, now has
		// a task.
		assertNotNull(Wf.task(c, one));
	}

	/**
	 * Returns a new array of fields followed by more, leaving both inputs untouched; for example,
	 * the 12-entry draft with 6 more gives 18.
	 */
	private static String[] with(String[] fields, String... more) {
		String[] all = new String[fields.length + more.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}
}
