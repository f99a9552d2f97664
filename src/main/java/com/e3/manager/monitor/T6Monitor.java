/*
 * Periodically runs the T6 order task through T6FlowProxy. The period comes from the t6time
 * setting in minutes and defaults to 30. The first run comes 3 minutes after startup, and isValid
 * enables the monitor only when t6comm reads as true. isRunning makes a call that starts during a
 * run return at once, and a failure is logged without a stack trace.
 */
package com.e3.manager.monitor;

import com.e3.config.ServerConfig;
import com.e3.model.t.T6FlowProxy;
import com.e3.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * t6定时取订单
 * 
 */
public class T6Monitor implements MonitorInterval {

	private static final Log log = LogFactory.getLog(T6Monitor.class);
	private Boolean isRunning = false;

	public void run() {
		synchronized (isRunning) {
			if (isRunning) {
				return;
			}
			isRunning = true;
		}

		try {
			createT6Flow();
		} catch (Exception e) {
			log.error("取T6订单错误");
		}

		synchronized (isRunning) {
			isRunning = false;
		}
	}

	/**
	 * 执行T6订单任务，创建对应流程
	 */
	private void createT6Flow() {
		T6FlowProxy t6proxy = new T6FlowProxy();
		t6proxy.runT6OrderTask();
	}

	/**
	 * 
	 * @return 从配置文件中获得T6执行间隔，读取失败时为30
	 */
	public long getDelay() {
		try {
			String t6Time = ServerConfig.getProperty("t6time");
			// A missing setting makes parseInt throw as well, so both a missing and a non-numeric
			// t6time give 30.
			return Integer.parseInt(t6Time);
		} catch (Exception e) {
			return 30;
		}
	}

	/** 系统初始化后需要延迟的时间 */
	public long getInitialDelay() {
		return 3;
	}

	/** 延迟时间单位 */
	public TimeUnit getUnit() {
		return TimeUnit.MINUTES;
	}

	/** 根据配置项t6comm来判断T6监听器是否启动 */
	public boolean isValid() {
		try {
			Boolean isT6 = false;
			// new Boolean(String) is true only for "true" in any letter case; null or any other
			// text gives false.
			isT6 = new Boolean(ServerConfig.getProperty("t6comm"));
			return isT6;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return false;
		}
	}

}
