/*
 * Exercises certificate management over HTTP: the cert helper creates a uniquely named type and a
 * certificate of it with an uploaded scan, and the tests then edit, lend, return and delete it, or
 * probe refused inputs. Borrow state is read back from the getCertList JSON, where action "0" and
 * "1" mark the certificate free and lent, and from the show page's borrow section. Every name
 * carries a base-36 nanoTime stamp, so list filters by that stamp find only this run's records.
 */
package com.e3.archives;

import static com.e3.harness.WebApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Certificate types, certificates with a file, a borrow and its return. */
public class CertTest {

	/** A new type and a certificate of it with a file, through the screens; the certificate's id. */
	static String cert(Client admin, String n) throws Exception {
		assertTrue(admin.get("/cert.do?op=toCertManege").contains("新增类别"));
		// addCertType answers with the new type's id, which saveCert takes as certType.
		String type = admin.post("/cert.do?op=addCertType", "tname", "类别" + n, "smemo", "");
		assertTrue(admin.get("/cert.do?op=toNewCert").contains("类别" + n));
		// The scan is uploaded against the form's fid before saveCert, so the certificate is
		// created already holding the file that toEditCert later lists.
		String fid = find("name=\"fid\" value=\"([^\"]+)\"", admin.get("/cert.do?op=toNewCert"));
		assertTrue(admin.upload("/upload.do?op=uploadFile&relateId=" + fid, "file", "扫描" + n + ".pdf", "pdf".getBytes()).startsWith("success"));
		assertEquals("success", admin.post("/cert.do?op=saveCert", "fid", fid, "certName", "执照" + n, "certNo", "C" + n,
				"certGov", "工商局", "certType", type, "certState", "1", "startDate", "2024-01-01", "endDate", "2030-12-31",
				"hintDate", "", "hintCount", "", "nextCheckBeginDate", "2025-03-01", "nextCheckEndDate", "2025-03-31",
				"manageUnitId", "0", "manageUnitName", "公司", "manageUserId", "admin", "manageUserName", "系统管理员",
				"hasAsscessory", "true", "certContent", "正本"));
		return fid;
	}

	static String list(Client c, String n, String searchType) throws Exception {
		// Filters by a certName containing the stamp, with at most 20 rows. searchType "borrow"
		// gives the borrow view with its action flags; an empty one gives the plain list.
		return c.post("/cert.do?op=getCertList", "rowCount", "20", "certName", n, "searchType", searchType);
	}

	@Test
	public void typeCertificateBorrowAndReturn() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = Long.toString(System.nanoTime(), 36);
		String borrower = Arc.user(admin, "cert" + n);
		String id = cert(admin, n);
		assertTrue(admin.get("/cert.do?op=toCertManege").contains("类别" + n));
		assertTrue(list(admin, n, "").contains("C" + n));
		assertTrue(admin.get("/cert.do?op=toEditCert&fid=" + id).contains("扫描" + n + ".pdf"));
		// The edit posts an empty certType and a new name; showCert below must then show the new
		// name.
		assertEquals("success", admin.post("/cert.do?op=editCert", "fid", id, "certName", "营业执照" + n, "certNo", "C" + n,
				"certType", "", "certState", "1", "manageUserId", "admin", "manageUserName", "系统管理员", "hasAsscessory", "true"));
		assertTrue(admin.get("/cert.do?op=toCertQuery").contains("getCertList"));
		assertTrue(admin.get("/cert.do?op=showCert&fid=" + id).contains("营业执照" + n));

		assertTrue(admin.get("/cert.do?op=toCertBorrow").contains("searchType\" value=\"borrow"));
		// Before any loan, the borrow view marks the certificate with action "0".
		assertTrue(list(admin, n, "borrow").contains("action:\"0\""));
		assertEquals("success", admin.post("/cert.do?op=addCertBorrow", "certId", id, "borrowId", borrower, "borrowName", "借用人" + n,
				"returnId", "", "returnName", "", "beginDate", "2024-03-01", "returnDate", "2024-03-10", "borrowMemo", "投标"));
		assertTrue(list(admin, n, "borrow").contains("action:\"1\""));
		String page = admin.get("/cert.do?op=showCert&searchType=borrow&fid=" + id);
		assertTrue(page.contains("借用人" + n) && page.contains("借出"));
		// The show page links each borrow record with an HTML-escaped "&amp;", so the pattern
		// includes that entity and captures the record's id up to the closing quote.
		String b = find("getCertBorrowById&amp;fid=([^\"]+)\"", page);
		assertEquals("success", admin.post("/cert.do?op=updateCertBorrow", "fid", b, "borrowId", borrower, "borrowName", "借用人" + n,
				"returnId", borrower, "returnName", "借用人" + n, "beginDate", "2024-03-01", "returnDate", "2024-03-12", "borrowMemo", "投标用"));
		assertTrue(admin.get("/cert.do?op=getCertBorrowById&fid=" + b).contains("投标用"));
		// Returning sets the loan's status text on the show page and puts the list flag back to
		// action "0".
		assertEquals("success", admin.post("/cert.do?op=returnCert", "certId", id, "returnDate", "2024-03-09"));
		assertTrue(admin.get("/cert.do?op=showCert&searchType=borrow&fid=" + id).contains("已归还"));
		assertTrue(list(admin, n, "borrow").contains("action:\"0\""));

		assertEquals("success", admin.post("/cert.do?op=delCert", "fid", id));
		// After deletion, the plain list filtered by the stamp no longer holds the certificate's
		// id.
		assertFalse(list(admin, n, "").contains(id));
	}

	@Test
	public void typeNamesAndReturnChecks() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = Long.toString(System.nanoTime(), 36);
		String id = cert(admin, n);
		// a type name once only; an empty one is refused too
		assertEquals("exists", admin.post("/cert.do?op=addCertType", "tname", "类别" + n, "smemo", ""));
		// An empty name gets the same "exists" answer as a duplicate, so nothing is created for
		// it.
		assertEquals("exists", admin.post("/cert.do?op=addCertType", "tname", "", "smemo", ""));
		// a name typed with a leading space is kept trimmed, so the same name is then refused
		assertFalse(admin.post("/cert.do?op=addCertType", "tname", " 副本" + n, "smemo", "").equals("exists"));
		assertEquals("exists", admin.post("/cert.do?op=addCertType", "tname", "副本" + n, "smemo", ""));
		// a certificate that is not there opens no edit form (which would save a new one)
		assertTrue(admin.get("/cert.do?op=toEditCert&fid=none").contains("操作发生错误"));
		// nothing lent: nothing to return
		assertEquals("failed", admin.post("/cert.do?op=returnCert", "certId", id, "returnDate", "2024-03-09"));
		// A loan with an empty returnDate; its answer is not asserted because the next checks read
		// the state.
		admin.post("/cert.do?op=addCertBorrow", "certId", id, "borrowId", "admin", "borrowName", "系统管理员", "returnId", "",
				"returnName", "", "beginDate", "2024-03-01", "returnDate", "", "borrowMemo", "");
		// an empty return date keeps it lent
		assertEquals("failed", admin.post("/cert.do?op=returnCert", "certId", id, "returnDate", ""));
		// The refused return leaves the certificate flagged lent with action "1".
		assertTrue(list(admin, n, "borrow").contains("action:\"1\""));
	}
}
