package com.e3.workflow.base;

import java.util.HashMap;

/**
 * Named values handed to the node actions, e.g. createrId, createrUnitId and content for
 * generating an instance. getString gives the value's text, or null when the key is missing.
 */
public class NodeParam<T> extends HashMap<String, T> {
	private static final long serialVersionUID = 1L;

	public void setValue(String key, T value) {
		this.put(key, value);
	}

	public String getString(String key) {
		Object value = this.get(key);
		return value == null ? null : value.toString();
	}
}
