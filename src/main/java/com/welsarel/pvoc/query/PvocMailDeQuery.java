/*
 * Builds Oracle SQL text for mail result rows and mail master records; every method is static and
 * only returns a string, so callers execute it and bind any ? markers themselves. The list and
 * recipient queries embed the mail id as a quoted literal through toLiteral, while insert, update,
 * delete and detail queries use ? parameters instead. Several methods splice a caller-supplied
 * subQuery fragment into the WHERE clause just before ORDER BY, so that fragment must be empty or
 * begin with a conjunction such as "and".
 */
package com.welsarel.pvoc.query;

public class PvocMailDeQuery {

	/* 메일 리스트을 뽑환다  */
	public static String getSelectQuery(int start, int end, String subQuery, String m_id) {

		// Lists the result rows of one mail, each joined to the employee table for emp_name; a
		// result whose user_id has no matching emp_id is dropped by this inner join.
		StringBuffer query = new StringBuffer();
		query.append( "\n select  " );             
		query.append( "\n     id      " );        
		query.append( "\n    ,user_id     ");       
		query.append( "\n    ,emp_name     ");           
		query.append( "\n    ,status     ");  
		// The two wrapping selects number the ordered rows with rownum, but no rownum bound is
		// applied here, so every matching row is returned.
		query.append( "\n from( select a.*, rownum rnum from (    " );         
		query.append( "\n     select  " );                
		query.append( "\n           A.id      " );               
		query.append( "\n          ,A.user_id     " );               
		query.append( "\n          ,B.emp_name     " );         
		query.append( "\n          ,A.status     " );  
		query.append( "\n     from vc_result_docs A, ecf_employee B       " );                                                
		query.append( "\n     where A.user_id = B.emp_id          \t\t " );                   
		// m_id goes in as a quoted literal rather than a ? marker, so the finished statement needs
		// no bound parameters.
		query.append( "\n     and A.m_id = " ).append(toLiteral(m_id));                    
		// subQuery is appended verbatim inside the WHERE clause, so it has to be empty or start
		// with "and".
		query.append( subQuery);     
		// to_number makes ids sort numerically, so '10' comes before '9' in descending order; an
		// id holding non-digits makes Oracle raise a conversion error.
		query.append( "\n     order by to_number(A.id) desc           " );
		query.append( "\n ) a "  + "  ) t1  ");

		
		return query.toString();
	}

	/* 전체 카운터 수  */
	public static String getCountQuery(String subQuery) {

		// Returns a single row with column cnt; "where 1 = 1" lets subQuery always start with
		// "and", even when it adds the first condition.
		StringBuffer query = new StringBuffer();
		query.append( "\n select " );                
		query.append( "\n      count(*) cnt  " );			      
		query.append( "\n from vc_code_docs "  ); 
		query.append( "\n where 1 = 1  "  );
		query.append( subQuery);  

		return query.toString();
	}

	

	public static String getDetailQuery() {

		// Takes one ? for id; nvl reports a null del as 'N'.
		StringBuffer query = new StringBuffer();
		query.append( "\n select " );                
		query.append( "\n       id      " );        
		query.append( "\n      ,c_name     " );         
		query.append( "\n      ,nvl(del,'N') del  " ); 
		query.append( "\n from vc_code_docs\t" );                
		query.append( "\n where id = ?"  );

		return query.toString();
	}



	/* insert  */
	public static String getInsertQuery(){

		// Binds seven ? values in this order: email_nm, m_desc, code_id, group_id, del, reg_id,
		// m_date; id comes from vc_master_seq and m_cdate is sysdate.
		StringBuffer query = new StringBuffer();
		query.append( "\n insert into vc_master_docs( " );                
		query.append( "\n      id\t  " );         
		query.append( "\n     ,email_nm    " );            
		query.append( "\n     ,m_desc    " );   
		query.append( "\n     ,code_id    " );   
		query.append( "\n     ,group_id    " );   
		query.append( "\n     ,del       " );   
		query.append( "\n     ,reg_id       " ); 
		query.append( "\n     ,m_date       " ); 
		query.append( "\n     ,m_cdate       " ); 
		query.append( "\n )values( " );                
		query.append( "\n    vc_master_seq.nextval " );         
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );            
		query.append( "\n     ,? " );            
		query.append( "\n     ,sysdate " ); 
		query.append( "\n ) " );            

		return query.toString();
	}

	public static String getUpdateQuery(){

		// Sets status to 'close' on every result row of the mail whose id is bound to the single ?
		// for m_id.
		StringBuffer query = new StringBuffer();
        query.append( "\n update vc_result_docs set  " );           
		query.append( "\n    status  = 'close' " );  
		query.append( "\n where m_id = ? " );   

		return query.toString();
	}

	public static String getDeleteQuery(){

		// Deletes one master record; the only parameter is its id.
		StringBuffer query = new StringBuffer();
		query.append( "\n delete from  vc_master_docs  " );
		query.append( "\n where id       = ? " );     

		return query.toString();
	}


	 /*메일분류 꼬리표(태그)  */
   public static String getSelectComboQuery() {

		// Supplies id and c_name pairs for a selection list, newest numeric id first.
		StringBuffer query = new StringBuffer();
		query.append( "\n     select  " );                
		query.append( "\n           id      " );             
		query.append( "\n          ,c_name     " );         
		query.append( "\n     from vc_code_docs           " );                                 
		query.append( "\n     order by to_number(id) desc           " );	

		return query.toString();
	}
   
   
   /*메일분류 그룹  */
   public static String getSelectCombo2Query() {

		// Same shape as the code list, but reads id and g_name from vc_group_docs.
		StringBuffer query = new StringBuffer();
		query.append( "\n     select  " );                
		query.append( "\n           id      " );             
		query.append( "\n          ,g_name     " );         
		query.append( "\n     from vc_group_docs           " );           
		query.append( "\n     order by to_number(id) desc           " );	

		return query.toString();
	}
   
   /* 엑셀 리스트 */
   public static String getExcelQuery(String subQuery) {

		// The (+) outer joins keep mails with no matching code or group, leaving code_nm or
		// group_nm null; with no rownum bound this returns every filtered row, and rnum is not
		// selected outward.
		StringBuffer query = new StringBuffer();
		query.append( "\n select  " );             
		query.append( "\n     id      " );        
		query.append( "\n    ,email_nm     ");       
		query.append( "\n    ,m_desc     ");      
		query.append( "\n    ,m_date     ");           
		query.append( "\n    ,code_id     ");          
		query.append( "\n    ,nvl(del,'Y') del     ");        
		query.append( "\n    ,to_char(m_cdate,'yyyy/mm/dd') m_cdate     ");
		query.append( "\n    ,reg_id     ");         
		query.append( "\n    ,reg_nm     ");   
		query.append( "\n    ,code_nm     ");   
		query.append( "\n    ,group_id     ");   
		query.append( "\n    ,group_nm     ");   
		query.append( "\n from( select a.*, rownum rnum from (    " );         
		query.append( "\n     select  " );                
		query.append( "\n           A.id      " );               
		query.append( "\n          ,A.del     " );  
		query.append( "\n          ,A.code_id     " );               
		query.append( "\n          ,A.reg_id     " );                           
		query.append( "\n          ,A.m_cdate        " ); 
		query.append( "\n    \t  ,A.email_nm     " );         
		query.append( "\n    \t  ,A.m_desc     " );          
		query.append( "\n    \t  ,A.m_date     " );    
		query.append( "\n    \t  ,B.EMP_NAME as reg_nm     " );   
		query.append( "\n    \t  ,C.c_name as code_nm     " );    
		query.append( "\n    \t  ,A.group_id     " );     
		query.append( "\n    \t  ,D.g_name as group_nm     " );
		query.append( "\n     from vc_master_docs A, ecf_employee B, vc_code_docs C, vc_group_docs D          " );                                                
		query.append( "\n     where A.reg_id = B.emp_id           " );                   
		query.append( "\n     and A.code_id = C.ID(+)           " );
		query.append( "\n     and A.group_id = D.ID(+)           " );
		query.append( subQuery);                        
		query.append( "\n     order by to_number(id) desc           " );
		query.append( "\n ) a " + " ) t1  " );

		return query.toString();
	}   

   /* 메일을 보내기 전에 인원 점검  */
	public static String mailGoQuery(String subQuery, String m_id) {

		// Lists recipients of one mail whose result status is not 'done', adding each employee's
		// emp_email and the mail's img_id from vc_master_docs.
		StringBuffer query = new StringBuffer();
        query.append( "\n select  " );
        query.append( "\n id\t" );
        query.append( "\n ,user_id " );
        query.append( "\n ,emp_name "  );
        query.append( "\n ,status " );
        query.append( "\n ,emp_email " );
        query.append( "\n ,img_id "  );
        query.append( "\n from( select a.*, rownum rnum from ( " );
		query.append( "\n select " ); 
		query.append( "\n A.id " );
		query.append( "\n ,A.user_id " );
		query.append( "\n ,B.emp_name " );
		query.append( "\n ,A.status " );
		query.append( "\n ,B.emp_email " );
		query.append( "\n ,C.img_id " );
		query.append( "\n from vc_result_docs A, ecf_employee B, vc_master_docs C " );
		query.append( "\n where A.user_id = B.emp_id " );
		query.append( "\n and A.m_id = "   ).append(toLiteral(m_id));  
		query.append( "\n and A.status != 'done' " );
		query.append( subQuery);
		// Because all conditions are joined by and, this master join may follow subQuery, yet a
		// result row without a master record is still dropped.
		query.append( "\n and A.m_id = C.ID " 	 );                                                                              
		query.append( "\n order by to_number(A.id) desc " );         
		query.append( "\n ) a "  + "  ) t1 "  );
		return query.toString();
	}   

	private static String toLiteral(String value) {
		// Wraps the value in single quotes and doubles any quote inside, so O'Neil becomes
		// 'O''Neil'; String.valueOf turns null into the text null, which yields 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
