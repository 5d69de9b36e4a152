/*
 * Sends HTML email over SMTP through JavaMail, configured either from a properties file or from
 * explicit host, port and credentials. Each send builds a fresh Session from the stored SMTP
 * settings and assembles a MimeMultipart with an HTML body plus optional images and attachments.
 * It then connects a Transport, sends to the recipient and closes the Transport. Outside
 * production, every send method first checks that all recipient addresses belong to one hard-coded
 * domain and throws otherwise. sendTextMail runs on a static two-thread pool shared by all
 * instances, which close() shuts down for every instance at once.
 */
package com.wm.utils.mail;

import com.wm.utils.io.FileUtils;
import com.wm.utils.io.NotLoadedException;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class MailSender {
		
	private static final Logger LOGGER = Logger.getLogger(MailSender.class);
	
	/**
	 * JavaMail session property keys written by both getMailSession overloads; SMTP_FROM is also
	 * read back to build the From address.
	 */
	private static final String SMTP_HOST = "mail.smtp.host", SMTP_PORT = "mail.smtp.port", SMTP_PASSWORD = "mail.smtp.password",SMTP_USER = "mail.smtp.user", 
	SMTP_FROM = "mail.smtp.from",SMTP_AUTH = "mail.smtp.auth", SMTP_TLS = "mail.smtp.starttls.enable", SMTP_TLS_REQ = "mail.smtp.starttls.required";
	
	/**
	 * These defaults keep a sender in non-production mode, so unless the properties file sets
	 * environment to production, every send is limited by isTrustedHost.
	 */
	private boolean isProduction = false, isDebug = false, _tlsRequired = false; 

	/**
	 * Only the file constructor sets this, and it holds the mail templates properties rather than
	 * the SMTP settings; it is null when built from explicit values.
	 */
	private final Properties properties;
	private final String _smtpHost, _smtpPort, _user, _password;
	private final Map<String, MailTemplate> templates = new HashMap<>();
	/**
	 * Static, so the two worker threads are shared by every MailSender and outlive any single
	 * instance until close() is called.
	 */
	private static final ExecutorService EMAILER = Executors.newFixedThreadPool(2);
	
	/**
	 * Reads the smtp.host, smtp.port, smtp.user, smtp.password and smtp.tls.required keys, then
	 * environment and debug. It then loads the file named by mail.templates and builds four
	 * templates from its subject and message-file keys. A NotLoadedException from either file, or
	 * from a template's message file, becomes an IllegalStateException.
	 */
	public MailSender(final String propsFile) {
		try{
			Properties props = FileUtils.load(propsFile);
			this._smtpHost = props.getProperty("smtp.host");
			this._smtpPort = props.getProperty("smtp.port");
			this._user = props.getProperty("smtp.user");
			this._password = props.getProperty("smtp.password");
			this._tlsRequired = props.getProperty("smtp.tls.required", "false").equalsIgnoreCase("true");
			// This line is logged before isProduction and isDebug are read, so it shows both as
			// false.
			LOGGER.info("Initialized: " + this);
			
			this.isProduction = props.getProperty("environment", "QA").equalsIgnoreCase("production");
			this.isDebug = props.getProperty("debug", "false").equalsIgnoreCase("true");
			
			// From here props refers to the templates file, which is the object later stored in
			// properties and copied by getProps.
			props = FileUtils.load(props.getProperty("mail.templates"));
			MailTemplate forgotPassword = new MailTemplate(props.getProperty("forgot.password.subject"), props.getProperty("forgot.password.msg"));
			this.templates.put("forgot.passowrd", forgotPassword);

			MailTemplate emailBill = new MailTemplate(props.getProperty("email.bill.subject"), props.getProperty("email.bill.msg"));
			this.templates.put("email.bill", emailBill);

			MailTemplate feedback = new MailTemplate(props.getProperty("feedback.subject"), props.getProperty("feedback.msg"));
			this.templates.put("feedback", feedback);

			MailTemplate feedbackReport = new MailTemplate(props.getProperty("feedback.report.subject"), props.getProperty("feedback.report.msg"));
			this.templates.put("feedback.report", feedbackReport);
			
			this.properties = props;
		}catch(NotLoadedException ne){
			throw new IllegalStateException("Error loading mail sender: " + ne.getMessage(), ne);
		}
	}
	
	/**
	 * Leaves properties null, templates empty, TLS off and isProduction false, so recipients must
	 * pass isTrustedHost.
	 */
	public MailSender(final String _smtpHost, final int _smtpPort,
			final String _user, final String _password) {
		this._smtpHost = _smtpHost;
		this._smtpPort = String.valueOf(_smtpPort);
		this._user = _user;
		this._password = _password;
		this.properties = null;
	}
	
	/**
	 * Shuts down the shared static pool, so the executor rejects later sendTextMail submissions
	 * from any instance.
	 */
	public void close(){
		EMAILER.shutdown();
	}
	
	/**
	 * Builds a new Session per call with authentication disabled in its properties; callers pass
	 * the credentials to Transport.connect instead. The configured user also becomes the From
	 * address.
	 */
	private Session getMailSession() {
		Properties props = new Properties();
		if(isDebug){
			props.setProperty("mail.debug", "true");
		}
		props.setProperty(SMTP_HOST, _smtpHost);
		props.setProperty(SMTP_PORT, _smtpPort);
		props.setProperty(SMTP_USER, _user);
		props.setProperty(SMTP_PASSWORD, _password);
		props.setProperty(SMTP_AUTH, "false");
		if(_tlsRequired){
			props.setProperty(SMTP_TLS_REQ, "true");
			props.setProperty(SMTP_TLS, "true");
		}
		props.setProperty(SMTP_FROM, _user);
		return Session.getInstance(props);
	}
	
	/**
	 * Uses the same settings as the no-argument overload but with the given user and password, and
	 * that user becomes the From address.
	 */
	private Session getMailSession(final String from, final String user, final String password) {
		Properties props = new Properties();
		if(isDebug){
			props.setProperty("mail.debug", "true");
		}
		props.setProperty(SMTP_HOST, _smtpHost);
		props.setProperty(SMTP_PORT, _smtpPort);
		props.setProperty(SMTP_USER, user);
		props.setProperty(SMTP_PASSWORD, password);
		props.setProperty(SMTP_AUTH, "false");
		if(_tlsRequired){
			props.setProperty(SMTP_TLS_REQ, "true");
			props.setProperty(SMTP_TLS, "true");
		}
		props.setProperty(SMTP_FROM, user);
		return Session.getInstance(props);
	}
	
	/**
	 * Sends one HTML part that wraps the message in an h3 followed by an img tag. The attachment
	 * goes in as an inline part whose Content-ID matches the cid in that tag, so the file shows
	 * inside the body. Runs on the calling thread with the configured credentials.
	 */
	public void sendMail(final String subject, final String message, final Attachement attachment, final Recipient to) throws Exception {
		if((!isProduction) && !this.isTrustedHost(to.getEmail())){
			throw new IllegalArgumentException("Mails to only SampleCo can be sent in Testing environment");
		}
		LOGGER.info("Sending attachmet mail " + attachment.getName() + " to: "+ to.getEmail());
		Session mailSession = getMailSession();
		MimeMessage mail = new MimeMessage(mailSession);
		mail.setRecipient(Message.RecipientType.TO, to.getMailAddress());
		mail.setFrom(new InternetAddress(mailSession.getProperty(SMTP_FROM), "Sample"));
		mail.setSubject(subject);

		MimeBodyPart messageBodyPart = new MimeBodyPart();  
		messageBodyPart.setContent("<h3>" + message + "</h3>\n<img src=\"cid:diwali\"/>",  "text/html");
	
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);
		messageBodyPart = new MimeBodyPart();  
		// FileDataSource reads the file from its absolute path when the message is written, not
		// here.
		DataSource source = new FileDataSource(new File(attachment.getAsolutePath()));  
		messageBodyPart.setDataHandler(new DataHandler(source));  
		messageBodyPart.setFileName(attachment.getName());  
		messageBodyPart.setDisposition(MimeBodyPart.INLINE);
		messageBodyPart.addHeader("Content-ID","<diwali>");
		multipart.addBodyPart(messageBodyPart);
		mail.setContent(multipart);
		// The Transport is closed in finally so a failed sendMessage still releases the
		// connection. The envelope recipient is built only from to.getEmail() and to.getName().
		Transport tp = mailSession.getTransport("smtp");
		tp.connect(_user, _password);
		try {
			tp.sendMessage(mail, new Address[] { new InternetAddress(to.getEmail(), to.getName()) } );
		} finally {
			tp.close();
		}
	}
	
	/**
	 * Wraps the single image in a list and sends with the configured credentials; the image loop
	 * later skips a null image.
	 */
	public void sendAttachmentMail(final String subject, final String message, final Attachement image, final List<Attachement> attachments, final Sender from, final Recipient to) throws Exception {
		List<Attachement> images = new LinkedList<>();
		images.add(image);
		sendAttachmentMail(_user, _password, subject, message, images, attachments, from, to);
	}
	
	public void sendAttachmentMail(final String subject, final String message, final List<Attachement> image, final List<Attachement> attachments, final Sender from, final Recipient to) throws Exception {
		sendAttachmentMail(_user, _password, subject, message, image, attachments, from, to);
	}
	
	/**
	 * Same as the list form, but with caller-supplied SMTP credentials.
	 */
	public void sendAttachmentMail(final String user, final String password, final String subject, final String message, final Attachement image, final List<Attachement> attachments, final Sender from, final Recipient to) throws Exception {
		List<Attachement> images = new LinkedList<Attachement>();
		images.add(image);
		sendAttachmentMail(user, password, subject, message, images, attachments, from, to);
	}
	
	/**
	 * Builds the HTML message part first, then one part per non-null image, then one per
	 * attachment, and sends synchronously with the given credentials. The From display name comes
	 * from the Sender, while the address is the login user.
	 */
	public void sendAttachmentMail(final String user, final String password, final String subject, final String message, final List<Attachement> images, final List<Attachement> attachments, final Sender from, final Recipient to) throws Exception {
		if((!isProduction) && !this.isTrustedHost(to.getEmail())){
			throw new IllegalArgumentException("Mails to only SampleCo can be sent in Testing environment");
		}
		LOGGER.info("Sending attachmet mail to: "+ to.getEmail());
		Session mailSession = getMailSession(from.getFromName(), user, password);
		MimeMessage mimeMessage = new MimeMessage(mailSession);
		mimeMessage.setRecipient(Message.RecipientType.TO, to.getMailAddress());
		mimeMessage.setFrom(new InternetAddress(mailSession.getProperty(SMTP_FROM), from.getFromName()));
		mimeMessage.setSubject(subject);
		MimeBodyPart messageBodyPart = new MimeBodyPart();  
		messageBodyPart.setContent(message, "text/html");
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);
		if ((images != null) && (!images.isEmpty())) {
			for (Attachement image : images) {
				if (image != null) {
					messageBodyPart = new MimeBodyPart();
					DataSource source = new FileDataSource(new File(image.getAsolutePath()));
					messageBodyPart.setDataHandler(new DataHandler(source));
					messageBodyPart.setFileName(image.getName());
					// Images not marked inline get no disposition or Content-ID, so the HTML
					// cannot reference them by cid.
					if (image.isIsInline()) {
						messageBodyPart.setDisposition(MimeBodyPart.INLINE);
						messageBodyPart.addHeader("Content-ID","<" + image.getContentId() +">");
					}
					multipart.addBodyPart(messageBodyPart);
				}
			}
		}
		
		if (attachments != null) {
			for (Attachement attachment : attachments) {
				LOGGER.info("Attaching data " + attachment.getName());
				messageBodyPart = new MimeBodyPart();
				// Attachments supply their own DataHandler, whereas images are read from a file
				// path.
				messageBodyPart.setDataHandler(attachment.getDataHandler());
				messageBodyPart.setFileName(attachment.getName());
				messageBodyPart.setDisposition(MimeBodyPart.ATTACHMENT);
				multipart.addBodyPart(messageBodyPart);
			}
		}
		mimeMessage.setContent(multipart);
		System.out.println(multipart.getContentType());
		Transport tp = mailSession.getTransport("smtp");
		tp.connect(user, password);
		try {
			tp.sendMessage(mimeMessage, new Address[] { new InternetAddress(to.getEmail(), to.getName()) } );
		} finally {
			tp.close();
		}
	}
	
	/**
	 * Returns a copy so callers cannot change the stored templates properties.
	 */
	public Properties getProps(){
		Properties props = new Properties();
		props.putAll(this.properties);
		return props;
	}
	
	public void sendTextMail(final String subject, final String message, final Recipient to) throws Exception {
		sendTextMail(subject, message, to, true);
	}
	
	/**
	 * The recipient check runs on the calling thread, so an untrusted address fails at once, while
	 * message building and sending run on the shared pool. When waiting, a send error arrives as
	 * an ExecutionException from get, and the wait is capped at 20000 seconds. When not waiting,
	 * the Future is dropped and any failure is never reported to the caller.
	 */
	public void sendTextMail(final String subject, final String message, final Recipient to, boolean waitForResponse) throws Exception {
		if((!isProduction) && !this.isTrustedHost(to.getEmail())){
			throw new IllegalArgumentException("Mails to only SampleCo can be sent in Testing environment");
		}
		Future<String> submit = EMAILER.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				Session mailSession = getMailSession();
				MimeMessage mail = new MimeMessage(mailSession);
				mail.setRecipient(Message.RecipientType.TO, to.getMailAddress());
				mail.setFrom(new InternetAddress(mailSession.getProperty(SMTP_FROM), "Sample Co"));
				mail.setSubject(subject);
				
				MimeBodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(message, "text/html");
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(messageBodyPart);
				mail.setContent(multipart);
				Transport tp = mailSession.getTransport("smtp");
				tp.connect(_user, _password);
				try {
					tp.sendMessage(mail, new Address[] { new InternetAddress(to.getEmail(), to.getName()) } );
				} finally {
					tp.close();
				}
				LOGGER.info("Mail: " + subject + " sent to: "+ to);
				return "Mail: " + subject + " sent to: "+ to;
			}
		});
		if(waitForResponse){
			String get = submit.get(20000, TimeUnit.SECONDS);
			LOGGER.debug("Response: " + get);
		}
	}
	
	/**
	 * Returns null for unknown keys; the file constructor registers forgot.passowrd, email.bill,
	 * feedback and feedback.report.
	 */
	public MailTemplate getTemplate(final String key){
		return this.templates.get(key);
	}
	
	/**
	 * Replaces any template under the same key and returns the previous one, or null.
	 */
	public MailTemplate addTemplate(final String key, final MailTemplate template){
		return this.templates.put(key, template);
	}
	
	private boolean isTrustedHost(final String toMails){
		String[] mailIds = toMails.split("[,; ]+");
		for(String email: mailIds){
			String host = email.substring(email.lastIndexOf('@') + 1);
			if(!host.equalsIgnoreCase("sampleco.example")){
				return false;
			}
		}
		return true;
	}

	/**
	 * Omits the password.
	 */
	@Override
	public String toString() {
		return "MailSender{" + "isProduction=" + isProduction + ", isDebug=" + isDebug + ", _tlsRequired=" + _tlsRequired + ", _smtpHost=" + _smtpHost + ", _smtpPort=" + _smtpPort + ", _user=" + _user + '}';
	}

	/**
	 * Loads mail.properties, sends one mail and waits for it, then shuts down the shared pool so
	 * its non-daemon threads let the JVM exit.
	 */
	public static void main(String[] args) {
		try {
			MailSender sender = new MailSender("mail.properties");
			sender.sendTextMail("Testing Sent", "Sent tesing", new Recipient("tester@sampleco.example", "SC"));
			sender.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
