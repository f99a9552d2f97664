/*
 * Four independent flags, each false on a new instance and changed only through its setter; being
 * primitive booleans, they have no unset state, unlike the boxed flags of the other records.
 */
package com.e3.orm.t6;

/**
 * T6各单据类型是否交由流程审批
 */
public class OrderControl {
	private boolean hasPuVoucher;
	private boolean hasVoucher;
	private boolean hasSale;
	private boolean hasQuSale;

	public boolean isHasPuVoucher() {
		return hasPuVoucher;
	}

	public void setHasPuVoucher(boolean hasPuVoucher) {
		this.hasPuVoucher = hasPuVoucher;
	}

	public boolean isHasVoucher() {
		return hasVoucher;
	}

	public void setHasVoucher(boolean hasVoucher) {
		this.hasVoucher = hasVoucher;
	}

	public boolean isHasSale() {
		return hasSale;
	}

	public void setHasSale(boolean hasSale) {
		this.hasSale = hasSale;
	}

	public boolean isHasQuSale() {
		return hasQuSale;
	}

	public void setHasQuSale(boolean hasQuSale) {
		this.hasQuSale = hasQuSale;
	}
}
