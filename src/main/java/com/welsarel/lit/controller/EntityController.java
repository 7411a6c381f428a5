/*
 * Exposes REST endpoints that issue keys, read rows, and create, update or delete records of
 * entities looked up by id in the ICE EntityMap. The POST to /entity builds a Box from the request
 * and turns any recorded upload error into a message. Otherwise it dispatches on var/act to
 * register, modify or delete one row, stamps user and time fields, and may include a per-entity
 * JSP. It reports the outcome in a SaveStatus. After a register or modify, run_act_external can
 * build a callback URL from the form's JSON config and hand it to the UriReceiver singleton. The
 * POST to /entities applies a batch of rows tagged i, u or d to one entity.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Row;
import com.welsarel.efc.Texts;
import com.welsarel.efc.UIForm2;
import com.welsarel.efc.UIForms;
import com.welsarel.efc.User;
import com.welsarel.lit.dao.EntityDao;
import com.welsarel.lit.vo.SaveStatus;
import com.welsarel.util.AttachUtil;
import com.welsarel.util.action.UriReceiver;
import com.welsarel.wfm.Control;
import com.welsarel.wfm.Wfms;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Data;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.StringUtil;
import org.lorberen.util.UniqueKey;
import org.lorberen.util.Utils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class EntityController {
    
    @Autowired
    private EntityDao entityDao;

    
    /**
     * The key comes from the global UniqueKey generator and is not tied to any entity. It is
     * returned as {"key": value}.
     */
    @RequestMapping(value="/entity/newkey")
    @ResponseBody
    public JSONObject getKey() {
        UniqueKey ukey = UniqueKey.getInstance();
        JSONObject obj = new JSONObject();
        obj.put("key", ukey.getKey());
        return obj;
    }    
       
    @RequestMapping(value="/entity/{id}/newkey")
    @ResponseBody
    public JSONObject getEntityKey(@PathVariable String id) {
        ICE ice = ICE.getInstance();
        EntityMap map = ice.map();
        // The key comes from the entity itself, so its format follows that entity's setup. An id
        // that is not in the map leaves ent null, and getKey then throws.
        Entity ent = map.getEntity(id);
        String key = ent.getKey();
        JSONObject obj = new JSONObject();
        obj.put("key", key);
        return obj;
    } 
    
    @RequestMapping(value="/entity/rows/{id}")
    @ResponseBody
    public JSONArray getEntityRows(@PathVariable String id) {
        return entityDao.getRows(id);
    }
    
    /**
     * The path value is used as a row key within the fixed entity "044", not as an entity id.
     */
    @RequestMapping(value="/entity/{entId}")
    @ResponseBody
    public Row getEntity(@PathVariable String entId) {
        return entityDao.getRow("044",entId);
    }


	@RequestMapping(method=RequestMethod.POST,value = "/entity")
	@ResponseBody
	public SaveStatus updateEntity( HttpServletRequest req, HttpServletResponse res ) throws Exception {
	    

        HttpSession session = req.getSession();
 
        SaveStatus status = new SaveStatus();

		// Upload problems arrive as text under "exception", with the offending extension under
		// "extention.name". The branches below turn that text into an error status instead of
		// saving anything.
		Box box = AttachUtil.getBox(req);
        Texts texts = Texts.getInstance();
        GlobalConfig gc = GlobalConfig.getInstance();      
        // The logged-in user is read from the session attribute "egene.user". Register and modify
        // read emp_id from it, so those actions need a logged-in session.
        User _user = (User) session.getAttribute("egene.user");

        String except = box.get("exception");
        
        // The checks run in this order. Text containing "length" means the size limit was
        // exceeded. Then come the two named extension errors. Any other non-empty text is treated
        // as a generic upload failure, and only an empty value goes on to the save.
        if(except.indexOf("length")>-1) {
            
            status.setErrCd("999"); 
            
            int fsize = gc.getFileMaxsize();
            
            // For example, with a limit of 10 the message is the translated limit notice, then
            // "[10MB]", then the translated suffix.
            status.setMsg(texts.getText("파일사이즈의 제한이 있습니다.",session) + "["+fsize+"MB]" + texts.getText("이하",session));

            
        }else if(except.equals("invalidFileExtention")) {
            
            status.setErrCd("999"); 
            
            String ext_name = box.get("extention.name");
            
            status.setMsg(texts.getText("업로드가 제한된 확장자 입니다.",session) + "["+ext_name+"]");
            
        }else if(except.equals("validFileExtention")) {
            
            status.setErrCd("999"); 
            
            String ext_name = box.get("extention.name");
            
            status.setMsg(texts.getText("다음 확장자만 등록할 수 있습니다.",session) + "["+ext_name+"]");
            
        }else if(StringUtil.valid(except)) {

            status.setErrCd("999"); 
            
            status.setMsg(texts.getText("파일업로드중 오류가 발생하였습니다.",session));
            
        }
        else {
		
			// The three routing values are translated and written back before anything reads them.
			// Later reads, including those in getParams, therefore see the translated forms.
			box.put("var/ent_id", HttpUtility.translate(box.get("var/ent_id")));
			box.put("var/key", HttpUtility.translate(box.get("var/key")));
			box.put("var/act", HttpUtility.translate(box.get("var/act")));			
			
			
			// frm_id is optional. When it names a known UIForm, that form's UI config supplies
			// next_script and the external callback.
			String frm_id = box.get("var/frm_id");
			
			String ent_id, key;
			int act;
			
			UIForm2 uf = null;
			UIForm2.UI ui = null;			
			
			if(StringUtil.valid(frm_id)) {
	               
	            uf = UIForms.getInstance().getUIForm(frm_id);
	            
	            if(uf!=null) ui = uf.ui;

			}
			
			ent_id = box.get("var/ent_id");
			key = box.get("var/key");
			act = box.getInt("var/act");
			// An act of 0 is treated as 2 (modify). Values other than 1 to 3 fall to the default
			// case, which saves nothing but still reports code "000".
			if(act==0) 
				act = 2;
			
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();		
			Entity ent = map.getEntity(ent_id);
			
			// An unknown entity id ends the request early with code 999, and nothing is saved.
			if(ent==null) {                
				 
			    status.setErrCd("999"); 
			    
	            status.setMsg("Entity[" + ent_id + "] not found.");
	            
	            return status;
	            
			}
			
			Row row = null;
			// The workflow control may be null. It is passed as is to save and to getParams, and
			// getParams then uses an empty ctl_id.
			Control ctl = Wfms.getInstance().getControl(box.get("var/ctl_id"));			
			String next_script = "";
			
			// A malformed or non-object UI config is only logged. The save still goes ahead, just
			// without a next_script.
			if(ui!=null&& StringUtil.valid(ui.strConfig)) {
				
			       try {
		                
		                JSONObject configObj = (JSONObject) JSONValue.parse(ui.strConfig);
		                
		                if(configObj!=null) {
		                	next_script = configObj.getString("next_script");
		                	status.setNextScript(next_script);
		                }
		                
		            } catch(Exception e) {
		                
		                Log.act.err("Act next_script :" + ui.strConfig, e);     
		                
		            } catch(Error e) {
		                
		                Log.act.err("Act next_script :" + ui.strConfig, e);     
		                
		            }
				
			}

			// This is an optional per-entity page under the base directory; for example, entity
			// "044" maps to /xefc/jsp/acts/ent/044.jsp. It is included into the response only if
			// the file exists.
			String ent_jsp = "/xefc/jsp/acts/ent/" + ent_id + ".jsp";
			File f = null;
	          
			String tmp_emp_id =""; //box 에서 emp_id row에 set
			String tmp_cur_dttm = ""; 
			
			try {

			    switch(act) {
			    	
			    	case 1: // 1. REGISTER
			    		
			    		// A key supplied in the request becomes the new row's id. Without one,
			    		// openNew() is left to assign the key.
			    		if(StringUtil.valid(key))
			    			row = ent.openNew(key);
			    		else
			    			row = ent.openNew();

				    	// The audit fields are placed in the box as <ent_id>/<prefix>_reg_emp_id
				    	// and <ent_id>/<prefix>_reg_dttm before save, so save sees them together
				    	// with the submitted fields. For example, ent_id 044 with prefix abc gives
				    	// 044/abc_reg_emp_id.
				    	tmp_emp_id = ent_id+"/"+ent.prefix+"_reg_emp_id";
				    	box.put(tmp_emp_id, _user.emp_id);
				    	tmp_cur_dttm = ent_id+"/"+ent.prefix+"_reg_dttm";
				    	box.put(tmp_cur_dttm, Time.cur_dttm());
			    		
			    		// save runs before run_act_external, so the callback parameters are built
			    		// from the row after it has been saved.
			    		ent.save(row, ctl, box, session,  req);

			    		run_act_external(ui, row, ctl, box, session,  req);
				
						req.setAttribute("ent_id", ent_id);
						req.setAttribute("row", row);
						// The key attribute is taken from the new row, because the request key may
						// have been empty.
						req.setAttribute("key", row.getID());
						req.setAttribute("act", "1");						

						f = new File(GlobalResource.getBaseDir(), ent_jsp);
	
						if(f.exists()) {
							
							RequestDispatcher rd = req.getRequestDispatcher(ent_jsp);
							
							rd.include(req, res);
							
						}			
						
						status.setMsg( texts.getText("저장되었습니다.",session));
																		
						break;
						
			    	case 2: // 2. MODIFY
		
				    	// Modify opens the existing row by key and stamps the _mod_ fields rather
				    	// than the _reg_ ones.
				    	row = ent.open(key);
				    	
			    		tmp_emp_id = ent_id+"/"+ent.prefix+"_mod_emp_id"; 
			    		box.put(tmp_emp_id, _user.emp_id);
			    		tmp_cur_dttm = ent_id+"/"+ent.prefix+"_mod_dttm";
			    		box.put(tmp_cur_dttm, Time.cur_dttm());
				    	
			    		ent.save(row, ctl, box, session,  req);
				    	
			    		run_act_external(ui, row, ctl, box, session,  req);
				    	
						req.setAttribute("ent_id", ent_id);
						req.setAttribute("row", row);
						req.setAttribute("key", key);
						req.setAttribute("act", "2");						
	
						f = new File(GlobalResource.getBaseDir(), ent_jsp);
	
						if(f.exists()) {
							
							RequestDispatcher rd = req.getRequestDispatcher(ent_jsp);
							
							rd.include(req, res);
							
						}			
						
						status.setMsg( texts.getText("저장되었습니다.",session));				
				    	
						break;			    	
	
			    	
			    	case 3: // 3. DELETE
			    		
				    	// Delete skips the audit stamps and the external callback. The row is
				    	// opened before deletion and placed on the request, so the included JSP
				    	// can still read it.
				    	row = ent.open(key);
				    	
			    		ent.delete(key, row, box, session,  req);
				    	
						req.setAttribute("ent_id", ent_id);
						req.setAttribute("row", row);
						req.setAttribute("key", key);
						req.setAttribute("act", "3");						
	
						f = new File(GlobalResource.getBaseDir(), ent_jsp);
	
						if(f.exists()) {
							
							RequestDispatcher rd = req.getRequestDispatcher(ent_jsp);
							
							rd.include(req, res);
							
						}			

						status.setMsg( texts.getText("삭제되었습니다..",session));
					
						break;
						
			        default: 
			        	break;
			    }
				
				// These lines run only if the switch completed without throwing. They set code 000
				// and echo the box back.
				status.setErrCd("000"); 
				status.setReqBody(box);
			}catch(SQLException e) {

			    // SQL failures map to a generic invalid-input message. The whole box is logged
			    // along with the stack trace.
			    status.setErrCd("999"); 
			    
			    status.setMsg( texts.getText("Error : Input Data Invalid.",session));
			    
	            Log.biz.err("Entity.Action : "+ box.toString(), e);	
	            
			}catch(Exception e) {
				
			    e.printStackTrace();
			    
				// For other exceptions, and for Errors in the next block, the exception text goes
				// into the message, so the handler still returns a status.
				status.setErrCd("999");
				
				status.setMsg( texts.getText("Error : " + e.toString(),session));
				
				Log.biz.err("Entity.Action : "+ box.toString(), e);
				
			}catch(Error e) {
			    
			    status.setErrCd("999");
			    
                status.setMsg( texts.getText("Error : " + e.toString(),session));
                
                Log.biz.err("Entity.Action : "+ box.toString(), e);
			    
			}
		}
		return status;
	}

	@RequestMapping(method=RequestMethod.POST,value = "/entities")
	@ResponseBody
	public SaveStatus updateEntities( HttpServletRequest req, HttpServletResponse res, @RequestBody JSONObject reqBody) throws Exception {
		
		SaveStatus result = new SaveStatus();		

		// The body is expected to look like {"entId": ..., "rows": [...]}, where each row map
		// holds field values plus "id" and "status".
		List<Map> list = (List<Map>)reqBody.get("rows");
		String entId = reqBody.getString("entId");


		ICE ice = ICE.getInstance();
		EntityMap map = ice.map();
		Entity ent = map.getEntity(entId);
		Row row = null;

		// Each row gets a fresh Box holding all of its fields. There is no try/catch here, so an
		// exception from any row propagates out of the handler and stops the loop.
		for(int i=0;i<list.size();i++){
			Map obj = list.get(i); 
			String id = (String)obj.get("id");
			String status = (String)obj.get("status");
			
			Box box = new Box("entity");
			Iterator<String> keys = obj.keySet().iterator();
			while(keys.hasNext()){
				String key = keys.next();			
				Object value = (Object)obj.get(key);
				box.put(key, value);

			}


			// Rows without a status are skipped, and so are rows whose status is not i, u or d.
			if(!StringUtil.valid(status)){
				continue; 
			}

			if("i".equals(status)){
				if(StringUtil.valid(id)){
					row = ent.openNew(id);
				}else{
					row = ent.openNew(); 
				}
				// For inserts, <prefix>_id is set to the id that was sent. That id is null when
				// none was given, even if openNew() assigned a key.
				box.put(ent.prefix+"_id",id);
				ent.save(row,null, box, req.getSession(), req);

			}else if("u".equals(status)){
				// Updates and deletes need an id, and rows without one are ignored.
				if(StringUtil.valid(id)){
					row = ent.open(id);  
					ent.save(row,null, box, req.getSession(), req);
				}

			}else if("d".equals(status)){
				if(StringUtil.valid(id)){
					row = ent.open(id); 
					ent.delete(id, row, box, req.getSession(), req);
				}
			}
		}

		// Code 000 is set whenever the loop finishes, and the request body is echoed back.
		result.setErrCd("000");
		result.setReqBody(reqBody);

		return result;
	}	

	/**
	 * Reads external.uri and external.params from the UI config. It then appends the standard
	 * parameters from getParams plus the configured ones, substitutes variables, encodes the
	 * result, and queues the full URL on the UriReceiver.
	 */
	void run_act_external(UIForm2.UI ui, Row row, Control ctl, Data data, HttpSession session, HttpServletRequest req) {

		if(ui==null||StringUtil.invalid(ui.strConfig)) return;

		String config = ui.strConfig;
		String uri = "";
		String uri_params = "";

		try {

			JSONObject configObj = (JSONObject) JSONValue.parse(config);

			JSONObject externalObj = configObj.getObject("external");

			if(externalObj!=null) {
				uri = externalObj.getString("uri");
				uri_params = externalObj.getString("params");
			}

		} catch(Exception e) {

			Log.act.err("Act External :" + config, e);     

		} catch(Error e) {

			Log.act.err("Act External :" + config, e);     

		}

		// If there is no external block, or the config failed to parse, uri stays empty and
		// nothing is queued.
		if(StringUtil.invalid(uri))return;

		// A relative uri such as /api/notify gets the server prefix from getHttpString put in
		// front of it.
		if(!uri.startsWith("http://") && !uri.startsWith("https://"))
			uri = GlobalConfig.getInstance().getHttpString(req) + uri;

		String params = getParams(ctl, row, data, session, req);
		// The configured params follow the standard ones, so the whole string goes through
		// transVars and encode together.
		params += "&" +  uri_params;
		params = Utils.transVars(params, (Box) data, session, row);
		params = Utils.encode(params, ""); // encoding params value 

		if(uri.indexOf('?')==-1)
			uri += "?";
		else
			uri += "&";

		uri += params;

		// The receiver is started before the uri is added.
		UriReceiver recv = UriReceiver.getInstance();
		recv.start();
		recv.addUri(uri);

	}
	
	String getParams(Control ctl, Row row, Data data, HttpSession session, HttpServletRequest req) {

		String key = "", ent_id = "",frm_id = "", tas_id = "", ctl_id= "", charset="";

		key = row != null ? row.key : "";

		ent_id = data.get("var/ent_id");
		frm_id = data.get("var/frm_id");
		tas_id = data.get("var/tas_id");
		ctl_id = ctl !=null ? ctl .id : "";

		if(session!=null) {

			// When a session is given, it must hold egene.user, because charset is read from that
			// object directly.
			User user = (User)session.getAttribute("egene.user");
			charset = user.charset;
		}

		String params = 
			"var/key=" + key + 
			"&var/ent_id=" + ent_id + 
			"&var/frm_id=" + frm_id + 
			"&var/tas_id=" + tas_id + 
			"&var/ctl_id=" + ctl_id + 
			"&var/user_charset="+charset+
			"&var/usr_id=#{session.user.usr_id}&var/emp_id=#{session.user.emp_id}&var/emp_email=#{session.user.emp_email}";

		// transVars runs here and runs again in run_act_external on the combined string.
		params = Utils.transVars(params, (Box) data, session, row);

		return params;

	}
}
