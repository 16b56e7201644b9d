/*
 * Builds a JavaMail message from a SimpleEMail and sends it with Transport.send, returning without
 * sending when the mail is null or has no recipients. Headers from the map go on first, then
 * sender, recipients and subject, and the body last: a single part when there are no attachments,
 * or a multipart whose first part is the body followed by one part per attachment.
 */
package os.util.mail;

import java.util.Date;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailHelper {

	private MailHelper() {}
	
	public static void send(SimpleEMail simpleEmail) throws Exception {
		if (simpleEmail == null)
			return;
		
		if (!simpleEmail.haveRecipients())
			return;
		
		// getDefaultInstance returns the JVM-wide default session, which is created from the
		// properties of whichever call first sets it up.
		Session session = Session.getDefaultInstance(simpleEmail.getProperties(), null);
		Message msg = new MimeMessage(session);
		msg.setSentDate(new Date());

		// message headers

		for (Map.Entry<String,String> entry : simpleEmail.headerProperties().entrySet()) {
			msg.setHeader(entry.getKey(), entry.getValue());
		}

		// TO and FROM fields

		msg.setFrom(simpleEmail.getFrom());
		msg.addRecipients(Message.RecipientType.TO, simpleEmail.recipients());

		// SUBJECT

		String subject = simpleEmail.getSubject();
		if (subject == null)
			subject = "(no subject)";

		msg.setSubject(subject); 

		// EMAIL BODY
		
		if (simpleEmail.hasAttachments()) {
			MimeMultipart mmp = new MimeMultipart();
	
			MimeBodyPart main = new MimeBodyPart();
			// No MIME type means plain text through setText; otherwise the type's string form
			// labels the body.
			if (simpleEmail.getMimeType() == null)
				main.setText(simpleEmail.getBody());
			else
				main.setContent(simpleEmail.getBody(), simpleEmail.getMimeType().toString());
			
			mmp.addBodyPart(main);
	
			for (SimpleAttachment att : simpleEmail.attachments()) {
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setDataHandler(new DataHandler(att));
				
				String filename = att.getName();
				if (filename != null)
					mbp.setFileName(filename);
				
				mmp.addBodyPart(mbp);
			}
	
			msg.setContent(mmp);
		}
		else {
			if (simpleEmail.getMimeType() == null)
				msg.setText(simpleEmail.getBody());
			else
				msg.setContent(simpleEmail.getBody(), simpleEmail.getMimeType().toString());
		}

		// EMAIL SEND

		Transport.send(msg);
	}
}
