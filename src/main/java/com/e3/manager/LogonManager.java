package com.e3.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.KeyGenerator;

/**
 * 链接登录管理: holds the DES key of the logon links (/l.s?a=..., *.mt?a=...) and remembers the
 * links already used, each for five minutes.
 */
public class LogonManager {

	private static final long PATH_KEEP = 5 * 60 * 1000L;

	private static LogonManager logonManager;

	private final byte[] desKey;

	// used link -> time of use
	private final Map<String, Long> logonPaths = new HashMap<String, Long>();

	private LogonManager() {
		try {
			desKey = KeyGenerator.getInstance("DES").generateKey().getEncoded();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized LogonManager getInstance() {
		if (logonManager == null) {
			logonManager = new LogonManager();
		}
		return logonManager;
	}

	/** The key of this server process; links are made with it in the same process. */
	public byte[] getDesKey() {
		return desKey;
	}

	/**
	 * Records the link as used; true when it had been used before.
	 */
	public synchronized boolean hasLogonPath(String path) {
		boolean used = logonPaths.containsKey(path);
		logonPaths.put(path, System.currentTimeMillis());
		return used;
	}

	/** Forgets the links used more than five minutes ago (run every minute). */
	public synchronized void checkLogonPath() {
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = logonPaths.values().iterator(); it.hasNext();) {
			if (now - it.next() > PATH_KEEP) {
				it.remove();
			}
		}
	}
}
