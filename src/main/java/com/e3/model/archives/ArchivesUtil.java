/*
 * Turns a document-module record into an archive record and saves the document body to disk as an
 * attachment. newModuleArchives gives a new ArchivesBase a random fid and passes it on to
 * getArchivesBaseFromModule, which hands "document" records to getArchivesBaseFromDocument. That
 * method loads the send or receive record, picks the body bytes and calls exportDocumentContent.
 * exportDocumentContent writes the bytes under a dated upload folder and stores an AccessoryBase
 * row. The archive's mainbody and the accessory's relateId hold the same random id, which is what
 * links the archive to its saved body file.
 */
package com.e3.model.archives;

import com.e3.config.ServerConfig;
import com.e3.model.document.DocumentReceiveProxy;
import com.e3.model.document.DocumentSendProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.weboffice.WebOfficeProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ArchivesBase;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;
import com.e3.orm.e3.WofDocumentFile;
import com.e3.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArchivesUtil {

	private static final Log log = LogFactory.getLog(ArchivesUtil.class);

	/**
	 * The result of getArchivesBaseFromModule is not used here. For a module other than
	 * "document", the returned archive carries only its random fid.
	 */
	public ArchivesBase newModuleArchives(String module, String fid, String type) throws Exception {
		ArchivesBase archivesBase = new ArchivesBase();
		archivesBase.setFid(UUID.randomUUID().toString());
		getArchivesBaseFromModule(archivesBase, module, fid, type);
		return archivesBase;
	}

	/**
	 * Only module "document" is routed. Any other value returns null and leaves the passed archive
	 * as it was. A null module throws a NullPointerException from equals.
	 */
	public ArchivesBase getArchivesBaseFromModule(ArchivesBase archivesBase, String module, String fid, String type) throws Exception {
		if (module.equals("document")) // 发文/收文
			return getArchivesBaseFromDocument(archivesBase, module, fid, type);
		return null;
	}

	/**
	 * Type "send" and type "receive" each load their own record and set their own fixed catalog
	 * id. Any other type returns the archive with only its module set.
	 */
	public ArchivesBase getArchivesBaseFromDocument(ArchivesBase archivesBase, String module, String fid, String type) throws Exception {

		archivesBase.setModule("document");
		if (type.equals("send")) {
			DocumentSendProxy proxy = new DocumentSendProxy();
			DocumentSend documentSend = proxy.getDocumentSend(fid);
			archivesBase.setArchivesCatalog("4364dba3-89ac-402b-9eff-a1e82b62163c");
			archivesBase.setRefId(documentSend.getFid());
			archivesBase.setFname(documentSend.getFname());
			byte[] content = new byte[0]; // stays empty when the web-office file is not found
			// A non-blank content1 is used as the key of a web-office file. A blank content1 takes
			// the body from the content text, encoded with the platform default charset by
			// getBytes().
			if (!StringUtils.trimToEmpty(documentSend.getContent1()).equals("")) {//正文是疑似文件
				WebOfficeProxy webOfficeProxy = new WebOfficeProxy();
				WofDocumentFile file = webOfficeProxy.getDocumentFile(documentSend.getContent1());
				if (file != null)
					content = file.getFileBody();
			} else
				content = documentSend.getContent().getBytes();
			// This one random id becomes both the body file name and the accessory relateId.
			// Storing it as mainbody is what lets the archive find its body.
			String mainbody = UUID.randomUUID().toString();
			exportDocumentContent(content, mainbody, documentSend.getFname());
			archivesBase.setMainbody(mainbody);
		}

		else if (type.equals("receive")) {
			DocumentReceiveProxy proxy = new DocumentReceiveProxy();
			DocumentReceive receive = proxy.getDocumentReceive(fid);
			archivesBase.setArchivesCatalog("166cb954-5aae-4496-91ab-3b882d444646");
			archivesBase.setFname(receive.getFname());
			archivesBase.setRefId(receive.getFid());
			byte[] content = new byte[0]; // stays empty when the web-office file is not found
			// Same body selection as the send branch, applied to the receive record.
			if (!StringUtils.trimToEmpty(receive.getContent1()).equals("")) {//正文是疑似文件
				WebOfficeProxy webOfficeProxy = new WebOfficeProxy();
				WofDocumentFile file = webOfficeProxy.getDocumentFile(receive.getContent1());
				if (file != null)
					content = file.getFileBody();
			} else
				content = receive.getContent().getBytes();
			String mainbody = UUID.randomUUID().toString();
			exportDocumentContent(content, mainbody, receive.getFname());
			archivesBase.setMainbody(mainbody);
		}

		return archivesBase;
	}

	public void exportDocumentContent(byte[] content, String relateId, String fileName) {
		UploadProxy proxy = new UploadProxy();

		// 1. 基链接,基当前的日期,用于确定服务器存储路径
		// 2. 服务器存储绝对路径
		// 3. 数据库存储相对路径 (UploadDir + DATE)
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormate.format(new Date());
		// Absolute write path is HOMEPATH + UPLOADDIR + today's yyyy-MM-dd + separator. The
		// database keeps only the part without HOMEPATH.
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR + today + File.separator;
		String relativePath = ServerConfig.UPLOADDIR + today + File.separator;
		File f1 = new File(savePath);

		log.debug(savePath);
		log.debug(relateId);

		// mkdirs also creates any missing parent folders, so the first export of a day creates
		// that day's folder.
		if (!f1.exists()) {
			f1.mkdirs();
		}
		String extName = ".doc";
		String accessoryId = UUID.randomUUID().toString();
		// Every body is saved with a ".doc" extension, whatever its actual format, under the
		// relateId as its name.
		File saveFile = new File(savePath + relateId + extName);// 附件物理存储路径

		byte[] buffer = content;
		// 直接存储
		OutputStream os = null;
		try {
			os = new FileOutputStream(saveFile);
			os.write(buffer);
			os.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// A write failure aborts before any accessory row is saved.
			throw new RuntimeException(ioe);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					log.debug(e);
				}
			}
		}

		AccessoryBase accessory = new AccessoryBase();
		accessory.setFid(accessoryId);
		accessory.setFilePath(relativePath + relateId + extName);

		// 格式化附件大小
		log.debug("accessory size : " + buffer.length);
		long byteSize = buffer.length;
		BigDecimal fileSize = null;
		String measuring = "";
		// Worked example: 1,572,864 bytes is at least 1 MiB, giving 1.5 and then "1.50MB". 512
		// bytes gives 0.5 and then "0.50KB". An empty body gives "0.00KB".
		if (byteSize >= 1024 * 1024) {
			double f = byteSize * 1.0 / (1024 * 1024);
			fileSize = new BigDecimal(f);
			measuring = "MB";
		} else {
			double f = byteSize * 1.0 / 1024;
			fileSize = new BigDecimal(f);
			measuring = "KB";
		}
		fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
		accessory.setFsize(fileSize + measuring);

		accessory.setLogicName(fileName + extName);// 附件逻辑存储名=文件名+附件后缀名
		accessory.setRealName(fileName);// 附件真实名,页面看到的名字即原始文件名
		accessory.setRelateId(relateId);// 关联记录的ID
		accessory.setSuffix(extName);
		accessory.setIsDel(false);

		try {
			log.debug("file realname : " + accessory.getRealName());
			log.debug("file logicname : " + accessory.getLogicName());
			// If saving the row fails, the RuntimeException propagates. The file already written
			// to disk is not removed by this method.
			proxy.saveAccessory(accessory);// 保存一条附件记录
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			throw new RuntimeException(e);
		}
	}
}
