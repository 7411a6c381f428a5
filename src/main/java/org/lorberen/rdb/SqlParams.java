package org.lorberen.rdb;

import java.util.Collection;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;

/**
 * The bind parameters of a stored-procedure call, configured as {"cols":"a,b,c"} (the shape of
 * the catalog's other sql_config values): the Data values of those keys, in that order.
 */
public class SqlParams {

	String[] cols = new String[0];

	public SqlParams(String cfg) {
		Object o = cfg == null ? null : JSONValue.parse(cfg);
		if( o instanceof JSONObject ) {
			cols = SqlCond.names(((JSONObject)o).get("cols"));
		}
	}

	/** The values as Strings ("" for a missing key). */
	public Collection getValues(Data data) {
		return TrxMgr.values(data, cols, cols, "");
	}
}
