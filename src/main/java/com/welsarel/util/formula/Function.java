/*
 * Registry and evaluator for formula functions. The static block maps each name in fns to the
 * class of the same index in fns_class under the fn subpackage and keeps one instance per name; a
 * class that fails to load is logged and left out. value evaluates an operand: text without '('
 * goes through subst, and a call has its arguments substituted and passed to the registered F. All
 * methods share one class lock.
 */
package com.welsarel.util.formula;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.util.StringUtil;

public class Function {
	
	/**
	 * Must stay aligned by index with fns_class; both "!" and "not" map to Not.
	 */
	public static String[] fns = {
		"!", "not", "dur", "nvl", "minus", "plus", "mod", "div",
		"multi", "durByWork", "substr", "equal", "calc", "decode", "before"};
	
	public static String[] fns_class = {
		"Not", "Not", "Dur", "Nvl", "Minus", "Plus", "Mod", "Div",
		"Multi", "DurByWork", "Substr", "Equal", "Calc", "Decode", "Before"};
	
	public static String pkg = Function.class.getPackage().getName();

	static HashMap map = new HashMap();
	
	static { 
		for( int i = 0 ; i < fns.length ; i ++ ){
			String cls_name = pkg+".fn."+fns_class[i];
			addFunction(fns[i],cls_name);
		}
	}
	
	public static void addFunction(String fn, String cls_name){
		try {
	      Class c = Class.forName(cls_name);
	      Class cla[] = new Class[0];
	      Constructor cons = c.getConstructor(cla);
	      Object obj[] = new Object[0];
	      F f = (F)cons.newInstance(obj);
	      map.put(fn, f);
		} catch (Exception e) {
		      Log.cfg.err(
		    		"Formular.Function[" + fn + ":" + cls_name + 
		    		"] init failed. "+ e);

		      System.out.println(
			    		"Formular.Function[" + fn + ":" + cls_name + 
			    		"] init failed. "+ e);
		}
	}
	
	public synchronized static Object value(String s, IData data){
		String def_val = null;
		if( s==null ) return def_val;
		int idx = s.indexOf('(');
		if( idx < 0 ) {
			s=subst(s,data);
			return s;
		}
		
		String fn = s.substring(0,idx);
		
		// the last ')' closes the call, so arguments may contain ')'
		String tmp = s.substring(idx+1,s.lastIndexOf(')'));
		
		String[] args = StringUtil.getArray(tmp,',');
		String str = "["+fn+"]:";
		if( args == null ) {
			args = new String[0];
		}
		// Example: "plus(#{a},2)" gives fn "plus" and args "#{a}" and "2", which become data's
		// value for "a" and "2".
		for( int i = 0 ; i < args.length ; i ++ ){
			args[i] = subst(args[i],data);
			str += args[i] + "@";
		}
		return value(fn, args);
	}
	
	/**
	 * "#{key}" must start the string and is replaced by data's value for key; a numeric literal is
	 * kept as it is; any other text is used as a key into data.
	 */
	public synchronized static String subst(String s, IData data){
		boolean b = s.startsWith("#{");
		if( b ) {
			String t = s.substring(2,s.indexOf('}'));
			s = (String)data.get(t);
			return s;
		}
		s = s.trim();
		if( s.equals("0")) return s;
		try{
			Double.parseDouble(s);
		}catch(Exception e){
		s = (String)data.get(s);
		}
		return s; 
	}
	
	/**
	 * An unregistered name or an exception from the function yields the empty string.
	 */
	public synchronized static Object value(String fname, String[] args){
		Object v = "";
		try{
		F f = (F)map.get(fname);
		v = f.call(args);;
		}catch(Exception e){
		}
		return v; 
	}

}
