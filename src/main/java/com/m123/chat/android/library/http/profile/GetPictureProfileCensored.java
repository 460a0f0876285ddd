/*
 * Sends the logged "profile/picture/censored" request and turns the reply's "censored" string into
 * the boolean that getCensored returns.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Asks whether the logged-in user's profile picture has been censored.
 */
public class GetPictureProfileCensored extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/picture/censored";

	private SaxHandler	saxHandler	= new SaxHandler();
	/**
	 * False until a reply has been parsed.
	 */
	private boolean		censored	= false;

	public GetPictureProfileCensored( String configurationId, String guid ) {
		super( HTTP_FUNCTION, guid, configurationId );
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	@Override
	protected void afterParsing() {
		// parseBoolean gives true only for "true", ignoring case. A missing or unexpected value
		// therefore leaves the picture reported as not censored.
		censored = Boolean.parseBoolean(saxHandler.getString("censored"));
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}

	public boolean getCensored() {
		return censored;
	}
}
