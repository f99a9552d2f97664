package com.e3.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.mobile.Phone;
import com.e3.utils.CommonUtils;

import org.junit.Test;

/** Week plans: written and sent in the browser, confirmed with a reply on the phone, done and summed up. */
public class WeekPlanTest {

	/** Saves (0) or sends (1) the plan of the writing form that toWeekPlan + open shows, for this week with lines (content, date; blank dates are the plan's); returns its id. */
	private static String send(Client writer, String open, String sendType, String receiver, String... lines) throws Exception {
		String fid = WebApp.find("saveOrSendWeekPlan\">\\s*<input type=\"hidden\" name=\"fid\" value=\"([^\"]+)\"",
				writer.get("/weekplan.do?op=toWeekPlan" + open));
		String[] fields = { "fid", fid, "unitId", "0", "reporteder", receiver, "startDate", CommonUtils.getFirstDayOfWeek(),
				"endDate", CommonUtils.getLastDayOfWeek(), "sendType", sendType };
		String[] all = new String[fields.length + lines.length * 4];
		System.arraycopy(fields, 0, all, 0, fields.length);
		for (int i = 0; i < lines.length; i += 2) {
			String[] line = { "workContent", lines[i], "listStartDate", lines[i + 1], "listEndDate", lines[i + 1], "ministrantIds", "" };
			System.arraycopy(line, 0, all, fields.length + i * 4, 8);
		}
		assertEquals("success", writer.post("/weekplan.do?op=saveOrSendWeekPlan", all));
		return fid;
	}

	@Test
	public void writtenConfirmedOnPhoneDoneAndSummedUp() throws Exception {
		String name = Office.unique("w"), receiverName = Office.unique("r");
		String writerId = Office.user(name), receiver = Office.user(receiverName);
		Client writer = Office.logon(name);
		// saved, its lines listed before any confirmation; opened with them in the form, changed and sent
		String plan1 = send(writer, "", "0", receiver, "拜访" + name, "", "起草" + name, "");
		String page = writer.get("/weekplan.do?op=toWeekPlan");
		assertTrue(page, page.contains("计划未提交") && page.contains("起草" + name) && !page.contains("op=updateProcess"));
		page = writer.get("/weekplan.do?op=toWeekPlan&planId=" + plan1);
		assertTrue(page, page.contains("修改周计划") && page.contains("value=\"起草" + name + "\"") && page.contains("value=\"" + receiver + "\""));
		assertEquals(plan1, send(writer, "&planId=" + plan1, "1", receiver, "拜访" + name, "", "修订" + name, CommonUtils.getFirstDayOfWeek()));
		Client phone = Phone.client();
		String r = phone.post("/mobile/workplan.do?op=searchWeekPlanList", "userId", receiver, "fid", plan1);
		assertTrue(r, r.contains("修订" + name) && !r.contains("起草" + name));

		// sent back on the phone: listed with its lines, rewritten and sent again
		r = phone.post("/mobile/workplan.do?op=confirmWeekPlan", "userId", receiver, "planId", plan1, "item", "", "confirmType", "0", "content", "");
		assertTrue(r, r.contains("success"));
		page = writer.get("/weekplan.do?op=toWeekPlan");
		assertTrue(page, page.contains("计划被退回") && page.contains("修订" + name));
		assertEquals(plan1, send(writer, "&planId=" + plan1, "1", receiver, "拜访" + name, "", "整理" + name, CommonUtils.getFirstDayOfWeek()));
		String plan2 = send(writer, "", "1", receiver, "培训" + name, "");

		// the receiver's phone: both plans, the lines of the first, confirmed with one line passed and a reply
		r = phone.post("/mobile/workplan.do?op=searchReportToMeAllUser", "userId", receiver);
		assertTrue(r, r.contains(plan1) && r.contains(plan2) && r.contains(name));
		r = phone.post("/mobile/workplan.do?op=searchWeekPlanList", "fid", plan1);
		assertTrue(r, r.contains("整理" + name) && !r.contains("修订" + name));
		String line = WebApp.find("<fid><!\\[CDATA\\[([^\\]]+)\\]\\]></fid><workContent><!\\[CDATA\\[拜访", r);
		r = phone.post("/mobile/workplan.do?op=confirmWeekPlan", "userId", receiver, "planId", plan1, "item", line,
				"confirmType", "1", "content", "同意" + name);
		assertTrue(r, r.contains("success"));

		// the writer sees the reply and the passed line, marks it done and sends the summary
		page = writer.get("/weekplan.do?op=toWeekPlan");
		assertTrue(page, page.contains("同意" + name) && page.contains("计划执行中") && page.contains("拜访" + name) && !page.contains("整理" + name));
		assertEquals("success", writer.post("/weekplan.do?op=updateProcess", "planId", plan1, "fid", line, "hasFinish", "true"));
		assertEquals("success", writer.post("/weekplan.do?op=reportWeekPlan", "planId", plan1, "listId", line,
				"workResult", "已签约", "summaryMemo", "感想" + name));
		assertTrue(writer.get("/weekplan.do?op=toWeekPlan").contains("汇报未批复，已完成"));
		String list = writer.get("/coordinator.do?op=getWeekplanListOnManagerPage");
		assertTrue(list, list.contains(plan1) && list.contains("汇报未批复") && list.contains("拜访" + name) && !list.contains(plan2));
		Client receiverWeb = Office.logon(receiverName);
		r = receiverWeb.get("/weekplan.do?op=searchReportToMeWeekPlan&ftype=4");
		assertTrue(r, r.contains(plan1) && r.contains("感想" + name) && !r.contains(plan2));
		assertTrue(receiverWeb.get("/weekplan.do?op=weekPlanCollectByUnit&unitIds=0&type=1").contains(writerId));
		assertEquals("1", WebApp.value("select count(*) from AttentionBase where relativeId=? and userid=? and messagetype='27'", plan1, receiver));

		// a line deleted leaves the phone's review; a plan with no dates is not saved
		String other = WebApp.find("<fid><!\\[CDATA\\[([^\\]]+)", phone.post("/mobile/workplan.do?op=searchWeekPlanList", "fid", plan2));
		assertEquals("success", writer.post("/weekplan.do?op=deleteWeekPlanList", "listId", other));
		assertFalse(phone.post("/mobile/workplan.do?op=searchWeekPlanList", "fid", plan2).contains("培训" + name));
		assertEquals("failed", writer.post("/weekplan.do?op=saveOrSendWeekPlan", "fid", Office.uuid(), "unitId", "0",
				"reporteder", receiver, "startDate", "", "endDate", "", "sendType", "1"));
	}
}
