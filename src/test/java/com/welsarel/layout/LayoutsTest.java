package com.welsarel.layout;

import static org.junit.Assert.*;

import org.junit.Test;
import org.lorberen.rdb.RecordSet;
import org.lorberen.slim.config.TestEnv;

/** The portlets of the CIO dashboard and of a board, in their order. */
public class LayoutsTest {

	static String ids(RecordSet rs) {
		StringBuffer b = new StringBuffer();
		while( rs.next() ) {
			b.append(rs.get("lay_id")).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void cioAndOtherBoards() throws Exception {
		TestEnv.licensed();
		assertEquals("FL1 FL2", ids(new Layouts().getLayout()));
		assertEquals("FL3", ids(new Layouts().getLayout("FB1")));
	}
}
