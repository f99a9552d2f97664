/*
 * Mutable bean for an electronic signature: its id, owner user name and password, a mark name,
 * content type, raw content bytes, image path and size, a creation date, a module id and a delete
 * flag, each behind an unchecked getter and setter.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 电子签名
 *
 */
public class WofSignature {
	private String signatureId;	//id
	private String username;	//用户名
	private String password;	//密码
	private String markName;	//名称
	private String markType;	//内容类型
	private byte[] markBody;	//内容
	private String markPath;	//图片路径
	private int markSize;		//图片大小
	private Date markDate;		//创建时间
	private String moduleId;	//模块ID
	private boolean isDel;		//是否删除
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
	
	public String getModuleId() {
		return moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	public String getSignatureId() {
		return signatureId;
	}
	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getMarkName() {
		return markName;
	}
	public void setMarkName(String markName) {
		this.markName = markName;
	}
	
	public String getMarkType() {
		return markType;
	}
	public void setMarkType(String markType) {
		this.markType = markType;
	}
	
	/**
	 * Returns the same array that was set, not a copy, so writes to it change this object's
	 * content; markSize is a separate field and is not derived from the array length.
	 */
	public byte[] getMarkBody() {
		return markBody;
	}
	public void setMarkBody(byte[] markBody) {
		this.markBody = markBody;
	}
	
	public String getMarkPath() {
		return markPath;
	}
	public void setMarkPath(String markPath) {
		this.markPath = markPath;
	}
	
	/**
	 * Plain int, so it reads as 0 until set.
	 */
	public int getMarkSize() {
		return markSize;
	}
	public void setMarkSize(int markSize) {
		this.markSize = markSize;
	}
	
	public Date getMarkDate() {
		return markDate;
	}
	public void setMarkDate(Date markDate) {
		this.markDate = markDate;
	}
	
}
