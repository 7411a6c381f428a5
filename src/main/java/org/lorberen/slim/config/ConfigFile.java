package org.lorberen.slim.config;

import java.io.File;

/**
 * 
 * commnad-business.xml 파일에 대한 정보 Wrapper 클래스		
 *     
 */
class ConfigFile {
	
	File dir;
	
	String fname;
	
	long lastModified;
	
	public ConfigFile(File dir, String fname) {
		
		this.dir = dir;
		this.fname = fname;
	}
	
	/**
	 * 설정 파일이 변경되었는지 여부를 리턴한다.
	 * @return true변경되었으면 false 변경되지 않으면
	 */
	public boolean isModified() {
		
		File f = new File(dir, fname);
		
		if( f.lastModified() > lastModified ) {
		    return true;
		}
		
		return false;		
	}
	
	/**
	 * 마지막 변경 시간을 설정한다.
	 * @param t 변경시간
	 */
	public void setLastModified(long t) {
		lastModified = t;
	}
}
