/*
 * Writes and deletes workflow configuration rows (maps, their linked flows, flow actions and
 * action tasks) over one JDBC connection held by the instance. Most save methods try an update by
 * key first and fall back to an insert when no row changed. When a map or flow arrives without a
 * key, the save generates a sequence key from the entity registry. List-style saves delete the
 * existing child rows and then reinsert the given set. Deletes clear child tables before the
 * parent: tasks before actions before flows, and links before maps. Two helpers turn numbered form
 * fields into a JSON array that is stored in a text column.
 */
package com.welsarel.mgr.wfm;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.ICE;

import java.sql.Connection;

import org.lorberen.lang.Data;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxMgr;
import org.lorberen.slim.config.GlobalResource;

public class WfmMgrDAO {
	 /**
	  * Shared by every method, so all statements of one instance run on this connection; the
	  * no-argument constructor leaves it null.
	  */
	 Connection con;
	 
	 WfmMgrDAO(){		 
	 }
	 
	 WfmMgrDAO( Connection con ){
		 this.con = con;
	 }
	 
	 /**
	  * Update-or-insert for a map row. With a wfm_id present it updates first and returns the
	  * count if any row matched; otherwise it inserts under that same id. Without an id it takes
	  * the next key from entity type 052 and inserts. So an id that matches no row still creates a
	  * row under that id.
	  */
	 protected int modifyWfmap( Data data )throws Exception{
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_wfmap";
		 String colstr = "wfm_id, wfm_name, wfm_label, wfm_descr, wfm_order, wfm_used, wfm_tag, wfm_cls, wfm_width";
		 String keystr = "wfm_id" ;
		 int count = 0;
		 String kcol = "wfm_id";//key column
		 String ent_id = "052";//实体类型id
		 if( data.valid(kcol) ){//有key的话,先更新数据
			 count = mgr.update(con,table,colstr, keystr, data);
			 if( count > 0 )return count;
		 }else{
			 ICE ice = ICE.getInstance();
			 EntityMap map = ice.map();
			 Entity ent = map.getEntity(ent_id);
			 // The generated key is written back into the caller's Data object, so the caller can
			 // read the new id after the call.
			 String key = ent.getSeqKey( true );
			 data.put(kcol, key);
		 }
		 count = mgr.insert(con,table, colstr, data);
		 return count;
	 }
	 
	 
	 /**
	  * Replaces a map's flow links: every existing row for wfm_id is deleted, then the rows of
	  * atf_id are batch-inserted with wfm_id as the fixed column and bcol naming the per-row
	  * columns as flow id then order.
	  */
	 protected int modifyWfmAtfs( String wfm_id, String[][] atf_id )throws Exception{
		 deleteWfmAtfs(wfm_id);
		 
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_wfm_atf";
		 String[] cols={"wma_wfm_id"};
		 String[] bcol={"wma_atf_id","wma_order"};
		 String[] vals=new String[cols.length];
		 vals[0]=wfm_id;
		 int count = mgr.insertBatch(con,table,cols,bcol,vals,atf_id);
		 return count;
	 }
	 
	 
	 
	 
	 /**
	  * Same update-then-insert pattern as modifyWfmap, for flow rows, with keys drawn from entity
	  * type 051 when atf_id is missing.
	  */
	 protected int modifyActFlow( Data data )throws Exception{
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_actflow";
		 String colstr = "atf_id, atf_ent_id, atf_wof_id, atf_name, atf_label, atf_descr, "
			 			+"atf_order, atf_config, atf_tag, atf_item0, atf_item1, atf_item2, atf_item3, atf_item4,"
			 			+"atf_item0_filter, atf_item1_filter, atf_item2_filter, atf_item3_filter, atf_item4_filter, atf_cls, "
			 			+"atf_emp_cd, atf_item0_frm_id, atf_item1_frm_id, atf_item2_frm_id, atf_item3_frm_id, atf_item4_frm_id, "
			 			+"atf_filter, atf_sql_config";
		 String keystr = "atf_id" ;
		 int count = 0;
		 String kcol = "atf_id";//key column
		 String ent_id = "051";//实体类型id
		 if( data.valid(kcol) ){//有key的话,先更新数据
			 count = mgr.update(con,table,colstr, keystr, data);
			 if( count > 0 )return count;
		 }else{
			 ICE ice = ICE.getInstance();
			 EntityMap map = ice.map();
			 Entity ent = map.getEntity(ent_id);
			 String key = ent.getSeqKey( true );
			 data.put(kcol, key);
		 }
		 count = mgr.insert(con,table, colstr, data);
		 return count;
	 }
	 
	 
	 /**
	  * Writes v unquoted and unescaped inside brackets, so it must already be a comma-separated
	  * JSON list; a null v appends the text null, giving [null].
	  */
	 private void putArray( StringBuffer buf, String name, String v ){
		buf.append("\"").append(name).append("\":")
		.append("[").append(v)
		.append("]");
	}
	 
	/**
	 * Backslashes are escaped before quotes; the other order would double the backslash added for
	 * each quote. Example: a"b\c becomes a\"b\\c. A null value appends the text null, which ends
	 * up as "null" in quotes.
	 */
	private void putValue( StringBuffer buf, String name, String v ){
		buf.append("\"").append(name).append("\":")
		.append("\"").append(v == null ? null : v.replace("\\", "\\\\").replace("\"", "\\\""))
		.append("\"");
	}
	private void putValue( StringBuffer buf, String name, boolean v ){
		buf.append("\"").append(name).append("\":")
		.append(v);
	}
	 private void putValue( StringBuffer buf, String name, int v ){
		buf.append("\"").append(name).append("\":")
		.append(v);
	}
	 /**
	  * Builds a JSON array from fields numbered 1..max_field, one object per index whose id is
	  * present. Indexes without an id are skipped and leave no empty slot. Example: max_field=3
	  * with id1 and id3 set gives two objects joined by a newline and comma. With max_field 0 or
	  * no ids the result is an empty array.
	  */
	 protected String getAtfFields( Data data ){
		 //{"key":"aaa","name":"bbbb"}
			StringBuffer buf = new StringBuffer();
			buf.append("[\n");
			int cnt = data.getInt("max_field");
			int idx = 0;
			for( int i=1;i<=cnt;i++){
				if( data.valid("id"+i)) {
					 // idx counts the objects written so far, so the separator goes only before
					 // the second and later objects.
					 if( idx++ > 0 )buf.append("\n,");
					buf.append("{");
					 
					putValue( buf, "id", data.get("id"+i) );
					buf.append(",");
					
					putValue( buf, "label", data.get("label"+i) );
					buf.append(",");
					 
					putValue( buf, "fld_id", data.get("fld_id"+i) );
					buf.append(",");
					 
					// order and w are read with getInt and ellipse with getBoolean, so they appear
					// as bare JSON numbers and booleans rather than quoted strings.
					putValue( buf, "order", data.getInt("order"+i) );
					buf.append(",");
					 
					putValue( buf, "ellipse", data.getBoolean("ellipse"+i) );
					buf.append(",");
					
					putValue( buf, "format", data.get("format"+i) );
					buf.append(",");
					
					putArray(buf,"format_args",  data.get("format_args"+i) );
					buf.append(",");
					
					putValue( buf, "handler", data.get("handler"+i) );
					buf.append(",");
					
					putValue( buf, "handler_args", data.get("handler_args"+i) );
					buf.append(",");
					
					putValue( buf, "w", data.getInt("w"+i) );
					buf.append(",");
					
					putValue( buf, "align", data.get("align"+i) );
					
					buf.append("}");
				 }
			}
			buf.append("\n]");
			return buf.toString();
	 }
	 
	 /**
	  * Stores the built JSON in data as atf_fields and saves only atf_id and atf_fields. With no
	  * matching row, the insert creates a flow row holding just those two columns.
	  */
	 protected int modifyAtfFields( Data data )throws Exception{
		 String fields = getAtfFields(data);
		 data.put("atf_fields",fields);
		 
		 int count = 0;
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_actflow";
		 String colstr = "atf_id, atf_fields";
		 String keystr = "atf_id"; 
		 
		 count = mgr.update(con,table,colstr, keystr, data);//update
		 if(count>0)return count;
		 count = mgr.insert(con,table,colstr, data);//insert
		 return count;
	 }
	
	 /**
	  * Update-or-insert for one action row keyed by the ent, wof, atf and act ids; no key is
	  * generated, so all four must already be in data.
	  */
	 protected int modifyAtfAct( Data data )throws Exception{
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_atf_act"; 
		 String colstr = "ata_ent_id, ata_wof_id, ata_atf_id, ata_act_id, ata_label, "
			 +"ata_config, ata_item0_auth, ata_item1_auth, ata_item2_auth, ata_item3_auth, ata_item4_auth, "
			 +"ata_width";
		String keystr = "ata_ent_id,ata_wof_id,ata_atf_id,ata_act_id";
		int count = mgr.update(con,table,colstr, keystr, data);//update
		if(count>0)return count;
		return mgr.insert(con,table,colstr, data);//insert
	 }
	 
	/**
	 * Replaces all action rows of one flow: deletes the rows for the ent, wof and atf ids, then
	 * inserts rows 0..row_cnt-1 whose ata_used flag is true. Returns the number of rows inserted,
	 * which is 0 when row_cnt is 0 or no row is flagged.
	 */
	protected int modifyAtfActAll( Data data )throws Exception{
		JPreparedStatement dpstmt = null;
		JPreparedStatement ipstmt = null;
		
		int count = 0;
		try{
			String ent_id = data.get("ent_id");
			String wof_id = data.get("wof_id");
			String atf_id = data.get("atf_id");
			int row_cnt = data.getInt("row_cnt");
			
				// getDbOwner supplies the schema prefix that is placed directly before the table
				// name.
				String sql = "delete from "+GlobalResource.getInstance().getDbOwner()+"ewf_atf_act " +
									"where ata_ent_id = ? and ata_wof_id = ? and ata_atf_id = ?";
				dpstmt = new JPreparedStatement(con,sql);
				int idx = 1;
				dpstmt.setString(idx++, ent_id);
				dpstmt.setString(idx++, wof_id);
				dpstmt.setString(idx++, atf_id);
				dpstmt.executeUpdate();
				 sql = "insert into "
					+GlobalResource.getInstance().getDbOwner()
					+"ewf_atf_act(ata_ent_id,ata_wof_id,ata_atf_id,"
					+"ata_act_id,ata_label,ata_item1_auth,ata_item2_auth,ata_item3_auth,ata_item4_auth,ata_item0_auth,ata_width) "
					+"values( ?,?,?,?,?,  ?,?,?,?,?,  ?)";
						ipstmt = new JPreparedStatement(con,sql);
						for( int i=0;i<row_cnt;i++){
							
							if(!data.getBoolean("ata_used"+i))continue;
							idx = 1;
							
							ipstmt.setString(idx++, ent_id );
							ipstmt.setString(idx++, wof_id );
							ipstmt.setString(idx++, atf_id );
							
							ipstmt.setString(idx++, data.get("ata_act_id"+i) );
							ipstmt.setString(idx++, data.get("ata_label"+i) );

							// The binding order must follow the insert column list, where
							// item1..item4 come before item0.
							ipstmt.setString(idx++, data.get("ata_item1_auth"+i) );
							ipstmt.setString(idx++, data.get("ata_item2_auth"+i) );
							ipstmt.setString(idx++, data.get("ata_item3_auth"+i) );
							ipstmt.setString(idx++, data.get("ata_item4_auth"+i) );
							ipstmt.setString(idx++, data.get("ata_item0_auth"+i) );
							
							ipstmt.setString(idx++, data.get("ata_width"+i) );
							
							count += ipstmt.executeUpdate();
						}
				return count;
	 }finally{
			// Each close sits in its own try. A statement that is still null because an earlier
			// step failed, or a close that throws, then neither masks the original exception nor
			// skips the second close.
			try{ dpstmt.close();
			}catch( Exception e ){}
			try{ ipstmt.close();
			}catch( Exception e ){}
	}
	}

	 
	 /**
	  * Produces the same JSON layout from the same numbered keys as getAtfFields;
	  * modifyAtfActFields stores the result for an action row.
	  */
	 protected String getAtfActFields( Data data ){
		 //{"key":"aaa","name":"bbbb"}
			StringBuffer buf = new StringBuffer();
			buf.append("[\n");
			int cnt = data.getInt("max_field");
			int idx = 0;
			for( int i=1;i<=cnt;i++){
				if( data.valid("id"+i)) {
					 if( idx++ > 0 )buf.append("\n,");
					buf.append("{");
					 
					putValue( buf, "id", data.get("id"+i) );
					buf.append(",");
					
					putValue( buf, "label", data.get("label"+i) );
					buf.append(",");
					 
					putValue( buf, "fld_id", data.get("fld_id"+i) );
					buf.append(",");
					 
					putValue( buf, "order", data.getInt("order"+i) );
					buf.append(",");
					 
					putValue( buf, "ellipse", data.getBoolean("ellipse"+i) );
					buf.append(",");
					
					putValue( buf, "format", data.get("format"+i) );
					buf.append(",");
					
					putArray(buf,"format_args",  data.get("format_args"+i) );
					buf.append(",");
					
					putValue( buf, "handler", data.get("handler"+i) );
					buf.append(",");
					
					putValue( buf, "handler_args", data.get("handler_args"+i) );
					buf.append(",");
					
					putValue( buf, "w", data.getInt("w"+i) );
					buf.append(",");
					
					putValue( buf, "align", data.get("align"+i) );
					
					buf.append("}");
				 }
			}
			buf.append("\n]");
			return buf.toString();
	 }
	 
	 /**
	  * Same as modifyAtfFields, but it targets the action row keyed by the four ids and writes the
	  * JSON to ata_fields.
	  */
	 protected int modifyAtfActFields( Data data )throws Exception{
		 String fields = getAtfActFields(data);
		 data.put("ata_fields",fields);
		 
		 int count = 0;
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_atf_act";
		 String colstr = "ata_ent_id, ata_wof_id, ata_atf_id, ata_act_id, ata_fields";
		 String keystr = "ata_ent_id,ata_wof_id, ata_atf_id, ata_act_id"; 
		 
		 count = mgr.update(con,table,colstr, keystr, data);//update
		 if(count>0)return count;
		 count = mgr.insert(con,table,colstr, data);//insert
		 return count;
	 }

	 /**
	  * Replaces the tasks of one action: deletes the rows for the four ids, then batch-inserts one
	  * row per tas_id with the four ids as fixed columns.
	  */
	 protected int modifyAtfTasks( String ent_id, String wof_id, String atf_id, String act_id, String[] tas_id )throws Exception{
		 deleteAtfTasks(ent_id,wof_id, atf_id, act_id );
		 
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_atf_tas";
		 String[] cols={"ats_ent_id","ats_wof_id","ats_atf_id","ats_act_id"};
		 String bcol="ats_tas_id";
		 String[] vals=new String[cols.length];
		 vals[0]=ent_id;
		 vals[1]=wof_id;
		 vals[2]=atf_id;
		 vals[3]=act_id;
		 int count = mgr.insertBatch(con,table,cols,bcol,vals,tas_id);
		 return count;
	 }
	 /**
	  * Deletes the flow's actions, and through them their tasks, before the flow row itself. fits
	  * marks only the first column differently from the rest, and that flag is handed to
	  * TrxMgr.delete.
	  */
	 protected int deleteActFlows(  String ent_id,String wof_id, String atf_id )throws Exception{
		 deleteAtfActs(ent_id, wof_id, atf_id );
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_actflow";
		 String[] cols={"atf_ent_id","atf_wof_id","atf_id"};
		 String[] vals=new String[cols.length];
		 vals[0]=ent_id;
		 vals[1]=wof_id;
		 vals[2]=atf_id;
		 boolean[] fits=new boolean[]{true,false,false};
		 return mgr.delete(con,table,cols,vals,fits);
	 }
	 protected int deleteAtfActs(  String ent_id,String wof_id, String atf_id )throws Exception{
		 
		 // Task rows are removed before the action rows, with an empty string passed as act_id.
		 deleteAtfTasks( ent_id, wof_id, atf_id, "");
		 
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_atf_act";
		 String[] cols={"ata_ent_id","ata_wof_id","ata_atf_id"};
		 String[] vals=new String[cols.length];
		 vals[0]=ent_id;
		 vals[1]=wof_id;
		 vals[2]=atf_id;
		 boolean[] fits=new boolean[]{true,false,false};
		 return mgr.delete(con,table,cols,vals,fits);
	 }
	 /**
	  * Deletes one action by its four ids, removing its tasks first.
	  */
	 protected int deleteAtfAct(  String ent_id,String wof_id, String atf_id, String act_id )throws Exception{
		 
		 deleteAtfTasks(ent_id, wof_id, atf_id, act_id );
		 
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_atf_act";
		 String[] cols={"ata_ent_id","ata_wof_id","ata_atf_id","ata_act_id"};
		 String[] vals=new String[cols.length];
		 vals[0]=ent_id;
		 vals[1]=wof_id;
		 vals[2]=atf_id;
		 vals[3]=act_id;
		 boolean[] fits=new boolean[]{true,false,false,false};
		 return mgr.delete(con,table,cols,vals,fits);
	 }
	 protected int deleteAtfTasks(  String ent_id, String wof_id, String atf_id, String act_id )throws Exception{
		 TrxMgr mgr = new TrxMgr();
		 String table = "ewf_atf_tas";
		 String[] cols={"ats_ent_id","ats_wof_id","ats_atf_id","ats_act_id"};
		 String[] vals=new String[cols.length];
		 vals[0]=ent_id;
		 vals[1]=wof_id;
		 vals[2]=atf_id;
		 vals[3]=act_id;
		 boolean[] fits=new boolean[]{true,false,false,false};
		 return mgr.delete(con,table,cols,vals,fits);
	 }
	 

		// delete
		 protected int deleteWfmAtfs( String wfm_id )throws Exception{
			 TrxMgr mgr = new TrxMgr();
			 String table = "ewf_wfm_atf";
			 String[] cols={"wma_wfm_id"};
			 String[] vals=new String[cols.length];
			 vals[0]=wfm_id;
			 boolean[] fits=new boolean[]{true};
			 return mgr.delete(con,table,cols,vals,fits);
		 }
		 /**
		  * Removes the map's flow links before the map row itself.
		  */
		 protected int deleteWfmap( String wfm_id )throws Exception{
			 deleteWfmAtfs(wfm_id);
			 
			 TrxMgr mgr = new TrxMgr();
			 String table = "ewf_wfmap";
			 String[] cols={"wfm_id"};
			 String[] vals=new String[cols.length];
			 vals[0]=wfm_id;
			 boolean[] fits=new boolean[]{true};
			 return mgr.delete(con,table,cols,vals,fits);
		 }
		 
}
