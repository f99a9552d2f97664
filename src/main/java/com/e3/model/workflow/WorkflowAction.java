/*
 * Handles the web requests of a form-based approval workflow: creating, saving and deleting
 * drafts, sending an instance, answering, forwarding, handing over, returning and restarting it,
 * listing tasks in several states, viewing and printing an instance, drawing its flow graph, and
 * managing report definitions. Most handlers read request parameters, load records through
 * WorkflowProxy and related proxies, parse the stored instance XML into a WorkflowInstance (or the
 * module XML when the instance has none), and pick an engine by module status, where 5 selects the
 * extended engine. Page handlers set request attributes and forward by name, while list and action
 * handlers write JSON or a plain marker to the response and return null. Private static helpers
 * walk the node graph recursively to pair gateways with their merge nodes, collect assignable
 * nodes and render graph HTML. The only shared state is the logger and the static action-label
 * map.
 */
package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.config.ServerConfig;
import com.e3.console.pubsub.ServerUtil;
import com.e3.dynaform.DynaForm;
import com.e3.dynaform.mini.MiniDynaFormHandler;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manage.form.AdvanceFormProxy;
import com.e3.manager.OperateLogManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrProxy;
import com.e3.model.hr.HrRolerProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.relatefile.RelateFileProxy;
import com.e3.model.t.T6FlowProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.ConfigParam;
import com.e3.orm.e3.FileBase;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.ReportAuthor;
import com.e3.orm.e3.ReportBase;
import com.e3.orm.e3.ReportField;
import com.e3.orm.e3.VoucherCallback;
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
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.WorkflowException;
import com.e3.workflow.WorkflowUtils;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodePreview;
import com.e3.workflow.base.NodeResult;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.util.NodeList;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Struts dispatches to a public method of this class by name, and every public handler takes the
 * mapping, form, request and response. A handler either forwards to a named mapping after setting
 * request attributes, or writes text straight to the response and returns null so that no forward
 * follows. The only fields are static, so handlers share no per-request state.
 */
public class WorkflowAction extends DispatchAction {


	/**
	 * Most failures print their stack trace into this logger through LogUtil.getErrorStream; a few
	 * handlers print to standard error instead.
	 */
	private static final Log log = LogFactory.getLog(WorkflowAction.class);
	/**
	 * Same text as the suffix loadDigtalSignatures appends to a user id for a log with node action
	 * 0, while the next constant matches the suffix for action 5, so a signature list can tell
	 * agreement from refusal.
	 */
	private static final String WF_AGREE = "_agree";
	private static final String WF_NOAGREE = "_notagree";
	/**
	 * Maps the nodeAction codes stored on WfInstanceNodeLog records to display labels. It is
	 * handed to the view pages as the nodeActionMap attribute. The handlers in this class write
	 * the codes listed below, so a new action code needs an entry here too.
	 */
	private static final Map nodeActionMap = new HashMap();
	static {
		// -1 is written by transformOwner when an owner's answer brief equals this label, and by
		// workflowNeedRestart, which also sends this label as the answer chief.
		nodeActionMap.put(-1, "退回重发");
		nodeActionMap.put(0, "正常审批(同意)");
		// 1 is written by workflowAnswer when assignType is assign; otherwise it writes 0 for
		// agree and 5 for disagree.
		nodeActionMap.put(1, "指定节点");
		// 2 is written by returnWorkflowAnswer, 3 by workflowForward and exWorkflowForward, and 4
		// by workflowDeliver.
		nodeActionMap.put(2, "退回节点");
		nodeActionMap.put(3, "转发");
		nodeActionMap.put(4, "转交");
		nodeActionMap.put(5, "正常审批(不同意)");
	}
	/**
	 * These three values match the optionType parameter that saveOrUpdateWorkflow compares: 0 logs
	 * an auto-save, 2 logs an update, and any other value, including 1 or a missing parameter,
	 * logs a plain save.
	 */
	private static final String OPTIONTYPE_AUTOSAVE = "0";
	private static final String OPTIONTYPE_SAVE = "1";
	private static final String OPTIONTYPE_UPDATE = "2";
	/**
	 * Same text as the creation-time column that sendWorkflow writes into the report row, that
	 * toCreateReportForm and toEditReportForm add to the field list, and that showWorkflowReport
	 * sorts by when no sort is requested.
	 */
	private static final String DEFAULT_FIELD = "创建时间";

	/**
	 * Escapes for script first and HTML second, because the value ends up inside a single-quoted
	 * script string within a double-quoted onclick attribute. For a"b, escapeJavaScript gives a\"b
	 * and escapeHtml then turns the quote into an entity; the browser decodes the entity when
	 * reading the attribute, and the script then reads a"b. Reversing the order would leave the
	 * backslash escaping the entity text instead.
	 */
	private static String jsAttr(String value) {
		return StringEscapeUtils.escapeHtml(StringEscapeUtils
				.escapeJavaScript(value));
	}

	/**
	 * Builds an unsaved draft instance from the request parameters: status 0, created now by the
	 * current user, with the module, form, title and content sent by the page. Callers either save
	 * it through saveWorkflow or attach it to an engine instance before sending.
	 */
	private WfInstance generWfInstanceFromRequest(HttpServletRequest request) {
		// wfId comes from the page, so the new record's id is whatever the client sent;
		// saveWorkflow keys the addition record and the related files by the same parameter.
		String wfId = request.getParameter("wfId");
		String wfModuleId = request.getParameter("wfModuleId");
		String userId = RequestUtil.getUserId(request);
		String fname = request.getParameter("fname");
		String content = request.getParameter("content");
		// Double quotes in the title become single quotes, so a "b" c is stored as a 'b' c; a null
		// title stays null.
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

	/**
	 * Persists an instance together with its addition record and related-file links. With an
	 * engine the instance is stored through engineer.save, otherwise through the proxy. Any
	 * failure inside the try removes what is stored under wfId and rethrows the original
	 * exception, so callers decide how to answer.
	 */
	private void saveWorkflow(HttpServletRequest request,
			WfInstance wfInstance, WorkflowEngineer engineer) throws Exception {
		String wfId = request.getParameter("wfId");
		String unitId = request.getParameter("unitId");
		String otherContent = request.getParameter("otherContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String needRestartWfId = request.getParameter("needRestartWfId");
		// importanceDegree must be a number; a missing or non-numeric value makes parseInt throw
		// before anything is written. getPrintItems later shows 0, 1 and 2 as different importance
		// labels.
		int importanceDegree = Integer.parseInt(request
				.getParameter("importanceDegree"));
		// parseBoolean gives false for a missing parameter and for any text other than true in any
		// letter case.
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
		// A missing addition gets a new random id; an existing one is updated in place, so editing
		// a draft keeps the addition's id.
		if (wfInstanceAddition == null) {
			wfInstanceAddition = new WfInstanceAddition();
			wfInstanceAddition.setFid(UUID.randomUUID().toString());
		}
		wfInstanceAddition.setWfId(wfId);
		wfInstanceAddition.setHasAccesory(hasAccesory);
		// hasFile reflects whether any related ids were sent, not whether any link was stored.
		if (StringUtils.isNotBlank(relateIds)) {
			wfInstanceAddition.setHasFile(true);
		} else {
			wfInstanceAddition.setHasFile(false);
		}
		wfInstanceAddition.setOtherContent(otherContent);
		wfInstanceAddition.setCreaterUnitId(unitId);
		wfInstanceAddition.setImportance(importanceDegree);
		try {
			// sendWorkflow passes the engine it built, so its instance is stored through that
			// engine; saveOrUpdateWorkflow passes null and the plain proxy save is used.
			if (engineer != null) {
				engineer.save(null);
			} else {
				proxy.saveWfInstance(wfInstance);
			}
			// 保存单据补充数据
			proxy.saveOrUpdate(wfInstanceAddition);
			// 保存关联单据
			relateFileProxy.deleteRelateFileBaseByRelateId(wfId);

			// The related files stored under wfId were deleted just before this, so the list built
			// here replaces them rather than adding to them.
			List<FileBase> relateList = new ArrayList<FileBase>();
			// relateIds and relateNames are comma lists aligned by index, and each id entry has
			// the form id_type. For example relateIds a1_2,b7_1 with relateNames X,Y yields two
			// links: file a1 of type 2 named X and file b7 of type 1 named Y. An entry without an
			// underscore part, or a name list shorter than the id list, makes the loop throw and
			// triggers the cleanup below. A blank relateIds splits to null and produces no links.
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
			// batchSaveObj receives an empty list when no related ids were sent.
			proxy.batchSaveObj(relateList);
		} catch (Exception e) {
			try {
				// If this removal fails too, that error is only logged and the original exception
				// is still the one rethrown.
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
		// nodeLocation is an int copy, so each recursion level sees its caller's value plus one:
		// nodes in the first list are level 1, their successors level 2, and so on. Within one
		// list the loop stops at the first node whose initiator may define its handler and appends
		// nodeId:level, after searching downstream of the nodes before it. Successive hits are
		// appended with no separator between them. Ids missing from nodeMap are skipped, and each
		// node found must be a WorkNode or the cast throws.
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
		// Builds one row per reply notification by following it to its owner row, that owner's
		// instance and the replier's name in HrCache. A notification whose owner row no longer
		// exists is skipped. receiveDate is stored as formatted text, so the de-duplication in
		// showAnswerNotify compares date strings.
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
				// The wrapper comes from the caller, which later serialises the rows with it, so
				// its property names must include every name set below.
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
		// Builds one row per owner: the instance title, creator name, creation, receive and limit
		// dates formatted as text, and the attachment flags from the addition record. The rows are
		// then sorted in memory with the Sort the query used; callers pass 0 as the start row
		// because the query has already paged.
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
				// A missing addition record makes these getters throw; the empty catch keeps both
				// flags false, so such a row shows no attachment or file marks.
				try {
					hasAccessory = wfInstanceAddition.getHasAccesory();
					hasFile = wfInstanceAddition.getHasFile();
				} catch (Exception e) {
				}
				// The creator must be known to HrCache, otherwise getFname fails and the whole
				// list fails with it.
				String userName = HrCache.getInstance().getUser(
						wfInstance.getCreaterId()).getFname();
				String createDate = CommonUtils.format(wfInstance
						.getCreateDate(), Constants.simpleDateFormate[1]);
				String recieveDate = CommonUtils.format(
						owner.getRecieveDate(), Constants.simpleDateFormate[1]);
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
		// Same build as the task rows, but with the owner's answer date in place of the creation
		// and limit dates, matching the property list showEndWorkflow serialises.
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
				String recieveDate = CommonUtils.format(
						owner.getRecieveDate(), Constants.simpleDateFormate[1]);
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
		// Builds the rows of the voucher list. Each row holds the instance id, title and creation
		// date, the voucher summary and amount read from the form content, and an actionFunction
		// cell of buttons chosen by scanning the instance's nodes for a voucher action page.
		// userId decides whether the row offers making a voucher or only ignoring it; the request
		// is not read here.
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "wfId", "fname",
						"createDate", "vname", "vvalue", "actionFunction" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				Bean workflowBean = workflowBeanWrapper.getBean("workflow");
				WorkflowInstance instance =  new WorkflowInstance();
				// The node scan below runs over the stored instance XML, so an instance without it
				// cannot be shown in this list.
				instance.parseXml(wfInstance.getWfxml());
				instance.setWfInstance(wfInstance);
				Map<String, WorkflowNode> mp = instance.getNodes();
				Collection<WorkflowNode> cs = mp.values();
				// The initiator node is excluded from the scan by equals.
				WorkflowNode initNd = instance.getInitorNode();
				
				workflowBean.setString("wfId", wfInstance.getFid());
				workflowBean.setString("fname", wfInstance.getFname());
				workflowBean.setString("createDate", CommonUtils.format(wfInstance.getCreateDate(),
						Constants.simpleDateFormate[1]));
				
				// The voucher summary is taken from a textarea matched by this field label in the
				// instance content. CommonUtils.parseHtml can yield the text null, which is
				// treated like a missing value.
				String vname = CommonUtils.parseHtml(wfInstance.getContent(),
															"textarea",
															"凭证摘要");
				if(vname == null || vname.equals("null")){
					vname = "";
				}
				// Only the summary is trimmed; the amount keeps its spacing.
				vname = vname.trim();
				workflowBean.setString("vname", vname);
				
				String vvalue = CommonUtils.parseHtml(wfInstance.getContent(),
						 									"input",
						 									"凭证金额");
				if(vvalue == null || vvalue.equals("null")){
					vvalue = "";
				}
				workflowBean.setString("vvalue", vvalue);				
					
				// Scans the act nodes other than the initiator. Node order follows the values of
				// the instance's node map, so which voucher node is seen first depends on that
				// map.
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
						// Owners are looked up by node id alone; the set keeps each auditor once.
						List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(wd.getNodeId());
						Set<String> auditIds = new HashSet<String>();
						 for (WfInstanceOwner wfInstanceOwner : owners) {
							 auditIds.add(wfInstanceOwner.getUserId());
						}
						// When a voucher node lists the current user among its owners, the row
						// gets both the make and the ignore buttons and the node scan stops.
						// Otherwise the row gets only the ignore button and the scan goes on, so a
						// later voucher node owned by the user can still replace it. A row with no
						// voucher node keeps actionFunction unset.
						if(actionPage != null && actionPage != "" && actionPage.equals("voucherT6")){
							if(auditIds.contains(userId)){
								// The id and amount pass through jsAttr because they sit inside
								// single-quoted script strings in a double-quoted onclick
								// attribute.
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
		// Builds rows for instances whose voucher step is finished, adding the voucher code from
		// the instance's callback record. passCert stores the code -1, so instances whose voucher
		// was ignored show -1 here.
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
				// Unlike createCertificate, the summary is not trimmed here.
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





	/**
	 * 任务-未完结流程，目前只显示待某人审批的节点。没有做到显示所有的待审批节点。
	 * 
	 * @param wfInstanceList
	 * @return
	 * @throws Exception
	 */
	private List<Bean> createNoEndWorkflowData(List<WfInstance> wfInstanceList) throws Exception {
		// Builds the rows of the running-instance list: creation date, current node description,
		// current auditors' ids and names, and the workflow type name.
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "wfId", "fname", "createDate",
				"currNode", "currAuditUser", "currAuditUserId", "workflowType" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				// The owner rows returned here are taken as the instance's current handlers;
				// notify-only rows are left out below.
				List<WfInstanceOwner> ownerList = proxy.getStartIntanceOwnerByWfId(wfInstance.getFid());
				String createDate = CommonUtils.format(wfInstance.getCreateDate(), Constants.simpleDateFormate[1]);
				String nodeId = null;
				StringBuffer currAuditUserId = new StringBuffer("");
				StringBuffer currAuditUserName = new StringBuffer("");
				if (ownerList != null && ownerList.size() > 0) {
					for (int i = 0; i < ownerList.size(); i++) {
						WfInstanceOwner owner = ownerList.get(i);
						WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
						// An owner counts as an auditor when its isNotify flag is null or false,
						// and nodeId ends as the node of the last such owner. For example owners
						// u1 (audit), u2 (notify) and u3 (audit) give currAuditUserId u1,u3 once
						// the trailing comma is cut. Each owner needs an addition record for this
						// test.
						if (ownerAddition.getIsNotify() == null || !ownerAddition.getIsNotify()) {
							currAuditUserId.append(owner.getUserId());
							currAuditUserName.append(HrCache.getInstance().getUser(owner.getUserId()).getFname());
							currAuditUserId.append(",");
							currAuditUserName.append(",");
							nodeId = owner.getNodeId();
						}
					}
					// Cutting one character removes the trailing comma; an empty buffer is left as
					// it is.
					if (currAuditUserId.length() > 0) {
						currAuditUserId.setLength(currAuditUserId.length() - 1);
					}
					
					if (currAuditUserName.length() > 0) {
						currAuditUserName.setLength(currAuditUserName.length() - 1);
					}
				}
				
				WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
				WfType wfType = null;
				// A module that cannot be found gives an empty type name instead of a type lookup.
				if(wfModule != null){
					wfType = proxy.getWfType(wfModule.getTypeId());
				} else{
					wfType = new WfType();
					wfType.setFname("");
				}

				WorkflowInstance instance = new WorkflowInstance();
				// An instance without its own XML falls back to its module's XML.
				if (StringUtils.isBlank(wfInstance.getWfxml())) {
					instance.parseXml(wfModule.getWfXml());
				} else {
					instance.parseXml(wfInstance.getWfxml());
				}
				Map<String, WorkflowNode> nodeMap = instance.getNodes();
				// When no auditor was found nodeId is null and currNode is left unset.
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
		// Builds rows for instances sent back for a new start: the owner who sent it back, the
		// description of that owner's node and their answer text. The node comes from the instance
		// XML parsed as instance XML through WorkflowModule.
		List<Bean> taskWorkflowList = new ArrayList<Bean>();
		WorkflowProxy proxy = new WorkflowProxy();
		
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[] { "wfId", "wfModuleId", "fname",
				"createDate", "endNode", "endUserId", "endUser", "content" });
		try {
			for (WfInstance wfInstance : wfInstanceList) {
				WfInstanceOwner wfInstanceOwner = proxy.getAfreshSendIntanceOwnerByWfId(wfInstance.getFid());
				String endUserName = HrCache.getInstance().getUser(wfInstanceOwner.getUserId()).getFname();
				WorkflowModule module = new WorkflowModule();
				// parseText needs the instance to carry stored XML.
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
				// wfModuleId ties the row back to the module the instance was created from.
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
		// Drafts need only the id, title and formatted creation date.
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
		// Maps each instance to a row with its type name, creator name and a status label. Status
		// codes written elsewhere in this class: 0 for a draft, 4 by saveWorkflow and
		// stopNeedRestartWorkflow, and 6 by workflowNeedRestart. Codes outside 1 to 6, including
		// 0, leave workflowStauts unset.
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
		// Walks instance predecessor ids depth-first; each id in preNodeIds must exist in nodeMap.
		// Because nodeLocal is an int parameter, its increments stay inside this call and the
		// caller receives no count.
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
		// Fills ownerMap with the owner rows of every node reachable through instance next ids,
		// keyed by node id. A node reached along two paths is queried twice and its entry
		// replaced. An id missing from nodeMap is skipped together with everything after it. No
		// visited set is kept, so the next links must form no cycle.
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

		// Lists the workflow types and modules this user may start; any failure forwards to error.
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
		// Prepares a new draft that relaunches a sent-back instance, prefilled with the old title,
		// content, addition and related files plus a link to the old instance, then continues in
		// toCreateWorkflow within the same request.
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");

		WorkflowProxy proxy = new WorkflowProxy();
		new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();

		try {
			// The old instance must exist; its addition, content and title prefill the new draft.
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfInstance.getFid());
			// This link points the new draft back at the old instance with file type 1, built like
			// the entries saveWorkflow stores from id_type pairs.
			FileBase relateFile = new FileBase();
			relateFile.setFid(UUID.randomUUID().toString());
			relateFile.setFileId(wfId);
			relateFile.setFileName(new StringBuilder().append("流程：").append(wfInstance.getFname()).toString());
			relateFile.setFileType(1);
			// A request attribute, not a parameter, carries the old id into toCreateWorkflow,
			// which reads it with getAttribute and copies the old attachments.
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
			// dispatchMethod runs toCreateWorkflow within this request, so moduleId must also
			// arrive as a request parameter. Its forward becomes this method's result, and the
			// error forward below is reached only when something here throws.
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
		// Each \r and each \n is removed on its own, so a\r\nb becomes ab. Null passes through
		// unchanged.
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

		// Prepares the create page for a module: the creator, today's date, the user's units, the
		// module and its form, a new instance id, and for extended modules the advanced form and
		// the initiator's audit setting.
		String returnUrl = "error";
		String userId = RequestUtil.getUserId(request);
		String moduleId = request.getParameter("moduleId");
		// Set only when toCreateNeedRestartWorkflow dispatched here; a direct request leaves it
		// null.
		String needRestartWfId = (String) request.getAttribute("needRestartWfId");

		HrUser createUser = HrCache.getInstance().getUser(userId);
		request.setAttribute("createUser", createUser);
		request.setAttribute("sendDate", CommonUtils.format(new Date(), Constants.simpleDateFormate[0]));
		HrProxy hrProxy = new HrProxy();

		// A set merges the units the user belongs to with the units the user heads, so a unit
		// present in both lists is shown once, judged by HrUnit equality.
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
			// A failure while loading units stops here with the error forward, before any module
			// lookup.
			return mapping.findForward(returnUrl);
		}

		WorkflowProxy proxy = new WorkflowProxy();
		try {
			// The module's page value is the id of the form drawn on the create page.
			WfModule wfModule = proxy.getWfModuleById(moduleId);
			FormBase formBase = proxy.getFormBaseById(wfModule.getPage());
			// A new random id for the draft. When restarting, the old instance's accessories are
			// copied under this id so they appear on the new draft.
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
			// Status 5 modules use the extended create page, which needs an advanced form record
			// for the same page id and the initiator's audit setting; that form replaces the
			// formBase attribute set above.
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
			// A failure after returnUrl was set still forwards to that page, with only the
			// attributes set before the failure.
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
		// Prepares the edit page for an existing draft: the instance, its addition, accessories
		// and related files, the user's units and the module, with the extended page chosen for
		// status 5 modules.
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");
		String userId = RequestUtil.getUserId(request);

		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		HrProxy hrProxy = new HrProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		try {
			// The instance must exist; its module decides between the normal and the extended edit
			// page.
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			request.setAttribute("requestWfId", wfModule.getFid());
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);

			String userName = HrCache.getInstance().getUser(userId).getFname();
			// Unlike toCreateWorkflow, only units the user is a member of are listed, in query
			// order, in a list that can repeat a unit.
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
			// fid is the existing instance id, so a save from the edit page writes to the same
			// record.
			request.setAttribute("fid", wfId);

			request.setAttribute("requestWfId", wfModule.getFid());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}






	/**
	 * Writes the work nodes a handler may pick: successors for an assignment, or predecessors for
	 * a return. The graph comes from the instance's stored XML with an engine matching the module
	 * status.
	 */
	public ActionForward getAssignNodes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String type = request.getParameter("type");
		String nodeId = request.getParameter("nodeId");
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		new WorkflowModule();
		WfModule wfModule = null;
		WfInstance wfInstance = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowEngineer engineer = this.getEngineer(wfModule.getFstatus());
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfXmlDoc);
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			Map<String,String> map = new HashMap<String, String>();
			String nodeIds = ""; 
			// type assign lists every work node after nodeId; any other value, including a missing
			// one, lists the work nodes before it for a return.
			if(StringUtils.equals("assign", type)){
				map = getAllNextNodeIds(engineer,engineer.getWorkflowInstance().getNode(nodeId));
			}
			else{
				map = getAllPreNodeIds(engineer,engineer.getWorkflowInstance().getNode(nodeId),null);
			}
			// The result is the parenthesised array text from nodeToJson, for example
			// ([{nodeId:'n2',nodeName:'Review'}]).
			nodeIds = nodeToJson(map) ;
			ResponseUtil.write(response,nodeIds);
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Narrows a map of node id to node name to the most recent copies. Nodes copied by createNode
	 * get an asterisk appended to their name, so the count of trailing asterisks tells how many
	 * times a node was copied.
	 */
	private static Map<String,String> filterNodes(Map<String,String> nodeMap,String currNodeName){
		int maxStart = 0; 
		// Counts the trailing asterisks of the current node name. For X** the loop reads the last
		// character, then the one before it, and stops at X, so maxStart is 2.
		for(int i =0;i<currNodeName.length()&&StringUtils.equals(StringUtils.substring(currNodeName, currNodeName.length()-i-1, currNodeName.length()-i),"*");i++){
			maxStart++;
		}
		Map<String,String> tempMap = new HashMap<String,String>();
		Map<String,String> map = new HashMap<String,String>();
		Iterator nodeIds = nodeMap.keySet().iterator();
		List<String> nodes=new ArrayList<String>();
		StringBuffer endSuff= new StringBuffer();
		// With no asterisk on the current name every candidate is kept, except that when any
		// candidate name ends in an asterisk the entry carrying the initiator label is dropped.
		// createNode gives that same label to a single node copied from the initiator.
		if(maxStart==0){
			boolean isStartNode = false;
			String initorId ="";
			while(nodeIds.hasNext()){
				String key =(String)nodeIds.next();
				String nodeName = nodeMap.get(key);
				tempMap.put(key, nodeName);
				nodes.add(nodeName);
				if(StringUtils.endsWith(nodeName, "*")){
					isStartNode = true;
				}
				if(StringUtils.equals("发起节点", nodeName)){
					initorId = key;
				}
			}
			if(isStartNode){
				nodes.remove("发起节点");
				tempMap.remove(initorId);
			}
		}
		else{
			for(int i= 0;i<maxStart;i++){
				endSuff.append("*");
			}
			while(nodeIds.hasNext()){
				String key =(String)nodeIds.next();
				String nodeName = nodeMap.get(key);
				if(StringUtils.endsWith(nodeName, endSuff.toString())){
					tempMap.put(key, nodeName);
					nodes.add(nodeName);
				}
			}
		}
		// Drops any name contained in a different candidate name, keeping the most copied one.
		// With A* and A** both present, A* lies inside A** and is dropped, so only A** is
		// returned.
		Iterator newNodeIds = tempMap.keySet().iterator();
		while(newNodeIds.hasNext()){
			String key = (String) newNodeIds.next();
			String nodeName = tempMap.get(key);
			boolean isEndNode = true;
			for(String sonNodeName:nodes){
				if(StringUtils.equals(nodeName, sonNodeName)){
					continue;
				}
				else if(StringUtils.contains(sonNodeName, nodeName)){
					isEndNode = false;
				}
			}
			if(isEndNode){
				map.put(key, nodeName);
			}
		}
		return map;
	}

	/**
	 * Prepares the answer page for one owner row: the instance, files, node graph, runtime node
	 * statuses, action function, delivery flag, grouped answer logs and per-log extras. Extended
	 * modules add the audit settings of the owner's node and forward to the extended page. Any
	 * failure forwards to error with whatever attributes were set.
	 */
	public ActionForward toWorkflowManager(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			if (StringUtils.isBlank(wfInstance.getWfxml())) {
				instance.parseXml(wfModule.getWfXml());
			} else {
				instance.parseXml(wfInstance.getWfxml());
			}
	        instance.setWfInstance(wfInstance);
			// The ownerId parameter names the owner row being answered and must resolve to a
			// record; its node decides the action function, delivery flag and audit settings
			// below.
			WfInstanceOwner currOwner = proxy.getWfInstanceOwnerByUser(ownerId);
			WfInstanceOwnerAddition currOwnerAddition = proxy.getWfInstanceOwnerAddition(currOwner.getFid());
			List<WfAnswer> wfAnswerList = proxy.getWfAnswer();
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			// Only nodes with a stored runtime record get an entry, so the page finds no key for
			// the others.
			for (String nodeId : instance.getNodes().keySet()) {
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if (wfNode != null) {
					wfNodeMap.put(nodeId, wfNode);
				}
			}
			WorkflowNode workNode = instance.getNode(currOwner.getNodeId());
			// Single and multi nodes expose an action function only when they name an action page,
			// while a plain WorkNode is tested on the function text itself. The OptionalNode test
			// comes before the WorkNode test, so a node matching an earlier type never reaches the
			// last branch.
			if (workNode instanceof SingleWorkNode) {
				SingleWorkNode node = (SingleWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug(new StringBuilder("当前页面有凭证动作：").append(
							node.getActionFunction()).toString());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof MultiWorkNode) {
				MultiWorkNode node = (MultiWorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionPage())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug(new StringBuilder("当前页面有凭证动作：").append(
							node.getActionFunction()).toString());
				} else {
					log.debug("当前页面无凭证动作");
				}
			} else if (workNode instanceof OptionalNode) {
				// optional nodes carry no action function
			} else if (workNode instanceof WorkNode) {
				WorkNode node = (WorkNode) workNode;
				if (StringUtils.isNotBlank(node.getActionFunction())) {
					request.setAttribute("actionFunction", node.getActionFunction());
					log.debug(new StringBuilder("当前页面有凭证动作：").append(
							node.getActionFunction()).toString());
				} else {
					log.debug("当前页面无凭证动作");
				}
			}
			// A null isNotify counts as false.
			if (currOwnerAddition != null && currOwnerAddition.getIsNotify() != null
					&& currOwnerAddition.getIsNotify()) {
				request.setAttribute("isNotify", true);
			} else {
				request.setAttribute("isNotify", false);
			}
			WorkflowNode wNode = instance.getNode(currOwner.getNodeId());
			// isWorkPassed is set only when the node allows handing the task to someone else;
			// otherwise the attribute is absent rather than false.
			if (wNode instanceof SingleWorkNode) {
				if (((SingleWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof MultiWorkNode) {
				if (((MultiWorkNode) instance.getNode(currOwner.getNodeId()))
						.isCanDeliver()) {
					request.setAttribute("isWorkPassed", "true");
				}
			} else if (wNode instanceof OptionalNode) {
				// optional nodes are never marked as passed
			} else if (wNode instanceof WorkNode) {
				if (((WorkNode) instance.getNode(currOwner.getNodeId()))
						.getWorkPassed()) {
					request.setAttribute("isWorkPassed", "true");
				}
			}
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			if (nodeLogs == null) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
			}
			// These approving owner rows are merged into the log list below for answers that have
			// no log record of their own.
			List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(wfId,null,"false", String.valueOf(1));
			// Merging happens when there are no logs, or when there are no more logs than
			// approving owners. For example with 3 logs and 4 owners, each owner whose node and
			// user pair has no log gets a synthetic log from transformOwner.
			if(nodeLogs==null ||nodeLogs.size()==0||(ownerApprs!=null &&nodeLogs.size()<=ownerApprs.size())){
				this.transformOwners(ownerApprs, nodeLogs);
			}
			if(nodeLogs.size()>=0){
				Map<String,List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
				try{
				// Sorted oldest first, so groups and the entries within a group appear in answer
				// order. A null answer date makes the comparator throw; that is logged and the
				// page still gets the grouped logs, though their order may then not follow the
				// dates.
				Collections.sort(nodeLogs,new Comparator<WfInstanceNodeLog>() {
					@Override
					public int compare(WfInstanceNodeLog o1, WfInstanceNodeLog o2) {
						return o1.getAnswerDate().compareTo(o2.getAnswerDate());
					}
					});
				}catch(Exception ex){
					ex.printStackTrace(LogUtil.getErrorStream(log));
				}
				orgaLogsInfo(nodeLogs, nodeLogMap);
				request.setAttribute("nodeLogMap",nodeLogMap);
			}
			if(wfModule.getFstatus()==Integer.parseInt("5")){
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				Map<String,String> auditNodeMap = wfau.getNodeAudit(wfInstance,currOwner.getNodeId());
				String auditSettleId = auditNodeMap.get("auditSettleId");
				request.setAttribute("auditNodeMap", auditNodeMap);
				request.setAttribute("auditSettleId", auditSettleId);
				request.setAttribute("fid", wfId);
				request.setAttribute("formId", wfInstance.getFormId());
				WorkflowNode flowNode = instance.getNode(currOwner.getNodeId());
				if (flowNode instanceof MultiWorkNode) {
					MultiWorkNode mwn = (MultiWorkNode) flowNode;
					// onSign carries the multi node's isOneSign value; every other node kind gets
					// true.
					request.setAttribute("onSign", mwn.isOneSign());
				} else {
					request.setAttribute("onSign", true);
				}
				returnUrl = "toExWorkflowManager";
			}
			else{
				returnUrl = "toWorkflowManager";
			}
			
			// Extras are collected per log record and keyed by log fid. ownerAdditionMap reaches
			// the page as created above, with no entries added.
			this.orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy, onwerFeedbackMap,
					onwerRelateFileMap, onwerAccessoryMap, nodeLogs);
			// A fresh id for the answer about to be written. workflowAnswer uses the wfLogId it
			// receives both as the new log's fid and as the refid of its related files, which is
			// the key orgAdvanceOtherContent finds them by.
			request.setAttribute("wfLogId", UUID.randomUUID().toString());
			request.setAttribute("requestWfId", wfId);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("instance", instance);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfAnswerList", wfAnswerList);
			request.setAttribute("currOwner", currOwner);
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Logs that share a groupId go under that id, and logs without one go under their node id. The
	 * LinkedHashMap keeps keys in first-seen order, so with logs sorted by date the groups appear
	 * in the order of their earliest answer. For example logs n1 (no group), n2 (group g1), n1 (no
	 * group) give n1 with two logs, then g1 with one.
	 */
	private void orgaLogsInfo(List<WfInstanceNodeLog> nodeLogs, Map<String, List<WfInstanceNodeLog>> nodeLogMap) {
		for(WfInstanceNodeLog wfNodeLog:nodeLogs){
			String key = "";
			if(StringUtils.isBlank(wfNodeLog.getGroupId())){
				key =  wfNodeLog.getNodeId();
			}
			else{
				key =  wfNodeLog.getGroupId();
			}
			List<WfInstanceNodeLog> tempNodeLogs=null;
			if(!nodeLogMap.isEmpty()&&nodeLogMap.get(key)!=null){
				tempNodeLogs = nodeLogMap.get(key);
				tempNodeLogs.add(wfNodeLog);
			}
			else{
				tempNodeLogs = new ArrayList<WfInstanceNodeLog>();
				tempNodeLogs.add(wfNodeLog);
				nodeLogMap.put(key, tempNodeLogs);
			}
		}
	}

	/**
	 * Looks up feedback, accessories and related files under each log's fid. Feedback is stored
	 * only when the list is non-empty, while accessories and related files are stored for every
	 * log, possibly as empty lists. Synthetic logs from transformOwner carry the owner's fid, so
	 * for them the lookups use the owner id that workflowOwnerFeedback stores feedback under.
	 */
	private void orgAdvanceOtherContent(WorkflowProxy proxy,
			UploadProxy uploadProxy, RelateFileProxy relateFileProxy,
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap,
			Map<String, List<FileBase>> onwerRelateFileMap,
			Map<String, List<AccessoryBase>> onwerAccessoryMap,
			List<WfInstanceNodeLog> nodeLogs) throws Exception {
		for (WfInstanceNodeLog nodeLog : nodeLogs) {
				List<WfInstanceOwnerFeedback> feedbackList = proxy.searchOwnerFeedback(nodeLog.getFid());
				if (feedbackList != null && feedbackList.size() > 0) {
					onwerFeedbackMap.put(nodeLog.getFid(), feedbackList);
				}
				List<AccessoryBase> onwerAccessoryList = uploadProxy.getAccessorys(nodeLog.getFid());
				onwerAccessoryMap.put(nodeLog.getFid(), onwerAccessoryList);
				List<FileBase> onwerRelateFileList = relateFileProxy.getRelateFile(nodeLog.getFid());
				onwerRelateFileMap.put(nodeLog.getFid(), onwerRelateFileList);
		}
	}
	
	/**
	 * Owner-keyed counterpart of orgAdvanceOtherContent. Owners without an addition record are
	 * skipped entirely. The current owner, matched ignoring case, gets the caller's addition
	 * object and no further lookups; every other owner gets its own addition, feedback,
	 * accessories and related files keyed by owner fid.
	 */
	private void orgOtherContent(WorkflowProxy proxy,
			UploadProxy uploadProxy, RelateFileProxy relateFileProxy,
			WfInstanceOwner currOwner,
			WfInstanceOwnerAddition currOwnerAddition,
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap,
			Map<String, List<FileBase>> onwerRelateFileMap,
			Map<String, List<AccessoryBase>> onwerAccessoryMap,
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap,
			List<WfInstanceOwner> ownerList) throws Exception {
		for (WfInstanceOwner wfOwner : ownerList) {
				WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(wfOwner.getFid());
				if (ownerAddition == null) {
					continue;
				}
				if (currOwner != null&&StringUtils.equalsIgnoreCase(currOwner.getFid(),ownerAddition.getOwnerId())) {
					ownerAdditionMap.put(wfOwner.getFid(), currOwnerAddition);
				} else {
					ownerAdditionMap.put(wfOwner.getFid(), ownerAddition);
					List<WfInstanceOwnerFeedback> feedbackList = proxy.searchOwnerFeedback(wfOwner.getFid());
					if (feedbackList != null && feedbackList.size() > 0) {
						onwerFeedbackMap.put(wfOwner.getFid(), feedbackList);
					}
					List<AccessoryBase> onwerAccessoryList = uploadProxy
							.getAccessorys(wfOwner.getFid());
					onwerAccessoryMap.put(wfOwner.getFid(), onwerAccessoryList);
					List<FileBase> onwerRelateFileList = relateFileProxy.getRelateFile(wfOwner.getFid());
					onwerRelateFileMap.put(wfOwner.getFid(), onwerRelateFileList);
				}
		}
	}

	/**
	 * Adds a synthetic log for each owner whose answer has no log yet, so the log view also covers
	 * answers recorded only on owner rows.
	 */
	private void transformOwners(List<WfInstanceOwner> ownerApprs,
			List<WfInstanceNodeLog> nodeLogs) {
		
		// Callers pass a non-null list; a list created here would not reach the caller.
		if(nodeLogs==null){
			nodeLogs = new ArrayList<WfInstanceNodeLog>();
		}
		if(ownerApprs!=null&&ownerApprs.size()>0){
			for(WfInstanceOwner owner:ownerApprs){
				boolean isExist =false;
				if(nodeLogs!=null){
					// Matching is by node id and user id together, so one user's answers at two
					// different nodes both stay. Each check scans the whole list, including
					// synthetic logs added earlier in this loop, at a cost of owners times logs.
					for(WfInstanceNodeLog nodeLog:nodeLogs){
						if(StringUtils.equals(nodeLog.getNodeId(), owner.getNodeId())
								&&StringUtils.equals(nodeLog.getUserId(), owner.getUserId())){
							isExist = true;
							break;
						}
					}
				}
				if(!isExist){
					WfInstanceNodeLog nodeLog = transformOwner(owner);
					nodeLogs.add(nodeLog);
				}
			}
		}
	}

	/**
	 * Converts an owner row into a log record with the same answer text, date, node, user and
	 * instance.
	 */
	private WfInstanceNodeLog transformOwner(WfInstanceOwner owner) {
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		// The log reuses the owner's fid, so extras keyed by log fid resolve to those stored under
		// the owner.
		nodeLog.setFid(owner.getFid());
		nodeLog.setAnswerContent(owner.getAnswerContent());
		nodeLog.setAnswerDate(owner.getAnswerDate());
		// The brief is compared after trimming with the label that nodeActionMap shows for -1,
		// which is also the answer chief workflowNeedRestart sends. Otherwise Boolean.TRUE.equals
		// treats a null isAgree as disagreement, giving 5.
		if(StringUtils.equals("退回重发", StringUtils.trim(owner.getAnswerBrief()))){
			nodeLog.setNodeAction(-1);
		}
		else if (Boolean.TRUE.equals(owner.getIsAgree())) {
            nodeLog.setNodeAction(0);
        } else {
        	nodeLog.setNodeAction(5);
        }
		nodeLog.setNodeId(owner.getNodeId());
		nodeLog.setUserId(owner.getUserId());
		nodeLog.setWfId(owner.getWfId());
		return nodeLog;
	}




    /**
     * Writes one page of the user's pending owner rows as JSON for the task table, after dropping
     * rows hidden by delegation.
     */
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
        // maxRow is replaced by 10 inside the try before the query runs, so of the two only
        // startRow depends on rowCount.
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
                // Each owner needs an addition record; a missing one makes the filter throw and
                // the whole request answers with failure.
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
            // The query has already applied startRow, so the row builder starts at 0 and only
            // re-sorts the page.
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

    /**
     * Writes one page of owner rows the user has answered, filtered by sender, title and date
     * range, with at most one row per instance on the page.
     */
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
        // As in the task list, maxRow is replaced by 10 before the query, while startRow was
        // computed from rowCount.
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
                // The first owner row of an instance on this page wins, so an instance answered at
                // two nodes appears once per page and the page can hold fewer than 10 rows.
                WfidList.add(owner.getWfId());

                // Each owner needs an addition record; a missing one fails the whole request.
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

    /**
     * Writes a page of notify owner rows with the task-table row builder; the property list omits
     * the limit date.
     */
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
        // The list is queried before the count here; the two calls are independent, so the order
        // has no effect.
        try {
            // 查询出公文列表
            List<WfInstanceOwner> ownerList
                    = proxy.searchNotifyWorkflow(userId, sort, startRow, maxRow);
            // 查询出公文列表条数
            count = proxy.searchNotifyWorkflowCount(userId);

            // The query has already paged, so the in-memory sort starts at row 0.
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

        // The page parameter is read only for the pagination info and the form value; the query
        // below always starts at row 0.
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

    /**
     * Lists ended instances matching the filters for voucher handling; each row carries the action
     * buttons built by createCertificate.
     */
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
            // toJsonString is called without a property wrapper here, unlike the task lists.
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

        // Lists the instances whose voucher step is finished, with their voucher codes, for the
        // second table of the voucher page.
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

            // The total uses the same filters as the list, so the pager reflects the full filtered
            // set.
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




		
	/**
	 * Records that the user chose not to make a voucher for wfId: a callback record with type -1,
	 * an empty account and code -1. createEndWorkflowData later shows that code, so ignored
	 * instances list -1 as their voucher code. Errors here print to standard error rather than the
	 * class log.
	 */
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
	
	/**
	 * Writes a page of reply notifications for the user as JSON, keeping only the newest one per
	 * instance within the page.
	 */
	public ActionForward showAnswerNotify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		String page = request.getParameter("page");
		// rowCount defaults to 10 here when the parameter is absent.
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
			// The count covers all of the user's notifications before de-duplication, so the pager
			// can promise more rows than a page shows.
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
		
		// Sorted in memory by the requested property; by default newest received first.
		answerNotifyList = Sort.sort(answerNotifyList, sort.getSortName(), sort.getSortType());
		//同一工作流只保留最新的回复提醒
		List<DynaBean> noRepeatAnswer = new ArrayList<DynaBean>();
		// For each row, the inner loop picks the row of the same instance with the greatest
		// receive date. For example rows A (wf1, earlier), B (wf1, later) and C (wf2): A resolves
		// to B, B resolves to itself, C to itself, giving B then C. The nested loops cost rows
		// squared.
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
					// Dates are compared as formatted text, so the later string wins for rows of
					// the same instance.
					if(tempReceiveDate.compareTo(innerReceiveDate) < 0) {
						tempBean = innerDynaBean;
					}					
				}
			}
			// contains keeps a bean chosen for several outer rows from being added twice; the
			// output follows the order in which the winners were first chosen.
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
		// Home page variant: loads all of the user's notifications, keeps the newest per instance
		// and reports the kept count to the pager, with no form values.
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
			// Start 0 and Integer.MAX_VALUE fetch every notification in one query.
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
		
		// The pager gets the de-duplicated size and the page text, which can be null here.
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
		// Lists the user's running instances with the current auditors of each, 10 per page.
		String userId = RequestUtil.getUserId(request);
		String page = request.getParameter("page");
		String rowCount = request.getParameter("rowCount");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		if(rowCount == null)
		{
			// A missing rowCount parameter falls back to a request attribute, which must then be
			// set or toString throws.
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
			// The count comes first; maxRow is then forced to 10 whatever rowCount was, while
			// startRow was already computed from rowCount.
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
		// Lists the user's instances sent back for a new start, with who sent each back and why,
		// 10 per page.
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
			// The count uses the same proxy spelling as the list query; maxRow is forced to 10
			// after it.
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
		// Lists the user's drafts. rowCount has no default here, so it must be sent with every
		// request.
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
			// The count feeds only the pagination info; unlike the other lists, no count value
			// goes into the form.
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
		// Saves a draft by deleting any record stored under wfId and rebuilding it from the
		// request. Only the creator may save, and only while the instance is still a draft.
		String wfId = request.getParameter("wfId");
		String optionType = request.getParameter("optionType");
		String msg = "保存工作流！";
		
		if (StringUtils.equals(optionType, "0")) {
			msg = "自动保存工作流！";
		}
		else if (StringUtils.equals(optionType, "2")) {
			msg = "修改工作流！";
		}
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance oldInstance = null;
		WfInstanceAddition oldAddition = null;
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			// An existing instance must belong to the caller and still have status 0; otherwise
			// the attempt is logged as failed and nothing changes. A wfId with no record passes
			// and creates a new draft.
			if (wfInstance != null && (!StringUtils.equals(wfInstance.getCreaterId(), RequestUtil.getUserId(request))
					|| !Integer.valueOf(0).equals(wfInstance.getFstatus()))) {
				OperateLogManager.addOperation(request, msg, false, 19);
				ResponseUtil.writeFailed(response);
				return null;
			}
			if (wfInstance != null) {
				oldInstance = wfInstance;
				oldAddition = proxy.getWfInstanceAdditionByWfId(wfId);
				// The old instance and addition are kept in memory so they can be written back if
				// the rebuild fails.
				proxy.removeWfInstance(wfId);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
			
		try {
			WfInstance wfInstance = generWfInstanceFromRequest(request);
			// A null engine makes saveWorkflow store through the proxy. saveWorkflow removes its
			// partial data on failure before this catch restores the old draft.
			saveWorkflow(request, wfInstance, null);
			OperateLogManager.addOperation(request, msg, true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			// 保存失败时恢复原草稿
			if (oldInstance != null) {
				try {
					proxy.saveWfInstance(oldInstance);
					if (oldAddition != null) {
						proxy.saveWfInstanceAddition(oldAddition);
					}
				} catch (Exception e1) {
					e1.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			OperateLogManager.addOperation(request, msg, false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			// On failure the exception message is written as the response body instead of the
			// failed marker.
			ResponseUtil.write(response, e.getMessage());
		}
		return null;
	}
	//终止待重启工作流
	public ActionForward stopNeedRestartWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Ends a sent-back instance by giving it status 4; the instance must exist, and a failure
		// writes the exception message as the response.
		String wfId = request.getParameter("wfId");
		
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			WfInstance needRestartWfInstance = proxy.getWfInstanceById(wfId);
			needRestartWfInstance.setFstatus(4);
			proxy.updateObject(needRestartWfInstance);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, e.getMessage());
		}
		return null;
	}





	/**
	 * Reads wfModuleId and wfId and writes a JSON list of work nodes whose handlers can be chosen
	 * at launch, or a plain success when there are none. Always returns null because the response
	 * is written directly, so Struts does no forward.
	 */
	public ActionForward workflowNodeUserCheck(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String moduleId = request.getParameter("wfModuleId");
		String wfId = request.getParameter("wfId");
		// 从数据库取对照XML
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
			// generEngineer rebuilds the engine from the module named by wfModuleId, applying any
			// nodeAuditUserDes from the request, so the node flags read below are those of a
			// freshly generated instance.
			engineer = generEngineer(request);
			initorNode = engineer.getWorkflowInstance().getInitorNode();

			// Only a new or XML-less instance is rebuilt from the request and gets nextNodeIds.
			// For a stored instance the list stays empty, so the pre-node-decide branches below
			// never match.
			if (wfInstance == null
					|| StringUtils.isBlank(wfInstance.getWfxml())) {
				wfInstance = generWfInstanceFromRequest(request);
				nextNodeIds = getFirstNextNodeIds(engineer, initorNode);
			}

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			// Returns null after writing the failure, because the engineer or module may be unset
			// and the code below would dereference them.
			return null;
		}

		// Attaches the stored record, or the one rebuilt from the request, to the fresh instance.
		engineer.getWorkflowInstance().setWfInstance(wfInstance);

		// 组织生成返回BEAN组建
		String[] propertyNames = { "nodeId", "des", "alone", "userIds",
				"userNames", "rolerType" };
		// Names and types line up by index, so a new property needs an entry in both arrays.
		int[] propertyTypes = { 1, 1, 1, 1, 1, 1 };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(
				propertyNames, propertyTypes);

		// 返回链表
		List<DynaBean> beans = new ArrayList<DynaBean>();
		Map<String, DynaBean> beanMap = new HashMap<String, DynaBean>();
		Collection<WorkflowNode> nodes = engineer.getWorkflowInstance()
				.getNodes().values();
		try {
			for (WorkflowNode node : nodes) {
				// The else-if below is the exact complement of this test, so every node is handled
				// by exactly one of the two branches.
				if (wfModule.getFstatus() != Integer.parseInt("5")) {
					if (node.isActNode() && !(node instanceof InitorNode)) {
						// For non-extended modules every act node other than the initiator must be
						// a WorkNode, or this cast throws and the request fails.
						WorkNode work = (WorkNode) node;
						if (work.getInitorDefine()) {
							Bean bean = beanWrapper.getBean("worknode");
							bean.setString("nodeId", work.getModuleNodeId());
							bean.setString("des", work.getDes());
							bean.setString("alone", "false");
							// beanMap is keyed by the instance node id, while the bean carries the
							// module node id. A later put for the same node replaces the earlier
							// bean.
							beanMap.put(work.getNodeId(), bean.getEntity());
						}
					}
				} else if (wfModule.getFstatus() == Integer.parseInt("5")) {
					if (node.isActNode() && !(node instanceof InitorNode)) {
						// For single nodes the checks are exclusive and tried in order: initiator
						// decides, then previous node decides, then role, then position. Single
						// nodes report alone=true; multi and optional nodes report alone=false.
						if (node instanceof SingleWorkNode) {
							SingleWorkNode work = (SingleWorkNode) node;
							if (work.isInitorDecide()) {
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								beanMap.put(work.getNodeId(), bean.getEntity());
							} else if (work.isPreNodeDecide()
									&& nextNodeIds.contains(node.getNodeId())) {// 前页选择
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								beanMap.put(work.getNodeId(), bean.getEntity());
							} else if (work.isSelectJob()) {
								HrRolerProxy hrRolerProxy = new HrRolerProxy();
								List<HrUser> hrUsers = hrRolerProxy
										.getHrUserByRoler(work.getJobId());
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								// rolerType 1 marks a role-based list and 2 (below) a
								// position-based one.
								bean.setString("rolerType", "1");
								String userIds = "";
								String userNames = "";

								// Skips a user whose id text already occurs in the accumulated
								// string. Both strings keep a trailing comma, e.g. users 7, 9, 7
								// give "7,9,".
								for (HrUser hrUser : hrUsers) {
									if (StringUtils.indexOf(userIds, hrUser
											.getFid()) == -1) {
										userIds += hrUser.getFid() + ",";
										userNames += hrUser.getFname() + ",";
									}

								}
								bean.setString("userIds", userIds);
								bean.setString("userNames", userNames);
								beanMap.put(work.getNodeId(), bean.getEntity());
							} else if (work.isSelectPost()) {
								HrPositionProxy hrPositionProxy = new HrPositionProxy();
								List<HrUser> hrUsers = hrPositionProxy
										.getUserByPosition(work.getPostId());
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "true");
								bean.setString("rolerType", "2");
								String userIds = "";
								String userNames = "";
								for (HrUser hrUser : hrUsers) {
									if (StringUtils.indexOf(userIds, hrUser
											.getFid()) == -1) {
										userIds += hrUser.getFid() + ",";
										userNames += hrUser.getFname() + ",";
									}
								}
								bean.setString("userIds", userIds);
								bean.setString("userNames", userNames);
								beanMap.put(work.getNodeId(), bean.getEntity());
							}
						} else if (node instanceof MultiWorkNode) {
							MultiWorkNode work = (MultiWorkNode) node;
							if (work.isInitorDecide()) {
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "false");
								beanMap.put(work.getNodeId(), bean.getEntity());
							}

							// Not an else-if, so when both flags hold the second put overwrites an
							// identical bean.
							if (work.isPreNodeDecide()
									&& nextNodeIds.contains(node.getNodeId())) {// 前页选择
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "false");
								beanMap.put(work.getNodeId(), bean.getEntity());
							}

						} else if (node instanceof OptionalNode) {
							OptionalNode work = (OptionalNode) node;
							if (work.isInitorDecide()) {
								Bean bean = beanWrapper.getBean("worknode");
								bean.setString("nodeId", work
										.getModuleNodeId());
								bean.setString("des", work.getDes());
								bean.setString("alone", "false");
								beanMap.put(work.getNodeId(), bean.getEntity());
							}
						}
					}
				}// if
			}// for

			// 排序
			sortNode(beanMap, beans, engineer, initorNode);

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		// An empty result is answered with plain success rather than an empty JSON list.
		if (beans.size() > 0) {
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beans,
					beanWrapper));
		} else {
			ResponseUtil.writeSuccess(response);
		}
		return null;
	}

	/**
	 * Collects the first single or multi work nodes after the given node and looks through any
	 * other node kinds in between. It does not go past a work node. Reaching an EndNode returns at
	 * once, dropping successors listed after it.
	 */
	private static List<String> getFirstNextNodeIds(
			WorkflowEngineer engineer, WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		List<String> nextNodeIds = new ArrayList<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof SingleWorkNode
					|| flowNode instanceof MultiWorkNode) {
				nextNodeIds.add(flowNode.getNodeId());
				continue;
			} else if (flowNode instanceof EndNode) {
				return nextNodeIds;
			} else {
				// Non-work nodes such as gateways are looked through recursively, so initiator,
				// then a parallel node leading to S1 and S2, gives [S1, S2]. A work node reached
				// along two paths appears twice.
				nextNodeIds.addAll(getFirstNextNodeIds(engineer, flowNode));
			}
		}
		return nextNodeIds;

	}

	/**
	 * Maps the id of every reachable single or multi work node to its description. Merger nodes
	 * are skipped, and a parallel block is jumped over by resuming at its paired node. A parallel
	 * node whose pair does not resolve is ignored.
	 */
	private static Map<String, String> getAllNextNodeIds(
			WorkflowEngineer engineer, WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		Map<String, String> map = new HashMap<String, String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof MergerNode) {
				continue;
			}
			if (flowNode instanceof SingleWorkNode
					|| flowNode instanceof MultiWorkNode) {
				map.put(flowNode.getNodeId(), flowNode.getDes());
				// A work node's own successors are added too, so the map covers everything
				// downstream until an end node is met.
				map.putAll(getAllNextNodeIds(engineer, flowNode));
			} else if (flowNode instanceof EndNode) {
				return map;
			} else if (flowNode instanceof ParallelNode) {
				ParallelNode parallelNode = (ParallelNode) flowNode;
				// The corr id is the merger paired by getEndParallel; sendWorkflow runs that
				// pairing through traversalNode before storing the XML of an extended instance.
				WorkflowNode mergerNode = engineer.getWorkflowInstance()
						.getNode(parallelNode.getCorrNodeId());
				if (mergerNode == null) {
					continue;
				}
				map.putAll(getAllNextNodeIds(engineer, mergerNode));
			} else {
				map.putAll(getAllNextNodeIds(engineer, flowNode));
			}
		}
		return map;

	}

	/**
	 * 遍历后续节点，为并行节点和分叉节点设置对应的汇合节点
	 */

	private static void traversalNode(WorkflowEngineer engineer,
			WorkflowNode node) {
		// Walks from the given node. A parallel, fork or reply node is handed to its pairing
		// routine instead of being walked further here.
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		// Null successors are skipped. After pairing a gateway, the walk does not resume behind
		// its paired node; it moves on to the next successor in this list.
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode == null) {
				continue;
			}
			if (flowNode instanceof ParallelNode) {
				// 寻找的到属于自己的对应的MERGER节点
				getEndParallel(engineer, flowNode);
				continue;
			} else if (flowNode instanceof EndNode) {
				continue;
			} else if (flowNode instanceof ForkWorkNode
					|| flowNode instanceof ReplyNode) {
				// 寻找自己的关联 CONVERGE节点
				getEndForkNode(engineer, flowNode);
			} else {
				// Plain nodes are walked through; no visited set is kept, so the links must form
				// no cycle.
				traversalNode(engineer, flowNode);
			}
		}
	}

	/**
	 * 查找分叉节点对应的ConvergeWorkNode节点，并互相设置关联
	 * 
	 * @param engineer
	 * @param node
	 * @return 对应的ConvergeWorkNode节点ID，找不到时为null
	 */

	private static String getEndForkNode(WorkflowEngineer engineer,
			WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		// Gathers the converge candidates of every outgoing branch. The set removes duplicates, so
		// branches that meet at one converge node leave a single entry. A nested fork or reply is
		// paired first, and its result is added even when null.
		Set<String> forkNodeIdSet = new HashSet<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof ReplyNode) {
				forkNodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof ParallelNode) {
				// 查找ParalleNode的关联节点
				String endParallelId = getEndParallel(engineer, flowNode);
				if (StringUtils.isBlank(endParallelId)) {
					continue;
				}
				forkNodeIdSet.addAll(getConvergeNode(engineer, engineer
						.getWorkflowInstance().getNode(endParallelId)));
			} else if (flowNode instanceof ForkWorkNode) {
				forkNodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof ConvergeWorkNode) {
				forkNodeIdSet.add(flowNode.getNodeId());
			} else if (flowNode instanceof EndNode) {
				continue;
			} else {
				forkNodeIdSet.addAll(getConvergeNode(engineer, flowNode));
			}

		}

		// No candidate means the branches reached only end nodes or pairings that found nothing,
		// and null is returned.
		if (forkNodeIdSet == null || forkNodeIdSet.size() == 0) {
			return null;
		} else if (forkNodeIdSet.size() == 1) {
			String convergeId = forkNodeIdSet.iterator().next();
			// With one candidate, the fork or reply node and the converge node point at each other
			// through their corr ids; createNode and getAllPreNodeIds read these links later.
			if (node instanceof ReplyNode) {
				ReplyNode rNode = (ReplyNode) node;
				rNode.setCorrNodeId(convergeId);
			} else if (node instanceof ForkWorkNode) {
				ForkWorkNode fNode = (ForkWorkNode) node;
				fNode.setCorrNodeId(convergeId);
			}
			// The candidate must be a ConvergeWorkNode or the cast throws.
			ConvergeWorkNode cNode = (ConvergeWorkNode) engineer
					.getWorkflowInstance().getNode(convergeId);
			if (cNode == null) {
				return null;
			}
			cNode.setCorrNodeId(node.getNodeId());
			return convergeId;
		} else {
			// With several candidates, the first one whose predecessor chain reaches all the
			// others is chosen, i.e. the one furthest downstream. For example, if C2 follows C1,
			// C2 is picked. Which candidate is tested first follows HashSet order.
			List<String> listNodeIds = new ArrayList<String>(forkNodeIdSet);
			// 方向出线地址，包含关系
			for (int i = 0; i < listNodeIds.size(); i++) {
				if (containNodeIds(engineer, listNodeIds.get(i), listNodeIds,
						node.getNodeId())) {
					String convergeId = listNodeIds.get(i);
					if (node instanceof ReplyNode) {
						ReplyNode rNode = (ReplyNode) node;
						rNode.setCorrNodeId(convergeId);
					} else if (node instanceof ForkWorkNode) {
						ForkWorkNode fNode = (ForkWorkNode) node;
						fNode.setCorrNodeId(convergeId);
					}
					ConvergeWorkNode cNode = (ConvergeWorkNode) engineer
							.getWorkflowInstance().getNode(convergeId);
					cNode.setCorrNodeId(node.getNodeId());
					return convergeId;
				}
			}
			return null;
		}
	}

	/**
	 * 返回对应的MergerNode节点,找到一个，就退出，递归调用
	 * 
	 * @param engineer
	 * @param node
	 * @return 对应的MergerNode节点ID，找不到时为null
	 */

	private static String getEndParallel(WorkflowEngineer engineer,
			WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		Set<String> nodeIdSet = new HashSet<String>();
		// Mirrors getEndForkNode for parallel blocks: a fork inside is passed over by jumping to
		// its converge node, a nested parallel is paired first, and a merger reached directly
		// becomes a candidate.
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof ForkWorkNode) {
				// 是否返回空
				String endForkId = getEndForkNode(engineer, flowNode);
				if (StringUtils.isBlank(endForkId)) {
					continue;
				}
				// A nested fork is passed over by resuming the merger search from its converge
				// node.
				nodeIdSet.addAll(getMergerNode(engineer, engineer
						.getWorkflowInstance().getNode(endForkId)));

			} else if (flowNode instanceof ParallelNode) {
				// A nested parallel contributes its merger id, which can be null when its own
				// pairing found nothing.
				nodeIdSet.add(getEndParallel(engineer, flowNode));
			} else if (flowNode instanceof EndNode) {
				continue;
			} else if (flowNode instanceof MergerNode) {
				nodeIdSet.add(flowNode.getNodeId());
			} else {
				nodeIdSet.addAll(getMergerNode(engineer, flowNode));
			}

		}
		if (nodeIdSet == null || nodeIdSet.size() == 0) {
			return null;
		} else if (nodeIdSet.size() == 1) {
			// With one candidate, the parallel and merger nodes point at each other through their
			// corr ids, which getAllNextNodeIds and getAllPreNodeIds follow.
			String mergerId = nodeIdSet.iterator().next();
			// Every caller passes a ParallelNode, so this cast holds.
			ParallelNode pNode = (ParallelNode) node;
			pNode.setCorrNodeId(mergerId);
			MergerNode mNode = (MergerNode) engineer.getWorkflowInstance()
					.getNode(mergerId);
			mNode.setCorrNodeId(node.getNodeId());
			return mergerId;
		} else {
			List<String> listNodeIds = new ArrayList<String>(nodeIdSet);
			// 方向出线地址，包含关系
			for (int i = 0; i < listNodeIds.size(); i++) {
				if (containNodeIds(engineer, listNodeIds.get(i), listNodeIds,
						node.getNodeId())) {
					String mergerId = listNodeIds.get(i);
					ParallelNode pNode = (ParallelNode) node;
					pNode.setCorrNodeId(mergerId);
					MergerNode mNode = (MergerNode) engineer
							.getWorkflowInstance().getNode(mergerId);
					mNode.setCorrNodeId(node.getNodeId());
					return mergerId;
				}
			}
			return null;
		}

	}

	/**
	 * 从nodeId出发，是否包含listNodeIds所有的元素
	 * 
	 * @param nodeId
	 * @return
	 */

	private static boolean containNodeIds(WorkflowEngineer engineer,
			String nodeId, List<String> listNodeIds, String endNodeId) {
		// True when every other id in the list lies on a backward path from nodeId. An empty list
		// gives true.
		boolean isTrue = true;
		// For candidates [C1, C2] where C2 lies after C1, testing C2 finds C1 among its
		// predecessors and succeeds, while testing C1 fails because C2 is not before it.
		for (int i = 0; i < listNodeIds.size(); i++) {
			if (!StringUtils.equals(nodeId, listNodeIds.get(i))
					&& !containNodeId(engineer, nodeId, listNodeIds.get(i),
							endNodeId)) {
				isTrue = false;
				break;
			}
		}
		return isTrue;
	}

	/**
	 * 沿前驱节点递归判断nodeIdA之前是否有nodeIdB，遇到endNodeId或发起节点时停止
	 * 
	 * @param engineer
	 * @param nodeIdA
	 * @param nodeIdB
	 * @param endNodeId
	 * @return
	 */

	private static boolean containNodeId(WorkflowEngineer engineer,
			String nodeIdA, String nodeIdB, String endNodeId) {
		// Walks predecessors recursively. Null nodes, the initiator and endNodeId are skipped, so
		// the search never climbs above the opening fork or parallel node.
		List<WorkflowNode> preNodes = engineer.getWorkflowInstance()
				.getPreNodes(nodeIdA);
		// For a chain F, A, C1, B, C2 with endNodeId F, asking whether C1 lies before C2 checks B,
		// then B's predecessor C1, and returns true. The first predecessor branch that finds
		// nodeIdB ends the search.
		boolean returnV = false;
		if (preNodes == null) {
			return returnV;
		}
		for (WorkflowNode node : preNodes) {
			if (node == null || (node instanceof InitorNode)
					|| StringUtils.equals(node.getNodeId(), endNodeId)) {
				continue;
			}
			if (StringUtils.equals(nodeIdB, node.getNodeId())) {
				returnV = true;
				break;
			}
			returnV = containNodeId(engineer, node.getNodeId(), nodeIdB,
					endNodeId);
			if (returnV) {
				break;
			}
		}
		return returnV;
	}

	/**
	 * Collects converge ids reachable from the node without passing one. Parallel blocks are
	 * crossed via their merger, and a nested fork or reply contributes its own converge id.
	 */
	private static Set<String> getConvergeNode(WorkflowEngineer engineer,
			WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance()
				.getNextNodes(node.getNodeId());
		Set<String> nodeIdSet = new HashSet<String>();
		for (WorkflowNode flowNode : flowNodes) {
			if (flowNode instanceof ParallelNode) {
				String endParallelId = getEndParallel(engineer, flowNode);
				if (StringUtils.isBlank(endParallelId)) {
					continue;
				}
				nodeIdSet.addAll(getConvergeNode(engineer, engineer
						.getWorkflowInstance().getNode(endParallelId)));
			} else if (flowNode instanceof ReplyNode) {
				nodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof ForkWorkNode) {
				nodeIdSet.add(getEndForkNode(engineer, flowNode));
			} else if (flowNode instanceof EndNode) {
				continue;
			} else if (flowNode instanceof ConvergeWorkNode) {
				nodeIdSet.add(flowNode.getNodeId());
			} else {
				// No visited set is kept; the walk stops at converge nodes, end nodes and paired
				// gateways.
				nodeIdSet.addAll(getConvergeNode(engineer, flowNode));
			}
		}
		return nodeIdSet;

	}




	
	/**
	 * 获取合并节点ids
	 */
	private static Set<String> getMergerNode(WorkflowEngineer engineer, WorkflowNode node) {
		List<WorkflowNode> flowNodes = engineer.getWorkflowInstance().getNextNodes(node.getNodeId());
		Set<String> nodeIdSet = new HashSet<String>();
		// A fork or reply is passed over by continuing from its converge node, so mergers inside a
		// fork block are not returned. End nodes add nothing.
		for(WorkflowNode flowNode : flowNodes) {
			if(flowNode instanceof ForkWorkNode || flowNode instanceof ReplyNode) {
				String endForkId = getEndForkNode(engineer, flowNode);
				if(StringUtils.isBlank(endForkId))
					continue;
				nodeIdSet.addAll(getMergerNode(engineer, engineer.getWorkflowInstance().getNode(endForkId)));
			} else if(flowNode instanceof ParallelNode) {
				// A nested parallel contributes its own merger id rather than the mergers beyond
				// it.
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
			// Skipped predecessors: the initiator, the stop node once one is set, and, while no
			// stop is set, parallel nodes.
			if((flowNode instanceof InitorNode) 
					||(StringUtils.isNotBlank(overNodeId)&&StringUtils.equals(flowNode.getNodeId(), overNodeId))
					||(StringUtils.isBlank(overNodeId) && flowNode instanceof ParallelNode)) 
				continue;
			// A work node is recorded and its own predecessors are searched further.
			if ((flowNode instanceof SingleWorkNode) || (flowNode instanceof MultiWorkNode)) {
				map.put(flowNode.getNodeId(), flowNode.getDes());
				map.putAll(getAllPreNodeIds(engineer, flowNode,overNodeId));
			} else if(flowNode instanceof MergerNode){
				MergerNode mNode = (MergerNode)flowNode;
				// Entering a parallel block through its merger sets the stop to the node found by
				// getEndNodeId, so the walk ends at the enclosing parallel or the initiator. The
				// new stop also holds for the remaining predecessors in this loop.
				if(StringUtils.isNotBlank(mNode.getCorrNodeId())){
					//判定与其同级别的ParallelNode点作为结束符
					overNodeId = getEndNodeId(engineer, flowNode);
				}
				
				map.putAll(getAllPreNodeIds(engineer,flowNode,overNodeId));
			} else if(flowNode instanceof ConvergeWorkNode){
				// At a converge node the walk jumps to the node chosen by getApprNode and records
				// it when it is a work node.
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
	
	/**
	 * Picks where a backward walk continues from a converge or merger node; any other node gives
	 * null. A fork or parallel predecessor is kept as the fallback, the last one seen wins, and a
	 * nested converge or merger is resolved first and returned when it yields an id.
	 */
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
					 // Each work node before the converge or merger must have a stored runtime
					 // record.
					 WfInstanceNode insNode = proxy.getWfInstanceNodeByNodeId(preNode.getNodeId());
					 // Status 4 on the record of a work node before a converge makes that work
					 // node the result; before a merger, the merger itself is returned.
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
	
	/**
	 * Finds the stop node for a parallel block: the first parallel or initiator above the merger's
	 * paired parallel, or above the merger itself when it has no pair.
	 */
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
	
	/**
	 * Follows only the first predecessor at each level and returns at the first initiator or
	 * parallel node, so for M after X after P it returns P. A node with no predecessors gives
	 * null; getPreNodes must not return null.
	 */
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
	
	/**
	 * Builds ([{nodeId:'id',nodeName:'text'},...]) in map iteration order and drops the last
	 * comma; an empty map gives ([]). Keys and values are inserted as they are.
	 */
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
		 // Preorder depth-first over next-forward links; a bean is appended the first time its
		 // nodeId property is seen. The recursion itself keeps no visited set, so the links must
		 // form no cycle.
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
		// Writes the nodes after nodeId whose handlers the current handler may choose, with the
		// already chosen user when there is one; a plain success marker means there are none.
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
			
			// Only the first work nodes after the node being answered can be chosen by its
			// handler.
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
						
						// A single node already decided shows its first stored owner's id and
						// name.
						if (work.isPreNodeDecide() && nextNodeIds.contains(node.getNodeId())) {
							List<WfInstanceOwner> wfOwnerList = proxy.getWfInstanceOwners("false", node.getNodeId());
							Bean bean = beanWrapper.getBean("worknode");
							if (wfOwnerList != null && wfOwnerList.size() > 0) {
								bean.setString("userIds", wfOwnerList.get(0).getUserId());
								String userNames = HrCache.getInstance().getUser(wfOwnerList.get(0).getUserId()).getFname();
								bean.setString("userNames", userNames);
							}
							// Single and multi beans carry the instance node id, while the
							// optional node bean below carries the module node id, as in
							// workflowNodeUserCheck.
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
						// Optional nodes qualify when nodeId is among their forward predecessors,
						// rather than through getFirstNextNodeIds.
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
			return null;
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
		// Deletes a draft with the same owner-and-draft guard as saveOrUpdateWorkflow; when no
		// instance is found the guard passes and the removal is still attempted.
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		String userId = RequestUtil.getUserId(request);
		try {
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			if (wfInstance != null && (!StringUtils.equals(wfInstance.getCreaterId(), userId)
					|| !Integer.valueOf(0).equals(wfInstance.getFstatus()))) {
				OperateLogManager.addOperation(request, "删除工作流草稿",false, 19);//添加日志
				ResponseUtil.writeFailed(response);
				return null;
			}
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
		// Builds a ready engine from the module named by wfModuleId: applies the handler choices
		// in nodeAuditUserDes to the module nodes, turns the module into an instance and generates
		// it for the current user, unit and content.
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
		
		// nodeAuditUserDes has the form nodeId:u1,u2;nodeId2:u3. Each entry names a module node
		// followed by the users chosen for it; a node id not in the module is ignored.
		if (!StringUtils.isBlank(nodeAuditUserDes)) {
			for (String nodeUserDes : nodeAuditUserDes.split(";")) {
				String nodeId = StringUtils.substringBefore(nodeUserDes, ":");
				if(wfModule.getFstatus()!=Integer.parseInt("5")){
					// For non-extended modules the named node must be a WorkNode, and the chosen
					// ids are appended to its audit list.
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
							// In extended modules a single node keeps only the last chosen id,
							// because its list is cleared before each add; n1:u1,u2 on a single
							// node leaves [u2]. Other node kinds append every id.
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
		
		// The node edits above are made on the module before it becomes an instance, so the
		// instance is generated from the edited module.
		engineer.parseModultToInstance(module);
		engineer.generate(param);
		return engineer;
	}
	/**
	 * Status 5 always gets ExEngineer. Other modules get the alternative engine when the
	 * workflowengineer server property ends with its class name, and E3Engineer otherwise,
	 * including when the property is missing.
	 */
	private WorkflowEngineer getEngineer(int moduleType){
		if(moduleType == Integer.parseInt("5")) return  new ExEngineer(); 
		
		String engineer = ServerConfig.getProperty("workflowengineer");
		if(StringUtils.endsWith(engineer, "T6Engineer"))
			return new T6Engineer();
		
		return new E3Engineer(); 
	}




	public ActionForward sendWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Sends an instance: checks the graph, saves the instance, pairs gateways for extended
		// engines, starts the flow, then adds an attention entry, the report row and the search
		// index. A failed start removes the saved instance again.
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

			// The engine is rebuilt from the module and the request's handler choices, replacing
			// whatever graph the stored instance had.
			engineer = this.generEngineer(request);
			engineer.getWorkflowInstance().setWfInstance(wfInstance);
			// 检测流程是否完整正确
			NodeResult result = engineer.check(null);
			// A failed check writes the check message and stops before anything is saved.
			if (!result.getExecStatus()) {
				ResponseUtil.write(response, result.getMessage());
				return null;
			}
			// 保存流程
			this.saveWorkflow(request, wfInstance, engineer);

			// 保存流程图至数据库
			if (engineer instanceof ExEngineer) {
				// Pairs gateways with their merge nodes and stores the paired graph as the
				// instance XML, which getAllNextNodeIds and getAllPreNodeIds later read.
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
			// The creation time goes under the column name that report definitions add to their
			// field list.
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
				// The index entry combines the instance content with the addition's extra content
				// and is readable by the creator and the instance's owners.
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
		// isInitorNode true reads handler names from node definitions, false reads stored owners.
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
		// Collects the nodes whose handlers the initiator may choose. The WorkNode test comes
		// first, so a node matching it is not tested against the other two types.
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
		// Follows instance next ids. Single and multi nodes are collected when the previous
		// handler may choose their users, and the walk ends there on that branch either way; any
		// other node kind is walked through. For example a fork leading to S1 (previous handler
		// decides) and S2 gives [S1].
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
		// isNodeExist is created on the outermost call and shared by all recursive calls.
		if (isNodeExist == null)
			isNodeExist = new HashMap<String, Boolean>();
		// Only the outermost call gets a blank end id. It writes the single end marker, and every
		// recursive call reuses its id as the "next" of terminal nodes.
		if (StringUtils.isBlank(flowEndNodeId)) {
			flowEndNodeId = UUID.randomUUID().toString();
			// The end marker div carries next=-1, and terminal nodes point at its id.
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
			// Only the extended engine adds the nodes chosen by the previous handler.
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
			// Handler names come from node definitions or from stored owners, depending on
			// isInitorNode.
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
			// The initiator draws a start marker instead of its description.
			if (flowNode instanceof InitorNode) {
				sb.append(">")
						.append("<div class=\"start\"></div>")
						.append("</div>");
			} else {
				sb.append(">").append(des).append("</div>");
			}
			// Successors are rendered after the current div, depth-first, skipping those already
			// written.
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
			// Owner rows flagged false are the auditors; their names are joined in query order.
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
		// Collects defined user ids by node type; a node of any other type leaves both lists
		// empty. The WorkNode branch is tested first.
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
		// A non-work successor is replaced by its own work successors, so a gateway before W1 and
		// W2 gives [W1, W2]; a branch with no next ids contributes nothing.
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
		// The creator leads the reader list, followed by the owners in query order, which can
		// repeat a user or the creator.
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
		// issueunit is the name of the unit chosen when the instance was saved.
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
		// Builds a preview of who would handle each node from the module, the request's content
		// and the chosen handlers, then forwards to the preview page.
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
			// The preview is generated with the creator, unit and content sent by the page,
			// without saving anything.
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


	


	/**
	 * 保存流程实例：指定下一节点（assign）或返回到指定节点（return）
	 * @param mapping The ActionMapping used to select this instance.
	 * @param form The ActionForm bean for this request (if any).
	 * @param request The HTTP request we are processing.
	 * @param response The HTTP response we are creating.
	 * @return Always null; the result is written to the response.
	 */
	public ActionForward saveWfinstanceXML(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Changes a running instance's graph: assign makes nodeId lead only to assignNodeId, while
		// return resets the owners from returnNodeId forward so the flow resumes there. Any other
		// assignType changes nothing and still answers success.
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
			// For example N leading to A and B, assigned to B: N now leads only to B, and B's only
			// forward predecessor is N.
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
				// Owners from the return node up to the current node are reset, and their new
				// statuses are saved with the return node id.
				Set<WfInstanceOwner> owners = returnNodeProcess(returnNodeId, nodeId, instance, 0, wfInstance);
				proxy.updateWfInstanceOwnerStatus(new ArrayList<WfInstanceOwner>(owners),returnNodeId);
			}
			if(isXmlChange) {
				// nodeXml writes the changed graph back into the stored instance.
				wfInstance.setWfxml(instance.nodeXml());
				proxy.saveOrUpdateWfInstance(wfInstance);
				// This block runs only when wfNodeMap holds nodes; for each it regenerates the
				// node's runtime data from the module with the creator and unit, then saves it.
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
		// Resets owners along the path starting at startNodeId and stopping before stopNodeId,
		// returning the rows it changed so the caller can persist them.
		WorkflowProxy proxy = new WorkflowProxy();
		Set<WfInstanceOwner> ownerSet = new HashSet<WfInstanceOwner>();
		WorkflowNode node = instance.getNode(startNodeId);
		List<WfInstanceOwner> owners = proxy.getWfInstanceOwnerByNodeId(startNodeId);
		// By operator precedence this reads: a single or multi node with a non-null owner list, or
		// an initiator with at least one owner.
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
				// Only the node being returned to, called with status 0, gets a receive date of
				// now; later nodes get none.
				if(nodeStatus == 0) {
					owner.setRecieveDate(new Date());
				}else {
					owner.setRecieveDate(null);
				}
			}
		}
		// An initiator with no owner row gets one for the creator, plus an addition and a runtime
		// node record with status 3, saved at once; this new owner is not in the returned set.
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
		
		// Every later node except stopNodeId is reset with status -1, recursively. For A, B, C
		// returning from C to A: A's owners get 0, B's get -1, and C is left as it is.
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
		// Two modes share this recursion. With returnNodeId set, the node returned to is copied
		// right after createNodeId, the copy's id is kept in nodeMap under activeNextNodeId, and
		// the nodes after the original are copied behind it. With returnNodeId null, the
		// successors of createNodeId are copied one by one until the stop node, the active node or
		// an end node is met, where links are rewired instead. nodeMap is shared by the whole
		// recursion and also pairs copied gateways with their copied merge nodes.
		String newNodeId = null;
		WorkflowNode currentNode = instance.getNode(createNodeId);
		if(currentNode == null) return null;
		// In copy mode, reply nodes before the new node whose agree or refuse target was the
		// original node are redirected to the copy.
		if(returnNodeId == null) {
			Collection<String> preNodes = currentNode.getPreForwardNodes();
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
			// An initiator is not cloned as it is; it is rebuilt as a single work node with the
			// initiator label and initorSelf set, taking the initiator's successors and form
			// rights, with every user selection mode off.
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
				// Other nodes are cloned under a new id, get an asterisk on their description and
				// keep createNodeId as their only forward predecessor; filterNodes counts these
				// asterisks.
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
			// Copying continues from the new node, passing the original's id so clones can switch
			// their predecessor from it to the copy.
			wfNodeMap.putAll(createNode(instance, stopNodeId, newNodeId, nextNode.getNodeId(), null, activeNodeId, nodeMap));
		}else if(currentNode.getInstanceNextNodeIds() != null && currentNode.getInstanceNextNodeIds().size() > 0){//复制后续节点
			int currSize = currentNode.getInstanceNextNodeIds().size();
			// The next ids are copied into a new list first, because the switch calls below change
			// the current node's list while the loop runs.
			List<String> nextNodeIds = new ArrayList<String>();
			for (int i = 0; i < currSize; i++) {
				nextNodeIds.add(currentNode.getInstanceNextNodeIds().get(i));
			}
			for (String nextNodeId : nextNodeIds) {
				newNodeId = UUID.randomUUID().toString();
				// Reaching the copy of the returned node links the stop node back to createNodeId
				// and points createNodeId at the stop node.
				if(StringUtils.equals(nodeMap.get("activeNextNodeId"), nextNodeId)) {
					instance.getNode(stopNodeId).switchInstancePreNodeId(activeNodeId, createNodeId);
					instance.getNode(createNodeId).switchInstanceNextNodeId(nodeMap.get("activeNextNodeId"), stopNodeId);
					continue;
				} 
				// Reaching the stop node rewires around it: its predecessor becomes createNodeId
				// and the active node now leads to the copied return node.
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
				// With no stop node, meeting the active node clones it behind createNodeId and
				// makes the original active node lead to the copied return node.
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
				// A gateway clone is recorded under the id of its paired merge node, so the clone
				// of that merge node can be paired with it later.
				if(nextNode instanceof ParallelNode || nextNode instanceof ForkWorkNode || nextNode instanceof ReplyNode) {//并发节点
					newNode = nextNode.cloneObject();
					newNode.setNodeId(newNodeId);
					nodeMap.put(nextNode.getCorrNodeId(), newNodeId);
				}else if(nextNode instanceof MergerNode || nextNode instanceof ConvergeWorkNode) {	//聚合节点
					// A merge node whose gateway was not copied is passed over: its first
					// successor is cloned instead, and when that successor is the active node the
					// links are closed as above.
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
						// When the mapped id is a copied gateway, the merge node is cloned and the
						// two copies are paired. When it is already a copied merge node, the
						// current node is linked to it and copying stops on this branch.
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
				
				// Links the clone into the chain and continues copying from it.
				currentNode.switchInstanceNextNodeId(nextNodeId, newNodeId);
				newNode.switchInstancePreNodeId(oldNodeId, createNodeId);
				instance.addNodes(newNode);
				
				wfNodeMap.put(newNodeId, newNode);
				wfNodeMap.putAll(createNode(instance, stopNodeId, newNodeId, nextNode.getNodeId(), null, activeNodeId, nodeMap));
			}
		}
		return wfNodeMap;

	}




	/**
	 * 退回工作流：重置节点处理人的答复状态并记录退回日志
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward returnWorkflowAnswer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Sends a node back: every owner at the node is reset to status -1 with its answer
		// cleared, a log with action 2 is written, related files are attached to that log, and the
		// report row is refreshed from the current content.
		String userId = RequestUtil.getUserId(request);
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String nodeId = request.getParameter("nodeId");
		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			// The null filters select all owner rows of the node in this instance.
			List<WfInstanceOwner> owners = proxy.getAllWfInstanceOwners(wfId,
					nodeId, null, null);
			for (WfInstanceOwner owner : owners) {
				owner.setAnswerContent("");
				owner.setAnswerBrief("");
				owner.setAnswerDate(null);
				owner.setHasAnswered(false);
				owner.setIsAgree(false);
				owner.setIsfinished(false);
				owner.setNodeStatus(-1);
				owner.setRecieveDate(null);
			}
			proxy.updateWfInstanceOwnerStatus(new ArrayList(owners), null);
			WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(nodeId,
					userId, null);
			WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
			// Group rule shared with workflowAnswer and workflowDeliver. If the user has no
			// earlier log at the node, the new log has no group and orgaLogsInfo files it under
			// the node id. If the user's last log shares the node's last group, a new group
			// starts; otherwise the new log joins the node's last group.
			if (apprLog != null) {
				WfInstanceNodeLog LastNodeApprLog = proxy
						.getLastReplayRecord(nodeId, null, null);
				if (StringUtils.equals(apprLog.getGroupId(), LastNodeApprLog
						.getGroupId())) {
					wfApprovalLog.setGroupId(UUID.randomUUID().toString());
				} else {
					wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
				}
			}
			// A missing wfLogId gets a random one, so the log and its related files still share an
			// id.
			if (StringUtils.isBlank(wfLogId)) {
				wfLogId = UUID.randomUUID().toString();
			}
			wfApprovalLog.setFid(wfLogId);
			wfApprovalLog.setAnswerContent(answerContent);
			wfApprovalLog.setAnswerDate(new Date());
			wfApprovalLog.setNodeAction(2);
			wfApprovalLog.setNodeId(nodeId);
			wfApprovalLog.setUserId(userId);
			wfApprovalLog.setWfId(wfId);
			proxy.saveObject(wfApprovalLog);
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];
					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(wfLogId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				proxy.batchSaveObj(relateList);
			}
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			MiniDynaFormHandler handler = new MiniDynaFormHandler();
			// The report row saved when the instance was sent is loaded and refreshed from the
			// current content.
			DynaForm dynaForm = handler.find(wfInstance.getFid(), proxy
					.getWfModuleById(wfInstance.getModuleId()).getPage());
			Map<String, String> formValues = WorkflowUtils
					.parseFormContent(wfInstance.getContent());
			Set<String> fieldNames = formValues.keySet();
			for (String fieldName : fieldNames) {
				dynaForm.setString(fieldName, formValues.get(fieldName));
			}
			proxy.saveReportTable(dynaForm);
			OperateLogManager.addOperation(request, "退回工作流", true, 19);
			ResponseUtil.writeSuccess(response);
			return null;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			OperateLogManager.addOperation(request, "退回工作流", false, 19);
			ResponseUtil.writeFailed(response);
		}
		return null;

	}

	/**
	 * 工作流程处理方法
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 */
	public ActionForward workflowAnswer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Records one owner's answer: checks the owner row, applies any handler choices to the
		// graph, lets the engine process the node action, then on success sends notices and writes
		// the answer log, related files and the refreshed report row. A failure in the engine call
		// writes back the records loaded at the start; failures after it are only logged.
		String userId = RequestUtil.getUserId(request);
		String answerChief = request.getParameter("answerChief");
		String answerContent = request.getParameter("answerContent");
		String relateIds = request.getParameter("relateIds");
		String relateNames = request.getParameter("relateNames");
		String nodeAuditUserDes = request.getParameter("nodeAuditUserDes");
		// parseBoolean makes a missing isAgree a disagreement.
		boolean isAgree = Boolean.parseBoolean(request.getParameter("isAgree"));
		String ownerId = request.getParameter("ownerId");
		String wfLogId = request.getParameter("wfLogId");
		String wfId = request.getParameter("wfId");
		String content = request.getParameter("content");
		String assignType = request.getParameter("assignType");
		boolean isWrite = Boolean.parseBoolean(request.getParameter("isWrite"));
		boolean isAttention = Boolean.parseBoolean(request
				.getParameter("isAttention"));
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner owner = null;
		WfInstance orgWfInstance = null;
		WfInstanceOwner orgOwner = null;
		WfInstanceOwnerAddition orgOwnerAddition = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			// The instance and owner are each read twice; the second reads are what the failure
			// path below writes back.
			orgWfInstance = proxy.getWfInstanceById(wfId);
			owner = proxy.getWfInstanceOwnerById(ownerId);
			orgOwner = proxy.getWfInstanceOwnerById(ownerId);
			// Only the assigned user of an owner row that has not been answered may answer; user
			// ids are compared ignoring case.
			if (owner.getHasAnswered() || !StringUtils.equalsIgnoreCase(owner.getUserId(), userId)) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			WfInstanceOwnerAddition ownerAddition = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			orgOwnerAddition = proxy.getWfInstanceOwnerAddition(owner.getFid());
			// The attention flag is saved at once; if the engine call fails, the second addition
			// read above is written back.
			if (isAttention) {
				ownerAddition.setIsAttention(isAttention);
				proxy.updateObject(ownerAddition);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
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
		// The initial 1 is overwritten by the module status; if that lookup fails the request ends
		// here.
		int moduleType = 1;
		try {
			String moduleId = proxy.getWfInstanceById(wfId).getModuleId();
			moduleType = proxy.getWfModuleById(moduleId).getFstatus();
		} catch (Exception e1) {
			e1.printStackTrace();
			ResponseUtil.writeFailed(response);
			return null;
		}
		try {
			new WorkflowModule();
			WorkflowInstance instance = new WorkflowInstance();
			Document wfXmlDoc = DocumentHelper.parseText(wfInstance.getWfxml());
			instance.parseXml(wfXmlDoc);
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				String[] nodeUserDeses = nodeAuditUserDes.split(";");
				for (String nodeUserDes : nodeUserDeses) {
					String nodeId = StringUtils.substringBefore(nodeUserDes,
							":");
					// Non-extended modules need the named node to be a WorkNode. Both branches
					// append the chosen ids; unlike generEngineer, single nodes are not cleared
					// first.
					if (moduleType != Integer.parseInt("5")) {
						WorkNode workNode = (WorkNode) instance
								.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(
								nodeUserDes, ":").split(",");
						if (workNode != null) {
							for (String _userId : userIds) {
								workNode.getAuditUserIds().add(_userId);
							}
						}
					} else {
						WorkflowNode wfNode = instance.getNode(nodeId);
						String[] userIds = StringUtils.substringAfter(
								nodeUserDes, ":").split(",");
						if (wfNode != null) {
							for (String _userId : userIds) {
								wfNode.getAuditUserIds().add(_userId);
							}
						}
					}
				}
			}
			engineer = getEngineer(moduleType);
			if (moduleType == Integer.parseInt("5")) {
				// Extended modules can carry edited form content; with isWrite set it is stored
				// before the engine runs.
				if (StringUtils.isNotBlank(content) && isWrite) {
					wfInstance.setContent(content);
					proxy.updateWfInstance(wfInstance);
				}
			}
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			// The engine saves the graph only when handler choices were sent.
			if (!StringUtils.isBlank(nodeAuditUserDes)) {
				engineer.save(null);
			}
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		WorkflowNode workflowNode = engineer.getWorkflowInstance().getNode(
				owner.getNodeId());
		NodeResult result = null;
		try {
			// The node's stored runtime status goes to the engine with the answer.
			result = engineer.processNodeAction(workflowNode, node
					.getNodeStatus(), param);
			OperateLogManager.addOperation(request, "回复工作流", true, 19);
		} catch (Exception e) {
			proxy.updateObject(orgOwner);
			proxy.updateObject(orgOwnerAddition);
			proxy.updateObject(orgWfInstance);
			proxy.updateObject(node);
			OperateLogManager.addOperation(request, "回复工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, e.getMessage());
			return null;
		}
		// A false result writes the failed marker and skips all follow-up work, with no
		// write-back.
		if (result.getExecStatus()) {
			try {
				proxy.notifyUser(wfInstance, owner, userId);
				owner.setAnswerContent(answerContent);
				proxy.sendAttention(wfInstance, userId, owner.getNodeId());
				proxy.answerAttention(wfInstance, owner, userId);
				WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(owner
						.getNodeId(), userId, null);
				WfInstanceNodeLog wfApprovalLog = new WfInstanceNodeLog();
				if (apprLog != null) {
					WfInstanceNodeLog LastNodeApprLog = proxy
							.getLastReplayRecord(owner.getNodeId(), null, null);
					if (StringUtils.equals(apprLog.getGroupId(),
							LastNodeApprLog.getGroupId())) {
						wfApprovalLog.setGroupId(UUID.randomUUID().toString());
					} else {
						wfApprovalLog.setGroupId(LastNodeApprLog.getGroupId());
					}
				}
				wfApprovalLog.setFid(wfLogId);
				wfApprovalLog.setAnswerContent(answerContent);
				wfApprovalLog.setAnswerDate(new Date());
				// Action 1 for an assignment, otherwise 0 for agree and 5 for disagree.
				if (StringUtils.equals(assignType, "assign")) {
					wfApprovalLog.setNodeAction(1);
				} else if (isAgree) {
					wfApprovalLog.setNodeAction(0);
				} else {
					wfApprovalLog.setNodeAction(5);
				}
				wfApprovalLog.setNodeId(owner.getNodeId());
				wfApprovalLog.setUserId(userId);
				wfApprovalLog.setWfId(wfId);
				proxy.saveObject(wfApprovalLog);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			String relateFileId = "";
			// Related files hang off the answer log when wfLogId was sent, otherwise off the owner
			// id.
			if (StringUtils.isNotBlank(wfLogId)) {
				relateFileId = wfLogId;
			} else {
				relateFileId = ownerId;
			}
			String[] relateIdArray = StringUtils.split(relateIds, ",");
			String[] relateNameArray = StringUtils.split(relateNames, ",");
			if (relateIdArray != null && relateIdArray.length > 0) {
				List<FileBase> relateList = new ArrayList();
				for (int i = 0; i < relateIdArray.length; i++) {
					String relateId = StringUtils.split(relateIdArray[i], "_")[0];
					String relateType = StringUtils.split(relateIdArray[i], "_")[1];
					String relateName = relateNameArray[i];
					FileBase relateFile = new FileBase();
					relateFile.setFid(UUID.randomUUID().toString());
					relateFile.setFileName(relateName);
					relateFile.setRefid(relateFileId);
					relateFile.setFileType(Integer.parseInt(relateType));
					relateFile.setFileId(relateId);
					relateList.add(relateFile);
				}
				try {
					proxy.batchSaveObj(relateList);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			// With isWrite the report row is refreshed from the stored content; a field the form
			// rejects is skipped.
			if (isWrite) {
				MiniDynaFormHandler handler = new MiniDynaFormHandler();
				try {
					DynaForm dynaForm = handler.find(wfInstance.getFid(), proxy
							.getWfModuleById(wfInstance.getModuleId()).getPage());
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
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}

		return null;
	}





	public ActionForward workflowForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Forwards a node to other users: one new owner row per recipient at the same node, a log
		// with action 3 naming the recipients, an in-site message to each, and then the delegation
		// pass for the node.
		String wfId = request.getParameter("wfId");
		String forwardContext = request.getParameter("forwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = RequestUtil.getUserId(request);
		String nodeId = request.getParameter("nodeId");
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WorkflowNode node = null;
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(owner.getNodeId());
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);
			nodeLog.setAnswerContent(forwardContext);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			node = instance.getNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
		StringBuffer userNames = new StringBuffer();
		// toUserId must be a non-empty comma list; the sender is left out if listed. For example
		// u2,u1,u3 sent by u1 creates owners for u2 and u3, and the log text names both.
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
				// The limit date counts the node's answer days as work days from now; the node
				// must be a WorkNode.
				forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(new Date(),
						((WorkNode) node).getAnswerDate()));
				forwardOwner.setIsfinished(false);
				forwardOwner.setAnswerType(1);
				forwardOwner.setHasAnswered(false);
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
		try {
			if (StringUtils.isNotBlank(userNames.toString())) {
				nodeLog.setOtherContent("转发给：" + userNames.toString());
			}
			proxy.saveObject(nodeLog);
			proxy.forwardWorkflow(ownerList, ownerAdditionList);
			AttentionProxy attentionProxy = new AttentionProxy();
			HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			for (WfInstanceOwner forwardOwner : ownerList) {
				String title = "流程：" + wfInstance.getFname();
				String memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					memo = userName + "给您转发了一个流程，转发意见为："
							+ CommonUtils.getHtmlToText(forwardContext);
				}
				String content = wfInstance.getContent();
				// The link opens toWorkflowManager for the new owner row; tid carries the whole
				// recipient list.
				String url = "op=toWorkflowManager&ownerId="
						+ forwardOwner.getFid() + "&tid=" + toUserId;
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(content);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			attentionProxy.sendAttention(attentionList);
			// The delegation pass covers every owner at the node, including the new ones.
			processWfAuthorize(nodeId);
			OperateLogManager.addOperation(request, "转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * For each owner at the node whose user has a delegate, marks the owner's addition as
	 * delegated and adds an owner row for the delegate that copies status, answer type and flags.
	 * An addition that already names an authorize user is passed over, so a second run adds no
	 * second delegate row. Both additions have isAuthorize true, so the filter in showTaskWorkflow
	 * keeps both rows.
	 */
	private static void processWfAuthorize(String nodeId) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> owners = proxy
				.getWfInstanceOwnerByNodeId(nodeId);
		for (WfInstanceOwner owner : owners) {
			String authorUser = proxy.getWfAuthorizeUser(owner.getUserId());
			// An empty result means the user has no delegate.
			if (StringUtils.isEmpty(authorUser)) {
				continue;
			}
			WfInstanceOwnerAddition ownerAddtion = proxy
					.getWfInstanceOwnerAddition(owner.getFid());
			if (StringUtils.isNotBlank(ownerAddtion.getAuthorize())) {
				continue;
			}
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
			newOwnerAddition.setIsNotify(ownerAddtion.getIsNotify());
			proxy.saveWfInstanceOwnerAddition(newOwnerAddition);
		}
	}

	public ActionForward exWorkflowForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Extended-module forward: the same records and messages as workflowForward, but the limit
		// date comes from the single or multi node's time limit, other node kinds get none, and no
		// delegation pass follows.
		String wfId = request.getParameter("wfId");
		String forwardContext = request.getParameter("forwardContent");
		String toUserId = request.getParameter("toUserId");
		String userId = RequestUtil.getUserId(request);
		String nodeId = request.getParameter("nodeId");
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WorkflowNode node = null;
		WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
			nodeLog.setFid(UUID.randomUUID().toString());
			nodeLog.setNodeId(owner.getNodeId());
			nodeLog.setNodeAction(3);
			nodeLog.setAnswerDate(new Date());
			nodeLog.setUserId(userId);
			nodeLog.setWfId(wfId);
			nodeLog.setAnswerContent(forwardContext);
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			node = instance.getNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		List<WfInstanceOwner> ownerList = new ArrayList<WfInstanceOwner>();
		List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
		StringBuffer userNames = new StringBuffer();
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
				if (node instanceof SingleWorkNode) {
					forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(
							new Date(), ((SingleWorkNode) node).getTimelimit()));
				} else if (node instanceof MultiWorkNode) {
					forwardOwner.setLimitDate(WorkflowUtils.getWorkDay(
							new Date(), ((MultiWorkNode) node).getTimelimit()));
				}
				forwardOwner.setIsfinished(false);
				forwardOwner.setAnswerType(1);
				forwardOwner.setHasAnswered(false);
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
		try {
			if (StringUtils.isNotBlank(userNames.toString())) {
				nodeLog.setOtherContent("转发给：" + userNames.toString());
			}
			proxy.saveObject(nodeLog);
			proxy.forwardWorkflow(ownerList, ownerAdditionList);
			AttentionProxy attentionProxy = new AttentionProxy();
			HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			String userName = HrCache.getInstance().getUser(userId).getFname();
			List<AttentionBase> attentionList = new ArrayList<AttentionBase>();
			for (WfInstanceOwner forwardOwner : ownerList) {
				String title = "流程：" + wfInstance.getFname();
				String memo = "";
				if (StringUtils.isBlank(forwardContext)) {
					memo = userName + "给您转发了一个流程，无转发意见";
				} else {
					memo = userName + "给您转发了一个流程，转发意见为："
							+ CommonUtils.getHtmlToText(forwardContext);
				}
				String content = wfInstance.getContent();
				String url = "op=toWorkflowManager&ownerId="
						+ forwardOwner.getFid() + "&tid=" + toUserId;
				AttentionBase attentionBase = new AttentionBase();
				attentionBase.setFid(UUID.randomUUID().toString());
				attentionBase.setSenddate(new Date());
				attentionBase.setUserid(forwardOwner.getUserId());
				attentionBase.setSenderid(userId);
				attentionBase.setTitle(title);
				attentionBase.setMemo(memo);
				attentionBase.setContent(content);
				attentionBase.setUrl(url);
				attentionBase.setMessagetype("1");
				attentionBase.setRelativeId(wfInstance.getFid());
				attentionList.add(attentionBase);
			}
			attentionProxy.sendAttention(attentionList);
			OperateLogManager.addOperation(request, "转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward workflowMailForward(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Hands the instance, message, sender and recipients to the proxy's mail forward; toUserId
		// is split on commas.
		String wfId = request.getParameter("wfId");
		String mailForwardContent = request.getParameter("mailForwardContent");
		String toUserId = request.getParameter("toUserId");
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
			proxy.mailForwardWorkflow(wfInstance, mailForwardContent, userId,
					toUserIds);
			OperateLogManager.addOperation(request, "邮件转发工作流", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "邮件转发工作流", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}


	

	

	
	public ActionForward workflowDeliver(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// Hands an owner row to another user: the same row is reassigned, reset to status 0 and
		// unfinished, and marked as passed on in its addition. A log with action 4 names the new
		// user, who gets an in-site message linking to the row.
		String wfId = request.getParameter("wfId");
		String deliverContent = request.getParameter("deliverContent");
		String userId = RequestUtil.getUserId(request);
		
		String toUserId = request.getParameter("toUserId");
		String ownerId = request.getParameter("ownerId");
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstance wfInstance = null;
		WfInstanceOwner deliverOwner = null;
		try {
			wfInstance = proxy.getWfInstanceById(wfId);
			deliverOwner = proxy.getWfInstanceOwnerById(ownerId);
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		// The owner row is changed in memory here and saved by deliverWorkflow together with its
		// addition.
		deliverOwner.setWfId(wfId);
		deliverOwner.setUserId(toUserId);
		deliverOwner.setRecieveDate(new Date());
		deliverOwner.setNodeStatus(0);
		deliverOwner.setIsfinished(false);
		deliverOwner.setAnswerType(1);
	
		try {
			// The group rule here looks up the new user's last log at the node, not the caller's.
			WfInstanceNodeLog apprLog = proxy.getLastReplayRecord(deliverOwner.getNodeId(),toUserId,null);
			WfInstanceNodeLog nodeLog = new WfInstanceNodeLog();
			if(apprLog != null) {
				WfInstanceNodeLog LastNodeApprLog = proxy.getLastReplayRecord(deliverOwner.getNodeId(),null,null);
				if(StringUtils.equals(apprLog.getGroupId(),LastNodeApprLog.getGroupId())) {
					nodeLog.setGroupId(UUID.randomUUID().toString());
				} else {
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
			
			WfInstanceOwnerAddition deliverOwnerAddition = proxy.getWfInstanceOwnerAddition(deliverOwner.getFid());
			deliverOwnerAddition.setPassDate(new Date());
			deliverOwnerAddition.setPassMemo(deliverContent);
			deliverOwnerAddition.setPassUserId(userId);
			deliverOwnerAddition.setIsAttention(false);
			deliverOwnerAddition.setIsTransmit(false);
			deliverOwnerAddition.setIsPassed(true);
			deliverOwnerAddition.setIsRestart(false);
			deliverOwnerAddition.setIsAuthorize(false);
			proxy.deliverWorkflow(deliverOwner, deliverOwnerAddition);
			AttentionProxy attentionProxy = new AttentionProxy();
			String userName = HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname();
			userName = HrCache.getInstance().getUser(userId).getFname();
			// The message text names the caller, whose name was read just above.
			String title = "流程：" + wfInstance.getFname();
			String memo = "";
			if(StringUtils.isBlank(deliverContent)) {
				memo = userName + "给您转交了一个流程，无转交意见";
			}else {
				memo = userName +"给您转交了一个流程，转交意见为："+CommonUtils.getHtmlToText(deliverContent);
			}
			String content = wfInstance.getContent();
			String url = "op=toWorkflowManager&ownerId="+deliverOwner.getFid()+"&tid="+toUserId;
			AttentionBase attentionBase = new AttentionBase();
			attentionBase.setFid(UUID.randomUUID().toString());
			attentionBase.setSenddate(new Date());
			attentionBase.setUserid(deliverOwner.getUserId());
			attentionBase.setSenderid(userId);
			attentionBase.setTitle(title);
			attentionBase.setMemo(memo);
			attentionBase.setContent(content);
			attentionBase.setUrl(url);
			attentionBase.setMessagetype("1");
			attentionBase.setRelativeId(wfInstance.getFid());
			attentionProxy.sendAttention(attentionBase);
			OperateLogManager.addOperation(request, "转交工作流",true, 19);
			ResponseUtil.writeSuccess(response);
		}catch(Exception e) {
			OperateLogManager.addOperation(request, "转交工作流",false, 19);
    		e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	
	public ActionForward workflowNeedRestart(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		// Sends an instance back to its creator for a new start. The log is written before the
		// engine call; the engine then processes a disagreement whose brief is the -1 label. On
		// success the instance gets status 6, the owner's addition records the restart, notices go
		// out, and an external order update is tried, with failures of the last two only logged.
		String userId = RequestUtil.getUserId(request);
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("content");
		
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwner owner = null;
		WfInstance wfInstance = null;
		try {
			owner = proxy.getWfInstanceOwnerById(ownerId);
			wfInstance = proxy.getWfInstanceById(owner.getWfId());
			
			// transformOwner gives the log the owner's fid; action -1, the content and the current
			// date then replace its copied values.
			WfInstanceNodeLog nodeLog = transformOwner(owner);
			nodeLog.setNodeAction(-1);
			nodeLog.setAnswerContent(content);
			nodeLog.setAnswerDate(new Date());
			proxy.saveObject(nodeLog);
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		WorkNodeParam param = new WorkNodeParam();
		param.setAgree(false);
		param.setAnswerChief("退回重发");
		param.setAnswerContent(content);
		param.setUserId(userId);
		param.setOwnerId(ownerId);
		param.setNodeId(owner.getNodeId());
		
		WorkflowEngineer engineer = null;
		WfInstanceNode node = null;
		try {
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			engineer = getEngineer(wfModule.getFstatus());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			
			instance.setWfInstance(wfInstance);
			instance.setEngineer(engineer);
			engineer.setWorkflowInstance(instance);
			
			node = proxy.getWfInstanceNodeByNodeId(owner.getNodeId());
			WorkflowNode  workflowNode= engineer.getWorkflowInstance().getNode(owner.getNodeId());
			NodeResult result = engineer.processNodeAction(workflowNode, node.getNodeStatus(), param);
			if(result.getExecStatus()) {
				//工作流表状态改为：退回重发
				wfInstance.setFstatus(6);
				proxy.updateObject(wfInstance);
				
				//update addition 
				WfInstanceOwnerAddition ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
				ownerAddition.setIsRestart(true);
				ownerAddition.setRestartMemo(content);
				proxy.updateObject(ownerAddition);
				
				//发送站内信
				proxy.notifyUser(wfInstance, owner, userId);
				try {
					owner.setAnswerContent(content);
					proxy.answerAttention(wfInstance, owner, userId);
				}catch(Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				try {
					T6FlowProxy t6proxy = new T6FlowProxy();
					t6proxy.updateT6Order(wfInstance);
				}catch(Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
				ResponseUtil.writeSuccess(response);
			}else {
				ResponseUtil.writeFailed(response);
			}
			// This log entry is written as successful whenever processNodeAction returns, whatever
			// its result.
			OperateLogManager.addOperation(request, "退回工作流",true, 19);
		}catch(Exception e) {
			OperateLogManager.addOperation(request, "退回工作流",false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	public ActionForward seeAnswerNotify(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		// Marks the instance's reply notifications as read, then shows the instance through
		// seeWorkflow and forwards to the page it chose. A failure to mark them forwards to error
		// without showing anything.
		String returnUrl = "error";
		String notifyId = request.getParameter("notifyId");
		
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.updateWfAnswerNotifyStatus(wfId,true);
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		try {
			returnUrl = this.dispatchMethod(mapping,form,request,response,"seeWorkflow").getName();
		}catch(Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
		
	}
	public ActionForward seeNotifyWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		// Shows the instance and, when seeWorkflow did not end in error, marks this notify owner
		// row finished; a failure there forwards to error although the page data was prepared.
		String returnUrl = "error";
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		ActionForward forward = this.seeWorkflow(mapping,form,request,response);
		if(!StringUtils.equalsIgnoreCase(returnUrl, forward.getName())) {
			try {
				WfInstanceOwner owner = proxy.getWfInstanceOwnerById(ownerId);
				owner.setIsfinished(true);
				proxy.updateWfInstanceOwner(owner);
				returnUrl = forward.getName();
			}catch(Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		return mapping.findForward(returnUrl);
	}
	
	
	/**
	 * @指定源地址的工作流实例内容
	 * @元素流程流转样式、基础附加数据、流程意见反馈、相关文件
	 */
	public ActionForward seeWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
		// Read-only view of an instance for its creator or anyone with an owner row in it; other
		// users get the error forward. Gathers the same page data as toWorkflowManager, adds the
		// print size of the instance's form, and picks the extended view for status 5 modules.
		String returnUrl = "error";
		
		String wfId = request.getParameter("wfId");
        WorkflowProxy proxy = new WorkflowProxy();
        UploadProxy uploadProxy = new UploadProxy();
        RelateFileProxy relateFileProxy = new RelateFileProxy();
        
        
        
		try {
		
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			String userId = RequestUtil.getUserId(request);
			if (!StringUtils.equals(wfInstance.getCreaterId(), userId) && proxy.searchWfInstanceOwner(userId, wfId) == null) {
				return mapping.findForward(returnUrl); // only its initiator and those it went through see it
			}
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			
			
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			
			if(StringUtils.isBlank(wfInstance.getWfxml()))
				instance.parseXml(wfModule.getWfXml());
			else
				instance.parseXml(wfInstance.getWfxml());
			
			instance.setWfInstance(wfInstance);
			
			Map<String,List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String,List<WfInstanceOwnerFeedback>>();
			Map<String,List<FileBase>> onwerRelateFileMap = new HashMap<String,List<FileBase>>();
			Map<String,List<AccessoryBase>> onwerAccessoryMap = new HashMap<String,List<AccessoryBase>>();
			Map<String,WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			
			Map<String,WfInstanceNode> wfNodeMap = new HashMap<String,WfInstanceNode>();
			Iterator nodesIter = instance.getNodes().keySet().iterator();
			while(nodesIter.hasNext()) {
				String nodeId = (String)nodesIter.next();
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if(wfNode!=null){
					wfNodeMap.put(nodeId, wfNode);
				}
			}
			// Print size used when the form cannot be read.
			int iheight=297;
			int iwidth=210;
			try {
				FormBase formBase = (FormBase)proxy.getObjectById(FormBase.class, wfInstance.getFormId());
				iheight = formBase.getPrintheight();
				iwidth = formBase.getPrintwidth();
			}catch(Exception e) {
				iheight = 297;
				iwidth = 210;
			}
			
			//查看流程过程
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			if (nodeLogs == null) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
			}
			List<WfInstanceOwner> ownerApprs = proxy.getAllWfInstanceOwners(wfId,null,"false",String.valueOf(1));
			// Merged under the same rule as in toWorkflowManager.
			if(nodeLogs == null || nodeLogs.size() == 0 || (ownerApprs != null && nodeLogs.size() <= ownerApprs.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}
			if(nodeLogs.size() >= 0) {
				Map<String,List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String,List<WfInstanceNodeLog>>();
				
				Collections.sort(nodeLogs, new Comparator<WfInstanceNodeLog>() {

					@Override
					public int compare(WfInstanceNodeLog o1, WfInstanceNodeLog o2) {
						// Pairs with a missing date compare as equal, so this sort does not throw
						// on them.
						if(o2.getAnswerDate()!=null&&o1.getAnswerDate()!=null) {
							return o1.getAnswerDate().compareTo(o2.getAnswerDate());
						}else {
							return 0;
						}
						
					}
					
				});
				orgaLogsInfo(nodeLogs,nodeLogMap);
				request.setAttribute("nodeLogMap", nodeLogMap);
			}
			WorkflowEngineer engineer = getEngineer(wfModule.getFstatus());
			if(wfModule.getFstatus().intValue() == Integer.parseInt("5")){
				returnUrl= "seeExWorkflow";
				// The user's own owner row decides which audit setting applies; without one the
				// initiator's setting is used.
				WfInstanceOwner wfInstanceOwner = proxy.getInstanceOwnerOfUser(wfId, userId);
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				String auditSettleId = "";
				if(wfInstanceOwner == null){
					auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				}else{
					auditSettleId = wfau.getNodeAuditSettleId(wfInstance,wfInstanceOwner.getNodeId());
				}
				request.setAttribute("fid", wfId);
				request.setAttribute("formId", wfInstance.getFormId());
				request.setAttribute("auditSettleId", auditSettleId);
			}else{
				returnUrl = "seeWorkflow";
			}
			
			orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy,
					onwerFeedbackMap, onwerRelateFileMap, onwerAccessoryMap, nodeLogs);
			
			engineer.setWorkflowInstance(instance);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("printHeight", iheight);
			request.setAttribute("printWidth", iwidth);
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("workflowModule", instance);
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("requestWfId", wfId);
		}catch(Exception e) {
    		e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}
	
	
	//流程走向
	public ActionForward createFlowHtml(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) {
	
		// Writes the flow graph HTML. With isStartSend true, wfId is a module id and the graph
		// comes from the module before any instance exists; otherwise wfId is an instance id and
		// nodeId marks the current node.
		String wfId = request.getParameter("wfId");
		String nodeId = request.getParameter("nodeId");
		boolean isStartSend = Boolean.valueOf(request.getParameter("isStartSend"));
		WorkflowProxy proxy = new WorkflowProxy();

		WorkflowEngineer engineer = null;
		WfInstance wfInstance = null;
		WfModule wfModule = null;
		String flowHtml = "";
		
		try {
			if(isStartSend) {
				wfModule = proxy.getWfModuleById(wfId);
				Document moduleXml = DocumentHelper.parseText(wfModule.getWfXml());
				WorkflowModule module = new WorkflowModule();
				
				module.parseXml(moduleXml);
				engineer = this.getEngineer(wfModule.getFstatus());
				if(wfModule.getFstatus().intValue() == Integer.parseInt("5")){
					
					NodeParam param = new WorkNodeParam();
					String userId = RequestUtil.getUserId(request);
					param.setValue("createrId", userId);
					HrProxy hrProxy = new HrProxy();
					List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
					// Extended modules are generated with the user's first unit, so the user must
					// belong to at least one unit.
					param.setValue("createrUnitId", unitUsers.get(0).getUnitId());
					engineer.parseModultToInstance(module);
					engineer.generate(param);
				}else{
					engineer.parseModultToInstance(module);
				}
				
				// The initiator is treated as the current node and names come from node
				// definitions.
				flowHtml = createFlowHtmlData(engineer,engineer.getWorkflowInstance().getInitorNode().getNodeId(),true);
			}else {
				wfInstance = proxy.getWfInstanceById(wfId);
				wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
				WorkflowInstance instance = new WorkflowInstance();
				
				instance.parseXml(wfInstance.getWfxml());
				instance.setWfInstance(wfInstance);
				engineer = this.getEngineer(wfModule.getFstatus());
				engineer.setWorkflowInstance(instance);
				flowHtml = createFlowHtmlData(engineer,nodeId,false);
			}
			ResponseUtil.write(response,flowHtml);
		}catch(Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}



	
	public ActionForward seeSearchWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Search-result view: seeWorkflow checks access and fills the page data, and this handler
		// then picks the search page and sets the audit attributes for extended modules.
		String returnUrl = "error";

	     ActionForward forward = seeWorkflow(mapping, form, request, response);
	     if (!StringUtils.equalsIgnoreCase(forward.getName(), returnUrl)) { // 有权限查看流程时往下走
		     String wfId = request.getParameter("wfId");
				
			 WorkflowProxy proxy = new WorkflowProxy();
			 	
			 // su is 1 whenever the parameter is present, whatever its value, and 0 otherwise.
			 String su = request.getParameter("su") == null ? "0" : "1"; 
			 request.setAttribute("su", su);
				
			 try {
				WfInstance wfInstance = proxy.getWfInstanceById(wfId);
				WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
				if (wfModule.getFstatus().intValue() == Integer.parseInt("5")) {
					String userId = RequestUtil.getUserId(request);
					WfInstanceOwner wfInstanceOwner = proxy.getInstanceOwnerOfUser(wfId, userId);
					WorkflowActionUtil wfau = new WorkflowActionUtil();
					String auditSettleId = "";
					
					if (wfInstanceOwner == null) {
						auditSettleId = wfau.getInitorAuditSettleId(wfModule);
					} else {
						auditSettleId = wfau.getNodeAuditSettleId(wfInstance, wfInstanceOwner.getNodeId());
					}
					
					request.setAttribute("fid", wfId);
					request.setAttribute("formId", wfInstance.getFormId());
					request.setAttribute("auditSettleId", auditSettleId);
					
					returnUrl = "seeSearchExWorkflow";
				} else {
					returnUrl = "seeSearchWorkflow";
				}
				request.setAttribute("requestWfId", wfId);
			} catch (Exception e) {
				 // A failure after access was granted still forwards to the normal search page.
				 returnUrl = "seeSearchWorkflow";
				e.printStackTrace();
			}		 
			
	     }
	     
	     return mapping.findForward(returnUrl);
	}
	
	public ActionForward seeCertificateWorkflow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		
		// Reuses seeWorkflow's access check and data, then forwards to the voucher view whichever
		// page seeWorkflow chose.
		String returnUrl = "error";
		
	     ActionForward forward = seeWorkflow(mapping, form, request, response);
	     if (!StringUtils.equalsIgnoreCase(forward.getName(), returnUrl)) { // 有权限查看流程时往下走
	    	 returnUrl = "seeCertificateWorkflow";
	     }
	     
	     return mapping.findForward(returnUrl);
	}
	
	/**
	 * 流程查看（迷你页面）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward seeWorkflowMini(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		// The extended view maps to its own mini page; any other non-error result maps to the
		// plain mini page.
		String returnUrl = "error";

	     ActionForward forward = seeWorkflow(mapping, form, request, response);
	     if (StringUtils.equalsIgnoreCase(forward.getName(), "seeExWorkflow")) { // 扩展流程页面
		     returnUrl = "seeExWorkflowMini";
		 } else if (!StringUtils.equalsIgnoreCase(forward.getName(), returnUrl)) { // 有权限查看流程时往下走
			 returnUrl = "seeWorkflowMini";
	     } 
	     return mapping.findForward(returnUrl);
	}
	
	/**
	 * 查询工作流根据需求
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward searchWorkflow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		// Searches instances visible to the user by sender, receiver, title, status and dates, and
		// writes one page as JSON.
		String userId = RequestUtil.getUserId(request);		
		String sendUser = request.getParameter("sendUser");
		String recieverUser = request.getParameter("recieverUser");
		String fname = StringUtils.trimToEmpty(request.getParameter("fname"));		
		String wfstates = request.getParameter("wfstates");	

		// A blank wfstates gives state 0; a non-numeric one makes parseInt throw.
		int state = 0;
		if (StringUtils.isNotEmpty(wfstates))
			state = Integer.parseInt(wfstates);
		
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
	
		String rowCount= request.getParameter("rowCount");
		String page = request.getParameter("page");

		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		
		// The default page size here is 20 rows.
		if(StringUtils.isBlank(rowCount))
			rowCount="20";

		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName)&& StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		
		int startRow = 0;
		if(StringUtils.isNotBlank(page))
			startRow = (Integer.parseInt(page)-1)*Integer.parseInt(rowCount);//查询
		else
			page = "1";
		
		//开始查询
		WorkflowProxy proxy = new WorkflowProxy();
		List<Bean> wfInstanceBeanList = null;
		List<WfInstance> wfInstanceList = null;
		int count = 0;
		try {
			
			
			wfInstanceList = proxy.searchWorkflow(userId, sendUser, recieverUser, fname, startDate, endDate, startRow, Integer.parseInt(rowCount), sort, state);
			
			wfInstanceBeanList = createSearchWorkflowResult(wfInstanceList);
			count = proxy.searchWorkflowCount(userId, sendUser, recieverUser, fname, startDate, endDate, state);
		} catch (Exception e1) 	{
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		
		PaginationInfo pageInfo = new PaginationInfo(request,
				count, Integer.parseInt(rowCount), page);
		
		TableValue table = new TableValue();
		table.setDatasetName("workflowList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(wfInstanceBeanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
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
	
	/**
	 * 分页显示数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward showFormList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Lists form definitions 10 per page, newest built first by default.
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");

		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName)&& StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("buiddate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 10;
		} else {
			page = "1";
		}
		WorkflowProxy proxy = new WorkflowProxy();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "fid", "fname", "createName",
						"createDate" });
		List<Bean> formBeanList = new ArrayList<Bean>();
		int count = 0;
		try {
			List<FormBase> formList = proxy.getFormBase(startRow, 10, sort);
			count = proxy.getFormBaseCount();
			for (FormBase formBase : formList) {
				Bean bean = workflowBeanWrapper.getBean("formBase");
				bean.setString("fid", formBase.getFid());
				bean.setString("fname", formBase.getFname());
				bean.setString("createName", formBase.getBuilder());
				bean.setString("createDate", CommonUtils.format(
						formBase.getBuiddate(),
						Constants.simpleDateFormate[1]));
				formBeanList.add(bean);
			}
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, 10, page);
		TableValue table = new TableValue();
		table.setDatasetName("formList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(formBeanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("formNextPage", pageInfo.getNextPageIndex());
		formValue.addValue("formPrePage", pageInfo.getPrevPageIndex());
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

	public ActionForward searchReportList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Lists report definitions 10 per page as raw records, with creation dates formatted.
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		Sort sort = new Sort(request);
		if(StringUtils.isNotBlank(sortName)&& StringUtils.isNotBlank(sortType)){
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}else{
			sort.setSortName("createDate");
			sort.setSortType("desc");
		}
		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 10;
		} else {
			page = "1";
		}

		WorkflowProxy proxy = new WorkflowProxy();
		List<ReportBase> reportList = null;
		int count = 0;
		try {
			reportList = proxy.getReportBase(startRow, 10, sort);
			count = proxy.getReportBaseCount();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, 10, page);
		TableValue table = new TableValue();
		table.setDatasetName("reportList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);
		table.setTableDatas(reportList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("reportNextPage", pageInfo.getNextPageIndex());
		formValue.addValue("reportPrePage", pageInfo.getPrevPageIndex());
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);
		jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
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

	public ActionForward toCreateReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		// Offers the form's field names plus the creation-time column for a new report.
		String formId = request.getParameter("formId");
		WorkflowProxy proxy = new WorkflowProxy();

		try {
			FormBase formBase = proxy.getFormBaseById(formId);
			Set<String> fieldList = WorkflowUtils.parseFormToField(formBase
					.getHtml());
			fieldList.add("创建时间");
			request.setAttribute("fieldList", fieldList);
			request.setAttribute("formId", formId);
			returnUrl = "toCreateReportForm";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		} 
		return mapping.findForward(returnUrl);

	}

	public ActionForward saveReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Creates a report definition with its access record and summed fields. fileds and
		// sumTypes are comma lists aligned by index: a,b with 1,0 gives field a with sum type 1
		// and field b with 0, which showWorkflowReport leaves out of the totals. fileds must be
		// sent, and sumTypes needs at least as many entries.
		boolean isAll = Boolean.parseBoolean(request.getParameter("isAll"));
		String reportName = request.getParameter("reportName");
		String formId = request.getParameter("formId");
		String userId = request.getParameter("userIds");
		String filed = request.getParameter("fileds");
		String sumType = request.getParameter("sumTypes");
		String[] sumTypes = StringUtils.split(sumType, ",");
		String[] fileds = StringUtils.split(filed, ",");

		ReportBase reportBase = new ReportBase();
		reportBase.setFid(UUID.randomUUID().toString());
		reportBase.setFormId(formId);
		reportBase.setReportName(reportName);
		reportBase.setCreateDate(new Date());

		ReportAuthor reportAuthor = new ReportAuthor();
		reportAuthor.setFid(UUID.randomUUID().toString());
		reportAuthor.setIsAll(isAll);
		reportAuthor.setReportId(reportBase.getFid());
		// userIds is kept as sent; toEditReportForm resolves it to names when isAll is false.
		reportAuthor.setUserIds(userId);

		List<ReportField> reportFieldList = new ArrayList<ReportField>();
		for (int i = 0; i < fileds.length; i++) {
			ReportField reportField = new ReportField();
			reportField.setFid(UUID.randomUUID().toString());
			reportField.setFieldName(fileds[i]);
			reportField.setReportId(reportBase.getFid());
			reportField.setSumType(Integer.parseInt(sumTypes[i]));
			reportFieldList.add(reportField);
		}
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			// save report
			proxy.saveReport(reportBase, reportAuthor, reportFieldList);
			OperateLogManager.addOperation(request, "添加工作流报表", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "添加工作流报表", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward toEditReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		// Loads a report definition with its access, fields and the form's field names plus the
		// creation-time column for editing.
		String reportId = request.getParameter("reportId");
		WorkflowProxy proxy = new WorkflowProxy();

		try {
			ReportBase reportBase = (ReportBase) proxy.getObjectById(ReportBase.class,reportId);
			ReportAuthor reportAuthor = proxy.getReportAuthor(reportId);
			List<ReportField> reportFieldList = proxy.getReportField(reportId);
			FormBase formBase = proxy.getFormBaseById(reportBase.getFormId());

			Map<String, String> fieldMap = WorkflowUtils.parseFormContent(formBase.getHtml());
			fieldMap.put("创建时间", "");
			
			// Names are joined with a trailing comma, e.g. u1,u2 gives Ann,Bob, followed by a
			// comma; with isAll set no user attributes are sent.
			if (!reportAuthor.getIsAll()) {
				String[] userIds = StringUtils.split(reportAuthor.getUserIds(),",");
				StringBuffer userNames = new StringBuffer("");
				for (String userId : userIds) {
					HrUser user = HrCache.getInstance().getUser(userId);
					userNames.append(user.getFname()).append(",");
				}
				request.setAttribute("userIds", reportAuthor.getUserIds());
				request.setAttribute("userNames", userNames);
			}
			request.setAttribute("fieldList", fieldMap.keySet());
			request.setAttribute("reportBase", reportBase);
			request.setAttribute("reportAuthor", reportAuthor);
			request.setAttribute("reportFieldList", reportFieldList);
			
			returnUrl = "toEditReportForm";
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	@SuppressWarnings("deprecation")
	public ActionForward editReportForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Updates name, access and fields of an existing report; the field list is rebuilt with
		// new ids and passed whole to updateReport.
		String reportId = request.getParameter("reportId");
		boolean isAll = Boolean.parseBoolean(request.getParameter("isAll"));
		String reportName = request.getParameter("reportName");
		String userId = request.getParameter("userIds");
		String filed = request.getParameter("fileds");
		String sumType = request.getParameter("sumTypes");
		String[] sumTypes = StringUtils.split(sumType, ",");
		String[] fileds = StringUtils.split(filed, ",");
		WorkflowProxy proxy = new WorkflowProxy();
		ReportBase reportBase = null;
		try {
			reportBase = proxy.getReportBase(reportId);
			if (reportBase == null) {
				OperateLogManager.addOperation(request, "编辑工作流报表", false, 19);
				ResponseUtil.writeFailed(response);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		reportBase.setReportName(reportName);
	
		ReportAuthor reportAuthor = null;
		try {
			reportAuthor = proxy.getReportAuthor(reportId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}
		reportAuthor.setIsAll(isAll);
		reportAuthor.setUserIds(userId);
		
		List<ReportField> reportFieldList = new ArrayList<ReportField>();
		for (int i = 0; i < fileds.length; i++) {
			ReportField reportField = new ReportField();
			reportField.setFid(UUID.randomUUID().toString());
			reportField.setFieldName(fileds[i]);
			reportField.setReportId(reportBase.getFid());
			reportField.setSumType(Integer.parseInt(sumTypes[i]));
			reportFieldList.add(reportField);
		}

		try {
			// update report
			proxy.updateReport(reportBase, reportAuthor, reportFieldList);
			OperateLogManager.addOperation(request, "修改工作流报表", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "修改工作流报表", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward deleteReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Deletes a report after checking that it exists; a missing one is logged and answered as
		// a failure.
		String reportId = request.getParameter("reportId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			ReportBase reportBase = proxy.getReportBase(reportId);
			if (reportBase == null) {
				OperateLogManager.addOperation(request, "删除工作流报表", false, 19);
				ResponseUtil.writeFailed(response);
				return null;
			}
			proxy.deleteReport(reportId);
			OperateLogManager.addOperation(request, "删除工作流报表", true, 19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "删除工作流报表", false, 19);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}




	



	


	public ActionForward toWorkflowReportList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		// Lists the reports this user may open.
		String userId = RequestUtil.getUserId(request);
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<ReportBase> reportBaseList = proxy.searchReportBase(userId);
			request.setAttribute("reportBaseList", reportBaseList);
			returnUrl = "toWorkflowReportList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	public ActionForward showWorkflowReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Runs a report over its table with sender, unit and date filters, then adds totals for
		// fields whose sum type is not 0.
		String returnUrl = "showWorkflowReport";
		String reportId = request.getParameter("reportId");
		String sendUser = request.getParameter("sendUser");
		String sendUnit = request.getParameter("sendUnit");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		
		// default range: the last 30 days
		if (endDate == null || "".equals(endDate)) {
			Date d = new Date();
			endDate = ServerUtil.format(d, "yyyy-MM-dd");
			d.setDate(d.getDate() - 30);
			startDate = ServerUtil.format(d, "yyyy-MM-dd");
		}
		
		Sort sort = new Sort(request);
		
		// The requested sort is used when both name and direction are set; otherwise creation
		// time, newest first.
		if (!StringUtils.isNotBlank(sortName) || !StringUtils.isNotBlank(sortType)) {
			sort.setSortName("创建时间");
			sort.setSortType("desc");
		} else {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		}
		
		
		
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			List<ReportField> fields = proxy.getReportField(reportId);
			
			List<DynaBean> reportBeanList = proxy.searchWorkflowReport(reportId,
					sendUser, sendUnit, startDate, endDate,sort);
			
			// 生成汇总
			
			Map<String, Object> totalMap = new HashMap<String, Object>();
			
			for (ReportField field : fields) {
				if (field.getSumType() == 0)
					continue;
				
				Object value = proxy.totalData(field, reportBeanList);
				totalMap.put(field.getFieldName(), value);
			}
			
			request.setAttribute("totalMap", totalMap);
			
			request.setAttribute("fields", fields);
			request.setAttribute("reportBeanList", reportBeanList);
			returnUrl = "showWorkflowReport";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return mapping.findForward(returnUrl);
	}

	public ActionForward workflowOwnerFeedback(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Stores a feedback note under the owner id; orgOtherContent and orgAdvanceOtherContent
		// read it back by that id.
		String userId = RequestUtil.getUserId(request);
		String ownerId = request.getParameter("ownerId");
		String content = request.getParameter("content");
		WfInstanceOwnerFeedback feedback = new WfInstanceOwnerFeedback();
		feedback.setFid(UUID.randomUUID().toString());
		feedback.setCreateDate(new Date());
		feedback.setFeedbackContent(content);
		feedback.setUserId(userId);
		feedback.setOwnerId(ownerId);
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			proxy.saveObject(feedback);
			OperateLogManager.addOperation(request, "反馈工作流审批结果意见", true,
					19);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "反馈工作流审批结果意见", false,
					19);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return null;
	}

	public ActionForward loadDigtalSignatures(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Writes the signature list for an instance's agreeing and refusing answers, when the
		// workflowsign setting is enabled.
		String wfId = request.getParameter("wfId");
		WorkflowProxy proxy = new WorkflowProxy();
		try {
			ConfigParamProxy configproxy = new ConfigParamProxy();
			ConfigParam configParam = configproxy.getConfigParamByFtype("workflowsign");
			// new Boolean(text) is true only for the text true, ignoring case; a missing or other
			// setting answers with the failed marker.
			if(configParam==null || !new Boolean(configParam.getfValue())){
				ResponseUtil.writeFailed(response);
				return null;
			}
			List<WfInstanceNodeLog> nodeLogs = proxy
					.getAllWfInstanceNodeLog(wfId);
			if (nodeLogs == null) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
			}
			List<WfInstanceOwner> ownerApprs = proxy
					.getAllWfInstanceOwners(
							wfId,
							null,
							"false",
							String
									.valueOf(1));
			// Here logs are merged only when there are strictly fewer than the approving owners,
			// not when the counts are equal.
			if (nodeLogs == null
					|| nodeLogs.size() == 0
					|| (ownerApprs != null && nodeLogs.size() < ownerApprs
							.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}
			
			if (nodeLogs.size()>= 0) {
				Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>>();
				
				
				// 排序
				Collections.sort(nodeLogs, WorkflowActionUtil.ANSWER_DATE_ORDER);
				
				
				
				
				orgaLogsInfo(nodeLogs, nodeLogMap);
				
				Iterator iterator = nodeLogMap.keySet().iterator();
				List<String> userIds = new ArrayList<String>();
				while (iterator.hasNext()) {
					Object key = iterator.next();
					List<WfInstanceNodeLog> listNodeLogs = nodeLogMap.get(key);
					for (WfInstanceNodeLog nodeLog : listNodeLogs) {
						// Only agree (0) and disagree (5) logs give a signature, so actions -1 to
						// 4 are left out. For u7 agreeing and then u9 disagreeing the list is
						// u7_agree, u9_notagree, in group then date order.
						if (nodeLog.getNodeAction() == 0) {
							userIds.add(nodeLog.getUserId()+"_agree");
						} else if (nodeLog.getNodeAction() == 5) {
							userIds.add(nodeLog.getUserId()+"_notagree");
						} 
					} 
				}
				WorkflowActionUtil wfUtil = new WorkflowActionUtil();
				String digtal = wfUtil.getSignList(userIds);
				ResponseUtil.write(response, digtal); 
			}else {
				ResponseUtil
				.write(response, "");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return null;
	}

	public ActionForward searchOwnerFeedback(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Writes the feedback left on one owner row as JSON, with dates formatted and user ids
		// shown as names.
		String ownerId = request.getParameter("ownerId");
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwnerFeedback> feedbackList = null;
		try {
			feedbackList = proxy.searchOwnerFeedback(ownerId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

			return null;
		}
		TableValue table = new TableValue();
		table.setDatasetName("feedbackList");
		table.setTableDatas(feedbackList);
		JsonResult jr = new JsonResult();
		jr.addFormatValue("createDate", Constants.simpleDateFormate[1]);
		jr.addFormatValue("userId", "username");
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

	public ActionForward searchWfInstanceOwnerAddition(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Describes how an owner row came about, forwarded, passed on or delegated, with the names
		// and memos involved.
		String ownerId = request.getParameter("ownerId");
		RequestUtil.getUserId(request);
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceOwnerAddition ownerAddition = null;
		try {
			ownerAddition = proxy.getWfInstanceOwnerAddition(ownerId);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

			return null;
		}
		BeanWrapper BeanWrapper1 = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"isTransmit", "isPassed", "isAuthorize", "transmitUser",
				"passUser", "authorizeUser", "authorize", "transmitMemo",
				"passMemo" });
		Bean bean = null;
		try {
			bean = BeanWrapper1.getBean("ownerAddition");
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

			return null;
		}
		bean.setString("isTransmit", String.valueOf(ownerAddition
				.getIsTransmit()));
		// Names are resolved only for flags that are set or ids that are present; the forward and
		// pass flags must not be null.
		if (ownerAddition.getIsTransmit()) {
			bean.setString("transmitUser", HrCache.getInstance().getUser(
					ownerAddition.getTransmitUserId()).getFname());
		}
		bean
				.setString("isPassed", String
						.valueOf(ownerAddition.getIsPassed()));
		if (ownerAddition.getIsPassed()) {
			bean.setString("passUser", HrCache.getInstance().getUser(
					ownerAddition.getPassUserId()).getFname());
		}
		bean.setString("isAuthorize", String.valueOf(ownerAddition
				.getIsAuthorize()));
		if (StringUtils.isNotBlank(ownerAddition.getAuthorizeUserId())) {
			bean.setString("authorizeUser",
					HrCache.getInstance().getUser(
							ownerAddition.getAuthorizeUserId()).getFname());
		}
		if (StringUtils.isNotBlank(ownerAddition.getAuthorize())) {
			bean.setString("authorize", HrCache.getInstance().getUser(
					ownerAddition.getAuthorize()).getFname());
		}
		bean.setString("transmitMemo", ownerAddition.getTransmitMemo());
		bean.setString("passMemo", ownerAddition.getPassMemo());
		List<Bean> ownerAdditionList = new ArrayList<Bean>();
		ownerAdditionList.add(bean);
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

	public ActionForward showSelectfileBox(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "showSelectfileBox";
		return mapping.findForward(returnUrl);
	}

	public ActionForward isExistReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Answers the text noExist when no report has the id, and success otherwise.
		String reportId = request.getParameter("reportId");
		try {
			WorkflowProxy wfp = new WorkflowProxy();
			ReportBase reportBase = (ReportBase) wfp.getObjectById(
					ReportBase.class, reportId);
			if(reportBase==null){
				ResponseUtil.write(response, "noExist");
			}else{
				ResponseUtil.writeSuccess(response);
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));

		}
		return null;
	}

	public ActionForward printForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Print view: the same log and extras assembly as seeWorkflow, then a normal module gets
		// its form's print HTML and an extended one its audit settings. printItems is passed
		// through to the page.
		String returnUrl = "error";
		String wfId = request.getParameter("wfId");
		String printItems = request.getParameter("printItems");
		WorkflowProxy proxy = new WorkflowProxy();
		UploadProxy uploadProxy = new UploadProxy();
		RelateFileProxy relateFileProxy = new RelateFileProxy();
		
		try {
			// 获得实例基础
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);
			
			List<AccessoryBase> acceList = uploadProxy.getAccessorys(wfId);
			List<FileBase> relateFileList = relateFileProxy.getRelateFile(wfId);
			WfModule wfModule = proxy.getWfModuleById(wfInstance.getModuleId());
			WorkflowInstance instance = new WorkflowInstance();
			instance.parseXml(wfInstance.getWfxml());
			instance.setWfInstance(wfInstance);
			
			Map<String, List<WfInstanceOwnerFeedback>> onwerFeedbackMap = new HashMap<String, List<WfInstanceOwnerFeedback>>();
			Map<String, List<FileBase>> onwerRelateFileMap = new HashMap<String, List<FileBase>>();
			Map<String, List<AccessoryBase>> onwerAccessoryMap = new HashMap<String, List<AccessoryBase>>();
			
			Map<String, WfInstanceOwnerAddition> ownerAdditionMap = new HashMap<String, WfInstanceOwnerAddition>();
			
			Map<String, WfInstanceNode> wfNodeMap = new HashMap<String, WfInstanceNode>();
			
			
			for(String nodeId:instance.getNodes().keySet()){
				WfInstanceNode wfNode = proxy.getWfInstanceNodeByNodeId(nodeId);
				if(wfNode != null){
					wfNodeMap.put(nodeId ,wfNode);
				}
			}
			
			
			
			
			List<WfInstanceNodeLog> nodeLogs = proxy.getAllWfInstanceNodeLog(wfId);
			if (nodeLogs == null) {
				nodeLogs = new ArrayList<WfInstanceNodeLog>();
			}
			List<WfInstanceOwner> ownerApprs = proxy
					.getAllWfInstanceOwners(
							wfId,
							null,
							"false",
							String
									.valueOf(1));
			if (nodeLogs == null
					|| nodeLogs.size() == 0
					|| (ownerApprs != null && nodeLogs.size() <= ownerApprs
							.size())) {
				transformOwners(ownerApprs, nodeLogs);
			}
			
			if(nodeLogs.size()>= 0){
				Map<String, List<WfInstanceNodeLog>> nodeLogMap = new LinkedHashMap<String, List<WfInstanceNodeLog>> ();
				
				
				// 排序
				Collections.sort(nodeLogs, WorkflowActionUtil.ANSWER_DATE_ORDER);
				
				
				orgaLogsInfo(nodeLogs, nodeLogMap);
				request.setAttribute("nodeLogMap", nodeLogMap);
			}
			

			
			if(wfModule.getFstatus().intValue()!=Integer.parseInt("5")){
				FormBase printFrom = getPrintFrom(wfInstance.getFormId());
				request.setAttribute("printFrom", printFrom);
				returnUrl = "printFlowform";
			}else {
				String userId = RequestUtil.getUserId(request);
				WfInstanceOwner wfInstanceOwner = proxy.getInstanceOwnerOfUser(wfId,userId);
				WorkflowActionUtil wfau = new WorkflowActionUtil();
				String auditSettleId = "";
				if(wfInstanceOwner == null){
					
					auditSettleId = wfau.getInitorAuditSettleId(wfModule);
				}else {
					auditSettleId = wfau.getNodeAuditSettleId(wfInstance,wfInstanceOwner.getNodeId());
				}
				
				request.setAttribute("formId", wfInstance.getFormId());
				request.setAttribute("fid", wfId);
				request.setAttribute("auditSettleId", auditSettleId);
				returnUrl = "exprintFlowform";
			}
			orgAdvanceOtherContent(proxy, uploadProxy, relateFileProxy,
					onwerFeedbackMap, onwerRelateFileMap,
					onwerAccessoryMap,nodeLogs);
			
			request.setAttribute("printItems", printItems);
			request.setAttribute("wfCaption", wfModule.getCaption());
			request.setAttribute("relateFileList", relateFileList);
			request.setAttribute("acceList", acceList);
			
			request.setAttribute("ownerAdditionMap", ownerAdditionMap);
			
			request.setAttribute("ownerFeedbackMap", onwerFeedbackMap);
			request.setAttribute("wfNodeMap", wfNodeMap);
			request.setAttribute("nodeActionMap", nodeActionMap);
			request.setAttribute("workflowModule", instance);
			
			request.setAttribute("wfInstance", wfInstance);
			request.setAttribute("wfInstanceAddition", wfInstanceAddition);
			request.setAttribute("onwerRelateFileMap", onwerRelateFileMap);
			request.setAttribute("onwerAccessoryMap", onwerAccessoryMap);
			
			
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return mapping.findForward(returnUrl);
	}





	public ActionForward getPrintItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Writes the print values as ([{name:"...",value:"..."},...]): six header entries for
		// title, creator, send time, importance, unit and module caption, then each filled form
		// field of the stored content.
		String wfId = request.getParameter("wfId");

		try {
			WorkflowProxy proxy = new WorkflowProxy();
			WfInstance wfInstance = proxy.getWfInstanceById(wfId);
			StringBuffer fieldsList = new StringBuffer();

			fieldsList.append("([");
			fieldsList.append("{name:\"流程标题\",value:\""
					+ StringEscapeUtils.escapeJavaScript(wfInstance.getFname()) + "\"},");
			fieldsList.append("{name:\"流程发起人\",value:\""
					+ StringEscapeUtils.escapeJavaScript(HrCache.getInstance().getUser(wfInstance.getCreaterId())
							.getFname()) + "\"},");
			fieldsList.append("{name:\"发起时间\",value:\""
					+ ServerUtil.format(wfInstance.getCreateDate(),
							"yyyy-MM-dd HH:mm:ss") + "\"},");
			WfInstanceAddition wfInstanceAddition = proxy.getWfInstanceAdditionByWfId(wfId);

			// Importance 0, 1 and 2 pick different labels; the starting label equals the one for
			// 2, so any other value shows like 2.
			String Importance = "一般";
			if (wfInstanceAddition.getImportance() == 0) {
				Importance = "重要";
			} else if (wfInstanceAddition.getImportance() == 1) {
				Importance = "紧急";
			} else if (wfInstanceAddition.getImportance() == 2) {
				Importance = "一般";
			}
			fieldsList.append("{name:\"重要程度\",value:\""
					+ Importance + "\"},");
			fieldsList.append("{name:\"发起部门\",value:\""
					+ StringEscapeUtils.escapeJavaScript(HrCache
							.getInstance().getUnit(
									wfInstanceAddition.getCreaterUnitId())
							.getFname()) + "\"},");
			fieldsList.append("{name:\"流程类型\",value:\""
					+ StringEscapeUtils.escapeJavaScript(proxy.getWfModuleById(
							wfInstance.getModuleId()).getCaption()) + "\"},");
			String html = wfInstance.getContent() == null ? "" : wfInstance
					.getContent();
			// Tags that carry a fieldname attribute are read from the stored content with
			// htmlparser.
			Parser htmlParser = Parser.createParser(html, "UTF-8");
			NodeFilter nodeFilter = new HasAttributeFilter("fieldname");
			NodeList nodeList = htmlParser.parse(nodeFilter);
			Node[] nodes = nodeList.toNodeArray();
			for (Node node : nodes) {
				Tag tag = (Tag) node;
				String type = tag.getAttribute("extra");
				String value = "";
				// Multi-line fields take the text attribute, or the tag's plain text when that is
				// blank.
				if (type != null && type.equalsIgnoreCase("multiLine")) {
					value = tag.getAttribute("text");
					if (StringUtils.isBlank(value))
						value = CommonUtils.getHtmlToText(tag.toHtml());
					if (StringUtils.isNotBlank(value)) {
						// A percent sign becomes the full-width percent sign before UTF-8 URL
						// encoding.
						value = StringUtils.replace(value, "%", "％");
						value = URLEncoder.encode(value, "UTF-8");
					}
				} else {
					value = tag.getAttribute("value");
				}

				String tagName = tag.getTagName();
				// Tags whose name contains select are handled by the jsoup pass below.
				if (tagName.toLowerCase().indexOf("select") == -1) {
					// radio and checkbox fields only count when checked
					if ("radio".equalsIgnoreCase(type)
							|| "checkbox".equalsIgnoreCase(type)) {
						// Checked state is found by searching the tag's attribute text for
						// checked, ignoring case.
						if (tag.getAttributesEx().toString().toLowerCase()
								.indexOf("checked") != -1) {
							String key = tag.getAttribute("fieldname");
							if (StringUtils.isNotEmpty(key)
									&& StringUtils.isNotEmpty(key)
									&& StringUtils.isNotEmpty(value)) {
								fieldsList.append("{").append("name:\"").append(
										StringEscapeUtils.escapeJavaScript(key)).append("\"").append(",value:\"")
										.append(StringEscapeUtils.escapeJavaScript(value)).append("\"}");
								fieldsList.append(",");
							}
						}
					} else {
						String key = tag.getAttribute("fieldname");
						if (StringUtils.isNotEmpty(key)
								&& StringUtils.isNotEmpty(key)
								&& StringUtils.isNotEmpty(value)) {
							fieldsList.append("{").append("name:\"").append(StringEscapeUtils.escapeJavaScript(key))
									.append("\"").append(",value:\"").append(
											StringEscapeUtils.escapeJavaScript(value)).append("\"}");
							fieldsList.append(",");
						}
					}
				}

			}
			org.jsoup.nodes.Document doc = Jsoup.parse(html);
			Elements els = new Elements();
			els = doc.getElementsByTag("select");
			// Each select contributes its field name and selected value; entries with an empty
			// name or value are left out.
			for (Element el : els) {
				String key = el.getElementsByAttribute("fieldname").val();
				String value = el.getElementsByAttribute("selected").val();
				if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(key)
						&& StringUtils.isNotEmpty(value)) {
					fieldsList.append("{").append("name:\"").append(StringEscapeUtils.escapeJavaScript(key)).append(
							"\"").append(",value:\"").append(StringEscapeUtils.escapeJavaScript(value)).append(
							"\"}");
					fieldsList.append(",");
				}
			}
			// drop the trailing comma
			fieldsList.delete(fieldsList.length() - 1, fieldsList.length());
			fieldsList.append("])");
			ResponseUtil.write(response, fieldsList.toString());
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 得到打印模块信息(显示类型)
	 * 
	 * @param fid
	 * @return
	 */
	private FormBase getPrintFrom(String fid) {
		// Returns the form with print HTML: its own when set, otherwise the form HTML made
		// read-only by formHtml2PrintHtml inside a header table. The header inputs carry the same
		// labels getPrintItems sends first. A blank fid gives an empty FormBase and a failure
		// gives null.
		new ArrayList<>();
		StringBuffer printHead = new StringBuffer();
		printHead.append("<TABLE class=FormEditorTable border=0 cellSpacing=0 cellPadding=0><TBODY>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD colSpan=4 ><p align='center'><input title='流程标题' class='printControl' readonly id='input_100000' fieldname='流程标题' value='流程标题'/></p></TD></tr>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD width='15%' >发&nbsp;起&nbsp;人：</TD>")//
				.append("<TD width='30%' align=left > <input title='流程发起人' class='printControl' readonly id='input_1000000' fieldname='流程发起人' value='流程发起人'/></TD>")//
				.append("<TD width='15%' >发起部门：</TD>")//
				.append("<TD width='30%'  align=left><input title='发起部门' class='printControl' readonly id='input_1100000' fieldname='发起部门' value='发起部门'/></TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >发起时间：</TD>")//
				.append("<TD ><input title='发起时间' class='printControl' readonly id='input_1110000' readonly fieldname='发起时间' value='发起时间'/></TD>")//
				.append("<TD align=left>&nbsp;</TD>")//
				.append("<TD>&nbsp;</TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >重要程度：</TD>")//
				.append("<TD ><input title='重要程度' class='printControl' id='input_1111000' readonly fieldname='重要程度' value='重要程度'/></TD>")//
				.append("<TD align=left >流程类型：</TD>")//
				.append("<TD ><input title='流程类型' class='printControl' id='input_1100000' readonly fieldname='流程类型' value='流程类型'/></TD></TR>")//
				.append("<TR><td colSpan=4 style='margin: 0 auto;'>");
		StringBuffer printFoot = new StringBuffer();
		printFoot.append("</td></tr></TBODY></TABLE>");

		FlowFormProxy formProxy = new FlowFormProxy();
		FormBase formBase = new FormBase();
		try {

			if (StringUtils.isNotEmpty(fid)) {
				formBase = formProxy.getFormBaseById(fid);
				if (formBase.getPrinthtml() == null) {
					formBase.setPrinthtml(printHead.toString()
							+ formHtml2PrintHtml(formBase.getHtml())
							+ printFoot.toString());
				}
			}
			return formBase;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
	}

	/**
	 * 得到只显示打印内容
	 * 
	 * @param fid
	 * @return
	 */
	private FormBase getPrintContext(String fid) {
		// Same as getPrintFrom without the header table.
		new ArrayList<>();

		FlowFormProxy formProxy = new FlowFormProxy();
		FormBase formBase = new FormBase();
		try {

			if (StringUtils.isNotEmpty(fid)) {
				formBase = formProxy.getFormBaseById(fid);
				if (formBase.getPrinthtml() == null) {
					formBase.setPrinthtml(formHtml2PrintHtml(formBase.getHtml()));
				}
			}
			return formBase;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
	}


	/**
	 * 获取带表单的数据
	 * 
	 * @param fid
	 * @return
	 */
	private AdvanceFormBase getAdvancePrintFrom(String fid) {
		// Here fid is an instance id: print HTML is built from the instance's stored content with
		// the same header, on a new AdvanceFormBase that is not loaded from storage.
		new ArrayList<>();
		StringBuffer printHead = new StringBuffer();
		printHead.append("<TABLE class=FormEditorTable border=0 cellSpacing=0 cellPadding=0><TBODY>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD colSpan=4 ><p align='center'><input title='流程标题' class='printControl' readonly id='input_100000' fieldname='流程标题' value='流程标题'/></p></TD></tr>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD width='15%' >发&nbsp;起&nbsp;人：</TD>")//
				.append("<TD width='30%' align=left > <input title='流程发起人' class='printControl' readonly id='input_1000000' fieldname='流程发起人' value='流程发起人'/></TD>")//
				.append("<TD width='15%' >发起部门：</TD>")//
				.append("<TD width='30%'  align=left><input title='发起部门' class='printControl' readonly id='input_1100000' fieldname='发起部门' value='发起部门'/></TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >发起时间：</TD>")//
				.append("<TD ><input title='发起时间' class='printControl' readonly id='input_1110000' readonly fieldname='发起时间' value='发起时间'/></TD>")//
				.append("<TD align=left>&nbsp;</TD>")//
				.append("<TD>&nbsp;</TD></TR>")//
				.append("<TR style='COLOR: #4b4b4b' bgColor=#fafafa>")//
				.append("<TD align=left >重要程度：</TD>")//
				.append("<TD ><input title='重要程度' class='printControl' id='input_1111000' readonly fieldname='重要程度' value='重要程度'/></TD>")//
				.append("<TD align=left >流程类型：</TD>")//
				.append("<TD ><input title='流程类型' class='printControl' id='input_1100000' readonly fieldname='流程类型' value='流程类型'/></TD></TR>")//
				.append("<TR><td colSpan=4 style='margin: 0 auto;'>");
		StringBuffer printFoot = new StringBuffer();
		printFoot.append("</td></tr></TBODY></TABLE>");

		WorkflowProxy proxy = new WorkflowProxy();
		AdvanceFormBase formBase = new AdvanceFormBase();
		try {

			if (StringUtils.isNotEmpty(fid)) {
				WfInstance wfInstance= proxy.getWfInstanceById(fid);
				if (wfInstance.getContent() != null) {
					formBase.setPrinthtml(printHead.toString()
							+ formHtml2PrintHtml(wfInstance.getContent())
							+ printFoot.toString());
				}
			}
			return formBase;

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return null;
		}
	}

	/**
	 * 格式化form的html内容到需要的制定的内容
	 * 
	 * @param formHtml
	 * @return
	 */
	private String formHtml2PrintHtml(String formHtml) {
		// Turns form HTML into a read-only print template: each field shows its field name as
		// value or text, so print values can be matched to it by name.
		org.jsoup.nodes.Document doc = Jsoup.parse(formHtml);
		Elements els = new Elements();
		Elements els1 = new Elements();
		// The add and delete buttons of repeated tables are removed.
		els = doc.getElementsByAttributeValue("class", "c_repeattable_del_btn");
		els.remove();
		els = doc.getElementsByAttributeValue("class", "c_repeattable_add_btn");
		els.remove();
		els = doc.getElementsByAttributeValue("type", "checkbox");

		Map<String, String> iniTMaps = new HashMap<String, String>();
		// Collects the distinct field names of the checkboxes.
		for (Element el : els) {
			iniTMaps.put(el.attr("fieldname"), el.attr("fieldname"));
		}
		Set<String> initVary = new HashSet<String>(iniTMaps.values());
		// keep one read-only input per checkbox group
		for (String tmp : initVary) {
			els1 = doc.getElementsByAttributeValue("fieldname", tmp);
			// In a checkbox group the first element becomes a read-only input showing the field
			// name; the rest are removed, and each one's next element sibling is removed too.
			for (Element el : els1) {
				try {
					if (el.nextElementSibling() != null) {
						el.nextElementSibling().remove();
					}
					if (els1.first() != el) {
						el.remove();
						continue;
					}
					el.removeAttr("type");
					el.tagName("input");
					el.attr("readonly", "true");
					el.attr("extra", "singleLine");
					el.attr("class", "printControl");
					el.attr("value", el.attr("fieldname"));
				} catch (Exception e) {
				}
			}
		}

		els = doc.getElementsByAttributeValue("type", "radio");
		Map<String, String> iniRMaps = new HashMap<String, String>();
		for (Element el : els) {
			iniRMaps.put(el.attr("fieldname"), el.attr("fieldname"));
		}
		Set<String> rVary = new HashSet<String>(iniRMaps.values());
		// keep one read-only input per radio group
		for (String tmp : rVary) {
			// In a radio group the last element is kept and converted; each element's next sibling
			// node is removed.
			els1 = doc.getElementsByAttributeValue("fieldname", tmp);
			for (Element el : els1) {
				try {
					el.nextSibling().remove();
					if (els1.last() != el) {
						el.remove();
						continue;
					}
					el.removeAttr("type");
					el.tagName("input");
					el.attr("readonly", "true");
					el.attr("extra", "singleLine");
					el.attr("class", "printControl");
					el.attr("value", el.attr("fieldname"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Inputs of the listed classes switch to printControl and show their field name;
		// systemControl inputs keep their value. All inputs become read-only.
		els = doc.getElementsByTag("input");
		for (Element el : els) {
			if (el.attr("class").equalsIgnoreCase(
					"input select_formElement")) {
				el.attr("class", "printControl");
				el.val(el.attr("fieldname"));
			} else if (el.attr("class").equalsIgnoreCase("input select_cal")) {
				el.attr("class", "printControl");
				el.val(el.attr("fieldname"));
			} else if (el.attr("class").equalsIgnoreCase("input")) {
				el.attr("class", "printControl");
				el.val(el.attr("fieldname"));
			} else if (el.attr("class").equalsIgnoreCase("systemControl")) {
				el.attr("class", "printControl");
			}
			el.attr("readonly", "true");
		}
		els = doc.getElementsByTag("textarea");

		// Textareas become read-only with their field name as text, and their classes map to the
		// print styles.
		for (Element el : els) {
			el.attr("readonly", "true");
			if (el.attr("class").equalsIgnoreCase("textarea")) {
				el.attr("class", "printtextarea");
			} else if (el.attr("class").equalsIgnoreCase(
					"input select_formElement")) {
				el.attr("class", "printControl");
			} else if (el.attr("class").equalsIgnoreCase("input select_cal")) {
				el.attr("class", "printControl");
			} else if (el.attr("class").equalsIgnoreCase("input")) {
				el.attr("class", "printControl");
			}
			el.text(el.attr("fieldname"));
		}
		// Picker elements are removed from the template.
		els = doc.getElementsByClass("picker");
		for (Element el : els) {
			el.remove();
		}

		// jsoup returns a full document, with html, head and body, around the converted content.
		return doc.html();
	}
}
