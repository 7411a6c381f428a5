package org.lorberen.lang;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON text to JSONObject, JSONArray, String, Number, Boolean or null.
 */
public class SValue {

	/**
	 * @throws ParseException for text that is not JSON
	 */
	public static Object parse(String s) throws ParseException {
		return new JSONParser().parse(s);
	}
}
