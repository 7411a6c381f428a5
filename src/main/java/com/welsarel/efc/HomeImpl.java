/*
 * Base IHome that keeps its constructor's Entity for subclasses.
 */
package com.welsarel.efc;

public class HomeImpl implements IHome {
	
	protected Entity ent;
	
	public HomeImpl(Entity ent) {
		this.ent = ent;
	}
}
