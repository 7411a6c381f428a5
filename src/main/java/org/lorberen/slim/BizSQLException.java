/*
 * Business exception for a failed SQL statement that keeps the statement text in sql; toString
 * prints the code, then the SQL on its own line.
 */
package org.lorberen.slim;

//======================================================================
//====　SQL実行時のエクセプション。BizExceptionのサブであること
//======================================================================

public
class BizSQLException extends BizException
{
  public String sql;

  static final long serialVersionUID = 100000002L;

  public
  BizSQLException( String name, Throwable e, String sql )
  {
    super( name, e );
    this.sql = sql;
  }

  public
  String toString()
  {
    String msg = "BizSQLException(" + name + ") :" + "]\n" + sql;
    return msg;
  }
}
