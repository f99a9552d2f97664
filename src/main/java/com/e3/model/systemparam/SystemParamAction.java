/*
 * Runs the administration actions for lookup values (task, plan and certificate types, form
 * catalogs, workflow types and fifteen customer lists) as a Struts DispatchAction, with one public
 * method per action. Most actions branch on the tableName parameter and hand the work to a proxy
 * built for that call. Every customer list is stored as CustomerTypeListInfo rows, told apart by a
 * table-name and field-type pair. getParamTree sends the tree whose leaf tablename values and
 * module ids are the keys that showParamList accepts. showParamList alone forwards to a view; the
 * other actions write to the response and return null. No state is kept apart from a static
 * logger.
 */
package com.e3.model.systemparam;

import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.cert.CertProxy;
import com.e3.model.cert.CertTypeProxy;
import com.e3.model.customers.CustomerProxy;
import com.e3.model.plan.PlanProxy;
import com.e3.model.plan.PlanTypeProxy;
import com.e3.model.systemplate.SysTemplateAction;
import com.e3.model.task.TaskProxy;
import com.e3.model.workflow.FlowFormProxy;
import com.e3.model.workflow.FlowSetProxy;
import com.e3.orm.e3.CertType;
import com.e3.orm.e3.CustomerTypeListInfo;
import com.e3.orm.e3.FormCatalog;
import com.e3.orm.e3.PlanType;
import com.e3.orm.e3.TaskType;
import com.e3.orm.e3.WfType;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
import java.util.List;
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
 * Keeps no fields apart from the static logger. Each handler reads its inputs from the request and
 * builds its proxies locally, so nothing carries over between calls or between concurrent requests
 * that share the action instance.
 */
public class SystemParamAction extends DispatchAction {
   
    /**
     * Shared by every handler. Stack traces reach it through LogUtil.getErrorStream, so failures
     * caught below show up in the log instead of being rethrown.
     */
    private static final Log log = LogFactory.getLog(SysTemplateAction.class);
    
    /**
     * Writes a fixed navigation tree as a flat node list and returns null, so Struts performs no
     * forward. Nothing is read from the request.
     */
    public ActionForward getParamTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
        	// Each node links to its parent through pId. Node 1 is the root (pId 0, shown open),
        	// and nodes 10, 11, 15 and 16 are the modules. Each leaf's id is its module id
        	// followed by a suffix, for example 1610 under 16. Every leaf's tablename equals a
        	// tableName branch in showParamList, and the module ids are the treeId values that its
        	// final branch lists. A new leaf therefore needs a matching branch there, and in the
        	// save, update, delete and check actions if it is to be editable.
        	String paramString="[{\"id\":1, \"pId\":0, \"name\":\"系统参数\", \"open\":true},{\"id\":10, \"pId\":1,\"name\":\"流程模块\"},{\"id\":101,\"pId\":10, \"name\":\"表单类型\",tablename:\"FormCatalog\"},{\"id\":102,\"pId\":10, \"name\":\"流程类型\",tablename:\"WfType\"},{\"id\":11, \"pId\":1,\"name\":\"工作模块\"},{\"id\":111,\"pId\":11, \"name\":\"任务类型\",tablename:\"TaskType\"},{\"id\":112, \"pId\":11, \"name\":\"计划类型\",tablename:\"PlanType\"},{\"id\":15, \"pId\":1, \"name\":\"档案模块\"},{\"id\":151, \"pId\":15, \"name\":\"证照类型\",tablename:\"CertType\"},{\"id\":16, \"pId\":1, \"name\":\"客户模块\"},{\"id\":161, \"pId\":16, \"name\":\"客户类型\",tablename:\"CustomerType\"},{\"id\":162, \"pId\":16, \"name\":\"所属行业\",tablename:\"CustomerIndustry\"},{\"id\":164, \"pId\":16, \"name\":\"企业性质\",tablename:\"CustomerProperty\"},{\"id\":165, \"pId\":16, \"name\":\"客户阶段\",tablename:\"CustomerPhase\"},{\"id\":166, \"pId\":16, \"name\":\"客户来源\",tablename:\"CustomerSource\"},{\"id\":167, \"pId\":16, \"name\":\"重要程度\",tablename:\"LinkManImportance\"},{\"id\":168, \"pId\":16, \"name\":\"学历\",tablename:\"LinkManEducation\"},{\"id\":169, \"pId\":16, \"name\":\"联系人状态\",tablename:\"LinkManState\"},{\"id\":1610, \"pId\":16, \"name\":\"商机状态\",tablename:\"OpportunityState\"},{\"id\":1611, \"pId\":16, \"name\":\"商机阶段\",tablename:\"OpportunityStage\"},{\"id\":1613, \"pId\":16, \"name\":\"商机来源\",tablename:\"OpportunitySource\"},{\"id\":1614, \"pId\":16, \"name\":\"拜访方式\",tablename:\"VisitType\"}]";
           
        	ResponseUtil.write(response, paramString);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        return null;
    }  
    
    
    /**
     * Fills request attributes for a list page and returns the forward named by the branch taken.
     * paramList holds the rows for the current page, paramCount holds the total, and a
     * PaginationInfo is built from the request, the total and the page. A known tableName lists
     * one kind of row. Any other value, including none, lists the lookup kinds of the module
     * chosen by treeId.
     */
    public ActionForward showParamList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String returnUrl = "error";
        // page is 1-based and optional. Without it the list starts at row 0.
        String page = request.getParameter("page");
        int startRow = 0;
        if (StringUtils.isNotBlank(page)) {
            // Pages hold 20 rows: page 3 gives (3 - 1) * 20 = 40 as the first row, and page 0
            // gives -20. This parse sits outside the try, so a non-numeric page throws
            // NumberFormatException out of the action instead of forwarding to error.
            startRow = (Integer.parseInt(page) - 1) * 20;
        }
        try {
            // Names are compared case-insensitively. StringUtils.equalsIgnoreCase returns false
            // for null, so a missing tableName falls through to the final branch.
            String tableName = request.getParameter("tableName");
            if(StringUtils.equalsIgnoreCase(tableName, "TaskType")){
                TaskProxy taskProxy=new TaskProxy();
                // The full list is fetched only for its size, which drives paramCount and the
                // pagination. The second call returns only the rows from startRow onward, for
                // display.
                List<TaskType> resultList=taskProxy.getTaskTypeList();
                List<TaskType> tasktypeList=taskProxy.getTaskTypeListForPage(startRow);
                // The instance is not kept. Whatever it contributes reaches the view through the
                // request it is given, so it must be built before the forward.
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", tasktypeList);
                // paramCount holds the full total, not the length of paramList.
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showtasktypelist";
            }else if(StringUtils.equalsIgnoreCase(tableName, "PlanType")){
                PlanTypeProxy planProxy=new PlanTypeProxy();
                // Both plan-type calls pass 0 as their first argument. The full list gives the
                // total and the paged call gives the visible rows.
                List<PlanType> resultList=planProxy.getPlanTypeList(0);
                List<PlanType> plantypeList=planProxy.getPlanTypeListForPage(0,startRow);
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", plantypeList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showplantypelist";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CertType")){
                CertTypeProxy certProxy=new CertTypeProxy();
                List<CertType> resultList=certProxy.getCertTypeList();
                List<CertType> certtypeList=certProxy.getCertTypeListForPage(startRow);
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", certtypeList);
                request.setAttribute("paramCount", resultList.size());
                // Certificate types use the generic showsystemparamlist view rather than a view of
                // their own.
                returnUrl = "showsystemparamlist";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerType")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getCustomerTypeList();
                // The paged query is generic and selects rows by the table-name and field-type
                // pair, here customer and type, while the total comes from a dedicated getter.
                // Each customer branch below follows this pattern, and its pair matches the one
                // saveParam writes for the same tableName.
                List<CustomerTypeListInfo> customerTypeListInfos = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "type");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerTypeListInfos);
                request.setAttribute("paramCount", resultList.size());
                // All fifteen customer-list branches share the showcustomerparamtypes view. The
                // kind is identified only by the rows and counts placed in the request.
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerIndustry")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getIndustryList();
                List<CustomerTypeListInfo> customerIndustryList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "industry");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerIndustryList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerBusiness")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getBusinessList();
                List<CustomerTypeListInfo> customerBusinessList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "business");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerBusinessList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerProperty")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getPropertyList();
                List<CustomerTypeListInfo> customerPropertyList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "property");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerPropertyList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerPhase")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getCustomerPhaseList();
                List<CustomerTypeListInfo> customerPhaseList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "phase");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerPhaseList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerSource")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getCustomerSourceList();
                List<CustomerTypeListInfo> customerSourceList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "source");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerSourceList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerRelation")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getCustomerRelationList();
                List<CustomerTypeListInfo> customerRelationList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer", "relation");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", customerRelationList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManEducation")){
                // Contact-person lists use the customer_linkman table name, with education,
                // importance or state as the field type.
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getLinkManEducationList();
                List<CustomerTypeListInfo> linkManEducationList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_linkman", "education");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", linkManEducationList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManImportance")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getLinkManImportanceList();
                List<CustomerTypeListInfo> linkManImportanceList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_linkman", "importance");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", linkManImportanceList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManState")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getLinkManStateList();
                List<CustomerTypeListInfo> linkManStateList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_linkman", "state");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", linkManStateList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityState")){
                // Opportunity lists use the customer_opportunity table name, with state, stage,
                // type or source as the field type.
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getOpportunityStateList();
                List<CustomerTypeListInfo> opportunityStateList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_opportunity", "state");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", opportunityStateList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityStage")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getOpportunityStageList();
                List<CustomerTypeListInfo> opportunityStageList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_opportunity", "stage");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", opportunityStageList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityType")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getOpportunityTypeList();
                List<CustomerTypeListInfo> opportunityTypeList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_opportunity", "type");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", opportunityTypeList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunitySource")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getOpportunitySourceList();
                List<CustomerTypeListInfo> opportunitySourceList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_opportunity", "source");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", opportunitySourceList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "VisitType")){
                // Visit types are the only customer list stored under customer_visit.
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> resultList = customerTypeListInfoProxy.getVisitTypeList();
                List<CustomerTypeListInfo> visitTypeList = customerTypeListInfoProxy.getCustomerTypeListForPage(startRow, "customer_visit", "type");
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", visitTypeList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showcustomerparamtypes";
            }else if(StringUtils.equalsIgnoreCase(tableName, "WfType")){
                // Workflow types come from FlowSetProxy. getPAWftype supplies the total,
                // getPAWftypeForPage supplies the visible rows, and the showwftypelist view
                // displays them.
                FlowSetProxy fsProxy=new FlowSetProxy();
                List<WfType> resultList=fsProxy.getPAWftype();
                List<WfType> wftypeList=fsProxy.getPAWftypeForPage(startRow);
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", wftypeList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showwftypelist";
            }else if(StringUtils.equalsIgnoreCase(tableName, "FormCatalog")){
                // Form catalogs are listed through FlowFormProxy, in the same total-plus-page
                // pattern, and shown by showformcataloglist.
                FlowFormProxy formProxy=new FlowFormProxy();
                List<FormCatalog> resultList=formProxy.getFormCatalogList();
                List<FormCatalog> formList=formProxy.getFormCatalogListForPage(startRow);
                new PaginationInfo(request, resultList.size(), page);
                request.setAttribute("paramList", formList);
                request.setAttribute("paramCount", resultList.size());
                returnUrl = "showformcataloglist";
            }else{
        		// treeId is the id of a module node from getParamTree. A missing value becomes an
        		// empty string, which matches no block below and produces an empty list with a
        		// count of 0.
        		String treeId = request.getParameter("treeId");
        		if(treeId==null){
        			treeId = "";
        		}
        		List<Bean> beans = new ArrayList<Bean>();
        		int count = 0;
        		// Each row built here has functionName, tableName and typeName. Its tableName
        		// carries a key that the branches above accept, so the two must stay in step.
        		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"functionName","tableName","typeName"});
    			// Module 10 yields two rows, for FormCatalog and WfType.
    			if(StringUtils.isNotBlank(treeId)&&"10".equals(treeId)){
    				Bean bean1 = beanWrapper.getBean("ftt");
    				bean1.setString("functionName", "流程模块");
    				bean1.setString("typeName", "表单类型");
    				bean1.setString("tableName", "FormCatalog");
    				Bean bean2 = beanWrapper.getBean("ftt");
    				bean2.setString("functionName", "流程模块");
    				bean2.setString("typeName", "流程类型");
    				bean2.setString("tableName", "WfType");
    				beans.add(bean1);
    				beans.add(bean2);
    				count=2;
    			} 
    			// Module 11 yields the TaskType and PlanType rows.
    			if(StringUtils.isNotBlank(treeId)&&"11".equals(treeId)){
    				Bean bean1 = beanWrapper.getBean("ftt");
    				bean1.setString("functionName", "工作模块");
    				bean1.setString("typeName", "任务类型");
    				bean1.setString("tableName", "TaskType");
    				Bean bean2 = beanWrapper.getBean("ftt");
    				bean2.setString("functionName", "工作模块");
    				bean2.setString("typeName", "计划类型");
    				bean2.setString("tableName", "PlanType");
    				beans.add(bean1);
    				beans.add(bean2);
    				count=2;
    			}
    			// Module 15 yields a single CertType row.
    			if(StringUtils.isNotBlank(treeId)&&"15".equals(treeId)){
    				Bean bean1 = beanWrapper.getBean("ftt");
    				bean1.setString("functionName", "档案模块");
    				bean1.setString("typeName", "证照类型");
    				bean1.setString("tableName", "CertType");
    				beans.add(bean1);
    				count=1;
    			}
    			// Module 16 yields one row per customer list, fifteen in all, in the order shown.
    			// This includes CustomerBusiness, CustomerRelation and OpportunityType, which have
    			// no leaf of their own in the tree.
    			if(StringUtils.isNotBlank(treeId)&&"16".equals(treeId)){
    				Bean bean1 = beanWrapper.getBean("ftt");
    				bean1.setString("functionName", "客户模块");
    				bean1.setString("typeName", "客户类型");
    				bean1.setString("tableName", "CustomerType");
    				beans.add(bean1);
    				Bean bean2 = beanWrapper.getBean("ftt");
    				bean2.setString("functionName", "客户模块");
    				bean2.setString("typeName", "所属行业");
    				bean2.setString("tableName", "CustomerIndustry");
    				beans.add(bean2);
    				Bean bean3 = beanWrapper.getBean("ftt");
    				bean3.setString("functionName", "客户模块");
    				bean3.setString("typeName", "主营业务");
    				bean3.setString("tableName", "CustomerBusiness");
    				beans.add(bean3);
    				Bean bean4 = beanWrapper.getBean("ftt");
    				bean4.setString("functionName", "客户模块");
    				bean4.setString("typeName", "企业性质");
    				bean4.setString("tableName", "CustomerProperty");
    				beans.add(bean4);
    				Bean bean5 = beanWrapper.getBean("ftt");
    				bean5.setString("functionName", "客户模块");
    				bean5.setString("typeName", "客户阶段");
    				bean5.setString("tableName", "CustomerPhase");
    				beans.add(bean5);
    				Bean bean6 = beanWrapper.getBean("ftt");
    				bean6.setString("functionName", "客户模块");
    				bean6.setString("typeName", "客户来源");
    				bean6.setString("tableName", "CustomerSource");
    				beans.add(bean6);
    				Bean bean7 = beanWrapper.getBean("ftt");
    				bean7.setString("functionName", "客户模块");
       				bean7.setString("typeName", "客户关系");
       				bean7.setString("tableName", "CustomerRelation");
    				beans.add(bean7);
    				Bean bean8 = beanWrapper.getBean("ftt");
    				bean8.setString("functionName", "客户模块");
    				bean8.setString("typeName", "学历");
    				bean8.setString("tableName", "LinkManEducation");
    				beans.add(bean8);
    				Bean bean9 = beanWrapper.getBean("ftt");
    				bean9.setString("functionName", "客户模块");
    				bean9.setString("typeName", "客户状态");
    				bean9.setString("tableName", "LinkManState");
    				beans.add(bean9);
    				Bean bean10 = beanWrapper.getBean("ftt");
    				bean10.setString("functionName", "客户模块");
    				bean10.setString("typeName", "商机状态");
    				bean10.setString("tableName", "OpportunityState");
    				beans.add(bean10);
    				Bean bean11 = beanWrapper.getBean("ftt");
    				bean11.setString("functionName", "客户模块");
    				bean11.setString("typeName", "商机阶段");
    				bean11.setString("tableName", "OpportunityStage");
    				beans.add(bean11);
    				Bean bean12 = beanWrapper.getBean("ftt");
    				bean12.setString("functionName", "客户模块");
    				bean12.setString("typeName", "跟踪类型");
    				bean12.setString("tableName", "OpportunityType");
    				beans.add(bean12);
    				Bean bean13 = beanWrapper.getBean("ftt");
    				bean13.setString("functionName", "客户模块");
    				bean13.setString("typeName", "商机来源");
    				bean13.setString("tableName", "OpportunitySource");
    				beans.add(bean13);
    				Bean bean14 = beanWrapper.getBean("ftt");
    				bean14.setString("functionName", "客户模块");
    				bean14.setString("typeName", "拜访类型");
    				bean14.setString("tableName", "VisitType");
    				beans.add(bean14);
    				Bean bean15 = beanWrapper.getBean("ftt");
    				bean15.setString("functionName", "客户模块");
       				bean15.setString("typeName", "重要程度");
       				bean15.setString("tableName", "LinkManImportance");
    				beans.add(bean15);
    				// count is set by hand and must equal the number of beans added above: fifteen
    				// here, two for modules 10 and 11, one for module 15, and zero for any other
    				// treeId.
    				count=15;
    			}
    			// A module's rows are paginated as a single page, so PaginationInfo gets page "1"
    			// with the module's row count.
    			new PaginationInfo(request, count, "1");
        		// The module id is stored alongside the rows and count, including the empty string
        		// when none was sent.
        		request.setAttribute("treeId", treeId);
        		request.setAttribute("paramList", beans);
        		request.setAttribute("paramCount", count);
                returnUrl = "showtypelist";
            }
        } catch (Exception e) {
            // Each branch assigns returnUrl as its last step. Any exception therefore leaves it at
            // "error", and the request is forwarded to that mapping after the trace is logged.
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        // findForward looks the name up in this action's mapping, so every value returnUrl can
        // take must be configured there.
        return mapping.findForward(returnUrl);
    }  
    
    
    /**
     * Creates one row of the kind named by tableName from the tname and smemo parameters, writes a
     * success or failure marker, and records the attempt in the operation log. The new row gets a
     * random UUID as its fid. Where its type has default and deleted flags, both are set to false.
     */
    public ActionForward saveParam(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Any of these can be null when the parameter is absent. They are stored and logged as
        // given, with no trimming or validation here.
        String tableName = request.getParameter("tableName");
        String tname=request.getParameter("tname");
        String smemo=request.getParameter("smemo");
        try {
            if(StringUtils.equalsIgnoreCase(tableName, "TaskType")){
                TaskType tasktype=new TaskType();
                tasktype.setSmemo(smemo);
                tasktype.setTname(tname);
                tasktype.setIsDefault(false);
                tasktype.setIsDel(false);
                TaskProxy taskProxy=new TaskProxy();
                
                tasktype.setFid(UUID.randomUUID().toString());
              //任务类型排序号加1
                int ordernum=0;
                // Task types are appended at the end of the ordering: if the current maximum is 7,
                // the new row gets 8.
                ordernum=taskProxy.getMaxOrderNub()+1;    
                tasktype.setOrderNub(ordernum);
                
                taskProxy.saveTaskType(tasktype);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "PlanType")){
                PlanType plantype=new PlanType();
                plantype.setSmemo(smemo);
                plantype.setTname(tname);
                plantype.setIsDefault(false);
                plantype.setIsDel(false);
                PlanTypeProxy planProxy=new PlanTypeProxy();
                //计划类型排序号加1
                int ordernum=0;
                // Same end-of-list rule as task types, but the increment is applied when setting:
                // a maximum of 3 gives 4.
                ordernum=planProxy.getMaxOrderNub();    
                plantype.setOrderNub(ordernum+1);
                
                plantype.setFid(UUID.randomUUID().toString());
                planProxy.addPlanType(plantype);
                
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CertType")){
                CertType certtype=new CertType();
                certtype.setSmemo(smemo);
                certtype.setTname(tname);
                certtype.setIsDefault(false);
                certtype.setIsDel(false);
                CertTypeProxy certProxy=new CertTypeProxy();
                // Certificate types get no order number here, only the id, name, memo and flags.
                certtype.setFid(UUID.randomUUID().toString());
                certProxy.addCertType(certtype);
                
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "FormCatalog")){
            	// Form catalogs store tname as fname and ignore smemo. fstatus is parsed only when
            	// non-blank. A non-numeric value raises NumberFormatException, which the catch
            	// below logs as a failed creation.
            	String fstatus = request.getParameter("fstatus");
                FormCatalog formcatalog=new FormCatalog();
                formcatalog.setFid(UUID.randomUUID().toString());
                formcatalog.setFname(tname);
                formcatalog.setIsdel(false);
                if(StringUtils.isNotBlank(fstatus)){
                	formcatalog.setFstatus(Integer.parseInt(fstatus));
                }
                FlowFormProxy formProxy=new FlowFormProxy();
                formProxy.addFormCatalog(formcatalog);
                
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerType")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                // All customer lists share one entity. The table-name and field-type pair
                // (customer and type here) decides which list the row joins. It matches the pair
                // that showParamList pages through for the same tableName.
                customerParam.setTableName("customer");
                customerParam.setFieldType("type");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                // The order number is one past the largest within this pair only, so each list
                // numbers itself independently. If customer/type rows reach 5, the next one gets
                // 6, whatever the other lists hold.
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "type") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                // The entity is fully populated before this call, so the row is stored with its
                // pair, name, memo, flag and order in one insert.
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerIndustry")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer");
                customerParam.setFieldType("industry");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "industry") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerBusiness")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer");
                customerParam.setFieldType("business");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "business") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerProperty")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer");
                customerParam.setFieldType("property");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "property") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerPhase")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer");
                customerParam.setFieldType("phase");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "phase") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerSource")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer");
                customerParam.setFieldType("source");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "source") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerRelation")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer");
                customerParam.setFieldType("relation");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer", "relation") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManEducation")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                // Contact-person lists are stored under the customer_linkman table name. Each has
                // its own field type and its own order sequence.
                customerParam.setTableName("customer_linkman");
                customerParam.setFieldType("education");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_linkman", "education") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManImportance")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer_linkman");
                customerParam.setFieldType("importance");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_linkman", "importance") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManState")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer_linkman");
                customerParam.setFieldType("state");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_linkman", "state") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityState")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                // Opportunity lists are stored under customer_opportunity. State, stage, type and
                // source each keep a separate ordering.
                customerParam.setTableName("customer_opportunity");
                customerParam.setFieldType("state");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_opportunity", "state") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityStage")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer_opportunity");
                customerParam.setFieldType("stage");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_opportunity", "stage") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityType")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer_opportunity");
                customerParam.setFieldType("type");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_opportunity", "type") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunitySource")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                customerParam.setTableName("customer_opportunity");
                customerParam.setFieldType("source");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_opportunity", "source") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "VisitType")){
                CustomerTypeListInfo customerParam=new CustomerTypeListInfo();
                customerParam.setFid(UUID.randomUUID().toString());
                // Visit types are stored under customer_visit, with field type type.
                customerParam.setTableName("customer_visit");
                customerParam.setFieldType("type");
                customerParam.setIsDel(false);
                customerParam.setFname(tname);
                customerParam.setMemo(smemo);
                
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                int indexOrder = 0;
                indexOrder = customerParamProxy.getMaxOrderNub("customer_visit", "type") + 1;
                customerParam.setIndexOrder(indexOrder);
                
                customerParamProxy.addCustomerTypeListInfo(customerParam);
                ResponseUtil.writeSuccess(response);
            }else{
            	// WfType and unknown names end up here. Nothing is created and a failure marker is
            	// written, but execution continues to the log call below.
            	ResponseUtil.writeFailed(response);
            }
            // Runs after every branch, including the failure branch above. Because no exception
            // occurred, it records the attempt with the success flag set.
            OperateLogManager.addOperation(request, "创建新的系统参数:表名:" + tableName + " 参数名：" + tname + " 参数说明：" + smemo, true, 12);
        } catch (Exception e) {
            // An exception from any proxy call or parse ends up here. The attempt is logged as
            // failed, the trace goes to the logger, and a failure marker is written.
            OperateLogManager.addOperation(request, "创建新的系统参数:表名:" + tableName + " 参数名：" + tname + " 参数说明：" + smemo, false, 12);
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }
    
    
    /**
     * Writes the full list of one customer kind as JSON by delegating to the matching get method,
     * whose output becomes this action's response.
     */
    public ActionForward sortCustomerParamType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Unlike the other actions, this one dereferences tableName directly, so a request without
        // it throws NullPointerException out of the action.
        String tableName=request.getParameter("tableName");
        if(tableName.equalsIgnoreCase("CustomerType")){
            getCustomerType(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("CustomerIndustry")){
            getCustomerIndustry(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("CustomerBusiness")){
            getCustomerBusiness(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("CustomerProperty")){
            getCustomerProperty(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("CustomerPhase")){
            getCustomerPhase(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("CustomerSource")){
            getCustomerSource(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("CustomerRelation")){
            getCustomerRelation(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("LinkManEducation")){
            getLinkManEducation(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("LinkManImportance")){
            // LinkManImportance has no get method of its own, so its list is serialised inline in
            // the same shape: one TableValue named customerParamTypeListInfos inside a JsonResult.
            try{
                CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
                List<CustomerTypeListInfo> customerParamTypeListInfos=customerTypeListInfoProxy.getLinkManImportanceList();
                TableValue table = new TableValue();
                table.setDatasetName("customerParamTypeListInfos");
                table.setTableDatas(customerParamTypeListInfos);
                JsonResult jr = new JsonResult();
                jr.addTableValue(table);
                ResponseUtil.write(response, jr.toJsonString()); 
            }catch(Exception e){
                e.printStackTrace(LogUtil.getErrorStream(log));
                ResponseUtil.writeFailed(response);
            }
        }else if(tableName.equalsIgnoreCase("LinkManState")){
            getLinkManState(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("OpportunityState")){
            getOpportunityState(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("OpportunityStage")){
            getOpportunityStage(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("OpportunityType")){
            getOpportunityType(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("OpportunitySource")){
            getOpportunitySource(mapping, form, request, response);
        }else if(tableName.equalsIgnoreCase("VisitType")){
            getVisitType(mapping, form, request, response);
        }
        return null;
    }
    
    
    /**
     * Renames one existing row of the kind named by tableName, found by fid, replacing its name
     * and memo. It then writes a success or failure marker and logs the attempt. For customer
     * lists it also passes the old and new names to CustomerProxy.updateType.
     */
    public ActionForward updateParam(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String fid=request.getParameter("fid");
        String tableName = request.getParameter("tableName");
        String tname=request.getParameter("tname");
        String smemo=request.getParameter("smemo");
        // Holds the fifteen customer kinds handled by one shared branch below. List.contains
        // compares exactly, so case variants accepted by the equalsIgnoreCase checks do not match
        // here and end in the failure branch.
        ArrayList<String> customerParamTableNames = new ArrayList<String>();
        customerParamTableNames.add("CustomerType");
        customerParamTableNames.add("CustomerIndustry");
        customerParamTableNames.add("CustomerBusiness");
        customerParamTableNames.add("CustomerProperty");
        customerParamTableNames.add("CustomerPhase");
        customerParamTableNames.add("CustomerSource");
        customerParamTableNames.add("CustomerRelation");
        customerParamTableNames.add("LinkManEducation");
        customerParamTableNames.add("LinkManImportance");
        customerParamTableNames.add("LinkManState");
        customerParamTableNames.add("OpportunityState");
        customerParamTableNames.add("OpportunityStage");
        customerParamTableNames.add("OpportunityType");
        customerParamTableNames.add("OpportunitySource");
        customerParamTableNames.add("VisitType");
        try {
            if(StringUtils.equalsIgnoreCase(tableName, "TaskType")){
                TaskProxy taskProxy=new TaskProxy();
                // The row is loaded, changed in memory and saved whole, so its other fields, such
                // as flags and order number, keep their stored values.
                TaskType tasktype=taskProxy.getTaskType(fid);
                tasktype.setSmemo(smemo);
                tasktype.setTname(tname);
                taskProxy.updateTaskType(tasktype);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "PlanType")){
                PlanTypeProxy planProxy=new PlanTypeProxy();
                // Plan types are loaded through PlanTypeProxy.getTaskType and saved with
                // updatePlanType.
                PlanType plantype=planProxy.getTaskType(fid);
                plantype.setSmemo(smemo);
                plantype.setTname(tname);
                planProxy.updatePlanType(plantype);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CertType")){
                CertTypeProxy certProxy=new CertTypeProxy();
                CertType certtype=certProxy.getCertType(fid);
                certtype.setSmemo(smemo);
                certtype.setTname(tname);
                certProxy.updateCertType(certtype);
                ResponseUtil.writeSuccess(response);
            }else if(StringUtils.equalsIgnoreCase(tableName, "FormCatalog")){
            	// Form catalogs take tname as their new fname. fstatus replaces the stored status
            	// only when non-blank; otherwise the old status stays.
            	String fstatus = request.getParameter("fstatus");
                FlowFormProxy formProxy=new FlowFormProxy();
                FormCatalog formcatalog=formProxy.getFormCatalogById(fid);
                formcatalog.setFname(tname);
                if(StringUtils.isNotBlank(fstatus)){
                	formcatalog.setFstatus(Integer.parseInt(fstatus));
                }
                formProxy.updateFormCatalog(formcatalog);
                ResponseUtil.writeSuccess(response);
            }else if(customerParamTableNames.contains(tableName)){
                CustomerTypeListInfoProxy customerParamProxy = new CustomerTypeListInfoProxy();
                // The old name must be read before updateCustomerTypeListInfo overwrites it.
                // updateType then receives the kind, the new name and the old name, in that order.
                String oname = customerParamProxy.getCustomerTypeListInfoByFid(fid).getFname();
                customerParamProxy.updateCustomerTypeListInfo(fid, tname, smemo);
                CustomerProxy customerproxy = new CustomerProxy();
                customerproxy.updateType(tableName, tname, oname);
                ResponseUtil.writeSuccess(response);
            }else{
            	ResponseUtil.writeFailed(response);
            }
            // Logged after whichever branch ran, with the success flag set because no exception
            // occurred.
            OperateLogManager.addOperation(request, "更新系统参数:表名:" + tableName + " 参数名：" + tname + " 参数说明：" + smemo, true, 12);
        } catch (Exception e) {
            OperateLogManager.addOperation(request, "更新系统参数:表名:" + tableName + " 参数名：" + tname + " 参数说明：" + smemo, false, 12);
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }  
  

    
    /**
     * Deletes one row by fid for the kind named by tableName, and logs the attempt. Task, plan and
     * certificate types are refused while other records still count against them. Form catalogs
     * and workflow types report the outcome as the text 1 or 2. Customer lists use the success and
     * failure markers.
     */
    public ActionForward deleteParam(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String fid=request.getParameter("fid");
        String tableName = request.getParameter("tableName");
        // Same fifteen names as in updateParam, with LinkManState and LinkManImportance in swapped
        // positions. Order does not matter to contains, but the match is case-sensitive.
        ArrayList<String> customerParamTableNames = new ArrayList<String>();
        customerParamTableNames.add("CustomerType");
        customerParamTableNames.add("CustomerIndustry");
        customerParamTableNames.add("CustomerBusiness");
        customerParamTableNames.add("CustomerProperty");
        customerParamTableNames.add("CustomerPhase");
        customerParamTableNames.add("CustomerSource");
        customerParamTableNames.add("CustomerRelation");
        customerParamTableNames.add("LinkManEducation");
        customerParamTableNames.add("LinkManState");
        customerParamTableNames.add("LinkManImportance");
        customerParamTableNames.add("OpportunityState");
        customerParamTableNames.add("OpportunityStage");
        customerParamTableNames.add("OpportunityType");
        customerParamTableNames.add("OpportunitySource");
        customerParamTableNames.add("VisitType");
        try {
            if(StringUtils.equalsIgnoreCase(tableName, "TaskType")){
                TaskProxy taskProxy=new TaskProxy();
                // A positive count from getTaskBaseByTypeId blocks the delete and writes failure.
                // Only a count of 0 lets delTaskType run.
                if(taskProxy.getTaskBaseByTypeId(fid)>0){
                    ResponseUtil.writeFailed(response);
                }else{
                    taskProxy.delTaskType(fid);
                    ResponseUtil.writeSuccess(response);
                }
            }else if(StringUtils.equalsIgnoreCase(tableName, "PlanType")){
                // References are counted through PlanProxy, while the delete itself goes through
                // PlanTypeProxy. A count above 0 leaves the type in place.
                PlanProxy planProxy=new PlanProxy();
                 if(planProxy.getPlanByProjType(fid)>0){
                     ResponseUtil.writeFailed(response);
                 }else{
                     PlanTypeProxy planTypeProxy=new PlanTypeProxy();
                     planTypeProxy.deletePlanType(fid);
                     ResponseUtil.writeSuccess(response);
                     
                 }
            }else if(StringUtils.equalsIgnoreCase(tableName, "CertType")){
                CertProxy certProxy=new CertProxy();
                // Certificate types follow the same rule, counting through CertProxy and deleting
                // through CertTypeProxy.
                if(certProxy.getCertsByType(fid)>0){
                    ResponseUtil.writeFailed(response);
                }else{
                    CertTypeProxy certTypeProxy=new CertTypeProxy(); 
                    certTypeProxy.deleteCertType(fid);
                    ResponseUtil.writeSuccess(response);
                }
            }else if(StringUtils.equalsIgnoreCase(tableName, "FormCatalog")){
                String delFlag="";
                boolean isDelSuccess=false;
                FlowFormProxy formProxy=new FlowFormProxy();
                // Here the proxy decides and returns whether the row was deleted. The caller
                // receives the plain text 1 for deleted or 2 for not deleted, instead of the usual
                // markers.
                isDelSuccess=formProxy.deleteFormCatalog(fid);
                  if(isDelSuccess){
                        delFlag="1";
                    }else{
                        delFlag="2";
                    }
                  ResponseUtil.write(response, delFlag); 
            }else if(StringUtils.equalsIgnoreCase(tableName, "WfType")){
                String delFlag="";
                boolean isDelSuccess=false;
                FlowSetProxy fsProxy=new FlowSetProxy();
                // Workflow types use the same 1 or 2 text reply, based on the boolean from
                // deleteWfType.
                isDelSuccess=fsProxy.deleteWfType(fid);
                if(isDelSuccess){
                        delFlag="1";
                    }else{
                        delFlag="2";
                    }
                ResponseUtil.write(response, delFlag); 
            }else if(customerParamTableNames.contains(tableName)){
                String delFlag="";
                boolean isDelSuccess=false;
                CustomerTypeListInfoProxy customerModelParamProxy=new CustomerTypeListInfoProxy();
                // Customer rows reply with writeSuccess or writeFailed according to the boolean
                // from deleteCustomerTypeListInfo, not with the 1 or 2 text used above.
                isDelSuccess=customerModelParamProxy.deleteCustomerTypeListInfo(fid);
                if(isDelSuccess){
                    delFlag="1";
                    ResponseUtil.writeSuccess(response);
                }else{
                    delFlag="2";
                    ResponseUtil.writeFailed(response);
                }
            }else{
            	ResponseUtil.writeFailed(response);
            }
            // Logged after whichever branch ran, including refusals and unknown names, with the
            // success flag set because no exception occurred.
            OperateLogManager.addOperation(request, "创建新的系统参数:表名:" + tableName + " 参数id" + fid, true, 12);
        } catch (Exception e) {
            OperateLogManager.addOperation(request, "创建新的系统参数:表名:" + tableName + " 参数id" + fid, false, 12);
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }  
    
    
    /**
     * Reports whether tname is still free for the kind named by tableName. It writes the text true
     * when no matching row exists and false when one does; errors write a failure marker instead.
     */
    public ActionForward checkParam(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String tname=request.getParameter("tname");
        String tableName = request.getParameter("tableName");
        try {
            // Stays 0 when tableName matches no branch, so an unknown kind answers true.
            int resultCount=0;
            if(StringUtils.equalsIgnoreCase(tableName, "TaskType")){
                TaskProxy taskProxy=new TaskProxy();
                resultCount=taskProxy.getTaskTypeByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "PlanType")){
                PlanTypeProxy planProxy=new PlanTypeProxy();
                resultCount=planProxy.getPlanTypeByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CertType")){
                CertTypeProxy certProxy=new CertTypeProxy();
                resultCount=certProxy.getCertTypeByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerType")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerTypeByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerIndustry")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerIndustryByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerBusiness")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerBusinessByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerProperty")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerPropertyByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerPhase")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerPhaseByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerSource")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerSourceByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "CustomerRelation")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getCustomerRelationByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManEducation")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getLinkManEducationByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManImportance")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getLinkManImportanceByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "LinkManState")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getLinkManStateByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityState")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getOpportunityStateByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityStage")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getOpportunityStageByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityState")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getOpportunityStateByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunityType")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getOpportunityTypeByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "OpportunitySource")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getOpportunitySourceByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "VisitType")){
                CustomerTypeListInfoProxy customerTypeListInfoProxy = new CustomerTypeListInfoProxy();
                resultCount=customerTypeListInfoProxy.getVisitTypeByName(tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "WfType")){
                FlowSetProxy fProxy=new FlowSetProxy();
                String fstatus = request.getParameter("fstatus");
                // Workflow types are counted by name together with the raw fstatus parameter,
                // which is passed on as null when absent.
                resultCount=fProxy.getWfTypeByNameAndFstatus(fstatus,tname);
            }else if(StringUtils.equalsIgnoreCase(tableName, "FormCatalog")){
            	FlowFormProxy formProxy=new FlowFormProxy();
            	String fstatus = request.getParameter("fstatus");
            	// For form catalogs a blank fstatus becomes null, so an empty string and a missing
            	// parameter reach the proxy the same way.
            	if(StringUtils.isNotBlank(fstatus)){
            		resultCount=formProxy.getFormCatalogByNameAndFstatus(fstatus,tname);
            	}else{
            		resultCount=formProxy.getFormCatalogByNameAndFstatus(null,tname);
            	}
            }
            // The reply is the inverse of the count: one or more matching rows means the name is
            // taken, answered as false; zero answers true.
            if(resultCount>0){
                ResponseUtil.write(response, "false"); 
            }else{
                ResponseUtil.write(response, "true"); 
            }
        } catch (Exception e) {
            // The trace is printed to standard error and, after the failure marker is written, to
            // the logger as well.
            e.printStackTrace();
            ResponseUtil.writeFailed(response);
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        
        return null;
    }  
    
    
    /**
     * Writes every plan type as JSON, as one TableValue named planTypes inside a JsonResult.
     * getPlanTypeList receives 0, as in showParamList.
     */
    public ActionForward getPlanType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
           PlanTypeProxy planProxy=new PlanTypeProxy();
           List<PlanType> planTypes=new ArrayList<PlanType>();
           planTypes=planProxy.getPlanTypeList(0);
           TableValue table = new TableValue();
           table.setDatasetName("planTypes");
           table.setTableDatas(planTypes);
           JsonResult jr = new JsonResult();
           jr.addTableValue(table);
           ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }   
    
    
    /**
     * Writes every task type as JSON under the dataset name taskTypes, with the same TableValue
     * and JsonResult wrapping as the other get actions.
     */
    public ActionForward getTaskType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            TaskProxy taskProxy=new TaskProxy();
            List<TaskType> taskType=new ArrayList<TaskType>();
            taskType=taskProxy.getTaskTypeList();
            TableValue table = new TableValue();
            table.setDatasetName("taskTypes");
            table.setTableDatas(taskType);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
        	e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }  
    
    
    /**
     * Stores a new plan type order from planTypeIds, a comma-separated list of ids passed on in
     * the order received. StringUtils.split treats adjacent commas as one separator and returns
     * null for a null parameter, and that null is passed to updateSortPlanType as is.
     */
    public ActionForward saveSortPlanType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String planTypeIds=request.getParameter("planTypeIds");
        PlanTypeProxy planProxy=new PlanTypeProxy();
        try{
            planProxy.updateSortPlanType(StringUtils.split(planTypeIds,","));
            ResponseUtil.writeSuccess(response);
        }catch(Exception e){
            ResponseUtil.writeFailed(response);
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        return null;
    }  
    
    
    /**
     * Same as saveSortPlanType, but for task types, reading taskTypeIds and calling
     * updateSortTaskType.
     */
    public ActionForward saveSortTaskType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String taskTypeIds=request.getParameter("taskTypeIds");
        TaskProxy taskProxy=new TaskProxy();
        try{
            taskProxy.updateSortTaskType(StringUtils.split(taskTypeIds,","));
            ResponseUtil.writeSuccess(response);
        }catch(Exception e){
            ResponseUtil.writeFailed(response);
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        return null;
    }  
    
    
    /**
     * Stores a new order for customer rows from the comma-separated customerParamTypeIds. Unlike
     * the other save actions, it writes nothing to the response, and its catch only rethrows, so a
     * failure propagates to Struts.
     */
    public ActionForward saveSortCustomerParamType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String customerParamTypeIds = request.getParameter("customerParamTypeIds");
        CustomerTypeListInfoProxy customerParamTypeProxy = new CustomerTypeListInfoProxy();
        try {
            customerParamTypeProxy.saveSortCustomerParamType(StringUtils.split(customerParamTypeIds, ","));
        } catch (Exception e) {
            throw e;
        }
        return null;
    }  
    
    
    /**
     * Writes the industry list as JSON under the dataset name customerTypeListInfos.
     * getCustomerBusiness uses the same name, while the other customer get actions use
     * customerParamTypeListInfos, so a reader of these replies must expect either name.
     */
    public ActionForward getCustomerIndustry(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerTypeListInfos=customerTypeListInfoProxy.getIndustryList();
            TableValue table = new TableValue();
            table.setDatasetName("customerTypeListInfos");
            table.setTableDatas(customerTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }
    
    
    /**
     * Writes the business list as JSON under customerTypeListInfos, the same name
     * getCustomerIndustry uses.
     */
    public ActionForward getCustomerBusiness(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerTypeListInfos=customerTypeListInfoProxy.getBusinessList();
            TableValue table = new TableValue();
            table.setDatasetName("customerTypeListInfos");
            table.setTableDatas(customerTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the customer-type list as JSON under customerParamTypeListInfos.
     * sortCustomerParamType calls it directly for CustomerType.
     */
    public ActionForward getCustomerType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getCustomerTypeList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the property list with the same JSON shape and dataset name as getCustomerType.
     */
    public ActionForward getCustomerProperty(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getPropertyList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the phase list as JSON under customerParamTypeListInfos. On error only a failure
     * marker is written.
     */
    public ActionForward getCustomerPhase(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getCustomerPhaseList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the source list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getCustomerSource(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getCustomerSourceList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the relation list as JSON under customerParamTypeListInfos. This list is otherwise
     * reached only through the module 16 rows in showParamList.
     */
    public ActionForward getCustomerRelation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getCustomerRelationList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the contact education list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getLinkManEducation(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getLinkManEducationList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the contact state list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getLinkManState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getLinkManStateList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }
    
    
    /**
     * Writes the opportunity state list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getOpportunityState(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getOpportunityStateList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the opportunity stage list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getOpportunityStage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getOpportunityStageList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the opportunity type list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getOpportunityType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getOpportunityTypeList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the opportunity source list as JSON under customerParamTypeListInfos.
     */
    public ActionForward getOpportunitySource(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getOpportunitySourceList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
    
    /**
     * Writes the visit type list as JSON under customerParamTypeListInfos. It is the last target
     * that sortCustomerParamType dispatches to.
     */
    public ActionForward getVisitType(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try{
            CustomerTypeListInfoProxy customerTypeListInfoProxy=new CustomerTypeListInfoProxy();
            List<CustomerTypeListInfo> customerParamTypeListInfos=new ArrayList<CustomerTypeListInfo>();
            customerParamTypeListInfos=customerTypeListInfoProxy.getVisitTypeList();
            TableValue table = new TableValue();
            table.setDatasetName("customerParamTypeListInfos");
            table.setTableDatas(customerParamTypeListInfos);
            JsonResult jr = new JsonResult();
            jr.addTableValue(table);
            ResponseUtil.write(response, jr.toJsonString()); 
        }catch(Exception e){
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        return null;
    }    
    
}
