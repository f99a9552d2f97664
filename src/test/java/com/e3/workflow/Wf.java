package com.e3.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.workflow.WorkflowProxy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For the workflow tests: users of their own, logon, and sending the seeded plain flow
 * (initiator, then two approvers the initiator picks) from its create page's fields.
 */
final class Wf {

	static final String MODULE = "wfmodule-plain";

	private Wf() {
	}

	/**
	 * A new user in the company unit "0" through the HR screens (account "wf" and the first eight
	 * characters of its id, the initial password "000000"); its id.
	 */
	static String newUser(String name) throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String id = field(admin.get("/hr.do?op=newUser&unitId=0"), "fid");
		String account = "wf" + id.substring(0, 8);
		assertEquals("success", admin.post("/hr.do?op=saveUser", "fid", id, "unitId", "0", "userName", name + account,
				"userNo", account, "account", account, "positionId", "staff", "rolerId", "staff", "startDate", "2024-01-02"));
		return id;
	}

	static Client logon(String userId) throws Exception {
		return WebApp.logon("wf" + userId.substring(0, 8), "000000");
	}

	/** Sends a new instance of the plain flow with the two approvers; returns its id. */
	static String send(Client c, String title, String first, String second) throws Exception {
		String page = c.get("/workflow.do?op=toCreateWorkflow&moduleId=" + MODULE);
		String wfId = field(page, "wfId");
		assertEquals("success", c.post("/workflow.do?op=sendWorkflow", "wfId", wfId, "wfModuleId", MODULE, "formId", "form-plain",
				"fname", title, "unitId", "0", "importanceDegree", "2", "hasAccessory", "false", "otherContent", "",
				"content", form("差旅", "120"), "nodeAuditUserDes", "n2:" + first + ";n3:" + second));
		return wfId;
	}

	/** The seeded form filled in, as the create page posts it */
	static String form(String reason, String amount) {
		return "<table><tr><td><input type=\"text\" class=\"input\" extra=\"singleLine\" fieldname=\"事由\" value=\"" + reason
				+ "\"></td></tr><tr><td><input type=\"text\" class=\"input\" extra=\"numLine\" fieldname=\"金额\" value=\""
				+ amount + "\"></td></tr></table>";
	}

	/** The value of the named hidden field of a page */
	static String field(String page, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(name + " in " + page, m.find());
		return m.group(1);
	}

	/** The ownerId of the instance in the user's task list (showTaskWorkflow), or null */
	static String task(Client c, String wfId) throws Exception {
		String json = c.get("/workflow.do?op=showTaskWorkflow&rowCount=10");
		Matcher m = Pattern.compile("wfId:\"" + wfId + "\",ownerId:\"([^\"]+)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	/** Answers the task as its user does from the handling page; returns the answer text */
	static String answer(Client c, String wfId, boolean agree, String text) throws Exception {
		String ownerId = task(c, wfId);
		String page = c.get("/workflow.do?op=toWorkflowManager&wfId=" + wfId + "&ownerId=" + ownerId);
		return c.post("/workflow.do?op=workflowAnswer", "wfId", wfId, "ownerId", ownerId, "wfLogId",
				field(page, "wfLogId"), "isAgree", String.valueOf(agree), "answerContent", text);
	}

	static int status(String wfId) throws Exception {
		return new WorkflowProxy().getWfInstanceById(wfId).getFstatus();
	}
}
