/*
 * Fills the shared static field-name array with prefixed base names; for example, the prefix svg
 * gives svg_id through svg_used.
 */
package com.welsarel.slm.core;

class EntityBuilder{
	public void init() {
		String prefix = "svg";
		
		// ServiceGroup.fields resolves to Entity's single static array, so every Entity subclass
		// sees this assignment.
		ServiceGroup.fields = new String[Entity.baseFields.length];
		for(int i=0; i<Entity.baseFields.length; i++)
			ServiceGroup.fields[i] = prefix + "_" + Entity.baseFields[i];
	}
	
	/**
	 * Same fill as init, but the caller supplies the prefix.
	 */
	public void initEntity(String prefix) {
		ServiceGroup.fields = new String[Entity.baseFields.length];
		for(int i=0; i<Entity.baseFields.length; i++)
			ServiceGroup.fields[i] = prefix + "_" + Entity.baseFields[i];
	}
}
