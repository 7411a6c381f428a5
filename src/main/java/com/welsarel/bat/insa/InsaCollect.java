/*
 * Copies five source tables from the "ehr" connection into local dehr_ tables within one
 * transaction on the target connection. For each table, collect passes a select, an insert and a
 * delete to InsaDAO.sync, which reads the source, clears the target and inserts the rows. Row
 * counts are summed over all five, and a single commit follows the last table. Any exception rolls
 * back every target change made so far. The finally block reports the total and closes both
 * connections, whatever the outcome.
 */
package com.welsarel.bat.insa;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;

public class InsaCollect extends Collector
{
	/**
	 * Name passed to openSrcConnection to choose which source connection to open.
	 */
	String ehr_name = "ehr";
	/**
	 * Built in open() over both the source and target connections.
	 */
	InsaDAO dao;
    public InsaCollect(String id)
    {
    	super(id);
    }
	//-----------------------------------------------------------------------------
    public void collect(HashMap prop)
    {
       	// Unlike FeedBack, the log buffer is reset inside collect(), so both entry points start a
       	// fresh log.
       	this.prop = prop;
    	collect();
    }
    public void collect()
    {
    	this.log = new StringBuffer();
		info("----------------------------------------------------------------------------------");
		info(getName()+"["+id+"] collecting... ");
		info("----------------------------------------------------------------------------------");
		// Summed from the per-table insert counts and printed in finally, even when an exception
		// has triggered a rollback.
		int count = 0;
		StopWatch sw = new StopWatch();
    	try
        {
    		open();
        	// Target autocommit is turned off here, so every delete and insert below waits for the
        	// single commit.
        	begin();

			info("E-HR Tables collecting...");
			info("----------------------------------------------------------------------------------");
			
			// These three strings are reassigned for each table and passed to sync together.
			String src_table = "";
			String tgt_table = "";
			String del_table = "";
    		int cnt = 0;
    		
    		info(">  [om_organization] Collecting...");
    		// Select and insert columns must line up in count and order, because inserts binds
    		// source column j to placeholder j; here there are 7 of each.
    		src_table = "select org_nm_id, org_id,org_type, end_ymd,org_nm,org_full_nm, org_short_nm from om_organization";
    		tgt_table = "insert into dehr_om_organization(org_nm_id, org_id,org_type, end_ymd,org_nm,org_full_nm, org_short_nm)  values(?,?,?,?,?,?,   ?)";
    		del_table = "delete from dehr_om_organization";
    		// An error result from the source query is not an exception: that table is left as it was,
    		// cnt is 0, and the later commit still runs.
    		cnt = dao.sync(src_table, tgt_table, del_table);
    		count += cnt;
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");
    		
    		info(">  [om_org_relation] Collecting...");
    		src_table = "select org_rela_id,org_id, com_org_id, end_ymd, up_org_id, org_seq,org_rank from om_org_relation";
    		// Another 7-to-7 mapping in the same order as the select.
    		tgt_table = "insert into dehr_om_org_relation(org_rela_id,org_id, com_org_id, end_ymd, up_org_id, org_seq,org_rank)  values(?,?,?,?,?,  ?,?)";
    		del_table = "delete from dehr_om_org_relation";
    		cnt = dao.sync(src_table, tgt_table, del_table);
    		count += cnt;
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");

    		info(">  [hrm_employee] Collecting...");
    		// mod_date is sent as 14-digit text and converted back by to_date in the insert,
    		// because every value is bound as a string.
    		src_table = "select person_id, emp_nm, org_id, gender_type , com_org_id, emp_id ,pos_type ,retire_ymd, to_char(mod_date, 'yyyymmddhh24miss') from hrm_employee";
    		tgt_table = "insert into dehr_hrm_employee( person_id, emp_nm, org_id, gender_type , com_org_id, emp_id ,pos_type ,retire_ymd, mod_date) values( ?,?,?,?,?,   ?,?,?, to_date(?, 'yyyymmddhh24miss'))";
    		del_table = "delete from dehr_hrm_employee";
    		cnt = dao.sync(src_table, tgt_table, del_table);
    		count += cnt;
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");
    		
    		info(">  [hrm_person] Collecting...");
    		src_table = "select person_id, ad_user_id, cur_addr1, tel_no1, tel_no2, tel_no3 ,comtel_no1_1, comtel_no1_2, comtel_no1_3 ,hp_no1, hp_no2, hp_no3, email   from hrm_person  ";
    		// 13 selected columns map to 13 placeholders.
    		tgt_table = "insert into dehr_hrm_person( person_id, ad_user_id, cur_addr1, tel_no1, tel_no2, tel_no3,comtel_no1_1, comtel_no1_2, comtel_no1_3,hp_no1, hp_no2, hp_no3, email)  values ( ?,?,?,?,?,?,   ?,?,?,   ?,?,?,?)";
    		del_table = "delete from dehr_hrm_person";
    		cnt = dao.sync(src_table, tgt_table, del_table);
    		count += cnt;
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");
			
    		info(">  [hrm_emp_v_dhchrap] Collecting...");
    		// The source here is hrm_emp_v_dhchrap, and its 10 columns match the 10 placeholders.
    		src_table = "select person_id, emp_nm, com_org_id, org_id, work_com_org_id, work_org_id, emp_type, group_type, pos_type, duty_type from hrm_emp_v_dhchrap";
    		tgt_table = "insert into dehr_hrm_emp_v_dhchrap(person_id, emp_nm, com_org_id, org_id, work_com_org_id, work_org_id, emp_type, group_type, pos_type, duty_type)  values(?,?,?,?,?,   ?,?,?,?,?)";
    		del_table = "delete from dehr_hrm_emp_v_dhchrap";
    		cnt = dao.sync(src_table, tgt_table, del_table);
    		count += cnt;
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");

			// Reached only if all five syncs finish, so the target gets all five refreshed tables
			// together or, on an exception, none of them.
			commit();
        }
        catch(Exception e)
        {
        	// Undoes every delete and insert from this run; the return still passes through
        	// finally.
        	rollback();
        	err(getName()+" collect error.", e);
            return;
        }
        finally
        {
        	// Whole seconds by integer division, so 2500 gives 2.
        	long sec = sw.getElapsed()/1000;
			info("----------------------------------------------------------------------------------");
            info(getName()+"["+id+"] collected. " +
            		 "["+count+"]"+
            		 "[Elapsed="+sec+"sec.]");
			info("----------------------------------------------------------------------------------");
			// Closes the target and source connections.
			end();
        }
    }
	//-----------------------------------------------------------------------------
	protected void open() throws Exception
	{
		openConnection();
		// The DAO needs both connections, so both are opened before it is built.
		openSrcConnection(ehr_name);
		dao = new InsaDAO(src_con, con);
	}
    protected void begin() throws Exception 
    {
        try
        {
            // Only the target is made transactional; the source is only read.
            con.setAutoCommit(false);
        }
        catch(Exception e)
        {e.printStackTrace();
            // Rethrown as CalcException, which collect catches, rolling back and logging.
            throw new CalcException("Connection.setAutoCommit(false) : "+e);
        }
    }
    protected void end()
    {
        closeConnection();
        // Source is closed after target.
        closeSrcConnection();
    }    
    //-----------------------------------------------------------------------------    
	public static void main(String[] args)
	{
		// Exits with status 1 unless exactly one config file path is given.
		if(args.length != 1)
		{
			System.out.println("Usage : java com.welsarel.bat.insa.InsaCollect Conf-file");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		String conf_file = args[0];

		try
		{
			// Any exception from loading the properties or running the batch is printed to stdout.
			InsaCollect bat = new InsaCollect("InsaCollect");
			HashMap prop = FileUtil.loadProperties(conf_file);
        	bat.collect(prop);
		}
		catch(Exception e)
		{
            e.printStackTrace(System.out);
		}
	}
}
///////////////////////////////////////////////////////////////////////////////////////////////////////////
// The End
///////////////////////////////////////////////////////////////////////////////////////////////////////////
