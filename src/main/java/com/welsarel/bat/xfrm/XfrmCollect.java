/*
 * Copies two tables, xfrm02m and xfrm03t, from the connection opened under the name ehr into the
 * main connection, replacing each target table's rows with the source rows. collect opens both
 * connections, turns off auto-commit on the target and runs XfrmDAO.sync once per table. It
 * commits only after both tables succeed; any exception rolls back both, and end closes both
 * connections.
 */
package com.welsarel.bat.xfrm;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;

public class XfrmCollect  extends Collector {
	

	
	/**
	 * Name passed to openSrcConnection for the source connection.
	 */
	String ehr_name = "ehr";
	
	XfrmDAO dao;
	
	
	public XfrmCollect(String id) {
		super(id);		
	}
	
	public void collect( HashMap prop) {
		this.prop = prop;
		
		collect();
	}
	
	

	public void collect() {

		log = new StringBuffer();
		
		info("----------------------------------------------------------------------------------");
		info(getName()+"["+id+"] collecting... ");
		info("----------------------------------------------------------------------------------");
		
		int 		count = 0;
		StopWatch 	sw    = new StopWatch();		
		
		try {
			
			open();
			
			begin();
			
			String src_table = "";
			String tgt_table = "";
			String del_table = "";
			
			int cnt = 0;
			
			info(">  [xfrm02m] Collecting...");
			
			
			// The insert lists no columns, so the select's column order must match the target
			// table's. Dates leave the source as yyyymmddhh24miss text and are turned back by
			// to_date in the insert.
			src_table = "select usergroup_id,com_org_id,usergroup_nm,group_type,bigo,mod_user_id,to_char(mod_date,'yyyymmddhh24miss') mod_date,mod_loc_id,auth_group_type,grant_yn,valid_tab_menu,nation  from xfrm02m";
			tgt_table = "insert into xfrm02m  values(?,?,?,?,?,  ?, to_date(?,'yyyymmddhh24miss'),?,?,?,   ?,?)";
			del_table = "delete from xfrm02m";

			// A source query error makes sync return 0 without deleting, and the run continues
			// with the next table.
			cnt = dao.sync( src_table, tgt_table, del_table);
			
			
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");
		
			
			
			count += cnt;
			
			info(">  [xfrm03t] Collecting...");
			
			
			src_table = "select usergroup_id,user_id,mod_user_id,to_char(mod_date,'yyyymmddhh24miss') mod_date,mod_loc_id  from xfrm03t";
			tgt_table = "insert into xfrm03t  values(?,?,?,to_date(?,'yyyymmddhh24miss'),?)";
			del_table = "delete from xfrm03t";
			
			cnt = dao.sync( src_table, tgt_table, del_table);
			
			info("> SRC : "+src_table);
			info("> Target :  "+tgt_table);
			info("> Delete : "+del_table);
			info("> ("+cnt+"cnt)] insert. ");
			
			
			count += cnt;
			
			// One commit covers both tables, so a failure in xfrm03t also undoes the xfrm02m
			// replacement.
			commit();
			
			
		} 
		catch ( Exception e) {
			rollback();
			
			err(getName() + " collect error.", e);
			
		} 
		finally {
		
			// Elapsed seconds are truncated; count is the sum of rows inserted into both tables.
			long sec = sw.getElapsed() / 1000;
			info("----------------------------------------------------------------------------------");
			info(getName()+"["+id+"] collected. ["+count+"]" + "[Elapsed="+sec+"sec.]");
			info("----------------------------------------------------------------------------------");
			
			end();
		}
	}
	

	
	protected void open() throws Exception
	{
		openConnection();
		
		openSrcConnection( ehr_name);
		
		dao = new XfrmDAO( src_con, con);
	}
	protected void begin() throws Exception
	{
		try {
			// Without this, each delete and insert would commit on its own and the rollback in
			// collect could not restore the tables.
			con.setAutoCommit( false);
		} catch( Exception e ) {
			e.printStackTrace();
			throw new CalcException( "Connection.setAutoCommit(false) : "+e);
		}

	}
	protected void end()
	{
		closeConnection();
		
		closeSrcConnection();
	}
	
	
	
	
	public static void main(String args[]) {

		// Takes exactly one argument, the properties file passed to collect.
		if (args.length != 1) {
			System.out.println("Usage : java com.welsarel.bat.insa.InsaCollect Conf-file");
			System.exit(1);
		}
		
		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");
		
		
		
		String conf_file = args[0];
		
		try{
			

			XfrmCollect bat = new XfrmCollect("InsaCollect");
		
			HashMap prop = FileUtil.loadProperties( conf_file);
			
			bat.collect( prop);
		
		} catch ( Exception e ){ 
			e.printStackTrace( System.out);
		}
	}	
	
	


	
}
