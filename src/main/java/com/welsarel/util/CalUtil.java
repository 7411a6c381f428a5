/*
 * Decides whether a date is a free day and counts working days using that test. initFreedays loads
 * every row of ecf_freeday into f_rs, and isFree scans those rows. If initFreedays was never
 * called, only weekend days count as free. getWorkingDays and getWorkingDate step one day at a
 * time and call isFree for each date.
 */
package com.welsarel.util;

import java.sql.Connection;

import org.lorberen.lang.Time;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.LunarCalendar;

public class CalUtil {
	RecordSet f_rs;
	public RecordSet initFreedays(Connection con){
		Result r = null;
		StringBuffer sb = new StringBuffer();
		String table_name=GlobalResource.getInstance().getDbOwner()+"ecf_freeday ";
		sb.append("\n select * from " + table_name);

		String sql = sb.toString();
		DbMgr db = new DbMgr();
		r = db.query(con, sql);
		// A failed query leaves an empty set, so isFree then treats only weekends as free.
		if (r.isError) {
			f_rs = new RecordSet();
		} else {
			f_rs = r.getRecordSet();
		}
		
		return f_rs;
	}
	
	public boolean isFree(String dt) {
		Time tm = new Time(dt);
		// A wday of 1 or 7 is treated as a weekend day.
		int week = tm.wday;
		if (week == 1 || week == 7) {
			return true;
		}
		
		if(f_rs==null)return false;
		
		// Rewinds the shared cursor, because an earlier call may have moved it to the end.
		f_rs.reset();
		
		LunarCalendar lcal=new LunarCalendar();
		String lunar_dt=lcal.toLunar(dt);
		
		for (int i = 0; f_rs.next(); i++) {
			boolean lunar = f_rs.getBoolean("frd_lunar");
			String f_mmdd = f_rs.get("frd_dt");
			String c_dt = dt;
			// Rows flagged frd_lunar are compared with the lunar form of the date. All other rows
			// use the date as given.
			if(lunar){
				c_dt=lunar_dt;
			}
			// Drops the first four characters and compares the rest with frd_dt.
			String mmdd = c_dt.substring(4);
			if (mmdd.equals(f_mmdd)) {
				return true;
			}
		}
		return false;
	}

	public int getWorkingDays(String sdt,String edt){
		int days=0;
		Time stm=new Time(sdt);
		Time etm=new Time(edt);

		// Both end dates count. The loop stops only when the current date equals edt.
		for (int i = 0;; i++) {
			String dt= stm.fm_dt();
			boolean freeday=isFree(dt);
			if(!freeday){
				days++;
			}

			if(dt.equals(etm.fm_dt())){
				break;
			}
			
			stm.addDay(1);
		}

		return days;
	}
	
	public String getWorkingDate(String sdt,int days){
		String edt="";
		Time stm=new Time(sdt);
		int i=0;
		for(;;){
			String dt=stm.fm_dt();
			boolean b=isFree(dt);
			if(!b){
				i++;
			}
			// The loop stops on the working day after days working days have already been counted.
			// With days=0 and a working sdt, it returns sdt.
			if(i>days){
				edt=stm.fm_dt();
				break;
			}
			
			stm.addDay(1);
		}
		return edt+"235959";
	}
	
	public String getWorkingHour(String sdt,int hour){
		String edt="";
		Time stm=new Time(sdt);
		
		// Adds plain clock hours and does not skip free days.
		stm.addHour(hour);
		edt=stm.fm_dttm();

		return edt;
	}
}
