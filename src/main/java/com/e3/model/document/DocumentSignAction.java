/*
 * Struts dispatch action for the sign-off step; its one handler returns the forward registered
 * under the empty name.
 */
package com.e3.model.document;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Topic：拟签报
 */
public class DocumentSignAction extends DispatchAction {

	/**
	 * The form, request and response are not read; the result depends only on the mapping's
	 * forward with an empty name.
	 */
	public ActionForward toDefaultDocumentSing(ActionMapping mapping, 
			                                      ActionForm form, 
			                                      HttpServletRequest request, 
			                                      HttpServletResponse response) {
		return mapping.findForward("");
	}
	
}
