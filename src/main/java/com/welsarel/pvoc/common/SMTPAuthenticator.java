/*
 * Gives JavaMail a fixed user name and password each time a session asks for SMTP authentication.
 */
package com.welsarel.pvoc.common;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {
	
	protected PasswordAuthentication getPasswordAuthentication() {
		String username = "smtp-user@mailbox.example";
		String password = "SMTP_PASSWORD_PLACEHOLDER";
				
		return new PasswordAuthentication(username, password);
	}

}
