/*
 * Holds one content item's text fields and renders them as a content XML element whose children
 * each wrap one field in CDATA; MobileResult.toXml places these elements inside its contents
 * section.
 */
package com.e3.mobile.bean;

public class ContentBean implements XmlBean {
	private String type;
	
	private String content;
	
	private String fname ;
	
	private String sendUsers;
	
	private String reievUsers;
	
	private String date;
	
	private String img;
	
	private String script;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getSendUsers() {
		return sendUsers;
	}

	public void setSendUsers(String sendUsers) {
		this.sendUsers = sendUsers;
	}

	public String getReievUsers() {
		return reievUsers;
	}

	public void setReievUsers(String reievUsers) {
		this.reievUsers = reievUsers;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	/**
	 * Children are written in a fixed order (type, fname, content, sendusers, img, reievusers,
	 * date, script) that differs from the field order; StringBuffer writes a null field as the
	 * text null, so an unset img gives <img><![CDATA[null]]></img>.
	 */
	public String xml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<content>");
		sb.append("<type>").append("<![CDATA[").append(type).append("]]>").append("</type>");
		sb.append("<fname>").append("<![CDATA[").append(fname).append("]]>").append("</fname>");
		
		// This inner content element has the same tag name as the outer wrapper, so a reader has
		// to tell them apart by nesting depth.
		sb.append("<content>").append("<![CDATA[").append(content).append("]]>").append("</content>");
		sb.append("<sendusers>").append("<![CDATA[").append(sendUsers).append("]]>").append("</sendusers>");
		sb.append("<img>").append("<![CDATA[").append(img).append("]]>").append("</img>");
		sb.append("<reievusers>").append("<![CDATA[").append(reievUsers).append("]]>").append("</reievusers>");
		sb.append("<date>").append("<![CDATA[").append(date).append("]]>").append("</date>");
		sb.append("<script>").append("<![CDATA[").append(script).append("]]>").append("</script>");
		
		sb.append("</content>");
		return sb.toString();
	}

}
