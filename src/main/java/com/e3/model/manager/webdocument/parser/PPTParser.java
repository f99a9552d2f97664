/*
 * Previews a legacy .ppt presentation by drawing up to its first 10 slides into PNG files beside
 * the HTML file and wrapping an img tag for each. Apache POI's HSLF classes load the slides.
 * Before drawing, every rich text run's font is switched to 宋体, and each slide is then painted
 * onto a page-sized RGB image. A presentation with no slides makes no wrapHtml call.
 */
package com.e3.model.manager.webdocument.parser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.RichTextRun;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * ppt文档解析
 * 
 *
 */
public class PPTParser extends Parser {

	public PPTParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}

	@Override
	public void writeHtml() throws Exception {
		
		// bodyWidth齐整样式调整
		bodyWidth = ppt_Width;

		FileOutputStream fos = null;
		try {
			HSLFSlideShow hslfSlideShow = new HSLFSlideShow(
					file.getAbsolutePath());
			SlideShow slideShow = new SlideShow(hslfSlideShow);
			String dirpathString = htmlFile.getAbsolutePath().substring(htmlFile.getAbsolutePath().lastIndexOf(File.separator) + 1,
							htmlFile.getAbsolutePath().lastIndexOf("."));
			String htmlPath = htmlFile.getAbsolutePath().substring(0, htmlFile.getAbsolutePath().lastIndexOf(File.separator));
			if (slideShow.getSlides() != null && slideShow.getSlides().length > 0) {
				StringBuffer sb = new StringBuffer();
				Slide slide;
				TextRun[] textRuns;
				
				//避免文档页数太多，超出10页则只取前10页
				int max = 10 ;
				if(slideShow.getSlides().length < 10){
					max = slideShow.getSlides().length;
				} 
				for (int j = 0; j < max; j++) {
					slide = slideShow.getSlides()[j];
					textRuns = slide.getTextRuns();
					Graphics2D graphics = null;
					BufferedImage img = null;
					for (TextRun textRun : textRuns) {
						for (RichTextRun richTextRun : textRun.getRichTextRuns()) {
							// The font change is made on the in-memory slide before slide.draw, so
							// the rendered PNG uses it; nothing is written back to the source
							// file.
							richTextRun.setFontName("宋体");
						}
					}
					// The dimensions come from the presentation's page size, so every slide image
					// has the same size.
					int width = slideShow.getPageSize().width;
					int height = slideShow.getPageSize().height;
					img = new BufferedImage(width, height,
							BufferedImage.TYPE_INT_RGB);
					graphics = img.createGraphics();
					slide.draw(graphics);
					fos = new FileOutputStream(htmlPath + File.separator
							+ "ppt_" + j + ".png");
					ImageIO.write(img, "png", fos);
					graphics = null;
					img = null;
					fos.flush();
					fos.close();
					// The displayed size adds 80 px to the width and 60 px to the height, so a
					// 720x540 page shows as 800x600.
					sb.append("<img class=\"Image\" style=\"width:"
							+ (width + 80)+ "px;height:"+(height+60)+"px\" src=\"" + previewPath(dirpathString
									+ File.separator + "ppt_"
									+ j + ".png") + "\" /><div style='height:8px;text-align:center;'></div>");
				}
				wrapHtml(sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// fos holds only the last slide's stream, which the loop has already closed. This
			// close covers an exception thrown between opening and closing it.
			if(fos!=null){
				fos.close();
			}
			destory();
		}
	}
	
}
