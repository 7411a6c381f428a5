/*
 * Exports database schema objects and table data into XML patch files under a timestamped dump
 * folder. execute loads the exp.cfg properties, opens a connection, and runs SQL files from the
 * config folder for the target DBMS. rows, obj and comments turn each query result into DDL files
 * through save or saveComments, and save records every written object name in map by type.
 * saveList then writes those names per type to .dat files, and saveData reads back the recorded
 * table names to dump every row of each table with select *. The table export must therefore run
 * before the data export.
 */
package org.lorberen.setup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.lorberen.lang.Time;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;

public class Exp extends Setup {
	
	private String user;
	
	/**
	 * Timestamp taken once at construction, so every file of one run lands in the same db.user.tm
	 * folder.
	 */
	private String tm;
	
	/**
	 * Maps an object type to the list of saved object names, in save order. addObject fills it;
	 * saveList and the table data export read it.
	 */
	private HashMap map;
	
	public Exp(String dir) {
		super(dir);
		tm = Time.cur_dttm();
		
		map = new HashMap();
	}
	
	/**
	 * Only #{user} is substituted, with db.user from the properties; #{owner} placeholders written
	 * elsewhere stay in the output as literal text.
	 */
	private String replace(String s){
		String user = (String) prop.get("db.user");
		s = StringUtil.replace(s,"#{user}",user);
		
		return s;
	}
	
	/**
	 * Returns null and writes nothing when content is invalid per StringUtil. Otherwise writes
	 * type/fname.xml holding the trimmed content in one DDL CDATA block of a Patch, then records
	 * fname under type so saveList and the data export can find it.
	 */
	private String save(String type, String fname, String content) throws Exception{
		if ( StringUtil.invalid(content) ){
			log_println("[E]["+type+"] "+fname+" empty.");	
			return null;
		}
		
		content = content.trim();
		
		File f = createFile(type,fname);
		
		PrintWriter w = null;
		
		try{
			w = new PrintWriter(new FileWriter(f));
			
			writeBegin(w);
			
			write(w, content);
			
			writeEnd(w);
			
			w.flush();
		}
		finally{
			if ( w != null ) w.close();
		}
		
		log_println("[S]["+type+"] "+fname+" saved.");
		
		addObject(type,fname);
		
		return fname;	
	}
	
	/**
	 * Writes one object name per line to type.dat in the run folder; a type with no saved objects
	 * produces no file. The run folder already exists, because a non-empty list means save ran
	 * createFile for the same run.
	 */
	private void saveList(String type) throws Exception{		
		ArrayList l = (ArrayList) map.get(type);
		if ( l == null || l.size() == 0 ) return;
		
		File f = createListFile(type);
		
		PrintWriter w = null;
		
		try{
			w = new PrintWriter(new FileWriter(f));
			
			String o;
			int count = 0;
			
			for (int i=0;i<l.size();i++){
				o = (String) l.get(i);				
				write(w, o);
				count++;
			}
			
			log_println(type+" : "+count);
			
			w.flush();
		}
		finally{
			if ( w != null ) w.close();
		}
	}
	
	/**
	 * Writes every row of rs as a Rows patch. cols and types come from the same metadata order, so
	 * index j matches in both. Errors are logged and printed rather than rethrown, so one bad
	 * table does not stop the rest.
	 */
	private void saveData(ResultSet rs, String tab) throws Exception{
		File f = createFile("data",tab);
		
		PrintWriter w = null;
		
		try{
			w = new PrintWriter(new FileWriter(f));
			
			String[] cols = getColumns(rs);			
			String[] types = getTypes(rs);
			
			int count = 0;
			writeRowsBegin(w, tab, "", cols, types);
			while(rs.next()){
				write(w, "\t\t<Row>");
				for (int j=0;j<cols.length;j++){
					String col = cols[j];
					String v = null;
					
					// DATE columns are read as timestamps and formatted with Time.fm_dttm; a read
					// failure leaves v null.
					if ( types[j].equals("DATE") ){
						try{
                            Timestamp d = rs.getTimestamp(cols[j]);
                            if ( d != null ) v = new Time(d.getTime()).fm_dttm();
                        }
                            catch(Exception e){ }
					}
					else
						v = rs.getString(cols[j]);
					
					// Null values are written as empty text; other values are trimmed.
					v = (v==null?"":v.trim());
			   	
				   	writeRowsData(w, col, v);
				}
				write(w, "\t\t</Row>");
				count++;
			}
			writeRowsEnd(w);
			
			log_println(tab+" : "+count);
			
			w.flush();
		}
		catch(Exception e){
			log_println(tab+" error.");
			e.printStackTrace();
		}
		finally{
			if ( w != null ) w.close();
		}
	}
	
	/**
	 * Exports data only for tables recorded under "table" by save, in recording order; nothing
	 * happens if the table export saved none.
	 */
	private void saveData(Connection con) throws Exception{
		ArrayList l = (ArrayList) map.get("table");
		if ( l == null || l.size() == 0 ) return;
		
		String o;
		
		for (int i=0;i<l.size();i++){
			o = (String) l.get(i);
			
			saveData(con, o);
		}
	}
	
	/**
	 * Creates the list for a type on first use; duplicate names are kept.
	 */
	private void addObject(String type, String obj_nm){
		ArrayList l = (ArrayList) map.get(type);
		if ( l == null ){
			l = new ArrayList();
			map.put(type, l);
		}
		l.add(obj_nm);
	}
	
	/**
	 * Builds one file per object from a query returning OBJ_NM and CTT rows, where one object's
	 * text may span several rows. Rows are joined while OBJ_NM stays the same; when it changes,
	 * the buffered text is saved under the previous name and a new buffer starts. Grouping relies
	 * on the query returning each object's rows next to each other: for names A, A, B the first
	 * two CTT lines go to A.xml and the third to B.xml.
	 */
	private void rows(Connection con, String type, String fname) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			String sql = getFileString(fname);
			if ( StringUtil.invalid(sql) ) return;
			sql = replace(sql);
			
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			
			String oname = "";
			StringBuffer buf = new StringBuffer();
			ArrayList objs = new ArrayList();
			
			for (int i=0;rs.next();i++){
				String obj_nm = rs.getString("OBJ_NM");
				String ctt = rs.getString("CTT");
				
				if ( !obj_nm.equals(oname) ){
					if ( i == 0 ){
						append(buf,ctt);
						oname = obj_nm;
					}
					else if ( i > 0 ){
						String tmp = buf.toString();
						buf = new StringBuffer();
						
						// A buffer whose rows were all blank is dropped rather than saved, and the
						// new name starts a fresh buffer.
						if ( StringUtil.valid(tmp) ){
							String o = save(type,oname,tmp);	// save
							if( o != null ) objs.add(o);
						
							oname = obj_nm;
							append(buf,ctt);
						}
						else{
							oname = obj_nm;
							append(buf,ctt);
						}
					}
					else{
						append(buf,ctt);
						append(buf,ctt);
					}
				}
				else{
					append(buf,ctt);
				}
			}
			
			// Saves the last object, since no name change follows it.
			String tmp = buf.toString();
			if ( StringUtil.valid(tmp) ){
				String o = save(type,oname,tmp);	// save
				if( o != null ) objs.add(o);
			}
		}
		finally{
			if ( rs != null ) rs.close();
			if ( pstmt != null ) pstmt.close();
		}
	}
	
	/**
	 * LONGVARBINARY, BLOB, CLOB and NCLOB count as binary here; such columns are moved to the end
	 * of the column order.
	 */
	private boolean isBinary(int type){
		if (type == Types.LONGVARBINARY || 
			type == Types.BLOB || 
			type == Types.CLOB || 
			type == Types.NCLOB ) return true;
		else return false;
	}
	
	/**
	 * Returns column names with non-binary columns first and binary ones after, each group in
	 * table order. For A VARCHAR, B BLOB, C NUMBER the result is A, C, B. getTypes must use the
	 * same two passes so names and type names stay paired.
	 */
	private String[] getColumns(ResultSet rs) throws Exception{
		ResultSetMetaData rsmd = rs.getMetaData();
			
		int count = rsmd.getColumnCount();
		String[] cols = new String[count];
		int type;
		int idx=0;
		
		for (int i=1;i<=count;i++){
			type = rsmd.getColumnType(i);			
			if ( !isBinary(type) ){
				cols[idx++] = rsmd.getColumnName(i);
			}
		}
		
		for (int i=1;i<=count;i++){
			type = rsmd.getColumnType(i);			
			if ( isBinary(type) ){
				cols[idx++] = rsmd.getColumnName(i);
			}
		}
		
		return cols;
	}
	
	/**
	 * Same two passes as getColumns, yielding database type names, so types[j] describes cols[j].
	 */
	private String[] getTypes(ResultSet rs) throws Exception{
		ResultSetMetaData rsmd = rs.getMetaData();
			
		int count = rsmd.getColumnCount();
		String[] cols = new String[count];
		int type;
		int idx=0;
		
		for (int i=1;i<=count;i++){
			type = rsmd.getColumnType(i);			
			if ( !isBinary(type) ){
				cols[idx++] = rsmd.getColumnTypeName(i);
			}
		}
		
		for (int i=1;i<=count;i++){
			type = rsmd.getColumnType(i);			
			if ( isBinary(type) ){
				cols[idx++] = rsmd.getColumnTypeName(i);
			}
		}
		
		return cols;
	}
	
	/**
	 * Selects all columns of the table and hands the result to the row writer. Failures are logged
	 * per table and swallowed, and the statement is closed either way.
	 */
	private void saveData(Connection con, String tab) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			String sql = "select * from "+tab;
			
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			
			saveData(rs, tab);
		}
		catch(Exception e){
			log_println(tab+" error.");	
			e.printStackTrace();
		}
		finally{
			if ( rs != null ) rs.close();
			if ( pstmt != null ) pstmt.close();
		}
	}
	
	/**
	 * Saves one file per result row, with CTT as the whole definition. For views the row holds
	 * only the query, so a create or replace header with the #{owner} placeholder is prepended.
	 */
	private void obj(Connection con, String type, String fname) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			String sql = getFileString(fname);
			if ( StringUtil.invalid(sql) ) return;
			sql = replace(sql);
			
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			
			while(rs.next()){
				String obj_nm = rs.getString("OBJ_NM");
				String ctt = rs.getString("CTT");
				
				if ( "view".equals(type) ){
					ctt = "create or replace view #{owner}."+obj_nm+" as \n"+ctt;
				}
				
				save(type,obj_nm,ctt);	// save
			}
		}
		finally{
			if ( rs != null ) rs.close();
			if ( pstmt != null ) pstmt.close();
		}
	}
	
	/**
	 * Runs the comment query and writes all results of one type into a single file; a missing or
	 * empty SQL file skips the type.
	 */
	private void comments(Connection con, String type, String fname) throws Exception{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			String sql = getFileString(fname);
			if ( StringUtil.invalid(sql) ) return;
			sql = replace(sql);
			
			pstmt = con.prepareStatement(sql);
			rs = pstmt.executeQuery();
			
			saveComments(type, fname, rs);
			
		}
		finally{
			if ( rs != null ) rs.close();
			if ( pstmt != null ) pstmt.close();
		}
	}
	
	/**
	 * Writes type/type.xml with one DDL element per row that has comment text; rows with blank ctt
	 * are skipped and not counted. comment_tab rows target OBJ_NM as a table, and other types
	 * target TAB_NM.OBJ_NM as a column.
	 */
	private void saveComments(String type, String fname, ResultSet rs) throws Exception{
		File f = createFile(type, type);
		
		PrintWriter w = null;
		
		boolean bTab = type.equals("comment_tab");
		
		try{
			w = new PrintWriter(new FileWriter(f));
			
			writeCommentBegin(w);
			
			int count = 0;
			
			while(rs.next()){
				String s = "";
				String ctt = rs.getString("ctt");
				if( StringUtil.invalid(ctt) ) continue;
				
				s = "<DDL><![CDATA[";
				
				if ( bTab ){
					s += "comment on table #{owner}."+rs.getString("OBJ_NM")+" is '"+ctt+"'";
				}
				else{
					s += "comment on column #{owner}."+rs.getString("TAB_NM")+"."+rs.getString("OBJ_NM")+" is '"+ctt+"'";
				}
				
				s += "]]></DDL>";
				
				write(w, s);
				
				count++;		
			}
			
			writeCommentEnd(w);
			
			log_println(type+" : "+count);
			
			w.flush();
		}
		finally{
			if ( w != null ) w.close();
		}
	}
	
	/**
	 * Builds the path dir/dump/db.user.tm/type/fname.xml, creating folders as needed. The first
	 * line reads the field dir, because the local dir is declared only afterwards.
	 */
	private File createFile(String type, String fname) throws Exception{	
		File dirs = new File(dir, dump);
		if ( !dirs.exists() ) dirs.mkdirs();
		
		String user = (String) prop.get("db.user");
		String dir = user+"."+tm;
		dirs = new File(dirs, dir+"/"+type);
		if ( !dirs.exists() ) dirs.mkdirs();
		
		File file = new File(dirs,fname+".xml");
		file.createNewFile();
		
		return file;
	}
	
	/**
	 * Places type.dat beside the type folders, in dir/dump/db.user.tm. Unlike createFile, it does
	 * not create that run folder.
	 */
	private File createListFile(String type) throws Exception{	
		File dirs = new File(dir, dump);
		if ( !dirs.exists() ) dirs.mkdirs();
		
		String user = (String) prop.get("db.user");
		String dir = user+"."+tm;
		
		File file = new File(dirs, dir+"/"+type+".dat");
		file.createNewFile();
		
		return file;
	}
	
	/**
	 * Reads dir/exp/config/<target DBMS>/fname, trims each line, drops blank ones and joins the
	 * rest with newlines. Logs and returns null when the file is missing or yields no text; read
	 * errors are printed and whatever was read so far is used.
	 */
	private String getFileString(String fname){	
		String cfg_dir = exp_config+"/"+getTargetDBMS();
		File dirs = new File(dir, cfg_dir);
		
		File file = new File(dirs, fname);
		if ( !file.exists() ){
			log_println("File not found : "+file.getAbsolutePath());
			return null;
		}
		
		StringBuffer buf = new StringBuffer();
		String line;
		BufferedReader r = null;
		
		try{
			r = new BufferedReader(new FileReader(file));
			line = null;

			while(r.ready()){
				line = r.readLine();
				if(line == null) break;

				line = line.trim();
				if(line.length() == 0) continue;
				buf.append(line).append("\n");
			}
		}
		catch(Exception e){ e.printStackTrace(); }
		finally{
			if ( r != null ) try{ r.close(); }catch(Exception e){}
		}
		
		String s = buf.toString();
		
		if ( StringUtil.invalid(s) ){
			log_println("File Content invalid : "+file.getAbsolutePath());
			return null;
		}
		
		return s;
	}
	
	/**
	 * Opens a DDL Patch without a DDL element, since saveComments wraps each statement itself.
	 */
	private void writeCommentBegin(PrintWriter w) throws Exception{
		write(w, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		write(w, "<Patch type=\"DDL\">");
	}
	
	private void writeCommentEnd(PrintWriter w) throws Exception{
		write(w, "</Patch>");	
	}
	
	/**
	 * Unlike writeCommentBegin, also opens a single DDL CDATA block, which writeEnd closes.
	 */
	private void writeBegin(PrintWriter w) throws Exception{
		write(w, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		write(w, "<Patch type=\"DDL\">");
		write(w, "<DDL><![CDATA[");
	}
	
	private void writeEnd(PrintWriter w) throws Exception{
		write(w, "]]></DDL>");
		write(w, "</Patch>");	
	}
	
	/**
	 * Writes the Rows patch header: the table with the #{owner} placeholder, the key string, and
	 * comma-joined column names and type names, so cols ID, NAME give ID,NAME. writeRowsEnd closes
	 * the Rows, Item and Patch elements opened here.
	 */
	private void writeRowsBegin(PrintWriter w, String tab, String keys, String[] cols, String[] types) throws Exception{
		String colStr = "";
		for (int i=0;i<cols.length;i++){
			if ( i > 0 ) colStr += ",";	
			colStr += cols[i];			
		}
		
		String typeStr = "";
		for (int i=0;i<types.length;i++){
			if ( i > 0 ) typeStr += ",";	
			typeStr += types[i];			
		}
		
		write(w, "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		write(w, "<Patch type=\"Rows\">");
		write(w, "<Item>");
		write(w, "\t<Table><![CDATA[#{owner}."+tab+"]]></Table>");
		write(w, "\t<Keystr><![CDATA["+keys+"]]></Keystr>");
		write(w, "\t<Cols><![CDATA["+colStr+"]]></Cols>");	
		write(w, "\t<Types><![CDATA["+typeStr+"]]></Types>");		
		write(w, "\t<Rows>");
	}
	
	/**
	 * Each value becomes an element named after its column, wrapped in CDATA.
	 */
	private void writeRowsData(PrintWriter w, String col, String s) throws Exception{
		write(w, "\t\t\t<"+col+"><![CDATA["+s+"]]></"+col+">");
	}
	
	private void writeRowsEnd(PrintWriter w) throws Exception{
		write(w, "\t</Rows>");
		write(w, "</Item>");
		write(w, "</Patch>");	
	}
	
	/**
	 * Appends s trimmed plus a newline, skipping null or blank text so empty CTT rows leave no
	 * gap.
	 */
	private void append(StringBuffer buf, String s){
		if ( StringUtil.invalid(s) ) return;
		
		s = s.trim();
		if ( StringUtil.invalid(s) ) return;
		
		buf.append(s).append("\n");
	}
	
	private void write(PrintWriter w, String s) throws Exception{
		w.println(s);
	}
	
	/**
	 * Order matters. begin opens the log before anything is logged. Properties load before dbinfo
	 * and getConnection read them. Tables are exported before the object lists and the table data
	 * that read map. An exception stops the remaining steps, and then the connection is closed and
	 * end closes the log.
	 */
	private void execute(){
		begin();
		
		StopWatch sw = new StopWatch();
		
		log_println("--------------------------------");
		log_println("e-Gene Setup [Export] ");
		log_println("--------------------------------");
		log_println("Config File:"+exp_file.getAbsolutePath());
		log_println("--------------------------------");
		
		prop = FileUtil.loadProperties(exp_file.getAbsolutePath());
		dbinfo();
		
		Connection con = null;
		
		try{
			// Connection 획득
			con = getConnection();
			
			log_println("--------------------------------");
			log_println("Table Exporting...");
			log_println("--------------------------------");
			rows(con, "table", "table.sql");
			
			log_println("--------------------------------");
			log_println("index Exporting...");
			log_println("--------------------------------");
			rows(con, "index", "index.sql");
			
			log_println("--------------------------------");
			log_println("View Exporting...");
			log_println("--------------------------------");
			obj(con,"view","view.sql");
			
			log_println("--------------------------------");
			log_println("Function Exporting...");
			log_println("--------------------------------");
			rows(con,"fnc","fnc.sql");
			
			log_println("--------------------------------");
			log_println("Sequence Exporting...");
			log_println("--------------------------------");
			obj(con,"seq","seq.sql");
			
			log_println("--------------------------------");
			log_println("comments Exporting...");
			log_println("--------------------------------");
			comments(con, "comment_tab", "comment_tab.sql");
			comments(con, "comment_col", "comment_col.sql");
			
			log_println("--------------------------------");
			log_println("Object List Exporting...");
			log_println("--------------------------------");
			saveList("table");
			saveList("view");
			saveList("seq");
			saveList("fnc");
			saveList("index");
			
			log_println("--------------------------------");
			log_println("Data Exporting...");
			log_println("--------------------------------");
			saveData(con);
			
			log_println("--------------------------------");
			log_println("["+Time.cur_ldttm()+"] Exported. elapsed="+sw.getElapsed());
			log_println("--------------------------------");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if ( con != null ){				
				try{ con.close(); }
				catch(Exception e){}
			}
		}
		
		end();
	}
	
	@Override
	public String getName(){ return "exp"; }
	
	/**
	 * Names the subfolder of exp/config that holds the SQL files; null if db.target.dbms is unset.
	 */
	private String getTargetDBMS(){
		String s = (String) prop.get("db.target.dbms");	
		return s;
 	}
	
	private String getSourceDBMS(){
		String s = (String) prop.get("db.source.dbms");	
		return s;
 	}
	
	/**
	 * Expects the directory holding exp.cfg as the only argument; logs and dumps are written under
	 * that same directory.
	 */
	public static void main(String[] args){
		if(args.length < 1){
			System.out.println("Usage: java org.lorberen.setup.Exp ini_dir");
			return;
		}
		
		String dir = args[0];
		
		Exp setup = new Exp(dir);
		setup.execute();
	}
	
}
