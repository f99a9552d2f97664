package com.e3.crm;

import com.e3.harness.WebApp;
import com.e3.model.customers.CustomerProxy;
import com.e3.model.systemparam.CustomerTypeListInfoProxy;
import com.e3.orm.e3.Customer;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Input no CRM screen makes: customers and enumeration rows, written through the program's proxies; page helpers. */
final class CrmData {

	private CrmData() {
	}

	/** A name no other test run uses. */
	static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** A new customer of admin; returns its id. */
	static String customer(String name) throws Exception {
		WebApp.start();
		Customer c = new Customer();
		c.setFid(UUID.randomUUID().toString());
		c.setCustomerName(name);
		c.setCreatorId("admin");
		c.setTransferid("admin");
		c.setCreateDate(new Date());
		c.setDepartmentId("0");
		c.setIsDel(0);
		c.setHasaccessory(false);
		new CustomerProxy().addCustomer(c);
		return c.getFid();
	}

	/** A row of a CRM enumeration, kind as the system parameters name it (e.g. "LinkManState"). */
	static String enumRow(String kind, String name) throws Exception {
		WebApp.start();
		new CustomerTypeListInfoProxy().addCustomerTypeListInfo(kind, name, "");
		return name;
	}

	/** The value of the page's hidden field name. */
	static String hidden(String page, String name) {
		Matcher m = Pattern.compile("type=\"hidden\" name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		return m.find() ? m.group(1) : null;
	}

	/** Rows in a JSON list answer. */
	static int rows(String json) {
		return json.split("\\{fid:\"", -1).length - 1;
	}
}
