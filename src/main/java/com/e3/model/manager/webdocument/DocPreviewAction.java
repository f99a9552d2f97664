/*
 * Serves HTML previews of uploaded attachments. Non-HTML sources are converted once into a cached
 * file at ROOT/accessoryId/accessoryId.html, where ROOT is the "docpreivew" folder under the
 * upload directory. Every handler loads the attachment record through UploadProxy and builds the
 * source path from ServerConfig.HOMEPATH. Handlers share conversion progress through
 * Parser.parseMap, keyed by the cached HTML path, whose values are "parsing", "parseok" or
 * "faild". Readers only test for "parsing", so any other value means no conversion is in progress.
 * Handlers also overwrite the static Convertor fields for root path and size limit, which are
 * therefore shared by all requests. previewFile checks the cache, may build, and then forwards.
 * previewFileBack checks, builds and streams in one call. checkFile, createPreviewFile and
 * loadPreviewFile split the same work into status, build and fetch requests.
 */
package com.e3.model.manager.webdocument;

import com.e3.config.ServerConfig;
import com.e3.model.manager.UploadProxy;
import com.e3.model.manager.webdocument.parser.Convertor;
import com.e3.model.manager.webdocument.parser.Parser;
import com.e3.orm.e3.AccessoryBase;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * As a Struts DispatchAction, each public handler is chosen by name from the dispatch parameter in
 * the action mapping. Handlers that return null have already written the whole response
 * themselves.
 */
public  class DocPreviewAction extends DispatchAction {
	
	/**
	 * Used only to send stack traces into LogUtil's error stream from the catch blocks.
	 */
	private static final Log log = LogFactory.getLog(DocPreviewAction.class); 
	
	/*预览文件状态-创建成功*/
	public static final String DOCPREVIEW_CHECK_RESULT_SUCCESS = "success";
	/*预览文件状态-创建失败*/
	public static final String DOCPREVIEW_CHECK_RESULT_FAILED = "failed";
	/*预览文件状态-正在创建*/
	public static final String DOCPREVIEW_CHECK_RESULT_CREATING = "creating";
	/*预览文件状态-源文件不存在*/
	public static final String DOCPREVIEW_CHECK_RESULT_FILENOTFOUND = "notFound";

	/**
	 * checkFile(String) decides whether a build is needed, and any build runs synchronously on
	 * this request thread before the forward. Both checks and forward happen here, so the view
	 * always receives the same accessoryId that was checked.
	 */
	public ActionForward previewFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		String accessoryId = request.getParameter("accessoryId");
		String url = "webdocpreview"; 
		
		int hasFile = checkFile(accessoryId);
		
		// Only codes -2 and -3 start a build. For example, -2 (preview missing or empty) triggers
		// buildFile, -1 (source gone) does not, and 0 or 1 forward at once.
		if(hasFile < 0 && hasFile!=-1){
			buildFile(accessoryId);
		}
		 
		request.setAttribute("accessoryId", accessoryId);   
        return mapping.findForward(url);
		
	}
	
	/**
	 * Streams the preview in one request, converting first when no cached HTML exists. If another
	 * request is already converting, it answers with the "please retry later" page instead.
	 */
	@SuppressWarnings("static-access")
	public ActionForward previewFileBack(ActionMapping mapping, ActionForm form,
			                             HttpServletRequest request, HttpServletResponse response) {
		
		String accessoryId = request.getParameter("accessoryId");     		
		// failedHtml asks the user to download the file instead. processingHtml says the preview
		// is still being created and asks the user to reopen it later. Both are written as the
		// whole response body.
		String failedHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
				            "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
				            "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
				            "预览文档出现异常，请尝试下载查看！" +
				            "</div></body></html>";
		String processingHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
				                "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
				                "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
				                "预览文档正在创建处理中，请稍后重新打开预览！" +
				                "</div></body></html>";
		
		File htmlFile = null;
		String htmlFileName = null;
		try{  		 
			// Clears any buffered headers and body so that only the page or file written below
			// reaches the client.
			response.reset();
			AccessoryBase accessory;  		
    		UploadProxy uploadProxy = new UploadProxy();
    		accessory = uploadProxy.getAccessoryById(accessoryId);
    		String destFileName = accessory.getLogicName();
    		String sourceFilePathName = accessory.getFilePath();
    		sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
    		
    		// The match is exact and case-sensitive, so an attachment whose suffix is ".HTML"
    		// takes the conversion path.
    		if(!accessory.getSuffix().equals(".html")){
    		
	    		// These statics are reassigned on every call and are read by Convertor, so they
	    		// act as global settings for concurrent requests.
	    		Convertor.WEB_PREIVIEW_FILE_SIZE = 5*1024*1024;//5MB
	    		Convertor.WEB_PREIVIEW_ROOT_PATH = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
	    				                           + File.separator + "docpreivew" + File.separator;
	    		String htmlFilePath = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId;
	    		// For example, accessoryId "42" gives ROOT + "42" + separator + "42.html". This
	    		// full string is also the parseMap key.
	    		htmlFileName = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId + File.separator + accessoryId + ".html";
	    		boolean parsing;
	    		// The read and the "parsing" claim happen under the map's lock, so among
	    		// concurrent callers for a missing preview only the first one to lock claims the
	    		// build. Later callers see "parsing" and get the processing page.
	    		synchronized (Parser.parseMap) {
	    			parsing = Parser.parseMap.get(htmlFileName) != null && Parser.parseMap.get(htmlFileName).equals("parsing");
	    			if (!parsing && !new File(htmlFileName).exists()) {
	    				Parser.parseMap.put(htmlFileName, "parsing");
	    			}
	    		}
	    		// There are three outcomes. If another request holds "parsing", the processing
	    		// page is returned. If the cached HTML exists, it is streamed. Otherwise the
	    		// method falls through to build the preview.
	    		if (!parsing){
	    			htmlFile = new File(htmlFileName);
	    			if(htmlFile.exists()){	    				
	    				ResponseUtil.previewFile(response, htmlFile, destFileName);
	    				response.flushBuffer();
	    				htmlFile = null;
	        			return null;
	    			}
	    		}else{
	    			ResponseUtil.write(response,processingHtml);
        			htmlFile = null;
        			return null;
	    		}
	    		// mkdir creates only the last path element, so the upload directory under HOMEPATH
	    		// must already exist. Both results are ignored, and a failure would surface later
	    		// during conversion.
	    		File dir = new File(Convertor.WEB_PREIVIEW_ROOT_PATH);
		    	if(!dir.exists()){
		    		dir.mkdir();
		    	}
		    	File fileDir = new File(htmlFilePath);
		    	if(!fileDir.exists()){
		    		fileDir.mkdir();
		    	}	    	
		    	File file = new File(sourceFilePathName);
		    	// If the source is missing, the status becomes "faild" and the failure page is
		    	// sent, so checkers stop reporting this preview as being created.
		    	if(file.exists()){
		    		Convertor convertor = new Convertor();
		    		Parser.parseMap.put(htmlFileName, "parsing");
		    		// The converter returns a map whose "result" entry is a Boolean success flag
		    		// and whose "path" entry is the HTML file it produced. The streamed file is
		    		// whatever "path" names, not necessarily htmlFileName.
		    		Map<String,Object> map =  convertor.getHtmlPath(file, htmlFile, destFileName);
		    		// The status becomes "parseok" even when the conversion reports failure. It
		    		// only marks that this request's conversion has ended.
		    		Parser.parseMap.put(htmlFileName, "parseok");
		    		// If "result" is absent, unboxing the null throws a NullPointerException,
		    		// which lands in the catch block and sends the failure page.
		    		if((Boolean) map.get("result") == true){
		    			String path = (String) map.get("path");
		    			htmlFile = null;
		    			htmlFile = new File(path);		    			
		    			if (!htmlFile.exists()){
		    				ResponseUtil.write(response,failedHtml);
		        			htmlFile = null;
		        			return null;
		    			}
		    			ResponseUtil.previewFile(response, htmlFile, destFileName);
		    			response.flushBuffer();
		    			htmlFile = null;
		    			return null;
		    		}else{
		    			ResponseUtil.write(response,failedHtml);
			    		htmlFile = null;
    					return null;	
		    			
		    		}
		    	}else{
		    		Parser.parseMap.put(htmlFileName, "faild");
		    		ResponseUtil.write(response,failedHtml);
		    		htmlFile = null;
    				return null;
		    	}
    		}else{
    			// HTML attachments are streamed straight from their stored location, and the
    			// preview folder is never touched.
    			ResponseUtil.previewFile(response, new File(sourceFilePathName), destFileName);
    		}
        }catch (Exception e) {
        	// htmlFileName is still null if the failure happened before the cache path was built,
        	// for example during the attachment lookup.
        	Parser.parseMap.put(htmlFileName, "faild");
			ResponseUtil.write(response,failedHtml);
        	e.printStackTrace();
    		// The trace goes both to standard error and to the error log.
    		e.printStackTrace(LogUtil.getErrorStream(this.log));//将错误记录到日志中
        	htmlFile = null;
        	return null;
        } finally{
        	 htmlFile = null;
        }
        
        return null;
	}
	
	
	/**
	 * 检查预览文件状态,并返回状态说明
	 */
	@SuppressWarnings("static-access")
	public ActionForward checkFile(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) {
		
		// Writes exactly one status string as a plain-text body: success, failed, creating or
		// notFound. HTML attachments report success without the preview folder being inspected.
		String accessoryId = request.getParameter("accessoryId");		
		File htmlFile = null;	
		String htmlFileName = null;	
		String resultMessage = ""; 
		try {  
			response.reset();
			AccessoryBase accessory;
    		UploadProxy uploadProxy = new UploadProxy();
    		accessory = uploadProxy.getAccessoryById(accessoryId);

    		String sourceFilePathName = accessory.getFilePath();
    		sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
    		
    		if(!accessory.getSuffix().equals(".html")){
	        	
	    		// Only the root path is reset here, because this method never converts anything.
	    		Convertor.WEB_PREIVIEW_ROOT_PATH = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
	    				                     + File.separator + "docpreivew" + File.separator;
	    		String htmlFilePath = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId;
	    		htmlFileName = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId + File.separator + accessoryId + ".html";
	    		
	    		File file = new File(sourceFilePathName);
	    		
	    		if(file.exists()){  
	    			// The map is read without its lock, so a conversion claimed after this read
	    			// shows up only on the next poll.
	    			if (Parser.parseMap.get(htmlFileName) == null || !Parser.parseMap.get(htmlFileName).equals("parsing")){
		    			htmlFile = new File(htmlFileName);
		    			 
		    			// A preview that exists but is empty counts as failed, the same as a
		    			// missing one. The failure is written and the method returns early,
		    			// skipping the common write below.
		    			if(!htmlFile.exists() || new Convertor().getFileSizes(htmlFile) == 0){
		    				resultMessage = DOCPREVIEW_CHECK_RESULT_FAILED;  
		    				ResponseUtil.write(response, resultMessage);
		    				htmlFile = null;
				        	return null;
		    			}
		    			
		    			resultMessage = DOCPREVIEW_CHECK_RESULT_SUCCESS;
	    			}else{
	    				resultMessage = DOCPREVIEW_CHECK_RESULT_CREATING;
	    			} 
	    		}else{
	    			// Source existence is tested before the parse state, so a deleted source
	    			// reports notFound even while a conversion is marked as running.
	    			resultMessage = DOCPREVIEW_CHECK_RESULT_FILENOTFOUND;
	    		} 
	    	}else{
	    		resultMessage = DOCPREVIEW_CHECK_RESULT_SUCCESS;  
	    	}
			
			ResponseUtil.write(response, resultMessage);
    		
		}catch (Exception e) {
        	Parser.parseMap.put(htmlFileName, "faild");
        	// This literal equals DOCPREVIEW_CHECK_RESULT_FAILED, so a client polling this handler
        	// sees the same value for errors and for failed builds.
        	ResponseUtil.write(response, "failed");
        	e.printStackTrace();
    		e.printStackTrace(LogUtil.getErrorStream(this.log));//将错误记录到日志中
        	htmlFile = null;
        	return null;
        } finally{
        	
        	htmlFile = null;
        	       	
        }	
		return null;
	}
	
	/**
	 * 动态分解创建预览文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward createPreviewFile(ActionMapping mapping, ActionForm form,
                HttpServletRequest request, HttpServletResponse response){
		
		// Converts the attachment synchronously and answers with a status string rather than an
		// HTML page. It is meant to pair with checkFile polling and a later loadPreviewFile call.
		String accessoryId = request.getParameter("accessoryId");     		
		String failedHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
				            "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
				            "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
				            "预览文档出现异常，请尝试下载查看！" +
				            "</div></body></html>";
		String processingHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
				                "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
				                "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
				                "预览文档正在创建处理中，请稍后重新打开预览！" +
				                "</div></body></html>";
		
		
		File htmlFile = null;
		File file = null;	
		String htmlFileName = null;
		String msg="";
		try{  		 
			response.reset();
			AccessoryBase accessory;  		
    		UploadProxy uploadProxy = new UploadProxy();
    		accessory = uploadProxy.getAccessoryById(accessoryId);
    		String destFileName = accessory.getLogicName();
    		String sourceFilePathName = accessory.getFilePath();
    		sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
    		
    		if(!accessory.getSuffix().equals(".html")){
    		
	    		Convertor.WEB_PREIVIEW_FILE_SIZE = 5*1024*1024;//5MB
	    		Convertor.WEB_PREIVIEW_ROOT_PATH = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
	    				                           + File.separator + "docpreivew" + File.separator;
	    		String htmlFilePath = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId;
	    		htmlFileName = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId + File.separator + accessoryId + ".html";
	    		// An existing preview is reported as success without being rebuilt, even if it is
	    		// empty. Only checkFile looks at the file size.
	    		htmlFile = new File(htmlFileName);
	    		if(!htmlFile.exists()){
	    			File dir = new File(Convertor.WEB_PREIVIEW_ROOT_PATH);
		    		if(!dir.exists()){
		    			dir.mkdir();
		    		}
		    		File fileDir = new File(htmlFilePath);
		    		if(!fileDir.exists()){
		    			fileDir.mkdir();
		    		}	    	
		    		file = new File(sourceFilePathName);
		    		if(!file.exists()){
		    			ResponseUtil.write(response,DOCPREVIEW_CHECK_RESULT_FILENOTFOUND);
		    		}else{
		    			Convertor convertor = new Convertor();
		    			// Setting "parsing" before the conversion lets checkFile report creating
		    			// to other requests while this call blocks inside getHtmlPath.
		    			Parser.parseMap.put(htmlFileName, "parsing");
		    			Map<String,Object> map =  convertor.getHtmlPath(file, htmlFile, destFileName);
		    			Parser.parseMap.put(htmlFileName, "parseok");
		    			// After any completed conversion the status is "parseok", so the success
		    			// or failure reported to the client comes only from the converter's
		    			// "result" flag.
		    			if((Boolean) map.get("result") == true){
		    				ResponseUtil.write(response,"success");
		    			}else{
		    				ResponseUtil.write(response,"failed");
			    		}
		    		}
	    		}else{
	    			ResponseUtil.write(response,"success");
	    		}
    		}else{
    			// HTML attachments get the file itself, not a status string, so a caller expecting
    			// "success" must handle this case.
    			ResponseUtil.previewFile(response, new File(sourceFilePathName), destFileName);
    		}
    		
        }catch (Exception e) {
        	Parser.parseMap.put(htmlFileName, "faild");
        	ResponseUtil.write(response,"failed");
        	e.printStackTrace();
    		e.printStackTrace(LogUtil.getErrorStream(this.log));//将错误记录到日志中
        	file = null;
        	htmlFile = null;
        	return null;
        } finally{
        	 file = null;
        	 htmlFile = null;
        }
		
		return null;
	}
	
	/**
	 * 加载预览文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	
	public ActionForward loadPreviewFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		// Serves only a preview that an earlier build has already produced, and never converts. A
		// zero-size result from getFileSizes sends the failure page instead of the file.
		String accessoryId = request.getParameter("accessoryId");     		
		String failedHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
				            "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
				            "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
				            "预览文档出现异常，请尝试下载查看！" +
				            "</div></body></html>";
		
		File htmlFile = null;
		String htmlFileName = null;
		try{  		 
			response.reset();
			AccessoryBase accessory;  		
    		UploadProxy uploadProxy = new UploadProxy();
    		accessory = uploadProxy.getAccessoryById(accessoryId);
    		String destFileName = accessory.getLogicName();
    		String sourceFilePathName = accessory.getFilePath();
    		sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
    		if(!accessory.getSuffix().equals(".html")){
    		
	    		Convertor.WEB_PREIVIEW_FILE_SIZE = 5*1024*1024;//5MB
	    		Convertor.WEB_PREIVIEW_ROOT_PATH = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
	    				                           + File.separator + "docpreivew" + File.separator;
	    		String htmlFilePath = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId;
	    		htmlFileName = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId + File.separator + accessoryId + ".html";
	    		htmlFile = new File(htmlFileName);
	    		
	    		if(Convertor.getFileSizes(htmlFile) != 0){
	    			ResponseUtil.previewFile(response, htmlFile, destFileName);
	    		}else{
	    			ResponseUtil.write(response,failedHtml);
	    		}
	    		// The body has already been written by this point, so only the flush that follows
	    		// affects what the client receives.
	    		response.setCharacterEncoding("utf-8");
	    		response.flushBuffer();
	    		htmlFile = null;
	    		return null;
    		}else{
    			ResponseUtil.previewFile(response, new File(sourceFilePathName), destFileName);
    			response.flushBuffer();
    		}
    		
        }catch (Exception e) {
        	// Unlike the other handlers, this one can overwrite a stored status with "faild" even
        	// though it never started a conversion.
        	Parser.parseMap.put(htmlFileName, "faild");
        	ResponseUtil.write(response,failedHtml);
        	e.printStackTrace();
    		e.printStackTrace(LogUtil.getErrorStream(this.log));//将错误记录到日志中
        	htmlFile = null;
        	return null;
        } finally{
        	 htmlFile = null;
        }
		
		return null;
	}
	
	
	/**
	 * 
	 * 动态分析预览文件是否存在. 0: 文件存在     1：文件正在分析创建中 -1:源文件辈删除或丢失  -2：源文件解析创建出现故障  -3：源文件已删除或受损
	 */
	@SuppressWarnings("static-access")
	public int checkFile(String accessoryId){
		
		File htmlFile = null;	
		String htmlFileName = null;	
		// Return codes: 0 means ready, 1 means a conversion is in progress, -1 means the source is
		// missing, -2 means the preview is missing or empty, and -3 is the starting value. -3 is
		// returned only when an exception occurs before any branch assigns a code. For example, if
		// the lookup yields null, the first dereference throws.
		int resultMessage = -3;
		try {  
			AccessoryBase accessory;
    		UploadProxy uploadProxy = new UploadProxy();
    		accessory = uploadProxy.getAccessoryById(accessoryId);

    		String sourceFilePathName = accessory.getFilePath();
    		sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
    		
    		if(accessory.getSuffix().equals(".html")){
    			resultMessage = 0;  
    		}
    		// For HTML attachments the 0 set above is replaced by whichever branch below runs,
    		// because all three branches assign a code.
    		Convertor.WEB_PREIVIEW_ROOT_PATH = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
                                           + File.separator + "docpreivew" + File.separator;
    		htmlFileName = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId + File.separator + accessoryId + ".html";
    		
    		File file = new File(sourceFilePathName);
    		
    		// The checks run in order: source present, then parse state, then preview file. For
    		// example, an existing source with the map holding "parsing" gives 1 without the
    		// preview file being looked at.
    		if(!file.exists()){  
    			resultMessage = -1;  
    		}else if (Parser.parseMap.get(htmlFileName) != null && Parser.parseMap.get(htmlFileName).equals("parsing")){
    			resultMessage = 1;
    		}else{
    			htmlFile = new File(htmlFileName);
    			 
    			// Existence is tested first, so getFileSizes runs only on a file that is present.
    			if(!htmlFile.exists() || new Convertor().getFileSizes(htmlFile) == 0){
    				resultMessage = -2;  
    			}else{  			
    				resultMessage = 0;
    			} 
    		}
    		
        }catch (Exception e) {
        	// The status is set to "faild" so that a stale "parsing" entry for this preview does
        	// not make later checks report 1 forever.
        	Parser.parseMap.put(htmlFileName, "faild");
        	e.printStackTrace();
    		e.printStackTrace(LogUtil.getErrorStream(this.log));//将错误记录到日志中
        	htmlFile = null;
        	return resultMessage;
        } finally{
        	
        	htmlFile = null;    
        }
		return resultMessage;
	}
	
	/**
	 * 动态分解创建预览文件
	 * @param accessoryId
	 */
	
	public void buildFile(String accessoryId){
		
		// Builds the cached preview without touching any response, so it can run inside another
		// handler such as previewFile. Every outcome returns silently, and errors are visible only
		// in the log and in parseMap.
		String failedHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
	            "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
	            "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
	            "预览文档出现异常，请尝试下载查看！" +
	            "</div></body></html>";
		String processingHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
		                "<html><head><title>预览提示</title><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /></head><body>" +
		                "<div style=\"background: rgb(255, 255, 255); margin: 20px auto; padding: 20px 10px; width: 650px; text-align: center; -ms-word-wrap: break-word;\">" +
		                "预览文档正在创建处理中，请稍后重新打开预览！" +
		                "</div></body></html>";
		
		
		File htmlFile = null;
		File file = null;	
		String htmlFileName = null;
		String msg="";
		try{  		 
			AccessoryBase accessory;  		
    		UploadProxy uploadProxy = new UploadProxy();
    		accessory = uploadProxy.getAccessoryById(accessoryId);
    		String destFileName = accessory.getLogicName();
    		String sourceFilePathName = accessory.getFilePath();
    		sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
    		
    		Convertor.WEB_PREIVIEW_FILE_SIZE = 5*1024*1024;//5MB
    		Convertor.WEB_PREIVIEW_ROOT_PATH = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR
    				                           + File.separator + "docpreivew" + File.separator;
    		String htmlFilePath = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId;
    		htmlFileName = Convertor.WEB_PREIVIEW_ROOT_PATH + accessoryId + File.separator + accessoryId + ".html";
    		htmlFile = new File(htmlFileName);
    		// Only existence is tested here. An empty preview, which checkFile reports as -2, is
    		// therefore left in place and not rebuilt.
    		if(!htmlFile.exists()){
    			File dir = new File(Convertor.WEB_PREIVIEW_ROOT_PATH);
	    		if(!dir.exists()){
	    			dir.mkdir();
	    		}
	    		File fileDir = new File(htmlFilePath);
	    		if(!fileDir.exists()){
	    			fileDir.mkdir();
	    		}	    	
	    		file = new File(sourceFilePathName);
	    		// If the source is missing, nothing is written to parseMap, and later checks
	    		// derive -1 from the source file itself.
	    		if(file.exists()){
	    			Convertor convertor = new Convertor();
	    			// The status brackets the conversion so that concurrent checkFile calls return
	    			// 1 until it ends. It is set to "parseok" whether or not the converter
	    			// succeeded.
	    			Parser.parseMap.put(htmlFileName, "parsing");
	    			@SuppressWarnings("unused")
					Map<String,Object> map =  convertor.getHtmlPath(file, htmlFile, destFileName);
	    			Parser.parseMap.put(htmlFileName, "parseok");
	    		}
    		}
    		
        }catch (Exception e) {
        	// Any exception, including one thrown inside the conversion, replaces "parsing" with
        	// "faild", so checks stop reporting the preview as being created.
        	Parser.parseMap.put(htmlFileName, "faild");
        	e.printStackTrace();
    		e.printStackTrace(LogUtil.getErrorStream(this.log));//将错误记录到日志中
        	file = null;
        	htmlFile = null;
        } finally{
        	 file = null;
        	 htmlFile = null;
        }
	}
}
