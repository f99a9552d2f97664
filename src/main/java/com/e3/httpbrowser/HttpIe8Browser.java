/*
 * Browser profile tagged "MSIE 8.0". It starts with main.css and adds default_ie8.css for topic 1
 * or any topic but 2; topic 2 adds no stylesheet.
 */
package com.e3.httpbrowser;

public class HttpIe8Browser extends HttpBrowser{
	
	public HttpIe8Browser(){
		this.version="MSIE 8.0";
		cssPaths.add("images/skin/default/main.css");
	}
	
	@Override
	public void setTopic(Integer topic) {
		super.setTopic(topic);
		switch (topic) {
		case 1:
			cssPaths.add("images/skin/default/default_ie8.css");
			break;
		case 2:
			
			break;
		default:
			cssPaths.add("images/skin/default/default_ie8.css");
			break;
		}
	}
}
