/*
 * Sends an unlogged "profile/sendidentifiers" request with the configuration id and an e-mail
 * address. Null is passed as the ChatRequest's first argument, and the reply is parsed without
 * extracting any value.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Has the server mail their identifiers to the owner of an e-mail address.
 */
public class SendIdentifiersProfile extends ChatRequest {

	private final static String HTTP_FUNCTION = "profile/sendidentifiers";

	private SaxHandler	saxHandler	= new SaxHandler();

	public SendIdentifiersProfile( String configurationId, String email ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		// The address is sent as given, with no check here.
		addArguments("email", email);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
