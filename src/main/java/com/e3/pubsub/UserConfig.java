package com.e3.pubsub;

import com.e3.httpbrowser.HttpBrowser;

/**
 * 用户配置 of a session: topic (skin), the menu granted to the user, the browser and its style
 * sheets, the idle time before the screen lock.
 */
public class UserConfig {

	private int topic;

	private Menu menu;

	private HttpBrowser browser;

	private long screenInterval;

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public HttpBrowser getBrowser() {
		return browser;
	}

	/** The browser gets this config's topic (which adds the topic's style sheets). */
	public void setBrowser(HttpBrowser browser) {
		this.browser = browser;
		if (browser != null) {
			browser.setTopic(topic);
		}
	}

	/** Idle milliseconds before the screen lock; 0 means the default. */
	public long getScreenInterval() {
		return screenInterval;
	}
}
