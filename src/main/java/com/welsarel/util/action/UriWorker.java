/*
 * Pool worker that calls one URL per run through JspCaller, logging the call and any exception.
 * UriReceiver sets the URL with setUri before execute.
 */
package com.welsarel.util.action;

import org.lorberen.log.Log;
import org.lorberen.thread.WorkerThread;
import org.lorberen.tool.JspCaller;

public class UriWorker extends WorkerThread {

	String url = null;
	
	public UriWorker(){
		super();
	}
	
	public void setUri(String url){
		this.url = url;
	}
	
	@Override
	protected void process(){
        try{
        	if( url != null){
	        	JspCaller caller = new JspCaller();
        		Log.act.info( getName() + "[" + url + "]\n  calling... ");
	        	caller.callJsp(url);
			}
        }
        catch(Exception  ex) {
            Log.act.err(getName()+"[" + url + "]", ex);
		}
        // Cleared even after a failure, so a later run without a new setUri does nothing.
        url = null;
	}
	
}
