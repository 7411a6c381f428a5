/*
 * Builds a flat tree under a root read by initRoot, then computes the root value as a weighted
 * mean of its children. init adds plain Item rows and setValue adds CalcItem rows, both directly
 * under the root. propagate (calcValue) averages only the children whose isCalc holds. A CalcItem
 * counts when its point weight is positive, and a plain Item counts when any child of its own
 * does. Each row's "point" column is parsed from JSON into a Point that supplies weight and grade.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.TreeRow;
import com.welsarel.efc.TreeRowSet;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Point;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class Propagator extends TreeRowSet
{
	double val;
	String grade;
	Point point;

	public String id;
	public String name;
	public String label;
	public int    type;

	public Propagator() { super(); }

	public void initRoot(RecordSet rs)
	{
		// Only the first row of rs is read; later rows are ignored.
		rs.next();
		this.id    = rs.get("id");
		this.name  = rs.get("name");
		this.label = rs.get("label");
		String p   = rs.get("point");
		setPoint(p);
	}
	public void setPoint(String p)
	{
		// Any exception or error from parsing, from the JSONObject cast or from the Point
		// constructor leaves a default Point and logs the failure, so getGrade still has a Point.
		try
		{
			JSONObject obj = (JSONObject) JSONValue.parse(p);
			this.point = new Point(obj);
		}
		catch(Exception e)
		{
			this.point = new Point();
			Log.cfg.err("Propagator point init failed : " + e);
		}
		catch(Throwable e)
		{
			this.point = new Point();
			Log.cfg.err("Propagator point init failed : " + e);
		}
	}
	public void init(RecordSet rs) 
	{
		while(rs.next()) 
		{
			Item item = new Item(rs);
			this.addChild(item);
		}
	}
	public void setValue(RecordSet rs)
	{
		while(rs.next())
		{
			Item item = new CalcItem(rs);
			this.addChild(item);
		}
	}

	public void propagate()
	{
		this.calcValue();
	}

	public double getValue() { return this.val; }

	/**
	 * Weights are summed as doubles and truncated only at the end, so three weights of 33.3 sum to
	 * 99.9 and return 99.
	 */
	public int    getTotalWeight()
	{
		double sum = 0.0;
		for(int i=0; i<children.size(); i++)
		{
			Item item = (Item) children.get(i);
			sum  += item.getWeight();
		}
		return (int)sum;
	}
	/**
	 * Computes the weighted mean over counted children: weights 30 and 70 with values 80 and 90
	 * give (2400+6300)/100 = 87. With nothing counted it returns -1.0 without changing val, so
	 * getValue keeps its previous value.
	 */
	public double calcValue()
	{
		double sum_weight = 0.0;
		double sum        = 0.0;
		for(int i=0; i<children.size(); i++)
		{
			Item item = (Item) children.get(i);
			if(!item.isCalc()) continue;
			sum        += item.calcValue()*item.getWeight();
			sum_weight += item.getWeight();
		}
		if(sum_weight == 0.0)
		{
			return -1.0;
		}
		else
		{
			this.val = sum/sum_weight;
			return val;
		}
	}

	public class Item extends TreeRow
	{
		double val;
		String grade;
		Point  point;

		public Item(RecordSet rs)
		{
			this.val       = -1.0;
			this.grade     = "";

			String id   = rs.get("id");
			String name = rs.get("name");
			String pid  = rs.get("pid");
			String level= rs.get("level");
			String s    = rs.get("point");

			setKey(key);
			put("id"   , id);
			put("name", name);
			put("pid"  , pid);
			put("level", level);
	
			try
			{
				JSONObject obj = (JSONObject) JSONValue.parse(s);
				this.point = new Point(obj);
			}
			catch(Exception e)
			{
			this.point = new Point();
			Log.cfg.err("Perspective[" + this.identy() + "] point init failed : " + e);
			}
			catch(Throwable e)
			{
			this.point = new Point();
			Log.cfg.err("Perspective[" + this.identy() + "] point init failed : " + e);
			}
		}

		public double getWeight() 
		{ 
			// A plain Item weighs 0 until it has children; CalcItem overrides this and uses its
			// point weight directly.
			if(children.size()==0) return 0.0;
			return this.point.weight; 
		}

		public String getID()    { return get("id"); }
		public String getPid()   { return get("pid"); }
		public String getName()  { return get("name"); }
		public String getLabel()        {
			String v = get("label"); 
			if(v.equals("")) return getName();
			return v;
		}
		public int getOrder()    { return getInt("order"); }
		public boolean isUsed()  { return getBoolean("used"); }
		public double getValue() { return this.val; }

		public int    getTotalWeight()
		{
			double sum = 0.0;
			for(int i=0; i<children.size(); i++)
			{
				Item item = (Item) children.get(i);
				sum  += item.getWeight();
			}
			return (int)sum;
		}

		public boolean isCalc()
		{
			// Childless Items are false; otherwise the result is true as soon as one child counts.
			boolean flag = false;
			for(int i=0; i<children.size(); i++)
			{
				Item item = (Item) children.get(i);
				flag = flag || item.isCalc();
			}
			return flag;
		}

		public double calcValue()
		{
			// Applies the same weighted mean as the root, one level down; val is stored only when
			// the counted weight is positive.
			if(!isCalc()) return -1.0;
	
			double sum_weight = 0.0;
			double sum        = 0.0;
			for(int i=0; i<children.size(); i++)
			{
				Item item = (Item) children.get(i);
				if(!item.isCalc()) continue;
				sum        += item.calcValue()*item.getWeight();
				sum_weight += item.getWeight();
			}
			if(sum_weight == 0.0)
			{
				return -1.0;
			}
			else
			{
				this.val = sum/sum_weight;
				return val;
			}
		}
		public String getGrade()
		{
			return this.point.getGrade(this.val);
		}
		public boolean isCalcItem() { return false; }
		public Point getPoint() { return this.point; }
	}

	public class CalcItem extends Item
	{
		double s00, s01, s02, s03, s04, s05;

		public CalcItem(RecordSet rs)
		{
			super(rs);
			this.s00 = rs.getDouble("s00");
			this.s01 = rs.getDouble("s01");
			this.s02 = rs.getDouble("s02");
			this.s03 = rs.getDouble("s03");
			this.s04 = rs.getDouble("s04");
			this.s05 = rs.getDouble("s05");
		}

		public double calcValue()
		{
			// Computes the percentage of s01 over s03: s01=45 and s03=60 give 75.0, and a zero s03
			// gives 0.0. The result is kept in val for getValue and getGrade.
			if(this.s03 == 0.0)
			{
				this.val = 0.0;
			}
			else
			{
				this.val = (this.s01/this.s03)*100;
			}
			System.out.println(" # Val:" + this.val);
			return this.val;
		}

		public double getWeight() { return this.point.weight; }
		public boolean isCalc()
		{
			if(this.point.weight > 0.0) return true;
			return false;
		}
		public boolean isCalcItem() { return true; }
	}

	public String getID()    { return this.id; }
	public String getName()  { return this.name; }
	public String getLabel() { return this.label; }
	public String identy()   { return this.id + "/" + this.name; }
	public String getGrade() { return point.getGrade(this.val); }
	public Point  getPoint() { return this.point; }
}
