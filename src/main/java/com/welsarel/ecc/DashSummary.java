/*
 * Rebuilds dashboard summary rows for the month taken from the start date: it deletes that month's
 * rows from edm_dash_sum and edm_dash_sum_ind, then refills them from queries whose SQL text is
 * read from the ecr_sql table. calculate runs every step on one connection with auto-commit off,
 * so it commits only after all collectors succeed and rolls back on any exception. D0010 rows come
 * from a Propagator2 tree that is built contract, service group, service, indicator and then given
 * summary values. D0020 and D0030 tally grades and goal hits per org and month, and indicator rows
 * store one computed value per source row. main turns command-line options into the date range.
 */
package com.welsarel.ecc;

import com.welsarel.slm.calc.Propagator2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.lorberen.lang.AList;
import org.lorberen.lang.Data;
import org.lorberen.lang.Point;
import org.lorberen.lang.Time;
import org.lorberen.log.Log;
import org.lorberen.log.StdoutLogWrapper;
import org.lorberen.rdb.DbMgr;
import org.lorberen.rdb.JPreparedStatement;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.slim.config.GlobalResource;
import org.lorberen.util.FileUtil;
import org.lorberen.util.StopWatch;
import org.lorberen.util.StringUtil;

public class DashSummary extends Executor{

	/**
	 * Contract record set that getContracts returns, when it is set, instead of querying
	 * ecf_contract again.
	 */
	RecordSet ctr_rs;

	public DashSummary(String _id) {
		super(_id);
	}
	public DashSummary(String _id, String _desc) {
		super(_id, _desc);
	}

	@Override
	protected String calculate(String sdate, String edate) {
		// Fresh buffer for this run; its text is returned at the end and the field is cleared, so
		// each call returns only its own run's output.
		log = new StringBuffer();

		info("---------------------------------------------------------");
		info("["+id+"] collecting... ["+sdate+" - "+edate+"]");
		info("---------------------------------------------------------");

		StopWatch sw = new StopWatch();
		int cnt = 0;

		try {

			// Opens the connection and turns off auto-commit, so the deletes and all inserts below
			// form one transaction.
			begin();

			// Dates are yyyyMMdd, so the first six characters give the yyyyMM month that the
			// deletes use.
			String mon = sdate.substring(0, 6);

			info("---------------------------------------------------------");
			info("# delete edm_dash_sum : " + mon);
			// Deleting first makes a rerun for the same month replace rows instead of duplicating
			// them; because the deletes share the transaction, they are undone if any later insert
			// fails.
			this.deleteSla(mon);
			info("# delete edm_dash_sum_ind : " + mon);
			this.deleteInd(mon);
			info("---------------------------------------------------------");
			info("# collect [D0010]  : [" + sdate + " - " + edate + "] ");
			info("---------------------------------------------------------");
			saveSLA("SLA", "C02001", sdate, edate); //SLA
			saveSLA("OLA", "C02002", sdate, edate); //OLA
			info("---------------------------------------------------------");
			info("# collect [D0020]  : [" + sdate + " - " + edate + "] ");
			info("---------------------------------------------------------");
			saveD0020(sdate, edate);
			info("---------------------------------------------------------");
			info("# collect [D0030]  : [" + sdate + " - " + edate + "] ");
			info("---------------------------------------------------------");
			saveD0030(sdate, edate);
			info("---------------------------------------------------------");
			info("# collect Indicator  : [" + sdate + " - " + edate + "] ");
			info("---------------------------------------------------------");
			saveInd(sdate, edate);
			info("---------------------------------------------------------");

			commit();

		}
		catch(Exception e) {
			// Any exception from a delete or collector undoes all of this run's work; the error is
			// logged and not rethrown, so the method still returns the log.
			this.rollback();
			err(this.getClass() + " collect error.", e);
		}
		finally {

			// Runs on success and failure alike, so the connection is closed either way.
			end();

			// Milliseconds become whole seconds by integer division, e.g. 2500 ms gives 2.
			long sec = (sw.getElapsed() / 1000);
			info("["+id+"] complete. ["+cnt+"] [Elapsed="+ sec +"sec.]");

		}

		String s = log.toString();
		log = null;
		return s;
	}

	/**
	 * Tallies, per org and month, how many source rows land in each grade, then writes one row per
	 * legend for each pair.
	 */
	public void saveD0020(String sdate, String edate) throws Exception {

		// The same source query is run again by saveD0030 and saveInd; each collector reads its
		// own result.
		Result r = this.getSources(sdate, edate);
		if(r.isError) throw new Exception("D0020 sources query error.");

		HashMap orgs = new HashMap();
		RecordSet rs = r.getRecordSet();

		int i = 0;
		while(rs.next()) {

			String ctr_id = rs.get("ctr_id");
			String org_id = rs.get("org_id");
			String ind_id = rs.get("ind_id");
			String p = rs.get("point");
			String mon = rs.get("mon");
			String ind_calc_type = rs.get("ind_calc_type_cd");

			// Only I04001 rows are graded, since only they yield the percentage computed below.
			if(!"I04001".equals(ind_calc_type)) {
				info("> CTR["+ ctr_id +":"+ ind_id +"] ind_calc_type_cd is not I04001. ["+ ind_calc_type +"]");
				continue;
			}

			// Rows whose point column fails the valid check are skipped before a Point is built
			// from it.
			if(!rs.valid("point")) {
				info("> CTR["+ ctr_id +":"+ ind_id +"] point is invalid.");
				continue;
			}

			Point point = new Point(p);

			double s01 = rs.getDouble("s01");
			double s02 = rs.getDouble("s02");
			double s03 = rs.getDouble("s03");

			// A zero denominator would give an infinite or NaN value, so the row is logged and
			// skipped.
			if(s03 == 0D) {
				info("> CTR["+ ctr_id +":"+ ind_id +"] value is invalid. s03["+ rs.get("s03") +"] is zero.");
				continue;
			}
			// Percentage of s01 over s03, e.g. s01 = 45 and s03 = 50 give 90.
			double v = (s01/s03)*100;

	 		// Rows sharing an org and month go into one ValCount; the key joins the two with a
	 		// dot.
	 		String key = org_id + "." + mon;
			ValCount org_cnt = (ValCount)orgs.get(key);
			if(org_cnt == null) {
				org_cnt = new ValCount(org_id, mon);
				orgs.put(key, org_cnt);
			}

			checkGrade(org_cnt, v, point);

		}

		String dss_id = "D0020"; //SLA 등급 비중

		// A row is written for every legend, so a grade that no source row reached is stored with
		// value 0, since getCount returns 0 for unseen ids.
		String[] legends = {"S", "A", "B", "C", "D"};

		Set set = orgs.entrySet();
        Iterator it = set.iterator();
 		while(it.hasNext()) {
 			Map.Entry entry = (Map.Entry)it.next();
        	String key = (String)entry.getKey();
        	ValCount cnt = (ValCount)entry.getValue();

        	// One Data is reused for all legends; legend and val are overwritten before each
        	// insert.
        	Data d = new Data();

        	d.put("dss_id", dss_id);
        	d.put("mon", cnt.mon);
        	d.put("das", cnt.org_id);

        	for(int j = 0; j < legends.length; j++) {

        		d.put("legend", legends[j]);
        		d.put("val", String.valueOf(cnt.getCount(legends[j])));
        		this.saveSla(d);

        	}
        }


	}

	/**
	 * Same filtering and grading as saveD0020, but writes only goal-success and goal-failure
	 * counts per org and month.
	 */
	public void saveD0030(String sdate, String edate) throws Exception {

		Result r = this.getSources(sdate, edate);
		if(r.isError) throw new Exception("D0030 sources query error.");

		HashMap orgs = new HashMap();
		RecordSet rs = r.getRecordSet();

		int i = 0;
		while(rs.next()) {

			String ctr_id = rs.get("ctr_id");
			String org_id = rs.get("org_id");
			String ind_id = rs.get("ind_id");
			String p = rs.get("point");
			String mon = rs.get("mon");
			String ind_calc_type = rs.get("ind_calc_type_cd");

			if(!"I04001".equals(ind_calc_type)) {
				info("> CTR["+ ctr_id +":"+ ind_id +"] ind_calc_type_cd is not I04001. ["+ ind_calc_type +"]");
				continue;
			}

			if(!rs.valid("point")) {
				info("> CTR["+ ctr_id +":"+ ind_id +"] point is invalid.");
				continue;
			}

			Point point = new Point(p);

			double s01 = rs.getDouble("s01");
			double s02 = rs.getDouble("s02");
			double s03 = rs.getDouble("s03");

			if(s03 == 0D) {
				info("> CTR["+ ctr_id +":"+ ind_id +"] value is invalid. s03["+ rs.get("s03") +"] is zero.");
				continue;
			}
			double v = (s01/s03)*100;

	 		String key = org_id + "." + mon;
			ValCount org_cnt = (ValCount)orgs.get(key);
			if(org_cnt == null) {
				org_cnt = new ValCount(org_id, mon);
				orgs.put(key, org_cnt);
			}


			// Grade counts also land in this ValCount, but only the GS and GF entries are written
			// below.
			checkGrade(org_cnt, v, point);

			Point.Goal goal = point.getGoal();

			// A value at or above the goal minimum counts as success; e.g. with goal.min 95, a
			// value of 95 counts GS and 94.9 counts GF.
			if(v >= goal.min)
				org_cnt.add("GS", 1);
			else
				org_cnt.add("GF", 1);

		}


		String dss_id = "D0030";

		String[] legends = {"GS", "GF"};

		Set set = orgs.entrySet();
        Iterator it = set.iterator();
 		while(it.hasNext()) {
 			Map.Entry entry = (Map.Entry)it.next();
        	String key = (String)entry.getKey();
        	ValCount cnt = (ValCount)entry.getValue();

        	Data d = new Data();

        	d.put("dss_id", dss_id);
        	d.put("mon", cnt.mon);
        	d.put("das", cnt.org_id);

        	for(int j = 0; j < legends.length; j++) {

        		d.put("legend", legends[j]);
        		d.put("val", String.valueOf(cnt.getCount(legends[j])));
        		this.saveSla(d);

        	}
        }

	}

	/**
	 * Counts one grade for v only when 0 <= v <= the base point; values outside that range are
	 * not graded. Grades are tried in the order Point.getGrades returns them. When point.direct is
	 * 1, the first grade whose value is at or above v wins; otherwise the first grade whose value
	 * is at or below v wins. The last grade catches anything not matched earlier.
	 */
	private void checkGrade(ValCount org_cnt, double v, Point point) {
		String[] grades = Point.getGrades();
		double baseweight = Point.getBasePoint();
		if(v >= 0 && v <= baseweight) {
			for(int j = 0; j < grades.length; j++) {
				String grade = grades[j];
				// The last grade is taken before its own value is read, so it receives every
				// in-range value that no earlier grade matched.
				if(j+1 >= grades.length) {
					org_cnt.add(grade, 1);
					break;
				}
				double gradeValue = point.getGradeValue(grade);
				if(point.direct == 1) {
					if(v <= gradeValue) {
						org_cnt.add(grade, 1);
						break;
					}
				}
				else {
					if(v >= gradeValue) {
						org_cnt.add(grade, 1);
						break;
					}
				}
			}
		}
	}

	/**
	 * Per org and month counter of string ids, filled by checkGrade and the goal tally and read
	 * back when rows are written.
	 */
	public class ValCount {
		public String org_id;
 		public String mon;
 		public ValCount(String org_id, String mon) {
			this.org_id = org_id;
 			this.mon = mon;
 		}
        /**
         * Maps each id to its Integer count; an id that was never added counts as zero.
         */
        HashMap vals = new HashMap();
   		/**
   		 * Replaces the stored count with the old count plus n, starting from 0 when the id is new.
   		 */
   		public void add(String id, int n) {
 			Integer cnt = (Integer)vals.get(id);
			if(cnt == null) cnt = new Integer(0);
			int num = cnt.intValue();
			num += n;
			cnt = new Integer(num);
			vals.put(id, cnt);
 		}
 		public int getCount(String id) {
			Integer cnt = (Integer)vals.get(id);
			if(cnt == null) return 0;
			return cnt.intValue();
 		}
 	}


	/**
	 * Writes one edm_dash_sum_ind row per source row, with a value chosen by calc type: I04001 is
	 * s01 over s03 times 100, I04002 is s01 over s02, I04003 is s01 as is, and any other type is
	 * skipped.
	 */
	public void saveInd(String sdate, String edate) throws Exception {

		Result r = this.getSources(sdate, edate);
		if(r.isError) throw new Exception("Indicator sources query error.");

		RecordSet rs = r.getRecordSet();

		int i = 0;
		while(rs.next()) {

			String ctr_id = rs.get("ctr_id");
			String org_id = rs.get("org_id");
			String ind_id = rs.get("ind_id");
			String p = rs.get("point");
			String mon = rs.get("mon");
			String ind_calc_type = rs.get("ind_calc_type_cd");

			double s01 = rs.getDouble("s01");
			double s02 = rs.getDouble("s02");
			double s03 = rs.getDouble("s03");

			double v = 0;

			if("I04001".equals(ind_calc_type)) {
				if(s03==0D) {
					info("> CTR["+ ctr_id +":"+ ind_id +"] value is invalid. s03["+ rs.get("s03") +"] is zero.");
					continue;
				}
				v = (s01 / s03) * 100;
			}
			else if("I04002".equals(ind_calc_type)) {
				// Ratio rows divide by s02, so a zero s02 is logged and the row skipped.
				if(s02==0) {
					info("> CTR["+ ctr_id +":"+ ind_id +"] value is invalid. s02["+ rs.get("s02") +"] is zero.");
					continue;
				}
				v = s01 / s02;
			}
			else if("I04003".equals(ind_calc_type)) {
				v = s01;
			}
			else {
				info("> CTR["+ ctr_id +":"+ ind_id +"] Calc Type invalid. Calc type["+ ind_calc_type +"]");
				continue;
			}

        	Data d = new Data();

        	d.put("mon", mon);
        	d.put("ind_id", ind_id);
        	d.put("org_id", org_id);
        	// The value is stored as the string StringUtil.round gives for two decimals.
        	String sV = StringUtil.round(v,2);
        	d.put("val", sV);

        	// Rows are not merged, so two source rows with the same month, indicator and org
        	// become two inserts.
        	this.saveInd(d);

 		}
	}

 	/**
 	 * Runs the SLA.Dash.KPI SQL with sdate and edate as its two bind values; query errors come
 	 * back in Result.isError for the caller to check.
 	 */
 	public Result getSources(String sdate, String edate) {

		Result result = null;

		String sql = getSql("SLA.Dash.KPI");

		String[] vals = new String[2];
		vals[0] = sdate;
		vals[1] = edate;

		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);

		return result;
	}

	/**
	 * Builds and fills the Performance tree for one SLA type and code, then writes one D0010 row
	 * per top-level child, with das taken from the contract's consumer.
	 */
	public void saveSLA(String sla_type, String sla_cd, String sdate, String edate) throws Exception {

 		String ind_type = "Performance";
 		Propagator2 p = getSummary(sla_type, sla_cd, ind_type, sdate, edate);

        Data d = new Data();

        d.put("dss_id", "D0010");

 		AList l = p.getChildren();

 		for(int i = 0; i < l.size(); i++) {

 			Propagator2.Item item = (Propagator2.Item)l.get(i);

 			String id = item.getID();
 			String name = item.getName();
 			double v = item.getValue();

			info("---------------------------------------------------------------------------------------");
			info("> "+ sla_type +":" + id +"/" + name +" = ["+ StringUtil.round(v,2) +"]");
			info("---------------------------------------------------------------------------------------");

			// The month comes from the start date, matching the month that calculate deleted.
			d.put("mon", sdate.substring(0, 6));
			d.put("das", this.getOrg(id));
			d.put("val", StringUtil.round(v,2));

	 		// The same Data is reused for every child, so mon, das and val are set again before
	 		// each insert.
	 		this.saveSla(d);

 		}

	}

 	/**
 	 * Inserts one edm_dash_sum row from the dss_id, mon, das, legend and val entries of data; the
 	 * table name is prefixed with the configured DB owner.
 	 */
 	protected int saveSla(Data data) throws Exception
  	{
		JPreparedStatement pstmt = null;
		String sql;
  		int count = 0;

  		try {

  			sql = "insert into " + GlobalResource.getInstance().getDbOwner() + "edm_dash_sum (dss_id, mon, das, legend,val) "
					+ "\n values(?,?,?,?,?)";
  			pstmt = new JPreparedStatement(con, sql);
  			int idx = 1;

  			Time.cur_dttm();

  			pstmt.setString(idx++, data.get("dss_id"));
  			pstmt.setString(idx++, data.get("mon"));
  			pstmt.setString(idx++, data.get("das"));
  			pstmt.setString(idx++, data.get("legend"));
  			pstmt.setString(idx++, data.get("val"));
			count = pstmt.executeUpdate();
			
			return count;
		}
  		finally
  		{
  			// Closes the statement even when executeUpdate throws; the exception still reaches
  			// calculate, which rolls back.
  			if(pstmt != null) pstmt.close();
 		}

	}

	/**
	 * Inserts one edm_dash_sum_ind row from the mon, ind_id, org_id and val entries of data.
	 */
	protected int saveInd(Data data) throws Exception
  	{
		JPreparedStatement pstmt = null;
		String sql;
  		int count = 0;

  		try {

  			sql = "insert into " + GlobalResource.getInstance().getDbOwner() + "edm_dash_sum_ind (mon,ind_id,org_id,val) "
					+ "\nvalues(?,?,?,?)";
  			pstmt = new JPreparedStatement(con, sql);
  			int idx = 1;

  			Time.cur_dttm();

  			pstmt.setString(idx++, data.get("mon"));
  			pstmt.setString(idx++, data.get("ind_id"));
  			pstmt.setString(idx++, data.get("org_id"));
  			pstmt.setString(idx++, data.get("val"));
			count = pstmt.executeUpdate();
			
			return count;
		}
  		finally
  		{
  			if(pstmt != null) pstmt.close();
 		}

	}

	/**
	 * Removes every edm_dash_sum row of the month, whatever its dss_id, so D0010, D0020 and D0030
	 * rows are all cleared together.
	 */
	protected int deleteSla(String mon) throws Exception
  	{
		JPreparedStatement pstmt = null;
		String sql;
  		int count = 0;

  		try {

  			sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "edm_dash_sum"
					+ "\nwhere mon = ?";

  			pstmt = new JPreparedStatement(con, sql);
  			int idx = 1;

  			pstmt.setString(idx++, mon);
			count = pstmt.executeUpdate();
			
			return count;
		}
  		finally
  		{
  			if(pstmt != null) pstmt.close();
 		}

	}

	/**
	 * Removes every edm_dash_sum_ind row of the month.
	 */
	protected int deleteInd(String mon) throws Exception
  	{
		JPreparedStatement pstmt = null;
		String sql;
  		int count = 0;

  		try {

  			sql = "delete from " + GlobalResource.getInstance().getDbOwner() + "edm_dash_sum_ind"
					+ "\nwhere mon = ?";

  			pstmt = new JPreparedStatement(con, sql);
  			int idx = 1;

  			pstmt.setString(idx++, mon);
			count = pstmt.executeUpdate();

			return count;
		}
  		finally
  		{
  			if(pstmt != null) pstmt.close();
 		}

	}


	/**
	 * Builds the contract tree for the SLA type and code, then loads and propagates its values.
	 */
	public Propagator2 getSummary(String sla_type, String sla_cd, String type, String sdt, String edt) {

 		Propagator2 p = this.getPropagator(sla_type, sla_cd, type);
 		return this.getSummary(type, p, sdt, edt);

 	}

	/**
	 * Builds the tree from four stored queries in order: the contracts of the SLA type, then
	 * service groups, services and indicators for the SLA code, the last also filtered by
	 * indicator type.
	 */
	public Propagator2 getPropagator(String sla_type, String sla_cd, String type) {

		Propagator2 p = new Propagator2();

 		String[] vals = null;
		Result result = null;

		//contract
 		result = this.getResult("SLA.Contract." + sla_type, null);
		RecordSet rs = result.getRecordSet();
 		p.setPoint("");
 		// Rewinds the record set so init reads it from the first record.
 		rs.reset();
 		p.init(rs);

		//service group
		String[] types = new String[1];
		types[0] = sla_cd;
 		result = this.getResult("SLA.SvcGroup.All", types);
		p.addChild(result.getRecordSet());

 		//service
		result = this.getResult("SLA.Service.All", types);
		p.addChild(result.getRecordSet());

		//indicator
		vals = new String[2];
		vals[0] = types[0];
		vals[1] = type;
 		result = this.getResult("SLA.Indicator.Type", vals);
		p.addChild(result.getRecordSet());

 		return p;
	}

	/**
	 * Loads summary values for the indicator type and date range into the given tree, propagates
	 * them, and returns the same tree.
	 */
	public Propagator2 getSummary(String type, Propagator2 p, String sdt, String edt) {

 		String[] vals = new String[3];
 		vals[0] = type;
 		vals[1] = sdt;
 		vals[2] = edt;

 		Result result = this.getResult("SLA.Summary.Type", vals);
 		p.setValue(result.getRecordSet());

		p.propagate();

 		return p;
	}

	/**
	 * Runs the stored SQL named by id with the given bind values; errors are left in the returned
	 * Result.
	 */
	public Result getResult(String id, String[] vals) {

		Result result = null;

		String sql = this.getSql(id);

		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);

		return result;
	}

	/**
	 * Reads the SQL text stored under id in ecr_sql, taking sql_sql from the first row; if the
	 * lookup query fails, an empty string is returned.
	 */
	public String getSql(String id) {

		Result result = null;

		String sql = new StringBuffer()
			.append("\n select *  ")
			.append("\n from "+ GlobalResource.getInstance().getDbOwner()+"ecr_sql")
			.append("\n where sql_id = ?  ")
			.toString();

		String[] vals = new String[1];
		vals[0] = id;

		DbMgr db = new DbMgr();
		result = db.query(con, sql, vals);

		if(!result.isError) {
			RecordSet rs = result.getRecordSet();
			rs.next();
			return rs.get("sql_sql");
		}
		else {
			return "";
		}

	}

	/**
	 * Scans the contracts for a matching ctr_id and returns its ctr_consumer, or an empty string
	 * when none matches.
	 */
	public String getOrg(String ctr_id) {

	    RecordSet rs = getContracts();

	    // Rewinds first, since the record set may have been read to its end by an earlier call.
	    rs.reset();
 	    int i = 0;
 	    while(rs.next()) {
 	        if(rs.get("ctr_id").equals(ctr_id)) {
        	    return rs.get("ctr_consumer");
        	}
        	i++;
        }
        return "";
	}


	/**
	 * Queries all contracts unless ctr_rs is set; if the query fails, an empty RecordSet is
	 * returned, so getOrg finds no match.
	 */
	public RecordSet getContracts() {

		if(ctr_rs != null) return ctr_rs;

		Result result = null;

		String sql = new StringBuffer()
			.append("\n select *  ")
			.append("\n from "+ GlobalResource.getInstance().getDbOwner() +"ecf_contract")
			.toString();

		DbMgr db = new DbMgr();
		result = db.query(con, sql);

		if(!result.isError) {
			return result.getRecordSet();
		}
        else {
            return new RecordSet();
        }

	}


	protected void begin() throws CalcException {
		this.openConnection();
		try {
			// Auto-commit must be off for commit and rollback in calculate to cover the whole run;
			// a failure here is rethrown as a CalcException.
			con.setAutoCommit(false);
		}
 		catch(Exception e) {
			throw new CalcException("Connection.setAutoCommit(false) : "+e);
 		}
	}

	protected void end()
  	{
		this.closeConnection();
  	}


	public static void main(String[] args) {

		// Every option needs at least three arguments, and any first argument other than -d or -m
		// needs four, since it is read as start date, end date and config file.
		if(args.length < 3 || (!args[0].equals("-d") && !args[0].equals("-m") && args.length < 4)) {
			System.out.println("Usage :");
 			System.out.println("\tjava com.welsarel.ecc.DashSummary -a S-Date E-date Conf-file");
 			System.out.println("\tjava com.welsarel.ecc.DashSummary -d preday Conf-file");
 			System.out.println("\tjava com.welsarel.ecc.DashSummary -m premonth Conf-file");
			System.exit(1);
 		}

		Log.cfg = new StdoutLogWrapper("cfg");
		Log.sql = new StdoutLogWrapper("sql");
		Log.bat = new StdoutLogWrapper("bat");
		// Statement logging is turned off for batch runs.
		JPreparedStatement.setLogDisabled();

		SimpleDateFormat df_d = new SimpleDateFormat("yyyyMMdd");

		String opt = args[0];
 		String sdate = "";
 		String edate = "";
		String conf_file = "";
		// -d n processes the single day n days before today; a non-numeric n stays 0, which gives
		// today.
		if(opt.equals("-d")) {
			String s = args[1];
			int n = 0;
 			try { n = Integer.parseInt(s); } catch(Exception e) {}
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, n * -1);
			sdate = df_d.format(cal.getTime());
			edate = df_d.format(cal.getTime());
			conf_file = args[2];
 		}
		else if(opt.equals("-m")) {
			String s = args[1];
			int n = 0;
 			try { n = Integer.parseInt(s); } catch(Exception e) {}
			Calendar cal = Calendar.getInstance();
 			cal.add(Calendar.MONTH, n * -1);
 			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
			sdate = df_d.format(cal.getTime());
 			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DATE, -1);
			edate = df_d.format(cal.getTime());
			conf_file = args[2];
 		}
		else {
			sdate = args[1];
			edate = args[2];
			conf_file = args[3];
 		}

		DashSummary batch = null;

		try {
			batch = new DashSummary("DashSummary");
			HashMap prop = FileUtil.loadProperties(conf_file);
			// Runs the three-argument calculate with the loaded properties; any exception is
			// printed to standard output.
			batch.calculate(sdate, edate, prop);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}

	}



}
