package com.welsarel.efc;

import com.welsarel.mgr.wof.FormMgr;

import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

/**
 * UIForms caches UIForm2 objects by form id
 */
public class UIForms extends HashMap implements IBean{
	/**
	 * Created eagerly when the class loads, so every caller shares this one cache.
	 */
	private static UIForms forms = new UIForms(); //forms

	private UIForms(){
		Log.cfg.info(getClass().getName()+" inited.");
	}
	public static UIForms getInstance(){ return forms;}

	/**
	 * init load all forms
 	 */
	private void init(){
		ICE ice = ICE.getInstance();
		EntityMap map = ice.map();
		ice.sqls();

		FormMgr mgr = new FormMgr();
		// A failed form query leaves the map empty.
		Result form_r  =  mgr.getFormAll();      if( form_r.isError) return;
		Result ui_r  =  mgr.getFormUIAll();
		Result g_r =  mgr.getFormGroupsAll();
		Result s_r =  mgr.getFormSetsAll();
		Result f_r =  mgr.getFormFieldsAll();
		Result tc_r=  mgr.getTaskControlsAll();
		Result fc_r=  mgr.getFormControlsAll();

		RecordSet form_rs = form_r.getRecordSet();
		while( form_rs.next()){
			String id = form_rs.get("frm_id");
			UIForm2 o = new UIForm2(id, map, form_r, ui_r, g_r, s_r, f_r, tc_r, fc_r);
			put(o.id, o);
		}
	}

	/**
	 * getUIForm, loads and caches the form if not cached yet
	 * @param id String
	 * @return UIForm2
	 */
	public synchronized UIForm2 getUIForm(String id){
		// Forms are loaded on first request. Each form is cached under its own loaded id, so a
		// request id that differs from it misses every time.
		UIForm2 form = (UIForm2)get(id);
		if( form!=null) return form;
		form = new UIForm2( id, ICE.getInstance().map() );
		put( form.id, form);
		return form;
	}

	/**
	 * sync  clear cached form objects
	 */
	public synchronized void sync(){
		// Drops every cached form. Each one is reloaded lazily by the next getUIForm.
		clear();
		Log.cfg.info(getClass().getName()+" reloaded.");
	}

	/**
	 * reset reset runtime data
	 */
	public void reset(){
		sync();
	}

}
