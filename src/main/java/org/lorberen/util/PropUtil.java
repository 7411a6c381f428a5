package org.lorberen.util;

import java.io.File;
import java.util.HashMap;

public class PropUtil {

	/**
	 * Reads a key=value file into a map.
	 */
	public static HashMap load(File f) throws Exception {
		if( !f.exists() ) {
			throw new java.io.FileNotFoundException(f.getAbsolutePath());
		}
		return FileUtil.loadProperties(f.getAbsolutePath());
	}
}
