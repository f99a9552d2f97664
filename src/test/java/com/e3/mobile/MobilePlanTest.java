/*
 * Tests the phone's work log, plan and task endpoints: writing, sharing or sending them to another
 * user, replies and reports from that user, and the status words the lists show afterwards. Ids
 * are made by the test and sent as fid, and later calls pass the same id. Side effects such as
 * notice rows and receiver rows are checked in the database through WebApp.value.
 */
package com.e3.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;

/** Work log and its reply, a plan and its report, a task and its report (week plans: office.WeekPlanTest). */
public class MobilePlanTest {

	/**
	 * Used both as the log, plan and task dates and as the date filter for the log list.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Test
	public void workLogAndPlanReport() throws Exception {
		String a = Phone.newUser("计划人", true), b = Phone.newUser("批阅人", true);
		Client c = Phone.client();
		String logId = UUID.randomUUID().toString();
		String r = c.post("/mobile/worklog.do?op=saveWorkLog", "userId", a, "fid", logId, "logTitle", "手机日志" + a,
				"logContent", "拜访客户", "attachflag", "false", "shareIds", b, "shareNames", "批阅人", "logDate", TODAY);
		assertTrue(r, r.contains("success"));
		// b sees a's log in b's list for the date because the log is shared with b.
		r = c.post("/mobile/worklog.do?op=worklogList", "userId", b, "date", TODAY);
		assertTrue(r, r.contains("手机日志" + a));
		r = c.post("/mobile/worklog.do?op=saveReplyInfo", "userId", b, "fid", logId, "replyContent", "辛苦了");
		assertTrue(r, r.contains("success") && r.contains("辛苦了"));
		r = c.post("/mobile/worklog.do?op=showWorkLog", "fid", logId);
		// The reply is shown under the replier's name followed by 回复.
		assertTrue(r, r.contains("拜访客户") && r.contains("批阅人回复"));
		r = c.get("/mobile/worklog.do?op=showOtherWorkLog&fid=" + logId);
		assertTrue(r, r.contains("手机日志" + a) && r.contains("拜访客户"));

		// addPlanType's reply is the new type's id as plain text, so it is trimmed before being
		// used as planType.
		String type = c.post("/mobile/plan.do?op=addPlanType", "tname", "月计划" + a).trim();
		String planId = UUID.randomUUID().toString();
		r = c.post("/mobile/plan.do?op=savePlan", "userId", a, "fid", planId, "planTitle", "手机计划" + a, "planType", type,
				"receiveIds", b, "receiveNames", "批阅人", "showUserIds", "", "showUserNames", "", "startDate", TODAY,
				"endDate", TODAY, "hasAsscessory", "false", "planContent", "完成报表");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/plan.do?op=getPlanList", "createUserId", a);
		assertTrue(r, r.contains("手机计划" + a));
		r = c.post("/mobile/plan.do?op=addPlanReport", "userId", b, "fid", UUID.randomUUID().toString(), "planId", planId,
				"reportContent", "同意执行");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/plan.do?op=toNewReport", "fid", planId, "userId", b);
		// After b's report the plan shows the report, the status 计划已批阅 and the plan type's name.
		assertTrue(r, r.contains("同意执行") && r.contains("计划已批阅") && r.contains("月计划" + a));
		r = c.get("/mobile/plan.do?op=showPlan&fid=" + planId);
		assertTrue(r, r.contains("手机计划" + a) && r.contains("同意执行"));
		// the totals page's form, posted as the browser does
		String form = c.get("/mobile/plan.do?op=toPlanTotal");
		// rowCount is read out of the totals form's hidden field by regex, as a browser would post
		// it back.
		r = c.post("/mobile/plan.do?op=getPlanTotal", "planType", type, "unitId", "0", "startDate", "", "toStartDate", "",
				"rowCount", WebApp.find("name=\"rowCount\" value=\"([^\"]*)\"", form));
		assertTrue(r, r.contains("totalsCount"));
	}

	@Test
	public void taskAndMissingDate() throws Exception {
		String a = Phone.newUser("派任务人", true), b = Phone.newUser("办任务人", true);
		Client c = Phone.client();
		String taskId = UUID.randomUUID().toString();
		String r = c.post("/mobile/task.do?op=saveTask", "userId", a, "fid", taskId, "taskTitle", "手机任务" + a,
				"recieverIds", b, "recieverNames", "办任务人", "startDate", TODAY, "endDate", TODAY, "taskContent", "整理档案");
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/task.do?op=loadReceiveTaskList", "userId", b);
		// Before any report the task shows as 已下发; after b reports, a's list shows 已汇报.
		assertTrue(r, r.contains("手机任务" + a) && r.contains("已下发"));
		r = c.post("/mobile/task.do?op=addTaskReport", "fid", UUID.randomUUID().toString(), "taskid", taskId,
				"reportContent", "已整理", "userId", b);
		assertTrue(r, r.contains("success"));
		r = c.post("/mobile/task.do?op=loadTaskManageList", "userId", a);
		assertTrue(r, r.contains("手机任务" + a) && r.contains("已汇报"));
		r = c.get("/mobile/task.do?op=toTaskDetail&userId=" + b + "&fid=" + taskId);
		assertTrue(r, r.contains("手机任务" + a) && r.contains("已整理"));
		// the evaluation's notice goes to the one who reported
		r = c.post("/mobile/task.do?op=addTaskSummary", "userId", a, "taskId", taskId, "summaryContent", "很好",
				"reportId", WebApp.value("select fid from TaskReport where taskId=?", taskId));
		assertTrue(r, r.contains("success"));
		// The notice row sent by a with messagetype '37' must be addressed to b, the one who
		// reported.
		assertEquals(b, WebApp.value("select userid from AttentionBase where messagetype='37' and senderid=?", a));
		// a task for a unit and a user: both receive it
		String both = UUID.randomUUID().toString();
		r = c.post("/mobile/task.do?op=saveTask", "userId", a, "fid", both, "taskTitle", "共同任务" + a, "taskUnitIds", "0",
				"taskUnitNames", "公司", "recieverIds", b, "recieverNames", "办任务人", "startDate", TODAY, "endDate", TODAY);
		assertTrue(r, r.contains("success"));
		// Unit "0" and b are both receivers, yet exactly one receive row exists for b.
		assertEquals("1", WebApp.value("select count(*) from TaskReceive where taskId=? and userId=?", both, b));
		// copied to a unit and a user: both get the copy
		String copied = UUID.randomUUID().toString();
		r = c.post("/mobile/task.do?op=saveTask", "userId", a, "fid", copied, "taskTitle", "抄送任务" + a, "recieverIds", a,
				"recieverNames", "派任务人", "showUnitIds", "0", "showUnitNames", "公司", "copyRecieverIds", b,
				"copyRecieverNames", "办任务人", "startDate", TODAY, "endDate", TODAY);
		assertTrue(r, r.contains("success"));
		// b must have exactly one row with receiveType 1, the copy.
		assertEquals("1", WebApp.value("select count(*) from TaskReceive where taskId=? and userId=? and receiveType=1", copied, b));

		// a work log needs its date
		r = c.post("/mobile/worklog.do?op=saveWorkLog", "userId", a, "fid", UUID.randomUUID().toString(), "logTitle", "无日期",
				"logContent", "x", "shareIds", "");
		assertTrue(r, r.contains("failed") && r.contains("保存工作日志失败"));

		// kept to oneself without a share field; an update needs its date; only the writer deletes it
		String logId = UUID.randomUUID().toString();
		// No shareIds field is sent at all, and the log is still saved.
		r = c.post("/mobile/worklog.do?op=saveWorkLog", "userId", a, "fid", logId, "logTitle", "不共享", "logContent", "x",
				"attachflag", "false", "logDate", TODAY);
		assertTrue(r, r.contains("success"));
		// The update leaves out logDate and is refused.
		r = c.post("/mobile/worklog.do?op=updateWorkLog", "userId", a, "fid", logId, "logTitle", "无日期", "logContent", "y",
				"attachflag", "false");
		assertTrue(r, r.contains("failed"));
		assertTrue(c.post("/mobile/worklog.do?op=delWorkLog", "userId", b, "fid", logId).contains("failed"));
		// b's failed delete left the log in place.
		r = c.post("/mobile/worklog.do?op=showWorkLog", "fid", logId);
		assertTrue(r, r.contains("不共享"));
	}
}
