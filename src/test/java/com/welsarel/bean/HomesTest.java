/*
 * Reads code lists and field-type widgets in the licensed test environment, both through the
 * singletons and through ICE, and checks the shape and contents of what they return.
 */
package com.welsarel.bean;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.lorberen.slim.config.TestEnv;

import com.welsarel.efc.Code;
import com.welsarel.efc.ICE;

/** Code drop-downs and field-type widgets, behind the licence. */
public class HomesTest {

	@Test
	public void codeListsWithDepthAndOrganisationScope() throws Exception {
		TestEnv.licensed();
		String[][] home = CodeHome.getInstance().getCodeArray("REQ_CAT");
		assertArrayEquals(new String[] { "RC1", "RC2", "RC21" }, home[0]);
		assertArrayEquals(new String[] { "H", "S", "SL" }, home[2]);
		// Row 3 holds each code's depth: RC21 is one level below the other two.
		assertArrayEquals(new String[] { "1", "1", "2" }, home[3]);
		// An unknown code group gives empty arrays, not null.
		assertEquals(0, CodeHome.getInstance().getCodeArray("NONE")[0].length);
		// ICE serves the same ids as CodeHome.
		assertArrayEquals(home[0], ICE.getInstance().codes().getCodeArray("REQ_CAT")[0]);
		// ORG1 maintains scope FM1 only
		List l = ICE.getInstance().codes().getMtnCodesByOrgId("REQ_CAT", "ORG1");
		assertEquals(1, l.size());
		assertEquals("RC1", ((Code)l.get(0)).getId());
		// BORG1 maintains no REQ_CAT code.
		assertEquals(0, ICE.getInstance().codes().getMtnCodesByOrgId("REQ_CAT", "BORG1").size());
	}

	@Test
	public void fieldTypeWidgetsOneALine() throws Exception {
		TestEnv.licensed();
		FieldTypeHome home = new FieldTypeHome(ICE.getInstance().map().getEntity("015"));
		assertEquals("Date", home.getRow("Date").get("fit_name"));
		assertArrayEquals(new String[] { "Date.Picker", "Date.Text" }, home.getUIItems("Date"));
		assertArrayEquals(new String[] { "String.Text" }, home.getUIItems("String"));
		// An unknown type gives an empty array.
		assertEquals(0, home.getUIItems("None").length);
	}
}
