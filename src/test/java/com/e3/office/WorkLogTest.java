/*
 * Three independent tests drive the work-log screens over HTTP, each as the admin account and as a
 * newly created user, so that every assertion can look for a unique title in the pages, JSON-like
 * replies or exported workbooks. log() builds the form fields shared by save and update, and
 * search() asks for one day's logs of a chosen list type. The first test follows a shared log
 * through reply, search, calendar and export. The second covers an unshared log, its edit and
 * delete, and the templates. The third shows that the person a log is shared with cannot change
 * it, and that the export dates a log by its log date.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/** Work logs: written and shared, replied to, found by search, marked in the calendar, exported. */
public class WorkLogTest {

	/**
	 * The fields come as name/value pairs in the order the post methods take them. The logDate
	 * value is always the last element, which is why the third test can backdate a log by
	 * overwriting fields[fields.length - 1]. The content is "今天" plus the title, so pages that
	 * show the body can be told apart from lists that show only the title.
	 */
	private static String[] log(String id, String title, String shareId, String shareName) {
		return new String[] { "fid", id, "logTitle", title, "logContent", "今天" + title, "attachflag", "false", "shareIds", shareId,
				"shareNames", shareName, "logDate", Office.today() };
	}

	/**
	 * The range is today only, so the search finds the logs just saved with log(). The wltype
	 * value picks the list: the tests use 1 and 3 as the writer and 2 as the person the log is
	 * shared with.
	 */
	private static String search(Client c, String type) throws Exception {
		return c.post("/worklog.do?op=searchWorkLog", "wltype", type, "startDate", Office.today(), "endDate", Office.today());
	}

	@Test
	public void logSharedRepliedFoundExported() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("w");
		String otherId = Office.user(other);
		Client user = Office.logon(other);
		String page = admin.get("/worklog.do?op=toNewWorkLog");
		// With (?s) the greedy .* spans lines, so the whole page is replaced by the last fid
		// value. If nothing matches, the page comes back unchanged and the length check below
		// fails, with the page as its message. Thirty-six is the length of a hyphenated UUID
		// string.
		String id = page.replaceAll("(?s).*name=\"fid\" value=\"([^\"]+)\".*", "$1");
		assertEquals(page, 36, id.length());
		String title = Office.unique("日志");
		// Only the HTTP status is checked here, because the save's reply body is not used.
		admin.post("/worklog.do?op=saveWorkLog", log(id, title, otherId, other));
		assertEquals(200, admin.status);
		assertTrue(admin.get("/worklog.do?op=toWorkLog").contains("已写日志"));

		// shared with the other user, who replies
		assertTrue(user.get("/worklog.do?op=toReplyWorkLog").contains(title));
		assertTrue(user.get("/worklog.do?op=loadNewShare").contains(title));
		assertTrue(user.get("/worklog.do?op=showOtherWorkLog&fid=" + id).contains("今天" + title));
		// The reply holds markup so the next check can show that the reply list returns it
		// HTML-escaped.
		user.post("/worklog.do?op=saveReplyInfo", "fid", id, "replyContent", "<b>ok</b>");
		String replies = admin.get("/worklog.do?op=getReplyList&fid=" + id);
		assertTrue(replies, replies.contains(other + "回复") && replies.contains("&lt;b&gt;ok&lt;/b&gt;"));
		assertTrue(admin.get("/worklog.do?op=loadNewReply").contains(other + "回复"));

		// found by search, marked in the month, exported
		assertTrue(search(admin, "1").contains("title:\"" + title + "\""));
		assertTrue(search(user, "2").contains("title:\"" + title + "\""));
		assertTrue(search(admin, "3").contains("title:\"" + title + "\""));
		String today = Office.today();
		// The year is the first four characters and the month is parsed to an int, which drops a
		// leading zero. This assumes Office.today() returns yyyy-MM-dd.
		assertTrue(admin.get("/worklog.do?op=loadSchedule&year=" + today.substring(0, 4) + "&month=" + Integer.parseInt(today.substring(5, 7))).contains(today));
		// exportCheck answers success only when the range holds logs. The second test gets failed
		// for an old range with none.
		assertEquals("success", admin.get("/worklog.do?op=exportCheck&wltype=1&beginDate=" + today + "&endDate=" + today));
		admin.get("/worklog.do?op=exportUser&wltype=1&beginDate=" + today + "&endDate=" + today);
		boolean found = false;
		// admin.bytes holds the body of the last request, here the .xls export. The |= keeps found
		// true once any row matches. Rows with no first cell are skipped, and column 3 must carry
		// the shared user's name.
		for (Row row : new HSSFWorkbook(new ByteArrayInputStream(admin.bytes)).getSheet("日志记录")) {
			found |= row.getCell(0) != null && title.equals(row.getCell(0).getStringCellValue()) && other.equals(row.getCell(3).getStringCellValue());
		}
		assertTrue(found);
		// the replies export lists the logs replied to
		admin.get("/worklog.do?op=exportUser&wltype=3&beginDate=" + today + "&endDate=" + today);
		found = false;
		for (Row row : new HSSFWorkbook(new ByteArrayInputStream(admin.bytes)).getSheet("日志记录")) {
			found |= row.getCell(0) != null && title.equals(row.getCell(0).getStringCellValue());
		}
		assertTrue(found);
	}

	@Test
	public void unsharedEditedDeletedAndTemplates() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("w");
		String otherId = Office.user(other);
		Client user = Office.logon(other);
		// kept to oneself when the share field is empty, shared after the change
		String id = Office.uuid();
		String title = Office.unique("日志");
		// Empty share fields keep the log out of the other user's reply list (checked below) until
		// the update adds them.
		admin.post("/worklog.do?op=saveWorkLog", log(id, title, "", ""));
		assertTrue(admin.get("/worklog.do?op=toShareWorkLog").contains(title));
		assertFalse(user.get("/worklog.do?op=toReplyWorkLog").contains(title));
		assertTrue(admin.get("/worklog.do?op=toEditWorkLog&fid=" + id).contains("op=updateWorkLog"));
		admin.post("/worklog.do?op=updateWorkLog", log(id, title + "改", otherId, other));
		assertTrue(user.get("/worklog.do?op=toReplyWorkLog").contains(title + "改"));
		assertTrue(admin.get("/worklog.do?op=showWorkLog&fid=" + id).contains(other));
		assertEquals("success", admin.post("/worklog.do?op=delWorkLog", "fid", id));
		assertFalse(search(admin, "1").contains(title));
		assertEquals("failed", admin.get("/worklog.do?op=exportCheck&wltype=1&beginDate=2001-01-01&endDate=2001-01-02"));

		// a template of the work log template type (system parameter diarytemplate)
		SysTemplate template = new SysTemplate();
		template.setFid(Office.uuid());
		template.setTemplateName(Office.unique("模"));
		template.setTemplateType("diary");
		template.setTemplateTypeName("日志模板");
		template.setTemplateContent("今日完成：");
		template.setState(true);
		new SysTemplateProxy().saveSysTemplate(template);
		assertTrue(admin.get("/worklog.do?op=toNewWorkLog").contains(template.getTemplateName()));
		assertEquals("今日完成：", user.get("/worklog.do?op=getTemplate&fid=" + template.getFid()));
	}

	@Test
	public void othersCannotChangeAndExportShowsLogDate() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String other = Office.unique("w");
		String otherId = Office.user(other);
		Client user = Office.logon(other);
		String id = Office.uuid();
		String title = Office.unique("日志");
		// Yesterday is formatted as now minus 86,400,000 ms, that is 24 hours, so that the log
		// date differs from the day it is written.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		String[] fields = log(id, title, otherId, other);
		fields[fields.length - 1] = yesterday;
		admin.post("/worklog.do?op=saveWorkLog", fields);
		// the shared user can read it, but neither change nor delete it
		user.post("/worklog.do?op=updateWorkLog", log(id, title + "改", otherId, other));
		assertEquals("failed", user.post("/worklog.do?op=delWorkLog", "fid", id));
		String shown = admin.get("/worklog.do?op=showWorkLog&fid=" + id);
		assertTrue(shown, shown.contains(title) && !shown.contains(title + "改"));

		// the export's log date column shows the log date, not the day it was written
		admin.get("/worklog.do?op=exportUser&wltype=1&beginDate=" + yesterday + "&endDate=" + yesterday);
		String date = null;
		// date keeps column 1 of the last matching row. startsWith allows a time part after the
		// date.
		for (Row row : new HSSFWorkbook(new ByteArrayInputStream(admin.bytes)).getSheet("日志记录")) {
			if (row.getCell(0) != null && title.equals(row.getCell(0).getStringCellValue())) {
				date = row.getCell(1).getStringCellValue();
			}
		}
		assertTrue(date, date != null && date.startsWith(yesterday));
	}
}
