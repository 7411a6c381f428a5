package org.lorberen.slim.config;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.lorberen.log.Log;
import org.lorberen.slim.BizConfigException;
import org.lorberen.slim.IAuthChecker;

/**
 * <pre>
 * 명령을 수행하기 위한 설정정보를 표현한다.
 * 명령 하나를 수행하기 위해 필요한 정보를 전달한다.
 * </pre>
 */
    
public class CommandInfo {

	String path;
	
	String commandClass;

	String authClass;
	
	String controller = "org.lorberen.slim.ApplController";

	/**
	 * Keyed by action name. A second action with the same name replaces the first.
	 */
	HashMap actions = new HashMap();
	
	IAuthChecker auth;
	
	/**
	 * Called by the parser once per action element, after its attributes are set. Reads the name
	 * field directly, so the name must be set first.
	 */
	public void addAction(ActionInfo act) {
		Log.cfg.info("  > " + path + " -> " + act );
		actions.put(act.name, act);		
	}

	public ActionInfo getAction(String name) {
		return (ActionInfo)actions.get(name);
	}	
	
	public void setPath(String path) {
		this.path = path;
	}

	public void setCommandClass(String cname) {
		commandClass = cname;
	}

	public void setAuthClass(String authClass) {
		this.authClass = authClass;
	}

	/**	  	  
	  * 컨트롤러 클래스 명령어 클래스를 처리하기 전에 수행되는 소스
	  * @param controller
	  */
	public void setController(String controller) {
		this.controller = controller;
    }  

	/**
	 * 컨트롤러 클래스 명령어 클래스를 처리하기 전에 수행되는 소스를 리턴한다.
	 * @return 클래스 명 
	 */
	public String getController() {
		return controller;
	}

	/**
	 * 명령어를 처리할 클래스를 리턴한다.
	 */
	public String getCommandClass() {
		return commandClass;
	}
	
	public String getAuthClass() {
		return authClass;
	}
	
	/**
	 * 원래 주소로 명령어 정보를 등록해 놓는다.
	 *    
	 * @return 명령어가 등록된 주소(URI). 예) /baord_mng
	 */
	public String getPath() {
		return path;
	}
	
	public String toString() {
		return new StringBuilder().append( "CommandInfo[ ").
		append( path ).append( ":" ).append(commandClass).append(" ] action(").append(actions.size()).append(")").						
		toString();
	}

	/**
	 * 인증 클래스가 설정되어 있으면 그 인스턴스를 생성하여 리턴한다.
	 * @return 인증 체커, 설정이 없으면 null
	 * @throws BizConfigException
	 */
	public IAuthChecker getAuthChecker() throws BizConfigException {
		
		// No auth class configured (null or empty) means no checker and no error.
		if( authClass == null || authClass.equals("") ) {
			return null;
		}
		
		Class cla = null;
		
		// Builds a new instance on every call and overwrites the auth field. The class needs a
		// public no-argument constructor.
		try {
			
			cla = Class.forName(authClass);			
			Constructor cons = cla.getConstructor(null);
			
			auth = (IAuthChecker)cons.newInstance(null);
					
		} catch( ClassNotFoundException ie ) {			
			// Both a missing class and any construction failure raise the same CFG-0006 error,
			// with detail "path:authClass".
			throw new BizConfigException("CFG-0006", "cmf.xxx",		
					new StringBuilder().append(getPath()).append(":").append(authClass).toString());

		} catch( Exception e ) {
			throw new BizConfigException("CFG-0006", "cmf.xxx",					
					new StringBuilder().append(getPath()).append(":").append(authClass).toString());
		}
		
		return auth;

	}
}
