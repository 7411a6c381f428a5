/*
 * Builds Oracle SQL text for mail master records, their lookups, the recipient list of a group,
 * send and close status changes, and file lists; each static method only returns a string for the
 * caller to run. Paging, count and export queries share the same joins: employee by inner join on
 * reg_id, and code, group and image by outer join. The list and export methods splice a
 * caller-supplied subQuery into the WHERE clause before ORDER BY, so it must be empty or start
 * with "and". Status strings written here are 'send' and 'close'.
 */
package com.welsarel.pvoc.query;

public class PvocMailQuery {

	/* 메일 리스트을 뽑환다  */
	public static String getSelectQuery(int start, int end, String subQuery) {

		// Returns one page of mail records with registrant, code and group names; start and end
		// are row counts, so start=10, end=20 yields the 11th through 20th rows in descending id
		// order.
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
		// The inner join drops mails whose reg_id has no employee; the (+) joins below keep mails
		// with no code or group and leave the name null.
		query.append( "\n     where A.reg_id = B.emp_id           " );                   
		query.append( "\n     and A.code_id = C.ID(+)           " );
		query.append( "\n     and A.group_id = D.ID(+)           " );
		query.append( subQuery);                        
		query.append( "\n     order by to_number(id) desc           " );
		// rownum is capped at end inside, and rnum is filtered outside, because a condition like
		// rownum > 10 at one level never matches; with start=0 the first end rows are returned.
		query.append( "\n ) a where rownum <= " +  end +     " ) t1 where rnum > " + start);

		return query.toString();
	}

	/* 전체 카운터 수  */
	public static String getCountQuery(String subQuery) {

		// Uses the same employee inner join as the list query and leaves out the outer joins,
		// which never drop rows, so with the same subQuery cnt equals the total the list pages
		// through.
		StringBuffer query = new StringBuffer();
		query.append( "\n select " );                
		query.append( "\n      count(*) cnt  " );			      
		query.append( "\n from vc_master_docs A, ecf_employee B "  ); 
		query.append( "\n where A.reg_id = B.emp_id "  );
		query.append( subQuery);  

		return query.toString();
	}

	/* 메일 상세  */
	public static String getDetailQuery() {

		// Takes one ? for id and reports a null del as 'N'.
		StringBuffer query = new StringBuffer();
		query.append( "\n select " );                
		query.append( "\n       id      " );        
		query.append( "\n      ,email_nm, m_desc, code_id, group_id, img_id, title, status " );
		query.append( "\n      ,nvl(del,'N') del  " ); 
		query.append( "\n from vc_master_docs\t" );                
		query.append( "\n where id = ?"  );

		return query.toString();
	}



	/* insert  */
	public static String getInsertQuery(){

		// Binds eight ? values in order: email_nm, m_desc, code_id, group_id, del, reg_id, then
		// img_id and title; id comes from vc_master_seq, and m_date and m_cdate both become
		// sysdate.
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
		query.append( "\n     ,img_id       " ); 
		query.append( "\n     ,title       " ); 
		query.append( "\n     ,m_cdate       " ); 
		query.append( "\n )values( " );                
		query.append( "\n    vc_master_seq.nextval " );         
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                                
		query.append( "\n     ,? " );            
		// m_date is sysdate here, not bound, which is why the two following ? markers belong to
		// img_id and title.
		query.append( "\n     ,sysdate " ); 
		query.append( "\n     ,? " ); 
		query.append( "\n     ,? " ); 
		query.append( "\n     ,sysdate " ); 
		query.append( "\n ) " );            

		return query.toString();
	}
	
	/* update  */
	public static String getUpdateQuery(){

		// Binds nine ? values: the eight column values in the listed order, then the id of the row
		// to change last; status, m_date and m_cdate are left unchanged.
		StringBuffer query = new StringBuffer();
		query.append( "\n update vc_master_docs set  " ); 
		
		query.append( "\n     email_nm          = ? " ); 
		query.append( "\n     ,m_desc          = ? " ); 
		query.append( "\n     ,code_id          = ? " ); 
		query.append( "\n     ,group_id          = ? " ); 
		query.append( "\n     ,del      = ? " ); 
		query.append( "\n     ,reg_id  = ? " );
		query.append( "\n     ,img_id  = ? " );
		query.append( "\n     ,title  = ? " );
		query.append( "\n where id = ? " ); 
		
		return query.toString();
	}

	/* 삭제한다  */
	public static String getDeleteQuery(){

		// Deletes one master record by its bound id.
		StringBuffer query = new StringBuffer();
		query.append( "\n delete from  vc_master_docs  ");                
		query.append( "\n where id       = ? " );         

		return query.toString();
	}

	 /*메일분류 꼬리표(태그)  */
    public static String getSelectComboQuery() {

		// Supplies id and c_name pairs for a selection list, highest numeric id first.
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

		// Supplies id and g_name pairs from vc_group_docs in the same order.
		StringBuffer query = new StringBuffer();
		query.append( "\n     select  " );                
		query.append( "\n           id      " );             
		query.append( "\n          ,g_name     " );         
		query.append( "\n     from vc_group_docs           " );           
		query.append( "\n     order by to_number(id) desc           " );	

		return query.toString();
	}
    
    /*메일분류 (카드뉴스) 이미지  */
    public static String getSelectCombo3Query() {

		// Offers board posts as selectable images, aliasing bbs_seq to id and title to name.
		StringBuffer query = new StringBuffer();
		query.append( "\n  select " ); 
		query.append( "\n  \tbbs_seq as id, ");            
		query.append( "\n  \ttitle as name ");   
		query.append( "\n  from bbs " );
		// Only posts with this fixed info_seq that are marked use_Yn = 'Y' are listed.
		query.append( "\n  where info_seq = '26' " );
		query.append( "\n  and use_Yn = 'Y' " );
		query.append( "\n  order by bbs_seq desc           " );	

		return query.toString();
	}
    
    /* 엑셀 리스트 */
    public static String getExcelQuery(String subQuery) {

		// Runs the same joins as the paged list with no rownum bound, so every filtered mail is
		// returned, and it adds the image title and send status.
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
		query.append( "\n    ,img_id     ");   
		query.append( "\n    ,img_nm     ");  
		// A null status is shown as a fixed label instead of null.
		query.append( "\n    ,nvl(status,'미발송') status     ");  
		query.append( "\n    ,title     ");  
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
		query.append( "\n    \t  ,A.img_id     " );     
		query.append( "\n    \t  ,E.title as img_nm     " );
		query.append( "\n    \t  ,A.status     " ); 
		query.append( "\n    \t  ,A.title     " ); 
		// E is limited only by info_seq and not by use_Yn, so the export still resolves titles of
		// images that the selection list no longer offers.
		query.append( "\n     from vc_master_docs A, ecf_employee B, vc_code_docs C, vc_group_docs D, ( select bbs_seq, title from bbs E where info_seq='26' ) E          " );                                                
		query.append( "\n     where A.reg_id = B.emp_id           " );                   
		query.append( "\n     and A.code_id = C.ID(+)           " );
		query.append( "\n     and A.group_id = D.ID(+)           " );
		// With this outer join, a mail with no image or an unknown img_id still appears, with
		// img_nm null.
		query.append( "\n     and A.img_id = E.bbs_seq(+)           " );
		query.append( subQuery);                        
		query.append( "\n     order by to_number(id) desc           " );
		query.append( "\n ) a " + " ) t1  " );

		return query.toString();
	}
    
    /* 엑셀 리스트 2 (close 상태만) */
    public static String getExcelQuery2(String subQuery) {

		// Identical to getExcelQuery except for the added status = 'close' filter, so rows with a
		// null status are excluded and the nvl label never appears.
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
		query.append( "\n    ,img_id     ");   
		query.append( "\n    ,img_nm     ");  
		query.append( "\n    ,nvl(status,'미발송') status     ");  
		query.append( "\n    ,title     ");  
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
		query.append( "\n    \t  ,A.img_id     " );     
		query.append( "\n    \t  ,E.title as img_nm     " );
		query.append( "\n    \t  ,A.status     " ); 
		query.append( "\n    \t  ,A.title     " ); 
		query.append( "\n     from vc_master_docs A, ecf_employee B, vc_code_docs C, vc_group_docs D, ( select bbs_seq, title from bbs E where info_seq='26' ) E          " );                                                
		query.append( "\n     where A.reg_id = B.emp_id           " );                   
		query.append( "\n     and A.code_id = C.ID(+)           " );
		query.append( "\n     and A.group_id = D.ID(+)           " );
		query.append( "\n     and A.img_id = E.bbs_seq(+)           " );
		query.append( "\n     and A.status = 'close'           " );
		query.append( subQuery);                        
		query.append( "\n     order by to_number(id) desc           " );
		query.append( "\n ) a " + " ) t1  " );

		return query.toString();
	}
    
    
    
    /* 원하는 그룹의 메일 주소 리스트을 뽑는다  */
   public static String mailGoQuery(String subQuery, String gropu_id) {
		// Lists the members of a group with their organization and department names; the outer
		// joins keep members whose company or department has no match.
		StringBuffer query = new StringBuffer();
		query.append( "\n select  " );     
		query.append( "\n     gu_userid      ");		
		query.append( "\n    , gu_name     ");
		query.append( "\n    , org_name     ");		
		query.append( "\n    , dpt_name     ");			
		query.append( "\n    , gu_company        ");
		query.append( "\n    , gu_dept     ");		
		query.append( "\n    , gu_email1     ");	
		query.append( "\n from( select a.*, rownum rnum from (    " );         
		query.append( "\n     select  " );                
		query.append( "\n           A.gu_userid AS gu_userid      " );               
		query.append( "\n          ,A.gu_name as gu_name      " );     
		query.append( "\n          ,B.org_name as org_name        " );           
		query.append( "\n          ,C.dpt_name as dpt_name     " );  
		query.append( "\n          ,A.gu_company as gu_company     " );  
		query.append( "\n          ,A.gu_dept as gu_dept     " );  
		query.append( "\n          ,A.gu_email1 as gu_email1     " );  
		query.append( "\n     from vc_group_user A, ecf_org B, ecf_dept C           " );                                               
		query.append( "\n     where A.gu_company = B.org_id(+)           " );   
		query.append( "\n\t and A.gu_dept = C.DPT_ID(+)           " );     
		// An empty gropu_id skips the group filter and returns every member; a null gropu_id
		// throws NullPointerException at equals.
		if (!gropu_id.equals("")) {
			query.append( "\n and A.gu_group_id  = "  ).append(toLiteral(gropu_id));
		}
		query.append( "\n     order by gu_userid desc           " );	
		query.append( "\n ) a "  + "  ) t1 "  );

		return query.toString();
	}
   
   
   
   public static String getInsertQuery2(){

	   	//메일을 보내는 상태로 비꿔준다.
		StringBuffer query = new StringBuffer();
		// Records one recipient of a mail; it binds m_id and then user_id, while id comes from
		// vc_result_seq, r_cdate is sysdate and status is fixed at 'send'.
		query.append( "\n insert into vc_result_docs( " );                
		query.append( "\n      id\t  " );         
		query.append( "\n     ,m_id    " );            
		query.append( "\n     ,user_id    " );   
		query.append( "\n     ,r_cdate       " ); 
		query.append( "\n     ,status       " ); 
		query.append( "\n )values( " );                
		query.append( "\n    vc_result_seq.nextval " );         
		query.append( "\n     ,? " );                
		query.append( "\n     ,? " );                
		query.append( "\n     ,sysdate " ); 
		query.append( "\n     ,'send' " ); 
		query.append( "\n ) " );            

		return query.toString();
	}

	public static String getInsertQuery3(){

		//메일을 보내는 상태로 비꿔준다.
		StringBuffer query = new StringBuffer();
		// Despite the name, this is an update, and it marks the master record with the bound id as
		// 'send'.
		query.append( "\n update vc_master_docs set  " );                
		query.append( "\n     status = 'send' " );
		query.append( "\n where id = ? " );       

		return query.toString();
	}
	
	/* 메일 close  */
	public static String getUpdateCloseQuery(){

		StringBuffer query = new StringBuffer();
        // Marks the master record with the bound id as 'close'.
        query.append( "\n update vc_master_docs set  " );             
		query.append( "\n    status  = 'close' " );  
		query.append( "\n where id = ? " );   

		return query.toString();
	}
	
	/* 발송 close 및 open   */
	public static String getUpdateCloseOpenQuery(){

		StringBuffer query = new StringBuffer();
        // Produces the same statement as getInsertQuery3, setting status back to 'send' for the
        // bound id.
        query.append( "\n update vc_master_docs set  " );             
		query.append( "\n    status  = 'send' " );  
		query.append( "\n where id = ? " );   

		return query.toString();
	}
		
	/* 게시글 첨부 파일 목록 */
	public static String getSelectFileQuery() {
       
		// Lists the attachments of one board post, with the bound ? as bbs_seq.
		StringBuffer query = new StringBuffer();
		query.append( "\n select " );
		query.append( "\n      file_seq      " );
		query.append( "\n     ,bbs_seq       " );
		query.append( "\n     ,logical_name  " );
		query.append( "\n     ,physical_name " );
		query.append( "\n     ,file_size     " );
		query.append( "\n     ,download_cnt  " );
		query.append( "\n from  bbs_file     " );
		query.append( "\n where bbs_seq = ?  " );
		return query.toString();
	}

	private static String toLiteral(String value) {
		// Quotes the value and doubles embedded single quotes, so it's becomes 'it''s'; a null
		// value becomes the literal 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
