/*
 * Serves the role-to-menu screens. It reads roles and menus with SQL built inline and run through
 * DbMgr against the database named in GlobalConfig, and it saves a role's menu selection inside a
 * transaction. getMenuList returns top-level menus and getSubMenuList the tree below one parent,
 * each flagged with whether the role already maps it. insertMenu and insertSubMenu remove the
 * role's existing mappings through RoleDAO, then insert the submitted ones, and commit both steps
 * together or roll both back.
 */
package com.welsarel.mgr.role;

import com.welsarel.efc.GlobalConfig;

import java.sql.SQLException;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

/**
 * <pre>
 * Role-Menu-Mapping 관리 Home
 * </pre>
 */

public class RoleHome {
		
	/**
	 * 
	 * Role List
	 * 
	 * @param data 조회 조건자료
	 * @return
	 */	
	public Result getRoleList(Data data) {
		
		// When curpage or pagesize fails data.valid, paging falls back to page 1 of 10 rows.
		int curpage = data.valid("curpage")? data.getInt("curpage") : 1;
		int pagesize = data.valid("pagesize")? data.getInt("pagesize") : 10;
		
		
		/* 최종 반환 variable */
		Result result = null;
		
		/*
		 * SQL Condition
		 */ 	

		// Role - condition
		Condition cond = new Condition(false);
		
		// Condition builds the where-clause fragment and its values from role_id and role_name;
		// the fragment goes into the SQL below and getValues supplies the binds, so the two must
		// stay in the same order.
		cond.add("rol_id", data.get("role_id"));
		cond.add("rol_name", data.get("role_name"));
					
		// SQL
		String sql = new StringBuffer()
			.append("\n select  ")
			.append("\n      rol_id \t\t ")
			.append("\n     ,rol_name \t\t ")
			.append("\n     ,rol_type \t\t ")
			.append("\n     ,rol_init_men_id ")
			.append("\n     ,rol_prior \t\t ") 
			.append("\n     ,decode(rol_used, '0', 'N', 'Y') rol_used  \t\t ")
			.append("\n from ecf_role \t\t ")
			.append(cond.getSQLString())		
			.append("\n order by rol_id \t ")
			.toString();		
	
		// condition Values
		String[] vals = cond.getValues();
	
		// db data search
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		// Paged variant of query: with curpage 2 and pagesize 10 it asks DbMgr for the second
		// block of ten roles in rol_id order.
		result = db.query(sql, vals, curpage, pagesize);
		
		return result;
	
	}
	
	/**
	 * 
	 * Menu List
	 * 
	 * @param data 조회 조건자료
	 * @return
	 */		
	public Result getMenuList(Data data) {
		
		/* 최종 반환 variable */
		Result result = null;

		// SQL
		String sql = new StringBuffer()
			.append("\n select ")
			.append("\n \t men_id   ")
			.append("\n \t,men_name ")
			.append("\n \t,decode(rom_men_id, null, '0','1') is_use   ")
			.append("\n from  ")
			.append("\n      (select * from ecf_menu where men_level = ? and men_used = ?) t1,  ") 
			.append("\n      (select * from ecf_role_menu where rom_rol_id = ? )t2 ")
			.append("\n where t1.men_id = t2.rom_men_id(+) ")
			.append("\n order by men_order, men_id ")
			.toString();		
	
		// condition Values
		String[] vals = new String[3];
		// The three values bind in order to men_level, men_used and rom_rol_id. The outer join
		// keeps every active level-1 menu, and is_use is '1' only where the role has a mapping row
		// for it.
		vals[0] = "1";  //1depth
		vals[1] = "1";  //use no '1'
		vals[2] = data.get("role_id");
		
		// db data search
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);

		return result;
		
	}		
	
	/**
	 * 
	 * SubMenu List
	 * 
	 * @param data 조회 조건자료
	 * @return
	 */		
	public Result getSubMenuList(Data data) {
		
		/* 최종 반환 variable */
		Result result = null;

		// SQL
		String sql = new StringBuffer()
			.append("\n select  ")
			.append("\n       men_id \t")
			.append("\n      ,men_name  ")
			.append("\n      ,lev \t\t")
			.append("\n      ,decode(rom_men_id, null, 0,1) is_use ")
			.append("\n from ")
			.append("\n        (select rownum rnum, level lev, t1.* from ecf_menu t1 ")
			.append("\n         where  t1.men_used = ? ")
			.append("\n         start with men_pid = ? ")
			.append("\n         connect by prior men_id = men_pid  ")
			.append("\n         order siblings by men_order) t1, ")
			.append("\n      (select distinct rom_rol_id, rom_men_id from ecf_role_menu where rom_rol_id = ? )t2 ")
			.append("\n where t1.men_id = t2.rom_men_id(+) ")
			.append("\n order by rnum ")
			.toString();		
	
		// condition Values
		String[] vals = new String[3];
		// Binds men_used = 1, the parent whose descendants CONNECT BY walks, and the role. rnum
		// keeps the tree order with siblings sorted by men_order, and lev gives each row's depth
		// below the parent.
		vals[0] = "1"; 
		vals[1] = data.get("menu_pid");  
		vals[2] = data.get("role_id");   
		
		// db data search
		DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
		result = db.query(sql, vals);
		
		return result;
		
	}			
	
	/**
	 * 
	 * Role Menu Save(Insert/Update/Delete)
	 * 
	 * @param data
	 * @return
	 */
	public TrxResult insertMenu(Data data) {

		TrxContext trx = null;	
		int count = 0;
		try {

			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			// Delete and insert share trx's connection, so a failure in either rolls back both and
			// the role keeps its previous mapping.
			trx.begin();

			RoleDAO dao = new RoleDAO(trx.getConnection());
			dao.deleteMenu(data);
			dao.insertMenu(data);
			
			trx.commit();
			
			return new TrxResult(count);

		} catch (SQLException e) {
			// Both catch blocks roll back, log through Log.sql and wrap the exception in a
			// TrxResult, so callers see a failure in the returned result, not as a thrown
			// exception.
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} finally {
			// Closing in finally releases the transaction on success and on failure alike.
			if (trx != null) trx.close();
		}		

	}	
	
	/**
	 * 
	 * Role Submenu Save(Insert/Update/Delete)
	 * 
	 * @param data
	 * @return
	 */
	public TrxResult insertSubMenu(Data data) {

		TrxContext trx = null;	
		int count = 0;
		try {

			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();

			RoleDAO dao = new RoleDAO(trx.getConnection());
			// Deletes through Role.SubMenu.Del rather than Role.Menu.Del, then inserts along the
			// same path as insertMenu.
			dao.deleteSubMenu(data);
			dao.insertMenu(data);
			
			trx.commit();
			
			return new TrxResult(count);

		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} finally {
			if (trx != null) trx.close();
		}		

	}	
}
