/*
 * Reads workflow form HTML and walks the workflow graph. parseFormContent picks out tags carrying
 * a fieldname attribute, reads each value through getFormValue and merges repeated names, then
 * lets parseRepetable overwrite entries with text from marked elements; parseFormToField collects
 * just the names. getWorkDay and getWorkTime offset the current moment by days or hours.
 * getApprNode searches a WorkflowInstance backwards from a node to the nearest work node with no
 * stored record or in the ending status.
 */
package com.e3.workflow;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.node.ConvergeWorkNode;
import com.e3.workflow.node.ForkWorkNode;
import com.e3.workflow.node.InitorNode;
import com.e3.workflow.node.MergerNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.ParallelNode;
import com.e3.workflow.node.ReplyNode;
import com.e3.workflow.node.SingleWorkNode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.tags.OptionTag;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.tags.TextareaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class WorkflowUtils {

	private static final Log log = LogFactory.getLog(WorkflowUtils.class);

	/**
	 * Prefix put before checkbox and user or department picker values in the map parseFormContent
	 * returns.
	 */
	public static final String SPECIAL_FIELD = "_special_field";

	/**
	 * Names repeated across tags collapse into one entry of the set.
	 */
	public static Set<String> parseFormToField(String formContent) throws ParserException {
		Set<String> fieldList = new HashSet<String>();
		Parser htmlParser = Parser.createParser(formContent, "UTF-8");
		NodeFilter nodeFilter = new HasAttributeFilter("fieldname");

		NodeList nodeList = htmlParser.parse(nodeFilter);
		Node[] nodes = nodeList.toNodeArray();
		for (Node node : nodes) {
			Tag tag = (Tag) node;
			String fieldName = tag.getAttribute("fieldname");
			fieldList.add(fieldName);
		}
		return fieldList;
	}

	/**
	 * Unchecked radios and checkboxes get null from getFormValue and leave no entry, so a later
	 * checked one of the same name is handled as the first.
	 */
	public static Map<String, String> parseFormContent(String formContent) throws ParserException {
		Map<String, String> fields = new HashMap<String, String>();

		Parser htmlParser = Parser.createParser(formContent, "UTF-8");
		NodeFilter nodeFilter = new HasAttributeFilter("fieldname");

		NodeList nodeList = htmlParser.parse(nodeFilter);
		Node[] nodes = nodeList.toNodeArray();
		for (Node node : nodes) {
			Tag tag = (Tag) node;
			String fieldName = tag.getAttribute("fieldname");
			String fieldValue = getFormValue(tag);

			// For a repeated name, checked checkboxes are appended and any other repeat keeps the
			// first stored value. For checked boxes a then b: the first stores "_special_fielda",
			// the second sees a non-blank old value and yields "_special_fielda；b".
			if (fields.containsKey(fieldName)) {
				if (fieldValue != null) {
					String oldValue = fields.get(fieldName);
					if (StringUtils.equalsIgnoreCase(tag.getAttribute("type"), "checkbox")) {
						if (StringUtils.isBlank(oldValue)) {
							// Reached when the first stored value was "", which carried no prefix,
							// so the prefix is added now.
							fieldValue = SPECIAL_FIELD + oldValue + fieldValue;
						} else {
							fieldValue = oldValue + "；" + fieldValue;
						}
					} else {
						fieldValue = oldValue;
					}

					fields.put(fieldName, fieldValue);
				}
			} else {
				if (StringUtils.equalsIgnoreCase(tag.getAttribute("type"), "radio")) {
					if (fieldValue != null) {
						fields.put(fieldName, StringUtils.isBlank(fieldValue) ? "" : fieldValue);
					}
				} else if (StringUtils.equalsIgnoreCase(tag.getAttribute("type"), "checkbox")) {
					if (fieldValue != null) {
						fields.put(fieldName, StringUtils.isBlank(fieldValue) ? "" : SPECIAL_FIELD
								+ fieldValue);
					}
				} else if (StringUtils.equalsIgnoreCase(tag.getAttribute("extra"), "selectdept")
						|| StringUtils.equalsIgnoreCase(tag.getAttribute("extra"), "selectuser")) {
					// Picker fields store the value attribute rather than getFormValue's result,
					// and become "" when their title attribute is blank.
					fields.put(fieldName, StringUtils.isBlank(tag.getAttribute("title")) ? ""
							: SPECIAL_FIELD + tag.getAttribute("value"));
				} else {
					fields.put(fieldName, StringUtils.isBlank(fieldValue) ? "" : fieldValue);
				}
			}
		}
		// Runs last, so its entries overwrite same-named ones collected above.
		parseRepetable(formContent, fields);
		return fields;
	}

	/**
	 * Parses the markup again. Only elements whose id contains "_toatol" and whose toatoldes
	 * equals "2" count; each stores the plain text of its last child under its name attribute, and
	 * the cast needs that last child to be a tag.
	 */
	public static void parseRepetable(String formContent, Map<String, String> fields) throws ParserException {
		Parser htmlParser = Parser.createParser(formContent, "UTF-8");
		NodeFilter nodeFilter = new HasAttributeFilter("toatoldes");

		NodeList nodeList = htmlParser.parse(nodeFilter);
		Node[] nodes = nodeList.toNodeArray();
		for (Node node : nodes) {
			TagNode tag = (TagNode) node;
			if (StringUtils.contains(tag.getAttribute("id"), "_toatol")
					&& StringUtils.equals(tag.getAttribute("toatoldes"), "2")) {
				String fname = tag.getAttribute("name");
				TagNode labelNode = (TagNode) tag.getLastChild();
				fields.put(fname, labelNode.toPlainTextString());
			}
		}
	}

	/**
	 * Setting day-of-year past the year's end relies on the lenient Calendar rolling over: day 360
	 * plus 10 gives day 5 of the next year when the year has 365 days.
	 */
	public static Date getWorkDay(Date start, int level) {
		// 以当前时间为基准，按自然日顺延
		Calendar calendar = Calendar.getInstance();

		int work = level;

		int day = calendar.get(Calendar.DAY_OF_YEAR) + work;

		calendar.set(Calendar.DAY_OF_YEAR, day);

		return calendar.getTime();
	}

	/**
	 * Adds level hours to the current moment; add carries across days, so 20 hours after 10:00
	 * gives 06:00 the next day.
	 */
	public static Date getWorkTime(Date start, int level) {
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.HOUR, level);
		return calendar.getTime();
	}

	/**
	 * Returns null only for an unchecked radio or checkbox; a select with no qualifying option
	 * gives "".
	 */
	private static String getFormValue(Tag tag) {
		String tagName = tag.getTagName();
		if (StringUtils.equalsIgnoreCase(tagName, "textarea")) {
			TextareaTag areaTag = (TextareaTag) tag;
			return areaTag.getValue();
		} else if (StringUtils.equalsIgnoreCase(tagName, "input")) {
			String inputType = tag.getAttribute("type");
			String inputValue = tag.getAttribute("value");
			if (StringUtils.equalsIgnoreCase(inputType, "radio") || StringUtils.equalsIgnoreCase(inputType, "checkbox")) {
				if (tag.getAttributeEx("checked") != null) {
					return inputValue;
				}
				return null;
			}
			return inputValue;
		} else if (StringUtils.equalsIgnoreCase(tagName, "select")) {
			SelectTag selectTag = (SelectTag) tag;
			OptionTag[] optionTags = selectTag.getOptionTags();

			String value = "";
			for (OptionTag optionTag : optionTags) {
				// An option counts as chosen only if its selected attribute is present and does
				// not print as selected=""; the first such option wins.
				if (optionTag.getAttributeEx("selected") != null
						&& !StringUtils.equals(optionTag.getAttributeEx("selected").toString(), "selected=\"\"")) {
					value = optionTag.getAttribute("value");
					break;
				}
			}
			return value;
		} else {
			return tag.getAttribute("value");
		}
	}

	/**
	 * Depth-first over predecessors: converge, merge, reply, fork and parallel nodes are passed
	 * through by recursing into their own predecessors, and the first non-blank id ends the
	 * search. Initor nodes are skipped, so reaching the start without a match returns null.
	 */
	public static String getApprNode(WorkflowInstance instance, String nodeId) throws Exception {
		String returnNodeId = null;
		List<WorkflowNode> preNodes = instance.getPreNodes(nodeId);
		for (WorkflowNode preNode : preNodes) {
			if (preNode instanceof ConvergeWorkNode || preNode instanceof MergerNode
					|| preNode instanceof ReplyNode || preNode instanceof ForkWorkNode
					|| preNode instanceof ParallelNode) {
				String inNodeId = getApprNode(instance, preNode.getNodeId());
				if (StringUtils.isNotBlank(inNodeId)) {
					return inNodeId;
				}
			} else if (preNode instanceof SingleWorkNode || preNode instanceof MultiWorkNode) {
				WorkflowProxy proxy = new WorkflowProxy();
				WfInstanceNode insNode = proxy.getWfInstanceNodeByNodeId(preNode.getNodeId());
				if (insNode == null) {
					return preNode.getNodeId();
				} else {
					// A recorded work node qualifies only at status 4; any other status moves on
					// to the next predecessor.
					if (insNode.getNodeStatus() == WorkflowConstants.WORKFLOWNODE_STATUS_END) {
						return insNode.getNodeId();
					}
				}
			} else if (preNode instanceof InitorNode) {
			}
		}
		return returnNodeId;
	}
}
