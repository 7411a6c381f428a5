/*
 * Runs a mail batch driven by feedback definitions stored in the database. collect opens the
 * connection, reads the mail and http settings once, loads the active definitions through FbDAO
 * and passes each one to sendFeedback. That method builds one query for each cycle value, plus a
 * delay query when the definition enables it. The int overload runs each query and sends one mail
 * per returned row. strMail and http are set in collect, so sendFeedback depends on collect having
 * run first.
 */
package com.welsarel.bat.fb;

import com.welsarel.bat.Collector;
import com.welsarel.ecc.CalcException;

import java.util.HashMap;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.rdb.SqlCond;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;
import org.lorberen.util.Utils;

public class FeedBack extends Collector
{
	/**
	 * Created in open() around the connection opened there.
	 */
	FbDAO dao;
	/**
	 * Value of the "mail" config entry, passed as the last argument of every sendMail call.
	 */
	String strMail;
	/**
	 * Value of the "http" config entry, substituted for #{http} in both mail templates.
	 */
	String http;
    public FeedBack(String id)
    {
    	super(id);
    }
	//-----------------------------------------------------------------------------
    public void collect(HashMap prop)
    {
       	// Stores the properties and a fresh log buffer before running the batch; the no-arg
       	// collect reuses whatever prop and log are already set.
       	this.prop = prop;
    	this.log = new StringBuffer();
    	collect();
    }
    public void collect()
    {
		info("----------------------------------------------------------------------------------");
		info(getName()+"["+id+"] calculating... ");
		info("----------------------------------------------------------------------------------");
    	
        StopWatch sw = new StopWatch();
        RecordSet rs = null;
    	try
        {
    		// open must come first because begin works on the con that open sets.
    		open();
        	begin();
    		
    		strMail = getConfig(con, "mail");
    		http = getConfig(con, "http");
    		
        	// getRecordSet is taken before isError is checked; on an error result nothing is sent,
        	// but finally still closes and logs.
        	Result r = this.dao.getFeedbacks();
        	rs = r.getRecordSet();
        	if(r.isError)
        		return;
        	int i=0;
            while (rs.next()) 
            {
            	sendFeedback(rs);
            	i++;
            }
            return;
        }
        catch(Exception e)
        {
        	err(getName()+" collect error.", e);
            return;
        }
        finally
        {
           	// rs stays null if a failure happens before the query, and the resulting exception is
           	// swallowed here.
           	try{ rs.close();}catch(Exception e){}

            // Integer division truncates, so 2500 becomes 2.
            long sec = sw.getTotalElapsed()/1000;
            info(getName()+"["+id+"] collected. "+"[Elapsed="+sec+"sec.]");
        	// The connection is closed on every exit path, including the early return and the
        	// catch.
        	end();
        }
    }
	//-----------------------------------------------------------------------------
	/**
	 * feedback 1건 전송
	 * @param rs feedback 설정 레코드
	 */
	protected void sendFeedback(RecordSet rs)
	{
		// fetch feedback info
		String sql = rs.get("fbk_sql");
		// fbk_sql is the base query and the *_args columns are condition specs that SqlCond turns
		// into an SQL suffix plus bind values.
		String sql_args = rs.get("fbk_sql_args");
		String sql_delay_args = rs.get("fbk_sql_delay_args");
		String cycle = rs.get("fbk_cycle");
		boolean delay = rs.getBoolean("fbk_delay");
		String title = rs.get("fbk_mail_title");
		String content = rs.get("fbk_mail_content");
		String delay_content = rs.get("fbk_mail_delay_content");
		String id = rs.get("fbk_id");
		String name = rs.get("fbk_name");
		// #{http} => configured http address
		content = StringUtil.replace(content, "#{http}", http);
		// Both templates are prepared here so every query below uses the same substituted text.
		delay_content = StringUtil.replace(delay_content, "#{http}", http);
		
		// A cycle of "7,14" gives two runs, first with day "7" and then with day "14", each with
		// its own Data and SqlCond.
		String[] arr = StringUtil.getArray(cycle, ",");
		info(id+":"+name+" feedback starting... ________________________________");
		if(arr.length == 0)
		{
			// With no cycles only the delay run, if enabled, can send anything.
			info(" > Cycle not setted.");
		}
		for(int i=0; i<arr.length; i++)
		{
			// Empty entries, for example from a trailing comma, are skipped instead of run with an
			// empty day.
			if(arr[i].equals("")) 
				continue;
			Data data = new Data();
			data.put("day", arr[i]);
			
			SqlCond cond = new SqlCond(sql_args);
			cond.parse(data);
			// Each cycle starts from the unmodified base SQL, so conditions from an earlier cycle
			// never pile up.
			String s = new String(sql);
			s += cond.getSqlString();

			List l = cond.getValues();
	        int cnt = sendFeedback(s, l, title, content);
			info(" > Cycle ["+arr[i]+"] feedback. ["+cnt+"] sended.");
		}

		if(delay)
		{
			// The delay run parses fbk_sql_delay_args against an empty Data, so it gets no day
			// value, and it uses the regular title with delay_content.
			Data data = new Data();
			SqlCond cond = new SqlCond(sql_delay_args);
			cond.parse(data);
			String s = new String(sql);
			s += cond.getSqlString();

			List l = cond.getValues();
	        int cnt = sendFeedback(s, l, title, delay_content);
			info(" > Delay  feedback. ["+cnt+"] sended.");
		}
	}
	//-----------------------------------------------------------------------------
	protected int sendFeedback(String sql, List l, String sTitle, String sContent)
	{
		// toArray into a String[] requires every condition value to be a String; any other element
		// type throws ArrayStoreException.
		String[] vars = new String[l.size()];
		l.toArray(vars);
		
		DbMgr db = new DbMgr();
		Result r = db.queryWrapper(con, sql, vars);
		// A failed query is logged and counted as zero sends, and the caller moves on to its next
		// cycle.
		if(r.isError)
		{
			info(r.getException().toString());
			return 0;
		}
		int count = 0;
		RecordSet rs = r.getRecordSet();
		try
		{
			for(int i=0; rs.next(); i++)
			{
				//
				// Body Replacement
				//
				String title = new String(sTitle);
				// Each row starts again from the unreplaced templates, so one employee's values
				// never reach the next mail.
				String content = new String(sContent);
				// The query given in fbk_sql must return the emp_id, bsc_emp_name and bsc_email
				// columns.
				String emp_id = rs.get("emp_id");
				String emp_name = rs.get("bsc_emp_name");
				String to = rs.get("bsc_email");
				// #{emp_id} is replaced explicitly before transVars fills in the rest of the
				// template from the current row.
				content = StringUtil.replace(content, "#{emp_id}", emp_id);

				title =  Utils.transVars(title, rs);
				content =  Utils.transVars(content, rs);
				info("    > sended. ["+emp_name+":"+to+"] "+title);
				// Each mail goes to exactly one recipient, the row's bsc_email.
				String[] test = new String[1];
				test[0] = to;
				sendMail(test, title, content, strMail);
				// A row counts only after sendMail returns; if sendMail throws, the exception
				// closes rs in finally and passes up to collect's catch.
				count++;
			}
			return count;
		}
		finally
		{
			try{ rs.close();}catch(Exception e){}
		}
	}
	//-----------------------------------------------------------------------------
	protected void open() throws Exception
	{
		// The connection has to exist before the DAO is built, because the DAO keeps the con
		// reference it receives.
		openConnection();
		this.dao = new FbDAO(con);
	}
    protected void begin() throws Exception 
    {
        try
        {
            con.setAutoCommit(false);
        }
        catch(Exception e)
        {
            // The failure is rethrown as CalcException, which collect catches and logs.
            throw new CalcException("Connection.setAutoCommit(false) : "+e);
        }
    }
    protected void end()
    {
        closeConnection();
    }    
    //-----------------------------------------------------------------------------    
	public static void main(String[] args)
	{
		// Exits with status 1 unless exactly one argument, the config file path, is given.
		if(args.length != 1)
		{
			System.out.println("Usage : java com.welsarel.bat.fb.FeedBack Conf-file");
			System.exit(1);
		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");

		// SQL statement logging is switched off for the whole run.
		JPreparedStatement.setLogDisabled();

		String conf_file = args[0];

		try
		{
			FeedBack bat = new FeedBack("FeedBack");
			// Errors from loading the file or from the batch are printed to stdout rather than
			// ending the process with an error status.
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
