/*
 * Holds one title entry's fields, all as strings, and renders them as a title XML element for the
 * titles section that MobileResult.toXml builds.
 */
package com.e3.mobile.bean;

public class TitleBean implements XmlBean {
	
	private String type;
	private String fname ;
	private String subTitle ;
	private String script;
	private String img;
	/**
	 * Because count is kept as a string, the caller formats any number and it is written into the
	 * count element unchanged.
	 */
	private String count;
	private String date;
	
	public String getFname() {
		return fname;
	}
	
	public void setFname(String fname) {
		this.fname = fname;
	}
	
	public String getSubTitle() {
		return subTitle;
	}
	
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	
	public String getScript() {
		return script;
	}
	
	public void setScript(String script) {
		this.script = script;
	}
	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCount() {
		return count;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Children are written in the order type, fname, subtitle, script, img, count, date, each
	 * wrapped in CDATA; any field that was never set appears as the text null, because that is how
	 * StringBuffer.append writes null.
	 */
	public String xml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<title>");
		sb.append("<type>").append("<![CDATA[").append(type).append("]]>").append("</type>");
		sb.append("<fname>").append("<![CDATA[").append(fname).append("]]>").append("</fname>");
		sb.append("<subtitle>").append("<![CDATA[").append(subTitle).append("]]>").append("</subtitle>");
		sb.append("<script>").append("<![CDATA[").append(script).append("]]>").append("</script>");
		sb.append("<img>").append("<![CDATA[").append(img).append("]]>").append("</img>");
		sb.append("<count>").append("<![CDATA[").append(count).append("]]>").append("</count>");  
		sb.append("<date>").append("<![CDATA[").append(date).append("]]>").append("</date>");
		sb.append("</title>");
		return sb.toString();
	}
}
