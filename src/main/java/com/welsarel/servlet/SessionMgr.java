/*
 * When an HTTP session ends, records a logout for its user through the Login.Logout SQL, then
 * removes the session's entry from the cached session map.
 */
package com.welsarel.servlet;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;
import com.welsarel.efc.User;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.lorberen.lang.Data;
import org.lorberen.log.Log;
import org.lorberen.util.CachePool;
import org.lorberen.util.StringUtil;

public class SessionMgr implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent se) {}

	public void sessionDestroyed(HttpSessionEvent se) {
		HttpSession session = null;
		User user = null;
		String sess_id = "";

		session = se.getSession();
		if (session != null) {
			// Only a session holding a User under egene.user gets a logout record, keyed by
			// session id, employee id and user id.
			user = (User)session.getAttribute("egene.user");
			sess_id = session.getId();
		}
		if (user != null) {
			ICE ice = ICE.getInstance();
			Sqls sqls = ice.sqls();
			String sql_id = "Login.Logout";
			Data d = new Data();
			d.put("session", sess_id);
			d.put("emp_id", 	user.emp_id);
			d.put("usr_id", 	user.id);
			sqls.execute(sql_id, d);
			Log.biz.info("Session Destroy:[" + sess_id + "] " + ">" + user.id + "/" + user.emp_id + "/" + user.get("emp_name") + "/" + user.get("org_id") + "/" + user.get("org_name"));
		}
		
		// Cache removal runs with or without a user, whenever StringUtil.valid accepts the id; a
		// missing map is skipped and failures in remove are swallowed.
		if (StringUtil.valid(sess_id)) {
			CachePool cpool = CachePool.getInstance();
			HashMap map = (HashMap)cpool.get("session");
			if (map != null) {
				try{
					map.remove(sess_id);
					Log.biz.info("Session Remove from Cache:[" + sess_id + "] ");
				}catch(Exception e){}
			}
		}
	}

}
