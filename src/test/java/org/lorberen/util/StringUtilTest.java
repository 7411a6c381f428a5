/*
 * Checks StringUtil's splitting, placeholder replacement, zero padding and rounding.
 */
package org.lorberen.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void getArrayKeepsPositionsAndTrims() {
		assertArrayEquals(new String[] { "a.xml", "b.xml" }, StringUtil.getArray("a.xml, b.xml", ", "));
		// Empty pieces between and after commas are kept in position, and the " " after the last
		// comma trims to "".
		assertArrayEquals(new String[] { "a", "", "c", "" }, StringUtil.getArray("a,,c, ", ','));
		assertEquals(0, StringUtil.getArray("", ',').length);
		// Empty or null input gives an empty array, not null.
		assertEquals(0, StringUtil.getArray(null, ",").length);
	}

	@Test
	public void replaceSplitsAndPadding() {
		assertEquals("select * from O.t where O.t.a=1",
				StringUtil.replace("select * from #{db_owner}t where #{db_owner}t.a=1", "#{db_owner}", "O."));
		// Each piece is trimmed, and the empty piece after the final marker is dropped.
		assertEquals(Arrays.asList("create a", "create b"), StringUtil.splits(" create a \n__END__\n create b __END__ ", "__END__", true));
		assertEquals("00042", StringUtil.fillZero(42, 5));
		// 1536/1024.0 is 1.5, which rounds at one place to "1.5".
		assertEquals("1.5", StringUtil.round(1536 / 1024.0, 1));
	}
}
