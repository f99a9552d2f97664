/*
 * Builds search-hit HTML for meetings. parseDocForHtml sets the link targets from the indexed
 * document, and getSummary renders a summary span, branching on whether flag is "main".
 */
package com.e3.search;

import com.e3.model.hr.HrCache;
import com.e3.model.meet.MeetProxy;
import com.e3.orm.e3.MeetBase;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MeetSearchResult extends CommonSearchResult {

	private final static Log log = LogFactory.getLog(MeetSearchResult.class);
	
	@Override
	public String getSummary() {
		StringBuffer sb = new StringBuffer();
		sb.append("<span class='summary'>");
		// Main hits show the indexed builder and builddate fields. Attachment hits look up the
		// meeting to show its subject, initiator, build date and a detail link.
		if(StringUtils.equals("main", flag)){
			sb.append("类别：会议");
			sb.append("&nbsp;&nbsp;&nbsp;");
			sb.append("创建人：");
			sb.append(escape(doc.get("builder")));
			sb.append("&nbsp;&nbsp;&nbsp;");
			sb.append("创建日期：").append(escape(doc.get("builddate")));
			sb.append("&nbsp;&nbsp;&nbsp;");
		}else{
			sb.append("类别：会议附件&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			// The attachment summary looks the meeting up by this hit's refid field.
			String fid = doc.get("refid");
			MeetProxy proxy = new MeetProxy();
			// Needs getMeetBaseById to return a meeting and HrCache to know its build user.
			// Otherwise the exception is logged and the summary ends after the parts already
			// appended.
			try {
				MeetBase meet = proxy.getMeetBaseById(fid);
				sb.append("主题：").append(escape(meet.getFname())).append("&nbsp;&nbsp;&nbsp;");
				sb.append("发起人：").append(escape(HrCache.getInstance().getUser( meet.getBuildUserId()).getFname())).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("创建日期：").append(CommonUtils.format(meet.getBuildDate(),"yyyy-MM-dd")).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				sb.append("<a class='gray' href='/meet.do?op=lookMeetDetail&meetId=").append(escape(fid)).append("'>进入详细>></a>");
			}catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		sb.append("</span>");
		return sb.toString();
	}

	/**
	 * Escapes HTML and then replaces single quotes with &#39;, since the values are placed inside
	 * single-quoted attributes. A null value stays null and prints as "null".
	 */
	private static String escape(String s) {
		return StringUtils.replace(StringEscapeUtils.escapeHtml(s), "'", "&#39;");
	}
	
	/**
	 * Meeting links pass the id as meetId. The debug line prints the indexed flag field, while the
	 * branch tests the inherited flag member.
	 */
	@Override
	protected void parseDocForHtml(){
		log.debug("flag : " + doc.get("flag"));
		if(StringUtils.equals("main", flag)){
			mainUrl = new StringBuffer("/meet.do?op=lookMeetDetail&meetId=").append(doc.get("fid")).toString();
		}else{
			mainUrl = new StringBuffer("/meet.do?op=lookMeetDetail&meetId=").append(doc.get("refid")).toString();
			accessoryUrl = new StringBuffer(doc.get("fileid")).toString();
		}
	}
	
	
	
}
