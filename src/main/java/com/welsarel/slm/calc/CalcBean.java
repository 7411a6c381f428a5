/*
 * Abstract source of report propagators: subclasses supply getPropagator and the date-range
 * getSummary and getTrend, and each typed overload here delegates down to those unless a subclass
 * overrides it.
 */
package com.welsarel.slm.calc;

public abstract class CalcBean{

	public Propagator2 getSummary(String type, String sdt, String edt){
		return getSummary(sdt, edt);
	}

	public Propagator3 getTrend(String type, String sdt, String edt){
		return getTrend(sdt, edt);
	}

	public Propagator2 getSummary(String type, Propagator2 p, String sdt, String edt){
		return getSummary(type, sdt, edt);
	}

	public Propagator3 getTrend(String type, Propagator3 p, String sdt, String edt){
		return getTrend(type, sdt, edt);
	}

	public abstract Propagator2 getPropagator(String type);

	public abstract Propagator2 getSummary(String sdt, String edt);
	public abstract Propagator3 getTrend(String sdt, String edt);
}
