/*
 * Carries one request's state between FrontServlet, ApplController and the command. That state is
 * the parameter boxes, the resolved command and action info, the servlet objects, a map of named
 * results for the view, and at most one throwable. FrontServlet fills the package-private fields,
 * and storing any throwable turns the request into an error for ApplController.
 */
package org.lorberen.slim;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.lorberen.servlet.Box;
import org.lorberen.slim.config.ActionInfo;
import org.lorberen.slim.config.CommandInfo;

/**
 *
 * このSLIMのリクエスト情報の集合クラスです。
 *
 * <PRE>
 * 　ResultHelper中には主に以下の情報が保持されている。
 *
 *   ・各業務アプリケーションで設定する結果項目
 *   ・Exceptionオブジェクト
 *   ・リクエストパラメータ(Box)
 *   ・コマンドオブジェクト
 *   ・アクションオブジェクト
 *   ・リクエスト、レスポンス、セッション
 *
 * </PRE>
 *
 * @see Box クラス
 * @see Globals クラス
 */

public
class ResultHelper
{
  Box      box;
  CommandInfo cmdInfo;
  Box      orgBox;
  /**
   * Named results that commands add and pages read back; a later addResult with the same name
   * replaces the earlier value.
   */
  HashMap  result = new HashMap();
  ActionInfo  actInfo;
  HttpServletRequest  request;
  HttpServletResponse response;
  HttpSession       session;
//例外を保持
  Throwable e;
/**
 *
 * 各アプリケーションの結果項目
 * 
 *
 */
  public
  void addResult( String name, Object obj )
  {
    result.put( name, obj );
  }

  public
  Object getResult( String name )
  {
    return result.get( name );
  }


/**
 *
 * リクエストパラメータ、コマンド情報のgetter
 *
 */
  public
  Box getBox()
  {
    return box;
  }

  public
  Box getOriginalBox()
  {
    return orgBox;
  }

  public
  CommandInfo getCommandInfo()
  {
    return cmdInfo;
  }

  /**
   * Reads through cmdInfo, as getAction and getService read through actInfo, so these getters only
   * work once FrontServlet has set both.
   */
  public
  String getCommand()
  {
    return cmdInfo.getPath();
  }

  /**
   * アクション情報のgetter
   * 
   *
   */
  public
  ActionInfo getActionInfo()
  {
    return actInfo;
  }

//アクション名。各コマンドクラスのメソッド名となる
  public
  String getAction()
  {
    return actInfo.getName();
  }

  public
  String getService(){
    return actInfo.getService();
  }

/**
 *
 * サーブレット共通のクラス
 *
 */
  public
  HttpServletRequest getRequest()
  {
    return request;
  }

  public
  HttpServletResponse getResponse()
  {
    return response;
  }

  public
  HttpSession getSession()
  {
    return session;
  }

/**
 *
 * 例外クラス
 *
 */
  public
  void setThrowable( Throwable e )
  {
    // Only the last throwable is kept, and setting null clears the error state.
    this.e = e;
  }

  public
  Throwable getThrowable()
  {
    return e;
  }

  /**
   * Prints the stored throwable into a string for display; with none stored the result is empty.
   */
  public 
  String getStackTrace(){
    if ( e == null ) return "";
    StringWriter w = new StringWriter();
    PrintWriter out = new PrintWriter( w );
    e.printStackTrace( out );
    String log = w.getBuffer().toString();
    if ( log == null ) return "";
    return log;
  }

  public 
  String getMessage(){
    // Can return null when the throwable has no message, as with a BizException built with a
    // cause.
    if ( e == null ) return "";
    return e.getMessage();
  }

/**
 *
 * 例外が設定されていればエラー
 *
 */
  public 
  boolean isError(){
    if ( e != null ){
      return true;
    }
    return false;
  }

}
