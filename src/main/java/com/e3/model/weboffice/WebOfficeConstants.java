package com.e3.model.weboffice;

/**
 * String keys naming the weboffice space and its document module.
 */
public class WebOfficeConstants {

	public static final String WEBOFFICE_CONFIG_WEBOFFICE = "weboffice";//空间名称

	//handler 中定义关联的模块
	public static final String WEBOFFICE_MODULE_DOCUMENT = "document";//weboffice模块标识 document

}
