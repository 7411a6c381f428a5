package com.welsarel.bat.xfrm;

import java.sql.Connection;

import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class XfrmDAO {
	
	Connection src_con;
	Connection con;	
	
	protected XfrmDAO( Connection src_con, Connection con) throws Exception
	{
		this.src_con = src_con;
		this.con = con;
	}

	/**
	 * The target rows are deleted after the source is read. A source query error comes back
	 * through isError rather than as an exception, and then 0 is returned with nothing deleted or inserted.
	 */
	protected int sync( String src, String tgt, String del) throws Exception
	{
		int cnt = 0;
		RecordSet	rs = null;
		
		try {
			Result r = getSources(src);
			
			if ( r.isError) return cnt;
			
			 deletes( del);
			
		    rs = r.getRecordSet();
		 
	    	cnt = inserts( tgt, rs);
			
		} finally {
			try {
				if ( rs != null ) rs.close();
			} catch ( Exception ig ) {}
		}
				
				
		return cnt;
	}
	
	protected Result getSources( String sql)  {
		Result result = null;

        DbMgr db = new DbMgr();
        result  = db.queryWrapper( src_con, sql);
        
        return result; 
	}
	
	protected int deletes( String sql) throws Exception
	{
		int					count = 0;
        JPreparedStatement	pstmt = new JPreparedStatement( con, sql);
        try {
        count = pstmt.executeUpdate();
        } finally {
            try { pstmt.close(); } catch ( Exception ig ) {}
        }
			
        	
        return count;
	}
	
	
	/**
	 * Each source row is bound by column position, so the insert must have one placeholder per
	 * selected column, in the same order.
	 */
	protected int inserts( String sql, RecordSet rs) throws Exception
	{
		int					count = 0;
        JPreparedStatement	pstmt = new JPreparedStatement( con, sql);
        pstmt.setLogging( false);
        try {
        
        int i = 0;
   	    while (rs.next()) {
   	    	
   	    	
   	    	int ccnt = rs.getColumnCount();
   	    	
   	    	// copy every column of the source row as a string parameter
   	    	for ( int j = 0; j < ccnt; j++ )
   	    		pstmt.setString( j+1, rs.get(j+1));
   	    	
   	      count += pstmt.executeUpdate();
	    	
	        		
	        // progress output: block number every 1000 rows, a dot every 10
	        if ( i % 1000 == 0 ) System.out.print("\n["+(i/1000)+"]");
	        if ( i % 10 == 0 ) System.out.print(".");
	       
	        // i is counted after printing, so row 0 prints "[0]." and row 1000 prints "[1].".
	        i++;
    	}
   	    System.out.println();
        } finally {
            try { pstmt.close(); } catch ( Exception ig ) {}
        }
        	
        return count;
	}
}
