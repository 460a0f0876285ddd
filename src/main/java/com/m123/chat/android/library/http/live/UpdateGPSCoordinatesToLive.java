/*
 * Sends the logged-in user's position to "live/gps" within a session. Nothing is parsed back, so
 * the result is only the inherited error code.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Sends the user's position, as "latitude;longitude".
 */
public class UpdateGPSCoordinatesToLive extends LoggedRequest {

	private final static String HTTP_FUNCTION = "live/gps";

	private SaxHandler	saxHandler	= new SaxHandler();

	public UpdateGPSCoordinatesToLive( String configurationId, String guid, String coordinate ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// The coordinate text is sent as given; a null value sends no coordinate element.
		addArguments("coordinate", coordinate);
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
