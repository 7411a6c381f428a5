/*
 * Runs JSQL first through main on the shipped example control file, then through execute on a
 * temporary mode-1 control file. Both use one named in-memory database, which DB_CLOSE_DELAY=-1
 * keeps alive between connections and the webapp SQL scripts initialise.
 */
package org.lorberen.tool;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * JSQL runs a control file against the database stand-in.
 */
public class JSQLTest {

	static final String URL = "jdbc:orastub:mem:jsql;DB_CLOSE_DELAY=-1;init=src/main/webapp/WEB-INF/sql";

	@Test
	public void runsSqlAndLoadsDataLines() throws Exception {
		File ctl = File.createTempFile("mode1", ".ctl");
		// The = inside the quoted SQL shows that the sql line is split only at its first equals
		// sign.
		Files.write(ctl.toPath(), "config {\n mode = 1\n sql = update efc_config set cfg_name = 'x=y' where cfg_id = 'jsql.example'\n}\n".getBytes());

		JSQL.main(new String[] { "ora2h2.Driver", URL, "sa", "", "src/main/conf/jsql-example.ctl" });
		assertEquals(1, new JSQL("ora2h2.Driver", URL, "sa", "").execute(ctl.getPath()));
		// a comment after the mode
		Files.write(ctl.toPath(), new String(Files.readAllBytes(ctl.toPath())).replace("mode = 1", "mode = 1  # run the sql").getBytes());
		assertEquals(1, new JSQL("ora2h2.Driver", URL, "sa", "").execute(ctl.getPath()));

		try( Connection con = DriverManager.getConnection(URL, "sa", "") ) {
			// Exactly two rows whose id starts with jsql must exist. The first has the name set by
			// the update and value 1, the second value 2.
			ResultSet rs = con.createStatement().executeQuery("select cfg_id, cfg_name, cfg_value from efc_config where cfg_id like 'jsql%' order by cfg_id");
			assertTrue(rs.next());
			assertEquals("x=y", rs.getString(2));
			assertEquals("1", rs.getString(3));
			assertTrue(rs.next());
			assertEquals("2", rs.getString(3));
			assertFalse(rs.next());
		}
	}
}
