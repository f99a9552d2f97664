/*
 * Serves the outgoing-document screens as one Struts dispatch action. The "to…" methods put search
 * fields and lookup lists into request attributes and forward to a named page. The "get…List"
 * methods answer with a paged JSON table instead. Each list method reads paging and sort
 * parameters, asks DocumentSendProxy for one page of rows and a total count, turns the rows into
 * Beans through createSetResult, and writes a JsonResult. saveDocumentSend and flowDocumentSend
 * persist the document, refresh the search index through addToSearch or updateToSearch, and
 * snapshot the WebOffice file through saveVersionFile, in that order. The class keeps no state of
 * its own, so each request builds its proxies afresh.
 */
package com.e3.model.document;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.weboffice.WebOfficeProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;
import com.e3.orm.e3.DocumentTransact;
import com.e3.orm.e3.DocumentType;
import com.e3.orm.e3.WofDocumentFile;
import com.e3.orm.e3.WofVersionFile;
import com.e3.orm.e3.WofVersionRelevance;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 *<p>Description 公文发文的Action</p>
 */
public class DocumentSendAction extends DispatchAction{
	/**
	 * 进入公文的首页
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward 到的路径
	 */
	public ActionForward toDocument(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		String returnUrl = "toDocument";
		return mapping.findForward(returnUrl);
	}
	/**
	 * 进入发文的初拟列表页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward 到的路径
	 */
	public ActionForward toDocumentInitList(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		//公文的初拟界面
		String returnUrl = "toDocumentInitList";
		//从首页或者从其他页面跳转过来的，如果是从首页过来的，==null则不使用查询语句，
		//如果是其他页面过来的，则执行对应的查询语句
		String fromType = request.getParameter("fromType");
		//公文中的名称
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		//公文中的类型
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		// Both values are echoed back trimmed, so the page can refill its search box; trimToEmpty
		// turns a missing parameter into "".
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		//给相应的数值为指定的值
		if(fromType == null){
			//0表示从首页跳转过来的
			fromType = "0";
		}
		// The page passes fromType back to getDocumentInitList, where 0 selects the draft list and
		// any other number selects the history list.
		request.setAttribute("fromType", fromType);
		//查询出所有的可用的公文类型
		List<DocumentType> list = null;
		// A failed type lookup is swallowed, so typeList is set to null and the page has to cope
		// with having no type options.
		try {
			//实例化代理类，接受返回数据
			DocumentTypeProxy proxy = new DocumentTypeProxy();
			list = proxy.getDocumentTypeListAllEnabled();
		} catch (Exception e) {
			//查询失败时类型列表为空
		}
		//向前台页面记录查询出来的list数据集
		request.setAttribute("typeList", list);
		//跳转的页面
		return mapping.findForward(returnUrl);
	}
	/******************************************************
	 * 实现首页的的初的拟列表分页查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 ******************************************************/
	public ActionForward getDocumentInitList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){

		// Defaults to 10 rows per page. Integer.parseInt sits outside any try block, so
		// non-numeric text throws NumberFormatException out of the action.
		String rowCount = request.getParameter("rowCount")==null?"10":request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		//当前页
		String page = request.getParameter("page")==null?"1":request.getParameter("page");
		//排序的字段
		String sortName = request.getParameter("sortName");
		//asc , desc
		String sortType = request.getParameter("sortType");
		//查询参数
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);

		// Example: fromType=1 gives initType 1 and the label "拟稿历史列表"; an absent fromType gives 0
		// and "拟稿列表". The same initType is also passed to both proxy queries.
		int initType = request.getParameter("fromType") == null ? 0 : Integer.parseInt(request.getParameter("fromType"));
		String statusView = initType == 0 ? "拟稿列表" : "拟稿历史列表";

		//排序
		Sort sort = new Sort(request);
		// The client's sort is used only when both the field and the direction are non-blank;
		// otherwise the order is newest buildDate first.
		if(StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		}
		int count = 0;
		int startRow = 0;
		//page 第几页
		if(StringUtils.isNotBlank(page)){
			// Converts the 1-based page number into a row offset. Example: page=3 with rowCount=10
			// gives startRow 20. A blank page parameter keeps offset 0.
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}

		DocumentSendProxy proxy = new DocumentSendProxy();		
		List<DocumentSend> documentTypeBases;
		List<Bean> documentTypeBeanList = null;

		String userId = RequestUtil.getUserId(request);
		try {
			// Fetches the page of rows first and the total count second. Both calls get the same
			// arguments, so the filters and the user stay in step.
			documentTypeBases = proxy.getInitorList(startRow, sort.getSortName(), sort.getSortType(), userId,initType, params);
			// If the row query, the bean mapping or the count fails, the client gets the failure
			// marker and no forward happens.
			documentTypeBeanList = createSetResult(documentTypeBases,statusView);
			count = proxy.getInitorListCount(startRow, sort.getSortName(), sort.getSortType(), userId,initType,params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		// Next and previous page indexes come from this PaginationInfo and are copied into the
		// form values below, so the client does not compute them itself.
		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer.parseInt(rowCount), page);

		TableValue table = new TableValue();
		// All three list endpoints use the same dataset name, so one client-side table binding can
		// show any of them.
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			// A serialization error is reported the same way as a query error: failure marker,
			// null forward.
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// The response has already been written, so null is returned to stop Struts from
		// forwarding as well.
		ResponseUtil.write(response, data);
		return null;
	}
	/**
	 * Maps each DocumentSend to a twelve-column Bean. It first builds a type-id to type-name map
	 * from getDocumentTypeListAll, not the enabled-only list, so rows whose type was later
	 * disabled still show a name. The map is built once per call, not once per row.
	 */
	private List<Bean> createSetResult(List<DocumentSend> typeBaseList,String statusView) throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		DocumentTypeProxy docTypeProxy = new DocumentTypeProxy();
		List<DocumentType> typeList = docTypeProxy.getDocumentTypeListAll();
		Map<String,String> map = new HashMap<String,String>();
		if(typeList != null){
			for(DocumentType dt : typeList){
				map.put(dt.getFid(), dt.getFname());
			}
		}
		// These column names must match the setString keys below and the table columns on the
		// page; the bean type is "documentsend".
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(
				new String[] {"fid","fname","fno","hasaccessory","ftype","builder","builddate","currentstatus","archive","status","listview","action"});
		//格式化时间，在输出Html上显示时去掉秒和毫秒精度
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for(DocumentSend send : typeBaseList){
			Bean bean = beanWrapper.getBean("documentsend");
			bean.setString("fid", send.getFid());
			bean.setString("fname", send.getFname());
			// The document number is not a field of its own; it is read out of the signContent
			// HTML using the "sno" key and its "text" part.
			bean.setString("fno", DocumentUtil.getHtmlTextByKey("sno","text",send.getSignContent()));
			// An unknown or null type id finds nothing in the map, and trimToEmpty turns that null
			// into an empty cell.
			bean.setString("ftype", StringUtils.trimToEmpty(map.get(send.getFtype())));
			bean.setString("hasaccessory", String.valueOf(send.getHasAccessory()));
			// The builder's display name comes from HrCache; a user id that the cache does not
			// know gives an empty string.
			bean.setString("builder", HrCache.getInstance().getUser(send.getBuilder())==null?"":HrCache.getInstance().getUser(send.getBuilder()).getFname());
			bean.setString("builddate", send.getBuildDate() == null ? "" :df.format(send.getBuildDate()));
			// status is the readable label from DocumentUtil, and currentstatus below keeps the
			// raw number for the client.
			bean.setString("status", DocumentUtil.getSendStatusView(send.getCurrentStatus()));
			bean.setString("listview", statusView);
			// A null archive flag is shown as "false", so the column only ever holds "true" or
			// "false".
			bean.setString("archive", send.getArchive()==null?"false": send.getArchive()+"");
			bean.setString("currentstatus", send.getCurrentStatus()+"");
			// action carries the same fid as the fid column, for the row's action links.
			bean.setString("action", send.getFid()+"");
			SetList.add(bean);
		}
		return SetList;
	}
	/**
	 * 保存发文,实现新建和编辑
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return 返回null值
	 */
	public ActionForward saveDocumentSend(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		//接受页面传过来的参数
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		String signContent = request.getParameter("signContent");
		String hasAccessory = request.getParameter("hasAccessory");
		String content = request.getParameter("content");
		String content1 = request.getParameter("content1");
		String contentType = request.getParameter("contentType");
		// currentStatus is required. It is parsed before the try block, so a missing or
		// non-numeric value throws instead of giving the failure response.
		int currentStatus = Integer.parseInt(request.getParameter("currentStatus"));
		String transactId = request.getParameter("transactId");
		//保存
		DocumentSend documentSend = new DocumentSend();
		try {
			DocumentSendProxy proxy = new DocumentSendProxy();
			boolean isNew = true;
			// Whether the call creates or edits is decided only by whether the fid already exists.
			// New drafts arrive with the random UUID issued by toInitoPage.
			DocumentSend existing = proxy.getDocumentSend(fid);
			if(existing!=null){
				isNew = false;
			}
			//从session中获得的id
			String userId = RequestUtil.getUserId(request);
			// On edit the original builder and build date are kept, so saving never changes who
			// created the draft or when.
			documentSend.setBuilder(isNew ? userId : existing.getBuilder());
			documentSend.setBuildDate(isNew ? new Date() : existing.getBuildDate());
			documentSend.setContent(content);
			documentSend.setContent1(content1);
			// A missing contentType is stored as 0.
			documentSend.setContentType(contentType==null?0:Integer.parseInt(contentType));
			documentSend.setFid(fid);
			documentSend.setFname(fname);
			documentSend.setFtype(ftype);
			// Any value other than exactly "true" clears the flag. A missing parameter throws
			// NullPointerException inside the try and yields the failure marker.
			documentSend.setHasAccessory(hasAccessory.equals("true")?true:false);
			documentSend.setIsDel(false);
			documentSend.setArchive(false);
			documentSend.setSignContent(signContent);
			documentSend.setCurrentStatus(currentStatus);
			documentSend.setArchive(false);
			proxy.saveDocumentSend(documentSend,userId);
			// The users returned by getDocumentRightUsers become the index entry's access list, so
			// search hits are limited to users with rights on the document.
			if (isNew) {
    			DocumentTransactProxy tProxy = new DocumentTransactProxy();
    			List<String> userList = tProxy.getDocumentRightUsers(fid);
    			// addToSearch and updateToSearch catch and log their own exceptions, so an
    			// indexing error never changes the success response.
    			addToSearch(documentSend, userList);
    		} else {
    			DocumentTransactProxy tProxy = new DocumentTransactProxy();
    			List<String> userList = tProxy.getDocumentRightUsers(fid);
    			if (documentSend == null) {
    				documentSend = proxy.getDocumentSend(fid);
    			}
    			updateToSearch(documentSend, userList);
    		}
			// The user's display name is recorded on the WebOffice version snapshot.
			String username = RequestUtil.getUser(request).getFname();
			//webOffice保存在wofversionfile表中
			saveVersionFile(documentSend,transactId,username);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	/**
	 * 删除发文内容
	 */
	public ActionForward deleteDocumentSend(ActionMapping mapping,ActionForm form,HttpServletRequest request,
			HttpServletResponse response){
		// Deletes the record first and then its index entry. delToSearch swallows index errors, so
		// only the delete decides success or failure.
		String fid = request.getParameter("fid");
		try {
			DocumentSendProxy proxy = new DocumentSendProxy();
			proxy.deleteDocumentSend(fid);
			delToSearch(fid);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	/**
	 * 实现了公文从每一个角色到另外一个角色进行的流转
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return a null
	 */
	public ActionForward flowDocumentSend(ActionMapping mapping,
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response){
		//接受页面传过来的参数
		String fid = request.getParameter("fid");
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		String signContent = request.getParameter("signContent");
		String hasAccessory = request.getParameter("hasAccessory");
		String content = request.getParameter("content");
		String content1 = request.getParameter("content1");
		String contentType = request.getParameter("contentType");
		String userids = request.getParameter("transactReceiver");
		String opinion = request.getParameter("opinion");
		String optype = request.getParameter("optype");
		// Without a valid targetStatus the method writes a plain message instead of the failure
		// marker and stops before touching anything.
		int targetStatus = 0;
		try {
			targetStatus = Integer.parseInt(request.getParameter("targetStatus"));	
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response,"没有指定流转状态！");
			return null;
		}
		String transactId = request.getParameter("transactId");
		Map<String,Object> transactMap = new HashMap<String, Object>();
		// transactReceiver is a comma-separated list of user ids, e.g. "u1,u2" gives two users. A
		// lone "," splits to an empty array, because Java drops trailing empty strings, so it is
		// rejected like an empty value.
		String[] users = userids == null ? new String[0] : userids.split(",");
		if((userids!= null && !"".equals(userids)) && users.length != 0){
			transactMap.put("users", users);
			// The map's "fid" is the transact record id, not the document id; the document id is
			// passed separately to the proxy.
			transactMap.put("fid", transactId);
			transactMap.put("opinion", opinion);
			transactMap.put("targetStatus", targetStatus);
			
		}else{
			ResponseUtil.write(response,"没有指定办理人！");
			return null;
		}
		//保存
		DocumentSend documentSend = null;
		try {
			DocumentSendProxy proxy = new DocumentSendProxy();
			boolean isNew = true;
			// For an existing document, missing content falls back to the stored content, so the
			// notices below still have a body.
			documentSend = proxy.getDocumentSend(fid);
			if(documentSend!=null){
				isNew = false;
				if (content == null) {
					content = documentSend.getContent();
				}
			} else {
				documentSend = new DocumentSend();				
			}
			// With optype "flowOnly" the proxy receives null instead of a document, so only the
			// workflow step moves and the stored fields are left as they are.
			if (optype != null && optype.equals("flowOnly")) {
				//如果是纯粹办理，传递null给proxy
				documentSend = null;
			} else {
				documentSend.setContent(content);
				documentSend.setContent1(content1);
				documentSend.setContentType(contentType==null?0:Integer.parseInt(contentType));
				documentSend.setFid(fid);
				documentSend.setFname(fname);
				documentSend.setFtype(ftype);
				documentSend.setHasAccessory(hasAccessory.equals("true")?true:false);
				documentSend.setIsDel(false);
				documentSend.setArchive(false);
				documentSend.setSignContent(signContent);
			}
			//从session中获得的id
			String userId = RequestUtil.getUserId(request);
			// The document, when given, and the transition travel together in one proxy call,
			// which receives both the current user and the document id.
			proxy.transactDocumentSendToTargetStatus(documentSend, transactMap, userId, fid);
			//增加公文提醒
			if (users.length > 0) { 
				// One notice is built per receiver. All of them share the title, the body and the
				// document id as relativeId, but each gets its own random fid.
				List<AttentionBase> attentions = new ArrayList<AttentionBase>();
				AttentionProxy aProxy = new AttentionProxy();
				for (int i = 0; i < users.length; i++) {
					AttentionBase attention = new AttentionBase();
					attention.setUserid(users[i]);
					attention.setContent(content.trim());
					attention.setFid(UUID.randomUUID().toString());
					// The memo is the content converted to plain text and cut to its first 200
					// characters. StringUtils.substring returns shorter text unchanged.
					attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(content), 0, 200));
					attention.setTitle("公文[发文]："+fname);
					attention.setMessagetype("30");					
					attention.setRelativeId(fid);
					attention.setSenddate(new Date());
					attention.setSenderid(userId);
					attention.setUrl("");					
					// Every notice is flagged for SMS as well.
					attention.setIsSendSms(true);
					attentions.add(attention);
				}
				// All notices are sent in one batch, after the transition has been stored.
				aProxy.sendAttention(attentions);
			}
			if (isNew) {
    			DocumentTransactProxy tProxy = new DocumentTransactProxy();
    			List<String> userList = tProxy.getDocumentRightUsers(fid);
    			addToSearch(documentSend, userList);
    		} else {
    			DocumentTransactProxy tProxy = new DocumentTransactProxy();
    			List<String> userList = tProxy.getDocumentRightUsers(fid);
    			// In the flowOnly case the document variable is null at this point, so the record
    			// is reloaded to give updateToSearch the stored fields.
    			if (documentSend == null) {
    				documentSend = proxy.getDocumentSend(fid);
    			}
    			updateToSearch(documentSend, userList);
    		}
			String username = RequestUtil.getUser(request).getFname();
			// The version snapshot is tied to the transactId the page posted, so it attaches to
			// the step just completed.
			saveVersionFile(documentSend,transactId,username);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	/**
	 * Copies the document's current WebOffice file into a new version row linked to a transact
	 * record. It does nothing unless WebOffice is enabled, content1 is non-blank, the transact
	 * exists and a file is found for content1. Each qualifying call adds another version and never
	 * replaces an earlier one.
	 */
	public void saveVersionFile (DocumentSend documentSend, String transactId, String username) throws Exception{
		WebOfficeProxy wofProxy = new WebOfficeProxy();
	    boolean webofficeAble = wofProxy.isWebofficeAble();
	    // content1 is used as the WebOffice record id; the same value is passed to getDocumentFile
	    // below and by the page loaders.
	    if(webofficeAble&&!StringUtils.trimToEmpty(documentSend.getContent1()).equals("")){
		   DocumentTransactProxy docProxy = new DocumentTransactProxy();
		   DocumentTransact transact = docProxy.getDocumentTransact(transactId);
		   if(transact!=null){
			   //保存版本		    
   		       WofDocumentFile file = wofProxy.getDocumentFile(documentSend.getContent1());
			   if(file!=null){
				   
				   //保存OfVersionFile
				   String versionId = UUID.randomUUID().toString();
				   WofVersionRelevance relevance = new WofVersionRelevance();
				   relevance.setFid(UUID.randomUUID().toString());
				   relevance.setFileId(versionId);
				   relevance.setInstanceId(transactId);
				   // The relevance is tagged with module "document" and keyed by the transact id,
				   // so versions can be listed per workflow step.
				   relevance.setModuleType("document");
				   
				   WofVersionFile versionFile = new WofVersionFile();
				   versionFile.setFileId(versionId);
				   versionFile.setDescript(file.getDescript());
				   versionFile.setFileBody(file.getFileBody());
				   versionFile.setFileDate(new Date());
				   versionFile.setFileName(file.getFileName());
				   versionFile.setFilePath(file.getFilePath());
				   versionFile.setFileSize(file.getFileSize());
				   versionFile.setFileType(file.getFileType());
				   versionFile.setModuleId(file.getModuleId());
				   versionFile.setRecordId(file.getRecordId());
				   versionFile.setUsername(username);
				   // The version file and its relevance are handed to the proxy in one call.
				   wofProxy.saveVersionRelevance(versionFile,relevance);
			   }
		   }
	   }
	}
	/**
	 * 在公文首页点击“新建”按钮时，进入这个公文的初拟页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return forward 到未保存之前
	 */
	public ActionForward toInitoPage(ActionMapping mapping, 
			ActionForm form,HttpServletRequest request,
			HttpServletResponse response){
		//到的路径
		String returnUrl = "toInitoPage";
		//传到页面随机产生的fid
		request.setAttribute("fid", UUID.randomUUID().toString());
		//从首页输入过来的公文类型和公文名称 的模糊查询
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		// The list-page search values travel with the new-draft page, presumably so it can return
		// to the filtered list.
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		
		List<DocumentType> list = null;
		// Any failure is only logged; the page still opens, with a null type list and no
		// webofficeAble attribute.
		try {
			DocumentTypeProxy docProxy = new DocumentTypeProxy();
			list = docProxy.getDocumentTypeListAllEnabled();
			WebOfficeProxy wofProxy = new WebOfficeProxy();
		    boolean webofficeAble = wofProxy.isWebofficeAble();
		    request.setAttribute("webofficeAble", webofficeAble);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);
	}
	
	
	/**
	 * 在公文首页的初拟编辑页面，点击后进入编辑页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toInitoPageEdit(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		//由首页过来的则为0，由待办列表页面过来的则为1
		String fromPage = request.getParameter("fromPage");
		// fromPage is passed through unchanged so the edit page knows where to go back to.
		request.setAttribute("fromPage", fromPage);
		//从首页输入过来的公文类型和公文名称 的模糊查询
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		
		//到的路径
		String returnUrl = "toInitoPageEdit";
		//fid
		String fid = request.getParameter("fid");
		DocumentSendProxy proxy = new DocumentSendProxy();
		DocumentSend documentSend = null;
		//获得当前的办理人id
		String userId = RequestUtil.getUserId(request);
		String _targetStatus = request.getParameter("targetStatus");
		// targetStatus is required. It is parsed outside the try, so a missing value throws before
		// any lookup.
		int targetStatus = Integer.parseInt(_targetStatus);
		request.setAttribute("targetStatus", targetStatus);
		DocumentTransact documentTransact = null;
		//公文类型
		List<DocumentType> list = null;
		//存放公文流转记录
		List<DocumentTransact> transacts = null;
		try {
			//根据id查询出公文
			documentSend = proxy.getDocumentSend(fid);
			//将对象放到request里面
			request.setAttribute("documentSend", documentSend);
			//根据当前的办理人查询出对应的公文办理数据
			DocumentTransactProxy docProxy = new DocumentTransactProxy();
			// The lookup error is swallowed on its own, so a user without a transact record still
			// gets the edit page with an empty transactId.
			try {
				documentTransact = docProxy.getDocumentTransactByDocIdAndDocTypeAndUserId(userId, fid, 0);
			} catch (Exception e) {
			}
			//将find的值set到指定的属性
			request.setAttribute("documentTransact",documentTransact);
			// The page later posts this transactId back to saveDocumentSend or flowDocumentSend,
			// where saveVersionFile uses it.
			request.setAttribute("transactId",documentTransact == null ? "" : documentTransact.getFid());
			//拿到附件信息
			Map<String,List<AccessoryBase>> onwerAccessoryMap = new HashMap<String,List<AccessoryBase>>();
			//判断如果有附件，就将对应的附件表中信息拿出
			if(documentSend.getHasAccessory()){
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(fid);
				onwerAccessoryMap.put(fid, onwerAccessoryList);
			}
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			//拿到公文的类型
			list = new DocumentTypeProxy().getDocumentTypeListAllEnabled();
			// The full transact history for the document is loaded for display on the page.
			transacts = new DocumentTransactProxy().getDocumentTransactsByDocId(fid);
		    WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			//向前台传送key “webofficeAble”，该字段判断是否开启office
			request.setAttribute("webofficeAble", webofficeAble);
			//获得record id
			String recordId = documentSend.getContent1();
			// The WebOffice file is looked up even when WebOffice is disabled, so woffile is set
			// whenever the lookup succeeds.
			WofDocumentFile doFile = wofProxy.getDocumentFile(recordId);
			request.setAttribute("woffile", doFile);
		} catch (Exception e) {
			// Type and history lists are stored after the catch, so after an early failure they
			// reach the page as null.
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		//查找出来的值，记录到指定的属性中
		request.setAttribute("typeList", list);
		request.setAttribute("transactList", transacts);
		return mapping.findForward(returnUrl);
	}
	/**
	 * 从待办页面进入，进入办文页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toTransactPage(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		//由首页过来的则为0，由待办列表页面过来的则为1
		String fromPage = request.getParameter("fromPage");
		// Same preparation as the edit page, except that the transact lookup is not wrapped on its
		// own.
		request.setAttribute("fromPage", fromPage);
		//从首页输入过来的公文类型和公文名称 的模糊查询
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		String returnUrl = "toTransactPage";
		String fid = request.getParameter("fid");
		DocumentSendProxy proxy = new DocumentSendProxy();
		DocumentSend documentSend = null;
		String userId = RequestUtil.getUserId(request);
		String _targetStatus = request.getParameter("targetStatus");
		int targetStatus = Integer.parseInt(_targetStatus);
		request.setAttribute("targetStatus", targetStatus);
		DocumentTransact documentTransact = null;
		//存放对应的公文类型
		List<DocumentType> list = null;
		//存放对应的公文流转记录
		List<DocumentTransact> transacts = null;
		try {
			//根据id查询出公文
			documentSend = proxy.getDocumentSend(fid);
			request.setAttribute("documentSend", documentSend);
			//根据当前的办理人查询出对应的公文办理数据
			DocumentTransactProxy docProxy = new DocumentTransactProxy();
			//查询出对应的文档，传入的参数有办理人ID，公文ID和公文类别
			documentTransact = docProxy.getDocumentTransactByDocIdAndDocTypeAndUserId(userId, fid, 0);
			request.setAttribute("documentTransact",documentTransact);
			String transactId = "";
			if (documentTransact != null) {
			// A user with no transact record gets an empty transactId instead of an error.
			transactId = documentTransact.getFid();
			}
			request.setAttribute("transactId",transactId);
			//存放公文的附件
			Map<String,List<AccessoryBase>> onwerAccessoryMap = new HashMap<String,List<AccessoryBase>>();
			//判断有没有对应的附件，如果有则查询出附件将其提供
			if(documentSend.getHasAccessory()){
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(fid);
				onwerAccessoryMap.put(fid, onwerAccessoryList);
			}
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			DocumentTypeProxy docTypeProxy = new DocumentTypeProxy();
			list = docTypeProxy.getDocumentTypeListAllEnabled();
			transacts = new DocumentTransactProxy().getDocumentTransactsByDocId(fid);
			//加入webOffice
		    WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);
			String recordId = documentSend.getContent1();
			WofDocumentFile doFile = wofProxy.getDocumentFile(recordId);
			request.setAttribute("woffile", doFile);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		request.setAttribute("transactList", transacts);
		return mapping.findForward(returnUrl);
	}
	/**
	 * 从已办页面过来则只读
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toShowPage(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		// Read-only view. It skips the transact lookup and simply passes the navigation flags
		// through.
		String returnUrl = "toShowPage";
		String fid = request.getParameter("fid");
		DocumentSendProxy proxy = new DocumentSendProxy();
		//从初拟列表，已拟列表，进行公文的查看
		String fromPage = request.getParameter("fromPage");
		String fromType = request.getParameter("fromType");
		request.setAttribute("fromPage", fromPage);
		request.setAttribute("fromType", fromType);
		//从首页输入过来的公文类型和公文名称 的模糊查询
		String s_ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		String s_fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		request.setAttribute("s_ftype", s_ftype);
		request.setAttribute("s_fname", s_fname);
		// isout and issearch are copied to the page unchanged; this action makes no decisions
		// based on them.
		String isout = request.getParameter("isout");
		request.setAttribute("isout", isout);
		String issearch = request.getParameter("issearch");
		request.setAttribute("issearch", issearch);
		
		
		DocumentSend documentSend = null;
		//存放对应的公文类型
		List<DocumentType> list = null;
		//存放对应的公文流转记录
		List<DocumentTransact> transacts = null;
		try {
			//根据id查询出公文
			documentSend = proxy.getDocumentSend(fid);
			request.setAttribute("documentSend", documentSend);
			//存放公文的附件
			Map<String,List<AccessoryBase>> onwerAccessoryMap = new HashMap<String,List<AccessoryBase>>();
			//判断有没有对应的附件，如果有则查询出附件将其提供
			if(documentSend.getHasAccessory()){
				UploadProxy uploadProxy = new UploadProxy();
				List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(fid);
				onwerAccessoryMap.put(fid, onwerAccessoryList);
			}
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			DocumentTypeProxy docTypeProxy = new DocumentTypeProxy();
			list = docTypeProxy.getDocumentTypeListAllEnabled();
			transacts = new DocumentTransactProxy().getDocumentTransactsByDocId(fid);
			//加入webOffice
			WebOfficeProxy wofProxy = new WebOfficeProxy();
			boolean webofficeAble = wofProxy.isWebofficeAble();
			request.setAttribute("webofficeAble", webofficeAble);
			// As in the other page loaders, content1 is treated as the WebOffice record id.
			String recordId = documentSend.getContent1();
			WofDocumentFile doFile = wofProxy.getDocumentFile(recordId);
			request.setAttribute("woffile", doFile);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		request.setAttribute("transactList", transacts);
		return mapping.findForward(returnUrl);
		
	}
	
	/**
	 * 未实现，直接返回null
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return 
	 */
	public ActionForward getInitoList(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		return null;
	}
	/**
	 * 进入核稿列表页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return forward的url
	 */
	public ActionForward toTransactList(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		//到的路径
		String returnUrl = "toTransactList";
		//从首页或者从其他页面跳转过来的，如果是从首页过来的，==null则不使用查询语句，
		//如果是其他页面过来的，则执行对应的查询语句
		String fromType = request.getParameter("fromType");
		//公文中的名称
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		//公文中的类型
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		// Same preparation as the draft list page, but a failed type lookup is logged instead of
		// silently ignored.
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		//给相应的数值为指定的值
		if(fromType == null){
			//0表示从首页跳转过来的
			fromType = "0";
		}
		request.setAttribute("fromType", fromType);
		//查询出所有的可用的公文类型
		List<DocumentType> list = null;
		try {
			DocumentTypeProxy dtproxy = new DocumentTypeProxy(); 
			list = dtproxy.getDocumentTypeListAllEnabled();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("typeList", list);
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 获得核稿列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getTransactList(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		String rowCount = request.getParameter("rowCount")==null?"10":request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		//当前页
		String page = request.getParameter("page")==null?"1":request.getParameter("page");
		//排序的字段
		String sortName = request.getParameter("sortName");
		//asc , desc
		String sortType = request.getParameter("sortType");
		//查询参数
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);
		
		// initType 0 gives "待核稿列表", any other number gives "已核稿列表". The same value also picks
		// which set of rows the proxy returns.
		int initType = request.getParameter("fromType") == null ? 0 : Integer.parseInt(request.getParameter("fromType"));
		String statusView = initType == 0 ? "待核稿列表" : "已核稿列表";
		//排序
		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		}
		int count = 0;
		int startRow = 0;
		//page 第几页
		if(StringUtils.isNotBlank(page)){
			// Same offset rule as the other list endpoints, e.g. page 2 with rowCount 15 gives
			// startRow 15.
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}

		DocumentSendProxy proxy = new DocumentSendProxy();		
		List<DocumentSend> documentTypeBases;
		List<Bean> documentTypeBeanList = null;

		String userId = RequestUtil.getUserId(request);
		try {
			// Same pipeline as getDocumentInitList; only the proxy query pair and the list label
			// differ.
			documentTypeBases = proxy.getTransactList(startRow, sort.getSortName(), sort.getSortType(), userId,initType, params);
			documentTypeBeanList = createSetResult(documentTypeBases,statusView);
			count = proxy.getTransactListCount(startRow, sort.getSortName(), sort.getSortType(), userId,initType,params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer.parseInt(rowCount), page);

		TableValue table = new TableValue();
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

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
	 * 进入发送列表页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return forward的url
	 */
	public ActionForward toSendList(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		//到的路径
		String returnUrl = "toSendList";
		//从首页或者从其他页面跳转过来的，如果是从首页过来的，==null则不使用查询语句，
		//如果是其他页面过来的，则执行对应的查询语句
		String fromType = request.getParameter("fromType");
		//公文中的名称
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		//公文中的类型
		String ftype = StringUtils.trimToEmpty(request.getParameter("ftype"));
		request.setAttribute("fname", fname);
		request.setAttribute("ftype", ftype);
		//给相应的数值为指定的值
		if(fromType == null){
			//0表示从首页跳转过来的
			fromType = "0";
		}
		request.setAttribute("fromType", fromType);
		//查询出所有的可用的公文类型
		List<DocumentType> list = null;
		// The proxy is built outside the try, but only its query inside the try is guarded; a
		// failed query leaves typeList null.
		DocumentTypeProxy dtproxy = new DocumentTypeProxy(); 
		try {
			list = dtproxy.getDocumentTypeListAllEnabled();
		} catch (Exception e) {
			//查询失败时类型列表为空
		}
		//向前台页面记录查询出来的list数据集
		request.setAttribute("typeList", list);
		//跳转的页面
		return mapping.findForward(returnUrl);
	}
	/**
	 * Answers the send lists with the same JSON shape and dataset name as the other two list
	 * endpoints.
	 */
	public ActionForward getSendList(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		String rowCount = request.getParameter("rowCount")==null?"10":request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		//当前页
		String page = request.getParameter("page")==null?"1":request.getParameter("page");
		//排序的字段
		String sortName = request.getParameter("sortName");
		//asc , desc
		String sortType = request.getParameter("sortType");
		//查询参数
		String fname = request.getParameter("fname");
		String ftype = request.getParameter("ftype");
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("fname", fname);
		params.put("ftype", ftype);
		
		int initType = request.getParameter("fromType") == null ? 0 : Integer.parseInt(request.getParameter("fromType"));
		// initType 0 gives "待发送列表", any other number gives "已发送列表".
		String statusView = initType == 0 ? "待发送列表" : "已发送列表";
		//排序
		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("buildDate");
			sort.setSortType("desc");
		}
		int count = 0;
		int startRow = 0;
		//page 第几页
		if(StringUtils.isNotBlank(page)){
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}

		DocumentSendProxy proxy = new DocumentSendProxy();		
		List<DocumentSend> documentTypeBases;
		List<Bean> documentTypeBeanList = null;

		String userId = RequestUtil.getUserId(request);
		try {
			// Uses the send-list query pair of the proxy; everything before and after is the same
			// as the other list endpoints.
			documentTypeBases = proxy.getSendList(startRow, sort.getSortName(), sort.getSortType(), userId,initType, params);
			documentTypeBeanList = createSetResult(documentTypeBases,statusView);
			count = proxy.getSendListCount(startRow, sort.getSortName(), sort.getSortType(), userId,initType,params);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer.parseInt(rowCount), page);

		TableValue table = new TableValue();
		table.setDatasetName("documentSendList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(documentTypeBeanList);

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
	 * 获得文档的接收列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toReceivePage(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response){
		// Loads the receive records produced from the sent document given by fid, and forwards to
		// the "toTransactStatusPage" mapping, not to a page named after this method.
		DocumentSendProxy endProxy = new DocumentSendProxy();
		String docId = request.getParameter("fid");
		List<DocumentReceive> documentReceives = null ;
		// A lookup failure writes the failure marker and returns null, so no page is rendered.
		try {
			documentReceives = endProxy.getDocumentReceiveBySendId(docId);
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;			
		}
		String returnUrl = "toTransactStatusPage";
		request.setAttribute("documentReceives", documentReceives);
		return mapping.findForward(returnUrl);
	}
	/**
	 * Submits a new search entry for the document. Title, author name, build date and the body
	 * formed from signContent followed by content go to SearchDocInfo with operation code 1.
	 */
	private void addToSearch(DocumentSend send, List<String> userList) {
		try {
    		//1：新增索引
    		SearchDocInfo docInfo = new SearchDocInfo("documentsend", send.getFid(), true, 
    		            1, send.getFname(), 
    		            HrCache.getInstance().getUser(send.getBuilder()).getFname(),
    		            send.getBuildDate(), send.getSignContent() + send.getContent(), userList);
    		// Registers the document fid with addAccessory before submit.
    		docInfo.addAccessory(send.getFid());
    		docInfo.submit();
		} catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return;
		}
    }
    
	/**
	 * Same as addToSearch but with operation code 2, so the entry for this fid is refreshed
	 * instead of created.
	 */
	private void updateToSearch(DocumentSend send, List<String> userList) {
		try {
    		//2：更新索引
    		SearchDocInfo docInfo = new SearchDocInfo("documentsend", send.getFid(), true, 
    		            2, send.getFname(), 
    		            HrCache.getInstance().getUser(send.getBuilder()).getFname(), 
    		            send.getBuildDate(), send.getSignContent() + send.getContent(), userList);
    		docInfo.addAccessory(send.getFid());
    		docInfo.submit();
		} catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return;
		}
    }
    /**
     * The delete request carries only the fid; title, author, date and body are null and the
     * access list is empty.
     */
    private void delToSearch(String fid) {
		try {
    		//3：删除索引
    		SearchDocInfo docInfo = new SearchDocInfo("documentsend", fid, true, 
    		            3, null, null, null, null, new ArrayList<String>());
    		docInfo.submit();
		} catch(Exception e) {
			// Errors are logged and swallowed, so a failed index delete never undoes or fails the
			// record deletion.
			log.error("删除日志索引错误。");
			e.printStackTrace(LogUtil.getErrorStream(log));
			return;
		}
    }
    /**
     * 归档
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward saveArchives(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
    	DocumentSendProxy proxy = new DocumentSendProxy();
    	String docId = request.getParameter("fid");
    	DocumentSend documentSend = null;
    	try {
    		// Only the archive flag changes; every other field is written back as loaded. An
    		// unknown fid gives null and throws, which answers with the failure marker.
    		documentSend = proxy.getDocumentSend(docId);
    		documentSend.setArchive(true);
    		proxy.updateDocumentSend(documentSend);
    		ResponseUtil.writeSuccess(response);
    	} catch (Exception e) {
    		e.printStackTrace(LogUtil.getErrorStream(log));
    		ResponseUtil.writeFailed(response);
    	}
    	
    	return null;
    }
    /**
     * 核稿时检查对应的签收状态
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward checkTransact(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) {
    	// Reports which of the chosen reviewers already handle this document. An empty response
    	// body means none do.
    	DocumentTransactProxy proxy = new DocumentTransactProxy();
    	String docId = request.getParameter("fid");
    	String userids = request.getParameter("transactReceiver");
    	String message = "";
    	// Blank or whitespace-only receivers get the fixed message and no proxy call.
    	if(userids != null && !"".equals(StringUtils.trim(userids))){
    		try {
    			String [] users = userids.split(",");
    			//2表示当前的办理人类型为核稿
    			message = proxy.getDocumentTransactsCheckMessage(docId, 0, users,2);
        		if(!"".equals(message)){
        			// The suffix is added only when the proxy returned a non-empty message, so a
        			// clean check stays an empty string.
        			message += " 正在核稿或者已经核稿！";
        		}
        		ResponseUtil.write(response,message);
    		} catch (Exception e) {
    			e.printStackTrace(LogUtil.getErrorStream(log));
    			ResponseUtil.writeFailed(response);
    		}
    		return null;
    	}else{
    		ResponseUtil.write(response,"没有指定办理人！");
    		return null;
    	}
    	
    }
}
