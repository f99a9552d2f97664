/*
 * Key/value bean pairing an fType with an fValue under a fid, plus three public string constants.
 */
package com.e3.orm.e3;

public class ConfigParam {

	/**
	 * 其他配置
	 */
	public static final String FTYPE_DIARY_TEMPLATE = "diarytemplate";
	/**
	 * The constants are static and shared by all instances, but setfType still accepts any string,
	 * not only these three.
	 */
	public static final String FTYPE_TASK_TEMPLATE = "tasktemplate";
	public static final String FTYPE_PLAN_TEMPLATE = "plantemplate";
	
	
	private String fid;
	private String fType;
	private String fValue;
	
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getfType() {
		return fType;
	}
	public void setfType(String type) {
		this.fType = type;
	}
	public String getfValue() {
		return fValue;
	}
	public void setfValue(String value) {
		this.fValue = value;
	}
	
	
}
