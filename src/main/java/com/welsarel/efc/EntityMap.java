/*
 * Holds the configured entities keyed by id, with a parallel ordered list of them, then attaches
 * tables, fields, field types, references, UI lists and forms read from record sets. The loading
 * steps depend on each other. Tables must be registered before fields, since fields find their
 * table through the table map. Field types must be set before references are resolved. Cached
 * entities get their rows from the entity's list query, and reloadData refreshes one entity by id.
 */
package com.welsarel.efc;

import java.util.HashMap;
import java.util.List;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class EntityMap extends HashMap implements IBean{
	static final long serialVersionUID=10000000001L;
	/**
	 * Entities in insertion order; list() and getEntities() return this same list, and put(Object,
	 * Entity) keeps it in step with the map.
	 */
	AList ents = new AList();

	/**
	 * Tables keyed by table id, filled by addTable from setTables and read by setFields.
	 */
	HashMap tabMap = new HashMap();
	/**
	 * UI lists and forms keyed by their id; a later row with the same id replaces the earlier one.
	 */
	HashMap ui_lists = new HashMap();
	HashMap ui_forms = new HashMap();
	Sqls sqls = null;
	public EntityMap(){
		super();
	}
	public AList getEntities(){
		return ents;
	}
	public EntityMap(int initialCapacity) {
		super(initialCapacity);
	}
	public void setSqls(Sqls sqls){
		this.sqls = sqls;
	}
	/**
	 * Only this Entity-typed overload keeps ents in step; a value put through the inherited
	 * put(Object, Object) goes into the map only. A key already mapped to a non-null entity swaps
	 * the list slot in place, so order is kept; otherwise the entity is appended.
	 */
	public void put(Object key,Entity ent){
		if(get(key)!=null)
			setEntity(key,ent);
		else ents.add(ent);

		if(ent!=null)
			ent.setEntityMap(this);
		super.put(key,ent);
	}
	/**
	 * Replaces each list element whose id equals the key, so the slot is only found when entities
	 * are keyed by their own id; if none matches, the list is unchanged while the map still takes
	 * the new value.
	 */
	private void setEntity(Object key,Object ent){
		for(int i=0;i < ents.size();i++){
			Entity obj = (Entity) ents.get(i);
			if(key.equals(obj.id))
				ents.set(i,ent);
		}
	}

	/**
	 * set tables
	 * @param rs
	 */
	public void setTables(RecordSet rs) {
		rs.reset();
		int i=0;
		while(rs.next()){
			ETable tab = new ETable(rs);
			Entity ent = (Entity) get(tab.ent_id);
			if(ent==null){
				// Tables of an unknown entity are logged and not registered, so their fields will
				// later be reported as missing.
				Log.cfg.err("Config Error in SetTables "+tab.id+":"+tab.ent_id);
			}else{
				// Type 1 is the master table; types 2 to 7 take whatever master the entity holds
				// at that moment, so a master row read after them does not reach them. Type 7 may
				// occur many times per entity, and rows of any other type are still registered in
				// the table map.
				switch(tab.type){
					case 1:
						ent.masterTable = tab;
						break;
					case 2:
						ent.customTable = tab;
						tab.master = ent.masterTable;
						break;
					case 3:
						ent.fileTable = tab;
						tab.master = ent.masterTable;
						break;
					case 4:
						ent.historyTable = tab;
						tab.master = ent.masterTable;
						break;
					case 5:
						ent.extendTable = tab;
						tab.master = ent.masterTable;
						break;
					case 6:
						ent.wfTable = tab;
						tab.master = ent.masterTable;
						break;
					case 7:
						ent.addDetailTable(tab);
						tab.master = ent.masterTable;
						break;
				}
				addTable(tab);
			}
			i++;
		}
	}
	/**
	 * set fields and other data.
	 * @param f_rs
	 */
	public void setFields(RecordSet f_rs) {
		f_rs.reset();
		int j=0;
		while(f_rs.next()){
			// Lookup needs setTables to have run first; a field whose table is unknown is logged
			// and attached nowhere.
			EField field = new EField(f_rs,this);
			ETable tab = getTable(field.tab_id);
			if(tab==null){
				Log.cfg.err("Field's Table not found. ["+field.id+":"+field.tab_id+"] ");
			}else{
				tab.add(field);
				// A field with a known table but an unknown entity stays on the table only.
				Entity ent = (Entity) get(field.ent_id);
				if(ent!=null)
					ent.addField(field);
			}
			j++;
		}
	}
	/**
	 * Add Table Object into map.
	 * @param tab
	 */
	public void addTable(ETable tab){
		tabMap.put(tab.id,tab);
	}
	/**
	 * get Table Object.
	 * @param tab_id
	 */
	public ETable getTable(String tab_id){
		return (ETable) tabMap.get(tab_id);
	}
	/**
	 * @return list
	 */
	public List list(){
		return ents;
	}
	/**
	 * get Entity's Data.
	 */
	protected void loadData() {
		EntityLoader loader = new EntityLoader();
		for(int i=0;i < ents.size();i++){
			Entity ent = (Entity) ents.get(i);
			loadData(ent);
		}
	}
	/**
	 *Reload Table data when save/delete data.
	 *@param ent_id
	 */
	public void reloadData(String ent_id){
		// An unknown id gives a null entity, and loadData then does nothing.
		Entity ent = (Entity) getEntity(ent_id);
		loadData(ent);
	}
	/**
	 * get Entity's Data.
	 */
	protected void loadData(Entity ent){
		if(ent==null)return;
		EntityLoader loader = new EntityLoader();
		// Only cached entities hold rows; a failed query is logged and leaves the previous rows in
		// place.
		if(!ent.isCached)return;
		Result result = loader.getData(ent.getListSql());
		if(result.isError){
			Log.cfg.err("["+ent.id+":"+ent.name+"] GetData faield .",
					result.getException());
			return;
		}
		RecordSet rs = result.getRecordSet();
		RowSet rows = ent.getRows(rs);
		ent.setRows(rows);
		// The record set is closed only after getRows has read it into the row set.
		rs.close();
		Log.cfg.info("["+ent.id+":"+ent.name+"] is loaded. "+rows.size()+"count.");
	}
	protected RecordSet getRecordSet(Entity ent){
		// Both a null entity and a failed query yield an empty record set, so callers cannot tell
		// them apart from an entity with no rows.
		if(ent==null)return new RecordSet();
		EntityLoader loader = new EntityLoader();
		Result result = loader.getData(ent.getListSql());
		if(result.isError){
			return new RecordSet();
		}
		RecordSet rs = result.getRecordSet();
		return rs;
	}
	protected void setReference(){
		for(int i=0;i < ents.size();i++){
			Entity ent = (Entity) ents.get(i);
			List l = ent.fields;
			for(int j=0;j < l.size();j++){
				EField f=(EField) l.get(j);
				// Needs setFieldTypes to have filled ftypes first. isString is true only when the
				// type row's fit_type column is exactly "String"; an unknown type gives a null
				// fieldType and false.
				f.fieldType = getFieldType(f.type);
				f.isString = f.fieldType!=null?
						f.fieldType.get("fit_type").equals("String"):false;
			}
			Entity ref_ent = null;
			Log.cfg.info(ent+"'s reference column setting...");
			RowSet rows = ent.rows;
			for(int j=0;j < l.size();j++){
				EField f=(EField) l.get(j);
				// Fields with a null or empty ref_ent_id have no reference; otherwise the
				// referenced entity records the field as a referrer and the field keeps that
				// entity, and an unknown id links nothing.
				if(f.ref_ent_id==null||f.ref_ent_id.equals(""))continue;
				ref_ent = (Entity) get(f.ref_ent_id);
				if(ref_ent!=null){
					ref_ent.addReferby(f);
					f.refEntity = ref_ent;
					if(ent.isCached){
						if(ref_ent.rows!=null){
							// nothing is done for cached references
						}
					}
				}
			}
		}
	}
	/**
	 * UI Lists
	 */
	protected void loadUILists() {
		EntityLoader loader = new EntityLoader();
		Result r = loader.getUIList();
		RecordSet rs = r.getRecordSet();
		int j=0;
		while(rs.next()){
			UIList obj = new UIList(rs);
			// Every list is registered by id even when its entity is missing; only matched ones
			// are attached to an entity.
			ui_lists.put(obj.id,obj);
			Entity ent = getEntity(obj.ent_id);
			if(ent!=null){
				obj.ent=ent;
				ent.addUIList(obj);
			}
			j++;
		}
	}
	/**
	 * UI Forms
	 */
	protected void loadUIForms() {
		EntityLoader loader = new EntityLoader();
		Result r = loader.getUIForm();
		RecordSet rs = r.getRecordSet();
		int j=0;
		while(rs.next()){
			// Same flow as loadUILists, except that the form is also given this map.
			UIForm obj = new UIForm(rs,this);
			ui_forms.put(obj.id,obj);
			Entity ent = getEntity(obj.ent_id);
			if(ent!=null){
				obj.ent=ent;
				ent.addUIForm(obj);
			}
			j++;
		}
	}
	public Entity getEntity(String ent_id){
		return (Entity) get(ent_id);
	}
	public Row getEntityRow(String ent_id,String key){
		Entity ent = (Entity) get(ent_id);
		// Precondition: ent_id must name an entity in the map, since the result of get is used
		// directly.
		return ent.getRow(key);
	}
	public UIForm getUIForm(String key){
		return (UIForm) ui_forms.get(key);
	}
	public UIList getUIList(String key){
		return (UIList) ui_lists.get(key);
	}
	/*
	 * FIELD TYPES
	 */
	public AList ftypes;
	/**
	 * @return ftypes
	 */
	public AList getFieldTypes(){
		return ftypes;
	}
	public Data getFieldType(String id){
		// Lookup is by the first-column value under which setFieldTypes filed each type row.
		return (Data) ftypes.get(id);
	}
	/**
	 * Each row becomes a Data keyed by lower-cased column names and is added under the value read
	 * for its first column; the new list replaces ftypes wholesale. Example: columns FIT_ID and
	 * FIT_TYPE give keys fit_id and fit_type.
	 */
	protected AList setFieldTypes(RecordSet rs) {
		AList rows = new org.lorberen.lang.AList();
		int j=0;
		while(rs.next()){
			Data row = new org.lorberen.lang.Data();
			String[] cols = rs.getColumnNames();
			for(int i=0;i < cols.length;i++){
				row.put(cols[i].toLowerCase(),rs.get(cols[i]));
			}
			rows.add(rs.get(cols[0].toLowerCase()),row);
			j++;
		}
		ftypes = rows;
		return rows;
	}
}
