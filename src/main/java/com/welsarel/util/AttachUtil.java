/*
 * Builds multipart upload boxes that take their allowed extensions, size limit and base path from
 * GlobalConfig, and formats byte counts for display. The upload directory is the configured path,
 * then an optional subdirectory name, then a dated folder from getDateDir.
 */
package com.welsarel.util;

import com.welsarel.efc.GlobalConfig;

import javax.servlet.http.HttpServletRequest;

import org.lorberen.lang.Time;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.lorberen.util.StringUtil;

public class AttachUtil {
	/**
	 * Puts the first four characters of the current date string in front of the full string, so
	 * each day's folder nests under a folder named by those four characters.
	 */
	private static String getDateDir() {
		String s = Time.cur_dt();
		return s.substring(0, 4) + "/" + s;
	}
	
	public static Box getBox(HttpServletRequest request){
		GlobalConfig gc = GlobalConfig.getInstance();
		String[] file_ext = gc.getFileExt();
		String dir = gc.getFilePath() + "/" + getDateDir();
		int size = gc.getFileMaxsize();
		return HttpUtility.getMultipartBox(request, dir, size, file_ext);
	}
	
	/**
	 * Same as getBox(request) except that dname is inserted between the configured path and the
	 * dated folder.
	 */
	public static Box getBox(HttpServletRequest request,String dname){		
		GlobalConfig gc = GlobalConfig.getInstance();
		String[] file_ext = gc.getFileExt();
		String dir = gc.getFilePath() + "/" + dname + "/" + getDateDir();
		int size = gc.getFileMaxsize();
		return HttpUtility.getMultipartBox(request, dir, size, file_ext);
	}
	public static int MAXFILE=10;
	/**
	 * Any size under 1024 bytes, including 0, shows as "1KB". Larger sizes are rounded to one
	 * decimal place in the largest unit that fits, so 1536 gives 1.5KB.
	 */
	public static String getSizeString(long size){
		if(size<1024){
			return "1KB";
		}else if(size<1024*1024){
			return StringUtil.round(size/1024.0,1)+"KB";
		}else if(size<1024*1024*1024){
			return StringUtil.round(size/1024.0/1024,1)+"MB";
		}else{
			return StringUtil.round(size/1024.0/1024/1024,1)+"GB";
		}
	}
}
