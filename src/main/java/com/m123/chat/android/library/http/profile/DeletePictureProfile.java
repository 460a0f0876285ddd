/*
 * Sends the logged "profile/picture/delete" request with only the ids handed to the superclass.
 * The reply goes to a plain SaxHandler, and afterParsing extracts nothing from it, so the class
 * holds no result.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Deletes the logged-in user's profile picture.
 */
public class DeletePictureProfile extends LoggedRequest {

	private final static String HTTP_FUNCTION = "profile/picture/delete";

	private SaxHandler	saxHandler	= new SaxHandler();

	public DeletePictureProfile( String configurationId, String guid ) {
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
