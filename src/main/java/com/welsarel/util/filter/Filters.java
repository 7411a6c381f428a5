/*
 * Holds a filter read from JSON: its "type" and "jsp" strings and, from the string constructor
 * only, a DefValue built from the nested "def_val" object. Parse failures are swallowed and leave
 * the remaining fields null.
 */
package com.welsarel.util.filter;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.util.StringUtil;

public class Filters {
	
	public String type;
	public String jsp;
	public DefValue def;
	
	public Filters(String val){
		try{
			JSONObject obj = (JSONObject)JSONValue.parse(val);
			type = obj.getString("type");
			jsp = obj.getString("jsp");
			def = new DefValue(obj.getObject("def_val"));
		}catch(Exception e){
			
		}
	}
	
	/**
	 * def stays null here, so validDefValue returns false for objects built this way.
	 */
	public Filters(JSONObject obj){
		try{
			type = obj.getString("type");
			jsp = obj.getString("jsp");
		}catch(Exception e){
			
		}
	}
	
	public String getFilterJsp(){
		return jsp;
	}
	
	public boolean valid(){
		if( type != null && type.equals("jsp") ) {
			return StringUtil.valid(jsp);
		}
		return false;
	}
	
	public boolean validDefValue(){
		try{
			return def.valid();
		}catch(Exception ex){
			return false;
		}
	}

}
