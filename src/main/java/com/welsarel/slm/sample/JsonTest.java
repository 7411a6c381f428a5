/*
 * Sample program that builds a department object holding ten employee objects and prints it. It
 * then parses the printed string with a prefix added and prints either the parsed result or the
 * exception message.
 */
package com.welsarel.slm.sample;

import org.lorberen.lang.SArray;
import org.lorberen.lang.SObject;
import org.lorberen.lang.SValue;

public class JsonTest {
	public static void main(String args[]) {
		new JsonTest().make();
	}
	
	void make() {
		SObject obj = new SObject();
		obj.put("dept_id", "001");
		obj.put("dept_name", "IT Support");
		SArray arr = getArray();
		obj.put("employee", arr);
		
		System.out.println(obj);
		String s = obj.toString();

		System.out.println("---------------");
		s = "ddage" + s;

		try {
			Object o = SValue.parse(s);
			System.out.println(o);
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	SArray getArray() {
		SArray arr = new SArray();
		SObject obj = null;
		
		for(int i=0; i<10; i++) {
			obj = new SObject();
			obj.put("id", "ID"+i);
			// Ages go up in steps of 20, so they run from 0 for ID0 to 180 for ID9.
			obj.put("age", new Integer(20*i));
			obj.put("title", "제목"+i);
			arr.add(obj);
		}
		return arr;
	}
}
