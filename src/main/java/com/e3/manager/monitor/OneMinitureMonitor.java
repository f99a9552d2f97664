/*
 * Each run, starting one minute after startup, ends overdue polls, sends scheduled in-mail,
 * deploys rules, builds meeting reminders and then checks the logon path. Every step has its own
 * try/catch, so a failure in one step does not stop the later ones. isRunning is checked and set
 * at the start and cleared at the end, so a call that arrives while it is true returns without
 * doing any work.
 */
package com.e3.manager.monitor;

import com.e3.config.ServerConfig;
import com.e3.manager.LogonManager;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.meet.MeetProxy;
import com.e3.model.poll.PollProxy;
import com.e3.model.rule.RuleProxy;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 每隔一分钟执行监听器的具体类
 * 
 * @see{@link OneMinitureMonitor}<br>
 * 
 */
public class OneMinitureMonitor implements MonitorInterval {

	private static final Log log = LogFactory.getLog(OneMinitureMonitor.class);
	/**
	 * True between the start and the end of run.
	 */
	private Boolean isRunning = false;

	public void run() {
		synchronized (isRunning) {
			if (isRunning) {
				return;
			}
			isRunning = true;
		}
		try {
			updatePoll();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			log.error("更新公告状态发生错误");
		}
		try {
			updateInMail();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			log.error("更新邮件状态发生错误");
		}
		try {
			updateRule();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			log.error("更新制度状态发生错误");
		}
		try {
			meetAttention();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			log.error("会议提醒发送失败");
		}
		LogonManager.getInstance().checkLogonPath();
		log.debug("监视公告和邮件执行结束");
		synchronized (isRunning) {
			isRunning = false;
		}
	}

	private void updatePoll() {
		PollProxy pollProxy = new PollProxy();
		try {
			pollProxy.autoendPoll();
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	private void updateInMail() {
		InMailProxy proxy = new InMailProxy();
		try {
			// Each scheduled mail is sent on its own. An exception stops the rest of the list and
			// is only printed.
			List<InMailBase> inMailS = proxy.getOnTimeInMail();
			for (InMailBase inMailBase : inMailS)
				proxy.sendOnTimeInMail(inMailBase);
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	private void updateRule() {
		RuleProxy proxy = new RuleProxy();
		try {
			proxy.deployRule();
		} catch (Exception ex) {
			ex.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 会议提醒
	 * 
	 * @throws Exception
	 */
	private void meetAttention() throws Exception {
		MeetProxy meet = new MeetProxy();
		AttentionProxy attentionProxy = new AttentionProxy();
		// 开会提醒，间隔默认为10分钟
		Calendar Cal = Calendar.getInstance();
		int attentTime = 10;
		if (StringUtils.isNotBlank(ServerConfig
				.getProperty("attentionMinute"))) {
			// A non-numeric attentionMinute makes valueOf throw. run catches this, logs it and
			// skips the reminders for this pass.
			attentTime = Integer.valueOf(ServerConfig
					.getProperty("attentionMinute"));
		}
		// 加上提醒间隔分钟数
		Cal.add(Calendar.MINUTE, attentTime);
		Date endTime = Cal.getTime();
		// 提醒时间点前一分钟
		Cal.add(Calendar.SECOND, -60);
		// With the default of 10 minutes, a run at 09:00:30 queries 09:09:30 to 09:10:30. This
		// one-minute span matches the period from getDelay.
		Date meetStartTime = Cal.getTime();
		// Both bounds are passed as text in the yyyy-MM-dd HH:mm:ss pattern.
		List<MeetBase> listMeet = meet.getMySectionMeetBase(null, null, CommonUtils.format(meetStartTime,"yyyy-MM-dd HH:mm:ss"),
				CommonUtils.format(endTime,"yyyy-MM-dd HH:mm:ss"));
		if (listMeet == null || listMeet.size() <= 0) {
			return;
		}
		else{
			List<AttentionBase> attentionsMeet = new ArrayList<AttentionBase>();
			for (MeetBase mb : listMeet) {
				// One reminder is built for each recipient of each meeting. All of them are
				// collected and sent in a single sendAttention call.
				List<MeetSendUsers> meetSendUsers=meet.getMeetSendUsersByMeetId(mb.getFid());
			for (MeetSendUsers ms : meetSendUsers) {
				// 会议提醒
				AttentionBase attention = new AttentionBase();
				attention.setFid(UUID.randomUUID().toString());
				attention.setTitle(mb.getFname());
				attention.setSenddate(new Date());
				attention.setMessagetype("17");
				// The memo field holds the meeting memo with HTML stripped and cut to its first
				// 200 characters, while content keeps the full memo.
				attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(mb.getMemo()), 0, 200));
				attention.setContent(mb.getMemo());
				attention.setRelativeId(mb.getFid());
				attention.setSenderid(mb.getBuildUserId());
				attention.setUserid(ms.getUserId());
				attention.setUrl("");
				attentionsMeet.add(attention);
			}
			}
			// Nothing is sent when the matched meetings have no recipients.
			if (attentionsMeet != null && attentionsMeet.size() > 0) {
				attentionProxy.sendAttention(attentionsMeet);
			}
		}
	}

	public long getDelay() {
		// Runs one minute apart, with the first run one minute after startup.
		return 1;
	}

	/** 系统初始化后需要延迟的时间 */
	public long getInitialDelay() {
		return 1;
	}

	/** 延迟时间单位 */
	public TimeUnit getUnit() {
		return TimeUnit.MINUTES;
	}

	/** 是否可用此监听器 */
	public boolean isValid() {
		return true;
	}

}
