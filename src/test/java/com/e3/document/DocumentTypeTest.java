/*
 * Covers the document type screens and the signing entry: a type is created, its edit page
 * checked, updated with a new number prefix, counted once a document of that type is saved, then
 * deleted; a non-numeric docType is refused, and the signing entry answers an empty body with
 * status 200.
 */
package com.e3.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;

import org.junit.Test;

/** Document types (number prefix and suffix, red header, sign paper) and the signing entry. */
public class DocumentTypeTest {

	static final String TYPE = "/documenttype.do?op=";

	@Test
	public void typeCreatedEditedCountedDeleted() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		assertTrue(admin.get(TYPE + "toDocumentTypeList").contains("op=getTypesSetList"));
		assertTrue(admin.get(TYPE + "toDocumentTypeCreate").contains("op=saveDocumentType"));
		String name = "类型" + System.nanoTime();
		String fid = Docs.type(admin, name);
		String edit = admin.get(TYPE + "toDocumentTypeEdit&fid=" + fid);
		// The edit page shows the prefix as an input value and the red header HTML escaped.
		assertTrue(edit, edit.contains("op=updateDocumentType") && edit.contains("value=\"E3〔\"") && edit.contains("&lt;h1&gt;红头 {文号}&lt;/h1&gt;"));

		admin.post(TYPE + "updateDocumentType", "fid", fid, "fname", name + "改", "rnprefix", "A-", "rnsuffix", "", "docType", "0",
				"redheadContent", "{文号}", "content", "", "signId", "");
		String list = admin.post(TYPE + "getTypesSetList", "fname", name);
		// The list shows the number as prefix, "..." and suffix (here A- and empty), docType 0 as
		// html, and a count of zero.
		assertTrue(list, list.contains("rn:\"A-...\"") && list.contains("doctypeshow:\"html\"") && list.contains("count:\"0\""));

		// an outgoing document of this type is counted, and numbered with the new prefix
		Client drafter = Docs.user("拟稿人");
		String doc = DocumentSendTest.fid(drafter, "/documentsend.do?op=toInitoPage");
		assertEquals("success", drafter.post("/documentsend.do?op=saveDocumentSend", DocumentSendTest.form(doc, "按类型", fid)));
		// Saving one outgoing document of this type raises the sent count to 1 and leaves the
		// received count at 0.
		assertTrue(admin.post(TYPE + "getTypesSetList", "fname", name).contains("发文数：1 收文数：0"));

		assertEquals("success", admin.post(TYPE + "deleteDocumentType", "fid", fid));
		assertTrue(admin.post(TYPE + "getTypesSetList", "fname", name).contains("datas:[]"));
		// After deletion the new outgoing document form no longer offers the type's id.
		assertFalse(admin.get("/documentsend.do?op=toInitoPage").contains(fid));
	}

	@Test
	public void wrongDocTypeFailsAndSigningAnswers() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String name = "类型" + System.nanoTime();
		// docType "html" is not one of the numeric values used elsewhere, so the save fails and no
		// type of that name exists.
		assertEquals("failed", admin.post(TYPE + "saveDocumentType", "fname", name, "docType", "html"));
		assertTrue(admin.post(TYPE + "getTypesSetList", "fname", name).contains("datas:[]"));
		assertEquals("", admin.get("/documentsign.do?op=toDefaultDocumentSing"));
		assertEquals(200, admin.status);
	}
}
