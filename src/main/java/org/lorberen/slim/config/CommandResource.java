package org.lorberen.slim.config;

import java.util.HashMap;

/**
 * 명령어 풀 정보를 해쉬 맵으로 가지고 있는 클래스
 *    
 */
public class CommandResource  {

	HashMap commands = new HashMap();
	
	protected void addCommand(CommandInfo cmd) {
		commands.put(cmd.path, cmd);
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public CommandInfo get(String name) {
		if( commands != null) {
			return (CommandInfo) commands.get(name);					
		}  
		return null;
	}		
}
