package org.lorberen.util;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

public class StringUtil {

	/** Non-null and non-empty. */
	public static boolean valid(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean invalid(String s) {
		return !valid(s);
	}

	public static String[] getArray(String s, char delim) {
		return getArray(s, String.valueOf(delim));
	}

	/**
	 * Splits at every occurrence of the literal delimiter and trims each part; empty parts stay,
	 * so positions are kept. A null or empty string gives an empty array.
	 */
	public static String[] getArray(String s, String delim) {
		if( invalid(s) ) {
			return new String[0];
		}
		String[] arr = s.split(Pattern.quote(delim), -1);
		for( int i = 0; i < arr.length; i++ ) {
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	/** Replaces every occurrence of from, literally. */
	public static String replace(String src, String from, String to) {
		if( src == null || invalid(from) ) {
			return src;
		}
		return src.replace(from, to == null ? "" : to);
	}

	/** v rounded half-up to the given number of decimals, without trailing zeros. */
	public static String round(double v, int digits) {
		return new BigDecimal(Double.toString(v)).setScale(digits, BigDecimal.ROUND_HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	public static String fillZero(long v, int width) {
		String s = String.valueOf(v);
		while( s.length() < width ) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Splits text at every delimiter. With trim, each part is trimmed and empty parts are left
	 * out.
	 */
	public static List splits(String text, String delim, boolean trim) {
		List l = new ArrayList();
		if( text == null ) {
			return l;
		}
		String[] arr = text.split(Pattern.quote(delim), -1);
		for( int i = 0; i < arr.length; i++ ) {
			String s = trim ? arr[i].trim() : arr[i];
			if( trim && s.length() == 0 ) {
				continue;
			}
			l.add(s);
		}
		return l;
	}

	/** Escapes a value for a JSON string literal. */
	public static String fixValue(String s) {
		if( s == null ) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt(i);
			switch( c ) {
				case '"': buf.append("\\\""); break;
				case '\\': buf.append("\\\\"); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				case '\t': buf.append("\\t"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/** Removes script elements and inline event handlers from HTML. */
	public static String stripScript(String s) {
		if( s == null ) {
			return "";
		}
		s = SCRIPT_ELEMENT.matcher(s).replaceAll("");
		s = SCRIPT_TAG.matcher(s).replaceAll("");
		s = EVENT_HANDLER.matcher(s).replaceAll("");
		return JAVASCRIPT_URL.matcher(s).replaceAll("");
	}

	private static final Pattern SCRIPT_ELEMENT = Pattern.compile("<script[^>]*>.*?</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern SCRIPT_TAG = Pattern.compile("<script[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern EVENT_HANDLER = Pattern.compile("\\son\\w+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern JAVASCRIPT_URL = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);

	/** The file name encoded for a Content-Disposition header (UTF-8, spaces kept). */
	public static String getExcelFileName(String name, ServletContext ctx) throws Exception {
		return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}
}
