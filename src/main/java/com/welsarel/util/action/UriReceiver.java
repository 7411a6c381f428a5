/*
 * Singleton that takes URL strings into a queue and hands each one to a pooled UriWorker. start
 * builds the pool and queue, then runs listen on a daemon thread. listen keeps taking a worker
 * from the pool, pulling the next URL and executing the worker until stop clears the listen flag.
 * addUri needs start to have run, since only start creates the queue.
 */
package com.welsarel.util.action;

import org.lorberen.log.Log;
import org.lorberen.thread.ThreadPool;
import org.lorberen.thread.WorkerThread;
import org.lorberen.util.Queue;
import org.lorberen.util.StringUtil;

public class UriReceiver implements Runnable, ThreadPool.ThreadCreator {
	
	/**
	 * start creates the pool with these sizes; the setters also forward new values to a pool that
	 * already exists.
	 */
	int maxThreads = 30;
    int minThreads = 30;
    
    private ThreadPool pool;
    private Queue queue;
    
	static UriReceiver recv = new UriReceiver();
	
	private UriReceiver(){
		
	}
	
	public static UriReceiver getInstance(){
		return recv;
	}
	/**
	 * Set only once the listener thread has started, so a start that failed can be called again.
	 */
	boolean started = false;
	
	public void start() {
        if (started) {
            return;
        }
    	try{
	    	setPool(new ThreadPool(new Object(), getMaxThreads(), getMinThreads(), this) );
	    	queue = new Queue();
    	}catch(Exception ex){
            Log.sys.err("ThreadPool can not initialized. Listener not started. ", ex);
            return;
    	}
        try {
            Thread t = new Thread(this, "UriReceiver");
            t.setDaemon(true);
            t.start();
            started = true;
        } catch (Exception ex) {
            Log.sys.err("Unable to start cluster receiver. ", ex);
        } 
    }
	
	@Override
	public void run(){
        try {
            listen();
        } catch(Exception ex) {
            Log.sys.err("Unable to run Receiver listener.", ex);
        }
	}

	public ThreadPool getPool(){ return pool; }
	
	@Override
	public WorkerThread getWorkerThread(){
		return getUriWorker();
	}
	
	protected UriWorker getUriWorker() {
		UriWorker result = new UriWorker();
		return result;
    }
	
	public int getMaxThreads() {
		return maxThreads;
	}

	public int getMinThreads() {
		return minThreads;
	}
	
	public void addUri(String url){
		// URLs that fail StringUtil.valid are ignored; the others are trimmed before queuing.
		if( false == StringUtil.valid(url) )
			return ;
		queue.put(url.trim());
	}

	public void setPool(ThreadPool mp) {
        pool = mp;
    }
	
    public void setMaxThreads(int max) {
        maxThreads = max;
        if (pool != null) pool.setMaxThreads(max);
    }
    
    public void setMinThreads(int min) {
        minThreads = min;
        if (pool != null) pool.setMinThreads(min);
    }
	
    boolean listen = false;
    
    boolean isListening() { 
    	return listen; 
    }
    void setListen(boolean b) { 
    	listen = b; 
    }
    
    public void listen() throws Exception {
    	if (isListening()) {
    		Log.sys.info("Receiver already started.");
    		return;
    	}
    	setListen(true);
    	while (isListening()) {
    		ThreadPool pool = getPool();
    		Log.sys.info(pool.toString());
			UriWorker thread = 
            	(UriWorker) pool.getWorker();
			// No worker was returned, so the loop asks again before pulling, and no URL is taken
			// from the queue.
			if (thread == null) {
				continue;
			}
        	String url = (String)queue.pull();
			
            // Checked again after pull so that a stop called in the meantime ends the loop; the
            // worker taken is told to stop and the pulled URL is not processed.
            if ( ! isListening() ) {
            	thread.setDoRun(false);
            	break;
            }
            thread.setUri(url);
	        thread.execute();
    	}
    }
    
    public void stop() {
        setListen(false);
    }
	
}
