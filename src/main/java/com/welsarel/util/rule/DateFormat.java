/*
 * Passes the value through unchanged as a String and ignores any arguments; null stays null, and a
 * non-String value throws ClassCastException.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

public class DateFormat extends Rule {

	public DateFormat(String name) {
		super(name);
	}

	public void setArgs(String[] args) {
	}
	
	public String value(Object o) {
		String s = (String)o;
		
		return s;
	}
}
