/*
 * Runs five KPI select queries against the database named by GlobalConfig. Each method builds its
 * SQL text, fills a positional bind array from the request Data and returns the Result of
 * DbMgr.query. Four methods share one shape: a base row set t0 outer-joined to two aggregates, t1
 * from ekp_trend_kpi001 and t2 from ekp_trend_kpi002, so they return the same columns, with sums
 * s01 to s03 suffixed _k1 or _k2. The summary methods key rows by top-level group, while the
 * detail methods list the services under one parent group. The class holds no fields, so calls
 * share no state.
 */
package com.welsarel.kpi;

import com.welsarel.efc.GlobalConfig;

import org.lorberen.lang.Data;
import org.lorberen.rdb.Condition;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.Result;

/**
 * <PRE>
 * KpiHome class
 *
 * <B>DESCRIPTION :</B>
 * Kpi 정보 조회에 대하여 Database 처리작업을 합니다.
 *
 * </PRE>
 */
public class KpiHome {
    /**
     * getBscKpi KPI 평가
     * 
     * @param data
     * @return Result
     */
    public Result getBscKpi(Data data) {
        Result result = null;

        // t0 pairs every code of category X10 with every top-level group (bsg_pid null); it is a
        // cross product with no join condition. t1 and t2 sum s01, s02, s03 and cnt per das02
        // value and parent group for rows whose dt lies in the range, and das02 is matched against
        // the code id. The (+) markers are Oracle outer joins, so every t0 row appears even
        // without trend rows, and its sums are then null.
        String sql = new StringBuffer().append("\n select t0.d1_id,  d1_name, t0.d2_id, t0.d2_name,  ")
            .append("\t").append("\n        t1.s01 s01_k1, t1.s02 s02_k1, t1.s03 s03_k1, ")
            .append("\n        t2.s01 s01_k2, t2.s02 s02_k2, t2.s03 s03_k2 ").append("\n from  ")
            .append("\n        (select cod_id d1_id, cod_name d1_name, bsg_id d2_id, bsg_name d2_name , cod_order d1_order, bsg_order d2_order ")
            .append("\n        from ecf_code a1, ecf_bizsvcgroup a2  ")
            .append("\n        where a1.cod_cty_id = 'X10' and a2.bsg_pid is null) t0,         ").append("\n         ( ")
            .append("\n           select t1.das02 d1_id, t3.bsg_pid d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi001 t1,    ").append("\n                ecf_bizservice t2,      ")
            .append("\n                ecf_bizsvcgroup t3      ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n                and  t3.bsg_id = t2.bsc_bsg_id ")
            .append("\n                and dt between ? and ? \t\t  ").append("\n           group by  t1.das02, t3.bsg_pid ")
            .append("\n         ) t1, ").append("\n         (     ")
            .append("\n             select t1.das02 d1_id, t3.bsg_pid d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi002 t1,    ").append("\n                ecf_bizservice t2,      ")
            .append("\n                ecf_bizsvcgroup t3      ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n                and  t3.bsg_id = t2.bsc_bsg_id \t").append("\n                and dt between ? and ? \t\t\t")
            .append("\n           group by  t1.das02, t3.bsg_pid \t\t").append("\n          ) t2 ")
            .append("\n where t0.d1_id  = t1.d1_id(+) ").append("\n    and t0.d2_id = t1.d2_id(+) ")
            .append("\n    and t0.d1_id = t2.d1_id(+) ").append("\n    and t0.d2_id = t2.d2_id(+) ")
            .append("\n order by t0.d1_order, t0.d1_id, t0.d2_order, t0.d2_id ").toString();

        // The four binds follow the order of the ? marks: sdate and edate for the dt range in t1,
        // then the same pair for t2. If the SQL's markers change, this array must change with
        // them.
        String[] vals = new String[4];
        vals[0] = data.get("sdate");
        vals[1] = data.get("edate");
        vals[2] = data.get("sdate");
        vals[3] = data.get("edate");

        DbMgr db = null;

        // A DbMgr is created on each call from the database name held by the GlobalConfig
        // singleton.
        db = new DbMgr(GlobalConfig.getInstance().getDbName());

        // vals is listed in the order of the ? marks it fills, so its length must match the marker
        // count in sql.
        result = db.query(sql, vals);

        return result;
    }

    /**
     * getBscDetailKpi BSC KPI 평가
     * 
     * @param data
     * @return Result
     */
    public Result getBscDetailKpi(Data data) {
        Result result = null;

        // t0 lists each service of each group whose parent is bsg_pid, so d1 is the group and d2
        // the service. t1 and t2 sum kpi001 and kpi002 per service for the date range, limited to
        // the same parent and to das02 equal to das_id. Because t1 and t2 are grouped by service
        // alone, they join to t0 on d2_id only.
        String sql = new StringBuffer().append("\n select t0.d1_id,  d1_name, t0.d2_id, t0.d2_name,  ")
            .append("\n        t1.s01 s01_k1, t1.s02 s02_k1, t1.s03 s03_k1, ")
            .append("\n        t2.s01 s01_k2, t2.s02 s02_k2, t2.s03 s03_k2 ").append("\n from  ")
            .append("\n        (select  bsg_id d1_id, bsg_name d1_name, bsc_id d2_id, bsc_name d2_name, bsg_order d1_order, bsc_order d2_order ")
            .append("\n        from ecf_bizsvcgroup a2, ecf_bizservice a3  ")
            .append("\n        where  a2.bsg_id = a3.bsc_bsg_id and a2.bsg_pid = ? ").append("\n        ) t0,         ")
            .append("\n         ( ")
            .append("\n           select bsc_id d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi001 t1, ").append("\n                ecf_bizservice t2, ")
            .append("\n                ecf_bizsvcgroup t3    ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n               and t2.bsc_bsg_id = t3.bsg_id ").append("\n                and dt between ? and ? ")
            .append("\n                and t3.bsg_pid = ? ").append("\n                and t1.das02   = ? ")
            .append("\n           group by bsc_id ").append("\n         ) t1, ").append("\n         (     ")
            .append("\n             select bsc_id d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi002 t1, ").append("\n                ecf_bizservice t2, ")
            .append("\n                ecf_bizsvcgroup t3    ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n               and t2.bsc_bsg_id = t3.bsg_id ").append("\n                and dt between ? and ? ")
            .append("\n                and t3.bsg_pid = ? ").append("\n                and t1.das02 = ? ")
            .append("\n           group by bsc_id ").append("\n          ) t2 ").append("\n where t0.d2_id = t1.d2_id(+)  ")
            .append("\n    and t0.d2_id = t2.d2_id(+) ")
            .append("\n order by t0.d1_order, t0.d1_id, t0.d2_order, t0.d2_id ").toString();

        // Nine binds: index 0 is the parent filter in t0; indices 1 to 4 fill the dt range, parent
        // and das02 of t1; indices 5 to 8 repeat them for t2. For bsg_pid G and das_id D the array
        // is G, sdate, edate, G, D, sdate, edate, G, D.
        String[] vals = new String[9];
        vals[0] = data.get("bsg_pid");
        vals[1] = data.get("sdate");
        vals[2] = data.get("edate");
        vals[3] = data.get("bsg_pid");
        vals[4] = data.get("das_id");
        vals[5] = data.get("sdate");
        vals[6] = data.get("edate");
        vals[7] = data.get("bsg_pid");
        vals[8] = data.get("das_id");

        DbMgr db = null;

        db = new DbMgr(GlobalConfig.getInstance().getDbName());

        result = db.query(sql, vals);

        return result;
    }

    /**
     * getCompanyKpi 사업부별 KPI 평가
     * 
     * @param data
     * @return Result
     */
    public Result getCompanyKpi(Data data) {
        Result result = null;

        // Same shape as getBscKpi, but t0 pairs each top-level org (org_pid null) with each
        // top-level group, and the trend sums are keyed by das01 instead of das02, so d1 here is
        // an org id.
        String sql = new StringBuffer().append("\n select t0.d1_id,  d1_name, t0.d2_id, t0.d2_name,  ")
            .append("\n        t1.s01 s01_k1, t1.s02 s02_k1, t1.s03 s03_k1, ")
            .append("\n        t2.s01 s01_k2, t2.s02 s02_k2, t2.s03 s03_k2 ").append("\n from  ")
            .append("\n        (select org_id d1_id, org_name d1_name, bsg_id d2_id, bsg_name d2_name, org_order d1_order, bsg_order d2_order ")
            .append("\n        from ecf_org a1, ecf_bizsvcgroup a2  ")
            .append("\n        where a1.org_pid is null and a2.bsg_pid is null) t0,         ").append("\n         ( ")
            .append("\n           select t1.das01 d1_id, t3.bsg_pid d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi001 t1, ").append("\n                ecf_bizservice t2, ")
            .append("\n                ecf_bizsvcgroup t3    ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n                and  t3.bsg_id = t2.bsc_bsg_id ").append("\n                and dt between ? and ? ")
            .append("\n           group by  t1.das01, t3.bsg_pid ").append("\n         ) t1, ").append("\n         (     ")
            .append("\n           select t1.das01 d1_id, t3.bsg_pid d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi002 t1,     ").append("\n                ecf_bizservice t2,       ")
            .append("\n                ecf_bizsvcgroup t3       ").append("\n           where  t2.bsc_id = t1.svc_id  ")
            .append("\n                and  t3.bsg_id = t2.bsc_bsg_id ").append("\n                and dt between ? and ?    ")
            .append("\n           group by  t1.das01, t3.bsg_pid ").append("\n          ) t2 ")
            .append("\n where t0.d1_id  = t1.d1_id(+) ").append("\n    and t0.d2_id = t1.d2_id(+) ")
            .append("\n    and t0.d1_id = t2.d1_id(+) ").append("\n    and t0.d2_id = t2.d2_id(+) ")
            .append("\n order by t0.d1_order, t0.d1_id, t0.d2_order, t0.d2_id  ").toString();

        // The same four binds as getBscKpi: the date range once for t1 and once for t2.
        String[] vals = new String[4];
        vals[0] = data.get("sdate");
        vals[1] = data.get("edate");
        vals[2] = data.get("sdate");
        vals[3] = data.get("edate");

        DbMgr db = null;

        db = new DbMgr(GlobalConfig.getInstance().getDbName());

        result = db.query(sql, vals);

        return result;
    }

    /**
     * getCompanyDetailKpi 사업부별 KPI 상세
     * 
     * @param data
     * @return Result
     */
    public Result getCompanyDetailKpi(Data data) {
        Result result = null;

        // Matches getBscDetailKpi except that t1 and t2 filter on das01 rather than das02, so the
        // das_id passed in is compared with the org-keyed column.
        String sql = new StringBuffer().append("\n select t0.d1_id,  d1_name, t0.d2_id, t0.d2_name,  ")
            .append("\n        t1.s01 s01_k1, t1.s02 s02_k1, t1.s03 s03_k1, ")
            .append("\n        t2.s01 s01_k2, t2.s02 s02_k2, t2.s03 s03_k2 ").append("\n from  ")
            .append("\n        (select  bsg_id d1_id, bsg_name d1_name, bsc_id d2_id, bsc_name d2_name, bsg_order d1_order, bsc_order d2_order ")
            .append("\n        from ecf_bizsvcgroup a2, ecf_bizservice a3  ")
            .append("\n        where  a2.bsg_id = a3.bsc_bsg_id and a2.bsg_pid = ? ").append("\n        ) t0,         ")
            .append("\n         ( ")
            .append("\n           select bsc_id d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi001 t1, ").append("\n                ecf_bizservice t2, ")
            .append("\n                ecf_bizsvcgroup t3    ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n               and t2.bsc_bsg_id = t3.bsg_id ").append("\n                and dt between ? and ? ")
            .append("\n                and t3.bsg_pid = ? ").append("\n                and t1.das01 = ? ")
            .append("\n           group by  bsc_id ").append("\n         ) t1, ").append("\n         (     ")
            .append("\n             select bsc_id d2_id, sum(s01) s01, sum(s02) s02, sum(s03) s03, sum(cnt) cnt ")
            .append("\n           from ekp_trend_kpi002 t1, ").append("\n                ecf_bizservice t2, ")
            .append("\n                ecf_bizsvcgroup t3    ").append("\n           where  t2.bsc_id = t1.svc_id ")
            .append("\n               and t2.bsc_bsg_id = t3.bsg_id ").append("\n                and dt between ? and ? ")
            .append("\n                and t3.bsg_pid = ? ").append("\n                and t1.das01   = ? ")
            .append("\n           group by  bsc_id ").append("\n          ) t2 ").append("\n where t0.d2_id = t1.d2_id(+) ")
            .append("\n    and t0.d2_id = t2.d2_id(+) ")
            .append("\n order by t0.d1_order, t0.d1_id, t0.d2_order, t0.d2_id ").toString();

        // The same nine-value layout as getBscDetailKpi; only the column that das_id is compared
        // with differs.
        String[] vals = new String[9];
        vals[0] = data.get("bsg_pid");
        vals[1] = data.get("sdate");
        vals[2] = data.get("edate");
        vals[3] = data.get("bsg_pid");
        vals[4] = data.get("das_id");
        vals[5] = data.get("sdate");
        vals[6] = data.get("edate");
        vals[7] = data.get("bsg_pid");
        vals[8] = data.get("das_id");

        DbMgr db = null;

        db = new DbMgr(GlobalConfig.getInstance().getDbName());

        result = db.query(sql, vals);

        return result;
    }

    /**
     * getKpiEtc 기타 트랜드
     * 
     * @param data
     * @return Result
     */
    public Result getKpiEtc(Data data) {
        Result result = null;
        // Lists each KPI in ekp_kpi_bizsvc with the sums of s01 to s03 from ekp_trend_kpietc per
        // kps_id and das01 over the date range. Scalar subqueries add the service name for
        // kps_svc_id and the org name for das_id. The inner join on kps_id drops KPIs that have no
        // trend rows in the range.
        StringBuffer buf = new StringBuffer().append("\n select kps_name,kps_svc_id ")
            .append("\n         , (select bsc_name from ecf_bizservice where bsc_id = kps_svc_id) bsc_name ")
            .append("\n         , (select org_name from ecf_org where org_id = das_id ) das_name ").append("\n         , s01, s02, s03 ")
            .append("\n from ekp_kpi_bizsvc t1, ").append("\n          ( ")
            .append("\n           select kps_id,  das01 das_id, sum(s01) s01, sum(s02) s02, sum(s03) s03 ")
            .append("\n           from ekp_trend_kpietc t ").append("\n           where dt between ? and  ? ")
            .append("\n           group by kps_id, das01 ").append("\n           ) t2 ")
            .append("\n where t1.kps_id = t2.kps_id ");

        // A Condition supplies the extra kps_svc_id filter text, which is appended right after the
        // fixed join clause.
        Condition cond = new Condition(true);

        cond.add(" kps_svc_id", data.get("svc_id"));
        buf.append(cond.getSQLString());

        // The order by has to follow the condition text, so it is appended last.
        buf.append("\n order by das_name,  kps_svc_id, t1.kps_id ");

        // The condition's values come after the two dates because its placeholders sit after the
        // dt range in the SQL. vals is sized 2 + arr.length, so with one condition value it holds
        // sdate, edate, then that value.
        String[] arr = cond.getValues();
        String[] vals = new String[2 + arr.length];

        vals[0] = data.get("sdate");
        vals[1] = data.get("edate");

        for (int i = 0; i < arr.length; i++) {
            vals[2 + i] = arr[i];
        }

        String sql = buf.toString();

        DbMgr db = null;

        db = new DbMgr(GlobalConfig.getInstance().getDbName());

        result = db.query(sql, vals);

        return result;
    }

}
