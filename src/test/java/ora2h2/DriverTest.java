/*
 * Runs Oracle-dialect SQL through the ora2h2 JDBC driver against an in-memory database and checks
 * the rows it returns. Each test creates its tables with run, then passes a statement and its bind
 * values to rows, which flattens the named columns of the result into one string for a single
 * assertEquals. The statements cover CONNECT BY row generators and hierarchical queries with START
 * WITH, PRIOR, ORDER SIBLINGS BY and SYS_CONNECT_BY_PATH. They also cover the (+) outer join,
 * ROWNUM paging, Oracle date arithmetic and formats, and keyword-like identifiers. The last test
 * checks that a directory of init scripts runs once for two connections.
 */
package ora2h2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.welsarel.bbs.query.BbsQuery;
import com.welsarel.pvoc.query.PvocCodeDeQuery;

/** Given SQL of src/main/java run on the stand-in; each test names where its statement comes from. */
public class DriverTest {

	/**
	 * Opened before each test and closed after it.
	 */
	private Connection c;

	@Before
	public void open() throws Exception {
		// Loads the driver class so DriverManager can resolve the jdbc:orastub URL.
		Class.forName("ora2h2.Driver");
		c = DriverManager.getConnection("jdbc:orastub:mem:t1");
	}

	@After
	public void close() throws SQLException { c.close(); }

	/**
	 * Executes the statements in order on one Statement; the first failure throws out of the loop.
	 */
	private void run(String... sql) throws SQLException {
		Statement st = c.createStatement();
		for (int i = 0; i < sql.length; i++) st.execute(sql[i]);
		st.close();
	}

	/** The given columns of each row, "a,b;c,d". */
	private String rows(String sql, String cols, Object... params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		// Binds params to positions 1, 2, ... through setObject, so ints and strings keep their
		// type.
		for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
		ResultSet rs = ps.executeQuery();
		StringBuilder b = new StringBuilder();
		while (rs.next()) {
			String[] cs = cols.split(",");
			// A row's first column is preceded by ";" unless nothing has been written yet, and
			// later columns by ","; rows (a, b) and (c, d) give "a,b;c,d", and a SQL NULL appends
			// as the text "null".
			for (int i = 0; i < cs.length; i++) b.append(i > 0 ? "," : b.length() > 0 ? ";" : "").append(rs.getString(cs[i]));
		}
		ps.close();
		return b.toString();
	}

	/** CONNECT BY LEVEL generators with TRUNC(d,'IW'), date - date, lenient and format-less TO_DATE, 'DY'. */
	@Test
	public void rowGenerators() throws Exception {
		// rmt/common/DateManager.java getDateList (two of its columns)
		String weeks = "SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') + ((LEVEL - 1) * 7), 'IW'), 'IW') WW,\n"
				+ " TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') + ((LEVEL - 1) * 7), 'IW') , 'yyyymmdd') FULL_BEGIN_DAY\n  FROM DUAL\n"
				+ "CONNECT BY LEVEL <= ((TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW')) -- 검색종료일\n"
				+ "  - (TRUNC(TO_DATE(?, 'YYYY-MM-DD'), 'IW') - 1) -- 검색시작일\n  + 1) / 7 + 1\n order by full_begin_day desc";
		// Both start dates 2024-01-03 truncate to Monday 2024-01-01 and the end 2024-01-20 to
		// 2024-01-15. The bound is then (15 days + 1) / 7 + 1, about 3.3, so LEVEL runs 1 to 3 and
		// gives Mondays 01-01, 01-08 and 01-15, ISO weeks 01 to 03, newest first.
		assertEquals("03,20240115;02,20240108;01,20240101",
				rows(weeks, "WW,FULL_BEGIN_DAY", "2024-01-03", "2024-01-03", "2024-01-20", "2024-01-03"));
		// rmt/common/DateManager.java getBizDayCount: weekdays of a week less one holiday
		run("create table ecf_rmt_holiday(holiday_date date)", "insert into ecf_rmt_holiday values (date '2024-01-02')");
		String biz = "select count(*) cnt\n  from (select fday\n"
				+ "  from (SELECT TO_CHAR(TRUNC(TO_DATE(?, 'YYYY-MM-DD') +\n LEVEL - 1),\n 'YYYYMMDD') FDAY\n  FROM DUAL\n"
				+ "  CONNECT BY (TO_DATE(?) + LEVEL - 1) <=\n  TO_DATE(?))--종료일\n"
				+ "  where TO_CHAR(TO_DATE(fday, 'YYYY-MM-DD'), 'DY') not in ('토', '일')\n  minus\n"
				+ "  select to_char(holiday_date, 'YYYYMMDD') FDAY\n  from ecf_rmt_holiday\n"
				+ "  where holiday_date between TO_DATE(?, 'YYYY-MM-DD') and\n  TO_DATE(?, 'YYYY-MM-DD'))--종료일";
		// Levels 1 to 7 cover 2024-01-01, a Monday, to 01-07. Dropping the Korean Saturday and
		// Sunday names leaves five weekdays, and the holiday 01-02 takes one away, giving 4.
		// TO_DATE(fday, 'YYYY-MM-DD') must accept '20240101' without dashes.
		assertEquals("4", rows(biz, "cnt", "20240101", "20240101", "20240107", "20240101", "20240107"));
		// rmt/common/DateManager.java getYearGrpList (without its MM column)
		String months = "select YYYY as YYYY, count(*) CNT\n"
				+ "  from (select to_char(add_months(to_date(?, 'YYYY-MM'), (level - 1)), 'YYYY') as YYYY\n  from dual\n"
				+ "  connect by add_months(to_date(?, 'YYYY-MM'), (level - 1)) <=\n  to_date(?, 'YYYY-MM'))\n"
				+ " group by YYYY order by YYYY asc";
		// Months 2023-11 to 2024-03 inclusive: two in 2023 and three in 2024.
		assertEquals("2023,2;2024,3", rows(months, "YYYY,CNT", "2023-11", "2023-11", "2024-03"));
	}

	/** START WITH / CONNECT BY PRIOR with SYS_CONNECT_BY_PATH, (+) joins, ROWNUM paging, sysdate - date. */
	@Test
	public void boardList() throws Exception {
		// Row 3 is the only one with use_yn N and is absent from the expected list. Row 2 (today,
		// no code) reads path null, new Y and no comments. Row 1 (three days old, code A11) reads
		// the path top > mid > leaf walked up from A11, new N and its two comment rows.
		run("create table bbs(bbs_seq int, threadid int, depth int, info_seq int, sdate varchar(8), edate varchar(8), code_id varchar(9),"
				+ " code_id2 varchar(9), writer varchar(9), title varchar(9), hit_cnt int, cmt_cnt int, file_cnt int, create_user varchar(9),"
				+ " create_date date, mtn_id varchar(9), org_id varchar(9), use_yn char(1))",
				"create table bbs_comment(bbs_seq int)",
				"create table code(code_id varchar(9), code_name varchar(9), parent_id varchar(9), info_seq int, use_yn char(1))",
				"create table ecf_mtn(mtn_id varchar(9), mtn_name varchar(9))", "create table ecf_org(org_id varchar(9), org_name varchar(9))",
				"insert into code values ('A', 'top', null, 1, 'Y'), ('A1', 'mid', 'A', 1, 'Y'), ('A11', 'leaf', 'A1', 1, 'Y')",
				"insert into bbs(bbs_seq, threadid, info_seq, code_id, create_date, use_yn) values"
						+ " (1, 1, 1, 'A11', sysdate - 3, 'Y'), (2, 2, 1, null, sysdate, 'Y'), (3, 3, 1, 'A', sysdate, 'N')",
				"insert into bbs_comment values (1), (1)");
		// com/welsarel/bbs/query/BbsQuery.java getSelectQuery: all rows, then the first page of one
		assertEquals("2,null,Y,0;1,top > mid > leaf,N,2",
				rows(BbsQuery.getSelectQuery(0, 10, ""), "bbs_seq,cd_path_name,is_new,comm_cnt", 1, 1, "Y"));
		// With 1 in place of 10, only the first row of the same order, bbs_seq 2, comes back.
		assertEquals("2", rows(BbsQuery.getSelectQuery(0, 1, ""), "bbs_seq", 1, 1, "Y"));
	}

	/** Tree order by ORDER SIBLINGS BY, WHERE applied after the walk, ROWNUM in tree order, (+) on the tree. */
	@Test
	public void menuTree() throws Exception {
		run("create table ecf_menu(men_id varchar(9), men_pid varchar(9), men_name varchar(9), men_used char(1), men_order int)",
				"insert into ecf_menu values ('M', 'R', 'main', '1', 1), ('M2', 'M', 'b', '1', 2), ('M1', 'M', 'a', '0', 1),"
						+ " ('M11', 'M1', 'c', '1', 1), ('X', 'R', 'x', '1', 0)",
				"create table ecf_role_menu(rom_rol_id varchar(9), rom_men_id varchar(9))",
				"insert into ecf_role_menu values ('A', 'M11'), ('A', 'M'), ('B', 'M2')");
		// com/welsarel/mgr/role/RoleHome.java
		String sql = "\n select men_id, men_name, lev, decode(rom_men_id, null, 0,1) is_use \n from "
				+ "\n (select rownum rnum, level lev, t1.* from ecf_menu t1 \n where  t1.men_used = ? \n start with men_pid = ? "
				+ "\n connect by prior men_id = men_pid  \n order siblings by men_order) t1, "
				+ "\n (select distinct rom_rol_id, rom_men_id from ecf_role_menu where rom_rol_id = ? )t2 "
				+ "\n where t1.men_id = t2.rom_men_id(+) \n order by rnum ";
		// The walk from men_pid R orders siblings by men_order, giving X, M, M1, M11, M2 with
		// rownum 1 to 5. men_used = '1' applies after the walk, so M1 drops out while its child
		// M11 stays at level 3. Role A's rows M and M11 get is_use 1.
		assertEquals("X,1,0;M,1,1;M11,3,1;M2,2,0", rows(sql, "men_id,lev,is_use", "1", "R", "A"));
	}

	/** A tree in an IN subquery with a START WITH subquery, and (+) to a subquery holding a parameter. */
	@Test
	public void codes() throws Exception {
		run("create table ecf_code(cod_id varchar(9), cod_pid varchar(9), cod_cty_id varchar(9), cod_used char(1), cod_level int,"
				+ " cod_shlbl varchar(9), cod_name varchar(9), cod_val varchar(9), cod_order int)",
				"insert into ecf_code values ('A', null, 'C', '1', 1, null, 'a', 'a', 1), ('A1', 'A', 'C', '1', 2, 'l', 'a1', 'a1', 2),"
						+ " ('A11', 'A1', 'C', '1', 3, null, 'a11', 'a11', 3), ('B', null, 'C', '1', 1, null, 'b', 'b', 4),"
						+ " ('B1', 'B', 'C', '1', 2, null, 'b1', 'b1', 5)");
		// rmt/common/code/CodeManager.java, level-1 codes and the subtrees under labelled codes' parents
		String tree = "select t0.cod_id from ecf_code t0\n where t0.cod_cty_id = ?\n and t0.cod_used = '1'\n"
				+ " and (t0.cod_level = 1 or\n t0.cod_id in\n (select cod_id\n from ecf_code t\n"
				+ " start with cod_id in (select cod_pid\n from ecf_code a\n where a.cod_shlbl is not null\n and a.cod_cty_id = ?)\n"
				+ " connect by prior cod_id = cod_pid))\n order by cod_order";
		// The labelled code A1 has parent A, so the walk starting at A yields A, A1 and A11;
		// adding the level-1 codes A and B gives the result, while B1 is neither.
		assertEquals("A;A1;A11;B", rows(tree, "cod_id", "C", "C"));
		// rmt/common/code/CodeManager.java, codes with their labelled child
		String join = "select t0.cod_id, t1.cod_shlbl\n from ecf_code t0,\n (select cod_pid, cod_shlbl\n from ecf_code a\n"
				+ " where a.cod_shlbl is not null\n and a.cod_cty_id = ?) t1\n where t0.cod_id = t1.cod_pid(+)\n"
				+ " and t0.cod_cty_id = ?\n and t0.cod_used = '1'\n and t0.cod_level = ?\n order by t0.cod_order";
		// Only A has a labelled child (A1, label l); B keeps its row through the outer join with a
		// null label.
		assertEquals("A,l;B,null", rows(join, "cod_id,cod_shlbl", "C", "C", 1));
	}

	/** TO_NUMBER, a column named SECOND, an alias named KEY. */
	@Test
	public void keywordsAndToNumber() throws Exception {
		// Ids '9' and '10' order as 10 then 9 only when compared as numbers, and row 9's null
		// second column is expected to read Y from the query.
		run("create table vc_code_detail(id varchar(9), c_name varchar(9), cate_deid varchar(9), del char(1), c_cdate date,"
				+ " c_regid varchar(9), second char(1), code_id varchar(9))",
				"create table ecf_employee(emp_id varchar(9), emp_name varchar(9))", "create table vc_cate_detail(id varchar(9), c_name varchar(9))",
				"insert into ecf_employee values ('e', 'E')", "insert into vc_cate_detail values ('k', 'K')",
				"insert into vc_code_detail values ('9', 'n', 'k', null, sysdate, 'e', null, 'c'), ('10', 'n', 'k', null, sysdate, 'e', 'N', 'c')");
		// com/welsarel/pvoc/query/PvocCodeDeQuery.java: order by to_number(id) desc
		assertEquals("10,N;9,Y", rows(PvocCodeDeQuery.getSelectQuery(0, 10, "", "c"), "id,second"));
		// com/welsarel/wfm/WfmBean.java: <prefix>_id key
		assertEquals("k", rows("select id key from vc_cate_detail", "key"));
	}

	/** The init scripts (here a directory of them) build a fresh database once per JVM. */
	@Test
	public void initScript() throws Exception {
		// One script, 01.sql, in a fresh temporary directory.
		File dir = Files.createTempDirectory("ora2h2").toFile(), f = new File(dir, "01.sql");
		// The script has a comment line and an insert split over two lines, each statement ending
		// with a semicolon.
		Files.write(f.toPath(), "-- schema\ncreate table ini_t(x number);\ninsert into ini_t\n  values (1);\n".getBytes("UTF-8"));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database between connections, and init names the
		// script directory.
		String url = "jdbc:orastub:mem:t2;DB_CLOSE_DELAY=-1;init=" + dir.getPath();
		Connection first = DriverManager.getConnection(url), second = DriverManager.getConnection(url);
		ResultSet rs = second.createStatement().executeQuery("select count(*) from ini_t");
		rs.next();
		// A count of 1 on the second connection shows the script ran once, not once per
		// connection.
		assertEquals(1, rs.getInt(1));
		// Drops everything so the kept database holds nothing after the test.
		second.createStatement().execute("drop all objects");
		first.close();
		second.close();
		// The file goes first because File.delete removes a directory only when it is empty.
		f.delete();
		dir.delete();
	}
}
