/*
 * Computes per-index values (12 by default) over a tree of Item rows. A leaf takes its value from
 * the PropItem that setValue stored for that month, and an inner node takes the weighted average
 * of its calculable children. newItem registers every row whose met_type is neither "Performance"
 * nor empty under its met_id. For each registered key, propagate then builds a second series that
 * is an unweighted sum over children, kept per key in m_val. Throughout, -1 means "no value":
 * arrays start filled with it and the averages skip negative entries.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.TreeRow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lorberen.rdb.RecordSet;

// 2차원 상태값 처리용
public class Propagator3 extends Propagator2 {
	
	double vals[];
	/**
	 * Per-key series: the key is a met_id from types, the value a double[] of length count.
	 */
	HashMap m_val;
	HashMap types; // m_val의 key값으로 사용할 types 목록
	/**
	 * Returned by getValues(type) for an unknown key; the same array is handed out each time, so a
	 * write into it shows in every later such call.
	 */
	double null_vals[];
	
	int count = 12;
	
	public Propagator3() {
		this(12);
	}
	
	public Propagator3(int count) {
		super();
		this.count = count;
		vals = _double(count);
		null_vals = _double(count);
		m_val = new HashMap();
		types = new HashMap();
	}
	
	/**
	 * Every slot starts at -1, the marker that the averages and valid() test for.
	 */
	private double[] _double(int count) {
		double[] v = new double[count];
		for(int i=0;i<v.length;i++) { v[i] = -1; }
		return v;
	}
	
	public void propagate() {
		
		// 1차원 배열의 값을 넣는다 
		for(int i=0;i<vals.length;i++) {
			vals[i] = calcValue(i);
		}
		
		// 목록을 돌리면서 각 값을 넣어준다
		Set set = types.entrySet();
		// Each key gets a fresh array recomputed from the children, replacing whatever m_val held
		// for it.
		Iterator it = set.iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			double v[] = _double(vals.length);
			for(int i=0;i<vals.length;i++) {
				v[i] = calcValue(key, i);
			}
			m_val.put(key, v);
		}
	}
	
	public double getValue(int idx) {
		return vals[idx];
	}
	
	/**
	 * Mean of the non-negative slots; for vals {-1, 4, 6, -1, ...} this is (4+6)/2 = 5, and with
	 * no such slot it is -1.
	 */
	public double getAvgValue() {
		double sum = 0;
		int cnt = 0;
		for(int i=0;i<vals.length;i++) {
			if(vals[i] >= 0) {  // -1일때는 포함하지 않는다.
				sum += vals[i];
				++cnt;
			}
		}
		if(cnt == 0) return -1;
		return sum/(double)cnt;
	}
	
	/**
	 * Gives -1 both for an unknown key and for a slot never computed.
	 */
	public double getValue(String type, int idx) {
		if(m_val == null) return -1;
		double[] v = (double[]) m_val.get(type);
		if(v == null) return -1;
		return v[idx];
	}
	
	public double getAvgValue(String type) {
		
		if(m_val == null) return -1;
		double[] v = (double[]) m_val.get(type);
		if(v == null) return -1;
		
		double sum = 0;
		int cnt = 0;
		for(int i=0;i<v.length;i++) {
			if(v[i] >= 0) {  // -1일때는 포함하지 않는다.
				sum += v[i];
				++cnt;
			}
		}
		if(cnt == 0) return -1;
		return sum/(double)cnt;
	}

	public double[] getValues() {
		return vals;
	}
	
	public double[] getValues(String type) {
		if(m_val == null) return null_vals;
		double[] v = (double[]) m_val.get(type);
		if(v == null) return null_vals;
		return v;
	}
	
	public double calcValue(int idx) {
		vals[idx] = calcValue(children, idx);
		return vals[idx];
	}
	
	public double calcValue(String type, int idx) {
		double d = calcValue(type, children, idx);
		_value(m_val, type, idx, d);
		return d;
	}
	
	/**
	 * The key stored is met_id, so two rows with the same met_id leave one entry holding the later
	 * met_type.
	 */
	public TreeRow newItem(RecordSet rs) {
		
		String met_id = rs.get("met_id");
		String met_type = rs.get("met_type");
		
		// 측정값이 아니면 등록
		if(!met_type.equals("Performance") && !met_type.equals("")) {
			types.put(met_id, met_type);
		}
		
		return new Item(rs); 
	}
	
	public class Item extends Propagator2.Item {
		
		double[] vals;   // 계산된 월 값 (평가적용) 
		double[] org_vals; // 계산된 월 값 (원래값)
		PropItem[] calcs;  // 각 월별 측정값 계산까지 
		
		public Item(RecordSet rs) {
			super(rs);
			calcs = new PropItem[count];
			vals = _double(count);
			org_vals = _double(count);
		}
		
		/**
		 * The month is read from the characters after the fourth of "mon", e.g. "202403" gives 3
		 * and fills calcs[2]. A month that does not parse or lies outside 1..count throws inside
		 * the try, so the row is dropped silently.
		 */
		public void setValue(RecordSet rs) {
			String mon = rs.get("mon");
			int m;
			try {
				m = Integer.parseInt(mon.substring(4)); // 이 값이 숫자가 아니면 오류
				if(met_type.equals("Performance")) {
					calcs[m-1] = new PropItem(rs);
				} else {
					calcs[m-1] = new PropItem(met_id, met_type, rs);
				}
			} catch(Exception ignore) {}
		}

		/**
		 * Excluded nodes return -1 and leave their slots untouched. A leaf stores its raw result
		 * in org_vals and the point-converted one in vals, while an inner node stores the
		 * children's weighted average in both.
		 */
		public double calcValue(int idx) {
			boolean b = isCalc(idx);
			
			if(!b) {
				return -1;
			}
			
			if(isPropItem(idx)) {
				org_vals[idx] = calcs[idx].calcValue();
				vals[idx] = point.convertValue(org_vals[idx]);
				return vals[idx];
			}

			vals[idx] = Propagator3.calcValue(children, idx);
			org_vals[idx] = vals[idx];
			return vals[idx];
		}
		
		/**
		 * Same split as calcValue(int) but with no weight check and no point conversion; the
		 * result goes into the key's array via _value.
		 */
		public double calcValue(String type, int idx) {
			
			boolean b = isCalc(type, idx);
			if(!b) return -1; // 제외처리
			
			if(isPropItem(idx)) {
				double d = calcs[idx].calcValue();
				_value(m_val, type, idx, d);
				return d;
			}
			
			double d = Propagator3.calcValue(type, children, idx);
			_value(m_val, type, idx, d);
			return d;
		}
		
		public double getCalcValue(int idx) {
			if(calcs[idx] == null) return -1;
			return calcs[idx].calcValue();
		}
		
		public double getValue(int idx) {
			return vals[idx];
		}
		
		public double getAvgValue() {
			
			double sum = 0;
			int cnt = 0;
			
			for(int i=0;i<vals.length;i++) {
				
				if(vals[i] >= 0) {  // -1일때는 포함하지 않는다.
					sum += vals[i];
					++cnt;
				}
			}
			if(cnt == 0) return -1;
			return sum/(double)cnt;
		}
		
		public double getValue(String type, int idx) {
			if(m_val == null) return -1;
			double[] v = (double[]) m_val.get(type);
			if(v == null) return -1;
			return v[idx];
		}
		
		public double getAvgValue(String type) {
	
			if(m_val == null) return -1;
			double[] v = (double[]) m_val.get(type);
			if(v == null) return -1;
			
			double sum = 0;
			int cnt = 0;
			for(int i=0;i<v.length;i++) {
				if(v[i] >= 0) { 
					sum += v[i];
					++cnt;
				}
			}
			if(cnt == 0) return -1;
			return sum/(double)cnt;
		}
		
		/**
		 * Sum of the non-negative slots, or -1 when there are none, so an all-zero series gives 0
		 * while an all-missing one gives -1.
		 */
		public double getSumValue(String type) {
			
			if(m_val == null) return -1;
			double[] v = (double[]) m_val.get(type);
			if(v == null) return -1;
			
			double sum = 0;
			int cnt = 0;
			for(int i=0;i<v.length;i++) {
				if(v[i] >= 0) { 
					sum += v[i];
					++cnt;
				}
			}
			if(cnt == 0) return -1;
			return sum;
		}
			
		/**
		 * A node is a leaf only if it has a value for this index and no children.
		 */
		public boolean isPropItem(int idx) {
			if(calcs[idx] != null && children.size() == 0) {
				return true;
			}
			return false;
		}

		/**
		 * A zero or negative weight excludes the node and its subtree. A node with its own value
		 * counts only if that value is a performance measure; otherwise it counts if any child
		 * does, and once one child returns true the rest are not asked.
		 */
		public boolean isCalc(int idx) {
			if(getWeight() <= 0) return false;
			if(calcs[idx] != null) {
				// 측정값은 실제 계산이 수행되어야 한다.
				return calcs[idx].isPerf();
			}
			boolean flag = false; // 상태값
			for(int i=0;i<children.size();i++) {
				Item item = (Item) children.get(i);
				flag = flag || item.isCalc(idx);
			}
			return flag;
		}
		
		/**
		 * Unlike isCalc(int), weight is ignored and the node's own value decides through isType
		 * even when the node has children.
		 */
		public boolean isCalc(String type, int idx) {
			if(calcs[idx] != null) {
				return calcs[idx].isType(type);
			}
			boolean flag = false;
			for(int i=0;i<children.size();i++) {
				Item item = (Item) children.get(i);
				flag = flag || item.isCalc(type, idx);
			}
			return flag;
		}
		
		public double[] getValues() {
			return vals;
		}
		
		public double[] getValues(String type) {
			if(m_val == null) return null_vals;
			double[] v = (double[]) m_val.get(type);
			if(v == null) return null_vals;
			return v;
		}
		
		public boolean valid(int idx) {
			if(getValue(idx) == -1) return false;
			return true;
		}
		
		public boolean valid() { 
			boolean b = false;
			for(int i=0;i<vals.length;i++) {
				b = b || valid(i);
			}
			return b;
		}
		
		/**
		 * Grades the unconverted value, whereas getAvgGrade grades the average of the converted
		 * vals.
		 */
		public String getGrade(int idx) {
			if(point == null) return "";
			return point.getGrade(org_vals[idx]);
		}
		
		public String getAvgGrade() {
			if(point == null) return "";
			return point.getGrade(getAvgValue());
		}
	}

	
	public boolean valid(int idx) {
		if(getValue(idx) == -1) return false;
		return true;
	}
	
	public boolean valid() { 
		boolean b = false;
		for(int i=0;i<vals.length;i++) {
			b = b || valid(i);
		}
		return b;
	}
	

	/**
	 * Creates the key's array on first use, filled with -1, so slots not yet computed stay -1.
	 */
	protected double _value(HashMap vmap, String type, int idx, double d) {
		double[] v = (double[]) vmap.get(type);
		if(v == null) {
			v = _double(count);
		}
		v[idx] = d;
		vmap.put(type, v);
		return d;
	}
	
	/**
	 * Weighted mean over the calculable items: values 80 at weight 2 and 50 at weight 1 give
	 * (160+50)/3 = 70. If no item is calculable the result is -1.
	 */
	public static double calcValue(List l, int idx) { // 가중평균
		
		double sum_weight = 0;
		double sum = 0;
		
		for(int i=0;i<l.size();i++) {
			Item item = (Item) l.get(i);
			
			if(item.isCalc(idx)) {
				sum += item.calcValue(idx) * item.getWeight();
				sum_weight += item.getWeight();
			}
		}
		
		if(sum_weight == 0) return -1;
		
		double val = sum/sum_weight;

		return val;
	}
	
	/**
	 * Plain sum over the items calculable for the key, e.g. 3 and 2 give 5; with none calculable
	 * it returns 0, not -1.
	 */
	public static double calcValue(String type, List l, int idx) {
		
		double sum = 0;
		
		for(int i=0;i<l.size();i++) {
			Item item = (Item) l.get(i);
			if(item.isCalc(type, idx)) {
				
				double v = item.calcValue(type, idx) * 1; // 가중치 미사용
				sum += v;
			}
		}
		
		double val = sum;
		
		return val;
	}

}
