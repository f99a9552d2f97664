package com.e3.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e3.db.E3CommonDao;
import com.e3.harness.WebApp;
import com.e3.orm.e3.CertBase;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.TaskBase;
import com.e3.search.CertSearchResult;
import com.e3.search.CommonSearchResult;
import com.e3.search.DocumentReceiveSearchResult;
import com.e3.search.DocumentSendSearchResult;
import com.e3.search.MeetSearchResult;
import com.e3.search.PlanSearchResult;
import com.e3.search.TaskSearchResult;
import com.e3.search.WorkLogSearchResult;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** The summary and links of a search hit, built from its search document (no search path reaches them). */
public class SearchSummaryTest {

	@Test
	public void summariesAndLinksOfMainAndAttachmentHits() throws Exception {
		WebApp.start();
		Map<String, String> doc = new HashMap<String, String>();
		doc.put("fid", "F1");
		doc.put("refid", "R1");
		doc.put("fileid", "A1");
		doc.put("builder", "<b>'Zhang'");
		doc.put("builddate", "2024-05-06");
		Object[][] kinds = { { new CertSearchResult(), "证照", "/cert.do?op=showCert&fid=" },
				{ new PlanSearchResult(), "工作计划", "/plan.do?op=showPlan&fid=" },
				{ new TaskSearchResult(), "工作任务", "/task.do?op=toTaskDetail&fid=" },
				{ new WorkLogSearchResult(), "工作日志", "/worklog.do?op=showOtherWorkLog&fid=" },
				{ new MeetSearchResult(), "会议", "/meet.do?op=lookMeetDetail&meetId=" },
				{ new DocumentSendSearchResult(), "发文", "/documentsend.do?op=toShowPage&sortName=buildDate&sortType=desc&issearch=true&fid=" },
				{ new DocumentReceiveSearchResult(), "收文", "/documentreceive.do?op=toShowPage&sortName=buildDate&sortType=desc&issearch=true&fid=" } };
		for (Object[] kind : kinds) {
			CommonSearchResult hit = (CommonSearchResult) kind[0];
			// the attachment hit links to the record (refid) and keeps the file (fileid)
			hit.init(doc, "accessory");
			assertEquals(kind[2] + "R1", hit.getMainUrl());
			assertEquals("A1", hit.getAccessoryUrl());
			// no record R1: the summary keeps its category and is closed
			String summary = hit.getSummary();
			assertTrue(summary, summary.startsWith("<span class='summary'>类别：") && summary.contains("附件") && summary.endsWith("</span>"));
			// the record itself
			hit.init(doc, "main");
			assertEquals(kind[2] + "F1", hit.getMainUrl());
			assertNull(hit.getAccessoryUrl());
			summary = hit.getSummary();
			assertTrue(summary, summary.startsWith("<span class='summary'>类别：" + kind[1] + "&nbsp;") && summary.endsWith("</span>"));
			// meetings and documents show the builder and date of the search document, escaped
			assertEquals(summary, kind[2].toString().contains("meet") || kind[2].toString().contains("document"),
					summary.contains("创建人：&lt;b&gt;&#39;Zhang&#39;&nbsp;&nbsp;&nbsp;创建日期：2024-05-06"));
		}

		// an attachment hit of an existing certificate shows it
		CertBase cert = new CertBase();
		cert.setFid(UUID.randomUUID().toString());
		cert.setCertName("Licence <copy>");
		cert.setManageUserName("Li");
		cert.setStartDate(new GregorianCalendar(2023, 10, 15).getTime());
		new E3CommonDao<CertBase>().saveObject(cert);
		doc.put("refid", cert.getFid());
		CertSearchResult hit = new CertSearchResult();
		hit.init(doc, "accessory");
		assertEquals("<span class='summary'>类别：证照附件&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;证照标题：Licence &lt;copy&gt;&nbsp;&nbsp;&nbsp;"
				+ "保管人：Li&nbsp;&nbsp;&nbsp;&nbsp;有效开始日期：2023-11-15&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "<a class='gray' href='/cert.do?op=showCert&fid=" + cert.getFid() + "'>进入详细>></a></span>", hit.getSummary());

		// so does an attachment hit of an existing meeting, found by the hit's refid
		MeetBase meet = new MeetBase();
		meet.setFid(UUID.randomUUID().toString());
		meet.setFname("Weekly");
		meet.setBuildUserId(WebApp.newUser(null, "发起人", null, false));
		meet.setBuildDate(new GregorianCalendar(2024, 4, 6).getTime());
		new E3CommonDao<MeetBase>().saveObject(meet);
		doc.put("refid", meet.getFid());
		MeetSearchResult meetHit = new MeetSearchResult();
		meetHit.init(doc, "accessory");
		String summary = meetHit.getSummary();
		assertTrue(summary, summary.contains("主题：Weekly&nbsp;") && summary.contains("创建日期：2024-05-06")
				&& summary.contains("href='/meet.do?op=lookMeetDetail&meetId=" + meet.getFid() + "'"));

		// and one of an existing task, whose refid is the task's id
		TaskBase task = new TaskBase();
		task.setFid(UUID.randomUUID().toString());
		task.setTaskTitle("Audit");
		task.setSendUserName("Wang");
		task.setCreateDate(new GregorianCalendar(2024, 4, 7).getTime());
		new E3CommonDao<TaskBase>().saveObject(task);
		doc.put("refid", task.getFid());
		TaskSearchResult taskHit = new TaskSearchResult();
		taskHit.init(doc, "accessory");
		summary = taskHit.getSummary();
		assertTrue(summary, summary.contains("标题：Audit&nbsp;") && summary.contains("创建人：Wang&nbsp;") && summary.contains("创建日期：2024-05-07"));
	}
}
