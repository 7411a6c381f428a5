/*
 * Holds one status of a statistics flow, read from sts_* columns, with its own SQL pieces and
 * per-item flags and filters indexed like StatFlow.ITEMS(). It extends AList and holds StfTask
 * children fetched by id. setParent links it to its StatFlow and fills each empty SQL piece, item
 * filter and field list from that flow. Values read before that call may still be empty.
 */
package com.welsarel.wfm;

import org.lorberen.rdb.RecordSet;

public class StfStat extends org.lorberen.lang.AList{
	
	public String   id;
	public String stf_id;
	public String   name;
	public String   label;
	public String  descr;
	public String  filter;
	public String  filter_config;
	public String    sql_stat_begin;
	public String    sql_stat_end;
	public String    sql_list_begin;
	public String    sql_list_end;
	public String    sql_select;
	public String    sql_from;
	public String    sql_where;
	public String    sql_orderby;
	public String    sql_args;
			
	public		  boolean[] bItems;   // used for (current)(current dpt)(current org)(current creator)(current owner)
	public    String[] items_filter;
	public 	  String strFields;
	public	  boolean used;
	public	  int order;
	public    int width;	
	
	StatFlow parent;
	
	public StfStat(RecordSet o){
	
            id=o.get("sts_id");
            stf_id =o.get("sts_stf_id");
            name =o.get("sts_name");
            label =o.get("sts_label");
            descr =o.get("sts_descr");
            filter =o.get("sts_filter");
            filter_config =o.get("sts_filter_config");
            sql_stat_begin =o.get("sts_sql_stat_begin");
            sql_stat_end =o.get("sts_sql_stat_end");
            sql_list_begin =o.get("sts_sql_list_begin");
            sql_list_end =o.get("sts_sql_list_end");  
            sql_select =o.get("sts_sql_select");
            sql_from =o.get("sts_sql_from");
            sql_where =o.get("sts_sql_where");
            sql_orderby =o.get("sts_sql_orderby");
            sql_args =o.get("sts_sql_args");
     
     // Item columns follow the flow's pattern with an sts_ prefix, e.g. item "x" reads sts_x_used
     // and sts_x_filter.
     String[] items  = StatFlow.ITEMS();
     int size =items.length;
     
     bItems = new boolean[size];
     items_filter =new String[size];
     for(int i=0; i<size; i++){
       bItems[i] =o.getBoolean("sts_"+items[i]+"_used");
       items_filter[i] =o.get("sts_"+items[i]+"_filter");
     }   
     
     strFields =o.get("sts_fields");
     used =o.getBoolean("sts_used");
     order =o.getInt("sts_order");  
     width =o.getInt("sts_width");
     
     // A stored width of 0 is replaced by 130.
     if(width ==0){
       width =130;
      }
	}
	
	public void setParent(StatFlow p){
	   
	   parent =p;
	   // A null parent only clears the link and leaves every field as read.
	   if(p==null){
	    return ;
	   }
	   
	   if(sql_stat_begin.equals("")){
	     sql_stat_begin =p.sql_stat_begin;
	   }
	   if(sql_stat_end.equals("")){
	     sql_stat_end =p.sql_stat_end;
	   }
	   
	   if(sql_list_begin.equals("")){
	     sql_list_begin=p.sql_list_begin;
	   }
	   
	    if(sql_list_end.equals("")){
	     sql_list_end=p.sql_list_end;
	   }
	   
	   if(sql_select.equals("")){
	     sql_select=p.sql_select;
	   }
	   
	   if(sql_from.equals("")){
	     sql_from=p.sql_from;
	   }
	   
	   if(sql_where.equals("")){
	     sql_where=p.sql_where;
	   }
	   
	   if(sql_orderby.equals("")){
	     sql_orderby=p.sql_orderby;
	   }
	   
	   if(sql_args.equals("")){
	     sql_args=p.sql_args;
	   }
	   
	   // Filters are copied by position, so the flow's items_filter needs at least as many
	   // entries. Both arrays are built from the same ITEMS() list.
	   for(int i=0; i< items_filter.length; i++){
	     if(items_filter[i].equals("")){
	       items_filter[i] = p.items_filter[i];
	     }
	   }
	  
	   if(strFields.equals("")){
	     strFields =p.strFields;
	   }
	}
	
	public StatFlow  getParent(){
	   return parent;
	}
	
	
	/**
	 * Returns the StfTask child stored under id.
	 */
	public StfTask  getStfStat(String id){
	  return (StfTask) get(id);
	}
	
	
}
