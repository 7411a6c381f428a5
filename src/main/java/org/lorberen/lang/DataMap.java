package org.lorberen.lang;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.lorberen.rdb.Result;

/**
 * Named query results, with the JSON config each was run from, for a page to read.
 */
public class DataMap {

	protected HashMap results = new HashMap();
	protected HashMap configs = new HashMap();

	public DataMap() {
	}

	public void setResult(String id, Result r) {
		results.put(id, r);
	}

	public void setConfig(String id, JSONObject cfg) {
		configs.put(id, cfg);
	}

	/** null when no result was set under the id */
	public Result getResult(String id) {
		return (Result)results.get(id);
	}

	/** null when no config was set under the id */
	public JSONObject getConfig(String id) {
		return (JSONObject)configs.get(id);
	}
}
