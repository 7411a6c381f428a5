package org.lorberen.slim.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.util.StringUtil;

/**
 * 
 * <pre>
 *  슬림/애플리케이션을 위한 전역(Global) 설정파일로
 *  사용자가 필요한 Key-Value 쌍의 설정값들읋 관리한다.
 *  
 * 1) 싱글톤. 단 하나의 인스턴스만 생성한다.
 * 2) 설정파일은 자동 로딩된다.
 * 	  설정파일이 수정되는 경우 자동 리로드를 한다.
 *  
 * 사용예:
 * GlobalProperties prop = GlobalProperties.getInstance();
 * String foo = prop.get("foo.bar");
 * </pre>
 *    
 */
public class GlobalProperties {

	/**
	 * 단일 인스턴스
	 */
	private static GlobalProperties prop = new GlobalProperties();
	
	/**
	 * 설정정보가 레어딩된 파일이름 
	 */
	private String fname = "prop.cfg";
	
	/**
	 * 설정정보 마지막 수정시간
	 */
	long lastModified = 0L;
	
	/**
	 * key-Value 쌍으로 이루어진 설정정보를 가지고 있는 HashMap
	 */
	private HashMap props = new HashMap();
	
	protected GlobalProperties() { 
	}
	
	public static GlobalProperties getInstance() {
		return prop;
	}
	
	/**
	 * Every lookup first calls load(), which checks the file's timestamp.
	 */
	public String get(String key) {
		
		load();
		return (String)props.get(key);
	}
	
	/**
	 * 
	 * @param key
	 * @return 정수값, 변환할 수 없으면 -999
	 */
	public int getInt(String key) {
		
		String s = get(key);
		
		int n = -999;
		
		try {
			n = Integer.parseInt(s);
		} catch( Exception e ) { }
		
		return n;
	}
	
	/**
	 * 설정파일이 변경된 경우에만 다시 읽어들인다.
	 */
	public void load() {
		
		File dir = GlobalResource.getInstance().getConfigDir();
		File f = new File(dir, fname);
		
		long filetime = f.lastModified();
				
		// A missing file reports time 0 and is skipped. A reload only adds or replaces keys, so
		// keys removed from the file stay in props.
		if( lastModified < filetime ) {

			Log.dev.info("Changed : "+filetime + "," + lastModified);
			
			BufferedReader r = null;
			
			try {
			
				r = new BufferedReader(new FileReader(f));
							
				String line = null;
				int i = 0;
								
				while( r.ready() ) {
				
					line = r.readLine();
					
					if( line == null ) {
						break;
					}				
					
					line = line.trim();
					
					if( line.length() != 0 ) {
										
						// Lines whose trimmed text starts with '#' are comments.
						if( line.charAt(0) != '#' ) {
							String[] arr = StringUtil.getArray(line, "="); 
							if( arr.length >= 2 ) {
								
								// arr[0] is the key, and the pieces from arr[1] on are joined
								// again with '='. For example, pieces {"url","a","b"} give value
								// "a=b".
								String s = "";
								
								for( int j=1; j < arr.length; j++ ) {
									if( j > 1 ) {
										s = s + "=";
									}
									s = s + arr[ j ];
								}
								
								props.put(arr[0], s);
							}
						}
					}
					
					i++;		
				} // end of while( r.ready() )
				
				// Updated only after the whole file is read. If reading throws, the next call
				// tries again.
				lastModified =  filetime;
				
			} catch( Exception e ) {
				e.printStackTrace();
				
			} finally {
				try {
					r.close();
				} catch( Exception e ) {}
			}			
			
		} else {
						
			Log.dev.info("Skipped : "+filetime+","+lastModified);			
		}		
	}
	
	public String toString() {				
		return props.toString();		
	}
}
