/*
 * Turns a Word .doc file into the preview HTML page. POI converts the document to an HTML DOM, the
 * pictures are written as files next to the HTML file, and bodyHtml reduces the DOM to its styles
 * and body for wrapHtml. bodyHtml is also shared by the spreadsheet parsers.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * doc文档解析
 *
 */
public class DOCParser extends Parser {

	public DOCParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}

	/**
	 * Converts the .doc with POI's WordToHtmlConverter. Pictures are written beside the HTML file
	 * under their suggested names and shown through previewPath.
	 */
	@Override
	public void writeHtml() throws Exception {

		// bodyWidth齐整样式调整
		bodyWidth = default_body_width;

		FileInputStream fis = null;
		try {
			// The directory of the HTML file, everything before the last separator; pictures are
			// written here.
			String htmlPath = htmlFile.getAbsolutePath().substring(0, htmlFile.getAbsolutePath().lastIndexOf(File.separator));
			// The HTML file's name without its extension, e.g. "report" for .../report.html;
			// picture URLs are built under it.
			final String dirpathString = htmlFile.getAbsolutePath().substring(
					htmlFile.getAbsolutePath().lastIndexOf(File.separator) + 1,
					htmlFile.getAbsolutePath().lastIndexOf("."));

			fis = new FileInputStream(file);
			HWPFDocument document = new HWPFDocument(fis);
			WordToHtmlConverter converter = new WordToHtmlConverter(
					DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			// This callback only supplies the src URL of each picture as the converter meets it;
			// the bytes are written by the loop below.
			converter.setPicturesManager(new PicturesManager() {
				public String savePicture(byte[] content, PictureType pictureType,
						String suggestedName, float widthInches, float heightInches) {
					return previewPath(dirpathString + File.separator + suggestedName);
				}
			});
			converter.processDocument(document);

			for (Picture picture : document.getPicturesTable().getAllPictures()) {
				// Each file closes in its own finally, so one failed write does not leave earlier
				// streams open.
				FileOutputStream fos = new FileOutputStream(htmlPath + File.separator + picture.suggestFullFileName());
				try {
					picture.writeImageContent(fos);
				} finally {
					fos.close();
				}
			}

			wrapHtml("<div style='text-align:left;'>" + bodyHtml(converter.getDocument()) + "</div>");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fis != null) {
				fis.close();
			}
			// Runs whether conversion succeeded or not, after the input stream is closed.
			destory();
		}
	}

	/**
	 * Serializes a POI converter's HTML document and keeps its style element and the inner HTML
	 * of its body, to be placed inside wrapHtml's page. Images get the class "Image".
	 */
	static String bodyHtml(org.w3c.dom.Document document) throws Exception {
		StringWriter writer = new StringWriter();
		Transformer serializer = TransformerFactory.newInstance().newTransformer();
		serializer.setOutputProperty(OutputKeys.METHOD, "html");
		serializer.transform(new DOMSource(document), new StreamResult(writer));

		Document doc = Jsoup.parse(writer.toString());
		// Every img gets the class "Image", replacing any class the converter set.
		for (Element element : doc.select("img")) {
			element.attr("class", "Image");
		}
		// Only the style elements of the head survive; the title and other head elements are
		// dropped.
		return doc.head().select("style").outerHtml() + doc.body().html();
	}
}
