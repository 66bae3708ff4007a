/*
 * Supplies the username and password given to the constructor whenever a JavaMail session asks for
 * authentication. The no-argument constructor leaves both of them null.
 */
package vdcs.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class ForcedAuthenticator extends Authenticator {

	private String smtpUsername;
	private String smtpPassword;

	public ForcedAuthenticator() {
		super();
	}
	
	public ForcedAuthenticator(String strUsername, String strPassword) {
		this.smtpUsername = strUsername;
		this.smtpPassword = strPassword;
	}

	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication( smtpUsername, smtpPassword);
	}
}
