/*
 * Looks up the voucher made for a workflow by passing its wfId straight to WorkflowProxy.
 */
package com.e3.model.t;

import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.VoucherCallback;

/**
 * T6凭证。
 */
public class T6VoucherProxy {

	/**
	 * 流程wfId已制作的凭证，没有时为null
	 */
	public VoucherCallback getVoucherCallbackByWfId(String wfId) throws Exception {
		return new WorkflowProxy().getVoucherCallbackByWfid(wfId);
	}
}
