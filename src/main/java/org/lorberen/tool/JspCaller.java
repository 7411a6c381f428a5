package org.lorberen.tool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.lorberen.log.Log;

/**
 * Calls a URL (a JSP that starts or runs some work) with an HTTP GET and drops the answer.
 */
public class JspCaller {

	/** Connect and read time-outs in ms, so a caller is not held by a server that never answers. */
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 60000;

	/**
	 * GETs url and reads the body to its end. Failures, and answers other than 2xx, are logged
	 * (Log.act), not thrown.
	 */
	public void callJsp(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(url).openConnection();
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod("GET");
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			if( in != null ) {
				byte[] buf = new byte[8192];
				while( in.read(buf) >= 0 ) {
				}
				in.close();
			}
			if( code / 100 == 2 ) {
				Log.act.info("JspCaller [" + url + "] " + code);
			} else {
				Log.act.err("JspCaller [" + url + "] " + code);
			}
		} catch( Exception e ) {
			Log.act.err("JspCaller [" + url + "] failed.", e);
		} finally {
			if( con != null ) {
				con.disconnect();
			}
		}
	}

	/**
	 * Calls args[0].
	 */
	public static void main(String[] args) {
		new JspCaller().callJsp(args[0]);
	}
}
