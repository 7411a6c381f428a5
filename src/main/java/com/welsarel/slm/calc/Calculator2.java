/*
 * Builds a tree of indicator rows under one root and computes a value for every node from sums
 * loaded out of record sets. Calls must come in order: initRoot reads the root and creates the
 * calc and other accumulators, init adds top rows, addChild hangs further rows under their pid,
 * setValue loads sums, and propagate computes. During propagate each item adds its own sums into
 * its parent's accumulator, so a branch's formula runs over the totals of its whole subtree rather
 * than over its children's values. Rows whose id resolves to no item are folded into other.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.TreeRow;
import com.welsarel.efc.TreeRowSet;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.Point;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;

public class Calculator2 extends TreeRowSet{

	/**
	 * Root value; it stays -1 until propagate has run.
	 */
	double val = -1;
     

    Point point;
    public String id;
    public String name;
    public String label;
    public String ind_type;
    public int type;

    boolean isCalc = false;
    
    CalcItem calc;        //总
    public CalcItem other; //其它 叶子节点指标

	
	/**
	 * Until initRoot runs, calc uses the ratio formula and other is null, so setValue needs
	 * initRoot first.
	 */
	public Calculator2(){
	    super();
		
		calc = new CalcItem();
	}

    public void initRoot(RecordSet rs){
        // Only the first row is read; any later rows are ignored.
        rs.next();

        id = rs.get("id");
        name = rs.get("name");
        label = rs.get("label");
        ind_type = rs.get("type");

        // Both accumulators take the root's indicator type, and newItem hands the same code to
        // every item, so one formula applies across the tree.
        calc   = new CalcItem(ind_type);
        other = new CalcItem(ind_type);

        String p = rs.get("point");
        setPoint(p);
    }

    public void setPoint(String p){
        // A null parse, a non-object JSON value or any thrown error leaves a default Point rather
        // than null.
        try{
             JSONObject obj = (JSONObject) JSONValue.parse(p);
             if(obj != null){
                 point = new Point(obj);
             }else{
                 point = new Point();
             }
         }catch(Exception e){
             point = new Point();
             Log.cfg.err("Calculator2 point init failed : "+e);
             e.printStackTrace();
         }catch(Throwable e){
             point = new Point();
             Log.cfg.err("Calculator2 point init failed : "+e);
             e.printStackTrace();
         }
    }

    public void init(RecordSet rs){
        // Every row becomes a direct child of the root, with no parent lookup.
        for(;rs.next();){
            TreeRow item = newItem(rs);
            addChild(item);
        }
    }

    public void addChild(RecordSet rs){
        // A row is attached only if getChild finds its pid at that moment, so a parent must
        // already be in the tree before its children are read; rows with an unknown pid are
        // dropped.
        for(;rs.next();){
            TreeRow item = newItem(rs);

            TreeRow p = getChild(item.getPid());
            if(p == null) continue;

            p.addChild(item);
        }
    }

    public TreeRow newItem(RecordSet rs){
        return new Item(ind_type, rs);
    }

    public void setValue(RecordSet rs){
        for(;rs.next();){
            String id = rs.get("id");
            
            // A matched item has its sums replaced, so when two rows share an id the later one
            // wins.
            Item item = (Item) getChild(id);
            
            if(item == null){
                // Only the sums of unmatched rows are merged into other, so other keeps the
                // formula chosen in initRoot.
                CalcItem tmp = new CalcItem(rs);
                other.calc(tmp);
                continue;
            }
            item.setValue(rs);
        }
    }

    public void propagate(){
        calcValue();
    }

    public double getValue(){
        return val;
    }

    public int getTotalWeight(){
        // Weights are summed as doubles and truncated once at the end, e.g. 0.5 and 0.7 give 1.
        double sum = 0;
        for(int i=0;i<children.size();i++){
            Item item = (Item) children.get(i);
            sum += item.getWeight();
        }
        return (int)sum;
    }

    public void calcValue(){
        // calc is never reset, so each call adds the children's sums again; run it once per loaded
        // data set.
        val = calcValue(calc,children);
    }

    public class Item extends TreeRow{
	    double val = -1;
        HashMap m_val;

        Point point;        // KPI 四色

        String met_id;      // KPI 计算公式ID
        String met_type;

        String type;

        CalcItem scalc;
        boolean isCalc = false;

        public Item(String type, RecordSet rs){

            String id = rs.get("id");
            String name = rs.get("name");
            String pid = rs.get("pid");
            String level = rs.get("lev");
            try{
                // A missing or malformed point leaves point null, which makes the weight 0 and the
                // grade empty.
                JSONObject obj = (JSONObject) JSONValue.parse(rs.get("point"));
                if(obj != null) point = new Point(obj);
            }catch(Throwable e){
                Log.cfg.err("Calculator2 item point init failed : "+e);
            }
            

            this.type = type;

            setKey(key);
            put("id",id);
            put("name", name);
            put("pid",pid);
            put("level", level);
            

            // Starts with empty sums of the given type, so a leaf with no data row still computes
            // and a branch has somewhere to collect its children's sums.
            scalc = new CalcItem(type);

            val = -1;
        }


        public double getWeight(){
            if(point == null) return 0;
            return point.weight;
        }

        public String getID(){
            return get("id");
        }

        public String getPid(){
            return get("pid");
        }

        public String getName(){
            return get("name");
        }

        public String getLabel(){
            String v = get("label");
            if(v.equals("")){
                return getName();
            }

            return v;
        }

        public int getOrder(){
            return getInt("order");
        }

        public boolean isUsed(){
            return getBoolean("used");
        }

        public double getValue(){
            // Returns -1 unless this item's sums came from data or from a descendant that had
            // data.
            if(!isCalc()) return -1;
            return val;
        }

        public int getTotalWeight(){
            double sum = 0;
            for(int i=0;i<children.size();i++){
                Item item = (Item) children.get(i);
                sum += item.getWeight();
            }
            return (int)sum;
        }

        public double calcValue(CalcItem calc){
            // Example with the ratio formula: leaves with s01 of 3 and 5 and s03 of 10 and 10 give
            // a parent s01 of 8 and s03 of 20, so the parent shows 40.
            if(isCalcItem()){
                val = scalc.calcValue();
                calc.calc(scalc);

                return val;
            }


            // A data row loaded for a branch is kept, and its children's sums are added on top of
            // it before its formula runs.
            val = Calculator2.calcValue(scalc, children);
            calc.calc(scalc);

            return val;
        }

        public String getGrade(){
            if(point == null) return "";

            return point.getGrade(getValue());
        }

        public boolean isCalcItem(){
            // An item counts as a leaf only when it has no children, even if a data row was loaded
            // for it.
            if(scalc != null && children.size() == 0){
                return true;
            }
            return false;
        }

        public Point getPoint(){
            return point;
        }

        public void setValue(RecordSet rs){
            // Replaces any earlier sums, including those merged during a previous propagate.
            scalc = new CalcItem(type, rs);
            isCalc = true;
        }

        public double getCalcValue(){
            if(scalc == null) return -1;
            return scalc.calcValue();
        }

        public boolean valid(){
            // Only the exact value -1 counts as invalid; it is both the starting value and the
            // formulas' no-divisor result.
            if(val == -1) return false;
            return true;
        }

        public double s00(){
            return scalc.s00;
        }

        public double s01(){
            return scalc.s01;
        }

        public double s02(){
            return scalc.s02;
        }

        public double s03(){
            return scalc.s03;
        }

        public double s04(){
            return scalc.s04;
        }

        public double s05(){
            return scalc.s05;
        }

        public boolean isCalc(){
            return scalc.isCalc;
        }

        public double s(String id){
            if(id.equals("s00")){
                return scalc.s00;
            }else if(id.equals("s01")){
                return scalc.s01;
            }else if(id.equals("s02")){
                return scalc.s02;
            }else if(id.equals("s03")){
                return scalc.s03;
            }else if(id.equals("s04")){
                return scalc.s04;
            }else if(id.equals("s05")){
                return scalc.s05;
            }
            return -1.0;
        }
    }

    public double s00(){
        return calc.s00;
    }

    public double s01(){
        return calc.s01;
    }

    public double s02(){
        return calc.s02;
    }

    public double s03(){
        return calc.s03;
    }

    public double s04(){
        return calc.s04;
    }

    public double s05(){
        return calc.s05;
    }

    public boolean isCalc(){
        return calc.isCalc;
    }

    public double s(String id){
        // Reads the root totals, which propagate fills from the direct children; the sums held in
        // other are not part of them.
        if(id.equals("s00")){
            return calc.s00;
        }else if(id.equals("s01")){
            return calc.s01;
        }else if(id.equals("s02")){
            return calc.s02;
        }else if(id.equals("s03")){
            return calc.s03;
        }else if(id.equals("s04")){
            return calc.s04;
        }else if(id.equals("s05")){
            return calc.s05;
        }
        return -1.0;
    }

    public String getID(){
        return id;
    }

    public String getName(){
        return name;
    }

    public String getLabel(){
        return label;
    }

    public String identy(){
        return id+"/"+name;
    }

    public String getGrade(){
        if(point == null) return "";

        return point.getGrade(val);
    }

    public Point getPoint(){
        return point;
    }

    public static double calcValue(CalcItem calc, List l){
        // Each element must be a Calculator2.Item; each one computes its own value and adds its
        // sums into calc, and calc's formula then runs once on the total.
        for(int i=0;i<l.size();i++){
            Item item = (Item)l.get(i);

            item.calcValue(calc);
        }

        return calc.calcValue();
    }
}
