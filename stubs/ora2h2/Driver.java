/*
 * STAND-IN for the Oracle database: a JDBC driver that hands all work to embedded H2 2.2 in
 * MODE=Oracle and rewrites only the Oracle SQL of this code base that H2 lacks. It is not Oracle.
 *
 * URL: jdbc:orastub:<H2 URL part>[;<H2 setting>...][;init=<path>[,<path>...]], e.g.
 * jdbc:orastub:file:/data/egene;init=/app/WEB-INF/sql or jdbc:orastub:mem:t1. It opens
 * jdbc:h2:<the rest> with MODE=Oracle, DEFAULT_NULL_ORDERING=HIGH, NON_KEYWORDS=KEY (an alias so
 * named), BUILTIN_ALIAS_OVERRIDE=TRUE (for TO_DATE below) and, for a file database,
 * AUTO_SERVER=TRUE (so the web application and a batch program share one file), each unless set.
 *
 * init: on the first connection in a JVM to a database with no table in schema PUBLIC, the scripts
 * run in order (a directory: its *.sql files in name order), through the rewriting. A statement
 * ends with a line that ends with ";"; lines starting with "--" are skipped.
 *
 * Rewritten (Rewriter): (+) outer joins to LEFT JOIN; START WITH / CONNECT BY PRIOR with LEVEL,
 * SYS_CONNECT_BY_PATH and ORDER SIBLINGS BY, and the CONNECT BY LEVEL row generator, to WITH
 * RECURSIVE; TRUNC(d, 'IW') to ORA_TRUNC; date - date (days) to ORA_DAYS; TO_CHAR(d, 'DY') to
 * ORA_DY (Korean day names, as the original database gave); the column SECOND quoted; in ORDER BY,
 * a select-list column named bare where H2 finds it ambiguous. Functions added: TO_NUMBER, and
 * TO_DATE, replaced by Oracle's lenient reading (separators may be missing; without a format it
 * reads year, month, day). H2 itself does NVL, DECODE, ROWNUM, SYSDATE, DUAL, seq.nextval, MINUS,
 * ADD_MONTHS and '' as NULL.
 */
package ora2h2;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

	static final String PREFIX = "jdbc:orastub:";
	private static final String[] SETTINGS = {"MODE=Oracle", "DEFAULT_NULL_ORDERING=HIGH", "NON_KEYWORDS=KEY",
			"BUILTIN_ALIAS_OVERRIDE=TRUE"};
	/** SQL name, method of this class. */
	private static final String[] FUNCTIONS = {"TO_DATE", "toDate", "TO_NUMBER", "toNumber", "ORA_TRUNC", "trunc", "ORA_DAYS", "days",
			"ORA_DY", "dy"};
	/** Databases whose init check ran in this JVM. */
	private static final HashSet checked = new HashSet();

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String[] parts = url.substring(PREFIX.length()).split(";");
		StringBuilder h2 = new StringBuilder("jdbc:h2:").append(parts[0]);
		String init = null, up = url.toUpperCase();
		for (int i = 1; i < parts.length; i++)
			if (parts[i].toLowerCase().startsWith("init=")) init = parts[i].substring(5);
			else h2.append(';').append(parts[i]);
		for (int i = 0; i < SETTINGS.length; i++)
			if (up.indexOf(";" + SETTINGS[i].substring(0, SETTINGS[i].indexOf('=') + 1)) < 0) h2.append(';').append(SETTINGS[i]);
		if (!parts[0].matches("(?i)(mem|tcp|ssl):.*") && up.indexOf(";AUTO_SERVER=") < 0) h2.append(";AUTO_SERVER=TRUE");
		Connection c = (Connection) wrap(Connection.class, new Handler(org.h2.Driver.load().connect(h2.toString(), info)));
		Statement st = c.createStatement();
		for (int i = 0; i < FUNCTIONS.length; i += 2)
			st.execute("CREATE ALIAS IF NOT EXISTS " + FUNCTIONS[i] + " FOR 'ora2h2.Driver." + FUNCTIONS[i + 1] + "'");
		synchronized (checked) {
			if (init != null && checked.add("jdbc:h2:" + parts[0])) {
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
				rs.next();
				if (rs.getInt(1) == 0) for (String f : init.split(",")) run(st, new File(f.trim()));
			}
		}
		st.close();
		return c;
	}

	/** Runs a script, or the *.sql files of a directory in name order. */
	private static void run(Statement st, File file) throws SQLException {
		String[] names = file.list();
		if (names != null) {
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) if (names[i].endsWith(".sql")) run(st, new File(file, names[i]));
			return;
		}
		List lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("init " + file + ": " + e, e);
		}
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i <= lines.size(); i++) {
			String line = i < lines.size() ? (String) lines.get(i) : ";", t = line.trim();
			if (t.startsWith("--")) continue;
			sql.append(t.endsWith(";") ? line.substring(0, line.lastIndexOf(';')) : line).append('\n');
			if (!t.endsWith(";")) continue;
			if (sql.toString().trim().length() > 0) st.execute(sql.toString());
			sql.setLength(0);
		}
	}

	private static Object wrap(Class type, Handler h) {
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] {type}, h);
	}

	/**
	 * Rewrites the SQL given to prepare*, nativeSQL, execute* and addBatch, and wraps the Statements
	 * and ResultSets made; getString gives a decimal in plain form without trailing zeros, as
	 * Oracle's driver gives a NUMBER (10, not H2's 1E+1). H2 2.2 mixes up parameters in recursive
	 * queries (h2database issue 3554), so a PreparedStatement whose rewrite holds one keeps its
	 * values and runs them inlined as literals.
	 */
	private static class Handler implements InvocationHandler {
		Object target;
		Method prepare;
		Object[] prepareArgs;
		HashMap values;

		Handler(Object target) { this.target = target; }

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String n = m.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (n.startsWith("prepare") || n.startsWith("execute") || n.equals("nativeSQL") || n.equals("addBatch")))
				args[0] = Rewriter.rewrite((String) args[0]);
			if (values != null && n.startsWith("set") && args != null && args.length > 1 && args[0] instanceof Integer) {
				values.put(args[0], n.equals("setNull") ? null : args[1]);
				return null;
			}
			if (values != null && n.equals("clearParameters")) values.clear();
			try {
				if (target instanceof ResultSet && n.equals("getString")) {
					ResultSet rs = (ResultSet) target;
					Object o = args[0] instanceof Integer ? rs.getObject((Integer) args[0]) : rs.getObject((String) args[0]);
					if (o instanceof BigDecimal) return ((BigDecimal) o).stripTrailingZeros().toPlainString();
				}
				if (values != null && n.startsWith("execute") && args == null) {
					Object[] a = prepareArgs.clone();
					a[0] = Rewriter.inline((String) a[0], values);
					Statement old = (Statement) target;
					target = prepare.invoke(old.getConnection(), a);
					old.close();
				}
				Object r = m.invoke(target, args);
				if (r instanceof ResultSet) return wrap(ResultSet.class, new Handler(r));
				if (n.equals("createStatement")) return wrap(Statement.class, new Handler(r));
				if (!n.startsWith("prepare")) return r;
				Handler h = new Handler(r);
				String sql = (String) args[0];
				if (sql.indexOf("WITH RECURSIVE ORA_") < 0 || !sql.matches("(?s).*\\?\\d.*")) return wrap(m.getReturnType(), h);
				h.prepare = m;
				h.prepareArgs = args;
				h.values = new HashMap();
				return wrap(m.getReturnType(), h);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }

	public int getMajorVersion() { return 1; }

	public int getMinorVersion() { return 0; }

	public boolean jdbcCompliant() { return false; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

	// SQL functions, bound by CREATE ALIAS on connect.

	public static Timestamp toDate(String s) { return toDate(s, "YYYYMMDDHH24MISS"); }

	/** Each field of the format takes the next digits (up to its width), whatever stands between them. */
	public static Timestamp toDate(String s, String format) {
		if (s == null) return null;
		String f = format.toUpperCase();
		String[] names = {"YYYY", "RRRR", "HH24", "YY", "RR", "MM", "DD", "HH", "MI", "SS"};
		int[] field = {0, 0, 3, 0, 0, 1, 2, 3, 4, 5}, v = {0, 1, 1, 0, 0, 0};
		int p = 0;
		for (int i = 0; i < f.length();) {
			int k = 0;
			while (k < names.length && !f.startsWith(names[k], i)) k++;
			if (k == names.length) { i++; continue; }
			i += names[k].length();
			while (p < s.length() && !Character.isDigit(s.charAt(p))) p++;
			int a = p, w = field[k] == 0 ? 4 : 2;
			while (p < s.length() && p - a < w && Character.isDigit(s.charAt(p))) p++;
			if (p > a) v[field[k]] = Integer.parseInt(s.substring(a, p)) + (field[k] == 0 && p - a <= 2 ? 2000 : 0);
		}
		return Timestamp.valueOf(LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]));
	}

	public static BigDecimal toNumber(String s) { return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim()); }

	/** TRUNC(d, 'IW'): the Monday of d's ISO week. */
	public static Timestamp trunc(Timestamp d, String format) {
		if (d == null) return null;
		LocalDate x = d.toLocalDateTime().toLocalDate();
		return Timestamp.valueOf(x.minusDays(x.getDayOfWeek().getValue() - 1).atStartOfDay());
	}

	/** a - b in days, with the fraction. */
	public static Double days(Timestamp a, Timestamp b) {
		return a == null || b == null ? null : Duration.between(b.toLocalDateTime(), a.toLocalDateTime()).getSeconds() / 86400.0;
	}

	public static String dy(Timestamp d, String format) {
		return d == null ? null : String.valueOf("월화수목금토일".charAt(d.toLocalDateTime().getDayOfWeek().getValue() - 1));
	}
}
