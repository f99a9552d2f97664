/*
 * Stand-in for the IM server (a separate host program, not part of this source tree). Nothing
 * creates one here: E3Server.getZipper stays null.
 */
package com.honry;

public class Zipper {

	public ConnectionManager getConnectionManager() {
		return ConnectionManager.getInstance();
	}
}
