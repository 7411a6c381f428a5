/*
 * Describes one configurable data entity, built from a single metadata record, and stores that
 * entity's rows across a master table and optional custom, extend, detail, file, history, approval
 * and workflow tables. The constructor reads the ent_* columns and then creates two counters that
 * read or create their rows in efc_sequence and efc_doc_sequence. The ETable, EField, UIList and
 * UIForm objects are attached afterwards through the add and set methods. A save runs preAction,
 * then row.set, then _save, which has the inner DAO write every table in one transaction and then
 * updates the in-memory row cache, and finally postAction, which queues callback URIs. Reads go
 * through the cached RowSet when isCached is true and through SQL built from the table metadata
 * otherwise.
 */
package com.welsarel.efc;

import com.welsarel.inf.IEntityObserver;
import com.welsarel.util.action.UriReceiver;
import com.welsarel.wfm.Control;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.secure.DBSecure;
import org.lorberen.servlet.Box;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.IKeys;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;
import org.lorberen.util.Utils;

/**
 * Most state is kept in public fields that init fills from the metadata record. The table objects,
 * fields, detail tables and UI definitions are only present after the add methods below have been
 * called.
 */
public class Entity {

    public String id; // entity id
    public String tag;
    public String name;
    public String label;
    public String descr;
    public int order;
    public boolean isUsed;
    /**
     * When true, getRows returns the in-memory rows as they stand, and every create, modify and
     * delete also updates that cache.
     */
    public boolean isCached;
    /**
     * Selects TreeRowSet and TreeRow instead of RowSet and Row when getRows builds the row set.
     */
    public boolean isHierarchy;
    public boolean isInited;
    public boolean isCode;
    /**
     * DAO insert and update compare this with WORKFLOW to decide whether setTransfer runs before
     * the master table is written.
     */
    public String type;
    /**
     * When non-empty, getListSql returns this text unchanged, and all() always passes this field
     * to the loader.
     */
    public String sql;

    /**
     * These flags gate the DAO steps for each optional table, together with a null check on the
     * matching ETable in most places.
     */
    public boolean hasCustomTable;
    public boolean hasFileTable;
    public boolean hasExtendTable;
    public boolean hasHistoryTable;
    public boolean hasApprTable;
    public boolean hasWfTable;

    /**
     * An explicit table name here takes precedence over the id of the matching ETable in the
     * get...TableName methods. tab_file and tab_appr are also used directly as table names for
     * file and approval writes.
     */
    public String tab_master;
    public String tab_custom;
    public String tab_file;
    public String tab_extend;
    public String tab_history;
    public String tab_appr;
    public String tab_wf;

    /**
     * init leaves these null. getFieldByName, getNameField, getListSql and every DAO query
     * dereference masterTable, so it must be set before any of them is called.
     */
    public ETable masterTable;
    public ETable customTable;
    public ETable fileTable;
    public ETable extendTable;
    public ETable historyTable;
    public ETable apprTable;
    public ETable wfTable;

    /**
     * Set by addField when a field flagged isPK is added. A later PK field replaces an earlier
     * one.
     */
    public EField pkField; // 기본키필트
    public EField nkField; // 이름필트

    /**
     * Detail tables keyed by table id. DAO.open joins them as aliases t4, t5 and so on, and DAO
     * insert and update write to each of them.
     */
    public AList dTables = new AList(); // 상세테이블 목록
    /**
     * All fields added through addField, keyed by field id. getRows and create copy only those
     * flagged isCached.
     */
    public AList fields = new AList(); // 테이블에 포함된 필트 목록

    /**
     * The row cache. It stays null until setRows is called or until create or modify first runs.
     */
    public RowSet rows;

    /**
     * Lower-cased in init. Column names are derived from it, such as prefix_id, prefix_reg_dttm
     * and prefix_tas_id.
     */
    public String prefix; // 테이블에 사용된 접두사
    public String pkg;

    public String lst_id; // UIList Id
    public String frm_id; // UIForm Id

    public UIList def_uilist;
    public UIForm def_uiform;

    /**
     * Both maps are created lazily by addUIList and addUIForm, so the getters return null until
     * the first add.
     */
    public HashMap ui_lists; // UIList cache
    public HashMap ui_forms; // UIForm cache

    /**
     * Falls back to prefix_req_org_id in init when the record holds no valid value.
     */
    public String col_mtn; // orgnization key

    public Col col;

    /**
     * Fields in other entities that point at this one. DAO.getReferbyEntity runs a count query for
     * each of them.
     */
    public AList referby = new AList(); // fields referencing this entity

    /**
     * Issues the primary keys for new master rows. DAO.insert takes one from it when the caller
     * supplies no primary-key column.
     */
    private Sequence seq; // sequence

    /**
     * Issues document numbers, which preAction stores under prefix_doc_no when the control has
     * docNoSave set.
     */
    private DocSequence docSeq;

    protected EntityMap emap;

    /**
     * Observers keyed by their class name, so at most one observer per class is kept.
     */
    private HashMap obs;

    /**
     * Construction reaches the database. init builds the Sequence and DocSequence counters, and
     * each of them queries its table and inserts a row when none exists for this entity id.
     */
    public Entity(RecordSet rs) {
        init(rs);
    }

    /**
     * A second observer of the same class replaces the first, because the map key is the class
     * name. A null observer is ignored.
     */
    public void addObserver(IEntityObserver o) {
        if (o == null) return;
        if (obs == null) obs = new HashMap();
        obs.put(o.getClass().getName(), o);
    }

    /**
     * Calls sync on every registered observer in HashMap iteration order, so no particular order
     * is guaranteed. It does nothing when no observer has been added.
     */
    public void notifyObserver() {
        if (obs == null) return;
        Collection c = obs.values();
        Iterator itr = c.iterator();
        while (itr.hasNext()) {
            IEntityObserver o = (IEntityObserver) itr.next();
            if (o == null) continue;
            o.sync();
        }

    }

    /**
     * The order of the steps matters. id and prefix must be set before the Sequence and
     * DocSequence constructors run, because their loadSequence reads the entity id and
     * getPrefix().
     */
    public void init(RecordSet rs) {

        id = rs.get("ent_id"); // 아이디
        name = rs.get("ent_name");
        tag = rs.get("ent_tag");
        label = rs.get("ent_label");
        descr = rs.get("ent_descr");
        order = rs.getInt("ent_order");
        isUsed = rs.getBoolean("ent_used");

        tab_master = rs.get("ent_tab_master");
        tab_custom = rs.get("ent_tab_custom");
        tab_file = rs.get("ent_tab_file");
        tab_extend = rs.get("ent_tab_extend");
        tab_history = rs.get("ent_tab_history");
        tab_appr = rs.get("ent_tab_appr");
        tab_wf = rs.get("ent_tab_wf");

        hasCustomTable = rs.getBoolean("ent_tbc_used");
        hasFileTable = rs.getBoolean("ent_tbf_used");
        hasExtendTable = rs.getBoolean("ent_tbe_used");
        hasHistoryTable = rs.getBoolean("ent_tbh_used");
        hasApprTable = rs.getBoolean("ent_tba_used");
        hasWfTable = rs.getBoolean("ent_tbw_used");

        isHierarchy = rs.getBoolean("ent_hierarchy");
        isCached = rs.getBoolean("ent_cached");
        isCode = rs.getBoolean("ent_code");
        isInited = rs.getBoolean("ent_inited");

        type = rs.get("ent_type");
        sql = rs.get("ent_sql");

        lst_id = rs.get("ent_lst_id");
        frm_id = rs.get("ent_frm_id");

        // The later DAO SQL and Col build column names from this lower-cased prefix. For example,
        // "ORD" becomes "ord", giving ord_id and ord_reg_dttm.
        prefix = rs.get("ent_prefix").toLowerCase();
        pkg = rs.get("ent_pkg").toLowerCase();

        // Col derives its default key and name columns from the prefix. addField may later replace
        // col.key and col.name with the actual PK and NK field names.
        col = new Col(prefix);

        col_mtn = rs.get("ent_col_mtn");
        // With prefix "ord" and an empty ent_col_mtn, col_mtn becomes "ord_req_org_id".
        if (!StringUtil.valid(col_mtn)) col_mtn = prefix + "_req_org_id";

        seq = new Sequence();
        docSeq = new DocSequence();
    }

    /**
     * Registers a detail table under its id. DAO insert, update and open then include it
     * automatically.
     */
    public void addDetailTable(ETable t) {
        dTables.add(t.id, t);
    }

    public ETable getDetailTable(String id) {
        return (ETable) dTables.get(id);
    }

    public boolean hasDetailTables() {
        if (dTables.size() > 0) return true;
        return false;
    }

    /**
     * Resolves through _getTableName. A non-empty tab_master wins, otherwise masterTable.id is
     * used, otherwise the result is "".
     */
    public String getMasterTableName() {
        String tname = tab_master;
        ETable tab = this.masterTable;
        return _getTableName(tname, tab);
    }

    public String getCustomTableName() {
        String tname = tab_custom;
        ETable tab = this.customTable;
        return _getTableName(tname, tab);
    }

    public String getExtendTableName() {
        String tname = tab_extend;
        ETable tab = this.extendTable;
        return _getTableName(tname, tab);
    }

    public String getFileTableName() {
        String tname = tab_file;
        ETable tab = this.fileTable;
        return _getTableName(tname, tab);
    }

    public String getHistoryTableName() {
        String tname = tab_history;
        ETable tab = this.historyTable;
        return _getTableName(tname, tab);
    }

    public String getApprTableName() {
        String tname = tab_appr;
        ETable tab = this.apprTable;
        return _getTableName(tname, tab);
    }

    /**
     * A null or empty explicit name falls through to the ETable id. If both are missing, the
     * result is the empty string rather than null.
     */
    private String _getTableName(String tname, ETable tab) {
        if (tname != null && !tname.equals("")) return tname;
        if (tab != null) return tab.id;
        return "";
    }

    protected void setEntityMap(EntityMap map) {
        this.emap = map;
    }

    /**
     * Links the field back to this entity. PK and NK fields also set the column names that getRows
     * and Col use to read each row's key and name.
     */
    protected void addField(EField field) {
        fields.add(field.id, field);
        field.entity = this;
        if (field.isPK) {
            col.key = field.name;
            pkField = field;
        }
        if (field.isNK) {
            col.name = field.name;
            nkField = field;

        }
    }

    public boolean hasNameKey() {
        if (nkField == null) return false;
        return true;
    }

    /**
     * Looks up by field id. DAO.getValueLabel queries this map with keys of the form
     * TABLEID/COLUMN in upper case.
     */
    public EField getField(String key) {
        return (EField) fields.get(key);
    }

    /**
     * Collects isUsed fields from the master, custom and extend tables, in that order. Detail
     * tables are not included, and missing tables are skipped.
     */
    public List getUsedFields() {
        List l = new ArrayList();
        l = _getUsedFields(masterTable, l);
        l = _getUsedFields(customTable, l);
        l = _getUsedFields(extendTable, l);
        return l;
    }

    private List _getUsedFields(ETable t, List l) {
        if (t == null) return l;
        List fields = t.fields;
        for (int i = 0; fields != null && i < fields.size(); i++) {
            EField f = (EField) fields.get(i);
            if (f.isUsed) l.add(f);
        }
        return l;
    }

    /**
     * Searches by column name in the master table first, then the custom table, then the extend
     * table. The last two are searched only when their has-flag is set. The result is null when no
     * table has the column.
     */
    public EField getFieldByName(String id) {

        EField f = masterTable.getFieldByName(id);
        if (f != null) return f;

        if (hasCustomTable && customTable != null) {
            f = customTable.getFieldByName(id);
            if (f != null) return f;
        }

        if (hasExtendTable && extendTable != null) {
            f = extendTable.getFieldByName(id);
            if (f != null) return f;
        }

        return f;
    }

    /**
     * Scans only the master table and returns its first isNK field. nkField, by contrast, holds
     * the last NK field passed to addField, from whichever table.
     */
    public EField getNameField() {
        List fields = masterTable.fields;
        for (int i = 0; fields != null && i < fields.size(); i++) {
            EField f = (EField) fields.get(i);
            if (f.isNK) {
                return f;
            }
        }
        return null;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * The list whose id equals lst_id becomes the default returned by getUIList() and
     * getDefaultUIList().
     */
    public void addUIList(UIList l) {
        if (ui_lists == null) ui_lists = new HashMap();
        ui_lists.put(l.id, l);
        if (l.id.equals(lst_id)) def_uilist = l;
    }

    /**
     * The form whose id equals frm_id becomes the default returned by getDefaultUIForm().
     */
    public void addUIForm(UIForm l) {
        if (ui_forms == null) ui_forms = new HashMap();
        ui_forms.put(l.id, l);
        if (l.id.equals(frm_id)) def_uiform = l;
    }

    public UIList getUIList() {
        return def_uilist;
    }

    public UIList getUIList(String id) {
        if (ui_lists == null) return null;
        return (UIList) ui_lists.get(id);
    }

    public UIForm getUIForm(String id) {
        if (ui_forms == null) return null;
        return (UIForm) ui_forms.get(id);
    }

    public String toString() {
        return new StringBuilder("Entity[").append(this.id).append("/")
                .append(this.name).append("/").append(this.label).append("/")
                .append(this.type).append("]").toString();
    }

    public void setRows(RowSet rows) {
        this.rows = rows;
    }

    /**
     * A cached entity returns the stored rows, which may be null. A non-cached entity runs all()
     * on every call and builds a new RowSet from the result, then closes the RecordSet.
     */
    public RowSet getRows() {
        if (isCached)
            return rows;
        else {
            RecordSet rs = all();
            RowSet r = getRows(rs);
            rs.close();
            return r;
        }

    }

    /**
     * Each row's key is read from col.key, so the PK field must already have been added. Only
     * isCached fields are copied, plus the "lev" column, which the hierarchy rows rely on.
     */
    protected RowSet getRows(RecordSet rs) {
        Entity ent = this;
        RowSet rows = null;
        if (ent.isHierarchy) {
            // The row set is pre-sized with the record count. A hierarchical entity gets the tree
            // variants of the set and its rows.
            rows = new TreeRowSet(rs.getRowCount());
        } else {
            rows = new RowSet(rs.getRowCount());
        }

        int j = 0;
        while (rs.next()) {
            String key = rs.get(ent.col.key);
            Row row = null;
            if (ent.isHierarchy) {
                row = new TreeRow(key, ent);
            } else {
                row = new Row(key, ent);
            }

            List l = ent.fields;
            for (int k = 0; k < l.size(); k++) {
                EField f = (EField) l.get(k);
                if (f.isCached) {
                    row.put(f.name, rs.get(f.name));
                }
            }
            // "lev" is copied for every row whether or not the query selected it.
            row.put("lev", rs.get("lev"));
            rows.add(row);
            j++;
        }

        return rows;
    }

    /**
     * Returns four parallel arrays: ids, names, labels and lev. Index i refers to the same cached
     * row in each array. With no cache, all four arrays are empty.
     */
    public String[][] getRowArray() {

        String[][] arr = new String[4][];
        if (rows == null) {
            arr[0] = new String[0];
            arr[1] = new String[0];
            arr[2] = new String[0];
            arr[3] = new String[0];
            return arr;
        }

        int size = rows.size();
        arr[0] = new String[size];
        arr[1] = new String[size];
        arr[2] = new String[size];
        arr[3] = new String[size];
        Row row;
        for (int i = 0; i < size; i++) {
            row = rows.getRow(i);
            arr[0][i] = row.getID();
            arr[1][i] = row.getName();
            arr[2][i] = row.getLabel();
            arr[3][i] = row.get("lev");
        }
        return arr;
    }

    /**
     * Like getRowArray(), but first keeps only the cached rows whose column col equals val. For
     * example, col "ord_pid" with val "A" yields the id, name, label and lev arrays of the rows
     * whose parent is A.
     */
    public String[][] getRowArray(String col, String val) {

        String[][] arr = new String[4][];
        if (rows == null) {
            arr[0] = new String[0];
            arr[1] = new String[0];
            arr[2] = new String[0];
            arr[3] = new String[0];
            return arr;
        }

        int size = rows.size();
        List l = new ArrayList();
        Row row;
        for (int i = 0; i < size; i++) {
            row = rows.getRow(i);
            String v = row.get(col);
            if (v.equals(val)) l.add(row);
        }

        size = l.size();
        arr[0] = new String[size];
        arr[1] = new String[size];
        arr[2] = new String[size];
        arr[3] = new String[size];
        for (int i = 0; i < size; i++) {
            row = (Row) l.get(i);
            arr[0][i] = row.getID();
            arr[1][i] = row.getName();
            arr[2][i] = row.getLabel();
            arr[3][i] = row.get("lev");
        }
        return arr;
    }

    /**
     * The result is column-major: arr[j][i] is column cols[j] of cached row i. For example, cols
     * {"a","b"} over 3 rows gives 2 arrays of 3 values each.
     */
    public String[][] getRowArray(String[] cols) {
        int len = cols.length;
        String[][] arr = new String[len][];
        if (rows == null) {
            for (int i = 0; i < len; i++) {
                arr[i] = new String[0];
            }
            return arr;
        }

        int size = rows.size();
        for (int i = 0; i < len; i++) {
            arr[i] = new String[size];
        }
        Row row;
        for (int i = 0; i < size; i++) {
            row = rows.getRow(i);
            for (int j = 0; j < len; j++) {
                arr[j][i] = row.get(cols[j]);
            }
        }
        return arr;
    }

    public Row getRow(String key) {
        if (rows == null) return null;
        return rows.get(key);
    }

    /**
     * A cache hit fills id, name and label from the row. Only when there is no cache, or it is
     * empty, does the method query the database. A populated cache that lacks the key returns a
     * ValueLabel whose fields are all null.
     */
    public ValueLabel getValueLabel(String key) {
        ValueLabel v = new ValueLabel();
        Row row = getRow(key);
        if (row != null) {
            v.id = key;
            v.name = row.getName();
            v.label = row.getLabel();
        } else if (rows == null || rows.size() == 0) {
            DAO dao = new DAO();
            v = dao.getValueLabel(key);
        }

        return v;
    }

    /**
     * Adds a copy of the saved row to the cache, holding only the isCached fields that have a
     * valid value. The cache is created on first use.
     */
    protected void create(Row row) {
        if (rows == null) rows = new RowSet();
        Row crow = new Row(row.key, row.ent);
        for (int i = 0; i < fields.size(); i++) {
            EField f = (EField) fields.get(i);
            if (f.isCached) {
                String v = row.get(f.name);
                if (row.valid(f.name))
                    crow.put(f.name, v);
            }

        }
        rows.add(crow);
    }

    /**
     * Refreshes only the keys already present in the cached row, lower-cased, from the saved row.
     * Columns the cached row lacks are not added. The method returns false when the key is not
     * cached.
     */
    protected boolean modify(Row row) {

        if (rows == null) rows = new RowSet();

        Row crow = rows.get(row.key);
        if (crow == null) return false;

        Set set = crow.entrySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            key = key.toLowerCase();

            String val = row.get(key);
            crow.put(key, val);
        }
        return true;
    }

    /**
     * Returns -1 when no cache exists, which distinguishes that case from an empty cache of size
     * 0.
     */
    public int size() {
        if (rows == null) return -1;
        return rows.size();
    }

    /**
     * Default column names built from the entity prefix. For example, prefix "ord" gives ord_id,
     * ord_name, ord_reg_dttm and ord_mod_dttm. key and name are later replaced by the PK and NK
     * field names.
     */
    public class Col {
        String key;

        String id;

        String name;

        String label;

        String order;

        String descr;

        String used;

        String pid;

        String dttm_created;

        String dttm_modifyd;

        protected Col(String prefix) {
            key = prefix + "_id";
            id = prefix + "_id";
            name = prefix + "_name";
            label = prefix + "_label";
            order = prefix + "_order";
            descr = prefix + "_descr";
            used = prefix + "_used";
            pid = prefix + "_pid";
            dttm_created = prefix + "_reg_dttm";
            dttm_modifyd = prefix + "_mod_dttm";
        }
    }

    //
    // ACTION
    //
    public UIList getDefaultUIList() {
        return def_uilist;
    }

    public UIForm getDefaultUIForm() {
        return def_uiform;
    }

    /**
     * Opens a new row under a fresh UniqueKey value without reading the database.
     */
    public Row openNew() {
        UniqueKey key = UniqueKey.getInstance();
        return this.openNew(key.getKey());
    }

    /**
     * _save inserts when row.act is 1 and updates when it is 2. This method passes 1 to Row.open.
     */
    public Row openNew(String key) {
        Row row = null;
        row = new Row(key, this);
        return row.open(1);
    }

    /**
     * DAO.open fills the row with every selected column of the master and joined tables, and then
     * the row is opened with 2. If the query fails or finds nothing, the row keeps only its key.
     */
    public Row open(String key) {
        Row row = null;
        row = new Row(key, this);

        DAO dao = new DAO();
        row = dao.open(row, key);
        return row.open(2);
    }

    /**
     * All dependent tables and the master row are deleted in one DAO transaction. The cached row
     * is removed only after the delete succeeds, because an exception from dao.delete propagates
     * first.
     */
    public void delete(String key, Row row, Data data, HttpSession session, HttpServletRequest req) throws Exception {
        DAO dao = new DAO();
        Log.biz.info(new StringBuilder("Delete[").append(name).append(":").append(key).append("]")
                .append("--------------------------------------").toString());
        dao.delete(key);
        Row cached = isCached ? getRow(key) : null;
        if (cached != null)
            rows.remove(cached);
    }

    /**
     * Writes values into data before row.set reads it: a document number, timestamps, the session
     * user's ids and configured field values. Nothing happens without both a control and a row.
     */
    protected void preAction(Control ctl, Row row, Data data,
                             HttpSession session) {
        if (ctl == null || row == null) return;

        if (ctl.docNoSave) {
            // getDocNumber(true) reloads, advances and persists the document counter. For example,
            // prefix "ord" stores the value under "ord_doc_no".
            data.put(getPrefix() + "_doc_no", getDocNumber(true));
        }

        if (ctl.du_used && ctl.hasDataUpdate()) {
            // When actDu is null, the method returns here, so none of the data-update assignments
            // below are applied.
            if (ctl.actDu == null) return;

            String cur_dttm = Time.cur_dttm();

            // Each non-empty name in curDates receives the same current timestamp.
            String[] arr = ctl.actDu.curDates;
            for (int i = 0; arr != null && i < arr.length; i++) {
                if (arr[i].equals(""))
                    continue;
                data.put(arr[i], cur_dttm);
            }

            if (session != null) {
                User user = (User) session.getAttribute("egene.user");
                // A session without an "egene.user" attribute returns here, which also skips the
                // configured field and value pairs in the final loop.
                if (user == null) return;

                String emp_id = user.emp_id;
                String org_id = user.org_id;
                String dpt_id = user.dpt_id;

                arr = ctl.actDu.curEmps;
                for (int i = 0; arr != null && i < arr.length; i++) {
                    if (arr[i].equals(""))
                        continue;
                    data.put(arr[i], emp_id);
                    Log.biz.info(new StringBuilder(">DU:[").append(arr[i]).append(":").append(data.get(arr[i])).append("]").toString());
                }

                arr = ctl.actDu.curOrgs;
                for (int i = 0; arr != null && i < arr.length; i++) {
                    if (arr[i].equals(""))
                        continue;
                    data.put(arr[i], org_id);
                    Log.biz.info(new StringBuilder(">DU:[").append(arr[i]).append(":").append(data.get(arr[i])).append("]").toString());
                }

                arr = ctl.actDu.curDepts;
                for (int i = 0; arr != null && i < arr.length; i++) {
                    if (arr[i].equals(""))
                        continue;
                    data.put(arr[i], dpt_id);
                    Log.biz.info(new StringBuilder(">DU:[").append(arr[i]).append(":").append(data.get(arr[i])).append("]").toString());
                }

            }

            // Each configured value is passed through Utils.transVars with the data, session and
            // row before it is stored, so these pairs are applied after the date and user fields.
            for (int i = 0; i < ctl.actDu.size(); i++) {
                String field = ctl.actDu.getField(i);
                String value = ctl.actDu.getValue(i);
                value = Utils.transVars(value, (Box) data, session, row);
                data.put(field, value);
                Log.biz.info(new StringBuilder(">DU:[").append(field).append(":").append(value).append("]").toString());
            }
        }
    }

    /**
     * Builds the query string sent to callback URIs. It holds the row key, request variables,
     * control id and user charset, plus #{session.user...} placeholders that Utils.transVars
     * resolves. With no row, the key is empty. With no control, ctl_id is empty.
     */
    protected String getParams(Control ctl, Row row, Data data,
                               HttpSession session, HttpServletRequest req) {

        String key = row != null ? row.key : "";
        String ent_id = data.get("var/ent_id");
        String frm_id = data.get("var/frm_id");
        String tas_id = data.get("var/tas_id");
        String act = data.get("var/act");
        String ctl_id = ctl != null ? ctl.id : "";
        String charset = "";
        if (session != null) {
            User user = (User) session.getAttribute("egene.user");
            if (user != null) charset = user.charset;
        }
        String params = "";
        params += new StringBuilder("var/key=").append(key).append("&")
                .append("var/ent_id=").append(ent_id).append("&").append(
                        "var/act=").append(act).append("&").append(
                        "var/frm_id=").append(frm_id).append("&").append(
                        "var/tas_id=").append(tas_id).append("&").append(
                        "var/ctl_id=").append(ctl_id).append("&").append(
                        "var/user_charset=").append(charset).append("&").toString();
        // This second part has no leading "&", because the first part always ends with one.
        params += new StringBuilder("var/usr_id=#{session.user.usr_id}")
                .append("&var/emp_id=#{session.user.emp_id}")
                .append("&var/emp_email=#{session.user.emp_email}")
                .toString();
        params = Utils.transVars(params, (Box) data, session, row);

        return params;
    }

    /**
     * Queues one callback. A relative uri is prefixed with the configured HTTP base for the
     * request. The standard and extra parameters are expanded, encoded with the charset of
     * ctl.actEx, and joined with "?" or "&". Whitespace is stripped, and the result goes to the
     * UriReceiver.
     */
    private void _postAction(Control ctl, Row row, Data data,
                             HttpSession session, HttpServletRequest request, String uri, String param) {

        if (uri.startsWith("http://") == false && uri.startsWith("https://") == false) {
            uri = GlobalConfig.getInstance().getHttpString(request) + uri;
        }

        String params = getParams(ctl, row, data, session, request);
        params += "&" + param;
        params = Utils.transVars(params, (Box) data, session, row);
        params = Utils.encode(params, ctl.actEx.charset);
        // The join character depends on whether the uri already has a query. For example, "/svc/a"
        // becomes "/svc/a?params", while "/svc/a?x=1" becomes "/svc/a?x=1&params".
        if (uri.indexOf('?') == -1)
            uri += "?";
        else
            uri += "&";
        uri += params;

        UriReceiver recv = UriReceiver.getInstance();
        // The receiver is started before the URI is added.
        recv.start();
        uri = uri.replaceAll("\\s+", "");
        recv.addUri(uri);
    }

    /**
     * Runs after a successful save. The ex action always sends its main uri and sends uri1, uri2
     * and uri3 only when they are valid. The ms action sends a single uri built by the same steps
     * inline, without the whitespace stripping.
     */
    protected void postAction(Control ctl, Row row, Data data,
                              HttpSession session, HttpServletRequest request) {

        if (ctl == null || row == null) return;

        if (ctl.ex_used) {

            if (ctl.actEx != null && ctl.actEx.valid()) {

                String uri = ctl.actEx.uri;
                String param = ctl.actEx.params;
                _postAction(ctl, row, data, session, request, uri, param);

                uri = ctl.actEx.uri1;
                param = ctl.actEx.params1;
                if (StringUtil.valid(uri))
                    _postAction(ctl, row, data, session, request, uri, param);

                uri = ctl.actEx.uri2;
                param = ctl.actEx.params2;
                if (StringUtil.valid(uri))
                    _postAction(ctl, row, data, session, request, uri, param);

                uri = ctl.actEx.uri3;
                param = ctl.actEx.params3;
                if (StringUtil.valid(uri))
                    _postAction(ctl, row, data, session, request, uri, param);

            }

        }

        if (ctl.ms_used) {

            if (ctl.actMs != null && ctl.actMs.valid()) {
                String uri = ctl.actMs.uri;

                if (uri.startsWith("http://") == false && uri.startsWith("https://") == false) {
                    uri = GlobalConfig.getInstance().getHttpString(request)
                            + uri;
                }

                String params = getParams(ctl, row, data, session, request);
                params += "&" + ctl.actMs.params;
                params = Utils.transVars(params, (Box) data, session, row);
                params = Utils.encode(params, ctl.actMs.charset);
                if (uri.indexOf('?') == -1)
                    uri += "?";
                else
                    uri += "&";
                uri += params;

                UriReceiver recv = UriReceiver.getInstance();
                recv.start();
                recv.addUri(uri);
            }
        }
    }

    /**
     * An exception from _save propagates, so postAction only runs after the database write has
     * committed. The row must be a Row.Open instance, or the cast throws ClassCastException.
     */
    public void save(Row row, Control ctl, Data data, HttpSession session, HttpServletRequest req) throws Exception {

        if (row == null) return;

        preAction(ctl, row, data, session);

        row.set(data, session);
        _save((Row.Open) row, ctl);

        postAction(ctl, row, data, session, req);
    }

    /**
     * The same sequence as save, but without postAction, so no callback URIs are queued.
     */
    public void save_ex(Row row, Control ctl, Data data, HttpSession session, HttpServletRequest req) throws Exception {

        if (row == null) return;

        preAction(ctl, row, data, session);

        row.set(data, session);
        _save((Row.Open) row, ctl);
    }

    public void saves(Data data) throws Exception {

    }

    /**
     * Writes only the columns reported by row.changed(). Act 1 inserts and act 2 updates. Any
     * other act writes nothing. The cache is updated only after the DAO call returns without an
     * exception.
     */
    public void _save(Row.Open row, Control ctl) throws Exception {

        AList cols = row.changed();
        DAO dao = new DAO();
        switch (row.act) {
            case 1:
                Log.biz.info(new StringBuilder("Create[").append(name).append(":").append(row.key).append("]")
                        .append("--------------------------------------").toString());
                dao.insert(row, cols, ctl);
                if (isCached)
                    create(row);
                break;
            case 2:
                Log.biz.info(new StringBuilder("Modify[").append(name).append(":").append(row.key).append("]")
                        .append("--------------------------------------").toString());
                dao.update(row, cols, ctl);
                if (isCached)
                    modify(row);
                break;
            default:
        }

    }

    /**
     * Records a field in another entity that references this one. hasReferby and
     * DAO.getReferbyEntity use these fields.
     */
    protected void addReferby(EField f) {
        referby.add(f);
    }

    public boolean hasReferby() {
        if (referby.size() > 0) return true;
        return false;
    }

    /**
     * Without an explicit sql, the method builds a select of the cache columns from the master
     * table as t1. When a custom table exists, it adds that table's cache columns from t2, joined
     * on prefix_pk. For example, with master pk "ord_id" and custom prefix "cus", the condition is
     * t1.ord_id = t2.cus_ord_id(+).
     */
    public String getListSql() {
        if (sql != null && !sql.equals("")) return sql;

        StringBuffer buf = new StringBuffer();
        if (hasCustomTable && customTable != null) {
            buf.append("select ");
            buf.append(masterTable.getCacheColumnString("t1"));
            String cstr = customTable.getCacheColumnString("t2");
            if (!cstr.equals("")) buf.append(",").append(cstr);
            // The owner string is concatenated directly in front of each table id, so it carries
            // its own separator.
            buf.append(" from " + GlobalResource.getInstance().getDbOwner());
            buf.append(masterTable.id);
            buf.append(" t1, " + GlobalResource.getInstance().getDbOwner());
            buf.append(customTable.id);
            buf.append(" t2 ");
            buf.append("where t1.");
            buf.append(masterTable.pk_col);
            buf.append(" = t2.");
            buf.append(customTable.prefix).append("_").append(masterTable.pk_col);
            // Oracle outer join
            buf.append("(+)");
        } else {
            buf.append("select ");
            buf.append(masterTable.getCacheColumnString("t1"));
            buf.append(" from " + GlobalResource.getInstance().getDbOwner());
            buf.append(masterTable.id);
            buf.append(" t1 ");
        }
        return buf.toString();
    }

    /**
     * Data access for the enclosing entity. It reads the entity's tables and counters directly.
     * Each public operation opens its own DbMgr or TrxContext, and the per-table helpers run on
     * the connection they are given.
     */
    class DAO {

        /**
         * Builds one select over the master table t1, left-joined to custom t2, extend t3 and
         * detail tables t4 upward, each on prefix_masterpk = t1.pk. Every returned column is
         * stored in the row under its lower-case name.
         */
        protected Row open(Row row, String key) {

            StringBuffer buf = new StringBuffer();
            String fields = masterTable.getUsedFieldString("t1");
            String join = "";
            if (hasCustomTable && customTable != null) {
                String tmp = customTable.getUsedFieldString("t2");
                tmp = tmp.trim();
                if (StringUtil.valid(tmp)) {
                    fields += "\n" + "      ," + tmp;
                }
                // The join is added even when the table contributes no used fields, so the table
                // must exist whenever its flag is set.
                join = "\n\t left outer join "
                        + GlobalResource.getInstance().getDbOwner()
                        + customTable.id + " t2 on t1." + masterTable.pk_col
                        + " = t2." + customTable.prefix + "_"
                        + masterTable.pk_col;
            }

            if (hasExtendTable && extendTable != null) {
                String tmp = extendTable.getUsedFieldString("t3");
                tmp = tmp.trim();
                if (StringUtil.valid(tmp)) {
                    fields += "\n" + "      ," + tmp;
                }
                join += "\n\t left outer join "
                        + GlobalResource.getInstance().getDbOwner()
                        + extendTable.id + " t3 on t1." + masterTable.pk_col
                        + " = t3." + extendTable.prefix + "_"
                        + masterTable.pk_col;
            }

            if (hasDetailTables()) {
                // The counter starts at 3, so the first detail table becomes t4, whether or not t2
                // and t3 are present.
                int idx = 3;
                for (int i = 0; i < dTables.size(); i++) {
                    idx++;
                    String alias = "t" + idx;
                    ETable tab = (ETable) dTables.get(i);
                    String tmp = tab.getUsedFieldString(alias);
                    tmp = tmp.trim();
                    if (StringUtil.valid(tmp)) {
                        fields += "\n" + " ," + tmp;
                    }

                    join += "\n\t left outer join "
                            + GlobalResource.getInstance().getDbOwner()
                            + tab.id + " t" + idx + " on t1."
                            + masterTable.pk_col + " = " + alias + "."
                            + tab.prefix + "_" + masterTable.pk_col;
                }
            }

            buf.append("select ").append(fields).append(
                    "\nfrom " + GlobalResource.getInstance().getDbOwner());
            buf.append(masterTable.id);
            buf.append(" t1 ");
            buf.append(join);
            buf.append("\nwhere t1.");
            buf.append(masterTable.pk_col).append(" = ?");

            String sql = buf.toString();

            DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());

            String[] vals = new String[1];
            vals[0] = key;

            Result result = db.query(4, sql, vals);

            if (result.isError) {
                Log.sql.err(new StringBuilder("Entity[").append(name).append(":").append(key).append("] open failed.").toString(),
                        result.getException());
            } else {

                RecordSet rs = result.getRecordSet();
                if (rs.next()) {
                    String[] cols = rs.getColumnNames();
                    for (int i = 0; i < cols.length; i++) {
                        row.put(cols[i].toLowerCase(), rs.get(cols[i]));
                    }
                } else {
                    Log.sql.err(new StringBuilder("Entity[").append(name).append(":").append(key).append("] not found.").toString());
                }
            }

            return row;

        }

        /**
         * Reads id, name and label for one key straight from the master table. A missing name or
         * label column falls back to the other, or to the id. For example, with only a label field
         * present, the query selects id, label, label.
         */
        public ValueLabel getValueLabel(String key) {
            ValueLabel label = new ValueLabel();
            StringBuffer buf = new StringBuffer();

            String icol = prefix + "_id";
            String ncol = prefix + "_name";
            String lcol = prefix + "_label";

            String nkey = masterTable.id + "/" + ncol;
            String lkey = masterTable.id + "/" + lcol;
            nkey = nkey.toUpperCase();
            lkey = lkey.toUpperCase();

            // Field ids are looked up as MASTERTABLE/COLUMN in upper case. Only the presence of a
            // field is checked here.
            EField nf = (EField) fields.get(nkey);
            EField lf = (EField) fields.get(lkey);
            if (nf == null) {
                if (lf == null)
                    ncol = icol;
                else
                    ncol = lcol;
            }
            if (lf == null) {
                if (nf == null)
                    lcol = icol;
                else
                    lcol = ncol;
            }

            buf.append(
                    "select " + icol + ", " + ncol + "," + lcol + " from "
                            + GlobalResource.getInstance().getDbOwner())
                    .append(masterTable.id);
            buf.append(" t1 ");
            buf.append("where t1.");
            buf.append(masterTable.pk_col).append(" = ?");

            String sql = buf.toString();

            DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());

            String[] vals = new String[1];
            vals[0] = key;

            Result result = db.query(4, sql, vals);

            if (result.isError) {
                Log.sql.err(new StringBuilder("Entity[").append(name).append(":").append(key).append("] open failed.").toString(),
                        result.getException());
            } else {
                RecordSet rs = result.getRecordSet();
                if (rs.next()) {
                    // The columns are read by position, 1 to 3, matching the select order.
                    label.id = rs.get(1);
                    label.name = rs.get(2);
                    label.label = rs.get(3);
                } else {
                    Log.sql.err(new StringBuilder("Entity[").append(name).append(":").append(key).append("] not found.").toString());
                }
            }

            return label;

        }

        /**
         * Inserts every part of a new record in one transaction. The order is: key, register
         * columns, workflow transfer, master table, then the dependent tables. Any exception rolls
         * everything back, is logged and is rethrown.
         */
        protected void insert(Row.Open row, AList cols, Control ctl)
                throws Exception {

            TrxContext trx = null;

            int count = 0;
            try {
                trx = new TrxContext(GlobalConfig.getInstance().getDbName());
                trx.begin();

                // Save MasterTable

                Object o = cols.get(masterTable.pk_col);
                // When the changed columns do not include the primary key, the key comes from the
                // entity sequence. That counter update commits in its own transaction, so it
                // remains advanced even if this insert rolls back.
                if (o == null) {
                    String pk = seq.getKey();
                    row.setKey(pk);
                } else {
                    // cols stores each column name as its own value, so this reads the row's value
                    // of the primary-key column.
                    String pk = (String) row.get(o);
                    row.setKey(pk);
                }

                // setRegister and setTransfer add their columns to cols. They must run before the
                // master insert so that the insert includes them.
                setRegister(trx.getConnection(), row, cols);
                if (type.equals(WORKFLOW)) {
                    setTransfer(trx.getConnection(), row, cols, ctl);
                }

                insert(trx.getConnection(), masterTable, row, cols);

                // Save CustomTable

                if (hasCustomTable && customTable != null) {
                    // The custom, extend and detail rows reference the master through
                    // prefix_masterpk = row.key, which was fixed above.
                    insertCustom(trx.getConnection(), customTable, row, cols);
                }

                // Save ExtendTable

                if (hasExtendTable && extendTable != null) {
                    insertCustom(trx.getConnection(), extendTable, row, cols);
                }

                // Save File info

                if (hasFileTable) {
                    insertFile(trx.getConnection(), row);
                }

                // History Table

                if (hasHistoryTable) {
                    insertHistory(trx.getConnection(), row, cols);
                }

                // Approval Table

                if (hasApprTable) {
                    saveApproval(trx.getConnection(), row);
                }

                // Detail Table

                if (hasDetailTables()) {
                    for (int i = 0; i < dTables.size(); i++) {
                        ETable tab = (ETable) dTables.get(i);
                        insertCustom(trx.getConnection(), tab, row, cols);
                    }
                }
                trx.commit();
            } catch (SQLException e) {
                if (trx != null) trx.rollback();
                Log.sql.err(e);
                throw e;
            } catch (Exception e) {
                if (trx != null) trx.rollback();
                Log.sys.err(e);
                throw e;
            } finally {
                if (trx != null) trx.close();
            }

        }

        /**
         * Inserts the changed columns that belong to a dependent table, plus the foreign-key
         * column prefix_masterpk bound to row.key. It returns 0 without running any SQL when none
         * of the changed columns belongs to the table.
         */
        protected int insertCustom(Connection con, ETable tab, Row.Open row,
                                   AList cols) throws Exception {

            if (tab == null) return 0;

            String tname = tab.id;

            List l = new ArrayList();
            int idx = 0;
            for (int i = 0; i < cols.size(); i++) {
                String col_id = (String) cols.get(i);
                EField f = tab.getFieldByName(col_id);
                if (f == null)
                    continue;
                Log.info.info(new StringBuilder(">IC[").append(idx++).append("] Field : ").append(f.id).append(":[").append(row.get(f.name)).append("]").toString());
                l.add(f);
            }

            int size = l.size();
            if (size == 0) return 0;

            StringBuffer buf = new StringBuffer();
            buf.append("insert into "
                    + GlobalResource.getInstance().getDbOwner())
                    .append(tname);
            buf.append("(");
            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                if (i > 0)
                    buf.append(", ");
                // Each field's var text is used as its value expression. Binding below assumes
                // each var adds exactly one parameter, with row.key taking position size+1.
                buf.append(f.name);
            }

            buf.append(",");
            buf.append(tab.prefix).append("_").append(tab.master.pk_col);
            buf.append(") values (");
            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                if (i > 0)
                    buf.append(", ");
                buf.append(f.var);
            }

            buf.append(", ?");

            buf.append(")");

            String sql = buf.toString();
            JPreparedStatement pstmt = null;
            int count = 0;

            try {
                pstmt = new JPreparedStatement(con, sql);
                int i = 0;
                for (i = 0; i < size; i++) {
                    EField f = (EField) l.get(i);
                    String v = row.get(f.name);
                    // For string fields with a non-zero maxLength, longer values are cut to that
                    // many characters. For example, a 12-character value with maxLength 10 keeps
                    // its first 10 characters. A maxLength of 0 means no limit.
                    if (f.isString && f.maxLength != 0) {
                        int len = v.length();
                        if (len > f.maxLength) {
                            v = v.substring(0, f.maxLength);
                        }
                    }
                    pstmt.setString(i + 1, value(f, v));
                }

                pstmt.setString(i + 1, row.key);

                count = pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            return count;
        }

        /**
         * Inserts the changed columns that belong to the table, keyed by its own pk_col. If the
         * primary-key column is not among the changed fields, it is appended and bound to row.key.
         */
        protected int insert(Connection con, ETable tab, Row.Open row,
                             AList cols) throws Exception {

            if (tab == null) return 0;

            String tname = tab.id;

            List l = new ArrayList();
            int idx = 0;
            boolean existPK = false;
            for (int i = 0; i < cols.size(); i++) {
                String col_id = (String) cols.get(i);
                EField f = tab.getFieldByName(col_id);

                if (f == null)
                    continue;
                Log.info.info(new StringBuilder(">I[").append(idx++).append("] Field : ").append(f.id).append(":[").append(row.get(f.name)).append("]").toString());

                l.add(f);
            }

            int size = l.size();
            if (size == 0) return 0;

            StringBuffer buf = new StringBuffer();
            buf.append("insert into "
                    + GlobalResource.getInstance().getDbOwner())
                    .append(tname);
            buf.append("(");
            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                if (i > 0)
                    buf.append(", ");
                buf.append(f.name);

                // existPK can only become true for a table flagged hasPK. Otherwise pk_col is
                // always appended.
                if (tab.hasPK) {
                    f.id.toLowerCase();
                    if (f.name.equals(tab.pk_col)) existPK = true;
                }
            }

            // For example, changed columns ord_name and ord_reg_dttm, with pk_col ord_id not among
            // them, produce an insert into (ord_name, ord_reg_dttm, ord_id). The key is bound
            // last.
            if (!existPK) {
                buf.append(",");
                buf.append(tab.pk_col);
            }
            buf.append(") values (");
            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                if (i > 0)
                    buf.append(", ");
                buf.append(f.var);
            }

            if (!existPK) {
                buf.append(", ?");
            }

            buf.append(")");

            String sql = buf.toString();
            JPreparedStatement pstmt = null;
            int count = 0;
            try {
                pstmt = new JPreparedStatement(con, sql);
                int i = 0;
                for (i = 0; i < size; i++) {
                    EField f = (EField) l.get(i);
                    String v = row.get(f.name);
                    if (f.isString && f.maxLength != 0) {
                        int len = v.length();
                        if (len > f.maxLength) {
                            v = v.substring(0, f.maxLength);
                        }
                    }
                    pstmt.setString(i + 1, value(f, v));
                }

                if (!existPK) pstmt.setString(i + 1, row.key);

                count = pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            return count;
        }

        /**
         * Converts a value for storage. For fields whose type is "020", "true" becomes "1" and
         * "false" becomes "0". Fields flagged isSecure are encrypted with DBSecure. The callers'
         * truncation is applied to the plain value before this runs.
         */
        protected String value(EField f, String v) {
            if (f.type.equals("020")) {
                if ("true".equals(v)) return "1";
                else if ("false".equals(v)) return "0";
            }

            if (!f.isSecure) return v;

            DBSecure sec = DBSecure.getInstance();
            return sec.encrypt(v);
        }

        /**
         * Inserts one attachment record per Data in row.data["_files"], on the caller's
         * connection. Each record is stamped with the source key, the current time, the row's
         * current task and, when there is a user, the employee id. It returns the sum of the
         * insert counts.
         */
        protected int insertFile(Connection con, Row.Open row) throws Exception {
            if (row.data == null) return 0;

            int count = 0;

            String table = tab_file;
            // The column list and the Data-key list are kept in the same order, with att_tas_id
            // beside tas_id, att_orgname beside org_name, and so on.
            String colstr = "att_id, att_tas_id, att_cat_cd, att_src_id, att_emp_id, att_reg_dttm,  att_orgname, att_filename, att_path, att_type, att_size, att_file_title, att_order";
            String valstr = "att_id, tas_id, cat_cd, src_id, emp_id, reg_dttm, org_name, name, path, contentType, size, file_title, file_order";

            List list = (List) row.data.getObject("_files");
            if (list == null || list.size() == 0) return 0;

            TrxMgr mgr = new TrxMgr();
            for (int i = 0; i < list.size(); i++) {
                Data data = (Data) list.get(i);

                data.put("src_id", row.key);
                data.put("reg_dttm", Time.cur_dttm());
                data.put("tas_id", row.cur_tas_id);
                if (row.user != null)
                    data.put("emp_id", row.user.emp_id);

                count += mgr.insert(con, table, colstr, valstr, data);
            }

            return count;
        }

        /**
         * Saves the approval Data from row.data["_approval"]. With an apr_id, the method updates
         * the status and timestamp of each approver slot that has a status. Without one, it first
         * updates the record matching source and next task, and inserts a new record under a fresh
         * apr_id only if nothing was updated.
         */
        protected int saveApproval(Connection con, Row.Open row)
                throws Exception {
            if (row.data == null) return 0;

            int count = 0;

            String table = tab_appr;
            String colstr = "apr_id";
            String valstr = "apr_id";
            String keystr = "apr_id";

            Data data = (Data) row.data.getObject("_approval");
            if (data == null) return 0;

            int apprCount = GlobalConfig.getInstance().getApprovalCount();

            data.put("src_id", row.key);
            data.put("apr_src_id", row.key);

            TrxMgr mgr = new TrxMgr();

            if (data.valid("apr_id")) {

                // For example, with an approval count of 3 and only appr1_sta_cd present, the
                // columns become "apr_id,apr_appr1_sta_cd,apr_appr1_dttm", and appr1_dttm is set
                // to the current time.
                for (int i = 0; i < apprCount; i++) {
                    String sta_cd = "appr" + i + "_sta_cd";
                    String dttm = "appr" + i + "_dttm";
                    if (!data.valid(sta_cd))
                        continue;

                    colstr += ",apr_" + sta_cd;
                    colstr += ",apr_" + dttm;
                    valstr += "," + sta_cd;
                    valstr += "," + dttm;

                    data.put(dttm, Time.cur_dttm());
                }

                count = mgr.update(con, table, colstr, valstr, keystr, data);

            } else {

                String colstr1 = "apr_reg_dttm,apr_reg_emp_id";
                String valstr1 = "apr_reg_dttm,apr_reg_emp_id";

                colstr += ",apr_cat_cd,apr_src_id,apr_tas_id,apr_reg_dttm,apr_reg_emp_id";
                valstr += ",apr_cat_cd,apr_src_id,apr_tas_id,apr_reg_dttm,apr_reg_emp_id";

                data.put("apr_tas_id", row.next_tas_id);
                data.put("apr_reg_dttm", Time.cur_dttm());
                // This branch reads row.user.emp_id, so a new approval needs a user on the row.
                data.put("apr_reg_emp_id", row.user.emp_id);

                for (int i = 0; i < apprCount; i++) {

                    String emp_id = "appr" + i + "_emp_id";
                    String sta_cd = "appr" + i + "_sta_cd";
                    if (!data.valid(emp_id))
                        continue;

                    colstr += ",apr_" + emp_id;
                    colstr += ",apr_" + sta_cd;
                    valstr += "," + emp_id;
                    valstr += "," + sta_cd;

                    colstr1 += ",apr_" + emp_id;
                    colstr1 += ",apr_" + sta_cd;
                    valstr1 += "," + emp_id;
                    valstr1 += "," + sta_cd;

                    // Every approver slot that has an employee starts with status "0".
                    data.put(sta_cd, "0");
                }

                keystr = "apr_src_id,apr_tas_id";
                // The first attempt uses colstr1, which omits apr_id, the category and the source
                // columns. It matches on apr_src_id and apr_tas_id. The full column set is used
                // only by the insert below.
                count = mgr.update(con, table, colstr1, valstr1, keystr, data);

                UniqueKey ukey = UniqueKey.getInstance();
                String key = ukey.getKey();
                data.put("apr_id", key);

                if (count == 0)
                    count += mgr.insert(con, table, colstr, valstr, data);
            }

            return count;
        }

        /**
         * Updates every part of an existing record in one transaction: modifier columns, workflow
         * transfer, master table, dependent tables, approval, files and history. Any exception
         * rolls all of them back and is rethrown.
         */
        protected void update(Row.Open row, AList cols, Control ctl)
                throws Exception {

            TrxContext trx = null;

            int count = 0;
            try {
                trx = new TrxContext(GlobalConfig.getInstance().getDbName());
                trx.begin();

                // Upate MasterTable

                setModifier(trx.getConnection(), row, cols);

                // Workflow
                if (type.equals(WORKFLOW)) {
                    setTransfer(trx.getConnection(), row, cols, ctl);
                }

                update(trx.getConnection(), masterTable, row, cols);

                // Update CustomTable

                if (hasCustomTable && customTable != null) {
                    int cnt = updateCustom(trx.getConnection(), customTable,
                            row, cols);
                    // A zero count, from either no matching row or no changed column for the
                    // table, falls back to insertCustom. insertCustom also writes nothing when no
                    // changed column belongs to the table.
                    if (cnt == 0) {
                        cnt = insertCustom(trx.getConnection(), customTable,
                                row, cols);
                    }
                }

                if (hasExtendTable && extendTable != null) {
                    int cnt = updateCustom(trx.getConnection(), extendTable,
                            row, cols);
                    if (cnt == 0) {
                        cnt = insertCustom(trx.getConnection(), extendTable,
                                row, cols);
                    }
                }

                // Save Detail info
                if (hasDetailTables()) {
                    for (int i = 0; i < dTables.size(); i++) {
                        ETable tab = (ETable) dTables.get(i);
                        int cnt = updateCustom(trx.getConnection(), tab, row,
                                cols);
                        if (cnt == 0) {
                            cnt = insertCustom(trx.getConnection(), tab, row,
                                    cols);
                        }
                    }
                }

                // Approval
                if (hasApprTable) {
                    saveApproval(trx.getConnection(), row);
                }

                // Save File info
                if (hasFileTable) {
                    insertFile(trx.getConnection(), row);
                }

                // History Table

                if (hasHistoryTable) {
                    // History runs last, inside the same transaction, so it records the values
                    // written by the steps above.
                    insertHistory(trx.getConnection(), row, cols);
                }

                trx.commit();
            } catch (SQLException e) {
                if (trx != null) trx.rollback();
                Log.sql.err(e);
                throw e;
            } catch (Exception e) {
                if (trx != null) trx.rollback();
                Log.sys.err(e);
                throw e;
            } finally {
                if (trx != null) trx.close();
            }

        }

        /**
         * Updates the changed columns that belong to the table, where pk_col = row.key. It returns
         * 0 without running any SQL when none of them belongs to the table.
         */
        protected int update(Connection con, ETable tab, Row.Open row, AList cols)
                throws Exception {
            if (tab == null) return 0;

            String tname = tab.id;

            List l = new ArrayList();

            int idx = 0;
            for (int i = 0; i < cols.size(); i++) {
                String col_id = (String) cols.get(i);
                EField f = tab.getFieldByName(col_id);
                if (f == null) {
                    continue;
                }
                l.add(f);
                Log.info.info(new StringBuilder(">U[").append(idx++).append("] Field : ").append(f.id).append(":[").append(row.get(f.name)).append("]").toString());
            }

            int size = l.size();
            if (size == 0) return 0;

            StringBuffer buf = new StringBuffer();
            buf.append("update " + GlobalResource.getInstance().getDbOwner())
                    .append(tname);
            buf.append(" set ");
            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                if (i > 0)
                    buf.append(", ");
                buf.append(f.name);
                buf.append("=");
                buf.append(f.var);
            }
            buf.append(" where ");
            buf.append(tab.pk_col);
            buf.append("= ? ");

            String sql = buf.toString();
            JPreparedStatement pstmt = null;
            int count = 0;
            try {
                pstmt = new JPreparedStatement(con, sql);
                int i = 0;
                for (i = 0; i < size; i++) {
                    EField f = (EField) l.get(i);
                    String v = row.get(f.name);
                    if (f.isString && f.maxLength != 0) {
                        int len = v.length();
                        if (len > f.maxLength) {
                            v = v.substring(0, f.maxLength);
                        }
                    }
                    pstmt.setString(i + 1, value(f, v));
                }

                pstmt.setString(i + 1, row.key);
                count = pstmt.executeUpdate();

            } finally {
                pstmt.close();
            }

            return count;
        }

        /**
         * Same as update, except that rows are matched on the foreign-key column prefix_masterpk,
         * as used by custom, extend and detail tables.
         */
        protected int updateCustom(Connection con, ETable tab, Row.Open row,
                                   AList cols) throws Exception {
            if (tab == null) return 0;

            String tname = tab.id;

            List l = new ArrayList();

            int idx = 0;
            for (int i = 0; i < cols.size(); i++) {
                String col_id = (String) cols.get(i);
                EField f = tab.getFieldByName(col_id);
                if (f == null) {
                    continue;
                }
                l.add(f);
                Log.info.info(new StringBuilder(">UC[").append(idx++).append("] Field : [").append(f.id).append(":[").append(row.get(f.name)).append("]").toString());
            }

            int size = l.size();
            if (size == 0) return 0;

            StringBuffer buf = new StringBuffer();
            buf.append("update " + GlobalResource.getInstance().getDbOwner())
                    .append(tname);
            buf.append(" set ");
            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                if (i > 0)
                    buf.append(", ");
                buf.append(f.name);
                buf.append("=");
                buf.append(f.var);
            }
            buf.append(" where ");
            buf.append(tab.prefix).append("_").append(tab.master.pk_col);
            buf.append("= ? ");

            String sql = buf.toString();
            JPreparedStatement pstmt = null;
            int count = 0;
            try {
                pstmt = new JPreparedStatement(con, sql);
                int i = 0;
                for (i = 0; i < size; i++) {
                    EField f = (EField) l.get(i);
                    String v = row.get(f.name);
                    if (f.isString && f.maxLength != 0) {
                        int len = v.length();
                        if (len > f.maxLength) {
                            v = v.substring(0, f.maxLength);
                        }
                    }
                    pstmt.setString(i + 1, value(f, v));

                    Log.biz.info(new StringBuilder(">[").append(row.key).append("]").append(i).append(":").append(v).toString());
                }

                pstmt.setString(i + 1, row.key);
                count = pstmt.executeUpdate();

            } finally {
                pstmt.close();
            }

            return count;
        }

        /**
         * Writes one history row per changed field flagged isAudit, from any table that
         * getFieldByName searches. Before that, it clears the current flag on earlier history rows
         * of the same record. The return value is the count of the last insert.
         */
        protected int insertHistory(Connection con, Row.Open row, AList cols)
                throws Exception {

            if (!StringUtil.valid(row.key)) return 0;

            List l = new ArrayList();

            int idx = 0;
            for (int i = 0; i < cols.size(); i++) {
                String col = (String) cols.get(i);
                EField f = getFieldByName(col);
                if (f == null) {
                    continue;
                }
                if (!f.isAudit) continue;

                Log.info.info(new StringBuilder(">H[").append(idx++).append("] Field : ").append(f.id).toString());
                l.add(f);
            }

            int size = l.size();
            if (size == 0) return 0;

            String m_id = row.key;
            String usr_id = row.user != null ? row.user.id : "";
            String emp_id = row.user != null ? row.user.emp_id : "";
            String dpt_id = row.user != null ? row.user.get("emp_dpt_id") : "";
            String reg_dttm = Time.cur_dttm();
            String tas_id = row.cur_tas_id;
            String call_id = row.call_id;

            TrxMgr mgr = new TrxMgr();

            String table = historyTable.id;
            String colstr = "his_current";
            String valstr = "n_his_current";
            String keystr = "his_src_id, his_current";

            Data data = new Data();
            // This update sets his_current to the empty n_his_current value on rows whose
            // his_src_id is this key and whose his_current is "1".
            data.put("n_his_current", "");
            data.put("his_src_id", m_id);
            data.put("his_current", "1");

            int count = mgr.update(con, table, colstr, valstr, keystr, data);

            colstr = "his_id, his_src_id, his_usr_id, his_reg_dttm, his_info, his_tas_id, his_dpt_id, his_emp_id, his_current, his_fld_id, his_fld_name, his_fld_oval, his_fld_nval";
            // his_call_id is listed as a column only when the row has a valid call_id.
            if (StringUtil.valid(row.call_id)) {
                colstr += ", his_call_id";
            }
            StringBuffer hbuf = new StringBuffer();

            for (int i = 0; i < size; i++) {
                EField f = (EField) l.get(i);
                hbuf.setLength(0);
                // his_info holds a one-element JSON-style array. For example, label "Status", old
                // "A" and new "B" give [{"id":"...","name":"Status","oval":"A","nval":"B"}], with
                // both values first passed through StringUtil.fixValue.
                hbuf.append("[\n   ");

                hbuf.append("{");
                hbuf.append("\"id\":").append("\"").append(f.id).append("\"");
                hbuf.append(",\"name\":").append("\"").append(f.label).append(
                        "\"");
                String oval = row.oldval(f.name);
                oval = StringUtil.fixValue(oval);
                hbuf.append(",\"oval\":").append("\"").append(oval).append("\"");
                String nval = row.get(f.name);
                nval = StringUtil.fixValue(nval);
                hbuf.append(",\"nval\":").append("\"").append(nval).append("\"");

                hbuf.append("}");
                hbuf.append("\n]");

                String info = hbuf.toString();

                data = new Data();
                data.put("his_id", UniqueKey.getInstance().getKey());
                data.put("his_src_id", m_id);
                data.put("his_usr_id", usr_id);
                data.put("his_reg_dttm", reg_dttm);
                data.put("his_info", info);
                data.put("his_tas_id", tas_id);
                data.put("his_dpt_id", dpt_id);
                data.put("his_emp_id", emp_id);
                data.put("his_current", "1");

                data.put("his_fld_id", f.id);
                data.put("his_fld_name", f.label);
                data.put("his_fld_oval", oval);
                data.put("his_fld_nval", nval);
                data.put("his_call_id", call_id);
                count = mgr.insert(con, table, colstr, data);
            }

            return count;
        }

        /**
         * Returns the entity of each referencing field whose table holds the key in that field's
         * column. An entity appears once for every one of its fields that matches.
         */
        List getReferbyEntity(String key) {
            List l = new ArrayList();

            for (int i = 0; i < referby.size(); i++) {
                EField f = (EField) referby.get(i);
                boolean b = this.existsReferby(f.tab_id, f.name, key);
                if (b) l.add(f.entity);
            }

            return l;
        }

        /**
         * Counts the rows of tname whose column col equals key. A query error is logged and
         * treated as no reference.
         */
        boolean existsReferby(String tname, String col, String key) {
            String sql = "select count(1) from "
                    + GlobalResource.getInstance().getDbOwner() + tname
                    + " t where " + col + " = ? ";
            String[] vals = new String[1];
            vals[0] = key;
            DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
            Result result = db.query(sql, vals);
            if (result.isError) {
                Log.cfg.err(new StringBuilder("Table[").append(id).append("] ").append(col).append(" find Error.").toString(),
                        result.getException());
                return false;
            }
            RecordSet rs = result.getRecordSet();
            rs.next();
            if (rs.getInt(1) > 0) return true;
            return false;
        }

        /**
         * Deletes the dependent rows before the master row, all in one transaction. History, file
         * and workflow rows are matched on prefix_src_id. Custom and extend rows are matched
         * through the overload without a key name.
         */
        protected void delete(String key) throws Exception {

            TrxContext trx = null;
            int count = 0;
            try {
                trx = new TrxContext(GlobalConfig.getInstance().getDbName());
                trx.begin();

                // Extend Table
                if (hasExtendTable) {
                    delete(trx.getConnection(), extendTable, key);
                }

                if (hasHistoryTable) {
                    delete(trx.getConnection(), historyTable, key, "src_id");
                }

                // Custom Table
                if (hasCustomTable) {
                    delete(trx.getConnection(), customTable, key);
                }

                // File Table
                if (hasFileTable) {
                    delete(trx.getConnection(), fileTable, key, "src_id");
                }

                // Workflow Table
                if (hasWfTable) {
                    delete(trx.getConnection(), wfTable, key, "src_id");
                }

                // Master Table

                delete(trx.getConnection(), masterTable, key);

                trx.commit();

            } catch (SQLException e) {
                if (trx != null) trx.rollback();
                Log.sql.err(e);
                throw e;
            } catch (Exception e) {
                if (trx != null) trx.rollback();
                Log.sys.err(e);
                throw e;
            } finally {
                if (trx != null) trx.close();
            }

        }

        /**
         * Tables of type 1 are matched on their own pk_col. Any other type is matched on
         * prefix_masterpk. For example, custom prefix "cus" with master pk "ord_id" gives "where
         * cus_ord_id = ?".
         */
        protected int delete(Connection con, ETable tab, String key)
                throws Exception {
            if (tab == null) return 0;

            String tname = tab.id;

            StringBuffer buf = new StringBuffer();
            buf.append("delete from "
                    + GlobalResource.getInstance().getDbOwner()).append(tname);

            if (tab.type == 1) {
                buf.append(" where ");
                buf.append(tab.pk_col);
            } else if (tab.type != 1) {
                buf.append(" where ");
                buf.append(tab.prefix).append("_").append(tab.master.pk_col);
            }

            buf.append(" = ?");

            String sql = buf.toString();

            JPreparedStatement pstmt = null;
            int count = 0;
            try {
                pstmt = new JPreparedStatement(con, sql);
                pstmt.setString(1, key);

                count = pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            return count;
        }

        /**
         * For tables whose type is not 1, the key column is prefix_keyname. For example, prefix
         * "his" with "src_id" gives his_src_id, the column insertHistory fills. A null table
         * returns 0.
         */
        protected int delete(Connection con, ETable tab, String key,
                             String keyname) throws Exception {
            if (tab == null) return 0;

            String tname = tab.id;

            StringBuffer buf = new StringBuffer();
            buf.append("delete from "
                    + GlobalResource.getInstance().getDbOwner()).append(tname);

            if (tab.type == 1) {
                buf.append(" where ");
                buf.append(tab.pk_col);
            } else if (tab.type != 1) {
                buf.append(" where ");
                buf.append(tab.prefix).append("_").append(keyname);
            }

            buf.append(" = ?");

            String sql = buf.toString();

            JPreparedStatement pstmt = null;
            int count = 0;
            try {
                pstmt = new JPreparedStatement(con, sql);
                pstmt.setString(1, key);

                count = pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }

            return count;
        }

        /**
         * Adds prefix_reg_dttm, and, when there is a user, prefix_reg_emp_id, prefix_reg_dpt_id
         * and prefix_reg_org_id, to both cols and the row. A column already among the changed
         * columns keeps the caller's value.
         */
        protected void setRegister(Connection con, Row.Open row, AList cols)
                throws Exception {

            String col = row.ent.prefix + "_reg_dttm";

            String s = (String) cols.get(col);
            if (s == null || s.equals("")) {
                cols.add(col, col);
                row.put(col, Time.cur_dttm());
            }

            if (row.user != null) {
                User user = row.user;

                col = row.ent.prefix + "_reg_emp_id";
                s = (String) cols.get(col);
                if (s == null || s.equals("")) {
                    cols.add(col, col);
                    row.put(col, user.emp_id);
                }

                col = row.ent.prefix + "_reg_dpt_id";
                s = (String) cols.get(col);
                if (s == null || s.equals("")) {
                    cols.add(col, col);
                    row.put(col, user.dpt_id);
                }

                col = row.ent.prefix + "_reg_org_id";
                s = (String) cols.get(col);
                if (s == null || s.equals("")) {
                    cols.add(col, col);
                    row.put(col, user.org_id);
                }

            }
        }

        /**
         * Applies the same rule as setRegister to the prefix_mod_* columns, so every update
         * records when it was made and, with a user, who made it.
         */
        protected void setModifier(Connection con, Row.Open row, AList cols)
                throws Exception {

            String col = row.ent.prefix + "_mod_dttm";

            String s = (String) cols.get(col);
            if (s == null || s.equals("")) {
                cols.add(col, col);
                row.put(col, Time.cur_dttm());
            }

            if (row.user != null) {
                User user = row.user;

                col = row.ent.prefix + "_mod_emp_id";
                s = (String) cols.get(col);
                if (s == null || s.equals("")) {
                    cols.add(col, col);
                    row.put(col, user.emp_id);
                }

                col = row.ent.prefix + "_mod_dpt_id";
                s = (String) cols.get(col);
                if (s == null || s.equals("")) {
                    cols.add(col, col);
                    row.put(col, user.dpt_id);
                }

                col = row.ent.prefix + "_mod_org_id";
                s = (String) cols.get(col);
                if (s == null || s.equals("")) {
                    cols.add(col, col);
                    row.put(col, user.org_id);
                }
            }

        }

        /**
         * Builds a Transfer, which also copies the previous assignees into the asr columns. When
         * the task changes, it writes the next task into prefix_tas_id. Without a current task,
         * ctl.pid is used as the current one, which requires a control.
         */
        protected Transfer setTransfer(Connection con, Row.Open row,
                                       AList cols, Control ctl) throws Exception {

            Transfer trans = new Transfer(row, cols);

            if (trans.isTrans()) {
                cols.add(trans.tas_col, trans.tas_col);
                row.put(trans.tas_col, trans.next_tas_id);

                String cur_tas_id = trans.cur_tas_id;
                if (!StringUtil.valid(trans.cur_tas_id)) {
                    trans.cur_tas_id = ctl.pid;
                    cur_tas_id = trans.cur_tas_id + "[E]";
                }
                Log.info.info(new StringBuilder(String.valueOf(row.key)).append(": Transfer:").append(trans.tas_col).append(":").append(cur_tas_id).append("->").append(trans.next_tas_id).toString());
            }

            // Workflow history is written for every control except one of type "tempsave". With no
            // control, it is skipped.
            if (ctl != null && !ctl.type.equals("tempsave")) {
                saveTransferInfo(con, row, trans);
            } else {
                if (ctl != null)
                    Log.dbg.info(new StringBuilder("Transfer skip :").append(ctl.id).toString());
            }

            return trans;
        }

        /**
         * Returns true when the workflow table has no current row for this key and employee. The
         * query uses the caller's connection, so it sees the uncommitted writes of the
         * transaction. A query error is treated as no row.
         */
        protected boolean isTrans(Connection con, String tname, String key,
                                  String emp_id) {
            Result result = null;
            String sql = new StringBuffer()
                    .append(
                            "\n select * from "
                                    + GlobalResource.getInstance().getDbOwner())
                    .append(tname)
                    .append(
                            "\n where wff_src_id = ? and wff_emp_id = ? and wff_current = '1'")
                    .toString();
            String[] vals = new String[2];
            vals[0] = key;
            vals[1] = emp_id;
            DbMgr db = new DbMgr();
            result = db.query(con, sql, vals);
            RecordSet rs = (result.isError) ? new RecordSet() : result
                    .getRecordSet();
            if (rs.next()) return false;
            return true;

        }

        /**
         * Records a workflow step. When the task is unchanged, it proceeds only if the user has no
         * current row. It returns 0 without a workflow table, an employee or a valid key.
         * Otherwise it clears the current flag on earlier rows and inserts a new current row.
         */
        protected int saveTransferInfo(Connection con, Row.Open row,
                                       Transfer trans) throws Exception {

            if (!hasWfTable || wfTable == null) return 0;

            boolean b = isTrans(con, wfTable.id, row.key, trans.emp_id);
            if (!trans.isTrans()) {// 이전태스크가 아니면(Unchanged)
                if (!b) return 0;
            }

            if (!trans.hasEmployee()) return 0; // Skip if no employee

            if (!StringUtil.valid(row.key)) return 0;

            StringBuffer buf = new StringBuffer();
            buf.append("update " + GlobalResource.getInstance().getDbOwner())
                    .append(wfTable.id)
                    .append("\nset wff_current = '0' ").append(
                    "\nwhere wff_src_id = ? and wff_current = '1'");

            String usql = buf.toString();

            buf = new StringBuffer();
            // The new row takes its org, dept and employee ids from ecf_employee through
            // insert-select, so the count is 0 when no employee row matches emp_id.
            buf
                    .append("insert into "
                            + GlobalResource.getInstance().getDbOwner())
                    .append(wfTable.id)
                    .append("\n(wff_id,wff_src_id,wff_reg_dttm,wff_tas_id,wff_next_tas_id,wff_org_id,")
                    .append("wff_dpt_id,wff_emp_id,wff_current)").append(
                    "\nselect ?,?,?,?,?, emp_org_id, emp_dpt_id, emp_id, '1' ")
                    .append(
                            "\nfrom " + GlobalResource.getInstance().getDbOwner()
                                    + "ecf_employee where emp_id = ?");

            String sql = buf.toString();

            JPreparedStatement upstmt = null;
            JPreparedStatement pstmt = null;
            int count = 0;
            try {

                upstmt = new JPreparedStatement(con, usql);
                upstmt.setString(1, row.key);
                upstmt.executeUpdate();

                pstmt = new JPreparedStatement(con, sql);

                int idx = 1;
                UniqueKey ukey = UniqueKey.getInstance();
                String key = ukey.getKey();
                pstmt.setString(idx++, key);
                pstmt.setString(idx++, row.key);
                pstmt.setString(idx++, Time.cur_dttm());
                pstmt.setString(idx++, trans.cur_tas_id);
                pstmt.setString(idx++, trans.next_tas_id);
                // The sixth parameter is the emp_id of the where clause, which is the session
                // user, not the assigned employee.
                pstmt.setString(idx++, trans.emp_id);

                count = pstmt.executeUpdate();
            } finally {
                try {
                    upstmt.close();
                } catch (Exception e) {
                }
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
            }

            return count;

        }

    }

    /**
     * Synchronized on the entity. A flushed key is reloaded and persisted. Otherwise the counter
     * only advances in memory until saveSequence.
     */
    public synchronized String getSeqKey(boolean flush) {
        if (seq != null) return seq.getKey(flush);
        return "";
    }

    public synchronized void saveSequence() {
        if (seq != null) seq.save();
    }

    /**
     * A snapshot of one save's workflow state, taken from the row's old and new values, that
     * setTransfer and saveTransferInfo consult.
     */
    class Transfer {
        public String cur_tas_id;

        public String next_tas_id;

        public String emp_id;

        public String org_id;

        public String dpt_id;

        public String tas_col; // 태스크아이디 필트명

        public String cur_ass_wog_id; // 이전담당그룹

        public String next_ass_wog_id; // 이후담당그룹

        public String cur_ass_emp_id; // 이전담당직원

        public String next_ass_emp_id; // 이후담당직원

        public boolean isTransTask;

        public boolean isAssign;

        /**
         * Besides reading state, the constructor changes the save. It copies the previous assigned
         * group and employee into prefix_asr_wog_id and prefix_asr_emp_id and adds those columns
         * to cols, so they are written with the row.
         */
        public Transfer(Row.Open row, AList cols) {

            tas_col = row.ent.prefix + "_tas_id";

            cur_tas_id = row.oldval(tas_col);
            next_tas_id = row.next_tas_id;
            // A transfer requires a non-empty next task that differs from the old one. For
            // example, T1 to T1 is not a transfer, nor is T1 to "", while T1 to T2 is.
            isTransTask = (next_tas_id != null) && !next_tas_id.equals("")
                    && !next_tas_id.equals(cur_tas_id);

            emp_id = (row.user != null) ? row.user.emp_id : "";
            dpt_id = (row.user != null) ? row.user.get("emp_dpt_id") : "";
            org_id = (row.user != null) ? row.user.get("emp_org_id") : "";

            cur_ass_wog_id = row.oldval(row.ent.prefix + "_ass_wog_id");
            cur_ass_emp_id = row.oldval(row.ent.prefix + "_ass_emp_id");

            next_ass_wog_id = row.get(row.ent.prefix + "_ass_wog_id"); // Open
            // Row는
            // 변경된값
            // 반영함
            next_ass_emp_id = row.get(row.ent.prefix + "_ass_emp_id");

            row.oldval(row.ent.prefix + "_asr_wog_id");
            row.oldval(row.ent.prefix + "_asr_emp_id");

            row.put(row.ent.prefix + "_asr_wog_id", cur_ass_wog_id);
            if (!cols.contains(row.ent.prefix + "_asr_wog_id")) {
                cols.add(row.ent.prefix + "_asr_wog_id");
            }
            row.put(row.ent.prefix + "_asr_emp_id", cur_ass_emp_id);
            if (!cols.contains(row.ent.prefix + "_asr_emp_id")) {
                cols.add(row.ent.prefix + "_asr_emp_id");
            }

        }

        public boolean assWogChanged() {
            if (StringUtil.valid(next_ass_wog_id)
                    && !next_ass_wog_id.equals(cur_ass_wog_id)) return true;
            return false;
        }

        public boolean assEmpChanged() {
            if (StringUtil.valid(cur_ass_emp_id)
                    && !next_ass_emp_id.equals(cur_ass_emp_id)) return true;
            return false;
        }

        public boolean isTrans() {
            return isTransTask;
        }

        /**
         * emp_id is "" when the row has no user, so a save without a user never records workflow
         * history.
         */
        public boolean hasEmployee() {
            return (emp_id.equals("")) ? false : true;
        }

        public String toString() {
            return new StringBuilder("Transfer[").append(emp_id).append(":").append(isTrans()).append("]").append("[").append(cur_tas_id).append("->").append(next_tas_id).append("]").toString();
        }

    }

    /**
     * A per-entity counter persisted in efc_sequence under seq_id = entity id. Keys are made of an
     * optional prefix, an optional period number, a padded counter and an optional suffix.
     */
    class Sequence implements IKeys {
        /**
         * dt holds the period number the counter belongs to. seqno is the last number issued.
         */
        long dt = 0;
        long seqno = 0;
        /**
         * True only while loadSequence creates a missing row, which makes updateSequence insert
         * instead of update.
         */
        boolean noseq = false;

        String prefix = "";

        String suffix = "";

        int length;

        /**
         * middle selects the period format. 1 to 9 append the period and the delimiter. Values
         * above 10 use the format of middle minus 10 without the delimiter. 0 and 10 append no
         * period.
         */
        int middle;

        private boolean hasPrefix = false;

        private boolean hasSuffix = false;

        String key;

        String seq_delim = "";

        Sequence() {
            GlobalConfig gcfg = GlobalConfig.getInstance();
            seq_delim = gcfg.getValue("seq.delim");
            // Read from the "seq.delim" setting, defaulting to "-".
            if (!StringUtil.valid(seq_delim)) seq_delim = "-";

            loadSequence();
        }

        /**
         * Builds the period number from the current date: year, year*100+month, or
         * year*10000+month*100+day, or the same forms counted from 2000. Case 6 yields the same
         * number as case 2, and unknown values yield 0. For example, middle 14 uses case 4.
         */
        long getDT() {
            Calendar cal = Calendar.getInstance();
            int yy = cal.get(Calendar.YEAR);
            int mm = cal.get(Calendar.MONTH) + 1;
            int dd = cal.get(Calendar.DAY_OF_MONTH);
            int md = middle;
            if( md>10 ) md = md - 10;
            switch (md) {
                case 0:
                    return 0;
                case 1:
                    return yy;
                case 2:
                    return (yy) * 100 + mm;
                case 3:
                    return (yy) * 10000 + mm * 100 + dd;
                case 4:
                    return (yy - 2000) * 100 + mm;
                case 5:
                    return (yy - 2000) * 10000 + mm * 100 + dd;
                case 6:
                    return (yy) * 100 + mm;
            }
            return 0;
        }

        public synchronized String getKey() {
            return getKey(true);
        }

        /**
         * Issues the same flushed key as getKey.
         */
        public synchronized String getHexKey() {
            return getKey(true);
        }

        /**
         * Layout example: with prefix "PO", middle 2, delimiter "-", length 5 and counter 7, the
         * key is "PO", then the year-month number, then "-", then 7 formatted by
         * StringUtil.fillZero to length 5, then any suffix.
         */
        public synchronized String getKey(boolean flush) {
            StringBuffer buf = new StringBuffer();
            if (flush) {
                // loadSequence also reloads prefix, suffix, length and middle, so edits to the
                // sequence row take effect on the next flushed key. If the load query fails the
                // counter continues from the one in memory.
                loadSequence();
                nextSeqno();
                // The value returned by updateSequence is the one written to the table, or the
                // unchanged input if the write failed.
                seqno = updateSequence(seqno);
            } else {
                // A key taken without flushing is not persisted. A later flushed key reloads
                // seq_no from the table and continues from there, so save() should follow
                // unflushed keys.
                nextSeqno();
            }

            if (hasPrefix) {
                buf.append(prefix);
            }

            if (middle >= 1 && middle < 10) {
                buf.append(dt).append(seq_delim);
            } else if( middle>10 ){
                buf.append(dt);
            }

            buf.append(StringUtil.fillZero(seqno, length));

            if (hasSuffix) {
                buf.append(suffix);
            }

            key = buf.toString();

            return key;

        }

        public void save() {
            updateSequence(seqno);
        }

        /**
         * Returns the last key built, or null before the first one.
         */
        public String curKey() {
            return key;
        }

        /**
         * Advances the counter and, for period formats, restarts it at 1 when the period number
         * changes. For example, with middle 2, the first key of a new month sets dt to the new
         * year-month and seqno to 1.
         */
        private long nextSeqno() {

            seqno++;
            long cur_dt = 0;
            if (middle >= 1) {
                cur_dt = this.getDT();
                if (dt != cur_dt) {
                    dt = cur_dt;
                    seqno = 1;
                    return seqno;
                }
            }
            return seqno;
        }

        /**
         * Reads the counter, prefix, suffix, length, format and period from the sequence row. When
         * no row exists, it creates one with the upper-cased entity prefix, length 5 and counter
         * 1. A failed query is logged and leaves the fields as they were.
         */
        private long loadSequence() {

            String sql = "select * from "
                    + GlobalResource.getInstance().getDbOwner()
                    + "efc_sequence t where seq_id = ? ";
            String[] vals = new String[1];
            vals[0] = id;
            DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
            Result result = db.query(sql, vals);
            if (result.isError) {
                Log.cfg.err(new StringBuilder("Entity[").append(id).append("] Sequence load failed.").toString(),
                        result.getException());
                return 0;
            }

            RecordSet rs = result.getRecordSet();
            if (!rs.next()) {
                noseq = true;

                String p = getPrefix();
                prefix = (p == null) ? "" : p.toUpperCase();
                nextSeqno();
                seqno = updateSequence(seqno);
                // hasPrefix and hasSuffix are set only from a loaded row, so on this path they
                // keep their previous values.
                noseq = false;

            } else {
                seqno = rs.getLong("seq_no");
                prefix = rs.get("seq_prefix");
                suffix = rs.get("seq_suffix");
                length = rs.getInt("seq_length");
                middle = rs.getInt("seq_middle");
                hasPrefix = rs.valid("seq_prefix");
                hasSuffix = rs.valid("seq_suffix");

                // The stored period is read back so that a reload within the same period does not
                // restart the counter.
                dt = rs.getLong("seq_midno");
            }
            return seqno;
        }

        final String SEQ_USQL = "update "
                + GlobalResource.getInstance().getDbOwner()
                + "efc_sequence set seq_no = ?, seq_midno = ? where seq_id = ?";

        /**
         * A new row stores only the id, prefix, counter, default length and period. Other columns
         * take whatever the table supplies.
         */
        final String SEQ_ISQL = "insert into "
                + GlobalResource.getInstance().getDbOwner()
                + "efc_sequence (seq_id, seq_prefix,seq_no,seq_length, seq_midno)"
                + " values( ?,?,?,?,?)";

        final int DEFAULT_LENGTH = 5;

        /**
         * Runs in its own transaction, separate from any caller's transaction, so the counter
         * stays committed even if the record insert that used the key later rolls back. On failure
         * it logs, rolls back and returns the given value.
         */
        private synchronized long updateSequence(long seqno) {
            TrxContext trx = null;
            JPreparedStatement pstmt = null;

            int count = 0;
            try {
                trx = new TrxContext(GlobalConfig.getInstance().getDbName());
                trx.begin();

                if (noseq) {
                    pstmt = new JPreparedStatement(trx.getConnection(),
                            SEQ_ISQL);
                    pstmt.setString(1, id);
                    pstmt.setString(2, prefix);
                    pstmt.setLong(3, seqno);
                    pstmt.setString(4, String.valueOf(DEFAULT_LENGTH));
                    pstmt.setLong(5, dt);
                    // On the insert path, the in-memory counter and the default length are also
                    // set, so they match the new row.
                    this.seqno = seqno;
                    length = DEFAULT_LENGTH;
                } else {
                    pstmt = new JPreparedStatement(trx.getConnection(),
                            SEQ_USQL);
                    pstmt.setLong(1, seqno);
                    pstmt.setLong(2, dt);
                    pstmt.setString(3, id);
                }

                count = pstmt.executeUpdate();
                trx.commit();

                return seqno;
            } catch (SQLException e) {
                if (trx != null) trx.rollback();
                Log.sql.err(e);
            } catch (Exception e) {
                if (trx != null) trx.rollback();
                Log.sys.err(e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    if (trx != null) trx.close();
                } catch (Exception e) {
                }
            }

            return seqno;

        }

    }

    public String getKey() { // 시퀀스 키
        return seq.getKey();
    }

    /**
     * Passing true reloads, advances and persists the counter. Passing false only advances it in
     * memory.
     */
    public String getKey(boolean save) {
        return seq.getKey(save);
    }

    public void saveKey() {
        seq.save();
    }

    /**
     * Works like Sequence, against efc_doc_sequence and the "doc_seq.delim" setting. preAction
     * uses it for document numbers stored under prefix_doc_no.
     */
    class DocSequence implements IKeys {
        long dt = 0;
        long seqno = 0;
        boolean noseq = false;

        String prefix = "";

        String suffix = "";

        int length;

        int middle;

        private boolean hasPrefix = false;

        private boolean hasSuffix = false;

        String key;

        /**
         * Falls back to "-" in the constructor when "doc_seq.delim" is not set.
         */
        String seq_delim;

        DocSequence() {
            GlobalConfig gcfg = GlobalConfig.getInstance();
            seq_delim = gcfg.getValue("doc_seq.delim");
            if (!StringUtil.valid(seq_delim)) seq_delim = "-";

            loadSequence();
        }

        /**
         * The same period rules as Sequence.getDT: middle above 10 reuses the format of middle
         * minus 10, and case 6 equals case 2.
         */
        long getDT() {
            Calendar cal = Calendar.getInstance();
            int yy = cal.get(Calendar.YEAR);
            int mm = cal.get(Calendar.MONTH) + 1;
            int dd = cal.get(Calendar.DAY_OF_MONTH);
            int md = middle;
            if( md>10 ) md = md - 10;
            switch (md) {
                case 0:
                    return 0;
                case 1:
                    return yy;
                case 2:
                    return (yy) * 100 + mm;
                case 3:
                    return (yy) * 10000 + mm * 100 + dd;
                case 4:
                    return (yy - 2000) * 100 + mm;
                case 5:
                    return (yy - 2000) * 10000 + mm * 100 + dd;
                case 6:
                    return (yy) * 100 + mm;
            }
            return 0;
        }

        public synchronized String getKey() {
            return getKey(true);
        }

        public synchronized String getHexKey() {
            return getKey(true);
        }

        /**
         * Builds the number as in Sequence.getKey. Without flushing, the counter is not persisted
         * until save().
         */
        public synchronized String getKey(boolean flush) {
            StringBuffer buf = new StringBuffer();
            // Reloading first makes the table row, not this object's memory, the starting point
            // for the next number.
            if (flush) {
                loadSequence();
                nextSeqno();
                seqno = updateSequence(seqno);
            } else {
                nextSeqno();
            }

            if (hasPrefix) {
                buf.append(prefix);
            }

            if (middle >= 1 && middle < 10) {
                buf.append(dt).append(seq_delim);
            } else if( middle>10 ){
                buf.append(dt);
            }

            buf.append(StringUtil.fillZero(seqno, length));

            if (hasSuffix) {
                buf.append(suffix);
            }

            key = buf.toString();

            return key;

        }

        public void save() {
            updateSequence(seqno);
        }

        public String curKey() {
            return key;
        }

        /**
         * Restarts the counter at 1 when the period number changes. With middle 0, it only
         * increments.
         */
        private long nextSeqno() {

            seqno++;
            long cur_dt = 0;
            if (middle >= 1) {
                cur_dt = this.getDT();
                if (dt != cur_dt) {
                    dt = cur_dt;
                    seqno = 1;
                    return seqno;
                }
            }
            return seqno;
        }

        /**
         * A missing row is created with the upper-cased entity prefix and counter 1. Otherwise
         * every format field is reloaded, so edits to the row apply to the next flushed number.
         */
        private long loadSequence() {

            String sql = "select * from "
                    + GlobalResource.getInstance().getDbOwner()
                    + "efc_doc_sequence t where seq_id = ? ";
            String[] vals = new String[1];
            vals[0] = id;
            DbMgr db = new DbMgr(GlobalConfig.getInstance().getDbName());
            Result result = db.query(sql, vals);
            if (result.isError) {
                Log.cfg.err(new StringBuilder("Entity[").append(id).append("] Sequence load failed.").toString(),
                        result.getException());
                return 0;
            }

            RecordSet rs = result.getRecordSet();
            if (!rs.next()) {
                noseq = true;

                String p = getPrefix();
                prefix = (p == null) ? "" : p.toUpperCase();
                nextSeqno();
                seqno = updateSequence(seqno);
                noseq = false;

            } else {
                seqno = rs.getLong("seq_no");
                prefix = rs.get("seq_prefix");
                suffix = rs.get("seq_suffix");
                length = rs.getInt("seq_length");
                middle = rs.getInt("seq_middle");
                hasPrefix = rs.valid("seq_prefix");
                hasSuffix = rs.valid("seq_suffix");

                dt = rs.getLong("seq_midno");
            }
            return seqno;
        }

        final String SEQ_USQL = "update "
                + GlobalResource.getInstance().getDbOwner()
                + "efc_doc_sequence set seq_no = ?, seq_midno = ? where seq_id = ?";

        final String SEQ_ISQL = "insert into "
                + GlobalResource.getInstance().getDbOwner()
                + "efc_doc_sequence (seq_id, seq_prefix,seq_no,seq_length, seq_midno)"
                + " values( ?,?,?,?,?)";

        final int DEFAULT_LENGTH = 5;

        /**
         * Commits in its own transaction, like the key counter. A failure is logged and returns
         * the given value unchanged.
         */
        private synchronized long updateSequence(long seqno) {
            TrxContext trx = null;
            JPreparedStatement pstmt = null;

            int count = 0;
            try {
                trx = new TrxContext(GlobalConfig.getInstance().getDbName());
                trx.begin();

                if (noseq) {
                    pstmt = new JPreparedStatement(trx.getConnection(),
                            SEQ_ISQL);
                    pstmt.setString(1, id);
                    pstmt.setString(2, prefix);
                    pstmt.setLong(3, seqno);
                    pstmt.setString(4, String.valueOf(DEFAULT_LENGTH));
                    pstmt.setLong(5, dt);
                    this.seqno = seqno;
                    length = DEFAULT_LENGTH;
                } else {
                    pstmt = new JPreparedStatement(trx.getConnection(),
                            SEQ_USQL);
                    pstmt.setLong(1, seqno);
                    pstmt.setLong(2, dt);
                    pstmt.setString(3, id);
                }

                count = pstmt.executeUpdate();
                trx.commit();

                return seqno;
            } catch (SQLException e) {
                if (trx != null) trx.rollback();
                Log.sql.err(e);
            } catch (Exception e) {
                if (trx != null) trx.rollback();
                Log.sys.err(e);
            } finally {
                try {
                    pstmt.close();
                } catch (Exception e) {
                }
                try {
                    if (trx != null) trx.close();
                } catch (Exception e) {
                }
            }

            return seqno;

        }

    }

    /**
     * Always reloads, advances and persists the document counter.
     */
    public String getDocNumber() { // 시퀀스 키
        return docSeq.getKey();
    }

    public String getDocNumber(boolean save) {
        return docSeq.getKey(save);
    }

    public void saveDocNumber() {
        docSeq.save();
    }

    /**
     * Loads the list rows through the ICE loader with the sql field. A missing loader, an error
     * result or any exception yields an empty RecordSet, so a non-cached getRows then returns no
     * rows.
     */
    public RecordSet all() {
        try {
            ICE ice = ICE.getInstance();
            if( ice==null || ice.loader==null ) 
                return new RecordSet();
            Result result = ice.loader.getData(sql);
            if (result.isError) return new RecordSet();
            return result.getRecordSet();
        } catch (Exception e) {
            Log.cfg.err("Entity.All() ", e);
            return new RecordSet();
        }
    }

    /**
     * Entity type names. WORKFLOW is the value DAO insert and update compare with the type field.
     */
    public static String[] types = {"Workflow", "LifeCycle", "Relation",
            "ServiceRepository", "Dataset", "General", "System",};

    public static String WORKFLOW = "Workflow", LIFECYCLE = "LifeCycle",
            RELATION = "Relation", SERVICEREPOSITORY = "ServiceRepository",
            DATASET = "Dataset", GENERAL = "General",
            SYSTEM = "System";

    /**
     * An id, name and label triple. getLabel falls back to the name, and getName turns null into
     * "". For example, an empty label with a null name yields "".
     */
    public class ValueLabel {
        public String id;
        public String name;
        public String label;

        public String getLabel() {
            if (label == null || label.equals("")) return getName();
            return label;
        }

        public String getName() {
            if (name == null) return "";
            return name;
        }
    }

    // Attachment file 목록을 가져온다.
    public Result getFiles(String key) {
        // Returns an error Result instead of throwing when the entity has no file table or the key
        // is empty.
        if( !hasFileTable || tab_file==null || tab_file.equals("") || key.equals("") ) {
            return new Result( new Exception( "Entity["+id+"]' File Info invalid" ) );
        }
        if (key.equals("")) return new Result(new Exception("GetFiles :  Key is null"));
        ICE ice = ICE.getInstance();
        HashMap vars = new HashMap();
        vars.put("tname", tab_file);
        Sqls sqls = ice.sqls();
        String[] vals = new String[1];
        vals[0] = key;
        // Runs the named query "Entity.Files" with tname set to the file table and the key as its
        // only bound value.
        Result result = sqls.getResult("Entity.Files", vars, vals);
        return result;
    }

    /**
     * Runs "Entity.File" against the file table, binding the source id and then the attachment id,
     * without the checks getFiles makes.
     */
    public Result getFile(String src_id, String att_id) {
        ICE ice = ICE.getInstance();
        HashMap vars = new HashMap();
        vars.put("tname", tab_file);
        Sqls sqls = ice.sqls();
        String[] vals = new String[2];
        vals[0] = src_id;
        vals[1] = att_id;

        Result result = sqls.getResult("Entity.File", vars, vals);
        return result;
    }

}
