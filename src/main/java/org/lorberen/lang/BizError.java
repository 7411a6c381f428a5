package org.lorberen.lang;

/**
 * A business failure with a code such as "WFM-10005". Checked: every thrower declares it
 * or Exception. The message reads "[code] msg".
 */
public class BizError extends Exception {

	static final long serialVersionUID = 1L;

	public BizError(String code, String msg) {
		super("[" + code + "] " + msg);
	}

	public BizError(String code, Throwable cause) {
		super("[" + code + "] " + (cause == null ? "" : cause.getMessage()), cause);
	}
}
