/*
 * Describes one statistics report loaded from a database record: its SQL, argument conditions and
 * variables, plus filters, headers, columns and summaries parsed from the record's JSON config.
 * The constructor fills the lists. Each Field it creates adds itself to bases or subtotals when
 * flagged, so those lists follow the order of fields. getResult builds the final SQL from sql by
 * substituting the condition fragments from getSqlConds and binding sql_vars through bindVars,
 * then runs the query on db_name.
 */
package com.welsarel.efc;

import com.welsarel.ui.UIFilterItem;
import com.welsarel.ui.UIFilters;
import com.welsarel.util.filter.DefValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Data;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;
import org.lorberen.util.StringUtil;

public class UIStat {
	public String id;
	public String name;
	public String label;
	public String type;
	public String db_name;
	
	public String strConfig;
	public UIFilters filters;
	public List fields;
	public List bases;
	public List scripts = new ArrayList();
	public List hstatics;

	public String[] hAlias;	
	public int[] hSpans;
	public boolean hasHeader;
	public boolean total;
	public String totalAlias;
	public boolean subtotal;
	public String subAlias;
	public List subtotals;
	public boolean hasSummary;
	public boolean hasSubs;
		
	public DefValue def;
	public List sql_vars;
	
	public HashMap config;
	public String sql;
	public String script;
	public Object sqlArgsObj;
	public Layout layout;
	
	public UIStat(){}
	
	public UIStat(IData record){
		filters 	= new UIFilters();
		fields 		= new ArrayList();
		bases 		= new ArrayList();
		subtotals 	= new ArrayList();
		hstatics	= new ArrayList();
		
		id 		= record.get("lst_id");
		name	= record.get("lst_name");
		label	= record.get("lst_label");
		type	= record.get("lst_type");
		strConfig = record.get("lst_config");
		sql	= record.get("lst_sql");
		script = record.get("lst_script");
		if( StringUtil.valid(script) )
			scripts.add(script);
		db_name	= record.get("lst_db_name");
		
		// A missing or empty database name falls back to the global default.
		if( db_name==null || db_name.equals("") )
			db_name = GlobalConfig.getInstance().getDbName();
		
		try{
			sqlArgsObj = JSONValue.parse(record.get("lst_sql_args"));
			
			JSONObject jo = (JSONObject)JSONValue.parse(strConfig);
			config = jo;
			// Each config section is parsed in its own try block, so a bad section is skipped
			// without stopping the rest.
			try{
				JSONArray farr = jo.getArray("filters");
				for( int i=0; farr!=null&&i<farr.size(); i++ ){
					UIFilterItem item = new UIFilterItem((JSONObject)farr.get(i));
					filters.add(item);
				}
			}
			catch(Exception e){}
			
			try{
				JSONObject ho = (JSONObject)jo.getObject("headers");
				if( ho != null ){
					JSONArray ha_arr = ho.getArray("alias");
					String spans = ho.getString("spans");
					JSONArray sa_arr = ho.getArray("static_alias");
					
					int len = 0;
					if( ha_arr != null )
						len = ha_arr.size();
					hAlias = new String[len];
					ha_arr.toArray(hAlias);
					hSpans = new int[len];
					String[] arr = StringUtil.valid(spans) ? StringUtil.getArray(spans, ',') : null;	

					// Every header spans one column unless spans overrides it. For example,
					// aliases [A,B,C] with spans "2,1" give hSpans {2,1,1}; spans beyond the alias
					// count are ignored.
					for( int i=0; i<len; i++ )
						hSpans[i] = 1;
					
					for( int i=0; arr!=null&&i<len&&i<arr.length; i++ ){
						hSpans[i] =	Integer.parseInt(arr[i]);
					}
					if( hAlias.length > 0 )
						hasHeader = true;
					// Static aliases also turn on hasHeader, even when there are no aliases.
					if( sa_arr.size() > 0 ){
						hstatics = ho.getArray("static_alias");
						hasHeader = true;
					}
				}
			}
			catch(Exception e){}

			try{				
				JSONArray farr = jo.getArray("fields");
				for( int i=0; farr!=null&&i<farr.size(); i++ ){
					Field item = new Field((JSONObject)farr.get(i));
					fields.add(item);
				}
			}
			catch(Exception e){}
			try{
				JSONObject so  = jo.getObject("summaries");
				this.total 	    = so.getBoolean("total");
				this.totalAlias = so.getString("alias");
				this.subtotal 	= so.getBoolean("subtotal");
				this.subAlias   = so.getString("subalias");
			}
			catch(Exception e){}
			// These three steps sit outside the section blocks, so a failure in one leaves the
			// following ones unset.
			def = new DefValue(jo.getObject("def_val"));
			sql_vars = jo.getArray("sql_vars");
			layout = new Layout(jo.getObject("layout"));
		}
		catch(Exception e){
		}
	}
	
	public String[] getBasisColumns(){
		String[] basis = new String[bases.size()];
		for( int i=0; i<basis.length; i++ ){
			Field f = (Field)bases.get(i);
			basis[i] = f.basis;
		}
		return basis;
	}
	
	public int getFieldCount(){
		return fields.size();
	}

	public int getBasisCount(){
		return bases.size();
	}

	/**
	 * Counts the fields without a basis value, since every basis field is also in fields.
	 */
	public int getNonBasisCount(){
		return getFieldCount() - getBasisCount();
	}

	public boolean validDefValue(){
		if( def != null )
			return def.valid();
		return false;
	}
	
	public class Field {
		public String col;
		public String alias;
		public int w;
		public String align;
		public String format;
		public String basis; 
		public String merge; 
		public String style;
		
		public String summary; 
		
		public String list;
		public String handler;
		public String args;
		public boolean ellipse;
		
		public boolean isMerge;
		public boolean isBasis;
		public boolean isSubtotal; 
		public boolean isSummary;
		
		public JSONObject cfg;
		
		public Field(JSONObject o){
			col = o.getString("col");
			alias = o.getString("alias");
			w	  = o.getInt("w");
			align = o.getString("align");
			format = o.getString("format");
			basis = o.getString("basis");
			merge = o.getString("merge");
			style = o.getString("style");
			summary = o.getString("summary");
			isSubtotal = o.getBoolean("subtotal");
			// Registers itself with the enclosing report, so constructing a Field changes the
			// outer subtotals list; the same holds for bases below.
			if( isSubtotal )
				subtotals.add(this);

			list = o.getString("list");
			handler  = o.getString("handler");
			args     = o.getString("args");
			ellipse  = o.getBoolean("ellipse");
			
			if( StringUtil.valid(basis) ){
				this.isBasis = true;
				UIStat.this.bases.add(this);
			}
			if( StringUtil.valid(merge) )
				isMerge = true;
			if( StringUtil.valid(summary) ){
				isSummary = true;
			}
			
			this.cfg = o;
		}
	
	}
	
	/**
	 * Returns a Result carrying a ConfigError, without querying, when sql is empty or when sql
	 * args exist but cannot be parsed into conditions.
	 */
	public Result getResult(Data data){
		String str = sql;
		SqlCond[] conds = getSqlConds();
		List vals = new ArrayList();

		if ( str==null || str.equals("") ){
			Result r = new Result();
			r.setException(new ConfigError("CFG-20002", "UIStat["+id+"] sql invalid."));
	        Log.cfg.err(r.getException());
	        return r;
		}
		if ( conds==null && sqlArgsObj!=null ){
			Result r = new Result();
			r.setException(new ConfigError("CFG-20002", "UIStat["+id+"] sql args invalid."));
	        Log.cfg.err(r.getException());
	        return r;
		}
		// Conditions are applied before bindVars. Each #{id} becomes that condition's SQL text and
		// its values are appended in order, so bindVars then counts the ? marks the conditions
		// added when it places variable values.
		for( int i=0; conds!=null&&i<conds.length; i++ ){
			conds[i].parse(data);
			String rstr = "#{"+conds[i].id+"}";
			str = StringUtil.replace(str, rstr, conds[i].getSqlString());

			if( conds[i].hasResult() )
				vals.addAll(conds[i].getValues());
		}
		str = bindVars(str, sql_vars, data, vals);
		String[] arr = new String[vals.size()];
		arr = (String[])vals.toArray(arr);

		// Logs the parameter values in the order they will be bound.
		StringBuffer buf = new StringBuffer();
		buf.append("\n------------------------------------------------------------------------------------------");
		buf.append("\nUIStat["+id+"]  execute.");
		buf.append("\n------------------------------------------------------------------------------------------");
        buf.append("\nArgs(" + arr.length + "):");
		for( int i=0; i<arr.length; i++ ){
			buf.append(" ["+arr[i]+"]");
		}
		buf.append("\n------------------------------------------------------------------------------------------");
        
		Log.sql.info(buf.toString());
        
		DbMgr db = new DbMgr(db_name);
		Result result = db.query(str, arr);
		return result;
	}
	
	/**
	 * Replaces each #{var} of sql_vars in s by ? and binds the request's value for it: the value
	 * goes into vals at the place of that ? among the others.
	 */
	static String bindVars(String s, List sql_vars, Data data, List vals){
		for( int p = s.indexOf("#{"); p >= 0; p = s.indexOf("#{", p + 1) ){
			int e = s.indexOf("}", p);
			// An unclosed #{ or a name not listed in sql_vars is left in the text unchanged.
			if( e < 0 || sql_vars == null || !sql_vars.contains(s.substring(p + 2, e)) )
				continue;
			// The insert position is the number of ? marks before the match. In "a=? and b=#{x}"
			// with x in sql_vars, the value of x goes to index 1 of vals and the text becomes "a=?
			// and b=?". This relies on vals already holding one value for each earlier ?.
			vals.add(s.substring(0, p).replaceAll("[^?]", "").length(), data.get(s.substring(p + 2, e)));
			s = s.substring(0, p) + "?" + s.substring(e + 1);
		}
		return s;
	}
	
	/**
	 * Gives null both when there are no sql args and when they fail to parse; getResult tells the
	 * two apart through sqlArgsObj.
	 */
	public SqlCond[] getSqlConds(){
		try{
			if( this.sqlArgsObj == null )
				return null;

			SqlCond[] conds = SqlCond.parseConds(sqlArgsObj);
			return conds;
		}
		catch(Exception e){}
		return null;
	}
	
	public class Layout {
		public String type;
		public String width;
		public String height;
		public String cls;
		public boolean scroll;
		
		public Layout(JSONObject o){
			// A missing layout object leaves every field at its default.
			if( o != null ){
				type = o.getString("type");
				width = o.getString("width");
				height = o.getString("height");
				cls = o.getString("cls");
				scroll = o.getBoolean("scroll");
			}
		}
	}
}
