/*
 * Right-pads a string toward a configured length by appending a fill string; setArgs passes its
 * arguments to Rule.setArgs, then sets the length and the fill.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

/**
 * 현재 문자열에서 오른쪽부터 지정한 길이까지 지정한 문자열을 채워 넣는다.
 */
public class RPad extends Rule {

	int len;
	String append;
	
	public RPad(String name) {
		super(name);
	}

	public void setArgs(String[] args) {
		super.setArgs(args);
		
		try {
			len = Integer.parseInt(args[0]);
		} catch (Exception e) {
		}
		// This read is outside the try, so fewer than two arguments make setArgs throw.
		append = args[1];
	}
	
	public String value(Object o) {
		if (o == null) {
			return "";
		}
		
		try {
			String s = (String)o;
			int size = s.length();
		
			StringBuffer buf = new StringBuffer();
			
			buf.append(s);
			
			// Example: len 5, fill 0 and input 42 give 42000; input ab with fill xy and len 3
			// gives abxy, one over the length; a non-positive gap appends nothing.
			int gap = len - size;
			for (int i = 0; i < gap; i++) {
				buf.append(append);
			}
			
			return buf.toString();
		} catch (Exception e) {
			return (String)o;
		}
	}
	
}
