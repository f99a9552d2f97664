/*
 * Holds one value of an enumeration, tied to its parent by enumId and placed by iIndex. The bean
 * only stores these values.
 */
package com.e3.orm.e3;

/**
 * 枚举的细项
 */
public class EnumItem {
	private String fid;
	private String enumId;
	private String enumValue;
	private Integer iIndex;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getEnumId() {
		return enumId;
	}
	public void setEnumId(String enumId) {
		this.enumId = enumId;
	}
	public String getEnumValue() {
		return enumValue;
	}
	public void setEnumValue(String enumValue) {
		this.enumValue = enumValue;
	}
	/**
	 * The accessors are named getiIndex and setiIndex, so bean introspection reports the property
	 * as iIndex. Renaming these methods changes the property name that other code sees.
	 */
	public Integer getiIndex() {
		return iIndex;
	}
	public void setiIndex(Integer iIndex) {
		this.iIndex = iIndex;
	}
}
