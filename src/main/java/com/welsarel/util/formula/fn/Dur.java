/*
 * Returns the second time string minus the first, computed from their getTime values divided by
 * 1000; any failure returns 0.0.
 */
package com.welsarel.util.formula.fn;

import com.welsarel.util.formula.F;

import org.lorberen.lang.Time;

public class Dur extends F {

	/**
	 * Both Time fields are reused by every call on one instance, so calls on that instance share
	 * this state.
	 */
	Time t1 = new Time();
	Time t2 = new Time();
	
	public Object call(String[] args) {
		double result = 0d;
		
		try {
			String date1 = args[0];
			String date2 = args[1];
			
			t1.set(date1);
			t2.set(date2);
			result = (t2.getTime() - t1.getTime()) / 1000L;
		} catch (Exception e) {
		}
		return new Double(result);
	}

}
