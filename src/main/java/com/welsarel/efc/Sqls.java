/*
 * Loads SQL statements from the ecr_sql table into a map keyed by statement id, with one shared
 * instance built when the class loads and returned by getInstance. init runs the query and stores
 * one Sql per row through put. sync reloads into a new map and puts the old one back if the query
 * fails. getTrxSqls hands out a TrxSqls that looks statements up in this map, and the protected
 * constructor also registers itself with the given EntityMap and observes entity "018".
 */
package com.welsarel.efc;

import com.welsarel.inf.IEntityObserver;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class Sqls extends SqlImpl implements IEntityObserver {
	public final static String DELIM				= "__END__";

	private HashMap sqlMap		= new HashMap();

	/**
	 * Built eagerly, so the table is queried as soon as the class is loaded.
	 */
	private static Sqls sqls	= new Sqls();

	private Sqls() {
		init();
	}

	protected Sqls(EntityMap emap) {
		init(emap);

		if(emap != null) {
			emap.setSqls(this);

			Entity ent = emap.getEntity("018");
			ent.addObserver(this);
		}
	}

	public boolean init() {
		return init(null);
	}

	/**
	 * A failed query leaves the map as it was and gives false.
	 */
	public boolean init(EntityMap emap) {
		String s = new StringBuilder("select * from ")
									.append(GlobalResource.getInstance().getDbOwner())
									.append("ecr_sql order by sql_id")
									.toString();

		DbMgr dbmgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result result = dbmgr.query(s);
		if (result.isError) return false;
		RecordSet rs = result.getRecordSet();

		Sql sql;
		int j = 0;
		while (rs.next()) {
			sql = new Sql(rs);
			// Rows come in sql_id order, and a repeated id replaces the earlier entry.
			put(sql.id,sql);
			j++;
		}
		return true;
	}

	public static Sqls getInstance() {
		if(sqls == null) sqls = new Sqls();

		return sqls;
	}

	public TrxSqls getTrxSqls() {
		return new TrxSqls(this);
	}

	public Sql get(String id) {
		return (Sql)sqlMap.get(id);
	}

	public void put(String id, Sql sql) {
		sqlMap.put(id, sql);
	}

	public void sync() {
		// Loading never removes entries, so loading into a fresh map is what drops ids deleted
		// from the table.
		HashMap old = sqlMap;
		sqlMap = new HashMap();
		if(!init()) {
			sqlMap = old;
			Log.cfg.info(getClass().getName() + " reload failed; previous statements kept.");
			return;
		}

		Log.cfg.info(getClass().getName() + " reloaded.");
	}
}
