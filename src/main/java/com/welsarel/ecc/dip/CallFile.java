/*
 * Runs a configured call target as a Dip: collection hands dip_callfile to JspCaller.main as its
 * single argument, while simulation only logs it. Every constructor ends in _init. The row
 * constructors take the target from the dip_callfile column and also set the schedule; the string
 * constructors use the config string as is. Any failure is logged and rethrown as ConfigError
 * ECC-002. The inner classes parse JSON source and destination settings, build insert and update
 * SQL from column mappings, and open database connections.
 */
package com.welsarel.ecc.dip;

import com.welsarel.ecc.Dip;
import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.util.IVar;
import com.welsarel.util.Rule;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.IData;
import org.lorberen.rdb.DBSource;
import org.lorberen.tool.JspCaller;
import org.lorberen.util.StringUtil;

public class CallFile extends Dip {
	public ConfigSrc  src;
	public ConfigDest dest;
	
	/**
	 * The call target, set by _init from the constructor input.
	 */
	public String  dip_callfile;
	
	protected void _collect()    throws Exception {
		int max_rows       = getMaxRows();
		int max_rows_error = getMaxRowsError();
		
		// Passes sim=false, so the target is really called and its exceptions reach the caller,
		// unlike in _simulate.
		_collect(false, max_rows, max_rows_error);
	}
	/**
	 * Any exception from the call is logged and not rethrown, so simulation never fails its caller.
	 */
	protected void _simulate() {
		int max_rows       = getMaxSimRows();
		int max_rows_error = getMaxSimRowsError();
		
		try {
			_collect(true, max_rows, max_rows_error);
		}catch (Exception e) {
			err(e);
		}
	}
	
	/**
	 * Passes dip_callfile as the only argument to JspCaller.main. A simulation only logs the
	 * target, since a call has no rows to limit or roll back.
	 */
	private void _collect(boolean sim, int max_rows, int max_rows_error) throws Exception {
		if(sim) {
			info("Call) " + dip_callfile + " (not called in a simulation)");
			return;
		}
		String[] args = new String[1];
		args[0] = dip_callfile;
		JspCaller.main(args);
	}

	public CallFile() {}
	
	public CallFile(IData row) throws ConfigError {
		super(row);
		try {
			// In the row form, dip_callfile is the target and dip_schedule the schedule.
			String s = row.getString("dip_callfile");
			schedule = row.get("dip_schedule");
			_init(s);
		}catch(Exception e) {
			err(e);
			// identy() is placed inside brackets, and the cause is kept on the ConfigError.
			throw new ConfigError("ECC-002", new StringBuilder("[")
			.append(identy())
			.append("] is invalid.")
			.toString(), e);
		}
	}
	public CallFile(IData row, EntityMap map) throws ConfigError {
		super(row);
		this.map = map;

		try {
			String s = row.getString("dip_callfile");
			schedule = row.get("dip_schedule");
			_init(s);
		}catch(Exception e) {
			err(e);
			throw new ConfigError("ECC-002", new StringBuilder("[")
			.append(identy())
			.append("] is invalid.")
			.toString(), e);
		}
	}

	/**
	 * The whole string is the target; the string forms set no schedule.
	 */
	public CallFile(String config) throws ConfigError {
		try {
			_init(config);
		}catch(Exception e) {
			err(e);
			throw new ConfigError("ECC-002", new StringBuilder("[")
			.append(identy())
			.append("] is invalid.")
			.toString(), e);
		}
	}

	public CallFile(String config, EntityMap map) throws ConfigError {
		try {
			this.map = map;
			_init(config);
		}catch(Exception e) {
			err(e);
			throw new ConfigError("ECC-002", new StringBuilder("[")
			.append(identy())
			.append("] is invalid.")
			.toString(), e);
		}
	}

	
	/**
	 * Stores the string unchanged as the target.
	 */
	public void _init(String s) throws Exception {
		dip_callfile = s;
	}
	public void setDataSource(Entity ds) {
		
	}

	/**
	 * Reads dsr_id, table and sql_info from a source JSON object. db is not set here and must be
	 * assigned before toString, which dereferences it.
	 */
	public class ConfigSrc {
		public String  dsr_id;
		public String  tab_name;
		public SQLInfo sqlInfo;
		public DbSrc   db;
		
		protected ConfigSrc(JSONObject obj) {
			dsr_id = obj.getString("dsr_id");
			tab_name = obj.getString("table");
			// sql_info must be present, since SQLInfo reads from it directly.
			JSONObject o = obj.getObject("sql_info");
			sqlInfo = new SQLInfo(o);
		}

		protected void setDataSource(Entity ds) throws Exception{
		}
		
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("[Source]").append("\n");
			buf.append("------------------------------------------------------------------").append("\n");
			buf.append("DS)").append("\n");
			buf.append(db.toString()).append("\n");
			buf.append("SQL)").append("\n");
			buf.append(sqlInfo.toString()).append("\n");
			return buf.toString();
		}
	}

	/**
	 * Builds the update and insert statements once, at construction, from the mapping array;
	 * canUpdate and canInsert record whether each statement is usable.
	 */
	public class ConfigDest {
		public String  dsr_id;
		public String  tab_name;
		public AList   mappings = new AList();
		public String  sql;
		public String  usql;
		public DbSrc   db;
		
		boolean canUpdate = true;
		boolean canInsert = true;
		
		
		public ConfigDest(JSONObject obj) {
			dsr_id = obj.getString("dsr_id");
			tab_name = obj.getString("table");
			JSONArray o = obj.getArray("mapping");
			// A missing mapping array leaves mappings empty, which later disables insert.
			for(int i=0; o!=null&&i<o.size(); i++) {
				mappings.add(new Mapping((JSONObject)o.get(i)));
			}
			usql = getUpdateSQL();
			sql = getSQL();
		}
		
		/**
		 * Columns come from each mapping's to and values from its to_var, in array order; e.g.
		 * mappings x with ? and y with :y give insert into T( x, y) values (?, :y).
		 */
		protected String getSQL() {
			// With no mappings insert is disabled, though a statement string is still returned.
			if(mappings.size()==0) canInsert = false;
			String sql = "insert into "+tab_name+"( ";
			for(int i=0; i<mappings.size(); i++) {
				Mapping m = (Mapping)mappings.get(i);
				if(i>0) sql += ", ";
				sql += m.to;
			}
			sql += ") values (";
			for(int i=0; i<mappings.size(); i++) {
				Mapping m = (Mapping)mappings.get(i);
				if(i>0) sql += ", ";
				sql += m.to_var;
			}
			sql += ")";
			return sql.trim();
		}
		
		/**
		 * The set list takes updatable non-key mappings and the where list takes key mappings; if
		 * either list is empty, canUpdate is cleared. E.g. key id and updatable name give update T
		 * set name = ? where id = ?.
		 */
		protected String getUpdateSQL() {
			String sql = "update "+tab_name+" set ";
			int idx = 0;
			for(int i=0; i<mappings.size(); i++) {
				Mapping m = (Mapping)mappings.get(i);
				if(!m.is_update) continue;
				if(m.is_key) continue;
				// idx counts emitted items, so a separator comes before every item but the first.
				if(idx++>0) sql += ", ";
				sql += m.to + " = " + m.to_var;
			}

			if(idx==0) {
				canUpdate = false;
			}
			
			sql += " where ";
			idx = 0;
			for(int i=0; i<mappings.size(); i++) {
				Mapping m = (Mapping)mappings.get(i);
				if(!m.is_key) continue;
				if(idx++>0) sql += " and ";
				sql += m.to + " = " + m.to_var;
			}

			if(idx==0) {
				canUpdate = false;
			}

			return sql.trim();
		}
		
		protected void setDataSource(Entity ds) throws Exception{
		}
		
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("[Destination]").append("\n");
			buf.append("------------------------------------------------------------------").append("\n");
			buf.append("DS)").append("\n");
			buf.append(db.toString()).append("\n");
			buf.append("SQL)").append("\n");
			
			// pre_sql belongs to the enclosing object and is printed only when StringUtil.valid
			// accepts it.
			if(StringUtil.valid(pre_sql)) buf.append("   Pre SQL:\n").append(pre_sql).append("\n").append("\n");
			buf.append("   Update:").append(usql).append("\n");
			buf.append("   Insert:").append(sql ).append("\n");
			return buf.toString();
		}
	}

	/**
	 * Joins the entries of the sql array with newlines into one statement and turns each vars
	 * entry into an IVar through getVar.
	 */
	class SQLInfo {
		public String sql;
		public AList vars = new AList();
		
		public SQLInfo(JSONObject o) {
			StringBuffer buf = new StringBuffer();
			JSONArray sarr = o.getArray("sql");
			for(int i=0; sarr!=null&&i<sarr.size(); i++) {
				buf.append(sarr.get(i)).append("\n");
			}
			
			// trim drops the newline left after the last entry.
			sql = buf.toString().trim();
			
			JSONArray arr= (JSONArray)o.get("vars");
			for(int i=0; arr!=null&&i<arr.size(); i++) {
				JSONObject obj = (JSONObject)arr.get(i);
				IVar var = getVar(obj);
				vars.add(var);
			}
			
		}
		
		public String toString() {
			return sql;
		}
		
		/**
		 * Returns the variable values in declaration order and logs each one as [i]: value.
		 */
		protected String[] getVars() {
			info("Var)");
			String[] vals = new String[vars.size()];
			for(int i=0; i<vals.length; i++) {
				IVar var = (IVar)vars.get(i);
				vals[i] = var.value();
				info(new StringBuilder("[").append(i).append("]: ").append(vals[i]).toString());
			}
			return vals;
		}
	}


	class Mapping {
		public String from;
		public String to;
		public String to_var;
		public boolean is_key;
		public boolean is_update;
		public Rule   rule;
		
		public Mapping(JSONObject obj) {
			from = obj.getString("from");
			to = obj.getString("to");
			to_var = obj.getString("to_var");
			// An absent or empty to_var falls back to the ? placeholder used in both generated
			// statements.
			if(to_var==null||to_var.equals("")) to_var="?";

			is_key    = obj.getBoolean("is_key");
			is_update = obj.getBoolean("is_update");
			
			JSONObject o = obj.getObject("rule");
			if(o!=null) rule = getRule(o);
		}
	}

	class DbSrc {
		String driver;
		String url;
		String user;
		String passwd;
		String config;
		
		String db_name;
		boolean isDN = false;
		
		/**
		 * A db_name that StringUtil.valid accepts switches to a named source; the driver, url,
		 * user and passwd fields are read either way.
		 */
		public DbSrc(String s) throws Exception {
			config = s;
			
			JSONObject obj = (JSONObject)JSONValue.parse(s);
			db_name = obj.getString("db_name");
			if(StringUtil.valid(db_name)) isDN=true;
			driver = obj.getString("driver");
			url    = obj.getString("url");
			user   = obj.getString("user");
			passwd = obj.getString("passwd");
		}

		/**
		 * Named sources go through DBSource; otherwise the driver class is loaded and
		 * DriverManager connects. A missing driver maps to ECC-003 and a failed connection to
		 * ECC-004, and both messages name identy() and the url. The caller owns the returned
		 * connection.
		 */
		protected Connection getConnection() throws Exception {
			if(isDN) return new DBSource().getConnection(db_name);
			try {
				Class.forName(driver);
				Connection con = DriverManager.getConnection(url, user, passwd);
				return con;
			}catch (ClassNotFoundException e) {
				throw new ConfigError("ECC-003", new StringBuilder(String.valueOf(identy()))
				.append("(")
				.append(url)
				.append(") : Driver[")
				.append(driver)
				.append("] is not found. ")
				.toString(), e);
			}catch (SQLException e) {
				throw new ConfigError("ECC-004", new StringBuilder(String.valueOf(identy()))
				.append("(")
				.append(url)
				.append(") : Connection Failed. ")
				.toString(), e);
			}
		}
		public String toString() {
			return config;
		}
	}

}
