/*
 * Copies a JDBC ResultSet into memory as a Vector of Properties, one per row, keyed by the 1-based
 * column position as a string. Typed getters then parse those strings for the current row. A
 * constructor runs one of the makeSet variants, which read column names through getColumnName,
 * convert rows through makeRow and close the ResultSet on every path. The paged variants jump to a
 * computed start row and keep only one page of rows, while m_nRowCount holds the query total. The
 * cursor m_nCurRecPos is 1-based: 0 means before the first row, and the getters read element
 * m_nCurRecPos - 1.
 */
package rmt.common.db;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the rows of a ResultSet in memory as Properties.
 */
public class DBResultSet implements Serializable {
	/**
	 * One Properties per fetched row, in fetch order; holds only the selected page when a paged
	 * makeSet filled it.
	 */
	protected Vector m_vtData = new Vector();
	/**
	 * Lower-cased column name to its 1-based position as an Integer; for duplicate names the later
	 * column wins.
	 */
	protected Hashtable m_htColumnName = new Hashtable();
	protected Vector columnNameVector = new Vector();
	/**
	 * Current row, 1-based; at 0 every getter returns its default instead of reading a row.
	 */
	protected int m_nCurRecPos = 0;
	protected int m_nColumnCnt = 0;
	/**
	 * Total rows of the query; in the paged makeSet variants this is the count from rs.last(),
	 * which can exceed m_vtData.size().
	 */
	protected int m_nRowCount = 0;

	/**
	 * Set only by the two-argument constructor when given a Page; otherwise null, which
	 * getRowPerPage reports as 0.
	 */
	protected Page page = null;
	/**
	 * Written by makeSet(rs, nPage, nMaxRow) and copied by cloneObject; getRowPerPage reads page
	 * instead.
	 */
	protected int m_nRowPerPage = Page.DEFAULT_MAXROW;
	protected ResultSet m_rs = null;
	protected Log logger;

	/**
	 * Used by cloneObject to build an empty instance whose fields it then overwrites; logger stays
	 * null here.
	 */
	protected DBResultSet() {
	}

	/**
	 * Constructor
	 * Reads all rows from the ResultSet and converts each of them to Properties.
	 *
	 * @param rs ResultSet from DB
	 */
	public DBResultSet(ResultSet rs) throws SQLException {
		// makeSet's false result is ignored, so a failed conversion still yields an object; only
		// an SQLException reaches the caller.
		try {
			logger = LogFactory.getLog(DBResultSet.class);

			makeSet(rs);
		} catch (SQLException e) {
			logger.error("makeSet(rs) failed");
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public DBResultSet(ResultSet rs, Object page) throws SQLException {
		try {
			// Any object that is not a Page, including null, falls back to reading every row
			// without paging.
			if (page != null && page instanceof Page) {
				this.page = (Page) page;
				makeSet(rs, this.page);
			} else {
				makeSet(rs);
			}
		} catch (SQLException e) {
			logger.error("makeSet(rs, page) failed");
			throw e;
		}
	}



	/**
	 * clear ResultSet
	 */
	public void close() {
		// Only the row data is cleared; m_nRowCount and the cursor keep their values, so
		// getRowCount still reports the old count. Since cloneObject shares this Vector, a clone
		// loses its rows too.
		m_vtData.removeAllElements();
	}

	/**
	 * move to first line
	 *
	 * @return true - ok, false - fail(maybe no row in ResultSet)
	 */
	public boolean first() {
		if (m_nRowCount <= 0) {
			return false;
		}
		// Resets to before the first row, so the following next() lands on row 1; getters return
		// defaults until then.
		m_nCurRecPos = 0;
		return true;
	}

	/**
	 * move to next line
	 *
	 * @return true - ok, false - last line is no next
	 * 				 -- false is no call first() and no row in ResultSet 
	 */
	public boolean next() {
		if (m_nRowCount <= 0) {
			return false;
		}
		// The cursor may move up to m_vtData.size(), the last row in 1-based terms; with 3 rows
		// next() succeeds from 0, 1 and 2 and fails at 3.
		if ((m_nCurRecPos + 1) <= m_vtData.size()) {
			m_nCurRecPos ++;
			return true;
		}
		return false;
	}

	/**
	 * move to previous line
	 *
	 * @return true - ok, false - fail
	 * 				 -- false is no call first() and no row in ResultSet 
	 */
	public boolean previous() {
		if (m_nRowCount <= 0) {
			return false;
		}
		if ((m_nCurRecPos < 0) || (m_nCurRecPos > m_nRowCount)) {
			return false;
		}
		// From 1 the cursor steps back to 0, before the first row, where the getters return
		// defaults.
		if (m_nCurRecPos >= 1) {
			m_nCurRecPos --;
			return true;
		}
		return false;
	}

	/**
	 * move to last line
	 *
	 * @return true - ok, false - fail(maybe no row in ResultSet)
	 */
	public boolean last() {
		if (m_nRowCount <= 0) {
			return false;
		}
		// size() is the last row in 1-based terms, so the getters read it at once.
		m_nCurRecPos = m_vtData.size();
		return true;
	}

	/**
	 * Reads every remaining row and counts them; a non-SQL exception returns false and keeps the
	 * rows read so far.
	 */
	protected boolean makeSet(ResultSet rs) throws SQLException {
		try {
			logger = LogFactory.getLog(DBResultSet.class);

			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd == null) {
				throw new SQLException("Can't get ResultSetMetaData");
			}

			logger.debug("getting column name...");

			// get column name and count
			getColumnName(rsmd);

			// make data
			m_nRowCount = 0;

			logger.debug("making DBResultSet data");

			m_nRowCount = 0;
			while (rs.next()) {
				m_vtData.addElement(makeRow(rs, rsmd));
				m_nRowCount ++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			rs.close();
		}
		return true;
	}


	/**
	 * Needs a scrollable ResultSet for last(), absolute() and previous(). An SQLException is
	 * rethrown; any other failure returns false.
	 */
	protected boolean makeSet(ResultSet rs, Page page) throws SQLException {
		try {
			logger = LogFactory.getLog(DBResultSet.class);
			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd == null) {
				throw new SQLException("Can't get ResultSetMetaData");
			}
       		logger.debug("getting column name...");
            getColumnName(rsmd);

			rs.setFetchSize(20);

			logger.debug("rs.getType()===="+rs.getType());

			// On the last row getRow() is the total row count, stored before the page is clamped
			// to it.
			rs.last();

			m_nRowCount = rs.getRow();

			// pageCorrection also updates the caller's Page: 47 rows at 15 per page clamp page 9
			// to 4, so reading starts at row 46. With zero rows the page becomes 0,
			// getFirstPosition returns 0 and false is returned.
			page.pageCorrection(m_nRowCount);
			int posCur = page.getFirstPosition();
			if (posCur == 0 || !rs.absolute(posCur)) {
				return false;
			}

			// 위의 rs.absolute(posCur)를 수행하면 rs.next()시 첫 로우가 빠져버린다.
			// 그러므로 해당 커서를 하나 앞으로 땡겨준다.
			rs.previous();

			// Reads at most getMaxrow() rows, fewer on the last page; m_nRowCount stays the query
			// total.
			for (int i = 0; rs.next() && i < page.getMaxrow(); i++) {
				m_vtData.addElement(makeRow(rs, rsmd));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			rs.close();
		}

		return true;
	}

	/**
	 * Same paging as makeSet(rs, page) but with an explicit page number and page size; no Page
	 * object is kept.
	 */
	protected boolean makeSet(ResultSet rs, int nPage, int nMaxRow) throws SQLException {
		try {
			logger = LogFactory.getLog(DBResultSet.class);

			m_nRowPerPage = nMaxRow;

			ResultSetMetaData rsmd = rs.getMetaData();
			if (rsmd == null) {
				throw new SQLException("Can't get ResultSetMetaData");
			}

			logger.debug("getting column name...");

			// get column name and count
			getColumnName(rsmd);
			// make data
			rs.setFetchSize(20);
			rs.last();

			m_nRowCount = rs.getRow();

			// For page 1, where posCur is 0, the loop's first next() must land on row 1.
			rs.beforeFirst();

			// Clamps the page to 1..last page: 47 rows at 15 per page give (47+14)/15 = 4 pages,
			// so page 9 becomes 4, posCur is 45 and rows 46 and 47 are read. With zero rows the
			// page becomes 1. A zero nMaxRow makes the division throw ArithmeticException, which
			// ends in a false return.
			nPage = Math.max(1 , Math.min(nPage, (m_nRowCount + nMaxRow - 1) / nMaxRow));
			int posCur = (nPage - 1) * nMaxRow;
			// absolute(posCur) leaves the cursor on the row before the page, so next() yields the
			// page's first row.
			if (posCur != 0 && !rs.absolute(posCur)) {
				return false;
			}

			for (int i = 0; rs.next() && i < nMaxRow; i++) {
				m_vtData.addElement(makeRow(rs, rsmd));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			rs.close();
		}
		return true;
	}

	/**
	 * Appends to both name collections without clearing them first.
	 */
	protected void getColumnName(ResultSetMetaData rsmd) throws SQLException {
		String strColName = null;
		m_nColumnCnt = rsmd.getColumnCount();
		for (int colPos = 1; colPos <= m_nColumnCnt; colPos++) {
			strColName = rsmd.getColumnName(colPos);
			m_htColumnName.put(
				strColName.toLowerCase(),
				new Integer(colPos));

			columnNameVector.add(strColName.toUpperCase());
		}
	}

	/**
	 * SQL NULL is stored as an empty string, which the numeric getters then fail to parse and
	 * report as -1.
	 */
	protected Properties makeRow(ResultSet rs, ResultSetMetaData rsmd) throws SQLException {
		Properties pt = new Properties();
		String str = null;
		try {
			int nType = 0;
			for (int colPos = 1; colPos <= m_nColumnCnt; colPos++) {
				nType = rsmd.getColumnType(colPos);
				try {
					str = rs.getString(colPos);
					if (str == null) {
						str = "";
					}
					// 모든 데이터는 String으로 삽입한다.
					pt.setProperty(Integer.toString(colPos), str);
				} catch (Exception e) {
					// oracle에서 BLOB, CLOB의 경우 getString()을 하면 에러가 난다.
					if (rsmd.getColumnTypeName(colPos).toUpperCase().indexOf("LOB") > -1) {
						pt.setProperty(Integer.toString(colPos), "");
					} else {
						// For other failing columns the key stays unset, so the getters use their
						// fallbacks: "0" for numbers, "" for strings.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return pt;
	}

	/**
	 * An unknown name gives 0, a key no row holds, so getString returns null, getInt returns 0 and
	 * the date getters return null.
	 */
	protected int findIndex(String columnName) {
		Integer n = (Integer) m_htColumnName.get(columnName.toLowerCase());
		// JSP에서 Object n이 null인 경우에도 n을 그냥 int로 받으면 에러가 발생한다.
		if (n == null) {
			return 0;
		}
		return n.intValue();
	}

	/**
	 * A value outside -128..127, empty text or no current row gives -1, which cannot be told apart
	 * from a stored -1.
	 */
	public byte getByte(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return (byte)-1;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			Byte bt = new Byte(pt.getProperty(Integer.toString(columnIndex), "0"));
			return bt.byteValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (byte)-1;
	}


	public byte getByte(String columnName) {
		return getByte(findIndex(columnName));
	}

	/**
	 * Expects Time.valueOf text hh:mm:ss; anything else, including the empty string of an SQL
	 * NULL, is caught and gives null.
	 */
	public Time getTime(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return null;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			Time time = Time.valueOf(pt.getProperty(Integer.toString(columnIndex)));
			return time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public Time getTime(String columnName) {
		return getTime(findIndex(columnName));
	}

	/**
	 * Needs Timestamp.valueOf text yyyy-[m]m-[d]d hh:mm:ss[.f...]; stored text in another form
	 * gives null.
	 */
	public Timestamp getTimestamp(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return null;
				}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			Timestamp time = Timestamp.valueOf(pt.getProperty(Integer.toString(columnIndex)));
			return time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public Timestamp getTimestamp(String columnName) {
		return getTimestamp(findIndex(columnName));
	}

	/**
	 * Needs Date.valueOf text yyyy-[m]m-[d]d; stored text in another form gives null.
	 */
	public Date getDate(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return null;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			Date date = Date.valueOf(pt.getProperty(Integer.toString(columnIndex)));
			return date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Date getDate(String columnName) {
		return getDate(findIndex(columnName));
	}

	/**
	 * Returns -1 both with no current row and on a parse failure, such as an SQL NULL stored as
	 * "".
	 */
	public double getDouble(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return -1;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			double bt = Double.parseDouble(pt.getProperty(Integer.toString(columnIndex), "0"));
			return bt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public double getDouble(String columnName) {
		return getDouble(findIndex(columnName));
	}

	public float getFloat(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return -1;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			float bt = Float.parseFloat(pt.getProperty(Integer.toString(columnIndex), "0"));
			return bt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public float getFloat(String columnName) {
		return getFloat(findIndex(columnName));
	}

	/**
	 * Unlike the other numeric getters failures are not printed; empty text from a NULL gives -1
	 * while a missing key gives 0.
	 */
	public int getInt(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return -1;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			int i = Integer.parseInt(pt.getProperty(Integer.toString(columnIndex), "0"));
			return i;
		} catch (NumberFormatException e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public int getInt(String columnName) {
		return getInt(findIndex(columnName));
	}

	public long getLong(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return -1;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);

			long bt = Long.parseLong(pt.getProperty(Integer.toString(columnIndex), "0"));
			return bt;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public long getLong(String columnName) {
		return getLong(findIndex(columnName));
	}

	/**
	 * With no current row it returns the marker text, not null, so a null check does not detect
	 * it; index 0, as from an unknown name, returns null.
	 */
	public String getString(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return "<record position is 0>";
			}
			if (columnIndex <= 0) {
				return null;
			}
			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			String str = pt.getProperty(Integer.toString(columnIndex), "");
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Same lookup as getString without the index check, so index 0 yields "" instead of null.
	 */
	public  String getUniString(int columnIndex) {
		try {
			if (m_nCurRecPos <= 0) {
				return "<record position is 0>";
			}

			Properties pt = (Properties) m_vtData.elementAt(m_nCurRecPos - 1);
			String str = pt.getProperty(Integer.toString(columnIndex), "");

			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getString(String columnName) {
		return getString(findIndex(columnName));
	}
	public String getUniString(String columnName) {
		return getUniString(findIndex(columnName));
	}

	public int getRowCount() {
		return m_nRowCount;
	}

	public int getColumnCount() {
		return m_nColumnCnt;
	}

	/**
	 * Rows actually held; for a paged set this is the page's size, while getRowCount is the query
	 * total.
	 */
	public int getPartialRowCount() {
		return m_vtData.size();
	}

	/**
	 * Taken from page, so it is 0 when no Page was given, even after makeSet(rs, nPage, nMaxRow)
	 * set m_nRowPerPage.
	 */
	public int getRowPerPage() {
		return page == null ? 0 : page.getMaxrow();
	}

	public Page getPage() {
		return page;
	}

	/**
	 * Returns the live table, so changes by the caller affect findIndex.
	 */
	public Hashtable getColumnNames() {
		return m_htColumnName;
	}

	public ResultSet getResultSet() {
		return m_rs;
	}

	/**
	 * This is for cloning Object, make shallows copy of DBResultSet
	 * Note that this method refers the some object of DBResultSet, not creates each object for company object.
	 */
	public Object cloneObject() {
		// columnNameVector and logger are not copied, so the clone has an empty name vector and a
		// null logger; the copied cursor then moves independently.
		DBResultSet rs = new DBResultSet();

		rs.m_vtData = this.m_vtData;
		rs.m_htColumnName = this.m_htColumnName;
		rs.m_nCurRecPos = this.m_nCurRecPos;
		rs.m_nColumnCnt = this.m_nColumnCnt;
		rs.m_nRowCount = this.m_nRowCount;

		rs.page = this.page;
		rs.m_nRowPerPage = this.m_nRowPerPage;

		return rs;

	}

}
