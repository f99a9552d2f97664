/*
 * Struts dispatch actions for managing system templates: listing template types as a tree, paging
 * through the templates of one type, and creating, editing and logically deleting single
 * templates. Each action creates a fresh SysTemplateProxy, and each proxy call opens and closes
 * its own Hibernate session, so entities handed back here are already detached. Data-only actions
 * write JSON or a plain status string straight to the response and return null so Struts does no
 * forward. Page-opening actions copy request values into request attributes and forward by name.
 * The fid that toNewTemplate generates only reaches saveTemplate as a request parameter, so the
 * stored key is whatever the client posts.
 */
package com.e3.model.systemplate;

import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.orm.e3.SysTemplate;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SysTemplateAction extends DispatchAction {
	private final static Log log = LogFactory.getLog(SysTemplateAction.class);
	

	/**
	 * 获取模板树的树结构
	 */
	public ActionForward getTemplateTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			List<SysTemplate> sysTemplateList  = sysTemplateProxy.getTemplateListForTree();
			// The JSON is built by hand: a single "root" node whose "nodes" array gets one entry
			// per distinct type/type-name pair.
			StringBuffer strTree = new StringBuffer().append("[{\"id\":\"root\",\"name\":\"系统模版\", \"open\":true,\"nodes\":[");
			int i  = 0;
			for(SysTemplate sysTemplate : sysTemplateList){
				strTree.append("{").append("\"id\":\"").append(escapeJson(sysTemplate.getTemplateType())).append("\",")
					   .append("\"name\":\"").append(escapeJson(sysTemplate.getTemplateTypeName())).append("\"}");
				// A comma goes after every element except the last; with 3 types, commas follow
				// the first and second, and an empty list yields "nodes":[] .
				if(i<sysTemplateList.size()-1){
					strTree.append(",");
				}
				i++;
			}
			strTree.append("]}]");
			ResponseUtil.write(response, strTree.toString());
		}catch(Exception e){
			// A failure is only logged; because the tree is written in one call at the end,
			// nothing reaches the response in that case.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
	
	/**
	 * 转义JSON字符串值
	 */
	private static String escapeJson(String value){
		// A null value returns null, which StringBuffer.append writes as the text null inside the
		// quotes.
		if(value == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			// Quote and backslash get a backslash prefix so they cannot end or break the JSON
			// string.
			if(c == '"' || c == '\\'){
				sb.append('\\').append(c);
			}else if(c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029'){
				sb.append(String.format("\\u%04x", (int) c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 打开显示模板列表的页面
	 */	
	public ActionForward toShowTemplateList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String returnUrl = "error";//跳转页面
		String templateType = request.getParameter("templateType");//模板类型
		String page = request.getParameter("page");//分页page
		// Blank parameters are stored as "" rather than null, so the list page always receives
		// both attributes.
		if(StringUtils.isBlank(templateType)) templateType="";
		if(StringUtils.isBlank(page)) page = "";
		request.setAttribute("templateType", templateType);
		request.setAttribute("page", page);			
		returnUrl = "showsystemplatelist";
		return mapping.findForward(returnUrl);		
	}
	
	/**
	 * 显示当前类型的模板列表数据
	 */
	public ActionForward showTemplateList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		String templateType = request.getParameter("templateType");//模板类型
		String rowCount = request.getParameter("rowCount");
		String page=request.getParameter("page");
		
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			int count = 0;//记录数
			count = sysTemplateProxy.getTemplateCountByType(templateType);
			// rowCount goes through Integer.parseInt, so a missing or non-numeric value throws
			// NumberFormatException, which the catch below only logs, leaving the response empty.
			PaginationInfo pageInfo=new PaginationInfo(request,count,Integer.parseInt(rowCount),page);
			// page is replaced by the index PaginationInfo settled on, so the offset below uses
			// that index rather than the raw parameter.
			page = String.valueOf(pageInfo.getPageIndex());
			int startRow=0;
			// String.valueOf of an int is never blank, so this branch always runs; for page 3 and
			// rowCount 10 it gives startRow (3-1)*10 = 20.
			if(StringUtils.isNotBlank(page)){
				startRow = (Integer.parseInt(page)-1)*Integer.parseInt(rowCount);
			}
			List<SysTemplate> systemplateList = sysTemplateProxy.getTemplateListByType(templateType, startRow, Integer.parseInt(rowCount));
						
			// The proxy has already closed its session, so these edits only shape the JSON sent
			// back and are not written to the database.
			for(SysTemplate template : systemplateList)
			{	
				template.setTemplateContent("");//模板内容简短显示
				template.setTemplateMemo(CommonUtils.replaceBlank(template.getTemplateMemo()));
				// Names longer than 10 characters are cut to 10 plus "...", so a 12-character name
				// is shown as 13 characters; memos are cut the same way at 20.
				if(template.getTemplateName().length()>10)
				{
					template.setTemplateName(template.getTemplateName().substring(0,10)+"...");
				}
				
				if(template.getTemplateMemo().length()>20)
				{
					template.setTemplateMemo(template.getTemplateMemo().substring(0,20)+"...");
				}
			}	
			
			TableValue table=new TableValue();
			Sort sort = new Sort(request);
			table.setDatasetName("systemplates");				
			table.setSort(sort);
			table.setPageInfos(pageInfo);
			table.setTableDatas(systemplateList);
			
			// Besides the table rows, the client gets the settled page, the total count and the
			// next and previous page indices.
			FormValue formValue = new FormValue();
			formValue.addValue("page", page);
			formValue.addValue("systemplateCount", count);
			formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
			formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
			
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			jr.setFormValue(formValue);
			String data = jr.toJsonString();
			
			ResponseUtil.write(response, data);
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;	
	}
	
	/**
	 * 新建模版，进入新建模版对话框
	 */
	public ActionForward toNewTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String returnUrl = "error";//跳转页面
		// A random UUID becomes the new template's fid before anything is stored.
		String fid = UUID.randomUUID().toString();
		String templateType = request.getParameter("templateType");//模板类型
		String templateTypeName = request.getParameter("templateTypeName");//模板类型名称
		String page = request.getParameter("page");
		request.setAttribute("fid", fid);
		request.setAttribute("page", page);
		request.setAttribute("templateType", templateType);
		request.setAttribute("templateTypeName", templateTypeName);
		returnUrl = "toNewTemplate";
		return mapping.findForward(returnUrl);		
	}
	
	/**
	 * 保存模板
	 */
	public ActionForward saveTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		
		String fid = request.getParameter("fid");//fid
		String templateType = request.getParameter("templateType");//模板类型
		String templateTypeName = request.getParameter("templateTypeName");//模板类型名称
		String templateName = request.getParameter("templateName");    //模板名称
		String templateMemo = request.getParameter("templateMemo");    //模板描述
		String templateContent = request.getParameter("templateContent");//模板内容
		String state = request.getParameter("state"); 	    //模板状态
		SysTemplate sysTemplate = new SysTemplate();
		sysTemplate.setFid(fid);
		sysTemplate.setTemplateType(templateType);
		sysTemplate.setTemplateTypeName(templateTypeName);
		sysTemplate.setTemplateName(templateName);
		sysTemplate.setTemplateMemo(templateMemo);
		sysTemplate.setTemplateContent(templateContent);
		// Only the exact string "1" turns the template on; null or any other value saves it as
		// off.
		sysTemplate.setState("1".equals(state)?true:false);
		sysTemplate.setIsDel(false);
		
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			// The proxy sets orderNb to one more than the type's current maximum before inserting.
			sysTemplateProxy.saveSysTemplate(sysTemplate);
			ResponseUtil.writeSuccess(response);
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 新建模板名称不能有重名
	 */
	public ActionForward checkTemplateName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String templateName = request.getParameter("templateName");//模板名称
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		int resultCount =0;
		// The DAO counts all rows with that exact name across every type and includes logically
		// deleted ones; a blank name applies no filter and counts every template. This call is
		// outside any try, so its exceptions leave the action.
		resultCount = sysTemplateProxy.getTemplateByName(templateName);	
		// "false" means the name is already used and "true" means it is free.
		if(resultCount>0){
			ResponseUtil.write(response,"false");
		}else{
			ResponseUtil.write(response,"true");
		}
		return null;	
	}
	
	/**
	 * 编辑模板，进入编辑模版对话框
	 */
	public ActionForward toEditTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String returnUrl = "error";//跳转页面
		String fid = request.getParameter("fid");
		String page = request.getParameter("page");
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			// If no row has this fid, the attribute is set to null; on an exception it is not set,
			// and the edit page is still forwarded to.
			SysTemplate sysTemplate = sysTemplateProxy.getSysTemplateById(fid);
			request.setAttribute("template", sysTemplate);
			request.setAttribute("page", page);
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		returnUrl = "toEditTemplate";
		return mapping.findForward(returnUrl);		
	}
	
	/**
	 * 更新模板
	 */
	public ActionForward updateTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
	
		String fid = request.getParameter("fid");//fid
		String templateName = request.getParameter("templateName");    //模板名称
		String templateMemo = request.getParameter("templateMemo");    //模板描述
		String templateContent = request.getParameter("templateContent");//模板内容

		String state = request.getParameter("state"); 	    //模板状态
		
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			// Only name, memo, content and state are replaced; type, type name, orderNb and isDel
			// keep their stored values. An unknown fid yields null, and the resulting exception is
			// caught and reported as failed.
			SysTemplate sysTemplate = sysTemplateProxy.getSysTemplateById(fid);//根据Fid查出已经保存的数据
			sysTemplate.setTemplateName(templateName);
			sysTemplate.setTemplateMemo(templateMemo);
			sysTemplate.setTemplateContent(templateContent);
			sysTemplate.setState("1".equals(state)?true:false);
			sysTemplateProxy.updateSysTemplate(sysTemplate);//更新数据
			ResponseUtil.writeSuccess(response);
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 删除模板
	 */
	public ActionForward deleteTemplate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String fid = request.getParameter("fid");//fid
		SysTemplateProxy sysTemplateProxy = new SysTemplateProxy();
		try{
			// The row stays in the table with isDel set, and the list and count queries leave it
			// out by filtering on isDel=0.
			sysTemplateProxy.deleteSysTemplateById(fid);//根据Fid做逻辑删除
			ResponseUtil.writeSuccess(response);
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
}
