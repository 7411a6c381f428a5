/*
 * Fills one indicator row in which S03 gates S01: S01 is evaluated only when S03 is nonzero. S02
 * is then derived as S03 minus S01 instead of being read from its own formula. The optional S00,
 * S04 and S05 slots are handled as in the other computers.
 */
package com.welsarel.ecc.calc;

import com.welsarel.ecc.ComputedItem;
import com.welsarel.efc.FormulaConfig;
import com.welsarel.efc.Indicator;

import org.lorberen.lang.IData;

public class RatioComputer extends Computer {
	public RatioComputer() {}
	public RatioComputer(Indicator ind) {
		super(ind);
	}
	/**
	 * Only S03 and S01 are required; S02 needs no formula.
	 */
	public boolean invalid() {
		FormulaConfig fc = ind.fc;
		if(fc!=null && fc.hasS03() && fc.hasS01()) return false;
		return true;
	}
	public ComputedItem compute(IData data) {
		init();
		FormulaConfig fc = ind.fc;
		if(fc.hasExcept()) {
			except = fc.except.check(data);
		}
		
		if(fc.hasS00()) {
			if(except&&fc.s00.except) {
				eS00=true;
			}else{
				s00 = fc.s00.value(data);
				allExcept = false;
			}
		}
		
		if(fc.hasS04()) {
			if(except&&fc.s04.except) {
				eS04=true;
			}else{
				s04 = fc.s04.value(data);
				allExcept = false;
			}
		}
		
		if(fc.hasS05()) {
			if(except&&fc.s05.except) {
				eS05=true;
			}else{
				s05 = fc.s05.value(data);
				allExcept = false;
			}
		}
		
		
		if(!fc.hasS03()) {
			ComputedItem item = ComputedItem.exceptItem();
			item.msg = "S03 Formula invalid.";
			return item;
		}

		if(except&&fc.s03.except) {
			eS03=true; eS01 = true; eS02 = true;
		}else{
			s03 = fc.s03.value(data);
			// A zero S03 flags S01, S02 and S03, so none of them reach the item.
			if(s03==0) {
				eS03=true; eS01 = true; eS02 = true;
			}else{
				s01 = fc.s01.value(data);
				// E.g. S03 = 10 and S01 = 4 give S02 = 6.
				s02 = s03 - s01;
				allExcept = false;
			}
		}
		ComputedItem item = createItem(data);
		return item;
	}
}
