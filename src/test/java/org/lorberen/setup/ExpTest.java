/*
 * Runs Exp end to end against an in-memory database: ini copies the example configuration tree
 * into a JUnit temporary folder and rewrites one key, and source creates and fills the database
 * that the rewritten db.url names. The test then runs Exp.main on the folder and reads back the
 * files it wrote. The source connection is opened before Exp.main and closed only after it.
 * ImpTest reuses ini, source and dump.
 */
package org.lorberen.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Exp with the shipped exp.cfg and h2 catalogue queries, on an in-memory stand-in database. */
public class ExpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies the shipped example ini folder to ini and sets key=value in its cfg file. */
	static void ini(File ini, String cfg, String key, String value) throws Exception {
		Path src = Paths.get("src/main/conf/setup");
		// The tree is copied only once per folder, keyed on exp.cfg, so a later call that edits
		// setup.cfg in the same folder keeps the earlier edits.
		if (!new File(ini, "exp.cfg").exists())
			for (Iterator it = Files.walk(src).iterator(); it.hasNext();) {
				Path p = (Path) it.next();
				// Relativizing against src and resolving under ini mirrors the tree. Files.walk
				// yields each directory before its contents, so the target directory exists before
				// its files are copied.
				Path d = ini.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(d); else Files.copy(p, d);
			}
		Path f = new File(ini, cfg).toPath();
		// The multiline flag makes ^ match at each line start, so a whole line beginning with key=
		// is replaced. If no such line exists, the file is written back unchanged.
		String s = new String(Files.readAllBytes(f), "UTF-8").replaceAll("(?m)^" + key + "=.*", key + "=" + value);
		Files.write(f, s.getBytes("UTF-8"));
	}

	/** A source database with table T (two rows, one of them mostly null), an index, a view, a sequence and comments. */
	static Connection source(String name) throws Exception {
		Class.forName("ora2h2.Driver");
		Connection con = DriverManager.getConnection("jdbc:orastub:mem:" + name, "egene", "egene");
		String[] ddl = {"create table t (id number(10) primary key, nm varchar2(50) default 'x' not null, d date, amt number(12,2), doc clob)",
				"create index ix_t on t (nm, d)", "create view v as select id, nm from t where id > 1", "create sequence s start with 7",
				"comment on table t is 'it''s T'", "comment on column t.nm is 'name'",
				"insert into t values (1, 'a <b> & ''c''', to_date('20240102101112', 'YYYYMMDDHH24MISS'), 12.34, 'line1\nline2')",
				"insert into t (id) values (2)"};
		// The statements run in array order, because the index, the view and the comments need
		// table T to exist first.
		for (int i = 0; i < ddl.length; i++) con.createStatement().execute(ddl[i]);
		return con;
	}

	/** The single dump folder under ini/dump/db. */
	static File dump(File ini) {
		File[] f = new File(ini, "dump/db").listFiles();
		// The test fails unless Exp left exactly one dump folder.
		assertEquals(1, f.length);
		return f[0];
	}

	@Test
	public void dumpsTablesObjectsAndRows() throws Exception {
		File ini = tmp.getRoot();
		ini(ini, "exp.cfg", "db.url", "jdbc:orastub:mem:setup_exp");
		Connection con = source("setup_exp");
		Exp.main(new String[] {ini.getPath()});
		con.close();

		File d = dump(ini);
		// The folder name is the user name, a dot and fourteen digits.
		assertTrue(d.getName().matches("egene\\.\\d{14}"));
		assertEquals("T", read(d, "table.dat"));
		assertEquals("IX_T", read(d, "index.dat"));
		assertEquals("V", read(d, "view.dat"));
		assertEquals("S", read(d, "seq.dat"));
		// The table script keeps #{owner} as a placeholder, and ID appears as NUMBER(10,0) not
		// null.
		assertTrue(read(d, "table/T.xml").contains("create table #{owner}.T (\nID NUMBER(10,0) not null\n, NM VARCHAR2(50) default 'x' not null"));
		String data = read(d, "data/T.xml");
		assertTrue(data, data.contains("<Cols><![CDATA[ID,NM,D,AMT,DOC]]></Cols>"));
		// Splitting on <Row> gives one more piece than there are rows, so this expects two rows,
		// including the one that is mostly null.
		assertEquals(2, data.split("<Row>").length - 1);
		// The markup characters and quotes come through verbatim inside CDATA, not escaped.
		assertTrue(data, data.contains("<NM><![CDATA[a <b> & 'c']]></NM>"));
	}

	static String read(File dir, String name) throws Exception {
		// trim drops the trailing line break, so a one-name list file compares equal to the bare
		// name.
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8").trim();
	}
}
