/*
 * Schedules a daily job for 08:00 local time that sends certificate reminders through CertProxy.
 * getInitialDelay counts the minutes until the next 08:00:00, getDelay gives a one-day period in
 * minutes, and getUnit states minutes. run wraps the send so that a failure is only logged.
 */
package com.e3.manager.monitor;

import com.e3.model.cert.CertProxy;
import com.e3.utils.LogUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 每天早上8:00执行监听器的具体类{@link EightTimeByDayMonitor}<br>
 * 
 */
public class EightTimeByDayMonitor implements MonitorInterval {

	private final static Log log = LogFactory
			.getLog(EightTimeByDayMonitor.class);

	public long getDelay() {
		// 1440 minutes, one day, in the unit returned by getUnit.
		return 24 * 60;
	}

	public long getInitialDelay() {
		Calendar currentDate = Calendar.getInstance();
		// The current time is read before getEarliestDate runs, because that method changes
		// currentDate in place.
		long currentDateLong = currentDate.getTime().getTime();
		Calendar earliestDate = getEarliestDate(currentDate, 8, 0, 0);
		long earliestDateLong = earliestDate.getTime().getTime();
		long delay = earliestDateLong - currentDateLong;
		// Integer division truncates to whole minutes; for example, at 07:59:30 the difference is
		// 30000 ms, which gives 0 minutes.
		return delay / (1000 * 60);
	}

	/**
	 * 返回最早的时间值（执行动作时的小时、分钟、秒必须是某个具体值）
	 */
	private Calendar getEarliestDate(Calendar currentDate, int hourOfDay,
			int minuteOfHour, int secondOfMinite) {
		int currentHour = currentDate.get(Calendar.HOUR_OF_DAY);
		int currentDay = currentDate.get(Calendar.DAY_OF_YEAR);
		// Moves to the next day once the hour has reached hourOfDay; the calendar is lenient, so
		// stepping past the last day of the year carries into January.
		if (currentHour >= hourOfDay) {
			currentDate.set(Calendar.DAY_OF_YEAR, currentDay + 1);
		}
		// Milliseconds are left at their current value, so they cancel out in getInitialDelay. For
		// example, at 09:15 the date moves to tomorrow at 08:00, which is 1365 minutes away.
		currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
		currentDate.set(Calendar.MINUTE, minuteOfHour);
		currentDate.set(Calendar.SECOND, secondOfMinite);
		return currentDate;
	}

	public TimeUnit getUnit() {
		return TimeUnit.MINUTES;
	}

	public boolean isValid() {
		return true;
	}

	public void run() {
		try {
			sendCertAttention();
		} catch (Exception e) {
			// The exception is caught here so that a failing send does not propagate out of run.
			e.printStackTrace(LogUtil.getErrorStream(log));
			log.error("发送证照提醒失败！");
		}
	}

	/**
	 * 给每天需要检查证照的用户发送证照提醒
	 * 
	 * @throws Exception
	 */
	public void sendCertAttention() throws Exception {
		CertProxy proxy = new CertProxy();
		proxy.sendCertAttention();
	}

}
