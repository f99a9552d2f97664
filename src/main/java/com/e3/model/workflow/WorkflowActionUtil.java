/*
 * Helpers for workflow pages: they read FormRight settings from a module's or instance's workflow
 * XML, order node logs by answer date, and render users' signature images as an HTML list. The XML
 * helpers parse the whole document on each call and find elements by name, relying on the layout
 * workflow/initor/additions and workflow/node with nodeId and additions children. The FormRight
 * addition is recognised by its class attribute, compared case-insensitively.
 */
package com.e3.model.workflow;

import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ConfigParam;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfModule;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WorkflowActionUtil {

	/** Node logs by answer date; logs not answered yet (no date) last. */
	public static final Comparator<WfInstanceNodeLog> ANSWER_DATE_ORDER = new Comparator<WfInstanceNodeLog>() {
		@Override
		public int compare(WfInstanceNodeLog o1, WfInstanceNodeLog o2) {
			Date d1 = o1.getAnswerDate();
			Date d2 = o2.getAnswerDate();
			// Example: logs answered at t1 before t2 plus one unanswered log sort as t1, t2,
			// unanswered; two unanswered logs compare equal, so a stable sort keeps their input
			// order.
			if (d1 == null) {
				return d2 == null ? 0 : 1;
			}
			if (d2 == null) {
				return -1;
			}
			return d1.compareTo(d2);
		}
	};

	/**
	 * Returns the auditSettleId text of the first FormRight addition under initor; the result is
	 * empty when no addition matches or the XML cannot be parsed.
	 */
	public String getInitorAuditSettleId(WfModule wfModule) {
		String auditSettleId = "";
		try {
			Document document = DocumentHelper.parseText(wfModule.getWfXml());
			Element workflow = document.getRootElement();
			List<Element> additions = workflow.element("initor").element(
					"additions").elements();
			for (Element addition : additions) {
				if (StringUtils
						.equalsIgnoreCase(
								addition.attributeValue("class"),
								"com.e3.workflow.node.sub.FormRight")) {
					auditSettleId = addition.element("auditSettleId").getText();
					break;
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			auditSettleId = "";
		}
		return auditSettleId;
	}

	/**
	 * 获取节点签名控制ID
	 * 
	 * @param wfInstance
	 *            流程实例
	 * @param nodeId
	 *            节点id
	 * @return java.lang.String 结算ID
	 */
	public String getNodeAuditSettleId(WfInstance wfInstance, String nodeId) {
		String auditSettleId = "";
		try {
			Document document = DocumentHelper.parseText(wfInstance.getWfxml());
			Element workflow = document.getRootElement();
			List<Element> nodes = workflow.elements("node");
			// Node ids match case-insensitively; a matching node without additions is skipped and
			// the search continues, while a matching node with additions ends the search even when
			// none of them is FormRight.
			for (Element node : nodes) {
				String curNodeId = node.element("nodeId").getText();
				if (StringUtils.equalsIgnoreCase(curNodeId, nodeId)) {
					Element additons = node.element("additions");
					if (additons == null)
						continue;
					List<Element> eList = additons.elements();
					for (Element addition : eList) {
						if (StringUtils
								.equalsIgnoreCase(
										addition.attributeValue("class"),
										"com.e3.workflow.node.sub.FormRight")) {
							auditSettleId = addition.element("auditSettleId")
									.getText();
							// Only the first FormRight addition of the node is used.
							break;
						}
					}
					break;
				}
			}
		} catch (DocumentException e) {
			auditSettleId = "";
		}
		return auditSettleId;
	}

	/**
	 * 获取节点审核信息
	 * 
	 * @param wfInstance
	 * @param nodeId
	 * @return
	 * @throws DocumentException
	 */
	public Map<String, String> getNodeAudit(WfInstance wfInstance, String nodeId)
			throws DocumentException {
		// Unlike getNodeAuditSettleId, parse errors propagate to the caller; keys not found on the
		// matched node are left out, and the map is empty when no node matches.
		Map<String, String> map = new HashMap<String, String>();
		Document document = DocumentHelper.parseText(wfInstance.getWfxml());
		Element workflow = document.getRootElement();
		List<Element> nodes = workflow.elements("node");
		for (Element node : nodes) {
			String curNodeId = node.element("nodeId").getText();
			if (StringUtils.equalsIgnoreCase(curNodeId, nodeId)) {
				Element additions = node.element("additions");
				if (additions == null)
					continue;
				List<Element> eList = additions.elements();
				for (Element addition : eList) {
					if (StringUtils
							.equalsIgnoreCase(addition.attributeValue("class"),
									"com.e3.workflow.node.sub.FormRight")) {
						String auditSettleId = addition.element("auditSettleId")
								.getText();
						map.put("auditSettleId", auditSettleId);
					}
					// assignNode and returnNode are read from every addition of the node, not only
					// FormRight ones, so when several carry the same element the last in document
					// order wins.
					Element elementAssi = addition.element("assignNode");
					if (elementAssi != null) {
						String assignNode = elementAssi.getText();
						map.put("assignNode", assignNode);
					}
					Element elementRetu = addition.element("returnNode");
					if (elementRetu != null) {
						String returnNode = elementRetu.getText();
						map.put("returnNode", returnNode);
					}
				}
				break;
			}
		}
		return map;
	}

	/**
	 * 获取用户签名图片
	 * 
	 * @param userSignList
	 *            签名ID列表
	 * @return java.lang.String
	 */
	public String getSignList(List<String> userSignList) {
		if (userSignList == null || userSignList.size() == 0)
			return "";
		
		// 判断系统是否开启签名入批
		ConfigParamProxy configproxy = new ConfigParamProxy();
		ConfigParam configParam = configproxy.getConfigParamByFtype("workflowsign");
		// Boolean(String) is true only for "true" ignoring case, so any other value or a null
		// value turns signatures off.
		Boolean boo = new Boolean(configParam.getfValue());
		if(!boo){	//如果系统没有启用审批流签名模块
			return "";
		}
		
		StringBuffer signDiv = new StringBuffer()
				.append("<div class='pro_imgDiv'  style='margin:0 auto;'>")
				.append("<ul>");
		UploadProxy uploadProxy = new UploadProxy();

		try {
			// Each signature id becomes an image served by the ShowPic servlet only when the
			// upload proxy finds at least one accessory for it; ids without files produce no list
			// item.
			for (String userSign : userSignList) {
				List<AccessoryBase> fileList = uploadProxy
						.getAccessorys(userSign);
				if (fileList.size() > 0) {
					signDiv
							.append("<li>")
							.append(
									"<img width='100px' height='50px' src='"
											+ (new StringBuilder(
													"/servlet/ShowPic?fId=").append(
													userSign).toString()) + "'/>")
							.append("</li>");
				}
			}
			signDiv.append("<div class='clear'></div>");
		} catch (Exception e) {
		}
		// The closing tags are appended after the try, so the markup is closed even when a lookup
		// throws partway, and the items already built are kept.
		signDiv.append("</ul></div>");
		return signDiv.toString();
	}
}
