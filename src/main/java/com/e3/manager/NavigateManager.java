package com.e3.manager;

/**
 * 导航管理. The page history ("navigate", see GoBackTag) lives in each HTTP session; there is
 * nothing to load for it at start.
 */
public class NavigateManager {

	private static final NavigateManager navigateManager = new NavigateManager();

	public static NavigateManager getInstance() {
		return navigateManager;
	}

	public void init() {
	}
}
