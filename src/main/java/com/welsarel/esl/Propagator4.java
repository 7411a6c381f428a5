/*
 * Holds a tree of weighted items and rolls scores up it. Leaf items (item_type 4 or 14) keep the
 * score loaded for them. Every other item, and the root, takes the weighted average of its
 * children's scores, leaving out children with no score. Callers load the structure with init and
 * addChild, attach per-item scores with setValue, then call propagate. The nested Value turns a
 * raw score into score_cvrt and a grade through a Point, and -1 means "no value" throughout.
 */
package com.welsarel.esl;

import com.welsarel.efc.TreeRow;
import com.welsarel.efc.TreeRowSet;

import java.util.List;

import org.lorberen.lang.Point;
import org.lorberen.rdb.RecordSet;
import org.lorberen.util.StringUtil;

public class Propagator4 extends TreeRowSet
{ 	
	/**
	 * Root Point, set only by initRoot; while it is null, the root Value's score_cvrt is just the
	 * raw weighted average.
	 */
	Point point; 

	public String id; 
	public String name;
	public String label;
	public int type;

	public Value value;

	public void initRoot (RecordSet rs) {
		rs.next();
		this.id = rs.get("id");
		this.name = rs.get("name");
		this.label = rs.get("label");
		rs.get("point");
		this.point = new Point("ctr",rs);
	}

	/**
	 * Every row becomes a direct child of this set, whatever its pid says.
	 */
	public void init (RecordSet rs) {
		while (rs.next()) {
			TreeRow item = newItem(rs);
			addChild(item);
		}
	}

	/**
	 * A row whose pid getChild does not find is dropped silently, so its parent must be loaded
	 * before it.
	 */
	public void addChild (RecordSet rs) {
		while (rs.next()) {
			TreeRow item = newItem(rs);
			TreeRow p = getChild(item.getPid());
			if( p==null) continue;
			p.addChild(item);
		}
	}

	public TreeRow newItem(RecordSet rs) {
		return new Item(rs);
	}


	/**
	 * Rows whose id matches no item are skipped. The cast holds because newItem only ever creates
	 * Items.
	 */
	public void setValue(RecordSet rs) {
		while (rs.next()) {
        	String id = rs.get("id");
			Item item = (Item)getChild(id);
			if( item==null) continue;
			item.setValue(rs);
		}
	}
	
	public void propagate() {
		calcValue();
	}

	public double getValue() {
		// value stays null, so this returns -1, until propagate or calcValue has run.
		if( this.value==null) return -1;
		return this.value.score_cvrt;
	}

	/**
	 * Sums direct children's weights and truncates the sum to int. For example, weights of 33.4
	 * each sum to 100.2 and give 100, while 33.3 each sum to 99.9 and give 99.
	 */
	public int getTotalWeight () {
        double sum = 0;
        for(int i = 0; i < children.size(); i++) {
            Item item = (Item)children.get(i);
			sum += item.getWeight();
		}
		return (int)sum;
	}

	public double calcValue() {
		double d = calcValue(children);
		this.value = new Value(d,point);
		return this.value.score_cvrt;
	}

	public class Item extends TreeRow
	{
		Point point; 

		int type;

		String id; 
		String name; 

		public String auto_cd;

		public Value value;

		public Item (RecordSet rs) {
			this.id = rs.get("id");
			String name = rs.get("name");
			String pid = rs.get("pid");
			String level = rs.get("level");
			rs.get("point");

			setKey(key);
			put("id",id);
			put("name",name);
			put("pid",pid);
			put("level",level);

			// An item_type not listed below leaves the prefix empty. The initial Value starts at
			// score -1, but calc turns that into 0 when the Point has none set and direct == 1.
			type = rs.getInt("item_type");

			String prefix = "";
			if( type==1 ) prefix = "ctr"; 
			else if( type==2 ) prefix = "ssg"; 
			else if( type==3 ) prefix = "ssc"; 
			else if( type==4 ) prefix = "ssi"; 
			else if( type==11 ) prefix = "opm"; 
			else if( type==12 ) prefix = "opg"; 
			else if( type==13 ) prefix = "opc"; 
			else if( type==14 ) prefix = "opi"; 

			this.point = new Point(prefix,rs);
			this.value = new Value(point);
		}

		public double getWeight() {
			// Without a Point the weight is 0, so the item drops out of its parent's weighted
			// average.
			if( point==null) return 0;
			return point.weight;
		}

		public String getID() { return get("id"); }
		public String getPid() { return get("pid"); }
		public String getName() { return get("name"); }
		public String getLabel() { 
			String v = get("label");
			// Falls back to the name when the stored label is an empty string.
			if(v.equals("")) return getName();
			return v;
		}
		public int getOrder() { return getInt("order"); }
		public boolean isUsed() { return getBoolean("used"); }

		public double getValue() {
			if( this.value==null) return -1;
			return this.value.score_cvrt;
		}

		public int getTotalWeight () {
        	double sum = 0;
        	for(int i = 0; i < children.size(); i++) {
            	Item item = (Item)children.get(i);
				sum += item.getWeight();
			}
			return (int)sum;
		}

		//말단 항목은 자체 값을, 상위 항목은 하위 항목의 가중 평균을 사용한다.
		public double calcValue() {
			if( isPropItem() ) {
				if( this.value!=null) return this.value.score_cvrt;
				return -1;
			}
			// Recomputed on every call, replacing any score that setValue stored for a non-leaf
			// item.
			double d = Propagator4.calcValue(children);
			this.value = new Value(d,point);
			return this.value.score_cvrt;
		}

		public String getGrade() {
			if( point==null ) return "";
			if( value== null) return "";
			return value.grade;
		}


		public boolean isPropItem() {
			// Types 4 and 14 are treated as leaves even if children were attached to them.
			if( this.type==4 || this.type==14 ) return true;
			return false;
		}

		public Point getPoint() {
			return point;
		}

		public void setValue(RecordSet rs) {
			// Replaces the initial Value; score_cvrt read from the row is kept unless calc
			// recomputes it.
			this.value = new Value(rs,point);
		}

		public double getCalcValue() {
			if( this.value != null ) return this.value.score_cvrt;
			return -1;
		}

		public boolean valid() {
			if( this.value != null ) return this.value.valid();
			return false;
		}
	}

	public String getID() {
		return this.id;
	}

	public String getName () { return name; }

	public String getLabel () {
		return label;
	}

	public String identy () {
		return id+"/"+name;
	}

	public String getGrade() {
		if( point==null ) return "";
		if( value== null) return "";
		return value.grade;
	}

	public Point getPoint() {
		return point;
	}


	/**
	 * Recurses through calcValue on each item and averages the results by weight, leaving out any
	 * item that returns -1. Returns -1 when nothing counts or every counted weight is 0. For
	 * example, 80 with weight 2, -1 with weight 5 and 60 with weight 1 give (160 + 60) / 3 =
	 * 73.33.
	 */
	public static double calcValue(List l) {
        double sum_weight = 0;
        double sum = 0;
		for(int i = 0; i < l.size(); i++) {
			Item item = (Item)l.get(i);

			double d = item.calcValue();
			if( d != -1 ) {
				sum += d*item.getWeight();
				sum_weight += item.getWeight();
			}
		}

		if( sum_weight == 0 ) return -1;
		double val = sum/sum_weight;
		return val;
	}


    public class Value {

		public double score = -1;
		public double score_cvrt = -1;
		public String grade = "";

		public double s00;
		public double s01;
		public double s02;
		public double s03;
		public double s04;
		public double s05;

		public Point point;
		int cnt;
		String id;

		public Value (Point p) {
			// id records which constructor built the Value: Init., Upper. or Item.
			this.point = p; id = "Init.";
			this.calc();
		}

		public Value (double v, Point p) {
			this.score = v;
			this.point = p; id = "Upper.";
			this.calc();
		}

		public Value (RecordSet rs, Point p) {
			id = "Item.";
			point = p;

			// A missing score column leaves -1. The stored grade is replaced by calc whenever
			// score >= 0.
			if( rs.valid("score")) this.score = rs.getDouble("score");
			if( rs.valid("score_cvrt")) this.score_cvrt = rs.getDouble("score_cvrt");
			this.grade = rs.get("grade");

			this.s00 = rs.getDouble("s00");
			this.s01 = rs.getDouble("s01");
			this.s02 = rs.getDouble("s02");
			this.s03 = rs.getDouble("s03");
			this.s04 = rs.getDouble("s04");
			this.s05 = rs.getDouble("s05");

			this.cnt = rs.getInt("cnt");

			this.calc();
		}
	
		public void calc() {
			// Without a Point, score_cvrt mirrors score. With one, score_cvrt and grade change
			// only when score >= 0, so a negative score keeps whatever score_cvrt it already had.
			if( point==null ) this.score_cvrt = this.score ;
			else {
				if( point.none && point.direct==1 && this.score == -1  ) this.score = 0;
				if( this.score >= 0 ) {
					this.score_cvrt = point.convertValue(this.score);
					this.grade = point.getGrade(this.score);
				}
			}
		}

		public String v(double v) {
			if( v < 0 ) return "-";
			return StringUtil.round(v, 2);
		}

		public String v(double v, int n) {
			if( v < 0 ) return "-";
			// Exactly 100 always prints as "100.0", whatever n is.
			if( v==100 ) return "100.0";
			return StringUtil.round(v, n);
		}

		public String n(double v) {
			if( v < 0 ) return "-";
			// Truncates toward zero, so 7.9 becomes "7".
			return String.valueOf((int)v);
		}

		public String v(boolean v) {
			return (v ?"O":"X");
		}

		public boolean valid() {
			// Judged on the raw score alone, not on score_cvrt.
			if( this.score >= 0 ) return true;
			return false;
		}
	}
	
}
