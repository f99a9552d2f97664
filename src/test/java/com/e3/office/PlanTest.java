/*
 * Exercises plans over HTTP as a new user and the administrator, who is the only receiver. plan()
 * builds the save and edit fields, report() builds a review with a fresh fid each call, and fid()
 * pulls a form's hidden id. The first test goes from plan, to review, to summary, to scored
 * review, and then checks the totals row in both the JSON and the Excel export. The second covers
 * plan types, templates, a returned and edited plan, ending and deleting, empty dates and an
 * export with no data.
 */
package com.e3.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.systemplate.SysTemplateProxy;
import com.e3.orm.e3.SysTemplate;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/** Plans: a plan reported to the administrator, read and scored, summarized, counted in the totals and exported. */
public class PlanTest {

	/**
	 * planType is always the week type, whatever type the page was opened for.
	 */
	private static String[] plan(String id, String title, String start, String end) {
		return new String[] { "fid", id, "planTitle", title, "planType", "plantype-week", "project", "", "createUnitId", "0",
				"createUnitName", "公司", "receiveIds", "admin", "receiveNames", "系统管理员", "showUserIds", "", "showUserNames", "",
				"startDate", start, "endDate", end, "hasAsscessory", "false", "planContent", "内容" + title };
	}

	/**
	 * The tests pass an empty summaryId to review the plan and the summary's id to review that
	 * summary.
	 */
	private static String[] report(String planId, String summaryId, String text, String score) {
		return new String[] { "fid", Office.uuid(), "planId", planId, "summaryId", summaryId, "hasAsscessory", "false",
				"reportContent", text, "isScore", "true", "score", score };
	}

	/**
	 * On no match replaceAll returns the page unchanged, so a missing field shows up later as a
	 * failed save.
	 */
	private static String fid(String page) {
		return page.replaceAll("(?s).*name=\"fid\" value=\"([^\"]+)\".*", "$1");
	}

	@Test
	public void planReportedSummarizedAndTotalsExported() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("p");
		Office.user(other);
		Client user = Office.logon(other);
		// The percent-encoded creatPlanType is the name the page is expected to echo.
		String page = user.get("/plan.do?op=toNewPlan&creatPlanTypeId=plantype-week&creatPlanType=%E5%91%A8%E8%AE%A1%E5%88%92");
		assertTrue(page, page.contains("【" + other + "】") && page.contains("周计划"));
		String planId = fid(page);
		String title = Office.unique("计划");
		assertEquals("success", user.post("/plan.do?op=savePlan", plan(planId, title, "2030-01-07", "2030-01-13")));
		assertTrue(admin.post("/plan.do?op=getPlanList", "manage", "report", "manager", "admin", "rowCount", "20", "planTitle", title).contains("计划未查看"));

		assertTrue(admin.get("/plan.do?op=toNewReport&fid=" + planId).contains("op=addPlanReport"));
		// The plan review scores 8.
		assertEquals("success", admin.post("/plan.do?op=addPlanReport", report(planId, "", "可以", "8")));
		page = user.get("/plan.do?op=toNewSummary&fid=" + planId);
		assertTrue(page, page.contains("计划已批阅") && page.contains("可以"));
		String summaryId = fid(page);
		assertEquals("success", user.post("/plan.do?op=addPlanSummary", "fid", summaryId, "planId", planId, "hasAsscessory", "false", "summaryContent", "总结" + title));
		// The summary review scores 9. The totals below expect a total score of 9, not 17, and one
		// report, so the plan review's 8 is not counted in them.
		assertEquals("success", admin.post("/plan.do?op=addPlanReport", report(planId, summaryId, "很好", "9")));
		page = user.get("/plan.do?op=showPlan&fid=" + planId);
		assertTrue(page, page.contains("总结已批阅") && page.contains("总结" + title) && page.contains("很好，评分 9"));

		// The large rowCount keeps the new user's row on page 1.
		String total = admin.get("/plan.do?op=getPlanTotal&planType=plantype-week&unitId=0&rowCount=100000&page=1");
		assertTrue(total, total.contains("userName:\"" + other + "\",planCount:\"1\",summaryCount:\"1\",reportCount:\"1\",totalScore:\"9\",totalCount:\"1\",average:\"9\""));
		assertEquals("success", admin.get("/plan.do?op=canExportPlanTotal&planType=plantype-week&unitId=0"));
		admin.get("/plan.do?op=exportPlanTotal&planType=plantype-week&unitId=0");
		String found = null;
		// The export reply's bytes are read as an .xls workbook. Cells 2 to 8 hold the user name
		// and six figures as strings, and found stays null if the user's row is missing.
		for (Row row : new HSSFWorkbook(new ByteArrayInputStream(admin.bytes)).getSheet("计划统计")) {
			if (other.equals(row.getCell(2).getStringCellValue())) {
				found = "";
				for (int i = 3; i < 9; i++) {
					found += row.getCell(i).getStringCellValue() + " ";
				}
			}
		}
		// These are the same six figures as the JSON totals, each followed by a space.
		assertEquals("1 1 1 9 1 9 ", found);
	}

	@Test
	public void typesTemplatesReturnOverAndEmptyDates() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("p");
		Office.user(other);
		Client user = Office.logon(other);
		String type = Office.unique("类");
		// A new type's reply is its 36-character id. Both a repeated name and an empty name answer
		// "exists".
		assertEquals(36, admin.post("/plan.do?op=addPlanType", "tname", type, "smemo", "").length());
		assertEquals("exists", admin.post("/plan.do?op=addPlanType", "tname", type, "smemo", ""));
		assertEquals("exists", admin.post("/plan.do?op=addPlanType", "tname", "", "smemo", ""));
		assertTrue(admin.get("/plan.do?op=toPlanManage").contains(type));

		// a template of the plan template type (system parameter plantemplate)
		SysTemplate template = new SysTemplate();
		template.setFid(Office.uuid());
		template.setTemplateName(Office.unique("模"));
		template.setTemplateType("plan");
		template.setTemplateTypeName("计划模板");
		template.setTemplateContent("一、目标");
		template.setState(true);
		new SysTemplateProxy().saveSysTemplate(template);
		// The saved template shows on the new-plan page even for the day type, and getTemplate
		// returns its content as raw text.
		assertTrue(user.get("/plan.do?op=toNewPlan&creatPlanTypeId=plantype-day").contains(template.getTemplateName()));
		assertEquals("一、目标", user.get("/plan.do?op=getTemplate&fid=" + template.getFid()));

		// returned, edited, read again, ended, deleted
		String planId = Office.uuid();
		String title = Office.unique("计划");
		assertEquals("success", user.post("/plan.do?op=savePlan", plan(planId, title, "2030-02-01", "2030-02-28")));
		// backPlanReport returns the plan with a note and an empty score, and the user's list then
		// shows it as returned.
		assertEquals("success", admin.post("/plan.do?op=backPlanReport", report(planId, "", "请补充", "")));
		assertTrue(user.post("/plan.do?op=getPlansForUser", "planTitle", title, "rowCount", "20").contains("计划已退回"));
		assertTrue(user.get("/plan.do?op=toEditPlan&fid=" + planId).contains("请补充"));
		// Editing sets the returned plan back to unread.
		assertEquals("success", user.post("/plan.do?op=editPlan", plan(planId, title, "2030-02-01", "2030-02-28")));
		assertTrue(user.post("/plan.do?op=getPlansForUser", "planTitle", title, "rowCount", "20").contains("计划未查看"));
		// importPlan returns the plan's stored content as plain text.
		assertEquals("内容" + title, user.get("/plan.do?op=importPlan&fid=" + planId));
		assertEquals("success", user.post("/plan.do?op=planOver", "fid", planId));
		assertTrue(user.post("/plan.do?op=getPlansForUser", "planTitle", title, "rowCount", "20").contains("计划已归档"));
		assertEquals("success", user.post("/plan.do?op=delPlan", "fid", planId));
		assertFalse(user.post("/plan.do?op=getPlansForUser", "planTitle", title, "rowCount", "20").contains(title));

		// a plan saved with empty dates leaves the user's list working
		assertEquals("success", user.post("/plan.do?op=savePlan", plan(Office.uuid(), title + "无期", "", "")));
		assertTrue(user.post("/plan.do?op=getPlansForUser", "planTitle", title, "rowCount", "20").contains(title + "无期"));
		// Exporting for a unit id with no users answers "nodata" instead of a file.
		assertEquals("nodata", admin.get("/plan.do?op=exportPlanTotal&planType=plantype-day&unitId=" + Office.uuid()));
	}
}
