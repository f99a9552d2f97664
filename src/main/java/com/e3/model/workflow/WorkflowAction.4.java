package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts dispatch action for the workflow lists. Each handler writes a JSON table straight to the
 * response and returns null, so Struts forwards nowhere. On any failure it logs the stack trace,
 * writes the failure response and also returns null.
 */
public class WorkflowAction extends DispatchAction {
    private static final Log log = LogFactory.getLog(WorkflowAction.class);

    public ActionForward showTaskWorkflow(ActionMapping mapping, ActionForm form,
                                          HttpServletRequest request, HttpServletResponse response) {

        String userId = RequestUtil.getUserId(request);
        // 分页
        String page = request.getParameter("page");
        String rowCount = request.getParameter("rowCount");
        if (rowCount == null) {
            // When the parameter is absent, the value comes from a request attribute set earlier
            // in the request. The default of 10 below applies when the result is empty.
            rowCount = request.getAttribute("rowCount").toString();
        }
        if (rowCount == null || rowCount.isEmpty()) {
            rowCount = "10";
        }
        // 排序
        String sortName = request.getParameter("sortName");
        String sortType = request.getParameter("sortType");
        Sort sort = new Sort(request);
        // The client's sort is used only when both its name and its direction are non-blank.
        // Otherwise the list is sorted newest-received first.
        if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
            sort.setSortName(sortName);
            sort.setSortType(sortType);
        } else {
            sort.setSortName("recieveDate");
            sort.setSortType("desc");
        }
        int startRow = 0;
        if (StringUtils.isNotBlank(page)) {
            // Pages are 1-based, so page 3 with rowCount 10 gives startRow 20. A blank page starts
            // at row 0 and is reported as page "1".
            startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
        } else {
            page = "1";
        }
        int maxRow = Integer.parseInt(rowCount);

        WorkflowProxy proxy = new WorkflowProxy();
        List<DynaBean> workflowBeanList = null;
        int count = 0;
        try {
            count = proxy.searchTaskWorkflowCount(userId);
            // 默认页面一页显示10条
            maxRow=10;
            List<WfInstanceOwner> ownerList = proxy.searchTaskWorkflow(userId, sort, startRow, maxRow);
            // 授权的判断
            List<WfInstanceOwner> owners = new ArrayList<WfInstanceOwner>();
            for (WfInstanceOwner owner : ownerList) {
                WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
                // An owner row is dropped when it has a non-blank authorize value, isAuthorize is
                // false, and authorize differs from authorizeUserId ignoring case. This filter
                // runs after paging, so a page can hold fewer than 10 rows while count still
                // includes the dropped ones.
                if (StringUtils.isNotBlank(ownerAddition.getAuthorize()) && !ownerAddition.getIsAuthorize()
                        && !StringUtils.equalsIgnoreCase(ownerAddition.getAuthorize(), ownerAddition.getAuthorizeUserId())) {
                    continue;
                }
                owners.add(owner);
            }
            workflowBeanList = createTaskWorkflowData(owners, 0, sort);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // count is the unfiltered total from the count query, paired with the fixed page size of
        // 10.
        PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);

        TableValue table = new TableValue();
        table.setDatasetName("taskWorkflow");
        table.setSort(sort);
        table.setPageInfos(pageInfo);
        table.setTableDatas(workflowBeanList);

        FormValue formValue = new FormValue();
        formValue.addValue("page", page);
        formValue.addValue("count", count);
        formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

        // build json string
        JsonResult jr = new JsonResult();
        // The createDate column is formatted with the shared date pattern, and createId is mapped
        // to the user name when serialised.
        jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
        jr.addFormatValue("createId", "username");
        jr.addTableValue(table);
        jr.setFormValue(formValue);

        String data = null;
        try {
            // Only the properties named here are written for each row. The end list names
            // answerDate in place of createDate and answerLimitDate.
            BeanWrapper workflowBeanWrapper
                    = BeanWrapperUtil.buildBeanWrapper(new String[]{"wfId", "ownerId", "fname",
                    "createUserName", "createDate", "answerLimitDate",
                    "hasAccessory", "hasFile", "recieveDate"});
            data = jr.toJsonString(workflowBeanWrapper);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // write to ajax
        ResponseUtil.write(response, data);
        return null;
    }

    public ActionForward showEndWorkflow(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response) {

        String userId = RequestUtil.getUserId(request);
        // 查询条件
        String sendUser = request.getParameter("sendUser");
        // A missing title filter becomes "" here, while the other filters are passed on as they
        // arrive, possibly null.
        String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        // 分页
        String page = request.getParameter("page");
        String rowCount = request.getParameter("rowCount");
        if (rowCount == null) {
            rowCount = request.getAttribute("rowCount").toString();
        }
        if (rowCount == null || rowCount.isEmpty()) {
            rowCount = "10";
        }
        // 排序
        String sortName = request.getParameter("sortName");
        String sortType = request.getParameter("sortType");
        Sort sort = new Sort(request);
        if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
            sort.setSortName(sortName);
            sort.setSortType(sortType);
        } else {
            sort.setSortName("answerDate");
            sort.setSortType("desc");
        }
        int startRow = 0;
        if (StringUtils.isNotBlank(page)) {
            startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
        } else {
            page = "1";
        }
        int maxRow = Integer.parseInt(rowCount);

        WorkflowProxy proxy = new WorkflowProxy();
        List<DynaBean> workflowBeanList = null;
        int count = 0;
        try {
            // The count query takes the same filters as the list query, so the total matches the
            // filtered search before the wfId and authorization checks.
            count = proxy.searchFinishWorkflowCount(userId, sendUser, fname, startDate, endDate);
            // 默认页面一页显示10条
            maxRow=10;
            List<WfInstanceOwner> ownerList
                    = proxy.searchFinishWorkflow(userId, sendUser, fname, startDate, endDate, sort, startRow, maxRow);
            List<WfInstanceOwner> owners = new ArrayList<WfInstanceOwner>();
            // A list lookup per row is enough here because the page holds at most 10 owners.
            List<String> WfidList = new ArrayList<String>();
            for (WfInstanceOwner owner : ownerList) {
                // 如果同一个公文ID已存在，则后面的不取
                if (WfidList.indexOf(owner.getWfId()) != -1) {
                    continue;
                }
                WfidList.add(owner.getWfId());

                WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
                // Same authorization filter as the task list, applied after the wfId check.
                // Dropped rows still count toward the total passed to the pagination info.
                if (StringUtils.isNotBlank(ownerAddition.getAuthorize()) && !ownerAddition.getIsAuthorize()
                        && !StringUtils.equalsIgnoreCase(ownerAddition.getAuthorize(), ownerAddition.getAuthorizeUserId())) {
                    continue;
                }
                owners.add(owner);
            }

            workflowBeanList = createFinishWorkflowData(owners, 0, sort);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);

        TableValue table = new TableValue();
        table.setDatasetName("endWorkflow");
        table.setSort(sort);
        table.setPageInfos(pageInfo);
        table.setTableDatas(workflowBeanList);

        FormValue formValue = new FormValue();
        formValue.addValue("page", page);
        formValue.addValue("count", count);
        formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

        // build json string
        JsonResult jr = new JsonResult();
        jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
        jr.addFormatValue("createId", "username");
        jr.addTableValue(table);
        jr.setFormValue(formValue);

        String data = null;
        try {
            BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"wfId", "ownerId", "fname",
                            "createUserName", "answerDate",
                            "hasAccessory", "hasFile", "recieveDate"});
            data = jr.toJsonString(workflowBeanWrapper);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // write to ajax
        ResponseUtil.write(response, data);
        return null;
    }

    public ActionForward showNotifyWorkflow(ActionMapping mapping, ActionForm form,
                                            HttpServletRequest request, HttpServletResponse response) {

        String userId = RequestUtil.getUserId(request);
        // 分页
        String page = request.getParameter("page");
        // Notify lists default to 6 rows when the parameter is absent and, unlike the task and end
        // lists, keep rowCount as the page size.
        String rowCount = request.getParameter("rowCount") == null ? "6" : request.getParameter("rowCount");
        // 排序
        String sortName = request.getParameter("sortName");
        String sortType = request.getParameter("sortType");
        Sort sort = new Sort(request);
        if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
            sort.setSortName(sortName);
            sort.setSortType(sortType);
        } else {
            sort.setSortName("recieveDate");
            sort.setSortType("desc");
        }
        int startRow = 0;
        if (StringUtils.isNotBlank(page)) {
            startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
        } else {
            page = "1";
        }
        int maxRow = Integer.parseInt(rowCount);

        WorkflowProxy proxy = new WorkflowProxy();
        List<DynaBean> workflowBeanList = null;
        int count = 0;
        try {
            // 查询出公文列表
            List<WfInstanceOwner> ownerList
                    = proxy.searchNotifyWorkflow(userId, sort, startRow, maxRow);
            // 查询出公文列表条数
            count = proxy.searchNotifyWorkflowCount(userId);

            workflowBeanList = createTaskWorkflowData(ownerList, 0, sort);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);

        TableValue table = new TableValue();
        table.setDatasetName("notifyWorkflowList");
        table.setSort(sort);
        table.setPageInfos(pageInfo);
        table.setTableDatas(workflowBeanList);

        FormValue formValue = new FormValue();
        // These keys carry a NotifyWork suffix so they differ from the page and index keys written
        // by the other handlers.
        formValue.addValue("pageNotifyWork", page);
        formValue.addValue("count", count);
        formValue.addValue("nextPageIndexNotifyWork", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndexNotifyWork", pageInfo.getPrevPageIndex());

        // build json string
        JsonResult jr = new JsonResult();
        jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
        jr.addFormatValue("createId", "username");
        jr.addTableValue(table);
        jr.setFormValue(formValue);

        String data = null;
        try {
            BeanWrapper workflowBeanWrapper =
                    BeanWrapperUtil.buildBeanWrapper(new String[]{"wfId", "ownerId", "fname",
                            "createUserName", "createDate",
                            "hasAccessory", "hasFile", "recieveDate"});
            data = jr.toJsonString(workflowBeanWrapper);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // write to ajax
        ResponseUtil.write(response, data);
        return null;
    }

    /**
     * Always returns the first 10 notify rows newest-first, ignoring any sort or rowCount
     * parameters. The page parameter only reaches the pagination info and the form and may be
     * null.
     */
    public ActionForward showIndexNotifyWorkflow(ActionMapping mapping, ActionForm form,
                                                 HttpServletRequest request, HttpServletResponse response) {

        String userId = RequestUtil.getUserId(request);
        // 分页
        String page = request.getParameter("page");
        // 排序
        Sort sort = new Sort(request);
        sort.setSortName("recieveDate");
        sort.setSortType("desc");
        int startRow = 0;

        WorkflowProxy proxy = new WorkflowProxy();
        List<DynaBean> workflowBeanList = null;
        int count = 0;
        try {
            // 查询出公文列表
            List<WfInstanceOwner> ownerList
                    = proxy.searchNotifyWorkflow(userId, sort, startRow, 10);
            // 查询出公文列表条数
            count = proxy.searchNotifyWorkflowCount(userId);

            workflowBeanList = createTaskWorkflowData(ownerList, 0, sort);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // The size of 10 here must match the row limit given to the query above, or the next and
        // previous indexes will not line up with the rows returned.
        PaginationInfo pageInfo = new PaginationInfo(request, count, 10, page);

        TableValue table = new TableValue();
        table.setDatasetName("notifyWorkflowList");
        table.setSort(sort);
        table.setPageInfos(pageInfo);
        table.setTableDatas(workflowBeanList);

        FormValue formValue = new FormValue();
        formValue.addValue("pageNotifyWork", page);
        formValue.addValue("count", count);
        formValue.addValue("nextPageIndexNotifyWork", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndexNotifyWork", pageInfo.getPrevPageIndex());

        // build json string
        JsonResult jr = new JsonResult();
        jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
        jr.addFormatValue("createId", "username");
        jr.addTableValue(table);
        jr.setFormValue(formValue);

        String data = null;
        try {
            BeanWrapper workflowBeanWrapper =
                    BeanWrapperUtil.buildBeanWrapper(new String[]{"wfId", "ownerId", "fname",
                            "createUserName", "createDate",
                            "hasAccessory", "hasFile", "recieveDate"});
            data = jr.toJsonString(workflowBeanWrapper);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // write to ajax
        ResponseUtil.write(response, data);
        return null;
    }

    public ActionForward showCertificate(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response) {

        String userId = RequestUtil.getUserId(request);
        // 查询条件
        String sendUser = request.getParameter("sendUser");
        String recieverUser = request.getParameter("recieverUser");
        String fname = request.getParameter("fname");
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        String fcode = request.getParameter("fcode");
        // 分页
        String page = request.getParameter("page");
        // There is no default for rowCount here, so the caller must send it whenever page is sent
        // and for the maxRow parse below.
        String rowCount = request.getParameter("rowCount");
        // 排序
        String sortName = request.getParameter("sortName");
        String sortType = request.getParameter("sortType");
        Sort sort = new Sort(request);
        if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
            sort.setSortName(sortName);
            sort.setSortType(sortType);
        } else {
            // Sort names are passed on verbatim. This default is spelled in lower case, unlike the
            // camel-case defaults of the other handlers.
            sort.setSortName("createdate");
            sort.setSortType("desc");
        }
        int startRow = 0;
        if (StringUtils.isNotBlank(page)) {
            startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
        } else {
            page = "1";
        }
        int maxRow = Integer.parseInt(rowCount);
        WorkflowProxy proxy = new WorkflowProxy();
        List<Bean> wfInstanceBeanList = null;
        int count = 0;
        try {
            // 查询出符合条件的公文列表
            List<WfInstance> wfInstanceList
                    = proxy.searchEndWorkflow(userId, sendUser, recieverUser, fname, startDate, endDate, fcode, sort, startRow, maxRow);

            // The total is computed with the same filters as the list query, so the pagination
            // info reflects the full filtered set.
            count = proxy.searchEndWorkflowTotal(userId, sendUser, recieverUser, fname, startDate, endDate, fcode, sort);

            // Unlike the other handlers, the row builder also receives the request and the user
            // id.
            wfInstanceBeanList = createCertificate(wfInstanceList, request, userId);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);
        TableValue table = new TableValue();
        table.setDatasetName("endWfInstanceList");
        table.setSort(sort);
        table.setPageInfos(pageInfo);
        table.setTableDatas(wfInstanceBeanList);

        FormValue formValue = new FormValue();
        // The certificate form carries no count value, only the page and the neighbouring page
        // indexes.
        formValue.addValue("page", page);
        formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());

        // build json string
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
        // write to ajax
        ResponseUtil.write(response, data);
        return null;
    }

    /**
     * Same query flow as showCertificate, but the rows come from searchEndCertificate, which is
     * built by createEndWorkflowData.
     */
    public ActionForward showEndCertificate(ActionMapping mapping, ActionForm form,
                                            HttpServletRequest request, HttpServletResponse response) {

        String userId = RequestUtil.getUserId(request);
        // 查询条件
        String sendUser = request.getParameter("sendUser");
        String recieverUser = request.getParameter("recieverUser");
        String fname = request.getParameter("fname");
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        String fcode = request.getParameter("fcode");
        // 分页
        String page = request.getParameter("page");
        String rowCount = request.getParameter("rowCount");
        // 排序
        String sortName = request.getParameter("sortName");
        String sortType = request.getParameter("sortType");
        Sort sort = new Sort(request);
        if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
            sort.setSortName(sortName);
            sort.setSortType(sortType);
        } else {
            sort.setSortName("createdate");
            sort.setSortType("desc");
        }
        int startRow = 0;
        if (StringUtils.isNotBlank(page)) {
            startRow = (Integer.parseInt(page) - 1) * Integer.parseInt(rowCount);
        } else {
            page = "1";
        }
        int maxRow = Integer.parseInt(rowCount);
        WorkflowProxy proxy = new WorkflowProxy();
        List<Bean> wfInstanceBeanList = null;
        int count = 0;
        try {
            // 查询出符合条件的公文列表
            List<WfInstance> wfInstanceList
                    = proxy.searchEndCertificate(userId, sendUser, recieverUser, fname, startDate, endDate, fcode, sort, startRow, maxRow);

            count = proxy.searchEndCertificateTotal(userId, sendUser, recieverUser, fname, startDate, endDate, fcode, sort);
            wfInstanceBeanList = createEndWorkflowData(wfInstanceList);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
            return null;
        }
        // rowCount is parsed again here and gives the same value as maxRow, so the page size
        // matches the query limit.
        PaginationInfo pageInfo = new PaginationInfo(request, count, Integer.parseInt(rowCount), page);

        TableValue table = new TableValue();
        table.setDatasetName("endCertificateList");
        table.setSort(sort);
        table.setPageInfos(pageInfo);
        table.setTableDatas(wfInstanceBeanList);

        FormValue formValue = new FormValue();
        // The suffix 2 keeps these keys apart from the page and index keys written by
        // showCertificate.
        formValue.addValue("page2", page);

        formValue.addValue("nextPageIndex2", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndex2", pageInfo.getPrevPageIndex());

        // build json string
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
        // write to ajax
        ResponseUtil.write(response, data);
        return null;
    }
}
