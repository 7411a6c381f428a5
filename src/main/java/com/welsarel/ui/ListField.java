/*
 * Holds one list column's settings parsed from a JSON object and keeps the raw object in map, so
 * get can read any other key. The constructors hand the parsed object to init, which copies each
 * setting into a public field; order() exposes the order value through the Sorting interface.
 */
package com.welsarel.ui;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Sorting;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

public class ListField implements Sorting {
	public String id;
	public String fld_id;
	public String label;
	public String alias;
	public int    w;
	public String align;
	public boolean ellipse;
	public boolean lang;
	public String cls;
	public String etc;

	public int    order;

	public String handler, strHandlerArgs;
	public String[] h_args;

	public String format, strFormatArgs;
	public String[] format_args;

	public String   ui_id, ui, strUiArgs;
	public String[] ui_args;

	public boolean hidden;
	public boolean require;
	public boolean readonly;
	public boolean disable;

	public HashMap map;
	public String style;
	public int ui_w;
	
	public String showFormat = "";

	public ListField(){
	}

	/**
	 * If the parsed text cannot be cast to a JSON object, the failure is swallowed here and every
	 * field keeps its default.
	 */
	public ListField(String s){
		try{
			JSONObject obj = (JSONObject)JSONValue.parse(s);
			init(obj);
		}catch(Exception e){
		}
	}

	public ListField(JSONObject o){
		init(o);
	}

	public void init(JSONObject o){

		// Settings are read in sequence inside one try: the first exception stops the reading,
		// leaves later fields at their defaults, and is logged with whatever id was read so far.
		try{
			map = o;
			id    = o.getString("id");
			fld_id  = o.getString("fld_id");
			label = o.getString("label");
			alias = o.getString("alias");
			w     = o.getInt("w");

			cls   = o.getString("cls");
			etc   = o.getString("etc");
			align = o.getString("align");
			ellipse = o.getBoolean("ellipse");
			lang  = o.getBoolean("lang");
			order = o.getInt("order");

			handler  = o.getString("handler");
			strHandlerArgs = o.getString("handler_args");
			// When handler_args is empty, the args key is used instead; the arguments are split on
			// commas only when a handler name is set, so otherwise h_args stays null.
			if(strHandlerArgs==null || strHandlerArgs.equals("")){
				strHandlerArgs   = o.getString("args");
			}
			if(hasHandler()){
				h_args = StringUtil.getArray(strHandlerArgs, ',');
			}

			format  = o.getString("format");
			strFormatArgs = o.getString("format_args");
			// strip surrounding brackets
			if(strFormatArgs.length()>=2){
				if(strFormatArgs.charAt(0)=='[' && strFormatArgs.charAt(strFormatArgs.length()-1)==']')
					strFormatArgs = strFormatArgs.substring(1,strFormatArgs.length()-1);
			}
			
			format_args   = o.getArrayString("format_args");

			ui_id      = o.getString("ui_id");
			// A blank ui_id falls back to the column id.
			if(!StringUtil.valid(ui_id))
				ui_id = id;
			ui      = o.getString("ui");
			strUiArgs     = o.getString("ui_args");
			ui_args       = o.getArrayString("ui_args");
			showFormat = o.getString("showFormat");

			style   = o.getString("ui_style");
			ui_w    = o.getInt("ui_w");
			require = o.getBoolean("require");
			hidden  = o.getBoolean("hidden");
			readonly = o.getBoolean("readonly");
			disable  = o.getBoolean("disable");
		}catch(Exception e){
			Log.cfg.err(id+": ListField error"+e);
		}catch(Throwable e){
			Log.cfg.err(id+": ListField error"+e);
		}
	}

	public int order(){
		return order;
	}

	public boolean hasHandler(){
		return StringUtil.valid(handler);
	}
	public boolean isUi(){
		return StringUtil.valid(ui);
	}
	public String val(RecordSet rs){
		return rs.get(id);
	}
	public String get(String id){
		// Returns "" for a missing key or when no JSON was given, so callers never receive null; a
		// non-string value fails the cast.
		if(map!=null){
			String s = (String)map.get(id);
			if(s==null)
				return "";
			else
				return s;
		}else{
			return "";
		}
	}
	
	
}
