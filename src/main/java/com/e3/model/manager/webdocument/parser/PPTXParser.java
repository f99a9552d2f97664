/*
 * Previews a .pptx by converting each slide to SVG-in-HTML with pptx4j's SvgExporter and
 * concatenating the slide bodies inside one left-aligned div. Every part in the package is
 * visited, but only SlideParts are exported, so slides appear in the parts map's iteration order.
 * Jsoup then rewrites each img src through previewPath and gives it class Image before wrapHtml
 * receives the markup.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

import org.docx4j.openpackaging.packages.PresentationMLPackage;
import org.docx4j.openpackaging.parts.Part;
import org.docx4j.openpackaging.parts.PresentationML.SlidePart;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.pptx4j.convert.out.svginhtml.SvgExporter;

/**
 * pptx文档解析
 *
 */
public class PPTXParser extends Parser {

	public PPTXParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}
	
	@Override
	public void writeHtml() throws Exception {
		
		// bodyWidth齐整样式调整
		bodyWidth = default_body_width;

		PresentationMLPackage presentationMLPackage = null;
		
		try {
			presentationMLPackage = PresentationMLPackage.load(file);

			Iterator partIterator = presentationMLPackage.getParts().getParts()
					.entrySet().iterator();
			int i = 0;
			String htmlPathString = htmlFile.getAbsolutePath().substring(0, htmlFile.getAbsolutePath().lastIndexOf(File.separator));
			String dirpathString = htmlFile.getAbsolutePath().substring(
					htmlFile.getAbsolutePath().lastIndexOf(File.separator) + 1,
					htmlFile.getAbsolutePath().lastIndexOf("."));
			// The image directory is set on SvgExporter statically, so the setting is shared by
			// any other export running through that class.
			SvgExporter.setImageDirPath(htmlPathString);
			StringBuffer sb = new StringBuffer();

			// This overrides the default width set at the top, so ppt_Width is the value in force
			// when wrapHtml runs.
			bodyWidth = ppt_Width;
			sb.append("<div style='text-align:left;'>");
			
			while (partIterator.hasNext()) {
				Map.Entry pairs = (Map.Entry) partIterator.next();
				Part p = (Part) pairs.getValue();
				if (p instanceof SlidePart) {
					i++;
					SlidePart slidepart = (SlidePart) p;
					String html = SvgExporter.svg(presentationMLPackage,
							slidepart);
					Document doc = null;
					if(html != null){
						doc = Jsoup.parse(html, "UTF-8");
						Elements es = doc.select("img");
						for (Element element : es) {
							// An src of "image1.png" with base name "deck" becomes
							// previewPath("deck" + separator + "image1.png").
							element.attr("src", previewPath(dirpathString + File.separator + element.attr("src")));
							element.attr("class", "Image");
						}
						// Only the body's inner HTML is kept, and every occurrence of "absolute"
						// is deleted, including any in slide text. This leaves "position:" without
						// a value, so the elements stay in normal flow rather than overlapping.
						html = doc.select("body").html().replace("absolute", "");
						sb.append(html);
					}
				}
			}
			
			sb.append("</div>");
			wrapHtml(sb.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			destory();
		}
	}
}
