package com.e3.pubsub;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 分页信息 of a list of resultCount rows, pageSize to a page. The page asked for is kept within
 * 1..pageCount (there is always at least one page).
 */
public class PaginationInfo {

	public static final int DEFAULT_PAGE_SIZE = 20;

	private final int resultCount;

	private final int pageSize;

	private final int pageCount;

	private final int pageIndex;

	/** Pages of 20 rows. */
	public PaginationInfo(HttpServletRequest request, int resultCount, String page) {
		this(request, resultCount, DEFAULT_PAGE_SIZE, page);
	}

	/**
	 * @param page the page asked for (1-based); blank or not a number means 1
	 */
	public PaginationInfo(HttpServletRequest request, int resultCount, int pageSize, String page) {
		this.resultCount = Math.max(resultCount, 0);
		this.pageSize = pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
		this.pageCount = Math.max(1, (this.resultCount + this.pageSize - 1) / this.pageSize);
		int index = NumberUtils.toInt(page == null ? null : page.trim(), 1);
		this.pageIndex = Math.min(Math.max(index, 1), pageCount);
	}

	public int getResultCount() {
		return resultCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** The current page, 1..pageCount. */
	public int getPageIndex() {
		return pageIndex;
	}

	/** The page after the current one, or the last page. */
	public int getNextPageIndex() {
		return Math.min(pageIndex + 1, pageCount);
	}

	/** The page before the current one, or the first page. */
	public int getPrevPageIndex() {
		return Math.max(pageIndex - 1, 1);
	}
}
