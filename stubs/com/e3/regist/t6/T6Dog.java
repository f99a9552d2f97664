/*
 * Stand-in for the T6 licence dongle (a USB device read through its vendor's native driver, which
 * is not part of this source tree). No dongle is ever found here: the constructor always fails, so
 * T6Register runs on its trial window (and refuses to start once that window has passed).
 */
package com.e3.regist.t6;

public class T6Dog {

	public T6Dog() throws Exception {
		throw new Exception("T6 dongle not found");
	}

	/** client (IM) licences on the dongle; never reached */
	public int getTim() {
		return 0;
	}

	/** web (OA) licences on the dongle; never reached */
	public int getToa() {
		return 0;
	}

	/** mobile licences on the dongle; never reached */
	public int getMoa() {
		return 0;
	}
}
