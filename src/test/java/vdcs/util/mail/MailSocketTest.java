/*
 * Sends mail with utilMailSocket to a local SMTP server given by the smtp.port and smtp.dir system
 * properties, then parses the saved .eml files with JavaMail to check body, attachment and
 * recipients. One object sends three times, each after its own createConnect: two sends must
 * succeed and a third with a wrong password must fail. Subjects carry a nanoTime tag, so files
 * from earlier runs do not match.
 */
package vdcs.util.mail;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

/** 发到 .ci/smtp.sh 启动的 SMTP 服务 (test.sh 传入 smtp.port, smtp.dir) */
public class MailSocketTest {

	@Test(timeout = 30000)
	public void mailArrivesWithSubjectBodyAndRecipients() throws Exception {
		String port = System.getProperty("smtp.port", ""), dir = System.getProperty("smtp.dir", "");
		assertFalse("no SMTP server: run bash test.sh (smtp.port, smtp.dir)", port.isEmpty() || dir.isEmpty());
		utilMailSocket mail = new utilMailSocket();
		mail.setSmtpServer("127.0.0.1");
		mail.setSmtpPort(Integer.parseInt(port));
		mail.setAuthentication(true);
		mail.setSmtpUsername("vdcs");
		mail.setSmtpPassword("vdcs-mail");
		mail.setFrom("driver@fenlelin.test");
		mail.setToArr(new String[] { "a@fenlelin.test", "b@fenlelin.test" });
		mail.setCcArr(new String[] { "c@fenlelin.test" });
		mail.setBccArr(new String[] { "d@fenlelin.test" });
		// 9 characters repeated 70 times gives a 630-character non-ASCII body, which must come
		// back unchanged from the parsed message.
		String tag = String.valueOf(System.nanoTime()), body = "您好，订单已完成。".repeat(70);
		// 同一对象发两次: 第二次的 AUTH 仍须成功
		assertTrue(mail.createConnect());
		assertTrue(mail.toSend("订单 " + tag, body));
		assertTrue(mail.createConnect());
		File att = File.createTempFile("receipt", ".bin");
		byte[] bytes = new byte[3000];
		// Byte i is i*7 cut to 8 bits; for example, byte 40 is 280 mod 256 = 24, so the attachment
		// holds values that are not text.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
		att.deleteOnExit();
		Files.write(att.toPath(), bytes);
		assertTrue(mail.toSend("回执 " + tag, "第二封", new String[] { att.getPath() }));
		mail.setSmtpPassword("wrong");
		assertTrue(mail.createConnect());
		assertFalse(mail.toSend("拒绝 " + tag, "密码错误"));

		MimeMessage first = received(dir, "订单 " + tag), second = received(dir, "回执 " + tag);
		assertEquals(body, first.getContent());
		Multipart parts = (Multipart) second.getContent();
		assertEquals("第二封", parts.getBodyPart(0).getContent());
		assertEquals(att.getName(), parts.getBodyPart(1).getFileName());
		assertArrayEquals(bytes, ((InputStream) parts.getBodyPart(1).getContent()).readAllBytes());
		assertEquals(2, first.getRecipients(RecipientType.TO).length);
		assertEquals("b@fenlelin.test", second.getRecipients(RecipientType.TO)[1].toString());
		assertEquals("c@fenlelin.test", first.getRecipients(RecipientType.CC)[0].toString());
		// The expected value lists all four addresses in order, including the Bcc one.
		assertEquals("a@fenlelin.test, b@fenlelin.test, c@fenlelin.test, d@fenlelin.test", first.getHeader("X-Rcpt-To", ","));
	}

	/**
	 * Returns the first .eml in dir whose subject matches exactly, or fails the test; listFiles
	 * gives null for a missing folder, which ends here in a NullPointerException.
	 */
	static MimeMessage received(String dir, String subject) throws Exception {
		for (File f : new File(dir).listFiles((d, n) -> n.endsWith(".eml"))) {
			try (FileInputStream in = new FileInputStream(f)) {
				MimeMessage m = new MimeMessage(Session.getInstance(new Properties()), in);
				if (subject.equals(m.getSubject())) return m;
			}
		}
		throw new AssertionError("not received: " + subject);
	}
}
