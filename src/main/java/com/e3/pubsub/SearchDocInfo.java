package com.e3.pubsub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 全文检索文档: one record (of a module type: inmail, plan, task, worklog, flow, ...) to add to,
 * update in or remove from the full-text index, with the users who may find it, extra fields and
 * the records whose attachments belong to it.
 * <p>
 * This program holds no full-text index of its own: submit hands the document to the log (debug).
 */
public class SearchDocInfo {

	private static final Log log = LogFactory.getLog(SearchDocInfo.class);

	private final String type;
	private final String fid;
	private final boolean isPublic;
	private final int operate;
	private final String title;
	private final String author;
	private final Date createDate;
	private final String content;
	private final List<String> userIds;
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final List<String> accessoryRefIds = new ArrayList<String>();

	/**
	 * @param operate 1 add, 2 update, 3 delete (the texts may then be null)
	 * @param userIds the users who may find the record (ignored when isPublic)
	 */
	public SearchDocInfo(String type, String fid, boolean isPublic, int operate, String title, String author,
			Date createDate, String content, List<String> userIds) {
		this.type = type;
		this.fid = fid;
		this.isPublic = isPublic;
		this.operate = operate;
		this.title = title;
		this.author = author;
		this.createDate = createDate;
		this.content = content;
		this.userIds = userIds == null ? new ArrayList<String>() : userIds;
	}

	public SearchDocInfo(String type, String fid, boolean isPublic, int operate, String title, String author,
			Date createDate, String content, String[] userIds) {
		this(type, fid, isPublic, operate, title, author, createDate, content,
				userIds == null ? null : new ArrayList<String>(Arrays.asList(userIds)));
	}

	/** An extra field of the document. */
	public void addField(String name, String value) {
		fields.put(name, value);
	}

	/** The attachments of the record refId belong to the document. */
	public void addAccessory(String refId) {
		accessoryRefIds.add(refId);
	}

	/** Hands the document over. */
	public void submit() {
		if (log.isDebugEnabled()) {
			log.debug("search doc " + type + " " + fid + " operate " + operate + (isPublic ? " public" : " users " + userIds)
					+ ": " + title + " / " + author + " / " + createDate + " / "
					+ (content == null ? 0 : content.length()) + " chars, fields " + fields + ", accessories of "
					+ accessoryRefIds);
		}
	}
}
