/*
 * Round trip: Exp dumps a source database, a small apps tree is added under dump/apps, and
 * setup.cfg is pointed at an empty destination, the dump folder, the app and an install folder.
 * Imp.main then loads it all. The same queries run on both connections, and their text renderings
 * must match.
 */
package org.lorberen.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Imp loads Exp's dump into an empty stand-in database and copies the apps tree. */
public class ImpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsDumpIntoEmptyDatabase() throws Exception {
		File ini = tmp.getRoot();
		ExpTest.ini(ini, "exp.cfg", "db.url", "jdbc:orastub:mem:setup_src");
		Connection src = ExpTest.source("setup_src");
		// a long value: it must come through whole
		src.createStatement().execute("update t set doc = doc || rpad('z', 20000, 'z') where id = 1");
		Exp.main(new String[] {ini.getPath()});

		File apps = new File(ini, "dump/apps/a1/web");
		apps.mkdirs();
		Files.write(new File(apps, "x.jsp").toPath(), "x".getBytes());
		Files.write(new File(apps, "x.log").toPath(), "x".getBytes());
		ExpTest.ini(ini, "setup.cfg", "db.url", "jdbc:orastub:mem:setup_dst");
		// db.dir takes only the name of the single dump folder, not its path.
		ExpTest.ini(ini, "setup.cfg", "db.dir", ExpTest.dump(ini).getName());
		ExpTest.ini(ini, "setup.cfg", "apps.dir", "a1");
		ExpTest.ini(ini, "setup.cfg", "setup.dir", new File(ini, "inst").getPath());
		// The destination connection is opened before Imp runs and is read after it.
		Connection dst = DriverManager.getConnection("jdbc:orastub:mem:setup_dst", "egene", "egene");
		Imp.main(new String[] {ini.getPath()});

		String[] q = {"select * from t order by id", "select * from v",
				"select s.nextval, (select remarks from information_schema.tables where table_name = 'T'),"
						+ " (select remarks from information_schema.columns where table_name = 'T' and column_name = 'NM'),"
						+ " (select count(*) from information_schema.indexes where index_name = 'IX_T') from dual"};
		// One pass compares rows, the view, the sequence's next value, the table and column
		// remarks and the index count. Both nextval calls start from the same sequence state.
		for (int i = 0; i < q.length; i++)
			assertEquals(rows(src, q[i]), rows(dst, q[i]));
		assertTrue(new File(ini, "inst/apps/web/x.jsp").exists());
		// x.jsp lands under inst/apps/web, without the a1 level, while x.log is left out.
		assertFalse(new File(ini, "inst/apps/web/x.log").exists());
		src.close();
		dst.close();
	}

	static String rows(Connection con, String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		StringBuffer buf = new StringBuffer();
		while (rs.next()) {
			// Each value is followed by '|' and each row by a newline. A null value appends as the
			// text "null", so nulls must line up as well.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) buf.append(rs.getString(i)).append('|');
			buf.append('\n');
		}
		return buf.toString();
	}
}
