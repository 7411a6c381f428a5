package com.welsarel.efc;

import java.util.HashMap;

import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class Mappings extends AList
{
	static final long serialVersionUID = -4336023452484974122L;

	/**
	 * The instance is built when the class loads, so the mapping table is queried then.
	 */
	private static Mappings sets = new Mappings();
	
	private Mappings() { init() ; }	
	public static Mappings getInstance(){ return sets ; }

	protected void init()
	{
		String query = "select * from " + GlobalResource.getInstance().getDbOwner() + "ecr_mapping where mpp_used = '1' order by mpp_order, mpp_id" ;

		DbMgr mgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result r = mgr.query(query);
		// A failed query leaves the set as it was instead of throwing: empty at the start, so
		// getItem returns null and valid returns false for every id; the old items on a reload.
		if (r.isError) return ;
		clear() ;
		RecordSet rs = r.getRecordSet() ;
		
		int i = 0 ;
		while (rs.next())
		{
			Item item = new Item(rs);
			add(item.id, item) ;
			i ++;
		}
	}
		
	public Item getItem(String id) {
		Item item = (Item) get(id);
		return item ;
	}
	
	public HashMap getConfig(String id) 
	{			
		Item item = (Item) get(id);
		// An unknown id gets a new empty map, but a known item whose config did not parse returns
		// null.
		if (item == null) return new HashMap();
		
		return item.config ;
	}

	public boolean valid(String id) {
		Item item = (Item) get(id);
		if (item == null)
			return false;

		if (item.config != null)
			return true;

		return false;
	}

	public Item create(RecordSet rs) {
		return new Item(rs);
	}

	public class Item {
		public String id;
		public String name;
		public String strConfig;
		public HashMap config;
		public String sql;
		public String sqlArgs;

		@SuppressWarnings({ "unchecked", "deprecation" })
		public Item(IData data) {
			id = data.get("mpp_id");
			name = data.get("mpp_name");
			strConfig = data.get("mpp_config");
			sql = data.get("mpp_sql");
			sqlArgs = data.get("mpp_sql_args");

			try
			{
				// A parse failure is only logged and config stays null, which valid() then reports
				// as false.
				config = (HashMap) JSONValue.parse(strConfig);
			}
			catch (Exception e)
			{
				Log.cfg.err("Mpp Config Parsing Error : " + e);
			}
		}
	}

	public void sync() {
		// The set is empty between the clear() in init() and its end, so lookups made meanwhile
		// find nothing.
		init();

		Log.cfg.info(getClass().getName() + " reloaded.");
	}
	
	public void put(String id, Object obj)
	{
		Object o = get(id) ;
		if (o == null)
		{
			add(id, obj) ;
			return ;
		}
		super.put(id, obj) ;
	}
}
