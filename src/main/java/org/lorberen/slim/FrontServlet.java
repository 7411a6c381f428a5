/*
 * Entry servlet for GET and POST that derives a command name from the request URI and builds a Box
 * of the request parameters. It resolves the command and its action through GlobalResource and
 * creates the command's controller by reflection. It wraps all this in a ResultHelper stored as
 * request attribute "result" and hands off to ApplController.process. A missing command or action
 * is answered by forwarding to the cfg error page instead.
 */
package org.lorberen.slim;

import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.log.Log;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.lorberen.slim.config.ActionInfo;
import org.lorberen.slim.config.CommandInfo;
import org.lorberen.slim.config.GlobalResource;

/**
 * 
 * フロントサーブレット。
 * 
 * コマンドからアプリコントローラを取得する。
 * 
 * 例）org.lorberen.slim.ApplController
 * 
 * アクセスされたサーブレット毎に共通の処理を行う。
 *
 */
public
class FrontServlet extends HttpServlet {

  /**
   * Kept so ApplController can reach the ServletContext through its servlet field.
   */
  protected ServletConfig cfg;
//イニシャライズ
  public
  void init( ServletConfig cfg ) throws ServletException{
    this.cfg = cfg;
  }

  public
  void destroy(){
  }

//HTTPのgetを受け取るファンクション
  public
  void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException{
    process( request, response );
  }

//HTTPのpostを受け取るファンクション
  public
  void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException{
    process( request, response );
  }
//コマンドとアクションを解決し、アプリコントローラのprocessを実行する。

protected
  void process( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException{
    Log.cfg.info( "-----------------------------------------------------");
    Log.cfg.info( "FrontServlet Start.process-----------------------------------");
    Log.cfg.info( "-----------------------------------------------------");
    GlobalResource src = GlobalResource.getInstance();
    //SLIM設定
    ServletContext ctx = cfg.getServletContext();
    String cmd = getCommand( request );
    String type = request.getContentType();
    Box box = null;
    // Multipart requests are read by getMultipartBox with the upload.dir and upload.maxsize
    // settings; all others by getBox.
    if ( type != null && type.startsWith( "multipart/form-data" ) ) {
      GlobalResource rsc = GlobalResource.getInstance();
      String upload_dir = rsc.get( "upload.dir" );
      String size = rsc.get( "upload.maxsize" );
      int maxFileSize = 10;
      try{
        // A missing or non-numeric upload.maxsize makes parseInt throw, so the limit stays at 10.
        maxFileSize = Integer.parseInt( size );
      }catch( Exception e ){
      }
      box = HttpUtility.getMultipartBox( request, upload_dir, maxFileSize );
    }
    else{
        box = HttpUtility.getBox( request );
    }
    // The act parameter selects the action within the command and is null when absent.
    String act = box.get( "act" );

    //コマンドのロード
    CommandInfo  cmdInfo = src.getCommand( cmd, request, ctx );
    //アプリケーションControllerのロード
    ApplController ctrl = getApplController( cmdInfo );

    GlobalResource rsc = GlobalResource.getInstance();
    ResultHelper result = new ResultHelper();
    result.orgBox = box;
    // orgBox keeps the parameters as received, while box is a copy that commands may change.
    result.box    = (Box)box.clone();
    result.response = response;
    result.request = request;
    // false means no session is created, so session is null when the client has none.
    result.session = request.getSession( false );
    // Must come before any doForward, which reads this servlet's cfg.
    ctrl.setServlet( this );
    request.setAttribute( "result", result );

//コマンドが無い場合
    if ( cmdInfo == null ) {
      Log.cfg.err( "Command not found. [" + cmd + "]" );
      BizConfigException e = new BizConfigException( "CFG-0001" );
      e.setTarget( "Command[" + cmd + "]" );
      result.setThrowable( e );
      String errpage = rsc.getErrorPage( "cfg" );
      if ( errpage == null ) errpage = Globals.ERR_PAGE;
      ctrl.doForward( errpage, request, response );
      return;
    }
//アクションが無い場合
    ActionInfo actInfo = cmdInfo.getAction( act );
    if ( actInfo == null ) {
      Log.cfg.err( "Action not found. [" + cmd + ":" + act + "]" );
      BizConfigException e = new BizConfigException( "CFG-0006" );
      e.setTarget( "Action[" + cmd + ":" + act + "]" );
      result.setThrowable( e );
      String errpage = rsc.getErrorPage( "cfg" );
      if ( errpage == null ) errpage = Globals.ERR_PAGE;
      ctrl.doForward( errpage, request, response );
      return;
    }
//上記チェックが無かった場合そのコマンドとアクション情報を保存
    result.cmdInfo = cmdInfo;
    result.actInfo = actInfo;
//アプリコントローラのprocessメソッド実行
    if ( ctrl != null ){
      ctrl.process( request, response );
      Log.biz.debug( "Controller  processed :[" + cmd + ":" + cmdInfo.getController() + "]" );
    }
    else
      Log.cfg.err( "Controller not found. :[" + cmd + ":" + cmdInfo.getController() + "]" );
  }

//コマンドに定義されたコントローラをリフレクションで生成する。
  protected
  ApplController getApplController( CommandInfo cmdInfo ){
    // Any failure, such as a class not found, no public no-argument constructor or a class that is
    // not an ApplController, is logged and answered with the base controller, so this never
    // returns null.
    try{
      if ( cmdInfo == null )
        return new ApplController();  //コマンドが無い場合
      String ctrl = cmdInfo.getController();
      if ( ctrl == null || ctrl.length() == 0 )
        ctrl = Globals.APPL_CONTROLLER; //"org.lorberen.slim.ApplController"
      Class cla = Class.forName( ctrl );
      Constructor cons = cla.getConstructor( null );
      return (ApplController)cons.newInstance( null );
    }
    catch( Exception e ){
      Log.cfg.err( e );
      return new ApplController();
    }
  }

  /*
   * リクエストURIから最後の「.」より前の部分をコマンドとして返す。
   * 「.」が無い場合はnullを返す。
   *
   */
  String getCommand( HttpServletRequest request )
  {
    String tmp = request.getRequestURI();
    int idx = tmp.lastIndexOf( "." );

    // Everything before the last dot is the command: "/app/user/list.do" gives "/app/user/list",
    // and "/app/v1.2/list" gives "/app/v1". A URI with no dot gives null.
    if( idx > 0 ){
//URIから拡張子を除いた部分を抜き出す
      return tmp.substring( 0, idx );
    }else
      return null;
  }
}
