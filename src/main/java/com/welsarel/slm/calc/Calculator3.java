/*
 * Per-slot variant of the indicator tree, with count slots (12 by default) kept side by side for
 * each node. Each item holds one accumulator per slot, and setValue routes a data row to a slot by
 * the number at the end of its mon column. propagate runs the parent class's bottom-up merge once
 * for each slot, with no slot feeding another. The root keeps per-slot accumulators in calcs and
 * results in vals, while propagate leaves the inherited single-value fields untouched.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.TreeRow;

import java.util.List;

import org.lorberen.rdb.RecordSet;

public class Calculator3 extends Calculator2{                  //表格数据
	double[] vals;
	double[] null_vals;

    CalcItem[] calcs;

	int count;

	public Calculator3(){
		this(12);
	}

	public Calculator3(int count){
		this.count = count;

		// Both arrays have count entries, all 0, before any propagate.
		vals = _double(count);
		null_vals = _double(count);
	}

	private double[] _double(int count){
		double[] v = new double[count];
		for(int i=0;i<v.length;i++){
			v[i] = 0;
		}

		return v;
	}

    public void initRoot(RecordSet rs){
        super.initRoot(rs);

        // calcs is created only here, so initRoot must run before propagate or any per-slot
        // getter.
        calcs  = new CalcItem[count];
        for(int i=0;i<count;i++){
            calcs[i] = new CalcItem(ind_type);
        }
    }

	public void propagate(){
		for(int i=0;i<vals.length;i++){
			// A slot with no loaded rows ends with empty sums, which most formulas turn into -1.
			vals[i] = calcValue(i);
		}
	}

	public double getValue(int idx){
		return vals[idx];
	}

    public TreeRow newItem(RecordSet rs){
        return new Item(ind_type, rs);
    }

	public double[] getValues(){
		return vals;
	}

	public double calcValue(int idx){
		// Each call adds into calcs[idx] again, so, as in the parent class, it should run once per
		// loaded data set.
		vals[idx] = calcValue(calcs[idx],children,idx);
		return vals[idx];
	}

    public class Item extends Calculator2.Item{
        double[] vals;
        CalcItem[] scalcs;

        public Item(String type, RecordSet rs){
            super(type, rs);

            // Slots start with the enclosing tree's ind_type, while setValue rebuilds them with
            // this item's type; newItem passes the same code, so both match.
            scalcs = new CalcItem[count];
            for(int i=0;i<count;i++){
                scalcs[i]= new CalcItem(ind_type);
            }

            vals = _double(count);
        }

        public double getValue(int idx){
            // Gives -1 when the slot has neither its own row nor one merged from a descendant.
            if(!isCalc(idx)) return -1;
            return vals[idx];
        }



        public double calcValue(CalcItem calc, int i){
            // Same leaf and branch rule as the parent class, applied to slot i only.
            if(isCalcItem(i)){
                vals[i] = scalcs[i].calcValue();
                calc.calc(scalcs[i]);

                return vals[i];
            }

            vals[i] = Calculator3.calcValue(scalcs[i], children, i);
            calc.calc(scalcs[i]);

            return vals[i];
        }

        public String getGrade(int idx){
            if(point == null) return "";

            return point.getGrade(getValue(idx));
        }

        public boolean isCalcItem(int idx){
            if(scalcs[idx] != null && children.size() == 0){
                return true;
            }
            return false;
        }

        public void setValue(RecordSet rs){
            String mon = rs.get("mon");
            try{
                // The characters after the first four are read as a 1-based month, e.g. a
                // six-character mon ending in 07 fills scalcs[6]; a null, non-numeric, zero or
                // above-count value is dropped by the catch.
                int m = Integer.parseInt(mon.substring(4));
                scalcs[m-1] = new CalcItem(type, rs);
            }catch(Exception e){}
        }

        public double getCalcValue(int idx){
            if(scalcs[idx] == null) return -1;
            return scalcs[idx].calcValue();
        }

        public boolean valid(int idx){
            if(getValue(idx) == -1) return false;

            return true;
        }

        public boolean valid(){
            boolean b = false;
            // True when any slot holds a value.
            for(int i=0;i<vals.length;i++){
                b = b || valid(i);
            }
            return b;
        }

        public double s00(int idx){
            return scalcs[idx].s00;
        }

        public double s01(int idx){
            return scalcs[idx].s01;
        }

        public double s02(int idx){
            return scalcs[idx].s02;
        }

        public double s03(int idx){
            return scalcs[idx].s03;
        }

        public double s04(int idx){
            return scalcs[idx].s04;
        }

        public double s05(int idx){
            return scalcs[idx].s05;
        }

        public double s(String id, int idx){
            if(id.equals("s00")){
                return scalcs[idx].s00;
            }else if(id.equals("s01")){
                return scalcs[idx].s01;
            }else if(id.equals("s02")){
                return scalcs[idx].s02;
            }else if(id.equals("s03")){
                return scalcs[idx].s03;
            }else if(id.equals("s04")){
                return scalcs[idx].s04;
            }else if(id.equals("s05")){
                return scalcs[idx].s05;
            }
            return -1.0;
        }

        public boolean isCalc(int idx){
            return scalcs[idx].isCalc;
        }
    }

    public double s00(int idx){
        return calcs[idx].s00;
    }

    public double s01(int idx){
        return calcs[idx].s01;
    }

    public double s02(int idx){
        return calcs[idx].s02;
    }

    public double s03(int idx){
        return calcs[idx].s03;
    }

    public double s04(int idx){
        return calcs[idx].s04;
    }

    public double s05(int idx){
        return calcs[idx].s05;
    }

    public double s(String id, int idx){
        if(id.equals("s00")){
            return calcs[idx].s00;
        }else if(id.equals("s01")){
            return calcs[idx].s01;
        }else if(id.equals("s02")){
            return calcs[idx].s02;
        }else if(id.equals("s03")){
            return calcs[idx].s03;
        }else if(id.equals("s04")){
            return calcs[idx].s04;
        }else if(id.equals("s05")){
            return calcs[idx].s05;
        }
        return -1.0;
    }

    public boolean isCalc(int idx){
        return calcs[idx].isCalc;
    }

    public boolean valid(int idx){
        // Reads the root result for one slot; before propagate every slot is 0 and so counts as
        // valid.
        if(getValue(idx) == -1) return false;

        return true;
    }

    public boolean valid(){
        boolean b = false;
        for(int i=0;i<vals.length;i++){
            b = b || valid(i);
        }
        return b;
    }

    public static double calcValue(CalcItem calc, List l,int idx){
        // Each element must be a Calculator3.Item; the children fill calc from their slot idx, and
        // calc's formula is applied once.
        for(int i=0;i<l.size();i++){
            Item item = (Item)l.get(i);

            item.calcValue(calc,idx);
        }

        return calc.calcValue();
    }
}
