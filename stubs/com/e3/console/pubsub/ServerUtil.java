/*
 * Stand-in for the licence server's helper class (a separate product, not part of this source
 * tree). getRegNum reads no registration code and gives 0 licences; format is ordinary date
 * formatting and works (WorkflowAction uses it).
 */
package com.e3.console.pubsub;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerUtil {

	public static int getRegNum(String registCode) {
		return 0;
	}

	/** null gives "" */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
