/*
 * Drives the archives module end to end over HTTP as the administrator and freshly made users,
 * asserting on the raw text each screen or action returns. The static helpers fill in the same
 * forms a browser would: each first GETs a form to read the server-issued fid from its hidden
 * input, then posts that fid back, so the saved record keeps the id the form handed out. Each test
 * suffixes its names with a base-36 nanoTime stamp, so catalogs, archives numbers and accounts
 * from earlier runs are not reused, and checks look for those names and the returned ids in the
 * responses.
 */
package com.e3.archives;

import static com.e3.harness.WebApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Nested catalogs with powers, archives with attachments, search, end, borrowing and its processing. */
public class ArchivesTest {

	/** Saves an archives from the new-archives form of the catalog; its id. */
	static String archives(Client admin, String catalogId, String fname, String fnum, String saveType) throws Exception {
		// Both hidden values, fid and mainbody, are read from this one response so that they
		// belong to the same form.
		String form = admin.get("/archives.do?op=toNewArchives&catalogId=" + catalogId);
		String fid = find("name=\"fid\" value=\"([^\"]+)\"", form);
		// Every form field is posted, blank ones as empty strings. saveType is passed through: the
		// tests use "2" for normal saves and "0" for the auto-save that, with an empty fname, gets
		// a dated name.
		assertEquals("success", admin.post("/archives.do?op=saveOrUpdateArchives", "fid", fid,
				"mainbody", find("name=\"mainbody\" value=\"([^\"]+)\"", form), "builder", "", "buildDate", "", "archivesCatalog", catalogId,
				"fname", fname, "subTitle", "", "fnum", fnum, "keywords", "k", "fromDept", "办公室", "fromDate", "2024-01-02", "docLevel", "",
				"docEmergency", "", "attachments", "", "hasInvalid", "0", "invalidDate", "", "status", "1", "summary", "摘要", "saveType", saveType));
		return fid;
	}

	/**
	 * Searches the catalog for archives of state "1" with every other filter blank, so the result
	 * holds all such archives the caller may see; the tests use it to show an archives as visible,
	 * hidden or ended.
	 */
	static String search(Client c, String catalogId) throws Exception {
		return c.post("/archives.do?op=searchChildArchives", "archivesState", "1", "catalogId", catalogId, "searchName", "",
				"archivesNumber", "", "startDate", "", "endDate", "");
	}

	/**
	 * Starts a borrow request with targetStatus "1" and the approver as next user. The post's
	 * answer is not asserted, so a request the server refuses (such as one with an empty deadline)
	 * shows only through the borrow lists. Across the tests, targetStatus "2" approves, "3"
	 * refuses and "4" returns.
	 */
	static String borrow(Client c, String archivesId, String deadline, String approver) throws Exception {
		String fid = find("name=\"fid\" value=\"([^\"]+)\"", c.get("/archives.do?op=toNewArchivesBorrow&archivesId=" + archivesId));
		c.post("/archives.do?op=saveArchivesBorrow", "type", "newBorrow", "fid", fid, "initor", "", "createDate", "", "currentStatus", "0",
				"fname", "借阅" + archivesId, "archivesId", archivesId, "deadline", deadline, "mainbodyRight", "1", "attachmentsRight", "1",
				"initorDept", "", "nextUserId", approver, "content", "查资料", "opinion", "", "targetStatus", "1");
		return fid;
	}

	@Test
	public void archivesWithAttachmentSearchedBorrowedProcessedAndEnded() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		// Example: a nanoTime of 1000000 gives "lfls" (digits 21, 15, 21, 28 in base 36), so names
		// such as "arcr" plus that stamp belong to this run.
		String n = Long.toString(System.nanoTime(), 36);
		String reader = Arc.user(admin, "arcr" + n);
		String keeper = Arc.user(admin, "arck" + n);
		// parentId "-1" makes a top catalog. The post answers with the new catalog's id, which the
		// next line uses as the parent.
		String root = admin.post("/archives.do?op=saveCatalog", "fname", "根" + n, "fmemo", "", "parentId", "-1");
		String child = admin.post("/archives.do?op=saveCatalog", "fname", "子" + n, "fmemo", "", "parentId", root);
		// Empowering the keeper on the child is what later makes the keeper a borrow approver for
		// it and puts the child in the keeper's own top list.
		assertEquals("success", admin.post("/archives.do?op=impowerRootCatalogPower", "catalogId", child, "userIds", keeper));
		// (?s) lets .* span line breaks, so this checks that the root's name comes before the
		// child's anywhere on the page.
		assertTrue(admin.get("/archives.do?op=toArchivesManager").matches("(?s).*根" + n + ".*子" + n + ".*"));
		// Power "3" lets the reader see and search the catalog, yet below the reader is still
		// refused downloads while the administrator is not.
		assertEquals("success", admin.post("/archives.do?op=setCatalogPowerManager", "catalogId", child, "isAll", "false",
				"userIds", reader, "powerType", "3"));
		assertTrue(admin.get("/archives.do?op=toChildCatalogPowerManager&currCatalogId=" + child).contains(reader));

		String id = archives(admin, child, "档案" + n, "N" + n, "2");
		// The attachment is tied to the archives through relateId, after the archives has been
		// saved.
		assertTrue(admin.upload("/upload.do?op=uploadFile&relateId=" + id, "file", "附件" + n + ".txt", "hello".getBytes())
				.startsWith("success"));
		assertTrue(admin.get("/archives.do?op=getChildArchives&catalogId=" + child).contains("档案" + n));
		assertTrue(admin.get("/archives.do?op=toEditArchives&archivesId=" + id).contains("附件" + n + ".txt"));

		Client r = Arc.logon("arcr" + n);
		assertTrue(r.get("/archives.do?op=toShowArchives").contains("子" + n));
		assertTrue(search(r, child).contains(id));
		assertTrue(r.post("/archives.do?op=searchArchives", "catalogId", child, "searchName", n, "archivesNumber", "").contains(id));
		assertTrue(r.get("/archives.do?op=showArchivesDetail&archivesId=" + id).contains("档案" + n));
		assertEquals("false", r.get("/archives.do?op=checkDownloadPower&archivesId=" + id));
		assertEquals("true", admin.get("/archives.do?op=checkDownloadPower&archivesId=" + id));

		// the reader asks the catalog's keeper; the keeper approves; the reader sees the files, then returns them
		assertTrue(r.get("/archives.do?op=getProccessPersons&catalogId=" + child).contains(keeper));
		// A deadline far in the future keeps the request valid whatever day the test runs.
		String b = borrow(r, id, "2099-01-01", keeper);
		assertTrue(r.post("/archives.do?op=searchArchivesBorrow", "type", "searchProcess").contains("审批中"));
		// Before approval, the reader's rights-filtered view of the archives does not show the
		// attachment.
		assertFalse(r.get("/archives.do?op=showArchivesPopByRight&archivesId=" + id).contains("附件" + n));
		Client k = Arc.logon("arck" + n);
		// the keeper's own top catalog is in the administrator's list of all top catalogs
		String own = k.post("/archives.do?op=saveCatalog", "fname", "自建" + n, "fmemo", "", "parentId", "-1");
		// -1 lists the top catalogs; the keeper's list on the next line holds the child because of
		// the empowerment above.
		assertTrue(admin.get("/archives.do?op=getChildCatalog&catalogId=-1").contains(own));
		assertTrue(k.get("/archives.do?op=getChildCatalog&catalogId=-1").contains(child));
		assertTrue(k.post("/archives.do?op=searchArchivesBorrow", "type", "toProcess").contains(b));
		assertTrue(k.get("/archives.do?op=toEditArchivesprocess&archivesId=" + id + "&borrowId=" + b).contains(b));
		// Approval with "2" moves the request from the keeper's toProcess list to the processed
		// list.
		assertEquals("success", k.post("/archives.do?op=processBorrowByStatus", "fid", b, "targetStatus", "2"));
		assertTrue(k.post("/archives.do?op=searchArchivesBorrow", "type", "processed").contains(b));
		assertTrue(r.get("/archives.do?op=showArchivesPopByRight&archivesId=" + id).contains("附件" + n + ".txt"));
		// The reader closes the loan with "4"; the process list then carries a pReturndate entry.
		assertEquals("success", r.post("/archives.do?op=processBorrowByStatus", "fid", b, "targetStatus", "4"));
		assertTrue(r.post("/archives.do?op=searchArchivesBorrow", "type", "toReturn").contains("已归还"));
		assertTrue(r.get("/archives.do?op=getArchivesBorrowProcessList&borrowId=" + b).contains("pReturndate"));

		admin.post("/archives.do?op=endArchives", "archivesId", id);
		assertEquals("true", admin.get("/archives.do?op=checkEndArchives&archivesId=" + id));
		// Once ended, the archives no longer matches the state "1" search.
		assertFalse(search(r, child).contains(id));
	}

	@Test
	public void hiddenCatalogsRefusalsAndRequiredFields() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = Long.toString(System.nanoTime(), 36);
		String reader = Arc.user(admin, "arch" + n);
		String cat = admin.post("/archives.do?op=saveCatalog", "fname", "隐" + n, "fmemo", "", "parentId", "-1");
		String id = archives(admin, cat, "档案" + n, "H" + n, "2");
		Client r = Arc.logon("arch" + n);
		assertTrue(search(r, cat).contains(id));
		// not to be read (power 1) by this reader: gone from the reader's search, still the manager's
		admin.post("/archives.do?op=setCatalogPowerManager", "catalogId", cat, "isAll", "false", "userIds", reader, "powerType", "1");
		// Power "1" hides the archives from this reader's search only; the next line shows the
		// manager's listing still has it.
		assertFalse(search(r, cat).contains(id));
		assertTrue(admin.get("/archives.do?op=getChildArchives&catalogId=" + cat).contains(id));

		// a refused request shows so, the files stay closed
		String b = borrow(r, id, "2099-01-01", "admin");
		// "3" refuses the request; the reader's process search then shows the refusal text.
		assertEquals("success", admin.post("/archives.do?op=processBorrowByStatus", "fid", b, "targetStatus", "3"));
		assertTrue(r.post("/archives.do?op=searchArchivesBorrow", "type", "searchProcess").contains("审批未通过"));
		// getBorrowStatus is keyed by archives ids and still lists the refused request.
		assertTrue(r.get("/archives.do?op=getBorrowStatus&ids=" + id).contains(b));

		// empty fields: no deadline → no request; no title on auto-save → a dated name; no users → "empty"
		borrow(r, id, "", "admin");
		// With an empty deadline no request is pending, even though the borrow helper does not
		// check the post's answer.
		assertFalse(r.post("/archives.do?op=searchArchivesBorrow", "type", "searchProcess").contains("审批中"));
		String draft = archives(admin, cat, "", "", "0");
		assertTrue(admin.get("/archives.do?op=getChildArchives&catalogId=" + cat).contains("保存于"));
		assertEquals("empty", admin.post("/archives.do?op=checkCatalogPorwer", "catalogId", cat, "userIds", ""));
		// With no archivesId the taken number answers "false"; with the id of its own holder the
		// same number answers "true".
		assertEquals("false", admin.get("/archives.do?op=checkArchivesNumberExist&archivesId=&archivesNumber=H" + n));
		assertEquals("true", admin.get("/archives.do?op=checkArchivesNumberExist&archivesId=" + id + "&archivesNumber=H" + n));

		// a catalog holding archives cannot be deleted until they are
		assertEquals("false", admin.get("/archives.do?op=checkCatalogExist&catalogId=" + cat));
		admin.post("/archives.do?op=deleteArchives", "archivesId", id);
		admin.post("/archives.do?op=deleteArchives", "archivesId", draft);
		// The catalog reports deletable only after both its archives, including the auto-saved
		// draft, are gone.
		assertEquals("true", admin.get("/archives.do?op=checkCatalogExist&catalogId=" + cat));
		assertEquals("success", admin.post("/archives.do?op=deleteCatalog", "catalogId", cat));
		// After deletion, checkCatalogIsExist answers "0".
		assertEquals("0", admin.get("/archives.do?op=checkCatalogIsExist&catalogId=" + cat));
	}
}
