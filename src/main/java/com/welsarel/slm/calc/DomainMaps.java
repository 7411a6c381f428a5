/*
 * Builds a display tree for one domain from three queries keyed by its id. The first domain row
 * becomes the root, then each perspective row and each indicator row is added to that root as a
 * node carrying its own id, pid, name, label, description and order number. A failed query stops
 * the method with a BizError before any tree is built.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.lang.BizError;
import org.lorberen.lang.Tree;
import org.lorberen.lang.TreeObject;
import org.lorberen.lang.TreeRoot;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class DomainMaps
{
	/***
	 *	Domain 별 관점/지표를 Tree로 구성하여 반환
	 */
	public Tree getMaps(String dom_id) throws Exception {
		ICE ice = ICE.getInstance();

		Sqls sqls = ice.sqls();
		Result result1 = sqls.getResult("Domain.Domain.Domain", dom_id);
		Result result2 = sqls.getResult("Domain.Perspective.Domain", dom_id);
		Result result3 = sqls.getResult("Domain.Indicator.Domain", dom_id);

		// All three queries run before any check, and the codes DOM-00011, DOM-00012 and DOM-00013
		// tell whether the domain, perspective or indicator query failed.
		if (result1.isError)
			throw new BizError("DOM-00011", result1.getException());

		if (result2.isError)
			throw new BizError("DOM-00012", result2.getException());

		if (result3.isError)
			throw new BizError("DOM-00013", result3.getException());

		RecordSet rs = result1.getRecordSet();

		// Only the first domain row is read; perspective rows are then added before indicator
		// rows.
		rs.next();

		TreeObject ro = new TreeObject();
		ro.id = dom_id;
		ro.name = rs.get("dom_name");
		ro.label = rs.get("dom_label");
		ro.descr = rs.get("dom_descr");

		TreeRoot root = new TreeRoot(ro);

		// Build Tree
		rs = result2.getRecordSet();

		TreeObject o;
		Tree tree;

		// Perspectives
		int cnt = 0;

		while (rs.next()) {
			o = new TreeObject( rs.get("id"),
								rs.get("pid"),
								rs.get("name"),
								rs.get("label"),
								rs.get("descr"),
								rs.getInt("order_num"));

			tree = new Tree(o);
			root.add(tree);

			cnt++;
		}

		// Indicators
		cnt = 0;

		rs = result3.getRecordSet();

		while(rs.next())
		{
			o = new TreeObject(	rs.get("id"),
								rs.get("pid"),
								rs.get("name"),
								rs.get("label"),
								rs.get("descr"),
								rs.getInt("order_num"));

			tree = new Tree(o);
			root.add(tree);
			cnt++;
		}

		return root;
	}

}
