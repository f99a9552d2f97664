package com.e3.model.workflow;

import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.ConvergeWorkNode;
import com.e3.workflow.node.EndNode;
import com.e3.workflow.node.ForkWorkNode;
import com.e3.workflow.node.InitorNode;
import com.e3.workflow.node.MergerNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.ParallelNode;
import com.e3.workflow.node.ReplyNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNodeParam;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class WorkflowAction extends DispatchAction {
	
	private static final Log log = LogFactory.getLog(WorkflowAction.class);

	/**
	 * 保存流程实例：指定下一节点（assign）或返回到指定节点（return）
	 * @param mapping The ActionMapping used to select this instance.
	 * @param form The ActionForm bean for this request (if any).
	 * @param request The HTTP request we are processing.
	 * @param response The HTTP response we are creating.
	 * @return Always null; the result is written to the response.
	 */
	public ActionForward saveWfinstanceXML(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String assignNodeId = request.getParameter("assignNodeId");
		String returnNodeId = request.getParameter("returnNodeId");
		String assignType = request.getParameter("assignType");
		String wfId = request.getParameter("wfId");
		String nodeId = request.getParameter("nodeId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WorkflowEngineer engineer = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			WorkflowInstance instance = new WorkflowInstance();
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			instance.parseXml(wfXmlDoc);

			Map<String, WorkflowNode> wfNodeMap = new HashMap<String, WorkflowNode>();
			boolean isXmlChange = false;
			if(StringUtils.equals("assign", assignType) && StringUtils.isNotBlank(assignNodeId)) {
				WorkflowNode fnode = instance.getNode(nodeId);
				WorkflowNode assignNode = instance.getNode(assignNodeId);
				assignNode.getPreForwardNodes().clear();
				assignNode.getPreForwardNodes().add(nodeId);
				fnode.getNextForwardNodes().clear();
				fnode.getNextForwardNodes().add(assignNodeId);
				isXmlChange = true;
			}else if(StringUtils.equals("return", assignType) && StringUtils.isNotBlank(returnNodeId)) {
				WorkflowNode currentNode = instance.getNode(nodeId);
				currentNode.getInstanceNextNodeIds();
				Set<WfInstanceOwner> owners = returnNodeProcess(returnNodeId, nodeId, instance, 0, wfInstance);
				proxy.updateWfInstanceOwnerStatus(new ArrayList<WfInstanceOwner>(owners),returnNodeId);
			}
			if(isXmlChange) {
				wfInstance.setWfxml(instance.nodeXml());
				proxy.saveOrUpdateWfInstance(wfInstance);
				if(!wfNodeMap.isEmpty()) {
					instance.parseXml(wfInstance.getWfxml());

					String moduleId = proxy.getWfInstanceById(wfId).getModuleId();
					WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
					int moduleType = proxy.getWfModuleById(moduleId).getFstatus();
					engineer = this.getEngineer(moduleType);
					
					instance.setWfInstance(wfInstance);
					instance.setEngineer(engineer);
					engineer.setWorkflowInstance(instance);
					
					Iterator keys = wfNodeMap.keySet().iterator();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						WorkflowNode flowNode = engineer.getWorkflowInstance().getNode(key);
						NodeParam param = new WorkNodeParam();
						param.setValue("createrId", wfInstance.getCreaterId());
						param.setValue("createrUnitId", wfInstanceAddition.getCreaterUnitId());
						flowNode.generateInstanceForModule(param);
						flowNode.saveAction();
					}

				}
			}

			ResponseUtil.writeSuccess(response);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
	}
	
	/**
	 * 重置起始节点的处理人为nodeStatus，其后直到终止节点之间的处理人全部设置为-1作废
	 * @param startNodeId	起始节点id
	 * @param stopNodeId	终止节点id
	 * @param instance		流程模型对象
	 * @param nodeStatus	起始节点处理人的状态
	 * @param wfInstance	流程实例
	 * @return 被重置的处理人
	 * @throws Exception 
	 */
	private static Set<WfInstanceOwner> returnNodeProcess(String startNodeId, String stopNodeId, WorkflowInstance instance, int nodeStatus, WfInstance wfInstance) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		Set<WfInstanceOwner> ownerSet = new HashSet<WfInstanceOwner>();
		WorkflowNode node = instance.getNode(startNodeId);
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(startNodeId);
		if(owners != null && (node instanceof SingleWorkNode || node instanceof MultiWorkNode || node instanceof InitorNode && owners.size() > 0)) {
			ownerSet.addAll(owners);
			for (WfInstanceOwner owner : owners) {
				owner.setAnswerContent("");
				owner.setAnswerBrief("");
				owner.setAnswerDate(null);
				owner.setHasAnswered(false);
				owner.setIsAgree(false);
				owner.setIsfinished(false);
				owner.setNodeStatus(nodeStatus);
				if(nodeStatus == 0) {
					owner.setRecieveDate(new Date());
				}else {
					owner.setRecieveDate(null);
				}
			}
		}
		if(node instanceof InitorNode && (owners == null || owners.size() == 0)) {
			WfInstanceOwner owner = new WfInstanceOwner();
			owner.setFid(UUID.randomUUID().toString());
			owner.setWfId(wfInstance.getFid());
			owner.setUserId(wfInstance.getCreaterId());
			owner.setNodeId(node.getNodeId());
			owner.setIsfinished(false);
			owner.setNodeStatus(0);
			owner.setHasAnswered(false);
			owner.setAnswerType(1);
			owner.setRecieveDate(new Date());
			WfInstanceOwnerAddition addition = new WfInstanceOwnerAddition();
			addition.setFid(UUID.randomUUID().toString());
			addition.setOwnerId(owner.getFid());
			addition.setIsAuthorize(false);
			addition.setIsAttention(false);
			addition.setIsPassed(false);
			addition.setIsTransmit(false);
			addition.setIsRestart(false);
			addition.setIsNotify(false);
			
			WfInstanceNode instanceNode = new WfInstanceNode();
			instanceNode.setFid(UUID.randomUUID().toString());
			instanceNode.setInstanceId(wfInstance.getFid());
			instanceNode.setNodeId(node.getNodeId());
			instanceNode.setNodeStatus(3);
			
			proxy.saveObject(instanceNode);
			proxy.saveObject(owner);
			proxy.saveObject(addition);
		}
		
		List<String> nextNodeIds = node.getInstanceNextNodeIds();
		for (String nextNodeId : nextNodeIds) {
			if(StringUtils.equals(nextNodeId, stopNodeId)) {
				continue;
			}
			ownerSet.addAll(returnNodeProcess(nextNodeId, stopNodeId, instance, -1, wfInstance));
		}
		
		return ownerSet;
	}
	
	/**
	 * 返回，根据返回或者删除的第一个节点，拷贝出来后续的所有节点
	 * @param instance				流程模型对象
	 * @param stopNodeId			当前流程节点id
	 * @param createNodeId			创建节点id
	 * @param oldNodeId				原有节点
	 * @param returnNodeId 			返回节点
	 * @param activeNodeId			活动节点id
	 * @param nodeMap				存放聚合节点的映射id
	 * @return 新建节点id到节点的映射
	 * @throws Exception
	 */
	private static Map<String, WorkflowNode> createNode(WorkflowInstance instance, String stopNodeId, String createNodeId, String oldNodeId, String returnNodeId, String activeNodeId, Map<String, String> nodeMap) throws Exception {
		String newNodeId = null;
		WorkflowNode currentNode = instance.getNode(createNodeId);
		if(currentNode == null) return null;
		if(returnNodeId == null) {
			List<String> preNodes = currentNode.getPreForwardNodes();
			for (String preNodeId : preNodes) {
				WorkflowNode wfNode = instance.getNode(preNodeId);
				if(wfNode instanceof ReplyNode) {
					ReplyNode rNode = (ReplyNode) wfNode;
					if(StringUtils.equals(rNode.getAgreeNodeId(), oldNodeId)) {
						rNode.setAgreeNodeId(createNodeId);
					}else if(StringUtils.equals(rNode.getRefuseNodeId(), oldNodeId)) {
						rNode.setRefuseNodeId(createNodeId);
					}
				}
			}
		}
			
		Map<String, WorkflowNode> wfNodeMap = new HashMap<String, WorkflowNode>();
		WorkflowNode newNode = null;
		WorkflowNode nextNode = null;
		if(nodeMap == null) nodeMap=new HashMap<String, String>();
		if(returnNodeId != null) {									//复制返回节点
			newNodeId = UUID.randomUUID().toString();
			nextNode = instance.getNode(returnNodeId);
			if(nextNode instanceof InitorNode){							//发起节点返回修改成单处理节点
				InitorNode initNode = (InitorNode) nextNode;
				SingleWorkNode singleNode = new SingleWorkNode();
				singleNode.setNodeId(newNodeId);
				singleNode.getPreForwardNodes().add(createNodeId);
				singleNode.getNextForwardNodes().addAll(initNode.getNextForwardNodes());
				singleNode.setDes("发起节点");
				singleNode.setHasFormRight(initNode.isHasFormRight());
				singleNode.setFormRight(initNode.getFormRight());
				singleNode.setInitorSelf(true);
				singleNode.setSelectJob(false);
				singleNode.setSelectPost(false);
				singleNode.setSelectTag(false);
				singleNode.setSelectUser(false);
				newNode = singleNode;
				
			}else{
				newNode = nextNode.cloneObject();
				newNode.setNodeId(newNodeId);											//重新设置nodeId
				newNode.setDes(newNode.getDes() + "*");
				newNode.getPreForwardNodes().clear();
				newNode.getPreForwardNodes().add(createNodeId);
			}
			
			instance.addNodes(newNode);
			
			new WfInstanceNode();
			
			nodeMap.put("activeNextNodeId", newNodeId);
			wfNodeMap.put(newNodeId, newNode);
			wfNodeMap.putAll(createNode(instance, stopNodeId, newNodeId, nextNode.getNodeId(), null, activeNodeId, nodeMap));
		}else if(currentNode.getInstanceNextNodeIds() != null && currentNode.getInstanceNextNodeIds().size() > 0){//复制后续节点
			int currSize = currentNode.getInstanceNextNodeIds().size();
			List<String> nextNodeIds = new ArrayList<String>();
			for (int i = 0; i < currSize; i++) {
				nextNodeIds.add(currentNode.getInstanceNextNodeIds().get(i));
			}
			for (String nextNodeId : nextNodeIds) {
				newNodeId = UUID.randomUUID().toString();
				if(StringUtils.equals(nodeMap.get("activeNextNodeId"), nextNodeId)) {
					instance.getNode(stopNodeId).switchInstancePreNodeId(activeNodeId, createNodeId);
					instance.getNode(createNodeId).switchInstanceNextNodeId(nodeMap.get("activeNextNodeId"), stopNodeId);
					continue;
				} 
				if(StringUtils.isNotBlank(stopNodeId) && StringUtils.equals(nextNodeId, stopNodeId)){
					instance.getNode(stopNodeId).switchInstancePreNodeId(activeNodeId, createNodeId);
					instance.getNode(activeNodeId).switchInstanceNextNodeId(stopNodeId, nodeMap.get("activeNextNodeId"));
					continue;
				}
				nextNode = instance.getNode(nextNodeId);
				if(nextNode instanceof EndNode) {
					instance.getNode(stopNodeId).switchInstancePreNodeId(activeNodeId, createNodeId);
					instance.getNode(activeNodeId).switchInstanceNextNodeId(activeNodeId, nodeMap.get("activeNextNodeId"));
					continue;
				}
				if(StringUtils.isBlank(stopNodeId) && StringUtils.equals(activeNodeId, nextNode.getNodeId())) {
					newNode = nextNode.cloneObject();
					newNode.setNodeId(newNodeId);
					newNode.setDes(newNode.getDes() + "*");
					currentNode.switchInstanceNextNodeId(nextNodeId, newNodeId);
					newNode.getPreForwardNodes().clear();
					newNode.getPreForwardNodes().add(createNodeId);
					instance.getNode(activeNodeId).getNextForwardNodes().clear();
					instance.getNode(activeNodeId).getNextForwardNodes().add(nodeMap.get("activeNextNodeId"));
					instance.addNodes(newNode);
					
					wfNodeMap.put(newNodeId, newNode);
					continue;
				}
				if(nextNode instanceof ParallelNode || nextNode instanceof ForkWorkNode || nextNode instanceof ReplyNode) {//并发节点
					newNode = nextNode.cloneObject();
					newNode.setNodeId(newNodeId);
					nodeMap.put(nextNode.getCorrNodeId(), newNodeId);
				}else if(nextNode instanceof MergerNode || nextNode instanceof ConvergeWorkNode) {	//聚合节点
					String pNodeId = nodeMap.get(nextNode.getNodeId());
					if(StringUtils.isBlank(pNodeId)) {
						oldNodeId = nextNode.getNodeId();
						nextNode = instance.getNode(nextNode.getInstanceNextNodeIds().get(0));
						newNode = nextNode.cloneObject();
						newNode.setNodeId(newNodeId);
						newNode.setDes(newNode.getDes() + "*");
						if(StringUtils.equals(activeNodeId, nextNode.getNodeId())) {
							currentNode.switchInstanceNextNodeId(oldNodeId, newNodeId);
							newNode.getPreForwardNodes().clear();
							newNode.getPreForwardNodes().add(createNodeId);
							instance.getNode(activeNodeId).getNextForwardNodes().clear();
							instance.getNode(activeNodeId).getNextForwardNodes().add(nodeMap.get("activeNextNodeId"));
							instance.addNodes(newNode);
							wfNodeMap.put(newNodeId, newNode);
							continue;
						}
					}else {
						WorkflowNode wfNode = instance.getNode(pNodeId);
						if(wfNode instanceof ParallelNode || wfNode instanceof ForkWorkNode || wfNode instanceof ReplyNode) {
							newNode = nextNode.cloneObject();
							newNode.setCorrNodeId(pNodeId);
							newNode.setNodeId(newNodeId);
							wfNode.setCorrNodeId(newNodeId);
							nodeMap.put(nextNodeId, newNodeId);
						}else {
							currentNode.switchInstanceNextNodeId(nextNodeId, pNodeId);
							wfNode.switchInstancePreNodeId(oldNodeId, createNodeId);
							continue;
						}
					}
				}else {
					newNode = nextNode.cloneObject();
					newNode.setNodeId(newNodeId);											//重新设置nodeId
					newNode.setDes(newNode.getDes() + "*");
				}
				
				currentNode.switchInstanceNextNodeId(nextNodeId, newNodeId);
				newNode.switchInstancePreNodeId(oldNodeId, createNodeId);
				instance.addNodes(newNode);
				
				wfNodeMap.put(newNodeId, newNode);
				wfNodeMap.putAll(createNode(instance, stopNodeId, newNodeId, nextNode.getNodeId(), null, activeNodeId, nodeMap));
			}
		}
		return wfNodeMap;

	}
}
