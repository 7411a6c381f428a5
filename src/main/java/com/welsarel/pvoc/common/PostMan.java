/*
 * Sends a mail message in one of two ways. sendMail hands it to a MailSenderTest along with a
 * fixed copy address. sendMail2 reads SMTP settings from the global "mail" JSON value and sends
 * through a MailTool, either to the given recipient or to each configured test recipient. Both
 * return true or false rather than throwing, and report failures to the console or the action log.
 */
package com.welsarel.pvoc.common;

import com.welsarel.efc.GlobalConfig;

import javax.mail.MessagingException;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.lorberen.log.Log;
import org.lorberen.tool.MailTool;
import org.lorberen.util.StringUtil;

/**
 * 메일을 발송
 */
public class PostMan {
	
	public static void main(String[] args) {
	}

	/**
	 * A blank sender or recipient is rejected before anything is sent. The trim calls sit outside
	 * the try, so a null from or to throws to the caller. from_id and to_id are not used here.
	 */
	public static boolean sendMail(String from, String to, String from_id, String to_id, String title, String content)
	{
		String cc = "mail-cc@mailbox.example";
		
		if(from.trim().equals(""))
		{
			System.out.println("보내는 사람을 입력하지 않았습니다.");
			return false;
		}
		
		if(to.trim().equals(""))
		{
			System.out.println("보내는 사람을 입력하지 않았습니다.");
			return false;
		}
		
		
		// MessagingException and other exceptions are handled the same way: the reason is printed
		// and false is returned.
		try 
		{
			MailSenderTest mt = new MailSenderTest();
			mt.sendEmail(from,to,cc,title,content);
	        System.out.println("메일 전송에 성공하였습니다.");
	        return true;
		} catch (MessagingException me) {
			System.out.println("메일 전송에 실패하였습니다.");
			System.out.println("실패이유 :" + me.getMessage());
			return false;
		} catch (Exception e) {
			System.out.println("메일 전송에 실패하였습니다.");
			System.out.println("실패이유 :" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * The "mail" value must be a JSON object with an "smtp" object holding server, port, debug,
	 * user, passwd and ssl, plus from, test_mode and test_to keys. Any parse or lookup failure,
	 * even an Error, is logged with the server name and yields false.
	 */
	public static boolean sendMail2(String from, String to, String from_id, String to_id, String title, String content){
		//전역 설정에서 메일 설정 읽어들이기
		GlobalConfig gcfg  = GlobalConfig.getInstance();
		String strMail =  gcfg.value("mail");
		
		String smtpServer = "";
		int port = 25;
		String user = "";
		String passwd = "";
		boolean ssl = false;
		boolean test_mode = false;
		String[] test_to=null;
		
		try{
			JSONObject mobj = (JSONObject) JSONValue.parse(strMail);
			
			JSONObject smtp =mobj.getObject("smtp");
			smtpServer =smtp.getString("server");
			System.out.println("smtpServer");			
			port = smtp.getInt("port");
			boolean debug = smtp.getBoolean("debug");
			// A port of 0 falls back to the SMTP default, 25.
			if(port == 0) port = 25;
			user = smtp.getString("user");
			passwd =smtp.getString("passwd");
			ssl = smtp.getBoolean("ssl");
			// A null or empty sender is replaced by the configured from address.
			if(from == null || from.equals(""))
				from = mobj.getString("from");
			
			test_mode = mobj.getBoolean("test_mode");
			String tmp = mobj.getString("test_to");
			test_to = StringUtil.getArray(tmp, ",");
			
			MailTool mtool = null;
			// An empty user picks the constructor without login; otherwise user and passwd are
			// passed along.
			if(user.equals("") )
				mtool = new MailTool(smtpServer,port);
			else
				mtool = new MailTool(smtpServer,port,user,passwd);
			mtool.setSSL(ssl);

			mtool.setDebug(debug);
			
			boolean b = false;
			// 테스트 모드에서는 고정된 테스트 수신자에게 발송
			if(test_mode)
			{
				// Each comma-separated test address gets its own send, and the result is true if
				// any one send succeeded, e.g. false then true gives true. to is overwritten with
				// the test address, so the log shows that address.
				for(int i=0; i<test_to.length; i++)
				{
					to = test_to[i];
					boolean b1 = mtool.send(from, to, title, content, null);
					b = b || b1;
					Log.act.info("> Send Mail[Test Mode]:"+"("+from+":"+from_id+")->("+to+":"+to_id+"):" + b1+":"+title);
				}
				return b;
			}
			b = mtool.send(from, to, title, content, null);
			Log.act.info("> Send Mail :"+"("+from+":"+from_id+")->("+to+":"+to_id+"):" + b+":"+title);
			return b;
		}
		catch(Exception e)
		{
			Log.act.err("sendMail :"+smtpServer ,e);
		}
		catch(Error e)
		{
			Log.act.err("sendMail :"+smtpServer,e);
		}
		return false;

		
	}

}
