package com.e3.model.workflow;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.orm.e3.VoucherCallback;
import com.e3.orm.e3.WfAnswerNotify;
import com.e3.orm.e3.WfInstance;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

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

public class WorkflowAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(WorkflowAction.class);

		
	public ActionForward passCert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String wfId = request.getParameter("wfId");
		
		VoucherCallback voucherCallback = new VoucherCallback();
		voucherCallback.setFid(UUID.randomUUID().toString());
		voucherCallback.setUserId(userId);
		voucherCallback.setWfId(wfId);
		voucherCallback.setVoucherType(-1);
		voucherCallback.setAccount("");
		voucherCallback.setCreateTime(new Date());
		voucherCallback.setVoucherCode("-1");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.passCert(voucherCallback);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}
	
	public ActionForward showAnswerNotify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		String page = request.getParameter("page");
		String rowCount = request.getParameter("rowCount") == null ? "10" : request.getParameter("rowCount");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String userId = RequestUtil.getUserId(request);

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} 
		else {
			sort.setSortName("receiveDate");
			sort.setSortType("desc");
		}
		
		int startRow = 0;
		if(StringUtils.isNotBlank(page)){
			startRow = (Integer.parseInt(page)-1) * Integer.parseInt(rowCount);
		}
		else {
			page = "1";
		}
		int maxRow = Integer.parseInt(rowCount);

		//查询回复提醒及总数
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfAnswerNotify> wfAnswerNotifyList = new ArrayList<WfAnswerNotify>();
		int count = 0;
		try {
			wfAnswerNotifyList = proxy.getWfAnswerNotify(userId, sort, startRow, maxRow);
			count = proxy.getWfAnswerNotifyCount(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		//获取前台需要提醒内容显示的列表
		BeanWrapper wfAnswerNotifyWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "wfId", "wfName", "answerUser", "answerBrief", "answerContent", "receiveDate" });
		List<DynaBean> answerNotifyList = null;
		
		try {
			answerNotifyList = createAnswerNotifyData(wfAnswerNotifyList, wfAnswerNotifyWrapper);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		answerNotifyList = Sort.sort(answerNotifyList, sort.getSortName(), sort.getSortType());
		//同一工作流只保留最新的回复提醒
		List<DynaBean> noRepeatAnswer = new ArrayList<DynaBean>();
		for(DynaBean dynaBean : answerNotifyList) {
			String wfId= (String)dynaBean.get("wfId");
			DynaBean tempBean = dynaBean;
			for(DynaBean innerDynaBean : answerNotifyList) {
				String innerWfId = (String)innerDynaBean.get("wfId");
				String innerFid = (String)innerDynaBean.get("fid");
				String tempFid = (String)tempBean.get("fid");
				if(StringUtils.equals(wfId, innerWfId) && !innerFid.equals(tempFid)) {
					String innerReceiveDate = (String)innerDynaBean.get("receiveDate");
					String tempReceiveDate = (String)tempBean.get("receiveDate");					
					if(tempReceiveDate.compareTo(innerReceiveDate) < 0) {
						tempBean = innerDynaBean;
					}					
				}
			}
			if(!noRepeatAnswer.contains(tempBean)) {
				noRepeatAnswer.add(tempBean);
			}
		}
		
		PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);
		TableValue tableValue= new TableValue();
		tableValue.setDatasetName("answerNotifyList");
		tableValue.setSort(sort);
		tableValue.setPageInfos(pageInfo);
		tableValue.setTableDatas(noRepeatAnswer);
		
		FormValue formValue = new FormValue();
		formValue.addValue("pageanswerNotify", page);
		formValue.addValue("count", count);
		formValue.addValue("nextPageIndexanswerNotify", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndexanswerNotify", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(tableValue);
		jr.setFormValue(formValue);
		try {
			String x = jr.toJsonString(wfAnswerNotifyWrapper);
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		return null;
	}	
	//首页回复提醒列表（不分页查询）
	public ActionForward showAnswerNotifyByIndex(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		request.getParameter("rowCount");
		String page = request.getParameter("page");
		String userId = RequestUtil.getUserId(request);

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} 
		else {
			sort.setSortName("receiveDate");
			sort.setSortType("desc");
		}

		WorkflowProxy proxy = new WorkflowProxy();
		List<WfAnswerNotify> wfAnswerNotifyList = new ArrayList<WfAnswerNotify>();
		try {
			wfAnswerNotifyList = proxy.getWfAnswerNotify(userId, sort, 0, Integer.MAX_VALUE);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		BeanWrapper wfAnswerNotifyWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "wfId", "wfName", "answerUser", "answerBrief", "answerContent", "receiveDate" });
		List<DynaBean> answerNotifyList = null;
		
		try {
			answerNotifyList = createAnswerNotifyData(wfAnswerNotifyList, wfAnswerNotifyWrapper);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		answerNotifyList = Sort.sort(answerNotifyList, sort.getSortName(), sort.getSortType());
		//同一工作流只保留最新的回复提醒
		List<DynaBean> noRepeatAnswer = new ArrayList<DynaBean>();
		for(DynaBean dynaBean : answerNotifyList) {
			String wfId= (String)dynaBean.get("wfId");
			DynaBean tempBean = dynaBean;
			for(DynaBean innerDynaBean : answerNotifyList) {
				String innerWfId = (String)innerDynaBean.get("wfId");
				String innerFid = (String)innerDynaBean.get("fid");
				String tempFid = (String)tempBean.get("fid");
				if(StringUtils.equals(wfId, innerWfId) && !innerFid.equals(tempFid)) {
					String innerReceiveDate = (String)innerDynaBean.get("receiveDate");
					String tempReceiveDate = (String)tempBean.get("receiveDate");					
					if(tempReceiveDate.compareTo(innerReceiveDate) < 0) {
						tempBean = innerDynaBean;
					}					
				}
			}
			if(!noRepeatAnswer.contains(tempBean)) {
				noRepeatAnswer.add(tempBean);
			}
		}		
		
		PaginationInfo pageInfos = new PaginationInfo(request, noRepeatAnswer.size(), page);
		
		TableValue tableValue= new TableValue();
		tableValue.setDatasetName("answerNotifyList");
		tableValue.setSort(sort);
		tableValue.setTableDatas(noRepeatAnswer);
		tableValue.setPageInfos(pageInfos);
		
		JsonResult jr = new JsonResult();
		jr.addTableValue(tableValue);
		try {
			ResponseUtil.write(response, jr.toJsonString(wfAnswerNotifyWrapper));
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		return null;
	}

	//未完成的工作流
	public ActionForward showNoEndWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String page = request.getParameter("page");
		String rowCount = request.getParameter("rowCount");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		if(rowCount == null)
		{
			rowCount = request.getAttribute("rowCount").toString();	
		}
		if(rowCount == null || "".equals(rowCount))
		{
			rowCount = "10";			
		}

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} 
		else {
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if(StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page)-1) * Integer.parseInt(rowCount);
		}
		else {
			page = "1";
		}
		int maxRow = Integer.parseInt(rowCount);
		
		WorkflowProxy proxy = new WorkflowProxy();
		List<Bean> wfInstanceBeanList = null;
		int count = 0;
		try {
			count = proxy.searchNoEndWorkflowCount(userId);
			maxRow = 10;
			List<WfInstance> wfInstanceList = proxy.searchNoEndWorkflow(userId, sort, startRow, maxRow);
			wfInstanceBeanList = createNoEndWorkflowData(wfInstanceList);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);
		
		TableValue table = new TableValue();
		table.setDatasetName("noEndWfInstanceList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(wfInstanceBeanList);
		
		FormValue formValue = new FormValue();
		formValue.addValue("count", count);
		formValue.addValue("pageNoEndWork", page);
		formValue.addValue("nextPageIndexNoEndWork", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndexNoEndWork",pageInfo.getPrevPageIndex());
        
		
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
	//待重启的工作流
	public ActionForward showNeedRestartWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String page = request.getParameter("page");
		String rowCount = request.getParameter("rowCount");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		if(rowCount == null)
		{
			rowCount = request.getAttribute("rowCount").toString();	
		}
		if(rowCount == null || "".equals(rowCount))
		{
			rowCount = "10";			
		}

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} 
		else {
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if(StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page)-1) * Integer.parseInt(rowCount);
		}
		else {
			page = "1";
		}
		int maxRow = Integer.parseInt(rowCount);
		
		WorkflowProxy proxy = new WorkflowProxy();
		List<Bean> wfInstanceBeanList = null;
		int count = 0;
		try {
			count = proxy.searchNeetRestartWorkflowCount(userId);
			maxRow = 10;
			List<WfInstance> wfInstanceList = proxy.searchNeetRestartWorkflow(userId, sort, startRow, maxRow);
			wfInstanceBeanList = createNeedRestartWorkflowData(wfInstanceList);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);
		
		TableValue table = new TableValue();
		table.setDatasetName("needRestartWfInstanceList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(wfInstanceBeanList);
		
		FormValue formValue = new FormValue();
		formValue.addValue("count", count);
		formValue.addValue("pageRestartWork", page);
		formValue.addValue("pageRestartWork", page);
		formValue.addValue("nextPageIndexRestartWork", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndexRestartWork", pageInfo.getPrevPageIndex());
		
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
	//草稿态
	public ActionForward showDraftWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		String page = request.getParameter("page");
		String rowCount = request.getParameter("rowCount");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} 
		else {
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if(StringUtils.isNotBlank(page)){
			startRow = (Integer.parseInt(page)-1) * Integer.parseInt(rowCount);
		}
		else {
			page = "1";
		}
		int maxRow = Integer.parseInt(rowCount);
		
		WorkflowProxy proxy = new WorkflowProxy();
		List<Bean> wfInstanceBeanList = null;
		int count = 0;
		try {
			List<WfInstance> wfInstanceList = proxy.searchDraftWorkflow(userId, sort, startRow, maxRow);
			count = proxy.searchDraftWorkflowCount(userId);
			wfInstanceBeanList = createDraftWorkflowData(wfInstanceList);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		PaginationInfo pageInfo = new PaginationInfo(request, count, maxRow, page);
		
		TableValue table = new TableValue();
		table.setDatasetName("draftWfInstanceList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(wfInstanceBeanList);
		
		FormValue formValue = new FormValue();
		formValue.addValue("pagedraftWork", page);
		formValue.addValue("nextPageIndexdraftWork", pageInfo.getNextPageIndex());
        formValue.addValue("prevPageIndexdraftWork", pageInfo.getPrevPageIndex());
		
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

	//保存或修改工作流
	public ActionForward saveOrUpdateWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String optionType = request.getParameter("optionType");
		String msg = "保存工作流！";
		
		if (StringUtils.equals(optionType, "0")) {
			msg = "自动保存工作流！";
		}
		else if (StringUtils.equals(optionType, "2")) {
			msg = "修改工作流！";
		}
		
		try {
			WorkflowProxy proxy = new WorkflowProxy();
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			if (wfInstance != null) {
				proxy.removeWfInstance(wfId);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
			
		try {
			WfInstance wfInstance = generWfInstanceFromRequest(request);
			saveWorkflow(request, wfInstance, null);
			OperateLogManager.addOperation(request, msg, true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, msg, false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, e.getMessage());
		}
		return null;
	}
	//终止待重启工作流
	public ActionForward stopNeedRestartWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			WfInstance needRestartWfInstance = proxy.getWfInstanceById(wfId);
			needRestartWfInstance.setFstatus(4);
			proxy.updateObject(needRestartWfInstance);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, e.getMessage());
		}
		return null;
	}
}
