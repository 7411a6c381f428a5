/*
 * Keeps entity, sequence, table and field metadata in the efc_entity, efc_sequence, efc_table and
 * efc_field tables through TrxMgr, and runs SQL built from named templates fetched from ICE's
 * Sqls. Most metadata writes first try an update keyed by an id column and insert only when the
 * update changes no row. The SQL helpers swap #{...} placeholders in a template, split it with
 * Sqls.parseSqls and run each piece in order on the shared connection, closing each statement.
 * Names go through ident and labels through lit before they are placed into SQL.
 */
package com.welsarel.mgr.ent;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;

public class EntMgrDAO
{
	/**
	 * Passed as is to every TrxMgr call and JPreparedStatement; the no-argument constructor leaves
	 * it null, so it must be set before any method here runs.
	 */
	Connection con;

	EntMgrDAO() {}
	
	EntMgrDAO(Connection con)
	{
		this.con = con;
	}
	
	/**
	 * Upsert of the efc_entity row keyed by ent_id. Returns the update count when a row matched;
	 * otherwise the entity is new, so its sequence row is written first and the insert count is
	 * returned.
	 */
	protected int modifyEntity(Data data) throws Exception
	{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "efc_entity";
		String colstr = "ent_id, ent_name, ent_label, ent_descr, ent_order, ent_tbc_used, ent_tbf_used, ent_cached, ent_code, ent_used, ent_type, ent_sql, ent_lst_id, ent_frm_id, ent_hierarchy, ent_tab_master"+
		                ", ent_tab_custom, ent_tab_file, ent_tab_extend, ent_tbe_used, ent_tbh_used, ent_tab_history,ent_tab_appr,ent_tab_wf,ent_tba_used,ent_tbw_used"+
		                ", ent_prefix, ent_pkg, ent_tag,ent_col_mtn" +
		                ", ent_proc_v2, ent_proc_v3, ent_proc_op, ent_proc_itg, ent_proc_tmp";
		String keystr = "ent_id";
		count = mgr.update(this.con, table, colstr, keystr, data);
		if(count > 0)
		{
			return count;
		}

		// Runs only for a new entity. modifySequence adds seq_* keys to the same data, but colstr
		// lists only ent_* columns, so the entity insert ignores them.
		this.modifySequence(data);

		count = mgr.insert(this.con, table, colstr, data);
		return count;
	}

	/**
	 * Fills missing sequence values from the entity before the upsert. Each default applies only
	 * when data.valid rejects the key, so values the caller supplied win. Example: ent_id ORD and
	 * ent_prefix ord with no seq_* keys give seq_id ORD, seq_prefix ORD, seq_no 1 and seq_length
	 * 5.
	 */
	protected int modifySequence(Data data) throws Exception
	{
		int count = 0;
		TrxMgr mgr = new TrxMgr();
		String table = "efc_sequence";
		String colstr = "seq_id, seq_prefix, seq_suffix, seq_no, seq_length";
		String keystr = "seq_id";
		if(!data.valid("seq_id"))
		{
			data.put("seq_id",  data.get("ent_id"));
		}
		if(!data.valid("seq_prefix"))
		{
			data.put("seq_prefix",  data.get("ent_prefix").toUpperCase());
		}
		if(!data.valid("seq_no"))
		{
			data.put("seq_no",  "1");
		}
		if(!data.valid("seq_length"))
		{
			data.put("seq_length",  "5");
		}
		count = mgr.update(this.con, table, colstr, keystr, data);
		if(count > 0)
		{
			return count;
		}
		
		count = mgr.insert(this.con, table, colstr, data);
		return count;
	}
	
	/**
	 * Runs the table SQL first and only then records the table in efc_table, so a failure in
	 * _createTable leaves the metadata untouched. The value returned is the metadata update or
	 * insert count; the 1 from _createTable is overwritten.
	 */
	protected int createTable(Data data) throws Exception
	{
		String ent_id  = data.get("ent_id");
		String ent_type  = data.get("ent_type");
		String id = data.get("tab_id");
		String label = data.get("tab_name");
		String prefix = data.get("tab_prefix");
		String tdsize = data.get("tab_tdsize");
		String idxsize = data.get("tab_idxsize");
		String tab_type = data.get("tab_type");
		String eprefix = data.get("ent_prefix");

		int count = 0;
		count = _createTable(ent_id, ent_type, id, label, prefix, eprefix, tab_type, tdsize, idxsize);
		
		// Marks the table as built; this is reached only after every statement in _createTable
		// succeeded.
		data.put("tab_inited", "1");
		TrxMgr mgr = new TrxMgr();
		String table = "efc_table";
		String colstr = "tab_id, tab_name, tab_cached, tab_ent_id, tab_type, tab_prefix, tab_inited";
		String keystr = "tab_id";
		count = mgr.update(this.con, table, colstr, keystr, data);
		if(count > 0)
		{
			return count;
		}

		count = mgr.insert(this.con, table, colstr, data);
		return count;
		
	}
	
	/**
	 * Picks a template by tab_type "1" to "7" and rejects any other value with a ConfigError
	 * before any SQL runs. Only the master type adds ent_type to the id: tab_type 1 with ent_type
	 * A gives MGR.ENT.Entity.CreateTable.Master.A. tdsize, idxsize and tab_type must be non-null
	 * because equals is called on them.
	 */
	protected int _createTable(String ent_id, String ent_type, String tname, String tlabel, String prefix, String eprefix, String tab_type, String tdsize, String idxsize) throws Exception
	{
		// An empty size falls back to 1m, so the placeholder never becomes empty text in the SQL.
		if(tdsize.equals(""))
		{
			tdsize = "1m";
		}
		if(idxsize.equals(""))
		{
			idxsize = "1m";
		}

		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String sql_id = "";
		if(tab_type.equals("1"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.Master."+ent_type;
		}
		else if(tab_type.equals("2"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.Custom";
		}
		else if(tab_type.equals("3"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.File";
		}
		else if(tab_type.equals("4"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.History";
		}
		else if(tab_type.equals("5"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.Extend";
		}
		else if(tab_type.equals("6"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.Workflow";
		}
		else if(tab_type.equals("7"))
		{
			sql_id = "MGR.ENT.Entity.CreateTable.Detail";
		}
		else
		{
			throw new ConfigError("MGR.ENT.10001", "Create Error : Table Type["+tab_type+"] invalid.");
		}
		
		// The table name is checked by ident and then uppercased. The label has its quotes doubled
		// by lit, and the prefixes are uppercased. The sizes and ent_id go in unchanged.
		String sql = sqls.getSql(sql_id);
		sql = StringUtil.replace(sql, "#{tname}", ident(tname).toUpperCase());
		sql = StringUtil.replace(sql, "#{tlabel}", lit(tlabel));
		sql = StringUtil.replace(sql, "#{prefix}", prefix.toUpperCase());
		sql = StringUtil.replace(sql, "#{eprefix}", eprefix.toUpperCase());
		sql = StringUtil.replace(sql, "#{tdsize}", tdsize);
		sql = StringUtil.replace(sql, "#{idxsize}", idxsize);
		sql = StringUtil.replace(sql, "#{ent_id}", ent_id);
		// Statements run one by one in list order. A failing statement is logged and rethrown, and
		// any earlier statements have already run. The method returns 1 whatever the update counts
		// were.
		List l = Sqls.parseSqls(sql);
		
		for(int i=0; i<l.size(); i++)
		{
			String s = (String)l.get(i);
			JPreparedStatement pstmt = null;
			int count = 0;
			try
			{
				pstmt = new JPreparedStatement(this.con, s);
		    	count = pstmt.executeUpdate();
			}
			catch(SQLException e)
			{
		    	Log.sql.err(e);
		    	throw e;
		    }
		    finally
		    {
		    	if(pstmt != null)
		    	{
		    		pstmt.close();
		    	}
		    }
		}

		return 1;
	}

	/**
	 * Same order as createTable, with the SQL first and the efc_table upsert second, but
	 * tab_inited is not set here, so whatever value data holds is written.
	 */
	protected int modifyTable(Data data) throws Exception
	{
		String ent_id  = data.get("ent_id");
		String ent_type  = data.get("ent_type");
		String id = data.get("tab_id");
		String label = data.get("tab_name");
		String prefix = data.get("tab_prefix");
		
		int count = 0;
		count = _modifyTable(ent_id, ent_type, id, label, prefix);
		
		TrxMgr mgr = new TrxMgr();
		String table = "efc_table";
		String colstr = "tab_id, tab_name, tab_cached, tab_ent_id, tab_type, tab_prefix, tab_inited";
		String keystr = "tab_id";
		count = mgr.update(this.con, table, colstr, keystr, data);
		if(count > 0)
		{
			return count;
		}

		count = mgr.insert(this.con, table, colstr, data);
		return count;
	}

	/**
	 * Uses a single template for every table type. The name passes ident and is uppercased, and
	 * the label passes lit, as in _createTable.
	 */
	protected int _modifyTable(String ent_id, String ent_type, String tname, String tlabel, String prefix) throws Exception
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String sql_id = "MGR.ENT.Entity.Modify.Table";
		String sql = sqls.getSql(sql_id);
		sql = StringUtil.replace(sql, "#{tname}", ident(tname).toUpperCase());
		sql = StringUtil.replace(sql, "#{tlabel}", lit(tlabel));
		sql = StringUtil.replace(sql, "#{prefix}", prefix.toUpperCase());
		sql = StringUtil.replace(sql, "#{ent_id}", ent_id);
		List l = Sqls.parseSqls(sql);
		
		for(int i=0; i<l.size(); i++)
		{
			String s = (String)l.get(i);
			JPreparedStatement pstmt = null;
			int count = 0;
			try
			{
				pstmt = new JPreparedStatement(this.con, s);
		    	count = pstmt.executeUpdate();
			}
			catch(SQLException e)
			{
		    	Log.sql.err(e);
		    	throw e;
		    }
		    finally
		    {
		    	if(pstmt != null)
		    	{
		    		pstmt.close();
		    	}
		    }
		}

		return 1;
	}

	/**
	 * Only ent_id, ent_type, tab_id and tab_type reach _deleteTable. This method does not touch
	 * the efc_table row, and its result is always 1 from _deleteTable.
	 */
	protected int deleteTable(Data data) throws Exception
	{
		String ent_id  = data.get("ent_id");
		String ent_type  = data.get("ent_type");
		String id = data.get("tab_id");
		String label = data.get("tab_name");
		String prefix = data.get("tab_prefix");
		String tdsize = data.get("tab_tdsize");
		String idxsize = data.get("tab_idxsize");
		String tab_type = data.get("tab_type");
		String eprefix = data.get("ent_prefix");

		int count = 0;
		count = _deleteTable(ent_id, ent_type, id, tab_type);
		
		return count;
	}
	
	/**
	 * Types 2, 5 and 7 share the Custom template, and ent_type is not used to pick the template.
	 * Unlike the other helpers, a SQLException here goes up without being logged.
	 */
	protected int _deleteTable(String ent_id, String ent_type, String tname, String tab_type) throws Exception
	{
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String sql_id = "";
		if(tab_type.equals("1"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.Master";
		}
		else if(tab_type.equals("2"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.Custom";
		}
		else if(tab_type.equals("3"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.File";
		}
		else if(tab_type.equals("4"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.History";
		}
		else if(tab_type.equals("5"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.Custom";
		}
		else if(tab_type.equals("6"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.Workflow";
		}
		else if(tab_type.equals("7"))
		{
			sql_id = "MGR.ENT.Entity.DeleteTable.Custom";
		}
		else
		{
			throw new ConfigError("MGR.ENT.10002", "Delete Error: Table Type["+tab_type+"] invalid.");
		}
		
		String sql = sqls.getSql(sql_id);
		sql = StringUtil.replace(sql, "#{tname}", ident(tname).toUpperCase());
		sql = StringUtil.replace(sql, "#{ent_id}", ent_id);
		// The database owner comes from GlobalResource and is placed into the template as is.
		sql = StringUtil.replace(sql, "#{db_owner}", GlobalResource.getInstance().getDbOwner());
		List l = Sqls.parseSqls(sql);

		for(int i=0; i<l.size(); i++)
		{
			String s = (String)l.get(i);
			JPreparedStatement pstmt = null;
			int count = 0;
			try
			{
				pstmt = new JPreparedStatement(this.con, s);
				count = pstmt.executeUpdate();
			}
			finally
			{
				if(pstmt != null)
				{
					pstmt.close();
				}
			}
		}
		return 1;
	}
	
	protected int addField(Data data) throws Exception
	{
		// register the field, then add the column to the table
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_id, fld_name, fld_label, fld_descr, fld_coltype, fld_pk, fld_fk, fld_audit, fld_ref_ent_id, fld_typ_id, fld_tab_id, fld_ent_id, fld_cached, fld_code, fld_maxlength, fld_order, fld_nk, fld_custom, fld_used, fld_cty_id";
		String keystr = "fld_id";

		// Values are read by position from the *_new keys, so the fld_name column gets
		// fld_name_new and the fld_tab_id column gets fld_tab_id_new.
		String valstr = "fld_id_new, fld_name_new, fld_label_new, fld_descr_new, fld_coltype_new, fld_pk_new, fld_fk_new, fld_audit_new, fld_ref_ent_id_new, fld_typ_id_new, fld_tab_id_new, fld_ent_id_new, fld_cached_new, fld_code_new, fld_maxlength_new, fld_order_new, fld_nk_new, fld_custom_new, fld_used_new, fld_cty_id_new";
		int count = mgr.insert(this.con, table, colstr, valstr, data);

		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String sql_id = "MGR.ENT.Entity.AddField";
		String sql = sqls.getSql(sql_id);
		String tname = data.get("fld_tab_id_new");
		String colname = data.get("fld_name_new");
		// The column type is read from fit_coltype, not fld_coltype_new, and goes into the SQL
		// without ident or lit.
		String coltype = data.get("fit_coltype");
		String collabel = data.get("fld_label_new");

		// Here the table and column names are checked but not uppercased, which differs from the
		// other helpers.
		sql = StringUtil.replace(sql, "#{tname}", ident(tname));
		sql = StringUtil.replace(sql, "#{colname}", ident(colname));
		sql = StringUtil.replace(sql, "#{coltype}", coltype);
		sql = StringUtil.replace(sql, "#{collabel}", lit(collabel));
		List l = Sqls.parseSqls(sql);
		
		for(int i=0; i<l.size(); i++)
		{
			String s = (String)l.get(i);
			JPreparedStatement pstmt = null;
			try
			{
				pstmt = new JPreparedStatement(this.con, s);
		    	pstmt.executeUpdate();
			}
		    finally
		    {
		    	if(pstmt != null)
		    	{
		    		pstmt.close();
		    	}
		    }
		}

		// Returns the efc_field insert count; the update counts of the SQL statements are not
		// used.
		return count;
	}
	
	/**
	 * Returns 0 without running any SQL when any of the three values fails StringUtil.invalid;
	 * otherwise returns 1 after every statement has run. All callers overwrite or discard this
	 * value.
	 */
	protected int _modifyField(String tname, String colname, String collabel) throws Exception
	{
		if(StringUtil.invalid(tname))
		{
			return 0;
		}
		if(StringUtil.invalid(colname))
		{
			return 0;
		}
		if(StringUtil.invalid(collabel))
		{
			return 0;
		}

		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String sql_id = "MGR.ENT.Entity.Modify.Field";
		String sql = sqls.getSql(sql_id);
		sql = StringUtil.replace(sql, "#{tname}", ident(tname).toUpperCase());
		sql = StringUtil.replace(sql, "#{colname}", ident(colname).toUpperCase());
		sql = StringUtil.replace(sql, "#{collabel}", lit(collabel));
		List l = Sqls.parseSqls(sql);
		
		for(int i=0; i<l.size(); i++)
		{
			String s = (String)l.get(i);
			JPreparedStatement pstmt = null;
			int count = 0;
			try
			{
				pstmt = new JPreparedStatement(this.con, s);
		    	count = pstmt.executeUpdate();
			}
			catch(SQLException e)
			{
		    	Log.sql.err(e);
		    	throw e;
		    }
		    finally
		    {
		    	if(pstmt != null)
		    	{
		    		pstmt.close();
		    	}
		    }
		}

		return 1;
	}
	
	/**
	 * Changes the column label in the database, then updates the efc_field row keyed by fld_id. No
	 * insert follows when no row matched, and the update count is returned.
	 */
	protected int modifyField(Data data) throws Exception
	{
		String tname = data.get("tab_id");
		String colname = data.get("fld_name");
		String collabel = data.get("fld_label");

		int count = 0;
		
		count = this._modifyField(tname, colname, collabel);
		
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_id, fld_name, fld_label, fld_descr, fld_coltype, fld_pk, fld_fk, fld_audit, fld_ref_ent_id, fld_typ_id, fld_tab_id, fld_ent_id, fld_cached, fld_code, fld_maxlength, fld_order, fld_nk, fld_custom, fld_used, fld_cty_id";
		String keystr = "fld_id";
		count = mgr.update(this.con, table, colstr, keystr, data);
		return count;
	}

	/**
	 * Writes only fld_used for the row keyed by fld_id, and runs no SQL template.
	 */
	protected int modifyFieldUsed(Data data) throws Exception
	{
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_used";
		String keystr = "fld_id";
		int count = mgr.update(this.con, table, colstr, keystr, data);
		return count;

	}
	
	/**
	 * data carries rows as indexed keys from 0 to batch_cnt-1; batch_cnt 2 reads fld_name0 and
	 * fld_name1. Each row uses its own fld_tab_id key, and rows with an invalid value are skipped
	 * by _modifyField. The method returns the updateBatch result for fld_label.
	 */
	protected int modifyFields(Data data) throws Exception
	{
		int cnt = data.getInt("batch_cnt");
	
		int count = 0;
		for(int i=0; i<cnt; i++)
		{
			String tname = data.get("fld_tab_id"+i);
			String colname = data.get("fld_name"+i);
			String collabel = data.get("fld_label"+i);

			count = this._modifyField(tname, colname, collabel);
		}
		
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_label";
		String keystr = "fld_id";
		int count1 = mgr.updateBatch(this.con, table, colstr, keystr, data);
		return count1;
	}

	/**
	 * Same loop as modifyFields, but every row uses the single tab_id key. The batch update covers
	 * a wider column list than fld_label alone.
	 */
	protected int modifyFieldsAll(Data data) throws Exception
	{
		int cnt = data.getInt("batch_cnt");
	
		int count = 0;
		for(int i=0; i<cnt; i++)
		{
			String tname = data.get("tab_id");
			String colname = data.get("fld_name"+i);
			String collabel = data.get("fld_label"+i);

			count = this._modifyField(tname, colname, collabel);
		}
		
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_label,fld_typ_id,fld_code,fld_cached,fld_custom,fld_pk,fld_fk,fld_audit,fld_ref_ent_id,fld_cty_id,fld_maxlength,fld_order";
		String keystr = "fld_id";
		int count1 = mgr.updateBatch(this.con, table, colstr, keystr, data);
		return count1;
	}
	
	/**
	 * Same order as modifyField, but the metadata update writes only fld_label.
	 */
	protected int modifyFieldLabel(Data data) throws Exception
	{
		String tname = data.get("tab_id");
		String colname = data.get("fld_name");
		String collabel = data.get("fld_label");

		int count = 0;
		
		count = this._modifyField(tname, colname, collabel);
		
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_label";
		String keystr = "fld_id";
		count = mgr.update(this.con, table, colstr, keystr, data);
		return count;
	}

	/**
	 * Batch form of modifyFieldUsed; the row layout in data is whatever updateBatch expects.
	 */
	protected int modifyFieldsUsed(Data data) throws Exception
	{
		TrxMgr mgr = new TrxMgr();
		String table = "efc_field";
		String colstr = "fld_used";
		String keystr = "fld_id";
		int count = mgr.updateBatch(this.con, table, colstr, keystr, data);
		return count;
	}

	/**
	 * Accepts one or more letters, digits, _, $ or #. Null or any other character throws
	 * IllegalArgumentException before the SQL is built: ORD_MST passes, while "A B" fails.
	 */
	private static String ident(String s)
	{
		if(s == null || !s.matches("[A-Za-z0-9_$#]+"))
		{
			throw new IllegalArgumentException("Invalid name[" + s + "].");
		}
		return s;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
	 * it''s. A null value is returned as null.
	 */
	private static String lit(String s)
	{
		return s == null ? null : StringUtil.replace(s, "'", "''");
	}
	

}
