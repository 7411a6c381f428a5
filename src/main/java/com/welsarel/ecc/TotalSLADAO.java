/*
 * Adds no behavior of its own: both constructors pass their arguments straight to TotalDAO.
 */
package com.welsarel.ecc;

import java.sql.Connection;

public class TotalSLADAO extends TotalDAO {
	public TotalSLADAO(Connection con) {
		super(con);
	}
	public TotalSLADAO(Connection con, String frdt, Executor exe) throws CalcException {
		super(con, frdt, exe);
	}
}
