package com.e3.manager.monitor;

import java.util.concurrent.TimeUnit;

/**
 * A monitor that TimingManager runs repeatedly: first after getInitialDelay, then every getDelay,
 * both in getUnit.
 */
public interface MonitorInterval extends Runnable {

	long getInitialDelay();

	long getDelay();

	TimeUnit getUnit();

	boolean isValid();
}
