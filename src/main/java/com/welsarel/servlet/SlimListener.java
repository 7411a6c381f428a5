/*
 * Boots the engine when the web application starts. It sets the base directory, starts logging,
 * initializes GlobalResource and loads its config. Only when the license check passes does it
 * detect the server type, run initConfig and then initEngine. initConfig may call a starter JSP
 * and closes open login rows in one transaction. Shutdown only logs.
 */
package com.welsarel.servlet;

import com.welsarel.efc.Contents;
import com.welsarel.efc.GlobalConfig;
import com.welsarel.efc.Helps;
import com.welsarel.efc.ICE;
import com.welsarel.efc.Mappings;
import com.welsarel.efc.Templates;
import com.welsarel.efc.Texts;
import com.welsarel.efc.UIExpls;
import com.welsarel.efc.UIForms;
import com.welsarel.efc.UIRels;
import com.welsarel.efc.UIStats;
import com.welsarel.wfm.Wfms;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.lorberen.log.Log;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.TrxContext;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.tool.JspCaller;
import org.lorberen.util.StringUtil;

public class SlimListener implements ServletContextListener{

	public void contextInitialized(ServletContextEvent cxe) {
		System.out.println("---------------------------------------------------");
		System.out.println("e-Gene Start!");
		System.out.println("---------------------------------------------------");
		

		ServletContext ctx = cxe.getServletContext();
		// Backslashes become forward slashes, so the base directory has one separator style;
		// Log.init receives this path before the first Log.cfg call.
		GlobalResource.setBaseDir(ctx.getRealPath("").replace('\\', '/'));
		String basedir = GlobalResource.getBaseDir();
		System.out.println("Base Directory : " + basedir);
		Log.init(basedir);
	
		System.out.println("---------------------------------------------------");
		Log.cfg.info("-------------------------------------------------------------");
		Log.cfg.info("e-Gene Start..."); 
		Log.cfg.info("-------------------------------------------------------------");
		Log.cfg.info("e-Gene Engine initializing..."); 
		GlobalResource gr = GlobalResource.getInstance();
		gr.init();
		
				
		gr.loadConfig();
		// If the license check fails, neither initConfig nor initEngine runs, leaving only logging
		// and the loaded configuration.
		if (gr.license()) {
			String was = ctx.getServerInfo();	
			if (StringUtil.valid(was)) {
				// This prints was.type as loaded from configuration; it is overwritten below from
				// the server info, e.g. a string starting with Apache Tomcat gives tomcat,
				// anything else gives other.
				System.out.println("was.type:" + gr.get("was.type"));
				Log.cfg.info("was.type:" + gr.get("was.type")); 
				System.out.println("db_owner:" + GlobalResource.getInstance().getDbOwner());
				Log.cfg.info("db_owner:" + GlobalResource.getInstance().getDbOwner()); 
				if( was.startsWith("Apache Tomcat"))
				{
					gr.put("was.type", "tomcat"); 
				}else
				{
					gr.put("was.type", "other"); 				
				}
				System.out.println("check was.type:" + gr.get("was.type")); 
				System.out.println("---------------------------------------------------");
				Log.cfg.info("check was.type:" + gr.get("was.type")); 
				Log.cfg.info("-------------------------------------------------------------");
			}
			
			// Order matters here: login cleanup in initConfig finishes before initEngine runs.
			initConfig();
			Log.cfg.info("e-Gene Engine initialized."); 
			Log.cfg.info("-------------------------------------------------------------");
			
			initEngine();
		}
	}

	public void contextDestroyed(ServletContextEvent cxe) {
		System.out.println("---------------------------------------------------");
		System.out.println("e-Gene End!");
		System.out.println("---------------------------------------------------");
		
		Log.cfg.info("-------------------------------------------------------------");
		Log.cfg.info("e-Gene End..."); 
		Log.cfg.info("-------------------------------------------------------------");	
	}


	protected void initEngine() {
		// Each getInstance is called only for its effect at startup; the returned locals are never
		// used.
		ICE	ice = ICE.getInstance();
		GlobalConfig cfg = GlobalConfig.getInstance();
 		Contents contents = Contents.getInstance();
		Wfms wfms = Wfms.getInstance();
		UIExpls expls = UIExpls.getInstance();
		UIStats stats = UIStats.getInstance();
		Texts texts = Texts.getInstance();		
		UIRels rels = UIRels.getInstance();
		Helps helps = Helps.getInstance();
		UIForms forms = UIForms.getInstance();
		Mappings mappings = Mappings.getInstance();
		Templates templates = Templates.getInstance();
		
    }

	protected void initConfig() {
    	GlobalResource gr = GlobalResource.getInstance();
		String dbname = gr.get("db.name");
		// Falls back to the database name egene when db.name is not set.
		if (!StringUtil.valid(dbname)) dbname = "egene";

		//--- Jsp Caller
    	String starter = gr.get("jsp.starter");
		if (StringUtil.valid(starter)) {
    		JspCaller caller = new JspCaller();
    		caller.callJsp(starter);
    	}
		
		//--- Login Clear
		TrxContext trx = null;
		JPreparedStatement pstmt = null;
		try {
			trx = new TrxContext(dbname);
			trx.begin();
			
			String sql = GlobalResource.getInstance().get("was.start.sql");
			if (!StringUtil.valid(sql))
				sql = "update #{db_owner}elg_login set log_sta_cd = '9', log_logout_dttm = to_char(sysdate,'yyyymmddhh24miss'), log_note = 'Was Start' where log_sta_cd = '1'";
			// The #{db_owner} placeholder is replaced textually, for a configured was.start.sql as
			// well as for the default.
			sql = StringUtil.replace(sql, "#{db_owner}", GlobalResource.getInstance().getDbOwner());
			pstmt = new JPreparedStatement(trx.getConnection(), sql);
			int cnt = pstmt.executeUpdate();
			Log.biz.info("Login.CloseAll :" + cnt);
			// Commits only after the update; any exception rolls back and is logged, so startup
			// carries on.
			trx.commit();
		} catch(SQLException e) {
			if (trx != null) trx.rollback();
			Log.biz.err("Login.CloseAll ", e);
		} catch(Exception e) {
			if (trx != null) trx.rollback();
			Log.biz.err("Login.CloseAll ", e);
		} finally {
		    // Each close has its own guard so a failed statement close still lets the transaction
		    // close; an early failure leaves null references whose close errors are swallowed.
		    try {pstmt.close();	} catch (Exception ignored) {}
			try{trx.close();} catch(Exception e) {}
		}
		
	}

}
