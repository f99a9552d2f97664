/*
 * Serves mobile clients announcement and news listings, searches and detail views as XML through
 * Struts dispatch methods. Each method reads userId and other request values and queries a proxy:
 * EbbProxy2 for announcement lists, EbbProxy for one announcement, NewsProxy for news. It copies
 * each record into a dynamic bean built from a fixed property-name list, turns the beans into an
 * XML block and wraps that in a MobileResult written straight to the response. On any exception
 * the result is marked failed with a fixed message, and every method returns null.
 */
package com.e3.mobile.actions.news;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.ebb.EbbProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.news.NewsProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.NewBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class EbbAction extends DispatchAction {
	public ActionForward newsList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");

		MobileResult result = new MobileResult();

		int istart = 0;
		int inumber = 10;

		// The start row is page times 20, so page "3" gives row 60; a missing or non-numeric page
		// makes parseInt throw, and the catch falls back to row 0.
		try {
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
			inumber = 10;
		}

		Sort sort = new Sort(request);

		// The Sort is built from the request, but its name and direction are then forced to newest
		// issueDate first, so any sort the client sent is replaced.
		sort.setSortName("issueDate");
		sort.setSortType("desc");

		EbbProxy2 ebbProxy = new EbbProxy2();

		try {
			// userId is passed unchanged, and EbbProxy2 maps "admin" to null; the four trailing
			// nulls leave the title, unit and date filters unset.
			List<EbbBase> ebbBaseList = ebbProxy.getEbbBaseByUserId(userId,
					istart, sort.getSortName(), sort.getSortType(), null, null,
					null, null);

			// These are the only fields each bean carries, and the loop below fills all five of
			// them.
			String[] propertyNames = new String[] { "fid", "fname","status","issueDate", "issueUnitName" };

			BeanWrapper beanWrapper = BeanWrapperUtil
					.buildBeanWrapper(propertyNames);

			List beans = new ArrayList();

			for (EbbBase ebbBase : ebbBaseList) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				// status is always sent as an empty string.
				bean.setString("status", "");
				bean.setString("issueDate", CommonUtils.format(ebbBase.getIssueDate(),"yyyy-MM-dd HH:mm:ss"));
				// The unit name is looked up in the HR cache by the record's unit id; an exception
				// from this lookup aborts the whole list and sends the failed reply instead.
				bean.setString("issueUnitName",HrCache.getInstance().getUnit(ebbBase.getIssueUnit()).getFname());
				beans.add(bean);
			}

			// The two names given become the per-item and container element names of the XML
			// block.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);

			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			// The stack trace goes to the error log, and a failed result with a fixed message is
			// still written, so the client gets an XML reply in both branches.
			e.printStackTrace(LogUtil.getErrorStream(log));

			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");

			ResponseUtil.write(response, result.toXml());
		}

		// A null forward tells Struts to render nothing further, because the response body is
		// already written.
		return null;
	}
	
	public ActionForward searchEbb(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		MobileResult result = new MobileResult();

		String userId = request.getParameter("userId");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		
		// For a multipart request, the parsed form fields replace both values even when a field is
		// absent, and fname is then used untrimmed.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			fname = mqs.get("fname");
		}
		
		Sort sort = new Sort(request);

		sort.setSortName("issueDate");
		sort.setSortType("desc");

		EbbProxy2 ebbProxy = new EbbProxy2();
		
		try {
			// The search always starts at row 0 with fname as the title filter, so this method
			// does no paging.
			List<EbbBase> ebbBaseList = ebbProxy.getEbbBaseByUserId(userId,
					0, sort.getSortName(), sort.getSortType(), fname, null, null, null);

			String[] propertyNames = new String[] { "fid", "fname","status","issueDate", "issueUnitName" };

			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

			List beans = new ArrayList();

			for (EbbBase ebbBase : ebbBaseList) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("status", "");
				bean.setString("issueDate", CommonUtils.format(ebbBase.getIssueDate(),"yyyy-MM-dd HH:mm:ss"));
				bean.setString("issueUnitName",HrCache.getInstance().getUnit(ebbBase.getIssueUnit()).getFname());
				beans.add(bean);
			}

			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);

			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");

			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}

	public ActionForward detail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		
		EbbProxy proxy = new EbbProxy();
		
		MobileResult result = new MobileResult();
		
		try {
			EbbBase ebb = proxy.getEbbById(fid);
			// Only an admin (in any letter case), the issuing user or a user with a receiver
			// record for this announcement may read it. Anyone else gets the
			// IllegalArgumentException, which the catch turns into the failed reply; a lookup that
			// returns no record also ends in that reply once a field is read from it.
			if (!StringUtils.equalsIgnoreCase(userId, "admin") && !StringUtils.equals(userId, ebb.getIssueUserId())
					&& proxy.getEbbReciever(userId, fid) == null) {
				throw new IllegalArgumentException(fid);
			}
			
			String strAttach = "";
			
			UploadProxy attachProxy = new UploadProxy();
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
			// The attachment XML stays empty when the upload proxy returns no list.
			if (accessorys != null) {
				strAttach = MobileUtils.buildAttachXML(accessorys);
			}
			
			
			String[] propertyNames = new String[] { "fid", "fname","content","issueDate", "issueUnitName","hasAttach","attach" };

			BeanWrapper beanWrapper = BeanWrapperUtil
					.buildBeanWrapper(propertyNames);

			List beans = new ArrayList();

			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fid", ebb.getFid());
			bean.setString("fname", ebb.getFname());
			bean.setString("content", SysUtil.formatStringForApp(ebb.getContent()));
			bean.setString("issueDate", CommonUtils.format(ebb.getIssueDate(),"yyyy-MM-dd HH:mm:ss"));
			bean.setString("issueUnitName",HrCache.getInstance().getUnit(ebb.getIssueUnit()).getFname());
			// hasAttach reflects the record's stored flag, set independently of the attachment
			// list fetched above.
			bean.setString("hasAttach", (ebb.getHasAccessory() ? "YES" : "NO"));
			bean.setString("attach", strAttach);
			beans.add(bean);

			// The single bean still goes through the list serializer, so the reply has the same
			// shape as the listings.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);

			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问公告失败");

			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	
	public ActionForward toNewBaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");

		MobileResult result = new MobileResult();

		int istart = 0;
		int inumber = 10;

		try {
			// This uses the same paging rule as newsList: page "1" gives row 20, and a bad or
			// missing page gives row 0.
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
			inumber = 10;
		}

		Sort sort = new Sort(request);

		sort.setSortName("issueDate");
		sort.setSortType("desc");
		
		NewsProxy newProxy = new NewsProxy();

		try {
			// News is queried through NewsProxy with userId unchanged, and the six trailing nulls
			// leave its filters unset.
			List<NewBase> ebbBaseList = newProxy.getNewList(userId,istart, sort.getSortName(), 
					sort.getSortType(), null, null, null, null, null, null);

			String[] propertyNames = new String[] { "fid", "fname","status","issueDate", "issueUnitName" };

			BeanWrapper beanWrapper = BeanWrapperUtil
					.buildBeanWrapper(propertyNames);

			List beans = new ArrayList();

			for (NewBase ebbBase : ebbBaseList) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("status", "");
				bean.setString("issueDate", CommonUtils.format(ebbBase.getIssueDate(),"yyyy-MM-dd HH:mm:ss"));
				// Unlike announcements, the unit value is sent as stored, with no HR cache lookup.
				bean.setString("issueUnitName",ebbBase.getIssueUnit());
				beans.add(bean);
			}

			// News items are emitted under the same ebb and ebbs element names as announcements.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);

			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问新闻失败");

			ResponseUtil.write(response, result.toXml());
		}

		return null;
	}
	
	public ActionForward toDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		
		MobileResult result = new MobileResult();
		
		try {
			NewsProxy newProxy = new NewsProxy();
			// The record is fetched by fid alone.
			NewBase ebb =  newProxy.getNewBaseById(fid);
			
			String strAttach = "";
			
			UploadProxy attachProxy = new UploadProxy();
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
			if (accessorys != null) {
				strAttach = MobileUtils.buildAttachXML(accessorys);
			}
			
			
			String[] propertyNames = new String[] { "fid", "fname","content","issueDate", "issueUnitName","hasAttach","attach" };

			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

			List<Bean> beans = new ArrayList();

			Bean bean = beanWrapper.getBean("bean");
			bean.setString("fid", ebb.getFid());
			bean.setString("fname", ebb.getFname());
			bean.setString("content", SysUtil.formatStringForApp(ebb.getContent()));
			bean.setString("issueDate", CommonUtils.format(ebb.getIssueDate(),"yyyy-MM-dd HH:mm:ss"));
			bean.setString("issueUnitName",ebb.getIssueUnit());
			bean.setString("hasAttach", (ebb.isHasAccessory() ? "YES" : "NO"));
			bean.setString("attach", strAttach);
			beans.add(bean);

			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);

			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问新闻失败");

			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	
	public ActionForward searchNews(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		MobileResult result = new MobileResult();

		String userId = request.getParameter("userId");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		
		// This follows the same multipart rule as searchEbb: when the request is multipart, the
		// parsed fields override both values.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			fname = mqs.get("fname");
		}
		
		Sort sort = new Sort(request);

		sort.setSortName("issueDate");
		sort.setSortType("desc");

		NewsProxy newProxy = new NewsProxy();
		
		try {
			// The search starts at row 0 with fname as the first filter, so this method does no
			// paging.
			List<NewBase> ebbBaseList = newProxy.getNewList(userId,0, sort.getSortName(), sort.getSortType(), fname, null, null, null, null, null);

			String[] propertyNames = new String[] { "fid", "fname","status","issueDate", "issueUnitName" };

			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

			List beans = new ArrayList();

			for (NewBase ebbBase : ebbBaseList) {
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("status", "");
				bean.setString("issueDate", CommonUtils.format(ebbBase.getIssueDate(),"yyyy-MM-dd HH:mm:ss"));
				bean.setString("issueUnitName",ebbBase.getIssueUnit());
				beans.add(bean);
			}

			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");

			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);

			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问新闻失败");

			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
}
