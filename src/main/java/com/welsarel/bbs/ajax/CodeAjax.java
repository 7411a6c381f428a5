/*
 * Looks up the board codes for the request's parent_id and info_seq, with no level filter, and
 * returns them as a JSON array string.
 */
package com.welsarel.bbs.ajax;

import com.welsarel.bbs.common.BbsCodes;

import java.util.List;

import org.lorberen.lang.Data;

/**
 * 게시물 코드 정보를 리턴한다.
 */
public class CodeAjax extends CommandAjax
{
	public String execute(Data data) throws Exception
	{
		
		List list = BbsCodes.getInstance().getCodes(null, data.get("parent_id"), data.get("info_seq"));

		// JSON DATA
		return getJSonData(list);
	}


	
}
