/*
 * Struts dispatch action that, for a request naming a workflow module and instance, loads the
 * module's XML definition, builds an engine instance from it and runs the engine's check with the
 * creator's user and unit. Only when that check succeeds does it save the instance through a
 * second, freshly built engine and add one owner addition row per instance owner. Which engine is
 * used depends on the module's fstatus and on the "workflowengineer" server property. Success,
 * check messages and exception messages are all written straight into the response body.
 */
package com.e3.model.workflow;

import com.e3.config.ServerConfig;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfModule;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.workflow.base.NodeResult;
import com.e3.workflow.base.WorkflowModule;
import com.e3.workflow.engineer.E3Engineer;
import com.e3.workflow.engineer.ExEngineer;
import com.e3.workflow.engineer.T6Engineer;
import com.e3.workflow.engineer.WorkflowEngineer;
import com.e3.workflow.node.WorkNodeParam;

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
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class FlowTestAction extends DispatchAction {

	private static final Log log = LogFactory.getLog(FlowTestAction.class);
	
	public ActionForward buildTestInstance(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// All six parameters are read without checks; wfModuleId must name an existing module,
		// otherwise getFstatus throws and the exception message becomes the response.
		String wfModuleId = request.getParameter("wfModuleId");
		String wfId = request.getParameter("wfId");
		String userId = request.getParameter("userId");
		String unitId = request.getParameter("unitId");
		String fname = request.getParameter("fname");
		String content = request.getParameter("content");
		WorkflowEngineer engineer = null;
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		try {
			WorkflowProxy proxy = new WorkflowProxy();
			wfModule = proxy.getWfModuleById(wfModuleId);
			engineer = this.getEngineer(wfModule.getFstatus());
			Document wfXmlDoc = DocumentHelper.parseText(wfModule.getWfXml());
			module.parseXml(wfXmlDoc);
			// The engine has to be loaded with the parsed module before check can evaluate the
			// creator parameters set below.
			engineer.parseModultToInstance(module);
			
			WorkNodeParam param = new WorkNodeParam();
			param.setValue("createrId", userId);
			param.setValue("createrUnitId", unitId);
			NodeResult result = engineer.check(param);
			// When the check fails nothing is stored, and the engine's message is written instead
			// of the success marker.
			if(result.getExecStatus()){
				this.saveWorkflow(wfId, wfModuleId, userId, unitId, fname, content);
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.write(response, result.getMessage());
			}
        } catch (Exception e) {
        	// Any failure, including one thrown by saveWorkflow, is logged and its message
        	// written, so the caller gets text rather than an error status.
        	e.printStackTrace(LogUtil.getErrorStream(log));
        	ResponseUtil.write(response, e.getMessage());
        }
		
		return mapping.findForward(null);
	}
	
	/**
	 * Loads the module again, saves an instance under wfId with the request values and the
	 * module's page as its form, then attaches owner additions; any exception reaches the caller.
	 */
	private void saveWorkflow(String WfId, String WfModuleId, String UserId,
			String UnitId, String Fname, String Content) throws Exception {
		String wfId = WfId;
		String wfModuleId = WfModuleId;
		String userId = UserId;
		String unitId = UnitId;
		String fname = Fname;
		String content = Content;
		WorkflowProxy proxy = new WorkflowProxy();
		WorkflowEngineer engineer = null;
		WorkflowModule module = new WorkflowModule();
		WfModule wfModule = null;
		try {
			wfModule = proxy.getWfModuleById(wfModuleId);
			// A new engine instance is built here rather than reusing the one from
			// buildTestInstance, so save runs on an engine that has not been through check.
			engineer = this.getEngineer(wfModule.getFstatus());
			Document wfXmlDoc = DocumentHelper.parseText(wfModule.getWfXml());
			module.parseXml(wfXmlDoc);
			engineer.parseModultToInstance(module);
        } catch (Exception e) {
        	throw e;
        }
		
		WorkNodeParam param = new WorkNodeParam();
		param.setValue("wfId", wfId);
		param.setValue("content", content);
		param.setValue("createrId", userId);
		param.setValue("fname", fname);
		param.setValue("moduleId", wfModuleId);
		// formId comes from the module's page, not from the request.
		param.setValue("formId", wfModule.getPage());
		param.setValue("createrUnitId", unitId);
		try {
			engineer.save(param);
			// Each owner row of wfId gets one addition with a new random UUID as fid and the
			// owner's fid as ownerId; with no owners an empty list is passed to batchSaveObj.
			List<WfInstanceOwnerAddition> ownerAdditionList = new ArrayList<WfInstanceOwnerAddition>();
			List<WfInstanceOwner> ownerList = proxy.getWfInstanceOwnerByWfId(wfId);
			for(WfInstanceOwner owner : ownerList){
				WfInstanceOwnerAddition ownerAddition = new WfInstanceOwnerAddition();
				ownerAddition.setFid(UUID.randomUUID().toString());
				ownerAddition.setOwnerId(owner.getFid());
				ownerAdditionList.add(ownerAddition);
			}
			proxy.batchSaveObj(ownerAdditionList);
        } catch (Exception e) {
        	// If saving or adding owners fails, the instance for wfId is removed; a failure during
        	// removal is only logged, so the original exception is the one rethrown.
        	try {
        		proxy.removeWfInstance(wfId);
        	} catch (Exception ex) {
        		ex.printStackTrace(LogUtil.getErrorStream(log));
        	}
        	throw e;
        }
	}
	
	/**
	 * Module type 5 picks ExEngineer; otherwise a "workflowengineer" property ending in
	 * "T6Engineer" picks T6Engineer, and any other value, including a missing property, falls back
	 * to E3Engineer.
	 */
	private WorkflowEngineer getEngineer(int moduleType) {
		if (moduleType == Integer.parseInt("5")) {
			return new ExEngineer();
		} else if(StringUtils.endsWith(ServerConfig.getProperty("workflowengineer"), "T6Engineer")){
			return new T6Engineer();
		} else {
			return new E3Engineer();
		}
	}

}
