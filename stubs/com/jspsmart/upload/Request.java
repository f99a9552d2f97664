/*
 * Stand-in (see SmartUpload): the text fields of a multipart request.
 */
package com.jspsmart.upload;

import java.util.HashMap;
import java.util.Map;

public class Request {

	private final Map<String, String> parameters = new HashMap<String, String>();

	void put(String name, String value) {
		if (!parameters.containsKey(name))
			parameters.put(name, value);
	}

	/** first value of the field; null when it was not sent */
	public String getParameter(String name) {
		return parameters.get(name);
	}
}
