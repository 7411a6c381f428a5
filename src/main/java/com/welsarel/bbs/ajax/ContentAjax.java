/*
 * Loads one post through BbsService. It removes script and inline event-handler attributes from
 * the post's content and returns the result as a one-element JSON array.
 */
package com.welsarel.bbs.ajax;

import com.welsarel.bbs.model.Content;
import com.welsarel.bbs.service.BbsService;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.Data;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

/**
 * 게시물 본문 리턴
 */
public class ContentAjax extends CommandAjax
{
	public String execute(Data data) throws Exception
	{
		BbsService bbsService = new BbsService();
		RecordSet rs = bbsService.getDetail(data);
		Content content = new Content();		
		// With no matching row, the list still holds one Content whose content was never set.
		if(rs.next())
		{
			content.setContent(this.stripEvent(rs.get("content")));
		}
		List list = new ArrayList();
		list.add(content);
		
		// JSON DATA
		return this.getJSonData(list);
	}

	/**
	 * Strips script, then removes every attribute of the form on<word>= in any letter case, with
	 * optional spaces before the equals sign. For example, 'ONMOUSEOVER =go()' becomes 'go()'.
	 */
	String stripEvent(String content)
	{
		content = StringUtil.replace(StringUtil.stripScript(content), "onerror=", "");
		content = StringUtil.replace(content, "onclick=", "");
		if(content != null)
		{
			String prev;
			// Repeats until a pass changes nothing, so any text joined together by a removal is
			// scanned again.
			do
			{
				prev = content;
				content = content.replaceAll("(?i)\\bon\\w+\\s*=", "");
			}
			while(!content.equals(prev));
		}
		return content;
	}

	
}
