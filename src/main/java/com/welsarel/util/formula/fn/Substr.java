/*
 * Cuts the first argument using the second as start index and an optional third as end index, e.g.
 * hello,1,3 gives el.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class Substr extends F {

	public Object call(String[] args) {
		String result = "";
		
		try {
			int len = args.length;
			result = args[0];
			if (len == 2) {
				result = result.substring(Integer.parseInt(args[1]));
			} else if (len == 3){
				result = result.substring(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
			}
		} catch (Exception e) {
		}
		return result;
	}

}
