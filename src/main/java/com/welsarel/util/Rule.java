/*
 * Base IRule that keeps a name and an argument array. setObject does nothing.
 */
package com.welsarel.util;

public class Rule implements IRule {
	String[] oargs;
	String name;

	public Rule() {

	}

	public Rule(String name) {
		setName(name);
	}

	public Rule(String name, String[] args) {
		this(name);
		setArgs(args);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObject(Object obj) {
		
	}

	public void setArgs(String[] args) {
		oargs = args;
	}

	/**
	 * Null renders as an empty string. Any other object renders through toString.
	 */
	public String value(Object src) {
		if(src==null)return "";
		
		return src.toString();
	}

	public String getName() {
		return name;
	}

	public String[] getArgs() {
		return oargs;
	}
	
	/**
	 * Joins the arguments with commas. With no arguments set, it returns an empty string.
	 */
	public String getArgsString(){
		StringBuffer buf = new StringBuffer();
		for (int i = 0; oargs != null && i < oargs.length; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(oargs[i]);
		}

		return buf.toString();
	}
}
