/*
 * Reads and changes entity, table and field metadata. Read methods pass request filters as a
 * Condition under the key cond to named SQL in Sqls and return its Result. Each write method opens
 * its own TrxContext on the configured database, runs one EntMgrDAO call on that connection,
 * commits, and returns the DAO's count in a TrxResult. On an exception it rolls back, logs the
 * error and returns the exception in a TrxResult instead of throwing it. Because each call commits
 * on its own, two calls made in turn are not atomic together.
 */
package com.welsarel.mgr.ent;

import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.SQLException;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

public class EntMgr {

	/**
	 * Lists entities filtered by ent_type and ent_id taken from data.
	 */
	public Result getEntities(Data data) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		// The Condition is wrapped in an AList under the name cond, which is how the named SQL
		// receives its filter; getTables and getFields wrap it the same way.
		Condition cond = new Condition(false);
        cond.add("ent_type", data.get("ent_type"));
        cond.add("ent_id", data.get("ent_id"));
        
        AList conds = new AList();
        conds.add("cond", cond);
		Result result = sqls.getResult("MGR.ENT.Entities", conds);

		return result;
	}

	/**
	 * Runs MGR.ENT.Entity.Refer with the entity id as its only argument.
	 */
	public Result getEntityRefer(String ent_id) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult("MGR.ENT.Entity.Refer", ent_id);
		
		return result;
	}

	/**
	 * Same shape as getEntityRefer, but runs MGR.ENT.Entity.ReferBy.
	 */
	public Result getEntityReferBy(String ent_id) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult("MGR.ENT.Entity.ReferBy", ent_id);
		
		return result;
	}

	/**
	 * Loads the field types with no arguments; addField reads fit_coltype from this result.
	 */
	public Result getFieldTypes() {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult("MGR.FieldTypes");

		return result;
	}

	/**
	 * Filters tables by tab_type, ent_id and tab_id; the request key ent_id maps to the column
	 * tab_ent_id.
	 */
	public Result getTables(Data data) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Condition cond = new Condition(false);
        cond.add("tab_type", data.get("tab_type"));
        cond.add("tab_ent_id", data.get("ent_id"));
        cond.add("tab_id", data.get("tab_id"));
        
        AList conds = new AList();
        conds.add("cond", cond);

        Result result = sqls.getResult("MGR.ENT.Entity.Tables", conds);

		return result;
	}

	/**
	 * Filters fields by entity, table, used flag and type, with like matches on name and label.
	 */
	public Result getFields(Data data) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Condition cond = new Condition(true);
        cond.add("fld_ent_id", data.get("ent_id"));
        cond.add("fld_tab_id", data.get("tab_id"));
        cond.add("fld_used", data.get("used"));
        // The name filter is upper-cased to match addField, which stores field names in upper
        // case.
        cond.addLike("fld_name", data.get("c_name").toUpperCase());
        cond.addLike("fld_label", data.get("c_label"));
        cond.add("fld_typ_id", data.get("c_fit"));
        cond.add("fld_used", data.get("used"));
        
        AList conds = new AList();
        conds.add("cond", cond);

        Result result = sqls.getResult("MGR.ENT.Entity.Fields", conds);
        
		return result;
	}

	/**
	 * Opens a TrxContext, begins it, and gives its connection to a new EntMgrDAO so that the DAO's
	 * statements run inside this transaction.
	 */
	public TrxResult createEntity(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyEntity(data);
			
			// Commit comes after the DAO call, so a failing DAO call is rolled back instead of
			// committed.
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			// trx is null only when creating the TrxContext failed, so rollback is skipped in that
			// case; the error is logged and returned, not thrown.
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			// The finally block closes the context on success and failure alike, which releases
			// the connection.
			if (trx != null) trx.close();
		}
	}

	/**
	 * Updates an entity through EntMgrDAO.modifyEntity in a transaction of its own and returns the
	 * DAO's count or the exception.
	 */
	public TrxResult modifyEntity(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyEntity(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Runs EntMgrDAO.modifySequence in its own transaction and commits only if it returns without
	 * an exception.
	 */
	public TrxResult modifySequence(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifySequence(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}

	/**
	 * Creates a table through EntMgrDAO.createTable with the same sequence of begin, commit or
	 * roll back, and close.
	 */
	public TrxResult createTable(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.createTable(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Runs EntMgrDAO.modifyTable in one transaction; the count comes straight from the DAO.
	 */
	public TrxResult modifyTable(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());

			count = dao.modifyTable(data);

			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}

	/**
	 * Deletes a table through EntMgrDAO.deleteTable; a failure rolls back, and the returned
	 * TrxResult carries the exception.
	 */
	public TrxResult deleteTable(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());

			count = dao.deleteTable(data);

			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}

	public TrxResult verifyTable(Data data) {

		return null;
		
	}
	
	/**
	 * Normalises the new field before writing: the table id and name are upper-cased and joined as
	 * the field id, so emp and nm give EMP/NM, and the values are written back into data for the
	 * DAO.
	 */
	public TrxResult addField(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			String tab_id = data.get("fld_tab_id_new").toUpperCase();
			String fld_name = data.get("fld_name_new").toUpperCase();
			String fld_id = tab_id + "/" + fld_name;
            data.put("fld_tab_id_new", tab_id);
            data.put("fld_name_new", fld_name);
            data.put("fld_id_new", fld_id);

			// The column type is found by fit_id in the field-type list and copied into data as
			// fit_coltype.
			Result r = getFieldTypes();
            RecordSet rs = r.getRecordSet();
            String fit_id = data.get("fld_typ_id_new");
            rs.find(fit_id, "fit_id");
            data.put("fit_coltype", rs.get("fit_coltype"));

			// All preparation above runs before the transaction exists, so a failure there reaches
			// the catch with trx still null and nothing to roll back.
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());

			count = dao.addField(data);

			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}

	/**
	 * Updates one field through EntMgrDAO.modifyField in its own transaction.
	 */
	public TrxResult modifyField(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyField(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Changes the used flag through EntMgrDAO.modifyFieldUsed, committed on its own.
	 */
	public TrxResult modifyFieldUsed(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyFieldUsed(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Updates a field label through EntMgrDAO.modifyFieldLabel; the returned count is the one the
	 * DAO reports.
	 */
	public TrxResult modifyFieldLabel(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyFieldLabel(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Runs EntMgrDAO.modifyFieldsUsed; whatever rows it touches are committed or rolled back
	 * together.
	 */
	public TrxResult modifyFieldsUsed(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyFieldsUsed(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Runs EntMgrDAO.modifyFields; all of its statements share the one connection and a single
	 * commit.
	 */
	public TrxResult modifyFields(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyFields(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * Runs EntMgrDAO.modifyFieldsAll in its own transaction, which is closed in finally whether
	 * the call succeeds or not.
	 */
	public TrxResult modifyFieldsAll(Data data) {
		
		int count = 0;
		TrxContext trx = null;
		
		try{
			
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			EntMgrDAO dao = new EntMgrDAO(trx.getConnection());
			
			count = dao.modifyFieldsAll(data);
			
			trx.commit();
			
			return new TrxResult(count);
			
		} catch (SQLException e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} catch (Exception e){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
			
		} finally{
			if (trx != null) trx.close();
		}
	}
	
}
