/*
 * Browser profile tagged "WEBKIT". It starts with main.css and adds default_webkit.css for topic 1
 * or any topic other than 2; topic 2 adds no stylesheet.
 */
package com.e3.httpbrowser;

public class HttpWebKitBrowser extends HttpBrowser{
	
	public HttpWebKitBrowser(){
		this.version="WEBKIT";
		cssPaths.add("images/skin/default/main.css");
	}
	
	@Override
	public void setTopic(Integer topic) {
		super.setTopic(topic);
		switch (topic) {
		case 1:
			cssPaths.add("images/skin/default/default_webkit.css");
			break;
		case 2:
			
			break;
		default:
			cssPaths.add("images/skin/default/default_webkit.css");
			break;
		}
	}
	
}
