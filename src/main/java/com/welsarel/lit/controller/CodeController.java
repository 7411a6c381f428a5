/*
 * Serves code lists as JSON. /codes/{ctyId} reads the codes of one category from the Codes
 * registry of the ICE singleton. /codes returns the rows of entity "021" through the injected
 * EntityDao.
 */
package com.welsarel.lit.controller;

import com.welsarel.efc.Code;
import com.welsarel.efc.Codes;
import com.welsarel.efc.ICE;
import com.welsarel.lit.dao.EntityDao;

import java.util.List;

import org.json.simple.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CodeController{
    
    
    @Autowired
    private EntityDao entityDao;
    
    @RequestMapping("/codes/{ctyId}")
    @ResponseBody
    private List<Code> getCodes(@PathVariable String ctyId) { 

        ICE ice = ICE.getInstance();
        Codes codes = ice.codes();
        // The category id is taken straight from the path, and the second argument to getCodes is
        // always null in this handler.
        List<Code> list = codes.getCodes(ctyId, null);
        
        return list;
        
    }
    
    @RequestMapping("/codes")
    @ResponseBody
    private JSONArray getCodes() {
        return entityDao.getRows("021");
    }

	
}
