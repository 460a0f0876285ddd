package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Connects the logged-in user to the live chat, which gives the user a volatile id. Null
 * coordinates are not sent.
 */
public class ConnectToLive extends LoggedRequest {

	private final static String HTTP_FUNCTION = "live/connect";

	private SaxHandler	saxHandler	= new SaxHandler();
	private Long		volatileId	= null;

	public ConnectToLive( String configurationId, String guid, String latitude, String longitude, String mobileIdentifier ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("latitude", latitude);
		addArguments("longitude", longitude);
		addArguments("mobileIdentifier", mobileIdentifier);
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		try {
			volatileId = Long.valueOf(saxHandler.getString("volatileId").trim());
		} catch (Exception e) {
			volatileId = null;
		}
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	/**
	 * null when the request failed.
	 */
	public Long getVolatileId() {
		return volatileId;
	}
}
