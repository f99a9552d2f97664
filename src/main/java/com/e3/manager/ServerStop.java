package com.e3.manager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务停止: stops the background work (the session monitor) when the server stops, either through
 * stop (web application undeployed) or at JVM exit.
 */
public class ServerStop {

	private static final Log log = LogFactory.getLog(ServerStop.class);

	private static final ServerStop serverStop = new ServerStop();

	private boolean stopped = false;

	public static ServerStop getInstance() {
		return serverStop;
	}

	/** Starts waiting for the JVM exit. */
	public void listening() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				ServerStop.this.stop();
			}
		});
	}

	public synchronized void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		SessionManager.shutDown();
		log.info("E3 Server stopped");
	}
}
