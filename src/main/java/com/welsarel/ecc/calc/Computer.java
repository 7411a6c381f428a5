/*
 * Holds the per-row state that the concrete computers share: six slot values S00 to S05, one
 * exclusion flag per slot, the row's except flag and allExcept. The state lives in fields, so each
 * compute must call init first or values would carry over from the previous row. createItem then
 * turns that state into a ComputedItem.
 */
package com.welsarel.ecc.calc;

import com.welsarel.ecc.ComputedItem;
import com.welsarel.efc.Indicator;

import org.lorberen.lang.IData;

public abstract class Computer {
	Indicator ind;

	double s00 = 0;
	double s01 = 0;
	double s02 = 0;
	double s03 = 0;
	double s04 = 0;
	double s05 = 0;
	boolean except = false;
	/**
	 * Stays true until any slot is actually evaluated; createItem then returns an except item
	 * instead of values.
	 */
	boolean allExcept = true;
	boolean eS00 = false;
	boolean eS01 = false;
	boolean eS02 = false;
	boolean eS03 = false;
	boolean eS04 = false;
	boolean eS05 = false;
	
	public Computer() {
		init();
	}
	public Computer(Indicator ind) {
		this();
		this.ind = ind;
	}
	public void init() {
		s00 = 0;
		s01 = 0;
		s02 = 0;
		s03 = 0;
		s04 = 0;
		s05 = 0;
		except = false;
		allExcept = true;
		eS00 = false;
		eS01 = false;
		eS02 = false;
		eS03 = false;
		eS04 = false;
		eS05 = false;
	}
	
	public abstract ComputedItem compute(IData data);
	public abstract boolean invalid();
	
	
	protected ComputedItem createItem(IData data) {
		if(allExcept) {
			ComputedItem item = ComputedItem.exceptItem();
			item.msg = "All Except.";
			return item;
		}
		ComputedItem item = new ComputedItem();
		if(!eS00) item.add("S00", s00);
		if(!eS01) item.add("S01", s01);
		if(!eS02) item.add("S02", s02);
		if(!eS03) item.add("S03", s03);
		if(!eS04) item.add("S04", s04);
		if(!eS05) item.add("S05", s05);

		String dt = data.get("dt");
		String src_id = data.get("src_id");
		
		// Shorter dates are rejected; longer ones keep their first eight characters, e.g. a
		// twelve-character value becomes characters 0 to 7.
		if(dt.length()<8) {
			item = ComputedItem.exceptItem();
			item.msg = new StringBuilder("Date invalid. [")
			.append(dt)
			.append("]").toString();
			return item;
		}
		
		if(dt.length()!=8) {
			dt = dt.substring(0, 8);
		}

		item.setDate(dt);
		item.setSrcId(src_id);

		// Copies das1 to dasN, where N is Indicator.DAS_CNT, under the same keys.
		for(int i=1; i<=Indicator.DAS_CNT; i++) {
			String id  = new StringBuilder("das").append(i).toString();
			String val = data.get(id);
			item.addDasVal(id, val);
		}
		return item;
	}
}
