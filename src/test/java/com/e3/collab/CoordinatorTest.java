/*
 * Tests coordination items over HTTP: items, steps, answers and file references are created
 * through coordinator.do saves that answer with the new id, which the create helper checks and
 * strips. Items, steps and answers are then read back through the manager-page JSON lists,
 * reordered, finished and deleted, including deletes that remove dependent answers. A last test
 * walks the manager page's lists of other modules and their show pages for a reader.
 */
package com.e3.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Coordination: items with steps, answers and files; the manager page's lists of other modules. */
public class CoordinatorTest {

	/** Posts a save that answers the new id followed by "success"; returns the id. */
	static String create(Client c, String op, String... fields) throws Exception {
		String r = c.post("/coordinator.do?op=" + op, fields);
		// A reply must be a 36-character id directly followed by "success" (7 characters), 43 in
		// all; the first 36 characters are returned as the id.
		assertTrue(r, r.endsWith("success") && r.length() == 36 + 7);
		return r.substring(0, 36);
	}

	@Test
	public void itemWithStepsAnswerAndAttachment() throws Exception {
		String other = Users.create("协作人", null);
		Client admin = WebApp.logon("admin", "admin");
		String name = "协作" + System.nanoTime();
		// action "insert" creates the item; the other user named in userids is a participant.
		String id = create(admin, "saveCoordinator", "action", "insert", "fname", name, "userids", other);
		String step1 = create(admin, "saveCoordinatorStep", "action", "insert", "coordinationid", id, "fname", "第一步", "isfinish", "false");
		String step2 = create(admin, "saveCoordinatorStep", "action", "insert", "coordinationid", id, "fname", "第二步", "isfinish", "false");
		String steps = admin.get("/coordinator.do?op=getCoordinatorStepListOnManagerPage&coordinationid=" + id);
		// The first step is listed before the second and carries findex "1".
		assertTrue(steps, steps.indexOf(step1) < steps.indexOf(step2) && steps.contains("findex:\"1\""));
		assertTrue(admin.get("/coordinator.do?op=toCoordinatorShow&fid=" + id).contains(name));

		// the other user takes part: sees the item and answers on a step
		Client b = Users.logon(other);
		// As a participant, the other user finds the item in their own manager list.
		assertTrue(b.get("/coordinator.do?op=getCoordinatorBaseListOnManagerPage").contains(name));
		String answer = create(b, "saveCoordinatorAnswer", "coordinationid", id, "stepid", step1, "answermemo", "已处理");
		String answers = admin.get("/coordinator.do?op=getCoordinatorAnswerListOnManagerPage&coordinationid=" + id + "&stepid=" + step1);
		assertTrue(answers, answers.contains(answer) && answers.contains("已处理") && answers.contains("协作人"));

		// an attachment uploaded to the step
		String up = admin.upload("/upload.do?op=coordinateUploadFile", "file", "说明.txt", "abc".getBytes("UTF-8"), "coodid", id,
				"stepid", step1, "type", "10", "referid", "admin");
		// The upload's reply is "success," followed by the new accessory's id.
		assertTrue(up, up.startsWith("success,"));
		String files = b.get("/coordinator.do?op=getCoordinatorAccessoryList&coordinationid=" + id + "&stepid=" + step1);
		// substring(8) skips "success," (8 characters) and leaves the accessory id, which the
		// participant's file list must hold with the file name and referid.
		assertTrue(files, files.contains(up.substring(8)) && files.contains("说明.txt") && files.contains("referid:\"admin\""));

		// an empty step id: nothing is answered
		assertEquals("success", b.post("/coordinator.do?op=saveCoordinatorAnswer", "coordinationid", id, "stepid", "", "answermemo", "空"));
		assertFalse(admin.get("/coordinator.do?op=getCoordinatorAnswerListOnManagerPage&coordinationid=" + id).contains("空"));
	}

	@Test
	public void orderReferencesDeletesAndFinish() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String name = "整理" + System.nanoTime();
		String id = create(admin, "saveCoordinator", "action", "insert", "fname", name, "userids", "admin");
		String s1 = create(admin, "saveCoordinatorStep", "action", "insert", "coordinationid", id, "fname", "甲", "isfinish", "false");
		String s2 = create(admin, "saveCoordinatorStep", "action", "insert", "coordinationid", id, "fname", "乙", "isfinish", "false");
		// stepids gives the new order, here reversing the two steps.
		assertEquals("success", admin.post("/coordinator.do?op=saveCoordinatorStepOrder", "coordinationid", id, "stepids", s2 + "," + s1));
		String steps = admin.get("/coordinator.do?op=getCoordinatorStepListOnManagerPage&coordinationid=" + id);
		assertTrue(steps, steps.indexOf(s2) < steps.indexOf(s1));
		// action "finish" with isfinish "true" marks a step done, which the step list then shows.
		assertEquals("success", admin.post("/coordinator.do?op=saveCoordinatorStep", "action", "finish", "fid", s2, "isfinish", "true"));
		assertTrue(admin.get("/coordinator.do?op=getCoordinatorStepListOnManagerPage&coordinationid=" + id).contains("isfinish:\"true\""));

		// a file referenced twice is kept once
		assertEquals("success", admin.post("/coordinator.do?op=saveCoordinatorAccessory", "coordinationid", id, "stepid", s1,
				"fileids", "rule-1,rule-1", "filetype", "2", "refermemo", "参考"));
		String refs = admin.get("/coordinator.do?op=getCoordinatorAccessoryListOnManagerPage&coordinationid=" + id + "&stepid=" + s1);
		// Equal first and last positions rule out a second copy of the reference.
		assertEquals(refs, refs.indexOf("rule-1"), refs.lastIndexOf("rule-1"));
		String ref = WebApp.find("fid:\"([^\"]+)\"", refs);
		// The reference's own fid, not the file id, is what deleteCoordinatorAccessory takes.
		assertEquals("success", admin.post("/coordinator.do?op=deleteCoordinatorAccessory", "fid", ref));
		assertFalse(admin.get("/coordinator.do?op=getCoordinatorAccessoryListOnManagerPage&coordinationid=" + id).contains("rule-1"));

		// deleting an answer deletes the answers to it; deleting a step deletes its answers
		String a1 = create(admin, "saveCoordinatorAnswer", "coordinationid", id, "stepid", s1, "answermemo", "问");
		create(admin, "saveCoordinatorAnswer", "coordinationid", id, "stepid", s1, "answermemo", "答", "answerparentid", a1);
		// The reply points to a1 through answerparentid, so deleting a1 leaves the item with no
		// answers at all.
		assertEquals("success", admin.post("/coordinator.do?op=deleteCoordinatorAnswer", "fid", a1));
		assertEquals("{answers:[]}", admin.get("/coordinator.do?op=getCoordinatorAnswerListOnManagerPage&coordinationid=" + id));
		create(admin, "saveCoordinatorAnswer", "coordinationid", id, "stepid", s2, "answermemo", "再问");
		// Deleting the step also deletes the answer given on it, and the step leaves the list.
		assertEquals("success", admin.post("/coordinator.do?op=deleteCoordinatorStep", "fid", s2));
		assertEquals("{answers:[]}", admin.get("/coordinator.do?op=getCoordinatorAnswerListOnManagerPage&coordinationid=" + id));
		assertFalse(admin.get("/coordinator.do?op=getCoordinatorStepListOnManagerPage&coordinationid=" + id).contains(s2));

		// finished items move to the history list; deleted ones leave the lists
		assertEquals("success", admin.post("/coordinator.do?op=saveCoordinator", "action", "finish", "fid", id, "isfinish", "true", "finishmemo", "完"));
		// A finished item is left out of the default list and found only when isfinish "1" is
		// posted.
		assertFalse(admin.post("/coordinator.do?op=getCoordinatorBaseListOnManagerPage", "coordinator_fname", name).contains(id));
		assertTrue(admin.post("/coordinator.do?op=getCoordinatorBaseListOnManagerPage", "coordinator_fname", name, "isfinish", "1").contains(id));
		assertTrue(admin.get("/coordinator.do?op=toCoordinatorListHistory").contains("已完成"));
		assertEquals("success", admin.post("/coordinator.do?op=deleteCoordinator", "fid", id));
		// After deletion, the search list no longer holds the item.
		assertFalse(admin.post("/coordinator.do?op=getCoordinatorBaseListOnSearch", "coordinator_fname", name).contains(id));
	}

	@Test
	public void managerPageListsAndShows() throws Exception {
		String reader = Users.create("桌面读者", null);
		Client admin = WebApp.logon("admin", "admin");
		String title = "协作公告" + System.nanoTime();
		// The bulletin is issued to the reader, whose manager page must then list it.
		String ebb = EbbTest.save(admin, "issue", title, reader);
		Client b = Users.logon(reader);
		assertTrue(b.get("/coordinator.do?op=getEbbBaseListOnManagerPage").contains(title));
		assertTrue(b.get("/coordinator.do?op=toEbbShow&fid=" + ebb).contains("正文" + title));
		// After the reader opened the bulletin, the unread count is "0".
		assertEquals("0", b.get("/ebb.do?op=getNoReadEbbCount"));
		// Each pair names a list operation and the JSON key under which its datas array must
		// appear.
		String[][] lists = { { "getRuleBaseListOnManagerPage", "ruleList" }, { "getInMailBaseListReceivedOnManagerPage", "inmailList" },
				{ "getInMailBaseListSendedOnManagerPage", "inmailList" }, { "getNewsBaseListOnManagerPage", "newList" },
				{ "getMeetListOnManagerPage", "meetList" }, { "getKnowledgeListOnManagerPage", "knowledgeList" },
				{ "getWeekplanListOnManagerPage", "weekplanList" }, { "getWorkPlanAllListOnManagerPage", "planList" },
				{ "getWorkTaskListOnManagerPage", "taskList" }, { "getTaskWorkflowList", "workflowList" } };
		for (String[] list : lists) {
			String json = b.get("/coordinator.do?op=" + list[0]);
			// The message carries the operation and body, so a failure shows which list broke.
			assertTrue(list[0] + ": " + json, json.contains(list[1] + ":{datas:["));
		}
		// show pages of records that are not there
		assertTrue(b.get("/coordinator.do?op=toRuleShow&fid=none").contains("不存在"));
		assertTrue(b.get("/coordinator.do?op=toMeetShow&fid=none").contains("不存在"));
		assertTrue(b.get("/coordinator.do?op=toNewsShow&fid=none").contains("不存在"));
		// After the show pages for a missing record, the client's last status is still checked to
		// be 200.
		assertEquals(200, b.status);
	}
}
