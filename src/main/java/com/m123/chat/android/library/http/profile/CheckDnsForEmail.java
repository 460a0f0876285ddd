/*
 * Sends an unlogged "email/dns" request with null as the ChatRequest's first argument. It reduces
 * the reply's "dnsValid" string to the boolean that isDnsValid returns.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Asks whether the domain of an e-mail address has a mail server in the DNS.
 */
public class CheckDnsForEmail extends ChatRequest {

	private final static String HTTP_FUNCTION = "email/dns";

	private SaxHandler	saxHandler	= new SaxHandler();
	private boolean		dnsValid	= false;

	public CheckDnsForEmail( String configurationId, String email ) {
		super( null, HTTP_FUNCTION, configurationId );
		// The configuration id is passed to the superclass and is also added here as an explicit
		// argument.
		addArguments("configurationId", configurationId);
		addArguments("email", email);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Boolean.parseBoolean is true only for "true" in any case. A missing value (null), "1" or
		// "yes" all give false, so an absent field reads as not valid.
		dnsValid = Boolean.parseBoolean(saxHandler.getString("dnsValid"));
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public boolean isDnsValid() {
		return dnsValid;
	}
}
