/*
 * Turns an Excel .xls workbook into the preview HTML page. POI's converter builds the HTML DOM,
 * and DOCParser.bodyHtml trims it to styles and body for wrapHtml, using the full body width
 * rather than the Word one.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.converter.ExcelToHtmlConverter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * xls文档解析
 *
 */
public class XLSParser extends Parser {

	public XLSParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}

	/**
	 * Converts the .xls with POI's ExcelToHtmlConverter: one heading and one table per sheet.
	 */
	@Override
	public void writeHtml() throws Exception {

		// bodyWidth齐整样式调整
		bodyWidth = all_body_width;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			HSSFWorkbook workbook = new HSSFWorkbook(fis);
			ExcelToHtmlConverter converter = new ExcelToHtmlConverter(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			converter.processWorkbook(workbook);

			wrapHtml("<div style='text-align:left;'>" + DOCParser.bodyHtml(converter.getDocument()) + "</div>");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fis != null) {
				fis.close();
			}
			// Runs after the stream is closed, on success and on failure alike.
			destory();
		}
	}
}
