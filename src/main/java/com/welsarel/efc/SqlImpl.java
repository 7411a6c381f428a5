/*
 * Resolves named SQL statements through the subclass lookup `get`, substitutes `#{name}`
 * placeholders, and runs them as queries, stored-procedure calls or DML through `DbMgr`,
 * `JPreparedStatement` and `TrxContext`. Queries log the id and bound arguments, then return a
 * `Result`. If the statement is missing, they return a `Result` carrying a `ConfigError` instead.
 * DML entry points without a `Connection` open a transaction, delegate to the matching
 * `Connection` overload, and commit or roll back. Parameter values come from a `Data` object,
 * driven by a JSON argument spec stored with each statement, and `getValue` may generate keys that
 * it writes back into that `Data`. The instance field `depth` is shared: public overloads set it
 * before delegating, and the query workers reset it to `org_depth1`.
 */
package com.welsarel.efc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Data;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;
import org.lorberen.rdb.SqlParams;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.secure.DBSecure;
import org.lorberen.util.CachePool;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;
import org.lorberen.util.Utils;

/**
 * Subclasses supply only `get`, which maps a statement id to its `Sql` definition; all other
 * behaviour is built on top of that lookup.
 */
public abstract class SqlImpl {

	/**
	 * Passed to each `DbMgr` and `JPreparedStatement` this class creates, and gates the argument
	 * dumps of most query paths; it is changed only through `setLogEnabled`.
	 */
	private boolean log = true;
	
	/**
	 * Returns null for an unknown id; every accessor below treats null as "not found" rather than
	 * failing.
	 */
	protected abstract Sql get(String sql_id);
	
	/**
	 * Trims the id before lookup, so " q1 " and "q1" resolve to the same statement. An unknown id
	 * falls back to the global default database name, not null.
	 */
	public String getDbName(String id) {
		id = id.trim();
		Sql sql = get(id);
		if ( sql == null ) return GlobalConfig.getInstance().getDbName();
		return sql.getDbName();
	}
	
	/**
	 * Returns "" for an unknown id, which every executing method below treats as "SQL not found".
	 */
	public String getSql(String id) {
		id = id.trim();
		Sql sql = get(id);
		if ( sql == null ) return "";
		return sql.getSql();
	}

	/**
	 * The returned text is the statement's argument spec: conditions for `getSqlConds`,
	 * `SqlParams` input for `callResult`, or the JSON that the DML methods parse for cols, vars
	 * and the batch options.
	 */
	public String getSqlArgs(String id) {
		id = id.trim();
		Sql sql = get(id);
		if ( sql == null ) return "";
		return sql.getSqlConfig();
	}
	
	/**
	 * Replaces each `#{key}` with the string form of its value, and a null value becomes "". For
	 * example, text "select * from t where a = #{col}" with vars {col: "x"} yields "select * from
	 * t where a = x". The values are pasted into the SQL text as-is, not bound as parameters.
	 */
	public String getSql(String id, HashMap vars) {

		String sql = getSql(id);
		if ( vars == null ) return sql; 
		if ( sql == null ) return "";
		Set set = vars.entrySet();
		Iterator it = set.iterator();
		while ( it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String)entry.getKey();
			Object o  = entry.getValue();
			String val = "";
			if ( o != null ) val = o.toString();
			key = "#{"+key+"}";
			sql = StringUtil.replace( sql, key, val );
		}
		return sql;
	}

	/**
	 * Applies the same substitution to SQL text the caller already holds, but skips `Object[]`
	 * values entirely, and hands null values to `StringUtil.replace` as null instead of "".
	 */
	public String getSqlStmt(String sql, HashMap vars) {
		if ( vars == null ) return sql; 
		if ( sql == null ) return "";
		Set set = vars.entrySet();
		Iterator it = set.iterator();
		while ( it.hasNext() ) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String)entry.getKey();
			Object obj  = entry.getValue();
			if ( obj instanceof Object[] ) continue;
			String val = obj == null ? null : obj.toString();
			key = "#{"+key+"}";
			sql = StringUtil.replace( sql, key, val );
		}
		return sql;
	}
	
	/**
	 * Substitutes placeholders the way `getSqlStmt` does, then splits on ';' so one stored text
	 * can hold several statements. Any ';' inside a string literal also splits.
	 */
	public String[] getSqls(String id, HashMap vars) {

		String sql = getSql(id);
		if ( vars != null ) {
			Set set = vars.entrySet();
			Iterator it = set.iterator();
			while ( it.hasNext() ) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String)entry.getKey();
				Object obj  = entry.getValue();
				if ( obj instanceof Object[] ) continue;
				String val = obj == null ? null : obj.toString();
				key = "#{"+key+"}";
				sql = StringUtil.replace( sql, key, val );
			}
		}
		String[] sqls = StringUtil.getArray( sql, ';' );
		return sqls;
	}

	/**
	 * Parses the argument spec into condition objects, which the `Data`-based `getResult`
	 * overloads use to build dynamic WHERE fragments.
	 */
	public SqlCond[] getSqlConds(String id) {
		return SqlCond.parseConds(getSqlArgs(id));
	}
	
	/**
	 * Each overload that takes no `Connection` sets the shared `depth` field before delegating,
	 * and the worker resets it to `org_depth1` after querying. The value reaching `DbMgr`
	 * therefore depends on which overload was called.
	 */
	public Result getResult(String id) {
		String[] vals = new String[0];
		depth = org_depth2;
		return getResult( id, null, vals, 0, 0);
	}

	public Result getResult(String id, HashMap vars) {
		String[] vals = new String[0];
		depth = org_depth2;
		return getResult( id, vars, vals, 0, 0);
	}
	
	public Result getResult(String id, String args) {
		String[] vals = new String[1];
		vals[0] = args;
		depth = org_depth2;
		return getResult( id, null, vals, 0, 0);
	}

	public Result getResult(String id, String[] args) {
		depth = org_depth2;
		return getResult( id, null, args, 0, 0);
	}
	
	public Result getResult(String id, HashMap vars, String[] args) {
		depth = org_depth2;
		return getResult( id, vars, args, 0, 0);
	}
	
	/**
	 * Builds the final SQL, logs the id, database type and each argument, then queries the
	 * statement's own database. `args` are bound positionally, so their order must match the '?'
	 * markers in the stored text.
	 */
	public Result getResult(String id, HashMap vars, String[] args, int curpage, int pagesize) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			StringBuffer sqlBuf = new StringBuffer();
			// Prepends a block comment carrying the statement id, so the executed SQL text
			// identifies which id produced it.
			sqlBuf.append("/* ").append(id).append(" Created By ACME.").append(" */ \n").append(sql);
			String tmp_sql = sqlBuf.toString(); 
			 
			int size = args == null?0:args.length;
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(args[i]).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			Log.sql.info( buf.toString() );
			
			// `_query` adds one to the depth it receives, so passing `depth-1` means `DbMgr` sees
			// exactly the current `depth` value.
			Result result = _query( getDbName(id), depth-1, tmp_sql, args, curpage, pagesize );
			depth = org_depth1;
			return result;
		}
		
		// A missing statement is reported through the `Result`'s exception rather than thrown, so
		// callers must check the result for an exception.
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	/**
	 * Opens a fresh `DbMgr` for the named database on every call; nothing is pooled or reused in
	 * this class.
	 */
	protected Result _query(String dbname, int depth, String sql, String[] args, int curpage, int pagesize) {
		DbMgr db = new DbMgr(dbname);
		return db.query( depth+1, sql, args, curpage, pagesize );
	}
	
	/**
	 * Copies the list into a `String[]` for `DbMgr.query`; the order of the list is the order in
	 * which parameters are bound.
	 */
	protected Result _query(String dbname, int depth, String sql, List args, int curpage, int pagesize) {
		DbMgr db = new DbMgr(dbname);
		db.setLogging(log);
		String[] vals = null;
		if ( args == null ) {
			vals = new String[0];
		} else {
			vals = new String[args.size()];
		}
        args.toArray(vals);
		return db.query( depth+1, sql, vals, curpage, pagesize );
	}
	
	public Result getResult(String id, AList conds) {
		depth = org_depth2;
		return getResult(id,null,conds,0,0);
	}
	
	public Result getResult(String id, AList conds, int curpage, int pagesize) {
		depth = org_depth2;
		return getResult(id,null,conds,curpage,pagesize);
	}
	
	public Result getResult(String id, HashMap vars, AList conds) {
		depth = org_depth2;
		return getResult(id,vars,conds,0,0);
	}
		
	/**
	 * Combines two kinds of argument: `Condition` entries inject SQL fragments as well as values,
	 * while `String[]` entries only add values. `conds` must be non-null.
	 */
	public Result getResult(String id, HashMap vars, AList conds, int curpage, int pagesize) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("/* ").append(id).append(" Created By ACME.").append(" */ \n").append(sql);
			String tmp_sql = sqlBuf.toString(); 
			List args = new ArrayList();
			// Walks `conds` in order, so the collected arguments must line up with the '?'
			// markers, including those inside substituted condition fragments. For example, a
			// `Condition` under key "where" replaces "#{where}" with its SQL string and adds its
			// values. Entries of any other type are ignored.
			for ( int i = 0 ; i < conds.size() ; i++ ) {
				Object o = conds.get(i);
				if ( o instanceof Condition ) {
					Condition cond = (Condition)o;
					String key = conds.key(i);
					key = "#{"+key+"}";
					tmp_sql = StringUtil.replace(tmp_sql, key, cond.getSQLString());
					String[] vals = cond.getValues();
					for ( int j = 0 ; j < vals.length ; j++ ) {
						args.add(vals[j]);
					}
				} else if ( o instanceof String[] ) {
					String[] vals = (String[])o;
					for ( int j = 0 ; j < vals.length ; j++ ) {
						args.add(vals[j]);
					}
				}
			}
			
			int size = args == null?0:args.size();
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(args.get(i)).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			Log.sql.info( buf.toString() );
			
			String[] vals = null;
			if ( args == null ) {
				vals = new String[0];
			} else {
				vals = new String[args.size()];
			}
	        args.toArray(vals);
			
			Result result = _query( getDbName(id), depth-1, tmp_sql, args, curpage, pagesize );
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	/**
	 * The `Data`-based overloads use `org_depth3` and pass -1 for both page arguments, where the
	 * `String[]`-based ones pass 0.
	 */
	public Result getResult(String id, Data data) {
		depth = org_depth3;
		return getResult( id, null, data, -1, -1);
	}
	
	public Result getResult(String id, HashMap vars, Data data) {
		depth = org_depth3;
		return getResult( id, vars, data, -1, -1);
	}

	public Result getResult(String id, Data data, int curpage, int pagesize) {
		depth = org_depth3;
		return getResult( id, null, data, curpage, pagesize);
	}
	
	public void setLogEnabled(boolean flag) {
		this.log = flag;
	}
	
	/**
	 * Each `SqlCond` from the argument spec is filled from `data`, its `#{id}` placeholder
	 * replaced by the SQL it generates, and its values appended only when `hasResult()` is true. A
	 * condition with no input still replaces its placeholder but adds no binds.
	 */
	public Result getResult(String id, HashMap vars, Data data, int curpage, int pagesize) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("/* ").append(id).append(" Created By ACME.").append(" */ \n").append(sql);
			String tmp_sql = sqlBuf.toString(); 
			List vals = new ArrayList();
			SqlCond[] conds = getSqlConds(id);
			for ( int i = 0 ; conds != null && i < conds.length ; i++ ) {
				conds[i].parse(data);
				String rstr = "#{"+conds[i].id+"}";
				tmp_sql = StringUtil.replace(tmp_sql,rstr,conds[i].getSqlString());
				if ( conds[i].hasResult() ) {
					vals.addAll(conds[i].getValues());
				}
			}
			
			// Runs a second substitution pass after conditions are inserted, so `#{var}`
			// placeholders inside generated condition SQL are also resolved from `vars`.
			tmp_sql = getSqlStmt( tmp_sql, vars );
			
			String[] arr = new String[vals.size()];
        	arr = (String[])vals.toArray(arr);
			
			int size = vals == null?0:vals.size();
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(vals.get(i)).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			if ( log ) Log.sql.info( buf.toString() );
						
			Result result = _query( getDbName(id), depth-1, tmp_sql, vals, curpage, pagesize );
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	public Result getResult(String ds_name, String id, Data data) {
		return getResult( ds_name, id, null, data,-1,-1);
	}
	
	public Result getResult(String ds_name, String id, HashMap vars, Data data) {
		return getResult( ds_name, id, vars, data,-1,-1);
	}
	
	/**
	 * Like the `Data` overload above, but queries the caller-named data source instead of the
	 * statement's configured database, and skips the second `vars` pass over condition fragments.
	 */
	public Result getResult(String ds_name, String id, HashMap vars, Data data, int curpage, int pagesize) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("/* ").append(id).append(" Created By ACME.").append(" */ \n").append(sql);
			String tmp_sql = sqlBuf.toString(); 
			List vals = new ArrayList();
			SqlCond[] conds = getSqlConds(id);
			for ( int i = 0 ; conds != null && i < conds.length ; i++ ) {
				conds[i].parse(data);
				String rstr = "#{"+conds[i].id+"}";
				tmp_sql = StringUtil.replace(tmp_sql,rstr,conds[i].getSqlString());
				if ( conds[i].hasResult() ) {
					vals.addAll(conds[i].getValues());
				}
			}
			
			String[] arr = new String[vals.size()];
        	arr = (String[])vals.toArray(arr);
			
			int size = vals == null?0:vals.size();
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(vals.get(i)).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			if ( log ) Log.sql.info( buf.toString() );
			
			Result result = _query( ds_name, depth-1, tmp_sql, vals, curpage, pagesize );
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	/**
	 * These `Connection` overloads run on a connection the caller owns and pass `org_depth2`
	 * directly, without touching the `depth` field.
	 */
	public Result getResult(Connection con, String id) {
		return _getResult( con, id, null, null, org_depth2);
	}
	
	public Result getResult(Connection con, String id, String args) {
		String[] vals = new String[1];
		vals[0] = args;
		return _getResult( con, id, null, vals, org_depth2);
	}

	public Result getResult(Connection con, String id, String[] args) {
		return _getResult( con, id, null, args, org_depth2);
	}

	public Result getResult(Connection con, String id, HashMap vars, String[] args) {
		return _getResult( con, id, vars, args, org_depth2);
	}

	/**
	 * Same SQL preparation and logging as the pooled path, but executes through `DbMgr.query` on
	 * the supplied connection. `getDbName(id)` is still used to construct the `DbMgr`.
	 */
	protected Result _getResult(Connection con, String id, HashMap vars, String[] args, int depth) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("/* ").append(id).append(" Created By ACME.").append(" */ \n").append(sql);
			String tmp_sql = sqlBuf.toString(); 
			
			int size = args == null?0:args.length;
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(args[i]).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			if ( log ) Log.sql.info( buf.toString() );
			
			DbMgr db = new DbMgr(getDbName(id));
			db.setLogging(log);
			Result result = db.query( depth, con, tmp_sql, args );
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	/**
	 * Procedure-call counterparts of the `Data`-based `getResult` overloads: the same depth and
	 * paging conventions, but executed through `DbMgr.callQuery`.
	 */
	public Result callResult(String id, Data data) {
		depth = org_depth3;
		return callResult( id, null, data, -1, -1);
	}
	
	public Result callResult(String id, HashMap vars, Data data) {
		depth = org_depth3;
		return callResult( id, vars, data, -1, -1);
	}
	
	public Result callResult(String id, Data data, int curpage, int pagesize) {
		depth = org_depth3;
		return callResult( id, null, data, curpage, pagesize);
	}
	
	/**
	 * The call text is sent without the id comment prefix. Its bind values come solely from
	 * `SqlParams` parsed from the argument spec and evaluated against `data`, so condition
	 * placeholders are not processed here.
	 */
	public Result callResult(String id, HashMap vars, Data data, int curpage, int pagesize) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			String tmp_sql = new String(sql); 
			
			List vals = new ArrayList();
			String args = getSqlArgs(id);
			SqlParams params = new SqlParams(args);
			vals.addAll( params.getValues(data) );
			
			String[] arr = new String[vals.size()];
        	arr = (String[])vals.toArray(arr);
			
			int size = vals == null?0:vals.size();
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(vals.get(i)).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			if ( log ) Log.sql.info( buf.toString() );
			
			DbMgr db = new DbMgr(getDbName(id));
			db.setLogging(log);
			Result result = db.callQuery( depth, tmp_sql, vals, curpage, pagesize);
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}

	public Result callResult(Connection con, String id) {
		return _callResult( con, id, null, null, org_depth2);
	}
	
	public Result callResult(Connection con, String id, String args) {
		String[] vals = new String[1];
		vals[0] = args;
		return _callResult( con, id, null, vals, org_depth2);
	}

	public Result callResult(Connection con, String id, String[] args) {
		return _callResult( con, id, null, args, org_depth2);
	}

	public Result callResult(Connection con, String id, HashMap vars, String[] args) {
		return _callResult( con, id, vars, args, org_depth2);
	}

	/**
	 * Executes the substituted call text on the caller's connection, binding the supplied `args`
	 * directly; no `Data` or `SqlParams` is involved.
	 */
	protected Result _callResult(Connection con, String id, HashMap vars, String[] args, int depth) {

		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			int size = args == null?0:args.length;
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nArgs("+size+"):");
			for ( int i = 0 ; i < size ; i++ ) {
				buf.append(" [").append(args[i]).append("]");
			}
			buf.append("\n------------------------------------------------------------------------------------------");
			if ( log ) Log.sql.info( buf.toString() );
			
			DbMgr db = new DbMgr(getDbName(id));
			db.setLogging(log);
			Result result = db.callQuery( depth, con, sql, args );
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}

	/**
	 * The cached variants look up a process-wide `CachePool` under region "018" before querying,
	 * and store whatever `Result` `db.query` returns. A "not found" result is never stored.
	 */
	public Result getCacheResult(String id) {
		String[] vals = new String[0];
		depth = org_depth2;
		return getCacheResult(id, vals);
	}
	
	public Result getCacheResult(String id, HashMap vars) {
		String[] vals = new String[0];
		depth = org_depth2;
		return getCacheResult(id, vars, vals);
	}
	
	public Result getCacheResult(String id, String args) {
		String[] vals = new String[1];
		vals[0] = args;
		depth = org_depth2;
		return getCacheResult(id, vals);
	}

	public Result getCacheResult(String id, String[] args) {
		return getCacheResult( id, null, args );
	}
	
	public Result getCacheResult(String id, HashMap vars, String[] args) {

		CachePool cpool = CachePool.getInstance();
		String ckey = id;
		// The key is the bare id only when there are no vars and no args. Otherwise it
		// concatenates the id, the map's `toString`, and `Arrays.toString(args)`. For example, id
		// "q1", null vars and args ["a","b"] give "q1null[a, b]".
		if ( vars != null || ( args != null && args.length > 0 ) ) ckey = id + vars + Arrays.toString(args);
		Result obj = (Result)cpool.get("018", ckey);
		if ( obj != null ) return obj;
		
		DbMgr db = new DbMgr(getDbName(id));
		db.setLogging(log);
		String sql = getSql(id, vars);
		if ( sql != null && !sql.equals("") ) {
			Result result = db.query( depth, sql, args );
			cpool.put("018", ckey, result);
			depth = org_depth1;
			return result;
		}
		
		Result r = new Result();
		r.setException(new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	/**
	 * `depth` is instance state shared across calls. Entry points overwrite it with `org_depth2`
	 * or `org_depth3`, and the query workers reset it to `org_depth1`.
	 */
	int org_depth1 = 6;
	int depth = org_depth1;
	int org_depth2 = 7;
	int org_depth3 = 8;
	
	/**
	 * Splits a multi-statement text on the "__END__" marker. `executeArray` pairs each resulting
	 * piece with the same-index entry of a JSON array spec.
	 */
	public static List parseSqls(String sql) {
		List l = StringUtil.splits( sql, "__END__", true );
		return l;
	}
	
	/**
	 * `dml_depth1` is passed by `Connection`-taking DML overloads and `dml_depth2` by their
	 * transaction-opening wrappers; the value ends up in `JPreparedStatement.setDepth`.
	 */
	int dml_depth1 = 5;
	int dml_depth2 = 6;
	public TrxResult execute(String id, Data data) {
		return _execute( id, null, data, true, dml_depth2 );
	}
	
	public TrxResult execute(String id, Data data, boolean logging) {
		return _execute( id, null, data, logging, dml_depth2 );
	}
	
	public TrxResult execute(String id, HashMap vs, Data data) {
		return _execute( id, vs, data, true, dml_depth2 );
	}

	public TrxResult execute(String id, HashMap vs, Data data, boolean logging) {
		return _execute( id, vs, data, logging, dml_depth2 );
	}

	/**
	 * Wraps the `Connection` overload in its own transaction on the statement's database: begin,
	 * run, commit. Any exception is logged with the id and data, rolled back, and returned inside
	 * a `TrxResult` instead of being thrown. The context is closed in every case.
	 */
	protected TrxResult _execute(String id, HashMap vs, Data data, boolean logging, int depth) {
		TrxContext trx = null;
		try {
			trx = new TrxContext(getDbName(id));
			trx.begin();
			TrxResult r = _execute( trx.getConnection(), id, vs, data, logging, depth );
			trx.commit();
			return r;
		} catch ( SQLException e ) {
			if ( trx != null ) trx.rollback();
			Log.sql.err("SQL["+id+"] "+data, e);
			return new TrxResult( e );
		} catch ( Exception e ) {
			if ( trx != null ) trx.rollback();
			Log.sql.err("SQL["+id+"] "+data, e );
			return new TrxResult( e );
		} finally {
			if ( trx != null ) trx.close();
		}
	}
	
	public TrxResult executeArray(String id, Data data) {
		return _executeArray( id, null, data, true, dml_depth2 );
	}
	
	public TrxResult executeArray(String id, Data data, boolean logging) {
		return _executeArray( id, null, data, logging, dml_depth2 );
	}
	
	public TrxResult executeArray(String id, HashMap vs, Data data) {
		return _executeArray( id, vs, data, true, dml_depth2 );
	}

	public TrxResult executeArray(String id, HashMap vs, Data data, boolean logging) {
		return _executeArray( id, vs, data, logging, dml_depth2 );
	}
	
	/**
	 * Transaction wrapper for the multi-statement form: all pieces commit together, or roll back
	 * together if any piece throws.
	 */
	protected TrxResult _executeArray(String id, HashMap vs, Data data, boolean logging, int depth) {
		
		TrxContext trx = null;
		try {
			trx = new TrxContext(getDbName(id));
			trx.begin();
			TrxResult r = _executeArray( trx.getConnection(), id, vs, data, logging, depth );
			trx.commit();
			return r;
		} catch ( SQLException e ) {
			if ( trx != null ) trx.rollback();
			Log.sql.err("SQL["+id+"] "+data,e );
			return new TrxResult( e );
		} catch ( Exception e ) {
			if ( trx != null ) trx.rollback();
			Log.sql.err("SQL["+id+"] "+data,e );
			return new TrxResult( e );
		} finally {
			if ( trx != null ) trx.close();
		}
	}

	
	public TrxResult executeArray(Connection con, String id, Data data) throws Exception {
		return _executeArray( con, id, null, data, true, dml_depth1 );
	}

	public TrxResult executeArray(Connection con, String id, Data data, boolean logging) throws Exception {
		return _executeArray( con, id, null, data, logging, dml_depth1 );
	}
	
	public TrxResult executeArray(Connection con, String id, HashMap vs, Data data) throws Exception {
		return _executeArray( con, id, vs, data, true, dml_depth1 );
	}
	
	public TrxResult executeArray(Connection con, String id, HashMap vs, Data data, boolean logging) throws Exception {
		return _executeArray( con, id, vs, data, logging, dml_depth1 );
	}
	
	/**
	 * Runs each "__END__"-separated piece as its own prepared update. Piece j takes its `cols` and
	 * `vars` from element j of the JSON array spec. The returned count is the sum of all update
	 * counts, with the key set from `data` "new.key".
	 */
	protected TrxResult _executeArray(Connection con, String id, HashMap vs, Data data, boolean logging, int depth) throws Exception {

		DBSecure sec = DBSecure.getInstance();
		boolean secure = sec.isSecureSql(id);
		
		Time tm = new Time();
		// The timestamps are written into `data` before any column is read, so a column named
		// cur_dttm or cur_dt, or a vars template referencing them, picks up the current time.
		data.put("cur_dttm", tm.cur_dttm());
		data.put("cur_dt", tm.cur_dt());

		String sql = getSql(id, vs);
		if ( sql != null && !sql.equals("") ) {
			
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("\n------------------------------------------------------------------------------------------");
			sqlBuf.append("\nSQL["+id+"] executeArray.("+DBSource.getDbTypeString()+")");
			sqlBuf.append("\n------------------------------------------------------------------------------------------");
			Log.sql.info( sqlBuf.toString() );
			
			String sql_args = getSqlArgs(id);
			String[] cols = null;
			JSONArray args_arr = null;
			try {
				// A spec that is absent, unparseable or not an array leaves `args_arr` null. Every
				// piece then hits the swallowed exception below and runs with no bound columns.
				args_arr = (JSONArray)JSONValue.parse(sql_args);
			} catch (Exception e ) {
			}
			List l = parseSqls(sql);
			int cnt = 0;
			for ( int j = 0 ; j < l.size(); j++ ) {
				HashMap vars = new HashMap();
				// `cols` is reset for every piece, so a piece without its own spec entry binds
				// nothing instead of reusing the previous piece's columns.
				cols = null;
				try {
					// The "vars" string is parsed as comma-separated name=rule pairs. For example,
					// "id=ukey,grp=ent_seq.ORD" gives {id: "ukey", grp: "ent_seq.ORD"}; a pair
					// that does not split into exactly two parts is dropped.
					JSONObject obj = (JSONObject)args_arr.get(j);
					if ( obj != null ) {
						String cstr = obj.getString("cols");
						String vstr = obj.getString("vars");
						cols = StringUtil.getArray(cstr, ',');
						String[] arr = StringUtil.getArray(vstr, ',');
						for ( int i = 0 ; i < arr.length ; i++ ) {
							String[] tmp = StringUtil.getArray( arr[i], '=' );
							if ( tmp.length == 2 ) {
								vars.put(tmp[0], tmp[1]);
							}
						}
					}
				} catch (Exception e ) {
				}
				if ( cols == null ) cols = new String[0];
				
				String s = (String)l.get(j);
				// Empty pieces, such as text after a trailing "__END__" marker, are skipped
				// without preparing a statement.
				if ( StringUtil.valid(s) ) {
					
					JPreparedStatement pstmt = null;
					try {
						pstmt = new JPreparedStatement( con, s );
						pstmt.setDepth(depth);
						pstmt.setSqlLogging(logging);
						// Columns bind to parameters 1..n in spec order. Values for columns that
						// `DBSecure` marks for this id are encrypted before binding.
						for ( int i = 0 ; i < cols.length ; i++ ) {
							String v = getValue( cols[i], vars, data );
							if ( secure ) v = value(id,cols[i],v);
							pstmt.setString( i+1, v );
						}
						cnt += pstmt.executeUpdate();
					} finally {
						if ( pstmt != null ) pstmt.close();
					}
				}
			}
			
			TrxResult r = new TrxResult( cnt );
			r.setKey( data.get("new.key") );
			return r;
		}
		
		TrxResult r = new TrxResult( new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}

	public TrxResult execute(Connection con, String id, Data data) throws Exception {
		return _execute( con, id, null, data, true, dml_depth1 );
	}

	public TrxResult execute(Connection con, String id, Data data, boolean logging) throws Exception {
		return _execute( con, id, null, data, logging, dml_depth1 );
	}
	
	public TrxResult execute(Connection con, String id, HashMap vs, Data data) throws Exception {
		return _execute( con, id, vs, data, true, dml_depth1 );
	}

	public TrxResult execute(Connection con, String id, HashMap vs, Data data, boolean logging) throws Exception {
		return _execute( con, id, vs, data, logging, dml_depth1 );
	}
	
	/**
	 * Single-statement DML. Here the argument spec is one JSON object, not an array, and an
	 * unparseable spec again means no binds. The statement text itself is `getSql(id, vs)` without
	 * the id comment prefix.
	 */
	protected TrxResult _execute(Connection con, String id, HashMap vs, Data data, boolean logging, int depth) throws Exception {
		
		DBSecure sec = DBSecure.getInstance();
		boolean secure = sec.isSecureSql(id);
		
		Time tm = new Time();
		data.put("cur_dttm", tm.cur_dttm());
		data.put("cur_dt", tm.cur_dt());
		
		String sql = getSql(id, vs);
		if ( sql != null && !sql.equals("") ) {
			
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("\n------------------------------------------------------------------------------------------");
			sqlBuf.append("\nSQL["+id+"] execute.("+DBSource.getDbTypeString()+")");
			sqlBuf.append("\n------------------------------------------------------------------------------------------");
			Log.sql.info( sqlBuf.toString() );
			
			String sql_args = getSqlArgs(id);
			String[] cols = null;
			HashMap vars = new HashMap();
			try {
				JSONObject obj = (JSONObject)JSONValue.parse(sql_args);
				String cstr = obj.getString("cols");
				String vstr = obj.getString("vars");
				cols = StringUtil.getArray(cstr, ',');
				String[] arr = StringUtil.getArray(vstr, ',');
				for ( int i = 0 ; i < arr.length ; i++ ) {
					String[] tmp = StringUtil.getArray( arr[i], '=' );
					if ( tmp.length == 2 ) {
						vars.put(tmp[0], tmp[1]);
					}
				}
			} catch (Exception e ) {
			}
			if ( cols == null ) cols = new String[0];
			
			JPreparedStatement pstmt = null;
			try {
				pstmt = new JPreparedStatement( con, sql ); 
				pstmt.setDepth(depth);
				pstmt.setSqlLogging(logging);
				for ( int i = 0 ; i < cols.length ; i++ ) {
					String v = getValue( cols[i], vars, data );
					if ( secure ) v = value(id,cols[i],v);
					pstmt.setString( i+1, v );
				}
				int cnt = pstmt.executeUpdate();
				TrxResult r = new TrxResult( cnt );
				// "new.key" is set in `data` only when `getValue` generated a key through a "ukey"
				// or "ent_seq." rule. Otherwise the key is whatever `data` already held under that
				// name.
				r.setKey( data.get("new.key") );
				return r;
			} finally {
				if ( pstmt != null ) pstmt.close();
			}
		}
		
		TrxResult r = new TrxResult( new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}
	
	/**
	 * Unlike `execute` and `executeArray`, the batch overloads without a logging flag pass false,
	 * so per-statement SQL logging is off by default.
	 */
	public TrxResult executeBatch(String id, Data data) {
		return _executeBatch( id, null, data, false, dml_depth2 );
	}

	public TrxResult executeBatch(String id, Data data, boolean logging) {
		return _executeBatch( id, null, data, logging, dml_depth2 );
	}
	
	public TrxResult executeBatch(String id, HashMap vs, Data data) {
		return _executeBatch( id, vs, data, false, dml_depth2 );
	}

	public TrxResult executeBatch(String id, HashMap vs, Data data, boolean logging) {
		return _executeBatch( id, vs, data, logging, dml_depth2 );
	}
	
	public TrxResult _executeBatch(String id, HashMap vs, Data data, boolean logging, int depth) {
		
		TrxContext trx = null;
		try {
			trx = new TrxContext(getDbName(id));
			trx.begin();
			TrxResult r = _executeBatch( trx.getConnection(), id, vs, data, logging, depth );
			trx.commit();
			return r;
		} catch ( SQLException e ) {
			if ( trx != null ) trx.rollback();
			Log.sql.err("SQL["+id+"] "+data, e);
			return new TrxResult( e );
		} catch ( Exception e ) {
			if ( trx != null ) trx.rollback();
			Log.sql.err("SQL["+id+"] "+data, e);
			return new TrxResult( e );
		} finally {
			if ( trx != null ) trx.close();
		}
	}

	public TrxResult executeBatch(Connection con, String id, Data data) throws Exception {
		return _executeBatch( con, id, null, data, false, dml_depth1 );
	}

	public TrxResult executeBatch(Connection con, String id, HashMap vs, Data data) throws Exception {
		return _executeBatch( con, id, vs, data, false, dml_depth1 );
	}

	public TrxResult executeBatch(Connection con, String id, HashMap vs, Data data, boolean logging) throws Exception {
		return _executeBatch( con, id, vs, data, logging, dml_depth1 );
	}

	/**
	 * Executes one prepared statement once per row. The row count comes from the `Data` field
	 * named by the spec's "cnt_name", and row j reads indexed fields such as col+j. Rows missing a
	 * required column are counted as skipped, and the total update count is returned.
	 */
	public TrxResult _executeBatch(Connection con, String id, HashMap vs, Data data, boolean logging, int depth) throws Exception {

		DBSecure sec = DBSecure.getInstance();
		boolean secure = sec.isSecureSql(id);
		
		Time tm = new Time();
		data.put("cur_dttm", tm.cur_dttm());
		data.put("cur_dt", tm.cur_dt());

		String sql = getSql(id, vs);
		if ( sql != null && !sql.equals("") ) {
			String sql_args = getSqlArgs(id);
			String[] cols = null;
			HashMap require = new HashMap();
			HashMap vars = new HashMap();
			int count = 0;
			boolean fix = false;
			boolean row_except_skip = false;
			try {
				// A parse failure is logged, not swallowed. Fields assigned before the failure
				// keep their values, and `count` stays 0 if it was not reached, so the loop runs
				// no rows.
				JSONObject obj = (JSONObject)JSONValue.parse(sql_args);
				String cstr = obj.getString("cols");
				String vstr = obj.getString("vars");
				String rstr = obj.getString("require");
				fix = obj.getBoolean("fix");
				// `count` is read from `data`, not from the spec: with "cnt_name":"rows" and
				// rows=3 in `data`, rows 0, 1 and 2 are processed.
				count = data.getInt(obj.getString("cnt_name"));
				row_except_skip = obj.getBoolean("row_except_skip");
				cols = StringUtil.getArray(cstr, ',');
				String[] arr = StringUtil.getArray(rstr, ',');
				for ( int i = 0 ; i < arr.length ; i++ ) {
					require.put(arr[i],arr[i]);
				}
				arr = StringUtil.getArray(vstr, ',');
				for ( int i = 0 ; i < arr.length ; i++ ) {
					String[] tmp = StringUtil.getArray( arr[i], '=' );
					if ( tmp.length == 2 ) {
						vars.put(tmp[0], tmp[1]);
					}
				}
			} catch (Exception e ) {
				Log.sql.err("executeBatch error.",e);
			}
			if ( cols == null ) cols = new String[0];
			
			StringBuffer buf = new StringBuffer();
			buf.append("\n------------------------------------------------------------------------------------------");
			buf.append("\nSQL["+id+"] executeBatch.("+DBSource.getDbTypeString()+")");
			buf.append("\n------------------------------------------------------------------------------------------");
			Log.sql.info( buf.toString() ); 
			
			String[] vals = new String[cols.length];
			JPreparedStatement pstmt = null;
			try {
				pstmt = new JPreparedStatement( con, sql ); 
				pstmt.setDepth(depth);
				pstmt.setSqlLogging(logging);
				int cnt = 0;
				int skip_cnt = 0;
				// `vals` is reused across rows; on a row that is not skipped, every slot is
				// overwritten before binding.
				for ( int j = 0 ; j < count ; j++ ) {
					boolean skip = false;
					for ( int i = 0 ; i < cols.length ; i++ ) {
						vals[i] = getValue( cols[i], vars, data, j, fix );
						if ( secure ) vals[i] = value(id,cols[i],vals[i]);
						// A required column whose value is null or "" stops reading that row and
						// marks it skipped. For example, with require "id" and data id1="", row 1
						// is logged and skipped while rows 0 and 2 still execute.
						if ( require.containsKey(cols[i]) ) {
							if ( vals[i] == null || vals[i].equals("") ) {
								Log.sql.info(j+":"+cols[i]+":"+vals[i]);
								skip = true;
								break;
							}
						}
					}
					if ( skip ) {
						skip_cnt++;
					} else {
						// Without row_except_skip, an exception from a row propagates, and the
						// transaction wrapper rolls back every row. With it, the failing row is
						// logged by index and the loop continues.
						if ( !row_except_skip ) {
							for ( int i = 0 ; i < vals.length ; i++ ) {
								pstmt.setString( i+1, vals[i] );
							}
							cnt += pstmt.executeUpdate();
						} else {
							try {
								for ( int i = 0 ; i < vals.length ; i++ ) {
									pstmt.setString( i+1, vals[i] );
								}
								cnt += pstmt.executeUpdate();
							} catch ( Exception e ) {
								Log.sql.info("Multi Dml Skip : Index["+j+"]");
							}
						}
					}
				}
				// The final count excludes skipped and failed rows; the "All Data Skipped" message
				// appears only when every row was skipped by the required-column check.
				if ( cnt == 0 && skip_cnt == count ) Log.sql.info("All Data Skipped."+skip_cnt);
				TrxResult r = new TrxResult( cnt );
				return r;
			} finally {
				// Exceptions from `close` are swallowed, including the case where construction
				// failed and `pstmt` is null. This keeps them from replacing the returned result
				// or the exception already in flight.
				try {
					pstmt.close();
				} catch (Exception e){
				}
			}
		}
		
		TrxResult r = new TrxResult( new ConfigError( "CFG-20001", "SQL["+id+"] not found."));
		Log.sql.err( r.getException() );
		return r;
	}

	/**
	 * Reads the column's value from `data`, then applies its vars rule if one exists. "ukey"
	 * produces a new unique key, and "ent_seq.<id>" produces the next key of that entity. Both are
	 * also written back under the column name and under "new.key". Any other rule is expanded by
	 * `Utils.transVars` against `data`.
	 */
	public String getValue(String col, HashMap vars, Data data) {
		String v = data.get(col);
		boolean b = vars.containsKey(col);
		if ( !b ) return v;
		String var = (String)vars.get(col);
		if ( var == null ) return v;
		
		// Matched case-insensitively, so "UKEY" or "Ent_Seq.X" also trigger key generation.
		if ( var.toLowerCase().equals("ukey") ) {
			UniqueKey ukey = UniqueKey.getInstance();
			v = ukey.getKey();
			data.put( col, v );
			data.put( "new.key", v );
		} else if ( var.toLowerCase().startsWith("ent_seq.") ) {
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();
			// Eight characters is the length of "ent_seq.", so "ent_seq.ORDER" looks up entity
			// "ORDER". An unknown entity falls back to a unique key and logs the miss instead of
			// failing.
			String ent_id = var.substring(8);
			Entity ent = map.getEntity(ent_id);
			if ( ent == null ) {
				UniqueKey ukey = UniqueKey.getInstance();
				v = ukey.getKey();
				Log.biz.err("Entity Key Create Error : Entity["+ent_id+"] Not Found");
			} else {
				v = ent.getKey();
			}
			data.put( col, v );
			data.put( "new.key", v );
		} else {
			v = Utils.transVars( var, data );
		}
		return v;
	}
	
	/**
	 * Row-indexed variant for batches: column "amt" at idx 2 reads data "amt2". When fix is false
	 * and `data.valid("amt2")` is false, it falls back to plain "amt", so one value can be shared
	 * by all rows.
	 */
	public String getValue(String col, HashMap vars, Data data, int idx, boolean fix) {
		String v = data.get(col+idx);
		if ( !fix && !data.valid(col+idx) ) {
			v = data.get(col);
		}
		if ( !vars.containsKey(col) ) return v;
		String var = (String)vars.get(col);
		if ( var == null ) return v;
		
		if ( var.toLowerCase().equals("ukey") ) {
			UniqueKey ukey = UniqueKey.getInstance();
			v = ukey.getKey();
			data.put( col, v );
			data.put( "new.key", v );
		} else if ( var.toLowerCase().startsWith("ent_seq.") ) {
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();
			String ent_id = var.substring(8);
			Entity ent = map.getEntity(ent_id);
			if ( ent == null ) {
				UniqueKey ukey = UniqueKey.getInstance();
				v = ukey.getKey();
				Log.biz.err("Entity Key Create Error : Entity["+ent_id+"] Not Found");
			} else {
				v = ent.getKey();
			}
			data.put( col, v );
			data.put( "new.key", v );
		} else {
			data.put( col, v );
			v = Utils.transVars( var, data );
		}
		return v;
	}
	
	/**
	 * Runs caller-supplied SQL against the global default database, using and then resetting the
	 * shared `depth` field like the id-based queries.
	 */
	public Result query(String sql, String[] args, int curpage, int pagesize) {
		Result result = _query( GlobalConfig.getInstance().getDbName(), depth-1, sql, args, curpage, pagesize );
		depth = org_depth1;
		return result;
	}
	
	public Result query(String sql, String[] args) {
		Result result = _query( GlobalConfig.getInstance().getDbName(), depth-1, sql, args, 0, 0 );
		depth = org_depth1;
		return result;
	}

	/**
	 * Ad hoc multi-statement DML from SQL text and a spec passed in directly. The spec may be a
	 * JSON array, or a single object treated as a one-element array. Unlike the id-based form, it
	 * does not encrypt values and does not set depth or logging on the statement.
	 */
	public TrxResult executeArray(Connection con, String sql, String sql_args, Data data) throws Exception {
		
		Time tm = new Time();
		data.put("cur_dttm", tm.cur_dttm());
		data.put("cur_dt", tm.cur_dt());

		String[] cols = null;
		List args_arr = null;
		try {
			Object o = JSONValue.parse(sql_args);
			if ( o instanceof JSONArray ) {
				args_arr = (JSONArray)o;
			} else if ( o instanceof JSONObject ) {
				args_arr = new ArrayList();
				args_arr.add(o);
			}
		} catch (Exception e ) {
		}
		// Pieces come from `Sqls.parseSqls`, and each piece j pairs with spec element j.
		List l = Sqls.parseSqls(sql);
		int cnt = 0;
		// `cols` is declared outside this loop and not reset per piece. A piece whose spec entry
		// is missing or unreadable therefore binds the previous piece's columns again, with `vars`
		// emptied.
		for ( int j = 0 ; j < l.size(); j++ ) {
			HashMap vars = new HashMap();
			try {
				JSONObject obj = (JSONObject)args_arr.get(j);
				if ( obj != null ) {
					String cstr = obj.getString("cols");
					String vstr = obj.getString("vars");
					cols = StringUtil.getArray(cstr, ',');
					String[] arr = StringUtil.getArray(vstr, ',');
					for ( int i = 0 ; i < arr.length ; i++ ) {
						String[] tmp = StringUtil.getArray( arr[i], '=' );
						if ( tmp.length == 2 ) {
							vars.put(tmp[0], tmp[1]);
						}
					}
				}
			} catch (Exception e ) {
			}
			if ( cols == null ) cols = new String[0];
			
			String s = (String)l.get(j);
			
			if ( StringUtil.valid(s) ) {
				
				JPreparedStatement pstmt = null;
				try {
					pstmt = new JPreparedStatement( con, s );
					for ( int i = 0 ; i < cols.length ; i++ ) {
						String v = getValue( cols[i], vars, data );
						pstmt.setString( i+1, v );
					}
					cnt += pstmt.executeUpdate();
				} finally {
					if ( pstmt != null ) pstmt.close();
				}
			}
		}
		
		TrxResult r = new TrxResult( cnt );
		r.setKey( data.get("new.key") );
		return r;
	}
	
	/**
	 * Same as the overload above, except that each piece also has `#{key}` placeholders filled
	 * from `vs` before it is prepared.
	 */
	public TrxResult executeArray(Connection con, String sql, HashMap vs, String sql_args, Data data) throws Exception {

		Time tm = new Time();
		data.put("cur_dttm", tm.cur_dttm());
		data.put("cur_dt", tm.cur_dt());

		String[] cols = null;
		List args_arr = null;
		try {
			Object o = JSONValue.parse(sql_args);
			if ( o instanceof JSONArray ) {
				args_arr = (JSONArray)o;
			} else if ( o instanceof JSONObject ) {
				args_arr = new ArrayList();
				args_arr.add(o);
			}
		} catch (Exception e ) {
		}
		List l = Sqls.parseSqls(sql);
		int cnt = 0;
		for ( int j = 0 ; j < l.size(); j++ ) {
			HashMap vars = new HashMap();
			try {
				JSONObject obj = (JSONObject)args_arr.get(j);
				if ( obj != null ) {
					String cstr = obj.getString("cols");
					String vstr = obj.getString("vars");
					cols = StringUtil.getArray(cstr, ',');
					String[] arr = StringUtil.getArray(vstr, ',');
					for ( int i = 0 ; i < arr.length ; i++ ) {
						String[] tmp = StringUtil.getArray( arr[i], '=' );
						if ( tmp.length == 2 ) {
							vars.put(tmp[0], tmp[1]);
						}
					}
				}
			} catch (Exception e ) {
			}
			if ( cols == null ) cols = new String[0];
			
			String s = (String)l.get(j);
			s = getSqlStmt( s, vs );
			
			if ( StringUtil.valid(s) ) {
				JPreparedStatement pstmt = null;
				try {
					pstmt = new JPreparedStatement( con, s );
					for ( int i = 0 ; i < cols.length ; i++ ) {
						String v = getValue( cols[i], vars, data );
						pstmt.setString( i+1, v );
					}
					cnt += pstmt.executeUpdate();
				} finally {
					if ( pstmt != null ) pstmt.close();
				}
			}
		}
		
		TrxResult r = new TrxResult( cnt );
		r.setKey( data.get("new.key") );
		return r;
	}
	
	/**
	 * Re-checks both the statement-level and column-level secure flags, returning the value
	 * unchanged unless both hold. The batch and DML paths call it only when the statement-level
	 * check already passed.
	 */
	protected String value(String sql_id, String col, String v) {
		DBSecure sec = DBSecure.getInstance();
		if ( !sec.isSecureSql(sql_id) ) return v;
		if ( !sec.isSecureSqlColumn(sql_id,col) ) return v;
		return sec.encrypt(v);
	}
}
