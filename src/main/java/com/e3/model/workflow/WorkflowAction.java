package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.model.hr.HrCache;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.WfAnswerNotify;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.workflow.base.WorkflowInstance;
import com.e3.workflow.base.WorkflowNode;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.MultiWorkNode;
import com.e3.workflow.node.SingleWorkNode;
import com.e3.workflow.node.WorkNode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.actions.DispatchAction;

public class WorkflowAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	private static final String WF_AGREE = "_agree";
	private static final String WF_NOAGREE = "_notagree";
	private static final Map nodeActionMap = new HashMap();
	static {
		nodeActionMap.put(-1, "退回重发");
		nodeActionMap.put(0, "正常审批(同意)");
		nodeActionMap.put(1, "指定节点");
		nodeActionMap.put(2, "退回节点");
		nodeActionMap.put(3, "转发");
		nodeActionMap.put(4, "转交");
		nodeActionMap.put(5, "正常审批(不同意)");
	}
	private static final String OPTIONTYPE_AUTOSAVE = "0";
	private static final String OPTIONTYPE_SAVE = "1";
	private static final String OPTIONTYPE_UPDATE = "2";
	private static final String DEFAULT_FIELD = "创建时间";

	private static String jsAttr(String value) {
		return StringEscapeUtils.escapeHtml(StringEscapeUtils
				.escapeJavaScript(value));
	}

	private WfInstance generWfInstanceFromRequest(HttpServletRequest request) {
		String wfId = request.getParameter("wfId");
		String wfModuleId = request.getParameter("wfModuleId");
		String userId = RequestUtil.getUserId(request);
		String fname = request.getParameter("fname");
		String content = request.getParameter("content");
		fname = StringUtils.replace(fname, "\"", "'");
		WfInstance wfInstance = new WfInstance();
		wfInstance.setFid(wfId);
		wfInstance.setContent(content);
		wfInstance.setCreateDate(new Date());
		wfInstance.setCreaterId(userId);
		wfInstance.setFname(fname);
		wfInstance.setFstatus(0); //草稿
		wfInstance.setModuleId(wfModuleId);// 所属流程模块

		wfInstance.setFormId(request.getParameter("formId"));// 表单编码

		return wfInstance;
	}

	private void saveWorkflow(HttpServletRequest request,
			WfInstance wfInstance, WorkflowEngineer engineer) throws Exception {
		String wfId = request.getParameter("wfId");
		String unitId = request.getParameter("unitId");
		String otherContent = request.getParameter("otherContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String needRestartWfId = request.getParameter("needRestartWfId");
		int importanceDegree = Integer.parseInt(request
				.getParameter("importanceDegree"));
		boolean hasAccesory = Boolean.parseBoolean(request
				.getParameter("hasAccessory"));
		WorkflowProxy proxy = new WorkflowProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		// 更新被重标的数据状态
		if (StringUtils.isNotBlank(needRestartWfId)) {
			WfInstance needRestartWfInstance = proxy
					.getWfInstanceById(needRestartWfId);
			needRestartWfInstance.setFstatus(4); // 已被重标
			proxy.updateObject(needRestartWfInstance);
		}
		// 判断是否是更新
		WfInstanceAddition wfInstanceAddition = proxy
				.getWfInstanceAdditionByWfId(wfId);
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
			if (engineer != null) {
				engineer.save(null);
			} else {
				proxy.saveWfInstance(wfInstance);
			}
			// 保存单据补充数据
			proxy.saveOrUpdate(wfInstanceAddition);
			// 保存关联单据
			relateFileProxy.deleteRelateFileBaseByRelateId(wfId);

			List<FileBase> relateList = new ArrayList<FileBase>();
			String relateIdArray[] = StringUtils.split(relateIds, ",");
			String relateNameArray[] = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];// 格式为：id_类型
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
			try {
				proxy.removeWfInstance(wfId); // 清理残留数据
			} catch (Exception e1) {
				e1.printStackTrace(LogUtil.getErrorStream(log));
			}
			throw e;
		}
	}

	/**
	 * 遍历大节点中的流程节点，如为初始化节点则放入返回值集合中.
	 * 
	 * @param returnNodeIds
	 *            格式为：nodeId:等级
	 * @param nodeLocation
	 * @param nodeIds
	 * @param nodeMap
	 */
	private void workflowNodeUserCheckHandler(StringBuffer returnNodeIds,
			int nodeLocation, List<String> nodeIds, Map<String, WorkflowNode> nodeMap) {
		nodeLocation++;
		for (String nodeId : nodeIds) {
			WorkNode workNode = (WorkNode) nodeMap.get(nodeId);
			if (workNode == null)
				continue;
			if (workNode.getInitorDefine()) {
				returnNodeIds.append(workNode.getNodeId()).append(":").append(
						nodeLocation);
				break;
			} else {
				List<String> nextNodeIds = workNode.getModuleNextNodeIds();
				if (nextNodeIds != null && nextNodeIds.size() > 0) {
					workflowNodeUserCheckHandler(returnNodeIds, nodeLocation,
							nextNodeIds, nodeMap);
				}
			}
		}
	}

	/**
	 * 创建答复消息内容对象
	 * 
	 * @param wfAnswerNotifyList
	 * @param wfAnswerNotifyWrapper
	 */
	private List<DynaBean> createAnswerNotifyData(
			List<WfAnswerNotify> wfAnswerNotifyList,
			BeanWrapper wfAnswerNotifyWrapper) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		List<DynaBean> answerNotifyList = new ArrayList<DynaBean>();
		try {
			for (WfAnswerNotify wfAnswerNotify : wfAnswerNotifyList) {
				WfInstanceOwner instanceOwner = proxy
						.getWfInstanceOwnerById(wfAnswerNotify.getOwnerId());
				if (instanceOwner == null)
					continue;
				WfInstance wfInstance = proxy.getWfInstanceById(instanceOwner
						.getWfId());
				String answerUser = HrCache.getInstance().getUser(
						instanceOwner.getUserId()).getFname();
				Bean answerNotify = wfAnswerNotifyWrapper
						.getBean("answerNotify");
				answerNotify.setString("fid", wfAnswerNotify.getFid());
				answerNotify.setString("wfId", wfInstance.getFid());
				answerNotify.setString("wfName", wfInstance.getFname());
				answerNotify.setString("answerUser", answerUser);
				answerNotify.setString("answerBrief", instanceOwner
						.getAnswerBrief());
				answerNotify.setString("answerContent", instanceOwner
						.getAnswerContent());
				answerNotify.setString("receiveDate", CommonUtils.format(
						wfAnswerNotify.getReceiveDate(),
						Constants.simpleDateFormate[1]));
				answerNotifyList.add(answerNotify.getEntity());
			}
			return answerNotifyList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 创建待办任务数据对象
	 * 
	 * @param ownerList
	 * @param startRow
	 * @param sort
	 */
	@SuppressWarnings("unchecked")
	private List<DynaBean> createTaskWorkflowData(
			List<WfInstanceOwner> ownerList, int startRow, Sort sort)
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
				try {
					hasAccessory = wfInstanceAddition.getHasAccesory();
					hasFile = wfInstanceAddition.getHasFile();
				} catch (Exception e) {
				}
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				String recieveDate = CommonUtils.format(
						owner.getAnswerDate(), Constants.simpleDateFormate[1]);
				String answerLimitDate = CommonUtils.format(owner.getLimitDate(),
						Constants.simpleDateFormate[1]);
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
			taskWorkflowList = Sort.sort(taskWorkflowList, sort.getSortName(),
					sort.getSortType(), startRow, Integer.MAX_VALUE);
			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 创建已办任务数据对象
	 * 
	 * @param ownerList
	 * @param startRow
	 * @param sort
	 */
	@SuppressWarnings("unchecked")
	private List<DynaBean> createFinishWorkflowData(
			List<WfInstanceOwner> ownerList, int startRow, Sort sort)
			throws Exception {
		List<DynaBean> taskWorkflowList = new ArrayList<DynaBean>();
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "ownerId", "fname",
						"createUserName", "answerDate", "hasAccessory",
						"hasFile", "recieveDate" });
		try {
			for (WfInstanceOwner owner : ownerList) {
				String wfId = owner.getWfId();
				WfInstance wfInstance = proxy.getWfInstanceById(wfId);
				WfInstanceAddition wfInstanceAddition = proxy
						.getWfInstanceAdditionByWfId(wfId);
				Boolean hasAccessory = false;
				Boolean hasFile = false;
				try {
					hasAccessory = wfInstanceAddition.getHasAccesory();
					hasFile = wfInstanceAddition.getHasFile();
				} catch (Exception e) {
				}
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String recieveDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				String answerDate = CommonUtils.format(
						owner.getAnswerDate(), Constants.simpleDateFormate[1]);
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("ownerId", owner.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createUserName", userName);
				workflowBean.setString("recieveDate", recieveDate);
				workflowBean.setString("hasAccessory", String
						.valueOf(hasAccessory));
				workflowBean.setString("hasFile", String.valueOf(hasFile));
				workflowBean.setString("answerDate", answerDate);
				taskWorkflowList.add(workflowBean.getEntity());
			}
			taskWorkflowList = Sort.sort(taskWorkflowList, sort.getSortName(),
					sort.getSortType(), startRow, Integer.MAX_VALUE);
			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 创建待生成凭证单数据对象
	 * 
	 * @param wfInstanceList
	 * @param request
	 * @param userId
	 */
	@SuppressWarnings("unchecked")
	private List<Bean> createCertificate(List<WfInstance> wfInstanceList,
			HttpServletRequest request, String userId) throws Exception {
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "fname",
						"createDate", "vname", "vvalue", "actionFunction" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				WorkflowInstance instance =  new WorkflowInstance();
				instance.parseXml(wfInstance.getWfxml());
				instance.setWfInstance(wfInstance);
				Map<String, WorkflowNode> mp = instance.getNodes();
				Collection<WorkflowNode> cs = mp.values();
				WorkflowNode initNd = instance.getInitorNode();
				
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", CommonUtils.format(wfInstance.getCreateDate(),
						Constants.simpleDateFormate[1]));
				
				String vname = CommonUtils.parseHtml(wfInstance.getContent(),
															"textarea",
															"凭证摘要");
				if(vname == null || vname.equals("null")){
					vname = "";
				}
				vname = vname.trim();
				workflowBean.setString("vname", vname);
				
				String vvalue = CommonUtils.parseHtml(wfInstance.getContent(),
						 									"input",
						 									"凭证金额");
				if(vvalue == null || vvalue.equals("null")){
					vvalue = "";
				}
				workflowBean.setString("vvalue", vvalue);				
					
				for (WorkflowNode wd : cs) {
					if(!wd.equals(initNd) && wd.isActNode() ){
						String actionPage = null;	
						//判断是否为普通节点
						if(wd instanceof WorkNode){
							actionPage = ((WorkNode)wd).getActionPage();	
						}
						//判断是否为转交节点
						if(wd instanceof SingleWorkNode){
							actionPage = ((SingleWorkNode)wd).getActionPage();	
						}
						//判断是否是多人审批节点
						if(wd instanceof MultiWorkNode){
							actionPage = ((MultiWorkNode)wd).getActionPage();	
						}
						List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(wd.getNodeId());
						Set<String> auditIds = new HashSet<String>();
						 for (WfInstanceOwner wfInstanceOwner : owners) {
							 auditIds.add(wfInstanceOwner.getUserId());
						}
						if(actionPage != null && actionPage != "" && actionPage.equals("voucherT6")){
							if(auditIds.contains(userId)){
								workflowBean.setString("actionFunction",
									"<button class='btn_vouche' onclick=\"makeCertificate('" + 
									jsAttr(wfInstance.getFid()) + "','" + jsAttr(vvalue)+
									"',this)\" title='生成凭证'>"+
									"</button>"+
									"<button class='btn_Resume' onclick=\"passCert('"+
									jsAttr(wfInstance.getFid()) +
									"')\" title='忽略生成凭证'></button>");
								break;
							}else{
								workflowBean.setString("actionFunction",
										"<button class='btn_Resume' onclick=\"passCert('"+
										jsAttr(wfInstance.getFid()) +
										"')\" title='忽略生成凭证'></button>");
							} 
						}else if(actionPage != null && actionPage != "" && actionPage.equals("voucherK3")){
							if(auditIds.contains(userId)){
								workflowBean.setString("actionFunction",
									"<button class='btn_vouche' onclick=\"makeK3Certificate('" + 
									jsAttr(wfInstance.getFid()) + "','" + jsAttr(vvalue)+
									"',this)\" title='生成凭证'>"+
									"</button>"+
									"<button class='btn_Resume' onclick=\"passCert('"+
									jsAttr(wfInstance.getFid()) +
									"')\" title='忽略生成凭证'></button>");
								break;
							}else{
								workflowBean.setString("actionFunction",
										"<button class='btn_Resume' onclick=\"passCert('"+
										jsAttr(wfInstance.getFid()) +
										"')\" title='忽略生成凭证'></button>");
							}
						}
					}
				}
				taskWorkflowList.add(workflowBean);
			}
			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 创建已结束流程数据列表
	 * 
	 * @param wfInstanceList
	 */
	@SuppressWarnings("unchecked")
	private List<Bean> createEndWorkflowData(List<WfInstance> wfInstanceList)
			throws Exception {
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "fname",
						"createDate", "vname", "vvalue", "voucode" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", CommonUtils.format(wfInstance.getCreateDate(),
						Constants.simpleDateFormate[1]));
				
				String vname = CommonUtils.parseHtml(wfInstance.getContent(),
						 "textarea",
						 "凭证摘要");
				if(vname == null || vname.equals("null")){
					vname = "";
				}
				workflowBean.setString("vname", vname);
				
				String vvalue = CommonUtils.parseHtml(wfInstance.getContent(),
						 "input",
						 "凭证金额");
				if(vvalue == null || vvalue.equals("null")){
					vvalue = "";
				}
				workflowBean.setString("vvalue", vvalue);
				workflowBean.setString("voucode", proxy
						.getVoucherCallbackByWfid(wfInstance.getFid())
						.getVoucherCode());
				taskWorkflowList.add(workflowBean);
			}
			return taskWorkflowList;
		} catch (Exception e) {
			throw e;
		}
	}

	
}
