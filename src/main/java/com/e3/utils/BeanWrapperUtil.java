package com.e3.utils;

import com.e3.Constants;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Building BeanWrappers and turning their rows into JSON.
 */
public class BeanWrapperUtil {

	/** A wrapper whose properties are all strings. */
	public static BeanWrapper buildBeanWrapper(String[] propertyNames) {
		BeanWrapper wrapper = new BeanWrapper();
		for (String name : propertyNames) {
			wrapper.addStringProperty(name);
		}
		return wrapper;
	}

	/**
	 * A wrapper whose properties have the types at the same index: 1 String, 2 Integer, 4 Date,
	 * 5 Boolean (any other code, or a missing one, String).
	 */
	public static BeanWrapper buildBeanWrapper(String[] propertyNames, int[] propertyTypes) {
		BeanWrapper wrapper = new BeanWrapper();
		for (int i = 0; i < propertyNames.length; i++) {
			int type = i < propertyTypes.length ? propertyTypes[i] : Constants.SYNBEAN_STRING;
			switch (type) {
			case Constants.SYNBEAN_INTEGER:
				wrapper.addProperty(propertyNames[i], Integer.class);
				break;
			case Constants.SYNBEAN_DATE:
				wrapper.addProperty(propertyNames[i], Date.class);
				break;
			case Constants.SYNBEAN_BOOLEAN:
				wrapper.addProperty(propertyNames[i], Boolean.class);
				break;
			default:
				wrapper.addProperty(propertyNames[i], String.class);
			}
		}
		return wrapper;
	}

	/**
	 * The rows (DynaBeans of the wrapper) as a JSON array: [{name:"value",...},...].
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String bean2Json(List beans, BeanWrapper wrapper) {
		try {
			return "[" + JsonUtil.listToJson(beans, null, wrapper) + "]";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Turns the rows of an HQL select (Object[] per row, columns in the order of the wrapper's
	 * properties) into rows of the wrapper named beanName.
	 */
	@SuppressWarnings("rawtypes")
	public static List<DynaBean> parseHqlResult(List rows, BeanWrapper wrapper, String beanName) {
		List<DynaBean> result = new ArrayList<DynaBean>();
		List<DynaProperty> properties = wrapper.getProperties();
		for (Object row : rows) {
			Object[] columns = row instanceof Object[] ? (Object[]) row : new Object[] { row };
			Bean bean = wrapper.getBean(beanName);
			for (int i = 0; i < columns.length && i < properties.size(); i++) {
				bean.getEntity().set(properties.get(i).getName(), columns[i]);
			}
			result.add(bean.getEntity());
		}
		return result;
	}
}
