/*
 * Streams a file stored under ServerConfig.HOMEPATH back to the client as a download. The relative
 * path comes from the accessory records UploadProxy returns for the "fId" parameter, or else
 * straight from the "filePath" parameter. GET is routed to the POST handler, so both methods
 * behave the same. The resolved path must stay inside the home directory or nothing is written.
 * The content type is picked from the file extension, and the bytes are copied in 4096-byte
 * chunks.
 */
package com.e3.utils;

import com.e3.config.ServerConfig;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展示图片
 */
public class ShowPic extends HttpServlet implements Servlet {

    // 图片格式
    private static final String GIF = "image/gif;charset=GBK";
    private static final String JPG = "image/jpeg;charset=GBK";
    private static final String PNG = "image/png;charset=GBK";
    private static final String BMP = "image/bmp;charset=GBK";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Delegating lets plain links and form posts share one code path.
        this.doPost(request, response);

    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {

        // Every exception from the lookup, path resolution or copying is caught below and
        // discarded, so the client gets whatever part of the response had already been written.
        try {

            String fid = request.getParameter("fId");
            String filePath = "";

            if (fid != null) {
                UploadProxy proxy = new UploadProxy();
                List<AccessoryBase> fileList = proxy.getAccessorys(fid);
                // When several accessories match, each pass overwrites filePath, so the last
                // record's path wins; an empty list leaves filePath as "".
                for (AccessoryBase picfile : fileList) {
                    filePath = picfile.getFilePath();
                }
            } else {
                // A missing parameter makes the concatenation below add the literal segment
                // "null".
                filePath = request.getParameter("filePath");
            }

            /* 得到图片绝对路径 */
            String imagePath = ServerConfig.HOMEPATH + File.separator + filePath;

            /* 只允许读取主目录下的文件 */
            String homePath = new File(String.valueOf(ServerConfig.HOMEPATH)).getCanonicalPath() + File.separator;
            // Canonicalising resolves ".." and links before the prefix test, so filePath
            // "../x.jpg" lands in the home directory's parent and fails. The trailing separator
            // stops a sibling such as "/data/home2" from matching "/data/home". An empty filePath
            // resolves to the home directory itself, which lacks that separator and also fails.
            if (!new File(imagePath).getCanonicalPath().startsWith(homePath)) {
                return;
            }

            /* 设置初始化 */
            response.reset();
            // The reset above clears any headers or buffered output already set, so only the
            // headers set below reach the client.
            OutputStream output = response.getOutputStream();

            /* 文件格式 */
            if (imagePath.toLowerCase().endsWith(".jpg") || imagePath.toLowerCase().endsWith(".jpeg"))
                response.setContentType(JPG);
            // At most one extension can match, because ".rmvb" does not end with ".rm". An
            // unlisted extension leaves no content type after the reset.
            if (imagePath.toLowerCase().endsWith(".gif")) response.setContentType(GIF);
            if (imagePath.toLowerCase().endsWith(".png")) response.setContentType(PNG);
            if (imagePath.toLowerCase().endsWith(".bmp")) response.setContentType(BMP);
            if (imagePath.toLowerCase().endsWith(".swf")) response.setContentType("application/x-shockwave-flash");
            if (imagePath.toLowerCase().endsWith(".mp3")) response.setContentType("audio/mp3");
            if (imagePath.toLowerCase().endsWith(".mpg")) response.setContentType("video/mpg");
            if (imagePath.toLowerCase().endsWith(".wav")) response.setContentType("audio/wav");
            if (imagePath.toLowerCase().endsWith(".wmv")) response.setContentType("video/x-ms-wmv");
            if (imagePath.toLowerCase().endsWith(".wma")) response.setContentType("audio/x-ms-wma");
            if (imagePath.toLowerCase().endsWith(".mid")) response.setContentType("audio/mid");
            if (imagePath.toLowerCase().endsWith(".avi")) response.setContentType("video/x-msvideo");
            if (imagePath.toLowerCase().endsWith(".asf")) response.setContentType("video/x-ms-asf");
            if (imagePath.toLowerCase().endsWith(".rm")) response.setContentType("application/vnd.rn-realmedia ");
            if (imagePath.toLowerCase().endsWith(".rmvb"))
                response.setContentType("application/vnd.rn-realmedia-vbr");
            if (imagePath.toLowerCase().endsWith(".flv")) response.setContentType("video/x-flv");

            // The header carries the raw relative path as given, including any directory segments.
            response.addHeader("Content-Disposition", "attachment;filename=" + filePath);

            ImageInputStream iis = new FileImageInputStream(new File(imagePath));
            BufferedOutputStream bos = new BufferedOutputStream(output);
            byte[] data = new byte[4096];
            int size = 0;
            size = iis.read(data);
            // read returns -1 at end of file, which ends the copy.
            while (size != -1) {
                bos.write(data, 0, size);
                size = iis.read(data);
            }

            iis.close();

            bos.flush();
            bos.close();
            output.close();
        } catch (Exception e) {
        }

    }

}
