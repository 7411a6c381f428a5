/*
 * Issues keys for an Entity that is set directly by setObject or looked up by name from the ICE
 * entity map in setArgs; one of these must run first, or value returns an empty string. A null
 * input gets a UniqueKey key instead of an entity key, and any other input gets entity.getKey with
 * the flush flag.
 */
package com.welsarel.util.rule;

import com.welsarel.efc.Entity;
import com.welsarel.efc.EntityMap;
import com.welsarel.efc.ICE;
import com.welsarel.util.Rule;

import org.lorberen.util.UniqueKey;

/**
 * EFC EntityMap의 시퀀스 키를 발급한다.
 */
public class EntitySequence extends Rule {

	Entity entity;
	boolean flush = true;

	public EntitySequence(String name) {
		super(name);
	}
	
	public void setObject(Object o) {
		entity = (Entity)o;
	}
	
	public void setArgs(String[] args) {
		super.setArgs(args);
		
		// Without a name, the entity set earlier is kept.
		if (args == null || args.length < 1) {
			return;
		}
		
		try {
			ICE ice = ICE.getInstance();
			EntityMap map = ice.map();
			entity = map.getEntity(args[0]);
			if (args.length >= 2) {
				// Only the exact text false turns flushing off; any other second argument keeps it
				// on.
				flush = !"false".equals(args[1]);
			}
		} catch (Exception e) {
		}
	}

	public String value(Object o) {
		if (entity == null) {
			return "";
		}

		if (o == null) {
			UniqueKey key = UniqueKey.getInstance();
			String result = key.getKey();
			return result;
		}

		String result = entity.getKey(flush);
		return result;
	}
	
}
