package org.lorberen.lang;

/**
 * A configuration failure with a code such as "CFG-20003" or "ECC-001". Checked: every thrower
 * declares it or Exception. The message reads "[code] msg".
 */
public class ConfigError extends Exception {

	static final long serialVersionUID = 1L;

	public ConfigError(String code, String msg) {
		super("[" + code + "] " + msg);
	}

	public ConfigError(String code, String msg, Throwable cause) {
		super("[" + code + "] " + msg + (cause == null ? "" : " " + cause.getMessage()), cause);
	}
}
