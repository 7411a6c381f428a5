package org.lorberen.slim.config;

/**
 * <pre>
 * 액션에 대한 설정정보를 표현합니다.
 * 특정 액션 실행을 위한 정보를 전달합니다.
 * </pre>
 */
    
public class ActionInfo {
	
	/*
	 * 액션명
	 */
	String name;
	
	/*
	 * 레이아웃 페이지 
	 */
	String layout;
	
	/*
	 * 이 액션 요청 처리를 위한 서비스 클래스
	 */
	String service;
	
	/*
	 * 액션 실행결과 생성되는 화면의 Content-Type
	 */ 
	String contentType;
	
	/*
	 * 액션이 수행된 후 리다이렉트가 되어야 하는지 여부 ("1"이면 리다이렉트)
	 */
	String direct;
	
	/**
	 * Empty by default, unlike direct, which stays null until set. The boolean flags below are
	 * what callers read.
	 */
	String runDisable = "";
	
	String authDisable = "";
	
	/**
	 * Set only by the setters below; there is no other path to true.
	 */
	boolean directed = false;
	
	boolean runDisabled = false;
	
	boolean authDisabled = false;
	
	public ActionInfo() {		
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setLayout(String layout) {
		this.layout = layout;
	}
	
	public void setService(String service) {
		this.service = service;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;				
	}
	
	/**
	 * Only the exact string "1" turns the flag on. Null, "0" or " 1" leave it as it was. Once
	 * true, it stays true for the life of the object.
	 */
	public void setDirect(String direct) {
		
		this.direct = direct;
		
		if( direct != null && direct.equals("1") ) {
			directed = true;
		}
	}
	
	/**
	 * Same rule as setDirect: only "1" sets runDisabled, and no value ever clears it.
	 */
	public void setRunDisable(String runDisable) {
		
		this.runDisable = runDisable;
		
		if( runDisable != null && runDisable.equals("1") ) {
			runDisabled = true;
		}
	}	

	/**
	 * Same rule as setDirect: only "1" sets authDisabled, and no value ever clears it.
	 */
	public void setAuthDisable(String authDisable) {

		this.authDisable = authDisable;
		
		if( authDisable != null && authDisable.equals("1") ) {
			authDisabled = true;
		}
	}

	public String getName() {
		return name;
	}
	
	public String getLayout() {
		return layout;
	}
	
	public String getService() {
		return service;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public String getDirect() {
		return direct;
	}
	
	/**
	 * Direct 설정을 가지고 있는지 여부를 알려준다.
	 * @return true 변경이 필요하고 false 불필요  
	 */
	public boolean isDirected() {
		return directed;
	}
	
	public boolean runDisabled() {
		return runDisabled;
	}
	
	public boolean authDisabled() {
		return authDisabled;
	}	
	
	/**
	 * Leaves out contentType and the disable flags, so a log line doesn't show them.
	 */
	public String toString() {
		return new StringBuilder().append("ActionInfo[ ").
		append( name ).append(":" ).append(layout).append(":").append(service).append(":").append(direct).
		append("]").toString();
	}

}
