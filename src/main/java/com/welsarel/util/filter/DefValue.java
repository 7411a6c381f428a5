/*
 * Holds a filter's default-value setting, read from a JSON object with "type" and "jsp" keys. Any
 * parse or lookup failure is swallowed and leaves the fields null; valid accepts only type "jsp"
 * with a jsp value that passes StringUtil.valid.
 */
package com.welsarel.util.filter;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.util.StringUtil;

public class DefValue {
	
	public String type;
	public String jsp;
	
	public DefValue(String val){
		try{
			JSONObject obj = (JSONObject)JSONValue.parse(val);
			type = obj.getString("type");
			jsp = obj.getString("jsp");
		}catch(Exception e){
			
		}
	}
	
	public DefValue(JSONObject obj){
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
	

}
