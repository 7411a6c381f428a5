/*
 * Holds one table of an entity: its id, its prefix, a type code from 1 to 7, and its EField list
 * keyed by field id. The JSON constructor fills the fields at once. The RecordSet constructor
 * reads only the table columns, so fields are added later through add. getCacheColumnString and
 * getUsedFieldString turn the field list into SELECT column lists. The second also appends scalar
 * subqueries that return display text for code fields and for fields that reference another
 * entity.
 */
package com.welsarel.efc;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorberen.lang.AList;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.GlobalResource;

/**
 * 엔티티 구성 테이블 정보를 담는 Bean.
 * 생성자 기능을 수행하는 함수가 추가되어 있다.
 */
public class ETable {
	public static final int TYPE_MASTER		= 1;
	public static final int TYPE_CUSTOM		= 2;
	public static final int TYPE_FILE		= 3;
	public static final int TYPE_HISTORY	= 4;
	public static final int TYPE_EXTEND		= 5;
	public static final int TYPE_WORKFLOW	= 6;
	public static final int TYPE_DETAIL		= 7;


	public String	id, name, prefix;
	public String	ent_id, pk_col;
	public boolean	isCached;
	public int		type;

	public AList	fields;
	/**
	 * The parent master table for the secondary table types.
	 */
	public ETable	master;	// if custom, file, history, extend, detail - master is indicated.

	/**
	 * Set to true by every constructor and not changed here.
	 */
	public boolean  hasPK;	//primary key 있으면 True

	public ETable() {
		fields		= new AList();
		hasPK = true;
	}

	public ETable(JSONObject jsontable) {
		fields		= new AList();
		hasPK = true;
		init(jsontable);
	}

	public ETable(RecordSet rs) {
		fields		= new AList();
		hasPK = true;
		init(rs);
	}

	public ETable(String id, String name, String prefix) {
		fields = new AList();
		hasPK = true;
		this.id			= id;
		this.name		= name;
		this.prefix		= prefix;
	}

	public void init(JSONObject jsontable) {
		id				= (String)jsontable.get("id");
		name			= (String)jsontable.get("name");
		prefix			= (String)jsontable.get("prefix");

		JSONArray arr = (JSONArray) jsontable.get("fields");
		for ( int i = 0; i < arr.size(); i++ ) {
			JSONObject o = (JSONObject)arr.get(i);
			EField field = new EField(this.id, o);
			this.add(field);
		}
	}
	/**
	 * The id and prefix are lowercased, matching the lowercase names that EField stores.
	 */
	public void init(RecordSet rs) {
		id				= rs.get("tab_id").toLowerCase().trim();
		name			= rs.get("tab_name");
		prefix			= rs.get("tab_prefix").toLowerCase();
		isCached		= rs.getBoolean("tab_cached");
		ent_id			= rs.get("tab_ent_id");
		type			= rs.getInt("tab_type");
	}

	/**
	 * When several primary-key fields are added, pk_col keeps the name of the last one.
	 */
	public void add(EField f) {
		fields.add(f.id, f);
		if ( f.isPK ) pk_col = f.name;
	}

	public EField getField(String id) {
		if ( id == null ) return null;
		return (EField)fields.get(id);
	}

	/**
	 * Builds an uppercase key from the table id and the name; for example "cust" and "cust_name"
	 * give "CUST/CUST_NAME". This matches only if field ids are stored in that form.
	 */
	public EField getFieldByName(String name) {
		if ( name == null ) return null;
		String f_id = this.id+"/"+name;
		f_id = f_id.toUpperCase();
		return (EField)fields.get(f_id);
	}

	@Override
	public String toString() {
		return "ETable[" + id + ":" + name
			+ ":" + prefix
			+ ":" + fields.size() + "]";
	}

	/**
	 * Lists only used, cached fields whose field type also allows caching; for example alias "t"
	 * gives "t.code,t.name", or "" when none qualify.
	 */
	public String getCacheColumnString(String table_alias) {
		StringBuffer buf = new StringBuffer();
		int idx = 0;
		for ( int i = 0; fields != null && i < fields.size(); i++ ) {
			EField f = (EField)fields.get(i);
			if ( f.isUsed && f.isCached && f.isCacheUsed() ) {
				if ( idx++ > 0 ) buf.append(',');
				buf.append(table_alias).append('.').append(f.name);
			}
		}
		return buf.toString();
	}

	public String getUsedFieldString() { return this.getUsedFieldString(null); }
	/**
	 * A null alias gives bare column names; otherwise each name is prefixed with "alias.".
	 */
	public String getUsedFieldString(String alias)  {
		if ( alias == null ) { alias	= ""; }
		else { alias = alias+"."; }
		StringBuffer buf = new StringBuffer();
		int idx			 = 0;

		for ( int i = 0; fields != null && i < fields.size(); i++ ) {
			EField f = (EField)fields.get(i);
			if ( f.isUsed ) {
				// Columns are separated by a newline and a comma, and there is no separator before
				// the first one.
				if ( idx++ > 0 ) buf.append("\n    , ");

				buf.append(alias).append(f.name);
				// For example, field status with cty_id ST and alias t adds "(select cod_name from
				// <owner>ecf_code a1 where a1.cod_cty_id = 'ST' and a1.cod_id = t.status) as
				// "status.text"".
				if ( f.isCode ) {
					buf.append(", (select cod_name from ")
						.append(GlobalResource.getInstance().getDbOwner())
						.append("ecf_code a1 where a1.cod_cty_id = '")
						.append(f.cty_id).append("' and a1.cod_id = ")
						.append(alias).append(f.name).append(") as ")
						.append("\"").append(f.name).append(".text").append("\" ");
				}
				else if ( f.refEntity != null ) {
					// Uses the referenced entity's name-key field if it has one; otherwise it uses
					// the master table prefix plus "_name".
					String nm_col = f.refEntity.hasNameKey() ? f.refEntity.nkField.name.toUpperCase() : f.refEntity.masterTable.prefix + "_name"	;
					nm_col = nm_col.toUpperCase();
					EField nf = f.refEntity.getFieldByName(nm_col)	;
					// If the referenced entity has no such field, no text column is added for it.
					if ( nf != null ) {
						String tname = f.refEntity.masterTable.id;
						String keycol = f.refEntity.masterTable.pk_col	;
						buf.append(", (select ")
							.append(nf.name)
							.append(" from ").append(GlobalResource.getInstance().getDbOwner()).append(tname).append(" a1")
							.append(" where ")
							.append(" a1.").append(keycol).append(" = ").append(alias).append(f.name)
							.append(") as ")
							.append("\"").append(f.name).append(".text").append("\" ");
					}
				}
			}
		}
		return buf.toString();
	}
}
