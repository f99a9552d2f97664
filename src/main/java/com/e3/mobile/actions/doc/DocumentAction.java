/*
 * Serves two mobile requests as Struts DispatchAction methods. Each method writes an XML
 * MobileResult straight to the response and returns no forward. The list method pages through the
 * received documents registered by the given user via DocumentProxy and DocumentDao, and flattens
 * each row into a bean with id, name, sending unit and build date. The edit method loads one
 * received document and refuses it unless the caller is its builder. It then reads the title,
 * secrecy, keywords, sending unit and priority from the form HTML, falling back to the sending
 * document's form when the received one is blank. Any exception is logged and answered with a
 * failed result.
 */
package com.e3.mobile.actions.doc;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.document.DocumentReceiveProxy;
import com.e3.model.document.DocumentSendProxy;
import com.e3.model.document.DocumentTypeProxy;
import com.e3.model.document.DocumentUtil;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;
import com.e3.orm.e3.DocumentType;
import com.e3.orm.e3.HrUnit;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DocumentAction extends DispatchAction {

	public ActionForward getDocumentInitList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		String userId=request.getParameter("userId");
		// Page numbers are zero-based, and a missing page parameter means the first page.
		String page=request.getParameter("page")==null?"0":request.getParameter("page");//页数
		// A fromType of 0 selects documents whose currentStatus is 0; any other number selects
		// those with a status above 0.
		int initType=request.getParameter("fromType")==null?0:Integer.parseInt(request.getParameter("fromType"));
		String statusView = (initType==0)?"待登记列表":"已登记列表";
		Map<String, Object> paramMap = new HashMap<String, Object>();

		
		Sort sort=new Sort(request);
		// The sort column and direction are fixed to newest build date first, whatever the request
		// held; the DAO concatenates both into the HQL order by clause.
		sort.setSortName("buildDate");
		sort.setSortType("desc");
		
		MobileResult result=new MobileResult();
		int startRow=0;
		if(StringUtils.isNotBlank(page)){
			// Pages hold 20 rows, matching the DAO's max results: page 2 gives startRow 40, so
			// rows 41 to 60 come back.
			startRow=Integer.parseInt(page)*20;
		}
		DocumentProxy proxy=new DocumentProxy();
		try {
			List<DocumentReceive> documentTypeBases=proxy.getInitorList(startRow,sort.getSortName(),sort.getSortType(),userId,initType,paramMap);
			List<Bean> beans=createSetResult(documentTypeBases,statusView);
			// Each bean becomes an ebb element inside an ebbs wrapper.
			String xml=JsonUtil.listDynaBeanToXml(beans,"ebb","ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x=result.toXml();
			ResponseUtil.write(response,x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(this.log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");
			ResponseUtil.write(response,result.toXml());
			return null;
		}
		// Null tells Struts no forward is needed, since the XML has already been written.
		return null;
	}
	/**
	 * Turns received documents into beans of four string fields, keeping the list's order; an
	 * empty list yields an empty result.
	 */
	private List<Bean> createSetResult(List<DocumentReceive> typeBaseList,String statusView) throws Exception{
		List<Bean> SetList = new ArrayList<Bean>();
		
		//取系统内所有文件类型
    	List<DocumentType> typeList=new DocumentTypeProxy().getDocumentTypeListAll();
    	Map<String, String> map=new HashMap<String, String>();
    	if(typeList!=null){
    		for(DocumentType documentType:typeList){
    			map.put(documentType.getFid(), documentType.getFname());
    		}
    	}
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid","fname","fromuser","builddate"});
		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 HrCache c=HrCache.getInstance();
		for (DocumentReceive send : typeBaseList) {
			Bean bean = beanWrapper.getBean("documentsend");
			bean.setString("fid",send.getFid());
			bean.setString("fname",send.getFname());
			String from="";
			// When the document names a sending user, the sending unit is the first unit that
			// user's cached unit set yields. A user unknown to the cache or with no units leaves
			// it empty.
			if(send.getDocFromUser()!=null){
				if(c.getUser(send.getDocFromUser())!=null){
					Set<HrUnit> set = c.getUser(send.getDocFromUser()).getUnits();
					if(set!=null&&set.size()>0){
						from=((HrUnit)set.toArray()[0]).getFname();
					}
				}
			}else{
				 // Without a sending user, the from_unit value in the form HTML is used, trimmed,
				 // with empty as the default.
				 String signContent = send.getSignContent();
				 if(signContent != null){
					 from = StringUtils.trimToEmpty(DocumentUtil.getHtmlTextByKey("from_unit","",signContent));
				 }
			}
			
			bean.setString("fromuser",from);
			// Dates are formatted to the minute as year-month-day hour:minute; a null date becomes
			// an empty string.
			bean.setString("builddate", send.getBuildDate()==null?"":df.format(send.getBuildDate()));
			SetList.add(bean);
		}
		return SetList;
	}
	
	/**
	 * Returns one document's form fields and attachment list for the edit page as a single ebb
	 * bean.
	 */
	public ActionForward toInitoPageEdit(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response){
		String userId=request.getParameter("userId");
		String fid=request.getParameter("fid");
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid","fname","secret","keywords","from_unit","priority","hasAttach","attach"});
		List<Bean> list=new ArrayList<Bean>();
		MobileResult result=new MobileResult();
		
		DocumentReceiveProxy proxy=new DocumentReceiveProxy();
		DocumentReceive documentReceive=null;
		
		try {
			
			documentReceive = proxy.getDocumentReceive(fid);
			// StringUtils.equals is null-safe, so a document with no builder passes only when
			// userId is also absent.
			if (!StringUtils.equals(documentReceive.getBuilder(), userId)) { // as in the list: only the one who registers it
				result.getResultBean().setResultType("failed");
				result.getResultBean().setErrorMessage("无法获取数据");
				ResponseUtil.write(response, result.toXml());
				return null;
			}
			//取文件标题
			String signContent = documentReceive.getSignContent();//文件登记结束时的正文后缀，收文单
			 String fname = DocumentUtil.getHtmlTextByKey("fname", "",signContent);
			 String secret = DocumentUtil.getHtmlTextByKey("secret", "",signContent);
			 String keywords = DocumentUtil.getHtmlTextByKey("keywords", "",signContent);
			 String from_unit = DocumentUtil.getHtmlTextByKey("from_unit", "",signContent);
			 String priority = DocumentUtil.getHtmlTextByKey("priority", "",signContent);
			//如果未登记时取发文单值
			if(StringUtils.trimToEmpty(documentReceive.getSignContent()).equals("")){//如果收文单为空，未登记
				DocumentSend documentSend = new DocumentSendProxy().getDocumentSend(documentReceive.getDocFrom());
				signContent = documentSend.getSignContent();//发文单
				fname = DocumentUtil.getHtmlTextByKey("fname", "",signContent);
				secret = DocumentUtil.getHtmlTextByKey("secret", "",signContent);
				keywords = DocumentUtil.getHtmlTextByKey("keywords", "",signContent);
				from_unit = DocumentUtil.getHtmlTextByKey("from_unit", "",signContent);
				priority = DocumentUtil.getHtmlTextByKey("priority", "",signContent);
			}
			
			
			//附件
			String strAttach="";
			if(documentReceive.getHasAccessory()){
				UploadProxy uploadProxy=new UploadProxy();
				// Attachments belong to the sending document when docFrom is set, and to this fid
				// otherwise. They are looked up only when the document is flagged as having any.
				List<AccessoryBase> accessorys=uploadProxy.getAccessorys(StringUtils.trimToEmpty(documentReceive.getDocFrom()).equals("")?fid:documentReceive.getDocFrom());
				if(accessorys != null){
					strAttach=MobileUtils.buildAttachXML(accessorys);
				}
			}
			
			Bean bean=beanWrapper.getBean("bean");
			bean.setString("fid",fid);
			bean.setString("fname", fname);
			bean.setString("secret", secret);
			bean.setString("keywords", keywords);
			bean.setString("from_unit",from_unit );
			bean.setString("priority",priority);
			// hasAttach follows the flag alone, so it reads YES even when the lookup returned null
			// and attach stays empty.
			bean.setString("hasAttach",documentReceive.getHasAccessory()?"YES":"NO");
			bean.setString("attach", strAttach);
			list.add(bean);
			String xml=JsonUtil.listDynaBeanToXml(list,"ebb","ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x=result.toXml();
			ResponseUtil.write(response,x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(this.log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("无法获取数据");
			ResponseUtil.write(response,result.toXml());
			return null;
		}
		return null;
	}
}
