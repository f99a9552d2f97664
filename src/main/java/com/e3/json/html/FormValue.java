package com.e3.json.html;

import com.e3.json.JsonResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The single values of a JSON answer (see JsonResult), in the order added.
 */
public class FormValue {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void addValue(String name, Object value) {
		values.put(name, value);
	}

	/** name:"value",... (without braces) */
	public String toJson(Map<String, String> formatValues) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(JsonResult.property(entry.getKey(), entry.getValue(), formatValues));
		}
		return sb.toString();
	}
}
