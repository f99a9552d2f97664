/*
 * Two tests create a unit and people through HrTest. They check the address list's unit view and
 * search, address groups and exports. cells() flattens an .xls export into text so that a row can
 * be matched as one string. The second test also checks that only the group's creator can change
 * it, and it reads the CSV and vCard exports.
 */
package com.e3.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/** The inner address list: people by unit and search, address groups, the export. */
public class InnerAddressListTest {

	/** The text of all cells of the exported workbook. */
	static String cells(byte[] xls) throws Exception {
		// Only the first sheet is read.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		StringBuilder s = new StringBuilder();
		for (Row row : sheet) {
			// getLastCellNum is one past the last cell index, so the loop covers every cell. A
			// missing cell becomes empty text, so the columns stay aligned. With '|' after each
			// cell and a newline after each row, "n|n|" matches two adjacent cells of one row.
			for (int i = 0; i < row.getLastCellNum(); i++) {
				s.append(row.getCell(i) == null ? "" : row.getCell(i).getStringCellValue()).append('|');
			}
			s.append('\n');
		}
		return s.toString();
	}

	@Test
	public void groupWithMemberAndExport() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "ia" + System.nanoTime();
		String unitId = HrTest.unit(admin, n);
		String userId = HrTest.user(admin, unitId, n, "mobilePhone", "13712345678");
		assertTrue(admin.get("/inneraddresslist.do?op=searchEmployee").contains(unitId));
		assertTrue(admin.get("/inneraddresslist.do?op=showUnitInfo&unitId=" + unitId).contains("13712345678"));
		assertTrue(admin.get("/inneraddresslist.do?op=searchEmployee&searchName=" + n).contains("mobileNumber:\"13712345678\""));

		// The body of addAddressGroup's reply is the new group's id.
		String groupId = admin.post("/inneraddresslist.do?op=addAddressGroup", "fname", "G" + n, "memo", "");
		assertEquals("success", admin.post("/inneraddresslist.do?op=editAddressGroupUser", "groupId", groupId, "userIds", userId));
		assertTrue(admin.get("/inneraddresslist.do?op=toGroup").contains("G" + n));
		assertTrue(admin.get("/inneraddresslist.do?op=showGourpUser&groupId=" + groupId).contains(userId));

		assertEquals("success", admin.get("/inneraddresslist.do?op=exportCheck&exportType=1"));
		admin.get("/inneraddresslist.do?op=exportUser&exportType=1&isAll=1");
		assertTrue(cells(admin.bytes).contains(n + "|" + n + "|"));
		admin.get("/inneraddresslist.do?op=exportUser&exportType=1&userIds=" + userId);
		String one = cells(admin.bytes);
		assertTrue(one, one.contains(n + "|" + n + "|公司|职员|13712345678|"));
		// The four lines are the title, the time, the headings and the one person.
		assertEquals(one, 4, one.split("\n").length); // title, time, heads, the one person
	}

	@Test
	public void membersOnceGroupsPerUserAndOtherExports() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "ib" + System.nanoTime();
		String unitId = HrTest.unit(admin, n);
		String a = HrTest.user(admin, unitId, n + "a", "mobilePhone", "13700000001");
		String b = HrTest.user(admin, unitId, n + "b");
		String groupId = admin.post("/inneraddresslist.do?op=addAddressGroup", "fname", "G" + n, "memo", "");
		// Person a is added twice, so the next checks can show that a member is listed once and in
		// the order first added.
		for (String id : new String[] { a, b, a }) {
			admin.post("/inneraddresslist.do?op=editAddressGroupUser", "groupId", groupId, "userIds", id);
		}
		String members = admin.get("/inneraddresslist.do?op=showGourpUser&groupId=" + groupId);
		assertEquals(members, members.indexOf(a), members.lastIndexOf(a));
		assertTrue(members.indexOf(a) < members.indexOf(b));
		assertEquals("success", admin.post("/inneraddresslist.do?op=deleteAddressGroupUser", "groupId", groupId, "userIds", a));
		assertFalse(admin.get("/inneraddresslist.do?op=showGourpUser&groupId=" + groupId).contains(a));
		assertEquals("success", admin.post("/inneraddresslist.do?op=editAddressGroup", "groupId", groupId, "groupName", "H" + n, "groupMemo", ""));
		// An unknown group id is refused.
		assertEquals("failed", admin.post("/inneraddresslist.do?op=editAddressGroup", "groupId", "none", "groupName", "x"));
		// another person does not see the group
		Client other = WebApp.logon(n + "a", "000000");
		assertFalse(other.get("/inneraddresslist.do?op=toGroup").contains("H" + n));
		// nor changes, fills, empties or deletes it
		assertEquals("failed", other.post("/inneraddresslist.do?op=editAddressGroup", "groupId", groupId, "groupName", "X" + n, "groupMemo", ""));
		assertEquals("failed", other.post("/inneraddresslist.do?op=editAddressGroupUser", "groupId", groupId, "userIds", a));
		assertEquals("failed", other.post("/inneraddresslist.do?op=deleteAddressGroupUser", "groupId", groupId, "userIds", b));
		assertEquals("failed", other.post("/inneraddresslist.do?op=deleteAddressGroup", "groupId", groupId));
		// After the other person's attempts, b is still a member and the group is still listed
		// under its new name.
		assertTrue(admin.get("/inneraddresslist.do?op=showGourpUser&groupId=" + groupId).contains(b));
		assertTrue(admin.get("/inneraddresslist.do?op=toGroup").contains("H" + n));
		assertEquals("success", admin.post("/inneraddresslist.do?op=deleteAddressGroup", "groupId", groupId));
		assertFalse(admin.get("/inneraddresslist.do?op=toGroup").contains("H" + n));

		// CSV (UTF-16) holds only people with a mobile number; vCard a zip of cards
		admin.get("/inneraddresslist.do?op=exportUser&exportType=2");
		// Java's UTF-16 decoder reads a byte-order mark if present, otherwise big-endian. b has no
		// mobile number and so must be absent.
		String csv = new String(admin.bytes, "UTF-16");
		assertTrue(csv.contains(n + "a,13700000001,"));
		assertFalse(csv.contains(n + "b"));
		admin.get("/inneraddresslist.do?op=exportUser&exportType=3");
		// A zip file begins with the bytes "PK".
		assertEquals('P', (char) admin.bytes[0]);
	}
}
