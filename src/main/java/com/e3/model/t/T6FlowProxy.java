/*
 * Copies pending order forms for each configured account set into workflow approvals, and later
 * writes the approval results back to those forms. runT6OrderTask reads each T6Param and its
 * OrderControl flags, then runs one handler per enabled order type; each handler fetches a
 * template and its forms from TemplateProxy. A form on which checkOrder reports a match gets its
 * OrderBase soft-deleted and its workflow set to status 4. Every other form gets a new workflow
 * through createT6Flow, the success or failure text is written back to the form, and on success an
 * OrderBase row links the form to the workflow id. updateT6Order is the reverse path: from a
 * workflow's status it reports approval or rejection, with the approvers' answers, through
 * TemplateProxy. The small DAO helpers each open a Hibernate session and close it before
 * returning.
 */
package com.e3.model.t;

import com.e3.Constants;
import com.e3.db.E3HibernateUtil;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrDao;
import com.e3.model.userset.UserSetProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUserT6;
import com.e3.orm.e3.T6Param;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfModule;
import com.e3.orm.t6.OrderBase;
import com.e3.orm.t6.OrderControl;
import com.e3.orm.t6.OrderTemplate;
import com.e3.orm.t6.SaleForm;
import com.e3.orm.t6.VoucherForm;
import com.e3.pubsub.SearchDocInfo;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;
import com.e3.workflow.base.NodeParam;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.engineer.T6Engineer;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.WorkNodeParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.hibernate.Session;

public class T6FlowProxy {
	private static final Log	log	= LogFactory.getLog(T6FlowProxy.class);

	/**
	 * Handles the account sets one by one and, within each, the order types in a fixed order:
	 * purchase requests, sales quotes, sales orders, then purchase orders. Each handler catches
	 * its own exceptions, so a failing type does not stop the types after it.
	 */
	public void runT6OrderTask() {
		UserSetProxy proxy = new UserSetProxy();
		List<T6Param> t6paramList = proxy.getT6Param();
		TemplateProxy tproxy = new TemplateProxy();
		OrderControl controls = new OrderControl();
		for (T6Param t6Param : t6paramList) {
			try {
				// If the control flags cannot be read, the account set is skipped. The continue
				// keeps the flags of the previous account set from being applied to this one.
				controls = tproxy.getEAcontrol(t6Param.getAcct_id(), t6Param.getAcct_year());
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				continue;
			}
			if (controls.isHasPuVoucher()) { // 采购请购单
				doPuVoucher(tproxy, t6Param);
			}
			if (controls.isHasQuSale()) { // 销售报价单
				doQuSale(tproxy, t6Param);
			}
			if (controls.isHasSale()) { // 销售单
				doSale(tproxy, t6Param);
			}
			if (controls.isHasVoucher()) { // 采购单
				doVoucher(tproxy, t6Param);
			}
		}
	}

	/**
	 * 采购订单
	 * 
	 * @param tproxy
	 * @param t6Param
	 */
	private void doVoucher(TemplateProxy tproxy, T6Param t6Param) {
		try {
			OrderTemplate otemp = tproxy.getVoucherTemplate(t6Param.getAcct_id(), t6Param.getAcct_year());
			List<VoucherForm> vFormList = tproxy.getVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), otemp);
			for (VoucherForm vform : vFormList) {
				// A match here means the form already has an OrderBase. That record is
				// soft-deleted and its workflow set to status 4, which updateT6Order treats as
				// voided. Any exception in this step is ignored, and the form is skipped either
				// way.
				if (checkOrder(Constants.T6_ORDER_TYPE_VOUCHER, t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode())) {
					try {
						OrderBase orderBase = new OrderBase();
						orderBase = getOrderBase(Constants.T6_ORDER_TYPE_VOUCHER, t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode());
						delOrderBase(orderBase);
						WorkflowProxy wpoxy = new WorkflowProxy();
						WfInstance wfInstance = wpoxy.getWfInstanceById(orderBase.getWfId());
						wfInstance.setFstatus(4);
						wpoxy.updateWfInstance(wfInstance);
					} catch (Exception e) {
					}
					continue;
				}
				// The form is rendered to HTML with the template fetched above. That HTML becomes
				// both the workflow content and the stored form copy.
				String oForm = vform.getHtml(otemp);
				String uid = getUserIdByT6Account(vform.getT6Account());
				OrderBase order = new OrderBase();
				// The OrderBase fid and the workflow id are two separate random UUIDs. The record
				// is found again by workflow id in getOrder4WfId.
				order.setFid(UUID.randomUUID().toString());
				order.setAccId(t6Param.getAcct_id());
				order.setAccYear(t6Param.getAcct_year());
				order.setOrderId(vform.getFCode());
				order.setT6Account(vform.getT6Account());
				order.setFormHtml(oForm);
				order.setSendFlag(true);
				order.setEndFlag(false);
				order.setCreateDate(new Date());
				order.setWfCreateDate(new Date());
				order.setfType(Constants.T6_ORDER_TYPE_VOUCHER);
				order.setIsDel(false);
				// A null uid means the form's maker account maps to no user, and the form is
				// marked as not authorized. Only after createT6Flow succeeds is the form marked
				// successful and the OrderBase saved. Any exception from the flow marks the form
				// failed, and nothing is saved.
				if (uid != null) {
					String wfid = UUID.randomUUID().toString();
					try {
						// The workflow name joins a fixed label to the form's cCode, so a code of
						// PO001 gives "T6采购订单:PO001". The third argument is the workflow module id
						// for this order type.
						createT6Flow(wfid, uid, "1111-4d76-45e7-9d20-7f8406b4c11f", oForm, "T6采购订单:" + vform.getcCode());
						tproxy.updateVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), true, "TOA流程建立成功");
						order.setWfId(wfid);
						order.setEmployeeId(uid);
						tproxy.saveOrderBase(order);
					} catch (Exception e) {
						tproxy.updateVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), false, "制单人不符合流程设定条件，如制单人在TOA中没有部门等！");
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
				} else {
					tproxy.updateVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), false, "制单人未在TOA中授权！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 废弃E3工作流
	 * 
	 * @param wfId
	 */
	private void stopWFinstance(String wfId) {
		// Loads the workflow by id, sets status 4 and saves it. Errors are only logged, so the
		// caller never sees a failure.
		WorkflowProxy wfproxy = new WorkflowProxy();
		try {
			WfInstance inst;
			try {
				inst = wfproxy.getWfInstanceById(wfId);
				inst.setFstatus(4);
				wfproxy.updateObject(inst);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

	}

	/**
	 * 销售单
	 * 
	 * @param tproxy
	 * @param t6Param
	 */
	private void doSale(TemplateProxy tproxy, T6Param t6Param) {
		try {
			OrderTemplate otemp = tproxy.getSaleTemplate(t6Param.getAcct_id(), t6Param.getAcct_year());
			List<SaleForm> sForm = tproxy.getSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), otemp);
			for (SaleForm saleform : sForm) {

				// Same retire step as in doVoucher. Here a failure is printed to standard output
				// and not to the error log.
				if (checkOrder(Constants.T6_ORDER_TYPE_SALE, t6Param.getAcct_id(), t6Param.getAcct_year(), saleform.getFCode())) {
					try {
						OrderBase orderBase = new OrderBase();
						orderBase = getOrderBase(Constants.T6_ORDER_TYPE_SALE, t6Param.getAcct_id(), t6Param.getAcct_year(), saleform.getFCode());
						delOrderBase(orderBase);
						WorkflowProxy wpoxy = new WorkflowProxy();
						WfInstance wfInstance = wpoxy.getWfInstanceById(orderBase.getWfId());
						wfInstance.setFstatus(4);
						wpoxy.updateWfInstance(wfInstance);
					} catch (Exception e) {
						System.out.println("=================");
						System.out.println(e);
					}
					continue;
				}

				String oForm = saleform.getHtml(otemp);
				String uid = getUserIdByT6Account(saleform.getT6Account());
				OrderBase order = new OrderBase();
				order.setFid(UUID.randomUUID().toString());
				order.setAccId(t6Param.getAcct_id());
				order.setAccYear(t6Param.getAcct_year());
				order.setOrderId(saleform.getFCode());
				order.setT6Account(saleform.getT6Account());
				order.setFormHtml(oForm);
				order.setSendFlag(true);
				order.setEndFlag(false);
				order.setCreateDate(new Date());
				order.setWfCreateDate(new Date());
				// The order type is set inside the success branch, just before saving. The record
				// is only saved on that branch, so every saved sales order still carries its type.
				order.setIsDel(false);
				if (uid != null) {
					String wfid = UUID.randomUUID().toString(); 
					try {
						// The module id passed here selects the sales-order workflow definition
						// that generEngineer parses.
						createT6Flow(wfid, uid, "2222-4d76-45e7-9d20-7f8406b4c1af", oForm, "T6销售订单:" + saleform.getcCode());
						tproxy.updateSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), saleform.getFCode(), true, "TOA流程建立成功");
						order.setWfId(wfid);
						order.setEmployeeId(uid);
						order.setfType(Constants.T6_ORDER_TYPE_SALE);
						tproxy.saveOrderBase(order);
					} catch (Exception e) {
						tproxy.updateSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), saleform.getFCode(), false, "制单人不符合流程设定条件，如制单人在TOA中没有部门等！");
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
				} else {
					tproxy.updateSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), saleform.getFCode(), false, "制单人未在TOA中授权！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 销售报价单
	 * 
	 * @param tproxy
	 * @param t6Param
	 */
	private void doQuSale(TemplateProxy tproxy, T6Param t6Param) {
		try {
			OrderTemplate otemp = tproxy.getQuSaleTemplate(t6Param.getAcct_id(), t6Param.getAcct_year());
			List<SaleForm> vFormList = tproxy.getQuSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), otemp);
			for (SaleForm vform : vFormList) {
				// The quote forms use the SaleForm type but their own template, module id and
				// update calls.
				if (checkOrder(Constants.T6_ORDER_TYPE_QUSALE, t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode())) {
					try {
						OrderBase orderBase = new OrderBase();
						orderBase = getOrderBase(Constants.T6_ORDER_TYPE_QUSALE, t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode());
						delOrderBase(orderBase);
						WorkflowProxy wpoxy = new WorkflowProxy();
						WfInstance wfInstance = wpoxy.getWfInstanceById(orderBase.getWfId());
						wfInstance.setFstatus(4);
						wpoxy.updateWfInstance(wfInstance);
					} catch (Exception e) {
					}
					continue;
				}
				String oForm = vform.getHtml(otemp);
				String uid = getUserIdByT6Account(vform.getT6Account());
				OrderBase order = new OrderBase();
				order.setFid(UUID.randomUUID().toString());
				order.setAccId(t6Param.getAcct_id());
				order.setAccYear(t6Param.getAcct_year());
				order.setOrderId(vform.getFCode());
				order.setT6Account(vform.getT6Account());
				order.setFormHtml(oForm);
				order.setSendFlag(true);
				order.setEndFlag(false);
				order.setCreateDate(new Date());
				order.setWfCreateDate(new Date());
				order.setfType(Constants.T6_ORDER_TYPE_QUSALE);
				order.setIsDel(false);
				if (uid != null) {
					String wfid = UUID.randomUUID().toString();
					try {
						createT6Flow(wfid, uid, "3333-4d76-45e7-9d20-7f8406b4c11f", oForm, "T6销售报价单:" + vform.getcCode());
						tproxy.updateQuSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), true, "TOA流程建立成功");
						order.setWfId(wfid);
						order.setEmployeeId(uid);
						tproxy.saveOrderBase(order);
					} catch (Exception e) {
						tproxy.updateQuSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), false, "制单人不符合流程设定条件，如制单人在TOA中没有部门等！");
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
				} else {
					tproxy.updateQuSaleForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), false, "制单人未在TOA中授权！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 采购请购单
	 * 
	 * @param tproxy
	 * @param t6Param
	 */
	private void doPuVoucher(TemplateProxy tproxy, T6Param t6Param) {
		try {
			OrderTemplate otemp = tproxy.getPuVoucherTemplate(t6Param.getAcct_id(), t6Param.getAcct_year());
			List<VoucherForm> vFormList = tproxy.getPuVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), otemp);
			for (VoucherForm vform : vFormList) {
				// Purchase requests use the VoucherForm type like purchase orders. They are told
				// apart by the order type constant and the Pu-prefixed TemplateProxy calls.
				if (checkOrder(Constants.T6_ORDER_TYPE_PUVOUCHER, t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode())) {
					try {
						OrderBase orderBase = new OrderBase();
						orderBase = getOrderBase(Constants.T6_ORDER_TYPE_PUVOUCHER, t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode());
						delOrderBase(orderBase);
						WorkflowProxy wpoxy = new WorkflowProxy();
						WfInstance wfInstance = wpoxy.getWfInstanceById(orderBase.getWfId());
						wfInstance.setFstatus(4);
						wpoxy.updateWfInstance(wfInstance);
					} catch (Exception e) {
					}
					continue;
				}
				String oForm = vform.getHtml(otemp);
				String uid = getUserIdByT6Account(vform.getT6Account());
				OrderBase order = new OrderBase();
				order.setFid(UUID.randomUUID().toString());
				order.setAccId(t6Param.getAcct_id());
				order.setAccYear(t6Param.getAcct_year());
				order.setOrderId(vform.getFCode());
				order.setT6Account(vform.getT6Account());
				order.setFormHtml(oForm);
				order.setSendFlag(true);
				order.setEndFlag(false);
				order.setCreateDate(new Date());
				order.setWfCreateDate(new Date());
				order.setfType(Constants.T6_ORDER_TYPE_PUVOUCHER);
				order.setIsDel(false);
				if (uid != null) {
					String wfid = UUID.randomUUID().toString();
					try {
						createT6Flow(wfid, uid, "4444-4d76-45e7-9d20-7f8406b4c1af", oForm, "T6采购请购单:" + vform.getcCode());
						tproxy.updatePuVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), true, "TOA流程建立成功");
						order.setWfId(wfid);
						order.setEmployeeId(uid);
						tproxy.saveOrderBase(order);
					} catch (Exception e) {
						tproxy.updatePuVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), false, "制单人不符合流程设定条件，如制单人在TOA中没有部门等！");
						e.printStackTrace(LogUtil.getErrorStream(log));
					}
				} else {
					tproxy.updatePuVoucherForm(t6Param.getAcct_id(), t6Param.getAcct_year(), vform.getFCode(), false, "制单人未在TOA中授权！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Any exception is turned into null, including a lookup that finds no user. The callers treat
	 * null as "maker not authorized", so a database error looks the same as a missing mapping.
	 */
	private String getUserIdByT6Account(String acct) {
		String userid = null;
		Session session = E3HibernateUtil.getSession();
		HrDao hrDao = new HrDao(session);
		try {
			userid = hrDao.getHrUserByT6Id(acct).getUserId();
		} catch (Exception e) {
			userid = null;
		}
		return userid;
	}

	/**
	 * Builds a list of quoted account ids joined by commas. The trailing comma is then cut off, so
	 * "'a','b'," becomes "'a','b'".
	 */
	private String getAllUserIdByT6Account() {
		String userid = null;
		Session session = E3HibernateUtil.getSession();
		HrDao hrDao = new HrDao(session);
		List<HrUserT6> lists = new ArrayList<HrUserT6>();
		for (HrUserT6 userT6 : lists) {
			userid = userid + "'" + userT6.getAcct_userid() + "',";
		}
		if (StringUtils.endsWith(userid, ",")) {
			userid = StringUtils.substring(userid, 0, userid.length() - 1);
		}
		return userid;
	}

	/**
	 * Builds, saves and starts a workflow for one T6 form. Exceptions reach the caller, which then
	 * marks the form as failed. A failed engine check logs an operation and throws.
	 */
	private void createT6Flow(String wfid, String userid, String module, String content, String fname) throws Exception {
		String unitid = "";
		// Only the user's first unit is used as the creating unit. If the user has no units,
		// unitid stays "". If the cache has no such user, the exception reaches the caller, which
		// marks the form failed.
		Iterator<HrUnit> units = HrCache.getInstance().getUser(userid).getUnits().iterator();
		while (units.hasNext()) {
			HrUnit u = units.next();
			unitid = u.getFid();
			break;
		}
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowEngineer wf = new T6Engineer();
		WfModule wm = null;
		WfInstance instance = null;
		wm = proxy.getWfModuleById(module);
		instance = generWfInstanceFrom(wfid, module, userid, fname, content);
		// The engine comes from the module's XML definition, filled with the creator, unit and
		// content. The new instance is then attached to it before the check.
		wf = generEngineer(module, unitid, userid, content);
		wf.getWorkflowInstance().setWfInstance(instance);
		// The check runs before anything is saved, so a rejected definition leaves no workflow
		// rows behind.
		NodeResult result = wf.check(null);
		if (!result.getExecStatus()) {
			OperateLogManager.addOperation("t6", "T6工作流流程错误！", false, 19);
			throw new Exception("T6工作流流程错误！");
		}
		// The workflow is saved before it is started. If saving fails, saveWorkflow removes the
		// instance and rethrows, so start is never reached.
		saveWorkflow(wfid, unitid, "", instance, wf);
		wf.start(null);
		proxy.sendAttention(instance, userid, null);
		try {
			// Search indexing happens after the flow has started. Its failure is only logged, and
			// the flow still counts as created.
			WfInstanceAddition instanceAddition = proxy.getWfInstanceAdditionByWfId(wfid);
			toAddSearch(instance, instanceAddition);
		} catch (Exception e) {
			log.error("流程建立检索失败！");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * Reuses an existing addition row for the workflow id, or creates one with a fresh fid.
	 * Importance is 1, and the attachment flags are false.
	 */
	private void saveWorkflow(String wfid, String unitid, String otherContent, WfInstance instance, WorkflowEngineer wfEngineer) throws Exception {
		int importanceDegree = 1;
		boolean hasAccesory = false;
		WorkflowProxy proxy = new WorkflowProxy();
		WfInstanceAddition instanceAddition = proxy.getWfInstanceAdditionByWfId(wfid);
		if (instanceAddition == null) {
			instanceAddition = new WfInstanceAddition();
			instanceAddition.setFid(UUID.randomUUID().toString());
		}
		instanceAddition.setWfId(wfid);
		instanceAddition.setHasAccesory(hasAccesory);
		instanceAddition.setHasFile(false);
		instanceAddition.setOtherContent(otherContent);
		instanceAddition.setCreaterUnitId(unitid);
		instanceAddition.setImportance(importanceDegree);

		try {
			// 保存数据
			if (wfEngineer != null) {
				wfEngineer.save(null);
			} else {
				proxy.saveWfInstance(instance);
			}
			proxy.saveOrUpdate(instanceAddition);
		} catch (Exception e) {
			// On any save failure, the partly written instance is removed by wfid. The original
			// exception is then rethrown, so createT6Flow fails and the form is marked failed.
			try {
				proxy.removeWfInstance(wfid);
			} catch (Exception ee) {
				ee.printStackTrace(LogUtil.getErrorStream(log));
			}
			throw e;
		}
	}

	/**
	 * 创建搜索信息
	 * 
	 * @param instance
	 * @param addition
	 * @throws Exception
	 */
	private void toAddSearch(WfInstance instance, WfInstanceAddition addition) throws Exception {
		// The indexed text is the workflow content followed by the addition's otherContent.
		// Readers are the creator first, then every owner of the workflow. A user who is also an
		// owner appears twice.
		StringBuffer content = new StringBuffer(instance.getContent()).append(addition.getOtherContent());
		List<String> userIds = new ArrayList<String>();
		userIds.add(instance.getCreaterId());
		WorkflowProxy proxy = new WorkflowProxy();
		List<WfInstanceOwner> wfInstanceOwnerLIST = proxy.getWfInstanceOwnerByWfId(instance.getFid());
		for (WfInstanceOwner wfInstanceOwner : wfInstanceOwnerLIST) {
			userIds.add(wfInstanceOwner.getUserId());
		}
		SearchDocInfo docInfo = new SearchDocInfo("flow", instance.getFid(), false, 1, instance.getFname(), HrCache.getInstance().getUser(instance.getCreaterId()).getFname(), instance.getCreateDate(), content.toString(), userIds);
		docInfo.addField("issueunit", HrCache.getInstance().getUnit(addition.getCreaterUnitId()).getFname());
		// saveWorkflow stores hasAccesory as false, so workflows from this class never attach
		// files to the search entry.
		if (addition.getHasAccesory()) {
			docInfo.addAccessory(instance.getFid());
		}
		docInfo.submit();
	}

	/**
	 * The new instance starts with status 0 and an empty formId. Its creation time is taken when
	 * this method is called.
	 */
	private WfInstance generWfInstanceFrom(String wfid, String module, String userid, String fname, String content) {
		WfInstance wi = new WfInstance();
		wi.setFid(wfid);
		wi.setContent(content);
		wi.setCreateDate(new Date());
		wi.setCreaterId(userid);
		wi.setFname(fname);
		wi.setFstatus(0);
		wi.setModuleId(module);
		wi.setFormId("");
		return wi;
	}

	/**
	 * Reads the module's stored XML with dom4j; malformed XML makes parseText throw, which fails
	 * createT6Flow. The module must be parsed into the instance before generate runs with the
	 * creator, unit and content values.
	 */
	private WorkflowEngineer generEngineer(String module, String createUnitId, String userid, String content) throws Exception {
		WorkflowProxy proxy = new WorkflowProxy();
		WfModule WfMm = proxy.getWfModuleById(module);
		WorkflowModule wm = new WorkflowModule();
		Document wfXML = DocumentHelper.parseText(WfMm.getWfXml());
		wm.parseXml(wfXML);
		WorkflowEngineer wf = new T6Engineer();
		NodeParam np = new WorkNodeParam();
		np.setValue("createrId", userid);
		np.setValue("createrUnitId", createUnitId);
		np.setValue("content", content);
		wf.parseModultToInstance(wm);
		wf.generate(np);
		return wf;
	}

	/**
	 * Each of these three lookups opens a session and closes it in finally, even when the DAO
	 * throws. Any OrderBase returned is therefore detached. delOrderBase writes it back through a
	 * new session.
	 */
	private boolean checkOrder(int orderType, String accId, String accYear, String orderid) {
		try {
			Session session = E3HibernateUtil.getSession();
			T6FlowDao t6dao = new T6FlowDao(session);
			return t6dao.checkOrder(orderType, accId, accYear, orderid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	private OrderBase getOrder4WfId(String wfid) {
		OrderBase orderBase = new OrderBase();
		try {
			Session session = E3HibernateUtil.getSession();
			T6FlowDao t6dao = new T6FlowDao(session);
			orderBase = t6dao.getOrder4WfId(wfid);
			return orderBase;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	private OrderBase getOrderBase(int orderType, String accId, String accYear, String orderid) {
		OrderBase orderBase = new OrderBase();
		try {
			Session session = E3HibernateUtil.getSession();
			T6FlowDao t6dao = new T6FlowDao(session);
			orderBase = t6dao.getOrderBase(orderType, accId, accYear, orderid);
			return orderBase;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据流程ID更新T6单据
	 * 
	 * @param wf
	 */
	public void updateT6Order(WfInstance wf) {
		// Orders without an OrderBase for this workflow id are left alone, so workflows not
		// created here pass through unchanged.
		OrderBase orderBase = getOrder4WfId(wf.getFid());
		if (orderBase == null) {
			return;
		}
		// A soft-deleted order means the form was retired locally. The workflow is voided instead
		// of reporting a result, and an update failure is only printed.
		if (orderBase.getIsDel()) { // 本地已被删除，流程状态改为作废
			WorkflowProxy proxy = new WorkflowProxy();
			wf.setFstatus(4);
			try {
				proxy.updateWfInstance(wf);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		TemplateProxy tProxy = new TemplateProxy();
		// The answer text is built before the status test, even for statuses that lead to no
		// update.
		String strAnswers = getWfInstanceOwnerByWfId(wf.getFid());
		// Statuses 4 and 6 report rejection and soft-delete the OrderBase. Status 5 reports
		// approval and keeps it. Any other status changes nothing.
		if (wf.getFstatus() == 4) { // 流程作废，T6更新拒绝
			tProxy.updateAuditOrderForm(orderBase, false, strAnswers);
			delOrderBase(orderBase);
		} else if (wf.getFstatus() == 5) { // T6更新同意
			tProxy.updateAuditOrderForm(orderBase, true, strAnswers);
		} else if (wf.getFstatus() == 6) { // T6更新拒绝
			tProxy.updateAuditOrderForm(orderBase, false, strAnswers);
			delOrderBase(orderBase);
		}
	}

	/**
	 * 删除OrderBase对象
	 * 
	 * @param orderBase
	 */
	private void delOrderBase(OrderBase orderBase) {

		try {
			Session session = E3HibernateUtil.getSession();
			T6FlowDao t6dao = new T6FlowDao(session);
			// The flag is set on the object before the update. If the update fails and is rolled
			// back, the caller's object still reads as deleted.
			orderBase.setIsDel(true);
			t6dao.updateObject(orderBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			e.printStackTrace();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据wfid获取用户的姓名和意见
	 * 
	 * @param wfid
	 * @return
	 */
	private String getWfInstanceOwnerByWfId(String wfid) {
		WorkflowProxy wfProxy = new WorkflowProxy();
		List<WfInstanceOwner> wfoList = new ArrayList<WfInstanceOwner>();
		StringBuffer sbAnswers = new StringBuffer("");
		try {
			// If the owners cannot be loaded, the list stays empty and the method returns "".
			wfoList = wfProxy.getWfInstanceOwnerByWfId(wfid, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (WfInstanceOwner wfo : wfoList) {
			if (wfo.getIsfinished()) {
				// Only finished owners are listed. Each adds the user's name, the formatted answer
				// date and the answer brief, with null parts left out, and ends with ";".
				sbAnswers.append(HrCache.getInstance().getUser(wfo.getUserId()).getFname()).append((CommonUtils.format(wfo.getAnswerDate(), Constants.simpleDateFormate[0]) == null ? "" : CommonUtils.format(wfo.getAnswerDate(), Constants.simpleDateFormate[0]))).append((wfo.getAnswerBrief() == null ? "" : wfo.getAnswerBrief())).append(";");
			}
		}
		String strAnswers = sbAnswers.toString();
		// The result is cut to at most 60 characters. Entries of 25 and 40 characters make 65, so
		// the second entry loses its last 5 characters. StringUtils.substring leaves shorter
		// strings as they are.
		strAnswers = StringUtils.substring(strAnswers, 0, 60);
		return strAnswers;
	}
}
