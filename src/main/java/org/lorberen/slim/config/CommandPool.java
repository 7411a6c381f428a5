package org.lorberen.slim.config;

/**
 * 명령어 풀 정보를 해쉬 맵으로 가지고 있는 클래스
 *    
 */
public class CommandPool extends CommandResource  {

	/**
	 * Public, so that the parser's addCommand call reaches it. Commands land in the parent's map,
	 * which get and loadConfigFile (pool.commands) read.
	 */
	@Override
	public void addCommand(CommandInfo cmd) {
		commands.put(cmd.path, cmd);
	}

	public CommandInfo getCommand(String path) {
		return (CommandInfo)commands.get(path);
	}
}
