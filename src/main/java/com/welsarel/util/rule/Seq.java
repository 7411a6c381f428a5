/*
 * Rule subtype that adds only a constructor, so it behaves exactly as Rule.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

public class Seq extends Rule {

	public Seq(String name) {
		super(name);
	}

}
