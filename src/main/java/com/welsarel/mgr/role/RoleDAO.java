/*
 * Writes and removes rows of ecf_role_menu, which link a role id to menu ids, on a connection the
 * caller supplies and therefore commits or rolls back. insertMenu adds one row per submitted menu
 * id under a fresh unique key, and the two delete methods run statements registered by name in the
 * Sqls registry. RoleHome runs a delete before insertMenu on the same connection, so a role's
 * mapping is replaced rather than appended.
 */
package com.welsarel.mgr.role;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.util.UniqueKey;

public class RoleDAO {

	
	/**
	 * Connection shared by every method; no method here opens, commits or closes it.
	 */
	protected Connection con = null;
	
	public RoleDAO(Connection connection) {
		con = connection;
	}
	
	/**
	 * 
	 * Role's Menu
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int insertMenu(Data data) throws Exception {
		int count = 0;
		TrxMgr mgr = new TrxMgr();	

		String table 	= "ecf_role_menu";
		String colstr 	= "rom_id, rom_rol_id, rom_men_id";
		String valstr 	= "rom_id, rom_rol_id, rom_men_id";
	
		UniqueKey ukey = UniqueKey.getInstance();		
		
		String menuIds[] = data.getArray("menu_id");
		String romRoleId = data.get("role_id");
		
		// Each element of menu_id becomes one row, all with the same role_id; with menu ids A and
		// B, two inserts run and count is the sum of the rows each reports.
		for (int i=0; i<menuIds.length; i++) {
			String key = ukey.getKey();
			Data objData = new Data();
			objData.put("rom_id", key);
			objData.put("rom_rol_id", romRoleId);
			objData.put("rom_men_id", menuIds[i]);
			count += mgr.insert(con, table, colstr, valstr, objData);		
		}

		return count;
	}
	
	/**
	 * 
	 * Role's Menu Delete(1DEPTH)
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int deleteMenu(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {

			ICE ice = ICE.getInstance();
			Sqls sqls = ice.sqls();	
			// Runs the statement registered as Role.Menu.Del on con, with data supplying its parameters.
			count = sqls.execute(con, "Role.Menu.Del", data).getCount();
						
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return count;
	}

	/**
	 * 
	 * Role's Menu Delete(2DEPTH)
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public int deleteSubMenu(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {

			ICE ice = ICE.getInstance();
			Sqls sqls = ice.sqls();	
			// Same flow as deleteMenu, but runs the statement registered as Role.SubMenu.Del.
			count = sqls.execute(con, "Role.SubMenu.Del", data).getCount();
			
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return count;
	}

	
}
