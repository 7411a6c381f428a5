/*
 * Keeps global settings from the efc_config table as a keyed list of Config entries, each with an
 * id, name and value, loaded when the class is first used. Getters look entries up by id and fall
 * back to built-in defaults when an entry is missing. The database name itself comes from the
 * global resource settings, not from this table. reset() clears and reloads the entries.
 */
package com.welsarel.efc;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;

/**
 * 	manage the global parameters in eGene.<br>
 * 
 *  <index id="system.config.default">design data</index>
 *  eGene Config Manager Design.<br>
 */
public class GlobalConfig extends AList{
	static final long serialVersionUID = 200000000;
	/**
	 * Created eagerly, so the database query runs during class initialization; a failure there is
	 * only logged, leaving an empty config.
	 */
	private static GlobalConfig config = new GlobalConfig();
	/**
	 * Constructor
	 */
	private GlobalConfig(){
		init();
	}
	/**
	 * Singleton Pattern
	 * @return GlobalConfig instance.
	 */
	public static GlobalConfig getInstance(){
		return config;
	}
	/**
	 * Load the config items from the database.
	 */
	protected void init(){
		try{
			Result r = getConfig();
			if(r.isError)throw r.getException();
			RecordSet rs = r.getRecordSet();
			Config obj = null;
			int i=0;
			// Rows are added under their cfg_id.
			while(rs.next()){
				obj = new Config(rs);
				add(rs.get("cfg_id"),obj);
				i++;
			}
		}catch(Exception e){
			e.printStackTrace();
				Log.cfg.err("GlobalConfig initialized failed. "+e);
		}
	// This message is logged even after a failure.
	Log.cfg.info("GlobalConfig.inited.");
	}
	/**
	 * Reset GlobalConfig.
	 * Reload Data from Database.
	 */
	public void reset(){
		// Between clear and init the list is empty, so lookups made meanwhile see defaults.
		clear();
		init();
	}
	String dbname="egene";
	/**
	 * @return DbName
	 */
	public String getDbName(){
		GlobalResource gr=GlobalResource.getInstance();
		String db=gr.get("db.name");
		// A non-empty db.name resource wins, trimmed; otherwise the default "egene" is used.
		if(StringUtil.valid(db))return db.trim();
		else return dbname;
	}
	/**
	 * @return File Ext.
	 */
	public String[] getFileExt(){
		Config cfg=(Config) get("file.ext.disable");
		if(cfg==null)return new String[0];
		// The value is split on commas; a missing entry gives an empty array.
		return StringUtil.getArray(cfg.value,',');
	}
	/**
	 * @return File Path.
	 */
	public String getFilePath(){
		Config cfg=(Config) get("file.path");
		if(cfg!=null)
			return cfg.value;
		// Without a file.path entry the path is built from the database name, for example
		// /egene/data.
		return "/"+getDbName()+"/data";
	}
	/**
	 * @return File Max Size.
	 */
	public int getFileMaxsize(){
		// A missing or non-integer file.maxsize gives 10.
		Config cfg=(Config) get("file.maxsize");
		if(cfg!=null){
			try{
				return Integer.parseInt(cfg.value);
			}catch(Exception e){
				return 10;
			}
		}
		return 10;
	}
	/**
	 * @return Web Title.
	 */
	public String getWebTitle(){
		Config cfg=(Config) get("web.title");
		if(cfg!=null){
			try{
				return cfg.value;
			}catch(Exception e){
				return "e-Gene";
			}
		}
		return "e-Gene";
	}
	/**
	 * @return result
	 */
	protected synchronized Result getConfig(){
		// The owner prefix is joined to the table name as is, so it must carry its own separator
		// or be empty.
		String sql = "select * from "
			+GlobalResource.getInstance().getDbOwner()
			+"efc_config t ";
		DbMgr db = new DbMgr(getDbName());
		Result result = db.query(sql);
		return result;
	}
	public String getValue(String id){
		Config cfg = (Config) get(id);
		if(cfg!=null)return cfg.value;
		return "";
	}
	/**
	 * @param rs
	 * @return config
	 */
	public Config create(RecordSet rs){
		return new Config(rs);
	}
	class Config {
		String id;
		String name;
		String value;
		public Config(RecordSet rs){
			id = rs.get("cfg_id");
			name = rs.get("cfg_name");
			value = rs.get("cfg_value");
		}
		public Config(String id,String name,String value){
			this.id=id;
			this.name=name;
			this.value=value;
		}
	}
	/**
	 * @return id
	 */
	public String id(){
		// These read the entry returned by current() and give an empty string when it is null.
		Config conf = (Config) current();
		if(conf!=null)return conf.id;
		return "";
	}
	/**
	 * @return name
	 */
	public String name(){
		Config conf = (Config) current();
		if(conf!=null)return conf.name;
		return "";
	}
	/**
	 * @return value
	 */
	public String value(){
		Config conf = (Config) current();
		if(conf!=null)return conf.value;
		return "";
	}
	public String name(String key){
		Config conf = (Config) get(key);
		if(conf!=null)return conf.name;
		return "";
	}
	public String value(String key){
		Config conf = (Config) get(key);
		if(conf!=null)return conf.value;
		return "";
	}
	/**
	 * @return count no.
	 */
	public int getApprovalCount(){
		return 5;
	}
	/**
	 * @param id
	 * @return HashMap
	 */
	public HashMap getHashMap(String id){
		// Text that does not parse to a JSON object, including a missing id, gives an empty map.
		String v=getValue(id);
		try{
			HashMap obj=(JSONObject) JSONValue.parse(v);
			if(obj==null)return new HashMap();
			return obj;
		}catch(Exception e){
			return new HashMap();
		}
	}

	/**
	 * Configured "http" base address, or one built from the request.
	 */
	public String getHttpString(HttpServletRequest request){
		// A non-blank http entry is returned trimmed; otherwise the address is built from the
		// request's scheme, server name and port, with the port always written out.
		Config conf=(Config) get("http");
		String v="";
		if(conf!=null)
			v=conf.value;
		if(StringUtil.valid(v))return v.trim();
		v=request.getScheme()+"://"
			+request.getServerName()+":"
			+request.getServerPort();
		return v;
	}
	/**
	 * @param id
	 * @param obj
	 */
	public void put(String id,Object obj){
		// New ids go through add so they join the list; an existing id is replaced through the
		// inherited put.
		Object o = get(id);
		if(o==null){
			add(id,obj);
		}else{
			super.put(id,obj);
		}
	}
}
