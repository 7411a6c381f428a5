/*
 * Holds one statistics flow definition read from stf_* columns, including SQL fragments for count
 * and list queries. It extends AList and holds StfStat children fetched by id. Per-item flags and
 * filters are arrays indexed in step with the shared ITEMS() list, and StfBean builds its queries
 * from these fields.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Code;
import com.welsarel.efc.CodeType;
import com.welsarel.efc.Codes;
import com.welsarel.efc.ICE;
import com.welsarel.ui.ListFields;

import org.lorberen.rdb.RecordSet;

public class StatFlow extends org.lorberen.lang.AList{
	
	public String id;
	public String stm_id;
	public String ent_id;
	public String name;
	public String label;
	public String descr;
	public String filter;
	public String filter_config;
	public String sql_stat_begin;
	public String sql_stat_end;
	public String sql_list_begin;
	public String sql_list_end;
	public String sql_select;
	public String sql_from;
	public String sql_where;
	public String sql_orderby;
	public String sql_args;
			
	public		boolean[] bItems;   // used for (current)(current dpt)(current org)(current creator)(current owner)
	public    String[] items_filter;
	public 	String strFields;
  public    ListFields fields;
	public	boolean used;
	public	int order;
	
  public StatFlow(RecordSet o){
     id=o.get("stf_id");
     stm_id = o.get("stf_stm_id");
     ent_id = o.get("stf_ent_id");
     name = o.get("stf_name");
     label = o.get("stf_label");
     descr = o.get("stf_descr");
     filter = o.get("stf_filter");
     filter_config = o.get("stf_filter_config");
     sql_stat_begin = o.get("stf_sql_stat_begin");
     sql_stat_end = o.get("stf_sql_stat_end");
     sql_list_begin = o.get("stf_sql_list_begin");
     sql_list_end = o.get("stf_sql_list_end");  
     sql_select = o.get("stf_sql_select");
     sql_from = o.get("stf_sql_from");
     sql_where = o.get("stf_sql_where");
     sql_orderby = o.get("stf_sql_orderby");
     sql_args = o.get("stf_sql_args");
     
     // Column names come from the item values: an item "x" reads stf_x_used and stf_x_filter. Both
     // arrays therefore have the same length and order as ITEMS().
     String[] items  =ITEMS();
     int size =items.length;
     
     bItems = new boolean[size];
     items_filter =new String[size];
     for(int i=0; i<size; i++){
       bItems[i] =o.getBoolean("stf_"+items[i]+"_used");
       items_filter[i] =o.get("stf_"+items[i]+"_filter");
     }   
     strFields =o.get("stf_fields");
     fields =new ListFields(strFields);
     used =o.getBoolean("stf_used");
     order =o.getInt("stf_order"); 
     
  }
	
	public StfStat getStfStat(String id){
	   return (StfStat) get(id);
	}
	
	public   ListFields  getFields(){
	  return fields;	
	}
	
	/**
	 * Filled on first call from code type "102" and then reused for the life of the class. Later
	 * changes to those codes are not picked up. The first fill is synchronized.
	 */
	private static String[] ITEMS;
	public static synchronized String[] ITEMS(){
	   if(ITEMS==null){
	   	  ICE ice=ICE.getInstance();
	      Codes codes=ice.codes();
		    CodeType its=codes.getType("102");
		    ITEMS =new String[its.getCodes(null).size()];	
		    for(int i=0;i<its.getCodes(null).size();i++){
		       Code cd=its.getCode(i);
		       ITEMS[i]=cd.getVal();
		    }	
	   }
	   return ITEMS;
	}
	
	/**
	 * Name of the request value bound to each '?' in an item's filter, by item position.
	 * StfBean.setFilter reads it with the same index as items_filter.
	 */
	protected static String[] ITEMS_VAR={"emp_id", "dpt_id", "org_id", "emp_id", "emp_id"};
	
	
	/**
	 * Joins begin, from, where and end with newlines and fixed keywords. For example, begin
	 * "select count(*)", from "t" and where "a=1" give "select count(*)\n from t\n where a=1\n",
	 * followed by the end text.
	 */
	protected String getSql(){
	     
	  StringBuffer  buf =new StringBuffer();
	  buf.append(sql_stat_begin).append("\n");
	  buf.append(" from ").append(sql_from).append("\n");
    buf.append(" where ").append(sql_where).append("\n");
    buf.append(sql_stat_end);

    return buf.toString();   
	}
	
	
}
