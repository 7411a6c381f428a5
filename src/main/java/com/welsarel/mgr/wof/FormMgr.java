package com.welsarel.mgr.wof;

import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import java.sql.SQLException;

import org.lorberen.lang.BizError;
import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.rdb.TrxResult;

/**
 * 업무화면 관리 처리 클래스
 * 
 */
public class FormMgr {
	/**
	 * 업무화면을 조회
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getForm(String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.Form",frm_id);
		return result;

	}

	/**
	 * 업무화면을 조회
	 * @return
	 */
	public Result getFormAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.Form.All");
		return result;

	}

	/**
	 * 엔티티에 적용할 업무화면을 조회
	 * @param	ent_id	엔티티 ID
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getEntityFields(String ent_id,String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String [] vals = new String[2];
		// Values bind in the order the query expects, form ID first, even though this method takes
		// the entity ID first.
		vals[0] = frm_id; vals[1] = ent_id;
		Result result = sqls.getResult("MGR.WOF.Entity.Fields",vals);
		return result;

	}

	/**
	 * 업무화면에 적용된 UI옵션을 조회
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getFormUI(String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormUI",frm_id);
		return result;

	}

	/**
	 * 업무화면에 적용한 모든 UI 옵션을 조회
	 * @return 
	 */
	public Result getFormUIAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormUI.All");
		return result;

	}

	/**
	 * 업무화면에 적용된 그룹을 조회
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getFormGroups(String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormGroup",frm_id);
		return result;

	}

	/**
	 * 업무화면에 적용한 모든 그룹 옵션
	 * @return 
	 */
	public Result getFormGroupsAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormGroup.All");
		return result;

	}

	/**
	 * 업무화면에 적용된 세트를 조회
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getFormSets(String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormSet",frm_id);
		return result;

	}

	/**
	 * 업무화면에 적용한 모든 세트 옵션
	 * @return 
	 */
	public Result getFormSetsAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormSet.All");
		return result;

	}

	/**
	 * 업무화면에 적용된 필드들을 조회
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getFormFields(String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormField",frm_id);
		return result;

	}

	/**
	 * 업무화면 필드 정보를 조회
	 * @param	frm_id	업무화면 ID
	 * @param	frf_id	필드 ID
	 * @return 
	 */
	public Result getFormFieldInfo(String frm_id,String frf_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		String [] vals = new String[2];
		// Form ID binds first, then field ID, matching the parameter order.
		vals[0] = frm_id; vals[1] = frf_id;
		Result result = sqls.getResult("MGR.WOF.FormFieldInfo",vals);
		return result;

	}

	/**
	 * 업무화면에 적용한 모든 필드 옵션
	 * @return 
	 */
	public Result getFormFieldsAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.FormField.All");
		return result;

	}

	/**
	 * 업무에 적용된 세부 동작을 조회
	 * @param	tas_id	업무 ID
	 * @return 
	 */
	public Result getTaskControls(String tas_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.Task.Controls",tas_id);
		return result;

	}

	/**
	 * 업무에 적용된 모든 세부 동작을 조회
	 * @return 
	 */
	public Result getTaskControlsAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.Task.Controls.All");
		return result;

	}

	/**
	 * 업무화면에 적용된 세부 동작을 조회
	 * @param	frm_id	업무화면 ID
	 * @return 
	 */
	public Result getFormControls(String frm_id){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.Form.Controls",frm_id);
		return result;

	}

	/**
	 * 업무화면에 적용된 모든 세부 동작을 조회
	 * @return
	 */
	public Result getFormControlsAll(){
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		Result result = sqls.getResult("MGR.WOF.Form.Controls.All");
		return result;

	}

	/**
	 * 업무화면 UI 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult modifyUI(Data data) {
		TrxContext trx = null;
		int count  = 0;

		try {
			// Each call opens its own transaction on the configured database, so all DAO work for
			// one request runs as a single unit.
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			// The DAO gets this transaction's connection, so its statements commit or roll back
			// together.
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			count = dao.modifyUI(data);

			// Commit happens before the result is built; the count is the DAO's row count, from
			// the update or, if it matched nothing, from the insert.
			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			// Failures are rolled back and returned inside TrxResult rather than thrown, so
			// callers must check the result instead of catching.
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			// Close runs on every path, after either commit or rollback.
			if (trx != null) trx.close();
		}
	}

	/**
	 * 업무화면 그룹 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult modifyGroup(Data data) {
		TrxContext trx = null;
		int count  = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			// Same pattern as modifyUI: commit on success, rollback and a TrxResult holding the
			// exception on any failure.
			count = dao.modifyGroup(data);

			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			if (trx != null) trx.close();
		}
	}

	/**
	 * 업무화면 세트 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult modifySet(Data data) {
		TrxContext trx = null;
		int count  = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			// Same pattern as modifyUI: the set upsert commits alone or is rolled back.
			count = dao.modifySet(data);

			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			if (trx != null) trx.close();
		}
	}

	/**
	 * 업무화면 필드 옵션 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult modifyField(Data data) {
		TrxContext trx = null;
		int count  = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			// Same pattern as modifyUI: the single field upsert commits alone or is rolled back.
			count = dao.modifyField(data);

			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			if (trx != null) trx.close();
		}
	}
	
	/**
	 * 업무화면 필드 옵션 한번에 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult modifyFieldAll(Data data) {
		TrxContext trx = null;
		int count  = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			// Every entry of the "fields" array is applied in this one transaction, so a failure
			// in any entry undoes all of them.
			count = dao.modifyFieldAll(data);

			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			if (trx != null) trx.close();
		}
	}

	/**
	 * 업무화면 전체 삭제하거나 그룹, 세트, 컨트롤 삭제
	 * @param	cmd 명령
	 * @param 	frm_id	업무화면 ID
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult delete(String cmd, String frm_id) {
		// An empty ID targets no single group, set or field; Form.Delete ignores it.
		return delete(cmd,frm_id,"");
	}

	/**
	 * 업무화면 전체 삭제하거나 그룹, 세트, 컨트롤 삭제
	 * @param	cmd 명령
	 * @param 	frm_id	업무화면 ID
	 * @param 	id ID
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult delete(String cmd, String frm_id, String id) {
		// An empty form ID is rejected with WOF-1101 before any transaction opens; frm_id must not
		// be null.
		if (frm_id.equals(""))
			return new TrxResult(new BizError("WOF-1101","Form ID  invalid."));

		TrxContext trx = null;
		int count  = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			// An unknown command matches no branch, so nothing is deleted, the empty transaction
			// still commits and the count is 0.
			if ("Form.Delete".equals(cmd))
				count = dao.delete(frm_id);
			else if ("FormGroup.Delete".equals(cmd))
				count = dao.deleteGroup(frm_id,id);
			else if ("FormSet.Delete".equals(cmd))
				count = dao.deleteSet(frm_id,id,"");
			else if ("FormField.Delete".equals(cmd))
				count = dao.deleteField(frm_id,id,"","");

			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			if (trx != null) trx.close();
		}
	}

	/**
	 * 업무화면 추가 또는 변경
	 * @param data 트랜잭션 데이터
	 * @return TrxResult 트랜잭션 처리결과 클래스
	 */
	public TrxResult modifyForm(Data data) {
		TrxContext trx = null;
		int count  = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());
			trx.begin();
			FormMgrDAO dao = new FormMgrDAO(trx.getConnection());
			// The upsert and any copy from s_frm_id share this transaction, so a failed copy also
			// undoes the form row.
			count = dao.modifyForm(data);

			trx.commit();
			return new TrxResult(count);
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		} catch (Exception e ){
			if (trx != null) trx.rollback();
			Log.sql.err(e);
			return new TrxResult(e);
		}finally {
			if (trx != null) trx.close();
		}
	}

}
