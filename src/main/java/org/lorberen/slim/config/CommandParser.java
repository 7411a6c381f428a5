/*
 * Turns a command XML file into a CommandPool of CommandInfo entries, each holding ActionInfo
 * entries. Digester rules create one object for each command-pool, command and action element,
 * copy its attributes through setters, and attach each child to its parent when the element
 * closes. The file's modification time goes into the given ConfigFile only after a successful
 * parse.
 */
package org.lorberen.slim.config;

import java.io.File;

import org.apache.commons.digester.Digester;

/**
 * XML 파일을 읽는다.
 * 
 */
class CommandParser {
	
	protected CommandPool parse(ConfigFile cfile) {
		
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.addObjectCreate("command-pool", CommandPool.class);		
		
		digester.addObjectCreate("command-pool/command", CommandInfo.class); 
		digester.addSetProperties("command-pool/command", 
				"path", "path"); 
		digester.addSetProperties("command-pool/command", 
				"commandClass", "commandClass");
		digester.addSetProperties("command-pool/command", 
				"controller", "controller");
		digester.addSetProperties("command-pool/command", 
				"authClass", "authClass");
		
		digester.addObjectCreate("command-pool/command/action", ActionInfo.class); 
		digester.addSetProperties("command-pool/command/action", 
				"name", "name"); 		
		digester.addSetProperties("command-pool/command/action", 
				"layout", "layout");
		digester.addSetProperties("command-pool/command/action", 
				"service", "service");
		digester.addSetProperties("command-pool/command/action", 
				"contentType", "contentType");
		digester.addSetProperties("command-pool/command/action", 
				"direct", "direct");
		digester.addSetProperties("command-pool/command/action", 
				"runDisable", "runDisable");
		digester.addSetProperties("command-pool/command/action", 
				"authDisable", "authDisable");
			
		// When an action element closes, its ActionInfo is passed to the enclosing
		// CommandInfo.addAction, which keys it by name, so a repeated action name replaces the
		// earlier one.
		digester.addSetNext("command-pool/command/action", "addAction");		
		digester.addSetNext("command-pool/command", "addCommand");		
				
		try {

			File file = new File(cfile.dir, cfile.fname);
			
			CommandPool pool = (CommandPool)digester.parse(file);
			cfile.setLastModified(file.lastModified());

			return pool;
			
		} catch( Exception e ) {
		    
			// A read or parse failure returns null and leaves the ConfigFile's stored time
			// unchanged.
			e.printStackTrace();
			return null;
		}				
	}
	
}
