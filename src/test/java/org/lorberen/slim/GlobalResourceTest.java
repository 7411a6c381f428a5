/*
 * Writes a temporary cfg file and reads it through the GlobalResource singleton with initConfig. A
 * # line is skipped, a line is split at its first = with both sides trimmed, and a trailing
 * backslash joins the next line.
 */
package org.lorberen.slim;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.lorberen.slim.config.GlobalResource;

/**
 * The slim.cfg line rules of GlobalResource.initConfig.
 */
public class GlobalResourceTest {

	@Test
	public void linesAreSplitAtTheFirstEqualsJoinedOnBackslashAndCommentsSkipped() throws Exception {
		File f = File.createTempFile("slim", ".cfg");
		Files.write(f.toPath(), ("# t.comment=1\n"
				+ "  t.key  =  a=b  \n"
				+ "t.long=one \\\n two\n"
				+ "no equals sign\n"
				+ "\n"
				+ "db_owner=OWN\n").getBytes("UTF-8"));
		GlobalResource gr = GlobalResource.getInstance();
		gr.initConfig(f);
		assertNull(gr.get("t.comment"));
		assertEquals("a=b", gr.get("t.key"));
		// The backslash is dropped, and the space before it and the space starting the next line
		// both stay, giving two spaces.
		assertEquals("one  two", gr.get("t.long"));
		// getDbOwner appends a dot to a non-empty owner and returns an empty owner as it is.
		assertEquals("OWN.", gr.getDbOwner());
		gr.put("db_owner", "");
		assertEquals("", gr.getDbOwner());
	}
}
