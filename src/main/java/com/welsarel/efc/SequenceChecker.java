/*
 * Brings stored sequence counters up to the largest ids already present in the tables they number.
 * checkAll reads each sequence joined to its entity and type '1' table, keeps only the entities
 * listed in seq.check_ent when that setting is non-empty, and passes each record to check. check
 * rebuilds the id prefix from the sequence's prefix and date part, asks the table for its largest
 * matching id, and hands a qualifying number to updateSequence, which writes it in its own
 * transaction.
 */
package com.welsarel.efc;

import java.sql.SQLException;
import java.util.Calendar;

import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.TrxContext;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;

public class SequenceChecker {

	/**
	 * Set by checkAll from seq.delim, with "-" when unset; a direct call to check before checkAll
	 * uses the empty default.
	 */
	String seq_delim = "" ;

	public void checkAll() {
		String query = "select t.*, t1.ent_id, t2.tab_id, tab_prefix from " + GlobalResource.getInstance().getDbOwner() + "efc_sequence t , "
				+ GlobalResource.getInstance().getDbOwner() + "efc_entity t1 , " + GlobalResource.getInstance().getDbOwner() + "efc_table t2 "
				+ "where t.seq_id = t1.ent_id and t1.ent_id = t2.tab_ent_id and t2.tab_type = '1'";

		DbMgr mgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result r = mgr.query(query);
		RecordSet rs = r.getRecordSet();
		
		GlobalConfig gcfg = GlobalConfig.getInstance();
		
		String seq_ent = gcfg.getValue("seq.check_ent") ;
		seq_delim = gcfg.getValue("seq.delim") ;
		
		if (!StringUtil.valid(seq_ent)) seq_ent = "" ;
		if (!StringUtil.valid(seq_delim)) seq_delim = "-" ;
		
		String ents[] = StringUtil.getArray(seq_ent, ',') ;
		
		Log.cfg.info("---------------------------------------------------------------------------") ;
		Log.cfg.info("Sequence Check Entity Count : " + ents.length) ;
		Log.cfg.info("---------------------------------------------------------------------------") ;
		
		int j = 0;
		while (rs.next()) 
		{
			String ent_id = rs.get("ent_id") ;
			if (ents.length <= 0 || exists(ent_id, ents)) check(rs) ;
			
			j++;
		}
	}
	
	public void check(IData rs) 
	{		
		String ent_id = rs.get("ent_id") ;
		long seqno = rs.getLong("seq_no");
		String prefix = rs.get("seq_prefix");
		rs.get("seq_suffix");
		int length = rs.getInt("seq_length");
		int middle = rs.getInt("seq_middle");
		boolean hasPrefix = rs.valid("seq_prefix");
		rs.valid("seq_suffix");
		String mid_no = rs.get("seq_midno");
		
		long dt = getDT(middle) ;
		
		String tab_id = rs.get("tab_id") ;
		String tab_prefix = rs.get("tab_prefix") ;
		String col = tab_prefix + "_id" ;
		
		String query = "select max(" + col + ") seq from  " + GlobalResource.getInstance().getDbOwner() + tab_id ;
		
		String tmp = "" ;
		
		if (hasPrefix)
			tmp = prefix ; 
		
		// seq_middle 1 to 9 appends the date part plus the delimiter, above 10 the date part
		// alone, and 10 or below 1 adds nothing.
		if (middle >= 1 && middle < 10)
			tmp += dt + seq_delim ;
		else
		if (middle > 10)
			tmp += dt ;
		
		int len = tmp.length();

		// Expected id length is prefix length plus seq_length: a 7-character prefix with
		// seq_length 5 gives 12.
		len += (length) ;
		
		if (StringUtil.valid(tmp)) 
		{
			// Only ids with this prefix and length that sort above the prefix plus the zero-filled
			// stored number count; with no prefix, the plain maximum of the whole id column is
			// taken.
			query += " where " + col + " like '" + tmp + "%' and length(" + col + ") = " + len ;
			query += " and  " + col + " > '" + tmp + StringUtil.fillZero(seqno, length) + "'" ;
		}
		
		DbMgr mgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result t_r = mgr.query(query);
		RecordSet t_rs = t_r.getRecordSet();
		if (t_rs.next()) 
		{
			String seq = t_rs.get("seq") ;
			
			if (StringUtil.valid(seq)) 
			{
				try {
					if (seq.startsWith(tmp)) seq = seq.substring(tmp.length()) ;
					long n_seqno = Long.parseLong(seq) ;
					// With a prefix the query already kept only ids past the stored number, so any
					// numeric tail of the right length is written; with none it is written only
					// when above seq_no. A non-numeric tail is logged by the catch below.
					if (seq.length() == length && (StringUtil.valid(tmp) || n_seqno > seqno))
					{
						Log.cfg.info("Sequence Update[" + ent_id+"/"+tab_id+"] : [" + mid_no + "] " + seqno + " -> [" + dt + "] " + n_seqno) ;
						updateSequence(ent_id, dt, n_seqno) ;
					}
				}
				catch(Exception e)
				{
					Log.cfg.err(""+e) ;
				}				
			}
		}
	}
	
	private synchronized void updateSequence(String ent_id, long dt, long seqno) {

		TrxContext trx = null;
		JPreparedStatement pstmt = null;

		int count = 0;

		try {
			trx = new TrxContext(GlobalConfig.getInstance().getDbName());

			trx.begin();

			final String SEQ_USQL = "update " + GlobalResource.getInstance().getDbOwner() + "efc_sequence set seq_no = ?, seq_midno = ? where seq_id = ?" ;
			
			pstmt = new JPreparedStatement(trx.getConnection(), SEQ_USQL);

			pstmt.setLong(1, seqno);
			pstmt.setLong(2, dt);
			pstmt.setString(3, ent_id);

			count = pstmt.executeUpdate();

			trx.commit();
		} catch (SQLException e) {
			if (trx != null) trx.rollback();
			Log.sql.err(e);
		} catch (Exception e) {
			if (trx != null) trx.rollback();
			Log.sys.err(e);
		} finally {
			// Errors while closing, including a null statement or transaction after a failed
			// setup, are ignored.
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			try {
				trx.close();
			} catch (Exception e) {
			}
		}
	}
	
	boolean exists (String ent_id, String ents[]) 
	{	
		for (int i = 0 ; i < ents.length ; i++)
			if (ent_id.equals(ents[i])) return true ;
		
		return false ;
	}
	
	/**
	 * Maps the seq_middle code, less 10 when above 10, to today's date as a number: 1 year, 2 and
	 * 6 year*100+month, 3 year*10000+month*100+day, and 4 and 5 like 2 and 3 with 2000 taken from
	 * the year; any other code gives 0.
	 */
	long getDT(int md) 
	{
		Calendar cal = Calendar.getInstance();

		int yy = cal.get(Calendar.YEAR);
		int mm = cal.get(Calendar.MONTH) + 1;
		int dd = cal.get(Calendar.DATE);

		if (md > 10) md -= 10 ;
		
		switch (md) 
		{
			case 1: return yy;
			case 2: return yy * 100 + mm;
			case 3: return yy * 10000 + mm * 100 + dd;
			case 4: return (yy-2000) * 100 + mm;
			case 5: return (yy-2000) * 10000 + mm * 100 + dd;
			case 6: return yy * 100 + mm;
		}

		return 0;
	}
}
