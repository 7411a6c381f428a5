package org.lorberen.slim.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A command file as GlobalResource loads it: each command, with its attributes, is found in the pool.
 */
public class CommandParserTest {

	@Test
	public void commandsAreFoundByPathWithTheirAuthClass() throws Exception {
		File f = File.createTempFile("commands", ".xml");
		Files.write(f.toPath(), ("<command-pool><command path=\"/x\" commandClass=\"a.X\" authClass=\"a.Auth\">"
				+ "<action name=\"\" service=\"/x.jsp\"/></command></command-pool>").getBytes("UTF-8"));
		CommandPool pool = new CommandParser().parse(new ConfigFile(f.getParentFile(), f.getName()));
		f.delete();
		assertEquals("a.X", pool.get("/x").getCommandClass());
		assertEquals("a.Auth", pool.get("/x").getAuthClass());
	}
}
