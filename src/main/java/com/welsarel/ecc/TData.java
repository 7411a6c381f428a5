/*
 * Holds one node of a score tree: a raw score, that score converted through a Point, a grade, a
 * weighted share of the parent score and the s01..s05 values. Leaf nodes are filled from one
 * record set row by calc(RecordSet). Parent nodes collect children through add, and calc()
 * combines the children's converted scores and then writes each child's weighted share back, so
 * children must be calculated before their parent. A score of -1 marks a node with no value.
 */
package com.welsarel.ecc;

import com.welsarel.slm.calc.CalcItem;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.Point;
import org.lorberen.rdb.RecordSet;

public class TData
{
	String id = ""; // calc_id
	String typ_cd = ""; // SLA: ID:KPI(OPM), ID:IND(OPM), ID:SDS:SVC(SEM), ID:SDS:PDT(SEM) 
	                    //       ID:SDS:CAT(SEM)   calc_type = SUM | WEIGHTED_SUM | AVG | WEIGHTED_AVG
	                    //       ID:SDS:GRP(SEM), ID:SV:SVC(SEM), ID:SV:SUB(SEM), ID:SV:GRP(SEM)
	String ctr_id = ""; // parent id of id;
	String org_id = "";
	String sub_id = "";
	String svg_id = "";
	String svc_id = "";
	String ind_id = "";
	String calc_type = ""; // SLA: SUM | WEIGHTED_SUM | AVG | WEIGHTED_AVG
	                       // SEM: MIN | MAX | SUM;
	double score = 0;
	double score_cvrt, score_weight; // converted by point, weighted share of the parent score
	String grade;
	String pid;
	Point point;
	double s01, s02, s03, s04, s05;

	/**
	 * Child nodes added through add; only calc() reads them, casting each element back to TData.
	 */
	List items = new ArrayList();

	/**
	 * Marks the node as unscored (-1) with the base converted value; when a point is set with
	 * direct equal to 1, the score starts at 0 instead and is graded at once.
	 */
	public void init()
	{
		score = -1;
		score_cvrt = Point.getBasePoint();
		if(point==null) {
			return;
		}else if(point.direct==1) {
			score = 0; 
			grade = point.getGrade(score);
		}
	}

	/**
	 * Clears every result field to its unscored marker, including the weighted share and s01..s05,
	 * but leaves items and point untouched.
	 */
	public void reset()
	{
		score = -1;
		score_cvrt = Point.getBasePoint();
		score_weight = -1;
		grade = "";
		s01 = 0;
		s02 = 0;
		s03 = 0;
		s04 = 0;
		s05 = 0;
	}

	public void add(TData item) {
		items.add(item);
	}

	/**
	 * Fills a leaf from one row, which must carry ind_calc_type_cd and the s01..s05 columns;
	 * grading only happens when a point is set.
	 */
	void calc(RecordSet rs)
	{
		CalcItem item = new CalcItem(calc_type, rs);
		String id_calc_type = rs.get("ind_calc_type_cd");
		// Rows whose ind_calc_type_cd equals the tested code are computed against the parent id;
		// all other rows use the no-argument calculation.
		double cval = (id_calc_type.equals("I04006"))?item.calcValue(ctr_id):item.calcValue();
		score = cval;
		s01 = rs.getDouble("s01");
		s02 = rs.getDouble("s02");
		s03 = rs.getDouble("s03");
		s04 = rs.getDouble("s04");
		s05 = rs.getDouble("s05");
		if(this.point!=null) {
			// A score of -1 means no value, so the converted score falls back to the goal base
			// instead of being converted.
			if(score!=-1)
				score_cvrt = this.point.convertValue(score);
			else
				score_cvrt = this.point.goal.base;
			grade = this.point.getGrade(score);
		}
	}

	/**
	 * Sums each child's converted score times its weight, converts and grades that total with this
	 * node's point, and then computes every child's weighted share; a negative child score_cvrt is
	 * first replaced by the base point.
	 */
	void calc()
	{
		double basew = Point.getBaseWeight();
		double weight = Point.getBaseWeight();
		double basep = Point.getBasePoint();
		double summit = Point.getWeightPoint();
		double score = 0;
		TData data;
		for(int i=0;i<items.size();i++) {
			data = (TData)items.get(i);
			if(data.score_cvrt<0) {
				data.score_cvrt = Point.getBasePoint();
			}
			// Only a child whose id contains KPI, IND or SPI, or whose typ_cd is SVC, sets the
			// weight from its own point; any other child reuses the weight left by the previous
			// child, or the base weight for the first child.
			if((data.id.indexOf("KPI")>-1)
					||(data.id.indexOf("IND")>-1)
					||(data.id.indexOf("SPI")>-1))
				weight = data.point.weight;
			else if(data.typ_cd.equals("SVC")) {
				weight = data.point.weight;
			}
			score += data.score_cvrt*weight;
		}
		// basew comes from Point.getBaseWeight() and not from the children, so the whole node is
		// marked unscored when that base weight is zero or negative.
		if(basew<=0) {
			this.score = -1; // setting 계산식서비스 없는 계약
			this.score_cvrt = -1; // setting 계산식서비스 없는 계약
			this.grade = "";
			return;
		}
		this.score = score;
		score = point.convertValue(score);
		this.score_cvrt = score;
		this.grade = point.getGrade(score);

		for(int i=0;i<items.size();i++) {
			data = (TData)items.get(i);
			if(data.score_cvrt<0) 
				continue;
			if((data.id.indexOf("KPI")>-1)
					||(data.id.indexOf("IND")>-1)
					||(data.id.indexOf("SPI")>-1))
				weight = data.point.weight;
			else if(data.typ_cd.equals("SVC")) {
				weight = data.point.weight;
			}
			// Rounds to three decimals; e.g. score_cvrt 80, basep 100, weight 0.3 and summit 100
			// give 0.8*0.3*100 = 24.0.
			data.score_weight = Math.round(data.score_cvrt/basep*weight*summit*1000)/1000D;
		}
	}
}
