/*
 * Serves two read-only lists as JSON arrays through the injected EntityDao. /departments returns
 * the rows of entity "024", and /organizations returns the rows of entity "023".
 */
package com.welsarel.lit.controller;

import com.welsarel.lit.dao.EntityDao;

import org.json.simple.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FoundationController {

	@Autowired
	private EntityDao entityDao;
	
    @RequestMapping("/departments")
    @ResponseBody
    public JSONArray getDepartments() {
        return entityDao.getRows("024");
    } 
    
    @RequestMapping("/organizations")
    @ResponseBody
    public JSONArray getOrganization() {
        return entityDao.getRows("023");
    } 
}
