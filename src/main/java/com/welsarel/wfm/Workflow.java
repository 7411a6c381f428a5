/*
 * Holds one workflow row: its SQL fragments, display fields, filter definitions and the items
 * under it. Wfms builds it from a record set and attaches it to its parent WFEntity. getSql and
 * getOrderBy assemble the main query text, and getItemsSqls picks one of four item SQL blocks by
 * code. applyCondition runs the registered condition items against a caller's Condition.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Entity;
import com.welsarel.efc.Sqls;
import com.welsarel.ui.ListFields;
import com.welsarel.ui.UIFilterItem;
import com.welsarel.ui.UIFilters;
import com.welsarel.util.filter.Filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.lang.Sorter;
import org.lorberen.lang.Sorting;
import org.lorberen.rdb.CondItem;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

public class Workflow
{
	public String id;
	public String ent_id;
	public String name;
	public String label;
	public boolean used;
	public String sql_select;
	public String sql_from;
	public String sql_where;
	public String sql_orderby;
	public String strFields;
	public String fields_org;
	public String[] sql_forgs;
	public String sql_items_req;
	public String sql_items_reg;
	public String sql_items_ass;
	public String sql_items_own;
	public String config;
	
	public ListFields fields;
	
	/**
	 * Items keyed by id and also readable by position through getChildAt; filled through add.
	 */
	AList items;

	WFEntity parent;

	/**
	 * Parent id used by Wfms to find the owning WFEntity; the constructor sets it to ent_id.
	 */
	public String pid;

	public String filter;
	public String sql_config;
	public Filters filters;
	public UIFilters ui_filters;

	public Activity getChild(String id)
	{
		return (Activity)items.get(id);
	}

	public Activity getChildAt(int idx)
	{
		return (Activity)items.get(idx);
	}

	/**
	 * Searches the activities in list order and returns the first task found under the given id,
	 * or null when no activity yields one.
	 */
	public Task getTask(String id)
	{
		for (int i = 0; i < items.size(); i++)
		{
			Activity act = (Activity)items.get(i);
			Task task = act.getChild(id);
			if (task != null) return task;
		}
		return null;
	}

	public Workflow(RecordSet rs)
	{
		this.id = rs.get("wof_id");
		this.ent_id = rs.get("wof_ent_id");
		this.name = rs.get("wof_name");
		this.label = rs.get("wof_label");
		// An empty label falls back to the name.
		if (label.equals("")) label = name;
		this.used = rs.getBoolean("wof_used");
		this.sql_select = rs.get("wof_sql_select");
		this.sql_from = rs.get("wof_sql_from");
		this.sql_where = rs.get("wof_sql_where");
		this.sql_orderby = rs.get("wof_sql_orderby");
		
		this.fields_org = rs.get("wof_fields_org");
		
		this.sql_items_req = rs.get("wof_sql_items_req");
		this.sql_items_reg = rs.get("wof_sql_items_reg");
		this.sql_items_ass = rs.get("wof_sql_items_ass");
		this.sql_items_own = rs.get("wof_sql_items_own");

		// fields_org is passed to StringUtil.getArray with a comma separator, and the result is
		// what getFieldsOrg returns.
		this.sql_forgs = StringUtil.getArray(this.fields_org, ",");

		this.strFields = rs.get("wof_fields");
		this.fields = new ListFields(this.strFields);

		this.items = new AList();
		
		this.pid = this.ent_id;

		/******************************
		 * wof_filter field
		 *******************************/
		this.filter = rs.get("wof_filter");
		this.sql_config = rs.get("wof_sql_config");
		this.filters = new Filters(this.filter);
		this.ui_filters = new UIFilters();
		// The same filter text feeds both the Filters object above and the UI filter items read
		// below from its filters array.
		JSONObject jo = (JSONObject)JSONValue.parse(this.filter);
		// Failures inside the try, such as a null parse result, are swallowed. The workflow then
		// still loads with whatever UI filter items were added before the failure.
		try
		{
			JSONArray farr = jo.getArray("filters");
			for (int i = 0; farr != null && i < farr.size(); i++)
			{
				UIFilterItem item = new UIFilterItem((JSONObject)farr.get(i));
				this.ui_filters.add(item);
			}
		}
		catch (Exception e)
		{
		}

		this.config = rs.get("wof_config");
	}

	/**
	 * Builds the query without ordering. For sql_select a,b, sql_from t and an empty sql_where,
	 * the result is select a,b and from t on two lines. A where line is added only for a non-empty
	 * sql_where, which must not be null here, unlike in getOrderBy.
	 */
	public String getSql()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("select ").append(this.sql_select);
		buf.append("\nfrom ").append(this.sql_from);
		if (!this.sql_where.equals(""))
		{
			buf.append("\nwhere ").append(this.sql_where);
		}
		return buf.toString();
	}

	public String getOrderBy()
	{
		if (this.sql_orderby == null || this.sql_orderby.equals("")) return "";
		return new StringBuffer().append("\norder by ").append(this.sql_orderby).toString();
	}

	public String[] getFieldsOrg()
	{
		return this.sql_forgs;
	}

	public WFEntity getParent()
	{
		return this.parent;
	}

	/**
	 * Besides storing the parent, this registers the workflow in the parent's items under its id;
	 * a null parent leaves it unregistered.
	 */
	public void setParent(WFEntity p)
	{
		this.parent = p;
		if (p != null) p.add(id, this);
	}

	public void add(String id, Object o)
	{
		this.items.add(id, o);
	}

	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(this.id)).append("/").append(this.label).toString();
	}

	public AList getItems()
	{
		return this.items;
	}

	public int getItemCount()
	{
		if (this.items == null) return 0;
		return this.items.size();
	}

	public Entity getEntity()
	{
		if (this.parent == null) return null;
		return this.parent.ent;
	}

	/**
	 * The code picks one of four item SQL texts, and any other code yields an empty map. Parsed
	 * statements are keyed by position: first EMP, second DPT, third ORG, fourth WOG. Statements
	 * beyond the fourth are dropped, so three statements give only EMP, DPT and ORG. emp_cd must
	 * not be null.
	 */
	public HashMap getItemsSqls(String emp_cd)
	{
		List l = null;
		if (emp_cd.equals("101001")) l = Sqls.parseSqls(this.sql_items_req);
		else if (emp_cd.equals("101002")) l = Sqls.parseSqls(this.sql_items_reg);
		else if (emp_cd.equals("101003")) l = Sqls.parseSqls(this.sql_items_ass);
		else if (emp_cd.equals("101004")) l = Sqls.parseSqls(this.sql_items_own);

		HashMap map = new HashMap();

		for (int i = 0; l != null && i < l.size(); i++)
		{
			String s = (String)l.get(i);
			switch (i)
			{
				case 0:
					map.put("EMP", s);
					break;
				case 1:
					map.put("DPT", s);
					break;
				case 2:
					map.put("ORG", s);
					break;
				case 3:
					map.put("WOG", s);
					break;
			}
		}
		return map;
	}

	public static List getFields(String s)
	{
		List list = new ArrayList();
		Collections.sort(list, new Sorter());
		return list;
	}

	public class Field implements Sorting
	{
		String id;
		String alias;
		String format;
		String format_args;
		int order;

		@Override
		public int order()
		{
			return order;
		}
	}

	/**
	 * Condition items that applyCondition runs in list order.
	 */
	List conds = new ArrayList();

	/**
	 * Applies each registered item to the given Condition with the session and data, then returns
	 * that same Condition object; with no items it comes back untouched.
	 */
	public Condition applyCondition(Condition cond, HttpSession session, Data data)
	{
		/*
		 * Apply registered conditions
		 */
		int size = this.conds.size();
		for (int j = 0; j < size; j++)
		{
			CondItem item = (CondItem)conds.get(j);
			item.apply(cond, session, data);
		}
		return cond;
	}
}
