/*
 * Builds one grid definition from a database row by copying its columns into fields and parsing
 * the JSON text columns into conditions, columns, paging and controls. The SQL and DML text become
 * SqlCfg and DmlCfg. getResult runs the configured query, paged only when the page config enables
 * it and the excel flag is false. saveAll, save and delete each open one transaction and run the
 * DML configs through the inner DAO on its connection. Any exception rolls the transaction back
 * and is returned inside a TrxResult instead of being thrown. The DAO reads row values from Data
 * as "name/index", for indexes below chg_cnt, and treats rows whose key starts with "add" as
 * inserts.
 */
package com.welsarel.efc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.Data;
import org.lorberen.lang.Sorter;
import org.lorberen.lang.Sorting;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.DmlCfg;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCfg;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;

/**
 * UIGrid
 * - UIGrid Layout and its behavior & Database Control
 */
public class UIGrid {

public String id;
public String name;
public String label;
public String descr;
public int order;
public boolean isUsed;
public String type;
public String sql;        // bind SQL
public String sql_id;
public String ent_id;     // Entity ID

public Entity ent;
public String uri;
public String uri_save;
public String uri_grid;
public String uri_params;

public String[] params; 
public SqlCfg sqlCfg;
public DmlCfg dmlCfg;

public UI ui;
public Conds conds;
public Page page;
public Fields fields;
public List controls = new ArrayList();
public String script;

public String strConds;   // conditions info
public String strPage;   // page info
public String strFields;
public String strControls;
public String strFieldsSave;
public String strSqlConfig;
public String strInsert;
public String strUpdate;
public String strDelete;
public String strEtc;
public String strEvent;
public String onload;
public JSONObject events;

public boolean excel = true;
/**
 * Set only when the config parsing in init throws an Exception; a Throwable that is not an
 * Exception is logged but leaves this false.
 */
public boolean isError = false;

public UIGrid(RecordSet rs) {
  init(rs);
}

/**
 * Steps after the first failure inside the second try are skipped. If Fields throws, page stays
 * null and controls stays empty, which is why getResult checks page for null.
 */
public void init(RecordSet rs) {

  id = rs.get("grd_id");
  name = rs.get("grd_name");
  label = rs.get("grd_label");
  descr = rs.get("grd_descr");
  order = rs.getInt("grd_order");
  isUsed = rs.getBoolean("grd_used");

  type = rs.get("grd_type");
  sql = rs.get("grd_sql");
  strSqlConfig = rs.get("grd_sql_config");

  strInsert = rs.get("grd_dml_insert");
  strUpdate = rs.get("grd_dml_update");
  strDelete = rs.get("grd_dml_delete");
  strEtc = rs.get("grd_dml_etc");

  strEvent = rs.get("grd_event");
  onload = rs.get("grd_onload");
  // Any failure here, including text that is not a JSON object, is swallowed and leaves events
  // null, which getEvent treats as having no events.
  try {
    events = (JSONObject)JSONValue.parse(strEvent);
  } catch(Exception e){
  }

  sql_id = rs.get("grd_sql_id");
  ent_id = rs.get("grd_ent_id");

	uri_params = rs.get("grd_uri_params");
 	// The comma-separated parameter names become an array.
 	params = StringUtil.getArray(uri_params, ',');

  try {
    sqlCfg = new SqlCfg(sql, strSqlConfig);

    dmlCfg = new DmlCfg();
    dmlCfg.setInsert(strInsert);
    dmlCfg.setUpdate(strUpdate);
    dmlCfg.setDelete(strDelete);
    dmlCfg.setEtc(strEtc);

    strConds = rs.get("grd_conds");
    strFields = rs.get("grd_fields");
    strControls = rs.get("grd_controls");
    script = rs.get("grd_script");
    strFieldsSave = rs.get("grd_fields_save");
    strPage = rs.get("grd_page");

    conds = new Conds(strConds);
    fields = new Fields(strFields);
    page = new Page(strPage);

    // An empty string means no controls; a null parse result skips the loop.
    if (!strControls.equals("")) {
      JSONArray arr = (JSONArray)JSONValue.parse(strControls);
      for (int i=0; arr!=null && i<arr.size(); i++) {
        Control ctrl = new Control( ((JSONObject)arr.get(i)) );
        controls.add(ctrl);
      }
    }
  } catch (Exception e) {
    Log.cfg.err("UIGrid["+identy()+"] init failed", e);
    isError = true;
  } catch (Throwable e) {
    Log.cfg.err("UIGrid["+identy()+"] init failed", e);
  }
}

/**
 * Returns "" when no event JSON was parsed; otherwise whatever events.getString gives for that
 * event name.
 */
public String getEvent(String evt) {
	if (events == null) return "";
	return events.getString(evt);
}

public class UI {
public String type;
public String width;
public String height;
public String cls;
/**
 * Text that does not parse to an object leaves o null, so the first getString call throws to the
 * caller.
 */
public UI(String s) throws Exception {
  JSONObject o=null;
  o = (JSONObject)JSONValue.parse(s);
  type = o.getString("type");
  width = o.getString("width");
  height = o.getString("height");
  cls = o.getString("cls");
}
}

/**
 * One entry of the conds array; idx is its position in that array and is also its sort rank.
 */
private class Cond implements Sorting {
public String key;
public int idx;
public boolean where;
public boolean nolink;
public Cond(String key, int idx, boolean where, boolean nolink) {
  this.key = key;
  this.idx = idx;
  this.where = where;
  this.nolink = nolink;
}
public int order() { return idx; }
}

/**
 * Holds the CondField entries as list elements, with the Cond entries kept apart in keys.
 */
public class Conds extends ArrayList {
public String type;
public boolean visible = true;
public List keys;
public CondControl ctrl;

public boolean hasControl() {
	if (ctrl != null) return true;
	return false;
}
/**
 * Text that throws on parsing or parses to null returns early with the defaults: type null,
 * visible true, keys null and no fields.
 */
public Conds(String s) {
  JSONObject o=null;
  try {
  try {
    o = (JSONObject)JSONValue.parse(s);
    if (o==null) return;
  } catch (Exception e) {
    return;
  }

  type = o.getString("type");
	JSONObject co = o.getObject("ctrl");
	if (co != null) {
  	ctrl = new CondControl( co );
  }

  JSONArray arr = o.getArray("conds");
  JSONObject c;
	// Both branches load the fields the same way; they differ only in whether keys is created, so
	// keys stays null when conds is missing or empty.
	if (arr!=null && arr.size()>0) {
    this.keys = new ArrayList();
		for (int i=0; i<arr.size(); i++) {
			c = (JSONObject)arr.get(i);
	    Cond cond = new Cond( c.getString("id"), i, c.getBoolean("where"), c.getBoolean("nolink") );
			keys.add(cond);
		}
	  arr = o.getArray("fields");
	  for (int i=0; arr!=null && i<arr.size(); i++) {
	    CondField f = new CondField( ((JSONObject)arr.get(i)) );
	    this.add(f);
	  }
  } else {
    arr = o.getArray("fields");
    for (int i=0; arr!=null && i<arr.size(); i++) {
      CondField f = new CondField( ((JSONObject)arr.get(i)) );
      this.add(f);
    }
  }

  // When "visible" is absent, the panel is visible only if at least one cond was read; for example
  // {"conds":[]} gives false.
  Object v = o.get("visible");
  if (v==null) visible = (keys!=null && keys.size()>0);
  else visible = o.getBoolean("visible");

  } catch (Exception e) {
    Log.cfg.err("UIGrid["+identy()+"] Conditions init failed ", e);
  } catch (Throwable e) {
    Log.cfg.err("UIGrid["+identy()+"] Conditions init failed", e);
  }
}
/**
 * An out-of-range index or an element of another type gives null instead of an exception.
 */
public CondField getField(int i) {
  try {
    return (CondField)this.get(i);
  } catch (Exception e) { }
  return null;
}
/**
 * Sorts in place; the elements give their rank through Sorting.order().
 */
public void sort() {
  Collections.sort(this, new Sorter());
}

}

public class CondControl {
public String label;
public String handler;
public boolean disabled;
public CondControl(JSONObject o ) {
  this.label = o.getString("label");
  this.handler = o.getString("handler");
  this.disabled = o.getBoolean("disabled");
}
}

public class CondField implements Sorting {
public String id;
public String alias;
public int x;
public int y;
public String field_lw;
public String field_vw;
public String type;
public String subtype;
public String uiitem;
public String[] uiitem_args;
public boolean readonly;
public boolean require;

public CondField(JSONObject o) {
  id = o.getString("id");
  alias = o.getString("alias");
  x = o.getInt("x");
  y = o.getInt("y");
  field_lw = o.getString("field_lw");
  field_vw = o.getString("field_vw");
  type = o.getString("type");
  subtype = o.getString("subtype");
  uiitem = o.getString("uiitem");
  // A missing or empty uiitem forces the field to hidden. That also makes getUiitem return the
  // system path.
  if (uiitem==null || uiitem.equals("")) type = "hidden";

  uiitem_args = StringUtil.getArray( o.getString("uiitem_args"), ',');
  readonly = o.getBoolean("readonly");
  require = o.getBoolean("require");
}

/**
 * For example, type "custom" with uiitem "date" gives "custom/date"; any other type gives
 * "system/date".
 */
public String getUiitem() {
	if (type != null && type.equals("custom")) {
		return "custom/"+uiitem;
	}
	return "system/"+uiitem;
}

/**
 * Row-major rank: y=2, x=3 gives 203. x must stay below 100, or its rank reaches into the next
 * row.
 */
public int order() { return y*100+x; }
}

public class Fields extends ArrayList {
public String key;
public String okey;
/**
 * Errors are logged and rethrown, so init marks the grid as failed and skips building page and
 * controls.
 */
public Fields(String s) throws Exception {
  try {
  JSONObject obj = (JSONObject)JSONValue.parse(s);
  key = obj.getString("key");
  okey = obj.getString("okey");

  JSONArray arr = obj.getArray("fields");
  for (int i=0; arr!=null && i<arr.size(); i++) {
    Field f = new Field( ((JSONObject)arr.get(i)) );
    this.add(f);
  }

  } catch (Exception e) {
    Log.cfg.err("UIGrid["+identy()+"] Grid Fields init failed ", e);
    throw e;
  }
}
public Field getField(int i) {
  try {
    return (Field)this.get(i);
  } catch (Exception e) { }
  return null;
}
public void sort() {
  Collections.sort(this, new Sorter());
}
}

/**
 * With null or empty text there is no paging, and the default size 10 is kept.
 */
public class Page {
  public boolean isPage = false;
  public int pagesize = 10;
  public boolean visiblePage;
  public Page(String strPage) throws Exception {
    try {
      if (strPage == null || strPage.equals("")) return;
      JSONObject  o = (JSONObject)JSONValue.parse(strPage);
      this.pagesize = o.getInt("pagesize");
      // Paging is on only for a positive size; pagesize 0 gives isPage false, and getResult runs
      // the unpaged query.
      this.isPage = pagesize > 0;
      this.visiblePage = o.getBoolean("visible");
    } catch (Exception e) {
      Log.cfg.err("UIGrid["+identy()+"] Grid Fields init failed ", e);
      throw e;
    }
  }

}

public class Field implements Sorting {
public String id;
public String alias;
public int w;
public String align;
public String widget;
public String ref;
public String ref_id;
public String restrict;
public int order;
public String handler;
public boolean require;
public boolean readonly;
public boolean pk;
public String format;
public String val_def;

public Field() {

}
/**
 * Errors are logged, not rethrown, so a partly filled Field is still added by Fields.
 */
public Field(JSONObject o) {
  try {
    id = o.getString("id");
    alias = o.getString("alias");
    w = o.getInt("w");
    align = o.getString("align");
    widget = o.getString("wg");
    // The widget name comes from the JSON key "wg".
    ref = o.getString("ref");
    ref_id = o.getString("ref_id");
    restrict = o.getString("restrict");
    handler = o.getString("handler");
    format = o.getString("format");
    order = o.getInt("order");
    pk = o.getBoolean("pk");
    require = o.getBoolean("require");
    readonly = o.getBoolean("readonly");
    val_def = o.getString("val_def");
  } catch (Exception e) {
    Log.cfg.err("UIGrid["+identy()+"] Field init failed ", e);
  } catch (Throwable e) {
    Log.cfg.err("UIGrid["+identy()+"] Field init failed", e);
  }
}
public int order() { return order; }
public boolean hasHandler() {
	if (handler !=null && !handler.equals("")) return true;
	return false;
}

/**
 * Reads the column named by id from the record set's current row.
 */
public String val(RecordSet rs) { return rs.get(id); }
public boolean hasRef() {
	if (ref !=null && !ref.equals("")) return true;
	return false;
}
public boolean hasRestrict() {
	if (restrict !=null && !restrict.equals("")) return true;
	return false;
}

}
public boolean hasControl() {
	if (controls!=null && controls.size() >0) return true;
	return false;
}

public class Control {
public String alias;
public String handler;
public Control(JSONObject o ) {
  this.alias = o.getString("alias");
  this.handler = o.getString("handler");
}
}

/**
 * Used as "id/name" in log messages.
 */
public String identy() {
  return id + "/" + name;
}

public Result getResult(Data data) {
  return getResult(data, false);
}
/**
 * Opens a new DbMgr for the configured database on each call. Page 1 and the configured page size
 * are used unless the request gives valid "curpage" or "pagesize". For example, config size 20 and
 * curpage=3 gives query(sqlCfg, data, 3, 20). Failures come back as a Result carrying ConfigError
 * CFG-20003.
 */
public Result getResult(Data data, boolean excel) {
  Result result;
  
  try {
    DbMgr db = new DbMgr( GlobalConfig.getInstance().getDbName() );
    result = null;
    if (page!=null && page.isPage && excel==false) {
      int curpage = 1;
      int pagesize = page.pagesize;
      if (data.valid("curpage")) curpage = data.getInt("curpage");
      if (data.valid("pagesize")) pagesize = data.getInt("pagesize");
      result = db.query(sqlCfg, data, curpage, pagesize);
    } else {
      result = db.query(sqlCfg, data);
    }
  } catch (Exception e) {
    Result r = new Result();
    r.setException(
      new ConfigError("CFG-20003","UIGrid["+id+"] getResult : ", e )
    );
    e.printStackTrace();
    return r;
  }
  return result;
}

/**
 * Request value giving the number of changed rows. The multi-row DAO methods loop from 0 to it,
 * and update runs only when it is 0.
 */
String cntname = "chg_cnt";
/*=======================================
return result.count
========================================*/
public TrxResult saveAll(Data data) {
  TrxContext trx = null;
  int count = 0;  
  String oid = null;
  JPreparedStatement pstmt = null;  
  try {

    trx = new TrxContext( GlobalConfig.getInstance().getDbName());
    trx.begin();

    DAO dao = new DAO( trx.getConnection() );

    List list = dmlCfg.getUpdates();
    for (int k=0; k<list.size(); k++) {
      DmlCfg.Cfg cfg = (DmlCfg.Cfg)list.get(k);
      count += dao.updateMulti(cfg, data);
    }

    list = dmlCfg.getInserts();
    for (int k=0; k<list.size(); k++) {
      DmlCfg.Cfg cfg = (DmlCfg.Cfg)list.get(k);
      count += dao.insertMulti(cfg, data);
    }

    // Commits only after every config succeeded; a failure in any statement rolls back all earlier
    // ones.
    trx.commit();
    return new TrxResult(count);
  } catch (SQLException e) {
    if (trx != null) trx.rollback();
    Log.sql.err(e);
    return new TrxResult(e);
  } catch (Exception e) {
    if (trx != null) trx.rollback();
    Log.sql.err(e);
    return new TrxResult(e);
  } finally {
    // Runs after commit or rollback, so the transaction is closed on every path.
    if (trx != null) trx.close();
  }
}

/**
 * Single-record save. The key returned by the first update config is kept; if it is null, the
 * insert configs run, and the first insert's generated key is kept. Callers get that key through
 * setKey.
 */
public TrxResult save(Data data) {
  TrxContext trx = null;
  int count = 0;  
  String oid = null;
  JPreparedStatement pstmt = null;  
  try {
    trx = new TrxContext( GlobalConfig.getInstance().getDbName());
    trx.begin();
    DAO dao = new DAO( trx.getConnection() );

    List list = dmlCfg.getUpdates();
		for (int k=0; k<list.size(); k++) {
      String tmp = null;
      DmlCfg.Cfg cfg = (DmlCfg.Cfg)list.get(k);
      tmp = dao.update(cfg, data);
      if (k==0) oid = tmp;
    }
    // oid is null when chg_cnt is nonzero, when there are no update configs, or when "key" starts
    // with "add", which means a new record.
    if (oid == null) {
		  list = dmlCfg.getInserts();
		  for (int k=0; k<list.size(); k++) {
		    String tmp = null;
		    DmlCfg.Cfg cfg = (DmlCfg.Cfg)list.get(k);
		    tmp = dao.insert(cfg, data);
		    if (k==0) oid = tmp;
		  }
		}

    trx.commit();
    TrxResult r = new TrxResult(count);
    r.setKey(oid);
    return r;
  } catch (SQLException e) {
    if (trx != null) trx.rollback();
    Log.sql.err(e);
    e.printStackTrace();
    return new TrxResult(e);
  } catch (Exception e) {
    if (trx != null) trx.rollback();
    Log.sql.err(e);
    e.printStackTrace();
    return new TrxResult(e);
  } finally {
    if (trx != null) trx.close();
  }
}

/**
 * Each delete config runs over rows 0 to chg_cnt-1 inside one transaction, and count sums the
 * deleted rows.
 */
public TrxResult delete(Data data) {
  TrxContext trx = null;
  int count = 0;  
  try {
    trx = new TrxContext( GlobalConfig.getInstance().getDbName());
    trx.begin();

    DAO dao = new DAO( trx.getConnection() );
    List list = dmlCfg.getDeletes();
    for (int k=0; k<list.size(); k++) {
      DmlCfg.Cfg cfg = (DmlCfg.Cfg)list.get(k);
      count += dao.delete(cfg, data);
    }
    trx.commit();
    return new TrxResult(count);
  } catch (SQLException e) {
    if (trx != null) trx.rollback();
    Log.sql.err(e);
    return new TrxResult(e);
  } catch (Exception e) {
    if (trx != null) trx.rollback();
    Log.sql.err(e);
    return new TrxResult(e);
  } finally {
    if (trx != null) trx.close();
  }
}

/**
 * Works on the transaction's connection and never commits or closes it. Each method prepares one
 * statement from cfg.getSql() and closes it in finally.
 */
public class DAO {

Connection con;

DAO(Connection con) { 
	this.con = con;
}

/**
 * Runs only when chg_cnt is 0. It binds the unindexed vnames values in order, then "key" as the
 * last parameter. For example, vnames {name, price} binds parameters 1 and 2, and the key goes
 * into 3. It returns that key, or null when skipped.
 */
protected String update(DmlCfg.Cfg cfg, Data data) throws Exception {
  JPreparedStatement pstmt=null;
  int count = 0;
  String oid = null;

  try {
    String sql = cfg.getSql();
    pstmt = new JPreparedStatement(con, sql);

    int chgCnt = data.getInt(cntname);
    if (chgCnt==0) {
      String key = "key";
      if ( data.get(key).startsWith("add")) return oid;

      int fcnt = cfg.vnames.length;
      for (int j=0; j<fcnt; j++) {
        String col = cfg.vnames[j];
        String v = data.get(col);
        if (v.equals("")) {
          col = cfg.vnames[j];
          v = data.get(col);
        }
        pstmt.setString(j+1, v);
      }
      String v = data.get(key);
	    pstmt.setString(fcnt+1, v);
			oid = v;
      count += pstmt.executeUpdate();
    }
    return oid;
  } finally {
		if (pstmt != null) pstmt.close();
	}
}

/**
 * For row i, a column reads "col/i" and falls back to the unindexed "col" when empty, so a value
 * shared by all rows can be sent once. The row key is bound after the vnames values.
 */
protected int updateMulti(DmlCfg.Cfg cfg, Data data) throws Exception {
  JPreparedStatement pstmt=null;
  int count = 0;
  try {
    String sql = cfg.getSql();
    pstmt = new JPreparedStatement(con, sql);

    int chgCnt = data.getInt(cntname);
    
    for (int i=0; i<chgCnt; i++) {
      String key = "key/"+i;

      // New rows are marked by an "add." key prefix and are left to insertMulti.
      if ( data.get(key).startsWith("add.")) continue;

      int fcnt = cfg.vnames.length;
      for (int j=0; j<fcnt; j++) {
        String col = cfg.vnames[j]+"/"+i;
        String v = data.get(col);
        if (v.equals("")) {
          col = cfg.vnames[j];
          v = data.get(col);
        }
        pstmt.setString(j+1, v);
      }
      String v = data.get(key);
	    pstmt.setString(fcnt+1, v);
      count += pstmt.executeUpdate();
    }
		return count;
  } finally {
		if (pstmt != null) pstmt.close();
	}
}

/**
 * Runs only when "key" starts with "add". The vnames entry equal to cfg.keyCol gets a new
 * UniqueKey, which is also written back to "key" in data and returned.
 */
protected String insert(DmlCfg.Cfg cfg, Data data) throws Exception {
  JPreparedStatement pstmt=null;
  int count = 0;
  String oid = null;

  try {
    String sql = cfg.getSql();
    pstmt = new JPreparedStatement(con, sql);

    String key = "key";
      
    if ( !data.get(key).startsWith("add")) return oid;

    int fcnt = cfg.vnames.length;
    for (int j=0; j<fcnt; j++) {
      String col = cfg.vnames[j];
      String v = data.get(col);
			String keyCol = cfg.keyCol;
			// the key column gets a newly generated unique key
			if (keyCol.equals(col)) {
				UniqueKey keys = UniqueKey.getInstance();
        v = keys.getKey();
        data.put(key, v);
		    oid = v;
			}

      if (v.equals("")) {
        col = cfg.vnames[j];
        v = data.get(col);
      }
      pstmt.setString(j+1, v);
    }
    count += pstmt.executeUpdate();
    return oid;
  } finally {
		if (pstmt != null) pstmt.close();
	}
}

/**
 * Takes only rows whose "key/i" starts with "add.". The row's key column gets a generated key,
 * which replaces "key/i" in data. Only vnames values are bound, with no trailing key.
 */
protected int insertMulti(DmlCfg.Cfg cfg, Data data) throws Exception {
  JPreparedStatement pstmt=null;
  int count = 0;
  try {
    String sql = cfg.getSql();
    pstmt = new JPreparedStatement(con, sql);

    int chgCnt = data.getInt(cntname);
    
    for (int i=0; i<chgCnt; i++) {
      String key = "key/"+i;

      if ( !data.get(key).startsWith("add.")) continue;

      int fcnt = cfg.vnames.length;
      for (int j=0; j<fcnt; j++) {
        String col = cfg.vnames[j]+"/"+i;
        String v = data.get(col);
				String keyCol = cfg.keyCol+"/"+i;
				if (keyCol.equals(col)) {
					UniqueKey keys = UniqueKey.getInstance();
          v = keys.getKey();
          data.put(key, v);
        }
        // An empty row value falls back to the unindexed column name, as in updateMulti.
        if (v.equals("")) {
          col = cfg.vnames[j];
          v = data.get(col);
        }
        pstmt.setString(j+1, v);
      }
      count += pstmt.executeUpdate();
    }
		return count;
  } finally {
		if (pstmt != null) pstmt.close();
	}
}

/**
 * Binds each row's "key/i" as the only parameter; rows with an empty key are skipped.
 */
protected int delete(DmlCfg.Cfg cfg, Data data) throws Exception {
  JPreparedStatement pstmt=null;
  int count = 0;
  try {
    String sql = cfg.getSql();
    pstmt = new JPreparedStatement(con, sql);

    int chgCnt = data.getInt(cntname);
    
    for (int i=0; i<chgCnt; i++) {
      String key = "key/"+i;
      String v = data.get(key);
      if (v.equals("")) {
        key = "key/"+i;
        v = data.get(key);
        if (v.equals("")) continue;
      }
      pstmt.setString(1, v);
      count += pstmt.executeUpdate();
    }
		return count;
  } finally {
		if (pstmt != null) pstmt.close();
	}
}

}

}
