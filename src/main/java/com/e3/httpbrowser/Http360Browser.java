/*
 * Browser profile tagged "360SE". It starts with main.css in cssPaths and adds default_360.css for
 * topic 1 or any topic but 2; topic 2 adds nothing.
 */
package com.e3.httpbrowser;

public class Http360Browser extends HttpBrowser {
	
	public Http360Browser(){
		this.version="360SE";
		cssPaths.add("images/skin/default/main.css");
	}
	
	@Override
	public void setTopic(Integer topic) {
		super.setTopic(topic);
		switch (topic) {
		case 1:
			cssPaths.add("images/skin/default/default_360.css");
			break;
		case 2:
			
			break;
		default:
			cssPaths.add("images/skin/default/default_360.css");
			break;
		}
	}
	
}
