/*
 * Runs the server's periodic monitors on one shared scheduled thread pool. A lazily created
 * singleton builds the pool and registers four monitors. Each monitor supplies its own initial
 * delay, period and time unit.
 */
package com.e3.manager;

import com.e3.manager.monitor.EightTimeByDayMonitor;
import com.e3.manager.monitor.MonitorInterval;
import com.e3.manager.monitor.OneMinitureMonitor;
import com.e3.manager.monitor.T6Monitor;
import com.e3.manager.monitor.TwelveHoureMonitor;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 时间触发进程管理器
 * */
public class TimingManager {
	private static final Log log = LogFactory.getLog(TimingManager.class);

	// 单例
	private static TimingManager timingManager;
	
	/**
	 * Counts the tasks registered so far; registration is refused once it reaches 20.
	 */
	private int currThreadCount;

	// 线程容器
	private static ScheduledExecutorService excutor;

	private TimingManager(){
		// The pool has 20 threads, matching the 20-task limit. The four monitors registered here
		// use 4 of the slots and leave 16.
		excutor = new ScheduledThreadPoolExecutor(20);
		OneMinitureMonitor oneMonitor = new OneMinitureMonitor();
		TwelveHoureMonitor twleveMonitor = new TwelveHoureMonitor();
		EightTimeByDayMonitor eightTimeByDayMonitor = new EightTimeByDayMonitor();
		T6Monitor t6Monitor = new T6Monitor();
		addTaskMonitor(oneMonitor);
		addTaskMonitor(t6Monitor);
		addTaskTimingMonitor(eightTimeByDayMonitor);
		addTaskMonitor(twleveMonitor);
		//执行一次监控时间为每天早8点的时间监控；
		eightTimeByDayMonitor.run();
	}
	
	public  static TimingManager getInstance() {
		if (timingManager == null) {
			timingManager = new TimingManager();
		}
		return timingManager;
	}
	
	public boolean addTaskMonitor(MonitorInterval monitor) {
		// After 20 successful adds the count is 20, and every later call returns false without
		// scheduling.
		if(currThreadCount>19) return false;
		excutor.scheduleWithFixedDelay(monitor, monitor.getInitialDelay(), monitor.getDelay(), monitor.getUnit());
		currThreadCount++;
		return true;
	}
	public boolean addTaskTimingMonitor(MonitorInterval monitor) {
		if(currThreadCount>19) return false;
		// Fixed rate keeps start times on a steady grid, whereas the fixed-delay variant above
		// counts each period from the end of the previous run.
		excutor.scheduleAtFixedRate(monitor, monitor.getInitialDelay(), monitor.getDelay(), monitor.getUnit());
		currThreadCount++;
		return true;
	}
}
