/*
 * Parses a JSON formula configuration for the id given to the constructor into an optional except
 * rule and up to six slots, s00 to s05, each a FormulaItem. A FormulaItem holds ordered
 * condition/value pairs plus a default. value() returns the value of the first condition that
 * passes, otherwise the default, and check() tells whether any condition passes. Conditions are
 * parsed once with FormulaParser and later checked against an IData record.
 */
package com.welsarel.efc;

import com.welsarel.util.formula.FStatement;
import com.welsarel.util.formula.FormulaParser;
import com.welsarel.util.formula.Function;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;

/**
	Formula Config
<pre>
{ "except": "s['hr']!=0 ",
  "s00": { "def_val": "-1" , "except":false ,
		 "formula": [ {"cond": "s['hr']>0" ,"val":"-1"}
		   ,{"cond": "s['wt']='女性'" ,"val": "0"}
		 ]
		 },
  "s01": { "def_val": "-1" , "except":false,
		 "formula": [ {"cond": "s['hr']>0" ,"val":"-1"}
		   ,{"cond": "s['wt']='女性'" ,"val": "0"}
		 ]
	 },
 }
</pre>
 */
public class FormulaConfig{
	public String ind_id;

	public String exceptFormula;
	public FormulaItem except;
	public FormulaItem s00;
	public FormulaItem s01;
	public FormulaItem s02;
	public FormulaItem s03;
	public FormulaItem s04;
	public FormulaItem s05;
	public FormulaConfig(String ind_id,String s){
		this.ind_id=ind_id;
		// Any parse or shape error is logged, and slots not yet parsed stay null, so their has
		// methods report false.
		try{
			JSONObject obj=(JSONObject) JSONValue.parse(s);
			parse(obj);
		}catch(Throwable e){
			Log.cfg.err("FormulaConfig["+ind_id+"] config error.",e);
		}
	}
	public void parse(JSONObject obj){
		if(obj==null)return;
		String sEx=obj.getString("except");
		// A blank except string leaves except null; a non-blank one becomes a single condition
		// whose value stays 0.
		if(!sEx.trim().equals(""))
			except=new FormulaItem("except",sEx);
		JSONObject o=obj.getObject("s00");
		if(o!=null)
			s00=new FormulaItem("s00",o);
		o=obj.getObject("s01");
		if(o!=null)
			s01=new FormulaItem("s01",o);
		o=obj.getObject("s02");
		if(o!=null)
			s02=new FormulaItem("s02",o);
		o=obj.getObject("s03");
		if(o!=null)
			s03=new FormulaItem("s03",o);
		o=obj.getObject("s04");
		if(o!=null)
			s04=new FormulaItem("s04",o);
		o=obj.getObject("s05");
		if(o!=null)
			s05=new FormulaItem("s05",o);
	}
	public boolean hasExcept(){
		if(except!=null)
			return true;
		return false;
	}
	public boolean hasS00(){
		if(s00!=null)
			return true;
		return false;
	}
	public boolean hasS01(){
		if(s01!=null)
			return true;
		return false;
	}
	public boolean hasS02(){
		if(s02!=null)
			return true;
		return false;
	}
	public boolean hasS03(){
		if(s03!=null)
			return true;
		return false;
	}
	public boolean hasS04(){
		if(s04!=null)
			return true;
		return false;
	}
	public boolean hasS05(){
		if(s05!=null)
			return true;
		return false;
	}
	/**
	 *Formula Config Item
	 *<pre>
		{ "def_val": "-1" , "except":false ,
		 "formula": [ {"cond": "s['hr']>0" ,"val":"-1"}
		   ,{"cond": "s['wt']='女性'" ,"val": "0"}
		 ]
		 }
	 *</pre>
	 */
	public class FormulaItem{
		public String id;
		public String formula;
		public double dval;
		public String dvalStr;
		/**
		 * Defaults to true; only the JSON constructor reads it from the config.
		 */
		public boolean except=true;
		Formula[] fms;
		public FormulaItem(String id,String stmt){
			this.id=id;
			fms=new Formula[1];
			fms[0]=new Formula(stmt);
		}
		public FormulaItem(String id,JSONObject o){
			this.id=id;
			// A numeric def_val is stored in dval; any other text is kept in dvalStr for
			// substitution at evaluation time, with dval left at 0.
			String s=o.getString("def_val");
			try{
				dval=Double.parseDouble(s);
			}catch(Exception e){
				dvalStr=s;
			}
			this.except=o.getBoolean("except");
			JSONArray arr=o.getArray("formula");
			// Without a formula array fms stays null, so value() always gives the default and
			// check() always passes.
			if(arr!=null){
				int size=arr.size();
				fms=new Formula[size];
				for(int i=0;i < size;i++){
					JSONObject so= (JSONObject) arr.get(i);
					String cond=so.getString("cond");
					String val=so.getString("val");
					fms[i]=new Formula(cond,val);
				}
			}
		}
		/**
		 * First match wins. With the sample config, s['hr']=2 gives -1 from the first pair; hr=0
		 * with the matching wt gives 0; otherwise def_val gives -1.
		 */
		public double value(IData data){
			if(fms==null)return getDefaultValue(data);
			for(int i=0;i < fms.length;i++){
				if(fms[i].check(data))return fms[i].getValue(data);
			}
			return getDefaultValue(data);
		}
		public boolean check(IData data){
			if(fms==null)return true;
			for(int i=0;i < fms.length;i++){
				if(fms[i].check(data))return true;
			}
			return false;
		}
		/**
		 * Substituted text that does not parse as a number gives 0.
		 */
		public double getDefaultValue(IData data){
			if(dvalStr==null)return dval;
			String s=Function.subst(dvalStr,data);
			try{
				return Double.parseDouble(s);
			}catch(Exception e){
				return 0;
			}
		}
		class Formula{
			FStatement fs;
			double val;
			String valStr;
			/**
			 * Condition-only formulas keep val at 0.
			 */
			Formula(String cond){
				FormulaParser parser=new FormulaParser();
				fs=parser.parse(cond);
			}
			Formula(String cond,String sv){
				this(cond);
				try{
					val=Double.parseDouble(sv);
				}catch(Exception e){
					valStr=sv;
				}
			}
			public boolean check(IData data){
				// A null parse result counts as a passing condition.
				if(fs==null)return true;
				return fs.check(data);
			}
			public double getValue(IData data){
				// As with the default, a non-numeric value is first substituted from the data and
				// gives 0 if the result is still not a number.
				if(valStr==null)return val;
				String s=Function.subst(valStr,data);
				try{
					return Double.parseDouble(s);
				}catch(Exception e){
					return 0;
				}
			}
		}
	}
}
