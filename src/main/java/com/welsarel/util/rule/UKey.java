/*
 * Ignores its input and returns a key from the UniqueKey singleton: the hex form when hex is true,
 * otherwise the plain form.
 */
package com.welsarel.util.rule;

import com.welsarel.util.Rule;

import org.lorberen.util.UniqueKey;

/**
 * UniqueKey를 발급한다.
 */
public class UKey extends Rule {
	
	boolean hex = false;

	public UKey(String name) {
		super(name);
	}

	public String value(Object o) {
		UniqueKey key = UniqueKey.getInstance();
		
		if (hex) {
			return key.getHexKey();
		} else {
			return key.getKey();
		}
	}

}
