/*
 * Wraps an Entity and holds the Workflows that belong to it, keyed by id, and takes its own id
 * from the entity. getActivity looks through each workflow in insertion order and returns the
 * first activity with the given id. If no workflow holds it, the result is null.
 */
package com.welsarel.wfm;

import com.welsarel.efc.Entity;

import org.lorberen.lang.AList;

/**
 * Entity -> Workflow(s)
 */
public class WFEntity {
	
	AList items;		// Workflows.
	Entity ent;
	String id;
	
	public WFEntity(Entity ent) {
		this.ent = ent;
		id = ent.id;
		items = new AList();
	}
	
	public Workflow getChild(String id){
		return (Workflow)items.get(id);
	}
	
	public Workflow getChildAt(int idx){
		return (Workflow)items.get(idx);
	}
	
	
	/**
	 * When two workflows hold the same activity id, the one added earlier wins.
	 */
	public Activity getActivity(String id) {
		for(int i=0;i < items.size(); i++) {
			Workflow item = (Workflow)items.get(i);
			Activity sitem = item.getChild(id);
			if(sitem != null) {
				return sitem;
			}
		}
		return null;
	}
	
	public void add(String id, Object o){
		items.add(id, o);
	}
	
	public AList getItems(){
		return items;
	}
	
	public int getItemCount(){
		if(items == null) return 0;
		return items.size();
	}
	
}
