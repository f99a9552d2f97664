/*
 * Keeps the inherited generation, check, start and preview behaviour and overrides finish, stop
 * and restart. Each of these sets one status code on both the stored workflow record and the
 * instance (5, 4 and 3 respectively). It then saves the record through WorkflowProxy and pushes
 * the same record to updateT6Order.
 */
package com.e3.workflow.engineer;

import com.e3.model.t.T6FlowProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.utils.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * t6工程师 工作流引擎
 *
 */
public class T6Engineer extends E3Engineer {
	private static final Log log = LogFactory.getLog(T6Engineer.class);
	/**
	 * getID returns this key, so WorkflowFactory registers this engineer under the fallback key of
	 * its default lookup.
	 */
	private final String id = "t6";

	/**
	 * 默认构造函数
	 */
	public T6Engineer() {
	}

	@Override
	public String getID() {
		return id;
	}

	/**
	 * 结束流程
	 * 
	 * @throws Exception
	 */
	@Override
	public void finish() throws Exception {
		this.instance.getWfInstance().setFstatus(5);
		this.instance.setStatus(5);
		WorkflowProxy proxy = new WorkflowProxy();
		proxy.updateWfInstance(this.instance.getWfInstance());
		// 同步更新T6订单
		try {
			// The order sync runs only after the record is saved. Its failures are logged and
			// swallowed so the call still succeeds, while a failure in updateWfInstance propagates
			// and skips the sync.
			T6FlowProxy t6proxy = new T6FlowProxy();
			t6proxy.updateT6Order(this.instance.getWfInstance());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 终止流程
	 * 
	 * @throws Exception
	 */
	@Override
	public void stop() throws Exception {
		this.instance.getWfInstance().setFstatus(4);
		this.instance.setStatus(4);
		WorkflowProxy proxy = new WorkflowProxy();
		proxy.updateWfInstance(this.instance.getWfInstance());
		// 同步更新T6订单
		try {
			T6FlowProxy t6proxy = new T6FlowProxy();
			t6proxy.updateT6Order(this.instance.getWfInstance());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 重新启动流程
	 * 
	 * @throws Exception
	 */
	@Override
	public void restart() throws Exception {
		this.instance.getWfInstance().setFstatus(3);
		this.instance.setStatus(3);
		WorkflowProxy proxy = new WorkflowProxy();
		proxy.updateWfInstance(this.instance.getWfInstance());
		// 同步更新T6订单
		try {
			T6FlowProxy t6proxy = new T6FlowProxy();
			t6proxy.updateT6Order(this.instance.getWfInstance());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

}
