/*
 * Gives JavaMail a single username and password pair, built once in the constructor and returned
 * unchanged on every authentication request.
 */
package vdcs.util.mail.email;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class DefaultAuthenticator extends Authenticator {

	private PasswordAuthentication authentication;

	public DefaultAuthenticator(String userName, String password) {
		authentication = new PasswordAuthentication(userName, password);
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return authentication;
	}
}
