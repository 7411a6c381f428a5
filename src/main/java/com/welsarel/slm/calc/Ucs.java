/*
 * Builds tree-shaped Propagator2/Propagator3 objects from named queries run through the ICE
 * singleton's Sqls, then loads summary or trend rows into them and calls propagate. Each builder
 * seeds the root with a contract record set and then adds group, service and indicator record sets
 * as children, in that order. The methods that take a type use the UC contract query, limit groups
 * and services to one fixed code, and pick indicators by that code plus the type. The summary
 * overloads either build a fresh tree or take one built earlier, while the trend methods build and
 * fill a Propagator3 in a single call.
 */
package com.welsarel.slm.calc;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;

import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;

public class Ucs extends CalcBean{

    /**
     * Builds the tree for one type and sets no values, so it needs a later getSummary call to be
     * filled.
     */
    @Override
    public Propagator2 getPropagator(String type) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Propagator2 p = new Propagator2();
        String vals[] = null;
        Result result = null;

        result = sqls.getResult("SLA.Contract.UC");
        RecordSet rs = result.getRecordSet();
        // The root point is set to an empty string and the record set is reset before init
        // receives it; the other three builders repeat this sequence.
        p.setPoint("");
        rs.reset();
        p.init(rs);

        // This one-element array is the bind list for the group and service queries, and its value
        // is reused as the first of the two indicator parameters.
        String types[] = new String [1];
        types[0] = "C02003";

        result = sqls.getResult("SLA.SvcGroup.All", types);
        p.addChild(result.getRecordSet());

        result = sqls.getResult("SLA.Service.All", types);
        p.addChild(result.getRecordSet());

        vals = new String[2];
        vals[0] = types[0];
        vals[1] = type;

        result = sqls.getResult("SLA.Indicator.Type", vals);
        p.addChild(result.getRecordSet());

        return p;
    }

    /**
     * Convenience form that builds a fresh type tree and fills it for the sdt to edt range.
     */
    @Override
    public Propagator2 getSummary(String type, String sdt, String edt) {
        Propagator2 p = getPropagator(type);
        return getSummary(type, p, sdt, edt);
    }

    @Override
    public Propagator2 getSummary(final String type, Propagator2 p, String sdt, String edt) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();

        // The parameters bind in the order type, sdt, edt; setValue is called before propagate on
        // the same tree.
        String vals[] = new String[3];
        vals[0] = type;
        vals[1] = sdt;
        vals[2] = edt;

        Result result = sqls.getResult("SLA.Summary.Type", vals);
        p.setValue(result.getRecordSet());
        p.propagate();

        return p;
    }

    /**
     * Unfiltered counterpart of getPropagator(type), in which every query runs without bind
     * parameters.
     */
    public Propagator2 getPropagator() {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Propagator2 p = new Propagator2();
        String vals[] = null;
        Result result = null;

        result = sqls.getResult("SLA.Contract.All");

        RecordSet rs = result.getRecordSet();
        p.setPoint("");
        rs.reset();
        p.init(rs);

        result = sqls.getResult("SLA.SvcGroup.All");
        p.addChild(result.getRecordSet());

        result = sqls.getResult("SLA.Service.All");
        p.addChild(result.getRecordSet());

        result = sqls.getResult("SLA.Indicator.All");
        p.addChild(result.getRecordSet());

        return p;
    }

    @Override
    public Propagator2 getSummary(String sdt, String edt) {
        Propagator2 p = getPropagator();
        return getSummary(p, sdt, edt);
    }

    /**
     * Fills the given tree from the All summary query, bound as sdt then edt.
     */
    public Propagator2 getSummary(Propagator2 p, String sdt, String edt) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();

        String vals[] = new String[2];
        vals[0] = sdt;
        vals[1] = edt;

        Result result = sqls.getResult("SLA.Summary.All",vals);
        p.setValue(result.getRecordSet());
        p.propagate();

        return p;
    }

    /**
     * Builds the same four-level type tree as getPropagator(type) but as a Propagator3, then loads
     * trend rows bound as type, sdt, edt and propagates them.
     */
    @Override
    public Propagator3 getTrend(String type, String sdt, String edt) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Propagator3 p = new Propagator3();
        String vals[] = null;
        Result result = null;

        result = sqls.getResult("SLA.Contract.UC");

        RecordSet rs = result.getRecordSet();
        p.setPoint("");
        rs.reset();
        p.init(rs);

        String types[] = new String [1];
        types[0] = "C02003";

        result = sqls.getResult("SLA.SvcGroup.All", types);
        p.addChild(result.getRecordSet());

        result = sqls.getResult("SLA.Service.All", types);
        p.addChild(result.getRecordSet());

        vals = new String[2];
        vals[0] = types[0];
        vals[1] = type;

        result = sqls.getResult("SLA.Indicator.Type", vals);
        p.addChild(result.getRecordSet());

        vals = new String[3];
        vals[0] = type;
        vals[1] = sdt;
        vals[2] = edt;

        result = sqls.getResult("SLA.Trend.Type", vals);
        p.setValue(result.getRecordSet());
        p.propagate();

        return p;
    }

    /**
     * Builds the unfiltered tree and passes it on, with org_id and the range, to the four-argument
     * form.
     */
    public Propagator2 getSummaryByOrg(String org_id, String sdt, String edt) {
        Propagator2 p = getPropagator();
        return getSummaryByOrg(p, org_id, sdt, edt);
    }

    public Propagator2 getSummaryByOrg(Propagator2 p, String org_id, String sdt, String edt) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();

        String vals[] = new String[2];
        vals[0] = sdt;
        vals[1] = edt;

        Result result = sqls.getResult("SLA.Summary.All",vals);
        p.setValue(result.getRecordSet());
        p.propagate();

        return p;
    }

    /**
     * Unfiltered trend: the same tree as getPropagator(), built as a Propagator3 and filled from
     * the All trend query for the range.
     */
    @Override
    public Propagator3 getTrend(String sdt, String edt) {
        ICE ice = ICE.getInstance();
        Sqls sqls = ice.sqls();
        Propagator3 p = new Propagator3();
        String vals[] = null;
        Result result = null;

        result = sqls.getResult("SLA.Contract.All");

        RecordSet rs = result.getRecordSet();
        p.setPoint("");
        rs.reset();
        p.init(rs);

        result = sqls.getResult("SLA.SvcGroup.All");
        p.addChild(result.getRecordSet());

        result = sqls.getResult("SLA.Service.All");
        p.addChild(result.getRecordSet());

        result = sqls.getResult("SLA.Indicator.All");
        p.addChild(result.getRecordSet());

        vals = new String[2];
        vals[0] = sdt;
        vals[1] = edt;

        result = sqls.getResult("SLA.Trend.All", vals);
        p.setValue(result.getRecordSet());
        p.propagate();

        return p;
    }
}
