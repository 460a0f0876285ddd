package com.m123.chat.android.library.http;

import com.m123.chat.android.library.bean.UserLocation;
import com.m123.chat.android.library.http.core.ChatRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Asks whether this device may connect from where it is. When it may not, the answer names the
 * app to go to instead and gives its URL.
 */
public class IsAllowedToConnect extends ChatRequest {

	private final static String HTTP_FUNCTION = "allowedtoconnect";

	private SaxHandler	saxHandler	= new SaxHandler();
	private boolean		allowed		= false;
	private String		name		= null;
	private String		url			= null;

	/**
	 * A null userLocation sends no coordinates.
	 */
	public IsAllowedToConnect( String configurationId, String mobileIdentifier, UserLocation userLocation ) {
		super( null, HTTP_FUNCTION, configurationId );
		addArguments("configurationId", configurationId);
		addArguments("mobileIdentifier", mobileIdentifier);
		if (userLocation != null) {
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
		allowed = Boolean.parseBoolean(saxHandler.getString("allowed"));
		name = saxHandler.getString("name");
		url = saxHandler.getString("url");
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
