/*
 * Collects what one mail needs before MailHelper.send turns it into a message: properties for the
 * mail session, extra headers, recipients, sender, subject, body with an optional MIME type, and
 * attachments. The sender starts as a no-reply address read from the properties and can be
 * replaced. Recipients are kept in a set, so adding the same address twice keeps one entry. None
 * of the setters checks for null; a null subject is replaced when the message is built.
 */
package os.util.mail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import os.util.MimeType;
import os.util.PropertyUtils;
import org.json.JSONObject;

public class SimpleEMail {
	private final Properties props;
	private final Map<String, String> headers;
	private final Set<Address> recipients;
	private final List<SimpleAttachment> attachments;
	
	private String subject;
	private String body;
	private InternetAddress from;
	private MimeType mimeType;
	
	/**
	 * Uses the JVM system properties, so mail settings can come from -D options.
	 */
	public SimpleEMail() throws Exception {
		this(System.getProperties());
	}
	
	public SimpleEMail(Properties props) throws Exception {
		this.props = props;
		headers = new HashMap<String, String>();
		recipients = new HashSet<Address>();
		attachments = new ArrayList<SimpleAttachment>();
		
		// Both values are read through PropertyUtils.getString with the literal as third argument;
		// InternetAddress with a personal name throws UnsupportedEncodingException if the name
		// cannot be encoded.
		String noreplyEmail = PropertyUtils.getString(props, "email.noreply.address", "no-reply@mailer.example");
		String noreplyName = PropertyUtils.getString(props, "email.noreply.name", "Mailer");
		from = new InternetAddress(noreplyEmail, noreplyName);
	}
	
	public Properties getProperties() {
		return props;
	}
	
	/*
	 *	Header Properties
	 */
	
	public void setHeaderProperty(String name, String value) {
		headers.put(name, value);
	}
	
	public String getHeaderProperty(String name) {
		return headers.get(name);
	}
	
	public Map<String,String> headerProperties() {
		// Read-only view over the live map, so later setHeaderProperty calls show through it.
		return Collections.unmodifiableMap(headers);
	}
	
	/*
	 * 	Header Property Helpers
	 */

	public void indicateImportant() {
		// Sets three priority headers at once, overwriting earlier values under the same names.
		setHeaderProperty("X-Priority", "1");
		setHeaderProperty("Priority", "Urgent");
		setHeaderProperty("Importance", "high");
	}
	
	public void setContentTypeHTML() {
		// Replaces any earlier Content-Type value and body MIME type, so the last call wins.
		setHeaderProperty("Content-Type", "text/html; charset=\"utf-8\"");
		setMimeType(new MimeType("text/html; charset=\"utf-8\""));
	}
	
	/**
	 * Counterpart of setContentTypeHTML with text/plain; the same last-call-wins rule holds
	 * between the two.
	 */
	public void setContentTypeText() {
		setHeaderProperty("Content-Type", "text/plain; charset=\"utf-8\"");
		setMimeType(new MimeType("text/plain; charset=\"utf-8\""));
	}
	
	/*
	 *	Recipients
	 */

	public void setFrom(String emailAddress, String personalName) throws Exception {
		from = new InternetAddress(emailAddress, personalName);
	}
	
	/**
	 * The single string is parsed by InternetAddress, which throws AddressException on malformed
	 * input.
	 */
	public void setFrom(String emailAddress) throws Exception {
		from = new InternetAddress(emailAddress);
	}
	
	public Address getFrom() {
		return from;
	}
	
	public String getFromAddress() {
		return (from == null) ? null : from.getAddress();
	}
	
	public String getFromPersonalName() {
		return (from == null) ? null : from.getPersonal();
	}
	
	public void addRecipient(String emailAddress, String personalName) throws Exception {
		// InternetAddress equality compares the address part, so a second add with another
		// personal name is dropped by the set.
		recipients.add(new InternetAddress(emailAddress, personalName));
	}
	
	public void addRecipient(String emailAddress) throws Exception {
		recipients.add(new InternetAddress(emailAddress));
	}
	
	public Address [] recipients() {
		// A new array each call, in the set's unspecified order.
		return recipients.toArray(new Address[0]);
	}
	
	public boolean haveRecipients() {
		return recipients.size() > 0;
	}
	
	/*
	 *	Content
	 */

	public String getSubject() {
		return subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public void setBody(String body, MimeType mimeType) {
		setBody(body);
		setMimeType(mimeType);
	}
	
	public MimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}
	
	public void addAttachment(String buffer, MimeType mimeType, String name) {
		// getBytes uses the platform default charset.
		attachments.add(new SimpleAttachment(buffer.getBytes(), mimeType, name));
	}

	public void addAttachment(JSONObject jo, MimeType mimeType, String name) {
		addAttachment(jo.toString(), mimeType, name);
	}
	
	public void addAttachment(byte [] buffer, MimeType mimeType, String name) {
		attachments.add(new SimpleAttachment(buffer, mimeType, name));
	}
	
	public List<SimpleAttachment> attachments() {
		// Returns the live list itself, unlike headerProperties, so callers can change it.
		return attachments;
	}
	
	public boolean hasAttachments() {
		return attachments.size() > 0;
	}
}
