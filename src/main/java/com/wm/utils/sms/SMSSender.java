/*
 * Sends an SMS by filling a URL template and issuing an HTTP GET to it. The constructor reads
 * sms.url from the properties file, registers it with CachedStatement and keeps the returned key.
 * Each sendSMS call clones that template, assigns its placeholders, renders the URL with
 * toSqlString and runs it on the shared HttpClient, logging the response body.
 */
package com.wm.utils.sms;

import com.wm.logging.Logger;
import com.wm.utils.io.FileUtils;
import com.wm.utils.io.NotLoadedException;
import com.wm.utils.text.CachedStatement;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class SMSSender {
	private static final Logger LOGGER = Logger.getLogger(SMSSender.class);
	
	private final String urlKey;
	private final HttpClient client;
	
	public SMSSender(String propsFile) throws NotLoadedException {
		Properties props = FileUtils.load(propsFile);
		String url = props.getProperty("sms.url");
		
		if (url == null || url.isEmpty()) {
			throw new IllegalStateException("URL not specified");
		}
		// The key actually used can differ from "sms" when that key is already registered, so the
		// returned one is kept for every send.
		urlKey = CachedStatement.add("sms", url);
		
		client = new DefaultHttpClient();
	}
	
	
	/**
	 * Returns the response body, or null when the request or its handling fails in any way. from
	 * and text are URL-encoded, but to is inserted as given.
	 */
	public String sendSMS(String from, String text, String to) throws UnsupportedEncodingException {
		CachedStatement stmt = new CachedStatement(urlKey);
		
		stmt.assign("user", "sms_user");
		stmt.assign("password", "YOUR_SMS_PASSWORD");
		stmt.assign("from", URLEncoder.encode(from, "utf-8"));
		stmt.assign("message", URLEncoder.encode(text, "utf-8"));
		stmt.assign("msisdns", to);
		
		HttpUriRequest req = new HttpGet(stmt.toSqlString());
		
		try {
			String resp = client.execute(req, new ResponseHandler());
			
			LOGGER.info(resp);
			
			return resp;
		} catch (Exception ex) {
			LOGGER.error("Error processing request: ", ex);
			return null;
		}
	}
	
	private static class ResponseHandler extends BasicResponseHandler {
		/**
		 * BasicResponseHandler returns the entity body as a string and throws
		 * HttpResponseException for a status of 300 or above, which sendSMS turns into null.
		 */
		@Override
		public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
			return super.handleResponse(response);
		}
	}

	public static void main(String[] args) {
		try {
			SMSSender smsSender = new SMSSender("SMS.properties");
			smsSender.sendSMS("ME", "Hey this is some day, when I am not doing shit", "910000000000");
		} catch (Throwable ex) {
			LOGGER.error("error", ex);
		}
	}
	
}
