/*
 * Struts dispatch handlers look up the attachments tied to the refId request parameter through
 * UploadProxy and write an HTML fragment straight to the response instead of forwarding to a view.
 * For each attachment the handlers render an escaped name and size, plus a javascript download
 * link. In findAccessory and findAttch a preview link is added only when Convertor.validate
 * accepts the suffix and the byte size parsed from the size text. Every link argument passes
 * through jsArg, and a <br/> separates the entries.
 */
package com.e3.model.accessory;

import com.e3.model.manager.UploadProxy;
import com.e3.model.manager.webdocument.parser.Convertor;
import com.e3.orm.e3.AccessoryBase;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class AccessoryAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(AccessoryAction.class);

	public ActionForward findAccessory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// This stays the failure text unless a non-empty list is fully rendered, so an empty list
		// also gets this text.
		String returnData = "附件加载失败";
		log.debug("开始查看附件");
		String refId = request.getParameter("refId");

		StringBuffer accessoryHtml = new StringBuffer();
		UploadProxy proxy = new UploadProxy();
		try {
			List<AccessoryBase> accessorys = proxy.getAccessorys(refId);
			log.debug("accessorys'size : " + accessorys.size());
			if (null != accessorys && accessorys.size() > 0) {
				for (int i = 0; i < accessorys.size(); i++) {
					AccessoryBase accessory = accessorys.get(i);
					accessoryHtml
							.append("<a href='javascript:download(\"")
							.append(jsArg(accessory.getFid())).append("\")'>")
							.append(StringEscapeUtils.escapeHtml(accessory.getLogicName())).append("</a>")
							.append("&nbsp;&nbsp;(")
							.append(StringEscapeUtils.escapeHtml(accessory.getFsize())).append(")");

					//判断可否预览
					String fsize = accessory.getFsize();
					//将单位统一为大写
					fsize = fsize.toUpperCase();
					// 将B字符串去除
					fsize = fsize.replace("B", "");
					// 将上面转化为数字大小
					int per = 1;
					// 判断是否KB
					if (fsize.indexOf("K") != -1) {
						// Size text becomes bytes here. For example, '1.5 KB' turns into '1.5 K'
						// once B is dropped, then per becomes 1024 and the number part is '1.5'.
						// So 1.5 * 1024 = 1536.0 is passed to Convertor.validate. B is removed
						// first so it cannot remain in the number.
						per = 1024;
						fsize = fsize.replace("K", "");
					}
					// 判断是否MB
					if (fsize.indexOf("M") != -1) {
						per = 1024 * 1024;
						fsize = fsize.replace("M", "");
					}
					// 判断是否GB
					if (fsize.indexOf("G") != -1) {
						// 1024 cubed is 1073741824, which still fits in an int. Multiplying it by
						// the parsed float gives a float.
						per = 1024 * 1024 * 1024;
						fsize = fsize.replace("G", "");
					}
					// 去除空格
					fsize = fsize.replace(" ", "");
					fsize = fsize.trim();
					// A size that was only a unit, such as 'KB', leaves an empty string and gets
					// no preview link. Any other non-numeric remainder makes parseFloat throw,
					// which ends the whole listing in the catch block.
					if (!fsize.equals("")) {
						// 判断是否允许预览
						String suffix = accessory.getSuffix();
						if (Convertor.validate(suffix, Float.parseFloat(fsize) * per)) {

							accessoryHtml
									.append("&nbsp;&nbsp;")
									.append("<a href='javascript:docpreview(\"")
									.append(jsArg(accessory.getFid()))
									.append("\",\"")
									.append(jsArg(accessory.getSuffix()))
									.append("\",\"")
									.append(jsArg(accessory.getFsize()))
									.append("\")' style='color:blue;'>预览</a>");
						}
					}

					// The separator goes only between entries, so the fragment never ends with a
					// <br/>.
					if (i < accessorys.size() - 1) {
						accessoryHtml.append("<br/>");
					}
				}

				returnData = accessoryHtml.toString();
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			// On failure both writeFailed and the later write run. returnData still holds the
			// default text because it is only replaced after the loop finishes.
			ResponseUtil.writeFailed(response);
		}
		ResponseUtil.write(response, returnData);
		// Returning null tells Struts not to forward, so the body written above is the whole
		// reply.
		return null;
	}

	/**
	 * This does the same lookup as findAccessory, but it cuts the name to 15 characters and puts
	 * an icon download link after the size.
	 */
	public ActionForward findAttch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnData = "附件加载失败";
		log.debug("开始查看附件");
		String refId = request.getParameter("refId");

		StringBuffer accessoryHtml = new StringBuffer();
		UploadProxy proxy = new UploadProxy();
		try {
			List<AccessoryBase> accessorys = proxy.getAccessorys(refId);
			log.debug("accessorys'size : " + accessorys.size());
			if (null != accessorys && accessorys.size() > 0) {
				for (int i = 0; i < accessorys.size(); i++) {
					AccessoryBase accessory = accessorys.get(i);
					
					// The name is truncated before it is escaped, so a cut can never split an
					// entity such as &amp;. StringUtils.substring returns null for a null name and
					// accepts names shorter than 15 characters.
					accessoryHtml
							.append(StringEscapeUtils.escapeHtml(StringUtils.substring(accessory.getLogicName(), 0, 15))).append("&nbsp;&nbsp;(")
							.append(StringEscapeUtils.escapeHtml(accessory.getFsize())).append(")");
					accessoryHtml
					.append("<a href='javascript:download(\"")
					.append(jsArg(accessory.getFid())).append("\")'>").append("<img src='/images/columns/mail/down.png'>下载").
					append("</a>");

					//判断可否预览
					String fsize = accessory.getFsize();
					//将单位统一为大写
					fsize = fsize.toUpperCase();
					int per = 1;
					// 将B字符串去除
					fsize = fsize.replace("B", "");
					// 判断是否KB
					if (fsize.indexOf("K") != -1) {
						per = 1024;
						fsize = fsize.replace("K", "");
					}
					// 判断是否MB
					if (fsize.indexOf("M") != -1) {
						per = 1024 * 1024;
						fsize = fsize.replace("M", "");
					}
					// 判断是否GB
					if (fsize.indexOf("G") != -1) {
						per = 1024 * 1024 * 1024;
						fsize = fsize.replace("G", "");
					}
					// Spaces are not stripped in this method. Float.parseFloat ignores leading and
					// trailing whitespace, so '1.5 KB' reduced to '1.5 ' still parses.
					if (!fsize.equals("")) {
						// 判断是否允许预览
						String suffix = accessory.getSuffix();
						if (Convertor.validate(suffix, Float.parseFloat(fsize) * per)) {

							accessoryHtml
									.append("&nbsp;&nbsp;")
									.append("<a href='javascript:docpreview(\"")
									.append(jsArg(accessory.getFid()))
									.append("\",\"")
									.append(jsArg(accessory.getSuffix()))
									.append("\",\"")
									.append(jsArg(accessory.getFsize()))
									.append("\")' style='color:blue;'><img src='/images/columns/mail/search.png'>预览</a>");
						}
					}

					if (i < accessorys.size() - 1) {
						accessoryHtml.append("<br/>");
					}
				}

				returnData = accessoryHtml.toString();
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		ResponseUtil.write(response, returnData);
		return null;
	}
	
	/**
	 * No size parsing or preview check happens here. Each entry holds only the truncated name, the
	 * size and one download link.
	 */
	public ActionForward findAttchOnlyDown(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnData = "附件加载失败";
		log.debug("开始查看附件");
		String refId = request.getParameter("refId");

		StringBuffer accessoryHtml = new StringBuffer();
		UploadProxy proxy = new UploadProxy();
		try {
			List<AccessoryBase> accessorys = proxy.getAccessorys(refId);
			log.debug("accessorys'size : " + accessorys.size());
			if (null != accessorys && accessorys.size() > 0) {
				for (int i = 0; i < accessorys.size(); i++) {
					AccessoryBase accessory = accessorys.get(i);
					
					accessoryHtml
							.append(StringEscapeUtils.escapeHtml(StringUtils.substring(accessory.getLogicName(), 0, 15))).append("&nbsp;&nbsp;(")
							.append(StringEscapeUtils.escapeHtml(accessory.getFsize())).append(")");
					accessoryHtml
					.append("<a href='javascript:download(\"")
					.append(jsArg(accessory.getFid())).append("\")'>").append("<img src='/images/columns/mail/down.png'>下载预览").
					append("</a>");
					
					if (i < accessorys.size() - 1) {
						accessoryHtml.append("<br/>");
					}
				}

				returnData = accessoryHtml.toString();
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		ResponseUtil.write(response, returnData);
		return null;
	}

	/**
	 * 编码为 javascript: 链接中双引号字符串参数的内容
	 */
	private static String jsArg(String value) {
		// Order matters. JavaScript escaping keeps the string literal closed, and % becomes %25
		// because a javascript: URL is percent-decoded before it runs. Example: a"b becomes a\"b,
		// and then a\&quot;b.
		String js = StringUtils.replace(StringEscapeUtils.escapeJavaScript(value), "%", "%25");
		// escapeHtml leaves the apostrophe alone, so it is replaced by hand, because the href
		// value is wrapped in single quotes.
		return StringUtils.replace(StringEscapeUtils.escapeHtml(js), "'", "&#39;");
	}
}
