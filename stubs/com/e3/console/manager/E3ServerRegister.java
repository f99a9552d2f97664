/*
 * Stand-in for the licence server's check of a registration code (a separate product, not part of
 * this source tree). It accepts no code: checkReg always refuses, so E3Register stays on its trial
 * window.
 */
package com.e3.console.manager;

public class E3ServerRegister {

	public boolean checkReg(String machineCode, String serial, String registCode) {
		return false;
	}
}
