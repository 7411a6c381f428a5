/*
 * Builds a tree for one contract from three named queries, for service groups, services and
 * indicators, all keyed by the contract id. If any query reports an error, a BizError with code
 * CAT-00002 is thrown before any tree is built. Otherwise a TreeRoot whose node carries the
 * contract id receives one Tree per row, group rows first, then services, then indicators. Each
 * node keeps the row's id, pid, name, label and descr, plus a Point parsed from the point column
 * and a type tag naming its kind.
 */
package com.welsarel.efc;

import org.lorberen.lang.BizError;
import org.lorberen.lang.Point;
import org.lorberen.lang.Tree;
import org.lorberen.lang.TreeObject;
import org.lorberen.lang.TreeRoot;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Catalogs{
	public Tree getContract(String ctr_id)throws Exception{
		String id=ctr_id;
		ICE ice = ICE.getInstance();
		Sqls sqls=ice.sqls();
		Result	svg_result=sqls.getResult(
			"Contract.SvcGroup.ByContract", id);
		Result	svc_result=sqls.getResult(
			"Contract.Service.ByContract",id);
		Result ind_result=sqls.getResult(
			"Contract.Indicator.ByContract", id);
		// All three queries run before any check, so the error reported is the first one found in
		// the order groups, services, indicators.
		if(svg_result.isError){
			throw new BizError("CAT-00002",svg_result.getException());
		}
		if(svc_result.isError){
			throw new BizError("CAT-00002",svc_result.getException());
		}
		if(ind_result.isError){
			throw new BizError("CAT-00002",ind_result.getException());
		}
		TreeObject ro=new TreeObject();
		ro.id=id;
		TreeRoot root=new TreeRoot(ro);
		RecordSet rs=svg_result.getRecordSet();
		
		int svgCount=0;
		// Each row is passed to root.add in the order the query returns it.
		while(rs.next()){
			TreeObject o=new TreeObject(
				rs.get("id"),
				rs.get("pid"),
				rs.get("name"),
				rs.get("label"),
				rs.get("descr"));
			Point p=new Point(rs.get("point"));
			o.put("point",p);
			// The type tag is the only thing that tells the three node kinds apart once they share
			// one root.
			o.put("type","svg_id");
			Tree tree=new Tree(o);
			root.add(tree);
			svgCount++;
		}
		
		rs=svc_result.getRecordSet();
		int svcCount=0;
		while(rs.next()){
			TreeObject o=new TreeObject(
				rs.get("id"),
				rs.get("pid"),
				rs.get("name"),
				rs.get("label"),
				rs.get("descr"));
			Point p=new Point(rs.get("point"));
			o.put("point",p);
			o.put("type","svc_id");
			Tree tree=new Tree(o);
			root.add(tree);
			svcCount++;
		}
		
		rs=ind_result.getRecordSet();
		
		int indCount=0;
		while(rs.next()){
			TreeObject o=new TreeObject(
				rs.get("id"),
				rs.get("pid"),
				rs.get("name"),
				rs.get("label"),
				rs.get("descr"));
			Point p=new Point(rs.get("point"));
			o.put("point",p);
			// Only indicator nodes carry this extra flag, in addition to their ind_id type.
			o.put("ind","1"); // is indicator node
			o.put("type","ind_id");
			Tree tree=new Tree(o);
			root.add(tree);
			indCount++;
		}
		
		return root;
	}
	
	public void deleteSvg(String ctr_id, String svg){
		
	}
	
	public void deleteSvc(String ctr_id, String svg, String svc){
	
	}
	
	public void deleteInd(String ctr_id, String svg, String svc, String ind){
	
	}
}
