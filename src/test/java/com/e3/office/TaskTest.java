/*
 * Exercises tasks over HTTP as the administrator, who gives and manages them, and as a new user
 * who receives them. task() builds the save and update fields, received() lists the user's
 * received tasks filtered by title, and value() pulls a named hidden field from a form. The first
 * test goes from type, to task, to report, to evaluation with its notice, then scoring and ending.
 * The second covers type rules, templates, a refused date format, moving a task from a user to a
 * unit, and deletion.
 */
package com.e3.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.systemplate.SysTemplateProxy;
import com.e3.orm.e3.SysTemplate;

import org.junit.Test;

/** Tasks: a task given to another user, reported, evaluated, scored and ended; types, templates, changes. */
public class TaskTest {

	/**
	 * taskRadio says whether recieverIds names users ("user") or a unit ("unit"). The endDate
	 * value sits fifth from the array's end, which the bad-date case overwrites.
	 */
	private static String[] task(String id, String title, String type, String radio, String receivers) {
		return new String[] { "fid", id, "taskTitle", title, "taskNo", title, "taskType", type, "taskLevel", "1", "taskRadio", radio,
				"recieverIds", receivers, "recieverNames", receivers, "isCopyReciever", "false", "showRadio", "user", "copyRecieverIds", "",
				"copyRecieverNames", "", "startDate", "2030-04-01", "endDate", "2030-04-10", "hasAsscessory", "false", "taskContent", "内容" + title };
	}

	/**
	 * The title filter also catches the suffixed titles used below.
	 */
	private static String received(Client user, String title) throws Exception {
		return user.post("/task.do?op=loadReceiveTaskList", "taskState", "0", "taskLevel", "-1", "receiveType", "-1", "taskTitle", title);
	}

	/**
	 * On no match the whole page comes back, so a later call fails rather than this one.
	 */
	private static String value(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + name + "\" value=\"([^\"]+)\".*", "$1");
	}

	@Test
	public void taskGivenReportedEndedScored() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("t");
		String otherId = Office.user(other);
		Client user = Office.logon(other);
		String typeName = Office.unique("类");
		// The reply is the new type's id, used as taskType.
		String type = admin.post("/task.do?op=addTaskType", "tname", typeName, "smemo", "");
		String page = admin.get("/task.do?op=toNewTask");
		assertTrue(page.contains(typeName));
		// The new-task form carries a pre-made task fid.
		String taskId = value(page, "fid");
		String title = Office.unique("任务");
		assertEquals("success", admin.post("/task.do?op=saveTask", task(taskId, title, type, "user", otherId)));

		assertTrue(received(user, title).contains("taskState:\"已下发\""));
		page = user.get("/task.do?op=toTaskDetail&fid=" + taskId);
		assertTrue(page, page.contains("紧急") && page.contains("op=addTaskReport"));
		// The detail page's fid is the new report's id, not the task's.
		String reportId = value(page, "fid");
		assertEquals("success", user.post("/task.do?op=addTaskReport", "fid", reportId, "taskid", taskId, "reportContent", "已完成", "hasasscessory", "false"));
		// taskState 2 on the manage list finds the reported task under its type.
		assertTrue(admin.post("/task.do?op=loadTaskManageList", "taskState", "2", "taskLevel", "-1", "taskTitle", title).contains(typeName));
		assertTrue(admin.get("/task.do?op=toTaskManageDetail&fid=" + taskId).contains("已完成"));
		// The summary's reply is unchecked. The notice count and the user's view verify it
		// instead.
		admin.post("/task.do?op=addTaskSummary", "taskId", taskId, "reportId", reportId, "summaryContent", "不错");
		// the reporter is told of the evaluation
		assertEquals("1", WebApp.value("select count(*) from AttentionBase where messagetype='37' and userid=? and title like ?", otherId, "%" + title));
		assertTrue(user.get("/task.do?op=loadTaskSummary&taskid=" + taskId + "&reportid=" + reportId).contains("不错"));
		assertTrue(received(user, title).contains("已评价"));

		// The task is scored 90 and then ended. The manage detail shows the archived state and the
		// score, and the user's view no longer offers a report.
		assertEquals("success", admin.post("/task.do?op=scoreTask", "fid", taskId, "isScore", "true", "score", "90"));
		assertEquals("success", admin.post("/task.do?op=endTask", "fid", taskId));
		page = admin.get("/task.do?op=toTaskManageDetail&fid=" + taskId);
		assertTrue(page, page.contains("已归档") && page.contains("<td>90</td>"));
		page = user.get("/task.do?op=toTaskListDetail&fid=" + taskId);
		assertTrue(page, page.contains("已归档") && !page.contains("op=addTaskReport"));
	}

	@Test
	public void typesTemplatesChangesAndRequiredName() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("t");
		String otherId = Office.user(other);
		Client user = Office.logon(other);
		String typeName = Office.unique("类");
		String type = admin.post("/task.do?op=addTaskType", "tname", typeName, "smemo", "");
		assertEquals(36, type.length());
		assertEquals("exists", admin.post("/task.do?op=addTaskType", "tname", typeName, "smemo", ""));
		// A lone space is refused with "exists", like a duplicate name.
		assertEquals("exists", admin.post("/task.do?op=addTaskType", "tname", " ", "smemo", ""));
		// Types are listed as id,name pairs ending in ';'.
		assertTrue(admin.get("/task.do?op=getWorkTaskType").contains(type + "," + typeName + ";"));

		// a template of the task template type (system parameter tasktemplate)
		SysTemplate template = new SysTemplate();
		template.setFid(Office.uuid());
		template.setTemplateName(Office.unique("模"));
		template.setTemplateType("task");
		template.setTemplateTypeName("任务模板");
		template.setTemplateContent("步骤：");
		template.setState(true);
		new SysTemplateProxy().saveSysTemplate(template);
		assertTrue(admin.get("/task.do?op=toNewTask").contains(template.getTemplateName()));
		assertEquals("步骤：", admin.get("/task.do?op=getTemplate&fid=" + template.getFid()));

		// given to the user, then changed to the user's unit: still received, under the new title
		String taskId = Office.uuid();
		String title = Office.unique("任务");
		String[] badDate = task(Office.uuid(), title + "坏", type, "user", otherId);
		// A slash-separated endDate makes the save fail, and no such task reaches the user.
		badDate[badDate.length - 5] = "2030/04/10";
		assertEquals("failed", admin.post("/task.do?op=saveTask", badDate));
		assertFalse(received(user, title).contains(title + "坏"));
		assertEquals("success", admin.post("/task.do?op=saveTask", task(taskId, title, type, "user", otherId)));
		// The edit page carries the user's id as the receiver value.
		assertTrue(admin.get("/task.do?op=toEditTask&fid=" + taskId).contains("value=\"" + otherId + "\""));
		// The task is moved to unit "0", where Office users are made, so the user still receives
		// it under the new title.
		assertEquals("success", admin.post("/task.do?op=updateTask", task(taskId, title + "改", type, "unit", "0")));
		assertTrue(received(user, title).contains(title + "改"));
		// The desk list must count exactly one matching task.
		String desk = user.post("/coordinator.do?op=getWorkTaskListOnManagerPage", "taskTitle", title);
		assertTrue(desk, desk.contains(title + "改") && desk.contains("resultCount:\"1\""));
		assertEquals("success", admin.post("/task.do?op=delTask", "fid", taskId));
		assertFalse(received(user, title).contains(title));
		// The type delete's reply is unchecked. Only the manage page's listing is checked.
		admin.post("/task.do?op=delTaskType", "fid", type);
		assertFalse(admin.get("/task.do?op=toTaskManage").contains(typeName));
	}
}
