package com.welsarel.bbs.common;

import com.welsarel.bbs.model.BbsInfo;
import com.welsarel.bbs.service.BbsInfoService;

import java.util.Map;

/**
 * 테이블 코드정보를 메모리상에 저장하는 클래스
 * 
 * 처음 한번만 테이블에서 읽어와서 Cache한다.
 * 
 */
public class BbsInfos
{
	// 싱글톤 패턴 생성
	private final static BbsInfos instance = new BbsInfos();
    private Map map = null;       

	/**
	 * 프라이빗 생성자를 설정
	 */
    private BbsInfos() {
		this.load();
	}

	/**
	 * 인스턴스 리턴
	 */
    public static BbsInfos getInstance() {
        return instance;
    } 

    /**
     * key로부터 객체를 추출해낸다.
     * @param key 정보 키
     * @return key에 해당하는 객체 반환
     */
	public BbsInfo getInfo(String key)
	{
		synchronized(instance) {
			return (BbsInfo)map.get(key);
		}
	}
	
    /**
     * DB에서부터 객체를 읽어들인다.
     * 데이타베이스에서 객체를 읽어들여서 map에 저장한다.
     * 생성자에서 최초로 호출함
     */
    public void load() {   	
    	if(map==null)
    	{
	    	BbsInfoService service = new BbsInfoService();
	    	map = service.getBbsInfos();
    	}
    }	
	
    /**
     * 이미 읽어들인 객체를 비우고 DB에서 다시 읽어들인다.
     */
    public void reload() 
    {
    	synchronized(instance) {
	        if (map != null) {
	        	map = null;
	        	this.load();
	        }
    	}
    } 

}
