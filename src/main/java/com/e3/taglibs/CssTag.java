/*
 * Emits stylesheet link tags for the current user's browser profile. doStartTag picks the list of
 * CSS paths and must run before doEndTag, which writes one link per path with relativePath
 * prepended. The tag body is never evaluated.
 */
package com.e3.taglibs;

import com.e3.E3Server;
import com.e3.httpbrowser.HttpBrowser;
import com.e3.manager.SessionManager;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class CssTag extends BodyTagSupport {

	private static final long serialVersionUID = 4117637719659941308L;

	private String relativePath;
	private List<String> cssPaths;

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public int doStartTag() throws JspException {
		String userId = (String) pageContext.getSession().getAttribute("userId");
		// A logged-in user other than "admin" gets the paths from the session manager's stored
		// browser config. Admin and anonymous requests fall back to a browser detected from the
		// request, forced to topic 1.
		if (userId != null && !userId.equals("admin")) {
			cssPaths = E3Server.getInstance().getSessionManager().getSession(userId).getUserConfig().getBrowser()
					.getCssPaths();
		} else {
			HttpBrowser browser = SessionManager.checkHttpBrowser((HttpServletRequest) pageContext.getRequest());
			browser.setTopic(1);
			cssPaths = browser.getCssPaths();
		}
		// The body is skipped; all output happens in doEndTag.
		return Tag.SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		JspWriter writer = pageContext.getOut();
		try {
			writer.println(getCss());

		} catch (IOException ioe) {
			throw new JspException("Error: IOException while writing to the user");
		}
		return Tag.EVAL_PAGE;
	}

	private String getCss() {
		StringBuffer sb = new StringBuffer();
		// Paths are concatenated in list order with no separator, so relativePath "../" and path
		// "css/a.css" give href="../css/a.css".
		for (String css : cssPaths) {
			sb.append("<link href=\"").append(relativePath).append(css)
					.append("\" rel=\"stylesheet\" type=\"text/css\" />");
		}
		return sb.toString();
	}

}
