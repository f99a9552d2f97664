/*
 * Exercises the workflow engine directly rather than through the web actions. A flow definition in
 * XML is parsed into a module, turned into an instance by E3Engineer, saved and started. Each
 * approval then rebuilds the engine from the instance XML stored in the database. Tests check the
 * status after agreeing, disagreeing and two rejections, that notifying the initiator makes him an
 * owner at the approver node, and how a branch Function evaluates field values. Each test uses a
 * fresh wfId and removes that instance in finally.
 */
package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.WebApp;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.E3Engineer;
import com.e3.workflow.node.WorkNodeParam;
import com.e3.workflow.node.sub.Function;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs small flows (initiator → approvers → end) through the engine on MariaDB.
 */
public class WorkflowEngineTest {

	/**
	 * Three nodes in a line: initiator n1, a SingleWorkNode n2 whose only auditor is u2, and
	 * EndNode n3. Every initiator- or previous-node-based auditor choice is false, so u2 comes
	 * from the XML alone. The notifyUser block names nobody; one test switches initorSelf on by
	 * string replacement.
	 */
	static final String FLOW_XML = "<workflow>"
			+ "<initor class=\"com.e3.workflow.node.InitorNode\" nodeId=\"n1\">"
			+ "<des>发起</des><preNodeIds/><nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds>"
			+ "<users isAll=\"true\"/>"
			+ "</initor>"
			+ "<node class=\"com.e3.workflow.node.SingleWorkNode\" nodeId=\"n2\">"
			+ "<des>审批</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds>"
			+ "<nextNodeIds><nextNodeId>n3</nextNodeId></nextNodeIds>"
			+ "<auditUser><initorSelf>false</initorSelf><initorUpper>false</initorUpper>"
			+ "<preNodeUpper>false</preNodeUpper><initorDecide>false</initorDecide>"
			+ "<preNodeDecide>false</preNodeDecide><userIds><userId>u2</userId></userIds></auditUser>"
			+ "<timelimit>24</timelimit>"
			+ "<notifyUser><initorDecide>false</initorDecide><needAnswer>false</needAnswer>"
			+ "<initorSelf>false</initorSelf><initorUpper>false</initorUpper>"
			+ "<preNodeUpper>false</preNodeUpper><preNodeDecide>false</preNodeDecide>"
			+ "<postIds/><userIds/><jobIds/></notifyUser>"
			+ "</node>"
			+ "<node class=\"com.e3.workflow.node.EndNode\" nodeId=\"n3\">"
			+ "<des>结束</des><preNodeIds><preNodeId>n2</preNodeId></preNodeIds><nextNodeIds/>"
			+ "</node>"
			+ "</workflow>";

	/** Two approvers u2 and u3 on one WorkNode that leaves signPer out. */
	static final String TWO_APPROVERS_XML = FLOW_XML.substring(0, FLOW_XML.indexOf("<node class"))
			+ "<node class=\"com.e3.workflow.node.WorkNode\" nodeId=\"n2\" workPassed=\"true\" answerDate=\"3\">"
			+ "<des>会审</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds><nextNodeId>n3</nextNodeId></nextNodeIds>"
			+ "<auditType allSign=\"false\" halfSign=\"false\" oneSign=\"false\"/>"
			+ "<auditUser initorUpper=\"false\" preNodeUpper=\"false\" initorDefine=\"false\" initor=\"false\">"
			+ "<users><userId>u2</userId><userId>u3</userId></users><post/></auditUser></node>"
			+ FLOW_XML.substring(FLOW_XML.indexOf("<node class=\"com.e3.workflow.node.EndNode\""));

	/**
	 * Starts the app once for the class. The engine saves and the WorkflowProxy reads below run
	 * against its database.
	 */
	@BeforeClass
	public static void initDb() throws Exception {
		WebApp.start();
	}

	/** Sends the flow from u1 and returns the approver's node id; the flow is then started. */
	private String send(String wfId) throws Exception {
		return send(wfId, FLOW_XML);
	}

	/**
	 * The module is parsed and converted first. generate then builds the node instances from the
	 * creator params, and the WfInstance record is attached. save stores everything before start
	 * moves it on. The result is the runtime id of the node built from module node n2, and callers
	 * address the approver by it.
	 */
	private String send(String wfId, String xml) throws Exception {
		WorkflowModule module = new WorkflowModule();
		module.parseXml(DocumentHelper.parseText(xml));
		E3Engineer engineer = new E3Engineer();
		engineer.parseModultToInstance(module);
		NodeParam param = new WorkNodeParam();
		param.setValue("createrId", "u1");
		param.setValue("createrUnitId", "unit1");
		param.setValue("content", "");
		engineer.generate(param);

		WfInstance wfInstance = new WfInstance();
		wfInstance.setFid(wfId);
		wfInstance.setFname("test flow");
		wfInstance.setContent("");
		wfInstance.setCreaterId("u1");
		wfInstance.setModuleId("m1");
		wfInstance.setFormId("");
		wfInstance.setCreateDate(new Date());
		// The record starts as saved; start is what moves it to the started status checked below.
		wfInstance.setFstatus(WorkflowConstants.WORKFLOW_STATUS_SAVE);
		engineer.getWorkflowInstance().setWfInstance(wfInstance);
		// save must come before start, because the answer helpers read the stored wfxml and owner
		// rows back from the database.
		engineer.save(null);
		engineer.start(null);
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_START, status(wfId));
		for (WorkflowNode node : engineer.getWorkflowInstance().getNodes().values()) {
			if ("n2".equals(node.getModuleNodeId())) {
				return node.getNodeId();
			}
		}
		// Reached only if the flow XML has no node with module id n2.
		throw new AssertionError("approver node not found");
	}

	/** Answers as the approver, the way the actions do: the engine is rebuilt from the stored XML. */
	private void answer(String wfId, String nodeId, boolean agree) throws Exception {
		// The single-approver flow must have exactly one owner at the node before u2 answers.
		assertEquals(1, new WorkflowProxy().getWfInstanceOwnerByNodeId(nodeId).size());
		answer(wfId, nodeId, "u2", agree);
	}

	/**
	 * Nothing from send is reused: the instance is parsed from the stored wfxml and linked both
	 * ways with a new engine. This shows the saved state alone is enough to continue the flow.
	 */
	private void answer(String wfId, String nodeId, String userId, boolean agree) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = proxy.getWfInstanceById(wfId);
		WorkflowInstance instance = new WorkflowInstance();
		instance.parseXml(wfInstance.getWfxml());
		instance.setWfInstance(wfInstance);
		E3Engineer engineer = new E3Engineer();
		instance.setEngineer(engineer);
		engineer.setWorkflowInstance(instance);

		WorkNodeParam param = new WorkNodeParam();
		// Takes the owner row of this user at the node; if no row matches, ownerId stays unset.
		for (WfInstanceOwner owner : proxy.getWfInstanceOwnerByNodeId(nodeId)) {
			if (userId.equals(owner.getUserId())) {
				param.setOwnerId(owner.getFid());
			}
		}
		param.setNodeId(nodeId);
		param.setUserId(userId);
		param.setAgree(agree);
		param.setAnswerContent(agree ? "同意" : "不同意");
		WfInstanceNode node = proxy.getWfInstanceNodeByNodeId(nodeId);
		// The action taken depends on the node's stored status; an exec status of false fails the
		// test.
		NodeResult result = engineer.processNodeAction(instance.getNode(nodeId), node.getNodeStatus(), param);
		assertTrue(result.getExecStatus());
	}

	private int status(String wfId) throws Exception {
		return new WorkflowProxy().getWfInstanceById(wfId).getFstatus();
	}

	@Test
	public void agreeEndsTheFlow() throws Exception {
		// Fresh id per test; finally deletes the instance even when an assertion fails.
		String wfId = UUID.randomUUID().toString();
		try {
			answer(wfId, send(wfId), true);
			assertEquals(WorkflowConstants.WORKFLOW_STATUS_FINISH, status(wfId));
		} finally {
			new WorkflowProxy().removeWfInstance(wfId);
		}
	}

	@Test
	public void disagreeStopsTheFlow() throws Exception {
		String wfId = UUID.randomUUID().toString();
		try {
			answer(wfId, send(wfId), false);
			assertEquals(WorkflowConstants.WORKFLOW_STATUS_STOP, status(wfId));
		} finally {
			new WorkflowProxy().removeWfInstance(wfId);
		}
	}

	@Test
	public void allApproversRejectingStopsTheFlow() throws Exception {
		String wfId = UUID.randomUUID().toString();
		try {
			// Both approvers answer at the same node, and with every sign type off the status is
			// checked only after both u2 and u3 have rejected.
			String nodeId = send(wfId, TWO_APPROVERS_XML);
			answer(wfId, nodeId, "u2", false);
			answer(wfId, nodeId, "u3", false);
			assertEquals(WorkflowConstants.WORKFLOW_STATUS_STOP, status(wfId));
		} finally {
			new WorkflowProxy().removeWfInstance(wfId);
		}
	}

	@Test
	public void notifyingTheInitiatorMakesHimACopyOwner() throws Exception {
		String wfId = UUID.randomUUID().toString();
		try {
			// The match starts after needAnswer, so only initorSelf in notifyUser turns true and
			// the auditor settings stay as they were. u1 must then be among the owners of the
			// approver node.
			String nodeId = send(wfId, FLOW_XML.replace("<needAnswer>false</needAnswer><initorSelf>false", "<needAnswer>false</needAnswer><initorSelf>true"));
			boolean notified = false;
			for (WfInstanceOwner owner : new WorkflowProxy().getWfInstanceOwnerByNodeId(nodeId)) {
				// The or-assignment keeps the flag set once any owner is u1.
				notified |= "u1".equals(owner.getUserId());
			}
			assertTrue(notified);
		} finally {
			new WorkflowProxy().removeWfInstance(wfId);
		}
	}

	@Test
	public void branchConditionTakesAFieldValueAsText() throws Exception {
		// Each #name# placeholder takes the field value, and the XML escapes && and > as entities.
		// With reason matching and 3 > 2 for days, the condition is true.
		Function f = new Function(DocumentHelper.parseText(
				"<function toNodeId=\"n3\">#reason#.equals(\"出差\") &amp;&amp; #days# &gt; 2</function>").getRootElement());
		Map<String, String> values = new HashMap<String, String>();
		values.put("reason", "出差");
		values.put("days", "3");
		assertTrue(f.exec(values));
		// a quote in the text leaves the condition false, not broken
		values.put("reason", "见\"附件\"");
		assertFalse(f.exec(values));
	}
}
