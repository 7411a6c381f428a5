/*
 * Checks Utils.transVars, which fills #{key} from a Data map, a session user and a row, and
 * Utils.encode on query strings.
 */
package org.lorberen.util;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.lorberen.lang.Data;

/**
 * #{key} substitution and query-string encoding.
 */
public class UtilsTest {

	/**
	 * The dynamic proxy answers getAttribute("egene.user") with the given user and every other
	 * call with null.
	 */
	static HttpSession session(final Object user) {
		return (HttpSession)Proxy.newProxyInstance(UtilsTest.class.getClassLoader(),
				new Class[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("getAttribute") && "egene.user".equals(a[0]) ? user : null);
	}

	@Test
	public void placeholdersComeFromDataThenRowAndSessionUser() {
		Data data = new Data();
		data.put("a", "1");
		data.put("b", "");
		Data row = new Data();
		row.put("a", "row-a");
		row.put("b", "row-b");
		Data user = new Data();
		user.put("usr_id", "kim");

		// An empty value and an unknown key both become empty text.
		assertEquals("x=1&y=&z=", Utils.transVars("x=#{a}&y=#{b}&z=#{none}", data));
		// a comes from data, but data's b is empty, so row's b is used. session.user.usr_id is
		// read from the user, and a missing user key gives empty text.
		assertEquals("1/row-b/kim/", Utils.transVars("#{a}/#{b}/#{session.user.usr_id}/#{session.user.x}",
				data, session(user), row));
		// A session without a user gives empty text.
		assertEquals("u=", Utils.transVars("u=#{session.user.usr_id}", data, session(null)));
		// An unclosed #{ is left as it is.
		assertEquals("plain #{open", Utils.transVars("plain #{open", data));
		assertNull(Utils.transVars(null, data));
	}

	@Test
	public void encodeEncodesValuesOnly() {
		// Only values are encoded. The = after a key and the & separators stay, the = inside a
		// value becomes %3D, a space becomes +, and a bare key d is kept.
		assertEquals("a=%ED%95%9C+b&c=x%3Dy&d", Utils.encode("a=한 b&c=x=y&d", ""));
		assertEquals("a=%C7%D1", Utils.encode("a=한", "EUC-KR"));
	}
}
