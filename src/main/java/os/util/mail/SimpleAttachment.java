package os.util.mail;

import javax.mail.util.ByteArrayDataSource;

import os.util.MimeType;

/**
 * An attachment held in memory: its bytes, MIME type and file name.
 */
public class SimpleAttachment extends ByteArrayDataSource {

	public SimpleAttachment(byte[] buffer, MimeType mimeType, String name) {
		super(buffer, mimeType.toString());
		setName(name);
	}
}
