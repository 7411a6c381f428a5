/*
 * Describes one filter field placed on a grid by x and y, read from a JSON object, with defaults
 * for the UI item and comma-split lists of arguments and restrictions.
 */
package com.welsarel.ui;

import com.welsarel.efc.UIList2;

import org.json.simple.JSONObject;
import org.lorberen.lang.Sorting;
import org.lorberen.util.StringUtil;

public class UIFilterItem implements Sorting {
	public String id;
	public String alias;
	public int x,y;
	public String field_lw;
	public String field_vw;
	public String type;
	public String subtype;
	public String uiitem;
	public String []uiitem_args;
	public String str_args;
	public boolean readonly;
	public boolean require;
	public String def_val;
	
	public boolean valid     = false;
	public String[] restrict;
	
	public String etc1;

	
	public UIFilterItem(){	
	}
	public UIFilterItem(JSONObject o){	
		// Only this read is guarded, so id stays null when it is missing or fails.
		try{ 
			// id is trimmed of surrounding whitespace
			id       = o.getString("id").trim();   
		} catch (Exception e) {}
		alias    = o.getString("alias");
		x        = o.getInt("x");
		y        = o.getInt("y");
		field_lw = o.getString("field_lw");
		field_vw = o.getString("field_vw");
		type     = o.getString("type");
		subtype  = o.getString("subtype");
		uiitem   = o.getString("uiitem");

		// When uiitem is empty, a type of "hidden" selects UIList2.UIITEM_HIDDEN and any other
		// type selects UIList2.UIITEM; type must be present in that case.
		if(uiitem==null || uiitem.equals("")){
			if(type.equals("hidden")){
				uiitem = UIList2.UIITEM_HIDDEN;
			}else{
				uiitem = UIList2.UIITEM;
			}
		}

		def_val  = o.getString("def_val");

		uiitem_args = StringUtil.getArray(o.getString("uiitem_args"), ',');
		str_args = o.getString("str_args");
		readonly = o.getBoolean("readonly");
		require  = o.getBoolean("require");
		restrict = StringUtil.getArray(o.getString("restrict"), ',');
	}

	public String getUiitem(){
		// Only type "custom" maps to the custom/ prefix; every other type, including null, gets
		// system/.
		if(type!=null && type.equals("custom"))
			return "custom/"+uiitem;
		else
			return "system/"+uiitem;
	}


	public int order(){
		// The row weighs 100 times the column, so y=2, x=3 gives 203, below any value in row 3
		// while x stays under 100.
		return y*100+x;
	}
}
