/*
 * Loads the active mtn rows into a shared singleton list keyed by mtn id, then attaches each
 * active mto row to its parent, so an Mtn is also the list of its org entries. The constructor and
 * sync run init before initMto because initMto finds each parent through get. Lookups go both
 * ways: getOrgs and getOrgArray from an mtn to its entries, getMtns and getMtnArray from an org to
 * the mtns that list it or hold the "*" wildcard.
 */
package com.welsarel.efc;

import java.util.ArrayList;
import java.util.List;

import org.lorberen.lang.AList;
import org.lorberen.lang.IData;
import org.lorberen.log.Log;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;

public class Mtns extends AList {
	private static Mtns sets = new Mtns();

	private Mtns() {
		init();
		initMto();
	}

	public static Mtns getInstance() {
		return sets;
	}

	protected void init() {
		String query = "select * from " + GlobalResource.getInstance().getDbOwner() + "ecf_mtn where mtn_used = '1' order by mtn_order, mtn_id";

		DbMgr mgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result r = mgr.query(query);
		// A failed query is replaced by an empty record set, so the list stays empty rather than
		// throwing.
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();

		int i = 0;
		while (rs.next()) {
			Mtn item = new Mtn(rs);
			add(item.id, item);
			i++;
		}
	}

	protected void initMto() {
		String query = "select * from " + GlobalResource.getInstance().getDbOwner() + "ecf_mto where mto_used = '1' order by mto_mtn_id, mto_order,mto_id";

		DbMgr mgr = new DbMgr(GlobalConfig.getInstance().getDbName());
		Result r = mgr.query(query);
		RecordSet rs = r.isError ? new RecordSet() : r.getRecordSet();

		int j = 0;
		while (rs.next()) {
			Mto item = new Mto(rs);

			// Entries arrive ordered by mto_mtn_id then mto_order, so each parent gets them in
			// that order; an entry whose parent was not loaded is dropped.
			Mtn pitem = (Mtn) get(item.mtn_id);
			if (pitem != null)
				pitem.add(item.id, item);

			j++;
		}
	}

	public String[][] getOrgArray(String mtn_id) {
		List pitem = getOrgs(mtn_id);
		// Row 0 holds the org ids and row 1 the org names at matching indexes; an unknown mtn id
		// yields a 2 x 0 array.
		String[][] orgs = new String[2][pitem.size()];

		for (int i = 0; i < pitem.size(); i++) {
			Mto item = (Mto) pitem.get(i);
			orgs[0][i] = item.org_id;
			orgs[1][i] = item.org_name;
		}

		return orgs;
	}

	public List getOrgs(String mtn_id) {
		List list = new ArrayList();

		Mtn pitem = (Mtn) get(mtn_id);
		if (pitem == null) {
			return list;
		}

		// Returns the loaded Mtn itself, so changing the returned list changes the shared set.
		return pitem;
	}

	public List getMtns(String org_id) {
		List list = new ArrayList();

		for (int j = 0; j < size(); j++) {
			Mtn pitem = (Mtn) get(j);
			for (int i = 0; i < pitem.size(); i++) {
				Mto item = (Mto) pitem.get(i);
				// The break adds each mtn at most once; for org "A", an mtn with entries for "B"
				// and "*" is included through the wildcard.
				if (org_id.equals(item.org_id) || item.org_id.equals("*")) {
					list.add(pitem);
					break;
				}
			}
		}

		return list;
	}

	public String[][] getMtnArray(String org_id) {
		List list = getMtns(org_id);
		String[][] mtns = new String[2][list.size()];

		for (int i = 0; i < list.size(); i++) {
			Mtn pitem = (Mtn) list.get(i);
			mtns[0][i] = pitem.id;
			mtns[1][i] = pitem.name;
		}
		return mtns;
	}

	public class Mtn extends AList {
		public String id;
		public String name;
		public int order;
		public boolean used;

		public Mtn(IData rs) {
			id = rs.get("mtn_id");
			name = rs.get("mtn_name");
			used = rs.getBoolean("mtn_used");
			order = rs.getInt("mtn_order");
		}
	}

	public class Mto {
		public String id;
		public String org_id;
		public String org_name;
		public String mtn_id;
		public int order;
		public boolean used;

		public Mto(IData rs) {
			id = rs.get("mto_id");
			org_id = rs.get("mto_org_id");
			org_name = rs.get("org_name");
			mtn_id = rs.get("mto_mtn_id");
			used = rs.getBoolean("mto_used");
			order = rs.getInt("mto_order");
		}
	}

	public void sync() {
		// Between clear and the end of initMto, other callers see an empty or partly filled set.
		clear();
		init();
		initMto();

		Log.cfg.info(getClass().getName() + " reloaded.");
	}
}
