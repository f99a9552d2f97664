/*
 * Holds request type names, numeric status codes and result strings for the mobile interface, plus
 * two maps shared across the application through static fields.
 */
package com.e3.mobile;

import java.util.HashMap;
import java.util.Map;

public class MobileConstants {
	// mobile request type
	public final static String MOBILE_TYPE_AUTH = "auth";

	/**
	 * Each type string is echoed as the type field of a response head built by MobileUtils; for
	 * example, MOBILE_TYPE_AUTH labels failed access and user checks.
	 */
	public final static String MOBILE_TYPE_MAIL_SEND = "mail_send";
	public final static String MOBILE_TYPE_MAIL_INBOX = "mail_inbox";
	public final static String MOBILE_TYPE_MAIL_OUBOX = "mail_oubox";
	public final static String MOBILE_TYPE_MAIL_DETAIL = "mail_detail";

	public final static String MOBILE_TYPE_CONTACT_CATEGORY_PUB = "contact_category_pub";
	public final static String MOBILE_TYPE_CONTACT_PUB = "contact_pub";

	public final static String MOBILE_TYPE_ARTICLE_CATEGORY = "article_category";
	public final static String MOBILE_TYPE_ARTICLE = "article";
	public final static String MOBILE_TYPE_ARTICLE_DETAIL = "article_detail";

	public final static String MOBILE_TYPE_EVENT = "event";
	public final static String MOBILE_TYPE_EVENT_DETAIL = "event_detail";
	public final static String MOBILE_TYPE_EVENT_ADD = "event_add";

	public final static String MOBILE_TYPE_NOTICE = "notice";
	public final static String MOBILE_TYPE_NOTICE_DETAIL = "notice_detail";

	public final static String MOBILE_TYPE_PROCESS = "process";
	public final static String MOBILE_TYPE_PROCESS_DETAIL = "process_detail";
	public final static String MOBILE_TYPE_HrUser = "HrUser";
	public final static String MOBILE_TYPE_MEETING = "meeting";
	public final static String MOBILE_TYPE_MEETING_DETAIL = "meeting_detail";

	public final static String MOBILE_TYPE_PUSH = "push";
	
	public final static String MOBILE_TYPE_EXT_MAIL_SETTING = "ext_mail_setting";
	public final static String MOBILE_TYPE_EXT_MAIL_PUSH = "ext_mail_push";


	// mobile result when request
	public final static int MOBILE_STATUS_SUCCESS = 1;
	/**
	 * These values are written into the status field of response heads: opSuccess writes
	 * MOBILE_STATUS_SUCCESS (1) and opFailed writes this value (2).
	 */
	public final static int MOBILE_STATUS_FAILED = 2;
	public final static int MOBILE_STATUS_OTHER = 3;

	// mobile result when request
	public final static String MOBILE_RESULT_SUCCESS = "success";
	public final static String MOBILE_RESULT_FAILED = "failed";

	 /**
	  * The references are final, but both raw HashMaps stay mutable and any code can reach them as
	  * shared static state; HashMap does no synchronization of its own.
	  */
	 public final static Map us=new HashMap();
	 public final static Map androidIMEI=new HashMap();
	
}
