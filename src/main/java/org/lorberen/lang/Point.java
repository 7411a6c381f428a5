package org.lorberen.lang;

import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.rdb.RecordSet;

/**
 * The scoring rule of one indicator, service or contract: its weight in the parent, the
 * direction (direct 1: lower values are better), goal/base/min, the grade bounds and an optional
 * table of converted scores per grade.
 * <p>
 * A value below 0 (or NaN) means "no value": it gets no grade, is not converted and neither warns
 * nor violates.
 * <p>
 * JSON form, as getString writes it and the constructors read it (every key optional, numbers may
 * also be strings; cvrt is left out when there is no table):
 * <pre>
 * {"weight":1.0,"direct":0,"none":false,"goal":95.0,"base":100.0,"min":90.0,
 *  "s":95.0,"a":90.0,"b":85.0,"c":80.0,"cvrt":[100.0,90.0,80.0,70.0,60.0]}
 * </pre>
 */
public class Point {

	/** grade names, best first; the last one takes every value the others miss */
	static final String[] GRADES = { "S", "A", "B", "C", "D" };
	/** default bounds of S, A, B and C: lowest value (highest when direct is 1) of the grade */
	static final double[] GRADE_VALUES = { 95, 90, 85, 80 };
	/** a full weight: the default weight, weights being shares of the parent (1 the whole) */
	static final double BASE_WEIGHT = 1;
	/** a full converted score: the default base */
	static final double BASE_POINT = 100;
	/** the weighted figure of a full converted score at full weight */
	static final double WEIGHT_POINT = 10;

	/** share of this item in its parent, 1 being the whole */
	public double weight = BASE_WEIGHT;
	/** 1 when lower values are better */
	public int direct;
	/** the item is not scored */
	public boolean none;
	public Goal goal = new Goal();
	/** converted score per grade, or null to keep values as they are */
	public Cvrt cvrt;
	/** bounds of every grade but the last, in GRADES order */
	private double[] bounds = GRADE_VALUES.clone();

	public Point() {
	}

	/**
	 * From the JSON form; text that is not a JSON object gives the defaults.
	 */
	public Point(String json) {
		this(parse(json));
	}

	/**
	 * From the JSON form; null gives the defaults.
	 */
	public Point(JSONObject o) {
		if( o != null ) {
			read(o);
		}
	}

	/**
	 * From a row: the JSON form in &lt;prefix&gt;_point, then &lt;prefix&gt;_point_weight,
	 * _point_goal, _point_base and _point_min, each of which replaces its JSON value when filled.
	 */
	public Point(String prefix, RecordSet rs) {
		this(rs.get(prefix + "_point"));
		String p = prefix + "_point_";
		weight = num(rs.get(p + "weight"), weight);
		goal.goal = num(rs.get(p + "goal"), goal.goal);
		goal.base = num(rs.get(p + "base"), goal.base);
		goal.min = num(rs.get(p + "min"), goal.min);
	}

	/** grade names, best first; the last one is the catch-all */
	public static String[] getGrades() {
		return GRADES.clone();
	}

	public static double getBaseWeight() {
		return BASE_WEIGHT;
	}

	public static double getBasePoint() {
		return BASE_POINT;
	}

	/** the weighted figure of a full converted score at full weight */
	public static double getWeightPoint() {
		return WEIGHT_POINT;
	}

	public Goal getGoal() {
		return goal;
	}

	/**
	 * The first grade whose bound the value reaches: at or above it, or at or below it when
	 * direct is 1. The last grade takes the rest; "" for no value.
	 */
	public String getGrade(double v) {
		int i = gradeIndex(v);
		return i < 0 ? "" : GRADES[i];
	}

	/**
	 * The bound of a grade, in any case; 0 for the last grade and unknown names.
	 */
	public double getGradeValue(String grade) {
		for( int i = 0; i < bounds.length; i++ ) {
			if( GRADES[i].equalsIgnoreCase(grade) ) {
				return bounds[i];
			}
		}
		return 0;
	}

	/**
	 * The converted score of the value's grade when there is a table, else the value itself.
	 */
	public double convertValue(double v) {
		int i = gradeIndex(v);
		if( i < 0 || cvrt == null ) {
			return v;
		}
		return cvrt.value(i);
	}

	/**
	 * Worse than the minimum: below min, or above it when direct is 1.
	 */
	public boolean violate(double v) {
		if( !(v >= 0) ) {
			return false;
		}
		return direct == 1 ? v > goal.min : v < goal.min;
	}

	/**
	 * Worse than the goal but not a violation.
	 */
	public boolean warn(double v) {
		if( !(v >= 0) || violate(v) ) {
			return false;
		}
		return direct == 1 ? v > goal.goal : v < goal.goal;
	}

	/**
	 * The JSON form.
	 */
	public String getString() {
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"weight\":").append(weight);
		sb.append(",\"direct\":").append(direct);
		sb.append(",\"none\":").append(none);
		sb.append(",\"goal\":").append(goal.goal);
		sb.append(",\"base\":").append(goal.base);
		sb.append(",\"min\":").append(goal.min);
		for( int i = 0; i < bounds.length; i++ ) {
			sb.append(",\"").append(GRADES[i].toLowerCase()).append("\":").append(bounds[i]);
		}
		if( cvrt != null ) {
			sb.append(",\"cvrt\":[");
			for( int i = 0; i < cvrt.values.length; i++ ) {
				sb.append(i == 0 ? "" : ",").append(cvrt.values[i]);
			}
			sb.append("]");
		}
		return sb.append("}").toString();
	}

	public String toString() {
		return getString();
	}

	private void read(JSONObject o) {
		weight = num(o.get("weight"), weight);
		direct = (int)num(o.get("direct"), direct);
		Object n = o.get("none");
		none = n != null && (n.equals(Boolean.TRUE) || n.toString().equals("1") || n.toString().equalsIgnoreCase("true"));
		goal.goal = num(o.get("goal"), goal.goal);
		goal.base = num(o.get("base"), goal.base);
		goal.min = num(o.get("min"), goal.min);
		for( int i = 0; i < bounds.length; i++ ) {
			bounds[i] = num(o.get(GRADES[i].toLowerCase()), bounds[i]);
		}
		Object c = o.get("cvrt");
		if( c instanceof List && ((List)c).size() > 0 ) {
			List l = (List)c;
			cvrt = new Cvrt(new double[l.size()]);
			for( int i = 0; i < l.size(); i++ ) {
				cvrt.values[i] = num(l.get(i), 0);
			}
		}
	}

	/** index in GRADES, or -1 for no value */
	private int gradeIndex(double v) {
		if( !(v >= 0) ) {
			return -1;
		}
		for( int i = 0; i < bounds.length; i++ ) {
			if( direct == 1 ? v <= bounds[i] : v >= bounds[i] ) {
				return i;
			}
		}
		return GRADES.length - 1;
	}

	static JSONObject parse(String json) {
		Object o = json == null ? null : JSONValue.parse(json);
		return o instanceof JSONObject ? (JSONObject)o : null;
	}

	/** a number, or a numeric string; def for anything else */
	static double num(Object v, double def) {
		if( v instanceof Number ) {
			return ((Number)v).doubleValue();
		}
		if( v == null ) {
			return def;
		}
		try {
			return Double.parseDouble(v.toString().trim());
		} catch( NumberFormatException e ) {
			return def;
		}
	}

	/**
	 * goal: the value aimed at; min: the worst value still allowed; base: the converted score an
	 * item gets while it has no value.
	 */
	public static class Goal {
		public double goal;
		public double base = BASE_POINT;
		public double min;
	}

	/**
	 * Converted scores by grade index (0 = S ... 4 = D).
	 */
	public static class Cvrt {
		double[] values;

		Cvrt(double[] values) {
			this.values = values;
		}

		/** 0 past the end of the table */
		public double value(int i) {
			return i < values.length ? values[i] : 0;
		}
	}
}
