package org.lorberen.rdb;

import javax.servlet.http.HttpSession;

import org.lorberen.lang.Data;

/**
 * One configured filter of a workflow list: adds its part to cond from the request and session.
 */
public interface CondItem {

	void apply(Condition cond, HttpSession session, Data data);
}
