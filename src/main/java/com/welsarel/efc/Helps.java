/*
 * Loads help texts from the ecr_help table into LocaleText objects keyed by help id, with one
 * content column per language. The instance is created eagerly and takes the database name from
 * GlobalConfig. getText lookups return the id itself when no entry exists. Session-aware variants
 * choose the language from the user stored in the session, and variants taking IData then fill in
 * variables with Utils.transVars.
 */
package com.welsarel.efc;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

import org.lorberen.lang.IData;
import org.lorberen.lang.LocaleText;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.Utils;

/**
 * All elements are utilize the local text format.<br>
 *  <index id="system.config.default">design data</index>
 *  eGene Config Manager Design.<br>
 */
public class Helps extends HashMap {

	/**
	 * Built when the class is first used; a load failure is logged and leaves the map empty or
	 * partly filled.
	 */
	private static Helps config = new Helps();
	/**
	 * Constructor
	 */
	private Helps(){
		_init();
	}
	/**
	 * Singleton Pattern
	 * @return Helps instance.
	 */
	public static Helps getInstance(){
		return config;
	}
	/**
	 * Initialize
	 */
	void _init(){
		try{
			Result r = getContent();
			if(r.isError)throw r.getException();
			RecordSet rs = r.getRecordSet();
			LocaleText o = null;
			int i=0;
			while(rs.next()){
				o=new LocaleText();
				o.id = rs.get("hlp_id");
				o.name = rs.get("hlp_name");
				o.tag = rs.get("hlp_tag");
				o.text = rs.get("hlp_content");
				o.text_en = rs.get("hlp_content_en");
				o.text_jp = rs.get("hlp_content_jp");
				o.text_cn = rs.get("hlp_content_cn");
				// A later row with the same hlp_id replaces the earlier one.
				put(o.id,o);
				i++;
			}
		}catch(Exception e){
			e.printStackTrace();
				Log.cfg.err("Helps initialized failed. "+e);
		}
	Log.cfg.info("Helps "+" is inited.");
	}
	/**
	 * HelpText Object Creator.
	 * @param rs
	 */
	public LocaleText create(RecordSet rs){
		// Maps a row the same way as _init but does not store the result.
		LocaleText o = new LocaleText();
		o.id = rs.get("hlp_id");
		o.name = rs.get("hlp_name");
		o.tag = rs.get("hlp_tag");
		o.text = rs.get("hlp_content");
		o.text_en = rs.get("hlp_content_en");
		o.text_jp = rs.get("hlp_content_jp");
		o.text_cn = rs.get("hlp_content_cn");
		return o;
	}
	/**
	 * Get Object by id.
	 * @param id
	 * @return HelpText Object
	 */
	public LocaleText getObject(String id){
		return (LocaleText) get(id);
	}
	/**
	 * Reset Helps.
	 * Reload Data from Database.
	 */
	public void reset(){
		// Lookups made between clear and _init find nothing and return the id.
		clear();
		_init();
	}
	public String getContent(String id){
		return getText(id);
	}
	/**
	 * @return result
	 */
	protected synchronized Result getContent(){
		GlobalConfig gc = GlobalConfig.getInstance();
		String sql = "select * from "
			+GlobalResource.getInstance().getDbOwner()
			+"ecr_help t ";
		DbMgr db = new DbMgr(gc.getDbName());
		Result result = db.query(sql);
		return result;
	}
	public String getText(String id){
		LocaleText o = (LocaleText) get(id);
		if(o==null)return id;
		return o.getText();
	}
	public String getText(String id,HttpSession session){
		if(session==null)
			return getText(id);
		// With no session, or no user under "egene.user", the default text is used; otherwise the
		// user's charset chooses the language.
		User user=(User) session.getAttribute("egene.user");
		if(user==null)return getText(id);
		return getText(id,user.charset);
	}
	public String getText(String id,HttpSession session,IData data){
		if(session==null)
			return getText(id,data);
		User user=(User) session.getAttribute("egene.user");
		if(user==null)return getText(id,data);
		return getText(id,user.charset,data);
	}
	public String getText(String id,String cs){
		LocaleText o = (LocaleText) get(id);
		if(o==null)return id;
		return o.getText(cs);
	}
	public String getText(String id,IData data){
		String s=getText(id);
		// getText already returns the id for unknown entries, so this check only guards a null
		// text; variables are then filled from data.
		if(s==null)return id;
		return Utils.transVars(s,data);
	}
	public String getText(String id,String cs,IData data){
		String s=getText(id,cs);
		if(s==null)return id;
		return Utils.transVars(s,data);
	}
}
