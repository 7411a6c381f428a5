/*
 * Writes one line per call: timestamp, category name, level and message, then any stack trace on
 * the same stream.
 */
package org.lorberen.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One named log category. Lines go to the stream that Log.init chose (stdout until then).
 */
public class LogWrapper {

	protected String name;
	protected PrintStream out;

	public LogWrapper(String name) {
		this(name, System.out);
	}

	public LogWrapper(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	/**
	 * The lock is per wrapper, so categories sharing one stream can interleave a stack trace with
	 * another category's lines. A new SimpleDateFormat per call avoids sharing one across threads.
	 */
	protected synchronized void write(String level, String msg, Throwable e) {
		String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		out.println("[" + ts + "][" + name + "][" + level + "] " + (msg == null ? "" : msg));
		if( e != null ) {
			e.printStackTrace(out);
		}
		out.flush();
	}

	public void info(String msg) {
		write("INFO", msg, null);
	}

	public void debug(String msg) {
		write("DEBUG", msg, null);
	}

	public void err(String msg) {
		write("ERROR", msg, null);
	}

	public void err(Throwable e) {
		write("ERROR", e == null ? "null" : e.toString(), e);
	}

	public void err(String msg, Throwable e) {
		write("ERROR", msg, e);
	}
}
