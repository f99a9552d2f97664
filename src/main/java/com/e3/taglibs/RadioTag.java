/*
 * Writes an HTML radio input from tag attributes: the shared attributes from getMiddleHtml, then
 * onClick, checked and value when they are not blank.
 */
package com.e3.taglibs;

import org.apache.commons.lang.StringUtils;

public class RadioTag extends HtmlTag {

	private static final long serialVersionUID = 6714872106968092738L;

	// 本tag属性	
	// 值
	private String value;
	public void setValue(String value) {
		this.value = value;
	}
	
	// 选中
	private String checked;
	public void setChecked(String checked) {
		this.checked = checked;
	}

	// 点击入口事件
	private String onClick;

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	@Override
	protected String getHtml() throws Exception {
		StringBuffer sb = new StringBuffer();

		sb.append("<input type=\"radio\"");

		// 添加tags属性
		sb.append(getMiddleHtml());
		
		// 点击入口事件
		if (StringUtils.isNotBlank(onClick)) {
			sb.append(" onClick=\"").append(parseValue(onClick))
					.append("\"");
		}

		// 选中
		if (StringUtils.isNotBlank(checked)) {
			// checked is written exactly as given, while onClick and value go through parseValue.
			sb.append(" checked=\"").append(checked)
					.append("\"");
		}
		
		// 值
		if (StringUtils.isNotBlank(value)) {
			sb.append(" value=\"").append(parseValue(value))
					.append("\"");
		}
		

		
		sb.append("/>");
		return sb.toString();
	}

}
