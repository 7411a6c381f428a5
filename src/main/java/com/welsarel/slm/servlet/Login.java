/*
 * Servlet whose init takes the web root as the base directory, starts logging from it, and then
 * points the record-set classes' SQL logging at Log.sql. GET and POST both reach process, which
 * only writes a marker line to the config log.
 */
package com.welsarel.slm.servlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.log.Log;
import org.lorberen.rdb.CSRecordSet;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.ResultSetWrapper;
import org.lorberen.slim.config.GlobalResource;

public class Login extends HttpServlet {
    /**
     * 컨텍스트 정보를 읽은 후 로그 Config Loading 작업
     */
    @Override
    public void init(ServletConfig scfg) throws ServletException {
        super.init(scfg);
        ServletContext ctx = scfg.getServletContext();
        // Backslashes become forward slashes before the path is stored; for example, C:\app\web
        // becomes C:/app/web.
        GlobalResource.setBaseDir(ctx.getRealPath("").replace('\\', '/'));
        String basedir = GlobalResource.getBaseDir();
        // Log.init has to run before the Log.cfg calls below and before initConfig hands Log.sql
        // to the record-set classes.
        Log.init(basedir);

        Log.cfg.info("-------------------------------------------------------------");
        Log.cfg.info("Login Servlet init...");
        Log.cfg.info("-------------------------------------------------------------");
        Log.cfg.info("CTX : " + ctx);

        // Runs last so that the SQL loggers are set only after logging has started.
        initConfig();
    }

    /**
     * SQL 관련 클래스에 로거를 설정한다.
     */
    protected void initConfig() {
        Log.cfg.info("Login Servlet initConfig...");

        // All three wrapper classes share the one Log.sql logger.
        RecordSet.setLoggerWrapper(Log.sql);
        CSRecordSet.setLoggerWrapper(Log.sql);
        ResultSetWrapper.setLoggerWrapper(Log.sql);
    }

    /**
     * get 방식으로 호출된 경우 process로 처리한다.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
        process(request, response);
    }

    /**
     * post 방식으로 호출된 경우 process로 처리한다.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        // POST takes the same path as GET, so both methods behave the same.
        process(request, response);
    }

    /**
     * request 처리를 위한 메소드
     */
    protected void process(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
        getServletContext();
        Log.cfg.info("S ----------------------");
    }
}
