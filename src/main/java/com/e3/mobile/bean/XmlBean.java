/*
 * Common contract for beans that render themselves as an XML fragment string.
 */
package com.e3.mobile.bean;

public interface XmlBean {
	
	/**将类装换为XML字符串
	 */
	public String xml();
}
