/*
 * Caches the map of PvocInfo entries from PvocInfoService in one eagerly built singleton, which
 * getInfo looks up by id. reload discards the map and fetches it again under the instance lock,
 * the same lock getInfo uses, so lookups wait while a reload runs.
 */
package com.welsarel.pvoc.common;

import com.welsarel.pvoc.model.PvocInfo;
import com.welsarel.pvoc.service.PvocInfoService;

import java.util.Map;

public class PvocInfos {
	
	private static final PvocInfos instance = new PvocInfos();
	private Map map = null;
	
	//singleton
	private PvocInfos(){
		load();
	}
	
	public static PvocInfos getInstance(){
		return instance;
	}
	
	public synchronized PvocInfo getInfo(String id){
		return (PvocInfo)map.get(id);	
	}
	
	public void load(){
		if(map == null){
			PvocInfoService service = new PvocInfoService();
			map = service.getPvocInfos();	
		}
	}
	
	//해쉬맵 정보를 수정했을때 사용할 메소드 
	public void reload()
	{
		synchronized(instance)
		{
			if(map != null)
			{
				map = null;
				load();
			}
		}
	}
	

}
