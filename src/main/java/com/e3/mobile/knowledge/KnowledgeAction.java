/*
 * Serves two mobile JSON endpoints through Struts dispatch: a paged list of recommended articles,
 * newest first, and the detail of one article with its attachments. Each method reads the user id
 * from the server_nonce parameter and runs the mobile-request and nonce checks. It then loads data
 * through KnowledgeProxy and copies chosen fields into a Bean made by a BeanWrapper built from a
 * fixed list of property names. The list is serialised with that same wrapper and written inside
 * opSuccess, or an opFailed message is written instead. Both methods return null, so the written
 * response is the whole output.
 */
package com.e3.mobile.knowledge;

import com.e3.mobile.MobileUtils;
import com.e3.model.knowledge.KnowledgeProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ArticleBase;
import com.e3.orm.e3.KnowledgeCatalogRights;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 知识相关
 * 
 */
public class KnowledgeAction extends DispatchAction {

	//最新知识
	public ActionForward article(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// server_nonce carries the user id that auth hands back as server_nonce.
		String userId = request.getParameter("server_nonce");
		String start = request.getParameter("start");
		String number = request.getParameter("number");
		int istart = 0;
		int inumber = 10;
		// If either value is missing or not an integer, both are reset; e.g. start="20",
		// number="x" gives 0 and 10, not 20 and 10.
		try {
			istart = Integer.parseInt(start);
			inumber = Integer.parseInt(number);
		} catch (Exception e) {
			istart = 0;
			inumber = 10;
		}
		MobileUtils.checkIsMobileRequest(request, response);
		MobileUtils.checkServerNonce(userId, response);
		// The sort field and direction are then set to deployDate descending, so the newest
		// articles come first.
		Sort sort = new Sort(request);
		sort.setSortName("deployDate");
		sort.setSortType("desc");
		
		KnowledgeProxy proxy = new KnowledgeProxy();
		List<ArticleBase> articlesList = new ArrayList<ArticleBase>();
		try {
			articlesList = proxy.getRecommenedArticles(null,userId,null , istart, inumber,sort);
		} catch (Exception e) {
			// Returning right after the failure message keeps a success body from also being
			// written.
			ResponseUtil.write(response, MobileUtils.opFailed("article", "取知识列表异常"));
			e.printStackTrace();
			return null;
		}
		// The same wrapper is passed to listToJson below, so these names decide which fields each
		// JSON entry carries.
		String[] propertyNames = { "fid", "fname", "deployDate" };
		// 初始化BeanWrapper
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		List resultList = new ArrayList();
		for(ArticleBase artice : articlesList){
			Bean articeBean = null;
			try {
				articeBean = beanWrapper.getBean("artice");
			} catch (Exception e) {
				ResponseUtil.write(response, MobileUtils.opFailed("article", "取知识列表异常"));
			}
			articeBean.setString("fid",artice.getFid());
			articeBean.setString("fname", artice.getFname());
			// Deploy dates are sent as text in yyyy-MM-dd HH:mm:ss form, e.g. "2020-01-31
			// 09:05:00".
			articeBean.setString("deployDate", CommonUtils.format(artice.getDeployDate(), "yyyy-MM-dd HH:mm:ss"));
			resultList.add(articeBean.getEntity());
		}
		try {
			String strBody = JsonUtil.listToJson(resultList, null, beanWrapper);
			ResponseUtil.write(response, MobileUtils.opSuccess("article", "", strBody));
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.write(response, MobileUtils.opFailed("article", "取知识列表异常"));
		}
		// Null means Struts forwards nowhere; the JSON has already been written to the response.
		return null;
	}
	
	//知识的详细信息
	public ActionForward articledetail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = request.getParameter("server_nonce");
		MobileUtils.checkIsMobileRequest(request, response);
		MobileUtils.checkServerNonce(userId, response);
		String fid = request.getParameter("fid");
		KnowledgeProxy proxy = new KnowledgeProxy();
		List resultList = new ArrayList();
		try {
			ArticleBase artice = proxy.getArticleById(fid);
			String strAttach ="";
			// Attachments are looked up by the article's fid; if the list is null, strAttach stays
			// "".
			UploadProxy attachProxy = new UploadProxy();
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
			if(accessorys != null){
				strAttach = MobileUtils.buildAttachString(accessorys);
			}
			String[] propertyNames = { "fid", "fname", "memo", "deployDate", "attach" };
			// 初始化BeanWrapper
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			Bean articeBean = null;
			try {
				articeBean = beanWrapper.getBean("artice");
			} catch (Exception e) {
				ResponseUtil.write(response, MobileUtils.opFailed("article", "取知识列表详细异常"));
			}
			articeBean.setString("fid",fid);
			articeBean.setString("fname", artice.getFname());
			// The article body goes out under the key memo, passed through SysUtil.formatString
			// first.
			articeBean.setString("memo", SysUtil.formatString(artice.getFcontent()));
			articeBean.setString("deployDate", CommonUtils.format(artice.getDeployDate(), "yyyy-MM-dd HH:mm:ss"));
			/*
			 * 判断下载权限
			 */
			KnowledgeCatalogRights catalogRights = proxy.searchCatalogRights(fid, userId, 4);
			// With no catalog-rights record for this article and user, the attachment list is sent
			// as an empty JSON array, so the detail still loads without files.
			if(catalogRights == null){
				strAttach = "[]";
			}
			articeBean.setString("attach", strAttach);
			resultList.add(articeBean.getEntity());
			String strBody = JsonUtil.listToJson(resultList, null, beanWrapper);
			ResponseUtil.write(response, MobileUtils.opSuccess("article_detail", "",strBody));
		} catch (Exception e) {
			// Any exception in the lookup, the rights check or serialisation ends in this one
			// article_detail failure message.
			ResponseUtil.write(response, MobileUtils.opFailed("article_detail", "取知识列表详细异常"));
			e.printStackTrace();
		}
		return null;
	}
}
