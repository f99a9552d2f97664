package com.e3.search;

import java.util.Map;

/**
 * One search hit. The indexed fields of the hit are in doc (fid; for attachment hits also refid,
 * the owning record, and fileid); flag "main" marks the record itself, any other flag one of its
 * attachments. Subclasses build the summary and the urls of their module.
 */
public abstract class CommonSearchResult {

	protected Map<String, String> doc;

	protected String flag;

	/** url of the record page */
	protected String mainUrl;

	/** the attachment file of an attachment hit; null for main hits */
	protected String accessoryUrl;

	/**
	 * Sets the hit and builds its urls.
	 */
	public void init(Map<String, String> doc, String flag) {
		this.doc = doc;
		this.flag = flag;
		this.mainUrl = null;
		this.accessoryUrl = null;
		parseDocForHtml();
	}

	public String getFlag() {
		return flag;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getAccessoryUrl() {
		return accessoryUrl;
	}

	/**
	 * The HTML summary shown under the hit.
	 */
	public abstract String getSummary();

	/**
	 * Sets mainUrl, and accessoryUrl for attachment hits, from doc and flag.
	 */
	protected abstract void parseDocForHtml();
}
