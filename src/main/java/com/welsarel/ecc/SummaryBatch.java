/*
 * Runs SummaryExecutor for one id over a start and end date, with settings from a properties file.
 * It sends logs to standard output and exits with status 1 on a wrong argument count, on any
 * exception, or when the returned log text contains "] failed".
 */
package com.welsarel.ecc;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.util.FileUtil;

public class SummaryBatch {
	public static void main(String[] args) {
		if(args.length != 4) {
			System.out.println("Usage : java com.welsarel.ecc.SummaryBatch Ind-ID S-Date E-date Conf-file");
			System.exit(1);
		}
		
		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");
		
		JPreparedStatement.setLogDisabled();
		
		String id = args[0];
		String sdate = args[1];
		String edate = args[2];
		String conf_file = args[3];
		
		SummaryExecutor batch = null;
		
		try {
			batch = new SummaryExecutor(id);
			
			HashMap prop = FileUtil.loadProperties(conf_file);
			
			if(batch.calculate(sdate, edate, prop).indexOf("] failed") > -1) System.exit(1);
		} catch(Exception e) {
			e.printStackTrace(System.out);
			System.exit(1);
		}
	}
}
