/*
 * Stand-in for the IM server's connection registry (the IM server is a separate host program, not
 * part of this source tree). No IM server runs here, so there are no connections.
 */
package com.honry;

import java.util.Collection;
import java.util.Collections;

public class ConnectionManager {

	private static final ConnectionManager instance = new ConnectionManager();

	public static ConnectionManager getInstance() {
		return instance;
	}

	public Collection<Object> getAllConnection() {
		return Collections.emptyList();
	}
}
