package com.welsarel.util.var;

import com.welsarel.util.Var;

/**
  按配置定义的日期值。
  
*/
public class DateDefine extends Var{
	
	/**
	  构造函数
	  @param	name	外部名
	*/
	public DateDefine(String name){
	  // Passes the external name to Var; adds nothing else.
	  super(name);
	}
};
