/*
 * Static helpers for document pages. One reads a form field's value out of stored HTML by element
 * id. The other two map numeric send and receive workflow statuses to Chinese display labels, and
 * any code not listed gives an empty string.
 */
package com.e3.model.document;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 公文服务类
 */
public class DocumentUtil {

	public static String getHtmlTextByKey(String id, String type, String source) {
		String text = "";

		Document doc = null;


		// A null source gives an empty string. Otherwise the value of the first element with a
		// matching id is returned trimmed, or an empty string if no element matches.
		if (source != null) {
			doc = Jsoup.parse(source, "UTF-8");
			text = doc.select("#" + id).val();
		}

		return StringUtils.trimToEmpty(text);
	}

	/**
	 * 返回文件的状态
	 * @param currentStatus	处于流程中的状态
	 */
	public static String getSendStatusView(int currentStatus) {
		String view = "";

		switch (currentStatus) {
			case 0:
				// Status 0 shows a single space rather than an empty label.
				view = " ";
				break;
			case 1:
				view = "拟稿中";
				break;
			case 2:
				view = "待核稿";
				break;
			case 3:
				view = "待分发";
				break;
			case 4:
				view = "已分发";
				break;
			case 5:
				view = "已登记";
				break;
			case 6:
				view = "已归档";
				break;
			case 9:
				view = "退回重发";
				break;
			case 99:
				view = "已作废";
				break;
		}

		return view;
	}

	public static String getReceiveStatusView(int currentStatus) {
		String view = "";

		switch(currentStatus) {
			// Statuses 0 and 1 share the same label.
			case 0:
				view = "待登记";
				break;
			case 1:
				view = "待登记";
				break;
			case 2:
				view = "已登记";
				break;
			case 3:
				view = "待批阅";
				break;
			case 4:
				view = "待分发";
				break;
			case 5:
				view = "已分发";
				break;
			case 6:
				view = "已阅读";
				break;
			case 7:
				view = "已归档";
				break;
		}
		return view;
	}
}
