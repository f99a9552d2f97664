package com.e3.httpbrowser;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser of a session and the stylesheets its pages load. The plain class (mobile sessions)
 * has no stylesheet; each subclass adds its own for its version and topic.
 */
public class HttpBrowser {

	/** user-agent mark of the browser, e.g. "MSIE 8.0" */
	protected String version;

	protected Integer topic;

	/** stylesheet paths, relative to the web root, in load order */
	protected List<String> cssPaths = new ArrayList<String>();

	public void setTopic(Integer topic) {
		this.topic = topic;
	}

	public List<String> getCssPaths() {
		return cssPaths;
	}

	public void addCssPath(String cssPath) {
		cssPaths.add(cssPath);
	}
}
