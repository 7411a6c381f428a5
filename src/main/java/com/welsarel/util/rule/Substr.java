/*
 * Cuts a string between two indexes set through setArgs; the second argument is the end index, not
 * a length.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

/**
 * 현재 문자열에서 지정한 시작위치부터 종료위치까지 문자열을 잘라 가져온다.
 */
public class Substr extends Rule {

	int offset;
	int len;

	public Substr(String name) {
		super(name);
	}
	
	public void setArgs(String[] args) {
		super.setArgs(args);
		
		// Each argument is parsed on its own, so a bad one leaves only its own field at its prior
		// value, 0 at first.
		try {
			offset = Integer.parseInt(args[0]);
		} catch (Exception e) {
		}
		try {
			len = Integer.parseInt(args[1]);
		} catch (Exception e) {
		}
	}

	public String value(Object o) {
		if (o == null) {
			return "";
		}

		try {
			String s = (String)o;
			// Example: offset 2 and len 5 on abcdefg give cde; out-of-range indexes return the
			// input unchanged, and both at 0 give an empty string.
			return s.substring(offset, len);
		} catch (Exception e) {
			return (String)o;
		}
	}

}
