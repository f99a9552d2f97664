/*
 * Turns the children of an audit-setting element into a map from tag name to string value; the
 * constants name the recognised tags. Children named postIds, userIds, tagIds or jobIds, matched
 * ignoring case, map to their own children's texts joined by commas, or to "false" when they have
 * none. Any other child maps to its own text, and a null element yields null.
 */
package com.e3.workflow.node;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class CommonNodeMethod {
	/**
	 * 审核人类型以及相关id
	 */
	public static final String AUDITUSER_INITORSELF = "initorSelf";
	public static final String AUDITUSER_INITORUPPER = "initorUpper";
	public static final String AUDITUSER_PRENODEUPPER = "preNodeUpper";
	public static final String AUDITUSER_INITORDECIDE = "initorDecide";
	public static final String AUDITUSER_PRENODEDECIDE = "preNodeDecide";
	public static final String AUDITUSER_POSTIDS = "postIds";
	public static final String AUDITUSER_USERIDS = "userIds";
	public static final String AUDITUSER_TAGIDS = "tagIds";
	public static final String AUDITUSER_JOBIDS = "jobIds";

	/**
	 * For example, children initorSelf "true", userIds holding u1 and u2, and an empty postIds
	 * give initorSelf=true, userIds=u1,u2 and postIds=false. A repeated tag keeps its last value.
	 */
	public static Map<String, String> getNodeAuditType(Element element) {
		Map<String, String> map = new HashMap<String, String>();
		if (element == null) {
			return null;
		}
		List<Element> elements = element.elements();
		for (Element ele : elements) {
			String tagName = ele.getName();
			if ((!StringUtils.equalsIgnoreCase(tagName,
					AUDITUSER_POSTIDS)) && (!StringUtils.equalsIgnoreCase(tagName,
							AUDITUSER_USERIDS)) && (!StringUtils.equalsIgnoreCase(tagName,
									AUDITUSER_TAGIDS)) && (!StringUtils.equalsIgnoreCase(tagName,
											AUDITUSER_JOBIDS))) {
				map.put(tagName, ele.getText());
			} else {
				List<Element> sonElements = ele.elements();
				String ids = "";
				if (sonElements.size() > 0) {
					for (Element sonElement : sonElements) {
						// ids is tested with isBlank rather than for emptiness, so a blank earlier
						// text is overwritten. For instance, texts " " then "u2" give "u2", not "
						// ,u2".
						if (StringUtils.isBlank(ids)) {
							ids = sonElement.getText();
						} else {
							ids = ids + "," + sonElement.getText();
						}
					}
				} else {
					ids = "false";
				}
				map.put(tagName, ids);
			}
		}
		return map;
	}
}
