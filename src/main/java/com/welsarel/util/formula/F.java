/*
 * Base for formula functions: each takes string arguments and returns a result object of any type.
 */
package com.welsarel.util.formula;

public abstract class F {

    public abstract Object call(String args[]);
  
}
