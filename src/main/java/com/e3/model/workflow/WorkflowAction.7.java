package com.e3.model.workflow;
import com.e3.config.ServerConfig;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfModule;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.E3Engineer;
import com.e3.workflow.engineer.ExEngineer;
import com.e3.workflow.engineer.T6Engineer;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.ConvergeWorkNode;
import com.e3.workflow.node.EndNode;
import com.e3.workflow.node.ForkWorkNode;
import com.e3.workflow.node.InitorNode;
import com.e3.workflow.node.MergerNode;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.OptionalNode;
import com.e3.workflow.node.ParallelNode;
import com.e3.workflow.node.ReplyNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import com.e3.workflow.node.WorkNodeParam;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	
	/**
	 * 获取合并节点ids
	 */
	private static Set<String> getMergerNode(WorkflowEngineer engineer, WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance().getNextNodes(node.getNodeId());
		Set<String> nodeIdSet = new HashSet<String>();
		for(WorkflowNode flowNode : flowNodes) {
			if(flowNode instanceof ForkWorkNode || flowNode instanceof ReplyNode) {
				String endForkId = getEndForkNode(engineer, flowNode);
				if(StringUtils.isBlank(endForkId))
					continue;
				nodeIdSet.addAll(getMergerNode(engineer, engineer.getWorkflowInstance().getNode(endForkId)));
			} else if(flowNode instanceof ParallelNode) {
				nodeIdSet.add(getEndParallel(engineer,flowNode));
			} 	
			else if(flowNode instanceof EndNode) {
				
			}	
			else if(flowNode instanceof MergerNode) {
				nodeIdSet.add(flowNode.getNodeId());
			} else {
				nodeIdSet.addAll(getMergerNode(engineer,flowNode));
			}
		}		
		return nodeIdSet;
	}
	
	/**
	 * 获取办理最近的WorkNode,Reply节点
	 **/
	private static Map<String, String> getAllPreNodeIds(WorkflowEngineer engineer, WorkflowNode node,String overNodeId) throws Exception {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance().getPreNodes(node.getNodeId());
		Map<String, String> map = new HashMap<String, String>();
		for (WorkflowNode flowNode : flowNodes) {
			if((flowNode instanceof InitorNode) 
					||(StringUtils.isNotBlank(overNodeId)&&StringUtils.equals(flowNode.getNodeId(), overNodeId))
					||(StringUtils.isBlank(overNodeId) && flowNode instanceof ParallelNode)) 
				continue;
			if ((flowNode instanceof SingleWorkNode) || (flowNode instanceof MultiWorkNode)) {
				map.put(flowNode.getNodeId(), flowNode.getDes());
				map.putAll(getAllPreNodeIds(engineer, flowNode,overNodeId));
			} else if(flowNode instanceof MergerNode){
				MergerNode mNode = (MergerNode)flowNode;
				if(StringUtils.isNotBlank(mNode.getCorrNodeId())){
					//判定与其同级别的ParallelNode点作为结束符
					overNodeId = getEndNodeId(engineer, flowNode);
				}
				
				map.putAll(getAllPreNodeIds(engineer,flowNode,overNodeId));
			} else if(flowNode instanceof ConvergeWorkNode){
				String apprNodeId = getApprNode(engineer,flowNode);
				flowNode = engineer.getWorkflowInstance().getNode(apprNodeId);
				if ((flowNode instanceof SingleWorkNode) || (flowNode instanceof MultiWorkNode)) {

					map.put(flowNode.getNodeId(), flowNode.getDes());
				} 
				map.putAll(getAllPreNodeIds(engineer,flowNode,overNodeId));
			} else {
				map.putAll(getAllPreNodeIds(engineer,flowNode,overNodeId));
			} 
		}
		return map;
	}
	
	private static String getApprNode(WorkflowEngineer engineer, WorkflowNode node) throws Exception{
		String returnNodeId = null;
		if(node instanceof ConvergeWorkNode || node instanceof MergerNode) {
			List<WorkflowNode> preNodes = engineer.getWorkflowInstance().getPreNodes(node.getNodeId());
			for (WorkflowNode preNode : preNodes) {
				 if (preNode instanceof ForkWorkNode || preNode instanceof ParallelNode) {
					 returnNodeId = preNode.getNodeId();
				 } else if ((preNode instanceof ConvergeWorkNode) || preNode instanceof MergerNode) {
					 String nodeId = getApprNode(engineer, preNode);
					 if(StringUtils.isNotBlank(nodeId))
						 return nodeId;
				 } else if (preNode instanceof SingleWorkNode || preNode instanceof MultiWorkNode) {
					 //判定此节点是否被返回
					 WorkflowProxy proxy = new WorkflowProxy();
					 WfInstanceNode insNode = proxy.getWfInstanceNodeByNodeId(preNode.getNodeId());
					 if(insNode.getNodeStatus()==4&&node instanceof ConvergeWorkNode){
						 return preNode.getNodeId();
					 }
					 if(insNode.getNodeStatus()==4&&node instanceof MergerNode){
						 return node.getNodeId();
					 }
				 }
			}
			return returnNodeId;
		}else {
			return returnNodeId;
		}		
	}
	
	private static String getEndNodeId(WorkflowEngineer engineer, WorkflowNode node) {
		MergerNode mNode = (MergerNode)node;
		String endNodeId = "";
		String pNodeId = mNode.getCorrNodeId();
		
		if(StringUtils.isNotBlank(pNodeId)){
			endNodeId =  getCorrEndNodeId(engineer,pNodeId);					
		}else{
			endNodeId =  getCorrEndNodeId(engineer,mNode.getNodeId());
		}		
		return endNodeId;
	}
	
	private static String getCorrEndNodeId(WorkflowEngineer engineer, String nodeId) {
		List<WorkflowNode> preNodes = engineer.getWorkflowInstance().getPreNodes(nodeId);
		for (WorkflowNode preNode : preNodes) {
			if(preNode instanceof InitorNode) {
				return preNode.getNodeId();
			}else if(preNode instanceof ParallelNode){
				return preNode.getNodeId();
			}
			return getCorrEndNodeId(engineer, preNode.getNodeId());
		}
		return null;
	}
	
	private static String nodeToJson(Map<String, String> nodeMap) {
		StringBuffer sb = new StringBuffer();
		sb.append("([");
		Set set = nodeMap.entrySet();
		Iterator it = set.iterator();
		while(it.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
			sb.append("{nodeId:'").append(entry.getKey()).append("',nodeName:'").append(entry.getValue()).append("'},");
		}
		if(StringUtils.endsWith(sb.toString(), ",")) {
			int sbLength = sb.toString().length();
			sb.replace(sbLength-1, sbLength, "");
		}
		sb.append("])");
		return sb.toString();
	}
	
	/**
	 * 节点排序
	 * @param beans 排序后的结果
	 * @param engineer  
	 * @param workflowNode
	 */
	private void sortNode(Map<String,DynaBean> beanMap,List<DynaBean> beans,WorkflowEngineer engineer,WorkflowNode workflowNode) {
		 if (workflowNode == null || workflowNode.getNextForwardNodes() == null || workflowNode.getNextForwardNodes().size() <= 0) {
			 return;
		 }
		 for (String childNodeId : workflowNode.getNextForwardNodes()) {
			 WorkflowNode workNode = engineer.getWorkflowInstance().getNode(childNodeId);
			 DynaBean dynaBean = beanMap.get(childNodeId);
			 if (dynaBean != null) {
				 boolean isExist = false;
				 for (DynaBean bean : beans) {
					 if (StringUtils.equals((String)bean.get("nodeId"), (String)dynaBean.get("nodeId"))) {
						 isExist = true;
						 break;
					 }
				 }
				 if (!isExist) {
					 beans.add(dynaBean);
				 }
			 }
			 sortNode(beanMap,beans, engineer, workNode);
		 }
	}
	
	/**
	 * 工作流下一节点决策检测
	 */
	@SuppressWarnings("unchecked")
	public ActionForward workflowNextDecideCheck(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		String nodeId = request.getParameter("nodeId");
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		WorkflowEngineer engineer = null;
		
		List<String> nextNodeIds = new ArrayList<String>();
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			engineer = this.getEngineer(wfModule.getFstatus());
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfXmlDoc);
			instance.setWfInstance(wfInstance);//设置运行时数据到instance中
			instance.setEngineer(engineer);//设置流程引擎
			engineer.setWorkflowInstance(instance);
			
			nextNodeIds = getFirstNextNodeIds(engineer, engineer.getWorkflowInstance().getNode(nodeId));
		}catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		String[] propertyNames = { "nodeId", "des", "alone", "userIds", "userNames" };
		int[] propertyTypes = { 1, 1, 1, 1, 1 };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames, propertyTypes);
		
		List<DynaBean> beans = new ArrayList<DynaBean>();
		Map<String,DynaBean> beanMap = new HashMap<String,DynaBean>();
		Collection<WorkflowNode> nodes = engineer.getWorkflowInstance().getNodes().values();
		try {
			for (WorkflowNode node : nodes) {
				if (node.isActNode() && !(node instanceof InitorNode) && !(node instanceof EndNode)) {
					boolean hasPreNodeDecide = false;
					if (node instanceof SingleWorkNode) {
						SingleWorkNode work = (SingleWorkNode) node;
						
						if (work.isPreNodeDecide() && nextNodeIds.contains(node.getNodeId())) {
							List<WfInstanceOwner> wfOwnerList = proxy.getWfInstanceOwners("false", node.getNodeId());
							Bean bean = beanWrapper.getBean("worknode");
							if (wfOwnerList != null && wfOwnerList.size() > 0) {
								bean.setString("userIds", wfOwnerList.get(0).getUserId());
								String userNames = HrCache.getInstance().getUser(wfOwnerList.get(0).getUserId()).getFname();
								bean.setString("userNames", userNames);
							}
							bean.setString("nodeId", work.getNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "true");
							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					} else if (node instanceof MultiWorkNode) {
						MultiWorkNode work = (MultiWorkNode) node;
						
						if (work.isPreNodeDecide() && nextNodeIds.contains(node.getNodeId())) {
							List<WfInstanceOwner> wfOwnerList = proxy.getWfInstanceOwners("false", node.getNodeId());
							Bean bean = beanWrapper.getBean("worknode");
							if (wfOwnerList != null && wfOwnerList.size() > 0) {
								bean.setString("userIds", wfOwnerList.get(0).getUserId());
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
			sortNode(beanMap,beans,engineer,engineer.getWorkflowInstance().getInitorNode());
		}catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		
		if (beans.size() > 0) {
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beans, beanWrapper));
		} else {
			ResponseUtil.writeSuccess(response);
		}
		return null;
	}
	
	/**
	 * 删除未被发送的流程草稿
	 */
	public ActionForward deleteDraftWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.removeWfInstance(wfId);
			OperateLogManager.addOperation(request, "删除工作流草稿", true, 19);//添加日志
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "删除工作流草稿",false, 19);//添加日志
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * 辅助方法；从页面获取工作流节点的办理人
	 */
	@SuppressWarnings("unchecked")
	private WorkflowEngineer generEngineer(HttpServletRequest request) throws Exception {
		String wfModuleId = request.getParameter("wfModuleId");
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		
		String createrUnitId = request.getParameter("unitId");
		String userId = RequestUtil.getUserId(request);
		String content = request.getParameter("content");
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfModule wfModule = proxy.getWfModuleById(wfModuleId);
		int moduleType = wfModule.getFstatus();
		
		WorkflowModule module = new WorkflowModule();
		
		Document moduleXml = DocumentHelper.parseText(wfModule.getWfXml());
		module.parseXml(moduleXml);
		
		if (!StringUtils.isBlank(nodeAuditUserDes)) {
			for (String nodeUserDes : nodeAuditUserDes.split(";")) {
				String nodeId = StringUtils.substringBefore(nodeUserDes, ":");
				if(wfModule.getFstatus()!=Integer.parseInt("5")){
					WorkNode node = (WorkNode)module.getNode(nodeId);
					String[] userIds = StringUtils.substringAfter(nodeUserDes, ":").split(",");
					if(node!=null){
						for(String _userId:userIds){
							node.getAuditUserIds().add(_userId);
						}
					}					
				}else{
					WorkflowNode node = module.getNode(nodeId);
					String[] userIds = StringUtils.substringAfter(nodeUserDes, ":").split(",");
					if(node!=null){
						for(String _userId:userIds){
							if(node instanceof SingleWorkNode)
								{
									node.getAuditUserIds().clear();
									node.getAuditUserIds().add(_userId);
								}
								
								else node.getAuditUserIds().add(_userId);
						}
					}					
				}
				
			}
		}
		
		WorkflowEngineer  engineer = this.getEngineer(moduleType);
		
		NodeParam param = new WorkNodeParam();
		param.setValue("createrId", userId);
		param.setValue("createrUnitId", createrUnitId);
		param.setValue("content", content);
		
		engineer.parseModultToInstance(module);
		engineer.generate(param);
		return engineer;
	}
	private WorkflowEngineer getEngineer(int moduleType){
		if(moduleType == Integer.parseInt("5")) return  new ExEngineer(); 
		
		String engineer = ServerConfig.getProperty("workflowengineer");
		if(StringUtils.endsWith(engineer, "T6Engineer"))
			return new T6Engineer();
		
		return new E3Engineer(); 
	}
	
}
