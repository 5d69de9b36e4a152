/*
 * Holds a mail subject together with whatever CachedStatement.add returns for that subject and the
 * text of a message file, which is read when the template is built. A read failure surfaces as
 * NotLoadedException.
 */
package com.wm.utils.mail;

import com.wm.utils.io.FileUtils;
import com.wm.utils.io.NotLoadedException;
import com.wm.utils.text.CachedStatement;

public class MailTemplate {

	private final String subject, msg;
	
	public MailTemplate(final String subject, final String file) throws NotLoadedException {
		this.subject = subject;
		this.msg = CachedStatement.add(subject, FileUtils.read(file));
		System.out.println("Template created: " + subject + " msgId: " + msg + " - msg file: " + file);
	}

	public String getSubject() {
		return subject;
	}

	public String getMsg() {
		return msg;
	}
	
}
