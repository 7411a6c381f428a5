/*
 * Runs a database import followed by a file deployment, both driven by a properties file. execute
 * loads prop from imp_file. Then, for each db.imp.* flag set to true, it reads a .dat list of
 * names and feeds each named XML file under <dir>/<dump>/<db.dir>/<type> to a patch object. DDL
 * files are parsed whole with JDOM, and each statement runs on its own connection after
 * #{ts_data}, #{ts_index} and #{owner} substitution. Data files are streamed through a SAX handler
 * that builds one insert per file and inserts each row as it closes. Afterwards the trees named by
 * apps.dir and was.dir are copied into setup.dir, skipping .svn folders and .lck and .log files.
 */
package org.lorberen.setup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.lorberen.lang.Data;
import org.lorberen.lang.Time;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * dir, dump, prop, imp_file, the constants, getConnection and the log helpers used below are
 * inherited from Setup or its parents.
 */
public class Imp extends Setup 
{
    private HashMap map = new HashMap();
    
	public Imp(String dir)
    {
	    super(dir);
	}
    
	private void info(String s)
    {
    }
    private void execute()
    {
        // begin and end bracket the run, and end is still reached after an import error because
        // that error is caught below.
        begin();
        StopWatch sw = new StopWatch();
        log_println("--------------------------------");
		
        log_println("e-Gene Setup [Import] ");
        log_println("--------------------------------");
		log_println("Config File:" + imp_file.getAbsolutePath());
        log_println("--------------------------------");
		// prop must be loaded here, before any later step reads it.
		prop = FileUtil.loadProperties(imp_file.getAbsolutePath());
		
	    dbinfo();		
	    
        log_println("--------------------------------");	
        log_println("Table/View/Function/Sequnce/Index/Comment Creating...");
        log_println("--------------------------------");
        try
        {
            // Boolean.parseBoolean yields false for a missing key or any text other than true, so
            // an absent flag skips its step. The flags are checked in a fixed order: tables,
            // views, sequences, functions, column comments, table comments, indexes, then data.
            boolean is_imp_table = Boolean.parseBoolean((String)prop.get("db.imp.table"));
            if(is_imp_table)
    		patchDDL("table");
            
            boolean is_imp_view = Boolean.parseBoolean((String)prop.get("db.imp.view"));
            if(is_imp_view)
    	    patchDDL("view");
            
            boolean is_imp_seq = Boolean.parseBoolean((String)prop.get("db.imp.seq"));
            if(is_imp_seq)
    	    patchDDL("seq");
            
            boolean is_imp_fnc = Boolean.parseBoolean((String)prop.get("db.imp.fnc"));
            if(is_imp_fnc)
    	    patchDDL("fnc");
            
            // Comments take a single file named after the type rather than a list of names.
            boolean is_imp_comment_col = Boolean.parseBoolean((String)prop.get("db.imp.comment_col"));
            if(is_imp_comment_col)
    	    patchComment("comment_col");
            
            boolean is_imp_comment_tab = Boolean.parseBoolean((String)prop.get("db.imp.comment_tab"));
            if(is_imp_comment_tab)
            patchComment("comment_tab");
            
            boolean is_imp_index = Boolean.parseBoolean((String)prop.get("db.imp.index"));
            if(is_imp_index)
    	    patchDDL("index");
            
            // Data reuses the table list, so rows are loaded only for tables named in table.dat.
            boolean is_imp_data = Boolean.parseBoolean((String)prop.get("db.imp.data"));
            if(is_imp_data)
    	    	patchData("data");
	    
        }
        catch(Exception e)
        {
            log_println("Setup Error.");
            // Any exception ends the remaining import steps, but the deploy copies below still
            // run.
            e.printStackTrace();
        }		
	    log_println("--------------------------------");
		log_println("[" + Time.cur_ldttm() + "] Imported. elapsed=" + sw.getElapsed());        
	    //------------------------------------------------------------
	    // Deploy
	    //------------------------------------------------------------
        log_println("--------------------------------");
        log_print("Apps Copy...");
        // copyApps and copyWas log and return on a missing directory instead of throwing.
        copyApps();
        log_println(" completed.");
        
        log_println("--------------------------------");
        log_print("Was Copy...");
        copyWas();
        log_println(" completed.");
        
        
        log_println("--------------------------------");
		log_println("[" + Time.cur_ldttm() + "] Imported. elapsed=" + sw.getElapsed());
        log_println("--------------------------------");
	    end();
    }

    /**
     * Patches <type>/<name>.xml for each name in <type>.dat, in list order. A total of -1 is
     * printed as failed, and any other total, including zero, as created.
     */
    private void patchDDL(String type) throws Exception
    {
        List list = getRows(type);
        for(int i=0;i<list.size();i++)
        {
            String fname = (String)list.get(i);
            log_print(type + "> " + fname + "..");
            int cnt = patch(type,fname,"DDL");
            if(cnt==-1)
            {
                log_println(" failed.");
            }
            else
            {
                log_println(" created.");
            }
        }
    }
    /**
     * Uses the file <type>/<type>.xml with no list file; for comment_col that is
     * comment_col/comment_col.xml.
     */
    private void patchComment(String type) throws Exception
    {
        String fname = type;
        log_print(type + "> " + fname + "..");
        int cnt = patch(type,fname,"DDL");
        if(cnt==-1)
        {
            log_println(" failed.");
        }
        else
        {
            log_println(" created.");
        }
    }
    /**
     * Names come from table.dat and files from data/<name>.xml, and the Rows patch type selects
     * the streaming RowsPatch2. A missing file has already printed its message in patch, so -1
     * prints nothing more here.
     */
    private void patchData(String type) throws Exception
    {
        List list = getRows("table");
        for(int i=0;i<list.size();i++)
        {
            String fname = (String)list.get(i);
            log_print(type + "> " + fname + "..");
            int cnt = patch(type,fname,"Rows");
            if(cnt!=-1)
            {
                log_println(" " + cnt);
            }
        }
    }
    
    /**
     * Returns -1 only when a directory or the file is missing; otherwise it returns the chosen
     * patch's count. Parse or SQL exceptions that the patch lets through propagate to execute.
     */
    private int patch(String type,String fname,String ptype) throws Exception
    {
        FileInputStream in = null;
        Element root = null;
        try
        {
            File file = getFile(type,fname);
            if(file==null || !file.exists())
            {
                log_println(" file not found.");
                return -1;
            }
            in = new FileInputStream(file);
            InputSource is = new InputSource(in);
            // A plain Patch serves only as a factory here: DDL gives a DDLPatch and any other
            // ptype gives a RowsPatch2.
            Patch patch = new Patch().createPatch(ptype);
            int cnt = patch.patch(is);
            return cnt;
        }
        finally
        {
            // The input stream is closed whether the patch succeeds or throws.
            try { if(in!=null) in.close(); } catch(Exception e) {} 
        }
    }
    /**
     * Resolves <dir>/<dump>/<db.dir>/<type>/<fname>.xml and returns null, after logging, if either
     * directory level is missing. Whether the file itself exists is checked by the caller.
     */
    private File getFile(String type,String fname) throws Exception
    {
        File dirs = new File(dir,dump);
        if(dirs.exists()==false)
        {
            log_println("Dir not found. : " + dirs.getAbsolutePath());
            return null;
        }
        // This local dir shadows the inherited field from here on, so it holds the db.dir
        // property, not the base directory used just above.
        String dir = (String)prop.get("db.dir");
        dirs = new File(dirs,dir + "/" + type);
        if(dirs.exists()==false)
        {
            log_println("Dir not found. : " + dirs.getAbsolutePath());
            return null;
        }
        File file = new File(dirs,fname + ".xml");
        return file;
    }
    /**
     * Resolves <dir>/<dump>/<db.dir>/<type>.dat. Unlike getFile, it checks neither the db.dir
     * folder nor the file, and leaves a missing list to getRows.
     */
    private File getListFile(String type) throws Exception
    {
        File dirs = new File(dir,dump);
        if(dirs.exists()==false)
        {
            log_println("Dir not found. : " + dirs.getAbsolutePath());
            return null;
        }
        String dir = (String)prop.get("db.dir");
        File file = new File(dirs,dir + "/" + type + ".dat");
        return file;
    }
    /**
     * Fills the three placeholders from prop; for example, with db.owner=APP the text #{owner}.T
     * becomes APP.T. Every DDL text and every streamed data table name passes through here.
     */
    private String replace(String s)
    {
        String ts_data = (String)prop.get("ts_data");
        String ts_index = (String)prop.get("ts_index");
        String owner = (String)prop.get("db.owner");
        s = StringUtil.replace(s,"#{ts_data}",ts_data);
        s = StringUtil.replace(s,"#{ts_index}",ts_index);
        s = StringUtil.replace(s,"#{owner}",owner);
        return s;
    }

    /**
     * Returns the trimmed, non-blank lines in file order, keeping duplicates. Any failure,
     * including a missing or null list file, is printed, and the lines read so far, often none,
     * are returned, so the step then does nothing.
     */
    private List getRows(String type) throws Exception
    {
        File file = getListFile(type);
        List list = new ArrayList();
        
        BufferedReader r = null;
        try
        {
            r = new BufferedReader(new FileReader(file));
            
            String line = null;
            while(r.ready())
            {
                // readLine returns null at end of stream, which also ends the loop.
                line = r.readLine(); if(line==null) break;
                line = line.trim();
                    if(line.length()==0) continue;
                list.add(line);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(r!=null)
            {
               try { r.close(); } catch(Exception e) {} 
            }
        }
        
        return list;
    }
	
    /**
     * Base type whose patch methods return 0; subclasses override one or both. It also holds the
     * two factory methods, so callers create a plain Patch only to pick a subclass.
     */
    class Patch
    {
    		Patch() {}
    	
    		public int patch(Element root) throws Exception
    		{
    			return 0;
    		}
        public int patch(InputSource in) throws Exception
        {
		    return 0;
        }
        public Patch createPatch(String type)
        {
        	if(type.equals("DDL")) 
        		return new DDLPatch();
        	else
        		return new RowsPatch2();
        }
        /**
         * Returns null, after logging, on any read error, including a file with fewer than two
         * lines. It also returns null when the second line does not start with <Patch.
         */
        public Patch createPatch(File f)
        {
        	BufferedReader r = null;
        	try
        	{
        		r = new BufferedReader(new FileReader(f));
				// the patch type is read from the second line of the file
				String line = r.readLine();
				line = r.readLine();
				if(line.startsWith("<Patch") == false)
					return null;
				// The type is read from a fixed offset of 13 up to the next double quote found
				// after offset 14. For a second line <Patch type="DDL">, offset 13 is D and the
				// quote sits at 16, which gives DDL.
				int spos = 13;
				int epos = line.indexOf("\"",spos+1);
				String type = line.substring(spos,epos);
				log_print("Type:" + type);
	        	if(type.equals("DDL")) 
	        		return new DDLPatch();
	        	else
	        		return new RowsPatch2();
        	}
        	catch(Exception e)
        	{
        		log_println("createPatch Error:" + e);
        		return null;
        	}
        	finally
        	{
        		try { r.close(); } catch(Exception e) {}
        	}
        }
    }
    /**
     * Runs the SQL texts held in the DDL children of a patch file's root element.
     */
    class DDLPatch extends Patch
    {
        DDLPatch() { 
        	super();
		}
        public int patch(InputSource is) throws Exception
        {
		    SAXBuilder parser = new SAXBuilder();
		    // No DTD or schema validation is done while building the document.
		    parser.setValidation(false); 
		    parser.setIgnoringElementContentWhitespace(true);
		    
		    Document doc = parser.build(is);
		    Element root = doc.getRootElement();
		    
            return patch(root);
        }
        /**
         * A DDL element's text may hold several statements separated by DELIM. Each piece runs
         * separately and the results are summed; a failed piece adds -1 and the remaining pieces
         * still run.
         */
        public int patch(Element root) throws Exception
    	{
    		List items = root.getChildren("DDL");
    		if(items == null) {log_println("DDL:" + items); return 0;}
    		int cnt = 0;
    		for(int k=0;k<items.size();k++)
    		{
    			Element row = (Element)items.get(k);
    		
    			String sql = row.getText();
    			sql = replace(sql);
    			List l = StringUtil.splits(sql, DELIM, true);
    			for(int i=0;i<l.size();i++)
    			{
    					String ddl = (String)l.get(i);
    					cnt += doDDL(ddl);
    					// A dot is printed at pieces 0, 100, 200 and so on, so each DDL element
    					// shows at least one dot.
    					if(i%100 == 0)
    						log_print(".");
    			}
    		}
    		return cnt;
    	}
        
        /**
         * Opens a fresh connection per statement and commits it alone, so statements already run
         * stay applied when a later one fails. Returns the update count, which is 0 for statements
         * that return nothing, or -1 after logging the exception and the SQL.
         */
        public int doDDL(String sql) throws Exception
        {
        	Connection con = null;
        	PreparedStatement pstmt=null;
        	int cnt = 0;
        	try
        	{
				con = getConnection();
				con.setAutoCommit(false);
				pstmt = con.prepareStatement(sql);
				cnt = pstmt.executeUpdate();
				con.commit();
			}
	        catch(Exception e)
			{
				log_println(e + "\n" + sql);
				return -1;
			}
	        finally
	        {
	        		if(pstmt!=null) try { pstmt.close(); } catch(Exception e) {}
	        		if(con!=null) try { con.close(); } catch(Exception e) {}
	        }
	        
    			return cnt;
        }
    }
    
    /**
     * Streams the data file with SAX, so each row is inserted as it is read rather than after a
     * whole document is built.
     */
    class RowsPatch2 extends Patch
    {
    		public RowsPatch2() { 
    			super();
    		}
    		public int patch(InputSource is) throws Exception
    		{
    					XMLReader xr = XMLReaderFactory.createXMLReader();
    					RowsHandler handler = new RowsHandler();
    					xr.setContentHandler(handler);
    					// DefaultHandler.fatalError rethrows, so a malformed file still ends the
    					// parse with an exception.
    					xr.setErrorHandler(handler);
            		try
            		{
            			xr.parse(is);
            		}
            		finally
            		{
            			// Closes the connection even when parsing throws. After a normal parse,
            			// endDocument has already closed it, and closing a closed JDBC connection
            			// has no effect.
            			handler.closeConnection();
            		}
            		// The count sums the update counts of successful inserts only; this path never
            		// yields -1.
            		return handler.getCount();
        }
    }
    /**
     * State machine over one data file. TABLE, KEYSTR, COLS and TYPES fill the metadata; the ROWS
     * start builds the insert, each ROW end inserts the gathered row, and the ROWS end closes the
     * statement. TABLE and COLS must therefore come before ROWS, and TYPES before the first ROW
     * ends.
     */
    class RowsHandler extends DefaultHandler
    {
    	private String table;
    	private String typestr;
    	private String keystr;
    	private String colstr;
    	private String[] cols;
    	private String[] keys;
    	private String[] types;
    	/**
    	 * Which text is being collected: 1 table, 2 keys, 3 columns, 4 types, 11 inside the rows,
    	 * 0 nothing.
    	 */
    	private int type = 0;
    	private Data row;
    	/**
    	 * Column whose text is being gathered within a row; it is reset on every end tag.
    	 */
    	private String col;
    	private boolean bRow = false;
    	private int cnt = 0;
    	
    	public int getCount() { return cnt; }
    	
	    public RowsHandler()
	    {
	    	
	    }
	    private Connection con = null;
        private PreparedStatement pstmt=null;
	    /**
	     * One connection in autocommit mode serves the whole file, so each row commits on its own.
	     */
	    public void startDocument()
	    {
	    		openConnection();
	    }
	    public void endDocument()
	    {
		    	closeConnection();
	    }
	    public void startElement(String uri, String name,String qName,Attributes atts)
	    {	    	
	    		if (qName.equals(TABLE)) {
	    			type = 1;
	    		} else if (qName.equals(KEYSTR)) {
	    			type = 2;
	    		} else if (qName.equals(COLS)) {
	    			type = 3;
	    		} else if (qName.equals(TYPES)) {
	    			type = 4;
	    		} else if (qName.equals(ROW)) {
	    			type = 11;
	    			row = new Data();
	    		} else if (qName.equals(ROWS)) {
	    			type = 0;
	    			try
	    			{
	    				// A failure here is only logged, and rows then fail one by one in insert.
	    				createStatement();
	    			}
	    			catch(Exception e)
	    			{
	    				log_println("createStatement Error : " + e);
	    				
	    			}
	    		} else if (type == 11) {
	    			// Inside the rows any unmatched element names a column; for example, <NAME>
	    			// inside a row sets col to NAME.
	    			col = qName;
	    		}
	    }
	    public void endElement(String uri, String name,String qName)
	    {	    	
	    	// Header states drop back to 0 so that whitespace after, for example, the table's
	    	// closing tag is not appended to the table name. State 11 is kept across rows so later
	    	// column tags are still recognised.
	    	switch(type)
	    		{
	    		case 1:
	    			type = 0; break;
	    		case 2:
	    			type = 0; break;
	    		case 3:
	    			type = 0; break;
	    		case 4:
	    			type = 0; break;
	    	}
	    	if(qName.equals(ROW))
	    	{
	    		insert();
	    	}
	    	else if(qName.equals(ROWS))
	    	{
	    		try
	    		{
					closeStatement();
				}
	    		catch(Exception e)
				{
	    			
				}
	    	}
	    	// Clearing col after every end tag discards whitespace between column elements and
	    	// after each row.
	    	col = "";
	    }
	    public void characters(char[] ch,int start,int length)
	    {
	    	// SAX may split one text node into several calls, so each case appends to the text so
	    	// far and re-splits the header arrays after every chunk. For example, cols text A,B
	    	// followed by ,C gives colstr A,B,C and cols [A,B,C].
	    	String s = new String(ch, start, length);
	    	
	    	switch(type)
			{
			case 1:
				table = table==null ? s : table + s; break;
			case 2:
				keystr = keystr==null ? s : keystr + s;
				keys = StringUtil.getArray(keystr,','); break;
			case 3:
				colstr = colstr==null ? s : colstr + s;
				cols = StringUtil.getArray(colstr,','); break; 
			case 4: 
				typestr = typestr==null ? s : typestr + s;
				types = StringUtil.getArray(typestr,','); break;
			case 11:
				if(StringUtil.valid(col))
				{
					// Appending keeps multi-chunk values whole; a column element repeated within
					// one row has its texts concatenated.
					String prev = row.get(col);
					row.put(col, prev==null ? s : prev + s);
				}
				break;
			}
		}
	    /**
	     * Builds one parameterised insert from the replaced table name and cols. With table
	     * #{owner}.T, owner APP and cols [A,B], the result is insert into APP.T(A,B) values (
	     * ?,?).
	     */
	    public void createStatement() throws Exception
	    {    
    		StringBuffer buf = new StringBuffer();
    		String tmp = replace(table);
    		buf.append("insert into ").append(tmp).append('(');
    		for(int j=0;j<cols.length;j++)
    		{
    			if(j>0) buf.append(',');
    			buf.append(cols[j]);
    		}
    		buf.append(") values ( ");
    		for(int j=0;j<cols.length;j++)
    		{
    			if(j>0) buf.append(',');
    			buf.append('?');
    		}
    		buf.append(")");
    		String sql = buf.toString();
    		// Without a connection no statement is prepared, and pstmt stays null.
    		if(con!=null)
    			pstmt = con.prepareStatement(sql);
    }
    	public void closeStatement() throws Exception
    	{
    			try
    			{
    				if(pstmt!=null) pstmt.close();
    			}
    			catch(Exception e)
    			{}
    }
        /**
         * A failure is logged and con stays null, and the parse carries on.
         */
        public void openConnection() {
        try
        {
    	    	con = getConnection();
    	    	con.setAutoCommit(true);
        }
        catch(Exception e)
        {
        		log_println("Start document Error : " + e);
        }
        }
        public void closeConnection()
        {
	    	    try
	    	    {
				if(con != null)
		    	    {
					con.close();
		    	    }
	    	    }
	    	    catch(Exception e)
	    	    {
	    	    }
        }
        /**
         * Parameters are bound by position j+1 in cols order. DATE columns are parsed with Time
         * and bound with their time, and an empty value binds SQL null. Other types are bound as
         * strings for the database to convert. A failed row is logged and skipped, and cnt grows
         * only on success.
         */
        public void insert()
        {
        	
        	// cnt in this heading is the number of rows inserted so far, not the row's position in
        	// the file.
        	String deb = "\nRow[" + cnt + "]\n";
    		String v = null;
    		String log = "";
    		try
    		{
				for(int j=0;j<cols.length;j++)
				{
					v = row.get(cols[j]);
					deb += "\n" + cols[j] + "=" + v;
					// types must line up with cols, since types[j] gives the type of cols[j].
					if(types[j].equals("DATE"))
					{
						if(StringUtil.valid(v))
						{
							Time tm = new Time(v);
							pstmt.setTimestamp(j+1, new java.sql.Timestamp(tm.getTime()));
						}
						else
							pstmt.setDate(j+1, null);
					}
					else
					{
						pstmt.setString(j+1, v);
					}
				}
				// log takes the dump only after every value is bound, so a binding error logs just
				// the exception, while an executeUpdate error also shows the row.
				log = deb;
	    			cnt += pstmt.executeUpdate();
    		}
    			catch(Exception e)
    			{
    				log_println(log + "\n" + e);
    				e.printStackTrace();
    			}
    }
    }
    /**
     * DOM-based row import: each child of the root is a table block holding TABLE, KEYSTR, COLS,
     * TYPES and a Rows child.
     */
    class RowsPatch extends Patch
    {
    	RowsPatch() { }
    	// moves CLOB/BLOB/LONG columns to the end of the column list
    	public String[][] fixColumns(String[] cols,String[] types)
    	{
    		// Both result rows are sized from types, and each group keeps its order; cols [A,B,C]
    		// with types [CLOB,NUMBER,DATE] become [B,C,A] and [NUMBER,DATE,CLOB].
    		String[][] arr = new String[2][types.length];
    		int idx = 0;
    		for(int i=0;i<types.length;i++)
    		{
    			if( "CLOB".equals(types[i]) || "BLOB".equals(types[i]) || "LONG".equals(types[i]) )
    				continue;
    			arr[0][idx] = cols[i];
    			arr[1][idx++] = types[i];
    		}
    		for(int i=0;i<types.length;i++)
    		{
    			if( "CLOB".equals(types[i]) || "BLOB".equals(types[i]) || "LONG".equals(types[i]) )
    			{    			
	    			arr[0][idx] = cols[i];
	    			arr[1][idx++] = types[i];
    			}
    		}
    		return arr;
    	}
    	/**
    	 * Each block gets its own connection with autocommit off and a single commit after its
    	 * rows; a failing row is logged and skipped. The method returns right after the first
    	 * block that commits. A block whose connection or statement fails is rolled back, and the
    	 * next block is tried; -1 means no block committed.
    	 */
    	public int patch(Element root) throws Exception
    	{
    		List items = root.getChildren();
    		if(items == null) {return 0;}
    		for(int k=0;k<items.size();k++)
    		{
    			Element item = (Element)items.get(k);
    			
    			String table = item.getChildText(TABLE);
    			String keystr = item.getChildText(KEYSTR);
    			String colstr = item.getChildText(COLS);
    			String typestr = item.getChildText(TYPES);
    			String[] cols = StringUtil.getArray(colstr,',');
    			String[] keys = StringUtil.getArray(keystr,',');
    			String[] types = StringUtil.getArray(typestr,',');
    			
    			String[][] arr = fixColumns(cols,types);
    			cols = arr[0];
    			types = arr[1];
    			
    			Element el = item.getChild("Rows");
    		
    			List rows = el.getChildren();
    			
    			StringBuffer buf = new StringBuffer();
	    		// The table name is used as written, without placeholder replacement.
	    		buf.append("insert into ").append(table).append('(');
	    		for(int j=0;j<cols.length;j++)
	    		{
	    			if(j>0) buf.append(',');
	    			buf.append(cols[j]);
	    		}
	    		buf.append(") values ( ");
	    		for(int j=0;j<cols.length;j++)
	    		{
	    			if(j>0) buf.append(',');
	    			buf.append('?');
	    		}
	    		buf.append(")");
	    		String ipsql = buf.toString();
	    		Connection con = null;
	    	    PreparedStatement pstmt=null;
	    	    String log = "";
	    	    String v = null;
				try
				{
					con = getConnection();
					con.setAutoCommit(false);
					
					int cnt = 0;
					pstmt = con.prepareStatement(ipsql);			
					for(int i=0;i<rows.size();i++)
					{
						Element row = (Element)rows.get(i);
						
						String deb = "\nRow[" + i + "]\n";
						
						try
						{
							for(int j=0;j<cols.length;j++)
							{
								v = row.getChildText(cols[j]);
								deb += "\n" + cols[j] + "=" + v;
								if(types[j].equals("DATE"))
								{
									if(StringUtil.valid(v))
									{
										Time tm = new Time(v);
										// DATE values are bound as java.sql.Date here, whereas
										// RowsHandler.insert binds a Timestamp.
										Date dt = new Date(tm.getTime());
										pstmt.setDate(j+1, dt);
									}
									else
										pstmt.setDate(j+1, null);
								}
								else
								{
									pstmt.setString(j+1, v);
								}
							}
							log = deb;
	                		cnt += pstmt.executeUpdate();
	                }
						catch(Exception e)
						{
							log_println(log + "\n" +  e);
						}
					}
					con.commit();
					
					return cnt;
				}
				catch(Exception e)
				{
					if(con!=null) con.rollback();
				}
				finally
				{
		        		if(pstmt!=null) try { pstmt.close(); } catch(Exception e) {}
		        		if(con!=null) try { con.close(); } catch(Exception e) {}
		        }
    		}
    		return -1;
    	}
    }
    
    /**
     * Copies <dir>/<app_dump>/<apps.dir> into <setup.dir>/<apps_dir>, creating the target if
     * needed. An apps.dir that StringUtil.invalid rejects skips the step; a missing source or a
     * target that cannot be created is logged and ends it.
     */
    private void copyApps()
    {
        String dname = (String)prop.get("apps.dir");
        if(StringUtil.invalid(dname)) { log_println("Apps-install skipped."); return; }
        File dirs = new File(dir,app_dump + "/" + dname);
        if(dirs.exists()==false)
        {
            log_println("Apps-Directory not found. " + dirs.getAbsolutePath());
            return;
        }
        
        String sd = (String)prop.get("setup.dir");
        File s_dir = new File(sd,apps_dir);
        if(s_dir.exists()==false)
        {
            boolean b = s_dir.mkdirs();
            if(b==false)
            {
                log_println("Apps-Directory create failed. " + s_dir.getAbsolutePath());
                return;
            }
        }
        
        copy(dirs.getAbsolutePath(),s_dir.getAbsolutePath());
    }
    
    /**
     * Same steps as copyApps, using was.dir, was_dump and was_dir.
     */
    private void copyWas()
    {
        String dname = (String)prop.get("was.dir");
        if(StringUtil.invalid(dname)) { log_println("Was-install skipped."); return; }
        File dirs = new File(dir,was_dump + "/" + dname);
        if(dirs.exists()==false)
        {
            log_println("Was-Directory not found. " + dirs.getAbsolutePath());
            return;
        }
        
        String sd = (String)prop.get("setup.dir");
        File s_dir = new File(sd,was_dir);
        if(s_dir.exists()==false)
        {
            boolean b = s_dir.mkdirs();
            if(b==false)
            {
                log_println("Apps-Directory create failed. " + s_dir.getAbsolutePath());
                return;
            }
        }
        
        copy(dirs.getAbsolutePath(),s_dir.getAbsolutePath());
    }    
    /**
     * copyDir applies the skip list two ways: directories by exact name, files by suffix. A .svn
     * folder and a file such as db.lck are skipped, while a folder named logs is copied.
     */
    private void copy(String src_dir,String dest_dir)
    {
        String sSkips = ".svn,.lck,.log";
        String[] skips = StringUtil.getArray(sSkips,',');
        
        File s_dir = new File(src_dir);
        if(s_dir.exists()==false || s_dir.isDirectory()==false)
        {
            log_println(src_dir + " not found.");
            return;
        }
        File d_dir = new File(dest_dir);
        if(d_dir.exists()==false) d_dir.mkdirs();

        copyDir(s_dir,d_dir,skips,0);
    }
    
    /**
     * Recursively copies s into d and returns the number of directories copied; files are copied
     * but not counted. If s.list() returns null or anything throws, the error is logged and the
     * count so far is returned, and anything already copied stays in place.
     */
    private int copyDir(File s,File d,String[] skips,int depth)
    {
        int cnt = 0;
        try
        {
            String[] files = s.list();
            for(int i=0;i<files.length;i++)
            {
                File sf = new File(s,files[i]);
                if(sf.isDirectory()) 
                {
                    // directories are skipped on an exact name match
                    boolean skip = false;
                    for(int k=0;k<skips.length;k++)
                    {
                        if(skips[k].equals(files[i])) {skip = true; break;}
                        
                    }
                    
                    if(skip==false)
                    {
                        cnt++;
                        File df = new File(d,files[i]);
                        
                        // An existing destination directory is reused, and files already in it are
                        // left alone.
                        if(df.exists()==false) { df.mkdir(); }
                        cnt += copyDir(sf,df,skips,depth+1);
                    }
                }
                else
                {
                    // files are skipped on a matching suffix
                    boolean skip = false;
                    for(int k=0;k<skips.length;k++)
                    {
                        int flen = files[i].length();
                        int slen = skips[k].length();
                        if(flen>=slen)
                        {
                            // For app.log and the skip .log, flen is 7 and slen is 4, so
                            // substring(3) is .log and the file is skipped.
                            if(skips[k].equals(files[i].substring(flen-slen))) {skip = true; break;}
                        }
                    }
                    
                    if(skip==false)
                    {
                        File df = new File(d,files[i]);
                        copyFile(sf,df);
                    }
                }
            }
            return cnt;
        }
        catch(Exception e)
        {
        		log_println("copyDir : " + e.getMessage());
        }
        return cnt;
    }
    
    /**
     * Copies through NIO channels in 1024-byte chunks, overwriting d if it exists. Errors are
     * logged rather than thrown, so copyDir moves on to the next file.
     */
    private void copyFile(File s,File d)
    {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        FileChannel inc = null;
        FileChannel outc = null;
        try
        {
             fin = new FileInputStream(s);
             fout = new FileOutputStream(d);
             inc = fin.getChannel();
             outc = fout.getChannel();
             ByteBuffer buf = ByteBuffer.allocateDirect(1024);
             while(true)
             {
                // read returns -1 only at end of file. flip exposes the bytes just read for
                // writing, and clear readies the buffer for the next read.
                if(inc.read(buf)==-1) {break;}
                buf.flip();
                outc.write(buf);
                buf.clear();
             }
        }
        catch(FileNotFoundException ex)
        {
            log_println(" > File Copy not found : " + s);
        }
        catch(IOException ex)
        {
            log_println(" > File Copy : " + s + " : " + ex);
        }
        finally
        {
        		// Each close has its own try, so one failure does not prevent the others.
        		try { fin.close(); } catch(Exception e) { log_println("copyFile : " + e.getMessage()); }
        		try { fout.close(); } catch(Exception e) { log_println("copyFile : " + e.getMessage()); }
        		try { inc.close(); } catch(Exception e) { log_println("copyFile : " + e.getMessage()); }
        		try { outc.close(); } catch(Exception e) { log_println("copyFile : " + e.getMessage()); }
        }
    }
    
    public String getName() { return "setup"; }
    /**
     * Takes the ini directory as the first argument and runs the import and deploy once.
     */
    public static void main(String[] args)
    {
        if(args.length<1)
        {
            System.out.println("Usage: java org.lorberen.setup.Imp ini_dir");
            return;
        }
        String dir = args[0];
        Imp setup = new Imp(dir);
        setup.execute();
    }

	
}
