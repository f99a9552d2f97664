/*
 * Holds the four values of one mobile desk icon and writes them out as a deskico XML element.
 */
package com.e3.mobile.bean;

import org.apache.commons.lang.StringUtils;

/**
 * One icon of the mobile desk: its id, title, item count and image.
 */
public class DeskIcoBean implements XmlBean {

	private String fid;

	private String title;

	private String count;

	private String img;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String xml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<deskico>");
		// Each value is wrapped in CDATA, so characters such as < or & need no escaping.
		// defaultString turns null into empty content, so a null count gives
		// <count><![CDATA[]]></count>, and all four elements are always present.
		sb.append("<fid>").append("<![CDATA[").append(StringUtils.defaultString(fid)).append("]]>").append("</fid>");
		sb.append("<title>").append("<![CDATA[").append(StringUtils.defaultString(title)).append("]]>").append("</title>");
		sb.append("<count>").append("<![CDATA[").append(StringUtils.defaultString(count)).append("]]>").append("</count>");
		sb.append("<img>").append("<![CDATA[").append(StringUtils.defaultString(img)).append("]]>").append("</img>");
		sb.append("</deskico>");
		return sb.toString();
	}
}
