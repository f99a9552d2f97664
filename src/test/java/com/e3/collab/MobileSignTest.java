/*
 * Checks mobile sign-in management over HTTP as admin, with sign-ins stored directly through
 * MobileSignProxy. The signIn helper builds a full MobileSignBase with a random UUID id and the
 * current time, so each call adds a new record dated today. For that reason every query uses today
 * as both the begin and the end date. One test saves settings naming a city and extra users, then
 * follows a shared sign-in through the lists, a reply and the Excel export. The other saves
 * default settings and checks that a sign-in stays visible to its own user only.
 */
package com.e3.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.mobilesign.MobileSignProxy;
import com.e3.orm.e3.MobileSignBase;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Mobile sign-in management: settings, the lists of shared sign-ins, replies, Excel export. */
public class MobileSignTest {

	/** A sign-in as the phone app's handler saves it (shared by the settings); returns its id. */
	static String signIn(String userId, String name, String text) throws Exception {
		MobileSignBase sign = new MobileSignBase();
		// A random UUID keeps repeated calls from colliding; the returned id is what saveReply
		// later targets.
		sign.setFid(UUID.randomUUID().toString());
		sign.setTitle(name + "签到");
		sign.setSignContent(text);
		sign.setHasAsscessory(false);
		sign.setIsDel(false);
		sign.setUserId(userId);
		sign.setUserName(name);
		// Both dates are now, which is why callers filter on today's date.
		sign.setSignDate(new Date());
		sign.setCreateDate(new Date());
		sign.setAddress("北京市海淀区");
		sign.setImei("860000000000001");
		new MobileSignProxy().SaveMobileSign(sign);
		return sign.getFid();
	}

	@Test
	public void settingsSavedAndSharedSignInsExported() throws Exception {
		String user = Users.create("签到人", null);
		// The yyyy-MM-dd form is the one that the beginDate and endDate filters take and that the
		// management page shows.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Client admin = WebApp.logon("admin", "admin");
		assertTrue(admin.get("/mobilesign.do?op=showMobileSign").contains(today));
		// City 北京, leader upperLeader and admin as the named user; the stored settings then read
		// mapArea 北京, mapLevel 13, assign true and upperLeader true.
		admin.post("/mobilesign.do?op=saveMobileSignSet", "cityName", "北京", "leader", "upperLeader", "userIds", "admin", "userNames", "系统管理员");
		String set = admin.get("/mobilesign.do?op=getMobileSignSet");
		assertTrue(set, set.contains("mapArea:\"北京\"") && set.contains("mapLevel:\"13\"") && set.contains("assign:\"true\"")
				&& set.contains("upperLeader:\"true\""));

		String text = "到客户处" + System.nanoTime();
		String sign = signIn(user, "签到人", text);
		String all = admin.post("/mobilesign.do?op=getMyAllMobileSign", "beginDate", today, "endDate", today, "signUser", user);
		// Admin, named in the settings, sees exactly this one sign-in (resultCount 1) under the
		// user's name; the shared list shows it too.
		assertTrue(all, all.contains(text) && all.contains("fname:\"签到人\"") && all.contains("resultCount:1"));
		assertTrue(admin.post("/mobilesign.do?op=getShareMobileSign", "beginDate", today, "endDate", today, "signUser", user).contains(text));
		assertEquals("success", admin.post("/mobilesign.do?op=saveReply", "signId", sign, "content", "收到"));
		// The reply is stored as one MobileSignReply row keyed by signfid and the replier's id.
		assertEquals("1", WebApp.value("select count(*) from MobileSignReply where signfid=? and userId='admin'", sign));

		// exportCheck answers success when the range holds sign-ins; exportUser then returns the
		// workbook, read from the client's bytes field.
		assertEquals("success", admin.post("/mobilesign.do?op=exportCheck", "beginDate", today, "endDate", today, "signUser", user));
		admin.post("/mobilesign.do?op=exportUser", "beginDate", today, "endDate", today, "signUser", user);
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(admin.bytes));
		// In sheet 签到记录 the data starts at row 3: column 0 holds the user name and column 4 the
		// sign-in text.
		assertEquals("签到人", book.getSheet("签到记录").getRow(3).getCell(0).getStringCellValue());
		assertEquals(text, book.getSheet("签到记录").getRow(3).getCell(4).getStringCellValue());
		// a line break and a quote come through the list once escaped
		signIn(user, "签到人", text + "\n\"洽谈\"");
		String list = admin.post("/mobilesign.do?op=getMyAllMobileSign", "beginDate", today, "endDate", today, "signUser", user);
		// In the list answer the newline arrives as a backslash followed by n and the double
		// quotes as single quotes, so text + "\n\"洽谈\"" is matched as text\n'洽谈'.
		assertTrue(list, list.contains(text + "\\n'洽谈'"));
	}

	@Test
	public void defaultsAndNothingShared() throws Exception {
		String user = Users.create("独立签到", null);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Client admin = WebApp.logon("admin", "admin");
		// no city and no extra users: the whole country, shared with the leaders only
		admin.post("/mobilesign.do?op=saveMobileSignSet", "leader", "leader", "userIds", "");
		String set = admin.get("/mobilesign.do?op=getMobileSignSet");
		// The defaults are mapArea 中国 at mapLevel 5, assign false because no users were named, and
		// leader true.
		assertTrue(set, set.contains("mapArea:\"中国\"") && set.contains("mapLevel:\"5\"") && set.contains("assign:\"false\"")
				&& set.contains("leader:\"true\""));
		String text = "无人分享" + System.nanoTime();
		signIn(user, "独立签到", text);
		// the user's unit has no leader: the sign-in is the user's own only
		assertTrue(Users.logon(user).post("/mobilesign.do?op=getMyMobileSign", "beginDate", today, "endDate", today).contains(text));
		// Admin sees none of it (resultCount 0), so exportCheck answers failed, as it also does
		// for a date range with no sign-ins.
		assertTrue(admin.post("/mobilesign.do?op=getMyAllMobileSign", "beginDate", today, "endDate", today, "signUser", user)
				.contains("resultCount:0"));
		assertEquals("failed", admin.post("/mobilesign.do?op=exportCheck", "beginDate", today, "endDate", today, "signUser", user));
		assertEquals("failed", admin.post("/mobilesign.do?op=exportCheck", "beginDate", "2000-01-01", "endDate", "2000-01-02"));
	}
}
