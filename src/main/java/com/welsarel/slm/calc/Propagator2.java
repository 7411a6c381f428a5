/*
 * Builds a tree of Items from record sets and computes two results: a weighted mean of leaf values
 * for the root, and a plain sum for each met_id collected from rows whose met_type is neither
 * PERFORMANCE nor empty. init adds rows under the root and addChild(RecordSet) hangs rows under
 * the item found by pid. setValue then attaches a PropItem to each matching item, and propagate
 * runs both calculations. A leaf counts for the mean when its PropItem is a PerfItem, and for a
 * sum when its FinanceItem was built with that met_id.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.TreeRow;
import com.welsarel.efc.TreeRowSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Point;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class Propagator2 extends TreeRowSet
{
	double val;
	/**
	 * Holds the plain sums from calcValue(String), keyed by the met_id strings collected in types.
	 */
	HashMap m_val;
	HashMap types;

	Point point;

	public String id;
	public String name;
	public String label;
	public int    type;

	public Propagator2()
	{
		super();
		val   = -1.0;
		m_val = new HashMap();
		types = new HashMap();
	}

	public void initRoot(RecordSet rs)
	{
		rs.next();
		this.id    = rs.get("id");
		this.name  = rs.get("name");
		this.label = rs.get("label");
		String p   = rs.get("point");
		setPoint(p);
	}
	public void setPoint(String p)
	{
		try
		{
			JSONObject obj = (JSONObject) JSONValue.parse(p);
			this.point = new Point(obj);
		}
		catch(Exception e)
		{
			this.point = new Point();
			Log.cfg.err("Propagator2 point init failed : " + e);
		}
		catch(Throwable e)
		{
			this.point = new Point();
			Log.cfg.err("Propagator2 point init failed : " + e);
		}
	}
	public void init(RecordSet rs) 
	{
		while(rs.next()) 
		{
			TreeRow item = newItem(rs);
			this.addChild(item);
		}
	}
	public void addChild(RecordSet rs) 
	{
		while(rs.next()) 
		{
			TreeRow item = newItem(rs);
			// Rows whose pid finds no item through getChild are dropped.
			TreeRow p = getChild(item.getPid());
			if(p == null) continue;
			p.addChild(item);
		}
	}

	public TreeRow newItem(RecordSet rs) 
	{
		String met_id   = rs.get("met_id");
		String met_type = rs.get("met_type");

		if(!met_type.equals(PropItem.PERFORMANCE) && !met_type.equals(""))
		{
			System.out.println("------> new_item :" + met_id + ":" + met_type);
			types.put(met_id, met_type);
		}

		return new Propagator2.Item(rs);
	}

	public void setValue(RecordSet rs)
	{
		while(rs.next())
		{
			String id = rs.get("id");
			// Rows are matched to items by id, and unmatched ids are ignored. A leaf without a
			// PropItem never counts in either calculation, so setValue must run before propagate.
			Item item = (Item)this.getChild(id);
			if(item == null) continue;
			item.setValue(rs);
		}
	}

	public void propagate()
	{
		this.calcValue();
		// Each collected met_id is used as the type, giving one sum per key in m_val.
		Set set = types.entrySet();
		for(Iterator it=set.iterator(); it.hasNext(); ) 
		{
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			this.calcValue(key);
		}
		System.out.println("propagate end.--------------------------------------------");
	}
	public double getValue() { return this.val; }
	public double getValue(String type) 
	{ 
		try
		{ 
			// Returns -1.0 both for a key never computed and for a stored value that isn't a
			// Double.
			Double d = (Double) m_val.get(type); 
			if(d == null) return -1.0;
			return d.doubleValue(); 
		}
		catch(Exception e)
		{
			return -1.0;
		}
	}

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
	public double calcValue()
	{
		this.val = calcValue(children);
		return this.val;
	}

	public double calcValue(String type)
	{
		double d = calcValue(type, children);
		// When no item matches, the stored value is 0.0, not -1.0.
		this.m_val.put(type, new Double(d));
		return d;
	}

	public class Item extends TreeRow
	{
		double val = -1.0;
		HashMap  m_val;
		Point  point;
		String met_id;
		String met_type;

		PropItem calc;

		public double org_val = -1.0;
		public String auto_cd;

		public Item(RecordSet rs)
		{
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

			met_id   = rs.get("met_id");
			met_type = rs.get("met_type");

			String[]  cols = rs.getColumnLabels();
			for(int i=0; cols != null && i<cols.length; i++)
			{
				// Every column whose lower-cased label starts with "calc_" is copied into the row
				// under that lower-cased name.
				String col = cols[i].toLowerCase();
				if(col.startsWith("calc_"))
				{
					put(col, rs.get(col));
				}
			}

			this.val   = -1.0;
			this.m_val = new HashMap();
			try
			{
				JSONObject obj = (JSONObject) JSONValue.parse(s);
				this.point = new Point(obj);
			}
			catch(Exception e)
			{
			this.point = new Point();
			Log.cfg.err("Item[" + this.identy() + "] point init failed : " + e);
			}
			catch(Throwable e)
			{
			this.point = new Point();
			Log.cfg.err("Item[" + this.identy() + "] point init failed : " + e);
			}
		}
		public String getMetID()   { return met_id; }	
		public String getMetType() { return met_type; }
		public double getWeight() 
		{ 
			if(this.point == null) return 0.0;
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
		public double getValue(String type) 
		{ 
			try
			{ 
				Double d = (Double) m_val.get(type); 
				if(d == null) return -1.0;
				return d.doubleValue(); 
			}
			catch(Exception e)
			{
				return -1.0;
			}
		}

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
			// Once a PropItem is set, it alone decides: a PerfItem counts and a FinanceItem
			// doesn't, whatever the children say.
			if(calc != null) return calc.isPerf();
			boolean flag = false;
			for(int i=0; i<children.size(); i++)
			{
				Item item = (Item) children.get(i);
				flag = flag || item.isCalc();
			}
			return flag;
		}

		public boolean isCalc(String type)  
		{
			// A FinanceItem matches only its own met_id and a PerfItem never matches, so a leaf
			// adds to at most one key.
			if(calc != null) return calc.isType(type);
			boolean flag = false;
			for(int i=0; i<children.size(); i++)
			{
				Item item = (Item) children.get(i);
				flag = flag || item.isCalc(type);
			}
			return flag;
		}

		public double calcValue()
		{
			boolean b = isCalc();
			if(!b) return -1.0;
			// A leaf keeps the raw result in org_val and the Point-converted one in val. The
			// parent's mean uses val, while getGrade grades org_val. An inner item sets both to
			// its children's mean.
			if(this.isPropItem())
			{
				org_val = calc.calcValue();
				val     = point.convertValue(org_val);
				return val;
			}
			else
			{
				val = Propagator2.calcValue(children);
				org_val = val;
				return val;
			}
		}
		public double calcValue(String type)
		{
			boolean b = isCalc(type);
			if(!b) return -1.0;
			if(this.isPropItem())
			{
				double d = calc.calcValue();
				m_val.put(type, new Double(d));
				return d;
			}
			else
			{
				double d = Propagator2.calcValue(type, children);
				m_val.put(type, new Double(d));
				return d;
			}
		}
		public String getGrade()
		{
			if(this.point == null) return "";
			return this.point.getGrade(org_val);
		}
		public boolean isPropItem() 
		{
			// Requires both a PropItem and no children; an inner item with a PropItem still takes
			// the children's path in calcValue.
			if(this.calc != null && children.size() == 0) return true;
			return false;
		}
		public Point getPoint() { return this.point; }

		public void setValue(RecordSet rs)
		{
			// PERFORMANCE rows always get a PerfItem; other types go through the met_id/met_type
			// constructor, which chooses FinanceItem only for FINANCE.
			if(met_type.equals(PropItem.PERFORMANCE))
			{
				calc = new PropItem(rs);
			}
			else
			{
				calc = new PropItem(met_id, met_type, rs);
			}
		}
		public double getCalcValue()
		{
			if(calc == null) return -1.0;
			return calc.calcValue();
		}
		public boolean valid()
		{
			// Returns false while val is -1.0, either still at its initial value or set from a
			// children's mean with zero counted weight.
			if(this.val == -1.0) return false;
			return true;
		}
		public PropItem getPropItem() { return this.calc; }
	}

	public String getID()    { return this.id; }
	public String getName()  { return this.name; }
	public String getLabel() { return this.label; }
	public String identy()   { return this.id + "/" + this.name; }
	public String getGrade() { 
		if(this.point == null) return "";
		return point.getGrade(this.val); 
	}
	public Point  getPoint() { return this.point; }

	/**
	 * Weights 40 and 60 with values 70 and 80 give (2800+4800)/100 = 76. Items that don't count
	 * are skipped, and no counted weight returns -1.0.
	 */
	public static double calcValue(List l)
	{
		double sum_weight = 0.0;
		double sum        = 0.0;
		for(int i=0; i<l.size(); i++)
		{
			Item item = (Item) l.get(i);
			if(!item.isCalc()) continue;
			sum        += item.calcValue()*item.getWeight();
			sum_weight += item.getWeight();
		}

		if(sum_weight == 0.0) return -1.0;
		
		double val = sum/sum_weight;
		return val;
	}

	// 유형별 값은 가중치 없이 단순 합산한다
	public static double calcValue(String type, List l)
	{
		// An empty or fully skipped list gives 0.0; two matching leaves worth 12 and 8 give 20.
		double sum        = 0.0;
		for(int i=0; i<l.size(); i++)
		{
			Item item = (Item) l.get(i);
			if(!item.isCalc(type)) continue;
			double v = item.calcValue(type)*1.0;
			sum        += v;
		}

		double val = sum;
		return val;
	}
}
