/*
 * Stores one user's page layout as a single text value in portalXml; the bean neither parses nor
 * validates that text.
 */
package com.e3.orm.e3;

/**
 * 用户首页布局
 */
public class LayoutBase {
	private String fid;
	private String userId;//用户id
	private String portalXml;//首页布局

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPortalXml() {
		return portalXml;
	}
	public void setPortalXml(String portalXml) {
		this.portalXml = portalXml;
	}
}
