/*
 * Holds one row's values in a HashMap keyed by field name, so the row keeps no column order.
 */
package com.e3.orm.t6;

import java.util.HashMap;
import java.util.Map;

/**
 * T6单据的一行明细：字段名到字段值
 */
public class DetailRow {
	private Map<String, String> columns = new HashMap<String, String>();

	public void addDetailColumn(String fieldName, String fieldValue) {
		// A repeated field name replaces the earlier value.
		columns.put(fieldName, fieldValue);
	}

	public String getFieldValue(String fieldName) {
		// Null both for a field never added and for one added with a null value.
		return columns.get(fieldName);
	}
}
