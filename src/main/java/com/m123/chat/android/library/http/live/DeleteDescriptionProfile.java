/*
 * Deletes the logged-in user's profile description within a session by posting to
 * "profile/description/delete". The outcome is known only through the inherited error code.
 */
package com.m123.chat.android.library.http.live;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Deletes the description of the logged-in user's profile.
 */
public class DeleteDescriptionProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/description/delete";

	private SaxHandler	saxHandler	= new SaxHandler();

	public DeleteDescriptionProfile( String configurationId, String guid ) {
		// The only arguments are the guid and configurationId that LoggedRequest adds.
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
