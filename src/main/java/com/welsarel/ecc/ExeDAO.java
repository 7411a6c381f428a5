/*
 * Holds a JDBC connection for subclasses, prints begin and end markers to standard output, and
 * computes the month after a yyyymm number.
 */
package com.welsarel.ecc;

import java.sql.Connection;

public 	class ExeDAO
{
	Connection con;

	public ExeDAO(Connection con) {
		setConnection(con);
	}

	protected void setConnection(Connection con) {
		this.con = con;
	}

	protected void beginLogging() {
		System.out.println("> begin.........................................");
	}

	protected void endLogging() {
		System.out.println("> end.........................................");
	}

	/** The month after yyyymm: 202312 is followed by 202401. */
	static long nextMon(long yyyymm) {
		return yyyymm % 100 == 12 ? yyyymm + 89 : yyyymm + 1;
	}

}
