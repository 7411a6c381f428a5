/*
 * Builds an explorer definition from one database row and runs its query. The constructor reads
 * the plain columns, then parses the JSON in lst_config into inner objects for the layout, filter
 * set, conditions, grid and controls. Those objects are inner classes, so Conditions can read the
 * outer sql to order its keys. getResult fills each parsed SqlCond into the #{id} placeholders of
 * the SQL, then fills caller vars, and queries through DbMgr, paged when the grid config asks for
 * it. Most parse failures are logged and leave fields at their defaults instead of being thrown.
 */
package com.welsarel.efc;

import com.welsarel.ui.ListField;
import com.welsarel.ui.ListFields;
import com.welsarel.ui.UIFilterItem;
import com.welsarel.ui.UIFilters;
import com.welsarel.util.RecordSetChanger;
import com.welsarel.util.filter.DefValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.lang.LObject;
import org.lorberen.lang.Sorter;
import org.lorberen.lang.Sorting;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;
import org.lorberen.util.StringUtil;

/*
 * Explorer definition loaded from a record set: query SQL, filter conditions,
 * grid layout and controls, configured through the JSON in lst_config.
 */
public class UIExpl extends LObject
{
    /**
     * Key under which UIExpls registers this explorer.
     */
    public String              id;
    public String              name;
    public String              label;
    public String              descr;
    public int                 order;
    public boolean             isUsed;
    public String              type;
    public String              sql;
    public String              sql_id;
    public String              sql_args;
    /**
     * Parsed from the lst_sql_args column; stays null if parsing fails, and getResult skips the
     * condition loop in that case.
     */
    public SqlCond[]           conds;
    public String              ent_id;
    public Entity              ent;
    public String              uri;
    public String              uri_params;
    /**
     * The whole parsed lst_config object, kept after the typed fields are pulled out of it.
     */
    public HashMap             config;
    /**
     * Set only when parse throws an Exception; other Throwables are logged without setting it.
     */
    public boolean             isError;
    public Layout              layout;
    public Conditions          cond;
    /**
     * Non-null only when the config has a "conditions" key; hasFilterSet reports exactly this.
     */
    public FilterSet           fset;
    /**
     * Stays null when there is no config or GridSet construction throws; getResult then returns an
     * empty Result without querying.
     */
    public GridSet             gset;
    public String              script;
    /**
     * Holds either the single lst_script value or, when that is empty, the config "scripts"
     * entries, never both.
     */
    public List                scripts = new ArrayList();
    public String              db_name;
    public List                controls = new ArrayList();
    /**
     * Defaults to true and is overridden only when the config contains an "excel" key.
     */
    public boolean             excel = true;
    public boolean             orderby_used;
    public String              sql_orderby;
    
    /**
     * Default uiitem given to a CondField that has no uiitem and whose type is not "hidden";
     * UIITEM_HIDDEN is used for hidden ones.
     */
    public static String       UIITEM = "String.Text";
    public static String       UIITEM_HIDDEN = "Hidden";
    
    /**
     * Raw "sql_args" value from the config JSON, separate from the sql_args column; parse fills it
     * only while it is still null.
     */
    public Object sqlArgsObj;
    
    // Applied to the record set after each successful query.
    public RecordSetChanger rschg;
    
    public UIExpl(RecordSet rs)
    {
        try
        {
            id = rs.get("lst_id");
            name = rs.get("lst_name");
            label = rs.get("lst_label");
            descr = rs.get("lst_descr");
            order = rs.getInt("lst_order");
            isUsed = rs.getBoolean("lst_used");       
            initLabel("lst", rs);
            type = rs.get("lst_type");

            sql = rs.get("lst_sql");
            sql_args = rs.get("lst_sql_args");
            // The inner try lets a bad lst_sql_args value only log and leave conds null while the
            // rest of the row is still read.
            try
            {
                conds = SqlCond.parseConds(sql_args);
            }
            catch(Exception e)
            {
                Log.cfg.err("Explorer:" + id + " init  failed.", e);
            }
            sql_id = rs.get("lst_sql_id");
            ent_id = rs.get("lst_ent_id");

            uri = rs.get("lst_uri");
            uri_params = rs.get("lst_uri_params");
            db_name = rs.get("lst_db_name");

            // An empty or missing database name falls back to the global default database.
            if (db_name==null || db_name.equals(""))
            {
                db_name = GlobalConfig.getInstance().getDbName();
            }
            
            // Read before parse runs, because parse consults script to decide whether to load the
            // config "scripts" array.
            script = rs.get("lst_script");
            if (StringUtil.valid(script))
                scripts.add(script);
            
            //config
            String strConfig = rs.get("lst_config");

            // With an empty config the method returns here, leaving layout, cond, fset and gset
            // null, so getResult will return an empty Result.
            if (strConfig.equals(""))
                return;

            parse(strConfig);
        }
        catch (Exception e)
        {
            Log.cfg.err("Explorer:" + id + " init failed.", e);
        }
    }

    protected void parse(String s)
    {
        try
        {
            // A config that is not a JSON object fails the cast and lands in the catch that sets
            // isError.
            JSONObject obj = (JSONObject) JSONValue.parse(s);
            this.config = obj;
            // Built even when "layout" is absent; Layout then keeps its default field values.
            this.layout = new Layout(obj.getObject("layout"));
            try
            {
            	Object o = obj.getObject("conditions");
            	if (o != null)
                {
            		// The same "conditions" object is read again below by Conditions, so both
            		// views are built from one source.
            		fset = new FilterSet(obj.getObject("conditions"));
                }
            }
            catch(Exception e)
            {
                Log.cfg.err("UIExplorer["+identy()+"] filter set init failed", e);
            }
            
            try
            {
            	// A failure here is only printed and leaves gset null, which disables querying in
            	// getResult.
            	this.gset = new GridSet(obj.getObject("grid"));
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            
            // Built unconditionally; when the config has no explicit "conds" array it searches the
            // outer sql for #{target} placeholders, so sql must be set first.
            this.cond = new Conditions(obj.getObject("conditions"));
            this.sql_orderby = obj.getString("sql_orderby");
            
            //parse sql_vars
        	try
        	{
	        	// Falls back to an empty list so later readers of sql_vars see a list rather than
	        	// null whenever a config was parsed.
	        	this.sql_vars = obj.getArray("sql_vars");
	        	if (sql_vars == null)
	        		sql_vars = new ArrayList();
        	}
        	catch(Exception e)
        	{
        		
        	}
            
            //parse sql_args
        	if (sqlArgsObj == null)
        	{
	        	try
	        	{
	        		sqlArgsObj = obj.get("sql_args"); // to contain the args for sql from config file only.
	        	}
	        	catch (Exception e)
	        	{
	
	        	}
        	}
        	
            JSONArray arr = (JSONArray) obj.get("controls");
            Object eo = obj.get("excel");
            
            if (eo != null)
            {
                excel = obj.getBoolean("excel");
            }
            
            // The null check in the loop condition makes a missing "controls" array yield no
            // controls.
            for (int i=0;arr !=null && i < arr.size(); i++)
            {
                Control ctrl = new Control((JSONObject)arr.get(i));
                controls.add(ctrl);
            }
            
            // The lst_script column takes precedence; config scripts are loaded only when it is
            // empty.
            if (!StringUtil.valid(script))
            {
                arr = (JSONArray) obj.get("scripts");
                for (int i=0;arr !=null && i < arr.size(); i++)
                {
                    scripts.add((String)arr.get(i));
                }
            }
        }
        catch (Exception e)
        {
            Log.cfg.err("UIExplorer["+identy()+"] init failed", e);
            isError = true;
        }
        catch (Throwable e)
        {
            Log.cfg.err("UIExplorer["+identy()+"] init failed", e);
        }
    }
    
    public boolean hasFilterSet()
    {
    	if (fset != null)
    		return true;
    	return false;
    }

    public class Layout
    {
        public String width;
        public String type;
        public int    field_lw;
        public int    field_cols;

        public Layout(JSONObject o)
        {
            if (o==null)
                return;
            type = o.getString("type");
            width = o.getString("width");
            field_lw = o.getInt("field_lw");
            field_cols = o.getInt("field_cols");
        }

        /**
         * Only the exact type "H" counts as horizontal; null or any other value is vertical.
         */
        public boolean isHor()
        {
            if (type!=null && type.equals("H"))
                return true;
            return false;
        }
    }

    /**
     * Shared label, type and width for the filter and grid sections; subclasses call super and
     * then their own parse, so their field initializers have already run when parse starts.
     */
    public abstract class Set
    {
        public String label;
        public String type;
        public String width;

        public Set(JSONObject o)
        {
            if (o == null)
                return;

            this.label = o.getString("label");
            this.type = o.getString("type");
            this.width = o.getString("width");
        }

        protected abstract void parse(JSONObject o);

        public String getType()
        {
            return type;
        }

    }

    /**
     * FilterSet
     * 字段设置区域
     *
     */
    public class FilterSet extends Set
    {
        public boolean   visible = true;
        public List      items;
        public DefValue  def;

        public FilterSet(JSONObject o)
        {
            super(o);
            this.parse(o);
        }

        protected void parse(JSONObject o)
        {
            // items is always non-null after parse, even for a null JSON object, so size() and
            // get() work on an absent section.
            items = new ArrayList();

            if (o == null)
                return;

            // def is created whenever a section object exists, so validDefValue depends on
            // DefValue.valid rather than on a null check in practice.
            def = new DefValue(o.getObject("def_val"));
            visible = o.getBoolean("visible");
            List arr = o.getArray("fields");

            for (int i=0; arr!=null&&i < arr.size(); i++)
            {
                Object obj = arr.get(i);

                items.add(new FilterItem((JSONObject)obj));
            }

            // Items implement Sorting through order(), and the list is sorted with Sorter once
            // here, so later index access follows that order.
            Collections.sort(items, new Sorter());
        }

        public int size()
        {
            return items.size();
        }

        /**
         * Returns null instead of throwing for an index outside the list.
         */
        public FilterItem get(int idx)
        {
            try {
                return (FilterItem)items.get(idx);
            }
            catch (Exception e) {
                return null;
            }
        }

        public boolean contains(String id)
        {
            // Item ids are stored trimmed and lowercased, so this lookup ignores case and
            // surrounding spaces.
            id = id.trim().toLowerCase();

            for (int i=0; i<size(); i++)
            {
                FilterItem item = (FilterItem)items.get(i);
                if (item.id.equals(id))
                    return true;
            }

            return false;
        }

        public boolean validDefValue()
        {
            if (def != null)
                return def.valid();
            return false;
        }
    }

    /**
     * @desc Filter Item
     *
     *
     */
    public class FilterItem implements Sorting
    {
        public String  id;
        public String  alias;
        public String  field_lw;
        public String  field_vw;
        public String  height;
        public String  uiitem;
        public String  args;
        public String  handler;
        public int x;
        public int y;
        public boolean readonly;
        public boolean require;
        public String         type;

        public FilterItem(JSONObject o)
        {
            if (o==null)
                return;

            // Normalising the id here is what lets FilterSet.contains match case-insensitively.
            this.id       = o.getString("id").trim().toLowerCase();
            this.alias    = o.getString("alias");
            this.field_lw = o.getString("field_lw");
            this.field_vw = o.getString("field_vw");
            this.height   = o.getString("height");
            this.uiitem   = o.getString("uiitem");
            this.args     = o.getString("args");
            this.handler  = o.getString("handler");
            this.x        = o.getInt("x");
            this.y        = o.getInt("y");
            // A missing or zero row becomes row 1, so order() never puts an item in row 0; for
            // example x=3, y=0 gives order 103.
            if (this.y == 0)
                this.y = 1;
            this.type     = o.getString("type");
        }

        public String getUiitem()
        {
            // Falls back to the same "String.Text" value as UIExpl.UIITEM.
            if (uiitem==null || uiitem.equals(""))
                return "String.Text";
            return uiitem;
        }

        public int order()
        {
            // Row-major sort key: x=2, y=1 gives 102 and sorts before x=0, y=2 which gives 200.
            return y*100+x;
        }
    }

    /**
     * One condition key with its position idx; order() returns idx so sorted keys follow that
     * position.
     */
    private class Cond implements Sorting
    {
        public String key;
        public int idx ;
        public boolean where;
        public boolean nolink;

        public Cond(String key, int idx, boolean where, boolean nolink)
        {
            this.key = key;
            this.idx = idx;
            this.where = where;
            this.nolink = nolink;
        }

        public int order()
        {
            return this.idx;
        }
    }

    /**
     * Holds the condition fields as list entries plus the ordered keys they target, read in one of
     * two modes depending on whether an explicit "conds" array is present.
     */
    public class Conditions extends UIFilters
    {
        public String  type;
        public boolean where;
        public boolean visible = true;
        public List    keys;
        public CondControl ctrl;
        public DefValue    def;
        
        public boolean usedetail = false;

        public boolean hasControl()
        {
            if (ctrl!=null)
                return true;
            return false;
        }

        public Conditions(JSONObject o)
        {
            // With no JSON the keys stay null and visible keeps its true default.
            if (o==null)
                return;

            try {
                type = o.getString("type");
                where = o.getBoolean("where");
                usedetail = o.getBoolean("usedetail");
                def = new DefValue(o.getObject("def_val"));
                JSONObject co = o.getObject("ctrl");
                if (co!=null)
                    ctrl = new CondControl(co);
                JSONArray arr = o.getArray("conds");
                // Explicit mode: keys follow the "conds" array order, using each entry's own where
                // and nolink flags.
                if (arr!=null && arr.size()>0)
                {
                    keys = new ArrayList();
                    for (int i =0; i<arr.size(); i++)
                    {
                        JSONObject c = (JSONObject)arr.get(i);
                        Cond cond = new Cond(c.getString("id"),i,c.getBoolean("where"),c.getBoolean("nolink"));
                        keys.add(cond);
                    }
                    
                    arr = o.getArray("fields");

                    for (int i=0; arr!=null && i<arr.size(); i++)
                    {
                        CondField f = new CondField((JSONObject)arr.get(i));
                        add(f);
                    }
                }
                else
                {
                    // The map collapses duplicate targets, so several fields sharing one target
                    // give a single key.
                    HashMap targets = new HashMap();
                    arr = o.getArray("fields");

                    for (int i=0; arr!=null && i<arr.size(); i++)
                    {
                        CondField f = new CondField((JSONObject)arr.get(i));
                        add(f);
                        targets.put(f.target, f.target);
                    }

                    java.util.Set set = targets.keySet();
                    Iterator it = set.iterator();
                    keys = new ArrayList();
                    while(it.hasNext())
                    {
                        String key = (String)it.next();
                        // Keys are positioned by where their placeholder first appears in the
                        // outer SQL; a target that is not in the SQL gets -1 and sorts first, for
                        // example "#{b} ... #{a}" gives keys [b, a].
                        int idx = UIExpl.this.sql.indexOf("#{"+key+"}");
                        // In derived mode every key takes the section-level where flag and nolink
                        // false.
                        keys.add(new Cond(key, idx, where, false));
                    }
                    Collections.sort(keys,new Sorter());
                }

                Object v = o.get("visible");
                if (v == null)
                {
                    // Without an explicit "visible" value the section is shown only when it has at
                    // least one key; keys is non-null here in both modes.
                    visible = keys.size() > 0;
                }
                else
                {
                    visible = o.getBoolean("visible");
                }

            }
            catch(Exception e)
            {
                Log.cfg.err("UIExpl["+UIExpl.this.identy()+"] Conditions init failed ", e);
            }
            catch (Throwable e)
            {
                Log.cfg.err("UIExpl["+UIExpl.this.identy()+"] Conditions init failed", e);
            }
        }

        /**
         * Returns null when the index is out of range or the entry is not a CondField.
         */
        public CondField getField(int i)
        {
            try {
                return (CondField)get(i);
            }
            catch (Exception e) {
                return null;
            }

        }

        public void sort()
        {
            // Sorts the condition fields themselves with Sorter, separately from the keys list.
            Collections.sort(this,new Sorter());
        }

        public boolean validDefValue()
        {
            if (def!=null)
                return def.valid();
            return false;
        }
    }

    public class CondControl
    {
        public String label;
        public String handler;
        public boolean disabled;

        /**
         * Only constructed when a "ctrl" object exists, so o is never null here.
         */
        public CondControl(JSONObject o)
        {
            label   = o.getString("label");
            handler = o.getString("handler");
            disabled = o.getBoolean("disabled");
        }
    }
  
    /**
     * A condition field: adds the column, operator, argument lists, SQL fragment and target key to
     * the inherited filter item data.
     */
    public class CondField extends UIFilterItem
    {
        public String col;
        public String oper;
        public String[] oper_args;
        public String[] col_args;
        public String sql;
        public String target;
        public int    op;

        public CondField() {}

        public CondField(JSONObject o)
        {
            try {
                // The id is trimmed but, unlike FilterItem ids, not lowercased; a missing id
                // leaves the inherited value.
                this.id     = o.getString("id").trim();
            }
            catch(Exception e)
            {

            }

            this.alias = o.getString("alias");
            this.x     = o.getInt("x");
            this.y     = o.getInt("y");
            this.field_lw = o.getString("field_lw");
            this.field_vw = o.getString("field_vw");
            this.col       = o.getString("col");
            this.oper       = o.getString("oper");
            try
            {
                JSONArray arr = o.getArray("oper_args");
                // A missing array gives an empty array; a failed conversion leaves the field null
                // instead.
                if (arr == null)
                    oper_args = new String[0];
                else
                {
                    oper_args = new String[arr.size()];
                    arr.toArray(oper_args);
                }
            }
            catch (Exception e)
            {

            }
            
            try
            {
                JSONArray arr = o.getArray("col_args");
                
                if (arr==null)
                {
                    col_args = new String[0];
                }
                else
                {
                    col_args = new String[arr.size()];
                    arr.toArray(col_args);
                }
            }
            catch(Exception e)
            {
                
            }
            
            this.sql       = o.getString("sql");
            this.target    = o.getString("target");
            this.type      = o.getString("type");
            this.subtype   = o.getString("subtype");
            this.uiitem    = o.getString("uiitem");

            // Only when no uiitem is configured is type consulted, choosing the hidden item for
            // type "hidden" and the text item otherwise.
            if (uiitem==null || uiitem.equals(""))
            {
                if (type.equals("hidden"))
                    uiitem = UIExpl.UIITEM_HIDDEN;
                else
                    uiitem = UIExpl.UIITEM;
            }

            this.uiitem_args = StringUtil.getArray(o.getString("uiitem_args"),',');

            this.str_args = o.getString("str_args");
            // The numeric code is computed once here, so later changes to oper do not update op.
            this.op        = _oper();

            this.readonly  = o.getBoolean("readonly");
            this.require   = o.getBoolean("require");
            this.def_val   = o.getString("def_val");
            this.restrict  = StringUtil.getArray(o.getString("restrict"),',');
        }

        public String getUiitem()
        {
            // Prefixes the item with its source folder, for example type "hidden" with no uiitem
            // yields "system/Hidden".
            if (this.type!=null && this.type.equals("custom"))
                return "custom/"+uiitem;
            return "system/"+uiitem;
        }

        public int order()
        {
            return y*100+x;
        }

        public int oper()
        {
            return op;
        }

        // Maps the configured operator name to its numeric operator code.
        public int _oper()
        {
        	// The names map to powers of two except "custom" (9999); any other name, such as "=",
        	// falls through to 1. For example "between" gives 4.
        	if (oper.equals("like"))
                return 2;
            else  if (oper.equals("statement"))
                return 1024;
            else if (oper.equals("in"))
                return 32;
            else if (oper.equals("between"))
                return 4;
            else if (oper.equals("!="))
                return 64;
            else if (oper.equals(">"))
                return 8;
            else if (oper.equals("<"))
                return 16;
            else if (oper.equals("custom"))
                return 9999;
            return 1;
        }
    }

    public boolean hasControl()
    {
        if (controls!=null && controls.size() > 0)
            return true;
        return false;
    }

    public class Control
    {
        public String alias;
        public String handler;
        public String[] h_args;

        public Control(JSONObject o)
        {
            this.alias = o.getString("alias");
            this.handler = o.getString("handler");
            // Arguments are split only when a handler is set; otherwise h_args stays null.
            if (this.hasHandler())
            {
                String s = o.getString("args");
                h_args = StringUtil.getArray(s,',');
            }
        }

        public boolean hasHandler()
        {
            if (handler!=null && !handler.equals(""))
                return true;
            return false;
        }

        
    }

/*
 *  功能：  动态生成的Grid的布局设置 
 *          动态生成的Grid中的字段及表头捷设置 
 *
 *
 */
    public class GridSet extends Set
    {
        public boolean isPage      = false;
        public int     pagesize    = 10;
        public boolean visiblePage;
        /**
         * This int width hides the String width of Set, so the inherited text value is only
         * reachable through the superclass.
         */
        public int     width;
        public int     height;
        public int     scrollType = 0;
        public List    fields;
        public String  ordering;    //排序字段
        public String[] hAlias;     //多级表头的别名
        public int[]    hSpans;     //多级表头的单元格跨列
        public boolean  hasHeader;  //是否有多级表头
        public String  addRowEvent = "";
        public String  deleteRowEvent = "";

        public GridSet(JSONObject o)
        {
            super(o);
            this.parse(o);
        }

        protected void parse(JSONObject o)
        {
            fields = new ArrayList();

            if (o == null)
                return;
            
            JSONObject p = o.getObject("page");  //分页设置

            // Paging is on only when a "page" object gives pagesize above 0; without one, isPage
            // stays false and pagesize keeps 10.
            if (p != null)
            {
                pagesize = p.getInt("pagesize");
                isPage = pagesize > 0;
                visiblePage = p.getBoolean("visible");
            }
            
            width      = o.getInt("width");
            height     = o.getInt("height");
            scrollType = o.getInt("scroll_type");
            ordering   = o.getString("ordering");
            addRowEvent = o.getString("addRowEvent");
            deleteRowEvent = o.getString("deleteRowEvent");
            
            JSONArray arr = o.getArray("fields");
            
            // Replaces the empty list made above, which survives only when the grid JSON is null.
            fields     = new ListFields(arr);
            
            //获得多级表头的设置
            JSONObject ho = o.getObject("headers");
            
            if (ho != null)
            {
            	JSONArray ha_arr = ho.getArray("alias");
            	String spans = ho.getString("spans");
            	int len = 0;
            	
            	if (ha_arr != null)
            	{
            		len = ha_arr.size();
            	}
            	
            	// Header arrays are sized from the alias array, so a missing alias list gives
            	// length 0 and hasHeader stays false.
            	hAlias = new String[len];
            	if (ha_arr != null)
            		ha_arr.toArray(hAlias);

            	hSpans = new int[len];
            	String[] arr_span = StringUtil.getArray(spans, ',');
            	
            	//default value, set it to 1
            	for (int i = 0; i < len; i++)
            	{
            		// Every header cell spans one column unless spans says otherwise.
            		hSpans[i] = 1;
            	}

            	// Extra span values are ignored and missing ones keep 1: aliases [A,B,C] with
            	// spans "2,3" give [2,3,1]. A non-numeric span throws, and parse then leaves gset
            	// null.
            	for (int i = 0; arr_span != null && i < len && i < arr_span.length; i++)
            	{
            		hSpans[i] = Integer.parseInt(arr_span[i]);
            	}
            	
            	if (hAlias.length > 0)
            		hasHeader = true;
            }
        }
        
        public boolean isOrdering()
        {
            return StringUtil.valid(ordering);
        }

        public ListField get(int idx)
        {
            try {
                return (ListField)fields.get(idx);
            }
            catch (Exception e) {
                return null;
            }
        }

        public int size()
        {
            return fields.size();
        }

        public int getWidth()
        {
            // A zero width, as from an unset value, falls back to 500.
            if (width==0)
                return 500;
            return width;
        }

        public int getHeight()
        {
            // A zero height falls back to 300.
            if (height==0)
                return 300;
            return height;
        }

        public int getVisibleCount()
        {
            int cnt = 0;

            for (int i=0; i<fields.size(); i++)
            {
                ListField f = (ListField)fields.get(i);
                if (!f.hidden)
                    cnt++;
            }

            return cnt;
        }

        public List getAllFields()
        {
            // Returns a new list, so callers may change it without touching the grid's own fields.
            List l = new ArrayList();

            for (int i=0; i<fields.size(); i++)
            {
                ListField f = (ListField)fields.get(i);

                l.add(f);
            }
            return l;
        }
        
        public List getVisibleFields()
        {
            List l = new ArrayList();

            for (int i=0; i<fields.size(); i++)
            {
                ListField f = (ListField)fields.get(i);

                if (!f.hidden)
                    l.add(f);
            }
            return l;
        }

        public List getHiddenFields()
        {
            List l = new ArrayList();

            for (int i=0; i<fields.size(); i++)
            {
                ListField f = (ListField)fields.get(i);

                if (f.hidden)
                    l.add(f);
            }

            return l;
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////////////
//    Sql Relative
///////////////////////////////////////////////////////////////////////////////////////////////

    public Result getResult(Data data)
    {
    	// Runs the query with no extra placeholder values.
    	return getResult(data,null);
    }

    public Result getResult(Data data, HashMap vars)
    {
    	Result r = null;
        // Paging inputs come from the request data; zero values are replaced with defaults below.
        int curpage = data.getInt("curpage");
        int pagesize = data.getInt("pagesize");
        
        if (gset == null)
        	return new Result();
        
        String tmp_sql = new String(sql);
        List list = new ArrayList();

        for (int i=0; conds!=null && i<conds.length; i++)
        {

            // Each condition reads its values from data before its SQL text is asked for, so parse
            // must come first.
            conds[i].parse(data);

            String rstr = "#{" + conds[i].id + "}";

            // Replaces every occurrence of #{id} with the condition's SQL text; the values it
            // collects become bind arguments in condition order.
            tmp_sql = StringUtil.replace(tmp_sql,rstr,conds[i].getSqlString());

            if (conds[i].hasResult())
                list.addAll(conds[i].getValues());
        }
        
        // Vars are substituted after the conditions, so they also fill any #{...} text the
        // condition strings inserted; vars go in as literal text, not as bind arguments.
        tmp_sql = getSqlStmt(tmp_sql, vars);
        
        String[] arr = new String[list.size()];
        // Every collected value must be a String for this copy into a String array to succeed.
        arr = (String[]) list.toArray(arr);
        
        StringBuffer buf = new StringBuffer();
        buf.append("\n------------------------------------------------------------------------------------------");
        buf.append("\nUIExpl[" + id +"]  execute.");
        buf.append("\n------------------------------------------------------------------------------------------");
        buf.append("\nArgs("+arr.length+"):");
        for (int i=0; i<arr.length; i++)
            buf.append(" ["+arr[i]+"]");
        buf.append("\n------------------------------------------------------------------------------------------");
                                
        Log.sql.info(buf.toString());
        
        DbMgr db = new DbMgr(db_name);

        if (gset.isPage)
        {
            // A request without a page size uses the grid's configured size; with no page given it
            // starts at page 1.
            if (pagesize==0)
            {
                pagesize = gset.pagesize;
            }

            if (curpage==0)
                curpage = 1;

            // The effective page values are written back into data, so the caller sees what was
            // actually queried, for example "10" and "1" when the request had neither.
            data.put("pagesize",String.valueOf(pagesize));
            data.put("curpage", String.valueOf(curpage));

            r = db.query(tmp_sql,arr,curpage,pagesize);
        }
        else
        {
            r = db.query(tmp_sql,arr);
        }
        
        // The changer runs only on successful results and its returned record set replaces the
        // original one.
        if (rschg != null && !r.isError)
	    {
	    	RecordSet rs = r.getRecordSet();
	    	rs = rschg.change(rs);
	    	r.setRecordSet(rs);
	    }

        return r;
    }

    public String identy()
    {
        // Label used in log messages, made of id and name joined by a slash.
        return id + "/"+name;
    }
    
    public String getSqlStmt(String sql, HashMap vars)
    {
        // A null map returns the SQL unchanged, even a null SQL; only with vars present does a
        // null SQL become "".
        if (vars == null)
                return sql;
        if (sql == null)
            return "";
        
        java.util.Set set = vars.entrySet();
        Iterator it = set.iterator();
        while(it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            String val = entry.getValue() == null ? null : entry.getValue().toString();
            
            key = "#{"+key+"}";      
            
            // Each key replaces "#{key}" as text; for example key org with value 12 turns
            // "org=#{org}" into "org=12".
            sql = StringUtil.replace(sql,key, val);
        }

        return sql;
    }
    
    /**
     * Filled from the config "sql_vars" array during parse; stays null only when no config was
     * parsed.
     */
    List sql_vars = null;

   

}
