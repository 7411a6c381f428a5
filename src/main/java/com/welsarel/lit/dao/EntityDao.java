/*
 * Declares entity row access by entity id: read one row by id, list every row as JSON, and save a
 * row from request data.
 */
package com.welsarel.lit.dao;

import com.welsarel.efc.Row;
import com.welsarel.wfm.Control;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.lorberen.lang.Data;

public interface EntityDao {
    
    public Row getRow(String entId, String id);
    public JSONArray getRows(String entId);
    public void saveRow(String entId, String id, Control ctl, Data data, HttpServletRequest req) throws Exception;
}
