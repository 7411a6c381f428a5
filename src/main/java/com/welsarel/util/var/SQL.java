package com.welsarel.util.var;

import com.welsarel.util.Var;

/**
  结合SQL和参数获取属于。
  
*/
public class SQL extends Var{
	
	/**
	  构造函数
	  @param	name	外部名
	*/
	public SQL(String name){
	  // Passes the external name to Var; adds nothing else.
	  super(name);
	}
};
