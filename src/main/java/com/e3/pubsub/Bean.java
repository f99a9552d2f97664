/*
 * Wraps a DynaBean together with the property list it was built from; every typed setter passes
 * straight to DynaBean.set, so type and property-name checks are left to the DynaBean itself.
 */
package com.e3.pubsub;

import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * One dynamic row made by BeanWrapper.getBean; getEntity is the row itself (a DynaBean).
 */
public class Bean {

	private final DynaBean entity;

	private final List<DynaProperty> properties;

	/**
	 * Package-private: rows come from BeanWrapper.getBean, which passes its own live property
	 * list, so later addProperty calls on that wrapper also show up here.
	 */
	Bean(DynaBean entity, List<DynaProperty> properties) {
		this.entity = entity;
		this.properties = properties;
	}

	public void setString(String name, String value) {
		entity.set(name, value);
	}

	public void setInteger(String name, Integer value) {
		entity.set(name, value);
	}

	public void setBoolean(String name, Boolean value) {
		entity.set(name, value);
	}

	public void setDate(String name, Date value) {
		entity.set(name, value);
	}

	public Object get(String name) {
		return entity.get(name);
	}

	public DynaBean getEntity() {
		return entity;
	}

	public List<DynaProperty> getProperties() {
		return properties;
	}
}
