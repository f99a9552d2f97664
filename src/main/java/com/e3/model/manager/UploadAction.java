/*
 * Receives, stores, serves and deletes attachments for a Struts DispatchAction, so each public
 * method handles one kind of request and writes its own response before returning null. The upload
 * methods share one recipe: make a per-day folder under HOMEPATH plus UPLOADDIR and check the
 * extension with getBaseName and the suffix block list. They then write the bytes under a fresh
 * UUID name and record an AccessoryBase through UploadProxy, whose path is relative to HOMEPATH.
 * Most replies are plain comma-separated text starting with "success," or "failed,". The editor
 * upload instead answers with JSON built by getError and getUrl.
 */
package com.e3.model.manager;

import com.e3.config.ServerConfig;
import com.e3.manager.OperateLogManager;
import com.e3.model.coordinator.CoordinatorProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.CoordinatorAccessory;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class UploadAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(UploadAction.class);

	// 用于webkit内核浏览器的上传
	public ActionForward uploadForWebkit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The body of this request is the raw file, so the relate id and the client file name can
		// only come from the query string.
		String relateId = request.getParameter("relateId");
		String fileName = request.getParameter("fileName");
		// The attachment id returned to the caller is a fresh UUID; it is not the name of the
		// stored file, which gets its own UUID below.
		String accessoryId = UUID.randomUUID().toString();
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormate.format(new Date());
		// The day folder comes from the server clock, e.g. HOMEPATH + UPLOADDIR + "2024-05-01" +
		// separator, and a new folder starts each day.
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
				+ today + File.separator;
		// Only this HOMEPATH-free path goes into the record; downloadFile puts HOMEPATH back in
		// front when the stored path is not found as it is.
		String relativePath = ServerConfig.UPLOADDIR + today
				+ File.separator;
		File saveDir = new File(savePath);
		log.debug(savePath);
		log.debug(request.getParameter("relateId"));
		// The folder is created on the first upload of the day; mkdirs also creates any missing
		// parents.
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		BufferedOutputStream fileOut = null;
		try {
			// The whole request input stream is taken as the file content, with no multipart
			// parsing.
			BufferedInputStream fileIn = new BufferedInputStream(request
					.getInputStream());
			// 获取文件名
			String name = request.getParameter("fileName");
			String extName = "";
			// The extension is taken from the last dot after any path separator and keeps the dot,
			// e.g. "C:\docs\report.tar.gz" gives ".gz". A name without a dot leaves extName empty
			// and skips the block-list check.
			String baseName = getBaseName(name);
			if (baseName.lastIndexOf(".") >= 0) {
				extName = baseName.substring(baseName.lastIndexOf("."));
				// The block list is matched without regard to case, so ".EXE" and ".exe" are
				// treated alike. Nothing has been written yet when this check rejects the file.
				if (ServerConfig.UPLOADSUFFIXLIMIT != null
						&& CommonUtils.containsIgnoreCase(ServerConfig.UPLOADSUFFIXLIMIT,
								extName)) {

					ResponseUtil.write(response, "failed,上传文件后缀为"
							+ extName + "，属于受限文件，无法上传");
					return null;
				}
			}
			byte[] buf = new byte[1024];
			File saveFile = new File(savePath + UUID.randomUUID().toString()
					+ extName);
			fileOut = new BufferedOutputStream(new FileOutputStream(saveFile));
			int bytesIn;
			long byteSize = 0;
			// The file is copied in 1024-byte chunks, and the running byte count is kept for both
			// the size limit and the size shown later.
			while ((bytesIn = fileIn.read(buf, 0, 1024)) != -1) {
				byteSize += bytesIn;
				// The limit is checked after each chunk with integer division by 1024000. With a
				// limit of 10, copying stops once 11 × 1024000 = 11,264,000 bytes have been read.
				// A limit of 0 or less turns the check off.
				if (ServerConfig.UPLOADSIZELIMIT > 0
						&& byteSize / 1024000 > ServerConfig.UPLOADSIZELIMIT) {
					// The partial file is closed and deleted. Setting the stream to null stops the
					// finally block from flushing and closing it a second time.
					fileOut.close();
					fileOut = null;
					saveFile.delete();
					ResponseUtil.write(response, "failed,上传文件大小超过"
							+ ServerConfig.UPLOADSIZELIMIT + "M，无法上传");
					return null;
				}
				fileOut.write(buf, 0, bytesIn);
			}
			BigDecimal fileSize = null;
			String measuring = "";
			// Sizes of 1 MiB and up are shown in MB, smaller ones in KB, e.g. 1,572,864 bytes
			// gives "1.50MB" and 2048 bytes gives "2.00KB"; an empty body gives "0.00KB".
			if (byteSize >= (1024 * 1024)) {
				double sizeInUnit = (byteSize * 1.0 / (1024 * 1024));
				fileSize = new BigDecimal(sizeInUnit);
				measuring = "MB";
			} else {
				double sizeInUnit = (byteSize * 1.0 / 1024);
				fileSize = new BigDecimal(sizeInUnit);
				measuring = "KB";
			}
			fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
			AccessoryBase accessory = new AccessoryBase();
			accessory.setFid(accessoryId);
			// The stored path is the relative day folder plus the UUID file name, not an absolute
			// path.
			accessory.setFilePath(new StringBuilder(relativePath).append(
					saveFile.getName()).toString());
			accessory.setFsize(fileSize + measuring);
			// The logic name is the fileName query parameter; downloadFile later offers the file
			// under this name.
			accessory.setLogicName(fileName);
			accessory.setRealName(saveFile.getName());
			accessory.setRelateId(relateId);
			accessory.setSuffix(extName);
			accessory.setIsDel(false);
			UploadProxy proxy = new UploadProxy();
			log.debug("file realname : " + accessory.getRealName());
			log.debug("file logicname : " + accessory.getLogicName());
			// The record is saved only after the whole stream has been copied within the limit.
			proxy.saveAccessory(accessory);

			// The success reply carries the attachment id and the formatted size, e.g.
			// "success,<id>,1.50MB".
			ResponseUtil.write(response, "success," + accessoryId + ","
					+ fileSize + measuring);
		} catch (Exception e) {
			// Any failure while copying or saving ends here with a generic failure reply.
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, "failed,文件上传失败");
		} finally {
			// The finally block flushes and closes the output on both the success path and the
			// exception path.
			if (fileOut != null) {
				try {
					fileOut.flush();
					fileOut.close();
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
		}
		return null;
	}

	public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String relateId = request.getParameter("relateId");
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormate.format(new Date());
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
				+ today + File.separator;
		String relativePath = ServerConfig.UPLOADDIR + today
				+ File.separator;
		File saveDir = new File(savePath);
		log.debug(savePath);
		log.debug(request.getParameter("relateId"));
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// 用于接收解析后的文件内容
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		// Part headers are decoded as UTF-8 so that file names with non-ASCII characters keep
		// their text.
		upload.setHeaderEncoding("utf-8");
		List fileList = null;
		try {
			// A request that cannot be parsed as multipart gets a failure reply before any file is
			// written.
			fileList = upload.parseRequest(request);
		} catch (FileUploadException ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		Iterator<FileItem> it = fileList.iterator();
		String name = "";
		String extName = "";
		// Every file part in this request is saved under this same attachment id, and that is the
		// id returned at the end.
		String accessoryId = UUID.randomUUID().toString();
		while (it.hasNext()) {
			FileItem item = it.next();
			// A relateId form field is used only when the query string gave none. Parts are
			// handled in order, so the field must come before the file parts to reach their
			// records.
			if (StringUtils.isEmpty(relateId)
					&& StringUtils.equalsIgnoreCase("relateId", item
							.getFieldName())) {
				try {
					// Form fields are read as GBK; if that encoding is unsupported, the exception
					// is swallowed and relateId stays empty.
					relateId = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			// Only file parts are stored; plain form fields are used only for the relate id above.
			if (!item.isFormField()) {
				name = item.getName();
				long size = item.getSize();
				String type = item.getContentType();
				log.debug(size + " " + type);

				// 如果文件名为空，则跳过本次上传文件
				if (name == null || name.trim().equals("")) {

					continue;
				}

				// 如果上传文件大小超过限制，则返回失败
				if (ServerConfig.UPLOADSIZELIMIT > 0
						&& size / 1024000 > ServerConfig.UPLOADSIZELIMIT) {
					// Here the size is already known from the parsed part, so the limit is checked
					// before anything is written. With a limit of 10, the smallest size refused is
					// 11,264,000 bytes.
					ResponseUtil.write(response, "failed,上传文件大小超过"
							+ ServerConfig.UPLOADSIZELIMIT + "M，无法上传");
					return null;
				}
				String baseName = getBaseName(name);
				if (baseName.lastIndexOf(".") >= 0) {
					extName = baseName.substring(baseName.lastIndexOf("."));
					if (ServerConfig.UPLOADSUFFIXLIMIT != null
							&& CommonUtils.containsIgnoreCase(
									ServerConfig.UPLOADSUFFIXLIMIT, extName)) {
						ResponseUtil.write(response, "failed,上传文件后缀为"
								+ extName + "，属于受限文件，无法上传");
						return null;
					}
				}
				// 保存的文件名字要唯一
				File file = null;
				// New UUIDs are drawn until no file with that name and extension exists in the day
				// folder, so an existing upload is never overwritten.
				do {
					name = UUID.randomUUID().toString();
					file = new File(savePath + name + extName);
				} while (file.exists());
				File saveFile = new File(savePath + name + extName);
				AccessoryBase accessory = new AccessoryBase();
				accessory.setFid(accessoryId);
				accessory.setFilePath(new StringBuilder(relativePath).append(
						name).append(extName).toString());
				log.debug("accessory size : " + item.getSize());
				// The size text follows the same MB/KB rule as the streaming upload, using the
				// size of the parsed part.
				long byteSize = item.getSize();
				BigDecimal fileSize = null;
				String measuring = "";
				if (byteSize >= (1024 * 1024)) {
					double sizeInUnit = (byteSize * 1.0 / (1024 * 1024));
					fileSize = new BigDecimal(sizeInUnit);
					measuring = "MB";
				} else {
					double sizeInUnit = (byteSize * 1.0 / 1024);
					fileSize = new BigDecimal(sizeInUnit);
					measuring = "KB";
				}
				fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
				accessory.setFsize(fileSize + measuring);
				accessory.setLogicName(item.getName());
				accessory.setRealName(file.getName());
				accessory.setRelateId(relateId);
				accessory.setSuffix(extName);
				accessory.setIsDel(false);
				UploadProxy proxy = new UploadProxy();
				try {
					// The part is written to disk before the record is saved, so a failed write
					// leaves no record. Any failure ends the whole request, including the
					// remaining parts.
					item.write(saveFile);

					log.debug("file realname : " + accessory.getRealName());
					log.debug("file logicname : " + accessory.getLogicName());

					proxy.saveAccessory(accessory);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					ResponseUtil.writeFailed(response);
					return null;
				}
			}
		}
		// Parts with blank names are skipped, so a request with no real file still replies
		// "success" with an id that has no records.
		ResponseUtil.write(response, "success," + accessoryId);
		return null;
	}

	/**
	 * 协作事项引入附件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward coordinateUploadFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The coordination id, step id, reference id and type come from the query string, and each
		// can also come from a form field below.
		String coordinationid = request.getParameter("coodid");
		String stepid = request.getParameter("stepid");
		String referid = request.getParameter("referid");
		String ctype = request.getParameter("type");
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormate.format(new Date());
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
				+ today + File.separator;
		String relativePath = ServerConfig.UPLOADDIR + today
				+ File.separator;
		File saveDir = new File(savePath);
		log.debug(savePath);
		log.debug(request.getParameter("stepid"));
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// 用于接收解析后的文件内容
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding("utf-8");
		List fileList = null;
		try {
			fileList = upload.parseRequest(request);
		} catch (FileUploadException ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		Iterator<FileItem> it = fileList.iterator();
		String name = "";
		String extName = "";
		String accessoryId = UUID.randomUUID().toString();
		while (it.hasNext()) {
			FileItem item = it.next();
			// Each of the four ids falls back to a GBK-decoded form field of the same name only
			// when the query string left it empty. As with relateId, the field must come before
			// the file parts that need it.
			if (StringUtils.isEmpty(coordinationid)
					&& StringUtils.equalsIgnoreCase("coodid", item
							.getFieldName())) {
				try {
					coordinationid = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (StringUtils.isEmpty(stepid)
					&& StringUtils.equalsIgnoreCase("stepid", item
							.getFieldName())) {
				try {
					stepid = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (StringUtils.isEmpty(referid)
					&& StringUtils.equalsIgnoreCase("referid", item
							.getFieldName())) {
				try {
					referid = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (StringUtils.isEmpty(ctype)
					&& StringUtils.equalsIgnoreCase("type", item.getFieldName())) {
				try {
					ctype = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (!item.isFormField()) {
				name = item.getName();
				long size = item.getSize();
				String type = item.getContentType();
				log.debug(size + " " + type);

				// 如果文件名为空，则跳过本次上传文件
				if (name == null || name.trim().equals("")) {

					continue;
				}

				// 如果上传文件大小超过限制，则返回失败
				if (ServerConfig.UPLOADSIZELIMIT > 0
						&& size / 1024000 > ServerConfig.UPLOADSIZELIMIT) {
					ResponseUtil.write(response, "failed,上传文件大小超过"
							+ ServerConfig.UPLOADSIZELIMIT + "M，无法上传");
					return null;
				}
				String baseName = getBaseName(name);
				if (baseName.lastIndexOf(".") >= 0) {
					extName = baseName.substring(baseName.lastIndexOf("."));
					if (ServerConfig.UPLOADSUFFIXLIMIT != null
							&& CommonUtils.containsIgnoreCase(
									ServerConfig.UPLOADSUFFIXLIMIT, extName)) {
						ResponseUtil.write(response, "failed,上传文件后缀为"
								+ extName + "，属于受限文件，无法上传");
						return null;
					}
				}
				// 保存的文件名字要唯一
				File file = null;
				do {
					name = UUID.randomUUID().toString();
					file = new File(savePath + name + extName);
				} while (file.exists());
				File saveFile = new File(savePath + name + extName);
				AccessoryBase accessory = new AccessoryBase();
				accessory.setFid(accessoryId);
				accessory.setFilePath(new StringBuilder(relativePath).append(
						name).append(extName).toString());
				log.debug("accessory size : " + item.getSize());
				long byteSize = item.getSize();
				BigDecimal fileSize = null;
				String measuring = "";
				if (byteSize >= (1024 * 1024)) {
					double sizeInUnit = (byteSize * 1.0 / (1024 * 1024));
					fileSize = new BigDecimal(sizeInUnit);
					measuring = "MB";
				} else {
					double sizeInUnit = (byteSize * 1.0 / 1024);
					fileSize = new BigDecimal(sizeInUnit);
					measuring = "KB";
				}
				fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
				accessory.setFsize(fileSize + measuring);
				accessory.setLogicName(item.getName());
				accessory.setRealName(file.getName());
				// Here the attachment records use the step id as their relate id, not a relateId
				// parameter.
				accessory.setRelateId(stepid);
				accessory.setSuffix(extName);
				accessory.setIsDel(false);
				UploadProxy proxy = new UploadProxy();
				try {
					item.write(saveFile);
					proxy.saveAccessory(accessory);

				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					ResponseUtil.writeFailed(response);
					return null;
				}
			}
		}
		// This link step runs only after every file part has been written and recorded.
		try {
			CoordinatorProxy coordinatorProxy = new CoordinatorProxy();
			// The link record is created only when both step id and coordination id are present;
			// otherwise only the operation log is written.
			if (StringUtils.isNotEmpty(stepid)
					&& StringUtils.isNotEmpty(coordinationid)) {
				CoordinatorAccessory coordinatorAccessory = new CoordinatorAccessory();
				String newFid = UUID.randomUUID().toString();
				coordinatorAccessory.setFid(newFid);
				coordinatorAccessory.setReferdate(new Date());
				coordinatorAccessory.setCoordinationid(coordinationid);
				coordinatorAccessory.setStepid(stepid);
				// The link points to the shared attachment id, so one link covers every file saved
				// in this request.
				coordinatorAccessory.setFileid(accessoryId);
				coordinatorAccessory.setFiletype(ctype);
				coordinatorAccessory.setReferid(referid);
				coordinatorProxy.addCoordinatorAccessory(coordinatorAccessory);
			}
			// The operation is logged as successful only after the optional link record has been
			// added.
			OperateLogManager.addOperation(request, "协作事项步骤下【引入文件】",
					true, 20);
		} catch (Exception e) {
			// A failure here is logged as unsuccessful and answered "failed", although the file
			// parts have already been written and recorded above.
			OperateLogManager.addOperation(request, "协作事项步骤下【引入文件】", false,
					20);
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, "success," + accessoryId);
		return null;
	}

	/**
	 * 删除附件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward removeFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The attachment id comes only from the query string.
		String accessoryId = request.getParameter("accessoryId");
		UploadProxy uploadProxy = new UploadProxy();
		try {
			// Both proxy calls get the same id, in this order. Success is reported only if neither
			// one throws.
			uploadProxy.delAccessoryById(accessoryId);
			uploadProxy.updateRelateTag(accessoryId);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 根据relateId删除附件
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward removeRelateFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The request parameter named accessoryId carries the relate id here, and every record
		// under that relate id is passed for deletion.
		String relateId = request.getParameter("accessoryId");
		UploadProxy uploadProxy = new UploadProxy();
		try {
			uploadProxy.delAccessoryByRelateId(relateId);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 附件下载
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String accessoryId = request.getParameter("accessoryId");
		try {
			// reset clears any headers and buffered output before the file is streamed.
			response.reset();
			UploadProxy uploadProxy = new UploadProxy();
			AccessoryBase accessory = uploadProxy.getAccessoryById(accessoryId);
			// The file is offered under its logic name, i.e. the name the client uploaded.
			String destFileName = accessory.getLogicName();
			String sourceFilePathName = accessory.getFilePath();
			// The stored path is first tried as it is. The upload methods store paths relative to
			// HOMEPATH, so for those the second lookup with HOMEPATH in front is the one that
			// matches.
			File file = new File(sourceFilePathName);
			// 找不到时按相对于HOMEPATH的路径查找
			if (!file.exists()) {
				sourceFilePathName = ServerConfig.HOMEPATH
						+ sourceFilePathName;
				file = new File(sourceFilePathName);
				// 如果附件已经不存在，直接返回（空白）
				if (!file.exists()) {
					// If the file is found under neither path, the method returns with an empty
					// response body.
					return null;
				}
			}
			ResponseUtil.downloadFile(response, file, destFileName);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	public ActionForward uploadOneFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String relateId = request.getParameter("relateId");
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormate.format(new Date());
		// This method shares the folder, parsing, name and size steps of uploadFile; it differs
		// only in what is done before each record is saved.
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
				+ today + File.separator;
		String relativePath = ServerConfig.UPLOADDIR + today
				+ File.separator;
		File saveDir = new File(savePath);
		log.debug(savePath);
		log.debug(request.getParameter("relateId"));
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// 用于接收解析后的文件内容
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding("utf-8");
		List fileList = null;
		try {
			fileList = upload.parseRequest(request);
		} catch (FileUploadException ex) {
			ResponseUtil.writeFailed(response);
			return null;
		}
		Iterator<FileItem> it = fileList.iterator();
		String name = "";
		String extName = "";
		String accessoryId = UUID.randomUUID().toString();
		while (it.hasNext()) {
			FileItem item = it.next();
			if (StringUtils.isEmpty(relateId)
					&& StringUtils.equalsIgnoreCase("relateId", item
							.getFieldName())) {
				try {
					relateId = item.getString("GBK");
				} catch (UnsupportedEncodingException e) {
				}
			}
			if (!item.isFormField()) {
				name = item.getName();
				long size = item.getSize();
				String type = item.getContentType();
				log.debug(size + " " + type);

				// 如果文件名为空，则跳过本次上传文件
				if (name == null || name.trim().equals("")) {

					continue;
				}

				// 如果上传文件大小超过限制，则返回失败
				if (ServerConfig.UPLOADSIZELIMIT > 0
						&& size / 1024000 > ServerConfig.UPLOADSIZELIMIT) {
					ResponseUtil.write(response, "failed,上传文件大小超过"
							+ ServerConfig.UPLOADSIZELIMIT + "M，无法上传");
					return null;
				}
				String baseName = getBaseName(name);
				if (baseName.lastIndexOf(".") >= 0) {
					extName = baseName.substring(baseName.lastIndexOf("."));
					if (ServerConfig.UPLOADSUFFIXLIMIT != null
							&& CommonUtils.containsIgnoreCase(
									ServerConfig.UPLOADSUFFIXLIMIT, extName)) {
						ResponseUtil.write(response, "failed,上传文件后缀为"
								+ extName + "，属于受限文件，无法上传");
						return null;
					}
				}
				// 保存的文件名字要唯一
				File file = null;
				do {
					name = UUID.randomUUID().toString();
					file = new File(savePath + name + extName);
				} while (file.exists());
				File saveFile = new File(savePath + name + extName);
				AccessoryBase accessory = new AccessoryBase();
				accessory.setFid(accessoryId);
				accessory.setFilePath(new StringBuilder(relativePath).append(
						name).append(extName).toString());
				log.debug("accessory size : " + item.getSize());
				long byteSize = item.getSize();
				BigDecimal fileSize = null;
				String measuring = "";
				if (byteSize >= (1024 * 1024)) {
					double sizeInUnit = (byteSize * 1.0 / (1024 * 1024));
					fileSize = new BigDecimal(sizeInUnit);
					measuring = "MB";
				} else {
					double sizeInUnit = (byteSize * 1.0 / 1024);
					fileSize = new BigDecimal(sizeInUnit);
					measuring = "KB";
				}
				fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
				accessory.setFsize(fileSize + measuring);
				accessory.setLogicName(item.getName());
				accessory.setRealName(file.getName());
				accessory.setRelateId(relateId);
				accessory.setSuffix(extName);
				accessory.setIsDel(false);
				UploadProxy proxy = new UploadProxy();
				try {
					item.write(saveFile);

					// Records under the relate id are deleted before the new record is saved, so
					// the deletion runs once for each file part. This happens after the new file
					// has been written.
					proxy.delAccessoryByRelateId(relateId);
					proxy.saveAccessory(accessory);

				} catch (Exception e) {
					// A failure in writing, deleting or saving gives a plain failure reply and
					// stops the remaining parts.
					e.printStackTrace();
					ResponseUtil.writeFailed(response);
					return null;
				}
			}
		}
		ResponseUtil.write(response, "success," + accessoryId);
		return null;
	}

	// 用于editor
	public ActionForward uploadForEditor(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
		String today = dateFormate.format(new Date());
		String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
				+ today + File.separator;
		// The public path uses "/" instead of File.separator because it becomes part of a URL.
		String showPath = ServerConfig.UPLOADDIR + today + "/";
		File saveDir = new File(savePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// 用于接收解析后的文件内容
		DiskFileItemFactory fac = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding("utf-8");
		List fileList = null;
		try {
			fileList = upload.parseRequest(request);
		} catch (FileUploadException ex) {
			ResponseUtil.write(response, getError("failed,文件上传失败"));
			return null;
		}
		Iterator<FileItem> it = fileList.iterator();
		String name = "";
		String extName = "";
		String accessoryId = UUID.randomUUID().toString();
		while (it.hasNext()) {
			FileItem item = it.next();
			if (!item.isFormField()) {
				name = item.getName();
				long size = item.getSize();
				String type = item.getContentType();
				log.debug(size + " " + type);

				// 如果文件名为空，则跳过本次上传文件
				if (name == null || name.trim().equals("")) {
					continue;
				}

				// Only these media extensions are accepted, compared in lower case without the
				// dot, e.g. "photo.JPG" gives "jpg", which passes.
				String[] fileTypes = StringUtils.split(
						"gif,jpg,jpeg,png,bmp,swf,flv,mp3,wav,wma,wmv,mid,avi,mpg,asf,rm,rmvb",
						",");

				String baseName = getBaseName(name);
				// A name without a dot gives an empty type, which is not in the list, so such
				// files are always refused.
				String fileType = baseName.lastIndexOf(".") >= 0 ? baseName
						.substring(baseName.lastIndexOf(".") + 1).toLowerCase() : "";
				if (!ArrayUtils.contains(fileTypes, fileType)) {
					ResponseUtil.write(response, getError("failed,上传文件类型为"
							+ fileType + "，不在允许的类型中，无法上传"));
					return null;
				}
				// An allowed type still goes through the configured block list, which uses the
				// extension with its dot and original case, e.g. ".JPG".
				if (baseName.lastIndexOf(".") >= 0) {
					extName = baseName.substring(baseName.lastIndexOf("."));
					if (ServerConfig.UPLOADSUFFIXLIMIT != null
							&& CommonUtils.containsIgnoreCase(
									ServerConfig.UPLOADSUFFIXLIMIT, extName)) {
						ResponseUtil.write(response,
								getError("failed,上传文件后缀为" + extName
										+ "，属于受限文件，无法上传"));
						return null;
					}
				}
				// 保存的文件名字要唯一
				File file = null;
				do {
					name = UUID.randomUUID().toString();
					file = new File(savePath + name + extName);
				} while (file.exists());
				// The stored name keeps the client's extension case, so "photo.JPG" is saved as
				// "<uuid>.JPG".
				File saveFile = new File(savePath + name + extName);
				try {
					item.write(saveFile);

				} catch (Exception e) {
					e.printStackTrace();
					ResponseUtil.write(response, getError("failed,文件上传失败"));
					return null;
				}
			}
		}
		// The URL is built from the stored name of the last file part handled, e.g. contextPath +
		// "/servlet/ShowPic?filePath=" + "upload/2024-05-01/<uuid>.png".
		ResponseUtil.write(response, getUrl(request.getContextPath()
				+ "/servlet/ShowPic?filePath=", showPath + name + extName));
		return null;

	}

	/**
	 * Builds the JSON failure reply used by the editor upload, with error set to 1 and the text
	 * under "message".
	 */
	private String getError(String message) {
		JSONObject obj = new JSONObject();
		obj.put("error", 1);
		obj.put("message", message);
		return obj.toJSONString();
	}

	/**
	 * Builds the JSON success reply for the editor upload, with error set to 0 and the full URL
	 * under "url".
	 */
	private String getUrl(String saveUrl, String newFileName) {
		JSONObject obj = new JSONObject();
		obj.put("error", 0);
		obj.put("url", saveUrl + newFileName);
		return obj.toJSONString();
	}

	/**
	 * Drops any directory part that a browser may send with the file name by cutting after the
	 * last '/', '\' or ':', e.g. "C:\docs\a.txt" gives "a.txt". With no separator the index is -1
	 * and the whole name is kept.
	 */
	private static String getBaseName(String fileName) {
		int sep = Math.max(Math.max(fileName.lastIndexOf('/'),
				fileName.lastIndexOf('\\')), fileName.lastIndexOf(':'));
		return fileName.substring(sep + 1);
	}

}
