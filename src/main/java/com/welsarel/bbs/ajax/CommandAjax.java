package com.welsarel.bbs.ajax;

import java.util.List;

import net.sf.json.JSONArray;

import org.lorberen.lang.Data;

/**
 * AJAX CUSTOM COMMAND
 * 
 * 각 사이트 별로 정해진 규격에 맞춰서 사용할 수 있다.
 * 응답 DATA는 JSON Data 문자열이다.
 * 
 * 
 */
public abstract class CommandAjax
{
	public abstract String execute(Data data) throws Exception;
	
	/**
	 * JSON DATA
	 */
    protected String getJSonData(List list) {
    	JSONArray jsonArray = JSONArray.fromObject(list);
    	return jsonArray.toString();
    } 
	

}
