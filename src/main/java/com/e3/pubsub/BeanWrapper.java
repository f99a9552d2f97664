package com.e3.pubsub;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * The property list (names and types) of a kind of dynamic row; getBean makes an empty row.
 */
public class BeanWrapper {

	private final List<DynaProperty> properties = new ArrayList<DynaProperty>();

	public void addStringProperty(String name) {
		addProperty(name, String.class);
	}

	public void addIntegerProperty(String name) {
		addProperty(name, Integer.class);
	}

	public void addProperty(String name, Class<?> type) {
		properties.add(new DynaProperty(name, type));
	}

	/** The properties in the order they were added. */
	public List<DynaProperty> getProperties() {
		return properties;
	}

	/**
	 * A new empty row with these properties; name is the name of its class.
	 */
	public Bean getBean(String name) {
		BasicDynaClass dynaClass = new BasicDynaClass(name, BasicDynaBean.class,
				properties.toArray(new DynaProperty[properties.size()]));
		try {
			return new Bean(dynaClass.newInstance(), properties);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
