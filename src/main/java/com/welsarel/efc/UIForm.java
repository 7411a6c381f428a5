/*
 * Builds one form definition from a database record. Plain columns fill the top fields, and the
 * JSON in frm_config becomes a UI block plus five lists keyed by id: forms, groups, sets, fields
 * and buttons. The inner classes are non-static, so each constructor reads the outer lists and ent
 * directly. Each one looks up its parent in a list the outer instance has already filled, then
 * attaches itself: Group to forms, Set and Button to groups, Field to sets. A Set also passes its
 * fields on to its group's form. Parsing order is therefore fixed: forms, then groups, then sets,
 * then fields.
 */
package com.welsarel.efc;

import com.welsarel.util.Args;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.servlet.Box;
import org.lorberen.util.Utils;

/**
 * Declaration for form design.
 * Form Struct:
 *   -Form
 *    -Group
 *      -Set
 *        -Field
 *      -Button
 *
 */
public class UIForm{
	//form
	public String id;
	public String name;
	public String label;
	public String descr;
	public int order;
	public boolean isUsed;
	public String ent_id;//entity
	/**
	 * Checked for null by the Field constructor before it looks up entity fields.
	 */
	public Entity ent;//entity
	public String type;
	public String uri;
	public String uri_params;

	//form config
	public AList groups; //Groups on Form
	public AList forms; //Forms on Form
	public AList sets; //Sets on Form
	public AList fields; //Fields on Form
	public AList buttons; //Buttons on Form
	public String config;
	public UI ui;

	public UIForm(RecordSet rs, EntityMap map){
		init(rs, map);
	}

	public void init(RecordSet rs, EntityMap map){
		id = rs.get("frm_id");
		name = rs.get("frm_name");
		label = rs.get("frm_label");
		descr = rs.get("frm_descr");
		order = rs.getInt("frm_order");
		isUsed = rs.getBoolean("frm_used");
		ent_id = rs.get("frm_ent_id");
		type = rs.get("frm_type");
		uri = rs.get("frm_uri");
		uri_params = rs.get("frm_uri_params");
		// Resolved before the config is parsed, since Field constructors below read ent.
		ent = map.getEntity(ent_id);
		config = rs.get("frm_config");
		if(config.equals("")) return;
		//config to groups fields
		try{
		 // Everything below runs inside the try. A malformed config, a wrong cast or an absent
		 // array (size() on null) is logged instead of thrown. Lists built before the failure keep
		 // their items; later ones stay null.
		 Object obj = JSONValue.parse(config);
		 JSONObject o = (JSONObject)obj;
		 ui = new UI(o);

		 // Forms come first because each Group constructor resolves its form through forms.get.
		 JSONArray arr=(JSONArray)o.get("forms"); //forms
		 forms = new AList(arr.size());
		 for(int i=0; i<arr.size(); i++){
			JSONObject vo=(JSONObject)arr.get(i);
			Form item = new Form(vo);
			forms.add(item.id, item);
		 }

		 // Groups must be filled before sets and buttons, whose constructors look their group up
		 // here.
		 arr=(JSONArray)o.get("groups"); //groups
		 groups = new AList(arr.size());
		 for(int i=0; i<arr.size(); i++){
			JSONObject vo=(JSONObject)arr.get(i);
			Group item = new Group(vo);
			groups.add(item.id, item);
		 }

		 // Sets precede fields because the Field constructor resolves its set from this list.
		 arr=(JSONArray)o.get("sets"); //sets
		 sets = new AList(arr.size());
		 for(int i=0; i<arr.size(); i++){
			JSONObject vo=(JSONObject)arr.get(i);
			Set item = new Set(vo);
			sets.add(item.id, item);
		 }

		 arr=(JSONArray)o.get("fields"); //fields
		 fields = new AList(arr.size());
		 for(int i=0; i<arr.size(); i++){
			JSONObject vo=(JSONObject)arr.get(i);
			Field item = new Field(vo);
			fields.add(item.id, item);
		 }

		 // Buttons depend only on groups, so parsing them after fields is harmless.
		 arr=(JSONArray)o.get("buttons"); //buttons
		 buttons = new AList(arr.size());
		 for(int i=0; i<arr.size(); i++){
			JSONObject vo=(JSONObject)arr.get(i);
			Button item = new Button(vo);
			buttons.add(item.id, item);
		 }

		}catch(Exception e){
			// With the second catch, Errors are also logged, so a bad config never escapes the
			// constructor.
			Log.cfg.err("UIForm["+identy()+"] init failed : "+e);
		}catch(Throwable e){
			Log.cfg.err("UIForm["+identy()+"] init failed : "+e);
		}
	}

	public String dispGroups(){
		StringBuffer buf = new StringBuffer();
		return buf.toString();
	}

	//Class UI
	public class UI{
		public String id;
		public String width;
		public String height;
		public String cls;
		public String style;
		public Object handler;
		public String scripts;

		public UI( JSONObject o){
			id = o.getString("id");
			width = o.getString("width");
			height= o.getString("height");
			cls = o.getString("cls");
			style = o.getString("style");
			handler = o.get("handler");
			scripts = o.getString("scripts");
		}
	}

	//Class Form
	public class Form{
		public String id;
		public String name;
		public String action;
		public String method;
		public String enctype;
		public String target;
		public String style;
		public String cls;

		/**
		 * Filled by later Group and Set constructors through addGroup and addField, not from this
		 * form's own JSON.
		 */
		AList groups = new AList();//groups on form
		AList fields = new AList();//fields on form
		AList args   = new AList();
		public Form( JSONObject o){
			id = o.getString("id");
			name = o.getString("name");
			action = o.getString("action");
			method = o.getString("method");
			enctype = o.getString("enctype");
			target = o.getString("target");
			style = o.getString("style");
			cls = o.getString("cls");
			//Parse args
			JSONArray arr = o.getArray("args");
			// Each args entry supplies a name and a val, turned into one entry by Args.createArgs.
			for(int i=0; i<arr.size(); i++){
				JSONObject obj = (JSONObject)arr.get(i);
				args.add(Args.createArgs(obj.getString("name"), obj.getString("val")) );
			}
		}

		public void addGroup(Group o){
			// Groups are stored under their id, while fields below are appended without a key.
			groups.add(o.id, o);
		}
		public void addField(Field o){
			fields.add(o);
		}
		public AList getGroups(){
			return groups;
		}
		public AList getFields(){
			return fields;
		}
		public AList getArgs(){
			return args;
		}
	}

	//Class Group
	public class Group{
		public String id;
		public String title;
		public String cls;
		public String style;
		public int x;
		public int y;
		public int cols;
		public int rows;
		public int lines;
		public String width;
		public String height;
		public boolean overflow;
		public boolean tab;
		public String tab_active;
		public String form_id;
		public Form form;

		AList sets = new AList();
		AList buttons = new AList();
		StringBuffer buf = new StringBuffer();

		public Group( JSONObject o ){
			id = o.getString("id");
			title = o.getString("title");
			cls = o.getString("cls");
			style = o.getString("style");
			x=o.getInt("x");
			y=o.getInt("y");
			cols=o.getInt("cols");
			rows=o.getInt("rows");
			lines=o.getInt("lines");
			width=o.getString("width");
			height=o.getString("height");
			overflow = o.getBoolean("overflow");
			tab=o.getBoolean("tab");
			tab_active=o.getString("tab_active");
			form_id= o.getString("form");
			// A group whose form id matches no parsed form keeps form null and is attached to
			// nothing.
			form = (Form)forms.get(form_id);
			if( form!=null) form.addGroup( this);
		}

		public AList getSets() { return sets;}
		public void addSet( Set o){
			sets.add(o.id, o);
		}
		public boolean hasSets(){
			// Reports false for a null list as well as an empty one.
			if( sets==null || sets.size()<=0) return false;
			return true;
		}

		public void addButton( Button o){
			buttons.add(o.id, o);
		}
		public AList getButtons() {return buttons;}
		public boolean hasButtons(){
			if( buttons==null || buttons.size()<=0) return false;
			return true;
		}
	}//class Group

	//Class Set
	public class Set{
		public String id;
		public String grp_id;
		public String cls;
		public String title;
		public String uri;
		public String uri_type;
		public String width;
		public String height;
		public String html;
		public int field_lw;
		public int field_vw;
		public int field_cols; //columns
		public boolean disable;
		public Group group;
		public boolean tab; //is tab set
		public int order;
		public AList fields = new AList();

		public Set( JSONObject o){
			id = o.getString("id");
			title = o.getString("title");
			cls = o.getString("cls");
			uri=o.getString("uri");
			uri_type=o.getString("uri_type");
			html=o.getString("html");
			width=o.getString("width");
			height=o.getString("height");
			field_cols = o.getInt("field_cols");
			// A zero column count becomes 1, so a set always lays out at least one column; for
			// example, 0 becomes 1 and 3 stays 3.
			if( field_cols==0 ) field_cols=1;
			field_lw = o.getInt("field_lw");
			field_vw = o.getInt("field_vw");
			order = o.getInt("order");
			disable = o.getBoolean("disable");
			grp_id = o.getString("group");
			// tab is copied from the group only at construction. A set with no matching group
			// keeps tab false.
			group = (Group)groups.get(grp_id);
			if(group!=null) {
				group.addSet( this);
				tab = group.tab;
			}
		}

		public String getTabStyle(){
			// Only two styles come out of this method: "tab-disable" for disabled sets and
			// "tab-off" for all others.
			if( disable) return "tab-disable";
			return "tab-off";
		}

		public void addField(Field f){
			fields.add(f);
			// A field reaches a form only through its set's group. If either link is missing, the
			// field's form stays null and getFormName returns "".
			if( group !=null && group.form!=null){
				f.form = group.form;
				group.form.addField(f);
			}
		}

		public boolean isExternal(){
			// A set counts as external when uri is non-null and non-empty.
			if( uri!=null && !uri.equals("")) return true;
			return false;
		}

		public boolean isRelation(){
			if( uri_type!=null && uri_type.equals("Relation")) return true;
			return false;
		}

		public boolean hasHtml(){
			if( html!=null && !html.equals("")) return true;
			return false;
		}

		public boolean hasField(){
			if( fields!=null && fields.size()>0) return true;
			return false;
		}
		public String getUri(Box box, HttpSession session){
			// Runs the stored uri through Utils.transVars with the request Box and session.
			return Utils.transVars( uri, box, session);
		}
		public void toHtml(){}
	}//class Set

	//Class Field
	public class Field{
		public String id;
		public String label;
		public String set_id; //Set id
		public String fld_id; //Field Entity id
		public int x;
		public int y;
		public int cols;
		public int rows;
		public int lines;
		public boolean readonly = false;
		public boolean hidden = false;
		public boolean require = false;
		public String uiitem; //UI.Item
		public Object handler;
		public Form form;
		public EField fld; //Entity Field
		public Set set;

		public String def_val;
		public boolean def_force = false; //force default value

		public Field( JSONObject o){
			id = o.getString("id");
			label = o.getString("label");
			set_id= o.getString("set_id");
			fld_id= o.getString("fld_id");
			x=o.getInt("x");
			y=o.getInt("y");
			cols=o.getInt("cols");
			rows=o.getInt("rows");
			lines=o.getInt("lines");
			readonly=o.getBoolean("readonly");
			hidden=o.getBoolean("hidden");
			require=o.getBoolean("require");
			uiitem=o.getString("uiitem");

			// Looked up in the outer sets list, which is complete by the time fields are parsed.
			set = (UIForm.Set)sets.get(set_id);
			//default value
			JSONObject defo = o.getObject("def_val");
			// If def_val is absent or unreadable, the exception is swallowed and any values not
			// yet set stay as they were: def_force false, def_val null.
			try{
				def_force = defo.getBoolean("force");
				def_val   = defo.getString("val");
			}catch( Exception e) {	}

			// Set.addField also registers this field with the set group's form, when there is one.
			if(set!=null) set.addField(this );
			// Entity field ids are matched in upper case, so fld_id "name" looks up "NAME". The
			// lookup is skipped when fld_id is empty or the entity is unresolved.
			if(!fld_id.equals("") && ent!=null) fld = ent.getField( fld_id.toUpperCase());
			//If not assigned , use field's default ui_item
			if( uiitem.equals("")){
				if( fld==null ) uiitem="Field.Default";
				else uiitem=fld.getDefaultUiitem();
			}
		}

		/**
		 * getValue value of item field
		 * @param v , value from user input
		 */
		public String getValue(String v, Box box, HttpSession session){
			// Precedence: a forced default overrides input. Otherwise a non-empty v wins, so v
			// "abc" returns "abc", while v "" or null returns the translated def_val.
			if( def_force) return Utils.transVars( def_val, box, session); //force to use default value
			if( v!=null && !v.equals("") ) return v; //user value is valid
			return Utils.transVars( def_val, box, session);
		}
		/**
		 * getUIItem
		 * @return String
		 */
		public String getUIItem(){
			return uiitem;
		}

		public String getFormName(){
			if(form!=null) return form.name;
			return "";
		}
		public void toHtml(){}
	}

	//Class Button
	public class Button{
		public String id;
		public String label;
		public String cls;
		public String type;
		public String grp_id; //group id
		public Group group;

		public Button( JSONObject o){
			id = o.getString("id");
			label=o.getString("label");
			cls = o.getString("cls");
			type=o.getString("type");
			grp_id=o.getString("group");
			group=(Group)groups.get(grp_id);
			// A button whose group id is unknown stays detached, with group null.
			if(group!=null) group.addButton(this);
		}
	}

	public String identy(){
		// Used in log messages; for example, id "F1" and name "Order" give "F1/Order".
		return id+"/"+name;
	}

}
