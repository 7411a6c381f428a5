package org.lorberen.rdb;

import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.util.StringUtil;

/**
 * A statement with #{id} markers and the SqlCond configuration (a JSON array of conditions, see
 * SqlCond) that fills them from request Data; DbMgr.query(SqlCfg, Data) runs it.
 */
public class SqlCfg {

	String sql;
	String config;

	public SqlCfg(String sql, String config) {
		this.sql = sql;
		this.config = config;
	}

	/**
	 * The statement with every #{id} replaced by its condition's SQL; the bind values are added
	 * to vals. The conditions are parsed anew on each call, so a shared SqlCfg keeps no request
	 * state.
	 */
	String build(Data data, List vals) {
		String s = sql;
		SqlCond[] conds = SqlCond.parseConds(config);
		for( int i = 0; i < conds.length; i++ ) {
			conds[i].parse(data);
			s = StringUtil.replace(s, "#{" + conds[i].id + "}", conds[i].getSqlString());
			vals.addAll(conds[i].getValues());
		}
		return s;
	}
}
