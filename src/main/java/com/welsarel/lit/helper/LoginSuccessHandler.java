/*
 * After Spring Security authenticates a login, loads the matching application user and stores it
 * and its org_id in the session. It then records the login through the Login.Insert SQL and lets
 * the parent class perform its usual redirect.
 */
package com.welsarel.lit.helper;

import com.welsarel.efc.ICE;
import com.welsarel.efc.Sqls;
import com.welsarel.efc.Users;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.lorberen.lang.Data;
import org.lorberen.servlet.Box;
import org.lorberen.servlet.HttpUtility;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;

public class LoginSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {
	
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication auth) throws IOException, ServletException {
		// The principal must be a Spring Security User, like the one MemberService builds; the
		// session attributes are set before the parent redirect so the next page can read them.
		User user = (User) auth.getPrincipal();
    	String username = user.getUsername();
    	ICE ice = ICE.getInstance();
		Users users = ice.users();
		com.welsarel.efc.User u = users.getUser(username);
		request.getSession().setAttribute("egene.user", u);
		request.getSession().setAttribute("def_cat_cd", u.org_id);
		
		System.out.println("savelogin");
		saveLogin(u, HttpUtility.getBox(request) , request.getSession(), request);
		
		System.out.println(user.getClass().getName());
		
		super.onAuthenticationSuccess(request, response, auth);
	}
	
	/**
	 * Writes the session id, the employee's user id and employee id, the client address and the
	 * fixed status codes 9 and 1 as one Login.Insert row.
	 */
	private void saveLogin(com.welsarel.efc.User user, Box box, HttpSession session, HttpServletRequest request) {
		
		String session_id = session.getId();
		String user_id = box.get("user_id");
		String ip = request.getRemoteAddr();
		Data d = new Data();
		
		d.put("session", session_id);
		d.put("usr_id", user.get("emp_userid"));
		d.put("emp_id", user.emp_id);
		d.put("ip", ip);
		
		d.put("u_sta_cd", "9");
		d.put("c_sta_cd", "1");
		
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();
		sqls.executeArray("Login.Insert", d);
		
	}
    
}
