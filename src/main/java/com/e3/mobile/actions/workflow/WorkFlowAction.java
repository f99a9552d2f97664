/*
 * Serves the mobile client's workflow screens: paged lists of pending, replied, unfinished,
 * resend-needed and notify instances, instance detail, and the actions that move an instance
 * (answer, forward, deliver, return for resend, create and send). Struts DispatchAction routes
 * each request to one public method. Most methods load records through WorkflowProxy, rebuild a
 * WorkflowInstance from the stored wfxml, write an XML or JSON reply straight to the response and
 * return null; toCreateWorkflow and toWorkflowManager instead fill request attributes and return a
 * named forward. State-changing methods pick an engine with getEngineer from the module status,
 * link instance and engine both ways, then write a WfInstanceNodeLog row and send attention
 * notices. The node history shown to clients is built by wfNode from those logs, grouped by
 * orgaLogsInfo.
 */
package com.e3.mobile.actions.workflow;

import com.e3.Constants;
import com.e3.config.ServerConfig;
import com.e3.dynaform.DynaForm;
import com.e3.dynaform.mini.MiniDynaFormHandler;
import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.manage.form.AdvanceFormProxy;
import com.e3.manager.OperateLogManager;
import com.e3.mobile.HTMLUtils;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.model.t.T6FlowProxy;
import com.e3.model.workflow.FlowFormProxy;
import com.e3.model.workflow.WorkflowActionUtil;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WfAnswer;
import com.e3.orm.e3.WfAnswerNotify;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfInstanceOwnerFeedback;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.E3Engineer;
import com.e3.workflow.engineer.ExEngineer;
import com.e3.workflow.engineer.T6Engineer;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.EndNode;
import com.e3.workflow.node.InitorNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.OptionalNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import com.e3.workflow.node.WorkNodeParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * @see 手机端流程交互ACTION
 */
public class WorkFlowAction extends DispatchAction {
	/**
	 * 报表创建时间字段名
	 */
	private static final String DEFAULT_FIELD = "创建时间";
	/**
	 * Maps the integer action code stored on each WfInstanceNodeLog to the label wfNode prints in
	 * the status column. Keys are autoboxed Integers, so the lookup in wfNode matches only when
	 * getNodeAction returns the same boxed value. A code with no entry makes get return null, and
	 * StringBuffer.append then prints the text "null" in that cell.
	 */
	private final static Map nodeActionMap;
	static {
		// 节点推进行为
		nodeActionMap = new HashMap();

		// Code -1 is written by workflowNeedRestart after transformOwner has built the log entry.
		nodeActionMap.put(-1, "退回重发");

		// Code 0 is written by workflowAnswer when isAgree is true, and is also the default
		// transformOwner puts on the entries it synthesises for owners that have no log.
		nodeActionMap.put(0, "正常审批(同意)");

		// Code 1 is written by workflowAnswer when the posted assignType equals "assign", whatever
		// the isAgree value is.
		nodeActionMap.put(1, "指定节点");

		nodeActionMap.put(2, "退回节点");

		// Code 3 is written by workflowForward, which also lists the receiving users in the log's
		// otherContent.
		nodeActionMap.put(3, "转发");

		// Code 4 is written by workflowDeliver, with the receiving user named in otherContent.
		nodeActionMap.put(4, "转交");

		// Code 5 is written by workflowAnswer when isAgree is false and assignType is not
		// "assign".
		nodeActionMap.put(5, "正常审批(不同意)");

	}

	/*
	 * 查看待办流程
	 */
	public ActionForward flowList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// userId picks whose pending tasks are listed; page is a zero-based page number that is
		// turned into a row offset below.
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		int startIndex = 0;
		int pageSize = 20;
		try {
			// Each page holds 20 rows, so page "2" gives startIndex 40 and rows 41 to 60. A
			// missing or non-numeric page makes parseInt throw; the catch then falls back to the
			// first page, offset 0.
			startIndex = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			startIndex = 0;
			pageSize = 20;
		}
		WorkflowProxy proxy = new WorkflowProxy();
		// Whatever Sort reads from the request, the name and direction set next override it, so
		// this list is always newest received first.
		Sort sort = new Sort(request);
		sort.setSortName("recieveDate");
		sort.setSortType("desc");
		WfInstance wfInstance = null;
		List beans = new ArrayList();
		MobileResult result = new MobileResult();
		try {
			// Returns the owner rows (one per user per node) assigned to this user. Each row is
			// then joined with its instance and module, so one page costs two extra lookups per
			// row.
			List<WfInstanceOwner> ownerList = proxy.searchTaskWorkflow(userId, sort,
					startIndex, pageSize);
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "wfId", "ownerId",
							"mstatus", "fname", "createUserName", "createDate",
							"status" });
			WorkflowActionUtil wfau = new WorkflowActionUtil();
			for (WfInstanceOwner owner : ownerList) {
				String wfId = owner.getWfId();
				// mstatus tells the client which module kind the row belongs to: "5" when the
				// module's fstatus is 5, otherwise the default "50". The same status-5 test
				// elsewhere in this class also selects ExEngineer.
				String mstatus = "50";
				wfInstance = proxy.getWfInstanceById(wfId);
				WfModule wfModule = proxy.getWfModuleById(wfInstance
						.getModuleId());
				WorkflowInstance instance = new WorkflowInstance();
				instance.setWfInstance(wfInstance);
				// The instance graph is parsed from the stored wfxml for each row; a malformed
				// wfxml throws here, and the catch below turns the whole page into a failure.
				instance.parseXml(wfInstance.getWfxml());

				if (wfModule.getFstatus().intValue() == Integer
						.parseInt("5")) {
					mstatus = "5";
				}

				// If the cache returns no user for the creator id, getFname throws and the catch
				// below fails the whole request instead of skipping that row.
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				// A fresh bean is taken from the wrapper for each row and filled with the field
				// names declared above. Setting a name that was not declared in the wrapper would
				// not be part of the output.
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("ownerId", owner.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("mstatus", mstatus);
				// The status field is always "NO" in this list.
				workflowBean.setString("status", "NO");
				workflowBean.setString("createUserName", userName);
				workflowBean.setString("createDate", createDate);
				beans.add(workflowBean);
			}
			// Rows are serialised as ebb elements inside an ebbs element and appended to the
			// MobileResult envelope. The same element names are used by every list method here, so
			// the client can parse them all alike.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("查看待办流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Walks forward from flowNode through its instance next-node ids and collects the ids of the
	 * first SingleWorkNode or MultiWorkNode on each branch whose isPreNodeDecide flag is set.
	 * Other node kinds are looked through by recursion. Example: current node to optional node X,
	 * then X to single node S with the flag set, gives [S]. A single or multi node without the
	 * flag ends its branch and adds nothing.
	 */
	private static List<String> nextNodeAssign(WorkflowInstance instance,
			WorkflowNode flowNode) {
		List<String> assignList = new ArrayList<String>();
		List<String> nextNodeIds = flowNode.getInstanceNextNodeIds();
		// No next nodes, or a null list, ends the recursion with an empty result rather than an
		// error.
		if (nextNodeIds == null || nextNodeIds.size() == 0) {
			return assignList;
		}
		for (String nodeId : nextNodeIds) {
			WorkflowNode node = instance.getNode(nodeId);
			if (node instanceof SingleWorkNode) {
				SingleWorkNode sNode = (SingleWorkNode) node;
				if (sNode.isPreNodeDecide()) {
					assignList.add(node.getNodeId());
				}
			}

			else if (node instanceof MultiWorkNode) {
				MultiWorkNode mNode = (MultiWorkNode) node;
				if (mNode.isPreNodeDecide()) {
					assignList.add(node.getNodeId());
				}
			} else {
				// Any node that is neither single nor multi is passed through, and its own
				// successors are collected and merged in the order met.
				assignList.addAll(nextNodeAssign(instance, node));
			}
		}
		return assignList;
	}

	/*
	 * 查看批复
	 */
	public ActionForward unreadFlowList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists reply notifications for userId in pages of 20, using the same page-to-offset rule
		// as flowList.
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		int startIndex = 0;
		int pageSize = 20;
		try {
			startIndex = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			startIndex = 0;
			pageSize = 20;
		}
		WorkflowProxy proxy = new WorkflowProxy();
		Sort sort = new Sort(request);
		sort.setSortName("receiveDate");
		sort.setSortType("desc");
		WfInstance wfInstance = null;
		List beans = new ArrayList();
		MobileResult result = new MobileResult();
		try {
			// Each WfAnswerNotify points to an owner, not to an instance, so two lookups follow
			// for every row: owner by id, then instance by the owner's wfId.
			List<WfAnswerNotify> ownerList = proxy.getWfAnswerNotify(userId,
					sort, startIndex, pageSize);
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "wfId", "ownerId",
							"fname", "createDate", "status" });
			for (WfAnswerNotify notif : ownerList) {
				String ownerId = notif.getOwnerId();
				WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
				wfInstance = proxy.getWfInstanceById(owner.getWfId());
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				// The bean carries the owner id so that the client can open the reply in the
				// context of that owner record.
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("ownerId", owner.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("status", "NO");
				workflowBean.setString("createDate", createDate);
				beans.add(workflowBean);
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
			result.getResultBean().setErrorMessage("访问批复失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/*
	 * 查看未结束流程
	 */
	public ActionForward unendFlowList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists this user's instances that have not ended, 20 per page, newest created first.
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		int startIndex = 0;
		int pageSize = 20;
		try {
			startIndex = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			startIndex = 0;
			pageSize = 20;
		}
		WorkflowProxy proxy = new WorkflowProxy();
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		List beans = new ArrayList();
		MobileResult result = new MobileResult();
		try {
			// This query returns WfInstance rows directly, so the beans carry no ownerId, unlike
			// flowList and notifyFlowList.
			List<WfInstance> ownerList = proxy.searchNoEndWorkflow(userId, sort,
					startIndex, pageSize);
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "wfId", "fname",
							"createDate" });
			for (WfInstance wfInstance : ownerList) {
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", createDate);
				beans.add(workflowBean);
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
			result.getResultBean().setErrorMessage("访问未结束流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/*
	 * 查看需重发流程
	 */
	public ActionForward restartFlowList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists the instances of this user that need to be resent, 20 per page, sorted by creation
		// date descending.
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		int startIndex = 0;
		int pageSize = 20;
		try {
			startIndex = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			startIndex = 0;
			pageSize = 20;
		}
		WorkflowProxy proxy = new WorkflowProxy();
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		List beans = new ArrayList();
		MobileResult result = new MobileResult();
		try {
			// The result holds instances; a row opened from this list is therefore keyed by wfId
			// only.
			List<WfInstance> ownerList = proxy.searchNeetRestartWorkflow(userId,
					sort, startIndex, pageSize);
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "wfId", "fname",
							"createDate" });
			for (WfInstance wfInstance : ownerList) {
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", createDate);
				beans.add(workflowBean);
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
			result.getResultBean().setErrorMessage("访问重发流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/*
	 * 查看知会流程
	 */
	public ActionForward notifyFlowList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists the workflows this user was notified of, 20 per page, sorted by receive date
		// descending.
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		int startIndex = 0;
		int pageSize = 20;
		try {
			startIndex = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			startIndex = 0;
			pageSize = 20;
		}
		Sort sort = new Sort(request);
		sort.setSortName("recieveDate");
		sort.setSortType("desc");

		WorkflowProxy proxy = new WorkflowProxy();
		List beans = new ArrayList();
		MobileResult result = new MobileResult();
		try {
			List<WfInstanceOwner> ownerList = proxy.searchNotifyWorkflow(userId,
					sort, startIndex, pageSize);
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "wfId", "ownerId",
							"fname", "createDate" });
			for (WfInstanceOwner owner : ownerList) {
				String wfId = owner.getWfId();
				WfInstance wfInstance = proxy.getWfInstanceById(wfId);
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				// In this list the createDate field carries the owner's receive date, not the
				// instance's creation date, so the client shows when the notice arrived.
				String recieveDate = CommonUtils.format(
						owner.getRecieveDate(), Constants.simpleDateFormate[1]);
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("ownerId", owner.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", recieveDate);
				beans.add(workflowBean);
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
			result.getResultBean().setErrorMessage("访问重发流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/*
	 * 生成待办流程的列表
	 */
	private List<DynaBean> createTaskWorkflowData(List<WfInstanceOwner> ownerList)
			throws Exception {
		List<DynaBean> taskWorkflowList = new ArrayList<DynaBean>();
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "ownerId", "fname",
						"createUserName", "createDate", "answerLimitDate",
						"hasAccessory", "hasFile", "recieveDate" });
		try {
			for (WfInstanceOwner owner : ownerList) {
				String wfId = owner.getWfId();
				WfInstance wfInstance = proxy.getWfInstanceById(wfId);
				WfInstanceAddition wfInstanceAddition = proxy
						.getWfInstanceAdditionByWfId(wfId);
				Boolean hasAccessory = false;
				Boolean hasFile = false;
				// If the instance has no addition row, the call on null throws and is swallowed,
				// so both flags keep their default false.
				try {
					hasAccessory = wfInstanceAddition.getHasAccesory();
					hasFile = wfInstanceAddition.getHasFile();
				} catch (Exception e) { // 取不到时保持 false
				}
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				String recieveDate = CommonUtils.format(owner.getRecieveDate(),
						Constants.simpleDateFormate[1]);
				// answerLimitDate comes from the owner's limit date, which workflowForward fills
				// only for plain WorkNode nodes.
				String answerLimitDate = CommonUtils.format(
						owner.getLimitDate(), Constants.simpleDateFormate[1]);
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("ownerId", owner.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createUserName", userName);
				workflowBean.setString("createDate", createDate);
				workflowBean.setString("answerLimitDate", answerLimitDate);
				workflowBean.setString("hasAccessory", String
						.valueOf(hasAccessory));
				workflowBean.setString("hasFile", String.valueOf(hasFile));
				workflowBean.setString("recieveDate", recieveDate);
				taskWorkflowList.add(workflowBean.getEntity());
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged; the caller decides how to report it.
			throw e;
		}
		return taskWorkflowList;
	}

	/*
	 * 查看流程详细信息
	 */
	public ActionForward flowDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// userId is read but the detail is built from wfId and ownerId; ownerId must name an
		// existing owner, since its receive date and node are read below.
		String userId = request.getParameter("userId");
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");

		WorkflowProxy proxy = new WorkflowProxy();
		MobileResult result = new MobileResult();
		String strFile = "";
		String strAnswer = "";
		String phoneHTML = "";
		String strAttach = "";
		UploadProxy attachProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		// Attachments stored under the instance id are turned into the XML string placed in the
		// attach field. A null list leaves the field empty.
		List<AccessoryBase> accessorys = attachProxy.getAccessorys(wfId);
		if (accessorys != null) {
			strAttach = MobileUtils.buildAttachXML(accessorys);
		}

		// Declares every field the detail reply may carry. isDeliver and isForward are set only in
		// some branches below and stay unset otherwise.
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "ownerId", "fname",
						"formid", "detail", "phoneHTML", "receiveDate",
						"important", "type", "createUserName",
						"createUnitName", "createDate", "status", "fmemo",
						"answerlist", "hasAttach", "attach", "extra",
						"nodedetail", "isDeliver","mstatus","isForward" });
		List resultList = new ArrayList();
		try {
			WfInstanceAddition wfInstanceAddition = proxy
					.getWfInstanceAdditionByWfId(wfId);
			// Importance code 0 shows as "重要" (important), 1 as "紧急" (urgent), and 2 or any other
			// value as "一般" (normal), which is also the starting value.
			String important = "一般";
			if (wfInstanceAddition.getImportance() == 0) {
				important = "重要";
			} else if (wfInstanceAddition.getImportance() == 1) {
				important = "紧急";
			} else if (wfInstanceAddition.getImportance() == 2) {
				important = "一般";
			}
			// getWfAnswer takes no arguments, so the same answer list is added to every detail
			// reply, whatever the instance or user.
			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();
			if (wfAnswerList != null) {
				strAnswer = MobileUtils.buildAnwerXML(wfAnswerList);
			}
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			if (relateFileList != null) {
				strFile = MobileUtils.buildFileXML(relateFileList);
			}
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfModule module = proxy.getWfModuleById(wfInstance.getModuleId());
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerById(ownerId);

			// The graph is parsed from the stored wfxml before the instance record is attached;
			// workflowModule below reuses these parsed nodes instead of parsing again.
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);

			WorkflowModule workflowModule = new WorkflowModule();
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			workflowModule.setNodes(instance.getNodes());
			workflowModule.setWfModule(wfModule);

			Map<String, List<WfInstanceOwner>> ownerMap = new HashMap<String, List<WfInstanceOwner>>();
			// Fills ownerMap with the owners of every node reachable from the initiator node along
			// instance next-node ids.
			WorkflowNode initorNode = workflowModule.getInitorNode();
			searchWfInstanceOwnerByNode(initorNode, workflowModule.getNodes(),
					ownerMap);

			// Maps each owner fid of this instance to its addition row. wfNode receives this map
			// when it renders the history.
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			List<WfInstanceOwner> ownerList = proxy.getWfInstanceOwnerByWfId(wfId);
			for (WfInstanceOwner wfOwner : ownerList) {

				WfInstanceOwnerAddition ownerAddition = proxy
						.getWfInstanceOwnerAddition(wfOwner.getFid());

				ownerAdditionMap.put(wfOwner.getFid(), ownerAddition);
			}
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			// Node ids come from the parsed graph; only ids that have a WfInstanceNode record are
			// kept in wfNodeMap.
			for (String nodeId : workflowModule.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}

			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			// Feedback is kept only for owners that have at least one entry, while the accessory
			// list is stored for every owner, even when null or empty.
			for (WfInstanceOwner wfOwner : ownerList) {
				List<WfInstanceOwnerFeedback> feedbackList = proxy
						.searchOwnerFeedback(wfOwner.getFid());
				if (feedbackList != null && feedbackList.size() > 0) {
					onwerFeedbackMap.put(wfOwner.getFid(), feedbackList);
				}
				List<AccessoryBase> onwerAccessoryList = attachProxy
						.getAccessorys(wfOwner.getFid());
				onwerAccessoryMap.put(wfOwner.getFid(), onwerAccessoryList);
			}

			String formid = wfInstance.getFormId();
			// The stored content is HTML-escaped, so it is formatted and unescaped before being
			// split into parts.
			String detail = StringEscapeUtils.unescapeHtml(SysUtil
					.formatString(wfInstance.getContent()));
			// For status-5 modules the detail body is sent empty; for other modules the body is
			// rebuilt into a phone-friendly form.
			if (module.getFstatus().intValue() == Integer
					.parseInt("5")) {
				detail = "";
			} else {
				// A form id longer than five characters is treated as present: the content parts
				// are filled into the phone template of that form. Example: formid null or ""
				// takes the else branch, which reorders div and table blocks with parseOrder and
				// uses the second element of the fillOrder result.
				if (formid != null && formid.length() > 5) {
					FormBase formBase = new FlowFormProxy().getFormBaseById(formid);
					// When the form has no phone template, phoneHTML stays the empty string and
					// the parts are filled into an empty template set.
					if (formBase != null && formBase.getPhonehtml() != null) {
						phoneHTML = formBase.getPhonehtml();
					}
					List formParts = HTMLUtils.parseFormContent(detail);
					Set<String> tempHTML = HTMLUtils
							.parsePhoneContent(StringEscapeUtils
									.unescapeHtml(SysUtil
											.formatString(phoneHTML)));
					detail = HTMLUtils.fillFormContent(formParts, tempHTML);
				} else {
					List rs = HTMLUtils
							.parseOrder(detail,
									new String[] { "div", "table" });
					String[] vs = HTMLUtils.fillOrder(rs);
					detail = vs[1];
				}
			}

			Bean workflowBean = workflowBeanWrapper.getBean("workflow");
			workflowBean.setString("wfId", wfInstance.getFid());
			workflowBean.setString("ownerId", ownerId);
			workflowBean.setString("formid", formid);
			workflowBean.setString("detail", detail);
			// fmemo re-reads the addition by wfId to take its otherContent; formatString is
			// applied before the value is set.
			workflowBean.setString("fmemo", SysUtil.formatString(proxy
					.getWfInstanceAdditionByWfId(wfId).getOtherContent()));
			// hasAttach is "YES" or "NO" from the addition flag, separate from the attach XML
			// built from the actual accessory rows.
			workflowBean.setString("hasAttach", wfInstanceAddition
					.getHasAccesory() ? "YES" : "NO");
			workflowBean.setString("attach", strAttach);
			workflowBean.setString("extra", strFile);
			workflowBean.setString("answerlist", strAnswer);
			workflowBean.setString("fname", wfInstance.getFname());
			workflowBean.setString("status", "0");
			workflowBean.setString("important", important);
			workflowBean.setString("type", wfModule.getCaption());
			workflowBean.setString("createUserName", HrCache.getInstance()
					.getUser(wfInstance.getCreaterId()).getFname());
			workflowBean.setString("createUnitName", HrCache.getInstance()
					.getUnit(wfInstanceAddition.getCreaterUnitId()).getFname());
			workflowBean.setString("createDate", CommonUtils.format(wfInstance
					.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
			workflowBean.setString("receiveDate", CommonUtils.format(currOwner
					.getRecieveDate(), "yyyy-MM-dd HH:mm:ss"));
			// nodedetail holds the HTML history table built by wfNode from the node logs.
			workflowBean.setString("nodedetail", wfNode(wfId,instance,ownerAdditionMap));

			// isDeliver is "true" when the current owner's node allows delivery: single and multi
			// nodes use isCanDeliver, an optional node never allows it, and any other WorkNode
			// uses getWorkPassed. The tests run in this order, so a node matching an earlier type
			// never reaches the WorkNode test; when no test passes the field stays unset.
			WorkflowNode wNode = instance.getNode(currOwner.getNodeId());
			if(wNode instanceof SingleWorkNode){
				if (((SingleWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					workflowBean.setString("isDeliver", "true");
				}				
			}
			else if(wNode instanceof MultiWorkNode){
				if (((MultiWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					workflowBean.setString("isDeliver", "true");
				}				
			}
			else if(wNode instanceof OptionalNode){
				// 可选节点不设置转交
			}
			else if(wNode instanceof WorkNode){
				if (((WorkNode) instance.getNode(currOwner.getNodeId())).getWorkPassed()) {
					workflowBean.setString("isDeliver", "true");
				}
			}
			// mstatus here is the module's raw fstatus, not the "5"/"50" value used in flowList.
			workflowBean.setString("mstatus", module.getFstatus().toString());
			
			// For status-5 modules isForward is "true" when the current node exists and is not a
			// SingleWorkNode, and "false" for single nodes or a missing node; it stays unset when
			// the owner sits on the initiator node. For all other modules it is always "true".
			if (module.getFstatus().intValue() == Integer
					.parseInt("5")) {
				if (!(instance.getNode(currOwner.getNodeId()) instanceof InitorNode)) {
					WorkflowNode currentWfNode = instance.getNode(currOwner.getNodeId());
					if (currentWfNode!=null&&!(currentWfNode instanceof SingleWorkNode))
						workflowBean.setString("isForward", "true");
					else
						workflowBean.setString("isForward", "false");
				}
			}else 
				workflowBean.setString("isForward", "true");

			resultList.add(workflowBean);
			String xml = JsonUtil.listDynaBeanToXml(resultList, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问批复失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Depth-first walk from node along its instance next-node ids. For each id present in nodeMap,
	 * it stores that node's owner list in ownerMap under the id, then continues from that node.
	 * Ids missing from nodeMap end their branch. A node reached by two paths is looked up again
	 * and its map entry is overwritten with the same query result. The node passed in must be
	 * non-null and have a non-null next-id list.
	 */
	private void searchWfInstanceOwnerByNode(WorkflowNode node,
			Map<String, WorkflowNode> nodeMap,
			Map<String, List<WfInstanceOwner>> ownerMap) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		List<String> nextNodeIds = node.getInstanceNextNodeIds();
		try {
			for (String nextNodeId : nextNodeIds) {
				WorkflowNode nextNode = nodeMap.get(nextNodeId);
				if (nextNode != null) {
					List<WfInstanceOwner> ownerList = proxy
							.getWfInstanceOwnerByNodeId(nextNodeId);
					ownerMap.put(nextNodeId, ownerList);
					searchWfInstanceOwnerByNode(nextNode, nodeMap, ownerMap);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Renders an HTML table of the instance's progress from ownerMap. Starting at the initiator
	 * node it always follows the first next-node id only, so on a branch only the first path is
	 * shown. It stops when a node has no next ids or the id is not in the module. Each node gets a
	 * header row with its description, then one row per owner. Any exception is swallowed, and the
	 * HTML built so far is returned without the closing table tag.
	 */
	public String wfNode2(WorkflowModule workflowModule, Map<String, WfInstanceOwnerAddition> ownerAdditionMap,
			WfInstance wfInstance, Map<String, List<WfInstanceOwner>> ownerMap,
			Map<String, List<WfInstanceOwnerFeedback>> ownerFeedbackMap,HttpServletRequest request) {
		StringBuffer sf = new StringBuffer();
		try {
			UploadProxy uploadProxy = new UploadProxy();
			RelateFileProxy relateFileProxy = new RelateFileProxy();
			sf.append("<table style='border-collapse: collapse;font-size:10pt;width:100%'>");
			sf.append("<tr style='background-color:#E3F7FC; color:#068;border: solid #cccccc 1px' >");

			sf.append("<td width='20%' style='border: solid #cccccc 1px'>");
			sf.append("状态");
			sf.append("</td>");
			sf.append("<td width='20%' style='border: solid #cccccc 1px'>");
			sf.append("人员");
			sf.append("</td>");
			sf.append("<td align='center' style='border: solid #cccccc 1px'>");
			sf.append("回复");
			sf.append("</td>");
			sf.append("</tr>");
			WorkflowNode node = workflowModule.getInitorNode();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while (node != null) {
				if (node.getInstanceNextNodeIds() == null||node.getInstanceNextNodeIds().size()<=0) {
					node = null;
					continue;
				}
				// Only element 0 of the next ids is followed. Example: next ids [B, C] shows B and
				// then B's own first successor, never C.
				String nextNodeId = node.getInstanceNextNodeIds().get(0);
				node = workflowModule.getNode(nextNodeId);
				if (node == null) {
					// 流程结束
					break;
				}

				// ownerMap must hold an entry for every node reached here; a missing entry makes
				// the loop below throw, which ends the table early.
				List<WfInstanceOwner> ownerList = ownerMap.get(nextNodeId);
				sf
						.append("<tr bgcolor='#ccccff'><td  colspan='3' style='border: solid #cccccc 1px'>");

				if (node.getDes() != null) {
					sf.append(node.getDes());

				}
				sf.append("</td></tr>");
				StringBuffer notifyUsers = new StringBuffer();
				boolean hasNotifyUser = false;
				for (WfInstanceOwner owner : ownerList) {
					WfInstanceOwnerAddition ownerAddition = ownerAdditionMap.get(owner
							.getFid());
					List<AccessoryBase> onwerAccessoryList = uploadProxy
							.getAccessorys(owner.getFid());
					List<FileBase> onwerRelateFileList = relateFileProxy
							.getRelateFile(owner.getFid());
					String fontColor = "#000000";
					// Notify-only owners get no row of their own: their names are collected into
					// notifyUsers and printed in one line after the node's rows. A null isNotify
					// counts as not notify.
					if (ownerAddition.getIsNotify()!=null&&ownerAddition.getIsNotify()) {
						notifyUsers.append(HrCache.getInstance().getUser(
								owner.getUserId()).getFname());
						notifyUsers.append(",");
						hasNotifyUser = true;
						continue;
					}
					else if (owner.getNodeStatus().intValue() == -1) {
						fontColor = "#686868";
						sf
								.append("<tr id='"
										+ owner.getFid()
										+ "'  bgcolor='#f9f9f9'>");
					} else {
						sf.append("<tr id='" + owner.getFid() + "'>");
					}

					sf
							.append("<td style='border: solid #cccccc 1px;color:"
									+ fontColor + "'>");
					switch (owner.getNodeStatus()) {
					case -1:
						sf.append("未到达");
						break;
					case 0:
						sf.append("审批中");
						break;
					case 1:
						sf.append(owner.getAnswerBrief());
						break;
					}
					sf
							.append(" </td><td style='border: solid #cccccc 1px;color:"
									+ fontColor + "'  >");

					// The user name becomes a link that calls psrc with the owner id when the
					// owner was authorized, passed, transmitted, or has an authorize value, so the
					// client can show where the task came from.
					if (ownerAddition.getIsAuthorize()
							|| ownerAddition.getIsPassed()
							|| ownerAddition.getIsTransmit()
							|| StringUtils.isNotBlank(ownerAddition
									.getAuthorize())) {
						sf.append("<a href='#procSrc'"+" onclick=psrc('");
						sf.append(ownerAddition.getOwnerId());
						sf.append("')");
						sf.append(" data-rel='dialog' data-icon='search'>");
						sf.append(HrCache.getInstance().getUser(
								owner.getUserId()).getFname());
						sf.append("</a>");
					} else {
						sf.append(HrCache.getInstance().getUser(
								owner.getUserId()).getFname());
					}

					sf
							.append(" </td><td style='border: solid #cccccc 1px;color:"
									+ fontColor + "'>");

					// Reply content, date, attachments and related files are shown only for owners
					// with status 1. The other statuses leave the reply cell empty.
					if (owner.getNodeStatus().intValue() == 1) {
						StringBuffer applicationPath = new StringBuffer(request.getLocalAddr()).append(request.getLocalPort()).append(request.getContextPath());
						sf.append(StringUtils.trimToEmpty(owner
								.getAnswerContent()));

						sf.append("<br/>");
						sf.append((owner.getAnswerDate() == null ? ""
								: fmt.format(owner.getAnswerDate())));
						if (onwerAccessoryList != null
								&& onwerAccessoryList.size() > 0) {
							sf.append("<br/>");
							sf.append("附件:");
							// Each attachment becomes a span whose click calls down with the
							// accessory id; related files below call viewFile with the file id.
							for (AccessoryBase ab : onwerAccessoryList) {
								sf.append("<br/>");
								sf
										.append("<span onclick=down('"
												+ ab.getFid() + "')>"
												+ ab.getLogicName() + "</span>");
							}
						}
						if (onwerRelateFileList != null
								&& onwerRelateFileList.size() > 0) {
							sf.append("<br/>");
							sf.append("附文:");
							for (FileBase fb : onwerRelateFileList) {
								sf.append("<br/>");
								sf
										.append("<span onclick=viewFile('"
												+ fb.getFid() + "')>"
												+ fb.getFileName() + "</span>");
							}
						}

						wfInstance.getFstatus().intValue();
					}
					sf.append("</td></tr>");

					// Feedback entries for this owner are shown in an extra row with the owner fid
					// plus "_feedback" as its id. Each entry shows the user's name, the text and
					// the creation date.
					if (ownerFeedbackMap.get(owner.getFid()) != null) {
						List<WfInstanceOwnerFeedback> feedbackList = ownerFeedbackMap
								.get(owner.getFid());
						sf
								.append("<tr id='"
										+ owner.getFid()
										+ "_feedback'><td colspan='3' style='border: solid #cccccc 1px;width: 40%'>&nbsp;</td>");

						sf
								.append("<td style='border: solid #cccccc 1px;padding-left: 30px'>");

						sf.append("<ul>");
						for (WfInstanceOwnerFeedback feedback : feedbackList) {

							sf
									.append("<li>"
											+ HrCache.getInstance().getUser(
													feedback.getUserId())
													.getFname()
											+ ":"
											+ feedback.getFeedbackContent()
											+ "<br/><font class='gray'>（"
											+ CommonUtils
													.format(
															feedback
																	.getCreateDate(),
															Constants.simpleDateFormate[1])
											+ "）</font></li>");
						}
						sf.append("</ul>");
						sf.append("</td> </tr>");
					}
				}
				// The trailing comma is cut before printing. Example: "Li,Wang," becomes
				// "Li,Wang". The flag ensures the string is not empty, so substring never sees a
				// negative end.
				if (hasNotifyUser) {
					sf
							.append("<tr style='color:#aa6868'><td>知会人</td><td colspan='2'>");

					String s = notifyUsers.toString();
					sf.append(s.substring(0, s.length() - 1));
					sf.append(" </td> </tr>");
				}
			}
			sf.append("</table>");
		} catch (Exception e) {

		}

		return sf.toString();

	}
	
	/**
	 * Renders the node history as an HTML table from WfInstanceNodeLog rows, not from owner
	 * records: one header row with the node description and one detail row (action label, user,
	 * escaped answer and date) per log. Logs are grouped by orgaLogsInfo and shown group by group
	 * in first-seen order. Any exception is swallowed and the HTML built so far is returned.
	 */
	public String wfNode(String wfId,WorkflowInstance instance,Map<String, WfInstanceOwnerAddition> ownerAdditionMap) {

		StringBuffer sf = new StringBuffer();
		try {
			WorkflowProxy proxy = new WorkflowProxy();
			
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			if (nodeLogs == null) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
			}

			// Loads this instance's owners for these fixed arguments. They are used only to fill
			// gaps when there are fewer logs than owners.
			List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(wfId, null,
					"false", String.valueOf(1));

			// When there are no logs, or fewer logs than owners, transformOwners appends a
			// synthetic entry for each owner with no log for the same node and user. Example: two
			// logs and three owners, one of whom has no log at its node, adds one entry with
			// action 0 dated now.
			if (nodeLogs == null || nodeLogs.size() == 0
					|| (ownerApprs != null && nodeLogs.size() < ownerApprs.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}

			// A LinkedHashMap keeps groups in the order their first log appears, which is the
			// order the table shows them.
			Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
			if (nodeLogs.size() >= 0) {
				orgaLogsInfo(nodeLogs, nodeLogMap);
			}

			sf
					.append("<table style='border-collapse: collapse;font-size:10pt;width:100%'>");
			sf
					.append("<tr style='background-color:#E3F7FC; color:#068;border: solid #cccccc 1px' >");

			sf.append("<td width='20%' style='border: solid #cccccc 1px'>");
			sf.append("状态");
			sf.append("</td>");
			sf.append("<td width='20%' style='border: solid #cccccc 1px'>");
			sf.append("人员");
			sf.append("</td>");
			sf.append("<td align='center' style='border: solid #cccccc 1px'>");
			sf.append("回复");
			sf.append("</td>");
			sf.append("</tr>");
			Iterator iterator = nodeLogMap.keySet().iterator();
			WorkflowNode node = null;
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			StringBuffer notifyUsers = new StringBuffer();
			boolean hasNotifyUser = false;
			while (iterator.hasNext()) {
				Object key = iterator.next();
				List<WfInstanceNodeLog> listNodeLogs = nodeLogMap.get(key);
				for (WfInstanceNodeLog nodeLog : listNodeLogs) {
					// A log whose node id is not in the parsed instance gives a null node, and
					// getDes then throws; the catch ends the table at that point.
					node = instance.getNode(nodeLog.getNodeId());

					sf
							.append("<tr bgcolor='#ccccff'><td  colspan='3' style='border: solid #cccccc 1px'>");

					if (node.getDes() != null) {
						sf.append(node.getDes());

					}
					sf.append("</td></tr>");
					String fontColor = "#000000";
					sf.append("<tr>");
					sf
							.append("<td style='border: solid #cccccc 1px;color:"
									+ fontColor + "'>");
					// The status cell shows the label for the log's action code; see nodeActionMap
					// for which method writes each code.
					sf.append(nodeActionMap.get(nodeLog.getNodeAction()));
					sf
							.append(" </td><td style='border: solid #cccccc 1px;color:"
									+ fontColor + "'  >");
					sf.append(HrCache.getInstance().getUser(
							nodeLog.getUserId()).getFname());
					sf
							.append(" </td><td style='border: solid #cccccc 1px;color:"
									+ fontColor + "'>");
					// Answer text is trimmed and escaped with escapeMarkup before insertion, so
					// user-entered markup is shown as text in the history table.
					sf.append(CommonUtils.escapeMarkup(StringUtils.trimToEmpty(nodeLog.getAnswerContent())));

					sf.append("<br/>");
					sf.append((nodeLog.getAnswerDate() == null ? ""
							: fmt.format(nodeLog.getAnswerDate())));
						
					sf.append("</td></tr>");
				}
			}
			
			sf.append("</table>");
		} catch (Exception e) {

		}

		return sf.toString();

	}

	/**
	 * 获取接受人审批节点
	 * 
	 * @param engineer
	 * @param node
	 * @return
	 */
	@SuppressWarnings("unused")
	private static List<String> getFirstNextNodeIds(
			WorkflowEngineer engineer, WorkflowNode node) {
		// Returns the ids of the first single or multi work nodes reachable from node, looking
		// through other node kinds by recursion. Meeting an EndNode returns at once with what has
		// been collected, so later siblings are skipped. Example: next nodes [A single, End, B
		// multi] gives [A].
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		List<String> nextNodeIds = new ArrayList<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof SingleWorkNode
					|| flowNode instanceof MultiWorkNode) {
				nextNodeIds.add(flowNode.getNodeId());
			} else if (flowNode instanceof EndNode) {
				return nextNodeIds;
			} else {
				nextNodeIds.addAll(getFirstNextNodeIds(engineer, flowNode));
			}
		}
		return nextNodeIds;
	}

	/**
	 * 企业人员激活节点
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unused")
	public ActionForward workflowNextDecideCheck(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Lists the next nodes whose handler the current approver may choose, for instance wfId at
		// node nodeId, as JSON; a plain success reply means there are none.
		String wfId = request.getParameter("wfId");
		String nodeId = request.getParameter("nodeId");

		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		WorkflowEngineer engineer = null;
		List<String> nextNodeIds = new ArrayList<String>();
		try {
			// The engine is chosen from the module status, and instance and engine are linked both
			// ways before the traversal, since getFirstNextNodeIds reads nodes through
			// engineer.getWorkflowInstance().
			wfInstance = proxy.getWfInstanceById(wfId);
			wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			engineer = getEngineer(wfModule.getFstatus());

			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());

			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfXmlDoc);
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			nextNodeIds = getFirstNextNodeIds(engineer, engineer
					.getWorkflowInstance().getNode(nodeId));
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		String[] propertyNames = new String[] { "nodeId", "des", "alone",
				"userIds", "userNames" };
		// All five properties are declared with type code 1, the same code used for every field in
		// workflowNodeUserCheck.
		int[] propertyTypes = new int[] { 1, 1, 1, 1, 1 };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(
				propertyNames, propertyTypes);
		List<DynaBean> beans = new ArrayList<DynaBean>();
		Map<String, DynaBean> beanMap = new HashMap<String, DynaBean>();
		Collection<WorkflowNode> nodes = engineer.getWorkflowInstance()
				.getNodes().values();
		try {
			for (WorkflowNode node : nodes) {
				// Only active nodes are offered, and initiator and end nodes are left out.
				if (node.isActNode() && !(node instanceof InitorNode) && !(node instanceof EndNode)) {
					boolean hasPreNodeDecide = false;
					if (node instanceof SingleWorkNode) {
						SingleWorkNode work = (SingleWorkNode) node;
						// A single node is offered when it lets the previous node decide and is
						// among the first work nodes after the current node. Its first existing
						// owner, if any, is pre-filled as userIds and userNames, and alone is
						// "true" because one handler is picked.
						if (work.isPreNodeDecide()
								&& nextNodeIds.contains(node.getNodeId())) {
							List<WfInstanceOwner> wfOwnerList = proxy
									.getWfInstanceOwners("false", node
											.getNodeId());

							Bean bean = beanWrapper.getBean("worknode");
							if (wfOwnerList != null && wfOwnerList.size() > 0) {
								bean.setString("userIds", wfOwnerList.get(0)
										.getUserId());
								String userNames = HrCache.getInstance()
										.getUser(wfOwnerList.get(0).getUserId())
										.getFname();
								bean.setString("userNames", userNames);
							}

							bean.setString("nodeId", work.getNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "true");
							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					} else if (node instanceof MultiWorkNode) {
						MultiWorkNode work = (MultiWorkNode) node;
						// A multi node follows the same rule but gets alone "false". Only the
						// first existing owner's id is pre-filled, userIds is "" when none exists,
						// and userNames is not set.
						if (work.isPreNodeDecide()
								&& nextNodeIds.contains(node.getNodeId())) {
							List<WfInstanceOwner> wfOwnerList = proxy
									.getWfInstanceOwners("false", node
											.getNodeId());
							Bean bean = beanWrapper.getBean("worknode");
							if (wfOwnerList != null && wfOwnerList.size() > 0) {
								bean.setString("userIds", wfOwnerList.get(0)
										.getUserId());
							} else {
								bean.setString("userIds", "");
							}
							bean.setString("nodeId", work.getNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "false");
							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					} else if (node instanceof OptionalNode) {
						OptionalNode work = (OptionalNode) node;
						// An optional node is offered when the current nodeId is among its
						// pre-forward nodes and it lets the previous node decide; its bean carries
						// the module node id, while the map key is the instance node id.
						Collection<String> preNodes = work.getPreForwardNodes();
						for (String preNodeId : preNodes) {
							if (StringUtils.equals(preNodeId, nodeId)) {
								hasPreNodeDecide = true;
								break;
							}

						}
						if (work.isPreNodeDecide() && hasPreNodeDecide) {
							Bean bean = beanWrapper.getBean("worknode");
							bean.setString("nodeId", work.getModuleNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "false");
							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					}

				}
			}

			// sortNode puts the selected beans in flow order, walking forward from the initiator
			// node, so the client sees nodes in the order they are reached.
			sortNode(beanMap, beans, engineer, engineer.getWorkflowInstance()
					.getInitorNode());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// An empty selection is answered with a plain success reply instead of an empty JSON list.
		if (beans.size() > 0) {
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beans,
					beanWrapper));
		} else {
			ResponseUtil.writeSuccess(response);
		}
		return null;
	}

	/**
	 * 流程回复
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowAnswer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Records the current owner's answer and moves the instance forward through the engine. It
		// then logs the action, notifies users and optionally writes the report row. Parameters
		// come from the query string, or from the multipart body when there is one.
		MobileResult rs = new MobileResult();
		String userId = request.getParameter("userId");
		String answerContent = request.getParameter("answerContent");
		String content = request.getParameter("formContent");
		String assignType = request.getParameter("assignType"); //assign指定
		boolean isAgree = Boolean.parseBoolean(request.getParameter("isAgree"));
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		String answerChief = request.getParameter("answerChief");
		String ownerId = request.getParameter("ownerId");
		String wfId = request.getParameter("wfId");
		String wfLogId = request.getParameter("wfLogId");
		String isWrite2 = request.getParameter("isWrite");
		// When the request is multipart, every field except assignType is replaced by the value
		// from the body. answerContent and nodeAuditUserDes equal to the text "null", in any case,
		// are treated as absent.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			wfId = mqs.get("wfId");
			ownerId = mqs.get("ownerId");
			answerContent = mqs.get("answerContent").equalsIgnoreCase("null") ? null : mqs
					.get("answerContent");
			content = mqs.get("formContent");
			nodeAuditUserDes = mqs.get("nodeAuditUserDes").equalsIgnoreCase("null") ? null : mqs
					.get("nodeAuditUserDes");
			isAgree = Boolean.parseBoolean(mqs.get("isAgree"));
			answerChief = mqs.get("answerChief");
			wfLogId = mqs.get("wfLogId");
			isWrite2 = mqs.get("isWrite");
		}

		// isWrite defaults to true, so the report row is written unless the client sends "false".
		if(StringUtils.isEmpty(isWrite2)){
			isWrite2 = "true";
		}
		boolean isWrite = Boolean.parseBoolean(isWrite2);

		// wfLogId becomes the fid of the node log saved below. A fresh UUID is used when the
		// client did not send one; toWorkflowManager hands the page a fresh id for this purpose.
		if(StringUtils.isEmpty(wfLogId)){
			wfLogId = UUID.randomUUID().toString();
		}
		boolean isAttention = false;

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner owner = null;
		WfInstance orgWfInstance = null;
		WfInstanceOwner orgOwner = null;
		WfInstanceOwnerAddition orgOwnerAddition = null;
		try {
			// Instance and owner are each loaded twice. The org copies are what gets written back
			// in the catch below if the engine fails, while the first copies may be changed during
			// processing.
			wfInstance = proxy.getWfInstanceById(wfId);
			orgWfInstance = proxy.getWfInstanceById(wfId);
			owner = proxy.getWfInstanceOwnerById(ownerId);
			orgOwner = proxy.getWfInstanceOwnerById(ownerId);
			// Only the assigned user, compared ignoring case, may answer, and only once. Otherwise
			// a failed reply is sent before anything is changed.
			if (owner.getHasAnswered()
					|| !StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				rs.getResultBean().setResultType("failed");
				rs.getResultBean().setErrorMessage("回复流程失败");
				ResponseUtil.write(response, rs.toXml());
				return null;
			}
			WfInstanceOwnerAddition ownerAddition = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			orgOwnerAddition = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			if (isAttention) {

				ownerAddition.setIsAttention(isAttention);
				proxy.updateObject(ownerAddition);
			}

			WorkNodeParam param = new WorkNodeParam();
			param.setAgree(isAgree);
			param.setAnswerChief(answerChief);
			param.setAnswerContent(answerContent);
			param.setUserId(userId);
			param.setOwnerId(ownerId);
			param.setNodeId(owner.getNodeId());

			WorkflowEngineer engineer = null;
			WfInstanceNode node = null;

			int moduleType = 1;
			// moduleType starts at 1 but is always replaced by the module's fstatus; it chooses
			// both the cast used below and the engine.
			String moduleId = proxy.getWfInstanceById(wfId).getModuleId();
			moduleType = proxy.getWfModuleById(moduleId).getFstatus();

			WorkflowModule module = new WorkflowModule();
			WorkflowInstance instance = new WorkflowInstance();

			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());

			instance.parseXml(wfXmlDoc);

			if (!StringUtils.isBlank(nodeAuditUserDes)) {

				// nodeAuditUserDes has the form "nodeId:user1,user2;nodeId2:user3". Example:
				// "n1:u1,u2;n2:u3" adds u1 and u2 to n1's audit users and u3 to n2's, skipping ids
				// already present. Unknown node ids are ignored.
				String[] nodeUserDeses = nodeAuditUserDes.split(";");

				for (String nodeUserDes : nodeUserDeses) {
					String nodeId = StringUtils.substringBefore(nodeUserDes, ":");

					if(moduleType!= Integer.parseInt("5")){
						// Outside status-5 modules the named node is expected to be a WorkNode; a
						// node of another type raises a ClassCastException, which the outer catch
						// reports as a failed answer.
						WorkNode workNode = (WorkNode) instance.getNode(nodeId);

						String[] userIds = StringUtils.substringAfter(
								nodeUserDes, ":").split(",");
						if (workNode != null) {
							for (String auditUserId : userIds) {
								if(!workNode.getAuditUserIds().contains(auditUserId))
									workNode.getAuditUserIds().add(auditUserId);
							}
						}
					} else {
						WorkflowNode wfNode = instance.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(
								nodeUserDes, ":").split(",");
						if (wfNode != null) {
							for (String auditUserId : userIds) {
								if(!wfNode.getAuditUserIds().contains(auditUserId))
									wfNode.getAuditUserIds().add(auditUserId);
							}
						}
					}
				}
			}

			engineer = getEngineer(moduleType);
			// For status-5 modules the posted form content replaces the instance content before
			// the node is processed, but only when content is non-blank and isWrite is true.
			if (moduleType == Integer.parseInt("5")
					&& StringUtils.isNotBlank(content) && isWrite) {
				wfInstance.setContent(content);
				proxy.updateWfInstance(wfInstance);
			}

			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);

			// engineer.save is called only when extra audit users were added, so those assignments
			// are handed to the engine before the node action runs.
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				engineer.save(null);
			}

			// The node's current status comes from its WfInstanceNode record and is passed to
			// processNodeAction together with the answer parameters.
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
			WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(
					owner.getNodeId());
			NodeResult result = null;

			try {
				result = engineer.processNodeAction(workflowNode, node
						.getNodeStatus(), param);
			} catch (Exception e) {
				// If processing throws, the owner, its addition and the instance loaded before any
				// change are written back together with the node record, and a failed reply is
				// sent.
				proxy.updateObject(orgOwner);
				proxy.updateObject(orgOwnerAddition);
				proxy.updateObject(orgWfInstance);
				proxy.updateObject(node);
				e.printStackTrace();
				e.printStackTrace(LogUtil.getErrorStream(log));
				rs.getResultBean().setResultType("failed");
				rs.getResultBean().setErrorMessage("回复流程失败");
				ResponseUtil.write(response, rs.toXml());
				return null;
			}

			// Notification, attention and logging run only when the engine reports success. If it
			// reports failure without throwing, the flow skips to the report step and still
			// replies success.
			if (result.getExecStatus()) {
				proxy.notifyUser(wfInstance, owner, userId);
				// The answer text is set on the in-memory owner so that answerAttention can use
				// it; it is not saved here.
				owner.setAnswerContent(answerContent);

				proxy.answerAttention(wfInstance, owner, userId);
				try {
					// Decides which group the new log joins. If this user already has a log at
					// this node in the same group as the node's latest log, a new group starts;
					// otherwise the log joins the latest group. Example: the user answered in G1
					// and the latest log is in G1, so a new group starts; if others have since
					// logged in G3, the log joins G3. With no earlier log by this user the group
					// id stays null, and wfNode groups the log by node id.
					WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(
							owner.getNodeId(), userId, null);
					WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
					if (apprLog != null) {
						WfInstanceNodeLog LastNodeApprLog = proxy
								.getLastReplayRecord(owner.getNodeId(), null,
										null);
						if (StringUtils.equals(apprLog.getGroupId(),
								LastNodeApprLog.getGroupId())) {
							wfApprovalLog.setGroupId(UUID.randomUUID()
									.toString());
						} else {
							wfApprovalLog.setGroupId(LastNodeApprLog
									.getGroupId());
						}
					}
					wfApprovalLog.setFid(wfLogId);
					wfApprovalLog.setAnswerContent(answerContent);
					wfApprovalLog.setAnswerDate(new Date());
					// The action code is 1 for an assign answer, otherwise 0 for agree and 5 for
					// disagree.
					if (StringUtils.isNotEmpty(assignType)&& StringUtils.equals(assignType, "assign")) {
						wfApprovalLog.setNodeAction(1);
					}else{
						if(isAgree){
							wfApprovalLog.setNodeAction(0);
						}else{
							wfApprovalLog.setNodeAction(5);
						}					
					}
					wfApprovalLog.setNodeId(owner.getNodeId());
					wfApprovalLog.setUserId(userId);
					wfApprovalLog.setWfId(wfId);

					proxy.saveObject(wfApprovalLog);// 保存节点记录log
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}

				// 同意且节点未结束时发送通知
				if (isAgree) {
					// The node record is read again after processing, and attention is sent only
					// when its status is not 3.
					node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
					if (node.getNodeStatus().intValue() != 3) {
						proxy.sendAttention(wfInstance, userId, owner
								.getNodeId());
					}
				}
			}

			// 写入报表
			if (isWrite) {
				// The report row for this instance is looked up by instance id in the module's
				// page table. Each parsed form field is set on it, and fields the form cannot take
				// are skipped one by one. Any other failure here is only logged and does not
				// change the reply.
				MiniDynaFormHandler handler = new MiniDynaFormHandler();
				try {
					DynaForm dynaForm = handler
							.find(wfInstance.getFid(), proxy.getWfModuleById(
									wfInstance.getModuleId()).getPage());

					Map<String, String> formValues = WorkflowUtils
							.parseFormContent(wfInstance.getContent());
					Set<String> fieldNames = formValues.keySet();
					for (String fieldName : fieldNames) {
						try {
							dynaForm.setString(fieldName, formValues
									.get(fieldName));
						} catch (Exception e) {
						}
					}
					proxy.saveReportTable(dynaForm);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			rs.getResultBean().setResultType("success");
			String x = rs.toXml();
			ResponseUtil.write(response, x);
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			e.printStackTrace(LogUtil.getErrorStream(log));
			rs.getResultBean().setResultType("failed");
			rs.getResultBean().setErrorMessage("回复流程失败");
			ResponseUtil.write(response, rs.toXml());
			return null;
		}
	}

	/**
	 * 人员列表
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward findAllHrUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// The server_nonce parameter is passed to checkServerNonce after checkIsMobileRequest
			// has run; both get the response.
			String userId = request.getParameter("server_nonce");
			MobileUtils.checkIsMobileRequest(request, response);
			MobileUtils.checkServerNonce(userId, response);

			HrCache hc = HrCache.getInstance();
			// The user cache is re-initialised before reading, so the reply reflects the user data
			// loaded at this call.
			hc.init();
			Map<String, HrUser> userMap = hc.getUserMap();
			JsonConfig cfg = new JsonConfig();
			// These properties are left out of every serialised HrUser, so personal and relation
			// fields are not sent to the client.
			cfg.setExcludes(new String[] { "birthday", "ethnic", "idCard",
					"extraInfo", "familyAddress", "ediUserId", "roler",
					"units" });
			String strBody = JSONArray.fromObject(userMap.values(), cfg)
					.toString();
			ResponseUtil.write(response, MobileUtils.opSuccess("HrUser", "",
					strBody));
		} catch (Exception e) {
			ResponseUtil.write(response, MobileUtils.opFailed("HrUser", ""));
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 转发流程
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Forwards the task at the current owner's node to one or more users. Each receiver gets a
		// new owner record at the same node, a transmit addition and an attention notice, and
		// delegates are then added by processWfAuthorize.
		MobileResult rs = new MobileResult();
		String userId = request.getParameter("userId");
		String wfId = request.getParameter("wfId");
		String forwardContext = request.getParameter("answerContent");
		String toUserId = request.getParameter("toUserId");
		String ownerId = request.getParameter("ownerId");
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			wfId = mqs.get("wfId");
			ownerId = mqs.get("ownerId");
			forwardContext = mqs.get("answerContent");
			toUserId = mqs.get("toUserId");
		}

		WorkflowProxy proxy = new WorkflowProxy();
		String nodeId = null;
		WfInstance wfInstance = null;
		WorkflowNode node = null;
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		try {
			// The current owner is loaded from the ownerId parameter; its node is where the log is
			// written and where the forwarded owners are placed.
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerByUser(ownerId);

			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(currOwner.getNodeId());
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);
			nodeLog.setAnswerContent(forwardContext);

			nodeId = currOwner.getNodeId();
			wfInstance = proxy.getWfInstanceById(wfId);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());

			node = instance.getNode(nodeId);

			List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();

			List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
			StringBuffer userNames = new StringBuffer();
			// toUserId is a comma list. The sender's own id is skipped, so forwarding to oneself
			// creates nothing. Example: "u2,u1,u3" sent by u1 creates owners for u2 and u3, and
			// the log records "转发给：" followed by their names.
			for (String toUserIdStr : StringUtils.split(toUserId, ",")) {
				if (!StringUtils.equals(toUserIdStr, userId)) {

					if (StringUtils.isNotBlank(userNames.toString())) {
						userNames.append(",");
					}
					userNames.append(HrCache.getInstance().getUser(toUserIdStr)
							.getFname());
					WfInstanceOwner forwardOwner = new WfInstanceOwner();
					forwardOwner.setFid(UUID.randomUUID().toString());
					forwardOwner.setWfId(wfId);
					forwardOwner.setUserId(toUserIdStr);
					forwardOwner.setRecieveDate(new Date());
					forwardOwner.setNodeStatus(0);
					forwardOwner.setNodeId(nodeId);
					// A limit date is set only when the node matches none of the single, multi and
					// optional types but is a WorkNode; it is the working day reached from now by
					// the node's answer-date setting.
					if (node instanceof SingleWorkNode) {

					} else if (node instanceof MultiWorkNode) {

					} else if (node instanceof OptionalNode) {

					} else if (node instanceof WorkNode) {
						forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(
								new Date(), ((WorkNode) node).getAnswerDate()));
					}

					forwardOwner.setIsfinished(false);
					forwardOwner.setAnswerType(1);
					forwardOwner.setHasAnswered(false);

					// Each forwarded owner gets an addition marked isTransmit with the sender,
					// date and memo, which wfNode2 and searchWfInstanceOwnerAddition use to show
					// where the task came from.
					WfInstanceOwnerAddition forwardOwnerAddition = new WfInstanceOwnerAddition();
					forwardOwnerAddition.setFid(UUID.randomUUID().toString());
					forwardOwnerAddition.setOwnerId(forwardOwner.getFid());
					forwardOwnerAddition.setTransmitDate(new Date());
					forwardOwnerAddition.setTransmitMemo(forwardContext);
					forwardOwnerAddition.setTransmitUserId(userId);
					forwardOwnerAddition.setIsTransmit(true);
					forwardOwnerAddition.setIsAttention(false);
					forwardOwnerAddition.setIsPassed(false);
					forwardOwnerAddition.setIsRestart(false);
					forwardOwnerAddition.setIsAuthorize(false);

					ownerList.add(forwardOwner);
					ownerAdditionList.add(forwardOwnerAddition);
				}
			}

			if (StringUtils.isNotBlank(userNames.toString())) {
				nodeLog.setOtherContent("转发给："+ userNames.toString());
			}
			// The log is saved before the owners, so if forwardWorkflow throws afterwards the log
			// of the forward stays in place.
			proxy.saveObject(nodeLog);

			proxy.forwardWorkflow(ownerList, ownerAdditionList);

			// 发送转发提醒
			AttentionProxy attentionProxy = new AttentionProxy();
			String userName = HrCache.getInstance().getUser(userId).getFname();
			String title;
			String memo;
			String url;
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			for (WfInstanceOwner forwardOwner : ownerList) {
				title = "流程：" + wfInstance.getFname();
				memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					// The notice memo uses a plain-text form of the forward opinion, while the
					// notice content keeps the original text.
					memo = userName + "给您转发了一个流程，转发意见为：" + CommonUtils.getHtmlToText(forwardContext);
				}
				url = "op=toWorkflowManager&ownerId=" + forwardOwner.getFid()
						+ "&tid=" + forwardOwner.getUserId();

				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(forwardContext);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}

			attentionProxy.sendAttention(attentionList);

			// 处理流程授权
			processWfAuthorize(nodeId);

			rs.getResultBean().setResultType("success");
			String x = rs.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			rs.getResultBean().setResultType("failed");
			rs.getResultBean().setErrorMessage("转发流程失败");
			ResponseUtil.write(response, rs.toXml());
			return null;
		}
	}

	public ActionForward workflowMailForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String mailForwardContent = request.getParameter("mailForwardContent");
		String toUserId = request.getParameter("toUserId");
		// Unlike the other actions, the sender is taken from RequestUtil.getUserId, not from a
		// userId parameter.
		String userId = RequestUtil.getUserId(request);

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		String[] toUserIds = StringUtils.split(toUserId, ",");
		try {
			// Both outcomes are written to the operation log with the same text and category 19,
			// with the success flag telling them apart.
			proxy.mailForwardWorkflow(wfInstance, mailForwardContent, userId,
					toUserIds);

			OperateLogManager.addOperation(request, "邮件转发工作流", true,
					19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "邮件转发工作流", false,
					19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * 转交流程
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowDeliver(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Hands the current owner's task to one other user by rewriting the same owner record,
		// instead of creating a new one as workflowForward does.
		MobileResult rs = new MobileResult();
		String userId = request.getParameter("userId");
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
		String toUserId = request.getParameter("toUserId");
		String deliverContent = request.getParameter("answerContent");
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			wfId = mqs.get("wfId");
			ownerId = mqs.get("ownerId");
			deliverContent = mqs.get("answerContent");
			toUserId = mqs.get("toUserId");
		}

		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner deliverOwner = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			deliverOwner = proxy.getWfInstanceOwnerById(ownerId);
			
			// Group id rule as in workflowAnswer, but keyed on the receiving user's last log at
			// this node: if it shares the node's latest group, a new group starts, otherwise the
			// log joins the latest group.
			WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(deliverOwner.getNodeId(), toUserId, null);
			
			WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
			if(apprLog!=null){
				WfInstanceNodeLog LastNodeApprLog = proxy.getLastReplayRecord(deliverOwner.getNodeId(), null, null);
				if(StringUtils.equals(apprLog.getGroupId(), LastNodeApprLog.getGroupId())){
					nodeLog.setGroupId(UUID.randomUUID().toString());
				}else{
					nodeLog.setGroupId(LastNodeApprLog.getGroupId());
				}				
			}
			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(deliverOwner.getNodeId());
			nodeLog.setNodeAction(4);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);			
			nodeLog.setAnswerContent(deliverContent);
			nodeLog.setOtherContent("转交给："+HrCache.getInstance().getUser(toUserId).getFname());
			proxy.saveObject(nodeLog);
			
			// The owner is reset for the receiver: new user id, received now, status 0, not
			// finished, answer type 1.
			deliverOwner.setWfId(wfId);
			deliverOwner.setUserId(toUserId);
			deliverOwner.setRecieveDate(new Date());
			deliverOwner.setNodeStatus(0);
			deliverOwner.setIsfinished(false);
			deliverOwner.setAnswerType(1);
			
			WfInstanceOwnerAddition deliverOwnerAddition = proxy
					.getWfInstanceOwnerAddition(deliverOwner.getFid());
			// The addition is marked isPassed with the sender, date and memo, and the other origin
			// flags are cleared, so the history shows the task as passed on.
			deliverOwnerAddition.setPassDate(new Date());
			deliverOwnerAddition.setPassMemo(deliverContent);
			deliverOwnerAddition.setPassUserId(userId);
			deliverOwnerAddition.setIsAttention(false);
			deliverOwnerAddition.setIsTransmit(false);
			deliverOwnerAddition.setIsPassed(true);
			deliverOwnerAddition.setIsRestart(false);
			deliverOwnerAddition.setIsAuthorize(false);
			proxy.deliverWorkflow(deliverOwner, deliverOwnerAddition);

			// 发送转交提醒
			AttentionProxy attentionProxy = new AttentionProxy();
			String userName = HrCache.getInstance().getUser(userId).getFname();
			String title = "流程：" + wfInstance.getFname();
			String memo = "";
			if (StringUtils.isBlank(deliverContent)) {
				memo = userName + "给您转交了一个流程，无转交意见";
			} else {
				memo = userName + "给您转交了一个流程，转交意见为：" + CommonUtils.getHtmlToText(deliverContent);
			}
			String url = "op=toWorkflowManager" + "&ownerId="
					+ deliverOwner.getFid() + "&tid=" + toUserId;

			AttentionBase attentionBase = new AttentionBase();
			attentionBase.setFid(UUID.randomUUID().toString());
			attentionBase.setSenddate(new Date());
			// deliverOwner.getUserId() already holds toUserId here, so the notice goes to the
			// receiver.
			attentionBase.setUserid(deliverOwner.getUserId());
			attentionBase.setSenderid(userId);
			attentionBase.setTitle(title);
			attentionBase.setMemo(memo);
			attentionBase.setContent(wfInstance.getContent());
			attentionBase.setUrl(url);
			attentionBase.setMessagetype("1");
			attentionBase.setRelativeId(wfInstance.getFid());
			attentionProxy.sendAttention(attentionBase);

			rs.getResultBean().setResultType("success");
			String x = rs.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			rs.getResultBean().setResultType("failed");
			rs.getResultBean().setErrorMessage("转交流程失败");
			ResponseUtil.write(response, rs.toXml());
			return null;
		}
	}

	/**
	 * 退回重发
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowNeedRestart(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Sends an instance back to its creator for resending: it logs the action, runs the node
		// through the engine as a disagree answer, and on success marks the instance and addition
		// for restart.
		MobileResult rs = new MobileResult();
		String userId = request.getParameter("userId");
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("answerContent");
		String wfLogId = request.getParameter("wfLogId");
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			ownerId = mqs.get("ownerId");
			content = mqs.get("answerContent");
			wfLogId = mqs.get("wfLogId");
		}

		if(StringUtils.isEmpty(wfLogId)){
			wfLogId = UUID.randomUUID().toString();
		}
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);

			// The log takes the owner's fid as its own fid and is saved before the engine runs, so
			// it remains even when processing later fails.
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeLog.setNodeAction(-1);
			nodeLog.setAnswerContent(content);
			proxy.saveObject(nodeLog);

			WorkNodeParam param = new WorkNodeParam();
			param.setAgree(false);
			// The engine receives a disagree answer whose brief is "退回重发", the same label as code
			// -1 in nodeActionMap.
			param.setAnswerChief("退回重发");
			param.setAnswerContent(content);
			param.setUserId(userId);
			param.setOwnerId(ownerId);
			param.setNodeId(owner.getNodeId());

			WfInstance wfInstance = proxy.getWfInstanceById(owner.getWfId());
			WorkflowEngineer engineer = null;
			WfInstanceNode node = null;

			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			engineer = getEngineer(wfModule.getFstatus());
			
			WorkflowInstance instance = new WorkflowInstance();
			
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
			WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(
					owner.getNodeId());

			NodeResult result = engineer.processNodeAction(workflowNode, node
					.getNodeStatus(), param);

			if (result.getExecStatus()) {
				// On success the instance status is set to 6; saveWorkflow later sets an instance
				// it replaces to 4 when the resent one is created with needRestartWfId.
				wfInstance.setFstatus(6);
				proxy.updateObject(wfInstance);

				WfInstanceOwnerAddition ownerAddition = proxy
						.getWfInstanceOwnerAddition(ownerId);
				ownerAddition.setIsRestart(true);
				ownerAddition.setRestartMemo(content);
				proxy.updateObject(ownerAddition);

				proxy.notifyUser(wfInstance, owner, userId);
				owner.setAnswerContent(content);
				proxy.answerAttention(wfInstance, owner, userId);
				try {
					// The T6 order update runs for every module type; a failure there is only
					// logged and the return still succeeds.
					T6FlowProxy t6proxy = new T6FlowProxy();
					t6proxy.updateT6Order(wfInstance);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			} else {
				// When the engine reports failure without throwing, nothing but the earlier log
				// has been written, and a failed reply is sent.
				rs.getResultBean()
						.setResultType("failed");
				rs.getResultBean().setErrorMessage("退回流程失败");
				ResponseUtil.write(response, rs.toXml());
				return null;
			}
			rs.getResultBean().setResultType("success");
			String x = rs.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			rs.getResultBean().setResultType("failed");
			rs.getResultBean().setErrorMessage("退回流程失败");
			ResponseUtil.write(response, rs.toXml());
			return null;
		}
	}

	/**
	 * 获取owneraddition信息
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward searchWfInstanceOwnerAddition(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Returns, as JSON, where one owner's task came from: the transmit, pass and authorize
		// flags, the names of the users involved and the memos.
		String ownerId = request.getParameter("ownerId");
		request.getParameter("server_nonce");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwnerAddition ownerAddition = null;
		try {
			ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		BeanWrapper ownerAdditionBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "isTransmit", "isPassed",
						"isAuthorize", "transmitUser", "passUser",
						"authorizeUser", "authorize", "transmitMemo",
						"passMemo" });
		Bean bean = null;
		try {
			bean = ownerAdditionBeanWrapper.getBean("ownerAddition");
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
		bean.setString("isTransmit", String.valueOf(ownerAddition
				.getIsTransmit()));
		// A user name is looked up only when its flag is true or its id is non-blank, so unused
		// fields stay empty.
		if (ownerAddition.getIsTransmit()) {
			bean.setString("transmitUser", HrCache.getInstance().getUser(
					ownerAddition.getTransmitUserId()).getFname());
		}
		bean.setString("isPassed", String
				.valueOf(ownerAddition.getIsPassed()));
		if (ownerAddition.getIsPassed()) {
			bean.setString("passUser", HrCache.getInstance().getUser(
					ownerAddition.getPassUserId()).getFname());
		}
		bean.setString("isAuthorize", String.valueOf(ownerAddition
				.getIsAuthorize()));
		if (StringUtils.isNotBlank(ownerAddition.getAuthorizeUserId())) {
			bean.setString("authorizeUser", HrCache.getInstance().getUser(
					ownerAddition.getAuthorizeUserId()).getFname());
		}
		// authorize holds the id of the original user who delegated, set by processWfAuthorize;
		// its name is shown alongside the delegate's.
		if (StringUtils.isNotBlank(ownerAddition.getAuthorize())) {
			bean.setString("authorize", HrCache.getInstance().getUser(
					ownerAddition.getAuthorize()).getFname());
		}
		bean.setString("transmitMemo", ownerAddition.getTransmitMemo());
		bean.setString("passMemo", ownerAddition.getPassMemo());

		// 生成json
		List<Bean> ownerAdditionList = new ArrayList<Bean>();
		ownerAdditionList.add(bean);
		// The single bean is wrapped as the ownerAddition dataset of a JsonResult.
		TableValue table = new TableValue();
		table.setDatasetName("ownerAddition");
		table.setTableDatas(ownerAdditionList);
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		try {
			String data = jr.toJsonString();
			ResponseUtil.write(response, data);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 转入知识
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toKnowledgeShow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		return null;
	}

	/*
	 * 查询
	 */
	public ActionForward flowSearch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		List beans = new ArrayList();
		String userId = request.getParameter("userId");

		// Searches the user's workflows by name and optional state; the multipart body, when
		// present, replaces userId and fname only.
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));
		String wfstates = request.getParameter("wfstates");
		int state = 0;
		if(StringUtils.isNotEmpty(wfstates)){
			// wfstates is parsed only when non-empty; the default state 0 is passed otherwise.
			state = Integer.parseInt(wfstates);
		}
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		if (mqs != null) {
			userId = mqs.get("userId");
			fname = mqs.get("fname");
		}
		Sort sort = new Sort(request);
		// Client sort settings are used only when both name and direction are given, otherwise
		// newest created first.
		if(StringUtils.isNotBlank(sortName) && StringUtils.isNotBlank(sortType))
		{
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		else
		{
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}

		WorkflowProxy proxy = new WorkflowProxy();
		try {
			// Returns at most the first 100 matches; this action has no paging.
			List<WfInstance> ownerList = proxy.searchWorkflow(userId, null, null,
					fname, null, null, 0, 100, sort, state);
			BeanWrapper workflowBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(new String[] { "wfId", "fname",
							"createUserName", "createDate", "status" });
			for (WfInstance wfInstance : ownerList) {
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);

				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("status", "NO");
				workflowBean.setString("createUserName", userName);
				workflowBean.setString("createDate", createDate);
				beans.add(workflowBean);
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
			result.getResultBean().setErrorMessage("搜索流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/*
	 * 查看流程详细信息
	 */
	public ActionForward seeWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Shows an instance's detail without an owner context: ownerId is sent as "0", phoneHTML
		// is included, and the body is rebuilt for every module type. flag "1" also marks the
		// reply notices of this instance as read.
		MobileResult result = new MobileResult();
		List beans = new ArrayList();
		String userId = request.getParameter("userId");
		String wfId = request.getParameter("wfId");
		String flag = request.getParameter("flag");

		WorkflowProxy proxy = new WorkflowProxy();
		String strFile = "";
		String strAnswer = "";
		String phoneHTML = "";
		String strAttach = "";
		UploadProxy attachProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		List<AccessoryBase> accessorys = attachProxy.getAccessorys(wfId);
		if (accessorys != null) {
			strAttach = MobileUtils.buildAttachXML(accessorys);
		}

		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "fname", "detail",
						"phoneHTML", "receiveDate", "important", "type",
						"createUserName", "createUnitName", "createDate",
						"status", "fmemo", "answerlist", "hasAttach", "attach",
						"extra", "nodedetail", "isDeliver", "isForward","ownerId" });
		try {
			WfInstanceAddition wfInstanceAddition = proxy
					.getWfInstanceAdditionByWfId(wfId);
			String important = "一般";
			if (wfInstanceAddition.getImportance() == 0) {
				important = "重要";
			} else if (wfInstanceAddition.getImportance() == 1) {
				important = "紧急";
			} else if (wfInstanceAddition.getImportance() == 2) {
				important = "一般";
			}
			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();
			if (wfAnswerList != null) {
				strAnswer = MobileUtils.buildAnwerXML(wfAnswerList);
			}
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			if (relateFileList != null) {
				strFile = MobileUtils.buildFileXML(relateFileList);
			}
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			String formId = wfInstance.getFormId();
			FlowFormProxy formProxy = new FlowFormProxy();
			// The form, and so the phone template, is loaded only for a non-blank form id;
			// otherwise phoneHTML stays empty.
			if (StringUtils.isNotEmpty(formId)
					&& StringUtils.isNotBlank(formId)) {
				FormBase formBase = formProxy.getFormBaseById(formId);
				if (formBase != null) {
					phoneHTML = formBase.getPhonehtml() == null ? ""
							: formBase.getPhonehtml();
				}
			}

			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);

			WorkflowModule workflowModule = new WorkflowModule();
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());

			// The module graph is parsed from the same instance xml with parseInstanceXml, so
			// ownerMap follows the instance's next-node ids.
			Document wfXml = DocumentHelper.parseText(wfInstance.getWfxml());
			workflowModule.parseInstanceXml(wfXml);
			workflowModule.setWfModule(wfModule);

			Map<String, List<WfInstanceOwner>> ownerMap = new HashMap<String, List<WfInstanceOwner>>();
			WorkflowNode initorNode = workflowModule.getInitorNode();
			searchWfInstanceOwnerByNode(initorNode, workflowModule.getNodes(),
					ownerMap);

			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			List<WfInstanceOwner> ownerList = proxy.getWfInstanceOwnerByWfId(wfId);
			for (WfInstanceOwner wfOwner : ownerList) {

				WfInstanceOwnerAddition ownerAddition = proxy
						.getWfInstanceOwnerAddition(wfOwner.getFid());

				ownerAdditionMap.put(wfOwner.getFid(), ownerAddition);
			}
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			for (String nodeId : workflowModule.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}

			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			// Unlike flowDetail, related files are collected for each owner too, keyed by owner
			// fid.
			for (WfInstanceOwner wfOwner : ownerList) {
				List<WfInstanceOwnerFeedback> feedbackList = proxy
						.searchOwnerFeedback(wfOwner.getFid());
				if (feedbackList != null && feedbackList.size() > 0) {
					onwerFeedbackMap.put(wfOwner.getFid(), feedbackList);
				}
				List<AccessoryBase> onwerAccessoryList = attachProxy
						.getAccessorys(wfOwner.getFid());
				onwerAccessoryMap.put(wfOwner.getFid(), onwerAccessoryList);
				List<FileBase> onwerRelateFileList = relateFileProxy
						.getRelateFile(wfOwner.getFid());
				onwerRelateFileMap.put(wfOwner.getFid(), onwerRelateFileList);
			}
			String formid = wfInstance.getFormId();
			String detail = StringEscapeUtils.unescapeHtml(SysUtil
					.formatString(wfInstance.getContent()));

			// Same rule as flowDetail: a form id longer than five characters fills the phone
			// template, otherwise div and table blocks are reordered.
			if (formid != null && formid.length() > 5) {
				List formParts = HTMLUtils.parseFormContent(detail);
				Set<String> tempHTML = HTMLUtils
						.parsePhoneContent(StringEscapeUtils
								.unescapeHtml(SysUtil.formatString(phoneHTML)));
				detail = HTMLUtils.fillFormContent(formParts, tempHTML);
			} else {
				List rs = HTMLUtils.parseOrder(detail, new String[] {"div", "table" });
				String[] vs = HTMLUtils.fillOrder(rs);
				detail = vs[1];
			}

			Bean workflowBean = workflowBeanWrapper.getBean("workflow");
			workflowBean.setString("wfId", wfInstance.getFid());
			workflowBean.setString("detail", detail);
			workflowBean.setString("fmemo", SysUtil.formatString(proxy
					.getWfInstanceAdditionByWfId(wfId).getOtherContent()));

			workflowBean.setString("phoneHTML", SysUtil.formatString(phoneHTML));

			workflowBean.setString("hasAttach", wfInstanceAddition
					.getHasAccesory() ? "YES" : "NO");
			workflowBean.setString("attach", strAttach);
			workflowBean.setString("extra", strFile);
			workflowBean.setString("answerlist", strAnswer);
			workflowBean.setString("fname", wfInstance.getFname());
			workflowBean.setString("status", "0");
			workflowBean.setString("ownerId", "0");
			workflowBean.setString("important", important);
			workflowBean.setString("type", wfModule.getCaption());
			workflowBean.setString("createUserName", HrCache.getInstance()
					.getUser(wfInstance.getCreaterId()).getFname());
			workflowBean.setString("createUnitName", HrCache.getInstance()
					.getUnit(wfInstanceAddition.getCreaterUnitId()).getFname());
			workflowBean.setString("createDate", CommonUtils.format(wfInstance
					.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));

			workflowBean.setString("nodedetail", wfNode(wfId,instance,ownerAdditionMap));
			beans.add(workflowBean);
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			// The notice status is updated after the reply is built but before it is written; if
			// the update throws, the client gets the failed reply.
			if (StringUtils.isNotBlank(flag) && flag.equals("1")) {
				proxy.updateWfAnswerNotifyStatus(wfId, true);
			}
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("搜索流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * 创建流程
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWorkflowModule(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Lists the workflow types and modules the user can start from, one bean per type.
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		List beans = new ArrayList();

		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "fname", "module" });

		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<WfType> wfTypeList = proxy.getWfTypeModule(userId);
			for (WfType t : wfTypeList) {
				// Types with status 4 are left out.
				if (t.getFstatus().intValue() != 4) {
					Bean workflowBean = workflowBeanWrapper
							.getBean("workflow");
					workflowBean.setString("fid", t.getFid());
					workflowBean.setString("fname", t.getFname());
					List<WfModule> ms = t.getWfModuleList();
					StringBuffer sf = new StringBuffer();
					// Modules are packed as "id,caption" pairs joined by ";", and the last
					// separator is cut. Example: two modules give "m1,Leave;m2,Expense". Types
					// with no modules are not added.
					for (WfModule m : ms) {
						sf.append(m.getFid());
						sf.append(",");
						sf.append(m.getCaption());
						sf.append(";");
					}
					String temp = sf.toString();
					if (temp.length() > 0) {
						workflowBean.setString("module", temp.substring(0,
								temp.length() - 1));
					} else {
						workflowBean.setString("module", "");
					}

					if (ms.size() > 0) {
						beans.add(workflowBean);
					}
				}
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
			result.getResultBean().setErrorMessage("搜索流程失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * 创建流程
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCreateWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Prepares the create page. It fills request attributes for the creator, send date, the
		// user's units, the module, its form and a new instance id, then forwards by module kind
		// and the flag parameter.
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isEmpty(userId)){
			userId = request.getParameter("userId");
		}
		String moduleId = request.getParameter("moduleId");
		String flag = request.getParameter("flag");
		// needRestartWfId is read from a request attribute, not a parameter, so it is present only
		// when another action set it before forwarding here.
		String needRestartWfId = (String) request.getAttribute("needRestartWfId");

		HrUser createUser = HrCache.getInstance().getUser(userId);
		request.setAttribute("createUser", createUser);

		request.setAttribute("sendDate", CommonUtils.format(
				new Date(), Constants.simpleDateFormate[0]));

		HrProxy hrProxy = new HrProxy();
		try {
			// The unit set joins the units the user belongs to and the units the user masters; the
			// set removes duplicates.
			Set<HrUnit> units = new HashSet<HrUnit>();
		   List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for (HrUnitUser hrUnitUser : unitUsers) {
				HrUnit unit = HrCache.getInstance().getUnit(
						hrUnitUser.getUnitId());
				if (!units.contains(unit)) {
					units.add(unit);
				}
			}
			List<HrUnit> masterUsers = hrProxy.getUnitByMasterUserId(userId);
			for (HrUnit hrUnit : masterUsers) {
				if (!units.contains(hrUnit)) {
					units.add(hrUnit);
				}
			}
			request.setAttribute("units", units);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}

		WorkflowProxy proxy = new WorkflowProxy();
		try {
			WfModule wfModule = proxy.getWfModuleById(moduleId);
			FormBase formBase = proxy.getFormBaseById(wfModule.getPage());
			// A new UUID becomes the id of the instance to be created; the page is expected to
			// send it back as wfId.
			String fid = UUID.randomUUID().toString();

			request.setAttribute("wfModule", wfModule);
			request.setAttribute("formBase", formBase);
			request.setAttribute("fid", fid);
			
			if(!StringUtils.isBlank(needRestartWfId)){				
				// When resending, the old instance's attachments are copied under the new id and
				// listed for the page.
				UploadProxy uploadProxy = new UploadProxy();								
				uploadProxy.copyAccessory(needRestartWfId, fid);
				List<AccessoryBase> acceList = uploadProxy.getAccessorys(fid);
				
				request.setAttribute("acceList", acceList);
			}
			// Non-status-5 modules forward to toCreateWorkflow, or toiCreateWorkflow when flag is
			// "1"; status-5 modules use the Ex pair and also get an audit settle id.
			if (wfModule.getFstatus().intValue() != Integer
					.parseInt("5")) {
				if (StringUtils.isNotBlank(flag) && flag.equals("1")) {
					returnUrl = "toiCreateWorkflow";
				} else {
					returnUrl = "toCreateWorkflow";
				}

			} else {
				if (StringUtils.isNotBlank(flag) && flag.equals("1")) {
					returnUrl = "toiCreateExWorkflow";
				} else {
					returnUrl = "toCreateExWorkflow";
				}

				String auditSettleId = ""; 
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				
				AdvanceFormProxy formProxy = new AdvanceFormProxy();
				AdvanceFormBase formBase2 = (AdvanceFormBase) formProxy
						.getObjectById(AdvanceFormBase.class, wfModule
								.getPage());
				// For status-5 modules the formBase attribute is replaced by the AdvanceFormBase
				// of the module page.
				request.setAttribute("formBase", formBase2);
				request.setAttribute("auditSettleId", auditSettleId);
			}
		} catch (Exception e) {
			// Errors here are only logged; the forward name stays at its last value, which is
			// "error" if no branch was reached.
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * 创建流程
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward workflowNodeUserCheck(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Before an instance starts, it lists the nodes whose handlers the initiator must or may
		// choose, as JSON. The engine and the instance are built from the request, not from stored
		// data.
		String moduleId = request.getParameter("wfModuleId");
		String wfId = request.getParameter("wfId");

		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		WorkflowEngineer engineer = null;
		WorkflowNode initorNode = null;
		List<String> nextNodeIds = new ArrayList<String>();
		try {
			wfModule = proxy.getWfModuleById(moduleId);
			wfInstance = proxy.getWfInstanceById(wfId);
			Document wfXmlDoc = DocumentHelper.parseText(wfModule.getWfXml());
			module.parseXml(wfXmlDoc);
			engineer = generEngineer(request);
			initorNode = engineer.getWorkflowInstance().getInitorNode();
			// Only when no instance with wfxml exists yet is one built from the request and the
			// first work nodes after the initiator computed. Otherwise nextNodeIds stays empty,
			// and no pre-node-decide node is offered.
			if (wfInstance == null
					|| StringUtils.isBlank(wfInstance.getWfxml())) {

				wfInstance = generWfInstanceFromRequest(request);
				nextNodeIds = getFirstNextNodeIds(engineer,
						initorNode);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		engineer.getWorkflowInstance().setWfInstance(wfInstance);
		String[] propertyNames = new String[] { "nodeId", "des", "alone" };
		int[] propertyTypes = new int[] { 1, 1, 1 };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(
				propertyNames, propertyTypes);
		List<DynaBean> beans = new ArrayList<DynaBean>();
		Map<String, DynaBean> beanMap = new HashMap<String, DynaBean>();
		Collection<WorkflowNode> nodes = engineer.getWorkflowInstance()
				.getNodes().values();
		try {
			for (WorkflowNode node : nodes) {
				if (wfModule.getFstatus().intValue() != Integer
						.parseInt("5")) {
					// Outside status-5 modules, every active non-initiator node is cast to
					// WorkNode and offered when getInitorDefine is true. The continue skips the
					// status-5 branch.
					if (node.isActNode() && !(node instanceof InitorNode)) {
						WorkNode work = (WorkNode) node;

						if (work.getInitorDefine()) {
							Bean bean = beanWrapper.getBean("worknode");
							bean.setString("nodeId", work.getModuleNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "false");

							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					}
					continue;
				} else {
					if (wfModule.getFstatus().intValue() == Integer
							.parseInt("5")) {
						if (node.isActNode() && !(node instanceof InitorNode)) {
							if (node instanceof SingleWorkNode) {
								SingleWorkNode work = (SingleWorkNode) node;
								// A single node is offered when the initiator decides it or,
								// failing that, when it lets the previous node decide and is among
								// the first next nodes; alone "true" means one handler.
								if (work.isInitorDecide()) {
									Bean bean = beanWrapper.getBean("worknode");
									bean.setString("nodeId", work
											.getModuleNodeId());
									bean.setString("des", work.getDes());
									bean.setString("alone", "true");
									beanMap.put(work.getNodeId(), bean
											.getEntity());
								}

								// 激活指定节点
								else if (work.isPreNodeDecide()
										&& nextNodeIds.contains(node.getNodeId())){
									Bean bean = beanWrapper
											.getBean("worknode");
									bean.setString("nodeId", work
											.getModuleNodeId());
									bean.setString("des", work.getDes());
									bean.setString("alone", "true");
									beanMap.put(work.getNodeId(), bean
											.getEntity());

								}
							} else if (node instanceof MultiWorkNode) {
								MultiWorkNode work = (MultiWorkNode) node;
								// For multi nodes the two checks are independent, and the second
								// put writes an equal bean under the same key, so the node is
								// listed once.
								if (work.isInitorDecide()) {
									Bean bean = beanWrapper.getBean("worknode");
									bean.setString("nodeId", work
											.getModuleNodeId());
									bean.setString("des", work.getDes());
									bean.setString("alone", "false");

									beanMap.put(work.getNodeId(), bean
											.getEntity());
								}
								// 激活指定节点
								if (work.isPreNodeDecide()
										&& nextNodeIds.contains(node.getNodeId())) {
									Bean bean = beanWrapper.getBean("worknode");
									bean.setString("nodeId", work
											.getModuleNodeId());
									bean.setString("des", work.getDes());
									bean.setString("alone", "false");

									beanMap.put(work.getNodeId(), bean
											.getEntity());

								}
							} else if (node instanceof OptionalNode) {

								OptionalNode work = (OptionalNode) node;
								// Optional nodes are offered only when the initiator decides them.
								if (work.isInitorDecide()) {
									Bean bean = beanWrapper.getBean("worknode");
									bean.setString("nodeId", work
											.getModuleNodeId());
									bean.setString("des", work.getDes());
									bean.setString("alone", "false");

									beanMap.put(work.getNodeId(), bean
											.getEntity());
								}
							}

						}
					}
				}
			}

			sortNode(beanMap, beans, engineer, initorNode);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		if (beans.size() > 0) {
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beans,
					beanWrapper));
		} else {
			ResponseUtil.writeSuccess(response);
		}
		return null;
	}

	/**
	 * Builds an unsaved WfInstance from request parameters with status 0 and creation date now.
	 * Double quotes in fname become single quotes. Any exception, such as a missing fname or
	 * content, is swallowed, and the instance is returned with only the fields set before it.
	 */
	private WfInstance generWfInstanceFromRequest(HttpServletRequest request) {
		WfInstance wfInstance = new WfInstance();
		try {
			String wfId = request.getParameter("wfId");
			String wfModuleId = request.getParameter("wfModuleId");
			String userId = RequestUtil.getUserId(request);
			if(StringUtils.isEmpty(userId)){
				userId = request.getParameter("userId");
			}
			String fname = new String(request.getParameter("fname").getBytes("utf-8"), "utf-8");
			String content = new String(request.getParameter("content").getBytes("utf-8"), "utf-8");
			fname = StringUtils.replace(fname, "\"", "'");

			wfInstance.setFid(wfId);
			wfInstance.setContent(content);
			wfInstance.setCreateDate(new Date());
			wfInstance.setCreaterId(userId);
			wfInstance.setFname(fname);
			wfInstance.setFstatus(0);
			wfInstance.setModuleId(wfModuleId);
			wfInstance.setFormId(request.getParameter("formId"));
		} catch (Exception e) {
		}
		return wfInstance;
	}

	/**
	 * Builds an engine holding a new instance generated from the module's xml. Extra audit users
	 * from nodeAuditUserDes are added to the module nodes first, so they are part of the module
	 * passed to parseModultToInstance. Unlike workflowAnswer, ids are added without checking for
	 * duplicates.
	 */
	private WorkflowEngineer generEngineer(HttpServletRequest request) throws Exception {
		String wfModuleId = request.getParameter("wfModuleId");
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		String createrUnitId = request.getParameter("unitId");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isEmpty(userId)){
			userId = request.getParameter("userId");
		}
		String content = request.getParameter("content");
		try {
			content = new String(content.getBytes("utf-8"), "utf-8");
		} catch (Exception e) {

		}

		WorkflowProxy proxy = new WorkflowProxy();

		WfModule wfModule = proxy.getWfModuleById(wfModuleId);
		int moduleType = wfModule.getFstatus();

		WorkflowModule module = new WorkflowModule();
		Document moduleXml = DocumentHelper.parseText(wfModule.getWfXml());
		module.parseXml(moduleXml);

		if (!StringUtils.isBlank(nodeAuditUserDes)) {

			String[] nodeUserDeses = nodeAuditUserDes.split(";");

			for (String nodeUserDes : nodeUserDeses) {
				String nodeId = StringUtils.substringBefore(nodeUserDes, ":");
				if(wfModule.getFstatus().intValue() != Integer.parseInt("5")){
					// Outside status-5 modules the named node is cast to WorkNode; a node of
					// another type throws, and the caller reports failure.
					WorkNode node = (WorkNode) module.getNode(nodeId);

					String[] userIds = StringUtils.substringAfter(nodeUserDes,
							":").split(",");
					if (node != null) {
						for (String auditUserId : userIds) {
							node.getAuditUserIds().add(auditUserId);
						}
					}
				} else {
					WorkflowNode node = module.getNode(nodeId);

					String[] userIds = StringUtils.substringAfter(nodeUserDes,
							":").split(",");
					if (node != null) {
						for (String auditUserId : userIds) {
							node.getAuditUserIds().add(auditUserId);
						}
					}
				}
			}
		}

		WorkflowEngineer engineer = null;

		engineer = getEngineer(moduleType);
		NodeParam param = new WorkNodeParam();
		// The creator, unit and content are passed as named values to generate, which runs after
		// the module is parsed into the instance.
		param.setValue("createrId", userId);
		param.setValue("createrUnitId", createrUnitId);
		param.setValue("content", content);

		engineer.parseModultToInstance(module);
		engineer.generate(param);
		return engineer;
	}

	/**
	 * Depth-first, pre-order walk from workflowNode along getNextForwardNodes, appending the bean
	 * of each visited node that is in beanMap. Example: A to B to C with beans for B and C gives
	 * [B, C]. A node reachable along two paths is visited, and its bean appended, once per path.
	 */
	private void sortNode(Map<String, DynaBean> beanMap, List<DynaBean> beans,
			WorkflowEngineer engineer, WorkflowNode workflowNode) {

		if (workflowNode.getNextForwardNodes() != null
				&& workflowNode.getNextForwardNodes().size() > 0) {
			for (String childNodeId : workflowNode.getNextForwardNodes()) {

				WorkflowNode workNode = engineer.getWorkflowInstance().getNode(
						childNodeId);

				DynaBean dynaBean = beanMap.get(childNodeId);
				if (dynaBean != null) {
					beans.add(dynaBean);
				}
				sortNode(beanMap, beans, engineer, workNode);
			}
		} else {
			return;
		}
	}

	/**
	 * 激活流程
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward sendWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Creates or updates the instance, checks and saves it through the engine, then starts it
		// and writes the report row and the search entry. Failures before start send a failed
		// reply; report and search failures are only logged.
		String wfId = request.getParameter("wfId");
		String unitId = request.getParameter("unitId");
		String userId = RequestUtil.getUserId(request);
		if(StringUtils.isEmpty(userId)){
			userId = request.getParameter("userId");
		}
		String wfModuleId = request.getParameter("wfModuleId");
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowEngineer engineer = null;
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		try {
			wfModule = proxy.getWfModuleById(wfModuleId);
			wfInstance = proxy.getWfInstanceById(wfId);

			// A new instance is built from the request. An existing one gets the posted name and
			// content, and its creation date is reset to now.
			if (wfInstance == null) {
				wfInstance = generWfInstanceFromRequest(request);
			} else {
				String fname = new String(
						request.getParameter("fname").getBytes("utf-8"),
						"utf-8");
				String content = new String(request.getParameter("content")
						.getBytes("utf-8"), "utf-8");
				wfInstance.setFname(fname);
				wfInstance.setContent(content);
				wfInstance.setCreateDate(new Date());
			}

			engineer = generEngineer(request);
			engineer.getWorkflowInstance().setWfInstance(wfInstance);
			// check runs before anything is saved. On failure, the engine's message is written as
			// the whole reply, with no envelope.
			NodeResult result = engineer.check(null);
			if (!result.getExecStatus()) {
				ResponseUtil.write(response, result.getMessage());

				return null;
			}

			// saveWorkflow saves the instance and its addition; if that throws it removes the
			// instance and rethrows, and the catch below reports failure.
			saveWorkflow(request, wfInstance, engineer);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		try {
			
			// start runs only after a successful save; if it throws, the saved instance stays and
			// a failed reply is sent.
			engineer.start(null);
			proxy.sendAttention(wfInstance, userId, null);

			Map<String, String> formValues = WorkflowUtils
					.parseFormContent(wfInstance.getContent());
			// The report row gets every parsed form field plus wfId, creation time under
			// DEFAULT_FIELD, creator and unit, and goes into the table named by the module page.
			DynaForm dynaForm = new DynaForm();
			Set<String> fieldNames = formValues.keySet();
			for (String fieldName : fieldNames) {
				dynaForm.setString(fieldName, formValues.get(fieldName));
			}
			dynaForm.setFid(UUID.randomUUID().toString());
			dynaForm.setString("wfId", wfId);
			dynaForm.setTableName(wfModule.getPage());
			dynaForm.setDateTime(DEFAULT_FIELD, wfInstance.getCreateDate());
			dynaForm.setString("createrId", wfInstance.getCreaterId());
			dynaForm.setString("createrUnitId", unitId);
			try {
				proxy.saveReportTable(dynaForm);
			} catch (Exception e) {
				log.error("流程报表插入失败！");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			try {
				// 建立检索信息
				WfInstanceAddition wfInstanceAddition = proxy
						.getWfInstanceAdditionByWfId(wfId);
				// The search entry needs the addition saved by saveWorkflow, so it is built after
				// the save and start.
				toAddSearch(wfInstance, wfInstanceAddition);
			} catch (Exception e) {
				log.error("流程建立检索失败！");
				e.printStackTrace(LogUtil.getErrorStream(log));
			}

			ResponseUtil.writeSuccess(response);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;

	}

	/**
	 * 创建流程检索
	 * 
	 * @param instance
	 * @param addition
	 * @throws Exception
	 */
	private void toAddSearch(WfInstance instance, WfInstanceAddition addition) throws Exception {
		// Indexes the instance under type "flow". The text is the instance content followed by the
		// addition's otherContent; readers are the creator plus every owner, with duplicates kept.
		// The creating unit's name is added as issueunit, and attachments are indexed when the
		// addition says there are some.
		StringBuffer content = new StringBuffer(instance.getContent()).append(addition.getOtherContent());
		List<String> userIds = new ArrayList<String>();
		userIds.add(instance.getCreaterId());
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> wfInstanceOwnerLIST = proxy.getWfInstanceOwnerByWfId(instance.getFid());
		for(WfInstanceOwner wfInstanceOwner : wfInstanceOwnerLIST)
		{
			userIds.add(wfInstanceOwner.getUserId());
		}
		SearchDocInfo docInfo = new SearchDocInfo("flow",
				instance.getFid(), false, 1,
				instance.getFname(), HrCache.getInstance().getUser(
						instance.getCreaterId()).getFname(), instance
						.getCreateDate(), content.toString(), 
						userIds);
		docInfo.addField("issueunit", HrCache.getInstance()
				.getUnit(addition.getCreaterUnitId()).getFname());
		if (addition.getHasAccesory()) {
			docInfo.addAccessory(instance.getFid());
		}
		docInfo.submit();
	}

	/**
	 * Saves a new or edited instance and its addition from request parameters. When
	 * needRestartWfId is given, the old instance is first set to status 4. If any later step
	 * fails, the instance is removed and the exception rethrown.
	 */
	private void saveWorkflow(HttpServletRequest request, WfInstance wfInstance,
			WorkflowEngineer engineer) throws Exception {
		String wfId = request.getParameter("wfId");
		String unitId = request.getParameter("unitId");
		String otherContent = "";
		String relateIds = "";
		String relateNames = "";
		String needRestartWfId = request.getParameter("needRestartWfId");
		// importanceDegree must be a number; a missing or bad value throws before anything is
		// saved.
		int importanceDegree = Integer.parseInt(request
				.getParameter("importanceDegree"));
		boolean hasAccesory = Boolean.parseBoolean(request
				.getParameter("hasAccessory"));
		
		WorkflowProxy proxy = new WorkflowProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		if(StringUtils.isNotBlank(needRestartWfId)){
			WfInstance needRestartWfInstance = proxy.getWfInstanceById(needRestartWfId);
			needRestartWfInstance.setFstatus(4);
			proxy.updateObject(needRestartWfInstance);
		}
		
		
		WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);

		// The addition is reused when one exists for this wfId, so saving again updates it instead
		// of adding a second row.
		if (wfInstanceAddition == null) {

			wfInstanceAddition = new WfInstanceAddition();
			wfInstanceAddition.setFid(UUID.randomUUID().toString());
		}
		wfInstanceAddition.setWfId(wfId);
		wfInstanceAddition.setHasAccesory(hasAccesory);
		if (StringUtils.isNotBlank(relateIds)) {
			wfInstanceAddition.setHasFile(true);
		} else {
			wfInstanceAddition.setHasFile(false);
		}
		wfInstanceAddition.setOtherContent(otherContent);
		wfInstanceAddition.setCreaterUnitId(unitId);
		wfInstanceAddition.setImportance(importanceDegree);
		
		try {

			// With an engine the instance is saved through engineer.save, otherwise directly with
			// saveWfInstance.
			if (engineer != null) {
				engineer.save(null);
			} else {
				// 保存流程实例
				proxy.saveWfInstance(wfInstance);
			}

			proxy.saveOrUpdate(wfInstanceAddition);

			// 关联文件处理
			relateFileProxy.deleteRelateFileBaseByRelateId(wfId);
			List<FileBase> relateList = new ArrayList<FileBase>();
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				for (int i = 0; i < relateIdArray.length; i++) {

					// Each related id has the form "fileId_type", paired by index with the name
					// list. Example: "f1_2" with name "Plan" gives fileId f1, type 2, name Plan.
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils
							.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];
					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(wfId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);

					relateList.add(relateFile);
				}
			}
			proxy.batchSaveObj(relateList);
		} catch (Exception e) {
			// 删除
			try {
				// On failure the instance is removed; if that removal also fails, the error is
				// only logged and the first exception is rethrown.
				proxy.removeWfInstance(wfId);
			} catch (Exception e1) {
				e1.printStackTrace(LogUtil.getErrorStream(log));
			}
			throw e;
		}
	}

	/**
	 * 审批界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWorkflowManager(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Prepares the approval page for one owner. It puts the instance, its parsed graph,
		// attachments, related files, owner maps, node records and the current owner into request
		// attributes, and forwards by module kind and flag; any failure forwards to "error".
		String returnUrl = "error";
		returnUrl = null;
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
		String flag = request.getParameter("flag");

		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy
					.getWfInstanceAdditionByWfId(wfId);
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy
					.getRelateFile(wfId);
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);
			// The current owner is loaded from the ownerId parameter; its fid also selects the
			// current owner's addition below.
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerByUser(ownerId);
			WfInstanceOwnerAddition currOwnerAddition = proxy
					.getWfInstanceOwnerAddition(currOwner.getFid());

			Map<String, List<WfInstanceOwner>> ownerMap = new HashMap<String, List<WfInstanceOwner>>();
			WorkflowNode initorNode = instance.getInitorNode();
			searchWfInstanceOwnerByNode(initorNode, instance.getNodes(),
					ownerMap);
			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();

			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();

			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			List<WfInstanceOwner> ownerList = proxy.getWfInstanceOwnerByWfId(wfId);
			for (WfInstanceOwner wfOwner : ownerList) {
				WfInstanceOwnerAddition ownerAddition = proxy
						.getWfInstanceOwnerAddition(wfOwner.getFid());
				// The current owner's entry uses the addition already loaded. For every other
				// owner, feedback, attachments and related files are loaded and keyed by owner
				// fid; the current owner gets none of these.
				if (StringUtils.equalsIgnoreCase(currOwner.getFid(), ownerAddition.getOwnerId())) {
					ownerAdditionMap.put(wfOwner.getFid(), currOwnerAddition);
				} else {
					ownerAdditionMap.put(wfOwner.getFid(), ownerAddition);
					List<WfInstanceOwnerFeedback> feedbackList = proxy
							.searchOwnerFeedback(wfOwner.getFid());
					if (feedbackList != null && feedbackList.size() > 0) {
						onwerFeedbackMap.put(wfOwner.getFid(), feedbackList);
					}

					List<AccessoryBase> onwerAccessoryList = uploadProxy
							.getAccessorys(wfOwner.getFid());
					onwerAccessoryMap.put(wfOwner.getFid(),
							onwerAccessoryList);
					List<FileBase> onwerRelateFileList = relateFileProxy
							.getRelateFile(wfOwner.getFid());
					onwerRelateFileMap.put(wfOwner.getFid(),
							onwerRelateFileList);
				}
			}

			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			for (String nodeId : instance.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}

			//设置流程页面凭证动作
			WorkflowNode workNode = instance.getNode(currOwner.getNodeId());
			
			// The action page shown with the form comes from getActionPage for single and multi
			// nodes and from getActionFunction for other WorkNode nodes. Optional nodes set none.
			if(workNode instanceof SingleWorkNode){
				SingleWorkNode node = (SingleWorkNode)workNode;
				if(StringUtils.isNotBlank(node.getActionPage())){
					request.setAttribute("actionFunction", node.getActionPage());
					log.debug("当前页面有凭证动作："+node.getActionPage());
				}else{
					log.debug("当前页面无凭证动作");
				}
			}
			else if(workNode instanceof MultiWorkNode){
				MultiWorkNode node = (MultiWorkNode)workNode;
				if(StringUtils.isNotBlank(node.getActionPage())){
					request.setAttribute("actionFunction", node.getActionPage());
					log.debug("当前页面有凭证动作："+node.getActionPage());
				}else{
					log.debug("当前页面无凭证动作");
				}
			}
			else if(workNode instanceof OptionalNode){
				//没有动作页面				
			}
			else if(workNode instanceof WorkNode){
				WorkNode node = (WorkNode)workNode;
				if(StringUtils.isNotBlank(node.getActionFunction())){
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug("当前页面有凭证动作："+node.getActionFunction());
				}else{
					log.debug("当前页面无凭证动作");
				}
			}
			
			request.setAttribute("wfCaption", wfModule.getCaption());
			// A fresh id is offered for the answer log; workflowAnswer uses a posted wfLogId as
			// the fid of the log it saves.
			request.setAttribute("wfLogId", UUID.randomUUID().toString());
			request.setAttribute("instance", instance);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("ownerMap", ownerMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfAnswerList", wfAnswerList);
			request.setAttribute("currOwner", currOwner);
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);

			// isNotify is true only when the current addition exists and its flag is true; a null
			// flag counts as false.
			if (currOwnerAddition!= null && currOwnerAddition.getIsNotify()!=null&&currOwnerAddition.getIsNotify()) {
				request.setAttribute("isNotify", true);
			}else{
				request.setAttribute("isNotify",false);
			}

			WorkflowNode wNode = instance.getNode(currOwner.getNodeId());
			// isWorkPassed follows the same rule as isDeliver in flowDetail: isCanDeliver for
			// single and multi nodes, none for optional nodes, getWorkPassed for other WorkNode
			// nodes.
			if(wNode instanceof SingleWorkNode){
				if (((SingleWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}				
			}
			else if(wNode instanceof MultiWorkNode){
				if (((MultiWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}				
			}
			else if(wNode instanceof OptionalNode){
				
			}
			else if(wNode instanceof WorkNode){
				if (((WorkNode) instance.getNode(currOwner.getNodeId())).getWorkPassed()) {
					request.setAttribute("isWorkPassed", "true");
				}
			}
			
			// Status-5 modules also get the audit settle id of the current node, the instance id
			// as fid and the form id, for the Ex approval page.
			if (wfModule.getFstatus().intValue() == Integer
					.parseInt("5")) {
				String auditSettleId = "";
				
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				auditSettleId = wfau.getNodeAuditSettleId(wfInstance,currOwner.getNodeId());
				
				request.setAttribute("auditSettleId", auditSettleId);
				request.setAttribute("fid", wfId);
				request.setAttribute("formId", wfInstance.getFormId());
			}

			if (wfModule.getFstatus().intValue() == Integer
					.parseInt("5")) {
				if (StringUtils.isNotBlank(flag) && flag.equals("1")) {
					returnUrl = "toiExWorkflowManager";
				} else {
					returnUrl = "toExWorkflowManager";
				}
			} else {
				returnUrl = "toWorkflowManager";
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			returnUrl = "error";
		}

		return mapping.findForward(returnUrl);
	}

	/**
	 * 转化OWNER
	 * 
	 * @param owner
	 * @return
	 */
	private WfInstanceNodeLog transformOwner(WfInstanceOwner owner) {
		// Builds an unsaved log entry from an owner. It reuses the owner's fid and answer content,
		// sets action 0 and dates it now rather than at the owner's answer date.
		// workflowNeedRestart overrides action and content before saving.
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		nodeLog.setFid(owner.getFid());
		nodeLog.setAnswerContent(owner.getAnswerContent());
		nodeLog.setAnswerDate(new Date());
		nodeLog.setNodeAction(0);
		nodeLog.setNodeId(owner.getNodeId());
		nodeLog.setUserId(owner.getUserId());
		nodeLog.setWfId(owner.getWfId());

		return nodeLog;
	}

	/**
	 * Appends a synthetic log entry, built by transformOwner, for each owner that has no log with
	 * the same node id and user id. The caller's list is changed in place; no entry is saved.
	 * Example: logs for (n1,u1) and owners (n1,u1) and (n2,u2) add one entry for (n2,u2).
	 */
	private void transformOwners(List<WfInstanceOwner> ownerApprs,
			List<WfInstanceNodeLog> nodeLogs) {
		if (nodeLogs == null) {
			nodeLogs = new ArrayList<WfInstanceNodeLog>();
		}
		if (ownerApprs == null || ownerApprs.size() <= 0) {
		} else {
			for (WfInstanceOwner owner : ownerApprs) {
				boolean isExist = false;
				if(nodeLogs!=null){
					for (WfInstanceNodeLog nodeLog : nodeLogs) {
						if (StringUtils.equals(nodeLog.getNodeId(), owner
								.getNodeId())
								&& StringUtils.equals(nodeLog.getUserId(), owner
										.getUserId())) {
							isExist = true;
							break;
						}
					}
				}
				if (!isExist) {
					WfInstanceNodeLog nodeLog = transformOwner(owner);
					nodeLogs.add(nodeLog);
				}
			}
		}
	}

	/**
	 * Groups logs by group id, or by node id when the group id is blank, keeping the input order
	 * inside each group. Example: A(n1, no group), B(group g1), C(n1, no group) gives n1 with [A,
	 * C] and then g1 with [B].
	 */
	private void orgaLogsInfo(
			List<WfInstanceNodeLog> nodeLogs,
			Map<String, List<WfInstanceNodeLog>> nodeLogMap) {

		for (WfInstanceNodeLog wfNodeLog : nodeLogs) {
			String key = "";
			if (StringUtils.isBlank(wfNodeLog.getGroupId())) {
				key = wfNodeLog.getNodeId();
			} else {
				key = wfNodeLog.getGroupId();
			}
			List<WfInstanceNodeLog> tempNodeLogs = null;
			if (!nodeLogMap.isEmpty()
					&& (nodeLogMap.get(key) != null)) {
				tempNodeLogs = nodeLogMap.get(key);
				tempNodeLogs.add(wfNodeLog);
			} else {
				tempNodeLogs = new ArrayList<WfInstanceNodeLog>();
				tempNodeLogs.add(wfNodeLog);
				nodeLogMap.put(key, tempNodeLogs);
			}

		}

	}

	/**
	 * 根据类型返回引擎
	 * 
	 * @param moduleType
	 * @return
	 */
	private WorkflowEngineer getEngineer(int moduleType) {
		// Status-5 modules use ExEngineer. Other modules use T6Engineer when the workflowengineer
		// setting ends with "T6Engineer", and E3Engineer otherwise, including when the setting is
		// missing. Each call returns a new engine, and the caller links it to one instance.
		if (moduleType == Integer.parseInt("5")) {
			return new ExEngineer();
		} else {
			if (StringUtils.endsWith(
					ServerConfig.getProperty("workflowengineer"),
					"T6Engineer")) {
				return new T6Engineer();
			} else {
				return new E3Engineer();
			}
		}
	}

	/**
	 * 处理流程授权
	 * 
	 * @param nodeId
	 * @throws Exception
	 */
	private static void processWfAuthorize(String nodeId) throws Exception {
		// For every owner at the node whose user has a delegate, marks the owner's addition as
		// authorized and creates a delegate owner that copies its status and answer fields, plus a
		// matching addition. The owner list is read once, so delegates created here are not
		// themselves delegated in this call.
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(nodeId);

		// 处理流程授权
		for (WfInstanceOwner owner : owners) {
			String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
			if (StringUtils.isEmpty(authorUser))
				continue;
			WfInstanceOwnerAddition ownerAddtion = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			// An addition that already has an authorize value is skipped, so running this again
			// for the same node does not create a second delegate for that owner.
			if (StringUtils.isNotBlank(ownerAddtion.getAuthorize()))
				continue;
			ownerAddtion.setAuthorize(owner.getUserId());
			ownerAddtion.setAuthorizeUserId(authorUser);
			ownerAddtion.setIsAuthorize(true);
			proxy.updateObject(ownerAddtion);

			WfInstanceOwner newOwner = new WfInstanceOwner();
			newOwner.setFid(UUID.randomUUID().toString());
			newOwner.setNodeId(nodeId);
			newOwner.setWfId(owner.getWfId());
			newOwner.setUserId(authorUser);
			newOwner.setRecieveDate(new Date());
			newOwner.setNodeStatus(owner.getNodeStatus());

			newOwner.setAnswerType(owner.getAnswerType());
			newOwner.setHasAnswered(owner.getHasAnswered());
			newOwner.setIsfinished(owner.getIsfinished());
			newOwner.setIsAgree(owner.getIsAgree());

			proxy.saveInstanceOwner(newOwner);

			WfInstanceOwnerAddition newOwnerAddition = new WfInstanceOwnerAddition();
			newOwnerAddition.setFid(UUID.randomUUID().toString());
			newOwnerAddition.setOwnerId(newOwner.getFid());
			newOwnerAddition.setIsAuthorize(true);
			newOwnerAddition.setAuthorize(owner.getUserId());
			newOwnerAddition.setAuthorizeUserId(authorUser);
			newOwnerAddition.setIsAttention(false);
			newOwnerAddition.setIsPassed(false);
			newOwnerAddition.setIsTransmit(false);
			newOwnerAddition.setIsRestart(false);
			// The delegate keeps the original owner's notify flag, so a notify-only task stays
			// notify-only for the delegate.
			newOwnerAddition.setIsNotify(ownerAddtion.getIsNotify());
			proxy.saveWfInstanceOwnerAddition(newOwnerAddition);

		}
	}
	
	
}
