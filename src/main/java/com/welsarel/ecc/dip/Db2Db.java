/*
 * Copies the rows of a source database query into a destination table as an upsert. _init parses
 * the JSON config into a ConfigSrc, which holds the query text and its bind variables, and a
 * ConfigDest, whose column mappings produce one UPDATE and one INSERT statement. setDataSource
 * must run after construction so that each side's connection settings are read from a data-source
 * entity before collecting. _collect runs the source query and, for each row, tries the UPDATE by
 * key columns, falling back to the INSERT when no row changed. The optional pre and post SQL run
 * in the same destination transaction, which is committed on a real run and rolled back in
 * simulation.
 */
package com.welsarel.ecc.dip;

import com.welsarel.ecc.Dip;
import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.Row;
import com.welsarel.util.IVar;
import com.welsarel.util.Rule;
import com.welsarel.util.rule.EntitySequence;
import com.welsarel.util.rule.UKey;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.AList;
import org.lorberen.lang.ConfigError;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.ResultSetWrapper;
import org.lorberen.util.StringUtil;

/**
 * 애플리케이션 구현 클래스 (for DbSource)
 * 
 * @see com.welsarel.ecc.Dip
 */
public class Db2Db extends Dip {
  /* 수집 데이터 소스 설정 */
  public ConfigSrc src;

  /* 전송 데이터 소스 설정 */
  public ConfigDest dest;

  /**
   * Source 제약조건을 구현하기 위한 클래스
   */
  public class ConfigSrc {
    /**
     * Key of the row in the data-source entity that supplies this side's connection config.
     */
    public String dsr_id;

    public String tab_name;

    public SQLInfo sqlInfo;

    public DbSrc db;

    /**
     * Constructor 각 수집 구간별 설정파일을 수집하여 SQLInfo 를 만든다.
     * 
     * @param obj
     *          The <code>JSONObject</code>
     */
    protected ConfigSrc(JSONObject obj) {
      this.dsr_id = obj.getString("dsr_id");
      this.tab_name = obj.getString("table");

      // "sql_info" holds the query as an array of text lines plus the bind variable definitions.
      JSONObject o = (JSONObject) obj.getObject("sql_info");
      this.sqlInfo = new SQLInfo(o);
    }

    /**
     * Looks up the row by dsr_id and parses its dsr_config JSON into a DbSrc. A null row, a
     * non-string config or a parse failure is logged and rethrown as ConfigError ECC-004; toString
     * and getConnection both need db set here first.
     */
    protected void setDataSource(Entity ds) throws Exception {
      Row s_row = ds.getRow(this.dsr_id);

      String s;
      try {
        s = (String) s_row.get("dsr_config");
        this.db = new DbSrc(s);
      } catch (Exception e) {
        err(e);
        throw new ConfigError("ECC-004", "[" + identy()
            + "] is invalid.", e);
      }
    }

    /**
     * Get Method of toString
     * 
     * @return String
     */
    public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("[Source]").append("\n");
      buf.append(
          "------------------------------------------------------------------")
          .append("\n");
      buf.append("DS)").append("\n");
      buf.append(this.db.toString()).append("\n");
      buf.append("SQL)").append("\n");
      buf.append(this.sqlInfo.toString()).append("\n");
      return buf.toString();
    }
  }

  /**
   * Destination 제약조건을 구현하는 클래스
   */
  public class ConfigDest {
    public String dsr_id;

    public String tab_name;

    /**
     * Mapping order fixes the column order in both generated statements, and therefore the bind
     * positions that _collect uses.
     */
    public AList mappings = new AList();

    public String sql;

    public String usql;

    public DbSrc db;

    /**
     * getUpdateSQL clears canUpdate when there is no SET column or no key column, and getSQL
     * clears canInsert when there are no mappings; with both false, _collect reads no source rows.
     */
    boolean canUpdate = true;

    boolean canInsert = true;

    /**
     * Constructor
     * 
     * @param obj
     *          The <code>JSONObject</code>
     */
    public ConfigDest(JSONObject obj) {
      this.dsr_id = obj.getString("dsr_id");
      this.tab_name = obj.getString("table");

      JSONArray o = (JSONArray) obj.getArray("mapping");
      for (int i = 0; o != null && i < o.size(); i++) {
        this.mappings.add(new Mapping((JSONObject) o.get(i)));
      }

      // Both statements are generated once, here, so the mappings must be complete before this
      // point.
      this.usql = getUpdateSQL();
      this.sql = getSQL();
    }

    /**
     * Insert SQL 생성하는 메소드
     * 
     * @return String
     */
    protected String getSQL() {
      // Empty mappings still yield the text "insert into T( ) values ()", but the cleared flag
      // keeps _collect from using it for inserts.
      if (this.mappings.size() == 0) {
        this.canInsert = false;
      }
      // Example: mappings a->X and b->Y, both with to_var "?", give "insert into T( X, Y) values
      // (?, ?)".
      String sql = "insert into " + this.tab_name + "( ";
      for (int i = 0; i < this.mappings.size(); i++) {
        Mapping m = (Mapping) this.mappings.get(i);
        if (i > 0)
          sql += ", ";
        sql += m.to;
      }
      sql += ") values (";
      for (int i = 0; i < this.mappings.size(); i++) {
        Mapping m = (Mapping) this.mappings.get(i);
        if (i > 0)
          sql += ", ";
        sql += m.to_var;
      }
      sql += ")";
      return sql.trim();
    }

    /**
     * Update SQL 생성하는 메소드
     * 
     * @return String
     */
    protected String getUpdateSQL() {
      // The SET list takes mappings with is_update true and is_key false, and the WHERE list takes
      // every is_key mapping joined with "and". Example: id (key), name (update), memo (neither)
      // give "update T set name = ? where id = ?".
      String sql = "update " + this.tab_name + " set ";
      int idx = 0;
      for (int i = 0; i < this.mappings.size(); i++) {
        Mapping m = (Mapping) this.mappings.get(i);
        if (!m.is_update || m.is_key)
          continue;
        if (idx++ > 0)
          sql += ", ";
        sql += m.to + " = " + m.to_var;
      }
      // No assignable column means there is nothing to update, so every row goes straight to the
      // INSERT.
      if (idx == 0) {
        this.canUpdate = false;
      }

      sql += " where ";
      idx = 0;
      for (int i = 0; i < this.mappings.size(); i++) {
        Mapping m = (Mapping) this.mappings.get(i);
        if (!m.is_key)
          continue;
        if (idx++ > 0)
          sql += " and ";
        sql += m.to + " = " + m.to_var;
      }

      // Without key columns the update would have no condition, so updates are disabled.
      if (idx == 0) {
        this.canUpdate = false;
      }

      return sql.trim();
    }

    /**
     * Same lookup as the source side; a failure becomes ConfigError ECC-004 after logging.
     */
    protected void setDataSource(Entity ds) throws Exception {
      Row row = ds.getRow(this.dsr_id);

      String s;
      try {
        s = (String) row.get("dsr_config");
        this.db = new DbSrc(s);
      } catch (Exception e) {
        err(e);
        throw new ConfigError("ECC-004", "[" + identy()
            + "] is invalid.", e);
      }
    }

    /**
     * Get Method of toString
     * 
     * @return String
     */
    public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("[Destination]").append("\n");
      buf.append(
          "------------------------------------------------------------------")
          .append("\n");
      buf.append("DS)").append("\n");
      buf.append(this.db.toString()).append("\n");
      buf.append("SQL)").append("\n");
      // pre_sql is the outer Db2Db field set by _init, shown here because it runs on the
      // destination connection.
      if (StringUtil.valid(pre_sql)) {
        buf.append("   Pre SQL:\n" + pre_sql).append("\n\n");
      }
      buf.append("   Update:" + this.usql).append("\n");
      buf.append("   Insert:" + this.sql).append("\n");
      return buf.toString();
    }
  }

  /**
   * SQL 제약조건을 구현하는 클래스
   */
  class SQLInfo {
    /**
     * Query lines joined with newlines and trimmed; a missing "sql" array gives an empty string.
     */
    public String sql;

    /**
     * Variables built by the outer getVar, stored in the order their values are bound to the
     * query.
     */
    public AList vars;

    /**
     * Constructor
     * 
     * @param o
     *          The <code>JSONObject</code>
     */
    public SQLInfo(JSONObject o) {
      this.vars = new AList();

      StringBuffer buf = new StringBuffer();
      JSONArray sarr = (JSONArray) o.getArray("sql");
      for (int i = 0; sarr != null && i < sarr.size(); i++) {
        buf.append(sarr.get(i)).append("\n");
      }
      this.sql = buf.toString().trim();

      // Each element is turned into an IVar by the outer getVar; a missing "vars" array leaves the
      // list empty.
      JSONArray arr = (JSONArray) o.get("vars");

      for (int i = 0; arr != null && i < arr.size(); i++) {
        JSONObject obj = (JSONObject) arr.get(i);
        IVar var = getVar(obj);
        this.vars.add(var);
      }
    }

    /**
     * Get Method of toString
     * 
     * @return String
     */
    public String toString() {
      return this.sql;
    }

    /**
     * Calls value() on every variable each time it is called, not once at construction, and logs
     * each result; array index i binds to the (i+1)th placeholder of the source query.
     */
    protected String[] getVars() {
      info("Var)");

      String[] vals = new String[this.vars.size()];
      for (int i = 0; i < vals.length; i++) {
        IVar var = (IVar) this.vars.get(i);
        vals[i] = var.value();
        info("[" + i + "]: " + vals[i]);
      }

      return vals;
    }
  }

  /**
   * 맵핑 구성을 생성하기 위한 클래스
   */
  class Mapping {
    /**
     * Source column label, read from the result set with rs.get in _collect.
     */
    public String from;

    public String to;

    /**
     * Placeholder expression written into the generated SQL for this column.
     */
    public String to_var;

    public boolean is_key;

    public boolean is_update;

    public Rule rule;

    /**
     * Constructor
     * 
     * @param obj
     *          The <code>JSONObject</code>
     */
    public Mapping(JSONObject obj) {
      this.from = obj.getString("from");
      this.to = obj.getString("to");
      this.to_var = obj.getString("to_var");
      // A missing or empty to_var becomes a plain "?". _collect binds exactly one value per
      // mapping, so each to_var must carry one placeholder.
      if (this.to_var == null || this.to_var.equals(""))
        this.to_var = "?";
      this.is_key = obj.getBoolean("is_key");
      this.is_update = obj.getBoolean("is_update");

      // The optional rule transforms the source value before it is bound.
      JSONObject o = (JSONObject) obj.getObject("rule");
      if (o != null) {
        this.rule = getRule((JSONObject) o);
      }
    }
  }

  /**
   * DB Source 제약조건을 구현하기 위한 클래스
   */
  class DbSrc {
    String driver;

    String url;

    String user;

    String passwd;

    String config;

    String db_name;

    /**
     * True when db_name is non-empty; getConnection then uses a named connection from DBSource,
     * and driver, url, user and passwd are not used.
     */
    boolean isDN = false;

    /**
     * Constructor
     * 
     * @param s
     *          The <code>String</code>
     */
    public DbSrc(String s) throws Exception {
      // The raw JSON is kept so that toString can print it with the password masked.
      this.config = s;

      JSONObject obj = (JSONObject) JSONValue.parse(s);

      this.db_name = obj.getString("db_name");
      if (StringUtil.valid(this.db_name)) {
        this.isDN = true;
      }
      this.driver = obj.getString("driver");
      this.url = obj.getString("url");
      this.user = obj.getString("user");
      this.passwd = obj.getString("passwd");
    }

    protected Connection getConnection() throws Exception {
      if (this.isDN)
        return new DBSource().getConnection(this.db_name);

      Connection con = null;
      try {
        // Loads the driver class by name before asking DriverManager for a connection.
        Class.forName(this.driver);
        con = DriverManager.getConnection(this.url, this.user,
            this.passwd);
      } catch (ClassNotFoundException e) {
        // A missing driver class maps to ECC-003 and a failed connection to ECC-004; other
        // exceptions propagate unchanged.
        throw new ConfigError("ECC-003", identy() + "("
            + this.url + ") : Driver[" + this.driver
            + "] is not found. ", e);
      } catch (SQLException e) {
        throw new ConfigError("ECC-004", identy() + "("
            + this.url + ") : Connection Failed. ", e);
      }

      return con;
    }

    /**
     * Get Method of toString (비밀번호는 가려서 반환)
     * 
     * @return String
     */
    public String toString() {
      // Replaces every occurrence of the password text anywhere in the raw config, so a password
      // of "abc" also masks "abc" inside other values.
      if (StringUtil.valid(this.passwd))
        return this.config.replace(this.passwd, "****");
      return this.config;
    }
  }

  /**
   * Constructor
   */
  public Db2Db() {
  }

  /**
   * Constructor.
   * 
   * @param row
   *          The <code>IData</code>
   * 
   * @throws ConfigError
   *           exception
   * 
   */
  public Db2Db(IData row) throws ConfigError {
    // super(row) runs first; any failure reading dip_config or dip_schedule, or parsing the
    // config, is logged and becomes ConfigError ECC-002.
    super(row);

    try {
      String s = (String) row.getString("dip_config");
      this.schedule = row.get("dip_schedule");

      _init(s);
    } catch (Exception e) {
      err(e);
      throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
    }
  }

  /**
   * Constructor.
   * 
   * @param row
   *          The <code>IData</code>
   * 
   * @throws ConfigError
   *           exception
   * 
   */
  public Db2Db(IData row, EntityMap map) throws ConfigError {
    super(row);
    // map is assigned before _init so that it is already in place while the config is parsed.
    this.map = map;

    try {
      String s = (String) row.getString("dip_config");
      this.schedule = row.get("dip_schedule");

      _init(s);
    } catch (Exception e) {
      err(e);
      throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
    }
  }

  /**
   * Constructor
   * 
   * @param config
   *          The <code>String</code>
   * 
   * @throws ConfigError
   *           exception
   */
  public Db2Db(String config) throws ConfigError {
    // This constructor does not call super(row) and sets no schedule; it only parses the given
    // config.
    try {
      _init(config);
    } catch (Exception e) {
      err(e);
      throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
    }
  }

  /**
   * Constructor
   * 
   * @param config
   *          The <code>String</code>
   * 
   * @throws ConfigError
   *           exception
   */
  public Db2Db(String config, EntityMap map) throws ConfigError {
    try {
      this.map = map;
      _init(config);
    } catch (Exception e) {
      err(e);
      throw new ConfigError("ECC-002", "[" + identy() + "] is invalid.", e);
    }
  }

  /**
   * 상세 configuration 초기화 및 생성하는 메소드
   */
  public void _init(String s) throws Exception {
    // "src" and "dest" are required: a missing object makes the sub-config constructor throw, and
    // callers wrap that as ECC-002.
    JSONObject obj = (JSONObject) JSONValue.parse(s);

    JSONObject s_o = (JSONObject) obj.get("src");
    this.src = new ConfigSrc(s_o);

    JSONObject d_o = (JSONObject) obj.get("dest");
    this.dest = new ConfigDest(d_o);

    try {
      // Any failure here, such as an absent key, is swallowed and leaves pre_sql as it was.
      this.pre_sql = obj.getString("pre_sql").trim();
    } catch (Exception e) {
    }

    try {
      // Handled the same way as pre_sql.
      this.post_sql = obj.getString("post_sql").trim();
    } catch (Exception e) {
    }
  }

  /**
   * 실제 수집 프로세스를 담당하는 메소드
   * 
   * @exception Exception
   *              exception
   * 
   */
  @Override
  protected void _collect() throws Exception {
    // Real runs use the limits from getMaxRows and getMaxRowsError; simulation uses its own
    // limits.
    int max_rows = getMaxRows();
    int max_rows_error = getMaxRowsError();

    _collect(false, max_rows, max_rows_error);
  }

  /**
   * 시뮬레이션 프로세스를 담당하는 메소드
   */
  @Override
  protected void _simulate() {
    int max_rows = getMaxSimRows();
    int max_rows_error = getMaxSimRowsError();

    // Exceptions are dropped because _collect has already logged them, rolled back and put the
    // error into result.
    try {
      _collect(true, max_rows, max_rows_error);
    } catch (Exception e) {
    }
  }

  /**
   * 파라미터에 따른 프로세스를 구현하는 메소드
   * 
   * @param sim:
   *          boolean simulation process field
   * @param max_rows:
   *          int max rows field
   * @param max_rows_error:
   *          int max rows error field
   * 
   * @exception Exception
   *              exception
   * 
   */
  private void _collect(boolean sim, int max_rows, int max_rows_error)
      throws Exception {
    // Accumulates the pre/post statement counts and the summary line, which are stored in result.
    String r_log = "";
    ResultSetWrapper rs = null;
    JPreparedStatement pstmt = null;
    JPreparedStatement ppstmt = null;
    JPreparedStatement upstmt = null;
    Connection s_con = null;
    Connection d_con = null;

    try {

      // Source
      info(this.src.toString());
      // The source uses its own connection with no explicit transaction; it is only queried.
      s_con = this.src.db.getConnection();
      rs = new ResultSetWrapper(this.src.sqlInfo.sql);
      ResultSetWrapper.setLoggerWrapper(Log.sql);
      String[] vals = this.src.sqlInfo.getVars();
      // The variable values are bound to the source query by position.
      rs.executeQuery(s_con, vals);

      String[] labels = rs.getColumnLabels();

      info("------------------------------------------------------------------");
      info("Columns)");
      for (int i = 0; labels != null && i < labels.length; i++) {
        info((i + 1) + ":" + labels[i]);
      }
      info("------------------------------------------------------------------");

      // Destination
      info(this.dest.toString());
      info("------------------------------------------------------------------");
      // Pre Process

      d_con = this.dest.db.getConnection();
      // Turning off autocommit makes the pre SQL, every upsert and the post SQL one transaction,
      // ended by commit, by rollback on error or by rollback in simulation.
      d_con.setAutoCommit(false);

      // ---------------------------------------------------------------------------------------
      // pre sql
      // ---------------------------------------------------------------------------------------

      if (StringUtil.valid(pre_sql)) {
        // pre_sql is split on the marker "__END__" into statements that run in order; each update
        // count is appended to r_log.
        List l = StringUtil.splits(pre_sql, "__END__", true);

        for (int i = 0; l != null && i < l.size(); i++) {
          String sql = (String) l.get(i);
          info("> PreSql Execute:" + i + ":\n" + sql);

          ppstmt = new JPreparedStatement(d_con,
              sql);

          int pcnt = ppstmt.executeUpdate();
          r_log += "\n> PreSql Execute:" + i + ":" + pcnt;
          try {
            ppstmt.close();
          } catch (Exception e1) {
          }
        }
        info("------------------------------------------------------------------");
      }

      // ---------------------------------------------------------------------------------------
      // main sql
      // ---------------------------------------------------------------------------------------

      pstmt = new JPreparedStatement(d_con,
          this.dest.sql);

      upstmt = new JPreparedStatement(d_con,
          this.dest.usql);

      GlobalConfig gcfg = GlobalConfig.getInstance();
      String s = gcfg.getValue("dip.log.disabled");
      // When the global setting dip.log.disabled is "true", logging is turned off for the two main
      // statements only, not for the pre or post statements.
      if (StringUtil.valid(s) && s.equals("true")) {
        pstmt.setLogging(false);
        upstmt.setLogging(false);
      }

      // i counts rows read, including the row that trips a limit; s_cnt counts successful updates
      // plus inserts; e_cnt counts rows that threw.
      int i = 0, s_cnt = 0, e_cnt = 0;

      // With both flags false this loop never reads a row.
      while ((dest.canUpdate || dest.canInsert) && rs.next()) {

        // i is tested before it is incremented. With max_rows 100, rows 1 to 100 are processed;
        // the 101st read finds i at 100, breaks, and leaves i at 101.
        if (i++ >= max_rows) {
          info("> Max Row Over :" + i + ":" + max_rows);
          break;
        }

        // The error limit is checked before the next row is processed. With a limit of 3, the row
        // read after the third failure stops the loop.
        if (e_cnt >= max_rows_error) {
          info("> Max Error Row Over :" + e_cnt + ":" + max_rows_error);
          break;
        }

        try {
          // keys collects key values for the log. pk_col holds the value produced by a UKey or
          // EntitySequence rule, so the insert reuses that same value instead of calling the rule
          // again.
          String keys = null;
          int idx = 1;
          String pk_col = null;

          if (dest.canUpdate) {

            // Bind order must follow getUpdateSQL: the SET values (is_update, keys left out) first,
            // then key values for the where clause.
            for (int j = 0; j < dest.mappings.size(); j++) {
              Mapping m = (Mapping) dest.mappings.get(j);
              if (!m.is_update || m.is_key)
                continue;

              String val = rs.get(m.from);
              if (m.rule != null)
                val = m.rule.value(val);

              upstmt.setString(idx++, val);

            }

            for (int j = 0; j < dest.mappings.size(); j++) {
              Mapping m = (Mapping) dest.mappings.get(j);
              if (!m.is_key)
                continue;

              // Every key mapping is bound after all the SET values, continuing the same index,
              // which matches the WHERE placeholders.
              String val = rs.get(m.from);
              if (m.rule != null) {
                val = m.rule.value(val);
                if (m.rule instanceof UKey
                    || m.rule instanceof EntitySequence) {
                  pk_col = val;
                }
              }

              upstmt.setString(idx++, val);

              if (keys == null)
                keys = "";
              keys += val + " ";
            }

            int cnt = upstmt.executeUpdate();
            // A positive count means a matching row existed; continue skips the insert for this
            // row.
            if (cnt > 0) {
              info((s_cnt) + ":Updated[" + keys + "]");
              s_cnt++;
              continue;
            }
          }

          // The insert rebinds every mapping from index 1 in mapping order, matching getSQL. Rules
          // on non-key columns are called again here.
          idx = 1;
          for (int j = 0; j < dest.mappings.size(); j++) {
            Mapping m = (Mapping) dest.mappings.get(j);
            String val = rs.get(m.from);

            if (m.rule != null) {
              // A key with a UKey or EntitySequence rule reuses the pk_col value from the update
              // step; when updates are disabled, the rule is called here exactly once.
              if (m.is_key
                  && (m.rule instanceof UKey || m.rule instanceof EntitySequence)) {

                if (pk_col != null)
                  val = pk_col;
                else {
                  val = m.rule.value(val);
                  pk_col = val;
                }
              } else
                val = m.rule.value(val);
            }

            // keys is set here only if the update step did not set it, and then only the first key
            // value is recorded.
            if (m.is_key) {
              if (keys == null)
                keys = val + " ";
              if (pk_col == null && m.rule != null
                  && (m.rule instanceof UKey || m.rule instanceof EntitySequence))
                pk_col = val;
            }

            pstmt.setString(idx++, val);
          }

          pstmt.executeUpdate();
          info((s_cnt++) + ":Added. [ Key:"
              + keys + "]");

        } catch (Exception e) {
          // The error is logged and counted, and the loop goes on to the next row. The statements
          // are not reset; the next row binds all of their parameters again.
          err("[" + i + "] skipped. "
              + String.valueOf(e.getMessage()).trim());
          e_cnt++;
        }

      }

      info("------------------------------------------------------------------");
      String tmp_log = "";
      // The limit that stopped the loop picks the summary: the row limit is tested before the
      // error limit. Example: max_rows 100 with a 101st row gives "> Result Count : 100
      // over.[S:..,E:..]".
      if (i >= max_rows) {
        tmp_log = "> Result Count : " + max_rows + " over.[S:" + s_cnt + ",E:"
            + e_cnt + "]";
      } else if (e_cnt >= max_rows_error) {
        tmp_log = "> Result Count : " + i + ", Error : "
            + max_rows_error + " over.[S:" + s_cnt + ",E:" + e_cnt + "]";
      } else {
        tmp_log = "> Result Count : " + i + " [S:" + s_cnt + ",E:" + e_cnt
            + "]";
      }
      info(tmp_log);
      r_log += "\n" + tmp_log;

      // Post SQL is split and run like the pre SQL, after the main loop and inside the same
      // transaction.
      if (StringUtil.valid(post_sql)) {
        // post sql

        info("------------------------------------------------------------------");
        List l = StringUtil.splits(post_sql, "__END__",
            true);

        for (int j = 0; l != null && j < l.size(); j++) {
          String sql = (String) l.get(j);
          info("> PostSql Execute:" + j + ":\n" + sql);

          ppstmt = new JPreparedStatement(d_con,
              sql);

          int pcnt = ppstmt.executeUpdate();
          r_log += "\n> PostSql Execute:" + j + ":" + pcnt;
          try {
            ppstmt.close();
          } catch (Exception e1) {
          }
        }

      }
      // Only a real run commits and stores r_log in result; a simulation is rolled back in
      // finally.
      if (!sim) {
        d_con.commit();

        // 결과를 등록한다.
        if (result != null) {
          result.put("result", r_log);
        }
      }

    } catch (Exception e) {
      // rollback
      try {
        // Undoes the pre SQL and all row changes made so far. If d_con was never opened, the
        // resulting exception is swallowed.
        d_con.rollback();
      } catch (Exception e2) {
      }
      err("------------------------------------------------------------------");
      err("Error)");
      err(e);

      // 결과를 등록한다.
      if (result != null) {
        result.put("result", r_log + "\nError)" + e);
      }

      throw e;
    } finally {
      // Simulation always rolls back, so none of its changes persist even when every statement
      // succeeded.
      if (sim) {
        // rollback
        try {
          d_con.rollback();
        } catch (Exception e2) {
        }
      }

      try {
        // Each close has its own try, so a resource that was never created (null) or a failing
        // close does not stop the rest from being released.
        rs.close();
      } catch (Exception er) {
      }
      try {
        ppstmt.close();
      } catch (Exception er) {
      }
      try {
        upstmt.close();
      } catch (Exception er) {
      }
      try {
        pstmt.close();
      } catch (Exception e) {
      }
      try {
        s_con.close();
      } catch (Exception e) {
      }
      try {
        d_con.close();
      } catch (Exception e) {
      }

    }
  }

  /**
   * Lets the base class store the entity, then resolves the source and destination connection
   * settings from it. A failure is only logged, leaving that side's db unset, so a later collect
   * or toString fails instead.
   */
  @Override
  public void setDataSource(Entity ds) {
    super.setDataSource(ds);
    try {
      this.src.setDataSource(ds);
      this.dest.setDataSource(ds);
    } catch (Exception e) {
      err(e);
    }
  }

}
