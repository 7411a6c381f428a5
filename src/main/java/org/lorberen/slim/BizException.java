/*
 * Unchecked business exception carrying a code in name, an optional cause in src and a free text
 * in msg. The (name, Throwable) constructor does not pass name to RuntimeException, so getMessage
 * returns null for it.
 */
package org.lorberen.slim;

//======================================================================
//====　業務エクセプション。RuntimeExceptionのサブであること
//======================================================================

public
class BizException extends RuntimeException
{
  public Throwable src;
  public String name;
  public String msg;

  static final long serialVersionUID = 100000001L;

  public
  BizException( String name )
  {
    super( name );
    this.name = name;
  }

  public
  BizException( String name, Throwable e )
  {
    this.name = name;
    src = e;
  }

  public
  void setSource( Throwable src )
  {
    this.src = src;
  }

  public
  void setMsg( String msg )
  {
    this.msg = msg;
  }

  public
  String getMsg()
  {
    return msg;
  }

  public
  Throwable getSource()
  {
    return src;
  }
}
