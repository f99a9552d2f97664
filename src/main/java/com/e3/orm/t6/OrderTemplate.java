/*
 * Items are appended to two ArrayLists in call order, duplicates kept; the getters return those
 * live lists, so a caller's changes alter the template.
 */
package com.e3.orm.t6;

import java.util.ArrayList;
import java.util.List;

/**
 * T6单据模板：表头项与明细项，按读取顺序
 */
public class OrderTemplate {
	private List<MainItem> mainItems = new ArrayList<MainItem>();
	private List<DetailItem> detailItems = new ArrayList<DetailItem>();

	public void addMainItem(MainItem mainItem) {
		mainItems.add(mainItem);
	}

	public void addDetailItem(DetailItem detailItem) {
		detailItems.add(detailItem);
	}

	public List<MainItem> getMainItems() {
		return mainItems;
	}

	public List<DetailItem> getDetailItems() {
		return detailItems;
	}
}
