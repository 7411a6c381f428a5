/*
 * Runs the SQL of a StatFlow looked up by stf_id. queryStatus runs one count query per enabled
 * item and keeps each Result in results. getStatusCount later reads a status's count from those
 * kept results, so queryStatus must have run on the same bean first. queryList runs one paged list
 * query for a single item and status. Both add conditions from sql_args parsed out of the request
 * data, and the item's filter via setFilter.
 */
package com.welsarel.wfm;

import com.welsarel.efc.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;

public class StfBean {

  /**
   * Results of queryStatus keyed "stf_id.item", e.g. "12.emp" for flow 12 and item value "emp".
   */
  AList results =new AList();
  
	public void queryStatus(Data data){
		
		if(!data.valid("stf_id")){
		 return;
		}
		String stf_id =data.get("stf_id");
		
		Stfs stfs =Stfs.getInstance();
		StatFlow stf =stfs.getStatFlow(stf_id);
		if(stf==null){
		 return ;
		}
		
		String[] ITEMS =StatFlow.ITEMS();
		
		 SqlCond conds =new SqlCond(stf.sql_args);
		 // This parses into a SqlCond built for this call, as queryList does.
		 conds.parse(data);
		 
		 
		 // Items whose flag is false get no query, so getStatusCount returns -1 for them.
		 for(int i=0; i<stf.bItems.length; i++){
		  if(	stf.bItems[i]==false) continue;
		  
		  List  vars = new ArrayList();
		  StringBuffer  buf =new StringBuffer();
	    buf.append(stf.sql_stat_begin).append("\n");
	    buf.append(" from ").append(stf.sql_from);
      buf.append("\n where ").append(stf.sql_where);
      if(conds.hasResult()){
         buf.append(conds.getSqlString());
         vars.addAll(conds.getValues());
      }
      
      setFilter(stf, i, buf, vars, data);
      buf.append("\n").append(stf.sql_stat_end);

      // Values go to the query in list order, so stf_id is bound after all condition and filter
      // values.
      vars.add(stf_id);
      
      String[] arr = new String[vars.size()];
      arr =(String[])vars.toArray(arr);
      
		  String  key =stf_id+".";
		  key  += ITEMS[i];
		  Result r =getResult(buf.toString(),arr);
		  results.add(key,r);
		 }
	}
	
	public Result  queryList(Data data){
	   if(!data.valid("stf_id") ||
            !data.valid("sts_id") ||
            !data.valid("item")
           ){
	     return new Result(new Exception("STF_List Fail : params invalid.["+data.get("stf_id")+"]"+data.get("sts_id")+"]"+data.get("item")+"]"));
	   }
	   
	   String stf_id =data.get("stf_id");
	   String sts_id =data.get("sts_id");
	   int item =data.getInt("item");
	   
	   Stfs stfs =Stfs.getInstance();
	   StatFlow stf =stfs.getStatFlow(stf_id);
	   if(stf==null){
              return new Result(new Exception("STF_List Fail : STF["+stf_id+"] not found."));
	   }
	   
	   int curpage =data.getInt("curpage");
	   int pagesize =data.getInt("pagesize");
	   
	   SqlCond  cond =new SqlCond(stf.sql_args);
           cond.parse(data);
	   
	   // item is an index into ITEMS() and the per-item arrays, not an item value.
	   int i =item;	
	     List vars =new ArrayList();
	  
	     StringBuffer buf =new StringBuffer();  
	     buf.append(stf.sql_list_begin);
	     
	     // sts_id is the first bind value, ahead of condition and filter values. The list text
	     // starts with sql_list_begin, placed before the select.
	     vars.add(sts_id);  
	     buf.append("\nselect ").append(stf.sql_select);
	     buf.append("\n from ").append(stf.sql_from);
             buf.append("\n where ").append(stf.sql_where);

             if(cond.hasResult())
             {
                 buf.append(cond.getSqlString());
                 vars.addAll(cond.getValues());
             }

             setFilter(stf, i, buf, vars, data);

             buf.append("\n").append(stf.sql_list_end);
	     
	     String[] arr = new String[vars.size()];
	     arr =(String[])vars.toArray(arr);
	     
	     Result r =getResult(buf.toString(), arr,curpage,pagesize);
	   
	   return r;
	}

        /**
         * Appends the item's filter after " and ", plus one bind value for each '?' character in
         * it; each value is the request value named by ITEMS_VAR[idx]. For example, filter "a=? or
         * b=?" at idx 0 adds two copies of data.get("emp_id"). An empty filter adds nothing.
         */
        protected void setFilter(StatFlow stf, int idx, StringBuffer buf,
                                 List vars, Data data) {

                StatFlow.ITEMS();
                String filter =stf.items_filter[idx];
                
		if(filter.equals("")){
		  return ;
		}

                int vcnt =0;
                for(int k=0; k<filter.length(); k++){
                  if(filter.charAt(k)=='?'){
                     vcnt++;
                  }
                }

                for(int k=0; k<vcnt; k++){
                   vars.add(data.get(StatFlow.ITEMS_VAR[idx]));
                }

                 buf.append("\n and ").append(filter);
        }
        
        /**
         * Returns the cnt column of the row whose sts_id equals the status id. It returns 0 when
         * no row matches, and -1 when queryStatus stored no Result for this item or that Result
         * holds an error.
         */
        public int getStatusCount(StatFlow stf, StfStat sts, int item){
          String[] ITEMS =StatFlow.ITEMS();
          
          String key =stf.id+".";
          key += ITEMS[item];	
          Result r =(Result) results.get(key);
          if(r !=null  && r.isError== false){             
            RecordSet rs =r.getRecordSet();
            // Resetting first lets the same kept Result be scanned again for each status.
            rs.reset();
            int i=0;
            while(rs.next()){
              if((sts.id).equals(rs.get("sts_id"))){
                return rs.getInt("cnt");
              }
              i++;
            }
            return 0;
          }                
          return -1;
        }
	
	/**
	 * The overloads without paging pass -1 for curpage and pagesize. Each call opens a new DbMgr
	 * on the configured database name.
	 */
	Result getResult(String sql, String[] vals){
           return  getResult(sql, vals, -1,-1);
	}

        Result getResult(String sql, String val){
           return  getResult(sql, val, -1,-1);
        }

        Result getResult(String sql){     
           return  getResult(sql, -1,-1);
        }

        Result getResult(String sql, String[]  vals, int curpage, int pagesize){

           DbMgr db =new DbMgr(GlobalConfig.getInstance().getDbName());       
           Result r =db.query(sql,vals, curpage, pagesize );
           return r;             
	}
       Result getResult(String sql, String  val, int curpage, int pagesize){

           DbMgr db =new DbMgr(GlobalConfig.getInstance().getDbName());
           String[] vals =new String[1];
           vals[0] =val;
           Result r =db.query(sql,vals, curpage, pagesize );
           return r;
        }

 Result getResult(String sql,  int curpage, int pagesize){

           DbMgr db =new DbMgr(GlobalConfig.getInstance().getDbName());
           Result r =db.query(sql,null, curpage, pagesize );
           return r;
        }


}
