package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.workflow.FlowSetProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfModule;

import java.util.UUID;

import org.junit.Test;

/** A test instance of a flow definition, left as a draft of the user it is built for. */
public class FlowTestInstanceTest {

	@Test
	public void testInstanceOfAFlowWithItsApprovers() throws Exception {
		String a = Wf.newUser("甲"), b = Wf.newUser("乙");
		Client admin = WebApp.logon("admin", "admin"), ca = Wf.logon(a);
		// a definition (no designer screen makes one) whose approvers are set: 乙 at both nodes; not in use yet
		WorkflowProxy proxy = new WorkflowProxy();
		WfModule module = new WfModule();
		module.setFid(UUID.randomUUID().toString());
		module.setCaption("测试流程");
		module.setTypeId("wftype-plain");
		module.setPage("form-plain");
		module.setFstatus(1);
		module.setIsAll(true);
		module.setIsUsed(false);
		module.setIsDel(false);
		module.setWfXml(proxy.getWfModuleById(Wf.MODULE).getWfXml().replace("<users/>", "<users><userId>" + b + "</userId></users>"));
		new FlowSetProxy().saveWfModule(module);

		String wfId = UUID.randomUUID().toString();
		assertEquals("success", admin.post("/flowtest.do?op=buildTestInstance", "wfModuleId", module.getFid(), "wfId", wfId,
				"userId", a, "unitId", "0", "fname", "测试实例", "content", Wf.form("测试", "1")));
		assertEquals(WorkflowConstants.WORKFLOW_STATUS_SAVE, Wf.status(wfId));
		assertTrue(ca.get("/workflow.do?op=showDraftWorkflow&rowCount=10").contains(wfId));
		assertTrue(ca.get("/workflow.do?op=toEditWorkflow&wfId=" + wfId).contains("value=\"测试实例\""));
		assertEquals("success", ca.post("/workflow.do?op=sendWorkflow", "wfId", wfId, "wfModuleId", module.getFid(), "formId",
				"form-plain", "fname", "测试实例", "unitId", "0", "importanceDegree", "2", "hasAccessory", "false", "content",
				Wf.form("测试", "1")));
		assertNotNull(Wf.task(Wf.logon(b), wfId));

		// the seeded flow has its approvers picked when sending: a test instance of it fails the check
		String none = UUID.randomUUID().toString();
		assertEquals("发现节点错误", admin.post("/flowtest.do?op=buildTestInstance", "wfModuleId", Wf.MODULE, "wfId", none,
				"userId", a, "unitId", "0", "fname", "x", "content", ""));
		assertNull(proxy.getWfInstanceById(none));
	}
}
