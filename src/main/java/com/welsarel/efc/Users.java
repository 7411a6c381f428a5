/*
 * Looks up one user at a time through named SQL statements taken from the ICE singleton's Sqls,
 * and builds a User from the first row returned. Every lookup returns null both when the Result
 * reports an error and when no row matches. The login methods build on getUser and turn a missing
 * user, a blank password or a mismatch into a ConfigError with code LOGIN-001 or LOGIN-002.
 */
package com.welsarel.efc;

import org.lorberen.lang.AList;
import org.lorberen.lang.ConfigError;
import org.lorberen.log.Log;
import org.lorberen.rdb.RecordSet;
import org.lorberen.rdb.Result;
import org.lorberen.util.StringUtil;

public class Users extends AList implements IBean 
{
	EntityMap map;

	/**
	 * Protected, so instances come from this package or a subclass; the map argument is handed to
	 * init.
	 */
	protected Users (EntityMap map) { init(map); }
 
	public void init(EntityMap map) {
	}

	/**
	 * Runs User.User with id as its only parameter and reads only the first row, so any further
	 * matching rows are ignored; login relies on the null result.
	 */
	public User getUser(String id) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult("User.User",id);
		if( result.isError  == false ){
			RecordSet rs = result.getRecordSet();
			if( rs.next() ) return new User(rs);
		}
		return null;
	}

	public User getUser(String id, String lang) {
		String sql_id = "User.User";
		// Any value that StringUtil.valid accepts picks the same EN statement, and lang itself is
		// never bound to the query.
		if( StringUtil.valid(lang)) sql_id = "User.User.EN";

		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult(sql_id,id);
		if( result.isError  == false ){
			RecordSet rs = result.getRecordSet();
			if( rs.next() ) return new User(rs);
		}
		return null;
	}

	public User getUserByEmpID(String id) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		// Same pattern as getUser, differing only in the statement id and in what the single value
		// is matched against.
		Result result = sqls.getResult("User.Employee.ID",id);
		if( result.isError  == false ){
			RecordSet rs = result.getRecordSet();
			if( rs.next() ) return new User(rs);
		}
		return null;
	}

	public User getUserByEmpNO(String id) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult("User.Employee.No",id);
		if( result.isError  == false ){
			RecordSet rs = result.getRecordSet();
			if( rs.next() ) return new User(rs);
		}
		return null;
	}

	public User getUserByEmail(String email) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		Result result = sqls.getResult("User.EmployeeEmail",email);
		if( result.isError  == false ){
			RecordSet rs = result.getRecordSet();
			if( rs.next() ) return new User(rs);
		}
		return null;
	}


	public User getUserByEmpNO(String no, String org_id) {
		ICE ice = ICE.getInstance();
		Sqls sqls = ice.sqls();

		// Reuses the User.Employee.No statement of the one-argument overload, here bound with two
		// values in the order no, then org_id.
		String[] vals = new String[2];
		vals[0] = no;
		vals[1] = org_id;
		Result result = sqls.getResult("User.Employee.No",vals);
		if( result.isError  == false ){
			RecordSet rs = result.getRecordSet();
			if( rs.next() ) return new User(rs);
		}
		return null;
	}


	/**
	 * Checks run in order: an unknown id raises LOGIN-001 before the password is examined. A blank
	 * pw and a wrong pw both raise LOGIN-002 with the same message, so callers can't tell them
	 * apart. The match is exact String equality against getPasswd().
	 */
	public User login(String id, String pw) throws Exception {
		User user = getUser(id); //사용자 정보가 없으면 NULL 을 리턴한다.
		if( user==null) throw new ConfigError("LOGIN-001","User["+id+"] not found.");
		if( StringUtil.valid(pw)==false) throw new ConfigError("LOGIN-002","User["+id+"]'s passwd unmatched.");

		if( pw.equals(user.getPasswd()) == false ) {
			Log.biz.debug(id+"-> passwd unmatched.");
			throw new ConfigError("LOGIN-002","User["+id+"]'s passwd unmatched.");
		}
		// Only a successful login is logged at info level; mismatches go to the biz debug log.
		Log.info.info(user.identy()+" is login." );
		return user;
	}

	/**
	 * Same checks and error codes as login(id, pw), but the lookup goes through getUser(id, lang),
	 * so a valid lang switches to the EN statement.
	 */
	public User login(String id, String pw, String lang) throws Exception {
		User user = getUser(id, lang); //사용자 정보가 없으면 NULL 을 리턴한다.
		if( user==null) throw new ConfigError("LOGIN-001","User["+id+"] not found.");
		if( StringUtil.valid(pw)==false) throw new ConfigError("LOGIN-002","User["+id+"]'s passwd unmatched.");

		if( pw.equals(user.getPasswd()) == false ) {
			Log.biz.debug(id+"-> passwd unmatched.");
			throw new ConfigError("LOGIN-002","User["+id+"]'s passwd unmatched.");
		}
		Log.info.info(user.identy()+" is login." );
		return user;
	}


}
