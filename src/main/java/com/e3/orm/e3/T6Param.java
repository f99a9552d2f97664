/*
 * Serves as a value key made of an account id and a year. Its equals and hashCode use both fields,
 * so instances can act as map keys.
 */
package com.e3.orm.e3;

import java.io.Serializable;

/**
 * T6账套参数：账套号与年度，两者合为主键
 */
public class T6Param implements Serializable {
	private static final long serialVersionUID = 1L;
	private String acct_id;
	private String acct_year;

	public String getAcct_id() {
		return acct_id;
	}

	public void setAcct_id(String acct_id) {
		this.acct_id = acct_id;
	}

	public String getAcct_year() {
		return acct_year;
	}

	public void setAcct_year(String acct_year) {
		this.acct_year = acct_year;
	}

	/**
	 * Compares both fields in a null-safe way; equals(null) returns false because the instanceof
	 * check fails.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof T6Param)) {
			return false;
		}
		T6Param other = (T6Param) obj;
		return (acct_id == null ? other.acct_id == null : acct_id.equals(other.acct_id))
				&& (acct_year == null ? other.acct_year == null : acct_year.equals(other.acct_year));
	}

	/**
	 * For example, acct_id "a" (hash 97) with a null year gives 97*31+0 = 3007.
	 */
	@Override
	public int hashCode() {
		return (acct_id == null ? 0 : acct_id.hashCode()) * 31 + (acct_year == null ? 0 : acct_year.hashCode());
	}
}
