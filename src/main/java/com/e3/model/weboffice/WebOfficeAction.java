/*
 * A Struts DispatchAction serving a web office editing module: it passes raw editor protocol
 * traffic to a WebOfficeProxy, and it lists, edits, uploads, downloads and deletes document files,
 * templates, bookmarks and signatures. Each handler builds a fresh WebOfficeProxy and does its
 * storage work through it, so the handlers share no state. List handlers return a JSON page, built
 * from the proxy's rows and count, for a table on the page. Edit and list-view handlers put
 * request attributes and forward to a named view. Upload handlers parse multipart bodies with
 * SmartUpload or iFileUpLoad2000. Handlers that write the response themselves return null so
 * Struts does not forward afterwards.
 */
package com.e3.model.weboffice;

import DBstep.iFileUpLoad2000;
import DBstep.iMsgServer2000;

import com.e3.E3Server;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.orm.e3.WofBookmarks;
import com.e3.orm.e3.WofDocumentFile;
import com.e3.orm.e3.WofSignature;
import com.e3.orm.e3.WofTemplateFile;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.jspsmart.upload.SmartUpload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.actions.DispatchAction;

public class WebOfficeAction extends DispatchAction
{
	/**
	 * Handles one round trip of the editor client's own message protocol: the request body is
	 * loaded into an iMsgServer2000, the proxy reads and answers it, and the reply is sent back
	 * through the same object. The order Load, ExecuteRun, Send is required, since ExecuteRun
	 * works on the parsed message and Send writes whatever it left in MsgObj.
	 */
	public ActionForward webOfficeServer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		WebOfficeProxy proxy = new WebOfficeProxy();
		iMsgServer2000 MsgObj = new iMsgServer2000();// 创建客户端请求语句对应的对象
		// The web application's real root path is handed to the proxy, which can use it to find
		// files on the server.
		String serverPath = request.getSession().getServletContext()
				.getRealPath("");
		String moduleType = request.getParameter("moduleId");// 从request中检索到WebOffice模块类型

		HttpSession session = request.getSession();
		// The logged-in user name from the application session manager goes to the proxy along
		// with the HTTP method and client IP.
		String username = E3Server.getInstance().getSessionManager().getSession(
				session).getUserName();

		// 获取请求方法（POST,GET）和发送者IP地址
		String method = request.getMethod();
		String ip = request.getRemoteAddr();

		MsgObj.Load(request);
		proxy.ExecuteRun(MsgObj, serverPath, moduleType,method,username,ip);// 执行命令并向客户端发送响应语句
		MsgObj.Send(response);

		// The response has already been written by Send, so no forward is returned.
		return null;
	}

	/**
	 * Opens the management page: it copies moduleType (trimmed, empty when absent) into the
	 * request and reports whether the feature is switched on.
	 */
	public ActionForward toManage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		WebOfficeProxy pOfficeProxy = new WebOfficeProxy();
		Boolean flag = false;
		String moduleType = StringUtils.trimToEmpty(request
				.getParameter("moduleType"));
		
		request.setAttribute("moduleType", moduleType);
		try {
			// If the proxy check throws, the flag stays false, so the page renders as disabled and
			// does not fail.
			flag = pOfficeProxy.isWebofficeAble();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("isWebofficeAble", flag);
		return mapping.findForward("toManage");
	}
	
	/**
	 * Stores the on/off setting posted as "weboffice" under the config key of the same name and
	 * answers with a success or failure marker. A missing parameter is put into the map as null.
	 */
	public ActionForward saveBaseSetting(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String weboffice_value = request.getParameter("weboffice");
		WebOfficeProxy pOfficeProxy = new WebOfficeProxy();
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("weboffice", weboffice_value);
			pOfficeProxy.updateWofConfigWithCkey(map);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Prepares the template edit view: it loads the template by trimmed RecordID and passes it on
	 * with the raw FileType and RecordID parameters. A lookup failure is only logged, so the view
	 * gets a null templateFile.
	 */
	public ActionForward toTemplateEdit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		String recordId = StringUtils.trimToEmpty(request
				.getParameter("RecordID"));
		WebOfficeProxy pOfficeProxy = new WebOfficeProxy();
		WofTemplateFile obj = null;

		try {
			obj = pOfficeProxy.getTemplateFile(recordId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("templateFile", obj);
		request.setAttribute("FileType", request.getParameter("FileType"));
		request.setAttribute("RecordID", request.getParameter("RecordID"));
		request.setAttribute("moduleType", StringUtils.trimToEmpty(request
				.getParameter("moduleType")));
		
		return mapping.findForward("toTemplateEdit");
	}

	/**
	 * Sets the same request attributes as toTemplateEdit but returns null without a forward, so
	 * nothing is rendered from them unless the response is written elsewhere.
	 */
	public ActionForward getTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String recordId = StringUtils.trimToEmpty(request
				.getParameter("RecordID"));
		WebOfficeProxy pOfficeProxy = new WebOfficeProxy();
		WofTemplateFile obj = null;

		try {
			obj = pOfficeProxy.getTemplateFile(recordId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("templateFile", obj);
		request.setAttribute("FileType", request.getParameter("FileType"));
		request.setAttribute("RecordID", request.getParameter("RecordID"));
		request.setAttribute("moduleType", StringUtils.trimToEmpty(request
				.getParameter("moduleType")));
		return null;
	}

	/**
	 * Resolves moduleType for the template list view: the request parameter wins, and when it is
	 * empty the request attribute is used instead. That attribute is set by saveTemplate before it
	 * forwards under the name "toTemplateList".
	 */
	public ActionForward toTemplateList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String moduleType = StringUtils.trimToEmpty(request
				.getParameter("moduleType"));
		if (moduleType.equals(""))
			moduleType = StringUtils.trimToEmpty((String) request
					.getAttribute("moduleType"));// 修当添加处后，moduletype接收当前位置信息
		request.setAttribute("moduleType", moduleType);
		return mapping.findForward("toTemplateList");
	}

	/**
	 * Returns one JSON page of templates: it reads paging and sort input, asks the proxy for rows
	 * and a total count, turns the rows into Beans and wraps them with pagination data into a
	 * JsonResult.
	 */
	public ActionForward getTemplateList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		// Defaults are 10 rows and page 1 when the parameters are absent. A non-numeric value
		// makes parseInt throw before the try block, so the request fails without the failure
		// marker.
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		String fname = request.getParameter("fname");
		String moduleType = request.getParameter("moduleType");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("moduleType", moduleType);

		Sort sort = new Sort(request);
		// A client sort is applied only when both name and type are non-blank. Otherwise the list
		// is sorted by fileName descending.
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("fileName");
			sort.setSortType("desc");
		}

		int count = 0;
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// The zero-based start row comes from the one-based page number, e.g. rowCount 10 and
			// page 3 give (3 - 1) * 10 = 20. The page size itself is not passed to the proxy, only
			// this offset.
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		Map map = new HashMap();

		WebOfficeProxy proxy = new WebOfficeProxy();
		List<Bean> beanList = null;

		HttpSession session = request.getSession();
		String user = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();

		try {
			List<WofTemplateFile> list = new ArrayList<WofTemplateFile>();
			list = proxy.getTemplateList(startRow, sort.getSortName(), sort
					.getSortType(), params);
			// Rows are converted before the count query runs, so an error in either one sends the
			// failure marker and no partial JSON.
			beanList = createSetResultForTemplate(list);
			count = proxy.getTemplateListCount(startRow,
					sort.getSortName(), sort.getSortType(), params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		// PaginationInfo computes the next and previous page indexes from the total count and page
		// size. They are echoed in the form values together with the current page.
		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("beanList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(beanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);
		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		ResponseUtil.write(response, data);
		return null;
	}

	/**
	 * Maps each template entity to a Bean with a fixed field list. action is always empty and
	 * tableType is always "template", which tells the page which kind of table the rows belong to.
	 * An empty input list gives an empty result.
	 */
	private List<Bean> createSetResultForTemplate(List<WofTemplateFile> list)
			throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		String[] fields = { "templateid", "recordid", "filename", "filetype",
				"descript", "action", "tableType" };
		// One wrapper built from the field names serves every row, and each getBean call returns a
		// new Bean with those fields.
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(fields);

		for (WofTemplateFile o : list) {
			Bean bean = beanWrapper.getBean("documentsend");
			bean.setString("templateid", o.getTemplateId());
			bean.setString("recordid", o.getRecordId());
			bean.setString("filename", o.getFileName());
			bean.setString("filetype", o.getFileType());
			bean.setString("descript", o.getDescript());
			bean.setString("action", "");
			bean.setString("tableType", "template");

			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * Stores an uploaded document from a multipart form: the first file part is read into memory
	 * and the form fields describe the record. An existing record with the same recordID is
	 * updated, otherwise a new one is made.
	 */
	public ActionForward saveWofDocumentFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		File tfile = null;
		byte[] bytes = (byte[]) null;

		InputStream inStream = null;
		int mFileSize = 0;
		try {
			
			SmartUpload mySmartUpload = new SmartUpload();
			ActionServlet servlet = getServlet();
			ServletConfig config = servlet.getServletConfig();
			// SmartUpload must be initialized and upload() called before any file or field is
			// read, because the multipart body has to be parsed first. Plain request.getParameter
			// does not see these fields.
			mySmartUpload.initialize(config, request, response);
			mySmartUpload.upload();
			com.jspsmart.upload.File myFile;

			myFile = mySmartUpload.getFiles().getFile(0);

			// When no file part is sent, bytes stays null and size stays 0. Both are still written
			// below, so an existing document's body is replaced with null.
			if (!myFile.isMissing()) {
				// 上传内容先存入临时文件，不使用客户端提供的文件名作为路径
				tfile = File.createTempFile("wof", null);
				myFile.saveAs(tfile.getAbsolutePath(), 2);
				inStream = new FileInputStream(tfile);
				mFileSize = myFile.getSize();
				// The buffer is sized from the temp file's length on disk, while the stored size
				// comes from the upload library's count.
				bytes = new byte[(int) tfile.length()];
				inStream.read(bytes);
				inStream.close();

			}
		
			String mRecordID = mySmartUpload.getRequest().getParameter(
			"recordID");
			String mFileName = mySmartUpload.getRequest().getParameter(
					"fileName");
			String mDescript = mySmartUpload.getRequest().getParameter(
					"descript");
			String moduleId = mySmartUpload.getRequest().getParameter(
					"moduleId");
			String mFileType = mySmartUpload.getRequest().getParameter(
					"fileType");
			String mUsername = mySmartUpload.getRequest().getParameter(
					"username");
			
			WebOfficeProxy proxy =new WebOfficeProxy();
			WofDocumentFile dfile = new WofDocumentFile();
			
			// Looking up by recordID decides between update and insert. Only a new record gets the
			// current date and the posted username, so an update keeps its original date and
			// owner.
			WofDocumentFile dfile1 = proxy.getDocumentFile(mRecordID);
			
			if(dfile1 != null) {
				dfile = dfile1;
			} else {
				dfile.setFileDate(new Date());
				dfile.setUsername(mUsername);
			}
			
			dfile.setRecordId(mRecordID);
			dfile.setFileName(mFileName);
			dfile.setDescript(mDescript);
			dfile.setModuleId(moduleId);
			dfile.setFileType(mFileType);
			dfile.setFileSize(mFileSize);
			// The file id is set to the record id, so both keys hold the same value.
			dfile.setFileId(mRecordID);
			dfile.setFileBody(bytes);
			
			proxy.SaveFile(dfile);

			ResponseUtil.writeSuccess(response);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			ResponseUtil.writeFailed(response);
			return null;
		} finally{
			// The temp file is removed on success and on failure alike, so uploads leave no files
			// in the temp directory.
			if(tfile != null && tfile.exists())
				tfile.delete();
		}
		return null;
	}

	/**
	 * Streams the stored body of a template or document, chosen by type, straight to the response.
	 * An empty recordId gets an empty text reply.
	 */
	public ActionForward getWebofficeFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		String recordId = StringUtils.trimToEmpty(request
				.getParameter("recordId"));
		String type = StringUtils
				.trimToEmpty(request.getParameter("type"));
		
		if (recordId.equals("")) {
			ResponseUtil.write(response, "");
			return null;
		}

		byte[] content = (byte[]) null;

		InputStream in = null;
		OutputStream outStream = null;

		try {
			WebOfficeProxy proxy = new WebOfficeProxy();

			// Only "template" and "document" load a record. Any other type leaves content null, so
			// the method returns with nothing written.
			if (type.equals("template")) {
				
				WofTemplateFile templateFile = proxy
						.getTemplateFile(recordId);
				content = templateFile.getFileBody();
				
			} else if (type.equals("document")) {
				
				WofDocumentFile documentFile = proxy
						.getDocumentFile(recordId);
				content = documentFile.getFileBody();
				
			}

			if(content == null) {
				return null;
			}
			in = new ByteArrayInputStream(content);
			outStream = response.getOutputStream();

			// The byte array is copied in 1024-byte chunks. A body of 2500 bytes, for example,
			// goes out as writes of 1024, 1024 and 452 bytes.
			byte[] buf = new byte[1024];
			int bytes = 0;
			while ((bytes = in.read(buf)) != -1) {
				outStream.write(buf, 0, bytes);
			}
			in.close();
			outStream.flush();
			outStream.close();
			// Clearing the reference after a normal close keeps the finally block from closing the
			// stream a second time.
			outStream = null;
			response.flushBuffer();
			return null;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			ResponseUtil.writeFailed(response);
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				outStream = null;
			}
		}
	}

	/**
	 * Stores an uploaded template as a new entity each time. The upload handling is the same as
	 * saveWofDocumentFile, but the record is never loaded first, so every field, including the
	 * date and username, is set from this request.
	 */
	public ActionForward saveTemplateFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		File tfile = null;
		byte[] bytes = (byte[]) null;
		InputStream inStream = null;
		int mFileSize = 0;
		try {
			
			SmartUpload mySmartUpload = new SmartUpload();
			ActionServlet servlet = getServlet();
			ServletConfig config = servlet.getServletConfig();
			mySmartUpload.initialize(config, request, response);
			mySmartUpload.upload();
			com.jspsmart.upload.File myFile;

			myFile = mySmartUpload.getFiles().getFile(0);

			if (!myFile.isMissing()) {
				// 上传内容先存入临时文件，不使用客户端提供的文件名作为路径
				tfile = File.createTempFile("wof", null);
				myFile.saveAs(tfile.getAbsolutePath(), 2);
				inStream = new FileInputStream(tfile);
				mFileSize = myFile.getSize();
				bytes = new byte[(int) tfile.length()];
				inStream.read(bytes);
				inStream.close();

			}
		
			String mRecordID = mySmartUpload.getRequest().getParameter(
			"recordID");
			String mFileName = mySmartUpload.getRequest().getParameter(
					"fileName");
			String mDescript = mySmartUpload.getRequest().getParameter(
					"descript");
			String moduleId = mySmartUpload.getRequest().getParameter(
					"moduleId");
			String mFileType = mySmartUpload.getRequest().getParameter(
					"fileType");
			String mUsername = mySmartUpload.getRequest().getParameter(
					"username");
			
			WebOfficeProxy proxy = new WebOfficeProxy();
			WofTemplateFile templateFile = new WofTemplateFile();
			
			// A missing or empty recordID gets a random UUID, which is then also used as the
			// template id, so a new template has both keys equal.
			if(mRecordID == null || mRecordID.equals("")) {
				mRecordID = UUID.randomUUID().toString();
			}
			
			templateFile.setRecordId(mRecordID);
			templateFile.setFileName(mFileName);
			templateFile.setDescript(mDescript);
			templateFile.setModuleId(moduleId);
			templateFile.setFileDate(new Date());
			templateFile.setFileType(mFileType);
			templateFile.setFileSize(mFileSize);
			templateFile.setTemplateId(mRecordID);
			templateFile.setUsername(mUsername);
			templateFile.setFileBody(bytes);
			
			proxy.SaveTemplate(templateFile);

			ResponseUtil.writeSuccess(response);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			ResponseUtil.writeFailed(response);
			return null;
		} finally{
			if(tfile != null && tfile.exists())
				tfile.delete();
		}
		return null;
	}

	/**
	 * Updates only the name, description and module of an existing template found by RecordID,
	 * leaving its body, type and size as stored. It then forwards to the template list with
	 * moduleType set.
	 */
	public ActionForward saveTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			String mRecordID = request.getParameter("RecordID");
			String mFileName = request.getParameter("FileName");
			String mDescript = request.getParameter("Descript");
			String moduleId = request.getParameter("moduleId");
			WebOfficeProxy proxy = new WebOfficeProxy();

			WofTemplateFile templateFile = proxy.getTemplateFile(mRecordID);
			templateFile.setRecordId(mRecordID);
			templateFile.setFileName(mFileName);
			templateFile.setDescript(mDescript);
			templateFile.setModuleId(moduleId);

			proxy.SaveTemplate(templateFile);
			request.setAttribute("moduleType", moduleId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// The forward happens even when loading or saving failed. The error is only logged, so the
		// user lands on the list either way.
		return mapping.findForward("toTemplateList");
	}

	/**
	 * Deletes a template by RecordID and answers with a success or failure marker for the page
	 * script.
	 */
	public ActionForward deleteTemplate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			String mRecordID = request.getParameter("RecordID");
			WebOfficeProxy proxy = new WebOfficeProxy();

			proxy.deleteTemplateFile(mRecordID);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Prepares the bookmark edit view with the bookmark found by trimmed RecordID. A failed lookup
	 * leaves the attribute null, which the view can treat as a new entry.
	 */
	public ActionForward toBookmarkEdit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String recordId = StringUtils.trimToEmpty(request
				.getParameter("RecordID"));
		WebOfficeProxy proxy = new WebOfficeProxy();
		WofBookmarks obj = null;

		try {
			obj = proxy.getBookmark(recordId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("bookmark", obj);
		request.setAttribute("RecordID", recordId);
		request.setAttribute("moduleType", StringUtils.trimToEmpty(request
				.getParameter("moduleType")));
		
		return mapping.findForward("toBookmarkEdit");
	}

	/**
	 * Same moduleType resolution as toTemplateList: the parameter first, then the attribute that
	 * saveBookmark sets before forwarding.
	 */
	public ActionForward toBookmarkList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String moduleType = StringUtils.trimToEmpty(request
				.getParameter("moduleType"));
		if (moduleType.equals(""))
			moduleType = StringUtils.trimToEmpty((String) request
					.getAttribute("moduleType"));
		request.setAttribute("moduleType", moduleType);
		return mapping.findForward("toBookmarkList");
	}

	/**
	 * Bookmark counterpart of getTemplateList with the same defaults, offset arithmetic and error
	 * handling. The default sort is bookmarkId descending.
	 */
	public ActionForward getBookmarkList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		String fname = request.getParameter("fname");
		String moduleType = request.getParameter("moduleType");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("moduleType", moduleType);

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("bookmarkId");
			sort.setSortType("desc");
		}

		int count = 0;
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		Map map = new HashMap();

		WebOfficeProxy proxy = new WebOfficeProxy();
		List<Bean> beanList = null;

		HttpSession session = request.getSession();
		String user = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();

		try {
			List<WofBookmarks> list = proxy
					.getBookmarkList(startRow, sort.getSortName(), sort
							.getSortType(), params);

			beanList = createSetResultForBookmark(list);
			count = proxy.getBookmarkListCount(startRow,
					sort.getSortName(), sort.getSortType(), params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("beanList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(beanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);
		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		ResponseUtil.write(response, data);
		return null;
	}

	/**
	 * Maps each bookmark to a Bean with id, name, text and description. action is always empty and
	 * tableType is always "bookmark".
	 */
	private List<Bean> createSetResultForBookmark(List<WofBookmarks> list)
			throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		String[] fields = { "bookmarkid", "bookmarkname", "bookmarktext",
				"bookmarkdesc", "action", "tableType" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(fields);

		for (WofBookmarks o : list) {
			Bean bean = beanWrapper.getBean("documentsend");

			bean.setString("bookmarkid", o.getBookmarkId());
			bean.setString("bookmarkname", o.getBookmarkName());
			bean.setString("bookmarktext", o.getBookmarkText());
			bean.setString("bookmarkdesc", o.getBookmarkDesc());
			bean.setString("action", "");
			bean.setString("tableType", "bookmark");

			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * Creates or updates a bookmark from form fields. An empty BookMarkId gets a new random UUID,
	 * so the proxy receives either a new key or the posted one.
	 */
	public ActionForward saveBookmark(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			String id = request.getParameter("BookMarkId");
			String bookmarkName = request.getParameter("BookMarkName");
			String bookmarkText = request.getParameter("BookMarkText");
			String bookmarkDesc = request.getParameter("BookMarkDesc");
			String moduleId = request.getParameter("moduleId");

			WebOfficeProxy proxy = new WebOfficeProxy();
			
			WofBookmarks bookmarks = new WofBookmarks();
			bookmarks.setBookmarkName(bookmarkName);
			bookmarks.setBookmarkText(bookmarkText);
			bookmarks.setBookmarkDesc(bookmarkDesc);
			bookmarks.setModuleId(moduleId);
			
			// A missing BookMarkId parameter makes this comparison throw, and the catch below only
			// logs it before the forward.
			if(id.equals("")) {
				bookmarks.setBookmarkId(UUID.randomUUID().toString());
			} else {
				bookmarks.setBookmarkId(id);
			}
			
		
			proxy.saveBookMarks(bookmarks);
			request.setAttribute("moduleType", moduleId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Forwards to the bookmark list whether or not the save worked. The moduleType attribute
		// is set only on success.
		return mapping.findForward("toBookmarkList");
	}

	/**
	 * Deletes a bookmark by RecordID and answers with a success or failure marker.
	 */
	public ActionForward deleteBookmark(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			String mRecordID = request.getParameter("RecordID");
			WebOfficeProxy proxy = new WebOfficeProxy();

			proxy.deleteBookmark(mRecordID);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Prepares the signature edit view with the signature found by trimmed RecordID, passing the
	 * raw RecordID parameter along.
	 */
	public ActionForward toSignatureEdit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String recordId = StringUtils.trimToEmpty(request
				.getParameter("RecordID"));
		WebOfficeProxy pOfficeProxy = new WebOfficeProxy();
		WofSignature obj = null;

		try {
			obj = pOfficeProxy.getSignature(recordId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("signature", obj);
		request.setAttribute("RecordID", request.getParameter("RecordID"));
		request.setAttribute("moduleType", StringUtils.trimToEmpty(request
				.getParameter("moduleType")));
		return mapping.findForward("toSignatureEdit");
	}

	/**
	 * Same moduleType fallback as the other list views, fed by the attribute saveSignature sets.
	 */
	public ActionForward toSignatureList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String moduleType = StringUtils.trimToEmpty(request
				.getParameter("moduleType"));
		if (moduleType.equals(""))
			moduleType = StringUtils.trimToEmpty((String) request
					.getAttribute("moduleType"));
		request.setAttribute("moduleType", moduleType);
		return mapping.findForward("toSignatureList");
	}

	/**
	 * Signature counterpart of getTemplateList with the same paging logic. The default sort is
	 * markName descending.
	 */
	public ActionForward getSignatureList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		String page = request.getParameter("page") == null ? "1" : request
				.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		String fname = request.getParameter("fname");
		String moduleType = request.getParameter("moduleType");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fname", fname);
		params.put("moduleType", moduleType);

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("markName");
			sort.setSortType("desc");
		}

		int count = 0;
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		Map map = new HashMap();

		WebOfficeProxy proxy = new WebOfficeProxy();
		List<Bean> beanList = null;

		HttpSession session = request.getSession();
		String user = E3Server.getInstance().getSessionManager().getSession(
				session).getUserId();

		try {
			List<WofSignature> list = proxy.getSignatureList(startRow, sort.getSortName(),
					sort.getSortType(), params);
			
			beanList = createSetResultForSignature(list);
			count = proxy.getSignatureListCount(startRow, sort.getSortName(),
					sort.getSortType(), params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);
		TableValue table = new TableValue();
		table.setDatasetName("beanList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(beanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);
		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);
		return null;
	}

	/**
	 * Maps each signature to a Bean with id, mark name, mark type and owner. The image body is
	 * left out, and tableType is always "signature".
	 */
	private List<Bean> createSetResultForSignature(List<WofSignature> list)
			throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		String[] fields = { "signatureid", "markname", "marktype",
				"username", "action", "tableType" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(fields);

		for (WofSignature o : list) {
			Bean bean = beanWrapper.getBean("documentsend");

			
			bean.setString("signatureid", o.getSignatureId());
			bean.setString("markname", o.getMarkName());
			bean.setString("marktype", o.getMarkType());
			bean.setString("username", o.getUsername());
			
			bean.setString("action", "");
			bean.setString("tableType", "signature");

			SetList.add(bean);
		}
		return SetList;
	}

	/**
	 * Serves a signature image: the stored bytes are decoded into a BufferedImage and encoded
	 * again in the format named by the mark type, not copied as raw bytes.
	 */
	public ActionForward viewSignatureImg(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String signatureId = StringUtils.trimToEmpty(request
				.getParameter("Signature"));
		
		try {
			
			WebOfficeProxy proxy = new WebOfficeProxy();
			
			WofSignature obj = new WofSignature();
			obj = proxy.getSignature(signatureId);
			
			InputStream buffin = new ByteArrayInputStream(obj.getMarkBody());
			
			// The stored type is a file extension with its dot, so ".png" becomes "png". That
			// value serves both as the MIME subtype "image/png" and as the ImageIO format name.
			String str = obj.getMarkType().replace(".", "");
			
			BufferedImage img = ImageIO.read(buffin);

			// The no-cache headers and past expiry make the browser fetch the image again after a
			// signature is replaced.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);

			response.setContentType("image/" + str);
			ServletOutputStream sos = response.getOutputStream();
			ImageIO.write(img, str, sos);
			sos.close();
		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Creates or updates a signature from a multipart form read through iFileUpLoad2000. The image
	 * part "MarkFile" is optional, so an edit can change only the text fields.
	 */
	public ActionForward saveSignature(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		String signatureId = StringUtils.trimToEmpty(request.getParameter("SignatureId"));
		String moduleId = StringUtils.trimToEmpty(request.getParameter("moduleId"));

		String mUserName = "";
		String mPassword = "";
		String mMarkName = "";
		String mMarkType = "";
		String mMarkPath = "";
		int mMarkSize = 0;
		byte[] mMarkBody = (byte[]) null;
		try {
			iFileUpLoad2000 FileObj = new iFileUpLoad2000(request);
			mUserName = FileObj.Request("UserName");
			mPassword = FileObj.Request("Password");
			mMarkName = FileObj.Request("MarkName");
			// moduleId and signatureId were first read with request.getParameter. Here they are
			// overwritten with the multipart fields, which are the ones that carry the posted
			// values.
			moduleId =FileObj.Request("moduleId");
			signatureId = FileObj.Request("SignatureId");
			
			// With no file name the size is set to 0 and no type or body is read. The mark size is
			// still written below, so an edit without a new image stores size 0 and keeps the old
			// body.
			if (FileObj.FileName("MarkFile").equalsIgnoreCase(""))
				mMarkSize = 0;
			else {
				mMarkSize = FileObj.FileSize("MarkFile");
				// The extension goes through its gb2312 bytes and back into a String with the
				// platform default charset.
				mMarkType = new String(FileObj.ExtName("MarkFile").getBytes(
						"gb2312"));
				mMarkBody = FileObj.FileBody("MarkFile");
			}

			WebOfficeProxy proxy = new WebOfficeProxy();
			// The lookup runs before an empty id is replaced, so a blank SignatureId finds nothing
			// and starts a new signature, which then gets a random UUID.
			WofSignature obj = proxy.getSignature(signatureId);
			if(obj == null)
				obj = new WofSignature();
			
			if (signatureId.equals("")) {
				signatureId = UUID.randomUUID().toString();
			}
			
			obj.setSignatureId(signatureId);
			// Type and body change only when a new image was uploaded, so an existing image
			// survives a text-only edit.
			if (mMarkBody != null) {
				obj.setMarkType(mMarkType);
				obj.setMarkBody(mMarkBody);
			}
			obj.setMarkName(mMarkName);
			// The mark path stays empty because the image is stored in the record, not at a file
			// path.
			obj.setMarkPath(mMarkPath);
			obj.setMarkSize(mMarkSize);
			obj.setModuleId(moduleId);
			obj.setPassword(mPassword);
			obj.setUsername(mUserName);

			proxy.saveSignature(obj);
			
			request.setAttribute("moduleType", moduleId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Forwards to the signature list even after a failure. The error is only logged.
		return mapping.findForward("toSignatureList");
	}

	/**
	 * Deletes a signature by RecordID and answers with a success or failure marker.
	 */
	public ActionForward deleteSignature(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String mRecordID = request.getParameter("RecordID");
			WebOfficeProxy proxy = new WebOfficeProxy();

			proxy.deleteSignature(mRecordID);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

}
