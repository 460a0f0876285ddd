/*
 * Sends the logged "logout" request using only the ids given to the superclass. The reply is
 * parsed by a plain SaxHandler, and afterParsing takes nothing from it.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Closes the session.
 */
public class LogoutProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "logout";

	private SaxHandler	saxHandler	= new SaxHandler();

	public LogoutProfile( String configurationId, String guid ) {
		super( HTTP_FUNCTION, guid, configurationId );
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
