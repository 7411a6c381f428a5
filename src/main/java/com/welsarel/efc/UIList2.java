/*
 * Reads one list definition from a record and its JSON config into public settings objects, then
 * runs the list query for a request. The constructor calls init, which fills scalar fields and
 * builds the layout, search conditions, grid columns, controls, scripts and an optional record
 * changer. getResult then chooses the ORDER BY text, turns each condition key's request values
 * into SQL, replaces each #{key} with it, binds sql_vars and runs the query paged, whole, or on a
 * preset connection. Condition building depends on the keys list, the CondField targets and the
 * SqlCond array agreeing on the same key names.
 */
package com.welsarel.efc;

import com.welsarel.ui.UIFilterItem;
import com.welsarel.ui.UIFilters;
import com.welsarel.util.RecordSetChanger;
import com.welsarel.util.filter.DefValue;
import com.welsarel.util.rschg.PointRecordSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Data;
import org.lorberen.lang.Sorter;
import org.lorberen.lang.Sorting;
import org.lorberen.log.Log;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;
import org.lorberen.util.StringUtil;

/**
 * UI의 List, Detail화면에서 List의 기본정보 및 설정정보를 가진다. Controller 계열 클래스에서
 * List나 Detail을 위한 UI를 생성하기 위해 이 클래스를 사용한다.
 * 
 * 
 * <pre>
 * 사용예) 
 *    UIList2 ui_list = ...; 
 *    ui_list.getResult(data); 
 * </pre>
 * 
 */
public class UIList2 {
	// 컬럼
	// ------------------------------------------------------------------------------------------------------------
	// lst_id String 목록ID
	// lst_name String 목록명
	// lst_label String 목록레이블
	// lst_descr String 목록설명
	// lst_order int 목록순서
	// lst_used boolean 목록사용여부
	// lst_type String 목록유형
	// lst_sql String 목록SQL 정렬을 치환하는 경우 #{orderby}로 설정
	// lst_sql_id String 목록SQL 참조 SQL ID
	// lst_ent_id String 목록엔터티 참조 엔터티ID
	// lst_uri String URI
	// lst_uri_params String URI매개변수
	// ------------------------------------------------------------------------------------------------------------
	// 추가적으로 lst_config 컬럼에 JSON형식으로 디자인된 항목을 설정하면 된다.
	// { "layout":{} // 레이아웃정보
	// , "sql_orderby":"..." // 정렬
	// , "grid":{ // 그리드 설정정보
	// "fields":[{}, ...] // 각각의 컬럼 설정정보
	// }
	// , "conditions":{ // 검색조건 설정정보
	// "fields":[{}, ...] // 각각의 조건 설정정보
	// }
	// , "rschanger":"com.welsarel.util.rschg.PointRecordSet"
	// }
	// ------------------------------------------------------------------------------------------------------------

	/** 목록ID */
	public String id;
	/** 목록명 */
	public String name;
	/** 목록레이블 */
	public String label;
	/** 목록설명 */
	public String descr;
	/** 목록순서 */
	public int order;
	/** 사용여부 */
	public boolean isUsed;
	/** 목록유형 */
	public String type;
	/** 목록SQL */
	public String sql;
	/** 목록SQL 참조 SQL ID */
	public String sql_id;
	/** 엔터티ID */
	public String ent_id;
	/** 엔터티 */
	public Entity ent;
	/** 링크참조URI */
	public String uri;
	/** URI매개변수 */
	public String uri_params;
	/** DB명 */
	public String db_name;
	/** 목록SQL에 #{orderby} 사용여부 */
	public boolean orderby_used;
	/** 목록By (orderby) sql구문에서 #{orderby}로 설정가능 */
	public String sql_orderby;
	/** 목록 IFRAME 설정 */
	public String iframe_src;
	/** 레이아웃 설정값 */
	public Layout layout;
	/** 목록검색처리 설정값 */
	public Conditions conds;
	/** 목록컬럼 설정값 */
	public Grid grid;
	/** 컨트롤버튼처리 설정값 */
	public List controls = new ArrayList();
	/** 패키지 스크립트 목록 */
	public List scripts = new ArrayList();
	/** 목록 스크립트(lst_script) */
	public String script;
	/** 엑셀 다운로드 여부(기본값 true) */
	public boolean excel = true;
	/** 목록 config 설정 에러 */
	public boolean isError = false;

	/** SQL의 #{}로 치환되는 config변수 */
	List sql_vars = null;

	/** 목록의 config를 JSON객체형태로 보유 */
	public HashMap config;

	/** RecordSet 변경 처리 객체 */
	public RecordSetChanger rschg;

	/**
	 * Last exception or error caught by init, kept so callers can read it back through
	 * getThrowable.
	 */
	public Throwable t;

	/**
	 * Default uiitem for a search field whose config gives none; UIITEM_HIDDEN replaces it when
	 * the field type is "hidden".
	 */
	public static String UIITEM = "String.Text";
	public static String UIITEM_HIDDEN = "Hidden";

	/**
	 * Builds the list straight from a list-definition record; all settings come from init.
	 */
	public UIList2( RecordSet rs) {
		init( rs);
	}

	/**
	 * Fills the fields from the record's lst_* columns, then parses lst_config. An empty
	 * lst_config returns early, leaving layout, conds and grid null. A config that fails to parse
	 * logs and returns. Other exceptions set isError, and non-Exception throwables only set t.
	 */
	public void init( RecordSet rs) {
		id = rs.get( "lst_id");
		name = rs.get( "lst_name");
		label = rs.get( "lst_label");
		descr = rs.get( "lst_descr");
		order = rs.getInt( "lst_order");
		isUsed = rs.getBoolean( "lst_used");
		type = rs.get( "lst_type");
		sql = rs.get( "lst_sql");
		sql_id = rs.get( "lst_sql_id");
		ent_id = rs.get( "lst_ent_id");
		// Computed from the raw SQL; getSql replaces #{orderby} only when this flag is set.
		orderby_used = sql.indexOf( "#{orderby}") > 0;
		uri = rs.get( "lst_uri");
		uri_params = rs.get( "lst_uri_params");
		db_name = rs.get( "lst_db_name");
		// An empty or absent lst_db_name falls back to the global database name.
		if ( db_name == null || db_name.equals( "")) {
			// 글로벌 설정값을 사용하도록 되어 있는 경우
			db_name = GlobalConfig.getInstance().getDbName();
		}

		// lst_script
		script = rs.get( "lst_script");
		// lst_script goes first in scripts; config "scripts" is read later only when this value is
		// not valid.
		if ( StringUtil.valid( script))
			scripts.add( script);

		// lst_sql_args
		if ( rs.valid( "lst_sql_args")) {
			// Parse errors are ignored, leaving sqlArgsObj null so the config's sql_args can fill
			// it further down.
			try {
				sqlArgsObj = JSONValue.parse( rs.get( "lst_sql_args"));
			} catch ( Exception e) {

			}
		}

		// 설정값 파싱
		String config = rs.get( "lst_config");
		// Without a config the list has no conditions or grid, and later use of conds or grid in
		// getResult depends on them.
		if ( config.equals( "")) {
			return;
		}

		try {
			// JSONValue.parse returns a non-object or null for text that is not a JSON object, so
			// a cast or the null check below catches bad config.
			JSONObject obj = (JSONObject) JSONValue.parse( config);
			this.config = obj;
			if ( obj == null) {
				Log.cfg.err( "UIList2[" + identy() + "] init failed.\n" + config);
				return;
			}

			// layout
			layout = new Layout( obj.getObject( "layout"));

			// conditions
			conds = new Conditions( obj.getObject( "conditions"));
			// sql_orderby is the first fallback getSql uses when the request's orderby is missing
			// or rejected.
			sql_orderby = obj.getString( "sql_orderby");
			iframe_src = obj.getString( "iframe_src");

			// sql구문의 변수관련 설정(sql_vars)
			// 설정값 : [] 형태로 배열로 만들어주면 된다.
			try {
				// An absent "sql_vars" becomes an empty list, so bindVars always gets a list
				// unless getArray throws.
				sql_vars = obj.getArray( "sql_vars");
				if ( sql_vars == null)
					sql_vars = new ArrayList();
			} catch ( Exception e) {

			}

			// lst_sql_args 값이 없는 경우 config의 sql_args값 셋팅
			if ( sqlArgsObj == null) {
				// Config sql_args is used only when lst_sql_args did not supply a parsable value.
				try {
					sqlArgsObj = obj.get( "sql_args");
				} catch ( Exception e) {

				}
			}

			// grid
			grid = new Grid( obj.getObject( "grid"));

			// controls
			JSONArray arr = (JSONArray) obj.get( "controls");

			// excel default
			// config항목의 excel항목이 없는 경우 default는 true이다.
			Object eo = obj.get( "excel");
			// excel stays true unless the config has an "excel" key, whose boolean then wins.
			if ( eo != null)
				excel = obj.getBoolean( "excel");

			// Each element of "controls" must be a JSON object; a different element type throws
			// and ends init through the catch.
			for ( int i = 0; arr != null && i < arr.size(); i++) {
				Control ctrl = new Control( (JSONObject) arr.get( i));
				controls.add( ctrl);
			}

			// scripts
			if ( !StringUtil.valid( script)) {
				// Config scripts apply only when there is no lst_script, so the two sources are
				// never merged.
				arr = (JSONArray) obj.get( "scripts");
				for ( int i = 0; arr != null && i < arr.size(); i++) {
					scripts.add( (String) arr.get( i));
				}
			}

			// rschanger
			// 설정값 : com.welsarel.util.rschg.PointRecordSet
			String rsc = obj.getString( "rschanger");
			// Looks up the shared changer instance by class name; an unknown or missing name
			// leaves rschg null, and getResult then skips record conversion.
			rschg = (RecordSetChanger) rschgs.get( rsc);

		} catch ( Exception e) {
			// Exceptions mark the list as misconfigured with isError, while other throwables below
			// are logged and kept in t only.
			Log.cfg.err( "UIList2[" + identy() + "] init failed", e);
			isError = true;
			t = e;
		} catch ( Throwable e) {
			// isError is not set here, so callers must also check getThrowable to see these
			// failures.
			Log.cfg.err( "UIList2[" + identy() + "] init failed", e);
			t = e;
		}
	}

	public Throwable getThrowable() {
		return t;
	}

	/**
	 * 레이아웃 정보 클래스
	 */
	public class Layout {
		/**
		 * All layout values stay null/false when the config has no "layout" object.
		 */
		public String type;
		public String width;
		public String height;
		public String cls;
		public boolean scroll;

		public Layout( JSONObject o) {
			if ( o != null) {
				type = o.getString( "type");
				width = o.getString( "width");
				height = o.getString( "height");
				cls = o.getString( "cls");
				scroll = o.getBoolean( "scroll");
			}
		}
	}

	/**
	 * 검색 조건 키의 부가설정
	 */
	private class Cond implements Sorting {
		/** 검색 조건 키 */
		public String key;
		/** SQL 주석 위치 */
		public int idx;
		/**
		 * where and nolink are read from each conds entry; legacy keys get where from Conditions
		 * and nolink false.
		 */
		public boolean where;
		public boolean nolink;

		/**
		 * idx is the key's position and serves as its sort order: the entry index in "conds", or
		 * the #{key} offset in the SQL for legacy configs.
		 */
		public Cond( String key, int idx, boolean where, boolean nolink) {
			this.key = key;
			this.idx = idx;
			this.where = where;
			this.nolink = nolink;
		}

		// interface org.lorberen.lang.Sorting 구현
		public int order() {
			// Sorting by this value puts keys in conds order or in order of appearance in the SQL.
			return idx;
		}

	}

	/**
	 * 조건설정 정보 클래스 정의
	 * 
	 */
	public class Conditions extends UIFilters {
		/**
		 * Holds the search fields (as list elements inherited from UIFilters) plus keys, the Cond
		 * entries whose order drives how getResult fills the SQL.
		 */
		public String type;
		public boolean where;
		public boolean visible = true;
		public List keys = new ArrayList();
		public CondControl ctrl;
		public DefValue def;
		public boolean usedetail = false;

		/**
		 * True only when the config had a "ctrl" object.
		 */
		public boolean hasControl() {
			if ( ctrl != null)
				return true;
			return false;
		}

		/**
		 * A null o throws at once. The catch only logs, leaving type, keys and the rest at their
		 * defaults, so a missing "conditions" gives an empty, hidden filter set.
		 */
		public Conditions( JSONObject o) {
			try {
				type = o.getString( "type");
				where = o.getBoolean( "where");
				usedetail = o.getBoolean( "usedetail");
				def = new DefValue( o.getObject( "def_val"));

				// controls
				JSONObject co = o.getObject( "ctrl");
				if ( co != null)
					ctrl = new CondControl( co);

				// A non-empty "conds" array sets keys explicitly. Otherwise keys are derived from
				// the distinct field targets.
				JSONArray arr = o.getArray( "conds");
				// Example: conds [{"id":"k1"},{"id":"k2"}] gives keys k1 (idx 0) and k2 (idx 1),
				// processed in that order.
				if ( arr != null && arr.size() > 0) {
					// conds이 설정된 경우
					keys = new ArrayList();
					for ( int i = 0; i < arr.size(); i++) {
						JSONObject c = (JSONObject) arr.get( i);
						Cond cond = new Cond( c.getString( "id"), i, c.getBoolean( "where"), c
								.getBoolean( "nolink"));
						keys.add( cond);
					}

					arr = o.getArray( "fields");
					for ( int i = 0; arr != null && i < arr.size(); i++) {
						CondField f;
						f = new CondField( (JSONObject) arr.get( i));
						add( f);
					}

				} else {
					// conds이 설정되지 않은 경우 - 과거 버전
					HashMap targets = new HashMap();
					// Legacy path: a HashMap keeps each target once, so several fields sharing a
					// target yield a single key.
					arr = o.getArray( "fields");
					for ( int i = 0; arr != null && i < arr.size(); i++) {
						CondField f;
						f = new CondField( (JSONObject) arr.get( i));
						add( f);
						targets.put( f.target, f.target);
					}

					// 조건 키 설정(SQL변수 target 위치 순서대로)
					Set set = targets.keySet();
					// HashMap order is unspecified, which is why the keys are sorted by SQL
					// position below.
					Iterator it = set.iterator();
					keys = new ArrayList();

					while ( it.hasNext()) {
						String key = (String) it.next();
						// A target with no #{target} in the SQL gets idx -1 and sorts first.
						int idx = UIList2.this.sql.indexOf( "#{" + key + "}");
						keys.add( new Cond( key, idx, where, false));
					}
					// Sorting by SQL offset makes values gathered key by key follow the order in
					// which their #{key} slots appear in the statement.
					Collections.sort( keys, new Sorter());

				}

				// Without an explicit "visible", the filter shows only when at least one key
				// exists; e.g. no fields and no conds gives keys size 0 and visible false.
				Object v = o.get( "visible");
				if ( v == null) {
					visible = keys.size() > 0;
				} else {
					// true, false가 설정된 경우만 설정한다.
					visible = o.getBoolean( "visible");
				}

			} catch ( Exception e) {
				Log.cfg.err( "UIList2[" + UIList2.this.identy() + "] Conditions init failed ", e);
			} catch ( Throwable e) {
				Log.cfg.err( "UIList2[" + UIList2.this.identy() + "] Conditions init failed", e);
			}
		}

		/**
		 * Returns null instead of throwing when i is out of range or the element is not a
		 * CondField.
		 */
		public CondField getField( int i) {
			try {
				return (CondField) this.get( i);
			} catch ( Exception e) {
				return null;
			}
		}

		/**
		 * Sorts the search fields by their Sorting order, which for CondField is y * 100 + x.
		 */
		@Override
		public void sort() {
			Collections.sort( this, new Sorter());
		}

		/**
		 * False when there is no def; otherwise DefValue decides.
		 */
		public boolean validDefValue() {
			if ( def != null) {
				return def.valid();
			}
			return false;
		}
	}

	/**
	 * Button settings for the search area, built only from a "ctrl" object.
	 */
	public class CondControl {
		public String label;
		public String handler;
		// 버튼 사용여부 결정값
		public boolean disabled;

		/**
		 * disabled is read as a boolean from the config.
		 */
		public CondControl( JSONObject o) {
			label = o.getString( "label");
			handler = o.getString( "handler");
			disabled = o.getBoolean( "disabled");
		}
	}

	/**
	 * One search field: which column it filters (col), the operator (oper, coded into op) and the
	 * condition key it feeds (target).
	 */
	public class CondField extends UIFilterItem {
		public String col;
		public String oper;
		public String[] oper_args;
		public String[] col_args;
		public String sql;
		public String target;
		public int op;

		public CondField() {
		}

		/**
		 * id is trimmed; a missing id throws inside the try and leaves id unset without stopping
		 * the rest.
		 */
		public CondField( JSONObject o) {
			try {
				// 공백제거
				id = o.getString( "id").trim();
			} catch ( Exception e) {
			}

			// A field config without "oper" or "type" makes _oper or the hidden-type check throw,
			// which aborts the Conditions constructor at that field.
			alias = o.getString( "alias");
			x = o.getInt( "x");
			y = o.getInt( "y");
			field_lw = o.getString( "field_lw");
			field_vw = o.getString( "field_vw");
			col = o.getString( "col");
			oper = o.getString( "oper");

			// oper_args (json array)
			try {
				// oper_args becomes an empty array when absent, so length checks in getResult and
				// addCustom work without a null test.
				JSONArray arr = o.getArray( "oper_args");
				if ( arr == null) {
					oper_args = new String[0];
				} else {
					oper_args = new String[arr.size()];
					arr.toArray( oper_args);
				}
			} catch ( Exception e) {

			}

			// custom 연산에 사용되는 컬럼 조건
			try {
				// col_args runs parallel to oper_args for custom operators: col_args[k] is used
				// when the request has a value under oper_args[k].
				JSONArray arr = o.getArray( "col_args");
				if ( arr == null) {
					col_args = new String[0];
				} else {
					col_args = new String[arr.size()];
					arr.toArray( col_args);
				}
			} catch ( Exception e) {

			}

			// custom SQL형태를 사용하는 경우의 구문
			sql = o.getString( "sql");
			// 대상 매개변수 이름
			target = o.getString( "target");

			type = o.getString( "type");
			subtype = o.getString( "subtype");

			// ui item
			uiitem = o.getString( "uiitem");
			// Default widget: type "hidden" maps to UIITEM_HIDDEN and every other type to UIITEM.
			if ( uiitem == null || uiitem.equals( "")) {
				if ( type.equals( "hidden")) {
					uiitem = UIList2.UIITEM_HIDDEN;
				} else {
					uiitem = UIList2.UIITEM;
				}
			}

			// uiitem_args and restrict are comma-separated strings split into arrays.
			uiitem_args = StringUtil.getArray( o.getString( "uiitem_args"), ',');

			// 추가매개변수
			str_args = o.getString( "str_args");

			// The operator code is computed once here, so changing oper later does not change
			// oper().
			op = _oper();

			readonly = o.getBoolean( "readonly");
			require = o.getBoolean( "require");

			def_val = o.getString( "def_val");
			restrict = StringUtil.getArray( o.getString( "restrict"), ',');
		}

		@Override
		public String getUiitem() {
			// Prefixes the widget path by origin, e.g. type "custom" and uiitem "x" give
			// "custom/x", anything else gives "system/x".
			if ( type != null && type.equals( "custom")) {
				return "custom/" + uiitem;
			}
			return "system/" + uiitem;
		}

		@Override
		public int order() {
			// Layout order is row-major: y=2, x=3 gives 203, so rows sort before columns while x
			// stays below 100.
			return y * 100 + x;
		}

		public int oper() {
			return op;
		}

		/**
		 * Maps the operator text to the numeric case used by getResult's switch; "=" and any
		 * unlisted operator fall to 1, the default plain comparison.
		 */
		public int _oper() {
			if ( oper.equals( "like")) {
				return 2;
			} else if ( oper.equals( "statement")) {
				return 1024;
			} else if ( oper.equals( "in")) {
				return 32;
			} else if ( oper.equals( "between")) {
				return 4;
			} else if ( oper.equals( "!=")) {
				return 64;
			} else if ( oper.equals( ">")) {
				return 8;
			} else if ( oper.equals( "<")) {
				return 16;
			} else if ( oper.equals( "custom")) {
				return 9999;
			}
			return 1;
		}

	}

	/**
	 * Grid 설정 정보
	 */
	public class Grid extends ArrayList {
		/**
		 * Holds the column definitions (Field elements) plus paging, size, merge and header
		 * settings for the result grid.
		 */
		public String type;
		public boolean isPage = false;
		/**
		 * pagesize keeps 10 only while there is no "page" object; isPage stays false then.
		 */
		public int pagesize = 10;
		public boolean visiblePage;
		public int width;
		public int height;
		public int scrollType = 0;
		public String merge_cols = ""; // merge columns
		public String merge_srow = ""; // merge start row
		public List vars;

		public int headerHeight = 27;
		public boolean scroll_x = false; // 좌우 스크롤 사용 여부(기본값 false)

		public String[] hAlias; // headers alias
		public int[] hSpans; // headers columns span
		public boolean hasHeader;

		public String sub_grid;

		/**
		 * A null o throws and is logged, leaving an empty grid with defaults.
		 */
		public Grid( JSONObject o) {
			try {
				type = o.getString( "type");

				JSONObject p = o.getObject( "page");
				// Paging is on only when page.pagesize is above 0; e.g. pagesize 0 disables it.
				if ( p != null) {
					pagesize = p.getInt( "pagesize");
					isPage = pagesize > 0;
					visiblePage = p.getBoolean( "visible");
				}

				width = o.getInt( "width");
				height = o.getInt( "height");
				scrollType = o.getInt( "scroll_type");

				JSONArray arr = o.getArray( "fields");
				for ( int i = 0; arr != null && i < arr.size(); i++) {
					Field f = new Field( (JSONObject) arr.get( i));
					add( f);
				}

				// vars is kept as the raw JSON array, not converted to Var objects.
				arr = o.getArray( "vars");
				vars = arr;
				JSONObject mo = o.getObject( "merge");
				if ( mo != null) {
					merge_cols = mo.getString( "cols");
					merge_srow = mo.getString( "srow");
				}

				// 상세그리드가 있을 경우 설정
				sub_grid = o.getString( "sub_grid");

				// headers
				JSONObject ho = o.getObject( "headers");
				// Multi-row header: hAlias lists the header texts and hSpans how many columns each
				// covers.
				if ( ho != null) {
					JSONArray ha_arr = ho.getArray( "alias");
					String spans = ho.getString( "spans");
					int len = 0;
					if ( ha_arr != null) {
						len = ha_arr.size();
					}
					// 헤더 alias 설정
					hAlias = new String[len];
					if ( ha_arr != null)
						ha_arr.toArray( hAlias);
					// 헤더 spans 설정(기본값 1)
					hSpans = new int[len];
					// Spans default to 1, then the comma list overrides from the left; e.g. 3
					// aliases with spans "2,1" give [2,1,1]. Extra span entries are ignored, and a
					// non-numeric entry throws into the catch.
					String[] arr_span = StringUtil.getArray( spans, ',');
					for ( int i = 0; i < len; i++)
						hSpans[i] = 1;
					for ( int i = 0; arr_span != null && i < len && i < arr_span.length; i++) {
						hSpans[i] = Integer.parseInt( arr_span[i]);
					}
					if ( hAlias.length > 0)
						hasHeader = true;
				}
				// headerHeight keeps 27 unless a "header" object gives a height.
				JSONObject hh = o.getObject( "header");
				if ( hh != null) {
					headerHeight = hh.getInt( "height");
				}
				scroll_x = o.getBoolean( "scroll_x");
			} catch ( Exception e) {
				Log.cfg.err( "UIList2[" + identy() + "] Grid init failed ", e);
			} catch ( Throwable e) {
				Log.cfg.err( "UIList2[" + identy() + "] Grid init failed", e);
			}

		}

		/**
		 * Returns null here when the cast fails or i is out of range.
		 */
		public CondField getField( int i) {
			try {
				return (CondField) this.get( i);
			} catch ( Exception e) {
				return null;
			}
		}

		/**
		 * Sorts columns by each Field's configured order value.
		 */
		public void sort() {
			Collections.sort( this, new Sorter());
		}

	}

	/**
	 * Parsed from a JSON object with name, col and cls.
	 */
	public class Var {
		public String name, col, cls;

		public Var( JSONObject o) {
			name = o.getString( "name");
			col = o.getString( "col");
			cls = o.getString( "cls");
		}
	}

	/**
	 * One grid column: id names the record column shown, order drives sort(), and the handlers
	 * take comma-separated argument lists.
	 */
	public class Field implements Sorting {
		public String id, alias;
		public int w;
		public String align;
		public boolean ellipse;
		public boolean sum;
		public boolean lang;
		public String cls, etc;
		public int order;
		public String handler;
		public String[] h_args;
		public String header_handler;
		public String[] header_h_args;

		public String format;
		public String[] format_args;

		public boolean pinned; // Grid에 사용되는 pinned설정값
		public String tooltip; // 컬럼헤더의 추가설명값 설정

		// 셀 단위 에디팅 기능
		public boolean editable = false;
		// 모든 셀 단위 에디팅 기능
		public boolean all_editable = false;
		public String cellbeginedit;

		public Field() {

		}

		/**
		 * Failures are logged and leave the remaining fields at defaults, so one bad column does
		 * not stop the grid.
		 */
		public Field( JSONObject o) {
			try {
				id = o.getString( "id");
				alias = o.getString( "alias");
				w = o.getInt( "w");
				cls = o.getString( "cls");
				etc = o.getString( "etc");
				align = o.getString( "align"); // 정렬 설정 (left, center, right)
				ellipse = o.getBoolean( "ellipse");
				lang = o.getBoolean( "lang");
				order = o.getInt( "order");
				handler = o.getString( "handler");
				header_handler = o.getString( "header_handler");
				sum = o.getBoolean( "sum");
				pinned = o.getBoolean( "pinned");
				tooltip = o.getString( "tooltip");
				// 셀 단위 에디팅 기능
				editable = o.getBoolean( "editable");
				// 모든 셀 단위 에디팅 기능
				all_editable = o.getBoolean( "all_editable");
				cellbeginedit = o.getString( "cellbeginedit");

				// Handler arguments are parsed only when a handler is set, so h_args stays null
				// for plain columns.
				if ( hasHandler()) {
					String s = o.getString( "args");
					h_args = StringUtil.getArray( s, ',');
				}

				if ( hasHeaderHandler()) {
					String s = o.getString( "header_args");
					header_h_args = StringUtil.getArray( s, ',');
				}

				format = o.getString( "format");
				format_args = o.getArrayString( "format_args");
			} catch ( Exception e) {
				Log.cfg.err( "UIList2[" + identy() + "] Field init failed ", e);
			} catch ( Throwable e) {
				Log.cfg.err( "UIList2[" + identy() + "] Field init failed", e);
			}

		}

		/**
		 * Sort key used by Grid.sort.
		 */
		public int order() {
			return order;
		}

		public boolean hasHandler() {
			if ( handler == null || handler.equals( ""))
				return false;
			return true;
		}

		public boolean hasHeaderHandler() {
			if ( header_handler == null || header_handler.equals( ""))
				return false;
			return true;
		}

		/**
		 * Reads this column's value from the current record by its id.
		 */
		public String val( RecordSet rs) {
			return rs.get( id);
		}

	}

	/**
	 * True when at least one control button was configured.
	 */
	public boolean hasControl() {
		if ( controls == null || controls.size() <= 0)
			return false;
		return true;
	}

	/**
	 * A list-level button built from one "controls" entry; h_args is filled only when a handler is
	 * set.
	 */
	public class Control {
		public String alias, handler;
		public String[] h_args;

		public Control( JSONObject o) {
			alias = o.getString( "alias");
			handler = o.getString( "handler");
			if ( hasHandler()) {
				String s = o.getString( "args");
				h_args = StringUtil.getArray( s, ',');
			}
		}

		public boolean hasHandler() {
			if ( handler == null || handler.equals( ""))
				return false;
			return true;
		}
	}

	/**
	 * Identifier used in log messages, in the form id/name.
	 */
	public String identy() {
		return id + "/" + name;
	}

	/**
	 * Normal list query, paged if the grid allows it.
	 */
	public Result getResult( Data data) {
		return getResult( data, false);
	}

	/**
	 * Fills #{orderby} when the SQL contains it. A request orderby is used only if it is a comma
	 * list of word/dot names each with optional asc/desc. Otherwise it falls back to sql_orderby,
	 * then the first grid field id, then "1".
	 */
	private String getSql( String sql, Data data) {
		String s = new String( sql);

		// 매개변수 orderby부분을 명확하게 처리한다.
		if ( orderby_used) {
			// Example: "a.name desc, id" matches and is inserted as is; "name;x" fails the pattern
			// and triggers the fallback.
			if ( !data.valid( "orderby")
					|| !data.get( "orderby").matches(
							"(?U)\\s*[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*\\s*")) {
				if ( StringUtil.valid( sql_orderby)) {
					s = StringUtil.replace( s, "#{orderby}", sql_orderby);
				} else {
					// 그리드 첫번째 컬럼순으로 정렬
					if ( grid.size() > 0) {
						// Falls back to the first column in grid order, which is list order since
						// grid.sort is not called here.
						Field f = (Field) grid.get( 0);
						s = StringUtil.replace( s, "#{orderby}", f.id);
					} else {
						s = StringUtil.replace( s, "#{orderby}", "1");
					}
				}
			} else {
				// Only text matching the pattern above reaches the SQL at this point.
				s = StringUtil.replace( s, "#{orderby}", data.get( "orderby"));
			}
		}

		return s;
	}

	/**
	 * Optional connection set by the caller; only getResult with excel true uses it, through
	 * queryWrapper.
	 */
	Connection con = null;

	public void setConnection( Connection con) {
		this.con = con;
	}

	/**
	 * Close failures are ignored, and con is cleared so a second call does nothing.
	 */
	public void closeConnection() {
		if ( con != null) {
			try {
				con.close();
			} catch ( SQLException e) {
			}
			con = null;
		}
	}

	/**
	 * Also closes any connection left set when the object is finalized.
	 */
	protected void finalize() throws Throwable {
		// 설정된 커넥션 종료
		closeConnection();
	}

	// 값이 있는 oper_args에 해당하는 col_args를 #{vars}에 대입
	private void addCustom( Condition cond, CondField f, Data data) {
		// Builds " and col_args[k]" for each oper_args[k] with a request value and collects those
		// values in order. Example: oper_args [a,b], col_args [X,Y], only b given: #{vars} becomes
		// " and Y" with one value. With no values nothing is added; col_args must be at least as
		// long as oper_args.
		String sql = new String( f.sql);
		StringBuffer buf = new StringBuffer();
		int o_idx = 0;
		List vars = new ArrayList();
		for ( int k = 0; k < f.oper_args.length; k++) {
			if ( data.valid( f.oper_args[k])) {
				buf.append( " and ").append( f.col_args[k]);
				vars.add( data.get( f.oper_args[k]));
				o_idx++;
			}
		}
		if ( o_idx > 0) {
			String[] arr1 = new String[vars.size()];
			vars.toArray( arr1);
			sql = StringUtil.replace( sql, "#{vars}", buf.toString());
			cond.addStatements( f.col, sql, arr1);
		}
	}

	/**
	 * For each key in conds.keys order, adds its fields' conditions to a single Condition, appends
	 * that Condition's values and matching SqlCond values to args, and replaces #{key} with the
	 * SQL text. It then fills unmatched SqlCond slots, binds sql_vars and runs the query. Any
	 * exception returns a Result holding ConfigError CFG-20003.
	 */
	public Result getResult( Data data, boolean excel) {
		try {
			// Each entry may match a condition key by id; applConds records which ones were
			// handled in the key loop.
			SqlCond[] sconds = getSqlConds();
			boolean applConds[] = new boolean[( sconds != null) ? sconds.length : 0];

			// conds.where is passed to the Condition; a list without config has null conds and
			// ends in the catch.
			Condition cond = new Condition( conds.where);
			String str = getSql( sql, data);
			List l = conds.keys;
			List args = new ArrayList();

			// 루프를 시작한다.
			boolean existConds = false;
			// Arguments are appended in key order, which must match the order of the bind markers
			// produced in the final SQL.
			for ( int j = 0; j < l.size(); j++) {
				Cond c = (Cond) l.get( j);
				String key = c.key;

				for ( int i = 0; i < conds.size(); i++) {
					CondField f = conds.getField( i);
					// A field contributes only when its target is this key and it has both col and
					// oper.
					if ( key.equals( f.target) && StringUtil.valid( f.col)
							&& StringUtil.valid( f.oper)) {
						String v = data.get( f.id);

						// 조건 연산방식에 따른 실행이 이루어짐.
						switch ( f.oper()) {
						// like: with no args or arg "3" the value gets % on both sides, "1" a
						// trailing %, "2" a leading %, any other arg leaves it unchanged. Example:
						// "kim" with "1" gives "kim%". An empty value adds nothing.
						case 2: // like
							// 조건 args가 없거나 첫번째값이 3이면 양쪽 %, 1이면 뒤 %, 2이면 앞 %
							if ( !v.equals( "")) {

								if ( f.oper_args.length == 0 || f.oper_args[0].equals( "3")) {
									v = "%" + v + "%";

								} else if ( f.oper_args[0].equals( "1")) {
									v = v + "%";

								} else if ( f.oper_args[0].equals( "2")) {
									v = "%" + v;
								}
								cond.addLike( f.col, v);
							}
							break;

						case 4: // between
							// between reads start and end values from the request names in
							// oper_args[0] and oper_args[1], so it needs at least two args; a
							// third and fourth are passed on when present.
							String sv = data.get( f.oper_args[0]);
							String ev = data.get( f.oper_args[1]);

							if ( f.oper_args.length > 2) {
								if ( f.oper_args.length == 3)
									cond.addBetween( f.col, sv, ev, f.oper_args[2], "");

								if ( f.oper_args.length == 4)
									cond.addBetween( f.col, sv, ev, f.oper_args[2], f.oper_args[3]);

							} else {
								cond.addBetween( f.col, sv, ev);
							}

							break;
						case 32: // in
							// in takes every request value under the field id as an array.
							String[] arr = data.getArray( f.id);
							cond.addIn( f.col, arr);
							break;

						case 1024: // statement
							// statement passes oper_args[0], with a leading space, as the SQL text
							// to combine with the value; it needs at least one arg.
							cond.addStatement( f.col, " " + f.oper_args[0], v);
							break;
						case 9999: // custom
							addCustom( cond, f, data);
							break;

						// Plain comparison; f.require is passed through to the Condition.
						default:
							cond.add( f.col, v, f.require);
						}
					}
				}

				// bConds is true only when the Condition already returned at least one value at
				// this point.
				boolean bConds = false;
				String csql = cond.getSQLString();
				String vals[] = cond.getValues();
				for ( int k = 0; vals != null && k < vals.length; k++) {
					args.add( vals[k]);
					bConds = true;
				}

				// Sql 조건 주석 처리
				for ( int k = 0; sconds != null && k < sconds.length; k++) {
					// At most one SqlCond is applied per key, the first whose id equals it.
					if ( key.equals( sconds[k].id)) {
						// 적용된 조건으로 표시
						SqlCond scond = sconds[k];
						applConds[k] = true;

						if ( scond == null)
							break;

						// 앞선 조건값이 있는 경우
						if ( bConds) {
							// When values already exist, the SqlCond's where flag is set before
							// parsing.
							scond.where = true;
						}

						// The SqlCond is parsed against the request; only a result adds its SQL
						// and values after the Condition's.
						scond.parse( data);

						if ( scond.hasResult()) {
							String s = scond.getSqlString();
							csql = csql + " " + s;

							List svals = scond.getValues();
							args.addAll( svals);
						}
						break;
					}
				}

				// Config의 Key를 검색가능한 조건키로 사용
				str = StringUtil.replace( str, "#{" + key + "}", csql);
			}

			// 문장으로만 이루어진 동적조건 처리
			for ( int k = 0; sconds != null && k < sconds.length; k++) {
				// SqlCond entries that matched no key are filled here. Their #{id} becomes their
				// SQL or an empty string, and their values follow all key values in args.
				if ( !applConds[k]) {
					SqlCond scond = sconds[k];

					if ( scond == null)
						continue;

					scond.parse( data);

					String csql = "";
					if ( scond.hasResult()) {
						// 조건을 콤파일 한다.
						csql = scond.getSqlString();
						List svals = scond.getValues();
						args.addAll( svals);
					}
					// 쿼리문장에 추가한다.
					str = StringUtil.replace( str, "#{" + scond.id + "}", csql);
				}
			}

			DbMgr db = new DbMgr( db_name);
			// An empty statement returns a Result with CFG-20002 instead of querying.
			if ( str == null || str.equals( "")) {
				Result r = new Result();
				r.setException( new ConfigError( "CFG-20002", "UIList2[" + id + "] sql invalid."));
				Log.cfg.err( r.getException());
				return r;
			}

			// UIStat.bindVars gets the statement, sql_vars, the request and the arg list; its
			// returned text is what runs, while vals is taken from args afterwards.
			str = UIStat.bindVars( str, sql_vars, data, args);
			String vals[] = new String[args.size()];
			args.toArray( vals);
			StringBuffer buf = new StringBuffer();
			buf
					.append( "\n------------------------------------------------------------------------------------------");
			buf.append( "\nUIList[" + id + "]  execute.");
			buf
					.append( "\n------------------------------------------------------------------------------------------");
			buf.append( "\nArgs(").append( vals.length).append( "):");
			for ( int i = 0; i < vals.length; i++) {
				buf.append( " [").append( vals[i]).append( "]");
			}
			buf
					.append( "\n------------------------------------------------------------------------------------------");
			Log.sql.info( buf.toString());

			Result result = null;

			// Paging applies outside excel mode; the request's curpage and pagesize override the
			// defaults of 1 and grid.pagesize.
			if ( grid.isPage && !excel) {
				int curpage = 1;
				// 요청값이 있으면 요청값의 curpage, pagesize를 사용한다.
				int pagesize = grid.pagesize;
				if ( data.valid( "curpage"))
					curpage = data.getInt( "curpage");
				if ( data.valid( "pagesize"))
					pagesize = data.getInt( "pagesize");

				result = db.query( str, vals, curpage, pagesize);

			} else if ( excel && con != null) {
				// Excel mode with a preset connection runs through queryWrapper on that
				// connection; excel without one falls to the plain unpaged query.
				result = db.queryWrapper( con, str, vals);

			} else {
				result = db.query( str, vals);
			}

			// 데이터 변환
			if ( rschg != null && !result.isError) {
				// The configured changer replaces the record set only when the query did not
				// report an error.
				RecordSet rs = result.getRecordSet();
				rs = rschg.change( rs);
				result.setRecordSet( rs);
			}

			return result;
		} catch ( Exception e) {
			Result r = new Result();
			r.setException( new ConfigError( "CFG-20003", "UIList2[" + id + "] getResult : ", e));
			e.printStackTrace();
			return r;
		}
	}

	/** SQL 조건 파서용 설정값 Object */
	public Object sqlArgsObj;

	/**
	 * Returns null when no SQL-args config exists or parsing throws, which both getResult methods
	 * treat as no dynamic conditions.
	 */
	public SqlCond[] getSqlConds() {
		try {
			if ( sqlArgsObj == null) {
				return null;
			}

			// Parsed on each call, so each query parses the config again.
			SqlCond conds[] = SqlCond.parseConds( sqlArgsObj);
			return conds;

		} catch ( Exception e) {
			return null;
		}

	}

	/**
	 * 쿼리문을 직접입력받아 처리하는 쿼리로 사용.
	 */
	public Result getResult( String new_sql, Data data, String[] etcVals, boolean excel) {
		// Same condition building as getResult(Data, boolean) but on the given SQL text. etcVals
		// are appended after all condition values, before sql_vars binding, and must be non-null.
		// Excel only disables paging here; the preset connection is not used.
		try {
			SqlCond[] sconds = getSqlConds();
			boolean applConds[] = new boolean[( sconds != null) ? sconds.length : 0];

			Condition cond = new Condition( conds.where);
			String str = getSql( new_sql, data);
			List l = conds.keys;
			List args = new ArrayList();

			// 루프를 시작한다.
			for ( int j = 0; j < l.size(); j++) {
				Cond c = (Cond) l.get( j);
				String key = c.key;
				for ( int i = 0; i < conds.size(); i++) {
					CondField f = conds.getField( i);
					if ( key.equals( f.target) && StringUtil.valid( f.col)
							&& StringUtil.valid( f.oper)) {
						String v = data.get( f.id);

						// 조건 연산방식에 따른 실행이 이루어짐.
						switch ( f.oper()) {
						case 2: // like
							if ( !v.equals( "")) {
								if ( f.oper_args.length == 0 || f.oper_args[0].equals( "3")) {
									v = "%" + v + "%";

								} else if ( f.oper_args[0].equals( "1")) {
									v = v + "%";

								} else if ( f.oper_args[0].equals( "2")) {
									v = "%" + v;
								}
								cond.addLike( f.col, v);
							}

							break;

						case 4: // between
							String sv = data.get( f.oper_args[0]);
							String ev = data.get( f.oper_args[1]);

							if ( f.oper_args.length > 2) {
								if ( f.oper_args.length == 3)
									cond.addBetween( f.col, sv, ev, f.oper_args[2], "");

								if ( f.oper_args.length == 4)
									cond.addBetween( f.col, sv, ev, f.oper_args[2], f.oper_args[3]);

							} else {
								cond.addBetween( f.col, sv, ev);
							}

							break;
						case 32: // in
							String[] arr = data.getArray( f.id);
							cond.addIn( f.col, arr);
							break;
						case 1024: // statement
							cond.addStatement( f.col, " " + f.oper_args[0], v);
							break;
						case 9999: // custom
							addCustom( cond, f, data);
							break;

						default:
							cond.add( f.col, v, f.require);
						}
					}
				}

				String csql = cond.getSQLString();
				String vals[] = cond.getValues();
				for ( int k = 0; vals != null && k < vals.length; k++) {
					args.add( vals[k]);
				}

				// Sql 조건 주석 처리
				for ( int k = 0; sconds != null && k < sconds.length; k++) {
					if ( key.equals( sconds[k].id)) {
						// 적용된 조건으로 표시
						SqlCond scond = sconds[k];
						applConds[k] = true;

						if ( scond == null)
							break;

						scond.parse( data);

						if ( scond.hasResult()) {
							String s = scond.getSqlString();
							csql = csql + " " + s;

							List svals = scond.getValues();
							args.addAll( svals);
						}
						break;
					}
				}

				// Config의 Key를 검색가능한 조건키로 사용
				str = StringUtil.replace( str, "#{" + key + "}", csql);
			}

			// 문장으로만 이루어진 동적조건 처리
			for ( int k = 0; sconds != null && k < sconds.length; k++) {
				if ( !applConds[k]) {
					SqlCond scond = sconds[k];

					if ( scond == null)
						continue;

					scond.parse( data);

					String csql = "";
					if ( scond.hasResult()) {
						// 조건을 콤파일 한다.
						csql = scond.getSqlString();
						List svals = scond.getValues();
						args.addAll( svals);
					}
					// 쿼리문장에 추가한다.
					str = StringUtil.replace( str, "#{" + scond.id + "}", csql);
				}
			}

			// These extra values go last in args, so their bind markers must come after all
			// condition markers in new_sql.
			for ( int i = 0; i < etcVals.length; i++)
				args.add( etcVals[i]);

			DbMgr db = new DbMgr( db_name);
			if ( str == null || str.equals( "")) {
				Result r = new Result();
				r.setException( new ConfigError( "CFG-20002", "UIList2[" + id + "] sql invalid."));
				Log.cfg.err( r.getException());
				return r;
			}

			str = UIStat.bindVars( str, sql_vars, data, args);
			String vals[] = new String[args.size()];
			args.toArray( vals);
			StringBuffer buf = new StringBuffer();
			buf
					.append( "\n------------------------------------------------------------------------------------------");
			buf.append( "\nUIList[" + id + "]  execute.");
			buf
					.append( "\n------------------------------------------------------------------------------------------");
			buf.append( "\nArgs(").append( vals.length).append( "):");
			for ( int i = 0; i < vals.length; i++) {
				buf.append( " [").append( vals[i]).append( "]");
			}
			buf
					.append( "\n------------------------------------------------------------------------------------------");
			Log.sql.info( buf.toString());

			Result result = null;

			// Paged unless excel, with request curpage and pagesize overriding the defaults.
			if ( grid.isPage && !excel) {
				int curpage = 1;
				// 요청값이 있으면 요청값의 curpage, pagesize를 사용한다.
				int pagesize = grid.pagesize;
				if ( data.valid( "curpage"))
					curpage = data.getInt( "curpage");
				if ( data.valid( "pagesize"))
					pagesize = data.getInt( "pagesize");

				result = db.query( str, vals, curpage, pagesize);

			} else {
				result = db.query( str, vals);
			}

			// 데이터 변환
			if ( rschg != null && !result.isError) {
				RecordSet rs = result.getRecordSet();
				rs = rschg.change( rs);
				result.setRecordSet( rs);
			}

			return result;
		} catch ( Exception e) {
			Result r = new Result();
			r.setException( new ConfigError( "CFG-20003", "UIList2[" + id + "] getResult : ", e));
			e.printStackTrace();
			return r;
		}
	}

	/** RecordSetChanger 객체 ({클래스명:객체}) */
	static HashMap rschgs;
	static {
		// One shared changer instance per class name; init looks up the config's "rschanger" value
		// here.
		rschgs = new HashMap();
		// 객체생성
		RecordSetChanger p = new PointRecordSet();
		// Keyed by the full class name, so the config must name the class exactly.
		rschgs.put( p.getClass().getName(), p);
	}

}
