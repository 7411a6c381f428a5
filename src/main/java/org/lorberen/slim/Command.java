/*
 * Base class for commands: ApplController creates one per request, calls pre(ResultHelper), then
 * calls the action method by name, execute by default. Subclasses add public methods taking
 * (ResultHelper, Box) for further actions.
 */
package org.lorberen.slim;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.lorberen.servlet.Box;

/**
 *
 * 業務コマンドを実装するために呼び出されるクラスであり、
 * Actionを実装するサブクラスを持つ。
 * 
 * Actionをそのままメソッドに実装する。
 * 
 * Resultクラスには処理を行った結果と例外が格納される。
 * また各アプリケーションごとに定義した項目が設定できる。
 * 
 * Boxクラスにはリクエストパラメータが格納されている。
 *
 */
public class Command {
	/**
	 * 
	 * 実行前メソッド。HttpServletRequestを持つResultを渡すのが基本
	 *
	 */
	
	public void pre( ResultHelper result ) throws Exception
	{
		// Delegates to the request/response form, so a subclass may override either one.
		pre( result.getRequest(), result.getResponse() );
	}

	/**
	 * 
	 * 実行前メソッド。HttpServletRequestとHttpServletResponseを渡されるメソッドを実装
	 *
	 */
	public void pre( HttpServletRequest request, HttpServletResponse response ) throws Exception
	{
		//何もしない...各アプリケーション側での設計による
	}

	/**
	 * 
	 * デフォルトの実行メソッド。
	 * Resultオブジェクトと動的にHTMLフォームから渡されるBoxを持つメソッド
	 * 
	 */
	  public
	  void execute( ResultHelper result, Box box ) throws Exception
	{
		//各アプリケーションにメソッドを記述
	}
}
