package org.lorberen.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.lorberen.log.Log;

public class FileUtil {

	/**
	 * Reads a key=value file into a map. A file that can't be read gives an empty map.
	 */
	public static HashMap loadProperties(String path) {
		HashMap map = new HashMap();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			Properties p = new Properties();
			p.load(new java.io.InputStreamReader(in, "UTF-8"));
			for( Iterator it = p.keySet().iterator(); it.hasNext(); ) {
				String k = (String)it.next();
				map.put(k, p.getProperty(k).trim());
			}
		} catch( Exception e ) {
			Log.cfg.err("FileUtil.loadProperties [" + path + "]", e);
		} finally {
			try { in.close(); } catch( Exception e ) {}
		}
		return map;
	}
}
