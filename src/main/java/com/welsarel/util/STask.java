/*
 * Base for scheduled jobs. run logs the local host address and the ukey.suffix resource, then
 * calls the subclass's execute.
 */
package com.welsarel.util;

import java.net.InetAddress;

import org.lorberen.log.Log;
import org.lorberen.slim.config.GlobalResource;

public abstract class STask implements Runnable {
	
	public void run() {
		String ip_addr="";
		String suffix="";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ip_addr = addr.getHostAddress();
			
			GlobalResource gr = GlobalResource.getInstance();
			suffix = gr.get("ukey.suffix");
		} catch (Exception e) {
		
		}

		Log.bat.info("IP["+ip_addr+"] - suffix["+suffix+"]  >>>>>>>>> STask :" + this);
		execute();
	}

	public abstract void execute();
}
