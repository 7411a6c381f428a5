/*
 * Reads and writes global configuration entries, stored as JSON text in the cfg_value field of
 * entity "070" and keyed by the path id. GET parses the stored text back into a JSON object. POST
 * serializes the request body and saves it through EntityDao.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.Row;
import com.welsarel.lit.dao.EntityDao;
import com.welsarel.lit.vo.SaveStatus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.servlet.Box;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GlobalConfigController {
    
    @Autowired
    private EntityDao entityDao;
    
    
    /**
     * The {id:.+} pattern keeps dots in the id, so an id like mail.smtp is passed whole.
     */
    @RequestMapping("/gc/{id:.+}")
    @ResponseBody
    public JSONObject getGlobalConfig(@PathVariable String id) {
        
        Row row = entityDao.getRow("070",id);
        
        String config = row.get("cfg_value");
        // Text that is valid JSON but not an object fails the cast. Text that cannot be parsed
        // yields null, which is returned as is.
        JSONObject configObj = (JSONObject) JSONValue.parse(config);
        
        return configObj;
        
    }
    
    
    @RequestMapping(method=RequestMethod.POST,value = "/gc/{id:.+}")
    @ResponseBody
    public SaveStatus updateGlobalConfig( HttpServletRequest req, HttpServletResponse res,@RequestBody JSONObject reqBody,@PathVariable String id) throws Exception {
        
        Box box = new Box("Entity");
        box.put("cfg_value", reqBody.toJSONString());
        
        // Only cfg_value is put in the box, so it is the only field handed to saveRow.
        entityDao.saveRow("070", id, null , box, req);
        
        // No error code is set on this status; it carries only the echoed request body.
        SaveStatus status = new SaveStatus();
        
        status.setReqBody(reqBody);

        return status;
    }
}
