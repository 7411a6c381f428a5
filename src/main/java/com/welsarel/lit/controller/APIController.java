/*
 * Answers POST requests to /flow that carry a JSON map. For interface ids ITSM_02 and ITSM_04 it
 * logs the payload, then replies with result code "00", a success message, and the ISID and
 * RELCODE values from the request. Any other id gets an empty JSON object back.
 */
package com.welsarel.lit.controller;

import java.util.Map;

import org.json.simple.JSONObject;
import org.lorberen.log.Log;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class APIController {
	@RequestMapping(value="/flow", method=RequestMethod.POST)
	public JSONObject sendITSM(@RequestBody Map<String,Object> data){
		JSONObject resObj = new JSONObject();
		// The body must contain INTFACEID, because equals is called on its value directly.
		if(data.get("INTFACEID").equals("ITSM_02")){
			Log.act.info("step-02 : "+data.toString());
			resObj.put("RESCODE", "00");
			resObj.put("RESMSG", "개발완료 처리 성공");
			// ISID may arrive as any JSON number. It is read through doubleValue and truncated to
			// an int, so 12.7 becomes 12.
			resObj.put("ISID", (int)((Number) data.get("ISID")).doubleValue());
			resObj.put("RELCODE", data.get("RELCODE"));
		}
		else if(data.get("INTFACEID").equals("ITSM_04")){
			Log.act.info("step-04 : "+data.toString());
			resObj.put("RESCODE", "00");
			resObj.put("RESMSG", "배포완료 처리 성공");
			resObj.put("ISID", (int)((Number) data.get("ISID")).doubleValue());
			resObj.put("RELCODE", data.get("RELCODE"));
		}
		return resObj;
	}
}
