/*
 * Scans every session held by SessionManager. It removes sessions whose alive time is more than 30
 * minutes old and flags the others for screen protection once the user has been inactive past
 * their screen interval. The static isRun flag is shared by all instances, so a call that starts
 * while another run is active returns without doing any work. Each session is handled in its own
 * try, so an error skips only that session.
 */
package com.e3.manager.monitor;

import com.e3.manager.OperateLogManager;
import com.e3.manager.SessionManager;
import com.e3.pubsub.UserSession;
import com.e3.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionMonitor implements Runnable {

	private static final Log log = LogFactory.getLog(SessionMonitor.class);

	private final SessionManager sessionManager;
	/**
	 * 5分钟的mini秒
	 */
	private static long minute5 = 5 * 60 * 1000;
	/**
	 * 30分钟的mini秒
	 */
	private static long minute30 = 30 * 60 * 1000;
	/***
	 * 判断定义执行是否结束
	 */
	private static Boolean isRun = false;

	public SessionMonitor(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void run() {
		log.debug("SessionMonitor监听：" + isRun);
		synchronized (isRun) {
			if (isRun) {
				return;
			}
			isRun = true;
		}
		// Copying the ids lets the loop iterate a list that deleteUserSession does not touch.
		Collection<String> sessionIds = new ArrayList<String>();
		sessionIds.addAll(sessionManager.getAllSessionIds());

		// A single timestamp is taken for the whole scan, so every session is measured against the
		// same instant.
		long nowTime = (new Date()).getTime();
		log.debug("before session's count : " + sessionManager.getOnlineCount());
		try {
			for (String userId : sessionIds) {
				try {
					UserSession session = sessionManager.getSession(userId);

					// 上次活动时间间隔
					long interval = nowTime - session.getAliveTime();
					log.debug("current session : " + session.getUserName());
					log.debug("curent time : " + new Date(nowTime));
					log.debug("last aliveTime : "
							+ new Date(session.getAliveTime()));
					log.debug("interval : " + interval);

					// 登录超时时删除该用户会话
					if (interval > minute30) {
						log.debug("用户" + session.getUserName() + "意外退出平台");

						// The exit is recorded as an operation before the session is deleted. For
						// example, a session last alive 31 minutes ago is dropped here.
						OperateLogManager.addOperation(session.getUserId(),
								"退出平台", true, 1);

						log.debug("从session中删除用户");
						sessionManager.deleteUserSession(session.getUserId(), 1);
					} else {
						// Protection is measured from the last user action rather than the alive
						// time, so a session that still reports alive can still be protected.
						interval = nowTime - session.getLastAction();
						long userScreenInterval = session.getUserConfig()
								.getScreenInterval();
						// A screen interval of 0 falls back to 30 minutes. With that value, a last
						// action 31 minutes ago sets the flag, and nothing in this class clears
						// it.
						if (userScreenInterval == 0) {
							userScreenInterval = minute30;
						}
						log.debug("用户" + session.getUserName() + "的为活动时间："
								+ interval + ";保护间隔为：" + userScreenInterval);

						if (interval > userScreenInterval) {
							//还没有开启屏幕保护
							if(!session.isNeedProtected()){
								session.setNeedProtected(true);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		log.debug("after session's count : " + sessionManager.getOnlineCount());
		synchronized (isRun) {
			isRun = false;
		}
	}
}
