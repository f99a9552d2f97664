/*
 * Builds search-hit HTML for certificates. parseDocForHtml sets the link targets from the indexed
 * document, and getSummary renders a summary span whose content depends on whether flag is "main".
 */
package com.e3.search;

import com.e3.model.cert.CertProxy;
import com.e3.orm.e3.CertBase;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CertSearchResult extends CommonSearchResult {

	private final static Log log = LogFactory.getLog(CertSearchResult.class);
	
	@Override
	public String getSummary() {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='summary'>");
		
		// Main hits show only the category. Attachment hits load the parent certificate by refid
		// to show its name, keeper, start date and a detail link.
		if(StringUtils.equals("main", flag)){
			sb.append("类别：证照");
			sb.append("&nbsp;&nbsp;&nbsp;");
			sb.append("&nbsp;&nbsp;&nbsp;");
		}else{
			sb.append("类别：证照附件&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			String fid = doc.get("refid");
			CertProxy proxy = new CertProxy();
			// If the lookup or any field access throws, the error is logged and the span is closed
			// after whatever text was already appended.
			try {
				CertBase certBase = proxy.getCertById(fid);
				sb.append("证照标题：").append(escape(certBase.getCertName())).append("&nbsp;&nbsp;&nbsp;");
				sb.append("保管人：").append(escape(certBase.getManageUserName())).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("有效开始日期：").append(CommonUtils.format(certBase.getStartDate(),"yyyy-MM-dd")).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("<a class='gray' href='/cert.do?op=showCert&fid=").append(escape(fid)).append("'>进入详细>></a>");
			}catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		
		sb.append("</span>");
		return sb.toString();
	}

	/**
	 * escapeHtml leaves single quotes alone, so they become &#39; here because values land inside
	 * single-quoted attributes. A null value comes back null and is appended as "null".
	 */
	private static String escape(String s) {
		return StringUtils.replace(StringEscapeUtils.escapeHtml(s), "'", "&#39;");
	}

	/**
	 * Main hits link to the certificate's own fid. Attachment hits link to the parent through
	 * refid and keep the file id from fileid in accessoryUrl.
	 */
	@Override
	protected void parseDocForHtml(){
		if(StringUtils.equals("main", flag)){
			mainUrl = new StringBuffer("/cert.do?op=showCert&fid=").append(doc.get("fid")).toString();
		}else{
			mainUrl = new StringBuffer("/cert.do?op=showCert").append("&fid=").append(doc.get("refid")).toString();
			accessoryUrl = new StringBuffer(doc.get("fileid")).toString();
		}
	}
}
