package org.lorberen.lang;

import org.json.simple.JSONObject;

/**
 * The point settings of an indicator, kept as given (Indicator, IndicatorBean).
 */
public class PointInd {

	protected JSONObject cfg;

	public PointInd() {
		this(null);
	}

	public PointInd(JSONObject cfg) {
		this.cfg = cfg == null ? new JSONObject() : cfg;
	}
}
