/*
 * Reads rows from the wrapped entity; getUIItems splits a row's fit_uiitem column on newlines, and
 * returns an empty array when no row has the key.
 */
package com.welsarel.bean;

import com.welsarel.efc.Entity;
import com.welsarel.efc.HomeImpl;
import com.welsarel.efc.Row;
import com.welsarel.efc.RowSet;

import org.lorberen.util.StringUtil;

public class FieldTypeHome extends HomeImpl {
	
	public FieldTypeHome(Entity ent) {
		super(ent);
	}
	

	public RowSet getRows(){		
		return ent.getRows(); 
	}
	
	public Row getRow(String key) {	
		return ent.getRow(key);
	}

	public String[] getUIItems(String key) {
		RowSet rset = getRows();
		Row row = rset.get(key);
		if (row == null) return new String[0];
		
		String uiItem = row.get("fit_uiitem");
		String[] items = StringUtil.getArray(uiItem,"\n");
		return items;
	}
}
