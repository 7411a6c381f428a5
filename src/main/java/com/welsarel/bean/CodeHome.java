/*
 * Loads the enabled code types and codes from the database into one shared instance keyed by type
 * id, and answers lookups from that data. Each type row becomes a TreeRoot. Each code row is
 * wrapped in a Tree and attached to the root whose id equals its cod_cty_id column. A code whose
 * type was not loaded is dropped. Loading runs once, when the class creates its single instance,
 * and again on reset, which clears the existing entries first.
 */
package com.welsarel.bean;

import com.welsarel.efc.GlobalConfig;

import org.lorberen.lang.AList;
import org.lorberen.lang.Tree;
import org.lorberen.lang.TreeItem;
import org.lorberen.lang.TreeObject;
import org.lorberen.lang.TreeRoot;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class CodeHome extends AList {
	
	/**
	 * Built eagerly when the class is initialized, so both database queries run the first time the
	 * class is used.
	 */
	private static CodeHome hm = new CodeHome();
	
	private CodeHome() {
		init();
	}
	
	public static CodeHome getInstance() {
		return hm;
	}
	
	protected void init() {
		try {
			// Types must be loaded before codes, because each code looks up its root by type id;
			// reversing the order would drop every code.
			Result result = getCodeTypes();
			if (result.isError)
				throw result.getException();
			
			RecordSet rs = result.getRecordSet();
			int typeCount = 0;
			while (rs.next()) {
				CT ct = new CT(rs);
				TreeRoot root = new TreeRoot(ct);
				add(root.getID(), root);				
				typeCount++;
			}
			
			result = getCodes();
			if (result.isError)
				throw result.getException();
			
			rs = result.getRecordSet();
			int codeCount = 0;
			while (rs.next()) {				
				CD cd = new CD(rs);
				Tree item = new Tree(cd);
				// The type id is read from the extra column that CD stores with set; when get
				// returns no root for that id, the code is skipped.
				TreeRoot root = (TreeRoot)get(cd.get("cod_cty_id"));
				if (root != null)	root.add(item);
				codeCount++;
			}
		
		} catch (Exception e) {
			// A failure in either query or in row mapping is logged and stops loading, leaving
			// whatever roots and codes were already added; the info line below is still logged.
			Log.cfg.err("CodeHome initialized failed. " + e);
			e.printStackTrace();
		}
		
		Log.cfg.info("CodeHome.inited.");
	}
	
	/**
	 * Returns only rows with cod_used = 1, sorted by type, level, order and id, so codes are
	 * attached in that order within each root; the table name is the configured owner prefix
	 * joined directly to ecf_code.
	 */
	protected synchronized Result getCodes() {
		String sql = 
			"select * from " + GlobalResource.getInstance().getDbOwner() + "ecf_code "+ 
			" t where cod_used = 1 order by cod_cty_id, cod_level, cod_order,cod_id";
					
		GlobalConfig cfg = GlobalConfig.getInstance();
		DbMgr db = new DbMgr(cfg.getDbName());
		
		Result result = db.query(sql);
		
		return result;
	}
	
	/**
	 * Returns only types with cty_used = 1, sorted by cty_order and then cty_id.
	 */
	protected synchronized Result getCodeTypes() {
		String sql = 
			"select * from " + GlobalResource.getInstance().getDbOwner() + "ecf_code_type "+
			" t where cty_used = 1 order by cty_order,cty_id";
					
		GlobalConfig cfg = GlobalConfig.getInstance();
		DbMgr db = new DbMgr(cfg.getDbName());
		
		Result result = db.query(sql);
		
		return result;
	}
	
	@Override
	public void reset() {
		// Without clear, roots from the previous load would stay alongside the reloaded ones.
		clear();
		init();
	}
	
	/**
	 * Scans the type root's children by index and returns the first code whose column col equals
	 * val; returns null when no child matches.
	 */
	public CD getCodeByVal(String cty_id, String col, String val) {
		TreeRoot type = (TreeRoot)get(cty_id);
		// An unknown cty_id yields no match.
		if (type == null)	return null;
		int size  = type.size();
		
		for(int i=0; i<size; i++) {
			TreeItem code = type.getChild(i);
			CD cd = (CD)code.getObject();
			String v = cd.get(col);
			if(v.equals(val))	return cd;
		}
		return null;
	}
	
	/**
	 * Returns four parallel arrays indexed by child position: ids, names, cod_val values, and tree
	 * depth as text. For a type with 2 codes, each of arr[0] to arr[3] has length 2.
	 */
	public String[][] getCodeArray(String cty_id) {
		String[][] arr = new String[4][];
		
		TreeRoot type = (TreeRoot)get(cty_id);
		// An unknown type gives four empty arrays rather than null entries, so callers can read
		// each row's length safely.
		if (type == null) {
			arr[0] = new String[0];
			arr[1] = new String[0];
			arr[2] = new String[0];
			arr[3] = new String[0];
			
			return arr;
		}
		int size = type.size();


		arr[0] = new String[size];
		arr[1] = new String[size];
		arr[2] = new String[size];
		arr[3] = new String[size];
			
		for(int i=0; i<size; i++) {
			TreeItem code = type.getChild(i);
			CD cd = (CD)code.getObject();
			arr[0][i] = code.getID();
			arr[1][i] = code.getName();
			arr[2][i] = cd.get("cod_val");
			arr[3][i] = String.valueOf(code.getDepth());
		}
		return arr;
	}
	
	
	/**
	 * Maps one ecf_code_type row to a tree object; isHierarchy holds the cty_hierarchy flag.
	 */
	public class CT extends TreeObject {
		public boolean isHierarchy;
		public CT(RecordSet rs) { 
			init(rs);
		}
		
		public void init(RecordSet rs) {
			setID(rs.get("cty_id"));
			setName(rs.get("cty_name"));
			setLabel(rs.get("cty_label"));
			setOrder(rs.getInt("cty_order"));
			setUsed(rs.getBoolean("cty_used"));
			isHierarchy = rs.getBoolean("cty_hierarchy");
		}
	}
	
	/**
	 * Maps one ecf_code row; besides the standard tree attributes, the extra columns are stored by
	 * name so that get("cod_cty_id") and get("cod_val") work for CodeHome.
	 */
	public class CD extends TreeObject {
		public CD(RecordSet rs) { 
			init(rs);
		}
		
		public void init(RecordSet rs) {
			setID(rs.get("cod_id"));
			setName(rs.get("cod_name"));
			setParentID(rs.get("cod_pid"));
			setLabel(rs.get("cod_label"));
			setOrder(rs.getInt("cod_order"));
			setUsed(rs.getBoolean("cod_used"));
			
			set("cod_cty_id", rs.get("cod_cty_id"));
			set("cod_sid", rs.get("cod_sid"));
			set("cod_level", rs.get("cod_level"));
			set("cod_val", rs.get("cod_val"));
			set("cod_val1", rs.get("cod_val1"));
			set("cod_val2", rs.get("cod_val2"));
			set("cod_val3", rs.get("cod_val3"));
		}
	}
	
	
}
