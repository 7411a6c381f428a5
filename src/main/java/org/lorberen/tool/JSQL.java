/*
 * Runs a batch job described by a control file. parse() reads the config block into fields.
 * execute() then opens a connection with auto-commit off and does one of two things: in mode 1 it
 * runs the configured sql as an update, and in mode 2 it builds an insert from table and
 * column_names and runs it for each data line. The batch commits once at the end, or rolls back
 * when an exception reaches execute(). The same reader is passed along, so the data lines are read
 * from where the config block ended.
 */
package org.lorberen.tool;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.StringTokenizer;

import org.lorberen.util.StringUtil;

/**
 * 제어파일을 이용하여 배치 쿼리 수행.
 * 
 * data 저장파일 형식
 * 
 * config {
 * 		mode = 1	# 1:Query, 2:Query with Data
 * 		table =  MIS_BERYNSHIS                    
 * 		column_names = ARE_HLDG_YM,SUBSC_TP_CD,TRNFR_SHR,VLYN_AMT,WGT_AVG_AEPR,TRRK,STAND_AEPR_VLYN_AMT,TRST_WGT_RT
 * 		data_delim =  ||
 * 		sql = select * from DUMMY_TABLE
 * }
 * data {
 * 	201001 || 1 || 12940978 || 90258521570 || 26140      	
 *	201001 || 2 || 4750435 || 32816495820 || 26140
 * }
 * 
 * Mode 1은 config 내 sql 만 수행.
 * Mode 2는 data 저장파일에 대해 insert 수행.
 */
public 
class JSQL {
	private int mode;
	private String table;
	private int columns;
	private String column_names[];
	private String sql;
	private String data_delim;
	
	String driver;
	String url;
	String user;
	String passwd;
	
	Connection con;
	
	public JSQL(String driver, String url, String user, String passwd) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.passwd = passwd;
	}
	
	public JSQL(Connection con) {
		this.con = con;
	}
	
	public Connection getConnection() throws Exception {
		// When no connection was supplied, or it is closed, a new one is opened from driver, url,
		// user and passwd; execute() closes the connection after each batch.
		if (con==null || con.isClosed()) {
			try {con.close();} catch (Exception e) {}
			
			Class.forName(driver);
			return DriverManager.getConnection(url, user, passwd);
		}
		
		return con;
	}
	
	private 
	void parseConfig(String line) {
		// Splits on '='. For "mode = 1 # Query" the value is "1 # Query", and the part before '#'
		// parses to 1.
		StringTokenizer st = new StringTokenizer(line, "=");
		String name = null;
		String value = null;
		if (st.hasMoreElements()) {
			name = ((String)st.nextElement()).trim();
			if (st.hasMoreElements()) {
				value = ((String)st.nextElement()).trim();
				
				if (name.equals("mode")) {
					mode = Integer.parseInt(value.split("#")[0].trim());
				} else if (name.equals("table")) {
					this.table = value;
				} else if (name.equals("column_names")) {
					column_names = StringUtil.getArray(value, ',');
					this.columns = column_names.length;
				} else if (name.equals("data_delim")) {
					this.data_delim = value;
					// A value of only spaces trims to empty and falls back to tab; with nothing
					// after '=', the field is left unset.
					if (data_delim.length()==0) this.data_delim = "\t";
				} else if (name.equals("sql")) {
					// StringTokenizer drops the '=' characters, so the remaining tokens are
					// rejoined with '='; "a >= 1" thus comes back as "a >= 1".
					StringBuffer buf = new StringBuffer(value);
					while (st.hasMoreElements()) {
						buf.append("=").append(st.nextToken());
					}
					this.sql = buf.toString();
					
					return;
				}
				
			}
		}
	}
	
	private 
	BufferedReader parse(String ctl_file) {
		FileReader fr = null;
		BufferedReader r = null;
		try {
			fr = new FileReader(ctl_file);
			return r = parse(fr);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// The file reader is closed here only when no reader was returned; otherwise the
			// caller closes it.
			if (r == null) try {fr.close();} catch (Exception e) {}
		}
	}
	
	private 
	String getLine(BufferedReader r) throws Exception {
		StringBuffer buf = new StringBuffer();
		// A line ending in a backslash is joined to the next line with the backslash removed, and
		// blank and '#' lines are skipped. Returns null when the input ends before a complete
		// line.
		while (r.ready()) {
			String line = r.readLine();
			if (line == null)          continue; 
			if (line.trim().equals("")) continue; 
			if (line.charAt(0)=='#')   continue; 
			
			if (line.charAt(line.length()-1)=='\\') {
				buf.append(line.substring(0, line.length()-1));
			} else {
				buf.append(line);
				return buf.toString();
			}
		}
		
		return null;
	}
	
	private 
	BufferedReader parse(Reader reader) throws Exception {
		BufferedReader r = new LineNumberReader(reader);
		boolean config = false;
		String line;		
		// Lines before "config {" are ignored. The closing brace returns the reader positioned
		// just after the config block, ready for the data lines.
		while (r.ready()) {
			line = getLine(r);
			if (line==null) break;

			if (line.startsWith("config {")) {
				config = true;
				continue;
			}
			
			if (config && line.trim().equals("}")) return r;
			if (config) {
				parseConfig(line);
				continue;
			}
		}
	
		// config 블록이 닫히지 않으면 null
		return null;
	}
	
	private 
	void _executeQuery(BufferedReader r, Connection con) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = con.prepareStatement(sql);
			
			if (columns > 0) {
				String line = null;
				boolean found = false;
				while (r.ready()) {
					line = r.readLine();
					if (line==null) continue;
					if (line.trim().equals("")) continue;
					if (line.charAt(0)=='#') continue;
					found = true;
					break;
				}
				
				if (found) {
					StringTokenizer st = new StringTokenizer(line, data_delim);
					for (int i=1 ; i<=columns ; i++) {
						String tmp = st.nextToken();
						pstmt.setString(i, tmp);
					}
				}
			}
			
			rs = pstmt.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			
			int count = rsmd.getColumnCount();
			while (rs.next()) {
				for (int i=1 ; i<=count ; i++) {
					System.out.print(rs.getString(i) + " ");
				}
				System.out.println();
			}
		} finally {
			try {pstmt.close();} catch (Exception e) {}
		}
	}
	
	private
	int _execute(Connection con) throws Exception {
		PreparedStatement pstmt = null;
		try {
			System.out.println(sql);
			pstmt = con.prepareStatement(sql);
			return pstmt.executeUpdate();
		} finally {
			try {pstmt.close();} catch (Exception e) {}
		}
	}
	
	private 
	int _executeWithData(BufferedReader r, Connection con) throws Exception {
		PreparedStatement pstmt = null;
		int count = 0;
		
		try {
			// For table T with columns A,B this builds "insert into T ( A, B ) values ( ?, ? )",
			// replacing the configured sql.
			sql = "insert into " + table + " ( ";
			for (int i=0;; i++) {
				sql += column_names[i];
				if (i>=columns-1) break;
				
				sql += ", ";
			}
			sql += " ) values ( ";
			for (int i=0;; i++) {
				sql += "?";
				if (i>=columns-1) break;
				
				sql += ", ";
			}
			sql += " )";
			
			pstmt = con.prepareStatement(sql);
			
			boolean data = false;
			String line;
			while (r.ready()) {
				line = r.readLine();
				
				try {
					if (line == null)          continue; 
					if (line.trim().equals("")) continue; 
					if (line.charAt(0)=='#')   continue; 
				} catch (Exception e) {continue;}
				
				// Lines are bound as data whether or not the "data {" marker has been seen; the
				// marker only lets the closing brace end the loop.
				if (line.startsWith("data {")) {
					data = true;
					continue;
				}
			
				if (data && line.trim().equals("}")) break;
				
				// 라인별 처리
				String arr[] = StringUtil.getArray(line, data_delim);
				try {
					for (int j=1 ; j<=arr.length ; j++) {
						pstmt.setString(j, arr[j-1]);
					}
					
					pstmt.executeUpdate();
					count++;
				} catch (Exception e) {
					System.out.println("Line [" + ((LineNumberReader) r).getLineNumber() + "] invalid."+e);
					continue;
				}
			}
		} catch (Exception e) {
			// Prints how many rows were inserted before the failure, then rethrows so execute()
			// rolls back the whole batch.
			System.out.println(count);
			throw e;
		} finally {
			try {pstmt.close();} catch (Exception e) {}
		}
		
		System.out.println(sql);
		return count;
	}
	
	private 
	int execute(BufferedReader r) {
		Connection con = null;
		
		int count = 0;
		
		try {
			con = getConnection();
			con.setAutoCommit(false);
			
			// Any mode other than 1 or 2 runs nothing and commits with a count of 0.
			if (mode == 2) {
				count = _executeWithData(r, con);
			} else if (mode == 1) { // Query
				count = _execute(con);
			}
			
			con.commit();
			if (mode==2) {
				System.out.println("> " + count + " inserted into [" + table + "]");
			}
			
			return count;
		} catch (Exception e) {
			try {con.rollback();} catch (Exception e1) {;}
			e.printStackTrace();
			// -1 signals failure to the caller, distinct from a count of 0.
			return -1;
		} finally {
			try {con.close();} catch (Exception e) {;}
		}
	}
	
	public 
	int execute(String ctl_file) {
		BufferedReader r = null;
		try {
			r = parse(ctl_file);
			return execute(r);
		} catch (Exception e) {
			System.err.println(e);
			
			return -1;
		} finally {
			try {r.close();} catch (Exception e) {}
		}
	}
	
	public
	String toString() {
		String tmp =
		new StringBuilder().append("[ Mode : ").append(mode)
			.append(", Table : ").append(table)
			.append(", Columns : ").append(columns)
			.append(",(").toString();
		for (int i=0 ; i<column_names.length ; i++) {
			tmp += column_names[i] + ",";
		}
		return tmp + "),"	+ "Delimiter : " + data_delim + "\nSQL : " + sql + "]";
	}
	
	public static
	void main(String[] args) {
		// All five arguments are required, and the returned count is discarded.
		if (args.length!=5) {
			System.out.println("Usage : java JSQL driver url user passwd control_file ");
		} else {
			JSQL batch = new JSQL(args[0], args[1], args[2], args[3]);
			batch.execute(args[4]);
		}
	}
}
