/*
 * Works on advanced form HTML with jsoup. resolveXsn extracts field definitions from the editor's
 * HTML. parseAndReplaceHtml fills a new form's template with field names and initial values, and
 * parseAndReplaceHtmlWithRights hides or locks fields according to right records. Elements are
 * found by id, which is the field's fid, so fids and HTML ids must match. Both rewriting methods
 * finish through toHtml, which returns the whole document or only the body content, depending on
 * the input.
 */
package com.e3.manage.form;

import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.AdvanceFormField;
import com.e3.orm.e3.AdvanceFormRights;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 高级表单HTML的解析。A form component in the form editor's HTML is an element with an id (the
 * field's fid) and an "extra" attribute (the field type), carrying fieldname (or title), fielddes,
 * toatoldes, calculatedes, binddes and value (the initial value) as attributes.
 */
public class AdvanceFormParseUtil {

	/** 字段权限rightType：隐藏 */
	public static final int RIGHT_HIDDEN = 0;

	/** 字段权限rightType：只读 */
	public static final int RIGHT_READONLY = 1;

	/** 字段权限rightType：可编辑 */
	public static final int RIGHT_EDIT = 2;

	/**
	 * 把表单编辑器的HTML解析为字段：每个有id和extra属性的元素一个字段（同一id只取第一个），orderBy为出现顺序；
	 * 位于带id的tbody中的字段（重复表）以该tbody的id为groupId
	 */
	public List<AdvanceFormField> resolveXsn(String html, String formId) {
		List<AdvanceFormField> fields = new ArrayList<AdvanceFormField>();
		Set<String> ids = new HashSet<String>();
		// A null html parses as an empty document and gives an empty list.
		Document doc = Jsoup.parse(StringUtils.defaultString(html));
		int orderBy = 0;
		for (Element element : doc.select("[extra]")) {
			String fid = element.id();
			String ftype = element.attr("extra");
			// ids.add is false for an id already seen, so a repeated id is skipped without using
			// an orderBy number; e.g. ids a, b, a give orderBy 0 and 1 only.
			if (StringUtils.isBlank(fid) || StringUtils.isBlank(ftype) || !ids.add(fid)) {
				continue;
			}
			AdvanceFormField field = new AdvanceFormField();
			field.setFid(fid);
			field.setFormId(formId);
			field.setFtype(ftype);
			field.setFname(StringUtils.defaultIfEmpty(element.attr("fieldname"), element.attr("title")));
			field.setFielddes(element.attr("fielddes"));
			field.setCalculatedes(element.attr("calculatedes"));
			field.setBinddes(element.attr("binddes"));
			// A missing or non-numeric toatoldes becomes 0.
			field.setToatoldes(NumberUtils.toInt(element.attr("toatoldes"), 0));
			// A textarea keeps its value as text content, not in a value attribute.
			if ("textarea".equalsIgnoreCase(element.tagName())) {
				field.setInitValue(element.text());
			} else {
				field.setInitValue(element.attr("value"));
			}
			// parents() runs from the nearest ancestor outward, so the innermost tbody with an id
			// gives the groupId.
			for (Element parent : element.parents()) {
				if ("tbody".equalsIgnoreCase(parent.tagName()) && StringUtils.isNotBlank(parent.id())) {
					field.setGroupId(parent.id());
					break;
				}
			}
			field.setOrderBy(orderBy++);
			fields.add(field);
		}
		return fields;
	}

	/**
	 * 新建时的表单HTML：表单模板中每个字段的元素带上fieldname，并填入字段的初始值（元素已有值时不变）
	 */
	public String parseAndReplaceHtml(AdvanceFormBase advanceFormBase, List<AdvanceFormField> fields) {
		String html = StringUtils.defaultString(advanceFormBase.getHtml());
		Document doc = Jsoup.parse(html);
		if (fields != null) {
			for (AdvanceFormField field : fields) {
				Element element = doc.getElementById(field.getFid());
				if (element == null) {
					continue;
				}
				// An existing fieldname attribute is kept; a null field name sets an empty one.
				if (StringUtils.isEmpty(element.attr("fieldname"))) {
					element.attr("fieldname", StringUtils.defaultString(field.getFname()));
				}
				String initValue = field.getInitValue();
				if (StringUtils.isEmpty(initValue)) {
					continue;
				}
				// For a select, every option whose value equals the initial value is marked
				// selected; options already selected stay so.
				if ("textarea".equalsIgnoreCase(element.tagName())) {
					if (StringUtils.isEmpty(element.text())) {
						element.text(initValue);
					}
				} else if ("select".equalsIgnoreCase(element.tagName())) {
					for (Element option : element.select("option")) {
						if (StringUtils.equals(option.val(), initValue)) {
							option.attr("selected", "selected");
						}
					}
				} else if (StringUtils.isEmpty(element.attr("value"))) {
					element.attr("value", initValue);
				}
			}
		}
		return toHtml(doc, html);
	}

	/**
	 * 按字段权限处理表单HTML：rightType为RIGHT_HIDDEN的字段隐藏，RIGHT_READONLY的只读（select、单选、复选框禁用），
	 * 其他的不变；没有权限记录的字段不变。新建（isCreate）与处理时的处理相同
	 */
	public String parseAndReplaceHtmlWithRights(String formHtml, AdvanceFormBase advanceFormBase,
			List<AdvanceFormField> fields, List<AdvanceFormRights> rights, Boolean isCreate) {
		// With no rights the input comes back as given, null included, without being reparsed.
		if (rights == null || rights.isEmpty()) {
			return formHtml;
		}
		String html = StringUtils.defaultString(formHtml);
		Document doc = Jsoup.parse(html);
		for (AdvanceFormRights right : rights) {
			if (right.getRightType() == null || StringUtils.isBlank(right.getFieldId())) {
				continue;
			}
			Element element = doc.getElementById(right.getFieldId());
			if (element == null) {
				continue;
			}
			int rightType = right.getRightType().intValue();
			if (rightType == RIGHT_HIDDEN) {
				// The existing style is kept and display:none appended after a semicolon; e.g.
				// "width:80px" becomes "width:80px;display:none;".
				String style = StringUtils.trimToEmpty(element.attr("style"));
				if (style.length() > 0 && !style.endsWith(";")) {
					style += ";";
				}
				element.attr("style", style + "display:none;");
			} else if (rightType == RIGHT_READONLY) {
				// Browsers ignore readonly on select, radio and checkbox, so those are disabled as
				// well.
				element.attr("readonly", "readonly");
				String type = element.attr("type");
				if ("select".equalsIgnoreCase(element.tagName()) || "radio".equalsIgnoreCase(type)
						|| "checkbox".equalsIgnoreCase(type)) {
					element.attr("disabled", "disabled");
				}
			}
		}
		return toHtml(doc, html);
	}

	/**
	 * 原文是完整的HTML文档时返回整个文档，否则只返回body的内容；不重新排版
	 */
	private String toHtml(Document doc, String originalHtml) {
		// With pretty printing off, jsoup keeps the original whitespace instead of reformatting
		// the markup.
		doc.outputSettings().prettyPrint(false);
		// jsoup always wraps a fragment in html, head and body, so the original text decides
		// whether that wrapper is returned; e.g. a bare table comes back as just the table.
		if (StringUtils.containsIgnoreCase(originalHtml, "<html")) {
			return doc.outerHtml();
		}
		return doc.body().html();
	}
}
