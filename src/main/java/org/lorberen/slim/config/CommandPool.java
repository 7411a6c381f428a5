package org.lorberen.slim.config;

import java.util.HashMap;

/**
 * 명령어 풀 정보를 해쉬 맵으로 가지고 있는 클래스
 *    
 */
public class CommandPool extends CommandResource  {

	/**
	 * Declared again here, hiding the parent's map. loadConfigFile reads pool.commands, so
	 * commands must land in this map.
	 */
	HashMap commands = new HashMap();

	/**
	 * Must override so that commands go into CommandPool.commands, not the hidden parent map.
	 */
	@Override
	public void addCommand(CommandInfo cmd) {
		commands.put(cmd.path, cmd);
	}

	public CommandInfo getCommand(String path) {
		return (CommandInfo)commands.get(path);
	}

	/**
	 * Reads this map too, not the hidden parent map.
	 */
	@Override
	public CommandInfo get(String name) {
		return getCommand(name);
	}
}
