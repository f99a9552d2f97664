package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.manage.form.AdvanceFormProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.base.WorkflowNode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
	 * 任务-未完结流程，目前只显示待某人审批的节点。没有做到显示所有的待审批节点。
	 * 
	 * @param wfInstanceList
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createNoEndWorkflowData(List<WfInstance> wfInstanceList) throws Exception {
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "wfId", "fname", "createDate",
				"currNode", "currAuditUser", "currAuditUserId", "workflowType" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				List<WfInstanceOwner> ownerList = proxy.getStartIntanceOwnerByWfId(wfInstance.getFid());
				String createDate = CommonUtils.format(wfInstance.getCreateDate(), Constants.simpleDateFormate[1]);
				String nodeId = null;
				StringBuffer currAuditUserId = new StringBuffer("");
				StringBuffer currAuditUserName = new StringBuffer("");
				if (ownerList != null && ownerList.size() > 0) {
					for (int i = 0; i < ownerList.size(); i++) {
						WfInstanceOwner owner = ownerList.get(i);
						WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
						if (ownerAddition.getIsNotify() == null || !ownerAddition.getIsNotify()) {
							currAuditUserId.append(owner.getUserId());
							currAuditUserName.append(HrCache.getInstance().getUser(owner.getUserId()).getFname());
							currAuditUserId.append(",");
							currAuditUserName.append(",");
							nodeId = owner.getNodeId();
						}
					}
					if (currAuditUserId.length() > 0) {
						currAuditUserId.setLength(currAuditUserId.length() - 1);
					}
					
					if (currAuditUserName.length() > 0) {
						currAuditUserName.setLength(currAuditUserName.length() - 1);
					}
				}
				
				WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
				WfType wfType = null;
				if(wfModule != null){
					wfType = proxy.getWfType(wfModule.getTypeId());
				} else{
					wfType = new WfType();
					wfType.setFname("");
				}

				WorkflowInstance instance = new WorkflowInstance();
				if (StringUtils.isBlank(wfInstance.getWfxml())) {
					instance.parseXml(wfModule.getWfXml());
				} else {
					instance.parseXml(wfInstance.getWfxml());
				}
				Map<String, WorkflowNode> nodeMap = instance.getNodes();
				WorkflowNode workflowNode = nodeMap.get(nodeId);
				
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", createDate);
				if(workflowNode != null){
					workflowBean.setString("currNode", workflowNode.getDes());
				}
				workflowBean.setString("currAuditUserId", currAuditUserId.toString());
				workflowBean.setString("currAuditUser", currAuditUserName.toString());
				workflowBean.setString("workflowType", wfType.getFname());
				taskWorkflowList.add(workflowBean);
			}

			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 需要重新启动的流程
	 * 
	 * @param wfInstanceList
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createNeedRestartWorkflowData(List<WfInstance> wfInstanceList) throws Exception {
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "wfId", "wfModuleId", "fname",
				"createDate", "endNode", "endUserId", "endUser", "content" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				WfInstanceOwner wfInstanceOwner = proxy.getAfreshSendIntanceOwnerByWfId(wfInstance.getFid());
				String endUserName = HrCache.getInstance().getUser(wfInstanceOwner.getUserId()).getFname();
				WorkflowModule module = new WorkflowModule();
				Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
				module.parseInstanceXml(wfXmlDoc);
				WorkflowNode workflowNode = module.getNode(wfInstanceOwner.getNodeId());
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", CommonUtils.format(wfInstance.getCreateDate(),
						Constants.simpleDateFormate[1]));
				workflowBean.setString("endNode", workflowNode.getDes());
				workflowBean.setString("endUserId", wfInstanceOwner.getUserId());
				workflowBean.setString("endUser", endUserName);
				workflowBean.setString("wfModuleId", wfInstance.getModuleId());
				workflowBean.setString("content", wfInstanceOwner.getAnswerContent());

				taskWorkflowList.add(workflowBean);
			}

			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 草稿箱
	 * 
	 * @param wfInstanceList
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createDraftWorkflowData(List<WfInstance> wfInstanceList) throws Exception {
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "wfId", "fname", "createDate" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				String createDate = CommonUtils.format(wfInstance.getCreateDate(), Constants.simpleDateFormate[1]);
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", createDate);

				taskWorkflowList.add(workflowBean);
			}
			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 查询结果
	 * 
	 * @param wfInstanceList
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createSearchWorkflowResult(List<WfInstance> wfInstanceList) throws Exception {
		List<Bean> searchWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "fid", "fname", "workflowStauts",
				"createDate", "createUser", "wfType" });
		for (WfInstance wfInstance : wfInstanceList) {
			WfType wfType = proxy.getWfTypeByWfId(wfInstance.getFid());
			Bean bean = workflowBeanWrapper.getBean("wfInstance");
			bean.setString("fid", wfInstance.getFid());
			bean.setString("fname", wfInstance.getFname());
			bean.setString("createDate", CommonUtils.format(wfInstance.getCreateDate(), Constants.simpleDateFormate[1]));
			bean.setString("createUser", HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname());
			bean.setString("wfType", wfType.getFname());
			switch (wfInstance.getFstatus()) {
			case 1:
				bean.setString("workflowStauts", "审批中");
				break;
			case 2:
				bean.setString("workflowStauts", "流程暂停");
				break;
			case 3:
				bean.setString("workflowStauts", "流程重启");
				break;
			case 4:
				bean.setString("workflowStauts", "流程停止");
				break;
			case 5:
				bean.setString("workflowStauts", "流程结束");
				break;
			case 6:
				bean.setString("workflowStauts", "退回重发");
				break;
			default:
				break;
			}

			searchWorkflowList.add(bean);
		}

		return searchWorkflowList;
	}

	/**
	 * 沿前置节点递归遍历，计数只作用于本地参数
	 * 
	 * @param preNodeIds
	 * @param nodeMap
	 * @param nodeLocal
	 */
	private void findNodeLocal(List<String> preNodeIds, Map<String, WorkflowNode> nodeMap, int nodeLocal) {
		for (String preNodeId : preNodeIds) {
			WorkflowNode node = nodeMap.get(preNodeId);
			if (node.getInstancePreNodeIds() != null && node.getInstancePreNodeIds().size() > 0) {
				findNodeLocal(node.getInstancePreNodeIds(), nodeMap, nodeLocal);
			}
			nodeLocal++;
		}
	}

	/**
	 * 沿后续节点递归查找各节点的审批人，结果按节点id放入ownerMap
	 * 
	 * @param node
	 * @param nodeMap
	 * @param ownerMap
	 * @throws Exception
	 */
	private void searchWfInstanceOwnerByNode(WorkflowNode node, Map<String, WorkflowNode> nodeMap,
			Map<String, List<WfInstanceOwner>> ownerMap) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		List<String> nextNodeIds = node.getInstanceNextNodeIds();
		try {
			for (String nextNodeId : nextNodeIds) {
				WorkflowNode nextNode = nodeMap.get(nextNodeId);
				if (nextNode != null) {
					List<WfInstanceOwner> ownerList = proxy.getWfInstanceOwnerByNodeId(nextNodeId);
					ownerMap.put(nextNodeId, ownerList);
					searchWfInstanceOwnerByNode(nextNode, nodeMap, ownerMap);
				}
			}
			return;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * <pre>
	 * 跳转到流程模块
	 * request参数：
	 * </pre>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toWorkflowModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<WfType> wfTypeList = proxy.getWfTypeModule(userId);
			request.setAttribute("wfTypeList", wfTypeList);
			returnUrl = "toWorkflowModule";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * <pre>
	 * 重新启动流程
	 * request参数：
	 *     wfId：需要重新启动的流程id
	 * </pre>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCreateNeedRestartWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");

		WorkflowProxy proxy = new WorkflowProxy();
		new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();

		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfInstance.getFid());
			FileBase relateFile = new FileBase();
			relateFile.setFid(UUID.randomUUID().toString());
			relateFile.setFileId(wfId);
			relateFile.setFileName(new StringBuilder().append("流程：").append(wfInstance.getFname()).toString());
			relateFile.setFileType(1);
			request.setAttribute("needRestartWfId", wfId);

			request.setAttribute("relateBase", relateFile);
			String wfContent = wfInstance.getContent();
			String wfName = wfInstance.getFname();
			//将流程中的换行符（\r,\n）去掉
			wfContent = transformString(wfContent);
			request.setAttribute("wfContent", wfContent);
			request.setAttribute("wfName", wfName);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			request.setAttribute("relateFileList", relateFileList);
			return dispatchMethod(mapping, form, request, response, "toCreateWorkflow");
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * 使用正则表达式去掉换行符（\r, \n)
	 * @param content
	 * @return
	 */
	private String transformString(String content){
		if(content != null){
			Pattern pattern = Pattern.compile("\n|\r");
			Matcher matcher = pattern.matcher(content);
			content = matcher.replaceAll("");
		}
		return content;
	}

	/**
	 * 跳转到创建工作流页面，使用moduleId获取form。
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toCreateWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		String moduleId = request.getParameter("moduleId");
		String needRestartWfId = (String) request.getAttribute("needRestartWfId");

		HrUser createUser = HrCache.getInstance().getUser(userId);
		request.setAttribute("createUser", createUser);
		request.setAttribute("sendDate", CommonUtils.format(new Date(), Constants.simpleDateFormate[0]));
		HrProxy hrProxy = new HrProxy();

		Set<HrUnit> units = new HashSet<HrUnit>();
		try {
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for (HrUnitUser hrUnitUser : unitUsers) {
				HrUnit unit = HrCache.getInstance().getUnit(hrUnitUser.getUnitId());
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
			String fid = UUID.randomUUID().toString();
			request.setAttribute("wfModule", wfModule);
			request.setAttribute("formBase", formBase);
			request.setAttribute("fid", fid);

			getEngineer(wfModule.getFstatus());

			if (!StringUtils.isBlank(needRestartWfId)) {
				UploadProxy uploadProxy = new UploadProxy();
				uploadProxy.copyAccessory(needRestartWfId, fid);
				List<AccessoryBase> acceList = uploadProxy.getAccessorys(fid);
				request.setAttribute("acceList", acceList);
			}
			if (wfModule.getFstatus() != Integer.parseInt("5")) {
				returnUrl = "toCreateWorkflow";
			} else {
				returnUrl = "toCreateExWorkflow";
				String auditSettleId = "";
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				AdvanceFormProxy formProxy = new AdvanceFormProxy();
				AdvanceFormBase formBase2 = (AdvanceFormBase) formProxy.getObjectById(AdvanceFormBase.class, wfModule
						.getPage());
				request.setAttribute("formBase", formBase2);
				request.setAttribute("auditSettleId", auditSettleId);
			}
			request.setAttribute("requestWfId", wfModule.getFid());

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}

	/**
	 * <pre>
	 * 跳转到编辑工作流页面
	 * request参数：
	 *     wfId:工作流id
	 * </pre>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward toEditWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");
		String userId = RequestUtil.getUserId(request);

		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		HrProxy hrProxy = new HrProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			request.setAttribute("requestWfId", wfModule.getFid());
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);

			String userName = HrCache.getInstance().getUser(userId).getFname();
			List<HrUnit> units = new ArrayList<HrUnit>();
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for (HrUnitUser hrUnitUser : unitUsers) {
				HrUnit unit = HrCache.getInstance().getUnit(hrUnitUser.getUnitId());
				units.add(unit);
			}
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);

			request.setAttribute("userName", userName);
			request.setAttribute("sendDate", CommonUtils.format(new Date(), Constants.simpleDateFormate[0]));
			request.setAttribute("units", units);

			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("wfModule", wfModule);
			request.setAttribute("acceList", acceList);
			request.setAttribute("relateFileList", relateFileList);

			if (wfModule.getFstatus() != Integer.parseInt("5")) {
				returnUrl = "toEditWorkflow";
			} else {
				returnUrl = "toEditExWorkflow";
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				String auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				request.setAttribute("formId", wfInstance.getFormId());
				request.setAttribute("auditSettleId", auditSettleId);
			}
			request.setAttribute("fid", wfId);

			request.setAttribute("requestWfId", wfModule.getFid());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}

}
