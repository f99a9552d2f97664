/*
 * Renders work-task search hits. getSummary writes a summary span whose content depends on the
 * inherited flag. Only a hit whose flag is not "main" gets task details: the task is loaded
 * through TaskProxy by the document's refid, and its title, sender, creation date and a
 * toTaskDetail link are appended. parseDocForHtml sets mainUrl to the task detail page and, for
 * those same hits, accessoryUrl to the raw fileid field.
 */
package com.e3.search;

import com.e3.model.task.TaskProxy;
import com.e3.orm.e3.TaskBase;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 描　述: 工作任务搜索结果处理类
 */
public class TaskSearchResult extends CommonSearchResult {

	private static final Log log = LogFactory
			.getLog(TaskSearchResult.class);

	@Override
	public String getSummary() {
		StringBuffer sb = new StringBuffer();

		sb.append("<span class='summary'>");

		// A null or any other flag value falls into the attachment branch, because
		// StringUtils.equals treats null as unequal to "main".
		if (StringUtils.equals("main", this.flag)) {
			sb.append("类别：工作任务");
			sb.append("&nbsp;&nbsp;&nbsp;");
			sb.append("&nbsp;&nbsp;&nbsp;");
		} else {
			sb.append("类别：工作任务附件&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

			String fid = doc.get("refid");

			// A fresh proxy is created for each summary; it is the only data access in this class.
			TaskProxy proxy = new TaskProxy();

			// Failures are printed to the error stream and swallowed, so a task that cannot be
			// loaded leaves only the category label and any parts already appended.
			try {
				TaskBase taskBase = proxy.getTaskBase(fid);

				// Title and sender name are user text, so they are HTML-escaped before they enter
				// the markup.
				sb.append("工作任务标题：").append(StringEscapeUtils.escapeHtml(taskBase.getTaskTitle()))
						.append("&nbsp;&nbsp;&nbsp;");
				sb.append("创建人：").append(StringEscapeUtils.escapeHtml(taskBase.getSendUserName()))
						.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("创建日期：")
						.append(CommonUtils.format(taskBase.getCreateDate(),
								"yyyy-MM-dd"))
						.append("&nbsp;&nbsp;&nbsp;&nbsp;");

				sb.append("<a class='gray' href='/task.do?op=toTaskDetail&fid=")
						.append(fid).append("'>进入详细>></a>");
			} catch (Exception ex) {
				ex.printStackTrace(LogUtil.getErrorStream(log));
			}
		}

		sb.append("</span>");

		return sb.toString();
	}

	@Override
	protected void parseDocForHtml() {
		if (StringUtils.equals("main", this.flag)) {
			mainUrl = new StringBuffer("/task.do?op=toTaskDetail&fid=")
					.append(doc.get("fid")).toString();
		} else {
			mainUrl = new StringBuffer("/task.do?op=toTaskDetail")
					.append("&fid=")
					.append(doc.get("refid"))
					.toString();

			accessoryUrl = new StringBuffer(doc.get("fileid"))
					.toString();
		}

	}
}
