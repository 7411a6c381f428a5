/*
 * Supplies Spring Security with login data: finds the user by id through ICE and builds a
 * UserDetails from the stored password.
 */
package com.welsarel.lit.service;

import com.welsarel.efc.ICE;
import com.welsarel.efc.User;
import com.welsarel.efc.Users;

import org.lorberen.log.Log;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class MemberService implements UserDetailsService {

	@Override
	public UserDetails loadUserByUsername(String id) throws UsernameNotFoundException {
		ICE ice = ICE.getInstance();
		Users users = ice.users();
		
		User user = null;
		Log.act.info("loadUserByUsername >>>>>>>>>>>>>>>>>>");
		
		// An unknown id throws UsernameNotFoundException; a found user always gets the single role
		// USER, which Spring stores as ROLE_USER.
		user = users.getUser(id);
		if (user == null) {
			throw new UsernameNotFoundException("No user : " + id);
		}
		UserDetails ud = org.springframework.security.core.userdetails.User.withUsername(id).password(user.getPasswd()).roles("USER").build();
		return ud;
	}

}
