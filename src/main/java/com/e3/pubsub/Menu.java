package com.e3.pubsub;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单: one menu with its sub-menus (read from menu.xml by MenuManager).
 */
public class Menu {

	private String id;

	private String name;

	private String url;

	private final List<Menu> childrenMenu = new ArrayList<Menu>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The sub-menus, in order (a live list). */
	public List<Menu> getChildrenMenu() {
		return childrenMenu;
	}
}
