package com.welsarel.util;

/**
 * A named variable computed from its arguments. The base value is the first argument, the value
 * that the configuration defines; subclasses compute theirs.
 */
public class Var implements IVar {

	protected String name;
	protected String[] args = new String[0];

	public Var() {
	}

	public Var(String name) {
		this.name = name;
	}

	public void setArgs(String[] args) {
		this.args = args == null ? new String[0] : args;
	}

	public String value() {
		return args.length > 0 ? args[0] : "";
	}
}
