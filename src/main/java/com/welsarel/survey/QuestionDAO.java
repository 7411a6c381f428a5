/*
 * Writes survey questions and their choice options through TrxMgr on a connection the caller
 * supplies; the caller owns the transaction, and nothing here commits or closes it. insert and
 * update both end by calling insertObj when the type is O. update and delete call deleteObj first,
 * so update leaves none of the old options behind.
 */
package com.welsarel.survey;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.util.UniqueKey;

public class QuestionDAO {
	//DB
	protected Connection con = null;
	
	//생성자
	public QuestionDAO(Connection con){
		this.con = con;
	}
	
	//설문문항 등록
	public int insert(Data data) throws Exception {
		int count = 0;
        TrxMgr mgr = new TrxMgr();
		String table   = "etb_sur_quest";
		String colstr  ="que_no, com_pcd, que_title, que_type, que_cols, met_use, use_yn";
		String valstr  ="que_no, com_pcd, que_title, que_type, que_cols, met_use, use_yn";
		
		UniqueKey ukey = UniqueKey.getInstance();
		// The generated key is written into data so that insertObj, which is called below with the
		// same map, links the options to the new question.
		String key = ukey.getKey();
		data.put("que_no",key);
	
		count = mgr.insert(con, table, colstr, valstr, data);
		
		if(data.get("que_type").equals("O")){
			insertObj(data);
		}
		return count;
    }
	
	//설문어떤문항의 객관식 데이터 등록
	public int insertObj(Data data) throws Exception {
		int count = 0;
		int rowNum = 1;
        TrxMgr mgr = new TrxMgr();
		String table   = "etb_sur_quest_obj";
		String colstr  ="qob_num, que_no, qob_title";
		String valstr  ="qob_num, que_no, qob_title";
		
		String queNo = data.get("que_no");
		String qob_num[] = data.getArray("qob_num");
		
		// Each submitted number picks a field named qob_title plus that number, and empty titles
		// are skipped. The saved rows are renumbered from 1: for example, numbers 1,2,3 with
		// titles A, empty, C store rows 1 A and 2 C.
		for(int i=0 ; i < qob_num.length; i++){
			if(!data.get("qob_title"+qob_num[i]).equals("")){
				Data objData = new Data();
				objData.put("qob_num",String.valueOf(rowNum));
				objData.put("que_no",queNo);
				objData.put("qob_title",data.get("qob_title"+qob_num[i]));
				count += mgr.insert(con, table, colstr, valstr, objData);
				rowNum+=1;
			}
			
		}
		
        // Returns the number of option rows inserted, added up over the loop.
        return count;
    }
	
	//설문문항 수정
	public int update(Data data) throws Exception {
		// Old options are removed first, and none are reinserted if the type is no longer O, so a
		// question moved away from type O ends up with no options.
		deleteObj(data);
		int count = 0;
        TrxMgr mgr = new TrxMgr();
		String table   = "etb_sur_quest";
		String colstr = "com_pcd, que_title, que_type, que_cols, met_use, use_yn";
		String keystr  = "que_no";
		String valstr  = "com_pcd, que_title, que_type, que_cols, met_use, use_yn";

		// que_no is the key column, and the returned count covers only the question row, not the
		// options.
		count = mgr.update(con, table, colstr, valstr, keystr, data);

		if(data.get("que_type").equals("O")){
			insertObj(data);
		}
		return count;
    }
	
	//설문문항 삭제
	public int delete(Data data) throws Exception {
		// The options are removed before their question row.
		deleteObj(data);
		int count = 0;
        TrxMgr mgr = new TrxMgr();
		
		String table = "etb_sur_quest";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "que_no = ? ";
		vals[0] = data.get("que_no");
		
		count = mgr.delete(con, table, cols, vals);
		
		return count;
    }
	
	public int deleteObj(Data data) throws Exception {
		int count = 0;
        TrxMgr mgr = new TrxMgr();
		
		String table = "etb_sur_quest_obj";
		
		String[] cols = new String[1];
		String[] vals = new String[1];
		
		cols[0] = "que_no = ? ";
		vals[0] = data.get("que_no");
		
		count = mgr.delete(con, table, cols, vals);
		
		return count;
    }
}
