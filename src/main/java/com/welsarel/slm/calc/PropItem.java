/*
 * Holds one row's six s-values and calc_type, and hands calculation, the performance check and the
 * type check to an inner Item chosen by the constructor. The first constructor always picks
 * PerfItem. The second picks FinanceItem, keyed by met_id, when met_type equals FINANCE. The inner
 * classes are non-static, so they read the enclosing row's s01–s03 and calc_type directly.
 */
package com.welsarel.slm.calc;

import org.lorberen.rdb.RecordSet;

/**
 * 기초계산항목을 위한 클래스다
 **/
public class PropItem
{
	double s00;
	double s01;
	double s02;
	double s03;
	double s04;
	double s05;
	String calc_type;

	Item m_item;

	public PropItem(RecordSet rs)
	{
		s00 = rs.getDouble("s00");
		s01 = rs.getDouble("s01");
		s02 = rs.getDouble("s02");
		s03 = rs.getDouble("s03");
		s04 = rs.getDouble("s04");
		s05 = rs.getDouble("s05");
		calc_type = rs.get("calc_type");

		m_item = new PerfItem();
	}
	public PropItem(String met_id, String met_type, RecordSet rs)
	{
		s00 = rs.getDouble("s00");
		s01 = rs.getDouble("s01");
		s02 = rs.getDouble("s02");
		s03 = rs.getDouble("s03");
		s04 = rs.getDouble("s04");
		s05 = rs.getDouble("s05");
		calc_type = rs.get("calc_type");

		// Only FINANCE selects FinanceItem; any other met_type, PERFORMANCE included, gets
		// PerfItem.
		if(met_type.equals(FINANCE))
		{
			m_item = new FinanceItem(met_id);
		}
		else
		{
			m_item = new PerfItem();
		}

	}

	public double calcValue() { return m_item.calculate(); }
	public boolean    isPerf()     { return m_item.isPerf(); }
	public boolean    isType(String type) { return m_item.isType(type); }


	// Item 클래스에서 모든 구현체에서 필요한 함수를 정의한다.
	public abstract class Item
	{
		public abstract double calculate();
		public boolean isPerf() { return false; }
		public boolean isType(String type) { return false; }
	}

	// Item 클래스를 상속받아 고객, 재무, 성과 추진계획지표 계산항목 구현한다.(성과지표 구현)
	public class PerfItem extends Item
	{
		public double calculate()
		{
			double val = 0.0;
			// "I04002" gives s01/s02, "I04003" gives s01 unchanged, and any other calc_type gives
			// s01/s03*100; a zero divisor yields 0.0. For example, s01=30 and s03=60 give 50.0.
			if(calc_type.equals("I04002"))
			{
				if(s02 == 0.0)
				{
					val = 0.0;
				}
				else
				{
					val = (s01/s02);
				}
			}
			else if(calc_type.equals("I04003"))
			{
				val = s01;
			}
			else
			{
				if(s03 == 0.0)
				{
					val = 0.0;
				}
				else
				{
					val = (s01/s03)*100;
				}
			}

			return val;
		}
		public boolean isPerf() { return true; }
	}

	// Item 클래스를 상속받아 고객, 재무, 성과 추진계획지표 계산항목 구현한다.(재무지표 구현)
	public class FinanceItem extends Item
	{
		String type;
		public FinanceItem(String type)
		{
			this.type = type;
		}
		public double calculate()
		{
			return s01;
		}
		/**
		 * The parameter shadows the field, so the query is compared with this.type, the met_id
		 * given at construction.
		 */
		public boolean isType(String type) { return type.equals(this.type); }
	}
	public static final String PERFORMANCE = "Performance";
	public static final String FINANCE     = "Finance";

}
