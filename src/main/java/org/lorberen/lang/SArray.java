package org.lorberen.lang;

import org.json.simple.JSONArray;

/**
 * A JSON array; toString gives its JSON text.
 */
public class SArray extends JSONArray {

	static final long serialVersionUID = 1L;
}
