/*
 * Reinterprets a string by encoding its characters as ISO-8859-1 bytes and decoding those bytes as
 * KSC5601, which rebuilds Korean text that had been read byte by byte as Latin-1; both forms are
 * logged. A main method runs the charset conversions and builds a quoted, comma-joined list.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import java.io.UnsupportedEncodingException;

import org.lorberen.log.Log;
import org.lorberen.util.StringUtil;

public class Encode1 extends Rule {

	String append1;
	String append2;

	public Encode1(String name) {
		super(name);
	}

	@Override
	public String value(Object o) {
		if (o == null) {
			return "";
		}

		String s_str = null;
		String c_str = "";
		try {
			s_str = (String) o;
			// Characters outside ISO-8859-1 encode as '?' and are lost, so only input with one
			// byte per character converts faithfully.
			c_str = new String(s_str.getBytes("8859_1"), "KSC5601");
			Log.act.info("s_str : "+s_str +" - c_str : "+ c_str);
		} catch (Exception e) {
			// On failure the error is logged and the empty initial value is returned.
			Log.act.err(e);
		}
		
		return c_str;
	}
	
	public static void main(String[] arg) {

		String s1 = "한글";
		String s2 = "한글";
		String s3 = "한글";
		
		try {
			s1 = new String(s1.getBytes("KSC5601"), "8859_1");
			s2 = new String(s2.getBytes("EUC-KR"), "8859_1");
			s3 = new String(s3.getBytes("8859_1"), "KSC5601");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String result = "";
		String src = "a, b";
		String[] arr = StringUtil.getArray(src, ",");
		for (int i = 0; i < arr.length; i++) {
			Log.act.info("arr ; "+arr[i]);
			result += "\"" + arr[i] + "\",";
		}
		// Drops the trailing comma; an empty array would make the end index -1 and throw.
		result = result.substring(0, result.length()-1);
		System.out.println(result);
	}
	
}
