/*
 * Keeps a table of holiday dates, loaded once from the "EFC.Holidays.Init" query, and uses it for
 * working-calendar arithmetic. isFree treats a date as non-working when Time.wday is 1 or 7 or
 * when the date is in the table. addDay, the two addHour methods and getDuration step a Time
 * forward and skip non-working days; for hours they also skip the time outside a daily shour–ehour
 * window. Times of day are handled as hhmiss integers, which toSec and toHhmiss convert to and
 * from seconds.
 */
package com.welsarel.efc;

import java.util.HashMap;

import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Holidays {
	/**
	 * Created when the class loads, so ICE must already be able to supply Sqls at that point;
	 * reset replaces this reference.
	 */
	private static Holidays objs = new Holidays();
	
	private HashMap days;

	private Holidays() {
		init();
	}
	
	public static Holidays getInstance() {
		return objs;
	}
	
	public void init() {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		
		Result r = sqls.getResult("EFC.Holidays.Init"); 
		// A fresh map on every call, so running init again drops any entries made through add.
		days = new HashMap();
		RecordSet rs = r.getRecordSet();
		int i = 0;
		while(rs.next()) {
			days.put(rs.get("hod_dt"), rs.get("hod_name"));
			i++;
		}
		
		Log.cfg.info(getClass().getName() + " inited.");
	}

	public void add(String dt, String name) {
		days.put(dt, name);
	}
	
	public boolean isHoliday(String dt) {
		return days.containsKey(dt);
	}
	
	//-- 주말인지 판단
	public boolean isWeekend(String dt) {
		Time tm = new Time(dt);
		if (tm.wday==1 || tm.wday==7) return true;
		return false;
	}
	
	//-- 휴일인지 판단
	public boolean isFree(String dt) {
		if (isWeekend(dt) || isHoliday(dt)) return true;
		return false;
	}
	
	//-- 휴일, 주말을 제외하고 일을 더한 후 Time을 리턴 
	public Time addDay(String dttm, int day, boolean weekend) {
		Time stm = new Time(dttm);
		if (!weekend) {
			stm.addDay(day);
			return stm;
		}
		//-- 휴일, 주말을 제외하고 일을 더한다.
		int i = 0;
		while(day!=0) {
			stm.addDay(1);
			if (!isFree(stm.dt)) day--;
			i++;
		}
		return stm;
	}
	
	//-- 휴일, 주말을 제외하고 시간을 더한 후 Time을 리턴 
	public Time addHour(String dttm, int hour, int shour, int ehour, int weekend) {
		Time orgtm = new Time(dttm);
		Time stm = new Time(dttm);
		//-- 업무 없는 경우
		if (shour==0 && (ehour==0 || ehour==24)) {
			stm.addHour(hour);
			return stm;
		}
		String debug = "";
   		int i = 0;
   		boolean first = true;
   		// The minutes and seconds of dttm; after a free day is skipped, the time restarts at hour
   		// 00 with these minutes and seconds.
   		String miss = dttm.substring(10);
		while(true) {
			if (!isFree(stm.dt)) {
				stm.addHour(1);
				//-- 업무 시작시간 이전인 경우
    			if (stm.hh < shour || (stm.hh == shour && stm.mi==0 && stm.ss==0)) {
    				if (first) {
    					// The first out-of-window step rounds down to the full hour. For example,
    					// 17:30 with ehour 18 steps to 18:30 and becomes 18:00:00, so later steps
    					// fall on whole hours.
    					stm.setTime(stm.tm.substring(0, 2) + "0000");
    					miss = "0000";
    				}
					first = false;
    				continue;
    			}
    				
    			//-- 업무 마감시간 이후인 경우
    			if ((stm.hh > ehour) || (stm.hh==ehour && (stm.mi>0 || stm.ss>0))) {
    				if (first) {
    					stm.setTime(stm.tm.substring(0, 2) + "0000");
    					miss = "0000";
    				}
    				first = false;
    				continue;
    			}
    			first = false;
    			if (--hour==0) break;
			}
			else {
				stm.addDay(1);
				if (first) {
					stm.setTime("000000");
					miss = "0000";
				}
				else {
					stm.setTime("00" + miss);
				}
				first = false;
			}
			i++;
		}
		return stm;
	}
	
	//-- 업무 일시를 제외하고 시간을 더한 후 Time을 리턴 
	public Time addHour(String dttm, double hour, double shour, double ehour, int weekend) {
		new Time(dttm);
		Time stm = new Time(dttm);
		//-- 업무 없는 경우
		if (shour==0 && (ehour==0 || ehour==24)) {
			stm.addHour(hour);
			return stm;
		}
		//-- hour를 hhmiss 형식의 int로 변환한다.
		int hhmi = toHhmiss((int)Math.round(hour*3600));
		int shhmi = (int)(shour*10000);
		int ehhmi = (int)(ehour*10000);
		int chhmi = 0; 
		
		//-- 시작 시점을 업무시간내로 맞춘다.
		while(true) {
			chhmi = stm.hh*10000 + stm.mi*100 + stm.ss;
			//-- 주말, 공휴일이라면
			if (isFree(stm.dt)) {
				stm.addDay(1);
				// Pads single-digit hours to six characters, e.g. 90000 → "090000".
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
				continue;
			}
			if (chhmi < shhmi) {
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
			}
			else if (chhmi > ehhmi) {
				stm.addDay(1);
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
				continue;
			}
			
			while(true) {
				//-- 주말, 공휴일이라면 다음날 shhmi부터 시작
				if (isFree(stm.dt)) {
					stm.addDay(1);
					stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
					continue;
				}
				//-- 업무 시작시간과 마감시간내 일 경우 현재 시간에 처리시간을 더한다  
				chhmi = stm.hh*10000 + stm.mi*100 + stm.ss;
				//-- 현재 시간에서 hhmi를 더한다.
				hhmi = toHhmiss(toSec(chhmi) + toSec(hhmi));
				//-- 계산된 시간이 ehhmi(현재일 마감시간)를 temp 만큼 넘었다
				int temp = toHhmiss(toSec(hhmi) - toSec(ehhmi));
				// Java division truncates toward zero, so toHhmiss of a negative second count is
				// zero or negative. That makes temp<=0 mean the sum stays within ehhmi. Example
				// with 9–18 from 17:00 adding 2: the sum is 190000 and temp is 10000, so the next
				// working day starts at 09:00 and ends at 10:00:00.
				if (temp<=0) {
					stm.setTime((hhmi<100000)?"0" + hhmi:hhmi+"");
					hhmi = 0;
				}
				else {
					stm.addDay(1);
					stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
					hhmi = temp;
				}
				if (hhmi<=0) break;
			}
			
			break;
		}
		
		return stm;
	}
	
	/**
	 * Returns working seconds. On each working day before the end's date it counts up to ehhmi; on
	 * the end's date it counts up to whichever is earlier, the end time or ehhmi. Example with
	 * 9–18: from 16:00 to 10:00 on the next working day gives 7200 + 3600 = 10800.
	 */
	public long getDuration(String sdttm, String edttm, double shour, double ehour) {
		Time stm = new Time(sdttm);
		Time etm = new Time(edttm);
		//-- 업무 없는 경우
		if (shour==0 && ehour==0) {
			return (etm.getTime() - stm.getTime()) / 1000;
		}
		//-- hour를 hhmiss 형식의 int로 변환한다.
		long dur = 0;
		int shhmi = (int)(shour*10000);
		int ehhmi = (int)(ehour*10000);
		int chhmi = 0; 
		//-- 시작일이 휴일이거나, 업무시작 시간 이전이라면 구간검색 
		while(true) {	
			chhmi = stm.hh*10000 + stm.mi*100 + stm.ss;
			if (isFree(stm.dt)) {
				stm.addDay(1);
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
				continue;
			}
			if (chhmi < shhmi) {
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
				break;
			}
			if (chhmi <= ehhmi) break;
			stm.addDay(1);
			stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
		}
		// A start pushed past the end, such as after hours on the end's date, yields 0.
		if (stm.getTime()>=etm.getTime()) return 0;
		int cyymmdd = 0;
		int tyymmdd = 0;
		int thhmi = 0;
		
		//-- duration상에 휴일이 있을 수도 있으므로
		tyymmdd = etm.yy*10000 + etm.mm*100 + etm.dd;
		thhmi = etm.hh*10000 + etm.mi*100 + etm.ss;
		//-- 일자별로 업무시간을 누적한다.
		while(true) {	
			chhmi = stm.hh*10000 + stm.mi*100 + stm.ss;
			if (stm.getTime()>=etm.getTime()) break;
			if (isFree(stm.dt)) {
				stm.addDay(1);
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
				continue;
			}
			cyymmdd = stm.yy*10000 + stm.mm*100 + stm.dd;
			chhmi = stm.hh*10000 + stm.mi*100 + stm.ss;
			if (cyymmdd!=tyymmdd) {
				dur += dur(stm.dt, chhmi, ehhmi);
				stm.addDay(1);
				stm.setTime((shhmi<100000)?"0" + shhmi:shhmi+"");
				continue;
			}
			if (thhmi>ehhmi) {
				dur += dur(stm.dt, chhmi, ehhmi);
			}
			else {
				dur += dur(stm.dt, chhmi, thhmi);
			}
			break;
		}
		return dur;
	}
	
	/**
	 * Example: 13000 → 3600 + 1800 + 0 = 5400, and toHhmiss(5400) returns 13000.
	 */
	private static int toSec(int hhmiss) {
		return hhmiss/10000*3600 + hhmiss/100%100*60 + hhmiss%100;
	}
	
	private static int toHhmiss(int sec) {
		return sec/3600*10000 + sec%3600/60*100 + sec%60;
	}
	
	//-- 하루중에 shhmi부터 ehhmi까지 시간을 초로 계산한다.
	public long dur(String dt, int shhmi, int ehhmi) {
		Time stm = new Time(dt + ((shhmi<100000)?"0" + shhmi:shhmi+""));
		Time etm = new Time(dt + ((ehhmi<100000)?"0" + ehhmi:ehhmi+""));
		return (etm.getTime() - stm.getTime()) / 1000;
	}
	
	/**
	 * The new table is fully loaded before it replaces objs.
	 */
	public static synchronized void reset() {
		Holidays h = new Holidays();
		h.init();
		objs = h;
	}
	public static synchronized void reload() { reset(); }
}
