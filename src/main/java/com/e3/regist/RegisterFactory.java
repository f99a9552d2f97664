package com.e3.regist;

import com.e3.config.ServerConfig;
import com.e3.regist.e3.E3Register;
import com.e3.regist.t6.T6Register;

import org.apache.commons.lang.StringUtils;

/**
 * Chooses the Register by ServerConfig.REG_MODE (any letter case): "t6" gives T6Register, "e3"
 * gives E3Register.
 */
public class RegisterFactory {

	private static final RegisterFactory instance = new RegisterFactory();

	private Register register;

	private RegisterFactory() {
	}

	public static RegisterFactory getInstance() {
		return instance;
	}

	/**
	 * Creates the register of the configured mode; an unknown mode is a RegistException. The
	 * register itself is initialised by its caller.
	 */
	public void init() throws RegistException {
		if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "t6")) {
			register = new T6Register();
		} else if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "e3")) {
			register = new E3Register();
		} else {
			throw new RegistException("unknown regist mode: " + ServerConfig.REG_MODE);
		}
	}

	/**
	 * Null until init() has run.
	 */
	public Register getRegister() {
		return register;
	}
}
