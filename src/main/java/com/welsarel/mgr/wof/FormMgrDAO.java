/*
 * Writes form definitions (the form row, its UI options, groups, sets and fields) through a
 * connection the caller owns, and never commits or closes it; FormMgr opens, commits or rolls back
 * the transaction around each call. Each modify method first runs an update keyed on its id
 * columns and inserts with the same columns only when no row was updated. Deletes cascade
 * downward, delete to deleteUI to deleteGroup to deleteSet to deleteField, so child rows go before
 * their parents. modifyForm can also copy the UI, groups, sets and fields of a source form onto
 * the new or updated one.
 */
package com.welsarel.mgr.wof;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.Connection;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;

/**
 * 업무화면 처리 DAO 클래스
 * 
 */
public class FormMgrDAO {
	/**
	 * Shared by every method and every TrxMgr call, so all writes of one call fall in the caller's
	 * transaction.
	 */
	Connection con;
	
	FormMgrDAO(Connection con) {
		this.con = con;
	}
	
	/**
	 * 업무화면 UI옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 */
	protected int modifyUI(Data data) throws Exception{
		TrxMgr mgr = new TrxMgr();

		String table = "ecr_frm_ui";
		String colstr = "fru_frm_id,fru_width,fru_height,fru_cols,fru_cls,fru_style,fru_handler,fru_scripts,fru_form_id,fru_form_action,fru_form_method,fru_form_enctype,fru_form_args,fru_file,fru_file_uiitem,fru_seq_frg,fru_seq_frs,fru_seq_frf,fru_intro,fru_btn_close,fru_btn_reset,fru_btn_submit,fru_btn_delete,fru_key_load,fru_config,fru_btn_menu, fru_btn_clone,fru_top_history, fru_top_flow, fru_top_approval, fru_top_assigner, fru_top_all_map, fru_top_print";
		String keystr = "fru_frm_id";

		// A count of 0 means no row matched keystr; the same data is then inserted as a new row.
		int count = mgr.update(con, table, colstr, keystr, data);
		if (count > 0) return count;

		return mgr.insert(con, table, colstr, data);
	}

	/**
	 *  그룹 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 */
	protected int modifyGroup(Data data) throws Exception{
		TrxMgr mgr = new TrxMgr();

		String table = "ecr_frm_group";
		String colstr = "frg_id,frg_frm_id,frg_tag,frg_label,frg_width,frg_height,frg_cls,frg_x,frg_y,frg_rows,frg_cols,frg_lines,frg_tab,frg_tab_active,frg_idx,frg_uitype,frg_label_hidden,frg_set_active,frg_control";
		String keystr = "frg_id,frg_frm_id";

		int count = mgr.update(con, table, colstr, keystr, data);
		if (count > 0) return count;

		return mgr.insert(con, table, colstr, data);
	}

	/**
	 *  세트 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 */
	protected int modifySet(Data data) throws Exception{
		TrxMgr mgr = new TrxMgr();

		String table = "ecr_frm_set";
		String colstr = "frs_id,frs_frm_id,frs_frg_id,frs_tag,frs_label,frs_width,frs_height,frs_cls,frs_field_lw,frs_field_vw,frs_field_cols,frs_order,frs_idx,frs_uri_type,frs_uri, frs_html,frs_label_hidden, frs_tab_width";
		String keystr = "frs_id,frs_frm_id";

		int count = mgr.update(con, table, colstr, keystr, data);
		if (count > 0) return count;

		return mgr.insert(con, table, colstr, data);
	}

	/**
	 *  필드 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 */
	protected int modifyField(Data data) throws Exception{
		TrxMgr mgr = new TrxMgr();

		String table = "ecr_frm_field";
		String colstr = "frf_id,frf_frm_id,frf_frs_id,frf_fld_id,frf_tag,frf_label,frf_cls,frf_x,frf_y,frf_rows,frf_cols,frf_lines,frf_uiitem,frf_require,frf_hidden,frf_readonly,frf_handler,frf_idx,frf_val_def,frf_val_restrict,frf_val_force,frf_comment,frf_val_config,frf_init_script,frf_act_script";
		String keystr = "frf_id,frf_frm_id";

		int count = mgr.update(con, table, colstr, keystr, data);
		if (count > 0) return count;

		return mgr.insert(con, table, colstr, data);
	}

	/**
	 * Decodes placeholders in values from modifyFieldAll, e.g. "a__equal__b__amp__c" becomes
	 * "a=b&c"; this runs after splitting on '&' and '=', so encoded values can carry those
	 * characters.
	 */
	private String fix(String s) {
		s = StringUtil.replace(s,"__amp__","&");
		s = StringUtil.replace(s,"__equal__","=");
		s = StringUtil.replace(s,"__dquot__","\"");
		s = StringUtil.replace(s,"__quot__","'");
		s = StringUtil.replace(s,"__cr__","\n");
		return s;
	}

	/**
	 *  필드 옵션 모두 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 */
	protected int modifyFieldAll(Data data) throws Exception{
		TrxMgr mgr = new TrxMgr();

		String table = "ecr_frm_field";
		String colstr = "frf_frs_id,frf_x,frf_y";
		String keystr = "frf_id,frf_frm_id";

		// Each entry is a "key=value&key=value" string applied to the same data object, so a key
		// set by one entry stays for later entries unless they set or remove it.
		String [] fields = data.getArray("fields");
		int cnt = 0;
		for (int i=0;i<fields.length;i++) {
			String [] arr = StringUtil.getArray(fields[i],'&');
			for (int j=0;j<arr.length;j++) {
				if (arr[j].equals("")) continue;
				String [] v = StringUtil.getArray(arr[j],'=');
				// A bare key stores an empty string, "key=value" with an empty value removes the
				// key, and a split with more than two parts is ignored.
				if (v.length==1) data.put(v[0],"");
				else if (v.length==2) {
					if (v[1].equals("")) data.remove(v[0]);
					else data.put(v[0],fix(v[1]));
				}
			}
			// Only frf_frs_id, frf_x and frf_y are written, so this call can move fields between
			// sets and positions but changes no other field option; the total sums rows updated or
			// inserted over all entries.
			int count = mgr.update(con, table, colstr, keystr, data);
			if (count > 0) cnt +=count;
			else {
				count = mgr.insert(con, table, colstr, data);
				cnt +=count;
			}
		}
		return cnt;
	}

	/**
	 * 업무화면 관련 모두 삭제
	 * @param frm_id 업무화면 ID
	 */
	protected int delete(String frm_id) throws Exception{
		// Children are deleted first: deleteUI clears groups, sets and fields before the UI row
		// and then the form row go.
		deleteUI(frm_id);

		TrxMgr mgr = new TrxMgr();
		String table  = "ecr_form";

		String [] cols = {"frm_id"};
		String [] vals = new String[cols.length];
		vals[0] = frm_id;

		return mgr.delete(con, table,cols,vals,false);
	}

	/**
	 * 업무화면 UI 삭제
	 * @param frm_id 업무화면 ID
	 */
	protected int deleteUI(String frm_id) throws Exception{
		// An empty group id passes down the chain as deleteSet(frm_id, "", "") and
		// deleteField(frm_id, "", "", ""), the form-wide delete.
		deleteGroup(frm_id,"");

		TrxMgr mgr = new TrxMgr();
		String table  = "ecr_frm_ui";

		String [] cols = {"fru_frm_id"};
		String [] vals = new String[cols.length];
		vals[0] = frm_id;

		return mgr.delete(con, table,cols,vals,false);
	}

	/**
	 * 그룹 삭제
	 * @param frm_id 업무화면 ID
	 * @param id ID
	 */
	protected int deleteGroup(String frm_id, String id) throws Exception{
		// The group id is handed to deleteSet as its group argument, not as a set id, so the sets
		// and fields under this group are removed first.
		deleteSet(frm_id,"",id);

		TrxMgr mgr = new TrxMgr();
		String table  = "ecr_frm_group";

		String [] cols = {"frg_frm_id","frg_id"};
		String [] vals = new String[cols.length];
		vals[0] = frm_id;vals[1] = id;

		return mgr.delete(con, table,cols,vals,false);
	}

	/**
	 * 세트 삭제
	 * @param frm_id 업무화면 ID
	 * @param id ID
	 * @param gid 그룹 ID
	 */
	protected int deleteSet(String frm_id, String id, String gid) throws Exception{
		// The set id becomes the field delete's set argument and the group id carries through
		// unchanged.
		deleteField(frm_id,"",id,gid);

		TrxMgr mgr = new TrxMgr();
		String table  = "ecr_frm_set";

		String [] cols = {"frs_frm_id","frs_id","frs_frg_id"};
		String [] vals = new String[cols.length];
		vals[0] = frm_id; vals[1] = id; vals[2] = gid;

		return mgr.delete(con, table,cols,vals,false);
	}

	/**
	 * 필드 삭제
	 * @param frm_id 업무화면 ID
	 * @param id ID
	 * @param sid 세트 ID
	 * @param gid 그룹 ID
	 */
	protected int deleteField(String frm_id, String id, String sid, String gid) throws Exception{
		TrxMgr mgr = new TrxMgr();
		String table  = "ecr_frm_field";

		// The last clause holds two placeholders, which is why cnts gives it 2 and vals has five
		// slots.
		String [] cols = { "frf_frm_id=?", "frf_id=?", "frf_frs_id=?"," frf_frs_id in ( select frs_id from " + GlobalResource.getInstance().getDbOwner() + "ecr_frm_set where frs_frm_id = ? and  frs_frg_id = ?)"};
		boolean [] fits = new boolean[] { true, false, false, false, false};
		int [] cnts = new int[] { 1, 1, 1, 2};
		String [] vals = new String[5];
		vals[0] = frm_id;
		vals[1] = id; vals[2] = sid;
		// 그룹 단위 삭제일 때만 하위 쿼리에 업무화면 ID를 넘긴다
		if (id.equals("") && sid.equals("") && gid.equals(""))
			vals[3] = "";
		else if (id.equals("") && sid.equals("")) {
			// Example: deleteGroup(f, "g1") reaches here as deleteField(f, "", "", "g1"), so the
			// subquery gets f and "g1"; a form-wide delete has all ids empty and gets "" instead.
			vals[3] = frm_id;
		}
		else
			vals[3] = "";
		vals[4] = gid;

		return mgr.deleteFlex(con, table,cols,vals,fits,cnts);
	}

	/**
	 * 업무화면 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 */
	protected int modifyForm(Data data) throws Exception{
		TrxMgr mgr = new TrxMgr();

		String table = "ecr_form";
		String colstr = "frm_id, frm_name, frm_label, frm_descr, frm_order, frm_ent_id, frm_used, frm_type, frm_config, frm_uri, frm_uri_params, frm_tag, frm_tas_id";
		String keystr = "frm_id";
		int count = 0;

		String kcol = "frm_id"; String ent_id = "022";
		// With frm_id present, an update is tried; if it touches no row, control falls through to
		// the insert with the given id.
		if (data.valid(kcol)) {
			count = mgr.update(con, table, colstr, keystr, data);
			if (count > 0) {
				String n_frm_id = data.get("frm_id");
				String s_frm_id = data.get("s_frm_id");
				// A valid s_frm_id names a source form whose parts are copied onto the form just
				// written.
				if (data.valid("s_frm_id"))
					copyForm(n_frm_id,s_frm_id);
				return count;
			}
		} else {
			// Without frm_id, a new key comes from the sequence of the entity looked up by ent_id
			// and is put into data so the insert and copy use it.
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();
			Entity ent = map.getEntity(ent_id);
			String key = ent.getSeqKey(true);
			data.put(kcol,key);
		}

		count = mgr.insert(con, table, colstr, data);
		String n_frm_id = data.get("frm_id");
		String s_frm_id = data.get("s_frm_id");
		if (data.valid("s_frm_id"))
			copyForm(n_frm_id,s_frm_id);

		return count;
	}

	protected int copyForm(String n_frm_id, String s_frm_id) throws Exception {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		// Copies run in order UI, group, set, field; only the UI copy's count is returned.
		String sql = sqls.getSql("MGR_WOF.Copy.FormUI");
		int count = copyForm(n_frm_id,s_frm_id,sql);
		sql = sqls.getSql("MGR_WOF.Copy.FormGroup");
		copyForm(n_frm_id,s_frm_id,sql);
		sql = sqls.getSql("MGR_WOF.Copy.FormSet");
		copyForm(n_frm_id,s_frm_id,sql);
		sql = sqls.getSql("MGR_WOF.Copy.FormField");
		copyForm(n_frm_id,s_frm_id,sql);

		return count;
	}

	protected int copyForm(String n_frm_id, String s_frm_id, String sql) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;

		try {
			// Each copy SQL splits into at least two statements: the first binds only the new form
			// id, the second binds new then source id.
			List l = Sqls.parseSqls(sql);
			String s = (String)l.get(0);
			pstmt = new JPreparedStatement(con,s);
			pstmt.setString(1,n_frm_id);
			count = pstmt.executeUpdate();
			// Closed before pstmt is reassigned; the finally block closes only the second
			// statement, and the returned count is that statement's.
			pstmt.close();

			s = (String)l.get(1);
			pstmt = new JPreparedStatement(con,s);
			pstmt.setString(1,n_frm_id);
			pstmt.setString(2,s_frm_id);
			count = pstmt.executeUpdate();
		} finally {
			if (pstmt != null) pstmt.close();
		}

		return count;
	}

}
