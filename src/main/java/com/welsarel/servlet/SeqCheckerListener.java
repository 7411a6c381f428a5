/*
 * At web application startup, runs SequenceChecker.checkAll once, writing start and finish markers
 * to the console and the config log; shutdown does nothing.
 */
package com.welsarel.servlet;

import com.welsarel.efc.SequenceChecker;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.lorberen.log.Log;

public class SeqCheckerListener implements ServletContextListener {
    
	public void contextInitialized(ServletContextEvent cxe) {
        System.out.println("SeqCheckerListener start.");
        Log.cfg.info("SeqCheckerListener start..."); 
        
        SequenceChecker sc = new SequenceChecker();
        // Runs inside contextInitialized, so the start-up path waits until the check returns.
        sc.checkAll();
        
        System.out.println("SeqCheckerListener started.");
        Log.cfg.info("SeqCheckerListener started..."); 
    }

	public void contextDestroyed(ServletContextEvent cxe) {}

}
