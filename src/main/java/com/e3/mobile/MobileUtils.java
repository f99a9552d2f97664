/*
 * Formats replies to mobile clients as JSON-like text with a head of type, status and message and
 * a body array, with keys written without quotes. It also flattens attachment, file and workflow
 * answer lists into bracketed object lists or into records split by semicolons with fields split
 * by commas. It resolves user ids to names through HrCache, reads multipart form fields and finds
 * the client address. The check methods write a failure reply straight to the response and return
 * nothing, so the caller cannot tell whether a reply was written.
 */
package com.e3.mobile;

import com.e3.model.hr.HrCache;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.WfAnswer;
import com.e3.utils.ResponseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;

public class MobileUtils {
	// 手机操作失败--------固定JSON格式
	public static String opFailed(String strType, String strMessage) {
		// For example, opFailed("auth", "x") gives
		// {head:{type:"auth",status:"2",message:"x"},body:[]}.
		StringBuffer sb = new StringBuffer();
		sb.append("{head:{type:\"").append(strType).append("\",status:\"")
				.append(MobileConstants.MOBILE_STATUS_FAILED)
				.append("\",message:\"").append(strMessage)
				.append("\"},body:[]}");
		return sb.toString();
	}

	// 手机操作成功--------固定JSON格式
	public static String opSuccess(String strType, String strMessage) {
		StringBuffer sb = new StringBuffer();
		sb.append("{head:{type:\"").append(strType).append("\",status:\"")
				.append(MobileConstants.MOBILE_STATUS_SUCCESS)
				.append("\",message:\"").append(strMessage)
				.append("\"},body:[]}");
		return sb.toString();
	}

	// 操作结果输出到手机--------固定JSON格式
	public static String opSuccess(String strType, String strMessage,
			String strBody) {
		String strRet = "";
		strRet = buildSuccessHead(strType, strMessage);
		// Uses the same head as the two-argument form, with the given body in place of the empty
		// array.
		strRet = "{" + strRet + "," + buildSuccessBody(strBody) + "}";
		return strRet;
	}

	private static String buildSuccessHead(String strType, String strMessage) {
		StringBuffer sb = new StringBuffer();
		sb.append("head:{type:\"").append(strType).append("\",status:\"")
				.append(MobileConstants.MOBILE_STATUS_SUCCESS)
				.append("\",message:\"").append(strMessage).append("\"}");
		return sb.toString();
	}

	private static String buildSuccessBody(String strBody) {
		StringBuffer sb = new StringBuffer();
		// Dropping the quotes around brackets turns a body that arrived as a quoted array string
		// into a raw array. A body not starting with [ gets wrapped, so "{a:1}" and "[{a:1}]" both
		// give body:[{a:1}]. strBody must not be null, because replace passes null through and
		// startsWith then throws.
		strBody = StringUtils.replace(strBody, "\"[", "[");
		strBody = StringUtils.replace(strBody, "]\"", "]");
		if (!strBody.startsWith("[")) {
			sb.append("body:[").append(strBody).append("]");
		} else {
			sb.append("body:").append(strBody).append("");
		}
		return sb.toString();
	}

	public static void checkIsMobileRequest(HttpServletRequest request,
			HttpServletResponse response) {
		// 判断是否来自手机请求
		String httpAccept = request.getHeader("User-Agent");
		if (httpAccept != null) {
			httpAccept = httpAccept.toUpperCase();
			// This matches only when "MEP/1.0" starts at the third character of the upper-cased
			// User-Agent; the reply is written but the caller carries on.
			if (httpAccept.indexOf("MEP/1.0") == 2) {
				ResponseUtil.write(response, opFailed(
						MobileConstants.MOBILE_TYPE_AUTH, "非法的访问"
								+ httpAccept));
				return;
			}
		}
	}

	public static void checkServerNonce(String userId,
			HttpServletResponse response) {
		// 判断用户是否存在
		try {
			// Writes a failed auth reply when the user is unknown or the lookup throws; a known
			// user produces no output.
			if (HrCache.getInstance().getUser(userId) == null) {
				ResponseUtil.write(response, opFailed(
						MobileConstants.MOBILE_TYPE_AUTH, "验证失败"));
			}
		} catch (Exception e) {
			ResponseUtil.write(response, opFailed(
					MobileConstants.MOBILE_TYPE_AUTH, "验证失败"));
		}

		return;

	}

	public static String getNames(String ids) {
		if (ids == null)
			return null;
		// split drops empty tokens, so "u1,,u2" gives two ids. A failed or null lookup leaves an
		// empty slot: "u1,u2" with u2 unknown builds "X,," and returns "X," after the one trailing
		// comma is cut.
		String[] Ids = StringUtils.split(ids, ",");
		String names = "";
		for (int i = 0; i < Ids.length; i++) {
			try {
				names = names
						+ HrCache.getInstance().getUser(Ids[i]).getFname()
						+ ",";
			} catch (Exception e) {
				names = names + ",";
			}
		}
		if (names.endsWith(","))
			names = names.substring(0, names.length() - 1);
		return names;
	}
	
	public static String html2json(String strHtml) {		
		return "";
	}

	public static String buildAttachString(List<AccessoryBase> Attachs) {
		StringBuffer sf = new StringBuffer();
		sf.append("[");
		if (Attachs != null) {
			for (int i = 0; i < Attachs.size(); i++) {
				AccessoryBase attach = Attachs.get(i);
				// Only the first object lacks a leading comma; a null list gives [].
				if (i == 0)
					sf
							.append("{fid:\"" + attach.getFid()
									+ "\",filename:\"" + attach.getLogicName()
									+ "\",fsize:\"" + attach.getFsize() + "\"}");
				else
					sf
							.append(",{fid:\"" + attach.getFid()
									+ "\",filename:\"" + attach.getLogicName()
									+ "\",fsize:\"" + attach.getFsize() + "\"}");
			}
		}
		sf.append("]");
		return sf.toString();
	}

	public static String buildAttachXML(List<AccessoryBase> Attachs) {
		StringBuffer sf = new StringBuffer();
		if (Attachs != null) {
			for (int i = 0; i < Attachs.size(); i++) {
				AccessoryBase attach = Attachs.get(i);
				// Produces a flat form of the same data, with records joined by ";" and fields by
				// ",", e.g. f1,a.doc,10;f2,b.pdf,20; a null list gives "".
				if (i == 0)
					sf.append(attach.getFid() + "," + attach.getLogicName()
							+ "," + attach.getFsize());
				else
					sf.append(";" + attach.getFid() + ","
							+ attach.getLogicName() + "," + attach.getFsize());
			}
		}
		return sf.toString();
	}

	public static String buildFileString(List<FileBase> fs) {
		StringBuffer sf = new StringBuffer();
		sf.append("[");
		if (fs != null) {
			for (int i = 0; i < fs.size(); i++) {
				FileBase attach = fs.get(i);
				sf
						.append("{fid:\"" + attach.getFid() + "\",filename:\""
								+ attach.getFileName() + "\",fileid:\""
								+ attach.getFileId() + "\",filetype:\""
								+ attach.getFileType() + "\"}");
				if (i < fs.size() - 1)
					sf.append(",");
			}
		}
		sf.append("]");
		return sf.toString();
	}

	public static String buildFileXML(List<FileBase> fs) {
		StringBuffer sf = new StringBuffer();
		if (fs != null) {
			for (int i = 0; i < fs.size(); i++) {
				FileBase attach = fs.get(i);
				if (i == 0)
					sf.append(attach.getFid() + "," + attach.getFileName() + ","
							+ attach.getFileId() + "," + attach.getFileType());
				else
					sf.append(";" + attach.getFid() + ","
							+ attach.getFileName() + "," + attach.getFileId()
							+ "," + attach.getFileType());
			}
		}
		return sf.toString();
	}

	public static String buildAnwerString(List<WfAnswer> fs) {
		StringBuffer sf = new StringBuffer();
		sf.append("[");
		if (fs != null) {
			for (int i = 0; i < fs.size(); i++) {
				WfAnswer attach = fs.get(i);
				sf.append("{itemtitle:\"" + attach.getItemtitle()
						+ "\",ispass:\"" + attach.getIspass() + "\"}");
				if (i < fs.size() - 1)
					sf.append(",");
			}
		}
		sf.append("]");
		return sf.toString();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> parseMultiRequest(
			HttpServletRequest request) {
		Map<String, String> rs = null;
		try {
			// Returns null for a request that is not multipart or when parsing throws, since the
			// exception is swallowed.
			boolean mp = ServletFileUpload.isMultipartContent(request);
			if (mp) {
				rs = new HashMap<String, String>();
				FileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setHeaderEncoding("UTF-8");
				List<FileItem> items = upload.parseRequest(request);
				// Only plain form fields are kept, decoded as UTF-8; uploaded files are dropped,
				// and a repeated name keeps its last value.
				for (FileItem item : items) {
					if (item.isFormField()) {
						rs.put(item.getFieldName(), item.getString("UTF-8"));
					}
				}
				// A submitted userId is replaced by the session's phoneUserId, which becomes null
				// if that attribute is unset.
				if (rs.containsKey("userId")) { // the caller is the user of the phone's logon
					rs.put("userId", (String) request.getSession().getAttribute("phoneUserId"));
				}
				return rs;
			}
		} catch (Exception e) {
		}
		return rs;
	}

	public static String buildAnwerXML(List<WfAnswer> fs) {
		StringBuffer sf = new StringBuffer();
		if (fs != null) {
			for (int i = 0; i < fs.size(); i++) {
				WfAnswer attach = fs.get(i);
				if (i == 0)
					sf.append(attach.getItemtitle() + "," + attach.getIspass());
				else
					sf.append(";" + attach.getItemtitle() + ","
							+ attach.getIspass());
			}
		}
		return sf.toString();
	}

	public static String getIpAddr(HttpServletRequest request) {
		// Checks the proxy headers in order, skipping empty and "unknown" values, before falling
		// back to the socket address; an x-forwarded-for chain is returned whole.
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
}
