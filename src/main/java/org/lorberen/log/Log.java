/*
 * Nine static categories start on stdout. init replaces every one with a new wrapper sharing a
 * single UTF-8 stream that appends to the file and flushes on each line. A caller that kept an
 * earlier wrapper object still writes to that wrapper's old stream.
 */
package org.lorberen.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The named log categories. Until init they print to stdout; init(basedir) sends them all to
 * <basedir>/WEB-INF/logs/egene.log.
 */
public class Log {

	public static LogWrapper act  = new LogWrapper("act");
	public static LogWrapper bat  = new LogWrapper("bat");
	public static LogWrapper biz  = new LogWrapper("biz");
	public static LogWrapper cfg  = new LogWrapper("cfg");
	public static LogWrapper dbg  = new LogWrapper("dbg");
	public static LogWrapper dev  = new LogWrapper("dev");
	public static LogWrapper info = new LogWrapper("info");
	public static LogWrapper sql  = new LogWrapper("sql");
	public static LogWrapper sys  = new LogWrapper("sys");

	public static synchronized void init(String basedir) {
		PrintStream out = System.out;
		try {
			File dir = new File(basedir, "WEB-INF/logs");
			dir.mkdirs();
			// If the folder or file cannot be opened, the trace goes to stderr and all categories
			// are rebuilt on stdout.
			out = new PrintStream(new FileOutputStream(new File(dir, "egene.log"), true), true, "UTF-8");
		} catch( Exception e ) {
			e.printStackTrace();
		}
		act  = new LogWrapper("act", out);
		bat  = new LogWrapper("bat", out);
		biz  = new LogWrapper("biz", out);
		cfg  = new LogWrapper("cfg", out);
		dbg  = new LogWrapper("dbg", out);
		dev  = new LogWrapper("dev", out);
		info = new LogWrapper("info", out);
		sql  = new LogWrapper("sql", out);
		sys  = new LogWrapper("sys", out);
	}
}
