/*
 * Declares how list rows are fetched by list id and request parameters.
 */
package com.welsarel.lit.dao;

import org.json.simple.JSONArray;
import org.lorberen.servlet.Box;

public interface ListDao {

    public JSONArray getListData(String id, Box box);
    

}
