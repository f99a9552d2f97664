/*
 * Checks the JSON text that JsonResult builds from a form and table datasets, and the page numbers
 * PaginationInfo works out. The first test fills a bean-backed row and an empty one, adds sort,
 * paging and a date format, and compares the whole string. It also checks how quotes, newlines and
 * backslashes are escaped. The second test feeds result counts, page sizes and page texts to
 * PaginationInfo and reads back the page index, the page count and the previous and next pages.
 */
package com.e3.json;

import static org.junit.Assert.assertEquals;

import com.e3.Constants;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The JSON the list pages read, and the paging they show.
 */
public class JsonResultTest {

	@Test
	public void shapeOfFormAndTable() throws Exception {
		// The field names and type codes are matched by position, so the four names take string,
		// string, date and boolean.
		BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "fname", "issueDate", "hasRead" },
				new int[] { Constants.SYNBEAN_STRING, Constants.SYNBEAN_STRING, Constants.SYNBEAN_DATE, Constants.SYNBEAN_BOOLEAN });
		Bean bean = wrapper.getBean("ebb");
		bean.setString("fid", "1");
		// The expected output shows the double quotes turned into single quotes and the newline
		// written as the two characters backslash and n.
		bean.setString("fname", "say \"hi\"\nnow");
		bean.setDate("issueDate", CommonUtils.string2Date("2024-03-01 08:30:00", "yyyy-MM-dd HH:mm:ss"));
		bean.setBoolean("hasRead", true);
		List<Object> rows = new ArrayList<Object>();
		rows.add(bean);
		// A second, untouched bean's entity is added to the rows; every one of its fields comes
		// out as an empty string.
		rows.add(wrapper.getBean("ebb").getEntity());

		Sort sort = new Sort();
		sort.setSortName("issueDate");
		sort.setSortType("desc");
		TableValue table = new TableValue();
		table.setDatasetName("ebbList");
		table.setTableDatas(rows);
		table.setSort(sort);
		// With 12 results and 10 to a page there are 2 pages, so page "2" has a previous page of 1
		// and a next page of 2 (the last page points to itself).
		table.setPageInfos(new PaginationInfo(null, 12, 10, "2"));
		FormValue form = new FormValue();
		form.addValue("page", 2);
		form.addValue("issueDate", CommonUtils.string2Date("2024-03-01", "yyyy-MM-dd"));
		JsonResult result = new JsonResult();
		// The format is keyed by field name: it cuts both the form's date and the table's date to
		// yyyy-MM-dd, which drops the 08:30 time.
		result.addFormatValue("issueDate", "yyyy-MM-dd");
		result.setFormValue(form);
		result.addTableValue(table);

		// Keys are written without quotes and every form and row value is quoted as a string, even
		// page 2 and true. rowsCount is the number of rows and sits beside sort and pageInfos.
		assertEquals("{formValue:{page:\"2\",issueDate:\"2024-03-01\"},tableValues:{ebbList:{datas:["
				+ "{fid:\"1\",fname:\"say 'hi'\\nnow\",issueDate:\"2024-03-01\",hasRead:\"true\"},"
				+ "{fid:\"\",fname:\"\",issueDate:\"\",hasRead:\"\"}],rowsCount:2,sortName:\"issueDate\",sortType:\"desc\","
				+ "pageInfos:{pageIndex:2,pageSize:10,pageCount:2,resultCount:12,prevPageIndex:1,nextPageIndex:2}}}}",
				result.toJsonString());
		// An empty result still writes both keys, each with an empty object.
		assertEquals("{formValue:{},tableValues:{}}", new JsonResult().toJsonString());

		// a backslash (a file path) is escaped in form values and in plain rows
		FormValue pathForm = new FormValue();
		pathForm.addValue("path", "C:\\new\\");
		TableValue paths = new TableValue();
		paths.setDatasetName("paths");
		paths.setTableDatas(Arrays.asList("D:\\tmp"));
		JsonResult pathResult = new JsonResult();
		pathResult.setFormValue(pathForm);
		pathResult.addTableValue(paths);
		// The Java literal holds one backslash, which the JSON doubles; the plain string row is
		// quoted as it stands, and sortName and pageInfos are left out when none was set.
		assertEquals("{formValue:{path:\"C:\\\\new\\\\\"},tableValues:{paths:{datas:[\"D:\\\\tmp\"],rowsCount:1}}}",
				pathResult.toJsonString());
	}

	@Test
	public void pagingCounts() {
		// 25 results at 10 a page round up to 3 pages, so page 2 has a previous page of 1 and a
		// next page of 3.
		assertPages(new PaginationInfo(null, 25, 10, "2"), 2, 3, 1, 3);
		// Page "9" is past the 3 pages, so the index is set back to 3, with 2 before it and 3 as
		// the next page.
		assertPages(new PaginationInfo(null, 25, 10, "9"), 3, 3, 2, 3); // past the end: last page
		// A null page text starts at page 1, and the previous page stays at 1 instead of 0.
		assertPages(new PaginationInfo(null, 25, 10, null), 1, 3, 1, 2);
		// 0 results still count as 1 page, so the index, previous and next pages are all 1.
		assertPages(new PaginationInfo(null, 0, 10, "1"), 1, 1, 1, 1); // nothing found: one empty page
		// The three-argument constructor uses 20 rows a page, so 41 rows round up to 3 pages (41 /
		// 20 = 2.05).
		assertPages(new PaginationInfo(null, 41, "3"), 3, 3, 2, 3); // 20 rows a page by default
		// The text "x" is not a number and falls back to page 1; 40 rows make exactly 2 pages at
		// 20 a page.
		assertPages(new PaginationInfo(null, 40, "x"), 1, 2, 1, 2);
	}

	/**
	 * Each assertion carries a label, so a failure shows which of the four values was wrong.
	 */
	private static void assertPages(PaginationInfo info, int index, int count, int prev, int next) {
		assertEquals("page", index, info.getPageIndex());
		assertEquals("pages", count, info.getPageCount());
		assertEquals("prev", prev, info.getPrevPageIndex());
		assertEquals("next", next, info.getNextPageIndex());
	}
}
