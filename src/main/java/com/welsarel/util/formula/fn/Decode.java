/*
 * Maps the first argument through the key/value pairs that follow it: the value after the first
 * matching key wins, an unpaired last argument is the default, and with neither the key itself is
 * returned.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

public class Decode extends F {

	public Object call(String[] args) {
		String result = "";
		
		try {
			String key = args[0];
			int len = args.length;
			int flag = 0;
			
			// Example: with args B,A,1,B,2,X the key B matches at i=3 and gives 2, while key C
			// reaches i=5, where i+1 equals the length 6, so X is the default.
			for (int i = 1; i < len; i += 2) {
				if (i + 1 == len) {
					flag = 1; //default
					break;
				}
				if (key.equals(args[i])) {
					result = args[i + 1];
					flag = 2; //match
					break;
				}
			}
			
			if (flag == 0) {
				return key; //no match
			}
			if (flag == 1) {
				result = args[len - 1]; //default
			}
		} catch (Exception e) {
		}
		return result;
	}

}
