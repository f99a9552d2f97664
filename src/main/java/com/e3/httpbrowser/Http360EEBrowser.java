/*
 * Browser profile tagged "360EE". It starts with main.css and adds default_360ee.css for topic 1
 * or any topic but 2; topic 2 adds no stylesheet.
 */
package com.e3.httpbrowser;

public class Http360EEBrowser extends HttpBrowser{
	
	public Http360EEBrowser(){
		this.version="360EE";
		cssPaths.add("images/skin/default/main.css");
	}
	
	@Override
	public void setTopic(Integer topic) {
		super.setTopic(topic);
		switch (topic) {
		case 1:
			cssPaths.add("images/skin/default/default_360ee.css");
			break;
		case 2:
			
			break;
		default:
			cssPaths.add("images/skin/default/default_360ee.css");
			break;
		}
	}
	
}
