/*
 * Renders a back button from the session's navigation history, or nothing when there is no history
 * or the last link has no previous link.
 */
package com.e3.taglibs;

import com.e3.navigation.Navigate;
import com.e3.navigation.UrlLink;

import org.apache.commons.lang.StringUtils;

public class GoBackTag extends HtmlTag {
	private static final long serialVersionUID = -6713174922109142315L;

	@Override
	protected String getHtml() throws Exception {
		StringBuffer sb = new StringBuffer();
		Navigate navigate = (Navigate) pageContext.getSession().getAttribute("navigate");
		if (navigate == null) {
			return "";
		}
		// With five entries the reload case calls navigateGoBack('3'), that is size minus two. Any
		// back type other than "reload", including null, uses navigateHistoryGo() instead.
		int idx = navigate.size();
		UrlLink url = navigate.getLast();
		String backType = "reload";
		if (url.getLink().getPreLink() == null)
			return "";
		backType = url.getLink().getPreLink().getBackType();

		sb.append("<div class=\"btn2 leftfloat\"><a href=\"javascript:");
		if (StringUtils.equals(backType, "reload")) {
			sb.append("navigateGoBack('").append(idx - 2).append("')");
		} else {
			sb.append("navigateHistoryGo()");
		}

		sb.append("\"><span>返回</span></a></div>");
		return sb.toString();
	}

}
