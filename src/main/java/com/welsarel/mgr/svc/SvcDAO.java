/*
 * Maintains the per-service detail tables ecf_bizsvc_ehr, ecf_bizsvc_task_ehr, ecf_bizsvc_role and
 * ecf_bizsvc_config on a connection the caller owns, so several calls can share one transaction.
 * Insert methods read parallel arrays from Data plus a comma-separated chk_ids list and write a
 * row for each index whose flag is not "0". Each insert goes through TrxMgr with column and value
 * lists that name the keys put into that row's Data. Delete methods remove rows by service group
 * through a subquery on ecf_bizservice, by one service id, or row by row under the same chk_ids
 * filter, with the configured schema owner prefixed to every table name.
 */
package com.welsarel.mgr.svc;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;

public class SvcDAO {

	/**
	 * Connection used by every method; transaction control and closing stay with the caller.
	 */
	protected Connection con = null;
	
	public SvcDAO(Connection connection) {
		con = connection;
	}
	
	/**
	 * 
	 * EHR Service Insert
	 * 
	 * @param data
	 * @return insert count
	 * @throws Exception
	 */
	public int insertEhr(Data data) throws Exception {
		int count = 0;
		TrxMgr mgr = new TrxMgr();	

		String table 	= "ecf_bizsvc_ehr";
		String colstr 	= "bse_id, bse_svc_id, bse_ehr_req_name, bse_target, bse_ehr_req_oid, bse_ehr_mng_oid, bse_used";
		String valstr 	= "bse_id, bse_svc_id, bse_ehr_req_name, bse_target, bse_ehr_req_oid, bse_ehr_mng_oid, bse_used";
	
		// chk_ids lines up with the arrays by index: with chk_ids "1,0,1", rows 0 and 2 are
		// inserted, row 1 is skipped, and count is the sum of the rows TrxMgr reports.
		String false_chkId = "0";
		
		String bseSvcId[] 		= data.getArray("bse_svc_id");
		String bseReqName[] 	= data.getArray("bse_ehr_req_name");
		String bseTarget[] 		= data.getArray("bse_target");
		String bseReqOid[] 		= data.getArray("bse_ehr_req_oid");
		String bseMngOid[] 		= data.getArray("bse_ehr_mng_oid");
		// used arrives as one comma-joined string rather than a repeated parameter, so splitting
		// it must yield an entry for every checked index; otherwise bseUsed[i] throws
		// ArrayIndexOutOfBoundsException.
		String bseUsed[] 		= StringUtil.getArray(data.get("used"), ",");
		String chkId[] 			= StringUtil.getArray(data.get("chk_ids"), ",");
		
		// The loop runs to chkId's length, so every other array must be at least that long.
		for (int i=0; i<chkId.length; i++) {
			if (!false_chkId.equals(chkId[i]))
			{   
				UniqueKey ukey = UniqueKey.getInstance();
				Data objData = new Data();
				// Each inserted row gets a new key from UniqueKey, so resubmitting a row adds
				// another row under a different bse_id.
				objData.put("bse_id"			, ukey.getKey());
				objData.put("bse_svc_id"		, bseSvcId[i]);
				objData.put("bse_ehr_req_name"	, bseReqName[i]);
				objData.put("bse_target"		, bseTarget[i]);
				objData.put("bse_ehr_req_oid"	, bseReqOid[i]);
				objData.put("bse_ehr_mng_oid"	, bseMngOid[i]);
				objData.put("bse_used"			, bseUsed[i]);
				count += mgr.insert(con, table, colstr, valstr, objData);
			}
		}
		return count;	
	}
	
	
	/**
	 * 
	 * Task EHR Insert
	 * 
	 * @param data
	 * @return insert count
	 * @throws Exception
	 */
	public int insertTaskEhr(Data data) throws Exception {
		int count = 0;
		TrxMgr mgr = new TrxMgr();	
		System.out.println("data : " + data);
		// Uses the same chk_ids filtering and parallel-array layout as insertEhr, writing task
		// rows keyed by a fresh bst_id.
		String table 	= "ecf_bizsvc_task_ehr";
		String colstr 	= "bst_id, bst_svc_id, bst_ehr_sta, bst_tas_id, bst_clo_cd, bst_sta_cd, bst_used ";
		String valstr 	= "bst_id, bst_svc_id, bst_ehr_sta, bst_tas_id, bst_clo_cd, bst_sta_cd, bst_used ";
	
		String false_chkId = "0";
		
		String bstSvcId[] 			= data.getArray("bst_svc_id");
		String bstEhrSta[] 			= data.getArray("bst_ehr_sta");
		String bstTasId[] 			= data.getArray("bst_tas_id");
		String bstCloCd[] 			= data.getArray("bst_clo_cd");
		String bstStaCd[] 			= data.getArray("bst_sta_cd");
		String bstUsed[] 			= StringUtil.getArray(data.get("used"), ",");
		String chkId[] 				= StringUtil.getArray(data.get("chk_ids"), ",");
		
		for (int i=0; i<chkId.length; i++) 
		{
			if (!false_chkId.equals(chkId[i]))
			{   
				UniqueKey ukey = UniqueKey.getInstance();
				Data objData = new Data();
				objData.put("bst_id"			, ukey.getKey());
				objData.put("bst_svc_id"		, bstSvcId[i]);
				objData.put("bst_ehr_sta"		, bstEhrSta[i]);
				objData.put("bst_tas_id"		, bstTasId[i]);
				objData.put("bst_clo_cd"		, bstCloCd[i]);
				objData.put("bst_sta_cd"		, bstStaCd[i]);
				objData.put("bst_used"		, bstUsed[i]);
				count += mgr.insert(con, table, colstr, valstr, objData);
			}
		}
		return count;	
	}
	
	
	
	
	
	/**
	 * 
	 * Business Authority Insert
	 * 
	 * @param data
	 * @return insert count
	 * @throws Exception
	 */
	public int insertRole(Data data) throws Exception {
		int count = 0;
		TrxMgr mgr = new TrxMgr();	

		String table 	= "ecf_bizsvc_role";
		String colstr 	= "bsr_id,bsr_svc_id, bsr_org_id, bsr_org1_id, bsr_emp_id, bsr_type_cd, bsr_used ";
		String valstr 	= "bsr_id,bsr_svc_id, bsr_org_id, bsr_org1_id, bsr_emp_id, bsr_type_cd, bsr_used ";
	
		String false_chkId = "0";
		
		// Same pattern as insertEhr with the bsr_ arrays; bsr_org_id and bsr_org1_id each come
		// from their own array.
		String bsrSvcId[] 		= data.getArray("bsr_svc_id");
		String bsrOrgId[] 		= data.getArray("bsr_org_id");
		String bsrOrgId2[] 		= data.getArray("bsr_org1_id");
		
		String bsrEmpId[] 		= data.getArray("bsr_emp_id");
		String bsrTypeCd[] 		= data.getArray("bsr_type_cd");
		String bsrUsed[] 		= StringUtil.getArray(data.get("used"), ",");
		String chkId[] 			= StringUtil.getArray(data.get("chk_ids"), ",");
		
		for (int i=0; i<chkId.length; i++) 
		{
			if (!false_chkId.equals(chkId[i]))
			{  
				UniqueKey ukey = UniqueKey.getInstance();
				Data objData = new Data();
				objData.put("bsr_id"			, ukey.getKey());
				objData.put("bsr_svc_id"		, bsrSvcId[i]);
				objData.put("bsr_org_id"		, bsrOrgId[i]);
				objData.put("bsr_org1_id"		, bsrOrgId2[i]);
				objData.put("bsr_emp_id"		, bsrEmpId[i]);
				objData.put("bsr_type_cd"		, bsrTypeCd[i]);
				objData.put("bsr_used"		, bsrUsed[i]);
				count += mgr.insert(con, table, colstr, valstr, objData);
			}
		}
		return count;	
	}
	
	/**
	 * 
	 * Service Config Insert
	 * 
	 * @param data
	 * @return insert count
	 * @throws Exception
	 */
	public int insertConfig(Data data) throws Exception {
		int count = 0;
		
		String false_chkId = "0";
		TrxMgr mgr = new TrxMgr();	

		String table 	= "ecf_bizsvc_config";
		String colstr 	= "bcc_id, bcc_svc_id, bcc_config ";
		String valstr 	= "bcc_id, bcc_svc_id, bcc_config ";
	
		// Unlike the other inserts, bcc_id comes from the request rather than UniqueKey, so the
		// caller supplies each row's key.
		String bccId[] 		= data.getArray("bcc_id");
		String bccSvcId[] 	= data.getArray("bcc_svc_id");
		String bccTitle[] 	= data.getArray("req_title");
		String bccContent[] = data.getArray("req_content");
		String chkId[] 		= StringUtil.getArray(data.get("chk_ids"), ",");
		
		for (int i=0; i<chkId.length; i++) 
		{
			// A row is written only when its flag is not "0" and its bcc_svc_id is non-empty.
			if (!false_chkId.equals(chkId[i]) && !bccSvcId[i].equals(""))
			{   
				Data objData = new Data();
				
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("req_content", bccContent[i]);
				map.put("req_title", bccTitle[i]);
				
				// Title and content are stored together as one JSON text in bcc_config, for
				// example {"req_title":"A","req_content":"B"}, with keys in whatever order
				// JSONObject produces.
				JSONObject obj	= new JSONObject();
				obj.put("req_content", bccContent[i]);
				obj.put("req_title", bccTitle[i]);			
				
				objData.put("bcc_id"		, bccId[i]);
				objData.put("bcc_svc_id"	, bccSvcId[i]);
				objData.put("bcc_config"	, obj.toString());
				
				count += mgr.insert(con, table, colstr, valstr, objData);
			}
		}
		return count;	
	}
	

	
	/**
	 * 
	 * EHR Source Group Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteEhrGroup(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// One statement deletes every EHR row of every service in group bsc_bsg_id through the
			// subquery. getDbOwner's value is concatenated directly in front of the table name.
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_ehr ")
			.append("\n where bse_svc_id in( ")
			.append("\n \tselect bsc_id from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizservice ")
			.append("\n \twhere bsc_bsg_id = ?")
			.append("\n ) ")
			.toString();
			pstmt = new JPreparedStatement(con, query);
			pstmt.setString(1, data.get("bsc_bsg_id"));
			// count is the number of rows the single statement removed, 0 when the group has no
			// services or none of them have EHR rows.
			count = pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	
	/**
	 * 
	 * EHR Source Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteEhrService(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_ehr ")
			.append("\n where bse_id = ? ")
			.toString();
			
			String false_chkId = "0";
					
			String bseId[] 				= data.getArray("bse_id");
			String chkId[] 				= StringUtil.getArray(data.get("chk_ids"), ",");
			
			// A statement is prepared for each checked index and the previous one is closed first,
			// so at most one is open at a time; count is assigned from each executeUpdate.
			for (int i=0; i<chkId.length; i++) 
			{
				if (!false_chkId.equals(chkId[i]))
				{   
					if (pstmt != null) try { pstmt.close(); } catch (Exception e) {}
					pstmt = new JPreparedStatement(con, query);
					pstmt.setString(1, bseId[i]);
					count = pstmt.executeUpdate();
				}
			}			
			
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	
	
	/**
	 * 
	 * Task EHR Group Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteTaskEhrGroup(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Task EHR counterpart of deleteEhrGroup, matching bst_svc_id against the same
			// ecf_bizservice subquery.
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_task_ehr ")
			.append("\n where bst_svc_id in( ")
			.append("\n \tselect bsc_id from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizservice ")
			.append("\n \twhere bsc_bsg_id = ?")
			.append("\n ) ")
			.toString();
			pstmt = new JPreparedStatement(con, query);
			pstmt.setString(1, data.get("bsc_bsg_id"));
			count = pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	/**
	 * 
	 * Task EHR Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteTaskEhrService(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_task_ehr ")
			.append("\n where bst_id = ? ")
			.toString();
			
			String false_chkId = "0";
					
			String bstId[] 				= data.getArray("bst_id");
			String chkId[] 				= StringUtil.getArray(data.get("chk_ids"), ",");
			
			// Same per-row delete loop as deleteEhrService, keyed by bst_id.
			for (int i=0; i<chkId.length; i++) 
			{
				if (!false_chkId.equals(chkId[i]))
				{   
					if (pstmt != null) try { pstmt.close(); } catch (Exception e) {}
					pstmt = new JPreparedStatement(con, query);
					pstmt.setString(1, bstId[i]);
					count = pstmt.executeUpdate();
				}
			}			
			
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	
	
	/**
	 * 
	 * Business Authority Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteRole(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_role ")
			.append("\n where bsr_id = ? ")
			.toString();
			
			String false_chkId = "0";
					
			String bsrId[] 				= data.getArray("bsr_id");
			String chkId[] 				= StringUtil.getArray(data.get("chk_ids"), ",");
			
			// Deletes authority rows one at a time by bsr_id under the chk_ids filter, in the same
			// way as deleteEhrService.
			for (int i=0; i<chkId.length; i++) 
			{
				if (!false_chkId.equals(chkId[i]))
				{   
					if (pstmt != null) try { pstmt.close(); } catch (Exception e) {}
					pstmt = new JPreparedStatement(con, query);
					pstmt.setString(1, bsrId[i]);
					count = pstmt.executeUpdate();
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	/**
	 * 
	 * Business Authority Delete by service and organization
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteRoleOrg(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Removes all authority rows for one service and organization pair; bsc_id and org_id
			// bind to the two placeholders in that order.
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_role ")
			.append("\n where bsr_svc_id = ? ")
			.append("\n   and bsr_org_id = ? ")
			.toString();
				
				
			pstmt = new JPreparedStatement(con, query);
			pstmt.setString(1, data.get("bsc_id"));
			pstmt.setString(2, data.get("org_id"));
			count = pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
		
	
	/**
	 * 
	 * Service Config Group Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteConfigGroup(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Config counterpart of the group deletes: removes every config row of every service
			// whose bsc_bsg_id matches.
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_config ")
			.append("\n where bcc_svc_id in( ")
			.append("\n \tselect bsc_id from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizservice ")
			.append("\n \twhere bsc_bsg_id = ?")
			.append("\n ) ")
			.toString();
			pstmt = new JPreparedStatement(con, query);
			pstmt.setString(1, data.get("bsc_bsg_id"));
			count = pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	/**
	 * 
	 * Service Config Delete by service
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteConfigService(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			// Removes every config row of one service, whose id is read from the single bsc_id
			// value rather than from an array.
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_config ")
			.append("\n where bcc_svc_id = ? ")
			.toString();
			pstmt = new JPreparedStatement(con, query);
			pstmt.setString(1, data.get("bsc_id"));
			count = pstmt.executeUpdate();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
	
	/**
	 * 
	 * Service Config Delete
	 * 
	 * @param data
	 * @return delete count
	 * @throws Exception
	 */
	public int deleteConfig(Data data) throws Exception {
		JPreparedStatement pstmt = null;
		int count = 0;
		try {
			String query = new StringBuffer()
			.append("\n delete from " + GlobalResource.getInstance().getDbOwner() + "ecf_bizsvc_config ")
			.append("\n where bcc_svc_id = ? ")
			.toString();
			
			String false_chkId = "0";
					
			// The per-row delete matches on bcc_svc_id, so one checked index removes all config
			// rows of that service, not a single bcc_id row.
			String bccSvcId[] 			= data.getArray("bcc_svc_id");
			String chkId[] 				= StringUtil.getArray(data.get("chk_ids"), ",");
			
			for (int i=0; i<chkId.length; i++) 
			{
				if (!false_chkId.equals(chkId[i]))
				{   
					if (pstmt != null) try { pstmt.close(); } catch (Exception e) {}
					pstmt = new JPreparedStatement(con, query);
					pstmt.setString(1, bccSvcId[i]);
					count = pstmt.executeUpdate();
				}
			}
			
			
		} finally {
			try {
				pstmt.close();
			} catch (Exception e) {}
		}
		return count;
	}
		
	
}
