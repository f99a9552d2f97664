/*
 * Emits the markup and jQuery scripts for a page-loading overlay with a progress bar. Three
 * independent settings can be combined in one render and are written in this order: show draws the
 * overlay and starts it at 3%, per moves the bar, and hide sets 100% and fades the overlay out.
 */
package com.e3.taglibs;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 输出页面加载进度条.
 * 
 */
public class LoadingTag extends HtmlTag {

	private static final long serialVersionUID = 6213970982509162215L;

	private boolean show;// 单纯等待状态显示
	private boolean hide;// 单纯等待状态隐藏
	private int per;

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public void setPer(int per) {
		this.per = per;
	}

	@Override
	protected String getHtml() throws Exception {
		StringBuffer sb = new StringBuffer();

		HttpServletRequest _request = (HttpServletRequest) pageContext.getRequest();

		// The gif path is prefixed with the context path so it resolves under any deployment
		// context. Clicking the overlay also fades it out.
		if (show) {
			sb.append(
					"<div class='waitstatus' valign='center' align='center'><img src='")
					.append(_request.getContextPath())
					.append("/images/common/blue-loading.gif'/><span>页面加载中....<div id='progressbar' style='width:270px;height:15px;'></div></span></div>");

			sb.append("<script>").append("$(\".waitstatus\").show();");

			// 页面初始化为3%
			sb.append("$(\"#progressbar\").progressbar({").append("value: 3")
					.append("});");
			sb.append("$(\".waitstatus\").click(function(){");
			sb.append("$(\".waitstatus\").fadeOut(\"slow\");");
			sb.append("});");
			sb.append("</script>");
		}

		// Zero is treated as unset, so a per value of 0 can never be sent to the bar. Both this
		// script and the hide script act on the #progressbar element created by a show render.
		if (per != 0) {
			sb.append("<script>");

			sb.append("$(\"#progressbar\").progressbar({").append("value:")
					.append(per).append("});");

			sb.append("</script>");
		}
		if (hide) {
			sb.append("<script>");
			// 页面客户端加载完成，为100%
			sb.append("$(\"#progressbar\").progressbar({").append("value:100")
					.append("});");

			sb.append("$(\".waitstatus\").fadeOut(\"slow\");");
			sb.append("</script>");
		}
		return sb.toString();
	}
}
