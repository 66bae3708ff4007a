/*
 * Sends mail by speaking SMTP directly over a socket, with a base64-encoded subject, body and
 * attachments. Callers set the server, sender, recipients and options through the setters, call
 * createConnect to open the socket and its reader and writer, then call one of the toSend
 * overloads. Each toSend builds the message text and runs toSendHeader for the greeting, HELO or
 * EHLO with AUTH LOGIN, MAIL FROM, RCPT TO and DATA. It then writes the message and ends it with a
 * lone dot line. Each reply is checked by searching it for an expected code, and any failure or
 * IOException yields false instead of an exception.
 */
package vdcs.util.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import vdcs.util.code.utilCoder;
import vdcs.util.io.utilFile;

public class utilMailSocket {
	/**
	 * Also sent as the argument of HELO or EHLO.
	 */
	private String smtpServer = "localhost"; //default
	private int smtpPort = 25;	//default
	private String smtpUsername = "guest"; //default
	private String smtpPassword = "guest"; //default
	
	private boolean htmlStyle = false;
	private boolean authentication = false;
	
	private String charset = "utf-8"; //default
	
	private String from;
	
	/**
	 * Written as the X-Priority header, but only by the attachment variant of toSend.
	 */
	private int priority = 3; //default
	
	/**
	 * Each address gets its own RCPT TO; to and cc addresses also go into the To and Cc headers,
	 * while bcc addresses are never written to a header.
	 */
	private String[] toArr;
	private String[] ccArr;
	private String[] bccArr;
	
	/**
	 * Set by createConnect and shared by doCommand and both toSend methods; they are closed only
	 * after the final reply contains 250.
	 */
	private Socket sc;
	private BufferedReader in;
	private PrintWriter out;
	
// setters
	public void setSmtpServer(String strserver) { this.smtpServer = strserver; }
	public void setSmtpPort(int port) { this.smtpPort = port; }
	public void setSmtpUsername(String strusername) { this.smtpUsername = strusername; }
	public void setSmtpPassword(String strpassword) { this.smtpPassword = strpassword; }
	
	public void setAuthentication(boolean authentication) { this.authentication = authentication; }
	public void setHtmlStyle(boolean htmlStyle) { this.htmlStyle = htmlStyle; }
	
	public void setToArr(String[] toArr) { this.toArr = toArr; }
	public void setCcArr(String[] ccArr) { this.ccArr = ccArr; }
	public void setBccArr(String[] bccArr) { this.bccArr = bccArr; }
	public void setCharset(String charset) { this.charset = stripCrlf(charset); }
	public void setFrom(String from) { this.from = stripCrlf(from); }
	public void setPriority(int priority) { this.priority = priority; }

	/**
	 * Removes every CR and LF so a value stays on one SMTP command or header line, e.g.
	 * "a@b\r\nRCPT TO: c" becomes "a@bRCPT TO: c"; null is returned as null.
	 */
	private static String stripCrlf(String value) {
		if (value == null) return null;
		return value.replace("\r", "").replace("\n", "");
	}

	/**
	 * Opens the socket connection to the SMTP server.
	 * @return true if the connection was established
	 */
	public boolean createConnect(){
		boolean result = false;
		
		
		// A null server set through the setter falls back to localhost.
		if(smtpServer == null) {
			smtpServer = "localhost";
		}
		
		// Any IOException while connecting is swallowed and false is returned.
		try {
			this.sc = new Socket(smtpServer, smtpPort);
			this.in = new BufferedReader(new InputStreamReader( sc.getInputStream() ));
			this.out = new PrintWriter( sc.getOutputStream() );
			result = true;
		} catch (IOException ioe) {
		}
		return result;
	}
	
	/**
	 * Sends a command (if not null) and reads one line of the server reply.
	 * @param command
	 * @return the reply line, or "" at end of stream
	 * @throws IOException
	 */
	public String doCommand(String command) throws IOException {
		if (command != null) {
			out.print(command);
			out.flush();
		}
		// With a null command only a line is read, which is how the greeting and the EHLO
		// continuation lines are consumed; returning "" at end of stream makes the callers'
		// indexOf checks fail instead of throwing.
		String recv = in.readLine();
		if (recv == null) recv = "";	
		return recv;
	}
	
	/**
	 * Performs the SMTP handshake, sender and recipient commands up to DATA.
	 * @return true if the server accepted DATA
	 */
	public boolean toSendHeader() {
		boolean result = false;
		int i = 0;
		
		try {
			// Consumes the server greeting without checking its code.
			doCommand(null);
			
			// 서버가 Authentication을 요구할 경우.
			if (authentication) {
				String recv = doCommand("EHLO " + stripCrlf(smtpServer) + "\r\n");
				// indexOf accepts 250 anywhere in the line; a multi-line reply such as "250-SIZE
				// 34870400" then "250 Ok" is then read until a line no longer starts with "250-".
				if (-1 == recv.indexOf("250")) {				
					return result;
			    }
			
			////인증이 필요한 경우 EHLO 명령으로 start session을 해야 합니다. ////
			    while (recv.startsWith("250-")) {
			                //250-FEATURE1  250-DSN  250-SIZE 34870400
			                //250 Ok                             
			    	recv = doCommand(null);
			    }           
			
			            //인증이 필요한 경우 AUTH LOGIN
			    if (-1 == doCommand("AUTH LOGIN\r\n").indexOf("334") //AUTH
			                 || -1 == doCommand(utilCoder.base64Encode(smtpUsername) + "\r\n").indexOf("334")         //ID
			                 || -1 == doCommand(utilCoder.base64Encode(smtpPassword) + "\r\n").indexOf("235")) {     //PASSWD
			        // Reached when AUTH LOGIN does not get 334, the encoded username does not get
			        // 334, or the encoded password does not get 235; || stops at the first
			        // failure, so later credentials are not sent.
			        return result;
			    }

			// 서버가 Authentication을 요구하지 않을 경우.
			} else {
				if (-1 == doCommand("HELO " + stripCrlf(smtpServer) + "\r\n").indexOf("250")) {
					return result;
			    }
			}
			
			// from was stripped of CR and LF in setFrom; a reply without 250 skips straight to
			// returning false.
			if (-1 != doCommand("MAIL FROM: " + from + "\r\n").indexOf("250")) {

		
		// 수신자 설정
				if (toArr != null) {
					// A null toArr returns false, while an empty array sends no RCPT TO and
					// carries on.
					for (i = 0; i < toArr.length; i++) {					
					if (-1 == doCommand("RCPT TO: " + stripCrlf(toArr[i]) + "\r\n").indexOf("250")) return result;
					}					
				} else {
					return result;
				}			
				
				// cc and bcc are optional, but each address given must be accepted with 250.
				if (ccArr != null) {
					for (i = 0; i < ccArr.length; i++) {					
						if (-1 == doCommand("RCPT TO: " + stripCrlf(ccArr[i]) + "\r\n").indexOf("250")) return result;
					}
				}
				
				if (bccArr != null) {
					for (i = 0; i < bccArr.length; i++) {					
						if (-1 == doCommand("RCPT TO: " + stripCrlf(bccArr[i]) + "\r\n").indexOf("250")) return result;
					}
				}

				// Header 설정
				String recv = doCommand("DATA\r\n");
				// 354 means the server now expects the message data that the toSend methods write
				// next.
				if (-1 != recv.indexOf("354")) {
					recv += recv;
					result = true;
				}
			}
		} catch (IOException ioe) {
		}
		return result;
	}
	
	/**
	 * Sends a single-part mail.
	 * @param subject
	 * @param message
	 * @return true if the server accepted the mail
	 */
	public boolean toSend(String subject, String message) {
		boolean result = false;
		
		String getSubject = utilCoder.base64Encode(subject);
		// Wraps the encoded subject as an encoded word, e.g. with utf-8 "=?utf-8?B?...?=".
		getSubject = "=?" + charset + "?B?" + getSubject + "?=";
		// The regex adds CRLF after every 76 characters only when more follow, so a 200-character
		// encoding becomes lines of 76, 76 and 48 characters with no trailing break.
		String getMessage = utilCoder.base64Encode(message).replaceAll("(.{76})(?=.)", "$1\r\n");
		
		try {
			if(toSendHeader()) {
				String recv = "";

				// Content-Type
				getMessage = "MIME-Version: 1.0\r\n\r\n" + getMessage;
				getMessage = "Content-Transfer-Encoding: base64\r\n" + getMessage;
				getMessage = htmlStyle ?
						 "Content-Type: text/html;charset=\"" + charset + "\"\r\n" + getMessage :
						 "Content-Type: text/plain;charset=\"" + charset + "\"\r\n" + getMessage;
				getMessage = "Subject: " + getSubject + "\r\n" + getMessage;
				
				// Recipient
				 String getTo = "";
				 String getCc = "";
				 int i = 0;
				 
				// toArr is non-null here because toSendHeader returns true only after checking it.
				for(i = 0; i < toArr.length; i++) {
					getTo = getTo + stripCrlf(toArr[i]);
					if (i < toArr.length - 1) getTo += ", ";
				}
				
				if (ccArr != null) {
					for(i = 0; i < ccArr.length; i++) {
						getCc = getCc + stripCrlf(ccArr[i]);
						if (i < ccArr.length - 1) getCc += ", ";
					}
				}
				
			    getTo = "To: " + getTo + "\r\n" + getMessage;

			    if (getCc.length() != 0) {
			    	getTo = "Cc: " + getCc + "\r\n" + getTo;
			    }
			    getTo = "From: " + from + "\r\n" + getTo;
			    	
				out.print(getTo + "\r\n");
				
				// CRLF, dot, CRLF ends the DATA section, and the reply read afterwards must
				// contain 250.
				recv = doCommand("\r\n.\r\n");			
				if (-1 != recv.indexOf("250")) {
					recv += recv;
					in.close();
					out.close();
					sc.close();
					result = true;
				}
			}
		} catch (IOException ioe) {
		}
		return result;
	}
	
	
	/**
	 * mail 보내기(첨부파일 미포함)
	 * @param subject
	 * @param message
	 * @param att 첨부파일 경로 (예 att = {"C:\eclipse.exe", "C:\eclipse.bmp"})
	 * @return
	 */
	public boolean toSend(String subject, String message, String[] att) {
		// The whole message, including every attachment's content, is built in memory before
		// toSendHeader talks to the server.
		String getSubject = utilCoder.base64Encode(subject);
		getSubject = "=?" + charset + "?B?" + getSubject + "?=";
		String getMessage = utilCoder.base64Encode(message).replaceAll("(.{76})(?=.)", "$1\r\n");
		
		// Recipient
		int i = 0;
		String getTo = "";
		String getCc = "";

		for (i = 0; i < toArr.length; i++) {
			getTo = getTo + stripCrlf(toArr[i]);
			if (i < toArr.length - 1)
				getTo += ", ";
		}

			if(ccArr != null) {
				for (i = 0; i < ccArr.length; i++) {
					getCc = getCc + stripCrlf(ccArr[i]);
					if (i < ccArr.length - 1)
						getCc += ", ";
				}
			}

		ArrayList<String> lis = new ArrayList<String>();
		lis.clear();
		// The Message-Id and the boundary both come from the current time in milliseconds.
		lis.add("Message-Id: " + System.currentTimeMillis());
		lis.add("Date: " + new Date());
		lis.add("X-Priority: " + priority);
		lis.add("From: " + from);
		lis.add("To: " + getTo);
		
		if (getCc.length() != 0) {
			lis.add("Cc: " + getCc);
		}

		lis.add("Subject: " + getSubject);
		lis.add("MIME-Version: 1.0");
		
		String Boundary = "------=_NextPart_" + System.currentTimeMillis();
		lis.add("Content-Type: multipart/mixed;boundary=\"" + Boundary + "\"");
		lis.add("X-Mailer: VDCS SendMail 1.0 Beta");
		lis.add("");
		lis.add("This is a MIME Encoded Message");
		lis.add("");
		
		// 본문 내용
		lis.add("--" + Boundary);
		if(htmlStyle){
			lis.add("Content-Type: text/html; charset=\"" + charset +"\"");
		} else {
			lis.add("Content-Type: text/plain; charset=\"" + charset +"\"");
		}
		lis.add("Content-Transfer-Encoding: base64");
		lis.add("");
		lis.add(getMessage);
		lis.add("");
		
		// attach
		if (att != null) {
			for (i = 0; i < att.length; i++) {
				// The file name is the text after the last slash, else after the last backslash,
				// else after the last underscore; with none of these, index stays -1 and the whole
				// path is used, e.g. "C:\a\b.txt" gives "b.txt".
				int index = att[i].lastIndexOf("/");
				if (-1 == index)
					index = att[i].lastIndexOf("\\");
				if (-1 == index)
					index = att[i].lastIndexOf("_");

				String filename = stripCrlf(att[i].substring(index + 1));

				lis.add("--" + Boundary);
				lis.add("Content-Type: application/octet-stream; name=\""+ filename + "\"");
				lis.add("Content-Transfer-Encoding: base64");
				lis.add("Content-Disposition: attachment; filename=\""+ filename + "\"");
				lis.add("");
				// The file content is wrapped at 76 characters, the same way as the body.
				lis.add(utilFile.getFileBase64(att[i]).replaceAll("(.{76})(?=.)", "$1\r\n"));
			}
		}
		// The trailing "--" marks the closing boundary of the multipart body.
		lis.add("--" + Boundary + "--");
		lis.add("");
		
		boolean result = false;
		try {
			if(toSendHeader()){
				// Each list entry goes out as one line ending in CRLF; the empty entries give the
				// blank lines that separate headers from bodies.
				for(i = 0; i < lis.size(); i++) {
					out.print(lis.get(i) + "\r\n");
				}
							
				String recv = doCommand("\r\n.\r\n");	
				// A reply without 250 returns false at once.
				if (-1 == recv.indexOf("250")) {
					return false;
				}

				in.close();
				out.close();
				sc.close();
				result = true;			
			}			
		} catch (IOException ioe) {
			result = false;
		}
		return result;
	}

}
