/*
 * Builds search-hit HTML for sent documents. parseDocForHtml sets the link targets from the
 * indexed document, and getSummary renders a summary span, branching on whether flag is "main".
 */
package com.e3.search;

import com.e3.model.document.DocumentSendProxy;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.DocumentSend;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocumentSendSearchResult extends CommonSearchResult{
	

	private final static Log log = LogFactory.getLog(DocumentSendSearchResult.class);
	
	@Override
	public String getSummary() {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='summary'>");
		
		// Main hits take the creator and date from the indexed builder and builddate fields.
		// Attachment hits load the DocumentSend by refid and look up its builder's name in
		// HrCache.
		if(StringUtils.equals("main", flag)){
			sb.append("类别：发文");
			sb.append("&nbsp;&nbsp;&nbsp;");
			sb.append("创建人：");
			sb.append(escape(doc.get("builder")));
			sb.append("&nbsp;&nbsp;&nbsp;");
			sb.append("创建日期：").append(escape(doc.get("builddate")));

			sb.append("&nbsp;&nbsp;&nbsp;");
		}else{
			sb.append("类别：发文附件&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			String fid = doc.get("refid");
			DocumentSendProxy proxy = new DocumentSendProxy();
			// If the record is missing, the builder is unknown or the lookup throws, the error is
			// logged and the summary keeps only the parts already appended before the span is
			// closed.
			try {
				DocumentSend documentSend = proxy.getDocumentSend(fid);
				sb.append("标题：").append(escape(documentSend.getFname())).append("&nbsp;&nbsp;&nbsp;");
				sb.append("创建人：").append(escape(HrCache.getInstance().getUser(documentSend.getBuilder()).getFname())).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("创建日期：").append(CommonUtils.format(documentSend.getBuildDate(),"yyyy-MM-dd")).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("<a class='gray' href='/documentsend.do?op=toShowPage")
				.append("&sortName=buildDate&sortType=desc&issearch=true&fid=").append(escape(fid)).append("'>进入详细>></a>");
			}catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		sb.append("</span>");
		return sb.toString();
	}

	/**
	 * Applies HTML escaping and replaces single quotes with &#39; to suit the single-quoted href.
	 * A null input is returned as null and appended as "null".
	 */
	private static String escape(String s) {
		return StringUtils.replace(StringEscapeUtils.escapeHtml(s), "'", "&#39;");
	}
	
	/**
	 * Both branches build the same sent-document list URL (buildDate descending, issearch=true).
	 * The fid comes from the hit itself for main hits and from refid for attachments, which also
	 * carry fileid in accessoryUrl.
	 */
	@Override
	protected void parseDocForHtml() {
		if(StringUtils.equals("main", flag)){
			mainUrl = new StringBuffer("/documentsend.do?op=toShowPage")
			.append("&sortName=buildDate&sortType=desc&issearch=true&fid=").append(doc.get("fid")).toString();
		}else{
			mainUrl = new StringBuffer("/documentsend.do?op=toShowPage")
			.append("&sortName=buildDate&sortType=desc&issearch=true&fid=").append(doc.get("refid")).toString();
			accessoryUrl = new StringBuffer(doc.get("fileid")).toString();
		}
	}

}
