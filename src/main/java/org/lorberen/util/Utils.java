package org.lorberen.util;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpSession;

import org.lorberen.lang.IData;

/**
 * Placeholder substitution and query-string encoding for configured texts and URIs.
 */
public class Utils {

	/** Session attribute holding the logged-in user (a Data). */
	static final String USER_ATTR = "egene.user";

	static final String USER_PREFIX = "session.user.";

	/**
	 * Replaces each #{key} with data.get(key); a key without a value gives "".
	 */
	public static String transVars(String text, IData data) {
		return transVars(text, data, null, null);
	}

	/**
	 * As transVars(text, data), and #{session.user.xxx} reads xxx from the session's user.
	 */
	public static String transVars(String text, IData data, HttpSession session) {
		return transVars(text, data, session, null);
	}

	/**
	 * As transVars(text, data, session); a key that data holds no value for is read from row.
	 */
	public static String transVars(String text, IData data, HttpSession session, IData row) {
		if( text == null || text.indexOf("#{") < 0 ) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int pos = 0;
		while( true ) {
			int s = text.indexOf("#{", pos);
			int e = s < 0 ? -1 : text.indexOf('}', s + 2);
			if( e < 0 ) {
				sb.append(text.substring(pos));
				break;
			}
			sb.append(text, pos, s);
			sb.append(value(text.substring(s + 2, e).trim(), data, session, row));
			pos = e + 1;
		}
		return sb.toString();
	}

	static String value(String key, IData data, HttpSession session, IData row) {
		String v = null;
		if( key.startsWith(USER_PREFIX) ) {
			Object user = session == null ? null : session.getAttribute(USER_ATTR);
			if( user instanceof IData ) {
				v = ((IData)user).get(key.substring(USER_PREFIX.length()));
			}
		} else {
			if( data != null ) {
				v = data.get(key);
			}
			if( StringUtil.invalid(v) && row != null ) {
				v = row.get(key);
			}
		}
		return v == null ? "" : v;
	}

	/**
	 * URL-encodes the value of each name=value pair of a query string in the given charset
	 * ("" for UTF-8); names, the separators and pairs without '=' stay as they are.
	 */
	public static String encode(String params, String charset) {
		if( params == null ) {
			return null;
		}
		Charset cs = StringUtil.valid(charset) ? Charset.forName(charset) : StandardCharsets.UTF_8;
		String[] pairs = params.split("&", -1);
		StringBuilder sb = new StringBuilder(params.length() + 16);
		for( int i = 0; i < pairs.length; i++ ) {
			if( i > 0 ) {
				sb.append('&');
			}
			int eq = pairs[i].indexOf('=');
			if( eq < 0 ) {
				sb.append(pairs[i]);
			} else {
				sb.append(pairs[i], 0, eq + 1).append(URLEncoder.encode(pairs[i].substring(eq + 1), cs));
			}
		}
		return sb.toString();
	}
}
