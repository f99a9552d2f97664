package com.e3.model.workflow;

import com.e3.dynaform.DynaForm;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfModule;
import com.e3.pubsub.SearchDocInfo;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.ExEngineer;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.InitorNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import com.e3.workflow.node.WorkNodeParam;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

/**
 * Struts DispatchAction: each public method is one request handler. Every handler answers either
 * by writing to the response and returning null, or by returning a forward.
 */
public class WorkflowAction extends DispatchAction{
	private static final Log log = LogFactory.getLog(WorkflowAction.class);

	public ActionForward sendWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String unitId = request.getParameter("unitId");
		String userId = RequestUtil.getUserId(request);
		String wfModuleId = request.getParameter("wfModuleId");
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowEngineer engineer = null;
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		// 生成流程引擎
		try {
			// 获取流程模板
			wfModule = proxy.getWfModuleById(wfModuleId);
			// An existing instance keeps its record but takes its title and content from this
			// request, and its create date is reset to now.
			wfInstance = proxy.getWfInstanceById(wfId);
			if (wfInstance == null) {
				wfInstance = this.generWfInstanceFromRequest(request);
			} else {
				String fname = request.getParameter("fname");
				String content = request.getParameter("content");
				wfInstance.setFname(fname);
				wfInstance.setContent(content);
				wfInstance.setCreateDate(new Date());
			}

			engineer = this.generEngineer(request);
			engineer.getWorkflowInstance().setWfInstance(wfInstance);
			// 检测流程是否完整正确
			NodeResult result = engineer.check(null);
			if (!result.getExecStatus()) {
				ResponseUtil.write(response, result.getMessage());
				return null;
			}
			// 保存流程
			this.saveWorkflow(request, wfInstance, engineer);

			// 保存流程图至数据库
			if (engineer instanceof ExEngineer) {
				traversalNode(engineer, engineer.getWorkflowInstance()
						.getInitorNode());
				wfInstance.setWfxml(engineer.getWorkflowInstance().toXml());
				proxy.saveOrUpdate(wfInstance);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// 激活流程
		try {
			// Start runs only after the check passed and the instance was saved. Any failure from
			// here on is answered with an error and no success is logged.
			engineer.start(null);
		} catch (Exception e1) {
			try {
				proxy.removeWfInstance(wfInstance.getFid());
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			// The instance was persisted before start, so it is removed again on a failed start;
			// the failure is logged even if that removal throws.
			OperateLogManager.addOperation(request, "发起工作流", false, 19);
			e1.printStackTrace(LogUtil.getErrorStream(log));
			if (e1 instanceof WorkflowException)
				ResponseUtil.write(response, e1.getMessage());
			else
				ResponseUtil.writeFailed(response);
			return null;
		}
		try {
			// 添加为关注
			proxy.sendAttention(wfInstance, userId, null);
			// 报表数据插入
			Map<String, String> formValues = WorkflowUtils.parseFormContent(wfInstance
					.getContent());
			DynaForm dynaForm = new DynaForm();
			Set<String> fieldNames = formValues.keySet();
			for (String fieldName : fieldNames) {
				dynaForm.setString(fieldName, formValues.get(fieldName));
			}
			// Every report row gets a new random id, so repeated sends add rows rather than
			// replace one.
			dynaForm.setFid(UUID.randomUUID().toString());
			dynaForm.setString("wfId", wfId);
			dynaForm.setTableName(wfModule.getPage());
			dynaForm.setDateTime("创建时间", wfInstance.getCreateDate());
			dynaForm.setString("createrId", wfInstance.getCreaterId());
			dynaForm.setString("createrUnitId", unitId);
			// Report and search failures are logged and swallowed on purpose, so the call still
			// ends in success once the workflow has started.
			try {
				proxy.saveReportTable(dynaForm);
			} catch (Exception e) {
				log.error("流程报表插入失败！");
				e.printStackTrace(LogUtil.getErrorStream(log));
				// NO NEED TO PROCESS
			}
			try {
				// 检索设置
				WfInstanceAddition wfInstanceAddition = proxy
						.getWfInstanceAdditionByWfId(wfId);
				toAddSearch(wfInstance, wfInstanceAddition);
			} catch (Exception e) {
				log.error("流程建立检索失败！");
				e.printStackTrace(LogUtil.getErrorStream(log));
				// do not process
			}

			OperateLogManager.addOperation(request, "发起工作流", true, 19);
			ResponseUtil.writeSuccess(response);
			return null;
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "发起工作流", false, 19);
			// 持久化错误
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}


	/**
	 * Draws the whole graph starting from the initiator node. currentNodeId decides which nodes
	 * are marked as assignable.
	 */
	private static String createFlowHtmlData(WorkflowEngineer engineer,
			String currentNodeId, Boolean isInitorNode) throws Exception {
		StringBuffer sb = new StringBuffer();
		WorkflowNode initorNode = engineer.getWorkflowInstance().getInitorNode();
		WorkflowProxy proxy = new WorkflowProxy();
		getNextNodeHtml(engineer, initorNode, sb, proxy, engineer
				.getWorkflowInstance().getNode(currentNodeId), null, true,
				isInitorNode, "", null);
		return sb.toString();
	}

	// 发起人指定
	private static List<String> intorAssign(WorkflowEngineer engineer) {
		Collection<WorkflowNode> nodes = engineer.getWorkflowInstance()
				.getNodes().values();
		List<String> list = new ArrayList<String>();
		for (WorkflowNode flowNode : nodes) {
			if (flowNode instanceof WorkNode) {
				WorkNode wNode = ((WorkNode) flowNode);
				if (wNode.getInitorDefine()) {
					list.add(flowNode.getNodeId());
				}
			} else if (flowNode instanceof SingleWorkNode) {
				SingleWorkNode sNode = (SingleWorkNode) flowNode;
				if (sNode.isInitorDecide()) {
					list.add(flowNode.getNodeId());
				}
			} else if (flowNode instanceof MultiWorkNode) {
				MultiWorkNode mNode = (MultiWorkNode) flowNode;
				if (mNode.isInitorDecide()) {
					list.add(flowNode.getNodeId());
				}
			}
		}
		return list;
	}

	// 上一步执行人指定下一步
	private static List<String> nextNodeAssign(WorkflowEngineer engineer,
			WorkflowNode flowNode) {
		List<String> assignList = new ArrayList<String>();
		List<String> nextNodeIds = flowNode.getInstanceNextNodeIds();
		if (nextNodeIds == null || nextNodeIds.size() == 0)
			return assignList;
		for (String nodeId : nextNodeIds) {
			WorkflowNode node = engineer.getWorkflowInstance().getNode(nodeId);
			if (node instanceof SingleWorkNode) {
				SingleWorkNode sNode = (SingleWorkNode) node;
				if (sNode.isPreNodeDecide()) {
					assignList.add(node.getNodeId());
				}
			} else if (node instanceof MultiWorkNode) {
				MultiWorkNode mNode = (MultiWorkNode) node;
				if (mNode.isPreNodeDecide()) {
					assignList.add(node.getNodeId());
				}
			} else {
				assignList.addAll(nextNodeAssign(engineer, node));
			}
		}
		return assignList;
	}

	private static String getNextNodeHtml(WorkflowEngineer engineer,
			WorkflowNode flowNode, StringBuffer sb, WorkflowProxy proxy,
			WorkflowNode currentNode, List<String> assignNodeIds,
			boolean isAssign, Boolean isInitorNode, String flowEndNodeId,
			Map<String, Boolean> isNodeExist) throws Exception {
		if (isNodeExist == null)
			isNodeExist = new HashMap<String, Boolean>();
		// Only the outermost call gets a blank end id. It writes the single end marker, and every
		// recursive call reuses its id as the "next" of terminal nodes.
		if (StringUtils.isBlank(flowEndNodeId)) {
			flowEndNodeId = UUID.randomUUID().toString();
			sb.append("<div class=\"before\"   ").append("id=\"").append(
					flowEndNodeId).append("\" ").append(
					" next=\"-1\"><div class=\"last\"></div></div>");
		}
		// Assignable node ids are computed once, on the outermost call, and the same list is
		// passed down to every recursive call.
		if (currentNode != null && assignNodeIds == null && isAssign) {
			assignNodeIds = new ArrayList<String>();
			if (currentNode instanceof InitorNode)
				assignNodeIds.addAll(intorAssign(engineer));
			if (engineer instanceof ExEngineer) {
				assignNodeIds.addAll(nextNodeAssign(engineer, currentNode));
			}
			if (assignNodeIds == null) {
				isAssign = false;
			}
		}
		// Marking the node before recursing means a node reachable by several paths, or through a
		// loop, is written only once and recursion ends.
		isNodeExist.put(flowNode.getNodeId(), true);
		sb.append("<div class=\"before\" ");
		sb.append("id=\"").append(flowNode.getNodeId()).append("\" ");
		if (flowNode instanceof InitorNode) {
			sb.append(" begin=\"-1\" ");
		} else {
			sb.append(getNodeUserName(flowNode, proxy, isInitorNode));
			// 节点状态
			sb.append(" nodeStatus=\"");
			WfInstanceNode nodeStatusObj = proxy.getWfInstanceNodeByNodeId(flowNode
					.getNodeId());
			if (nodeStatusObj == null) {
				// A node with no stored status record is reported as status 0.
				sb.append(0).append("\" ");
			} else {
				sb.append(nodeStatusObj.getNodeStatus()).append("\" ");
			}
		}
		// 指定执行
		if (assignNodeIds != null && isAssign && assignNodeIds.contains(flowNode.getNodeId())) {
			sb.append(" assign=\"true\" ");
		}
		// 节点描述
		String des = "";
		// The short text goes into the div body and the full text into the des attribute. For
		// example, "ABCDEFG" gives the body "ABCD...", while a text of 5 chars or fewer is used as
		// is.
		if (StringUtils.length(flowNode.getDes()) > 5) {
			des = StringUtils.substring(flowNode.getDes(), 0, 4) + "...";
		} else {
			des = flowNode.getDes();
		}
		sb.append(" des=\"").append(flowNode.getDes()).append("\" ");

		sb.append(" next=\"");
		if (flowNode == null) {
			sb.append(flowEndNodeId).append("\"");
			sb.append(">").append(des).append("</div>");
			return sb.toString();
		}
		List<WorkflowNode> nextNodes = getNextNode(engineer, flowNode);
		if (nextNodes == null || nextNodes.size() == 0) {
			sb.append(flowEndNodeId).append("\"");
			sb.append(">").append(des).append("</div>");
		} else {
			// Builds next as comma-separated ids of the following work nodes, e.g. next="n2,n3".
			// Nodes with no successor point at the end marker instead.
			for (int i = 0; i < nextNodes.size(); i++) {
				WorkflowNode node = nextNodes.get(i);
				sb.append(node.getNodeId());
				if (i == nextNodes.size() - 1) {
					sb.append("\" ");
				} else {
					sb.append(",");
				}
			}
			if (flowNode instanceof InitorNode) {
				sb.append(">")
						.append("<div class=\"start\"></div>")
						.append("</div>");
			} else {
				sb.append(">").append(des).append("</div>");
			}
			for (WorkflowNode node : nextNodes) {
				if (isNodeExist.get(node.getNodeId()) == null) {
					getNextNodeHtml(engineer, node, sb, proxy, currentNode,
							assignNodeIds, isAssign, isInitorNode,
							flowEndNodeId, isNodeExist);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * isInitorNode must not be null, since it is unboxed. When true, user ids come from the node
	 * definition. Otherwise they come from stored owners, where "false" selects auditors and
	 * "true" selects notify users.
	 */
	private static String getNodeUserName(WorkflowNode flowNode,
			WorkflowProxy proxy, Boolean isInitorNode) throws Exception {
		StringBuffer sb = new StringBuffer();
		if (isInitorNode) {
			List<String> auditUserIds = new ArrayList<String>();
			List<String> notifyUserIds = new ArrayList<String>();
			sb.append(" userNames=\"");
			getNodeUserIds(flowNode, auditUserIds, notifyUserIds);
			if (auditUserIds == null || auditUserIds.size() == 0) {
				sb.append("\" ");
			} else {
				// Names are joined with commas inside one quoted attribute. An empty list gives an
				// empty attribute.
				for (int i = 0; i < auditUserIds.size(); i++) {
					sb.append(HrCache.getInstance().getUser(
							auditUserIds.get(i)).getFname());
					if (i == auditUserIds.size() - 1) {
						sb.append("\" ");
					} else {
						sb.append(",");
					}
				}
			}
			sb.append(" notifyUserNames=\"");
			if (notifyUserIds == null || notifyUserIds.size() == 0) {
				sb.append("\" ");
			} else {
				for (int i = 0; i < notifyUserIds.size(); i++) {
					sb.append(HrCache.getInstance().getUser(
							notifyUserIds.get(i)).getFname());
					if (i == notifyUserIds.size() - 1) {
						sb.append("\" ");
					} else {
						sb.append(",");
					}
				}
			}
		} else {
			sb.append(" userNames=\"");
			List<WfInstanceOwner> listOwner = proxy
					.getAllWfInstanceOwners("", flowNode.getNodeId(), "false",
							"");
			if (listOwner == null || listOwner.size() == 0) {
				sb.append("\" ");
			} else {
				for (int i = 0; i < listOwner.size(); i++) {
					WfInstanceOwner owner = listOwner.get(i);
					sb.append(
							HrCache.getInstance()
									.getUser(owner.getUserId()).getFname());
					if (i == listOwner.size() - 1) {
						sb.append("\" ");
					} else {
						sb.append(",");
					}
				}
			}
			sb.append(" notifyUserNames=\"");
			List<WfInstanceOwner> listNotifyOwner = proxy
					.getAllWfInstanceOwners("", flowNode.getNodeId(), "true",
							"");
			if (listNotifyOwner == null || listNotifyOwner.size() == 0) {
				sb.append("\" ");
			} else {
				for (int i = 0; i < listNotifyOwner.size(); i++) {
					WfInstanceOwner owner = listNotifyOwner.get(i);
					sb.append(
							HrCache.getInstance()
									.getUser(owner.getUserId()).getFname());
					if (i == listNotifyOwner.size() - 1) {
						sb.append("\" ");
					} else {
						sb.append(",");
					}
				}
			}
		}
		return sb.toString();
	}

	private static void getNodeUserIds(WorkflowNode flowNode,
			List<String> auditUserIds, List<String> notifyUserIds) {
		if (flowNode instanceof WorkNode) {
			WorkNode kNode = (WorkNode) flowNode;
			auditUserIds.addAll(kNode.getAuditUserIds());
			notifyUserIds.addAll(kNode.getNotifyUserIds());
		} else if (flowNode instanceof SingleWorkNode) {
			SingleWorkNode kNode = (SingleWorkNode) flowNode;
			auditUserIds.addAll(kNode.getAuditUserIds());
			notifyUserIds.addAll(kNode.getNotifyUserIds());
		} else if (flowNode instanceof MultiWorkNode) {
			MultiWorkNode kNode = (MultiWorkNode) flowNode;
			auditUserIds.addAll(kNode.getAuditUserIds());
			notifyUserIds.addAll(kNode.getNotifyUserIds());
		}
	}

	/**
	 * Returns only work nodes. Any other node, e.g. a gateway, is skipped and its own work
	 * successors are taken in its place. This gives null, not an empty list, when the node has no
	 * next ids.
	 */
	private static List<WorkflowNode> getNextNode(WorkflowEngineer engineer,
			WorkflowNode flowNode) {
		if (flowNode == null)
			return null;
		List<String> nextNodeIds = flowNode.getInstanceNextNodeIds();
		List<WorkflowNode> nextNodes = new ArrayList<WorkflowNode>();
		if (nextNodeIds == null || nextNodeIds.size() == 0) {
			return null;
		}
		for (String nextNodeId : nextNodeIds) {
			WorkflowNode node = engineer.getWorkflowInstance().getNode(
					nextNodeId);
			if (node instanceof WorkNode || node instanceof SingleWorkNode
					|| node instanceof MultiWorkNode) {
				nextNodes.add(node);
			} else {
				List<WorkflowNode> nodes = getNextNode(engineer, node);
				if (nodes == null)
					continue;
				nextNodes.addAll(getNextNode(engineer, node));
			}
		}
		return nextNodes;
	}

	/**
	 * Indexed text is the instance content followed by the addition's extra content. Readers are
	 * the creator first, then every owner of the instance.
	 */
	private void toAddSearch(WfInstance instance,
			WfInstanceAddition addition) throws Exception {
		StringBuffer content = new StringBuffer(instance.getContent()).append(
				addition.getOtherContent());
		List<String> userIds = new ArrayList<String>();
		userIds.add(instance.getCreaterId());
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> wfInstanceOwnerLIST = proxy
				.getWfInstanceOwnerByWfId(instance.getFid());
		for (WfInstanceOwner wfInstanceOwner : wfInstanceOwnerLIST) {
			userIds.add(wfInstanceOwner.getUserId());
		}
		SearchDocInfo docInfo = new SearchDocInfo("flow", instance.getFid(),
				false, 1, instance.getFname(), HrCache.getInstance().getUser(
						instance.getCreaterId()).getFname(), instance
						.getCreateDate(), content.toString(), userIds);
		docInfo.addField("issueunit", HrCache.getInstance().getUnit(
				addition.getCreaterUnitId()).getFname());
		// Attachments are indexed only when the addition flags them.
		if (addition.getHasAccesory()) {
			docInfo.addAccessory(instance.getFid());
		}
		docInfo.submit();
	}

	/**
	 * 流程预览，获得预览数据。
	 */
	public ActionForward workflowPreview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Any failure falls through to the "error" forward.
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		String unitId = request.getParameter("unitId");
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		String message = request.getParameter("message");
		String content = request.getParameter("content");
		String wfModuleId = request.getParameter("wfModuleId");
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowEngineer engineer = null;
		try {
			engineer = this.generEngineer(request);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		try {
			engineer = this.generEngineer(request);
			//generate node parameter
			NodeParam param = new WorkNodeParam();
			param.setValue("createrId", userId);
			param.setValue("createrUnitId", unitId);
			param.setValue("content", content);
			NodePreview nodePreview = engineer.preview(param);
			request.setAttribute("nodePreview", nodePreview);
			// The literal text "null" is treated as no message.
			if (StringUtils.isNotBlank(message)&& !StringUtils.equalsIgnoreCase("null", message)) {
				request.setAttribute("message", message);
			}
			returnUrl = "workflowPreview";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
}
