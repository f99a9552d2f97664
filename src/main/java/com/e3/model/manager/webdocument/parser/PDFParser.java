/*
 * Previews a PDF by rendering its first pages to JPEG files in the HTML file's directory and
 * wrapping one img tag per page. PDFBox loads the document and each page is rasterised with
 * convertToImage. An ImageIO JPEG writer writes each image, and the collected markup goes to
 * wrapHtml. The document is closed on success before wrapping, or in the finally block if an
 * exception leaves it open.
 */
package com.e3.model.manager.webdocument.parser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * pdf文档解析<br>
 * 仅写入至多前10页
 * 
 *
 */
public class PDFParser extends Parser {

	public PDFParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}

	@Override
	public void writeHtml() throws Exception {
		PDDocument doc = null;
		try {
			
			// bodyWidth齐整样式调整
			bodyWidth = default_body_width;
			
			doc = PDDocument.load(file);
			String pdfPath = htmlFile.getAbsolutePath().substring(0, htmlFile.getAbsolutePath().lastIndexOf(File.separator));
			doc.getPageCount();
			StringBuffer sBuffer = new StringBuffer();
			String dirpathString = htmlFile.getAbsolutePath().substring(
					htmlFile.getAbsolutePath().lastIndexOf(File.separator) + 1,
					htmlFile.getAbsolutePath().lastIndexOf("."));
			List pages = doc.getDocumentCatalog().getAllPages();
			PDPage page = null;
			BufferedImage image = null;
			//避免文档页数太多，超出10页则只取前10页
			int masSize=10;
			if(pages.size()<10){
				masSize=pages.size();
			}else{
				sBuffer.append("<div style='text-align: left; color: #f00; font-size: 12px; margin-left: 20px;'>本文档页数较多，避免对服务器造成较大压力，只提供前10页预览。</div>");
			}
			//转换图片到文件
			for (int i = 0; i <masSize; i++) {
				page = (PDPage) pages.get(i);
				image = page.convertToImage();
				// iter.next() throws NoSuchElementException if no ImageIO writer handles the jpg
				// suffix.
				Iterator iter = ImageIO.getImageWritersBySuffix("jpg");
				ImageWriter writer = (ImageWriter) iter.next();
				// Files are named by page index alone, so another PDF converted into the same
				// directory reuses and overwrites these names.
				File outFile = new File(pdfPath + File.separator + i + ".jpg");
				FileOutputStream out = new FileOutputStream(outFile);
				ImageOutputStream outImage = null;
				try {
					outImage = ImageIO.createImageOutputStream(out);
					writer.setOutput(outImage);
					writer.write(new IIOImage(image, null, null));
				} finally {
					// The nested finally makes sure the FileOutputStream is closed even if closing
					// the ImageOutputStream throws.
					try {
						if (outImage != null) {
							outImage.close();
						}
					} finally {
						out.close();
					}
				}
				writer = null;
				page = null;
				sBuffer.append("<p>" + "<img class=\"Image\" src=\""+previewPath(dirpathString + File.separator + i + ".jpg")+"\" />" + "</p>");
			}

			pages = null;
			doc.close();
			// Clearing doc keeps the finally block from closing it a second time.
			doc = null;
			wrapHtml(sBuffer.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			destory();
			if (doc != null) {
				doc.close();
			}
		}
	}

}
