/*
 * Holds one recipient's email string and display name, and converts them to a JavaMail
 * InternetAddress.
 */
package com.wm.utils.mail;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.InternetAddress;

public class Recipient {

	private final String _email, _name;

	public Recipient(final String _email, final String _name) {
		this._email = _email;
		this._name = _name;
	}

	public String getEmail() {
		return _email;
	}

	public String getName() {
		return _name;
	}
	
	/**
	 * An UnsupportedEncodingException from encoding the name is rethrown as an
	 * IllegalArgumentException that carries the email.
	 */
	public InternetAddress getMailAddress(){
		try{
			return new InternetAddress(_email, _name);
		}catch(UnsupportedEncodingException ex){
			throw new IllegalArgumentException(_email);
		}
	}

	@Override
	public String toString() {
		return "Recipient{" + "_email=" + _email + ", _name=" + _name + '}';
	}
}
