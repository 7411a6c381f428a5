/*
 * Holds one workflow map row and the act flows grouped under it. Wfms builds it from a record set
 * and later adds act flows through add while reading the map-to-act-flow link rows.
 */
package com.welsarel.wfm;

import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;

public class WorkflowMap
{
	public String id;
	public String name;
	public String label;
	public boolean used;
	public int order;
	public String cls;
	public int width;

	/**
	 * Act flows keyed by act flow id, also readable by position through getChildAt.
	 */
	AList items;

	public WorkflowMap(RecordSet rs)
	{
		this.id = rs.get("wfm_id");
		this.name = rs.get("wfm_name");
		this.label = rs.get("wfm_label");
		// An empty label falls back to the name.
		if (label.equals("")) label = name;
		this.used = rs.getBoolean("wfm_used");

		this.cls = rs.get("wfm_cls");
		this.width = rs.getInt("wfm_width");
		
		this.items = new AList();
	}

	public void init(String id)
	{
	}

	public ActFlow getChild(String id)
	{
		return (ActFlow)items.get(id);
	}

	public ActFlow getChildAt(int idx)
	{
		return (ActFlow)items.get(idx);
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

}
