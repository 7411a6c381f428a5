/*
 * Marks a configuration problem such as an unknown command, action or bean. It carries a code in
 * name plus the config file name and the failing target. Because it extends BizException, a catch
 * for BizException also takes it unless it is caught first.
 */
package org.lorberen.slim;

import java.io.PrintWriter;
import java.io.StringWriter;

//======================================================================
//====　設定不備を表すエクセプション。BizExceptionのサブであること
//======================================================================
public
class BizConfigException extends BizException
{
  public String fname;
  public String target;

  static final long serialVersionUID = 100000002L;

  public
  BizConfigException( String name )
  {
    super( name );
  }

  public 
  BizConfigException( String name, String fname )
  {
    super( name );
    this.fname       = fname;
  }

  public
  BizConfigException( String name, String fname, String target )
  {
    this( name, fname );
    this.target = target;
  }

  public
  BizConfigException( String name, Throwable e )
  {
    super( name, e );
  }

  public
  BizConfigException( String name, Throwable e, String fname )
  {
    this( name, e );
    this.fname       = fname;
  }

  public
  void setFilename( String fname )
  {
    this.fname = fname;
  }

  public
  void setTarget( String target )
  {
    this.target = target;
  }

  public
  String toString()
  {
    // Joins code, file and target, then appends the cause's stack trace when one was given; fields
    // never set print as "null".
    String msg = "BizConfigException(" + name + ") : [" + fname + "," + target + "]";
    Throwable e = getSource();
    if ( e != null ) {
      StringWriter w = new StringWriter();
      e.printStackTrace( new PrintWriter( w ) );
      msg += w.toString();
    }
    return msg;
  }
}
