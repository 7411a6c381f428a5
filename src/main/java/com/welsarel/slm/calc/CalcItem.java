/*
 * Accumulates six running sums, s00 through s05, and turns them into one indicator value with a
 * formula picked by the indicator type code. Merging through calc adds another instance's sums
 * field by field, so a parent can total its children before calcValue applies the formula. The
 * formula objects are inner classes that read the enclosing sums directly. Most of them return -1
 * when their divisor is zero, and the MTBFD form looks its value up through a named query using
 * the ctr_id last set by calcValue(String).
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class CalcItem{
	/**
	 * Each sum starts at 0 and is filled from the record columns s00 to s05 or grown by calc.
	 */
	double s00;
	double s01;
	double s02;
	double s03;
	double s04;
	double s05;

	Item item;
	/**
	 * True once the sums came from a record, or were merged with any item that did, so callers can
	 * tell loaded data from empty totals.
	 */
	boolean isCalc = false;

	String ctr_id="";

	public static final String RATIO  = "I04001";	//比率型
	public static final String AVG    = "I04002";	//均失型
	public static final String SUM    = "I04003";	//次数型
	
 	public static final String MTBF   = "I04004";	//Mean Time Between Failure
 	public static final String AVL    = "I04005";
 	
 	public static final String MTBFD  = "I04006";
 	public static final String AVLD   = "I04007";
	
	public CalcItem(){
		item = new RatioItem();
	}

	/**
	 * Codes are compared with the constant on the left, so a null or unknown code falls through to
	 * the ratio formula.
	 */
	public CalcItem(String ind_type){
		if(SUM.equals(ind_type)){
			item = new SumItem();
		}else if(AVG.equals(ind_type)){
			item = new AvgItem();
		}else if(MTBF.equals(ind_type)){
			item = new MTBFItem();
		}else if(MTBFD.equals(ind_type)){
			item = new MTBFDItem();
		}else if(AVL.equals(ind_type)){
		    item = new AVLItem();
        }else if(AVLD.equals(ind_type)){
            item = new AVLDItem();
        }else{
			item = new RatioItem();
		}
	}

	/**
	 * Always uses the ratio formula, whatever indicator the row belongs to.
	 */
	public CalcItem(RecordSet rs){
		s00 = rs.getDouble("s00");
		s01 = rs.getDouble("s01");
		s02 = rs.getDouble("s02");
		s03 = rs.getDouble("s03");
		s04 = rs.getDouble("s04");
		s05 = rs.getDouble("s05");

		item = new RatioItem();
		isCalc = true;
	}

	public CalcItem(String ind_type, RecordSet rs){
		this(ind_type);

		s00 = rs.getDouble("s00");
		s01 = rs.getDouble("s01");
		s02 = rs.getDouble("s02");
		s03 = rs.getDouble("s03");
		s04 = rs.getDouble("s04");
		s05 = rs.getDouble("s05");
		isCalc = true;
	}

	public boolean isCalc(){
		return isCalc;
	}

	public void calc(CalcItem calc){
		// Example: an s01 of 3 merged with an s01 of 2 leaves 5, and isCalc stays true once either
		// side had data.
		isCalc = isCalc || calc.isCalc;
		s00 += calc.s00;
		s01 += calc.s01;
		s02 += calc.s02;
		s03 += calc.s03;
		s04 += calc.s04;
		s05 += calc.s05;
	}

	public double calcValue(){
		double d = item.calculate();
		return d;
	}
	
    public double calcValue(String ctr_id){
        // The id stays in the field, so later calcValue() calls also use it.
        this.ctr_id=ctr_id;
        double d = item.calculate();
        return d;
    }

	public abstract class Item{
		public abstract double calculate();
	}

	public class RatioItem extends Item{
		public double calculate(){
			if(s03 == 0) return -1;

			// Example: s01 of 45 and s03 of 60 give 45 / 60 * 100 = 75.
			double val = s01 / s03 * 100;
			return val;
		}
	}

	public class SumItem extends Item{
		public double calculate(){
			double val = s01;
			return val;
		}
	}

	public class AvgItem extends Item{
		public double calculate(){
			if(s02 == 0) return -1;

			double val = s01 / s02;
			return val;
		}
	}

	public class MTBFItem extends Item{
        public double calculate(){
            if(s01 == 0) return -1;

            // Example: s02 of 720 over s01 of 3 gives 240.
            double val = s02 / s01;
            return val;
        }
    }
	
	public class MTBFDItem extends Item{
	    String dt = "";
        // maps s01 to a point through the base mapping table of the current ctr_id
        public double calculate(){
            double val = s01;
            ICE ice = ICE.getInstance();
            Sqls sqls = ice.sqls();  
            Result result = sqls.getResult("Indicator.MTBFBaseMapping", new String[]{String.valueOf(val),ctr_id});
            // When the query errors the value becomes 0 before the rows are read; a returned row
            // sets it to mi_point, and with no row and no error the raw s01 is kept.
            if (result.isError) {
                val = 0;
            }
            RecordSet rs = result.getRecordSet();
            if (rs.next()) {
                val = rs.getDouble("mi_point");
            }
            return val;
        }
    }
	
	public class AVLItem extends Item{
        public double calculate(){
            if(s02 == 0) return -1;

            double val = s01 / s02;
            return val;
        }
    }
	
	public class AVLDItem extends Item{
	    public double calculate(){
            if(s02 == 0) return -1;

            double val = s01 / s02;
            // A ratio of exactly 0 or 100 skips the digit step below.
            if(val == 0 || val ==100)
               return val;
            // keeps the two digits before the decimal point of the ratio times 1000
            String temp = String.valueOf(s01 / s02*1000);
            // Example: s01 of 3 and s02 of 4 give 750.0; the text before the point is 750, its
            // last two digits are 50, so 50 is returned.
            int size = temp.length();
            int len = temp.indexOf(".");
            if(size>0){
                temp = temp.substring(Math.max(0, len-2),len);
            }
            val=Double.parseDouble(temp)/1;
            return val;
        }
    }

	/**
	 * Unknown ids return -1.0, the same marker the formulas use for no value.
	 */
	public double s(String id){
		if(id.equals("s00")){
			return s00;
		}else if(id.equals("s01")){
			return s01;
		}else if(id.equals("s02")){
			return s02;
		}else if(id.equals("s03")){
			return s03;
		}else if(id.equals("s04")){
			return s04;
		}else if(id.equals("s05")){
			return s05;
		}
		return -1.0;
	}
}
