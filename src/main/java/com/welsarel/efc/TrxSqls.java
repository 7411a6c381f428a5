/*
 * Runs the statements of a Sqls inside one transaction on a TrxContext connection. begin opens the
 * context, and first commits, or rolls back if an error was recorded, and closes any previous one.
 * The execute and query overrides pass the transaction's connection to SqlImpl. The first failure
 * sets isError and trError, and after that the three execute methods return that stored result
 * without touching the database. commit then rolls back instead of committing and always closes.
 * begin must come first, because trx is null until then.
 */
package com.welsarel.efc;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

public class TrxSqls extends SqlImpl {
	Sqls sqls;
	TrxContext trx;
	public TrxResult trError;
	public boolean isError;

	protected TrxSqls(Sqls sqls) {
		this.sqls = sqls;
	}

	protected Sql get(String id) {
		return sqls.get(id);
	}

	public void begin() {
		begin(GlobalConfig.getInstance().getDbName());
	}

	public void begin(String dbname) {
		try {
			// 기존에 begin이 된 상태면 먼저 commit(오류 시 rollback)/close 처리함
			if(trx != null) {
				try {
					if(!isError) trx.commit();
					else trx.rollback();
				} catch (Exception _ex) {
				} finally {
					try { trx.close(); } catch (Exception _ex) { }
				}
			}

			// Clears the error left by the previous transaction so the new one starts fresh.
			isError = false; trError = null;

			trx = new TrxContext(dbname);
			trx.begin();
		} catch (Exception e) {
			// A failure while opening is recorded, so later executes return it and commit rolls
			// back.
			trError = new TrxResult(e);
			isError = true;
		}
	}

	public void commit() {
		try {
			if(!isError) {
				trx.commit();
			} else {
				try { trx.rollback(); } catch (Exception _ex){}
			}
		} catch (Exception e) {
			// A failed commit is rolled back and recorded as the transaction error, and the
			// finally block still closes the context.
			try { trx.rollback(); } catch (Exception _ex){}
			trError = new TrxResult(e);
			isError = true;
		} finally {
			try { trx.close(); } catch (Exception _ex) { }
		}
	}

	public void rollback() {
		try {
			trx.rollback();
		} catch (Exception _ex) {
		} finally {
			try { trx.close(); } catch (Exception _ex) { }
		}
	}

	public void close() {
		try { trx.close(); } catch (Exception _ex) { }
	}

	public TrxResult _executeBatch(String sqlid, HashMap _fs, Data user, boolean do_log, int depth) {
		if(isError) return trError;

		try {
			// depth is increased by one and passed down with the transaction's connection.
			return super._executeBatch(trx.getConnection(), sqlid, _fs, user, do_log, depth + 1);
		} catch(Exception e) {
			trError = new TrxResult(e);
			isError = true;
			return trError;
		}
	}

	protected TrxResult _execute(String sqlid, HashMap _fs, Data user, boolean do_log, int depth) {
		if(isError) return trError;
		
		try {
			return super._execute(trx.getConnection(), sqlid, _fs, user, do_log, depth + 1);
		} catch(Exception e) {
			trError = new TrxResult(e);
			isError = true;
			return trError;
		}
	}

	protected TrxResult _executeArray(String sqlid, HashMap _fs, Data user, boolean do_log, int depth) {
		if(isError) return trError;
		
		try {
			return super._executeArray(trx.getConnection(), sqlid, _fs, user, do_log, depth + 1);
		} catch(Exception e) {
			trError = new TrxResult(e);
			isError = true;
			return trError;
		}
	}

	/**
	 * Queries do not check isError and still run on the transaction's connection.
	 */
	protected Result _query(String dbid, int depth, String sql, String[] vs, int curpage, int pagesize) {
		DbMgr db = new DbMgr(dbid);
		return db.query(depth + 1, trx.getConnection(), sql, vs, curpage, pagesize);
	}

	protected Result _query(String dbid, int depth, String sql, List vs, int curpage, int pagesize) {
		DbMgr db = new DbMgr(dbid);

		String[] vals = null;
		// A null list becomes an empty array, and a list of two values becomes a two-element
		// array.
		if(vs == null) vals = new String[0];
		else vals = new String[vs.size()];
		if(vs != null) vs.toArray(vals);

		return db.query(depth + 1, trx.getConnection(), sql, vals, curpage, pagesize);
	}

	public Connection getConnection() {
		// Gives null if there is no transaction yet or the context cannot provide a connection.
		try { return trx.getConnection(); } catch (Exception _ex) { return null; }
	}

	public Exception getException() {
		if(isError) return trError != null ? trError.getException() : null;
		else return null;
	}

	public void setException(Exception e) {
		// Lets a caller mark the transaction as failed, so later executes are skipped and commit
		// rolls back.
		isError = true; trError = new TrxResult(e);
	}
}
