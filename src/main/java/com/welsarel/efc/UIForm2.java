/*
 * Builds an in-memory model of one form definition from database rows: the form header, one layout
 * record, its groups, field sets, fields and buttons, plus named property lists parsed from a JSON
 * column. The one-argument init queries FormMgr for a single form, while the eight-argument init
 * picks this form's rows out of result sets shared by many forms, reading consecutive rows that
 * carry the form's id. Groups must be loaded before sets and sets before fields, because the Set
 * and Field constructors find their parent in this form's groups or sets and register themselves
 * with it. Buttons come from the form's task controls when any exist, otherwise from the form's
 * own controls. A group or set can also be copied with prefixed ids into a new UIForm2 that is
 * marked as referring to the original.
 */
package com.welsarel.efc;

import com.welsarel.mgr.wof.FormMgr;
import com.welsarel.wfm.Control;
import com.welsarel.wfm.Wfms;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.servlet.Box;
import org.lorberen.util.StringUtil;
import org.lorberen.util.Utils;

/**
 * 静的フォーム情報
 */
public class UIForm2 {
	
	//--- 基本 ---------------------------
	public String id;      				// フォームID
	public String name;      			// 名前
	public String label;      			// ラベル
	public String descr;     			// コメント
	public int order;      				// 並び順
	public boolean isUsed;      	    // 表示
	public String ent_id;      			// エンティティーID
	public String tas_id;      			// タスクID
	public Entity ent;   				// エンティティー
	public String type;     			// タイプ
	public String uri;      			// URI
	public String uri_params;      		// URIパラメータ(GET用)
	/**
	 * Each of these AList collections holds items keyed by their id; groups and sets are read back
	 * by the Set and Field constructors during loading.
	 */
	public AList groups;   				// グループ
	public AList sets;     				// フィールドセット
	public AList fields;     			// 項目
	public AList buttons;     			// ボタン
	public String config;				// コンフィグ
	
	//--- フィールド ---------------------------
	public int groupIndex = 1;				// グループ数
	public int setIndex = 1;				// フィールドセット数
	public int fieldIndex = 1;				// フィールド数
	
	/**
	 * Built during init from the layout row; its column count sizes gui.
	 */
	public UI ui;				// フォームUI情報
	/**
	 * Tracks the next free grid position after the loaded groups; see GroupUI.set.
	 */
	public GroupUI gui;			// グループ可能スペース
	public SetUI sui;						// フィールドセット可能スペース
	public FieldUI fui;					// フィールド可能スペース
	
	/**
	 * A JSON array of {name, vals} objects; init splits each vals string at commas into props.
	 */
	public String strProps;					// 版情報 ([{name:"define", vals:"abc,xyz"},{name:"test", vals:"111,333"},...])
	/**
	 * Maps a property name to a String[]; with the example above, "define" maps to {"abc","xyz"}.
	 */
	public HashMap props = new HashMap();	// 版パラメータ
	
	public UIForm2(){}
	/**
	 * Loads everything by querying the database for this id.
	 */
	public UIForm2(String id, EntityMap map) {
		this.id = id;
		init(map);
	}
	/**
	 * Loads from preloaded result sets shared by all forms instead of querying once per form.
	 */
	public UIForm2(String id, EntityMap map, Result form_r, Result ui_r, Result g_r, Result s_r, Result f_r, Result tc_r, Result fc_r) {
		this.id = id;
		init(map, form_r, ui_r, g_r, s_r, f_r, tc_r, fc_r);
	}
	
	
	/**
	 * Returns without setting anything when the header query reports an error. A failure after the
	 * header is logged and not rethrown, so lists not yet reached stay null.
	 */
	public void init(EntityMap map) {
		FormMgr mgr = new FormMgr();
		Result result = mgr.getForm(id);
		Object o = null;
		
		if (result.isError) return;
		RecordSet rs = result.getRecordSet();
		// Only the first row of the header result is read.
		rs.next();
		this.name = rs.get("frm_name");
		this.label = rs.get("frm_label");
		this.descr = rs.get("frm_descr");
		this.order = rs.getInt("frm_order");
		this.isUsed = rs.getBoolean("frm_used");
		this.ent_id = rs.get("frm_ent_id");
		this.tas_id = rs.get("frm_tas_id");
		this.type = rs.get("frm_type");
		this.uri = rs.get("frm_uri");
		this.uri_params = rs.get("frm_uri_params");
		this.strProps = rs.get("frm_props");
		// ent has to be resolved before fields are built, because each Field constructor uses it
		// to find its entity field.
		ent = map.getEntity(this.ent_id);
		
		try {
			
			// The loop condition skips the properties when the parse yields null.
			JSONArray arr = (JSONArray)JSONValue.parse(strProps);
			for (int i = 0; arr != null && i < arr.size(); ++i) {
				JSONObject obj = (JSONObject)arr.get(i);
				String name = (String)obj.getString("name");
				String vals = obj.getString("vals");
				
				props.put(name, StringUtil.getArray(vals, ','));
			}
			
			result = mgr.getFormUI(id);
			rs = result.getRecordSet();
			rs.next();
			this.ui = new UI(rs);
			// Passing the column count lets GroupUI.set recognise a group that ends at the last
			// column.
			gui = new GroupUI(ui.cols);
			
			result = mgr.getFormGroups(id);
			rs = result.getRecordSet();
			this.groups = new AList(rs.getRowCount());
			int i = 0;
			while (rs.next()) {
				Group item = new Group(rs);
				this.groups.add(item.id, item);
				if (groupIndex <= item.idx) groupIndex = item.idx+1;
				// Each group pushes the next free position past its own cells, so after the loop
				// gui points just past the last-placed group.
				gui.set(item.x, item.y, item.cols);
				++i;
			}
			
			result = mgr.getFormSets(id);
			rs = result.getRecordSet();
			this.sets = new AList(rs.getRowCount());
			i = 0;
			while (rs.next()) {
				// The Set constructor looks up its parent in this.groups, which must already be
				// filled.
				Set item = new Set(rs);
				this.sets.add(item.id, item);
				if (setIndex <= item.idx) setIndex = item.idx+1;
				++i;
			}
			result = mgr.getFormFields(id);
			rs = result.getRecordSet();
			this.fields = new AList(rs.getRowCount());
			i = 0;
			while (rs.next()) {
				// The Field constructor looks up its parent in this.sets, which must already be
				// filled.
				Field item = new Field(rs);
				this.fields.add(item.id, item);
				if (fieldIndex <= item.idx) fieldIndex = item.idx+1;
				++i;
			}
			// Task-level controls take priority; the form's own controls are used only when the
			// task has no rows.
			result = mgr.getTaskControls(this.tas_id);
			rs = result.getRecordSet();
			if (rs.getRowCount() == 0) {
				result = mgr.getFormControls(this.id);
				rs = result.getRecordSet();
			}
			this.buttons = new AList(rs.getRowCount());
			i = 0;
			while (rs.next()) {
				Button item = new Button(rs);
				this.buttons.add(item.id, item);
				++i;
			}
			
		} catch (Exception e) {
			Log.cfg.err("UIForm2[" + identy() + "] init failed : ", e);
		} catch (Throwable e) {
			Log.cfg.err("UIForm2[" + identy() + "] init failed : ", e);
		}
	}
	
	/**
	 * The same RecordSets are passed for every form, so each block rewinds before scanning. form_r
	 * is read at whatever row the caller has already moved it to; no next() is called here.
	 */
	public void init(EntityMap map, Result form_r, Result ui_r, Result g_r, Result s_r, Result f_r, Result tc_r, Result fc_r) {
		
		Result result = form_r;
		if (result.isError) return;
		RecordSet rs = result.getRecordSet();
		boolean exist = false;
		this.name = rs.get("frm_name");
		this.label = rs.get("frm_label");
		this.descr = rs.get("frm_descr");
		this.order = rs.getInt("frm_order");
		this.isUsed = rs.getBoolean("frm_used");
		this.ent_id = rs.get("frm_ent_id");
		this.tas_id = rs.get("frm_tas_id");
		this.type = rs.get("frm_type");
		this.uri = rs.get("frm_uri");
		this.uri_params = rs.get("frm_uri_params");
		this.strProps = rs.get("frm_props");
		ent = map.getEntity(this.ent_id);
		
		// Logs entity, task, form id and name so a later failure can be traced to the form being
		// built.
		Log.cfg.info("Form init :" + ent_id + ":" + tas_id + ":" + id + ":" + this.name);
		
		try {
			
			JSONArray arr = (JSONArray)JSONValue.parse(strProps);
			for (int i = 0; arr != null &&  i < arr.size(); ++i) {
				JSONObject obj = (JSONObject)arr.get(i);
				String name = (String)obj.getString("name");
				String vals = obj.getString("vals");
				props.put(name, StringUtil.getArray(vals, ','));
			}
			result = ui_r;
			rs = result.getRecordSet();
			exist = false;
			// Rewinding is needed because a previous form's load left the cursor somewhere in this
			// shared set.
			rs.reset();
			while (rs.next()) {
				if (this.id.equals(rs.get("fru_frm_id"))) {
					exist = true;
					break;
				}
			}
			// Unlike the blocks below, the UI is built whether or not a match was found, from the
			// row where the scan stopped.
			this.ui = new UI(rs);
			gui = new GroupUI(ui.cols);
			
			result = g_r;
			rs = result.getRecordSet();
			this.groups = new AList();
			exist = false;
			// Finds the first row of this form, then pre() steps back one so the next() in the
			// reading loop lands on it again. Reading stops at the first row of another form, so
			// rows must be grouped by frg_frm_id. With rows for forms A, A, B, B and id B, the
			// scan stops on row 3, pre() goes back to row 2, and rows 3 and 4 are read.
			rs.reset();
			while (rs.next()) {
				if (this.id.equals(rs.get("frg_frm_id"))) {
					exist = true;
					break;
				}
			}
			if (exist) {
				rs.pre();
				int i = 0;
				while (rs.next() && this.id.equals(rs.get("frg_frm_id"))) {
					Group item = new Group(rs);
					this.groups.add(item.id, item);
					if (groupIndex <= item.idx) groupIndex = item.idx+1;
					gui.set(item.x, item.y, item.cols);
					++i;
				}
			}
			
			result = s_r;
			rs = result.getRecordSet();
			this.sets = new AList();
			exist = false;
			rs.reset();
			while (rs.next()) {
				if (this.id.equals(rs.get("frs_frm_id"))) {
					exist = true;
					break;
				}
			}
			if (exist) {
				rs.pre();
				int i = 0;
				while (rs.next() && this.id.equals(rs.get("frs_frm_id"))) {
					Set item = new Set(rs);
					this.sets.add(item.id, item);
					if (setIndex <= item.idx) setIndex = item.idx+1;
					++i;
				}
			}
			
			result = f_r;
			rs = result.getRecordSet();
			this.fields = new AList();
			exist = false;
			rs.reset();
			while (rs.next()) {
				if (this.id.equals(rs.get("frf_frm_id"))) {
					exist = true;
					break;
				}
			}
			if (exist) {
				rs.pre();
				int i = 0;
				while (rs.next() && this.id.equals(rs.get("frf_frm_id"))) {
					Field item = new Field(rs);
					this.fields.add(item.id, item);
					if (fieldIndex <= item.idx) fieldIndex = item.idx+1;
					++i;
				}
			}
			
			// Controls are matched on tas_id, so a null tas_id makes equals throw; the catch below
			// logs it and buttons stays null.
			result = tc_r;
			rs = result.getRecordSet();
			exist = false;
			rs.reset();
			while (rs.next()) {
				if (this.tas_id.equals(rs.get("ctl_tas_id"))) {
					exist = true;
					break;
				}
			}
			if (exist) {
				rs.pre();
				this.buttons = new AList();
				int i = 0;
				while (rs.next() && this.tas_id.equals(rs.get("ctl_tas_id"))) {
					Button item = new Button(rs);
					this.buttons.add(item.id, item);
					++i;
				}
			} else {
				result = fc_r;
				rs = result.getRecordSet();
				this.buttons = new AList();
				exist = false;
				rs.reset();
				while (rs.next()) {
					if (this.id.equals(rs.get("ctl_frm_id"))) {
						exist = true;
						break;
					}
				}
				if (exist) {
					rs.pre();
					int i = 0;
					while (rs.next() && this.id.equals(rs.get("ctl_frm_id"))) {
						Button item = new Button(rs);
						this.buttons.add(item.id, item);
						++i;
					}
				}
			}
			
		} catch (Exception e) {
			Log.cfg.err("UIForm2[" + ent_id + ":" + tas_id + ":" + identy() + "] init failed : ", e);
			e.printStackTrace();
		} catch (Throwable e) {
			Log.cfg.err("UIForm2[" + ent_id + ":" + tas_id + ":" + identy() + "] init failed : ", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the comma-split values stored for name, or null when the name was not in the
	 * property JSON.
	 */
	public String[] getProp(String name) {
		return (String[])props.get(name);
	}
	
	/**
	 * These factories create inner instances bound to this form, so their constructors see this
	 * form's groups, sets and entity; the Set and Field constructors also register the new item
	 * with its parent.
	 */
	public Group createGroup(RecordSet rs) {
		return new Group(rs);
	}
	
	public Set createSet(RecordSet rs) {
		return new Set(rs);
	}
	
	public Field createField(RecordSet rs) {
		return new Field(rs);
	}
	
	
	/**
	 * フォームUI情報
	 */
	public class UI {
		
		public String id;			// フォームID
		public String width;       	// 幅
		public String height;     	// 高さ
		public String cls;         	// クラス
		public String style;     	// ＣＳＳスタイル
		/**
		 * Kept as the raw column value and not converted.
		 */
		public Object handler;      // ハンドラ
		public String scripts;      // 外部JavaScript
		/**
		 * strConfig holds JSON; config is its parsed object, from which the relations, the
		 * relation flag and vars are read.
		 */
		public String strConfig;
		public HashMap config;
		/**
		 * Column count of the form grid, passed to GroupUI.
		 */
		public int cols;        	// 列数
		public String form_id = "form_1";
		public String enctype = "multipart/form-data";		// 種類
		public String action;		// 送信先
		AList args;					// 送信パラメータ
		public boolean existFile;	// ファイル添付
		public String file_uiitem;	// ファイルUIアイテム
		public String intro;		// はじめに
		public boolean btnSubmit;	// 送信ボタン表示
		public boolean btnDelete;	// 削除ボタン表示
		public boolean btnClose;	// 閉じるボタン表示
		public boolean btnReset;	// リセットボタン表示
		public boolean btnClone;	// クローンボタン表示
		public boolean btnMenu;		// メニューボタン表示
		/**
		 * Most of these flags come from fru_top_* columns; hasRelation comes from the config JSON
		 * instead.
		 */
		public boolean hasHistory;
		public boolean hasFlow;
		public boolean hasRelation;
		public boolean hasApproval;
		public boolean hasAssigner;
		public boolean hasAllMap;
		public boolean hasPrint;
		public String actConfig;
		
		public boolean keyLoad = false;
		
		/**
		 * Filled from the config "vars" entries as id to val; Rel.getParameters reads from it.
		 */
		public Data vars = new Data();
		public Rel[] relations;
		/**
		 * One entry of the config "relations" array: an id, the argument names to pass and an
		 * optional UI type.
		 */
		public class Rel {
			public String id;
			public String[] args;
			public String uitype;
			/**
			 * A null object leaves id, args and uitype all null.
			 */
			public Rel(JSONObject obj) {
				if (obj == null) return;
				
				id = obj.getString("id");
				uitype = obj.getString("uitype");
				String tmp = obj.getString("args");
				args = StringUtil.getArray(tmp, ',');
			}
			
			/**
			 * Joins each argument name with its value from vars as name=value pairs separated by
			 * "&". Args {"a","b"} with vars a=1 and b=2 give "a=1&b=2"; values are appended as
			 * they are, with no encoding.
			 */
			public String getParameters() {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < args.length; ++i) {
					if (i > 0) buf.append("&");
					buf.append(args[i]).append("=").append(vars.get(args[i]));
				}
				return buf.toString();
			}
			/**
			 * A missing or blank uitype falls back to "Relation".
			 */
			public String getUIType() {
				if (!StringUtil.valid(uitype)) return "Relation";
				return uitype;
			}
		}
		
		public boolean hasAction() {
			return StringUtil.valid(actConfig);
		}
		
		/**
		 * Only the history, flow, relation and approval flags count; assigner, all-map and print
		 * do not.
		 */
		public boolean hasBasicControl() {
			if (hasHistory || hasFlow || hasRelation || hasApproval) return true;
			return false;
		}
		
		/**
		 * Reads the current row of rs; the caller positions it first.
		 */
		public UI(RecordSet rs) {
			this.id = rs.getString("fru_id");
			this.width = rs.getString("fru_width");
			this.height = rs.getString("fru_height");
			this.cls = rs.getString("fru_cls");
			this.style = rs.getString("fru_style");
			this.handler = rs.get("fru_handler");
			this.scripts = rs.getString("fru_scripts");
			this.cols = rs.getInt("fru_cols");
			this.action = rs.get("fru_form_action");
			this.existFile = rs.getBoolean("fru_file");
			this.file_uiitem = rs.get("fru_file_uiitem");
			this.intro = rs.get("fru_intro");
			this.btnClose = rs.getBoolean("fru_btn_close");
			this.btnReset = rs.getBoolean("fru_btn_reset");
			this.btnSubmit = rs.getBoolean("fru_btn_submit");
			this.btnDelete = rs.getBoolean("fru_btn_delete");
			this.btnClone = rs.getBoolean("fru_btn_clone");
			this.btnMenu = rs.getBoolean("fru_btn_menu");
			this.keyLoad = rs.getBoolean("fru_key_load");
			this.strConfig = rs.getString("fru_config");
			actConfig = rs.getString("fru_act_config");
			this.hasHistory = rs.getBoolean("fru_top_history");
			this.hasFlow = rs.getBoolean("fru_top_flow");
			this.hasApproval = rs.getBoolean("fru_top_approval");
			this.hasAssigner = rs.getBoolean("fru_top_assigner");
			this.hasAllMap = rs.getBoolean("fru_top_all_map");
			this.hasPrint = rs.getBoolean("fru_top_print");
			// Any exception while parsing the config is swallowed, leaving earlier results in
			// place. A null config leaves hasRelation false, relations null and vars empty. A
			// missing "vars" array fails after the relations are already set.
			try {
				JSONObject obj = (JSONObject)JSONValue.parse(strConfig);
				this.config = obj;
				hasRelation = obj.getBoolean("relation");
				List l = obj.getArray("relations");
				if (l != null) {
					relations = new Rel[l.size()];
					for (int i = 0; i < l.size(); ++i) {
						relations[i] = new Rel((JSONObject)l.get(i));
					}
				}
				JSONArray arr = obj.getArray("vars");
				for (int i = 0; i < arr.size(); ++i) {
					JSONObject v = (JSONObject)arr.get(i);
					vars.put(v.getString("id"), v.getString("val"));
				}
				
			} catch (Exception e) {
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		
		public AList getFormArgs() {
			return this.args;
		}
	}
	
	/**
	 * グループ可能スペース
	 */
	public class GroupUI {
		/**
		 * x and y are the 1-based column and row of the next free grid cell, starting at the
		 * top-left.
		 */
		public int x = 1;
		public int y = 1;	// 座標
		public int scols = 0;
		public int cols;
		
		public GroupUI(int cols) {
			this.cols = cols;
		}
		
		/**
		 * Positions are compared row-major as y*1000+x, which assumes fewer than 1000 columns. If
		 * the group's last cell is at or after the free cell, the free cell moves just past it,
		 * wrapping to column 1 of the next row when the group ends at the last column. With cols=3
		 * and free cell (1,1), a group at (1,1) spanning 2 gives v1=1001 and v2=1002, so the free
		 * cell becomes (3,1). A group at (3,1) spanning 1 ends at column 3, so the free cell
		 * becomes (1,2).
		 */
		public void set(int x, int y, int colspan) {
			int v1 = this.y*1000+this.x;
			int v2 = y*1000+(x+colspan-1);
			if (v1 <= v2) {
				if (x+colspan-1 == this.cols) {
					this.y = y+1;
					this.x = 1;
				} else {
					this.y = y;
					this.x = x+colspan-1+1;
				}
			}
		}
	}
	/**
	 * フィールドセット可能スペース
	 */
	public class SetUI {
		public int idx;
		public int x;
		public int y;
	}
	/**
	 * フィールド可能スペース
	 */
	public class FieldUI {
		public int idx;
	}
	
	/**
	 * フィールドグループ情報
	 */
	public class Group {
		public String id;       	// グループID
		public String title;      	// タイトル
		public String cls;     		// クラス
		public String style;     	// ＣＳＳ
		public String tag;     		// 通し番号
		public int x;     			// x位置
		public int y;     			// ｙ位置
		public int cols;     		// 横幅
		public int rows;     		// 縦幅
		public int lines;     		// 行数
		public int idx;				// インデックス
		public String width;       	// 幅
		public String height;     	// 高さ
		public String uiType;		// タイプ
		public String setActive;	// 活動フィールドセット
		
		public boolean isLabelHidden;		// ラベル隠す
		public boolean overflow;
		public boolean isTab = false;
		public boolean isCondTab = false;		// 条件タブ
		public String tab_active;	// 活動枠
		public String form_id;
		/**
		 * Filled by the Set constructor through addSet, keyed by set id.
		 */
		AList sets = new AList();    // フィールドセットリスト
		StringBuffer buf = new StringBuffer();
		
		/**
		 * Its meaning depends on uiType: JSON parsed into ctConfig for CondTab, and "form:group"
		 * for ReferGroup.
		 */
		public String control;
		
		public String ref_frm_id;
		public String ref_grp_id;
		public boolean refer = false;
		public CondTabConfig ctConfig;
		
		/**
		 * Used by createGroup, which fills every field itself.
		 */
		public Group() {}
		
		/**
		 * Reads the current row; cols, rows and lines of zero or less are raised to 1.
		 */
		public Group(RecordSet rs) {
			tag = rs.get("frg_tag");
			id = rs.getString("frg_id");
			title = rs.getString("frg_label");
			cls = rs.getString("frg_cls");
			style = rs.getString("frg_style");
			x = rs.getInt("frg_x");
			y = rs.getInt("frg_y");
			cols = rs.getInt("frg_cols");
			rows = rs.getInt("frg_rows");
			lines = rs.getInt("frg_lines");
			idx = rs.getInt("frg_idx");
			width = rs.getString("frg_width");
			height = rs.getString("frg_height");
			if (cols <= 0) cols = 1;
			if (rows <= 0) rows = 1;
			if (lines <= 0) lines = 1;
			overflow = rs.getBoolean("frg_overflow");
			tab_active = rs.getString("frg_tab_active");
			form_id = rs.getString("frg_form");
			isLabelHidden = rs.getBoolean("frg_label_hidden");
			uiType = rs.getString("frg_uitype");
			setActive = rs.getString("frg_set_active");
			control = rs.getString("frg_control");
			// Both Tab and CondTab mark the group as tabbed; only CondTab parses control into a
			// CondTabConfig.
			if (uiType.equals(UT_TAB)) {
				isTab = true;
			} else if (uiType.equals(UT_CONDTAB)) {
				isTab = true;
				ctConfig = new CondTabConfig(control);
			}
			// control must split at ':' into exactly two parts: "f1:g2" gives form f1 and group
			// g2. Any other shape leaves both references null.
			if (uiType.equals("ReferGroup")) {
				String[] s_arr = StringUtil.getArray(control, ':');
				if (s_arr.length == 2) {
					ref_frm_id = s_arr[0];
					ref_grp_id = s_arr[1];
				}
			}
		}
		
		public AList getSets() {
			return sets;
		}
		
		public void addSet(Set set) {
			sets.add(set.id, set);
		}
		
		public boolean hasSets() {
			if (sets != null && sets.size() > 0) return true;
			return false;
		}
		
		/**
		 * Takes the category code from the row's ctConfig.col column and, if that is empty, from
		 * the request box's ctConfig.var. It then checks each entry's comma-separated codes, and
		 * since the loop never breaks the last matching entry wins. With entries
		 * {codes:"A,B",set:"s1"} and {codes:"C",set:"s2"}, code C selects s2 and code Z falls back
		 * to def_set. The result is null when there is no set id, no config or any exception.
		 */
		public Set getCondSet(Row row, Box box) {
			try {
				if (ctConfig == null) return null;
				
				String j_set_id = "";
				String j_cat_cd = "";
				boolean j_hidden = ctConfig.canHidden;
				
				if (row != null) j_cat_cd = row.get(ctConfig.col);
				if ( !StringUtil.valid(j_cat_cd) ) {
					j_cat_cd = box.get(ctConfig.var);
				}
				if ( StringUtil.valid(j_cat_cd) ) {
					List arr = ctConfig.sets;
					for(int j=0; arr != null && j<arr.size(); j++) {
						JSONObject j_so = (JSONObject)arr.get(j);
						String j_codes = j_so.getString("codes");
						String[] j_carr = StringUtil.getArray(j_codes, ',');
						for(int k=0; k<j_carr.length; k++) {
							if ( j_carr[k].equals(j_cat_cd) ) {
								j_set_id = j_so.getString("set");
							}
						}
					}
				}
				if ( !StringUtil.valid(j_set_id) ) j_set_id = ctConfig.def_set;
				if ( !StringUtil.valid(j_set_id) ) return null;
				
				AList sets = this.getSets();
				Set so = null;
				if (refer) {
					// In a copied group, set ids were built by createGroup as prefix + new group
					// id + original set id, so the same prefix is needed here: group "g9" and set
					// "s1" look up "Refg9s1".
					so = (Set) sets.get(refer_prefix + id + j_set_id);
				} else {
					so = (Set) sets.get(j_set_id);
				}
				return so;
				
			} catch (Exception e) {
				return null;
			}
		}
		
		public boolean validRef() {
			if (StringUtil.valid(ref_frm_id) && StringUtil.valid(ref_grp_id)) return true;
			return false;
		}
		
		/**
		 * Both reference lookups go through the UIForms singleton and return null unless both
		 * reference ids are non-blank.
		 */
		public UIForm2 getRefForm() {
			if (validRef()) {
				UIForms forms = UIForms.getInstance();
				return forms.getUIForm(ref_frm_id);
			}
			return null;
		}
		
		public Group getRefGroup() {
			if (validRef()) {
				UIForms forms = UIForms.getInstance();
				UIForm2 form = forms.getUIForm(ref_frm_id);
				if (form != null) return (Group)form.groups.get(ref_grp_id);
			}
			return null;
		}
		
		/**
		 * Copies this group's settings under a new id and sets refer to false. For each set it
		 * makes a copy with id f_prefix + new id + set id and registers it in both the new group
		 * and form.sets. Those copies add their cloned fields to form.fields, so form must already
		 * have non-null sets and fields lists. Each copied set's pid is this source group's id.
		 */
		public Group createGroup(String id, String f_prefix, UIForm2 form) {
			Group o = new Group();
			o.id = id;
			o.title = title;
			o.cls = cls;
			o.style = style;
			o.tag = tag;
			o.width = width;
			o.height = height;
			o.uiType = uiType;
			o.setActive = setActive;
			o.tab_active = tab_active;
			o.form_id = form_id;
			o.control = control;
			o.x = x;
			o.y = y;
			o.cols = cols;
			o.rows = rows;
			o.lines = lines;
			o.idx = idx;
			o.isLabelHidden = isLabelHidden;
			o.overflow = overflow;
			o.isTab = isTab;
			o.isCondTab = isCondTab;
			o.ref_frm_id = ref_frm_id;
			o.ref_grp_id = ref_grp_id;
			o.ctConfig = ctConfig;
			o.sets = new AList();
			for(int i=0; sets!=null && i<sets.size(); i++) {
				Set s = (Set)sets.get(i);
				String n_id = f_prefix + o.id + s.id;
				Set n_s = s.createSet(n_id, f_prefix + o.id, form);		// プレフィックス
				n_s.pid = this.id;
				o.sets.add(n_s.id, n_s);
				form.sets.add(n_s.id, n_s);
			}
			return o;
		}
		
	}
	
	/**
	 * Parsed from a CondTab group's control JSON; a parse failure leaves the rest of the fields
	 * unset and sets null.
	 */
	public class CondTabConfig {
		public String type;
		public String col;
		public String var;
		public String def_set;
		public List sets;
		public boolean canHidden;
		
		public CondTabConfig(String s) {
			try {
				JSONObject j_go = (JSONObject)JSONValue.parse(s);
				this.type = j_go.getString("type");
				this.col = j_go.getString("col");
				this.var = j_go.getString("var");
				this.def_set = j_go.getString("def_set");
				this.sets = j_go.getArray("sets");
				this.canHidden = j_go.getBoolean("can_hidden");
			} catch (Exception e) {
			}
		}
		
		/**
		 * Returns the set id of entry i, or "" when i is out of range or the entry cannot be read.
		 */
		public String getSet(int i) {
			try {
				JSONObject j_so = (JSONObject) sets.get(i);
				return j_so.getString("set");
			} catch (Exception e) {
				return "";
			}
		}
		
		/**
		 * Returns entry i's codes split at commas, or an empty array on any failure.
		 */
		public String[] getCodes(int i) {
			try {
				JSONObject j_so = (JSONObject) sets.get(i);
				String j_codes = j_so.getString("codes");
				return StringUtil.getArray(j_codes, ',');
			} catch (Exception e) {
				return new String[0];
			}
		}
		
		public int size() {
			if (sets != null) return sets.size();
			return 0;
		}
	}
	
	/**
	 * フィールドセット情報
	 */
	public class Set {
		public String tag;			// 通し番号
		public String id;       	// フィールドセットID
		public String pid;			// グループID
		public String cls;			// クラス
		public String title;      	// タイトル
		public String uri;			// ＵＲＬ
		public String uri_type;		// ＵＲＬタイプ
		public String width;       	// 幅
		public String height;		// 高さ
		public String html;			// ＨＴＭＬ
		public int field_lw;		// 項目タイトル幅
		public int field_vw;		// 項目値幅
		public int field_cols;		// カラム数
		public int tabWidth;		// タブの幅
		public String tabIcon;		// タブアイコン
		public boolean disable;		// 無効
		public Group group;			// グループ
		public boolean isTab;		// タブ
		public boolean isLabelHidden;	// ラベル隠す
		public int order;			// 順
		public int idx;				// インデックス
		/**
		 * The grid size grown by addField; getFieldMap uses these as its dimensions.
		 */
		public int maxx;
		public int maxy;
		public AList fields = new AList();    	// フィールドリスト
		
		public String ref_frm_id = "";		// 参照フォームID
		public String ref_set_id = "";		// 参照フィールドセットID
		public boolean refer = false;		// 参照か
		
		/**
		 * Reads the current row; field_cols of 0 becomes 1 and tabWidth of 0 becomes 100. It finds
		 * its group in the enclosing form's groups, adds itself to that group and takes the
		 * group's tab flag. A ReferSet uri must split at ':' into a form id and a set id.
		 */
		public Set(RecordSet rs) {
			tag = rs.get("frs_tag");
			id = rs.getString("frs_id");
			title = rs.getString("frs_label");
			cls = rs.getString("frs_cls");
			uri = rs.getString("frs_uri");
			uri_type = rs.getString("frs_uri_type");
			html = rs.getString("frs_html");
			width = rs.getString("frs_width");
			height = rs.getString("frs_height");
			field_cols = rs.getInt("frs_field_cols");
			if (field_cols == 0) field_cols = 1;
			field_lw = rs.getInt("frs_field_lw");
			field_vw = rs.getInt("frs_field_vw");
			idx = rs.getInt("frs_idx");
			order = rs.getInt("frs_order");
			disable = rs.getBoolean("frs_disable");
			isLabelHidden = rs.getBoolean("frs_label_hidden");
			tabWidth = rs.getInt("frs_tab_width");
			if (tabWidth == 0) tabWidth = 100;
			tabIcon = rs.getString("frs_tab_icon");
			pid = rs.getString("frs_frg_id");
			group = (Group)groups.get(pid);
			if (group != null) {
				group.addSet(this);
				isTab = group.isTab;
			}
			if (uri_type.equals("ReferSet")) {
				String[] s_arr = StringUtil.getArray(uri, ':');
				if (s_arr.length == 2) {
					ref_frm_id = s_arr[0];
					ref_set_id = s_arr[1];
				}
			}
		}
		
		public Set() {}
		
		public String getTabStyle() {
			if (this.disable) return "tab-disable";
			return "tab-off";
		}
		
		/**
		 * Fields are added without a key. maxx grows to the largest field x and is at least
		 * field_cols, and maxy to the largest y; only a field's start cell is counted, not its
		 * span.
		 */
		public void addField(Field f) {
			fields.add(f);
			if (maxx < f.x) maxx = f.x;
			if (maxx < this.field_cols) maxx = this.field_cols;
			if (maxy < f.y) maxy = f.y;
		}
		
		public boolean isExternal() {
			if (uri != null && !uri.equals("")) {
				return true;
			} else {
				return false;
			}
		}
		public boolean isRelation() {
			if (uri_type != null && uri_type.equals("Relation")) {
				return true;
			} else {
				return false;
			}
		}
		
		public boolean hasHtml() {
			if (html != null && !html.equals("")) {
				return true;
			} 
			return false;
		}
		public boolean hasField() {
			if (fields != null && fields.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
		public String getUri(Box box, HttpSession session) {
			return Utils.transVars(uri, box, session);
		}

		
		/**
		 * Builds a maxy-by-maxx grid indexed [y-1][x-1] and puts each field at its top-left cell.
		 * The other cells of its cols-by-rows span are filled with DummyField so they can be told
		 * apart from empty (null) cells. A span running past the grid throws, and the catch drops
		 * only the rest of that field's span. With a 2x2 grid, a field at (1,1) with cols=2 and
		 * rows=1 fills [0][0] with the field and [0][1] with a dummy.
		 */
		public Field[][] getFieldMap() {
			Field[][] fs = new Field[maxy][maxx];
			for (int i = 0; i < fields.size(); ++i) {
				Field f = (Field)fields.get(i);
				int y = f.y-1, x = f.x-1;
				fs[y][x] = f;
				try {
					for (int j = 0; j < f.rows; ++j) {
						for (int k = 0; k < f.cols; ++k) {
							if (j == 0 && k == 0) continue;
							fs[y+j][x+k] = new DummyField();
						}
					}
				} catch (Exception e) { 
				}
			}	
			return fs;
		}
		
		
		public boolean validRef() {
			if (StringUtil.valid(ref_frm_id) && StringUtil.valid(ref_set_id)) return true;
			return false;
		}
		
		public UIForm2 getRefForm() {
			if (validRef()) {
				UIForms forms = UIForms.getInstance();
				return forms.getUIForm(ref_frm_id);
			}
			return null;
		}
		
		public Set getRefSet() {
			if (validRef()) {
				UIForms forms = UIForms.getInstance();
				UIForm2 form = forms.getUIForm(ref_frm_id);
				if (form != null) return (Set)form.sets.get(ref_set_id);
			}
			return null;
		}
		
		public void toHtml() {
		}
		
		/**
		 * Copies this set under set_id, sharing the group reference. Each field is cloned with its
		 * pid set to set_id and its id prefixed with f_prefix when that is non-null. Each clone is
		 * added to the new set and to form.fields; the clones keep pointing at the original set.
		 */
		public Set createSet(String set_id, String f_prefix, UIForm2 form) {
			Set set = new Set();
			set.id = set_id;		// プレフィックス
			set.tag = this.tag;
			set.pid = this.pid;
			set.cls = this.cls;
			set.title = this.title;
			set.uri = this.uri;
			set.uri_type = this.uri_type;
			set.width = this.width;
			set.height = this.height;
			set.html = this.html;
			set.field_lw = this.field_lw;
			set.field_vw = this.field_vw;
			set.field_cols = this.field_cols;
			set.tabWidth = this.tabWidth;
			set.tabIcon = this.tabIcon;
			set.disable = this.disable;
			set.isTab = this.isTab;
			set.isLabelHidden = this.isLabelHidden;
			set.order = this.order;
			set.idx = this.idx;
			set.maxx = this.maxx;
			set.maxy = this.maxy;
			set.fields = this.fields;
			set.ref_frm_id = this.ref_frm_id;
			set.ref_set_id = this.ref_set_id;
			set.group = this.group;
			set.fields = new AList();
			for (int i = 0; fields != null && i < fields.size(); ++i) {
				Field f = (Field)fields.get(i);
				Field n_f = f.clone();
				n_f.pid = set_id;
				if (f_prefix != null) n_f.id = f_prefix + n_f.id;
				set.fields.add(n_f.id, n_f);
				form.fields.add(n_f.id, n_f);
			}
			return set;
		}
	}
	
	
	
	/**
	 * フィールド情報
	 */
	public class Field {
		public String tag; 			// 通し番号
		public String id;    		// フィールドID
		public String label;		// ラベル
		public String pid;			// フィールドセットID
		public String fld_id;		// エンティティーフィールドID
		public String frm_id;
		public int x;				// X位置
		public int y;				// Y位置
		public int cols;			// タイトル列数
		public int rows;			// タイトル行数
		public int lines;			// 値列数
		public int idx;				// インデックス
		public boolean readonly = false;	// 読み可能
		public boolean hidden = false;		// 非表示
		public boolean require = false;		// 要求
		public String uiitem;		// フィールドUIアイテムID
		public Object handler;		// フィールドハンドラー
		/**
		 * Resolved from the form's entity using the upper-cased fld_id.
		 */
		public EField fld;			// エンティティーフィールド
		public Set set;				// フィールドセット
		public String val_def;		// 値デフォルト
		public String val_restrict;	// 値制限
		public String val_config;	// 値パラメータ
		public String init_script;	// 初期スクリプト
		public String act_script;	// 動作スクリプト
		public boolean val_force = false;
		public String comment;
		public String cls;
		
		public Field() {}
		
		/**
		 * Reads the current row; x, y, cols, rows and lines of exactly 0 become 1, while negative
		 * values are kept. It finds its set in the enclosing form's sets and adds itself there.
		 */
		public Field(RecordSet rs) {
			tag = rs.get("frf_tag");
			id = rs.getString("frf_id");
			label = rs.getString("frf_label");
			pid = rs.getString("frf_frs_id");
			fld_id = rs.getString("frf_fld_id");
			frm_id = rs.getString("frf_frm_id");
			cls = rs.getString("frf_cls");
			x = rs.getInt("frf_x");
			y = rs.getInt("frf_y");
			cols = rs.getInt("frf_cols");
			rows = rs.getInt("frf_rows");
			lines = rs.getInt("frf_lines");
			idx = rs.getInt("frf_idx");
			if (x == 0) x = 1;
			if (y == 0) y = 1;
			if (cols == 0) cols = 1;
			if (rows == 0) rows = 1;
			if (lines == 0) lines = 1;
			readonly = rs.getBoolean("frf_readonly");
			hidden = rs.getBoolean("frf_hidden");
			require = rs.getBoolean("frf_require");
			uiitem = rs.getString("frf_uiitem");
			val_def = rs.getString("frf_val_def");
			val_restrict = rs.getString("frf_val_restrict");
			val_config = rs.getString("frf_val_config");
			init_script = rs.getString("frf_init_script");
			act_script = rs.getString("frf_act_script");
			val_force = rs.getBoolean("frf_val_force");
			comment = rs.getString("frf_comment");
			set = (Set)sets.get(pid);
			if (set != null) set.addField(this);
			if (!fld_id.equals("") && ent != null) {
				fld = ent.getField(fld_id.toUpperCase());
			}
			// An empty uiitem falls back to "Field.Default" when there is no entity field,
			// otherwise to the entity field's default.
			if (uiitem.equals("")) {
				if (fld == null) {
					uiitem = "Field.Default";
				} else {
					uiitem = fld.getDefaultUiitem();
				}
			}
		}
		
		/**
		 * With val_force, the default is always used. Otherwise a null or empty v gives the
		 * default, passed through Utils.transVars with the box and session, and any other v is
		 * returned unchanged.
		 */
		public String getValue(String v, Box box, HttpSession session) {
			if (val_force) return Utils.transVars(val_def, box, session);
			if (v == null || v.equals("")) return Utils.transVars(val_def, box, session);
			return v;
		}
		
		/**
		 * Same rules as above, with the row also passed to the variable translation.
		 */
		public String getValue(String v, Box box, HttpSession session, Row row) {
			if (val_force) return Utils.transVars(val_def, box, session, row);
			if (v == null || v.equals("")) return Utils.transVars(val_def, box, session, row);
			return v;
		}
		
		public String getUIItem() {
			return uiitem;
		}
		
		public boolean dummy() {return false;}
		
		/**
		 * Builds a new Field value by value without the RecordSet constructor, so it is not
		 * registered with any set; handler, fld and set are shared with the source.
		 */
		@Override
		public Field clone() {
			Field f = new Field();
			f.tag = this.tag; 
			f.id = this.id;    
			f.label = this.label;
			f.pid = this.pid;
			f.fld_id = this.fld_id;
			f.frm_id = this.frm_id;
			f.val_def = this.val_def;
			f.val_restrict = this.val_restrict;
			f.val_config = this.val_config;
			f.init_script = this.init_script;
			f.act_script = this.act_script;
			f.uiitem = this.uiitem;
			f.comment = this.comment;
			f.cls = this.cls;
			f.x = this.x;
			f.y = this.y;
			f.cols = this.cols;
			f.rows = this.rows;
			f.lines = this.lines;
			f.idx = this.idx;
			f.readonly = this.readonly; 
			f.hidden = this.hidden;		
			f.require = this.require;	
			f.val_force = this.val_force;		
			f.handler = this.handler;
			f.fld = this.fld;			
			f.set = this.set;		
			return f;
		}
	}
	/**
	 * Placeholder that getFieldMap puts in cells covered by another field's span; dummy()
	 * returning true tells callers to skip it.
	 */
	public class DummyField extends Field {
		public DummyField() {super();}
		@Override
		public boolean dummy(){return true;}
	}
	
	public class Button {
		public String id;			// ＩＤ
		public String name;			// 機能名
		public String label;		// ラベル
		public String type;			// 機能タイプ
		public String tas_id;		// タスクＩＤ
		public String next_tas_id;	// 次タスクＩＤ
		public String tag;			// 通し番号
		public int order;			// 表示順
		public boolean used;		// 表示
		public boolean continued;	// 連続表示
		public boolean pf_used;		// PF表示
		public boolean norequire;	// 必須ではない
		public boolean confirm;
		public String strConfig;
		public JSONObject config;
		public String script;
		public Control ctl;
		
		/**
		 * type is lower-cased. A config parse failure leaves config null, and ctl is looked up in
		 * the Wfms singleton by the control id.
		 */
		public Button(RecordSet rs) {
			id = rs.getString("ctl_id");
			label = rs.getString("ctl_label");
			name = rs.getString("ctl_name");
			tas_id = rs.getString("ctl_tas_id");
			next_tas_id = rs.getString("ctl_next_tas_id");
			tag = rs.getString("ctl_tag");
			used = rs.getBoolean("ctl_used");
			order = rs.getInt("ctl_order");
			type = rs.getString("ctl_type").toLowerCase();
			continued = rs.getBoolean("ctl_continued");
			norequire = rs.getBoolean("ctl_norequire");
			confirm = rs.getBoolean("ctl_confirm");
			script = rs.get("ctl_script");
			strConfig = rs.getString("ctl_config");
			try {
				config = (JSONObject)JSONValue.parse(strConfig);
			} catch (Exception e) {}
			Wfms wfms = Wfms.getInstance();
			ctl = wfms.getControl(id);
		}
		
		/**
		 * Returns null both when there is no parsed config and when the key is absent.
		 */
		public Object getConfig(String name) {
			if (config == null) return null;
			return config.get(name);
		}
		
		public boolean hasPreForm() {
			if (ctl != null && ctl.hasPreForm()) return true;
			return false;
		}
	}
	
	public AList getButtons() {
		return buttons;
	}
	public boolean hasButtons() {
		if (buttons != null && buttons.size() > 0) return true;
		return false;
	}
	
	/**
	 * Gives "id/name", used to identify the form in log messages.
	 */
	public String identy() {
		return id + "/" + name;
	}
	
	/**
	 * Returns a new form holding only a copy of set old_id under new_id, marked refer. Its fields
	 * get the prefix refer_prefix + old set id: set "s1" with field "f1" yields field "Refs1f1".
	 * If old_id is not found, the form comes back with empty sets and fields; its groups and ui
	 * stay null.
	 */
	public UIForm2 createUIFormWithSet(String old_id, String new_id) {
		UIForm2 form = new UIForm2();
		form.id = "[CP.S]" + this.id;
		form.name = "[CP.S]" + this.name;
		form.label = "[CP.S]" + this.label + ":" + old_id + "-" + new_id;
		form.sets = new AList();
		form.fields = new AList();
		Set n_s = (Set) sets.get(old_id);
		if (n_s != null) {
			n_s = n_s.createSet( new_id, refer_prefix + n_s.id, form);
			n_s.refer = true;
			form.sets.add(n_s.id, n_s);
		}
		return form;
	}
	/**
	 * Static and shared by every form; it both builds the copy ids and is used again in getCondSet
	 * to look them up.
	 */
	public static String refer_prefix = "Ref";
	
	/**
	 * Copies group old_id under new_id into a new form. Sets become "Ref" + new_id + set id and
	 * fields "Ref" + new_id + field id: new_id "g9", set "s1" and field "f1" give "Refg9s1" and
	 * "Refg9f1". Only the group is marked refer, which is what getCondSet checks.
	 */
	public UIForm2 createUIFormWithGroup(String old_id, String new_id) {
		UIForm2 form = new UIForm2();
		form.id = "[CP.G]" + this.id;
		form.name = "[CP.G]" + this.name;
		form.label = "[CP.G]" + this.label + ":" + old_id + "-" + new_id;
		form.groups = new AList();
		form.sets = new AList();
		form.fields = new AList();
		Group n_o = (Group) groups.get(old_id);
		if (n_o != null) {
			n_o = n_o.createGroup( new_id, refer_prefix, form);
			form.groups.add(n_o.id, n_o);
			n_o.refer = true;
		}
		return form;
	}
	
	/**
	 * The uiType values the Group constructor compares against to set the tab flags.
	 */
	public static String UT_TAB = "Tab";
	public static String UT_CONDTAB = "CondTab";
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append( "Form[");
		buf.append("id=").append(id);
		buf.append(", name=").append(name);
		buf.append(", label=").append(label);
		// Appends Object.toString, which adds the class name and identity hash of this instance.
		buf.append(",").append(super.toString());
		buf.append("]");
		return buf.toString();
	}
}
