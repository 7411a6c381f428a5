/*
 * Holds one relationship definition read from a database row and runs the link, unlink, apply and
 * pre-SQL statements configured for it against request data. The constructor reads the row's
 * "rlt_" columns and parses the JSON config for layout, argument names and URIs. It also parses
 * each statement's argument JSON into a column list, a set of required columns and, for linking, a
 * map of variables. Each public do* method that passes its empty-column guard opens its own
 * transaction and builds a parameter Data of "#"-prefixed context values: time, relation key,
 * entity id, session user and the declared args. The row-based methods then copy each row's
 * non-"#" column values into that Data, skip rows that fail the required-column or key checks,
 * execute the prepared statement and commit. Failures roll back and return a TrxResult holding the
 * exception instead of throwing, and the constructor must finish before any do* call because those
 * methods read the arrays, args and link_vars it fills.
 */
package com.welsarel.efc;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.lang.LObject;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.rdb.TrxResult;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;
import org.lorberen.util.Utils;

/**
 * One instance per relationship row; the parsed column arrays and require sets are read by every
 * execution method and are not modified after construction.
 */
public class UIRel extends LObject {
    public String id;
    public String name;
    public String label;
    public String descr;
    /**
     * Sort position taken from rlt_order.
     */
    public int order;

    /**
     * Flag from rlt_used.
     */
    public boolean isUsed;

    /**
     * Raw rlt_config JSON text; config holds the parsed map, or stays null if parsing failed
     * before assignment.
     */
    public String strConfig;
    public HashMap config;
    public Layout layout;
    /**
     * Request parameter names whose values are copied into every statement's parameters under the
     * key "#" plus the name; never null after construction.
     */
    public String[] args;
    /**
     * Same comma string that args was split from, kept unsplit.
     */
    public String strArgs;

    /**
     * Value of rlt_type, stored as read.
     */
    public String type;

    public String dml_pre_sql;
    public String dml_pre_sql_args;
    /**
     * Stays null when rlt_dml_pre_sql_args is absent or malformed, because unlike the other column
     * arrays it gets no empty default.
     */
    public String[] pre_sql_cols;
    /**
     * Declared but never assigned in this class.
     */
    public HashMap pre_sql_vars;
    /**
     * Set of required pre-SQL column names, stored name-to-name so membership is tested with
     * valid(name).
     */
    public Data pre_sql_cols_require = new Data();

    public String dml_unlink;
    public String dml_unlink_args;
    /**
     * Column order for the unlink statement; names starting with '#' are filled from context, the
     * rest from request data.
     */
    public String[] unlink_cols;

    /**
     * Unlink columns that must have a value or the row is skipped.
     */
    public Data unlink_cols_require = new Data();

    public String dml_link;
    public String dml_link_args;
    /**
     * Column order for the link statement, passed to TrxMgr.execute with the parameter Data.
     */
    public String[] link_cols;
    /**
     * Column name to variable expression from the link args "vars" entry; created only when
     * dml_link_args parses to an object, otherwise left null.
     */
    public HashMap link_vars;

    /**
     * Link columns that must be non-empty before a row is linked.
     */
    public Data link_cols_require = new Data();

    public String dml_apply;
    public String dml_apply_args;
    /**
     * Column order for the apply statement.
     */
    public String[] apply_cols;
    public HashMap apply_vars;

    /**
     * Apply columns that must be non-empty before a row is applied, except in doApply_noreqire and
     * the edit-mode apply.
     */
    public Data apply_cols_require = new Data();

    /**
     * Explorer ids resolved through UIExpls by getRelExplorer and getSrcExplorer.
     */
    public String rel_expl_id;
    public String src_expl_id;

    /**
     * URIs and action names copied from the config JSON; each stays null when its key is missing.
     */
    public String all_create_uri;
    public String all_upload_uri;
    public String create_uri;
    public String link_uri;
    public String unlink_act;

    public String apply_act;
    public String apply_ex01_act;
    public String apply_ex02_act;
    public String link_act;

    /**
     * Set by parse when the config string throws an Exception; other Throwables are only logged.
     */
    public boolean isError;

    /**
     * True when all_create_uri is present in config and passes StringUtil.valid.
     */
    public boolean hasAllCreateUri() {
        return StringUtil.valid(all_create_uri);
    }

    public boolean hasAllUploadUri() {
        return StringUtil.valid(all_upload_uri);
    }

    public boolean hasCreateUri() {
        return StringUtil.valid(create_uri);
    }

    public boolean hasLinkUri() {
        return StringUtil.valid(link_uri);
    }

    /**
     * Popup sizes in pixels; the field initializers are the defaults used when no "layout" object
     * is configured.
     */
    public class Layout {
        public int iframe_w = 700;

        public int iframe_h = 200;

        public int win_w = 800;

        public int win_h = 500;

        /**
         * A null object keeps all four defaults (700x200 iframe, 800x500 window); a non-null
         * object must supply all four keys.
         */
        public Layout(JSONObject o) {
            if (o == null) {
                return;
            }

            iframe_w = o.getInt("iframe_w");
            iframe_h = o.getInt("iframe_h");
            win_w = o.getInt("win_w");
            win_h = o.getInt("win_h");

        }
    }

    /**
     * Builds the relationship from one RecordSet row; the config and args parsing is best-effort,
     * so a bad JSON value leaves the related fields at their defaults instead of failing
     * construction.
     */
    public UIRel(RecordSet rs) {
        id = rs.get("rlt_id");
        name = rs.get("rlt_name");
        label = rs.get("rlt_label");
        descr = rs.get("rlt_descr");
        order = rs.getInt("rlt_order");
        isUsed = rs.getBoolean("rlt_used");
        rel_expl_id = rs.get("rlt_rel_expl_id");
        src_expl_id = rs.get("rlt_src_expl_id");

        strConfig = rs.get("rlt_config");

        try {
            // Any exception in this block, including a null or non-object config, is swallowed and
            // leaves every later config-derived field in it null.
            config = (JSONObject) JSONValue.parse(strConfig);

            // Layout ...
            JSONObject obj = (JSONObject) config.get("layout");
            // A missing "layout" key gives a null obj, which Layout turns into the defaults.
            layout = new Layout(obj);

            // Separate try so a non-string "args" value only loses args, not the URIs and actions
            // read after it.
            try {
                String x = (String) config.get("args");
                args = StringUtil.getArray(x, ',');
            } catch (Exception e) {
            }

            all_create_uri = (String) config.get("all_create_uri");
            all_upload_uri = (String) config.get("all_upload_uri");
            create_uri = (String) config.get("create_uri");

            link_uri = (String) config.get("link_uri");
            unlink_act = (String) config.get("unlink_act");
            link_act = (String) config.get("link_act");

            apply_act = (String) config.get("apply_act");
            apply_ex01_act = (String) config.get("apply_ex01_act");
            apply_ex02_act = (String) config.get("apply_ex02_act");

            // Read again from config so the raw text is kept even though args already holds the
            // split form.
            strArgs = (String) config.get("args");

        } catch (Exception e) {
        }

        // Covers config failing before the Layout was built, so layout is never null afterwards.
        if (layout == null) {
            layout = new Layout(null);
        }

        // An empty array lets every "#" + args loop run with zero iterations instead of failing on
        // null.
        if (args == null) {
            args = new String[0];
        }

        // RelationShip Map SQL
        dml_pre_sql = rs.get("rlt_dml_pre_sql");
        dml_pre_sql_args = rs.get("rlt_dml_pre_sql_args");
        dml_unlink = rs.get("rlt_dml_unlink");
        dml_unlink_args = rs.get("rlt_dml_unlink_args");
        dml_link = rs.get("rlt_dml_link");
        dml_link_args = rs.get("rlt_dml_link_args");
        dml_apply = rs.get("rlt_dml_apply");
        dml_apply_args = rs.get("rlt_dml_apply_args");

        // cols and require are reused by all four blocks below; each block overwrites them before
        // use.
        String cols = "";
        String require = "";
        try {
            // Expected shape is {"cols":"a,#key,b","require":"a"}: cols gives the statement's
            // column order and require the subset that must be non-empty.
            JSONObject o = (JSONObject) JSONValue.parse(dml_pre_sql_args);

            if (o != null) {
                cols = o.getString("cols");
                require = o.getString("require");
                pre_sql_cols = StringUtil.getArray(cols, ',');

                // For require "a,b" the set becomes {a:a, b:b}, which the execution methods query
                // with valid(column).
                String[] arr = StringUtil.getArray(require, ',');
                for (int i = 0; i < arr.length; i++) {
                    pre_sql_cols_require.put(arr[i], arr[i]);
                }
            }
        } catch (Exception e) {
            // A malformed pre-SQL args object is logged and leaves pre_sql_cols null; the other
            // statements are still parsed.
            Log.cfg.err("dml_pre_sql_args Format Error : " + e);
        }

        try {
            // Same cols/require layout as the pre-SQL args, but feeding the unlink statement.
            JSONObject o = (JSONObject) JSONValue.parse(dml_unlink_args);

            if (o != null) {
                cols = o.getString("cols");
                require = o.getString("require");
                unlink_cols = StringUtil.getArray(cols, ',');

                String[] arr = StringUtil.getArray(require, ',');
                for (int i = 0; i < arr.length; i++) {
                    unlink_cols_require.put(arr[i], arr[i]);
                }
            }
        } catch (Exception e) {
            Log.cfg.err("dml_unlink_args Format Error : " + e);
        }

        try {
            // Same cols/require layout, feeding the apply statement.
            JSONObject o = (JSONObject) JSONValue.parse(dml_apply_args);

            if (o != null) {
                cols = o.getString("cols");
                require = o.getString("require");
                apply_cols = StringUtil.getArray(cols, ',');

                String[] arr = StringUtil.getArray(require, ',');
                for (int i = 0; i < arr.length; i++) {
                    apply_cols_require.put(arr[i], arr[i]);
                }
            }
        } catch (Exception e) {
            Log.cfg.err("dml_apply_args Format Error : " + e);
        }

        try {
            // Link args add an optional "vars" entry on top of cols and require.
            JSONObject o = (JSONObject) JSONValue.parse(dml_link_args);

            if (o != null) {
                cols = o.getString("cols");
                require = o.getString("require");
                link_cols = StringUtil.getArray(cols, ',');

                String[] arr = StringUtil.getArray(require, ',');
                for (int i = 0; i < arr.length; i++) {
                    link_cols_require.put(arr[i], arr[i]);
                }

                // Created only here, so link_vars exists only when link args parsed to an object.
                link_vars = new HashMap();
                try {
                    // "vars" is a comma list of column=expression pairs, for example
                    // "id=ukey,seq=ent_seq.ORDER".
                    String vstr = o.getString("vars");
                    String[] varr = StringUtil.getArray(vstr, ',');
                    for (int i = 0; i < varr.length; i++) {
                        // Each pair is split on '='; "id=ukey" gives ["id","ukey"] and becomes
                        // link_vars id -> ukey.
                        String[] tmp = StringUtil.getArray(varr[i], '=');
                        // Entries that do not split into exactly two parts are dropped silently.
                        if (tmp.length == 2) {
                            link_vars.put(tmp[0], tmp[1]);
                        }
                    }
                } catch (Exception e) {
                    // A vars failure is logged but keeps the already parsed link_cols and
                    // link_cols_require.
                    Log.cfg.err("dml_link_args Format Error : " + e);
                }
            }
        } catch (Exception e) {
            Log.cfg.err("dml_link_args Format Error : " + e);
        }

        // Set Default
        if (unlink_cols == null) {
            unlink_cols = new String[0];
        }

        if (link_cols == null) {
            link_cols = new String[0];
        }

        if (apply_cols == null) {
            apply_cols = new String[0];
        }

        initLabel("rlt", rs);

        type = rs.get("rlt_type");

        // Local strConfig re-read from the row; an empty config skips parse, so isError stays
        // false.
        String strConfig = rs.get("rlt_config");
        if (strConfig.equals("")) {
            return;
        }

        parse(strConfig);
    }

    /**
     * Parses the config text only to detect a format error; the parsed object is not kept.
     */
    protected void parse(String s) {

        try {
            JSONObject object = (JSONObject) JSONValue.parse(s);
            // JSON 형식 구문 분석 ...
        } catch (Exception e) {
            // identy() gives "id/name" so the log points at the failing relationship.
            Log.cfg.err("UIRelation[" + identy() + "] init failed", e);
            isError = true;
        } catch (Throwable e) {
            Log.cfg.err("UIRelation[" + identy() + "] init failed", e);
        }

    }

    /**
     * Looks up the explorer named by rlt_rel_expl_id in the UIExpls singleton.
     */
    public UIExpl getRelExplorer() {
        UIExpls expls = UIExpls.getInstance();
        return expls.getUIExpl(rel_expl_id);
    }

    /**
     * Looks up the explorer named by rlt_src_expl_id.
     */
    public UIExpl getSrcExplorer() {
        UIExpls expls = UIExpls.getInstance();
        return expls.getUIExpl(src_expl_id);
    }

    // link & unlink edit ens gene module for relation
    public TrxResult doUnlinkByEdit(Data data, HttpSession session) {
        // Guarded on unlink columns only; the link pass below still runs whenever unlink columns
        // exist.
        if (unlink_cols == null || unlink_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            // One transaction covers both passes, so a failure in either rolls back the links and
            // the unlinks together.
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();

            // link the newly added rows first
            count = _doLinkByEdit(trx, data, session, false);

            count = _doUnlinkByEdit(trx, data, session, false);

            // Commit only after both passes; the helpers close their own statements in their
            // finally blocks.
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Inserts link rows for edit mode: rows flagged mode_add_i that have no key_i yet, with no
     * required-column check; throws to the caller, which owns the transaction.
     */
    private int _doLinkByEdit(TrxContext trx, Data data, HttpSession session,
            boolean check) throws Exception {
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            TrxMgr mgr = new TrxMgr();
            // cnt is the number of rows posted, indexed 0..cnt-1 through suffixed parameter names
            // like "col_0".
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_link);

            UniqueKey ukey = UniqueKey.getInstance();
            Data d = new Data();

            // Context values shared by every row; "#"-prefixed link columns are expected to be
            // filled from these.
            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            // Without a logged-in user the "#cur_*" and "#emp_id"/"#org_id"/"#dpt_id" entries are
            // simply absent.
            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                // With args ["prj_id"] this sets "#prj_id" to the request's prj_id value.
                d.put("#" + args[i], data.get(args[i]));
            }

            String skip_col = null;

            for (int i = 0; i < cnt; i++) {
                // Only new rows without an existing key are linked here; rows with a key are
                // handled by the unlink pass.
                if (data.valid("mode_add_" + i)
                        && !data.valid("key_" + i)) {
                    // A fresh unique key per linked row; #hexkey is read right after getKey so
                    // both describe the same key.
                    d.put("#key", ukey.getKey());
                    d.put("#hexkey", ukey.curHexKey());

                    // Pattern 형태를 실제 Source Value 형태로 맵핑하는 로직 Start
                    boolean skip = false;
                    // d is reused across rows, so every non-"#" column is overwritten per row to
                    // keep a previous row's value from leaking.
                    for (int j = 0; j < link_cols.length; j++) {
                        // Pattern 체크
                        if (link_cols[j].charAt(0) != '#') {
                            String v = data.get(link_cols[j] + "_" + i);

                            // An empty per-row value falls back to the unsuffixed form value, e.g.
                            // "rel_dt_3" empty uses "rel_dt".
                            if (v.equals("")) {
                                v = data.get(link_cols[j]);
                            }

                            d.put(link_cols[j], v);
                        }
                    }

                    // vars. 처리
                    Set sets = link_vars.entrySet();
                    // Each var column is resolved by getValue, which may create keys or call
                    // Utils.transVars against the values already in d.
                    Iterator itr = sets.iterator();
                    int j = 0;
                    while (itr.hasNext()) {
                        Map.Entry entry = (Map.Entry) itr.next();
                        String key = (String) entry.getKey();

                        d.put(key, getValue(key, link_vars, d));
                        j++;
                    }

                    // Executes once per qualifying row; count keeps only the last execute result,
                    // not a sum.
                    count = mgr.execute(pstmt, link_cols, d);
                }
            }

            return count;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Deletes links for edit mode: every row not flagged mode_add_i, provided key_i is set and all
     * required unlink columns have values.
     */
    private int _doUnlinkByEdit(TrxContext trx, Data data, HttpSession session,
            boolean check) throws Exception {
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_unlink);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            for (int i = 0; i < cnt; i++) {

                // mode_add_ 행은 unlink 하지 않음.
                if (!data.valid("mode_add_" + i)) {

                    // Pattern 체크
                    for (int j = 0; j < unlink_cols.length; j++) {
                        // Pattern 체크
                        if (unlink_cols[j].charAt(0) != '#') {
                            // Copies "col_i" for each non-"#" unlink column; there is no fallback
                            // to the unsuffixed value here.
                            d.put(unlink_cols[j], data.get(unlink_cols[j] + "_"
                                    + i));
                        }
                    }

                    // Unlink Skip Flag
                    boolean skip = false;

                    // A row with any required unlink column empty is skipped rather than failing
                    // the whole batch.
                    for (int j = 0; j < unlink_cols.length; j++) {
                        // Pattern 체크
                        if (unlink_cols_require.valid(unlink_cols[j])
                                && !d.valid(unlink_cols[j])) {
                            skip = true;
                            break;
                        }
                    }

                    // Rows without key_i were never linked, so there is nothing to unlink.
                    if (data.valid("key_" + i) && !skip) {
                        count = mgr.execute(pstmt, unlink_cols, d);
                    }
                }
            }
            return count;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Edit-mode update: runs the apply statement for rows flagged mode_mod_i that have no key_i,
     * without checking required columns.
     */
    private int _doApplyByEdit(TrxContext trx, Data data, HttpSession session,
            boolean check) throws Exception {
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_apply);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            for (int i = 0; i < cnt; i++) {
                // Pattern 체크
                for (int j = 0; j < apply_cols.length; j++) {
                    // Pattern 체크
                    if (apply_cols[j].charAt(0) != '#') {
                        // Row values come only from the suffixed name, unlike linking, which falls
                        // back to the shared value.
                        String v = data.get(apply_cols[j] + "_" + i);
                        d.put(apply_cols[j], v);
                    }
                }

                // Apply Skip Flag
                boolean skip = false;

                // Both flags are read from the request for this row index; count keeps the last
                // execute result.
                if (data.valid("mode_mod_" + i) && !data.valid("key_" + i)) {
                    count = mgr.execute(pstmt, apply_cols, d);
                }
            }

            return count;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * Unlinks every posted row 0..cnt-1 in one transaction, skipping rows whose required unlink
     * columns are empty.
     */
    public TrxResult doUnlink(Data data, HttpSession session) {
        if (unlink_cols == null || unlink_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();

            int cnt = data.getInt("cnt");
            // The statement is prepared once and re-executed per row with the updated parameter
            // Data.
            pstmt = new JPreparedStatement(trx.getConnection(), dml_unlink);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            // Unlike _doUnlinkByEdit, no mode_add_ or key_ flag is checked; the require set is the
            // only filter.
            for (int i = 0; i < cnt; i++) {
                // Pattern 체크
                for (int j = 0; j < unlink_cols.length; j++) {
                    // Pattern 체크
                    if (unlink_cols[j].charAt(0) != '#') {
                        d.put(unlink_cols[j], data.get(unlink_cols[j] + "_" + i));
                    }
                }

                // Unlink Skip Flag
                boolean skip = false;

                // Example: require "rel_id" with rel_id_2 empty skips row 2 while the other rows
                // still run.
                for (int j = 0; j < unlink_cols.length; j++) {
                    // Pattern 체크
                    if (unlink_cols_require.valid(unlink_cols[j]) && !d.valid(unlink_cols[j]) ) {
                        skip = true;
                        break;
                    }
                }

                if (!skip) {
                    count = mgr.execute(pstmt, unlink_cols, d);
                }
            }

            // Reached only if no execute threw; any exception jumps to the rollback branches.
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Same as the Data overload, but rows come from a List of Maps under "unlinkList" keyed by
     * bare column names.
     */
    public TrxResult doUnlink(Map data, HttpSession session) {
        if (unlink_cols == null || unlink_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();

            pstmt = new JPreparedStatement(trx.getConnection(), dml_unlink);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }
            // The list is required; a missing "unlinkList" fails the call and the transaction is
            // rolled back.
            List<Map> unlinkList = (List)data.get("unlinkList");
            for (int i = 0; i < unlinkList.size(); i++) {
                Map unlinkItem = unlinkList.get(i);

                for (int j = 0; j < unlink_cols.length; j++) {
                    // Pattern 체크
                    if (unlink_cols[j].charAt(0) != '#') {
                        // Values are taken from the item map by bare column name, with no
                        // row-index suffix.
                        d.put(unlink_cols[j], unlinkItem.get(unlink_cols[j]));
                    }
                }

                // Unlink Skip Flag
                boolean skip = false;

                for (int j = 0; j < unlink_cols.length; j++) {
                    // Pattern 체크
                    if (unlink_cols_require.valid(unlink_cols[j]) && !d.valid(unlink_cols[j]) ) {
                        skip = true;
                        break;
                    }
                }

                if (!skip) {
                    count = mgr.execute(pstmt, unlink_cols, d);
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Defaults check to false; check does not alter the pre-SQL run.
     */
    public TrxResult doPre_sql(Data data, HttpSession session) {
        return doPre_sql(data, session, false);
    }

    /**
     * Runs dml_pre_sql exactly once with only context and args values; no per-row data is bound.
     */
    public TrxResult doPre_sql(Data data, HttpSession session, boolean check) {

        // pre_sql_cols has no empty default, so the null test is needed here.
        if (pre_sql_cols == null || pre_sql_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_pre_sql);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            // Non-"#" pre-SQL columns have no source in d, so this statement is expected to use
            // "#" columns and declared args.
            count = mgr.execute(pstmt, pre_sql_cols, d);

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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Delegates with check false, so every row 0..cnt-1 is considered for apply.
     */
    public TrxResult doApply(Data data, HttpSession session) {
        return doApply(data, session, false);
    }

    /**
     * Applies rows from the "applyList" Map list, skipping items with an empty required column or
     * no "key" entry.
     */
    public TrxResult doApply(Map data, HttpSession session) {

        if (apply_cols == null || apply_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            pstmt = new JPreparedStatement(trx.getConnection(), dml_apply);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            // Items are raw Maps; values are read by bare column name.
            List applyList = (List)data.get("applyList");
            for (int i = 0; i < applyList.size(); i++) {
                Map applyItem = (Map)applyList.get(i);
                // Pattern 체크
                for (int j = 0; j < apply_cols.length; j++) {
                    // Pattern 체크
                    if (apply_cols[j].charAt(0) != '#') {
                        d.put(apply_cols[j], applyItem.get(apply_cols[j]));
                    }
                }

                boolean skip = false;
                // The item "key" test sits inside the column loop, so with a missing key the first
                // column triggers the skip.
                for (int j = 0; j < apply_cols.length; j++) {
                    // Pattern 체크
                    if ( (apply_cols_require.valid(apply_cols[j]) && !d.valid(apply_cols[j]))
                            || StringUtil.invalid((String)applyItem.get("key"))) {
                        // Logs which column caused the skip, whether it is required and its
                        // current value.
                        Log.sql.info("Skip:"+apply_cols[j]+":"+apply_cols_require.valid(apply_cols[j])+":"+d.get(apply_cols[j]));
                        skip = true;
                        break;
                    }
                }

                if (!skip) {
                    count = mgr.execute(pstmt, apply_cols, d);
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Applies posted rows 0..cnt-1; with check true only rows flagged mode_mod_i are considered,
     * and each row also needs key_i and all required columns.
     */
    public TrxResult doApply(Data data, HttpSession session, boolean check) {

        if (apply_cols == null || apply_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_apply);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            for (int i = 0; i < cnt; i++) {

                // Pattern 체크
                for (int j = 0; j < apply_cols.length; j++) {
                    // Pattern 체크
                    if (apply_cols[j].charAt(0) != '#') {
                        d.put(apply_cols[j], data.get(apply_cols[j] + "_" + i));
                    }
                }

                // Apply Skip Flag
                boolean skip = false;

                // check false: every row goes to the validity loop; check true: rows without
                // mode_mod_i are skipped.
                if (!check) {
                    skip = false;
                } else if (!data.valid("mode_mod_" + i)) {
                    skip = true;
                }

                if (!skip) {
                    // Example: require "amt", row 4 with amt_4 empty logs "Skip:amt:true:" and is
                    // not applied.
                    for (int j = 0; j < apply_cols.length; j++) {
                        // Pattern 체크
                        if ( (apply_cols_require.valid(apply_cols[j]) && !d.valid(apply_cols[j]))
                                || !data.valid("key_" + i)) {
                            Log.sql.info("Skip:"+apply_cols[j]+":"+apply_cols_require.valid(apply_cols[j])+":"+d.get(apply_cols[j]));
                            skip = true;
                            break;
                        } else {
                            // Logged once per column that passes, before the statement runs.
                            Log.sql.info("None:"+apply_cols[j]+":"+apply_cols_require.valid(apply_cols[j])+":"+d.get(apply_cols[j]));
                        }
                    }

                    if (!skip) {
                        // count keeps only the last execute result.
                        count = mgr.execute(pstmt, apply_cols, d);
                    }
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Delegates with check false, linking every posted row that passes the key and require checks.
     */
    public TrxResult doLink(Data data, HttpSession session) {
        return doLink(data, session, false);
    }

    /**
     * Links posted rows 0..cnt-1; with check true only rows flagged mode_add_i are considered, and
     * each needs key_i plus every required link column.
     */
    public TrxResult doLink(Data data, HttpSession session, boolean check) {
        if (link_cols == null || link_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_link);

            UniqueKey ukey = UniqueKey.getInstance();
            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            String skip_col = null;

            for (int i = 0; i < cnt; i++) {
                // new set + pk check
                if (!check || data.valid("mode_add_" + i)) {
                    // The key is drawn before the skip checks, so a skipped row still consumes a
                    // unique key.
                    d.put("#key", ukey.getKey());
                    d.put("#hexkey", ukey.curHexKey());

                    // Pattern 형태를 실제 Source Value 형태로 맵핑하는 로직 Start
                    boolean skip = false;
                    for (int j = 0; j < link_cols.length; j++) {
                        // Pattern 체크
                        if (link_cols[j].charAt(0) != '#') {
                            String v = data.get(link_cols[j] + "_" + i);

                            // Empty per-row value falls back to the shared unsuffixed parameter of
                            // the same column name.
                            if (v.equals("")) {
                                v = data.get(link_cols[j]);
                            }

                            d.put(link_cols[j], v);
                        }
                    }

                    // Unlike _doLinkByEdit, a row here must already carry key_i.
                    for (int j = 0; j < link_cols.length; j++) {
                        // Pattern 체크
                        if ((link_cols_require.valid(link_cols[j]) && !d.valid(link_cols[j]))
                                || !data.valid("key_" + i)) {
                            skip_col = link_cols[j];
                            skip = true;
                            break;
                        }
                    }

                    if (skip) {
                        // The message reads the unsuffixed "key" parameter, not key_i, and names
                        // the first failing column.
                        Log.sql.info(data.get("rel_key") + ":" + data.get("key")
                                + " is skipped. [" + skip_col + "] is null.");
                    } else {
                        // vars. 처리
                        Set sets = link_vars.entrySet();
                        Iterator itr = sets.iterator();
                        int j = 0;
                        // Vars are applied only for rows that will execute, so expression
                        // evaluation sees the row's copied values.
                        while (itr.hasNext()) {
                            Map.Entry entry = (Map.Entry) itr.next();
                            String key = (String) entry.getKey();

                            d.put(key, getValue(key, link_vars, d));
                            j++;
                        }

                        // count keeps the last execute result.
                        count = mgr.execute(pstmt, link_cols, d);
                    }
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Links items from the "linkList" Map list; each item needs a valid "key" entry and all
     * required link columns.
     */
    public TrxResult doLink(Map data, HttpSession session) {
        if (link_cols == null || link_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();

            pstmt = new JPreparedStatement(trx.getConnection(), dml_link);

            UniqueKey ukey = UniqueKey.getInstance();

            // Cast without a check; a missing list fails the call and rolls back the transaction.
            List<Map> linkList = (List)data.get("linkList");

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            String skip_col = null;

            for (int i = 0; i < linkList.size(); i++) {
                Map linkItem = linkList.get(i);
                // Fresh key for every item, including items skipped below.
                d.put("#key", ukey.getKey());
                d.put("#hexkey", ukey.curHexKey());

                // Pattern 형태를 실제 Source Value 형태로 맵핑하는 로직 Start
                boolean skip = false;
                for (int j = 0; j < link_cols.length; j++) {
                    // Pattern 체크
                    if (link_cols[j].charAt(0) != '#') {
                        // Item values must be Strings here because of the cast; there is no
                        // fallback to a shared value.
                        String v = (String)linkItem.get(link_cols[j]);

                        d.put(link_cols[j], v);
                    }
                }

                for (int j = 0; j < link_cols.length; j++) {
                    // Pattern 체크
                    if ((link_cols_require.valid(link_cols[j]) && !d.valid(link_cols[j]))
                            || !StringUtil.valid((String)linkItem.get("key"))) {
                        skip_col = link_cols[j];
                        skip = true;
                        break;
                    }
                }


                if (skip) {
                    Log.sql.info(data.get("rel_key") + ":" + linkItem.get("key") + " is skipped. ["
                            + skip_col + "] is null.");
                } else {
                    // vars. 처리
                    System.out.println("link_vars:::" + link_vars);
                    // Resolves link variables against d after the row values are in place, then
                    // executes.
                    Set sets = link_vars.entrySet();
                    Iterator itr = sets.iterator();
                    int j = 0;
                    while (itr.hasNext()) {
                        Map.Entry entry = (Map.Entry) itr.next();
                        String key = (String) entry.getKey();

                        d.put(key, getValue(key, link_vars, d));
                        j++;
                    }

                    count = mgr.execute(pstmt, link_cols, d);
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Processes the rows listed in the "seq" parameter, each by its own mode_<seq> (link, apply or
     * unlink), in one transaction, and returns the summed row counts.
     */
    public TrxResult doUpdate(Data data, HttpSession session){

        // Only link_cols is checked, so a relationship without link columns does nothing even for
        // apply or unlink rows.
        if (link_cols == null || link_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement linkPstmt = null;
        JPreparedStatement applyPstmt = null;
        JPreparedStatement unLinkPstmt = null;
        int count = 0;
        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();

            // seq values are row ids used as suffixes, e.g. seq "7" reads mode_7, key_7 and
            // "col_7".
            String[] seqs = data.getArray("seq");

            UniqueKey ukey = UniqueKey.getInstance();

            for (int i = 0; i < seqs.length; i++) {
                String seq = seqs[i];
                // Rows without a mode, and modes other than the three names, are ignored.
                if(data.valid("mode_"+seq)){
                    String mode = data.get("mode_"+seq);
                    // Each row gets its own parameter Data, so values never carry over between
                    // rows.
                    Data d = paramData(data, session);
                    if(mode.equals("link")){
                        // Each statement is prepared lazily on first use and reused for later rows
                        // of the same mode.
                        if(linkPstmt == null ){
                            linkPstmt = new JPreparedStatement(trx.getConnection(), dml_link);
                        }
                        d.put("#key", ukey.getKey());
                        d.put("#hexkey", ukey.curHexKey());

                        // Unlike the other methods, results are added, so count is the total over
                        // all rows.
                        count += link(seq,data,linkPstmt,mgr,d);
                    }
                    else if(mode.equals("apply")){
                        if(applyPstmt == null){
                            applyPstmt = new JPreparedStatement(trx.getConnection(), dml_apply);
                        }
                        count += apply(seq,data,applyPstmt,mgr,d);
                    }
                    else if(mode.equals("unlink")){
                        if(unLinkPstmt == null){
                            unLinkPstmt = new JPreparedStatement(trx.getConnection(), dml_unlink);
                        }
                        count += unlink(seq,data,unLinkPstmt,mgr,d);
                    }

                }
            }

            // Commits every mode's changes together; any failure rolls back the whole batch.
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
            // Closes only the statements that were actually prepared.
            try {
                if(linkPstmt != null){
                    linkPstmt.close();
                }
                if(applyPstmt != null){
                    applyPstmt.close();
                }
                if(unLinkPstmt != null){
                    unLinkPstmt.close();
                }
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Unlinks one row identified by seq; returns 0 without executing when a required unlink column
     * is empty, and key_<seq> is not checked.
     */
    private int unlink(String seq, Data data, JPreparedStatement pstmt, TrxMgr mgr, Data d) throws Exception{
        // Pattern 체크
        for (int j = 0; j < unlink_cols.length; j++) {
            // Pattern 체크
            if (unlink_cols[j].charAt(0) != '#') {
                d.put(unlink_cols[j], data.get(unlink_cols[j] + "_" + seq));
            }
        }

        // Unlink Skip Flag
        boolean skip = false;

        for (int j = 0; j < unlink_cols.length; j++) {
            // Pattern 체크
            if (unlink_cols_require.valid(unlink_cols[j])
                    && !d.valid(unlink_cols[j])) {
                skip = true;
                break;
            }
        }

        if (skip) {
            return 0;
        }
        return mgr.execute(pstmt, unlink_cols, d);
    }

    /**
     * Applies one row; returns 0 when key_<seq> is missing or a required apply column is empty.
     */
    private int apply(String seq, Data data, JPreparedStatement pstmt, TrxMgr mgr, Data d) throws Exception{
        for (int j = 0; j < apply_cols.length; j++) {
            // Pattern 체크
            if (apply_cols[j].charAt(0) != '#') {
                d.put(apply_cols[j], data.get(apply_cols[j] + "_" + seq));
            }
        }

        // Apply Skip Flag
        boolean skip = false;
        // Logs "Skip" on the failing column and stops, or "None" for each column that passes.
        for (int j = 0; j < apply_cols.length; j++) {
            // Pattern 체크
            if ( (apply_cols_require.valid(apply_cols[j]) && !d.valid(apply_cols[j]))
                    || !data.valid("key_"+seq) ) {
                Log.sql.info("Skip:" + apply_cols[j] + ":"
                        + apply_cols_require.valid(apply_cols[j]) + ":"
                        + d.get(apply_cols[j]));
                skip = true;
                break;
            } else {
                Log.sql.info("None:" + apply_cols[j] + ":"
                        + apply_cols_require.valid(apply_cols[j]) + ":"
                        + d.get(apply_cols[j]));
            }
        }

        if (skip) {
            return 0;
        }
        return mgr.execute(pstmt, apply_cols, d);
    }

    /**
     * Links one row; the caller must already have put #key and #hexkey into d.
     */
    private int link(String seq, Data data, JPreparedStatement pstmt, TrxMgr mgr, Data d) throws Exception{
        // Pattern 형태를 실제 Source Value 형태로 맵핑하는 로직 Start
        String skip_col = null;
        boolean skip = false;
        for (int j = 0; j < link_cols.length; j++) {
            // Pattern 체크
            if (link_cols[j].charAt(0) != '#') {
                String v = data.get(link_cols[j] + "_" + seq);

                // Empty "col_<seq>" falls back to the shared unsuffixed value.
                if (v.equals("")) {
                    v = data.get(link_cols[j]);
                }

                d.put(link_cols[j], v);
            }
        }

        // Requires key_<seq> and every required link column; the first failing column is reported.
        for (int j = 0; j < link_cols.length; j++) {
            // Pattern 체크
            if ((link_cols_require.valid(link_cols[j]) && !d.valid(link_cols[j]))
                    || !data.valid("key_" + seq)) {
                skip_col = link_cols[j];
                skip = true;
                break;
            }
        }

        // The log uses the unsuffixed "key" parameter, not key_<seq>.
        if (skip) {
            Log.sql.info(data.get("rel_key") + ":" + data.get("key")
                    + " is skipped. [" + skip_col + "] is null.");
            return 0;
        } else {
            // vars. 처리
            Set sets = link_vars.entrySet();
            Iterator itr = sets.iterator();
            int j = 0;
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                String key = (String) entry.getKey();

                d.put(key, getValue(key, link_vars, d));
                j++;
            }

            // Returns the execute count, which doUpdate adds to its total.
            return mgr.execute(pstmt, link_cols, d);
        }
    }

    /**
     * Builds the shared "#" context entries used by doUpdate's per-row helpers: current time,
     * relation key, entity id, session user fields and declared args.
     */
    private Data paramData(Data data,HttpSession session){
        Data d = new Data();

        d.put("#cur_dttm", Time.cur_dttm());
        d.put("#cur_dt", Time.cur_dt());

        d.put("#rel_key", data.get("rel_key"));
        d.put("#ent_id", data.get("ent_id"));

        // No user in the session leaves the user-derived "#" entries out instead of failing.
        User user = (User) session.getAttribute("egene.user");
        if (user != null) {
            d.put("#cur_emp", user.emp_id);
            d.put("#cur_org", user.get("emp_org_id"));
            d.put("#cur_dpt", user.get("emp_dpt_id"));

            d.put("#emp_id", user.emp_id);
            d.put("#org_id", user.get("emp_org_id"));
            d.put("#dpt_id", user.get("emp_dpt_id"));
        }

        // 사용자 정의 arguments..
        for (int i = 0; i < args.length; i++) {
            d.put("#" + args[i], data.get(args[i]));
        }

        return d;
    }

    /**
     * Delegates with check false.
     */
    public TrxResult doPre_sql_noreqire(Data data, HttpSession session) {
        return doPre_sql_noreqire(data, session, false);
    }

    /**
     * Runs dml_pre_sql once with context and args only; the body matches doPre_sql.
     */
    public TrxResult doPre_sql_noreqire(Data data, HttpSession session,
            boolean check) {

        if (pre_sql_cols == null || pre_sql_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_pre_sql);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            // One execution, no per-row binding.
            count = mgr.execute(pstmt, pre_sql_cols, d);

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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Delegates with check false.
     */
    public TrxResult doApply_noreqire(Data data, HttpSession session) {
        return doApply_noreqire(data, session, false);
    }

    /**
     * Same flow as doApply(Data, boolean) but ignores apply_cols_require: a row needs only key_i,
     * plus mode_mod_i when check is true.
     */
    public TrxResult doApply_noreqire(Data data, HttpSession session,
            boolean check) {

        if (apply_cols == null || apply_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_apply);

            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            for (int i = 0; i < cnt; i++) {

                // Pattern 체크
                for (int j = 0; j < apply_cols.length; j++) {
                    // Pattern 체크
                    if (apply_cols[j].charAt(0) != '#') {
                        d.put(apply_cols[j], data.get(apply_cols[j] + "_" + i));
                    }
                }

                // Apply Skip Flag
                boolean skip = false;

                // check true restricts apply to rows flagged mode_mod_i.
                if (!check) {
                    skip = false;
                } else if (!data.valid("mode_mod_" + i)) {
                    skip = true;
                }

                if (!skip) {
                    // The loop checks key_i once per column; since key_i is row-wide, the first
                    // iteration decides.
                    for (int j = 0; j < apply_cols.length; j++) {
                        // Pattern 체크
                        Log.biz.info("doApply_noreqire---------------------------------:"+apply_cols[j]+"////"+apply_cols_require+"////"+d);
                        if (!data.valid("key_" + i)) {
                            skip = true;
                            break;
                        }
                    }

                    if (!skip) {
                        // count keeps the last execute result.
                        count = mgr.execute(pstmt, apply_cols, d);
                    }
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Delegates with check false.
     */
    public TrxResult doLink_noreqire(Data data, HttpSession session) {
        return doLink_noreqire(data, session, false);
    }

    /**
     * Same flow as doLink(Data, boolean) but ignores link_cols_require; only key_i, and mode_add_i
     * when check is true, decide whether a row is linked.
     */
    public TrxResult doLink_noreqire(Data data, HttpSession session,
            boolean check) {
        if (link_cols == null || link_cols.length == 0) {
            return new TrxResult(0);
        }

        TrxContext trx = null;
        JPreparedStatement pstmt = null;
        int count = 0;

        try {
            trx = new TrxContext(GlobalConfig.getInstance().getDbName());
            trx.begin();
            TrxMgr mgr = new TrxMgr();
            int cnt = data.getInt("cnt");

            pstmt = new JPreparedStatement(trx.getConnection(), dml_link);

            UniqueKey ukey = UniqueKey.getInstance();
            Data d = new Data();

            d.put("#cur_dttm", Time.cur_dttm());
            d.put("#cur_dt", Time.cur_dt());

            d.put("#rel_key", data.get("rel_key"));
            d.put("#ent_id", data.get("ent_id"));

            User user = (User) session.getAttribute("egene.user");
            if (user != null) {
                d.put("#cur_emp", user.emp_id);
                d.put("#cur_org", user.get("emp_org_id"));
                d.put("#cur_dpt", user.get("emp_dpt_id"));

                d.put("#emp_id", user.emp_id);
                d.put("#org_id", user.get("emp_org_id"));
                d.put("#dpt_id", user.get("emp_dpt_id"));
            }

            // 사용자 정의 arguments..
            for (int i = 0; i < args.length; i++) {
                d.put("#" + args[i], data.get(args[i]));
            }

            String skip_col = null;

            for (int i = 0; i < cnt; i++) {
                // new set + pk check
                if (!check || data.valid("mode_add_" + i)) {
                    // A key is drawn for every considered row, even ones skipped for a missing
                    // key_i.
                    d.put("#key", ukey.getKey());
                    d.put("#hexkey", ukey.curHexKey());

                    // Pattern 형태를 실제 Source Value 형태로 맵핑하는 로직 Start
                    boolean skip = false;
                    for (int j = 0; j < link_cols.length; j++) {
                        // Pattern 체크
                        if (link_cols[j].charAt(0) != '#') {
                            String v = data.get(link_cols[j] + "_" + i);

                            // Same fallback to the shared unsuffixed value as doLink.
                            if (v.equals("")) {
                                v = data.get(link_cols[j]);
                            }

                            d.put(link_cols[j], v);
                        }
                    }

                    // Only key_i matters here; the column loop just repeats that row-wide test.
                    for (int j = 0; j < link_cols.length; j++) {
                        // Pattern 체크
                        if (!data.valid("key_" + i)) {
                            skip = true;
                            break;
                        }
                    }

                    if (skip) {
                        // The placeholder " none " fills the column slot because no specific
                        // column caused the skip.
                        Log.sql.info(data.get("rel_key") + ":" + data.get("key")
                                + " is skipped. [" + " none " + "] is null.");
                    } else {
                        // vars. 처리
                        Set sets = link_vars.entrySet();
                        Iterator itr = sets.iterator();
                        int j = 0;
                        while (itr.hasNext()) {
                            Map.Entry entry = (Map.Entry) itr.next();
                            String key = (String) entry.getKey();

                            d.put(key, getValue(key, link_vars, d));
                            j++;
                        }

                        // count keeps the last execute result.
                        count = mgr.execute(pstmt, link_cols, d);
                    }
                }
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
            try {
                pstmt.close();
            } catch (Exception e) {
            }

            if (trx != null) trx.close();
        }
    }

    /**
     * Resolves a column's value: without a vars entry it returns data's current value; "ukey"
     * makes a unique key; "ent_seq.<id>" takes that entity's next key; any other expression goes
     * through Utils.transVars with data.
     */
    public String getValue(String col, HashMap vars, Data data) {
        String v = data.get(col);

        // Columns not listed in vars, or mapped to null, keep the value already in data.
        boolean b = vars.containsKey(col);
        if (!b) {
            return v;
        }

        String var = (String) vars.get(col);

        if (var == null) {
            return v;
        }

        // 특정 기능에 따라 기능을 실행하는 부분.
        if (var.toLowerCase().equals("ukey")) {
            // The new key is stored under the column and under "new.key", so later vars or
            // statements in the same row can read it.
            UniqueKey ukey = UniqueKey.getInstance();
            v = ukey.getKey();
            data.put(col, v);
            data.put("new.key", v);

            // Entity의 Sequence 값을 사용함.
        } else if (var.toLowerCase().startsWith("ent_seq.")) {
            ICE ice = ICE.getInstance();
            EntityMap map = ice.map();
            // "ent_seq." is 8 characters, so "ENT_SEQ.Order" gives entity id "Order"; the prefix
            // is matched case-insensitively but the id keeps its case.
            String ent_id = var.substring("ent_seq.".length());
            Entity ent = map.getEntity(ent_id);

            // An unknown entity falls back to a plain unique key and logs the error instead of
            // failing the row.
            if (ent == null) {
                UniqueKey ukey = UniqueKey.getInstance();
                v = ukey.getKey();
                Log.biz.err("Entity Key Create Error : Entity[" + ent_id
                        + "] Not Found");
            } else {
                v = ent.getKey();
            }
            // As with "ukey", the key is stored under the column and "new.key".
            data.put(col, v);
            data.put("new.key", v);
        } else {
            // The expression is expanded against data, which already holds the row's columns and
            // "#" context values.
            v = Utils.transVars(var, data);
        }

        return v;
    }

    /**
     * Returns "id/name", used to identify the relationship in log messages.
     */
    public String identy() {
        return id + "/" + name;
    }
}
