/*
 * Static display helpers: a readable file size and a regex replace-all.
 */
package com.welsarel.bbs.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BbsUtil {
	
	/**
	 * The thresholds are strict, so exactly 1048576 bytes prints as 1024.0 KB. Values are floored
	 * to two decimals, e.g. 1572864 gives 1.5 MB.
	 */
	public static String getFileSize(long fileSize) {
		String rtnVal = "";
		if(fileSize > 1048576) {	/* 1MB */
			rtnVal = Math.floor(fileSize/1024.0/1024*100)/100 + " MB";
		} else if(fileSize > 1024) { /* 1KB */
			rtnVal = Math.floor(fileSize/1024.0*100)/100 + " KB";
		} else {
			rtnVal = fileSize + " Byte";
		}
		return rtnVal;
	}
	
	/**
	 * The pattern is compiled on every call, and replacer follows Matcher.replaceAll rules, where
	 * $ and backslash are special.
	 */
	public static String patternReplace(String regex, String replacer, String str) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		String result = m.replaceAll(replacer);
		return result;
	}
}
