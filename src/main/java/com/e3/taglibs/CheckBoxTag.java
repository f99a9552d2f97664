/*
 * Writes an HTML checkbox input from tag attributes, starting with the shared attributes from
 * getMiddleHtml and then adding onClick, ext, value, checked and groupId in that order. Each
 * optional attribute is emitted only when set.
 */
package com.e3.taglibs;

import org.apache.commons.lang.StringUtils;

public class CheckBoxTag extends HtmlTag {
	
	private static final long serialVersionUID = 4881625950163495328L;

	// 扩展,默认开启
	private boolean ext = true;
	public boolean getExt() {
		return ext;
	}

	public void setExt(boolean ext) {
		this.ext = ext;
	}

	// 本tag属性	
	// 点击入口事件
	private String onClick;
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	
	// 值
	private String value;
	public void setValue(String value) {
		this.value = value;
	}
	
	// 选中
	private String checked;
	public String isChecked() {
		return checked;
	}
	public void setChecked(String checked) {
		this.checked = checked;
	}
	
	// 组
	private String groupId;
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	
	@Override
	protected String getHtml() throws Exception {
		StringBuffer sb = new StringBuffer();

		sb.append("<input type=\"checkbox\"");
		
		// 添加tags属性
		sb.append(getMiddleHtml());
		
		// 点击入口事件
		if (StringUtils.isNotBlank(onClick)) {
			sb.append(" onClick=\"").append(parseValue(onClick))
					.append("\"");
		}

		// 扩展
		if (!ext) {
			sb.append(" ext=\"").append(ext).append("\"");
		}
		
		// 值
		if (StringUtils.isNotBlank(value)) {
			sb.append(" value=\"").append(parseValue(value))
					.append("\"");
		}
		
		// 选中
		if (StringUtils.isNotBlank(checked)) {
			// onClick, value and checked pass through parseValue before output, while groupId is
			// written as given.
			sb.append(" checked=\"").append(parseValue(checked))
					.append("\"");
		}
		
		// 组
		if (StringUtils.isNotBlank(groupId)) {
			sb.append(" groupId=\"").append(groupId).append("\"");
		}
		
		sb.append("/>");
		return sb.toString();
	}

}
