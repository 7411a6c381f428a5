/*
 * Fills one indicator row in which S01 is evaluated only when the S02 formula gives a nonzero
 * value. The optional S00, S04, S05 and S03 slots are handled first. Each one is flagged rather
 * than evaluated when the except check returns true and that slot is marked except. createItem
 * then builds the result from the values and flags.
 */
package com.welsarel.ecc.calc;

import com.welsarel.ecc.ComputedItem;
import com.welsarel.efc.FormulaConfig;
import com.welsarel.efc.Indicator;

import org.lorberen.lang.IData;

public class AvgComputer extends Computer {
	public AvgComputer() {}
	public AvgComputer(Indicator ind) {
		super(ind);
	}
	/**
	 * Both the S02 and S01 formulas are required; a null formula config also counts as invalid.
	 */
	public boolean invalid() {
		FormulaConfig fc = ind.fc;
		if(fc!=null && fc.hasS02() && fc.hasS01()) return false;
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
		if(fc.hasS03()) {
			if(except&&fc.s03.except) {
				eS03=true;
			}else{
				s03 = fc.s03.value(data);
				allExcept = false;
			}
		}
		
		if(!fc.hasS02()) {
			ComputedItem item = ComputedItem.exceptItem();
			item.msg = "S02 Formula invalid.";
			return item;
		}

		if(except&&fc.s02.except) {
			eS01=true; eS02 = true;
		}else{
			s02 = fc.s02.value(data);
			// A zero S02 flags S01 and S02 together, so S01 is never evaluated and neither value
			// appears in the item.
			if(s02==0) {
				eS01=true; eS02 = true;
			}else{
				s01 = fc.s01.value(data);
				allExcept = false;
			}
		}
		ComputedItem item = createItem(data);
		return item;
	}
}
