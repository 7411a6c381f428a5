/*
 * Holds one stored SQL definition read from a record: a default statement, variants for other
 * database types, a config string, the database to run it on, and how it is called.
 */
package com.welsarel.efc;

import org.lorberen.rdb.DBSource;
import org.lorberen.rdb.RecordSet;

public class Sql
{
    public String	id ;
    public String	name ;
    public String   sql ;
    public String   sql_db2 ;
    public String   sql_mssql ;
    public String   sql_config ;
    public String   db_name ;
    public int      callType = DEFAULT;

    public Sql()    {}

    public Sql(RecordSet rs)
    {
		id		= rs.get("sql_id") ;
		name	= rs.get("sql_name") ;
		sql  	= rs.get("sql_sql") ;
		sql_db2 = rs.get("sql_sql_db2") ;
		sql_mssql = rs.get("sql_sql_mssql") ;
		sql_config = rs.get("sql_config") ;
		db_name = rs.get("sql_db_name") ;

		// A missing or empty sql_db_name falls back to the globally configured database.
		if (db_name == null || db_name.equals("")) 
            db_name = GlobalConfig.getInstance().getDbName();
		
		String callTypeName = rs.get("sql_call_type").toUpperCase();
		// Compared in upper case, so "call_query" also selects CALL_QUERY; any other value keeps
		// DEFAULT.
		if (callTypeName.equals("CALL_QUERY")) {
		    callType = CALL_QUERY;
		} 
	}

    public String  getID()
    {
        return id ;
    }

    public String getSql()
    {
        String result = null ;
        
        // 3: DB2, 2: MS SQL Server
        if (DBSource.getDbType() == 3)
        {
            result = sql_db2 ;	
        }
        else if (DBSource.getDbType() == 2)
        {
        	result = sql_mssql ;
        }
        else 
        	result = sql ;
        
        // An empty variant for the current database falls back to the default statement.
        if (result == null || result.equals("")) result = sql ;

        return result ;
    }

    public String getSqlConfig()
    {
        return sql_config ;
    }

    public String getDbName() {
        return db_name ;
    }
    
    public static final int DEFAULT = 0; 
    public static final int CALL_QUERY = 1;
}
