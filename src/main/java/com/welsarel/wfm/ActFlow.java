/*
 * Models a workflow flow chart loaded from a definition row. It keeps per-item flags, forms and
 * filter SQL indexed by the codes of type "102", along with its own field list, filter settings,
 * SQL configuration and an AList of AFAct children. Most getters prefer the chart's own value and
 * fall back to the Workflow set by setWorkflow when that value is empty or invalid, so setWorkflow
 * should run before those getters are used. Status counts are summed over the activities, each of
 * which sums its tasks.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Code;
import com.welsarel.efc.CodeType;
import com.welsarel.efc.Codes;
import com.welsarel.efc.ICE;
import com.welsarel.ui.ListFields;
import com.welsarel.ui.UIFilterItem;
import com.welsarel.ui.UIFilters;
import com.welsarel.util.filter.Filters;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.SqlCond;
import org.lorberen.util.StringUtil;

// description ////////////////////////////////////////////////////////////////////////
/**
  工作流流图类。
  
*/
public class ActFlow{
	public String id;				// 流图ID
	public String ent_id;
	public String wfm_id;
	public String wof_id;		// 流程ID
	public String name;			// 流图名称
	public String label;		// 流图标签
	public boolean used;		// 是否使用流图定义
	public String item1_filter; // 第1任务 自定义部分
	public String item2_filter; // 第2任务 自定义部分
	public String item3_filter; // 第3任务 自定义部分
	public String item4_filter; // 第4任务 自定义部分
	public String cls; 	  		// 类名
	public String strFields; 	  	// 字段
	public ListFields fields;	// 字段

	public UIFilters ui_filters = null; 	  	// 过滤
	public String emp_cd; 	  	//职员编码
	Workflow wof;	 			// 流图流程定义
	AList items; 	  			// 流图活动
	
	boolean[] bItems;			// 业务项定义
	String[] item_forms;		// 业务项表单
	String[] item_filters;      // 业务项过滤
	public String filter;		// 过滤
	public String sql_config;	// 过滤SQL配置
	public Filters filters;		// 过滤对象
	
	// init ////////////////////////////////////////////////////////////////////////////////
    /**
      创建流图对象
      @param rs 从工作流流程定义数据集对象最取得的流图定义
    */
    public ActFlow(RecordSet rs) {
      id = rs.get("atf_id");
      name = rs.get("atf_name");
      label = rs.get("wma_label");
	  wfm_id = rs.get("wma_wfm_id");
	  wof_id = rs.get("atf_wof_id");
      // An empty label falls back to the chart name.
      if (label.equals("")) {
        label = name;
      }
      
      ICE ice = ICE.getInstance();
      Codes codes = ice.codes();
      CodeType its = codes.getType("102");
	  bItems = new boolean[its.getCodes(null).size()];
	  item_forms = new String[its.getCodes(null).size()];
	  item_filters = new String[its.getCodes(null).size()];
	  // For code i with value v, index i holds columns atf_v, atf_v_frm_id and atf_v_filter.
	  for(int i=0;i<its.getCodes(null).size();i++){
		Code cd = its.getCode(i);
	    bItems[i] = rs.getBoolean("atf_"+cd.getVal());
	    item_forms[i] = rs.get("atf_"+cd.getVal()+"_frm_id");
	    item_filters[i] = rs.get("atf_"+cd.getVal()+"_filter");
	  }
      cls = rs.get("atf_cls");
      strFields = rs.get("atf_fields");
      fields = new ListFields(strFields);
	  emp_cd = rs.get("atf_emp_cd");
	  filter = rs.get("atf_filter");
	  sql_config = rs.get("atf_sql_config");
	  // The same filter text feeds both Filters and, read as JSON, the UI filter list below.
	  filters = new Filters(filter);

	  // 解析过滤条件, 简单解析
	  this.ui_filters = new UIFilters();
	  JSONObject jo = (JSONObject)JSONValue.parse(filter);
	  // A failure while reading the filters array, such as a null jo, is swallowed and leaves
	  // ui_filters empty, so getUIFilters falls back to the workflow.
	  try{
		  JSONArray farr = jo.getArray("filters");

		  for(int i=0;farr!=null && i<farr.size();i++){
		    UIFilterItem item = new UIFilterItem((JSONObject)farr.get(i));
			ui_filters.add(item);
		  }
	  }catch(Exception ex){
	  }
			    
      items = new AList();
    }

    /** 
      获取流图活动子对象 
    */
    public AFAct getChild(String id){
      return (AFAct)items.get(id);
    }  

    /** 
      获取流图活动子对象 
    */
    public AFAct getChildAt(int idx){
      return (AFAct)items.get(idx);
    }  

    public void add(String id,Object o){
      items.add(id,o);
    }     
    
    public void setWorkflow(Workflow wof){
      this.wof = wof;
      if(wof != null){
        // ent_id is copied only here, so it stays unset when no workflow is given.
        this.ent_id = wof.ent_id;
      }
    }     

	public Workflow getWorkflow(){
	  return wof;
	}

	// FIELDS ////////////////////////////////////////////////////////////////////////////////
	/**
	  取流图字段
	*/
	public String getStrFields(){
	  if(fields.size() == 0 && wof != null){
	  	strFields = wof.strFields;
	  	fields = wof.fields;
	  }
	  return strFields;
	}
	  
	/**
	  取流图字段对象列表
	*/
	public ListFields getFields(){
	  if(fields.size() == 0 && wof != null){
	  	strFields = wof.strFields;
	  	fields = wof.fields;
	  }
	  return fields;
	}

	/**
	  取过滤条件
	*/
	public Filters getFilters(){
	  // Requires wof to be set whenever the chart's own filters are not valid.
	  if(filters.valid()) return filters;
	  return wof.filters;
	}

	/**
	  取过滤条件
	*/
	public UIFilters getUIFilters(){
	  // An empty UI filter list defers to the workflow's list.
	  if(ui_filters.size()!=0) return this.ui_filters;
	  return wof.ui_filters;
	}

	// STATUS ////////////////////////////////////////////////////////////////////////////////
	/**
	  取流图各状态的任务计数，包括指定的实例任务。
	*/
	public synchronized int getStatusCount(RecordSet rs){
	  int count = 0;
	  // Each child resets the set again itself, so every activity sees all rows.
	  rs.reset();
      int size = items.size();
      for(int i = 0; i < size; i++){
	    AFAct act = getChildAt(i);
        count += act.getStatusCount(rs);
      }
	  return count;
	}	    

	// TO STRING ////////////////////////////////////////////////////////////////////////////////
	/** 
	  生成描述字符串 
	*/
	public String toString() {
	  return id+"/"+label;
	}
	
	/**
	  取所有的活动对象列表
	*/
	public AList getItems(){
	  return items;	  
	}

	/**
	  取活动对象个数
	*/
	public int getItemCount(){
	  if (items==null) return 0;
	  return items.size();
	}
  
	/**
	  取业务项列表
	*/
	public boolean[] items(){
	  return bItems;	  
	}
  
	/**
	  取表单列表
	*/
	public String[] getForms(){
	  return item_forms;	  
	}

	// 列出枚举类的定义
	private static String[] ITEMS;
    /**
     * Built once, on the first call, under the class lock, and cached for the life of the class,
     * so later changes to code type "102" are not reflected.
     */
    public static synchronized String[] ITEMS(){
		if(ITEMS==null){
			ICE ice = ICE.getInstance();
			Codes codes = ice.codes();
			CodeType its = codes.getType("102");
			ITEMS = new String[its.getCodes(null).size()];
			for(int i=0;i<its.getCodes(null).size();i++){
				Code cd = its.getCode(i);
				ITEMS[i] = cd.getVal1();
			}
		}
		return ITEMS;
	}
  
	/**
	  取业务项SQL
	*/
	public HashMap getItemsSqls(String emp_cd){
	  // Starts from the workflow's map, which requires setWorkflow to have been called.
	  HashMap map = getWorkflow().getItemsSqls(emp_cd);

	  // 自定义SQL 覆盖父节点
	  ICE ice = ICE.getInstance();
	  Codes codes = ice.codes();
	  CodeType its = codes.getType("102");
	  // Index i of item_filters corresponds to code i of type "102"; each non-blank filter
	  // replaces the workflow entry keyed by that code's getVal1, the same key ITEMS uses.
	  for(int i=0;i<item_filters.length;i++){
		String s = item_filters[i];
		if(s.trim().length()==0) continue;
		Code cd = its.getCode(i);
		map.put(cd.getVal1(),s);
	  }
	  
	  return map;
	}
  
	/**
	  取参数类字符
	*/
	public String getStmtParamString(Data d){
	  String sql_cfg = sql_config;
	  // The chart's own sql_config wins; the workflow's is used only when the chart's value fails
	  // StringUtil.valid.
	  if(!StringUtil.valid(sql_cfg) && wof!=null){
		sql_cfg = wof.sql_config;
	  }

	  if(StringUtil.valid(sql_cfg)){
		SqlCond[] conds = SqlCond.parseConds(sql_cfg);
		// Only the first parsed condition is used; with none, an empty string is returned.
		if(conds.length>0) return conds[0].getStmtParamString(d);
	  }

	  return "";
	}
  
	/**
	  取SQL条件对象
	*/
	public SqlCond getSqlCond(){
	  String sql_cfg = sql_config;
	  if(!StringUtil.valid(sql_cfg) && wof!=null){
		sql_cfg = wof.sql_config;
	  }

	  if(StringUtil.valid(sql_cfg)){
		SqlCond[] conds = SqlCond.parseConds(sql_cfg);

		if(conds.length>0){
		  return conds[0];
		}
	  }

	  // Null when neither the chart nor its workflow has a usable configuration, or when it parses
	  // to no conditions.
	  return null;
	}
};
