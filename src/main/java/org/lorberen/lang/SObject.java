package org.lorberen.lang;

import org.json.simple.JSONObject;

/**
 * A JSON object; toString gives its JSON text.
 */
public class SObject extends JSONObject {

	static final long serialVersionUID = 1L;
}
