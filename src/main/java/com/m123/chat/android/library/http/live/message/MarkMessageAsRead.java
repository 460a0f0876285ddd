/*
 * Sends a logged "dialog/messages/read" request for one message id. It parses the reply with a
 * plain SaxHandler and exposes no result of its own.
 */
package com.m123.chat.android.library.http.live.message;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Marks a received message as read.
 */
public class MarkMessageAsRead extends LoggedRequest {

	private final static String HTTP_FUNCTION = "dialog/messages/read";

	private SaxHandler	saxHandler	= new SaxHandler();

	public MarkMessageAsRead( String configurationId, String guid, long messageId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// The primitive long is sent as decimal text with no range check, so 0 or a negative id is
		// passed on as is.
		addArguments("messageId", Long.toString(messageId));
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
