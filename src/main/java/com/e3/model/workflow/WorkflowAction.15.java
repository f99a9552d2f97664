package com.e3.model.workflow;
import com.e3.console.pubsub.ServerUtil;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.dom4j.Document;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.util.NodeList;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);

	public ActionForward getPrintItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String wfId = request.getParameter("wfId");

		try {
			WorkflowProxy proxy = new WorkflowProxy();
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			StringBuffer fieldsList = new StringBuffer();

			fieldsList.append("([");
			fieldsList.append("{name:\"流程标题\",value:\""
					+ StringEscapeUtils.escapeJavaScript(wfInstance.getFname()) + "\"},");
			fieldsList.append("{name:\"流程发起人\",value:\""
					+ StringEscapeUtils.escapeJavaScript(HrCache.getInstance().getUser(wfInstance.getCreaterId())
							.getFname()) + "\"},");
			fieldsList.append("{name:\"发起时间\",value:\""
					+ ServerUtil.format(wfInstance.getCreateDate(),
							"yyyy-MM-dd HH:mm:ss") + "\"},");
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);

			String Importance = "一般";
			if (wfInstanceAddition.getImportance() == 0) {
				Importance = "重要";
			} else if (wfInstanceAddition.getImportance() == 1) {
				Importance = "紧急";
			} else if (wfInstanceAddition.getImportance() == 2) {
				Importance = "一般";
			}
			fieldsList.append("{name:\"重要程度\",value:\""
					+ Importance + "\"},");
			fieldsList.append("{name:\"发起部门\",value:\""
					+ StringEscapeUtils.escapeJavaScript(HrCache
							.getInstance().getUnit(
									wfInstanceAddition.getCreaterUnitId())
							.getFname()) + "\"},");
			fieldsList.append("{name:\"流程类型\",value:\""
					+ StringEscapeUtils.escapeJavaScript(proxy.getWfModuleById(
							wfInstance.getModuleId()).getCaption()) + "\"},");
			String html = wfInstance.getContent() == null ? "" : wfInstance
					.getContent();
			Parser htmlParser = Parser.createParser(html, "UTF-8");
			NodeFilter nodeFilter = new HasAttributeFilter("fieldname");
			NodeList nodeList = htmlParser.parse(nodeFilter);
			Node[] nodes = nodeList.toNodeArray();
			for (Node node : nodes) {
				Tag tag = (Tag) node;
				String type = tag.getAttribute("extra");
				String value = "";
				if (type != null && type.equalsIgnoreCase("multiLine")) {
					value = tag.getAttribute("text");
					if (StringUtils.isBlank(value))
						value = CommonUtils.getHtmlToText(tag.toHtml());
					if (StringUtils.isNotBlank(value)) {
						value = StringUtils.replace(value, "%", "％");
						value = URLEncoder.encode(value, "UTF-8");
					}
				} else {
					value = tag.getAttribute("value");
				}

				String tagName = tag.getTagName();
				if (tagName.toLowerCase().indexOf("select") == -1) {
					// radio and checkbox fields only count when checked
					if ("radio".equalsIgnoreCase(type)
							|| "checkbox".equalsIgnoreCase(type)) {
						if (tag.getAttributesEx().toString().toLowerCase()
								.indexOf("checked") != -1) {
							String key = tag.getAttribute("fieldname");
							if (StringUtils.isNotEmpty(key)
									&& StringUtils.isNotEmpty(key)
									&& StringUtils.isNotEmpty(value)) {
								fieldsList.append("{").append("name:\"").append(
										StringEscapeUtils.escapeJavaScript(key)).append("\"").append(",value:\"")
										.append(StringEscapeUtils.escapeJavaScript(value)).append("\"}");
								fieldsList.append(",");
							}
						}
					} else {
						String key = tag.getAttribute("fieldname");
						if (StringUtils.isNotEmpty(key)
								&& StringUtils.isNotEmpty(key)
								&& StringUtils.isNotEmpty(value)) {
							fieldsList.append("{").append("name:\"").append(StringEscapeUtils.escapeJavaScript(key))
									.append("\"").append(",value:\"").append(
											StringEscapeUtils.escapeJavaScript(value)).append("\"}");
							fieldsList.append(",");
						}
					}
				}

			}
			org.jsoup.nodes.Document doc = Jsoup.parse(html);
			Elements els = new Elements();
			els = doc.getElementsByTag("select");
			for (Element el : els) {
				String key = el.getElementsByAttribute("fieldname").val();
				String value = el.getElementsByAttribute("selected").get(0)
						.val();
				if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(key)
						&& StringUtils.isNotEmpty(value)) {
					fieldsList.append("{").append("name:\"").append(StringEscapeUtils.escapeJavaScript(key)).append(
							"\"").append(",value:\"").append(StringEscapeUtils.escapeJavaScript(value)).append(
							"\"}");
					fieldsList.append(",");
				}
			}
			// drop the trailing comma
			fieldsList.delete(fieldsList.length() - 1, fieldsList.length());
			fieldsList.append("])");
			ResponseUtil.write(response, fieldsList.toString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 得到打印模块信息(显示类型)
	 * 
	 * @param fid
	 * @return
	 */
	private FormBase getPrintFrom(String fid) {
		new ArrayList<>();
		StringBuffer printHead = new StringBuffer();
		printHead.append("<TABLE class=FormEditorTable border=0 cellSpacing=0 cellPadding=0><TBODY>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD colSpan=4 ><p align='center'><input title='流程标题' class='printControl' readonly id='input_100000' fieldname='流程标题' value='流程标题'/></p></TD></tr>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD width='15%' >发&nbsp;起&nbsp;人：</TD>")//
				.append("<TD width='30%' align=left > <input title='流程发起人' class='printControl' readonly id='input_1000000' fieldname='流程发起人' value='流程发起人'/></TD>")//
				.append("<TD width='15%' >发起部门：</TD>")//
				.append("<TD width='30%'  align=left><input title='发起部门' class='printControl' readonly id='input_1100000' fieldname='发起部门' value='发起部门'/></TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >发起时间：</TD>")//
				.append("<TD ><input title='发起时间' class='printControl' readonly id='input_1110000' readonly fieldname='发起时间' value='发起时间'/></TD>")//
				.append("<TD align=left>&nbsp;</TD>")//
				.append("<TD>&nbsp;</TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >重要程度：</TD>")//
				.append("<TD ><input title='重要程度' class='printControl' id='input_1111000' readonly fieldname='重要程度' value='重要程度'/></TD>")//
				.append("<TD align=left >流程类型：</TD>")//
				.append("<TD ><input title='流程类型' class='printControl' id='input_1100000' readonly fieldname='流程类型' value='流程类型'/></TD></TR>")//
				.append("<TR><td colSpan=4 style='margin: 0 auto;'>");
		StringBuffer printFoot = new StringBuffer();
		printFoot.append("</td></tr></TBODY></TABLE>");

		FlowFormProxy formProxy = new FlowFormProxy();
		FormBase formBase = new FormBase();
		try {

			if (StringUtils.isNotEmpty(fid)) {
				formBase = formProxy.getFormBaseById(fid);
				if (formBase.getPrinthtml() == null) {
					formBase.setPrinthtml(printHead.toString()
							+ formHtml2PrintHtml(formBase.getHtml())
							+ printFoot.toString());
				}
			}
			return formBase;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
	}

	/**
	 * 得到只显示打印内容
	 * 
	 * @param fid
	 * @return
	 */
	private FormBase getPrintContext(String fid) {
		new ArrayList<>();

		FlowFormProxy formProxy = new FlowFormProxy();
		FormBase formBase = new FormBase();
		try {

			if (StringUtils.isNotEmpty(fid)) {
				formBase = formProxy.getFormBaseById(fid);
				if (formBase.getPrinthtml() == null) {
					formBase.setPrinthtml(formHtml2PrintHtml(formBase.getHtml()));
				}
			}
			return formBase;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
	}


	/**
	 * 获取带表单的数据
	 * 
	 * @param fid
	 * @return
	 */
	private AdvanceFormBase getAdvancePrintFrom(String fid) {
		new ArrayList<>();
		StringBuffer printHead = new StringBuffer();
		printHead.append("<TABLE class=FormEditorTable border=0 cellSpacing=0 cellPadding=0><TBODY>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD colSpan=4 ><p align='center'><input title='流程标题' class='printControl' readonly id='input_100000' fieldname='流程标题' value='流程标题'/></p></TD></tr>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD width='15%' >发&nbsp;起&nbsp;人：</TD>")//
				.append("<TD width='30%' align=left > <input title='流程发起人' class='printControl' readonly id='input_1000000' fieldname='流程发起人' value='流程发起人'/></TD>")//
				.append("<TD width='15%' >发起部门：</TD>")//
				.append("<TD width='30%'  align=left><input title='发起部门' class='printControl' readonly id='input_1100000' fieldname='发起部门' value='发起部门'/></TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >发起时间：</TD>")//
				.append("<TD ><input title='发起时间' class='printControl' readonly id='input_1110000' readonly fieldname='发起时间' value='发起时间'/></TD>")//
				.append("<TD align=left>&nbsp;</TD>")//
				.append("<TD>&nbsp;</TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >重要程度：</TD>")//
				.append("<TD ><input title='重要程度' class='printControl' id='input_1111000' readonly fieldname='重要程度' value='重要程度'/></TD>")//
				.append("<TD align=left >流程类型：</TD>")//
				.append("<TD ><input title='流程类型' class='printControl' id='input_1100000' readonly fieldname='流程类型' value='流程类型'/></TD></TR>")//
				.append("<TR><td colSpan=4 style='margin: 0 auto;'>");
		StringBuffer printFoot = new StringBuffer();
		printFoot.append("</td></tr></TBODY></TABLE>");

		WorkflowProxy proxy = new WorkflowProxy();
		AdvanceFormBase formBase = new AdvanceFormBase();
		try {

			if (StringUtils.isNotEmpty(fid)) {
				WfInstance wfInstance= proxy.getWfInstanceById(fid);
				if (wfInstance.getContent() != null) {
					formBase.setPrinthtml(printHead.toString()
							+ formHtml2PrintHtml(wfInstance.getContent())
							+ printFoot.toString());
				}
			}
			return formBase;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
	}

	/**
	 * 格式化form的html内容到需要的制定的内容
	 * 
	 * @param formHtml
	 * @return
	 */
	private String formHtml2PrintHtml(String formHtml) {
		org.jsoup.nodes.Document doc = Jsoup.parse(formHtml);
		Elements els = new Elements();
		Elements els1 = new Elements();
		els = doc.getElementsByAttributeValue("class", "c_repeattable_del_btn");
		els.remove();
		els = doc.getElementsByAttributeValue("class", "c_repeattable_add_btn");
		els.remove();
		els = doc.getElementsByAttributeValue("type", "checkbox");

		Map<String, String> iniTMaps = new HashMap<String, String>();
		for (Element el : els) {
			iniTMaps.put(el.attr("fieldname"), el.attr("fieldname"));
		}
		Set<String> initVary = new HashSet<String>(iniTMaps.values());
		// keep one read-only input per checkbox group
		for (String tmp : initVary) {
			els1 = doc.getElementsByAttributeValue("fieldname", tmp);
			for (Element el : els1) {
				try {
					el.nextElementSibling().remove();
					if (els1.first() != el) {
						el.remove();
						continue;
					}
					el.removeAttr("type");
					el.tagName("input");
					el.attr("readonly", "true");
					el.attr("extra", "singleLine");
					el.attr("class", "printControl");
					el.attr("value", el.attr("fieldname"));
				} catch (Exception e) {
				}
			}
		}

		els = doc.getElementsByAttributeValue("type", "radio");
		Map<String, String> iniRMaps = new HashMap<String, String>();
		for (Element el : els) {
			iniRMaps.put(el.attr("fieldname"), el.attr("fieldname"));
		}
		Set<String> rVary = new HashSet<String>(iniRMaps.values());
		// keep one read-only input per radio group
		for (String tmp : rVary) {
			els1 = doc.getElementsByAttributeValue("fieldname", tmp);
			for (Element el : els1) {
				try {
					el.nextSibling().remove();
					if (els1.last() != el) {
						el.remove();
						continue;
					}
					el.removeAttr("type");
					el.tagName("input");
					el.attr("readonly", "true");
					el.attr("extra", "singleLine");
					el.attr("class", "printControl");
					el.attr("value", el.attr("fieldname"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		els = doc.getElementsByTag("input");
		for (Element el : els) {
			if (el.attr("class").equalsIgnoreCase(
					"input select_formElement")) {
				el.attr("class", "printControl");
				el.val(el.attr("fieldname"));
			} else if (el.attr("class").equalsIgnoreCase("input select_cal")) {
				el.attr("class", "printControl");
				el.val(el.attr("fieldname"));
			} else if (el.attr("class").equalsIgnoreCase("input")) {
				el.attr("class", "printControl");
				el.val(el.attr("fieldname"));
			} else if (el.attr("class").equalsIgnoreCase("systemControl")) {
				el.attr("class", "printControl");
			}
			el.attr("readonly", "true");
		}
		els = doc.getElementsByTag("textarea");

		for (Element el : els) {
			el.attr("readonly", "true");
			if (el.attr("class").equalsIgnoreCase("textarea")) {
				el.attr("class", "printtextarea");
			} else if (el.attr("class").equalsIgnoreCase(
					"input select_formElement")) {
				el.attr("class", "printControl");
			} else if (el.attr("class").equalsIgnoreCase("input select_cal")) {
				el.attr("class", "printControl");
			} else if (el.attr("class").equalsIgnoreCase("input")) {
				el.attr("class", "printControl");
			}
			el.text(el.attr("fieldname"));
		}
		els = doc.getElementsByClass("picker");
		for (Element el : els) {
			el.remove();
		}

		return doc.html();
	}

}
