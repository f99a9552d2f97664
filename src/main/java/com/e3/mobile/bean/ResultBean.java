/*
 * Carries the outcome of a mobile request and renders it as a result XML element.
 */
package com.e3.mobile.bean;

import org.apache.commons.lang.StringUtils;

/**
 * The outcome of a mobile request: resultType "success" or "failed", and on failure a message.
 */
public class ResultBean implements XmlBean {

	private String resultType;

	private String errorMessage;

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String xml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<result>");
		// Null values become empty CDATA, so both elements always appear; a success with no
		// message gives <errormessage><![CDATA[]]></errormessage>.
		sb.append("<resulttype>").append("<![CDATA[").append(StringUtils.defaultString(resultType)).append("]]>").append("</resulttype>");
		sb.append("<errormessage>").append("<![CDATA[").append(StringUtils.defaultString(errorMessage)).append("]]>").append("</errormessage>");
		sb.append("</result>");
		return sb.toString();
	}
}
