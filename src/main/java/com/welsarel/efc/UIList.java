/*
 * Builds a list definition from one database record and renders an entity's rows as an HTML table.
 * init fills the plain columns first, then parses the record's JSON config into a UI object with
 * display settings and a list of Field objects with column specs. toHtml needs both, walks the
 * entity's row set once and matches each Field to the entity field with the same id. Cell values
 * pass through escapeHtml.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class UIList {
	public String id;
	public String name;
	public String label;
	public String descr;
	public int order;
	public boolean isUsed;
	
	public String type;
	public String sql;
	/**
	 * Field objects parsed from the config's fields array; null when the config is empty or its
	 * parsing fails.
	 */
	public List fields;
	
	public String ent_id;
	public Entity ent;

	public String uri;
	public String uri_params;
		
	public UI ui;
	
	public UIList(RecordSet rs){
		init(rs);
	}
	
	public void init(RecordSet rs){
		this.id 		= rs.get("lst_id");
		this.name 		= rs.get("lst_name");
		this.label 		= rs.get("lst_label");
		this.descr 		= rs.get("lst_descr");
		this.order 		= rs.getInt("lst_order");
		this.isUsed 	= rs.getBoolean("lst_used");
		this.type 		= rs.get("lst_type");
		this.sql 		= rs.get("lst_sql");
		this.ent_id 	= rs.get("lst_ent_id");
		this.uri 		= rs.get("lst_uri");
		this.uri_params = rs.get("lst_uri_params");
		String config   = rs.get("lst_config");
		
		// An empty config stops here and leaves ui and fields null, so toHtml renders nothing.
		if( config.equals("") )
			return;
		// Any error while parsing, including one from the UI or Field constructors, is logged with
		// id/name and ends parsing. ui may then be set while fields stays null, which still makes
		// toHtml return an empty string.
		try{
			JSONObject obj = (JSONObject)JSONValue.parse(config);
			
			//parse UI
			this.ui = new UI(obj);
			
			//parse Fields
			JSONArray arr = (JSONArray)obj.get("fields");
			this.fields = new ArrayList(arr.size());
			
			for( int i=0; i<arr.size(); i++ ){
				JSONObject o = (JSONObject)arr.get(i);
				Field f = new Field(o);
				fields.add(f);
			}
		}
		catch( Exception e ){
			Log.cfg.err("UIList["+identy()+"] init failed : "+e);
		}
		catch( Throwable e ){
			Log.cfg.err("UIList["+identy()+"] init failed : "+e);
		}
	}
	
	public class UI {
		public String width;
		public String height;
		
		public String cls; 
		public String cls_tr;
		public String cls_td;
		public String cls_th;

		public String handler;
		
		public String scripts;
		
		public UI(JSONObject o){
			// width goes through toString, so a numeric JSON width is accepted as well as a
			// string; the other values are cast to String.
			this.width	= o.get("width").toString();
			this.height	= (String)o.get("height");
			this.cls	= (String)o.get("cls");
			this.cls_tr	= (String)o.get("cls_tr");
			this.cls_td	= (String)o.get("cls_td");
			this.cls_th	= (String)o.get("cls_th");
			this.handler= (String)o.get("handler");
			this.scripts= (String)o.get("scripts");
		}
	}
	
	public class Field {
		public String id;
		public String alias;
		public int w;
		public String align;
		public boolean ellipse;
		public String format;
		
		public int order;
		public String handler;
		
		public Field(){}
		
		public Field(JSONObject o){
			this.id			= (String)o.get("id");
			this.alias		= (String)o.get("alias");
			this.w			= o.getInt("w");
			this.align		= (String)o.get("align");
			this.ellipse	= o.getBoolean("ellipse");
			this.format		= (String)o.get("format");
			this.order		= o.getInt("order");
			this.handler	= (String)o.get("handler");
		}
	}
	
	public List getFields(){
		return fields;
	}
	
	/**
	 * Emits one col element per Field with its width and alignment, a header row of Field aliases,
	 * then one row per record of ent's rows.
	 */
	public String toHtml(Entity ent){
		if( this.ui == null || this.fields == null )
			return "";
		RowSet rows = ent.getRows();
		AList fields = ent.fields;
		
		StringBuffer buf = new StringBuffer();
		buf.append("<table cellspacing=1 cellpadding=0 class=")
		   .append(this.ui.cls)
		   .append(" width=")
		   .append(this.ui.width)
		   .append("  style='table-layout:fixed'>");
		List l = getFields();
		for( int i=0; i<l.size(); i++ ){
			Field f = (Field)l.get(i);
			buf.append("<col width=")
			   .append(f.w)
			   .append(" align=")
			   .append(f.align)
			   .append(" class=")
			   .append(ui.cls_td)
			   .append(">");
		}
		buf.append("<tr height=25>");
		for( int i=0; i<l.size(); i++ ){
			Field f = (Field)l.get(i);
			buf.append("<td align=center class=")
			.append(ui.cls_th)
			.append(">")
			.append(f.alias)
			.append("</td>");
		}
		buf.append("</tr>");
		
		int j = 0;
		// The row set is rewound first, so rendering starts at its first record even if it was
		// read before.
		rows.reset();
		while( rows.next() ){
			Row row = rows.curRow();
			buf.append("<tr class=").append(this.ui.cls_tr).append(">");
			for( int i=0; i<l.size(); i++ ){
				Field f = (Field)l.get(i);
				// Looks the Field up by id in the entity's own field list. A missing one is logged
				// and shown as a placeholder cell, so the row keeps the same number of columns.
				EField field = (EField)fields.get(f.id);
				if( field == null ){
					Log.cfg.err("Entity["+ent.name+"]' Field["+f.alias+"/"+f.alias+"] is not found.");
					buf.append("<td>Field["+f.alias+"/"+f.alias+"]</td>");
				}
				else {
				String val = null;
				try{
					// A field that references another entity takes its cell text from the label of
					// the referenced row stored under name + ".ent", or empty text when there is
					// none.
					if( field.refEntity != null ){
						Row ref = (Row)row.getObject(field.name+".ent");
						val = ref!=null ? ref.getLabel():"";
					}
					else
						val = row.get(field.name);
				}
				catch(Exception e){
					// A failed read leaves val null, which escapeHtml turns into an empty cell.
					Log.cfg.err("UIList["+identy()+"] Field["+f.id+"] value failed : "+e);
				}
				if( f.ellipse )
					buf.append("<td  style='text-overflow : ellipsis; overflow : hidden' ><nobr>")
					   .append(escapeHtml(val))
					   .append("</nobr></td>");
				else
					buf.append("<td >")
					   .append(escapeHtml(val))
					   .append("</td>");
				}
			}
			buf.append("</tr>");
			j++;
		}
		buf.append("</table>");
		return buf.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters by entities, e.g. a<b becomes a&lt;b; null gives
	 * an empty string.
	 */
	private static String escapeHtml(String s){
		if( s == null )
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for( int i=0; i<s.length(); i++ ){
			char c = s.charAt(i);
			switch( c ){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public String identy(){
		return id+"/"+name;
	}
}
