/*
 * Saves a dashboard with its widget components and data maps in one database transaction. The
 * handler reads the logged-in user from the session and stamps that employee id on the dashboard.
 * It then runs the dashboard insert or update, then component inserts, updates and deletes, then
 * data map inserts, updates and deletes, each in list order. Only after all of them succeed does
 * it commit. Any exception rolls back and is rethrown, and the connection is closed in every case.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;
import com.welsarel.efc.User;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;
import org.lorberen.log.Log;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.servlet.Box;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SSDController {
	
	@RequestMapping(method = RequestMethod.POST, value = "/ssd/board")
	@ResponseBody
	public JSONObject updateBoard(HttpServletRequest req, HttpServletResponse res, @RequestBody JSONObject params) throws Exception {
		
		// sql_id is still empty when it picks the database below, so every statement in this
		// request runs on that one connection.
		String sql_id = "";
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		JSONObject result = new JSONObject();
	    HttpSession session = req.getSession();
	    // A User must be stored in the session under egene.user, or getEmpId fails before any
	    // connection is opened.
	    User user = (User)session.getAttribute("egene.user");
	    
	    
	    String empId = user.getEmpId();
		
		/************************************
		 * Transaction 시작.
		 ***********************************/
		TrxContext trx = null;
        Connection con = null;
        trx = new TrxContext(sqls.getDbName(sql_id));
        con = trx.getConnection();
        
        try {
	    trx.begin();
		 // dashboard insert or update
		 Box dashboard = this.convertMapToBox((Map) params.get("dashboard"));
		 // The same employee id is written as both creator and modifier, whichever statement runs.
		 dashboard.put("reg_emp_id", empId);
		 dashboard.put("mod_emp_id", empId);
		 
		 String updateType = dashboard.get("updateType");
		 Log.act.debug("---------------------");
		 Log.act.debug(updateType);
		 
		 // n chooses insert and o chooses update; any other value leaves sql_id empty for the
		 // execute below, and a null updateType throws and rolls back.
		 if(updateType.equals("n")){
			 sql_id = "SSD5.SMBoards.Insert";
		 }else if (updateType.equals("o")) {
			 sql_id = "SSD5.SMBoards.Update";
		 }
		 
		 
		 TrxResult tr = sqls.execute(con, sql_id, dashboard);
		 
		 // widgetComponents and dataMaps must each hold insertList, updateList and deleteList; a
		 // missing one throws and rolls back everything done so far.
		 Map widgetComponents = (Map) params.get("widgetComponents");
		 
		 List insertList = (List) widgetComponents.get("insertList");
		 List updateList = (List) widgetComponents.get("updateList");
		 List deleteList = (List) widgetComponents.get("deleteList");
		 
		 // widgetComponents insert
		 int i = 0;
		 int size = 0;
		 
		 sql_id = "SSD5.Component.Insert";
		 // Each component map becomes a Box and runs on the shared connection, so it is part of
		 // the same transaction.
		 for (i = 0, size = insertList.size(); i<size; i++) {
			 Box component = this.convertMapToBox((Map) insertList.get(i));
			 tr = sqls.execute(con, sql_id,component);
		 }
		 
		 // widgetComponents update
		 sql_id = "SSD5.Component.Update";
		 for(i = 0, size = updateList.size(); i < size; i++){
			 Box component = this.convertMapToBox((Map) updateList.get(i));
			 tr = sqls.execute(con, sql_id, component);
		 }
		 
		 // widgetComponents delete
		 sql_id = "SSD5.Component.Delete";
		 for (i = 0,size = deleteList.size(); i < size; i++) {
			 Box component = this.convertMapToBox((Map)deleteList.get(i));
			 tr = sqls.execute(con, sql_id, component);
		 }
		 
		 Map dataMaps = (Map) params.get("dataMaps");
		 
		 List insertDataMaps = (List) dataMaps.get("insertList");
		 List updateDataMaps = (List) dataMaps.get("updateList");
		 List deleteDataMaps = (List) dataMaps.get("deleteList");
		 
		 // dataMaps insert
		 sql_id = "SSD5.SMB.DataMap.Insert";
		 // Data map statements run after all component statements, in insert, update, delete
		 // order.
		 for (i=0, size=insertDataMaps.size(); i<size; i++) {
			 Box newMapping = this.convertMapToBox((Map) insertDataMaps.get(i));
			 tr = sqls.execute(con, sql_id, newMapping);
		 }
		 
		 // dataMaps update
		 sql_id = "SSD5.SMB.DataMap.Update";
		 for (i=0, size=updateDataMaps.size(); i<size; i++) {
			 Box mapping = this.convertMapToBox((Map) updateDataMaps.get(i));
			 tr = sqls.execute(con, sql_id, mapping);
		 }
		 
		 // dataMaps delete
		 sql_id = "SSD5.SMB.DataMap.Delete";
		 for (i = 0, size=deleteDataMaps.size(); i<size; i++) {
			 Box delMapping = this.convertMapToBox((Map) deleteDataMaps.get(i));
			 tr = sqls.execute(con, sql_id, delMapping);
		 }
		 // Commit happens only after every statement above has succeeded.
		 trx.commit();
        } catch (Exception e) {
            try {
                // A failed rollback is only logged, so the original exception is the one rethrown.
                con.rollback();
            } catch (Exception re) {
                Log.act.debug(re.toString());
            }
            throw e;
        } finally {
            // Closing in finally releases the connection on success and on failure alike.
            con.close();
        }
		 
		// Reached only after a commit; failures propagate as exceptions instead of a failure
		// state.
		result.put("state", "success");
		
		return result;
	}
	
	/**
	 * Copies every entry of the map into a new Box and logs each key and value at debug level.
	 * Keys must be Strings or the cast throws, and a null map gives an empty Box.
	 */
	private Box convertMapToBox(Map obj) {
		Box box = new Box("box");
		Iterator keys = null;
		
		if(obj != null) {
			keys = obj.keySet().iterator();
			
			while (keys.hasNext()) {
				String key = (String) keys.next();
				box.put(key, obj.get(key));
				Log.act.debug(key + " : " + obj.get(key));
			}
			
			return box;
		}
		
		return box;
	}
}
