package org.lorberen.secure;

/**
 * The registry of SQL statements and entity columns whose values are stored encrypted. No
 * registry of secured columns is configured anywhere in the code, so nothing is secured and
 * encrypt is never reached.
 */
public class DBSecure {

	static DBSecure instance = new DBSecure();

	public static DBSecure getInstance() {
		return instance;
	}

	public boolean isSecureSql(String sqlId) {
		return false;
	}

	public boolean isSecureSqlColumn(String sqlId, String col) {
		return false;
	}

	public boolean isSecureEntityColumn(String entId, String col) {
		return false;
	}

	/** Only called for secured columns, and there are none: no key or algorithm is configured. */
	public String encrypt(String v) {
		throw new IllegalStateException("DBSecure: no secured columns and no encryption key are configured");
	}
}
