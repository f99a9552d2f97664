/*
 * Previews an image by copying it next to the HTML file and wrapping a single img tag that points
 * to the copy. The tag's src is previewPath of the HTML base name plus the original file name.
 */
package com.e3.model.manager.webdocument.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 图片处理<br>
 * 具体解析后的格式保留位置、大小样式
 * 
 *
 */
public class ImageParser extends Parser {

	

	public ImageParser(File file, File htmlFile, String fileNames) throws FileNotFoundException {
		super(file, htmlFile, fileNames);
	}

	@Override
	public void writeHtml() throws Exception {
		
		// bodyWidth齐整样式调整
		bodyWidth = default_body_width;

		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			
			String htmlPathString = htmlFile.getAbsolutePath().substring(0, htmlFile.getAbsolutePath().lastIndexOf(File.separator));
			String dirpathString = htmlFile.getAbsolutePath().substring(
					htmlFile.getAbsolutePath().lastIndexOf(File.separator) + 1,
					htmlFile.getAbsolutePath().lastIndexOf("."));
			
			// Example: htmlFile /root/photo.html with file /up/photo.jpg copies the bytes, in
			// 128-byte chunks, to /root/photo.jpg, and the src becomes previewPath("photo" +
			// separator + "photo.jpg").
			fis = new FileInputStream(file);
			byte[] buffer = new byte[128];
			fos = new FileOutputStream(htmlPathString + File.separator
					+ file.getName());

			int len;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fis.close();

			fos.close();

			StringBuffer sb = new StringBuffer();
			sb.append("<img class=\"Image\" src=\""+previewPath(dirpathString + File.separator + file.getName())+"\">");

			wrapHtml(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams were already closed after the copy. These closes cover an exception
			// thrown mid-copy, and closing an already closed file stream has no effect.
			if(fis!=null){
				fis.close();
			}
			if(fos!=null){
				fos.close();
			}
			destory();
		}
	}
}
