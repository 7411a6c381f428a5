/*
 * Contract for a check that judges an HttpSession and returns a boolean verdict.
 */
package org.lorberen.slim;

import javax.servlet.http.HttpSession;

public
interface IAuthChecker
{
  public boolean valid( HttpSession session ) throws Exception;
}
