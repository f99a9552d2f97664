/*
 * Two Struts dispatch methods answer the mobile client with XML about knowledge articles.
 * articleList pages through recommended articles, newest first, twenty per page. articledetail
 * returns one article with its content and, when the user has a catalog rights record, its
 * attachment XML. Both serialize their beans with the element names "ebb" and "ebbs", wrap them in
 * a MobileResult and write the response directly. Any exception is logged and answered with a
 * "failed" result and an error message, and both methods return null so Struts does no forward.
 */
package com.e3.mobile.actions.knowledge;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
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

public class KnowledgeAction extends DispatchAction {
    public ActionForward articleList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        String userId = request.getParameter("userId");
        String start = request.getParameter("start");
        String fname = StringUtils.trimToEmpty(request.getParameter("fname"));

        // When parseMultiRequest yields a map, all three values are taken from it and replace the
        // query parameters, becoming null for any absent key. fname from the map is not trimmed.
        Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
        if (mqs != null) {
            userId = mqs.get("userId");
            start = mqs.get("start");
            fname = mqs.get("fname");
        }

        MobileResult result = new MobileResult();
        int istart = 0;
        int inumber = 20;
        // start is a zero-based page number, so "2" gives istart 40 with 20 rows. A missing or
        // non-numeric start makes parseInt throw, and the request falls back to the first page.
        try {
            istart = Integer.parseInt(start) * 20;
        } catch (Exception e) {
            istart = 0;
            inumber = 20;
        }

        // Whatever sort the request carried, the order is forced to deployDate descending.
        Sort sort = new Sort(request);
        sort.setSortName("deployDate");
        sort.setSortType("desc");

        KnowledgeProxy proxy = new KnowledgeProxy();
        List<ArticleBase> articlesList = new ArrayList<ArticleBase>();
        try {
            articlesList = proxy.getRecommenedArticles(null, userId, fname, istart, inumber, sort);
            String[] propertyNames = new String[] { "fid", "fname", "deployDate" };

            BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

            List beans = new ArrayList();

            for (ArticleBase artice : articlesList) {
                Bean articeBean = beanWrapper.getBean("artice");
                articeBean.setString("fid", artice.getFid());
                articeBean.setString("fname", artice.getFname());
                // The deploy date is sent as formatted text rather than as a date value.
                articeBean.setString("deployDate", CommonUtils.format(artice.getDeployDate(),
                        "yyyy-MM-dd HH:mm:ss"));
                beans.add(articeBean);
            }

            String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
            result.getResultBean().setResultType("success");
            result.appendDynaBeanXml(xml);
            String x = result.toXml();
            ResponseUtil.write(response, x);
            return null;
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            result.getResultBean().setResultType("failed");
            result.getResultBean().setErrorMessage("访问公告失败");
            ResponseUtil.write(response, result.toXml());
            return null;
        }
    }

    public ActionForward articledetail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {

        String userId = request.getParameter("userId");
        String fid = request.getParameter("fid");

        MobileResult result = new MobileResult();

        KnowledgeProxy proxy = new KnowledgeProxy();

        List beans = new ArrayList();
        try {
            // The same fid loads the article, its accessories and the catalog rights. If no
            // article is found, the later getFname call throws and the catch sends the failure
            // result.
            ArticleBase artice = proxy.getArticleById(fid);
            // 附件列表XML
            String strAttach = "";
            UploadProxy attachProxy = new UploadProxy();
            List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
            // strAttach stays empty when getAccessorys returns null.
            if (accessorys != null) {
                strAttach = MobileUtils.buildAttachXML(accessorys);
            }

            String[] propertyNames = new String[] { "fid", "fname", "memo", "deployDate", "hasAttach",
                    "attach" };

            BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);

            Bean articeBean = beanWrapper.getBean("artice");
            articeBean.setString("fid", fid);
            articeBean.setString("fname", artice.getFname());
            // The article body goes out under the name memo after SysUtil.formatStringForApp.
            articeBean.setString("memo", SysUtil.formatStringForApp(artice.getFcontent()));
            articeBean.setString("deployDate", CommonUtils
                    .format(artice.getDeployDate(), "yyyy-MM-dd HH:mm:ss"));

            // 下载权限
            KnowledgeCatalogRights catalogRights = proxy
                    .searchCatalogRights(fid, userId, 4);
            // A missing rights record (looked up with code 4 for this user) hides attachments
            // entirely. hasAttach becomes "NO" and the already built attachment XML is discarded
            // even when accessories exist. Otherwise hasAttach follows the article's own flag.
            if (catalogRights == null) {
                articeBean.setString("hasAttach", "NO");
                strAttach = "";
            } else {
                articeBean.setString("hasAttach", artice.getHasAccessory() ? "YES" : "NO");
            }

            articeBean.setString("attach", strAttach);

            beans.add(articeBean);

            String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
            result.getResultBean().setResultType("success");
            result.appendDynaBeanXml(xml);

            String x = result.toXml();
            ResponseUtil.write(response, x);
            return null;
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            // The error text is fixed and reports nothing about the actual exception, which goes
            // only to the error log.
            result.getResultBean().setResultType("failed");
            result.getResultBean().setErrorMessage("访问公告失败");
            ResponseUtil.write(response, result.toXml());
            return null;
        }
    }
}
