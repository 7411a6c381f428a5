/*
 * Turns one query row into an indicator definition. Plain ind_ columns become fields, the rad_
 * columns become a RAD, the attrib JSON becomes a keyed list of Attrib, and the point JSON becomes
 * a PointInd. The indicator is itself an AList of Das dataset mappings, which Indicators adds
 * after construction through addDas; getDatasets filters them by service type. JSON failures are
 * logged, leaving attribs empty or partial and pointInd as an empty PointInd.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.PointInd;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class Indicator extends AList {

	public String id;
	public String name;
	public String label;
	public String order;
	public String descr;
	public String used;
	public String attrib;
	public String spoint;
	
	public RAD rad;

	
	/**
	 * Column prefix for indicator fields; Das uses its own prefix.
	 */
	final static String prefix = "ind_";
	final static String prefix_rad = "rad_";

	/**
	 * Attrib objects keyed by id, in JSON array order.
	 */
	public  AList attribs;
	public  FormulaConfig fc;
	public  String info_method;
 	public	String calc_formula;
	public	String calc_type;
	public	String calc_sql;
	public	String calc_avl_cd;
	public	String calc_unit_cd;
	public	String calc_unit_cd_text;
	public	String calc_cyle_cd;
	public	String calc_cyle_cd_text;
	public	String calc_auto_cd;
	public	String calc_auto_cd_text;
	public	String calc_type_cd;
	public	String calc_type_cd_text;
	public	String goal_text;
	public	int point_comma;
	public  String strLstConfig;

	public static int DAS_CNT = 7;
	
	//-- 직렬화된 지표 설정 정보
	public PointInd pointInd;
	
	
	/**
	 * Reads only the current row; the caller advances rs. An exception in the outer block is
	 * logged and leaves the later fields null, including pointInd when it is thrown before point
	 * parsing.
	 */
	public Indicator(RecordSet rs) {
		try {
 			id = rs.get(prefix + "id");
 			name = rs.get(prefix + "name");
 			label = rs.get(prefix + "label");
 			order = rs.get(prefix + "order");
			descr = rs.get(prefix + "descr");
			used = rs.get(prefix + "used");
			attrib = rs.get(prefix + "attrib");
			spoint = rs.get(prefix + "point");
 			info_method = rs.get(prefix + "info_method");
 			calc_formula = rs.get(prefix + "calc_formula");
 			calc_type = rs.get(prefix + "calc_type_cd");
 			calc_sql = rs.get(prefix + "calc_sql");
 			calc_avl_cd = rs.get(prefix + "calc_avl_cd");
 			strLstConfig = rs.get(prefix + "lst_config");
 			
 			calc_unit_cd = rs.get(prefix + "calc_unit_cd");
			calc_unit_cd_text = rs.get(prefix + "calc_unit_cd_text");
 			calc_cyle_cd = rs.get(prefix + "calc_cyle_cd");
			calc_cyle_cd_text = rs.get(prefix + "calc_cyle_cd_text");
			calc_auto_cd = rs.get(prefix + "calc_auto_cd");
			calc_auto_cd_text = rs.get(prefix + "calc_auto_cd_text");
			calc_type_cd = rs.get(prefix + "calc_type_cd");
			calc_type_cd_text = rs.get(prefix + "calc_type_cd_text");
			goal_text = rs.get(prefix + "goal_text");
			point_comma = rs.getInt(prefix + "point_comma");
 			
 			fc = new FormulaConfig( id, calc_formula);
 			rad = new RAD(rs.get(prefix_rad+"id"), rs.get(prefix_rad+"name"), 
 					      rs.get(prefix_rad+"table"), rs.get(prefix_rad+"pkcol"));
 			
			//-- 속성 정보를 초기화한다.
			attribs = new AList();
			try {
				// Expects an object whose "attribs" array holds id, name, width, descr and nolink.
				// A failure partway keeps the entries already added.
				JSONObject obj = (JSONObject)JSONValue.parse(attrib);
				JSONArray arr = obj.getArray("attribs");
				for (int i=0; i<arr.size(); i++) {
					JSONObject o = (JSONObject)arr.get(i);
					Attrib a = new Attrib(o);
					attribs.add(a.id, a);
				}
			}
			catch(Exception e) { Log.cfg.err("Indicator["+identy()+"] Attrib init failed : " + e); }
			catch(Throwable e) { Log.cfg.err("Indicator["+identy()+"] Attrib init failed : " + e); }
			
			//-- 직렬화된 지표 설정 정보 객체화
			try {
				JSONObject obj = (JSONObject)JSONValue.parse(spoint);
				pointInd = new PointInd(obj);
			}
			catch(Exception e) {
				Log.cfg.err("Indicator["+identy()+"] PointInd init failed : " + e);
				// Keeps pointInd non-null for callers.
				pointInd = new PointInd();
			}
			catch(Throwable e) {
				Log.cfg.err("Indicator["+identy()+"] PointInd init failed : " + e);
				pointInd = new PointInd();
			}
		}
		catch(Exception e) {
			Log.cfg.err("Indicator["+id+"] init failed.", e);
		}
	}
	
	public String getListConfig(String key) {
		return strLstConfig;
	}
	
	/**
	 * Row 0 holds the ids and row 1 the names, with column i for the i-th attrib; no attribs gives
	 * a 2×0 array.
	 */
	public String[][] getAttribArray() {
		int size = attribs.size();
		String[][] arr = new String[2][size];
		
		for (int i=0; i<size; i++) {
			Attrib atr = (Attrib)attribs.get(i);
			
			arr[0][i] = atr.id;
			arr[1][i] = atr.name;
		}
		
		return arr;
	}
	
	//-- 지표별 DAS 매핑 추가 
	public void addDas(RecordSet rs) {
		// Called by Indicators once per mapping row of this indicator.
		Das d = new Das(rs);
		add(d.id, d);
	}
	
	public Das getDas(String id) {
		return (Das)get(id);
	}
	
	public class RAD {
		public String id;
		public String name;
		public String table;
		public String pk;
		
		public RAD(String id, String name, String table, String pk) {
			this.id = id;
			this.name = name;
			this.table = table;
			this.pk = pk;
		}
	}
	
	//-- 지표별 DAS 매핑 정보 
	public class Das {
		public String id;
		public String name;
		public String label;
		public String descr;
		public String tname;
		public String das_col;
		
		final static String prefix = "das_";
		
		public Das(RecordSet rs) {
 			id = rs.get(prefix + "id");
 			name = rs.get(prefix + "name");
 			label = rs.get(prefix + "label");
			descr = rs.get(prefix + "descr");
			tname = rs.get(prefix + "tname");
 			// Read without the das_ prefix; getDatasets filters on it.
 			das_col = rs.get("ids_das_col");
		}
	}
	
	/**
	 * Keeps insertion order and drops mappings by das_col: SLA drops DAS1, OLA drops DAS2, UC
	 * drops DAS3, and TLA drops DAS1 and DAS4. Any other type, null included, keeps all. Example:
	 * mappings in DAS1, DAS2 and DAS4 with TLA return only the DAS2 one.
	 */
	public List getDatasets(String type) {
		List l = new ArrayList();
		for (int i=0; i<size(); i++) {
			Das das = (Das)get(i);
			if ("SLA".equals(type)) {
				if (!das.das_col.equals("DAS1")) l.add(das);
			}
			else if ("OLA".equals(type)) {
				if (!das.das_col.equals("DAS2")) l.add(das);
			}
			else if ("UC".equals(type)) {
				if (!das.das_col.equals("DAS3")) l.add(das);
			}
			else if ("TLA".equals(type)) {
				if (!das.das_col.equals("DAS1") && !das.das_col.equals("DAS4")) l.add(das);
			}
			else l.add(das);
		}
		return l;
	}
	
	public class Attrib {
		public String id;
		public String name;
		public String descr;
		public int width;
		public boolean nolink = false;
		
		public Attrib(JSONObject o) {
			id = o.getString("id");
			name = o.getString("name");
			width = o.getInt("width");
			descr = o.getString("descr");
			nolink = o.getBoolean("nolink");
		}
		
		public int getWidth() {
			// A width of 0 falls back to 70.
			if (width==0) return 70;
			return width;
		}
	}
	
	/**
	 * "id/name" label used in log messages.
	 */
	public String identy() {
		return id + "/" + name;
	}
	
	public static String DAS_ID = "DAS000";
	
}
