/*
 * Abstract base for a scheduled data-collection task. collect() runs the subclass's _collect,
 * records "S" or "F" in result and in the success and failure counters, writes one row to
 * elg_batchlog through logging, and then calls each registered CalcExecutor. simulate() runs
 * _simulate with no counters and no database log. info and err append to a per-run buffer as well
 * as the batch logger, and each run returns that buffer's text. getVar and getRule turn JSON
 * "type"/"args" entries into Var and Rule objects.
 */
package com.welsarel.ecc;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.util.Rule;
import com.welsarel.util.STask;
import com.welsarel.util.Var;
import com.welsarel.util.rule.AES256Enc;
import com.welsarel.util.rule.AES2RSA;
import com.welsarel.util.rule.AES2SHA;
import com.welsarel.util.rule.DateFormat;
import com.welsarel.util.rule.Encode;
import com.welsarel.util.rule.Encode1;
import com.welsarel.util.rule.Encode2;
import com.welsarel.util.rule.Encrypt;
import com.welsarel.util.rule.EntitySequence;
import com.welsarel.util.rule.LPad;
import com.welsarel.util.rule.RPad;
import com.welsarel.util.rule.RSADec;
import com.welsarel.util.rule.RSAEnc;
import com.welsarel.util.rule.Substr;
import com.welsarel.util.rule.UKey;
import com.welsarel.util.var.DateCurrent;
import com.welsarel.util.var.DateDefine;
import com.welsarel.util.var.SQL;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorberen.lang.Data;
import org.lorberen.lang.IData;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxContext;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;

public 	abstract	class Dip extends STask
{
	public String id;
	public String name;
	public IData row;
	public Entity  datasource;

	public String schedule;
	public String pre_sql;
	public String post_sql;
	public EntityMap map;

	/**
	 * Per-run text buffer. collect and simulate replace it when they start and return its contents
	 * at the end; info and err append to it.
	 */
	protected StringBuffer log = new StringBuffer();
	/**
	 * Holds the CalcExecutor objects passed to addCalculator; collect casts each one back and runs
	 * them in insertion order.
	 */
	protected List calcs = new ArrayList();

	/**
	 * Takes id and name from the row's "dip_id" and "dip_name" columns; the other constructors
	 * leave both null.
	 */
	public Dip(IData row)
	{
		this.row = row;
		this.id = row.getString("dip_id");
		this.name = row.getString("dip_name");
		startTime = Time.cur_ldttm();
	}
	
	public String startTime;
	public String executeTime = "";
	/**
	 * execCount goes up on every collect call, sCount when _collect returns normally and fCount
	 * when it throws, so execCount equals sCount plus fCount.
	 */
	public int execCount = 0;
	public int sCount = 0;
	public int fCount = 0;

	public Dip() {
		this.startTime = Time.cur_ldttm();
	}
	public Dip(String config) {
		this.startTime = Time.cur_ldttm();
	}
	
	/**
	 * It can be called repeatly by execution count.
	 */
	public void execute() {
		collect();
	}
	
	public void setEntityMap(EntityMap map) {
		this.map = map;
	}

	/**
	 * Any exception from _init is logged through err and not rethrown, so the caller sees a
	 * failure only in the log.
	 */
	public void init(String config) {
		try {
			_init(config);
		} catch(Exception e) {
			err(e);
		}
	}

	/**
	 *	It is called by init() method. Override this before using.
	 */
	protected void _init(String config) throws Exception {
		return;
	}

	/**
	 *	It is called by simulate().
	 */
	protected abstract void _simulate();

	/**
	 *	It is called by collect().
	 */
	protected abstract void _collect() throws Exception;
	
	public void addCalculator(CalcExecutor calc)
	{
		calcs.add(calc);
	}
	
	/**
	 * Replaced at the start of each collect; logging later reads its "stat", "result" and
	 * "cur_emp" entries.
	 */
	protected Data result = new Data();
	/**
	 * Row limits for simulation and full runs; the public getters below return them, and a
	 * subclass can override the getters.
	 */
	public static final int MAX_SIM_ROWS = 200;
	public static final int MAX_SIM_ROWS_ERROR = 10;
	public static final int MAX_ROWS = 1000000;
	public static final int MAX_ROWS_ERROR = 10000;

	/**
	 * Synchronized so collect and simulate on the same instance never interleave, since both
	 * replace the shared log buffer.
	 */
	public synchronized String collect() {
		this.executeTime = Time.cur_ldttm();
		execCount++;
		ResultInfo r = new ResultInfo();

		log = new StringBuffer();

		info("------------------------------------------------------------------");
		info(identy() + " collecting...");
		info("------------------------------------------------------------------");
		StopWatch sw = new StopWatch();

		result = new Data();
		try {
			_collect();
			result.put("stat", "S");
			sCount++;
		} catch(Exception e) {
			result.put("stat", "F");
			fCount++;
			err(e);
		}
		// Integer division truncates, e.g. 1999 / 1000 gives 1.
		long sec = sw.getElapsed() / 1000;
		info("> [Elapsed=" + sec + "sec.]");

		// Puts the elapsed line in front of any "result" text the subclass stored; a missing value
		// becomes an empty string rather than "null".
		String tmp = (String)result.get("result");
		result.put("result", "> [Elapsed=" + sec + "sec.]\n"+ (tmp == null ? "" : tmp));

		// Runs after "stat" and "result" are set, so a database row is written whether _collect
		// succeeded or failed.
		logging(result);

		// Snapshot taken before the calculators run, so anything appended to log after this point
		// is not part of the returned text.
		String text = log.toString();

		// Every calculator receives the same ResultInfo instance, in the order they were added.
		int arrSize = calcs.size();
		for(int i=0; i < arrSize; i++) {
			CalcExecutor calc = (CalcExecutor)calcs.get(i);
			calc.calculate(r);
		}

		// From here until the next collect or simulate, info and err append to a fresh buffer
		// that the next run replaces.
		this.log = new StringBuffer();
		return text;
	}

	public synchronized String simulate() {
		log = new StringBuffer();
		// The identifying header lines are written only when id is set; the separator line is
		// always written.
		if(this.id != null) {
			info("------------------------------------------------------------------");
			info(identy() + " simulating...");
		}
		info("------------------------------------------------------------------");

		StopWatch sw = new StopWatch();
		// Exceptions are logged and swallowed; unlike collect, this touches neither the counters,
		// result nor the batch log table.
		try {
			_simulate();
		} catch(Exception e) {
			err(e);
		}
		long sec = sw.getElapsed() / 1000;
		info("> [Elapsed=" + sec + "sec.]");

		String text = log.toString();
		this.log = new StringBuffer();
		return text;
	}

	public void setDataSource(Entity datasource) {
		this.datasource = datasource;
	}

	/**
	 * Joins id and name with a slash; null fields print as "null", e.g. "null/null" after the
	 * no-argument constructor.
	 */
	public String identy() {
		return id + "/" + name;
	}

	/**
	 * Expects "args" to be a JSON array of strings: a missing array throws NullPointerException at
	 * args.size(), and toArray throws ArrayStoreException for a non-string element. Returns null
	 * for any type other than the three listed.
	 */
	protected Var getVar(JSONObject obj) {
		String type = obj.getString("type");

		JSONArray args = (JSONArray)obj.get("args");
		String[] arr = new String[args.size()];
		args.toArray(arr);
		

		if("Date.Current".equals(type)) {
			Var var = new DateCurrent(type);
			var.setArgs(arr);
			return var;
		} else if("Date.Define".equals(type)) {
			Var var = new DateDefine(type);
			var.setArgs(arr);
			return var;
		} else if("SQL".equals(type)) {
			Var var = new SQL(type);
			var.setArgs(arr);
			return var;
		}
		return null;
	}


	/**
	 * Static, so it can be called without an instance. Unlike getVar, "args" is one
	 * comma-separated string split by StringUtil.getArray, and an empty or invalid value gives an
	 * empty array. Type names match exactly and case-sensitively; an unknown type returns null.
	 */
	public static Rule getRule(JSONObject obj) {
		String type = obj.getString("type");
		String[] arr = null;

		try {
			String args = obj.getString("args");
			if(!StringUtil.valid(args)) {
				arr = new String[0];
			} else {
				arr = StringUtil.getArray(args, ',');
			}
		} catch(Exception e) { }

		if(arr == null) arr = new String[0];

		if("Date.format".equals(type)) {
			Rule rule = new DateFormat(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.lpad".equals(type)) {
			Rule rule = new LPad(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.rpad".equals(type)) {
			Rule rule = new RPad(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.substr".equals(type)) {
			Rule rule = new Substr(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.key".equals(type)) {
			Rule rule = new UKey(type);
			rule.setArgs(arr);
			return rule;
		} else if("Entity.seq".equals(type)) {
			Rule rule = new EntitySequence(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.encode".equals(type)) {
			Rule rule = new Encode(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.encrypt".equals(type)) {
			Rule rule = new Encrypt(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.encode1".equals(type)) {
			Rule rule = new Encode1(type);
			rule.setArgs(arr);
			return rule;
		} else if("String.encode2".equals(type)) {
			Rule rule = new Encode2(type);
			rule.setArgs(arr);
			return rule;
		} else if("RSAEnc".equals(type)) {
			Rule rule = new RSAEnc(type);
			rule.setArgs(arr);
			return rule;
		} else if("RSADec".equals(type)) {
			Rule rule = new RSADec(type);
			rule.setArgs(arr);
			return rule;
		} else if("AES2RSA".equals(type)) {
			Rule rule = new AES2RSA(type);
			rule.setArgs(arr);
			return rule;
		} else if("AES2SHA".equals(type)) {
			Rule rule = new AES2SHA(type);
			rule.setArgs(arr);
			return rule;
		} else if("AES256Enc".equals(type)) {
			Rule rule = new AES256Enc(type);
			rule.setArgs(arr);
			return rule;
		}
		return null;
	}

	/**
	 * Returns the full stack trace as text, or e.toString() if writing it fails.
	 */
	public String getErrString(Exception e) {
		try {
			StringWriter w = new StringWriter();
			PrintWriter out = new PrintWriter(w);
			e.printStackTrace(out);
			w.flush();
			return w.toString();
		} catch(Exception e1) {
			return e.toString();
		}
	}

	
	public void err(String msg) {
			log.append(msg).append("\n");
		Log.bat.err(msg);
	}
	public void err(Throwable e) {
			log.append(e).append("\n");
		Log.bat.err(e);
	}
	public void info(String msg) {
			log.append(msg).append("\n");
		Log.bat.info(msg);
	}
	
	
	public int getMaxSimRows() { return MAX_SIM_ROWS; }
	public int getMaxSimRowsError() { return MAX_SIM_ROWS_ERROR; }
	public int getMaxRows() { return MAX_ROWS; }
	public int getMaxRowsError() { return MAX_ROWS_ERROR; }

	/**
	 * Non-static inner class; its package-private fields are read by
	 * Executor.calculate(ResultInfo), which passes sdate and edate on.
	 */
	public class ResultInfo {
		String sdate;
		String edate;
		int count;
	}
	
    /**
     * Opens a transaction on the configured "db.name" database, inserts one elg_batchlog row and
     * commits. Any failure is rolled back and logged but never thrown, so collect still returns
     * its text.
     */
    public void logging(Data data) {
         TrxContext trx = null;
         JPreparedStatement pstmt = null;
         int count = 0;
                     
         try {
         	GlobalResource gr = GlobalResource.getInstance();
         	String dbname = gr.get("db.name");
         	String dbtype = gr.get("was.type");
         	
             trx = new TrxContext(dbname); 
             trx.begin();
             
             StringBuffer sb = new StringBuffer();
             // The table name is prefixed with the configured DB owner; the ten columns line up
             // with the ten placeholders and the ten setString calls below.
             sb.append("insert into ")
             	.append(GlobalResource.getInstance().getDbOwner())
             	.append("elg_batchlog").append("(")
             	.append("id").append(",");
             sb.append("type").append(",");
             sb.append("src_id").append(",");
             sb.append("src_name").append(",");
             sb.append("src_info").append(",  ");
             sb.append("src_schedule").append(",");
             sb.append("reg_dttm").append(",");
             sb.append("reg_emp_id").append(",");
             sb.append("stat").append(",");
             sb.append("result").append(")");
             sb.append(" values (?,?,?,?,?, ");
             sb.append(" ?,?,?,?,?) ");
                         
                    
             pstmt = new JPreparedStatement(trx.getConnection(), sb.toString(), true);

 			UniqueKey ukey = UniqueKey.getInstance();
 			String key = ukey.getKey();
 			
            String     cur_dttm = Time.cur_dttm();
	   String cur_emp = data.get("cur_emp");
            String     stat = (String)data.get("stat");
            String     result = (String)data.get("result");
            String     act = (String)data.get("act"); 
            
            // Binding order must follow the column list: id, type, src_id, src_name, src_info,
            // src_schedule, reg_dttm, reg_emp_id, stat, result. type is always "DIP" and src_info
            // is always an empty string.
            int idx = 1;
            pstmt.setString(idx++, key);
            pstmt.setString(idx++, "DIP");
            pstmt.setString(idx++, id);
            pstmt.setString(idx++, name);
            pstmt.setString(idx++, "");
            pstmt.setString(idx++, this.schedule);
            pstmt.setString(idx++, cur_dttm);
            pstmt.setString(idx++, cur_emp);
            pstmt.setString(idx++, stat);
            pstmt.setString(idx++, result);            
            
            count = pstmt.executeUpdate();
            trx.commit();
         } catch(SQLException e) {
             // The rollback sits in its own try because it can fail too, for example when trx is
             // still null because the TrxContext constructor threw.
             try { trx.rollback(); } catch(Exception el) {}
             Log.bat.err("Loader[" + id + "] logging error.", e);
         } catch(Exception e) {
             try { trx.rollback(); } catch(Exception el) {}
             Log.bat.err("Loader[" + id + "] logging error.", e);
         } finally {
             // Each close has its own try so that a failure closing the statement still lets the
             // transaction close.
             try { pstmt.close(); } catch(Exception esub) {}
             try { trx.close();    } catch(Exception esub) {}
         }
    }		
	
	@Override
	public String toString() {
		return "Dip[" + identy() + "]";
	}

}
