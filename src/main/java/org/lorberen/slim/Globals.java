/*
 * Holds fixed names the controllers use: the default controller class, the default action method,
 * and the context-relative error, begin and end pages, which are not final and can be reassigned.
 */
package org.lorberen.slim;

/****************************************************************************
 *
 * エラーページ、ビギンページなどの固定値を定義しておく
 *
 ****************************************************************************/
public
class Globals
{
	public static final String APPL_CONTROLLER = "org.lorberen.slim.ApplController";
	public static       String ERR_PAGE        = "/jsp/error/error.jsp";
	public static final String METHOD       = "execute";  // default method name
	public static       String BEGIN_PAGE      = "/jsp/common/begin.jsp";
	public static       String END_PAGE        = "/jsp/common/end.jsp";
}
