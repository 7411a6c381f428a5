/*
 * Runs one summarizing batch over a month range. calculate opens a connection, begin picks the DAO
 * for the id and turns auto-commit off, then the DAO deletes the range and rebuilds it, and both
 * steps commit together or roll back together. end writes the DAO's closing log line and always
 * closes the connection. Every info and err message goes both to the batch log and to a per-run
 * buffer, whose text calculate returns and then drops.
 */
package com.welsarel.ecc;

import com.welsarel.efc.GlobalConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StopWatch;

public class TExecutor
{
	public TExecutor() {}

	/**
	 * Only the yyyyMM prefix of each date is used, so sdate and edate must be at least six
	 * characters; errors are logged into the returned text instead of being thrown.
	 */
	protected String calculate(String sdate, String edate, String ctr_term)
	{
		log = new StringBuffer();
		info("---------------------------------------------------------");
		info("Total["+id+"] summarizing...");
		info("---------------------------------------------------------");
		StopWatch sw = new StopWatch(); 
		RecordSet rs=null;
		boolean err = false;
		try
		{
			begin();
			info("Total["+id+"] deleting...........................("+sdate.substring(0,6)+","+edate.substring(0,6)+")");
			int cnt = dao.delete(sdate.substring(0,6),edate.substring(0,6));
			info("Total["+id+"]:"+cnt+" deleted.");
			info("Total["+id+"] summarizing........................");
			cnt = dao.summary(sdate.substring(0,6),edate.substring(0,6), ctr_term);
			info("Total["+id+"]:"+cnt+" summarized.");
			commit();
		}
		catch(Exception e)
		{
e.printStackTrace();
			// Rolling back undoes the delete too, so a failed summary leaves the previous rows in
			// place.
			rollback();
			err(getClass()+" summarizing error.", e);
			err = true;
		}
		finally
		{
			try { rs.close(); }catch(Exception e){}
			end();
			long sec = sw.getElapsed()/1000;
			info("Total["+id+"] "+((err)?"failed":"completed")+".[Elapsed="+sec+"sec.]");
		}
		info("---------------------------------------------------------");
		String s = log.toString();
		// After the buffer is cleared, info and err work again only once the next calculate call
		// creates a new buffer.
		log = null;
		return s;
	}

	public String id;
	public String name;

	protected void begin() throws CalcException
	{
		openConnection();
		// SOS and SDS share SDAO; every other id gets TDAO.
		if(id.equals("SOS")) 
			dao = new SDAO(con, id, this);
		else if(id.equals("SDS"))
			dao = new SDAO(con, id, this);
		else
			dao = new TDAO(con, id, this);
		dao.beginLogging();
		try
		{
			// With auto-commit off, the delete and the summary form one transaction that commit or
			// rollback ends.
			con.setAutoCommit(false);
		}catch(Exception sqe){
			throw new CalcException("Connection.setAutoCommit(false) : "+sqe);             
		}
	}  

	protected void end() 
	{
		try
		{
			dao.endLogging();
		}catch(Exception sqe){
		}
		finally
		{
			closeConnection();
		}
	}

	public TExecutor(String id)
	{
		this.id = id;
	}
  public TExecutor(String id, String name)
  {
		this(id);
		this.name = name;
	}
  public void setID(String id) { this.id = id; }

	/**
	 * Supplying prop makes openConnection build the connection from the driver settings in that
	 * map instead of from the named data source.
	 */
	public String calculate(String sdate, String edate, HashMap prop, String ctr_term)
	{
		this.prop = prop;
		batch = true;
		return calculate(sdate, edate, ctr_term);
	}

	protected HashMap prop;
	DAO dao;
	protected boolean batch;

	protected void openConnection()throws CalcException
	{
		String name = GlobalConfig.getInstance().getDbName();
		try
		{
			// Without a property map, the connection comes from the data source registered under
			// the global database name.
			if(prop==null) {
				con = (new DBSource()).getConnection(name);
				return;
			}
			// Keys are the database name followed by .db.driver, .db.url, .db.user and .db.passwd;
			// the password is the only one not logged.
			String driver = (String)prop.get(name+".db.driver");
			String url = (String)prop.get(name+".db.url");
			String user = (String)prop.get(name+".db.user");
			String passwd = (String)prop.get(name+".db.passwd");
			info("driver:"+driver);
			info("url:"+url);
			info("user:"+user);
			// Loading the driver class registers it with DriverManager before the connection is
			// requested.
			Class.forName(driver);
			con = DriverManager.getConnection(url,user,passwd);
		}
		catch(Exception e)
		{
			// Every failure, including Errors caught below, is wrapped as CalcException, so begin
			// and calculate see a single type.
			throw new CalcException("DB Src["+name+"] error : ", e);
		}
		catch(Throwable e)
		{
			throw new CalcException("DB Src["+name+"] error : ", e);
		}
	}  

	protected void closeConnection()
	{
		try { con.close(); }catch(Exception e){} 
	}

	protected void commit() throws SQLException , Exception
	{
		con.commit();
	}     

	protected void rollback()
	{
		try { con.rollback(); }catch(Exception e){}
	} 

	protected Connection con;

	protected StringBuffer log = null;

	/**
	 * Needs log to be non-null, which holds only while calculate is running.
	 */
	public void info(String msg)
	{
		log.append(msg).append("\n");
		Log.bat.info(msg);
	}

	public void err(String msg)
	{
		log.append(msg).append("\n");
		Log.bat.err(msg);
	}

	public void err(String msg, Throwable e)
	{
		log.append(msg).append(e).append("\n");
		Log.bat.err(msg, e);
	}

	public void err(Throwable e)
	{
		log.append(e).append("\n");
		Log.bat.err(e);
	}

	/**
	 * Debug output goes only to the batch log and is not kept in the returned text.
	 */
	public void debug(String msg)
	{
			Log.bat.debug(msg);
	}

	public void debug(Throwable e)
	{
		Log.bat.err(e);
	}

  public String identy()
	{
		return id+"/"+name;
	}
}
