package org.json.simple;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stands in for json-simple 1.1.1's JSONObject. The code calls typed getters (getString, getInt,
 * getBoolean, getObject, getArray, getArrayString) that the released jar lacks, so this class of
 * the same name is compiled into WEB-INF/classes, which comes ahead of the jar in WEB-INF/lib.
 * The rest of json-simple (JSONParser, JSONValue, JSONArray) is used as released and builds this
 * class; the serialising members they call are kept here, written on JSONValue's public helpers.
 */
public class JSONObject extends HashMap implements Map, JSONAware, JSONStreamAware {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	/**
	 * The value as text; "" for a missing key or a JSON null.
	 */
	public String getString(String key) {
		Object v = get(key);
		return v == null ? "" : v.toString();
	}

	/**
	 * A number, or text that reads as one, cut to int; 0 otherwise.
	 */
	public int getInt(String key) {
		Object v = get(key);
		if( v instanceof Number ) {
			return ((Number)v).intValue();
		}
		if( v == null ) {
			return 0;
		}
		try {
			return (int)Double.parseDouble(v.toString().trim());
		} catch( NumberFormatException e ) {
			return 0;
		}
	}

	/**
	 * True for Boolean true and for the text "true" (any case) or "1".
	 */
	public boolean getBoolean(String key) {
		Object v = get(key);
		if( v instanceof Boolean ) {
			return ((Boolean)v).booleanValue();
		}
		if( v == null ) {
			return false;
		}
		String s = v.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/**
	 * The nested object, or null when the key is missing or holds something else.
	 */
	public JSONObject getObject(String key) {
		Object v = get(key);
		return v instanceof JSONObject ? (JSONObject)v : null;
	}

	/**
	 * The nested array, or null when the key is missing or holds something else; callers test
	 * for null (UIExpl oper_args, UIForm2 relations).
	 */
	public JSONArray getArray(String key) {
		Object v = get(key);
		return v instanceof JSONArray ? (JSONArray)v : null;
	}

	/**
	 * The elements of an array as text (a JSON null as ""); a single value gives one element and
	 * a missing key none.
	 */
	public String[] getArrayString(String key) {
		Object v = get(key);
		if( v == null ) {
			return new String[0];
		}
		if( v instanceof List ) {
			List l = (List)v;
			String[] a = new String[l.size()];
			for( int i = 0; i < a.length; i++ ) {
				Object o = l.get(i);
				a[i] = o == null ? "" : o.toString();
			}
			return a;
		}
		return new String[] { v.toString() };
	}

	public static void writeJSONString(Map map, Writer out) throws IOException {
		if( map == null ) {
			out.write("null");
			return;
		}
		boolean first = true;
		out.write('{');
		for( Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry e = (Map.Entry)it.next();
			if( !first ) {
				out.write(',');
			}
			first = false;
			out.write('"');
			out.write(escape(String.valueOf(e.getKey())));
			out.write('"');
			out.write(':');
			JSONValue.writeJSONString(e.getValue(), out);
		}
		out.write('}');
	}

	public void writeJSONString(Writer out) throws IOException {
		writeJSONString(this, out);
	}

	public static String toJSONString(Map map) {
		StringWriter out = new StringWriter();
		try {
			writeJSONString(map, out);
		} catch( IOException e ) {
			// a StringWriter does not throw
			throw new RuntimeException(e);
		}
		return out.toString();
	}

	public String toJSONString() {
		return toJSONString(this);
	}

	public String toString() {
		return toJSONString();
	}

	public static String escape(String s) {
		return JSONValue.escape(s);
	}
}
