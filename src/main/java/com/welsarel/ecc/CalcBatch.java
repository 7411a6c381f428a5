/*
 * Command-line entry point that runs one indicator calculation over a date range and exits with
 * status 1 on a usage error, an exception, or a result reporting failure. -d and -m compute the
 * range as yyyyMMdd strings counted back from today, and any other option takes both dates
 * literally. The properties from the config file are passed to CalcExecutor.calculate.
 */
package com.welsarel.ecc;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.util.FileUtil;

public class CalcBatch {
	public static void main(String[] args){
		// -d and -m read args[3], and any other option
		// reads args[3] and args[4].
		if (args.length < 4 || (args.length < 5 && !args[1].equals("-d") && !args[1].equals("-m"))) {
			System.out.println("Usage :");
			System.out.println("\tjava com.welsarel.ecc.CalcBatch Ind-ID -a S-Date E-date Conf-file"); 
			System.out.println("\tjava com.welsarel.ecc.CalcBatch Ind-ID -d preday Conf-file");
			System.out.println("\tjava com.welsarel.ecc.CalcBatch Ind-ID -m premonth Conf-file");
			System.exit(1);
		}
		
		// All three log channels are sent to stdout before any work, and statement logging is
		// turned off.
		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");
		
		JPreparedStatement.setLogDisabled();
		
		SimpleDateFormat df_d = new SimpleDateFormat("yyyyMMdd");
		
		String id = args[0];
		String opt = args[1];
		String sdate = "";
		String edate = "";
		String conf_file = "";
		if (opt.equals("-d")) {
			String s = args[2];
			int n = 0;
			// A count that is not a number leaves n at 0, which means today for -d and the current
			// month for -m.
			try { n = Integer.parseInt(s); } catch (Exception e) {}
			
			Calendar cal = Calendar.getInstance();
			// With n=1, both sdate and edate become yesterday, so the range covers a single day.
			cal.add(Calendar.DATE, n*-1);
			
			sdate = df_d.format(cal.getTime());
			edate = df_d.format(cal.getTime());
			
			conf_file = args[3];
		} else if (opt.equals("-m")) {
			String s = args[2];
			int n = 0;
			try { n = Integer.parseInt(s); } catch (Exception e) {}
						
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MONTH, n*-1);			
			// With n=1, the start is the first day of the previous month; adding a month and
			// subtracting a day then gives that month's last day.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			sdate = df_d.format(cal.getTime());
			
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DATE, -1);
			edate = df_d.format(cal.getTime());
						
			conf_file = args[3];
			
		} else {
			// Every option other than -d and -m lands here, not only -a, and the dates are used
			// exactly as given.
			sdate = args[2];
			edate = args[3];
			
			
			conf_file = args[4];
			
		}
	
		CalcExecutor batch = null;
	
		try {	
			batch = new CalcExecutor(id);
			
			HashMap prop = FileUtil.loadProperties(conf_file);
			System.out.println(id + ":" +sdate + ":" + edate);
			// Success is judged only by the returned text: if it contains "] failed", the process
			// exits with status 1.
			if(batch.calculate(sdate, edate, prop).indexOf("] failed") > -1) System.exit(1);
		
		} catch(Exception e) {
			e.printStackTrace(System.out);
			System.exit(1);
		}
	}
	
}
