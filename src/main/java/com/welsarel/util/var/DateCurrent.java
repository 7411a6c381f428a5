/*
 * Produces a formatted date string relative to the current time. setArgs reads a unit, an offset,
 * a start/end position and an output format, then stores one inner Value subclass for that unit in
 * val. value() delegates to that object, which builds a Calendar from now, shifts the chosen unit
 * back by gap, snaps it to the unit's start or end when pos is "s" or "e", and passes it to the
 * shared format method. setArgs must run before value(), since val is assigned only there. The
 * inner classes read gap, pos and format from the enclosing instance at each call.
 */
package com.welsarel.util.var;

import com.welsarel.util.Var;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
  根据参数获取日期。
*/
public class DateCurrent extends Var{
	/**
	 * Unit selector, lower-cased by setArgs; any value not matched there, including this default,
	 * falls through to Month.
	 */
	String type = "month";	// 单位名
	/**
	 * Number of units subtracted from now, so 1 means the previous unit and a negative value moves
	 * forward.
	 */
	int gap = 0;			// 与当前相比
	/**
	 * Only "s" and "e" snap the time; any other value keeps the current time of day on the shifted
	 * date.
	 */
	String pos = "s";		// S|E  单位的开始/结束
	/**
	 * Values not matched in Value.format fall through to the yyyyMMdd pattern.
	 */
	String format = "dt";	// dt | ym | yy | tm | dttm
	Value val;				// 按单位取值的对象
	
	/**
	  构造函数
	*/
	public DateCurrent(){
	}
	
	/**
	  构造函数
	  @param	name	外部名
	*/
	public DateCurrent(String name){
	  super(name);
	}
	
    // method OVERRIDED /////////////////////////////////////////////////////////////////
    /**
      设置参数
    */
	public void setArgs(String[] args){
	  super.setArgs(args);

	  // Arguments are read in order and any failure, such as a short array or a non-numeric gap,
	  // silently stops the rest, so later fields keep their previous values; with two arguments,
	  // type and gap change while pos stays "s" and format stays "dt".
	  try{
		this.type = args[0].toLowerCase();
		this.gap = Integer.parseInt(args[1]);
		this.pos = args[2].toLowerCase();
		this.format = args[3].toLowerCase();
	  }catch(Exception ex){
	  }
	  
	  // Matching is on the lower-cased type; "half", "quater" and "week" select classes whose
	  // value is an empty string.
	  if("day".equals(type)){				// 日期
		val = new Day();				
	  }else if("year".equals(type)){		// 年
		val = new Year();		
	  }else if("half".equals(type)){		// 半年
		val = new Half();		
	  }else if("quater".equals(type)){		// 季度
		val = new Quater();		
	  }else if("week".equals(type)){		// 周
		val = new Week();		
	  }else if("hour".equals(type)){		// 小时
		val = new Hour();		
	  }else if("minute".equals(type)){		// 分钟
		val = new Minute();		
	  }else{								// 月度
		val = new Month();		
	  }
	 }
	
    /**
      取值
    */
    public String value(){
	  // Throws NullPointerException if setArgs has not been called, because val is assigned only
	  // there.
	  return val.value();
    }

    
   // method ///////////////////////////////////////////////////////////////////////////
    /**
      内部取值类，延迟绑定。允许子类上溯绑定。
    */
    abstract class Value{
      public abstract String value();
      
      /**
        格式化日期。
      */
      public String format(Calendar cal){
      	// Each shared SimpleDateFormat is locked while in use because that class holds mutable
      	// state and is not thread-safe; the lock is on the static instance, so all DateCurrent
      	// objects serialize on it.
      	if("dttm".equals(format)){			// 日期时间
          synchronized(df_dttm){ return df_dttm.format(cal.getTime()); }
      	}else if("tm".equals(format)){		// 时间
          synchronized(df_tm){ return df_tm.format(cal.getTime()); }
      	}else if("ym".equals(format)){		// 年月
          synchronized(df_ym){ return df_ym.format(cal.getTime()); }
        }else if("yy".equals(format)){		// 年
          synchronized(df_yy){ return df_yy.format(cal.getTime()); }
        }else{								// 日期
          synchronized(df_dt){ return df_dt.format(cal.getTime()); }
        }
      }
    }
    
    /**
      按月取值类
    */
    class Month extends Value{
      public String value(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        // The subtraction may push the month below 0 or above 11, and the lenient Calendar rolls
        // it into the adjacent year: with MONTH 2 and gap 3, m is -1, which becomes December of
        // the previous year.
        int m = cal.get(Calendar.MONTH) - gap;
        int d = cal.get(Calendar.DATE);
        
        cal.set(y,m,d);
		if("s".equals(pos)){
	  	   cal.set(y,m,1,0,0,0);
		}else if("e".equals(pos)){
	  	   // The end of the month is reached by moving to the first day of the next month at
	  	   // 23:59:59 and stepping back one day, which gives the last day whatever the month's
	  	   // length.
	  	   cal.set(y,m+1,1,23,59,59);
	       cal.add(Calendar.DATE,-1);
		}    
		return format(cal);
      }
    }
    
    /**
      按日取值类
    */
    class Day extends Value{
      public String value(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        // A day before the first of the month rolls back into the previous month through lenient
        // Calendar arithmetic.
        int d = cal.get(Calendar.DATE) - gap;
        
        cal.set(y,m,d);
    	if("s".equals(pos)){
    	  cal.set(y,m,d,0,0,0);
    	}else if("e".equals(pos)){
    	  cal.set(y,m,d,23,59,59);
    	}    
        return format(cal);
      }
    }
    
    /**
      按小时取值类
    */
    class Hour extends Value{
      public String value(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        // An hour below zero rolls back into the previous day the same way.
        int h = cal.get(Calendar.HOUR_OF_DAY) - gap;
        
        cal.set(y,m,d);
    	if("s".equals(pos)){
    	  cal.set(y,m,d,h,0,0);
    	}else if("e".equals(pos)){
    	  cal.set(y,m,d,h,59,59);
    	}    
        return format(cal);
      }
    }
    
    /**
      按分钟取值类
    */
    class Minute extends Value{
      public String value(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE) - gap;
        
        cal.set(y,m,d);
    	if("s".equals(pos)){
    	  cal.set(y,m,d,h,mi,0);
    	}else if("e".equals(pos)){
    	  cal.set(y,m,d,h,mi,59);
    	}    
        return format(cal);
      }
    }
    
    /**
      按年取值类
    */
    class Year extends Value{
      public String value(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR) - gap;
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        
        cal.set(y,m,d);
	    if("s".equals(pos)){
	      cal.set(y,0,1,0,0,0);
	    }else if("e".equals(pos)){
	      // Same end-of-period step as Month: January 1 of the following year minus one day is
	      // December 31 of year y at 23:59:59.
	      cal.set(y+1,0,1,23,59,59);
          cal.add(Calendar.DATE,-1);
	    }
		return format(cal);
      }
    }
    
    /**
      按半年取值类
    */
    class Half extends Value{
      public String value(){
      	return "";
      }
    }
    
    /**
      按季取值类
    */
    class Quater extends Value{
      public String value(){
      	return "";
      }
    }
    
    /**
      按周取值类
    */
    class Week extends Value{
      public String value(){
      	return "";
      }
    }
    
    // static variable ///////////////////////////////////////////////////////////////////
    public static SimpleDateFormat df_yy = new SimpleDateFormat("yyyy");
    /**
     * Compact patterns chosen by Value.format; the ldf_ fields below hold slash- and
     * colon-separated patterns for the same fields.
     */
    public static SimpleDateFormat df_ym = new SimpleDateFormat("yyyyMM");
    public static SimpleDateFormat df_dt = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat df_tm = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat df_dttm = new SimpleDateFormat("yyyyMMddHHmmss");
    
    public static SimpleDateFormat ldf_yy = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat ldf_ym = new SimpleDateFormat("yyyy/MM");
    public static SimpleDateFormat ldf_dt = new SimpleDateFormat("yyyy/MM/dd");
    public static SimpleDateFormat ldf_tm = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat ldf_dttm = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
};
