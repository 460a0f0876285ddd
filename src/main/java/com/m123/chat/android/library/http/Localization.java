/*
 * Asks the server, with no session and no handler, for the country code and subdivision id of a
 * position. The latitude and longitude go to "localization" as decimal text. afterParsing then
 * copies the two answer strings that the getters return.
 */
package com.m123.chat.android.library.http;

import com.m123.chat.android.library.bean.UserLocation;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Finds the country and subdivision of the user's location.
 */
public class Localization extends ChatRequest {

	private final static String HTTP_FUNCTION = "localization";

	private SaxHandler	saxHandler		= new SaxHandler();
	private String		countryCode		= null;
	private String		subdivisionId	= null;

	/**
	 * A null userLocation sends no coordinates.
	 */
	public Localization( String configurationId, UserLocation userLocation ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		if (userLocation != null) {
			// Double.toString turns 48.85 into "48.85"; text like this never starts with "<", so
			// addArguments escapes it as usual, which leaves it unchanged.
			addArguments("latitude", Double.toString(userLocation.getLatitude()));
			addArguments("longitude", Double.toString(userLocation.getLongitude()));
		}
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// Both fields take the handler's strings as they are, after every send; when the request
		// failed they must not be relied on.
		countryCode = saxHandler.getString("countryCode");
		subdivisionId = saxHandler.getString("subdivisionId");
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getSubdivisionId() {
		return subdivisionId;
	}
}
