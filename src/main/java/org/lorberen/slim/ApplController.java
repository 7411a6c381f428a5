/*
 * Runs one request through a fixed pipeline after FrontServlet has stored a ResultHelper under the
 * request attribute "result". The pipeline sets the content type and cache headers and runs the
 * auth and preprocess hooks. It then either forwards directly, or includes the begin page, invokes
 * the command method by reflection, includes an error page or the view, and includes the end page.
 * Every step reads the same ResultHelper, whose cmdInfo and actInfo must already be filled in. The
 * hooks are protected so a controller subclass named in the command config can replace them.
 * setServlet must be called before any include or forward because dispatchers come from
 * servlet.cfg.
 */
package org.lorberen.slim;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.log.Log;
import org.lorberen.rdb.SQLError;
import org.lorberen.servlet.Box;
import org.lorberen.slim.config.ActionInfo;
import org.lorberen.slim.config.CommandInfo;
import org.lorberen.slim.config.GlobalResource;

/**
 *
 * <pre>
 *
 *  フロントサーブレットから呼ばれるコントローラクラス。
 *
 *　Command及びActionを実行するメンバが構成されている。
 *  コントローラクラスの実行順序は以下の通りである。
 *
 *  Locale → ContentType → NoCache → Auth → Preprocess → Forward
 *  → Begin → Perform → forward | error → End
 *
 * </pre>
 */
public
class ApplController
{
  /**
   * Set by setServlet; doForward and doInclude reach the ServletContext through its cfg, so it
   * must be non-null before process runs.
   */
  protected FrontServlet servlet;

/**
 *
 * doGet, doPostメソッドから呼ばれる。
 * Resultクラスからコントローラが持つ各処理を呼び出す。
 *
 */
  protected
  void process( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    // Placed by FrontServlet before this controller runs; every step below reads this same object.
    ResultHelper result = (ResultHelper)request.getAttribute( "result" );
    GlobalResource rsc = GlobalResource.getInstance();

  	//begin/endページをスキップするかどうか
  	boolean runDisabled = false;
  	// Only an ActionInfo that is present and reports runDisabled skips the begin and end pages,
  	// and the flag holds on both the normal path and the error path.
  	if ( result.actInfo != null && result.actInfo.runDisabled() )
  	  runDisabled = result.actInfo.runDisabled();

	// locale設定
    processLocale( request, response );

    // contentType設定
    processContent( request, response );

    // disable cache
    //キャッシュを無効にする
    processNoCache( request, response );

    // 認証処理
    processAuth( request, response );

    //処理前の前処理。必要ならサブクラスで定義する。
    processPreprocess( request, response );

	// 直接遷移の場合はここで終了する
    if ( processForward( request, response ) ) return;

    //スキップ指定が無ければBeginページをincludeする
    if ( !runDisabled ) processBegin( request, response );

    // 業務処理実行
    String errpage = "";

    // Each failure kind picks its own error page key, so SQL, config, business and other failures
    // can show different pages. BizConfigException is caught before its superclass BizException so
    // that it gets the cfg page. The final Throwable branch takes Errors, which processPerform
    // rethrows unwrapped.
    try {
      processPerform( request, response );
    }
    catch( SQLError e ) {
      Log.sql.err( e );
      result.setThrowable( e );
      errpage = rsc.getErrorPage( "sql" );
    }
    catch( BizConfigException e ) {
      Log.cfg.err( e );
      result.setThrowable( e );
      errpage = rsc.getErrorPage( "cfg" );
    }
    catch( BizException e ) {
      Log.biz.err( e );
      result.setThrowable( e );
      errpage = rsc.getErrorPage( "biz" );
    }
    catch( Exception e ) {
      Log.sys.err( e );
      result.setThrowable( e );
      errpage = rsc.getErrorPage( "sys" );
    }
    catch( Throwable e ) {
      Log.sys.err( e );
      result.setThrowable( e );
      errpage = rsc.getErrorPage( "sys" );
    }

    // isError is true whenever a throwable is stored, including one a command set with
    // setThrowable without throwing; in that case errpage is still "" and falls back to
    // Globals.ERR_PAGE.
    if ( result.isError() ) {
      if ( errpage == null || errpage.length() == 0 ) errpage = Globals.ERR_PAGE;
      Log.info.info( "Result is Error. forward[" + errpage + "]" );
      // The error page is included, not forwarded, so output the begin page already wrote stays in
      // the response.
      doInclude( errpage, request, response );
      //ERROR時もスキップ指定に応じてEndをスキップさせる。
     if ( !runDisabled )  processEnd( request, response );
      // Returning here keeps the view from being included after the error page.
      return;
    }
//遷移先のViewをincludeする。
    processActionForward( request, response );

//スキップ指定に応じてEndをスキップさせる。
    if ( !runDisabled )  processEnd( request, response );
  }

/**
 *
 * Action実行メソッド。Command及びActionをリフレクションクラスで実行する。
 *
 */
  protected
  void processPerform( HttpServletRequest request, HttpServletResponse response ) throws BizException,SQLError,BizConfigException,Exception

   {
    ResultHelper result = (ResultHelper)request.getAttribute( "result" );
    Box box = result.box;
    CommandInfo cmdInfo = result.cmdInfo;
    ActionInfo actInfo = result.actInfo;
    String act = actInfo.getName();
    // An action with no name runs the default method, so for a null or empty name the call becomes
    // execute(ResultHelper, Box).
    if ( act == null || act.length() == 0 ) act = Globals.METHOD;

    try
    {
      // commandクラスを生成
      String cmdClass = cmdInfo.getCommandClass();
      Class cla;
      try{
        // The command class is looked up on every request; a name that cannot be found becomes
        // config error CFG-0005, carrying the command path and class, which process sends to the
        // cfg error page.
        cla = Class.forName( cmdClass );
      }
      catch( ClassNotFoundException e ){
        throw new BizConfigException( "CFG-0005", "cmf.xxx", cmdInfo.getPath()+ ":" + cmdClass );
      }

      // A new command is built per request through its public no-argument constructor, so instance
      // fields start fresh each time, and pre runs with the same ResultHelper before the action
      // method.
      Constructor cons = cla.getConstructor( null );
      Command cmd = (Command)cons.newInstance( null );
      cmd.pre( result );

      // actionを実行
      Class[] args = new Class[2];
      args[0] = result.getClass();
      args[1] = box.getClass();

      Object[] vals = new Object[2];
      vals[0] = result;
      vals[1] = box;

      Log.biz.info( "> processPerform() [ "+ cmdInfo.getCommandClass( ) + "." + act + " ]" );
      Method action = cla.getMethod( act, args );
      action.invoke( cmd, vals );


    }
    catch( InvocationTargetException e  ){
      // Reflection wraps whatever the action throws, and unwrapping it lets process choose the
      // page by the real type: a BizException from the action reaches the biz page, not sys.
      // Errors are rethrown as Errors because they cannot be cast to Exception.
      if ( e.getTargetException() instanceof Error ) throw (Error)e.getTargetException();
      throw (Exception)e.getTargetException();
    }
    catch( Exception e  ){
      throw e;
    }
  }
/**
 *
 * Locale 変更メソッド。
 *  実装が必要な場合はこのメソッドをオーバライドします
 *
 */
  protected
  void processLocale( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    Log.biz.debug( "> processLocale()" ); //現状必要なし
  }

/**
 *
 * ContentType設定メソッド。ActionInfoに無ければGlobalResourceの値を使う。
 *
 */
  protected
  void processContent( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    ResultHelper result = (ResultHelper)request.getAttribute( "result" );
    ActionInfo actInfo = result.actInfo;
    // Only a null content type falls back to the global setting; an empty string from the action
    // is passed on as is.
    String contentType = actInfo.getContentType();
    if ( contentType == null ) {
      GlobalResource rsrc = GlobalResource.getInstance();
      contentType = rsrc.getContentType();
    }
    Log.biz.debug( "> processContent() " + contentType );
    response.setContentType(contentType);
  }

/**
 *
 * キャッシュ無効化メソッド
 *
 *
 */
  protected
  void processNoCache( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    Log.biz.debug( "> processNoCache()" );
    GlobalResource rsrc = GlobalResource.getInstance();
    if ( rsrc.isNocache() ) {
      response.setHeader( "Pragma"       , "No-cache"                       );
      response.setHeader( "Cache-Control", "no-cache,no-store,max-age=0"    );
      response.setDateHeader( "Expires"    , 1L                                      );
    }
  }

/**
 *
 * 認証処理メソッド
 *  必要ならばオーバライドしてください
 *
 */
  protected
  boolean processAuth( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    Log.biz.debug( "> processAuth()" );
    // process does not read the returned value, so an override that must stop the request has to
    // do so itself, for example by throwing.
    return false;
  }
  
  

/**
 *
 * 処理前の前処理
 *  必要ならばオーバライドしてください
 *
 */
  protected
  void processPreprocess( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    Log.biz.debug( "> processPreprocess()" );
  }

/**
 *
 * 直接遷移が指定されている場合にforwardする。
 *  必要ならばオーバライドしてください
 *
 */
  protected
  boolean processForward( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    Log.biz.debug( "> processForward()" );
    ResultHelper result = (ResultHelper)request.getAttribute( "result" );
    ActionInfo actInfo = result.actInfo;
    // A directed action skips begin, perform, view and end. The layout is forwarded if set,
    // otherwise the service path, and true tells process to stop.
    if ( actInfo.isDirected() ) {
      String forward = actInfo.getLayout();
      if ( forward == null || forward.trim().length() == 0 ) forward = actInfo.getService();
      Log.biz.debug( "> Direct : " + actInfo.getName() + ":" + actInfo.getService() );
      doForward( forward, request, response );
      return true;
    }
    return false;
  }

/**
 *
 * Viewの遷移を行う。
 *
 */
  protected
  void processActionForward( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    ResultHelper result = (ResultHelper)request.getAttribute( "result" );
    ActionInfo actInfo = result.actInfo;
    CommandInfo cmdInfo = result.cmdInfo;
    String act = actInfo.getName();
    // A non-blank layout wins over the service page: with layout "/jsp/layout.jsp" and service
    // "/jsp/list.jsp" the layout is included. If both are blank, nothing is included.
    String forward = actInfo.getLayout();
    if ( forward == null || forward.trim().length() == 0 )
    	forward = actInfo.getService();

    if ( forward == null || forward.trim().length() == 0 ) return;
    Log.biz.info( "> forward : [ " + cmdInfo.getCommandClass( )  + "." + act + " ] : " + forward );
    doInclude( forward, request, response );
  }




/**
 *
 * Disabledされていない場合にアクションの内容よりも前に呼び出される。
 * Globals.BEGIN_PAGEをincludeする。
 *
 */
  protected
  void processBegin( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    // Included before the action runs, so its output precedes anything the command or view writes.
    doInclude( Globals.BEGIN_PAGE, request, response );
    Log.biz.debug( "> processBegin()" );
  }

/**
 *
 * Disabledされていない場合にアクションの内容よりも後に呼び出される。
 * Globals.END_PAGEをincludeする。
 *
 */
  protected
  void processEnd( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    doInclude( Globals.END_PAGE, request, response );
    Log.biz.debug( "> processEnd()" );
  }

  protected
  void doForward( String uri, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    // reset discards buffered output, status and headers, including those set by processContent
    // and processNoCache, and throws IllegalStateException once the response is committed, so a
    // forward must come before anything is flushed.
    response.reset();
    RequestDispatcher rd = servlet.cfg.getServletContext().getRequestDispatcher( uri );
    // A missing dispatcher is only logged, and the request ends with whatever was already written.
    if ( rd == null ) {
      Log.biz.err( "RequestDispather is null." );
      return;
    }
    rd.forward( request, response );
  }

  protected
  void doInclude( String uri, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
    RequestDispatcher rd = servlet.cfg.getServletContext().getRequestDispatcher( uri );
    if ( rd == null ) {
      Log.biz.err( "RequestDispather is null." );
      return;
    }
    // include leaves the response open, so the output of the begin page, the view or error page,
    // and the end page is concatenated in call order.
    rd.include( request, response );
  }

  protected
  void setServlet( FrontServlet s )
  {
    // FrontServlet calls this right after obtaining the controller and before any forward.
    servlet = s;
  }
}
