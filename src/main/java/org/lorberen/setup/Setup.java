/*
 * Base class for setup tools that share a configuration directory, a property map and a log. begin
 * opens a timestamped log file under dir/logs. log_println and log_print echo to standard output,
 * and to that file when it is open, and end closes it. Subclasses load prop themselves before
 * dbinfo or getConnection read db.* keys from it.
 */
package org.lorberen.setup;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import org.lorberen.lang.Time;

public abstract class Setup{
	
	/**
	 * Null until begin succeeds; until then logging goes to standard output only.
	 */
	private PrintWriter pw;
	
	private String exp = "exp.cfg";
	
	private String imp = "setup.cfg";
	
	protected String dir;
	
	protected HashMap prop;
	
	protected String exp_config =  "exp/config";
	
	protected String dump =  "dump/db";
	
	protected String app_dump =  "dump/apps";
    
    protected String was_dump = "dump/was";
    
    protected String apps_dir = "apps";
    
    protected String was_dir = "was";
	
	/**
	 * exp.cfg and setup.cfg inside dir, resolved at construction.
	 */
	protected File exp_file, imp_file;
	
	/**
	 * Element and tag names for the patch XML files.
	 */
	protected String PATCHS = "Patch";
	
	protected String ITEM = "Item";
	
	protected String DDL = "DDL";
	
	protected String ROWS = "Rows";
	
	protected String TABLE = "Table";
	
	protected String KEYSTR = "Keystr";
	
	protected String COLS = "Cols";
	
	protected String TYPES = "Types";
	
	protected String ROW = "Row";
	
	protected String DELIM = "__END__";
	
	public Setup(String dir){
		this.dir = dir;		
		exp_file = new File(dir, exp);
		imp_file = new File(dir, imp);
	}
	
	public void log_println(String s){
		System.out.println(s);
		if ( pw == null ) return;
		pw.println(s); pw.flush();
	}
	
	protected void log_print(String s){
		System.out.print(s);
		if ( pw == null ) return;
		pw.print(s); pw.flush();
	}
	
	protected abstract String getName();
	
	protected void begin(){
		File file = null;
		try{
			File dirs = new File(dir, "logs");
			if ( !dirs.exists() ) dirs.mkdirs();
			
			// The name joins getName and the current timestamp, so each run gets its own log file.
			String fname = getName()+"."+Time.cur_dttm()+".log";
			file = new File(dirs,fname);
			file.createNewFile();
			
			pw = new PrintWriter(new FileWriter(file));
		}
		catch(Exception e){
			System.out.println("LogFile create failed. "+(file!=null?file.getAbsolutePath():""));
			e.printStackTrace();
		}
	}
	
	protected void end(){
		if ( pw != null ) pw.close();
	}
	
	protected void dbinfo(){
		String driver = (String) prop.get("db.driver");
		String url = (String) prop.get("db.url");
		String user = (String) prop.get("db.user");
		String owner = (String) prop.get("db.owner");
		
		log_println("--------------------------------");
		log_println("Driver= "+driver);
		log_println("Url= "+url);
		log_println("User="+user);
		log_println("Passwd= ****");
		log_println("--------------------------------");
		log_println("Owner= "+owner);
	}
	
	/**
	 * Loads the driver class named by db.driver so DriverManager can find it, then connects with
	 * db.url, db.user and db.passwd. prop must be loaded first.
	 */
	protected Connection getConnection() throws Exception{
		
		String driver = (String) prop.get("db.driver");
		String url = (String) prop.get("db.url");
		String user = (String) prop.get("db.user");
		String passwd = (String) prop.get("db.passwd");
			
		Class.forName(driver);
		
		Connection con = DriverManager.getConnection(url, user, passwd);
		
		return con;
	}
	
}
