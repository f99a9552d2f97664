package com.e3.navigation;

import java.io.Serializable;

/**
 * One entry of the page history: the link that was followed to reach the page.
 */
public class UrlLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Link link;

	public UrlLink(Link link) {
		this.link = link;
	}

	public Link getLink() {
		return link;
	}

	/**
	 * A page address, how to go back to it ("reload" reloads it, anything else steps back in the
	 * browser history) and the link of the page it was reached from.
	 */
	public static class Link implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String url;

		private final String backType;

		private final Link preLink;

		public Link(String url, String backType, Link preLink) {
			this.url = url;
			this.backType = backType;
			this.preLink = preLink;
		}

		public String getUrl() {
			return url;
		}

		public String getBackType() {
			return backType;
		}

		/**
		 * Null for the first page.
		 */
		public Link getPreLink() {
			return preLink;
		}
	}
}
