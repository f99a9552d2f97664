package com.e3.pubsub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 排序: the sort column and direction ("asc"/"desc") of a list, and in-memory sorting and paging of
 * rows (entities, DynaBeans or Beans) by a property.
 */
public class Sort {

	public static final String DESC = "desc";

	private String sortName;

	private String sortType;

	/** No column or direction yet. */
	public Sort() {
	}

	/** Starts from the request parameters sortName and sortType. */
	public Sort(HttpServletRequest request) {
		this.sortName = request.getParameter("sortName");
		this.sortType = request.getParameter("sortType");
	}

	/**
	 * As Sort(request); the sort is also kept in the request under the given name.
	 */
	public Sort(HttpServletRequest request, String name) {
		this(request);
		request.setAttribute(name, this);
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	/** Sorts the list in place, ascending by the property; returns it. */
	public static <T> List<T> sort(List<T> list, String propertyName) {
		return sort(list, propertyName, null);
	}

	/** Sorts the list in place by the property, descending if sortType is "desc"; returns it. */
	public static <T> List<T> sort(List<T> list, String propertyName, String sortType) {
		if (list == null || StringUtils.isBlank(propertyName)) {
			return list;
		}
		Comparator<Object> comparator = new PropertyComparator(propertyName);
		if (StringUtils.equalsIgnoreCase(DESC, sortType)) {
			comparator = Collections.reverseOrder(comparator);
		}
		Collections.sort(list, comparator);
		return list;
	}

	/**
	 * Sorts the list as sort(list, propertyName, sortType) and returns the rows from startRow on,
	 * at most count of them.
	 */
	public static <T> List<T> sort(List<T> list, String propertyName, String sortType, int startRow, int count) {
		return subList(sort(list, propertyName, sortType), startRow, count);
	}

	/** Sorts the list in place, descending by the property; returns it. */
	public static <T> List<T> reversedSort(List<T> list, String propertyName) {
		return sort(list, propertyName, DESC);
	}

	/** A new list of the rows from startRow on, at most count of them. */
	public static <T> List<T> subList(List<T> list, int startRow, int count) {
		if (list == null) {
			return null;
		}
		int from = Math.max(0, Math.min(startRow, list.size()));
		int to = (int) Math.min((long) from + Math.max(count, 0), list.size());
		return new ArrayList<T>(list.subList(from, to));
	}

	/**
	 * Compares rows by a property; nulls first, numeric strings as numbers.
	 */
	private static class PropertyComparator implements Comparator<Object> {
		private final String propertyName;

		PropertyComparator(String propertyName) {
			this.propertyName = propertyName;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object o1, Object o2) {
			Object v1 = value(o1);
			Object v2 = value(o2);
			if (v1 == null || v2 == null) {
				return v1 == null ? (v2 == null ? 0 : -1) : 1;
			}
			if (v1 instanceof String && v2 instanceof String && NumberUtils.isNumber((String) v1)
					&& NumberUtils.isNumber((String) v2)) {
				return Double.compare(Double.parseDouble((String) v1), Double.parseDouble((String) v2));
			}
			if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
				return ((Comparable) v1).compareTo(v2);
			}
			return v1.toString().compareTo(v2.toString());
		}

		private Object value(Object row) {
			if (row instanceof Bean) {
				return ((Bean) row).get(propertyName);
			}
			try {
				return PropertyUtils.getProperty(row, propertyName);
			} catch (Exception e) {
				throw new IllegalArgumentException("no property " + propertyName + " in " + row, e);
			}
		}
	}
}
