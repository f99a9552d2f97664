/*
 * Reads HTML form markup with htmlparser and turns it into field names, values and HTML tables
 * sized for a phone. parseFormContent gathers tags carrying a fieldname attribute into an ordered
 * name list ending with a name-to-value map, and fillFormContent renders that list as a two-column
 * table. parseOrder packs an order page into a list with fixed positions, which fillOrder reads by
 * index. parseHtml with getValues looks up one field value, and getWorkDay shifts a date by a
 * number of days.
 */
package com.e3.mobile;

import java.util.ArrayList;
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
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.OptionTag;
import org.htmlparser.tags.SelectTag;
import org.htmlparser.tags.TextareaTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.HtmlPage;

public class HTMLUtils {

	private static final Log log = LogFactory.getLog(HTMLUtils.class);

	/**
	 * Collects the distinct fieldname values of every tag that has one; repeats collapse and order
	 * is lost.
	 */
	public static java.util.Set<String> parseFormToField(String formContent)
			throws ParserException {
		java.util.Set<String> fieldList = new HashSet<String>();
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
	 * 
	 * @param formContent
	 * @return List 依次为字段名，最后一个为字段名与字段值的map
	 */
	public static List parseFormContent(String formContent)
			throws ParserException {
		List se = new ArrayList();
		Map<String, String> fields = new HashMap<String, String>();
		Parser htmlParser = Parser.createParser(formContent, "UTF-8");
		NodeFilter nodeFilter = new HasAttributeFilter("fieldname");
		NodeList nodeList = htmlParser.parse(nodeFilter);
		Node[] nodes = nodeList.toNodeArray();
		// One counter serves all repeated non-choice names, so suffixes keep rising across fields:
		// inputs a, a, b, b give names a, a1, b, b2.
		int i = 0;
		for (Node node : nodes) {
			Tag tag = (Tag) node;
			String fieldName = tag.getAttribute("fieldname");
			String fieldValue = getFormValue(tag);
			// Radio and checkbox groups repeat one name over several tags, so that name is listed
			// only once.
			if (StringUtils.equalsIgnoreCase(tag.getAttribute("type"), "radio")
					|| StringUtils.equalsIgnoreCase(tag.getAttribute("type"),
							"checkbox")) {
				if (!se.contains(fieldName))
					se.add(fieldName);
			} else {
				if (se.contains(fieldName)) {
					i++;
					se.add(fieldName + i);
				} else
					se.add(fieldName);
			}

			// A repeated name only updates on a non-null value, so unchecked boxes change nothing.
			// Checked checkboxes join newest first, so x then y gives "y,x"; other repeats store
			// under the name plus the current counter.
			if (fields.containsKey(fieldName)) {
				if (fieldValue != null) {
					String oldValue = fields.get(fieldName);
					if (StringUtils.equalsIgnoreCase(tag.getAttribute("type"),
							"checkbox")) {
						fieldValue += "," + oldValue;
						fields.put(fieldName, fieldValue);
					} else
						fields.put(fieldName + i, fieldValue);
				}
			} else {
				// On first sight, an unchecked radio or checkbox stores nothing; any other field
				// is stored, with blank values stored as "".
				if (StringUtils.equalsIgnoreCase(tag.getAttribute("type"),
						"radio")
						|| StringUtils.equalsIgnoreCase(
								tag.getAttribute("type"), "checkbox")) {
					if (fieldValue != null)
						fields.put(fieldName, StringUtils.isBlank(fieldValue) ? ""
								: fieldValue);
				} else
					fields.put(fieldName, StringUtils.isBlank(fieldValue) ? ""
							: fieldValue);
			}
		}
		se.add(fields);
		return se;
	}

	/**
	 * Setting day-of-year on a lenient Calendar rolls over year ends: 30 December plus 5 gives 4
	 * January of the next year, and negative counts move back. Time of day is kept.
	 */
	public static Date getWorkDay(Date startDate, int startAndEndIntervalDay) {
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(startDate);
		int secondEndDate = endDate.get(Calendar.DAY_OF_YEAR)
				+ startAndEndIntervalDay;
		endDate.set(Calendar.DAY_OF_YEAR, secondEndDate);
		return endDate.getTime();
	}

	/**
	 * Returns the value as a form submission would see it: textarea content, an input's value
	 * attribute (null for an unchecked radio or checkbox), the first selected option's value or ""
	 * for a select, and otherwise the value attribute.
	 */
	private static String getFormValue(Tag tag) {
		String tagName = tag.getTagName();
		if (StringUtils.equalsIgnoreCase(tagName, "textarea")) {
			String tav = ((TextareaTag) tag).getValue();
			return tav;
		} else if (StringUtils.equalsIgnoreCase(tagName, "input")) {
			String inputType = tag.getAttribute("type");
			String inputValue = tag.getAttribute("value");
			if (StringUtils.equalsIgnoreCase(inputType, "radio")
					|| StringUtils.equalsIgnoreCase(inputType, "checkbox")) {
				if (tag.getAttributeEx("checked") != null)
					return inputValue;
				else
					return null;
			} else
				return inputValue;
		} else if (StringUtils.equalsIgnoreCase(tagName, "select")) {
			SelectTag selectTag = (SelectTag) tag;
			OptionTag[] optionTags = selectTag.getOptionTags();
			String value = "";
			for (OptionTag optionTag : optionTags) {
				if (optionTag.getAttributeEx("selected") != null) {
					value = optionTag.getAttribute("value");
					break;
				}
			}
			return value;
		} else
			return tag.getAttribute("value");
	}

	/**
	 * Returns the value attribute of the first tag whose fieldname equals the trimmed name, or ""
	 * when none matches; errors are printed and the text gathered so far is returned.
	 */
	public static String getValues(NodeList filter, String name) {// 遍历filter中的节点标签
		StringBuffer text = new StringBuffer();
		try {
			for (int i = 0; i < filter.size(); i++) {
				Tag span = (Tag) filter.elementAt(i);

				String title = span.getAttribute("fieldname");
				if (name.trim().equals(title)) {
					String v = span.getAttribute("value");
					text.append(v);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	/**
	 * 
	 * @param htmlcode
	 *            传进来的原表单内容
	 * @param tag
	 *            要提取表单标签名字：form,body...
	 * @param name
	 *            那个项目的值 fieldname
	 * @return 标签的属性的值 如value...
	 */
	public static String parseHtml(String htmlcode, String tag, String name) {
		String returnStr = "";
		Parser parser = Parser
				.createParser("<body>" + htmlcode + "</body>", "GBK");
		HtmlPage page = new HtmlPage(parser);
		try {
			parser.visitAllNodesWith(page);

		} catch (Exception e) {
			e.printStackTrace();
		}
		NodeList nodelist = page.getBody();
		NodeFilter filter = new TagNameFilter(tag);
		NodeList ns = nodelist.extractAllNodesThatMatch(filter, true);
		returnStr = getValues(ns, name);
		return returnStr;
	}

	/**
	 * 
	 * 解析订单的html表格
	 * 
	 * */
	public static List parseOrder(String htmlcode, String[] tags) {
		String returnStr = "";
		List rs = new ArrayList();

		List sequence = new ArrayList();
		Map mp = new HashMap();
		
		List sequence2 = new ArrayList();
		Map mp2 = new HashMap();

		Parser parser = Parser
				.createParser("<body>" + htmlcode + "</body>", "GBK");
		HtmlPage page = new HtmlPage(parser);

		try {
			parser.visitAllNodesWith(page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NodeList nodelist = page.getBody();
		NodeFilter filter = new TagNameFilter(tags[0]);
		NodeList ns = nodelist.extractAllNodesThatMatch(filter, true);

		// Index 0 is skipped. Each later tag's first child text is an entry such as "name:Tom",
		// and the text in its second child, if any, goes into mp2 keyed by the whole entry.
		for (int i = 1; i < ns.size(); i++) {
			Tag span = (Tag) ns.elementAt(i);
			
			Node label = span.getFirstChild().getNextSibling();			
			String dv=span.getFirstChild().getText();	
		    String x="";
		    
		    if(label!=null){
		    	x=label.getFirstChild()==null?"":label.getFirstChild().getText();
			    if(x.equals("/lablel"))
			    x="";
		    
		    sequence2.add(dv);		   
		    mp2.put(dv, x);
		    }
		    
			// "name:Tom" gives key name and value Tom, "a:b:c" keeps only b, and an entry with no
			// colon gets "". Keys containing "table" stay out of the summary.
			String [] d=dv.split(":");
			String va="";
			if(d.length>1)
				va=d[1];
			if(d[0].indexOf("table")==-1){
				sequence.add(d[0]);
				mp.put(d[0], va);
			}
		}
		
		// These positions are fixed and fillOrder reads them by index: 0 is the key-to-value map,
		// 1 the markup from the first table on, 2 the key order, 3 the entry-to-label map and 4
		// the entry order.
		rs.add(mp);
        // htmlcode must contain "<table"; otherwise indexOf gives -1 and substring throws.
        int start=htmlcode.indexOf("<table");
        String orderitem=htmlcode.substring(start,htmlcode.length());
		rs.add(orderitem);
		rs.add(sequence);
		rs.add(mp2);
		rs.add(sequence2);

		return rs;
	}

	/**
	 * The first string is a summary table of the keys in order, with a link to an orderitem
	 * anchor. The second is a table of entries and labels followed by the raw order markup.
	 */
	public static String[] fillOrder(List rs) throws ParserException {
		// 绑定表单名和对应值的map
		Map mp = (Map) rs.get(0);
		List sequence = (List) rs.get(2);
		
		Map mp2 = (Map) rs.get(3);
		List sequence2 = (List) rs.get(4);
		
		StringBuffer sf= new StringBuffer();
		StringBuffer sf2= new StringBuffer();
		
		sf2.append("<table style='font-size:11px;width:95%' align='center'>");
		for (Object s : sequence2) {
			sf2.append("<tr><td align='right'>"+s.toString()+"</td><td>"+mp2.get(s)+ "</td></tr>");
		}
		sf2.append("</table>");
		sf2.append("<br/>");
		

		sf.append("<table width='95%' style='border-collapse: collapse;font-size:10pt'>");
		for (Object s : sequence) {
			sf.append("<tr>");
			sf.append("<td align='right' style='width: 40%;'>");
			sf.append(s.toString() + ":");
			sf.append("</td>");
			sf.append("<td  align='left' style='width: 60%'>");
			sf.append(mp.get(s));
			sf.append("</td>");
			sf.append("</tr>");
		}
		sf.append("<tr>");
		sf.append("<td align='right' colspan=2>");
		sf.append("<a href='#orderitem' data-rel='inline'>");
		sf.append("订单详细>>");
		sf.append("</a>");
		sf.append("</td>");
		sf.append("</tr>");
		sf.append("</table>");
		
		String[] vs={sf.toString(),sf2.toString()+rs.get(1).toString()};
		return vs;
	}

	/**
	 * Collects the distinct title attribute values from the markup.
	 */
	public static Set<String> parsePhoneContent(String ct)
			throws ParserException {
		Set<String> fields = new HashSet<String>();
		Parser htmlParser = Parser.createParser(ct, "UTF-8");
		NodeFilter nodeFilter = new HasAttributeFilter("title");
		NodeList nodeList = htmlParser.parse(nodeFilter);
		Node[] nodes = nodeList.toNodeArray();
		for (Node node : nodes) {
			Tag tag = (Tag) node;
			String tagName = tag.getAttribute("title");
			fields.add(tagName);
		}
		return fields;
	}

	/**
	 * Expects the list from parseFormContent; each name becomes a row with its trimmed value, or
	 * an empty cell when the map has no value for it.
	 */
	public static String fillFormContent(List rs, Set<String> phone)
			throws ParserException {
		// 绑定表单名和对应值的map
		Map<String, String> mp = new HashMap<String, String>();
		mp = (Map) rs.get(rs.size() - 1);

		// The map is removed from the caller's own list, so calling this again on the same list
		// would cast a name to Map.
		rs.remove(mp); // 删除最后一个是map元素

		StringBuffer sf = new StringBuffer();
		sf.append("<table width='95%' style='border-collapse: collapse;font-size:10pt'>");
		for (Object s : rs) {
			sf.append("<tr >");
			sf.append("<td align='right' style='width: 40%;'>");
			sf.append(s + ":");
			sf.append("</td>");
			sf.append("<td  align='left' style='width: 60%'>");
			sf.append(mp.get(s) == null ? "" : mp.get(s).toString().trim());
			sf.append("</td>");
			sf.append("</tr>");
		}
		sf.append("</table>");
		return sf.toString();
	}

}
