/*
 * Writes two MS949 files into a temporary tree and runs CharsetConvert.main with a source, a
 * destination and a semicolon-separated extension list. Only the .jsp file is expected in the
 * output, readable as UTF-8.
 */
package org.lorberen.tool;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The tree is walked and the matching files are re-encoded from MS949 to UTF-8.
 */
public class CharsetConvertTest {

	@Test
	public void copiesTheTreeAndReencodesMatchingFiles() throws Exception {
		File src = Files.createTempDirectory("src").toFile();
		File dest = new File(Files.createTempDirectory("dest").toFile(), "out");
		new File(src, "sub").mkdirs();
		String text = "\uD55C\uAE00 page";
		Files.write(new File(src, "sub/a.jsp").toPath(), text.getBytes("MS949"));
		Files.write(new File(src, "b.txt").toPath(), text.getBytes("MS949"));

		CharsetConvert.main(new String[] { src.getPath(), dest.getPath(), "jsp;css" });

		// The output ends with the platform line separator, so the text is written back line by
		// line.
		assertEquals(text + System.lineSeparator(), new String(Files.readAllBytes(new File(dest, "sub/a.jsp").toPath()), "UTF-8"));
		// txt is not in the extension list, so b.txt is not written to the destination.
		assertFalse(new File(dest, "b.txt").exists());
	}
}
