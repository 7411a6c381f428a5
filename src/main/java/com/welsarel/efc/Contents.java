/*
 * Serves localized texts from the ecr_content table through a single eagerly created HashMap of
 * LocaleText. Each row is stored under three keys: ctt_id for the content, ctt_id plus "/title"
 * and ctt_id plus "/msg". Lookups return the key itself when it is absent. Charset variants ask
 * LocaleText for that charset, and session variants take the charset from the User stored under
 * "egene.user", falling back to the default text when there is none. IData variants pass the text
 * through Utils.transVars. reset clears the map and reloads it.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * localized content texts loaded from the content table;
 */
public class Contents extends HashMap
{
	/**
	 * Built during class initialization, so the table is queried the first time the class is used.
	 */
	private static Contents config = new Contents();

	/**
	 * constructor;
	 */
	private Contents()
	{
		_init();
	}
	public static Contents getInstance(){
		return config;
	}

	void _init()
	{

		try
		{
			// Any query error or row failure is caught below and only logged, so the map keeps
			// whatever rows were added before the failure.
			Result r = getContent();
			if (r.isError)
				throw r.getException();
			RecordSet rs = r.getRecordSet();
			int count = 0;
			while (rs.next())
			{
				LocaleText o = new LocaleText();
				o.id = rs.get("ctt_id");
				o.text = rs.get("ctt_content");
				o.text_en = rs.get("ctt_content_en");
				o.text_jp = rs.get("ctt_content_jp");
				o.text_cn = rs.get("ctt_content_cn");
				o.name = rs.get("ctt_name");
				o.type = rs.get("ctt_type");
				put(o.id, o);
				
				LocaleText ot = new LocaleText();
				// For example, ctt_id "A01" yields the keys "A01", "A01/title" and "A01/msg", and
				// all three share the name and type.
				ot.id = rs.get("ctt_id") + "/title";
				ot.text = rs.get("ctt_title");
				ot.text_en = rs.get("ctt_title_en");
				ot.text_jp = rs.get("ctt_title_jp");
				ot.text_cn = rs.get("ctt_title_cn");
				ot.name = rs.get("ctt_name");
				ot.type = rs.get("ctt_type");
				put(ot.id, ot);
				LocaleText om = new LocaleText();
				om.id = rs.get("ctt_id") + "/msg";
				om.text = rs.get("ctt_msg");
				om.text_en = rs.get("ctt_msg_en");
				om.text_jp = rs.get("ctt_msg_jp");
				om.text_cn = rs.get("ctt_msg_cn");
				om.name = rs.get("ctt_name");
				om.type = rs.get("ctt_type");
				put(om.id, om);
				count++;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.cfg.err("Contents initialized failed. " + e);
		}
		// This line is logged even after a failure.
		Log.cfg.info("Contents is inited.");
	}

	public void reset()
	{
		// The map is cleared first so that rows deleted from the table do not survive the reload.
		this.clear();
		this._init();
	}

	public String getContent(String id)
	{
		return this.getText(id);
	}

	protected synchronized Result getContent()
	{
	    GlobalConfig gc = GlobalConfig.getInstance();
		// The table name is prefixed with the database owner from GlobalResource, and a new DbMgr
		// is created for every call.
		String sql = "select * from " + GlobalResource.getInstance().getDbOwner() + "ecr_content t ";
		DbMgr db = new DbMgr(gc.getDbName());
		Result result = db.query(sql);
		return result;
	}
	public String getTitle(String id)
	{
		return this.getText(id + "/title");
	}
	public String getTitle(String id, HttpSession session)
	{
		return this.getText(id + "/title", session);
	}
	public String getTitle(String id, HttpSession session, IData data)
	{
		return this.getText(id + "/title", session, data);
	}
	public String getTitle(String id, String cs)
	{
		return this.getText(id + "/title", cs);
	}
	public String getTitle(String id, IData data)
	{
		return this.getText(id + "/title", data);
	}
	public String getTitle(String id, String cs, IData data)
	{
		return this.getText(id + "/title", cs, data);
	}
	public String getMessage(String id)
	{
		return this.getText(id + "/msg");
	}
	public String getMessage(String id, HttpSession session)
	{
		return this.getText(id + "/msg", session);
	}
	public String getMessage(String id, HttpSession session, IData data)
	{
		return this.getText(id + "/msg", session, data);
	}
	public String getMessage(String id, String cs)
	{
	    return this.getText(id + "/msg", cs);
	}
	public String getMessage(String id, IData data)
	{
		return this.getText(id + "/msg", data);
	}
	public String getMessage(String id, String cs, IData data)
	{
	    return this.getText(id + "/msg", cs, data);
	}
	public String getText(String id){
		LocaleText o = (LocaleText) get(id);
		// A missing key returns the id itself, so callers can show the key in place of a text.
		if (o == null)
			return id;
		return o.getText();
	}
	public String getText(String id, HttpSession session)
	{
	    if(session==null)return getText(id);
		// With no session or no logged-in user, the text falls back to the default-charset lookup.
		User user = (User) session.getAttribute("egene.user");
		if(user==null)return getText(id);
		return this.getText(id, user.charset);
	}
	public String getText(String id, HttpSession session, IData data)
	{
	    if(session==null)return getText(id,data);
		User user = (User) session.getAttribute("egene.user");
		if(user==null)return getText(id,data);
		return this.getText(id, user.charset, data);
	}
	public String getText(String id, String cs)
	{
		LocaleText o = (LocaleText) get(id);
		if (o == null)
			return id;
		return o.getText(cs);
	}
	public String getText(String id, IData data)
	{
		String s = this.getText(id);
		// This check only catches a LocaleText that holds no text; a missing key has already come
		// back as the id.
		if (s == null)
			return id;
		return Utils.transVars(s, data);
	}
	public String getText(String id, String cs, IData data)
	{
		String s = this.getText(id, cs);
		if (s == null)
			return id;
		return Utils.transVars(s, data);
	}
	public List getList(){
		return new ArrayList(this.values());
	}
	public List getList(String type)
	{
		// The values are copied into a new list so that filtering does not touch the map itself.
		List l = new ArrayList(this.values());
		List nl = new ArrayList();
		for (int i = 0; i < l.size(); i++)
		{
			LocaleText lt = (LocaleText) l.get(i);
			// This compares ctt_type as loaded, and both title and msg entries share their row's
			// type.
			if (lt.type.equals(type))
			{
				nl.add(lt);
			}
		}
		return nl;
	}
}
