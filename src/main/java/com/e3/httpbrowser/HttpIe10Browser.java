/*
 * Browser profile tagged "MSIE 10.0". It starts with main.css and adds default_ie9plus.css for
 * topic 1 or any topic but 2; topic 2 adds nothing.
 */
package com.e3.httpbrowser;

public class HttpIe10Browser extends HttpBrowser{
	public HttpIe10Browser(){
		this.version="MSIE 10.0";
		cssPaths.add("images/skin/default/main.css");
	}
	@Override
	public void setTopic(Integer topic) {
		super.setTopic(topic);
		switch (topic) {
		case 1:
			cssPaths.add("images/skin/default/default_ie9plus.css");
			break;
		case 2:
			
			break;
		default:
			cssPaths.add("images/skin/default/default_ie9plus.css");
			break;
		}
	}
}
