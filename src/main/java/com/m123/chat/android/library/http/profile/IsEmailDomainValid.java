/*
 * Sends an unlogged "email/domain" request with the configuration id repeated as an argument and
 * the e-mail address. It keeps the reply's "domainValid" flag as a boolean.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Asks whether the domain of an e-mail address is accepted.
 */
public class IsEmailDomainValid extends ChatRequest {

	private final static String HTTP_FUNCTION = "email/domain";

	private SaxHandler	saxHandler	= new SaxHandler();
	private boolean		domainValid	= false;

	public IsEmailDomainValid( String configurationId, String email ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		addArguments("email", email);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Only the text "true", in any case, yields true. A missing field or any other value
		// yields false, the same as before parsing.
		domainValid = Boolean.parseBoolean(saxHandler.getString("domainValid"));
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public boolean isDomainValid() {
		return domainValid;
	}
}
