package org.lorberen.rdb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.util.StringUtil;

/**
 * A dynamic WHERE part configured in JSON (sql_args, lst_sql_args, sql_config ...) and evaluated
 * against request Data. The configuration of one condition:
 * <pre>
 * {"id":"c1", "where":true,
 *  "items":[ {"sql":"t.emp_id = ?", "args":"emp_id"},
 *            {"sql":"t.req_dt between ? and ?", "args":"sdate,edate"},
 *            {"sql":"t.used = '1'"} ]}
 * </pre>
 * An item applies when every Data key in its args (a comma list or a JSON array) has a
 * non-empty value, an item without args always. The applied items are joined with "and" and
 * open with " where ", or with " and " when where is true (the statement has a WHERE already;
 * UIList2 sets it when earlier conditions were added). The SQL text replaces #{id} in the
 * statement; getValues gives the bind values in placeholder order.
 */
public class SqlCond {

	public String id = "";
	public boolean where;

	/** Object[] { String sql, String[] args } */
	ArrayList items = new ArrayList();
	ArrayList applied = new ArrayList();
	ArrayList values = new ArrayList();

	/** One condition from its JSON text; text that is no JSON object gives a condition with no items. */
	public SqlCond(String cfg) {
		Object o = cfg == null ? null : JSONValue.parse(cfg);
		if( o instanceof JSONObject ) {
			init((JSONObject)o);
		}
	}

	SqlCond(JSONObject o) {
		init(o);
	}

	void init(JSONObject o) {
		id = o.getString("id");
		where = o.getBoolean("where");
		List l = o.getArray("items");
		for( int i = 0; l != null && i < l.size(); i++ ) {
			if( l.get(i) instanceof JSONObject ) {
				JSONObject item = (JSONObject)l.get(i);
				items.add(new Object[] { item.getString("sql"), names(item.get("args")) });
			}
		}
	}

	/** The conditions of a JSON array of condition objects, or of one object; none for anything else. */
	public static SqlCond[] parseConds(String json) {
		return parseConds(json == null ? null : JSONValue.parse(json));
	}

	/** As parseConds(String), for JSON already parsed by JSONValue.parse. */
	public static SqlCond[] parseConds(Object parsed) {
		List objs = objects(parsed);
		SqlCond[] conds = new SqlCond[objs.size()];
		for( int i = 0; i < conds.length; i++ ) {
			conds[i] = new SqlCond((JSONObject)objs.get(i));
		}
		return conds;
	}

	/** The JSON objects of parsed JSON: the object itself, or those of an array; none for anything else. */
	static List objects(Object parsed) {
		ArrayList l = new ArrayList();
		if( parsed instanceof JSONObject ) {
			l.add(parsed);
		} else if( parsed instanceof List ) {
			List arr = (List)parsed;
			for( int i = 0; i < arr.size(); i++ ) {
				if( arr.get(i) instanceof JSONObject ) {
					l.add(arr.get(i));
				}
			}
		}
		return l;
	}

	/** Evaluates the items against data, replacing the result of an earlier parse. */
	public void parse(Data data) {
		applied = new ArrayList();
		values = new ArrayList();
		for( int i = 0; i < items.size(); i++ ) {
			Object[] item = (Object[])items.get(i);
			String[] args = (String[])item[1];
			boolean ok = true;
			for( int j = 0; j < args.length; j++ ) {
				ok = ok && data.valid(args[j]);
			}
			if( ok ) {
				applied.add(item[0]);
				for( int j = 0; j < args.length; j++ ) {
					values.add(data.get(args[j]));
				}
			}
		}
	}

	public boolean hasResult() {
		return applied.size() > 0;
	}

	/** The applied items as a WHERE part, or "" when none applied. */
	public String getSqlString() {
		return Condition.clause(where, applied);
	}

	/** The bind values of the applied items (Strings), in placeholder order. */
	public List getValues() {
		return values;
	}

	/**
	 * The request values this condition reads, as URL parameters ("emp_id=E1&amp;sdate=20240101"),
	 * for links that carry the filter on; keys without a value are left out.
	 */
	public String getStmtParamString(Data data) {
		ArrayList keys = new ArrayList();
		StringBuffer buf = new StringBuffer();
		for( int i = 0; i < items.size(); i++ ) {
			String[] args = (String[])((Object[])items.get(i))[1];
			for( int j = 0; j < args.length; j++ ) {
				if( !data.valid(args[j]) || keys.contains(args[j]) ) {
					continue;
				}
				keys.add(args[j]);
				if( buf.length() > 0 ) {
					buf.append('&');
				}
				try {
					buf.append(args[j]).append('=').append(URLEncoder.encode(data.get(args[j]), "UTF-8"));
				} catch( UnsupportedEncodingException e ) {
					throw new IllegalStateException(e);
				}
			}
		}
		return buf.toString();
	}

	/** Names from a JSON array or a comma list, trimmed, empty ones left out. */
	static String[] names(Object o) {
		ArrayList l = new ArrayList();
		if( o instanceof List ) {
			List arr = (List)o;
			for( int i = 0; i < arr.size(); i++ ) {
				if( arr.get(i) != null && arr.get(i).toString().trim().length() > 0 ) {
					l.add(arr.get(i).toString().trim());
				}
			}
		} else if( o != null ) {
			l.addAll(StringUtil.splits(o.toString(), ",", true));
		}
		return (String[])l.toArray(new String[l.size()]);
	}
}
