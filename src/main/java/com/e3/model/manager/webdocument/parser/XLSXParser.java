/*
 * Turns an Excel .xlsx workbook into the preview HTML page by building the tables itself on POI's
 * HtmlDocumentFacade. Each sheet adds a heading, then a header row of column letters and one row
 * per stored sheet row, with cell text from cellText and merged ranges shown as spans. The
 * finished DOM goes through DOCParser.bodyHtml into wrapHtml.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hwpf.converter.HtmlDocumentFacade;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Element;

/**
 * xlsx文档解析<br>
 * POI 3.8 没有 xlsx 的 html 转换，这里按 xls 的样式每个工作表输出一个标题和一个表格
 *
 */
public class XLSXParser extends Parser {

	public XLSXParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}

	/**
	 * Reads the .xlsx with XSSF and writes, per sheet, an h2 with the sheet name and a table with
	 * column letters, row numbers and the formatted cell values, merged cells spanning.
	 */
	@Override
	public void writeHtml() throws Exception {

		// bodyWidth齐整样式调整
		bodyWidth = all_body_width;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			XSSFWorkbook workbook = new XSSFWorkbook(fis);
			HtmlDocumentFacade html = new HtmlDocumentFacade(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			DataFormatter formatter = new DataFormatter();

			for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
				XSSFSheet sheet = workbook.getSheetAt(s);
				Element header = html.createHeader2();
				header.appendChild(html.createText(sheet.getSheetName()));
				html.getBody().appendChild(header);

				// The widest row sets the column count. getLastCellNum is one past the last cell,
				// so cells in A to D give 4, and a sheet without cells keeps only its heading.
				int columns = 0;
				for (Row row : sheet) {
					columns = Math.max(columns, row.getLastCellNum());
				}
				if (columns <= 0) {
					continue;
				}
				List<CellRangeAddress> merged = new ArrayList<CellRangeAddress>();
				for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
					merged.add(sheet.getMergedRegion(i));
				}

				Element table = html.createTable();
				html.addStyleClass(table, "t", "border-collapse:collapse;border-spacing:0;");
				Element tr = html.createTableRow();
				// An empty corner cell above the row numbers.
				tr.appendChild(html.createTableHeaderCell());
				for (int c = 0; c < columns; c++) {
					Element th = html.createTableHeaderCell();
					// Zero-based index to letters: 0 is A, 25 is Z, 26 is AA.
					th.appendChild(html.createText(CellReference.convertNumToColString(c)));
					tr.appendChild(th);
				}
				Element thead = html.createTableHeader();
				thead.appendChild(tr);
				table.appendChild(thead);

				Element tbody = html.createTableBody();
				// Only rows stored in the file are visited, so blank rows between them are left
				// out of the table.
				for (Row row : sheet) {
					tr = html.createTableRow();
					Element th = html.createTableHeaderCell();
					th.setAttribute("class", "rownumber");
					// getRowNum is zero-based; adding 1 shows Excel's own row number.
					th.appendChild(html.createText(String.valueOf(row.getRowNum() + 1)));
					tr.appendChild(th);
					// Each row runs to its own last cell, not to columns, so shorter rows end
					// early.
					for (int c = 0; c < row.getLastCellNum(); c++) {
						CellRangeAddress range = null;
						for (CellRangeAddress region : merged) {
							if (region.isInRange(row.getRowNum(), c)) {
								range = region;
								break;
							}
						}
						// A merged range shows in its first cell; the cells it covers are left out.
						if (range != null && (range.getFirstRow() != row.getRowNum() || range.getFirstColumn() != c)) {
							continue;
						}
						Element td = html.createTableCell();
						if (range != null) {
							// A range B2:C4 gives colspan 2 and rowspan 3.
							td.setAttribute("colspan", String.valueOf(range.getLastColumn() - range.getFirstColumn() + 1));
							td.setAttribute("rowspan", String.valueOf(range.getLastRow() - range.getFirstRow() + 1));
						}
						String text = cellText(row.getCell(c), formatter);
						if (text.length() > 0) {
							// Only cells with text get the pre-wrap class, which keeps line breaks
							// inside cell values.
							html.addStyleClass(td, "c", "white-space:pre-wrap;");
							td.appendChild(html.createText(text));
						}
						tr.appendChild(td);
					}
					tbody.appendChild(tr);
				}
				table.appendChild(tbody);
				html.getBody().appendChild(table);
			}
			// Writes the classes added by addStyleClass into the style element, which bodyHtml
			// keeps; it has to run after the last class is added.
			html.updateStylesheet();

			wrapHtml("<div style='text-align:left;'>" + DOCParser.bodyHtml(html.getDocument()) + "</div>");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fis != null) {
				fis.close();
			}
			destory();
		}
	}

	/**
	 * The cell as Excel shows it; a formula shows its cached result, an error cell or a missing
	 * cell shows nothing.
	 */
	private static String cellText(Cell cell, DataFormatter formatter) {
		if (cell == null) {
			return "";
		}
		if (cell.getCellType() != Cell.CELL_TYPE_FORMULA) {
			return formatter.formatCellValue(cell);
		}
		switch (cell.getCachedFormulaResultType()) {
		case Cell.CELL_TYPE_NUMERIC:
			CellStyle style = cell.getCellStyle();
			// The cached number is formatted with the cell's own format, e.g. 0.5 with format 0%
			// shows 50%.
			return formatter.formatRawCellContents(cell.getNumericCellValue(), style.getDataFormat(), style.getDataFormatString());
		case Cell.CELL_TYPE_STRING:
			return cell.getStringCellValue();
		case Cell.CELL_TYPE_BOOLEAN:
			// Booleans come out in lower case, "true" or "false".
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}
}
