/*
 * Holds one source row's key columns and three KPI scores, plus an exception flag that tells
 * callers to skip saving the row. The constructor copies and checks the row, and the calculating
 * class sets the scores afterwards.
 */
package com.welsarel.bat.kpi;

import org.lorberen.rdb.RecordSet;

public class CalcItem
{
	public String mon;
	public String dt;

	public String svc_id;
	public String cat_cd;
	public String das01;
	public String das02;
	public String kps_id;
	public String src_id;

	public double s01;
	public double s02;
	public double s03;

	// exception control
	public boolean isExcept;
	public String emsg;

	public CalcItem(RecordSet rs)
	{
		this.dt = rs.get("dt");
		this.src_id = rs.get("key");

		this.svc_id = rs.get("svc_id");
		this.cat_cd = rs.get("cat_cd");
		this.das01 = rs.get("org_id");
		this.das02 = rs.get("dpt_id");

		if (dt.length() != 8)
		{
			isExcept = true;
			emsg = "DT not setted.";
			return;
		}
		if (svc_id.equals(""))
		{
			isExcept = true;
			emsg = "SVC_ID not setted.";
			return;
		}
		// Reached only when both checks pass, so an excepted item keeps mon null and keeps empty
		// das values; mon is the first six characters of the eight-character date.
		this.mon = dt.substring(0, 6);

		if (das01.equals("")) das01 = "*";
		if (das02.equals("")) das02 = "*";
	}

	public void setKpsID(String kps_id)
	{
		this.kps_id = kps_id;
	}

	public void setExceptMessage(String m)
	{
		isExcept = true;
		emsg = m;
	}
	public String getExceptMessage()
	{
		return emsg;
	}

	public String s01()
	{
		return s01 == 0 ? null : "1";
	}
	public String s02()
	{
		return s02 == 0 ? null : "1";
	}
	public String s03()
	{
		return s03 == 0 ? null : "1";
	}
}
