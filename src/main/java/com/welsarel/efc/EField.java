/*
 * Holds the metadata of one entity field. It is filled either from a JSON object or from a row of
 * efc_field. The row path normalises names, looks up the referenced entity and the field type in
 * the EntityMap, and asks DBSecure whether the column is secure. ETable stores these objects, and
 * its column-list builders read isUsed, isCode, cty_id and refEntity. The constructors set the
 * flags to false and var to "?" before calling init.
 */
package com.welsarel.efc;

import org.json.simple.JSONObject;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.secure.DBSecure;

/**
 * 엔티티 구성 필드 정보를 담는 Bean
 * 생성자 기능을 수행하는 함수가 추가되어 있다.
 */
public class EField {


	public boolean	isPK, isFK, isNK;	// Primary key, Foreign Key, Natural Key
	public boolean	isCached;
	public boolean	isCustom;
	public boolean	isUsed;
	public boolean	isCode, isString;
	public boolean	isAudit;
	public boolean	isSecure;
	public int		maxLength, order;

	public String	tab_id, id, name, label, descr;
	public String	colType, type;
	/**
	 * Row from the EntityMap field-type list; getDefaultUiitem and isCacheUsed read it.
	 */
	public Data		fieldType;

	public String	ent_id;
	public Entity	entity;
	public String	ref_ent_id;
	public Entity		refEntity;
	public String	cty_id;
	public ETable	table;
	public EntityMap	map;
	/**
	 * Holds "?" unless the row's fld_var column holds a valid value.
	 */
	public String	var;

	public EField() {
		isPK=false; isFK=false; isNK=false;
		isCached=false;
		isCustom=false;
		isUsed=false;
		isCode=false;
		isString=false;
		isAudit=false;
		isSecure=false;
		var = "?";
	}

	public EField(String table, JSONObject obj) {
		tab_id	= table;
		isPK=false; isFK=false; isNK=false;
		isCached=false;
		var = "?";
		init(obj);
	}

	public EField(RecordSet rs, EntityMap map) {
		isPK=false; isFK=false; isNK=false;
		isCached=false;
		var = "?";
		init(rs, map);
	}

	/**
	 * Each optional key is read in its own try block, so a missing or non-boolean value leaves
	 * that flag at its default.
	 */
	public void init(JSONObject obj ) {
		id		= obj.getString("id");
		name	= obj.getString("name");
		label	= obj.getString("label");
		descr	= obj.getString("descr");
		colType	= obj.getString("colType");
		type	= obj.getString("type");
		ref_ent_id	= obj.getString("refEntity");
		// If the referenced entity cannot be looked up, the exception is swallowed and refEntity
		// stays null.
		try {
			if ( !ref_ent_id.equals("") ) {
				refEntity = map.getEntity(ref_ent_id);
			}
		} catch(Exception e) {}

		try {
			maxLength = obj.getInt("maxLength");
		} catch ( Exception e ) {}
		try {
			isPK = (Boolean)obj.get("pk");
		} catch ( Exception e ) {}
		try {
			isFK = (Boolean)obj.get("fk");
		} catch ( Exception e ) {}
		try {
			isCached = (Boolean)obj.get("cached");
		} catch ( Exception e ) {}
		try {
			isCode = (Boolean)obj.get("code");
		} catch ( Exception e ) {}

	}

	public void init(RecordSet obj, EntityMap map) {
		// The name and tab_id are lowercased and trimmed, so ETable lookups and generated SQL use
		// lowercase names.
		id		= obj.getString("fld_id").trim();
		name	= obj.getString("fld_name").toLowerCase().trim();
		label	= obj.getString("fld_label");
		descr	= obj.getString("fld_descr");
		colType	= obj.getString("fld_colType");
		type	= obj.getString("fld_typ_id");
		ent_id	= obj.getString("fld_ent_id");
		ref_ent_id	= obj.getString("fld_ref_ent_id");
		try {
			if ( !ref_ent_id.equals("") ) {
				refEntity = map.getEntity(ref_ent_id);
			}
		} catch(Exception e) {}
		maxLength	= obj.getInt("fld_maxLength");

		isPK		= obj.getBoolean("fld_pk");
		isFK		= obj.getBoolean("fld_fk");
		isCached	= obj.getBoolean("fld_cached");
		isCustom	= obj.getBoolean("fld_custom");
		isUsed		= obj.getBoolean("fld_used");
		isCode		= obj.getBoolean("fld_code");
		isAudit		= obj.getBoolean("fld_audit");
		order		= obj.getInt("fld_order");
		tab_id		= obj.getString("fld_tab_id").toLowerCase().trim();
		isNK		= obj.getBoolean("fld_nk");
		cty_id		= obj.getString("fld_cty_id");
		// Overrides the fld_code value read above: the final isCode is true only when a code
		// category id is present. ETable uses that id in its code-name subquery.
		isCode		= !cty_id.equals("");
		if ( obj.valid("fld_var") ) var = obj.get("fld_var");

		fieldType	= map.getFieldType(type);

		DBSecure sec = DBSecure.getInstance();
		// Checks the entity id together with the normalised lowercase column name.
		isSecure = sec.isSecureEntityColumn(ent_id, name);
		if ( isSecure ) {
			Log.cfg.info(ent_id+":"+name+" is Secure Field.");
		}
	}

	public Data getFieldType() {
		return fieldType;
	}

	/**
	 * Falls back to "Field.Default" when there is no field type or its fit_def_uiitem is empty.
	 */
	public String getDefaultUiitem() {
		if ( this.fieldType == null ) return "Field.Default";
		String s = fieldType.getString("fit_def_uiitem");
		if ( s.equals("") ) return "Field.Default";
		return s;
	}

	/**
	 * Returns false when the field type is missing; otherwise returns the field type's fit_cached
	 * flag.
	 */
	public boolean isCacheUsed() {
		if ( this.fieldType == null ) return false;
		return fieldType.getBoolean("fit_cached");
	}
	@Override
	public String toString() {
		return "EField["
			+"("+tab_id+") "+id+":"+name
			+ ":" + colType + ":" + type + "]"
			;
	}
}
