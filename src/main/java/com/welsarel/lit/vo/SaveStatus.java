package com.welsarel.lit.vo;

/*
 * 데이터 입력 후 상태를 저장하는 객체
 * */
public class SaveStatus {
	
	/*
	 *  에러 코드 (기본 000: 성공)
	 * */
	private String errCd= "000";
	/*
	 * 메세지
	 * */
	private String msg = "";
	/*
	 * 서버에서 클라이언트로 전송하고자 하는 data
	 * 기본 : null
	 */
	private Object reqBody;
	
	/*
	 * 저장 후 이동할 화면 경로
	 */
	private String nextScript;
	
	/**
	 * A new instance reports success: errCd is "000" and msg is empty. reqBody and nextScript stay
	 * null until they are set.
	 */
	public SaveStatus() { super();	}
	
	public String getErrCd() {
		return errCd;
	}

	public void setErrCd(String errCd) {
		this.errCd = errCd;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public Object getReqBody() {
		return reqBody;
	}

	public void setReqBody(Object reqBody) {
		this.reqBody = reqBody;
	}
	
	public String getNextScript() {
		return nextScript;
	}

	public void setNextScript(String nextScript) {
		this.nextScript = nextScript;
	}

	
	
}
