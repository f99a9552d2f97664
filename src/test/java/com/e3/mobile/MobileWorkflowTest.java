/*
 * Drives the phone workflow endpoints end to end through Phone.client, which sends each request
 * from a session logged on as the user named in its userId field. Each test first stores a flow
 * type, form and module with module(), whose XML chains three nodes and names only the given
 * approver for the middle step. send() then starts an instance with a client-chosen id. ownerOf()
 * scrapes a user's flow list for the step's ownerId, which the later detail, answer, forward,
 * deliver and restart calls need. The tests share state only through the server and its database,
 * so the order send, list, act must be kept.
 */
package com.e3.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;
import com.e3.workflow.WorkflowConstants;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

/** The phone starts a flow, the approver lists, reads and answers it; forward, deliver, restart, search. */
public class MobileWorkflowTest {

	/** A flow type, form and module (no designer in this tree): initiator → approver → end, open to its initiator. */
	static WfModule module(String initiator, String approver) {
		// The XML chains n1 → n2 → n3. The initiator node has isAll users, n2 is a single-work
		// node whose auditUser names only the approver with every relative flag false and
		// canDeliver true, and n3 is the end node.
		String xml = "<workflow><initor class=\"com.e3.workflow.node.InitorNode\" nodeId=\"n1\"><des>发起</des><preNodeIds/>"
				+ "<nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds><users isAll=\"true\"/></initor>"
				+ "<node class=\"com.e3.workflow.node.SingleWorkNode\" nodeId=\"n2\"><des>审批</des>"
				+ "<preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds><nextNodeId>n3</nextNodeId></nextNodeIds>"
				+ "<auditUser><initorSelf>false</initorSelf><initorUpper>false</initorUpper><preNodeUpper>false</preNodeUpper>"
				+ "<initorDecide>false</initorDecide><preNodeDecide>false</preNodeDecide><userIds><userId>" + approver
				+ "</userId></userIds></auditUser><timelimit>24</timelimit><canDeliver>true</canDeliver><notifyUser><initorDecide>false"
				+ "</initorDecide><needAnswer>false</needAnswer><initorSelf>false</initorSelf><initorUpper>false</initorUpper>"
				+ "<preNodeUpper>false</preNodeUpper><preNodeDecide>false</preNodeDecide><postIds/><userIds/><jobIds/></notifyUser></node>"
				+ "<node class=\"com.e3.workflow.node.EndNode\" nodeId=\"n3\"><des>结束</des><preNodeIds><preNodeId>n2</preNodeId>"
				+ "</preNodeIds><nextNodeIds/></node></workflow>";
		// The type's fid is generated before the module reads it for typeId, and the form's fid is
		// set as the module's page. Only ids link the three rows.
		WfType type = new WfType();
		type.setFid(UUID.randomUUID().toString());
		type.setFname("手机流程类");
		type.setTypeIndex(1);
		type.setFstatus(1);
		type.setIsDel(false);
		WfModule m = new WfModule();
		m.setFid(UUID.randomUUID().toString());
		// The caption carries the initiator's id, so sendListAnswer can find this test's module in
		// the list.
		m.setCaption("请假" + initiator);
		m.setTypeId(type.getFid());
		FormBase f = new FormBase();
		f.setFid(UUID.randomUUID().toString());
		f.setFname("请假单");
		f.setHtml("<input fieldname=\"事由\" value=\"\"/>");
		f.setIsdel(false);
		m.setPage(f.getFid());
		m.setWfXml(xml);
		m.setFstatus(1);
		// userIds holds only the initiator and isAll is false, matching the "open to its
		// initiator" rule stated above.
		m.setUserIds(initiator);
		m.setIsAll(false);
		m.setIsUsed(true);
		m.setIsDel(false);
		new WorkflowProxy().saveObject(type);
		new WorkflowProxy().saveObject(m);
		new WorkflowProxy().saveObject(f);
		return m;
	}

	/** Sends a flow from the phone; returns its id. */
	static String send(Client c, String userId, WfModule m, String title) throws Exception {
		// The client picks wfId, so the caller knows the instance id without parsing the reply.
		// The reply is trimmed before it is compared with "success".
		String wfId = UUID.randomUUID().toString();
		assertEquals("success", c.post("/mobile/workflow.do?op=sendWorkflow", "wfId", wfId, "wfModuleId", m.getFid(), "userId", userId,
				"unitId", "0", "fname", title, "content", "<input fieldname=\"事由\" value=\"年假\"/>", "formId", m.getPage(), "importanceDegree", "2", "hasAccessory", "false").trim());
		return wfId;
	}

	/**
	 * Returns null when wfId is not in the list: substringAfter then gives "", and
	 * substringBetween of "" finds no markers. Otherwise it takes the first ownerId CDATA after
	 * the wfId, so the owner must follow its wfId in the list.
	 */
	static String ownerOf(Client c, String userId, String wfId) throws Exception {
		String list = c.post("/mobile/workflow.do?op=flowList", "userId", userId);
		String item = StringUtils.substringAfter(list, wfId);
		return StringUtils.substringBetween(item, "<ownerId><![CDATA[", "]]>");
	}

	@Test
	public void sendListAnswer() throws Exception {
		// a starts the flow and b is the approver named in n2.
		String a = Phone.newUser("发起人", true), b = Phone.newUser("审批人", true);
		WfModule m = module(a, b);
		Client c = Phone.client();
		// a's module list must offer m, because its userIds names a.
		String r = c.post("/mobile/workflow.do?op=toWorkflowModule", "userId", a);
		assertTrue(r, r.contains(m.getFid()) && r.contains("请假" + a));
		r = c.get("/mobile/workflow.do?op=toCreateWorkflow&userId=" + a + "&moduleId=" + m.getFid());
		assertTrue(r, r.contains("op=sendWorkflow") && r.contains("请假" + a));
		String wfId = send(c, a, m, "手机请假");
		// b's list is the only source of ownerId, and a non-null value shows that the flow reached
		// n2 for b.
		String ownerId = ownerOf(c, b, wfId);
		assertTrue(ownerId != null);
		r = c.post("/mobile/workflow.do?op=flowDetail", "userId", b, "wfId", wfId, "ownerId", ownerId);
		assertTrue(r, r.contains("success") && r.contains("手机请假") && r.contains("年假"));
		r = c.get("/mobile/workflow.do?op=toWorkflowManager&wfId=" + wfId + "&ownerId=" + ownerId);
		assertTrue(r, r.contains("op=workflowAnswer") && r.contains(ownerId));
		// only the step's own handler answers it
		r = c.post("/mobile/workflow.do?op=workflowAnswer", "userId", a, "wfId", wfId, "ownerId", ownerId, "isAgree", "true");
		// Besides "failed", b must still hold the same owner, so a's attempt changed nothing.
		assertTrue(r, r.contains("failed") && ownerId.equals(ownerOf(c, b, wfId)));
		r = c.post("/mobile/workflow.do?op=workflowAnswer", "userId", b, "wfId", wfId, "ownerId", ownerId,
				"isAgree", "true", "answerContent", "同意，天数<3");
		assertTrue(r, r.contains("success"));
		// Once n2 is answered and n3 is an end node, the stored instance must have the finished
		// status.
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_FINISH, (int) new WorkflowProxy().getWfInstanceById(wfId).getFstatus());
		r = c.post("/mobile/workflow.do?op=flowSearch", "userId", a, "fname", "手机请假", "wfstates", "0");
		assertTrue(r, r.contains(wfId));
		r = c.post("/mobile/workflow.do?op=seeWorkflow", "userId", a, "wfId", wfId);
		assertTrue(r, r.contains("success") && r.contains("同意"));
		// the answer is shown as the text it is
		assertTrue(r, r.contains("同意，天数&lt;3"));
	}

	/** The text of a form's textarea shows in the approver's detail. */
	@Test
	public void detailShowsTextareaText() throws Exception {
		String a = Phone.newUser("发起人", true), b = Phone.newUser("审批人", true);
		WfModule m = module(a, b);
		Client c = Phone.client();
		String wfId = UUID.randomUUID().toString();
		// The content is a textarea rather than the module form's input. The approver's detail
		// must render the textarea's body as the field value.
		assertEquals("success", c.post("/mobile/workflow.do?op=sendWorkflow", "wfId", wfId, "wfModuleId", m.getFid(), "userId", a,
				"unitId", "0", "fname", "手机说明", "content", "<textarea fieldname=\"说明\">家中有事</textarea>", "formId", m.getPage(),
				"importanceDegree", "2", "hasAccessory", "false").trim());
		String r = c.post("/mobile/workflow.do?op=flowDetail", "userId", b, "wfId", wfId, "ownerId", ownerOf(c, b, wfId));
		// The fragment matches the server's exact markup, including the double space and the width
		// style, so any change to the detail table's HTML breaks this check.
		assertTrue(r, r.contains("说明:</td><td  align='left' style='width: 60%'>家中有事</td>"));
	}

	@Test
	public void forwardDeliverRestartAndMissingOwner() throws Exception {
		// d first receives the forward and then the delivered step.
		String a = Phone.newUser("发起人", true), b = Phone.newUser("审批人", true), d = Phone.newUser("接手人", true);
		WfModule m = module(a, b);
		Client c = Phone.client();
		String wfId = send(c, a, m, "手机转发");
		String ownerId = ownerOf(c, b, wfId);
		// Forward leaves b's step in place, since b's ownerId still works for the delivery below,
		// and gives d a step of its own.
		String r = c.post("/mobile/workflow.do?op=workflowForward", "userId", b, "wfId", wfId, "ownerId", ownerId,
				"toUserId", d, "answerContent", "请看");
		assertTrue(r, r.contains("success"));
		assertTrue(ownerOf(c, d, wfId) != null);
		// the forward's notice links to the receiver's step, as the web's does
		assertEquals("op=toWorkflowManager&ownerId=" + ownerOf(c, d, wfId) + "&tid=" + d,
				WebApp.value("select url from AttentionBase where userid=? and messagetype='1' and url<>''", d));
		// Deliver hands b's step to d, so b's list no longer holds the flow.
		r = c.post("/mobile/workflow.do?op=workflowDeliver", "userId", b, "wfId", wfId, "ownerId", ownerId,
				"toUserId", d, "answerContent", "转给你");
		assertTrue(r, r.contains("success"));
		assertNull(ownerOf(c, b, wfId));
		// the answer needs the owner: without it the phone is told it failed
		r = c.post("/mobile/workflow.do?op=workflowAnswer", "userId", d, "wfId", wfId, "isAgree", "true");
		assertTrue(r, r.contains("failed") && r.contains("回复流程失败"));
		// The restart is sent as d with the ownerId taken from b's list earlier. Its effect is
		// checked only through the initiator's restart list.
		r = c.post("/mobile/workflow.do?op=workflowNeedRestart", "userId", d, "ownerId", ownerId, "answerContent", "重发");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/workflow.do?op=restartFlowList", "userId", a);
		assertTrue(r, r.contains(wfId));
	}
}
