/*
 * Holds one system template: its name, type code and type name, content, note, sort number, an
 * enabled flag and a deletion flag. The class has only getters and setters, with no checks, and
 * nothing here keeps sort numbers or names unique.
 */
package com.e3.orm.e3;

/**
 * 系统模板
 */
public class SysTemplate {
	private String fid;
	private String templateName;//模板名称
	private String templateType;//模板类型
	/**
	 * This name is kept beside templateType, but setting one never updates the other, so callers
	 * must keep the pair in step.
	 */
	private String templateTypeName;//模板类型名称
	private String templateContent;//模板内容
	private String templateMemo;//说明
	private int orderNb;//排序号
	/**
	 * This flag is primitive, so a new template starts disabled (false); isDel likewise starts
	 * false and orderNb starts at 0.
	 */
	private boolean state;//是否启用
	private boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public String getTemplateType() {
		return templateType;
	}
	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
	public String getTemplateTypeName() {
		return templateTypeName;
	}
	public void setTemplateTypeName(String templateTypeName) {
		this.templateTypeName = templateTypeName;
	}
	public String getTemplateContent() {
		return templateContent;
	}
	public void setTemplateContent(String templateContent) {
		this.templateContent = templateContent;
	}
	public String getTemplateMemo() {
		return templateMemo;
	}
	public void setTemplateMemo(String templateMemo) {
		this.templateMemo = templateMemo;
	}
	public int getOrderNb() {
		return orderNb;
	}
	public void setOrderNb(int orderNb) {
		this.orderNb = orderNb;
	}
	public boolean getState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
