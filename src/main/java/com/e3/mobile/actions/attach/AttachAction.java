/*
 * Serves attachment requests from mobile clients as a Struts dispatch action: it hands out a fresh
 * random UUID, stores uploaded files from either a raw request body or a multipart form, streams a
 * stored file back, removes an attachment and reports the configured app version. Both upload
 * paths follow the same order: build a per-day folder under HOMEPATH plus UPLOADDIR, reject
 * restricted suffixes through isRestrictedSuffix, enforce UPLOADSIZELIMIT, write the bytes under a
 * random UUID file name, then pass an AccessoryBase record to UploadProxy.saveAccessory. Every
 * handler writes its own reply and returns null, so Struts never follows a forward.
 */
package com.e3.mobile.actions.attach;

import com.e3.config.ServerConfig;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.JsonUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class AttachAction extends DispatchAction {

  /**
   * Trims the extension and compares it case-insensitively with each non-null entry of
   * UPLOADSUFFIXLIMIT, so ".EXE" matches " .exe ". Callers pass the extension with its dot, so
   * entries only match if they include the dot. A null list or null extension returns false.
   */
  private static boolean isRestrictedSuffix(String extName) {
    if (ServerConfig.UPLOADSUFFIXLIMIT == null || extName == null) {
      return false;
    }
    String ext = extName.trim();
    for (Object suffix : ServerConfig.UPLOADSUFFIXLIMIT) {
      if (suffix != null && StringUtils.equalsIgnoreCase(String.valueOf(suffix).trim(), ext)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Wraps one random UUID in a single-property bean "uuid", converts it to XML under "uuids" and
   * appends it to a success result. Any exception produces a failed result with an error message
   * instead.
   */
  public ActionForward doCreateUUID(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) {
    MobileResult result = new MobileResult();
    try{
      String fid = UUID.randomUUID().toString(); //附件ID
      
      String[] properties = {"uuid"};
      
      BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(properties);
      Bean bean = wrapper.getBean("bean");
      bean.setString("uuid", fid);
      String xml = JsonUtil.dynaBeanToXml(bean, "uuids");
      
      result.getResultBean().setResultType("success");
      result.appendDynaBeanXml(xml);
      
      String x = result.toXml();
      ResponseUtil.write(response, x);
      
    }catch(Exception e){
      e.printStackTrace(LogUtil.getErrorStream(log));
      result.getResultBean().setResultType("failed");
      result.getResultBean().setErrorMessage("生成UUID失败");
      ResponseUtil.write(response, result.toXml());
    }
    return null;
  }
  
  /**
   * Treats the whole request body as the file content, while relateId and fileName come from
   * request parameters; the reply is comma-separated plain text rather than XML.
   */
  public ActionForward uploadForWebkit(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response){
    String relateId = request.getParameter("relateId");
    String fileName = request.getParameter("fileName");
    
    // This id goes back to the client and into the record; the stored file gets a different UUID
    // below.
    String accessoryId = UUID.randomUUID().toString();
    
    DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
    String today = dateFormate.format(new Date());
    
    // savePath is absolute and used for writing, while relativePath is what the record keeps, both
    // ending in a folder named by today's date in yyyy-MM-dd form.
    String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR + today + File.separator;
    String relativePath = ServerConfig.UPLOADDIR + today + File.separator;
    
    
    File f1 = new File(savePath);
    
    if(!f1.exists()){
      f1.mkdirs();
    }
    
    BufferedOutputStream fileOut = null;
    
    
    
    try {
      BufferedInputStream fileIn = new BufferedInputStream(request.getInputStream());
      
      // If fileName is absent, name is null and lastIndexOf throws, which the catch below turns
      // into "failed,文件上传失败".
      String name = request.getParameter("fileName");
      
      String extName = "";
      
      // The extension runs from the last dot and keeps it, e.g. "a.tar.gz" gives ".gz"; a name
      // without a dot gets an empty extension and skips the suffix check.
      if(name.lastIndexOf(".")>=0){
        extName = name.substring(name.lastIndexOf("."));
        
        if(ServerConfig.UPLOADSUFFIXLIMIT != null){
          if(isRestrictedSuffix(extName)){
            ResponseUtil.write(response, "failed,上传文件后缀为"+extName+"，属于受限文件，无法上传");
            return null;
          }
        }
      }
      
      
      byte[] buf = new byte[1024];
      // The client's name is kept only as logicName; the disk name is a new UUID plus the
      // extension, so identical client names never collide.
      File saveFile = new File(savePath + UUID.randomUUID().toString() + extName);
      
      fileOut = new BufferedOutputStream(new FileOutputStream(saveFile));
      int bytesIn;
      
      //文件总大小，单位为字节
      long byteSize = 0;
      
      // Bytes are counted before each 1024-byte chunk is written, so a chunk that crosses the
      // limit is never written.
      while((bytesIn=fileIn.read(buf, 0, 1024))!=-1){
        byteSize += bytesIn;
        //如果系统设置的上传的附件大小有限制时，验证是否超过了限额
        if(ServerConfig.UPLOADSIZELIMIT>0){
          // Integer division by 1024000 means, with a limit of 5, a total of 6,143,999 bytes gives
          // 5 and passes, while 6,144,000 gives 6 and is rejected.
          if((byteSize/1024000)>ServerConfig.UPLOADSIZELIMIT){
            // Nulling fileOut keeps the finally block from flushing a closed stream, and the
            // partial file is deleted.
            fileOut.close();
            fileOut = null;
            saveFile.delete();
            ResponseUtil.write(response, "failed,上传文件大小超过"+ServerConfig.UPLOADSIZELIMIT+"M，无法上传");
            return null;
          }
        }
        fileOut.write(buf, 0, bytesIn);
      }
      
      BigDecimal fileSize =null;
      String measuring = "";
      // Sizes of at least 1048576 bytes are shown in MB, smaller ones in KB, rounded half-up to
      // two places: 1,572,864 bytes gives "1.50MB", 512 bytes gives "0.50KB", an empty body gives
      // "0.00KB".
      if(byteSize>=1048576){
        double f = byteSize*1.0/(1024*1024);
        fileSize = new BigDecimal(f);
        measuring = "MB";
      }else{
        double f = byteSize*1.0/1024;
        fileSize = new BigDecimal(f);
        measuring = "KB";
      }
      fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
      
      AccessoryBase accessory = new AccessoryBase();
      accessory.setFid(accessoryId);
      accessory.setFilePath(relativePath + saveFile.getName());
      accessory.setFsize(fileSize+measuring);
      accessory.setLogicName(fileName);
      accessory.setRealName(saveFile.getName());
      accessory.setRelateId(relateId);
      accessory.setSuffix(extName);
      accessory.setIsDel(false);
      
      UploadProxy proxy = new UploadProxy();
      
      log.debug("file realname : "+accessory.getRealName());
      log.debug("file logicname : "+accessory.getLogicName());
      proxy.saveAccessory(accessory);
      
      // Reply format is "success,<accessoryId>,<size><unit>", which the client splits on commas.
      ResponseUtil.write(response, "success,"+ accessoryId + "," + fileSize + measuring);
      
    } catch (Exception e) {
      e.printStackTrace(LogUtil.getErrorStream(log));
      ResponseUtil.write(response, "failed,文件上传失败");
      return null;
    } finally{
      if(fileOut != null){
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
  
  /**
   * Parses a multipart request and stores each non-empty file item; relateId comes from the query
   * string or, if empty there, from a form field of that name.
   */
  public ActionForward uploadFile(ActionMapping mapping, ActionForm form, 
      HttpServletRequest request, HttpServletResponse response){

    String relateId = request.getParameter("relateId");
    
    DateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
    String today = dateFormate.format(new Date());
    
    String savePath = ServerConfig.HOMEPATH + ServerConfig.UPLOADDIR + today + File.separator;
    String relativePath = ServerConfig.UPLOADDIR + today + File.separator;
    
    
    File f1 = new File(savePath);
    
    log.debug(savePath);
    log.debug(request.getParameter("relateId"));
    if(!f1.exists()){
      f1.mkdirs();
    }
    
    DiskFileItemFactory fac = new DiskFileItemFactory();
    ServletFileUpload upload = new ServletFileUpload(fac);
    // UTF-8 header decoding lets non-ASCII file names and field names come through intact.
    upload.setHeaderEncoding("utf-8");
    
    List fileList = null;
    try{
      // The whole request is parsed before any size or suffix check, so limits are applied to
      // already received items.
      fileList = upload.parseRequest(request);
    }catch(Exception ex){
      ex.printStackTrace(LogUtil.getErrorStream(log));
      ResponseUtil.writeFailed(response);
      return null;
    }
    
    // A first pass finds the relateId form field so that every file gets it regardless of field
    // order; an encoding failure leaves relateId unchanged.
    for(Object o : fileList){
      FileItem fi = (FileItem)o;
      if(StringUtils.isEmpty(relateId) && StringUtils.equalsIgnoreCase("relateId", fi.getFieldName())){
        try{
          relateId = fi.getString("utf-8");
        }catch(UnsupportedEncodingException e){
          
        }
      }
    }
    
    Iterator<FileItem> it = fileList.iterator();
    
    String name = "";
    String extName ="";
    
    while(it.hasNext()){
      // A new id is drawn for every item, form fields included, but only file items use it.
      String accessoryId = UUID.randomUUID().toString();
      
      FileItem item = it.next();
      
      // Only takes effect if the first pass left relateId empty.
      if(StringUtils.isEmpty(relateId)){
        if(StringUtils.equalsIgnoreCase("relateId", item.getFieldName())){
          try{
            relateId = item.getString("utf-8");
          }catch(UnsupportedEncodingException e){
            
          }
          
        }
      }
      
      if (!item.isFormField()) {
         name = item.getName();
         long size = item.getSize();
         String type = item.getContentType();
         
         log.debug(size+" "+type);
         
         // File inputs submitted with no file chosen have an empty name and are skipped.
         if(name== null || name.trim().equals("")){
           continue;
         }
         
         // Uses the size reported by the parsed item with the same 1024000 divisor as
         // uploadForWebkit. Returning here stops the loop, but files earlier in the list are
         // already written and recorded.
         if(ServerConfig.UPLOADSIZELIMIT>0){
           if((size/1024000)>ServerConfig.UPLOADSIZELIMIT){
             ResponseUtil.write(response, "failed,上传文件大小超过"+ServerConfig.UPLOADSIZELIMIT+"M，无法上传");
             return null;
           }
         }
         
         File file = null;
         extName = "";
         
         if(name.lastIndexOf(".")>=0){
           extName = name.substring(name.lastIndexOf("."));
           
           if(ServerConfig.UPLOADSUFFIXLIMIT != null){
             if(isRestrictedSuffix(extName)){
               ResponseUtil.write(response, "failed,上传文件后缀为"+extName+"，属于受限文件，无法上传");
               return null;
             }
           }
         } 
         
         // Keeps drawing UUIDs until no file with that name and extension exists in today's
         // folder.
         do{
           name = UUID.randomUUID().toString();
           file = new File(savePath + name + extName);
         }while(file.exists());
         
         File saveFile = new File(savePath + name + extName);
         
         AccessoryBase accessory = new AccessoryBase();
         accessory.setFid(accessoryId);
         accessory.setFilePath(relativePath + name + extName);
         log.debug("accessory size : "+item.getSize());
         long byteSize = item.getSize();
         BigDecimal fileSize =null;
        String measuring = "";
        if(byteSize>=1048576){
          double f = byteSize*1.0/(1024*1024);
          fileSize = new BigDecimal(f);
          measuring = "MB";
        }else{
          double f = byteSize*1.0/1024;
          fileSize = new BigDecimal(f);
          measuring = "KB";
        }
        fileSize = fileSize.setScale(2, BigDecimal.ROUND_HALF_UP);
         
         accessory.setFsize(fileSize+measuring);
         accessory.setLogicName(item.getName());
         accessory.setRealName(file.getName());
         accessory.setRelateId(relateId);
         accessory.setSuffix(extName);
         accessory.setIsDel(false);
         
         UploadProxy proxy = new UploadProxy();
         
        // The file is written before its record is saved; a failure on any item ends the request
        // with writeFailed, leaving earlier items in place.
        try{
           item.write(saveFile);
           log.debug("file realname : "+accessory.getRealName());
           log.debug("file logicname : "+accessory.getLogicName());
           proxy.saveAccessory(accessory);
        }catch(Exception e){
           e.printStackTrace(LogUtil.getErrorStream(log));
           ResponseUtil.writeFailed(response);
           return null;
        }
         
      }
    }
    // Unlike uploadForWebkit, the reply carries no accessory ids or sizes.
    ResponseUtil.write(response, "success,");
    return null;
  }
  
  /**
   * Looks up the record by attach_id and sends its file under the client's original name.
   */
  public ActionForward down(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response){
    
    String accessoryId = request.getParameter("attach_id");
    
    try{
      // Clears any buffered headers and output so the download headers start clean.
      response.reset();
      
      UploadProxy uploadProxy = new UploadProxy();
      AccessoryBase accessory = uploadProxy.getAccessoryById(accessoryId);
      
      String destFileName = accessory.getLogicName();
      String sourceFilePathName = accessory.getFilePath();
      
      // The stored path is relative, so it is tried first as given, against the working directory,
      // then prefixed with HOMEPATH. If neither exists, nothing is written to the response.
      File file = new File(sourceFilePathName);
      
      if(!file.exists()){
        sourceFilePathName = ServerConfig.HOMEPATH + sourceFilePathName;
        file = new File(sourceFilePathName);
        if(!file.exists()){
          return null;
        }
      } 
      ResponseUtil.downloadFile(response, file, destFileName);
    }catch(Exception e){
      e.printStackTrace(LogUtil.getErrorStream(log));
    }
    
    return null;
  }
  
  public ActionForward removeFile(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response){
    MobileResult result = new MobileResult();
    String accessoryId = request.getParameter("accessoryId");
    
    UploadProxy uploadProxy = new UploadProxy();
    try{
      // Both calls take the same id in this order, and an exception from either turns the reply
      // into a failed result.
      uploadProxy.delAccessoryById(accessoryId);
      uploadProxy.updateRelateTag(accessoryId);
      
      result.getResultBean().setResultType("success");
      
      String x = result.toXml();
      ResponseUtil.write(response, x);
    }catch(Exception e){
      e.printStackTrace(LogUtil.getErrorStream(log));
      result.getResultBean().setResultType("failed");
      result.getResultBean().setErrorMessage("删除附件失败");
      ResponseUtil.write(response, result.toXml());
    }
    return null;
  }
  
  /**
   * Returns VERSION_APK as the "fid" property of a one-element list under "ebb"/"ebbs", falling
   * back to "1.0" when the setting is null or empty.
   */
  public ActionForward updateVersion(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response){
    MobileResult result = new MobileResult();
    try{
      String version = ServerConfig.VERSION_APK;
      
      String[] properties = {"fid"};
      
      BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(properties);
      List<Bean> beans = new ArrayList<Bean>();
      
      Bean bean = wrapper.getBean("bean");
      if(StringUtils.isEmpty(version)){
        bean.setString("fid", "1.0");
      }else{
        bean.setString("fid", version);
      }
    
      beans.add(bean);
      
      String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
      
      result.getResultBean().setResultType("success");
      result.appendDynaBeanXml(xml);
      
      String x = result.toXml();
      ResponseUtil.write(response, x);
      
    }catch(Exception e){
      e.printStackTrace(LogUtil.getErrorStream(log));
      result.getResultBean().setResultType("failed");
      result.getResultBean().setErrorMessage("获取数据失败");
      ResponseUtil.write(response, result.toXml());
    }
    
    return null;
  }
  
}
