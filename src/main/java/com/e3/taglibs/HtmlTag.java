package com.e3.taglibs;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the tags that write one piece of HTML: the subclass builds it in getHtml and doEndTag
 * writes it to the page. The common attributes id, name, style and styleClass are written by
 * getMiddleHtml.
 */
public abstract class HtmlTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String name;

	private String style;

	private String styleClass;

	public void setName(String name) {
		this.name = name;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * The HTML this tag writes.
	 */
	protected abstract String getHtml() throws Exception;

	public int doEndTag() throws JspException {
		try {
			pageContext.getOut().print(getHtml());
		} catch (JspException e) {
			throw e;
		} catch (Exception e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	/**
	 * The common attributes that are set, each as ' key="value"' after parseValue; "" when none
	 * is set.
	 */
	protected String getMiddleHtml() throws Exception {
		StringBuffer sb = new StringBuffer();
		appendAttribute(sb, "id", id);
		appendAttribute(sb, "name", name);
		appendAttribute(sb, "style", style);
		appendAttribute(sb, "class", styleClass);
		return sb.toString();
	}

	private void appendAttribute(StringBuffer sb, String key, String value) throws Exception {
		if (StringUtils.isNotBlank(value)) {
			sb.append(" ").append(key).append("=\"").append(parseValue(value)).append("\"");
		}
	}

	/**
	 * Replaces each [name] or [name.property] in the value by that attribute of the page, request,
	 * session or application (and its property), "" when the property is null. A bracket
	 * expression that names no attribute is left as it is.
	 */
	protected String parseValue(String value) throws Exception {
		if (value == null || !StringUtils.contains(value, "[")
				|| !StringUtils.contains(value, "]")) {
			return value;
		}
		String[] exprs = StringUtils.substringsBetween(value, "[", "]");
		if (exprs == null) {
			return value;
		}
		for (String expr : exprs) {
			Object attr = pageContext.findAttribute(StringUtils.substringBefore(expr, "."));
			if (attr == null) {
				continue;
			}
			String replacement;
			if (expr.contains(".")) {
				replacement = BeanUtils.getProperty(attr, StringUtils.substringAfter(expr, "."));
			} else {
				replacement = attr.toString();
			}
			value = StringUtils.replace(value, "[" + expr + "]",
					StringUtils.defaultString(replacement));
		}
		return value;
	}
}
