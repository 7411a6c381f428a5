/*
 * Checks the typed getters of JSONObject on an empty object and on one built by JSONValue.parse,
 * and that an object survives serialising and reparsing. Missing keys read as "", 0, false or
 * null; strings and numbers convert into each other; array getters turn scalars and nulls into
 * strings.
 */
package org.json.simple;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The typed getters of the shadow JSONObject, on objects that json-simple's parser builds.
 */
public class JSONObjectTest {

	@Test
	public void missingKeysReadAsEmptyValues() {
		JSONObject o = new JSONObject();
		// Every getter answers a missing key with an empty value instead of throwing.
		assertEquals("", o.getString("x"));
		assertEquals(0, o.getInt("x"));
		assertFalse(o.getBoolean("x"));
		assertNull(o.getObject("x"));
		assertNull(o.getArray("x"));
		assertEquals(0, o.getArrayString("x").length);
	}

	@Test
	public void parsedValuesAreConvertedAndSerialisedBack() {
		String json = "{\"s\":\"a\\\"b\",\"n\":12,\"ns\":\"7\",\"t\":true,\"one\":\"1\",\"no\":\"yes\","
				+ "\"o\":{\"k\":\"v\"},\"a\":[\"x\",2,null],\"z\":null}";
		JSONObject o = (JSONObject)JSONValue.parse(json);
		assertEquals("a\"b", o.getString("s"));
		// A parsed number reads as its text, and a JSON null as "".
		assertEquals("12", o.getString("n"));
		assertEquals("", o.getString("z"));
		assertEquals(12, o.getInt("n"));
		// A numeric string converts to int.
		assertEquals(7, o.getInt("ns"));
		assertTrue(o.getBoolean("t"));
		// The string "1" reads as true, while "yes" reads as false.
		assertTrue(o.getBoolean("one"));
		assertFalse(o.getBoolean("no"));
		assertEquals("v", o.getObject("o").getString("k"));
		// A key holding a string is not an object, so getObject gives null.
		assertNull(o.getObject("s"));
		assertEquals(3, o.getArray("a").size());
		// Array items become strings, with null as "", and a plain string becomes a one-item
		// array.
		assertArrayEquals(new String[] { "x", "2", "" }, o.getArrayString("a"));
		assertArrayEquals(new String[] { "a\"b" }, o.getArrayString("s"));

		// Both serialisers must give text that parses back to an equal object, escaped quote
		// included.
		assertEquals(o, JSONValue.parse(o.toJSONString()));
		assertEquals(o, JSONValue.parse(JSONValue.toJSONString(o)));
		assertEquals("{\"k\":\"v\"}", o.getObject("o").toString());
	}
}
