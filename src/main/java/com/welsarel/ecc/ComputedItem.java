package com.welsarel.ecc;

import java.util.HashMap;

import org.lorberen.util.UniqueKey;

public class ComputedItem {
	
	
	public boolean isExcept = false;

	public String msg = "";
	public String getExceptMessage() {
		return msg;
	}	

	/**
	 * exceptItem() hands out this one shared instance on every call, always flagged as an
	 * exception.
	 */
	private static ComputedItem except;
	public static ComputedItem exceptItem() {
		if (except == null) except = new ComputedItem();
		except.isExcept = true;
		return except;
	}
	
	boolean hasData = false;
	
	/** 로깅여부 */
	boolean logging;
	
	/** 날짜 */
	String dt;
	/** 월 */
	String mon;
	/* 리소스아이디 */
	String oid;
	/** 값 */
	HashMap vals;
	/** 소스 아이디 */
	String src_id;
	/** 계산된 원천 레코드 개수 */
	int count = 1;
	
	HashMap dasMaps;
		
	public ComputedItem() {
		UniqueKey key = UniqueKey.getInstance();
		this.oid = key.getKey();
		vals = new HashMap();
		dasMaps = new HashMap();
	}	
	
	public void addDasVal(String das_id, String val) {		
		dasMaps.put(das_id, val);
	}
	
	public static final String[] DAS_VAL = new String[] {"DAS000","0"};
	
	public String getDasVal(String das_id) {
		String val = (String)dasMaps.get(das_id);
		// A missing or empty value reads as "*".
		if (val == null || val.equals("")) return "*";
		return val;
	}
	
	/**
	 * 로깅여부
	 * @param b
	 */
	public void setLogging(boolean b) {
		logging = b;
	}
	/**
	 * 로깅여부를 얻는다.
	 * @return
	 */
	public boolean isLogging() {
		return logging;
	}
	/**
	 * 레코드 개수
	 * @return
	 */
	public int size() {
		if ( vals == null ) return 0;
		return vals.size();
	}
	/**
	 * 아이템을 포함하는지 여부 확인
	 * @param id
	 * @return
	 */
	public boolean exists(String id) {
		// Keys are stored upper-cased by add(), so lookups here and below need the upper-case id;
		// getAtrId and getValue fail on a missing id.
		return vals.containsKey(id);
	}
	/**
	 * 속성아이디를 얻는다.
	 * @param id
	 * @return
	 */
	public String getAtrId(String id) {
		Value val = (Value)vals.get(id);
		return val.atr_id;
	}
	/**
	 * 값을 얻는다.
	 * @param id
	 * @return
	 */
	public double getValue(String id) {
		Value val = (Value)vals.get(id);
		return val.val;
	}
	/**
	 * 로깅여부를 얻는다.
	 * @param id
	 * @return
	 */
	public boolean isLogging(String id) {
		Value val = (Value)vals.get(id);
		if (val == null) return logging;
		return val.logging;
	}	
	/**
	 * 날짜를 구성한다.
	 * @param dt
	 */
	public void setDate(String dt) {
		this.dt = dt;
		// mon keeps the first six characters only when dt is longer than six, e.g. "12345678"
		// gives "123456"; otherwise it stays unset.
		if (dt.length() > 6) this.mon = dt.substring(0, 6);
	}
	/**
	 * 소스 아이디를 구성한다.
	 * @param id
	 */
	public void setSrcId(String id) {
		this.src_id = id;
	}
	/**
	 * 값을 추가한다.
	 * @param atr_id
	 * @param val
	 */
	public void add(String atr_id, double val) {
		add(atr_id, val, true);
	}
	/**
	 * 값을 추가한다.
	 * @param atr_id
	 * @param val
	 * @param logging
	 */
	public void add(String atr_id, double val, boolean logging) {
		hasData = true;
		// A second add with the same id, ignoring case, replaces the earlier value.
		vals.put(atr_id.toUpperCase(), new Value(atr_id, val, logging));
	}
	/**
	 * 계산된 원천 레코드 개수
	 * @return
	 */
	public int getCount()  {
		return count;
	}
	
	
	@Override
	public String toString() {
		return "Compute["+dt+":"+size()+":"+dasMaps+"]";
	}
	public class Value {
		String atr_id;
		double val;
		boolean logging;
		Value(String atr_id, double val) {
			this(atr_id, val, false);
		}
		
		Value(String atr_id, double val, boolean logging) {
			this.atr_id = atr_id;
			this.val = val;
			this.logging = logging;
		}
	}	
	
}
