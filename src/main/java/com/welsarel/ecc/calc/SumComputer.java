/*
 * Fills one indicator row by evaluating every configured slot on its own, with no zero test
 * linking the slots. Only S01 is required. Each slot, S01 included, is flagged instead of
 * evaluated when the except check is true and that slot is marked except.
 */
package com.welsarel.ecc.calc;

import com.welsarel.ecc.ComputedItem;
import com.welsarel.efc.FormulaConfig;
import com.welsarel.efc.Indicator;

import org.lorberen.lang.IData;

public class SumComputer extends Computer {
	public SumComputer() {}
	public SumComputer(Indicator ind) {
		super(ind);
	}
	public boolean invalid() {
		FormulaConfig fc = ind.fc;
		if(fc!=null&&fc.hasS01()) return false;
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
				allExcept=false;
			}
		}
		if(fc.hasS05()) {
			if(except&&fc.s05.except) {
				eS05=true;
			}else{
				s05 = fc.s05.value(data);
				allExcept=false;
			}
		}
		if(fc.hasS03()) {
			if(except&&fc.s03.except) {
				eS03=true;
			}else{
				s03 = fc.s03.value(data);
				allExcept=false;
			}
		}
		if(fc.hasS02()) {
			if(except&&fc.s02.except) {
				eS02=true;
			}else{
				s02 = fc.s02.value(data);
				allExcept=false;
			}
		}
		
		// Checked after the optional slots, so a missing S01 discards values that were already
		// evaluated.
		if(!fc.hasS01()) {
			ComputedItem item = ComputedItem.exceptItem();
			item.msg = "S01 Formula invalid.";
			return item;
		}

		if(except&&fc.s01.except) {
			eS01=true;
		}else{
			// S01 is taken as computed, even when it is zero.
			s01 = fc.s01.value(data);
			allExcept = false;
		}
		ComputedItem item = createItem(data);
		return item;
	}
}
