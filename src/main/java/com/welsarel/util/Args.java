package com.welsarel.util;

import com.welsarel.util.var.DateCurrent;

import javax.servlet.http.HttpSession;

import org.lorberen.servlet.Box;
import org.lorberen.util.StringUtil;

public class Args {
	public String name;
	public String val;
	int type;
	final static int BOX = 1;
	final static int ORIGINAL = 2;
	final static int SESSION = 3;
	final static int DATE=4;
	
	/**
	 * Only the prefix test ignores case. The stored val keeps its case and loses the prefix and
	 * the closing brace: "${box.name}" gives "name". A null val leaves type 0, so value returns null.
	 */
	protected Args(String name, String val) {
		this.name = name;
		this.val = val;
		if (val != null) {
			val = val.toLowerCase();
			if (val.startsWith("${box.")) {
				type = BOX;
				this.val = this.val.substring(6, this.val.length() - 1);
			} else if (val.startsWith("${session.")) {
				type = SESSION;
				this.val = this.val.substring(10, this.val.length() - 1);
			}else if (val.startsWith("${date.")) {
				type = DATE;
				this.val = this.val.substring(7, this.val.length() - 1);
			} else {
				type = ORIGINAL;
			}
		} 
	}

	/**
	 * BOX and SESSION need a non-null box or session. DATE splits val on ':' into DateCurrent
	 * arguments.
	 */
	public String value(Box box, HttpSession session) {
		switch (type) {
		case BOX:
			return box.get(val);
		case SESSION:
			return (String) session.getAttribute(val);
		case DATE:
			String[] arr = StringUtil.getArray(val, ':');
			DateCurrent dc=new DateCurrent();
			dc.setArgs(arr);
			return dc.value();
		default:
			return val;
		}
	}
	
	public static Args createArgs(String name, String value){
		Args args=new Args(name, value);
		return args;
	}
}
