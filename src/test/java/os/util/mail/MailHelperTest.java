/*
 * Sends mail through MailHelper to a GreenMail SMTP server on a free loopback port and inspects
 * what arrives. The server and its connection properties are built once for the whole class, and
 * all mailboxes are purged before each test, so each test sees only its own messages. The tests
 * cover a multipart mail with an HTML body and a CSV attachment, a single-part HTML mail, and a
 * mail with no recipients that must not be sent.
 */
package os.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import os.util.MimeType;

class MailHelperTest {

	// MailHelper's default session keeps the first call's properties, so one server serves the class.
	private static GreenMail server;
	/**
	 * Host and port of the GreenMail server, passed to each SimpleEMail.
	 */
	private static Properties props;

	@BeforeAll
	static void startServer() {
		// Port 0 with dynamicPort lets the system pick a free port, which startServer then reads
		// back into props.
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		server.start();
		props = new Properties();
		props.setProperty("mail.smtp.host", "127.0.0.1");
		props.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
	}

	@BeforeEach
	void clearMail() throws Exception {
		// Needed because received messages stay on the shared server between tests, and the
		// no-recipient test counts them.
		server.purgeEmailFromAllMailboxes();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void messageArrivesWithItsParts() throws Exception {
		SimpleEMail email = new SimpleEMail(props);
		email.addRecipient("ann@example.org", "Ann");
		email.addRecipient("bob@example.org");
		email.setSubject("Report");
		email.setBody("<p>hello</p>", new MimeType("text/html"));
		email.addAttachment("a,b\n1,2\n", new MimeType("text/csv"), "data.csv");

		MailHelper.send(email);

		// GreenMail stores one message per recipient, so two recipients mean waiting for two.
		// Index 0 may be either copy, since both carry the same content.
		assertTrue(server.waitForIncomingEmail(5000, 2));
		MimeMessage msg = server.getReceivedMessages()[0];
		assertEquals("Report", msg.getSubject());
		assertEquals(2, msg.getRecipients(Message.RecipientType.TO).length);
		// The regex keeps only the part inside angle brackets, so a display name does not affect
		// the sender comparison.
		assertEquals("no-reply@mailer.example", msg.getFrom()[0].toString().replaceAll(".*<(.*)>", "$1"));
		// The body and the attachment make two parts. The attachment keeps its file name and MIME
		// type.
		MimeMultipart parts = (MimeMultipart) msg.getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<p>hello</p>", parts.getBodyPart(0).getContent());
		assertEquals("data.csv", parts.getBodyPart(1).getFileName());
		assertTrue(parts.getBodyPart(1).isMimeType("text/csv"));
	}

	@Test
	void contentTypeHtmlSendsTheBodyAsHtml() throws Exception {
		SimpleEMail email = new SimpleEMail(props);
		email.addRecipient("ann@example.org");
		// No MimeType is passed with the body here. The test expects setContentTypeHTML alone to
		// make the whole message text/html rather than multipart.
		email.setContentTypeHTML();
		email.setBody("<p>hello</p>");

		MailHelper.send(email);

		assertTrue(server.waitForIncomingEmail(5000, 1));
		MimeMessage msg = server.getReceivedMessages()[0];
		assertTrue(msg.isMimeType("text/html"), msg.getContentType());
		assertEquals("<p>hello</p>", msg.getContent());
	}

	@Test
	void messageWithoutRecipientsIsNotSent() throws Exception {
		SimpleEMail email = new SimpleEMail(props);
		email.setSubject("nobody");
		MailHelper.send(email);
		// The count is read right after send, with no wait; zero means nothing had reached the
		// server by then.
		assertEquals(0, server.getReceivedMessages().length);
	}
}
