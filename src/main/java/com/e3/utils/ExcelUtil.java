/*
 * Builds the heading part of an xls export on one new sheet: a bold 14-point centred title, a
 * timestamp row, and a bold centred head row. Callers fill in the data rows and write the workbook
 * out themselves.
 */
package com.e3.utils;

import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel (xls) exports.
 */
public class ExcelUtil {

	/**
	 * A workbook with one sheet named sheetName: row 0 the title (sheetName, across the columns),
	 * row 1 the export time, row 2 the column heads. Callers add their data from row 3.
	 */
	public static HSSFWorkbook createWorkBook(String sheetName, String[] headNames) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);

		// Each style and font is made once and shared by every cell that uses it, not made again
		// for each cell.
		HSSFCellStyle titleStyle = workbook.createCellStyle();
		titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFFont titleFont = workbook.createFont();
		titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		titleFont.setFontHeightInPoints((short) 14);
		titleStyle.setFont(titleFont);
		HSSFCell title = sheet.createRow(0).createCell(0);
		title.setCellValue(sheetName);
		title.setCellStyle(titleStyle);
		// A merge over one cell is skipped, so with three heads the title spans columns 0 to 2.
		// With no heads, row 2 stays empty.
		if (headNames.length > 1) {
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, headNames.length - 1));
		}

		sheet.createRow(1).createCell(0).setCellValue(
				"导出时间：" + CommonUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));

		HSSFCellStyle headStyle = workbook.createCellStyle();
		headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFFont headFont = workbook.createFont();
		headFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		headStyle.setFont(headFont);
		HSSFRow headRow = sheet.createRow(2);
		for (int i = 0; i < headNames.length; i++) {
			HSSFCell cell = headRow.createCell(i);
			cell.setCellValue(headNames[i]);
			cell.setCellStyle(headStyle);
			// Width is counted in 1/256 of a character, so 20 * 256 leaves room for about 20
			// characters in each head column.
			sheet.setColumnWidth(i, 20 * 256);
		}
		return workbook;
	}
}
