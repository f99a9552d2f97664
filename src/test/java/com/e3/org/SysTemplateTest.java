/*
 * Exercises the system-template screens over HTTP as the admin account. template() creates an
 * enabled task template by reading the fid that the new-template form carries and posting it back.
 * The tests then follow that fid through the tree, list, name-check, edit, disable and delete
 * operations. Each test builds its name from System.nanoTime(), so repeated runs against one
 * database do not collide, and SysTemplateProxy is read directly to check stored state that the
 * screens do not show.
 */
package com.e3.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.e3.harness.Client;
import com.e3.harness.WebApp;
import com.e3.model.systemplate.SysTemplateProxy;
import com.e3.orm.e3.SysTemplate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** System templates (task, plan and work log templates). */
public class SysTemplateTest {

	/** A new enabled task template through the screens; its id. */
	static String template(Client admin, String name) throws Exception {
		// The new-template form carries a generated fid in a hidden input, and the save must reuse
		// it; the pattern captures the value up to its closing quote.
		Matcher m = Pattern.compile("name=\"fid\" value=\"([^\"]+)\"").matcher(
				admin.get("/systemplate.do?op=toNewTemplate&templateType=task&templateTypeName=x&page=1"));
		assertTrue(m.find());
		// State 1 saves the template enabled, and the save answers the plain text success.
		assertEquals("success", admin.post("/systemplate.do?op=saveTemplate", "fid", m.group(1), "templateType", "task",
				"templateTypeName", "任务模板", "templateName", name, "templateMemo", "memo", "templateContent", "<p>" + name + "</p>",
				"state", "1"));
		return m.group(1);
	}

	@Test
	public void newTaskTemplate() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		assertTrue(admin.get("/systemplate.do?op=getTemplateTree").contains("\"id\":\"task\""));
		assertTrue(admin.get("/systemplate.do?op=toShowTemplateList").contains("任务模板"));
		String n = "tp" + System.nanoTime();
		// checkTemplateName answers true while the name is free and false once it is taken, so the
		// same call before and after the save brackets the creation.
		assertEquals("true", admin.get("/systemplate.do?op=checkTemplateName&templateName=" + n));
		String fid = template(admin, n);
		assertEquals("false", admin.get("/systemplate.do?op=checkTemplateName&templateName=" + n));
		assertTrue(admin.get("/systemplate.do?op=toShowTemplateList&templateType=task").contains(fid));
		assertTrue(admin.get("/systemplate.do?op=showTemplateList&templateType=task&rowCount=1000&page=1").contains(fid));
	}

	@Test
	public void editDisableAndDelete() throws Exception {
		Client admin = WebApp.logon("admin", "admin");
		String n = "te" + System.nanoTime();
		String fid = template(admin, n);
		// The edit form shows the stored content HTML-escaped, which is why the check looks for
		// &lt;p&gt; rather than <p>.
		assertTrue(admin.get("/systemplate.do?op=toEditTemplate&fid=" + fid).contains("&lt;p&gt;" + n));
		// renamed and disabled: no longer offered to the task screens
		assertEquals("success", admin.post("/systemplate.do?op=updateTemplate", "fid", fid, "templateName", n + "x",
				"templateMemo", "", "templateContent", "new"));
		// The update posted no state field, yet the stored template now reads as disabled; the
		// loop below checks that it has left the in-use task list.
		SysTemplate t = new SysTemplateProxy().getSysTemplateById(fid);
		assertEquals(n + "x", t.getTemplateName());
		assertFalse(t.getState());
		for (SysTemplate one : new SysTemplateProxy().getUsingTemplateListByType("task")) {
			assertFalse(fid.equals(one.getFid()));
		}
		// An unknown fid is answered failed rather than success.
		assertEquals("failed", admin.post("/systemplate.do?op=updateTemplate", "fid", "none", "templateName", "x"));
		// deleted: gone from the list, its name stays taken
		assertEquals("success", admin.post("/systemplate.do?op=deleteTemplate", "fid", fid));
		assertFalse(admin.get("/systemplate.do?op=toShowTemplateList&templateType=task").contains(fid));
		// After deletion, the renamed name is still reported as taken.
		assertEquals("false", admin.get("/systemplate.do?op=checkTemplateName&templateName=" + n + "x"));
	}
}
