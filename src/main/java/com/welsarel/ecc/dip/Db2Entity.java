/*
 * Copies rows from a source database query into an entity's master table and, where configured,
 * its custom table. Configuration arrives as JSON: a source connection with a SQL text and its
 * bind variables, and a destination table with column mappings. The destination SQL statements are
 * built once, when the configuration is read. `_collect` then runs the query and tries an update
 * for each row, falling back to an insert when no row was updated. It also mirrors each row into
 * the custom table, keyed by the row's key value. Simulation runs the same path but passes null to
 * sequence rules and rolls everything back.
 */
package com.welsarel.ecc.dip;

import com.welsarel.ecc.Dip;
import com.welsarel.efc.EField;
import com.welsarel.efc.ETable;
import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.Row;
import com.welsarel.util.IVar;
import com.welsarel.util.Rule;
import com.welsarel.util.rule.EntitySequence;
import com.welsarel.util.rule.UKey;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.ResultSetWrapper;

public class Db2Entity extends Dip {
	/**
	 * Source side of the transfer: which data-source row to connect through, and the query whose
	 * result rows are copied.
	 */
	public class ConfigSrc {
		public String dsr_id;
		public String tab_name;
		public SQLInfo sqlInfo;
		public DbSrc db;

		/**
		 * Reads the keys `dsr_id`, `table` and `sql_info`. `db` stays null until `setDataSource`
		 * runs.
		 */
		protected ConfigSrc(JSONObject obj) {
			dsr_id = obj.getString("dsr_id");
			tab_name = obj.getString("table");
			JSONObject o = obj.getObject("sql_info");
			sqlInfo = new SQLInfo(o);
		}

		/**
		 * Looks up this side's data-source row by `dsr_id` and parses its `dsr_config` JSON into
		 * connection settings. Any failure is logged and rethrown as ECC-004.
		 */
		protected void setDataSource(Entity ds) throws Exception {
			Row s_row = ds.getRow(dsr_id);
			try {
				String s = s_row.get("dsr_config");
				db = new DbSrc(s);
			} catch (Exception e) {
				err(e);
				throw new ConfigError("ECC-004", "[" + identy() + "] is invalid.", e);
			}
		}

		@Override
		public String toString() {
			// Reads `db`, so it expects `setDataSource` to have run already.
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
	 * Destination side of the transfer: the target entity, the column mappings, and four prebuilt
	 * statements (insert/update for the master table, insert/update for the custom table), each
	 * with a flag saying whether it may be used.
	 */
	public class ConfigDest {
		public String dsr_id;
		public String tab_name;
		public AList mappings = new AList();
		public String sql;
		public String sqlc;
		public String usql;
		public String usqlc;
		public DbSrc db;
		public Entity entity;
		public boolean canUpdate = true;
		public boolean canCUpdate = true;

		public boolean canInsert = true;
		public boolean canCInsert = true;
		/**
		 * Cleared by `getUpdateSQL` when no key column maps to the master table. It is then reset
		 * by `getCSQL` from the custom-table key check.
		 */
		public boolean hasKey = true;

		public ConfigDest(JSONObject obj) {
			dsr_id = obj.getString("dsr_id");
			tab_name = obj.getString("table");
			entity = map.getEntity(tab_name);
			JSONArray o = obj.getArray("mapping");
			for (int i = 0; o != null && i < o.size(); i++) {
				mappings.add(new Mapping((JSONObject) o.get(i)));
			}
			// Order matters here. `getUpdateSQL` may clear `hasKey`, and both custom-table
			// builders return null while `hasKey` is false. `getCSQL` runs last and overwrites
			// `hasKey` with its own result.
			usql = getUpdateSQL();
			usqlc = getUpdateCSQL();
			sql = getSQL();
			sqlc = getCSQL();
		}

		/**
		 * Builds the master-table insert from only those mappings whose `to` column is a field of
		 * the table. Field lookup uses the upper-cased id "TABLE/COLUMN". For example, with
		 * mappings name and age (both "?") plus foo (not a field) on table T, it yields "insert
		 * into T( name, age) values (?, ?)".
		 */
		protected String getSQL() {
			if (entity == null) {
				canInsert = false;
				return null;
			}
			ETable t = entity.masterTable;
			String sql = "insert into " + t.id + "( ";

			int idx = 0;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (idx++ > 0) {
						sql += ", ";
					}
					sql += m.to;
				}
			}
			// No matching column means no insert is possible. The partial SQL text is still
			// returned.
			if (idx == 0) {
				canInsert = false;
			}

			sql += ") values (";

			idx = 0;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (idx++ > 0) {
						sql += ", ";
					}
					sql += m.to_var;
				}
			}
			sql += ")";

			return sql.trim();
		}

		/**
		 * Builds the custom-table insert the same way as `getSQL`, then appends `rdc_rdm_id` with
		 * a trailing "?". That last placeholder is bound to the master row's key in
		 * `insertCustom`.
		 */
		protected String getCSQL() {
			if (entity == null || !hasKey) {
				canCUpdate = false;
				return null;
			}
			ETable t = entity.customTable;
			String sql = "insert into " + t.id + "( ";

			int idx = 0;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (idx++ > 0) {
						sql += ", ";
					}
					sql += m.to;
				}
			}
			if (idx == 0) {
				canCInsert = false;
				return null;
			}

			sql += ", rdc_rdm_id ";

			sql += ") values (";

			idx = 0;
			boolean hk = false;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (m.is_key) {
						hk = true;
					}
					if (idx++ > 0) {
						sql += ", ";
					}
					sql += m.to_var;
				}
			}
			sql += ", ? )";
			// True only if a key mapping has a column in the custom table.
			hasKey = hk;
			return sql.trim();
		}

		/**
		 * Builds the master-table update: SET lists updatable non-key columns, WHERE ANDs the key
		 * columns. For example, with a (update) and k (key), it yields "update T set a = ? where k
		 * = ?". `_collect` binds values in exactly this order, so the two must keep the same
		 * filters.
		 */
		protected String getUpdateSQL() {
			if (entity == null) {
				canUpdate = false;
				return null;
			}
			ETable t = entity.masterTable;
			String sql = "update " + t.id + " set ";
			int idx = 0;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);

				// Key columns are excluded from SET so they appear only in the WHERE clause.
				if (!m.is_update || m.is_key) {
					continue;
				}
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (idx++ > 0) {
						sql += ", ";
					}
					sql += m.to + " = " + m.to_var;
				}
			}

			if (idx == 0) {
				canUpdate = false;
				return null;
			}

			sql += " where ";
			idx = 0;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);
				if (!m.is_key) {
					continue;
				}
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (idx++ > 0) {
						sql += " and ";
					}
					sql += m.to + " = " + m.to_var;
				}
			}
			// Without a key column there is no WHERE clause. The update is disabled and
			// custom-table statements are turned off through `hasKey`.
			if (idx == 0) {
				canUpdate = false;
				hasKey = false;
			}

			return sql.trim();
		}

		/**
		 * Builds the custom-table update. Unlike the master update, key mappings are included in
		 * SET when marked updatable.
		 */
		protected String getUpdateCSQL() {
			if (entity == null || !hasKey) {
				canCUpdate = false;
				return null;
			}
			ETable t = entity.customTable;
			String sql = "update " + t.id + " set ";
			int idx = 0;
			for (int i = 0; i < mappings.size(); i++) {
				Mapping m = (Mapping) mappings.get(i);
				if (!m.is_update) {
					continue;
				}
				String fid = t.id + "/" + m.to;
				fid = fid.toUpperCase();
				EField f = t.getField(fid);
				if (f != null) {
					if (idx++ > 0) {
						sql += ", ";
					}
					sql += m.to + " = " + m.to_var;
				}
			}

			if (idx == 0) {
				canCUpdate = false;
				return null;
			}

			// Rows are matched by `rdc_rdm_id`, which `insertCustom` binds to the master key value
			// after the SET values.
			sql += " where rdc_rdm_id = ? ";

			return sql.trim();

		}

		protected void setDataSource(Entity ds) throws Exception {
			Row row = ds.getRow(dsr_id);
			try {
				String s = row.get("dsr_config");
				db = new DbSrc(s);
			} catch (Exception e) {
				err(e);
				throw new ConfigError("ECC-004", "[" + identy() + "] is invalid.", e);
			}
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("[Destination]").append("\n");
			buf.append("------------------------------------------------------------------").append("\n");
			buf.append("DS)").append("\n");
			buf.append(db.toString()).append("\n");
			if (entity != null) {
				buf.append("Entity) ");
				buf.append(entity.name + ":" + entity.id + "[" + entity.masterTable.id + "]\n");
			}
			buf.append("SQL)").append("\n");
			buf.append("   Update:" + usql).append("\n");
			buf.append("   Insert:" + sql).append("\n");
			buf.append("   Update Custom:" + usqlc).append("\n");
			buf.append("   Insert Custom:" + sqlc).append("\n");
			return buf.toString();
		}
	}

	/**
	 * Source query text plus the variables whose values are passed to it as parameters, in list
	 * order.
	 */
	class SQLInfo {
		public String sql;
		public AList vars = new AList();

		public SQLInfo(JSONObject o) {
			// `sql` is a JSON array of lines, joined with newlines so multi-line queries keep
			// their layout. A missing array gives an empty query.
			StringBuffer buf = new StringBuffer();
			JSONArray sarr = o.getArray("sql");
			for (int i = 0; sarr != null && i < sarr.size(); i++) {
				buf.append(sarr.get(i)).append("\n");
			}
			sql = buf.toString().trim();
			JSONArray arr = (JSONArray) o.get("vars");

			for (int i = 0; arr != null && i < arr.size(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				IVar var = getVar(obj);
				vars.add(var);
			}
		}

		@Override
		public String toString() {
			return sql;
		}

		/**
		 * Evaluates each variable's `value()` at call time, so values are produced per run rather
		 * than at configuration time. Each value is logged by index.
		 */
		protected String[] getVars() {
			info("Var)");
			String[] vals = new String[vars.size()];
			for (int i = 0; i < vals.length; i++) {
				IVar var = (IVar) vars.get(i);
				vals[i] = var.value();
				info("[" + i + "]: " + vals[i]);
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
		public Rule rule;

		/**
		 * One column mapping: source label `from`, destination column `to`, and an optional rule
		 * that transforms the value. `is_key` marks WHERE columns; `is_update` marks SET columns.
		 */
		public Mapping(JSONObject obj) {
			from = obj.getString("from");
			to = obj.getString("to");
			to_var = obj.getString("to_var");
			// An empty or missing `to_var` becomes a JDBC placeholder. A non-empty one is placed
			// verbatim in the generated SQL.
			if (to_var == null || to_var.equals("")) {
				to_var = "?";
			}
			is_key = obj.getBoolean("is_key");
			is_update = obj.getBoolean("is_update");

			JSONObject o = obj.getObject("rule");
			if (o != null) {
				rule = Dip.getRule(o);
			}
		}
	}

	/**
	 * Wires both sides to their connection settings, source first. A failure is logged and not
	 * rethrown, so `dest.db` stays unset if the source fails.
	 */
	@Override
	public void setDataSource(Entity ds) {
		super.setDataSource(ds);
		try {
			src.setDataSource(ds);
			dest.setDataSource(ds);
		} catch (Exception e) {
			err(e);
		}
	}

	class DbSrc {
		String driver;
		String url;
		String user;
		String passwd;
		String config;

		/**
		 * Parses a JSON object with `driver`, `url`, `user` and `passwd`. Malformed JSON fails
		 * here, which `setDataSource` reports as ECC-004.
		 */
		public DbSrc(String s) throws Exception {
			config = s;
			JSONObject obj = (JSONObject) JSONValue.parse(s);
			driver = obj.getString("driver");
			url = obj.getString("url");
			user = obj.getString("user");
			passwd = obj.getString("passwd");
		}

		/**
		 * Loads the driver class by name before connecting. A missing driver is reported as
		 * ECC-003; a connection failure is reported as ECC-004.
		 */
		protected Connection getConnection() throws Exception {
			try {
				Class.forName(driver);
				Connection con = DriverManager.getConnection(url, user, passwd);
				return con;
			} catch (ClassNotFoundException e) {
				throw new ConfigError("ECC-003",
						identy() + "(" + url + ") : Driver[" + driver + "] is not found. ", e);
			} catch (SQLException e) {
				throw new ConfigError("ECC-004", identy() + "(" + url + ") : Connection Failed. ", e);
			}
		}

		@Override
		public String toString() {
			// the password is left out since this text goes to the log
			return "driver=" + driver + ", url=" + url + ", user=" + user + ", passwd=****";
		}
	}

	/**
	 * Both are set by `_init` and must be wired with `setDataSource` before collecting.
	 */
	public ConfigSrc src;
	public ConfigDest dest;

	@Override
	protected void _collect() throws Exception {
		int max_rows = getMaxRows();
		int max_rows_error = getMaxRowsError();
		_collect(false, max_rows, max_rows_error);
	}

	/**
	 * Uses the simulation row limits. Any exception is discarded here, since `_collect` already
	 * logs errors.
	 */
	@Override
	protected void _simulate() {
		int max_rows = getMaxSimRows();
		int max_rows_error = getMaxSimRowsError();
		try {
			_collect(true, max_rows, max_rows_error);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the source query and writes each result row to the destination inside one transaction.
	 * With `sim` set, sequence rules get null input and all work is rolled back.
	 */
	private void _collect(boolean sim, int max_rows, int max_rows_error) throws Exception {
		Connection s_con = null;
		Connection d_con = null;
		ResultSetWrapper rs = null;
		JPreparedStatement pstmt = null;
		JPreparedStatement upstmt = null;

		try {
			info(src.toString());
			s_con = src.db.getConnection();

			rs = new ResultSetWrapper(src.sqlInfo.sql);
			ResultSetWrapper.setLoggerWrapper(Log.sql);
			String[] vals = src.sqlInfo.getVars();
			rs.executeQuery(s_con, vals);
			String[] labels = rs.getColumnLabels();
			// columns
			info("------------------------------------------------------------------");
			info("Columns)");
			for (int i = 0; i < labels.length; i++) {
				info((i + 1) + ":" + labels[i]);
			}
			info("------------------------------------------------------------------");
			info(dest.toString());
			info("------------------------------------------------------------------");
			// Returning here still runs the finally block, which closes whatever was opened.
			if (dest.entity == null) {
				err("------------------------------------------------------------------");
				err("Error)");
				err("Entity[" + dest.tab_name + "] not founded.");
				return;
			}

			// transfer
			d_con = dest.db.getConnection();
			// Auto-commit is off, so every row's writes stay in a single transaction committed at
			// the end. A failure outside the per-row handler rolls all of them back.
			d_con.setAutoCommit(false);

			if (dest.canInsert) {
				pstmt = new JPreparedStatement(d_con, dest.sql);
			}
			if (dest.canUpdate) {
				upstmt = new JPreparedStatement(d_con, dest.usql);
			}

			int rowNo = 0;
			int s_cnt = 0, e_cnt = 0;
			ETable t = dest.entity.masterTable;
			// Reading stops when the result set ends or when neither master statement is usable.
			for (rowNo = 0; (dest.canInsert || dest.canUpdate) && rs.next(); rowNo++) {
				// Checked before each row is read: rows are counted from 0, so the break comes
				// once rowNo reaches max_rows, or once max_rows_error rows have failed.
				if (rowNo >= max_rows || e_cnt >= max_rows_error) {
					break;
				}
				String keys = null;
				try {
					int idx = 1;
					Mapping m;
					String val, fid;
					String pk_col = null, pk_tmp = null;
					// The update is tried first; the insert path is reached only when the update
					// touched no rows.
					if (dest.canUpdate) {
						// Binds SET values in the same order `getUpdateSQL` emits them, so
						// placeholder positions line up.
						for (int i = 0; i < dest.mappings.size(); i++) {
							m = (Mapping) dest.mappings.get(i);
							if (!m.is_update || m.is_key) {
								continue;
							}
							fid = t.id + "/" + m.to;
							fid = fid.toUpperCase();
							EField f = t.getField(fid);
							if (f != null) {
								val = rs.get(m.from);
								if (m.rule != null) {
									m.rule.setObject(dest.entity);
									val = m.rule.value(val);
								}
								upstmt.setString(idx++, val);
							}
						}
						// Binds WHERE key values after the SET values. A key from an
						// `EntitySequence` or `UKey` rule is remembered in `pk_col`, so the insert
						// path and the custom table reuse the same generated value.
						for (int i = 0; i < dest.mappings.size(); i++) {
							m = (Mapping) dest.mappings.get(i);
							if (!m.is_key) {
								continue;
							}
							fid = t.id + "/" + m.to;
							fid = fid.toUpperCase();
							EField f = t.getField(fid);
							if (f != null) {
								val = rs.get(m.from);
								if (m.rule != null) {
									m.rule.setObject(dest.entity);
									if (m.rule instanceof EntitySequence) {
										if (sim) {
											val = m.rule.value(null);
										} else {
											val = m.rule.value(val);
										}
										pk_col = val;
									} else if (m.rule instanceof UKey) {
										val = m.rule.value(val);
										pk_col = val;
									} else {
										val = m.rule.value(val);
									}

								}
								pk_tmp = val;
								upstmt.setString(idx++, val);
								if (keys == null) {
									keys = "";
								}
								keys += val + " ";
							}
						}
						// With no rule-generated key, the last key column bound is used as the
						// row's key.
						if (pk_col == null) {
							pk_col = pk_tmp;
						}
						// A positive count means the row already existed. The custom table is
						// synced and the insert is skipped.
						int cnt = upstmt.executeUpdate();
						if (cnt > 0) {
							s_cnt++;
							info(s_cnt + ":Updated[" + keys + "]");
							insertCustom(d_con, rs, pk_col);
							continue;
						}
					}
					// Placeholders restart at 1 for the insert statement.
					idx = 1;
					for (int i = 0; i < dest.mappings.size(); i++) {
						m = (Mapping) dest.mappings.get(i);
						fid = t.id + "/" + m.to;
						fid = fid.toUpperCase();
						EField f = t.getField(fid);
						if (f == null) {
							continue;
						}
						val = rs.get(m.from);
						if (m.rule != null) {
							m.rule.setObject(dest.entity);

							// A key already generated during the failed update is reused, so a
							// sequence is not advanced twice for one row.
							if (m.rule instanceof EntitySequence) {
								if (pk_col == null) {
									if (sim) {
										val = m.rule.value(null);
									} else {
										val = m.rule.value(val);
									}
									if (m.is_key) {
										pk_col = val;
									}
								} else {
									val = pk_col;
								}
							} else if (m.rule instanceof UKey) {
								if (pk_col == null) {
									val = m.rule.value(val);
									if (m.is_key) {
										pk_col = val;
									}
								} else {
									val = pk_col;
								}
							} else {
								val = m.rule.value(val);
							}

						}
						// Only the first key value is logged. pk_col takes a key value only when
						// no rule has set it, after all columns are bound.
						if (m.is_key) {
							if (keys == null) {
								keys = val + " ";
							}
							if (pk_tmp == null) {
								pk_tmp = val;
							}
						}
						pstmt.setString(idx++, val);
					}
					if (pk_col == null) {
						pk_col = pk_tmp;
					}
					pstmt.executeUpdate();
					insertCustom(d_con, rs, pk_col);
					// `s_cnt` is logged before it is incremented here, whereas the update path
					// increments it first.
					info(s_cnt + ":Added[ Key:" + keys + " ]");
					s_cnt++;

				} catch (Exception e) {
					err("[" + rowNo + "] skipped. " + e);
					e_cnt++;
				}
			}

			info("------------------------------------------------------------------");
			// When both limits are hit, the row limit message wins.
			if (rowNo >= max_rows) {
				info("> Result Count : " + max_rows + " over.[S:" + s_cnt + ",E:" + e_cnt + "]");
			} else if (e_cnt >= max_rows_error) {
				info("> Result Count : " + rowNo + ", Error : " + max_rows_error + " over.[S:" + s_cnt + ",E:" + e_cnt
						+ "]");
			} else {
				info("> Result Count : " + rowNo + " [S:" + s_cnt + ",E:" + e_cnt + "]");
			}

			// Sequences are saved before the commit, so the generated values persist with the
			// rows. Simulation skips both.
			if (!sim) {
				if (dest.entity != null) {
					dest.entity.saveSequence();
				}
				d_con.commit();
			}
		} catch (Exception e) {
			// Rolls back the whole transaction; failures during rollback are ignored.
			try {
				d_con.rollback();
			} catch (Exception ignore) {
			}
			err("------------------------------------------------------------------");
			err("Error)");
			err(e);
		} finally {
			// Simulation always rolls back, including after a normal finish.
			if (sim) {
				try {
					d_con.rollback();
				} catch (Exception ignore) {
				}
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				upstmt.close();
			} catch (Exception ignore) {
			}
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
			try {
				s_con.close();
			} catch (Exception ignore) {
			}
			try {
				d_con.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Mirrors one source row into the entity's custom table, matched by `rdc_rdm_id` equal to
	 * `pk_col`. It tries an update first and inserts when no row matched.
	 */
	protected void insertCustom(Connection d_con, ResultSetWrapper rs, String pk_col) throws Exception {
		// Both custom statements must exist, so a missing update statement also disables custom
		// inserts.
		if (dest.sqlc == null || dest.usqlc == null) {
			return;
		}
		ETable t = dest.entity.customTable;
		if (t == null)
			return;
		JPreparedStatement pstmt = null;
		JPreparedStatement upstmt = null;
		try {
			if (dest.canCInsert) {
				pstmt = new JPreparedStatement(d_con, dest.sqlc);
			}
			if (dest.canCUpdate) {
				upstmt = new JPreparedStatement(d_con, dest.usqlc);
			}
			// Placeholder positions follow `getUpdateCSQL`: the updatable columns in mapping
			// order, then the key.
			int idx = 1;
			Mapping m;
			String val, fid;
			if (dest.canCUpdate) {
				for (int j = 0; j < dest.mappings.size(); j++) {
					m = (Mapping) dest.mappings.get(j);
					if (!m.is_update) {
						continue;
					}
					fid = t.id + "/" + m.to;
					fid = fid.toUpperCase();
					EField f = t.getField(fid);
					if (f != null) {
						val = rs.get(m.from);
						if (m.rule != null) {
							m.rule.setObject(dest.entity);
							val = m.rule.value(val);
						}
						upstmt.setString(idx++, val);
					}
				}
				// The WHERE `rdc_rdm_id` placeholder comes right after the last SET value.
				upstmt.setString(idx, pk_col);

				int cnt = upstmt.executeUpdate();
				// An existing custom row was updated, so no insert is done.
				if (cnt > 0) {
					return;
				}
			}

			idx = 1;
			if (dest.canCInsert) {
				for (int j = 0; j < dest.mappings.size(); j++) {
					m = (Mapping) dest.mappings.get(j);
					fid = t.id + "/" + m.to;
					fid = fid.toUpperCase();
					EField f = t.getField(fid);
					if (f != null) {
						val = rs.get(m.from);
						if (m.rule != null) {
							m.rule.setObject(dest.entity);
							val = m.rule.value(val);
						}
						pstmt.setString(idx++, val);
					}
				}
				// The key fills the final placeholder that `getCSQL` appended for `rdc_rdm_id`.
				pstmt.setString(idx, pk_col);
				pstmt.executeUpdate();
			}

		} finally {
			try {
				upstmt.close();
			} catch (Exception ignore) {
			}
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	public Db2Entity() {
		super();
	}

	/**
	 * Reads `dip_config` and `dip_schedule` from the configuration row. Any parse failure is
	 * logged and rethrown as ECC-002.
	 */
	public Db2Entity(IData row) throws ConfigError {
		super(row);
		try {
			String s = row.getString("dip_config");
			schedule = row.get("dip_schedule");

			_init(s);
		} catch (Exception e) {
			err(e);
			throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
		}
	}

	public Db2Entity(IData row, EntityMap map) throws ConfigError {
		super(row);
		// `map` is assigned before `_init` because building `ConfigDest` looks the destination
		// table up in it.
		this.map = map;
		try {
			String s = row.getString("dip_config");
			schedule = row.get("dip_schedule");
			_init(s);
		} catch (Exception e) {
			err(e);
			throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
		}
	}

	/**
	 * Builds from a bare JSON configuration string. Errors are logged and rethrown as ECC-002.
	 */
	public Db2Entity(String config) throws ConfigError {
		try {
			_init(config);
		} catch (Exception e) {
			err(e);
			throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
		}
	}

	public Db2Entity(String config, EntityMap map) throws ConfigError {
		try {
			// `map` is set first for the same reason: `ConfigDest` reads it while `_init` runs.
			this.map = map;
			_init(config);
		} catch (Exception e) {
			err(e);
			throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
		}
	}

	/**
	 * Expects a JSON object with `src` and `dest` objects. The source is built before the
	 * destination, and both parse only the configuration; connections come later through
	 * `setDataSource`.
	 */
	@Override
	public void _init(String s) throws Exception {
		JSONObject obj = (JSONObject) JSONValue.parse(s);
		JSONObject s_o = (JSONObject) obj.get("src");
		src = new ConfigSrc(s_o);
		JSONObject d_o = (JSONObject) obj.get("dest");
		dest = new ConfigDest(d_o);
	}
}
