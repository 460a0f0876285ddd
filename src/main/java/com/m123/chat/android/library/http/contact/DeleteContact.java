/*
 * Removes a contact within a session by posting the contact type and profile id to
 * "contacts/delete". Nothing is parsed into fields, so success is known only from the inherited
 * error code.
 */
package com.m123.chat.android.library.http.contact;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Removes a VIP user, given by profile id, from the contacts of the given type (0 buddy, 1 blocked).
 */
public class DeleteContact extends LoggedRequest {

	private final static String HTTP_FUNCTION = "contacts/delete";

	private SaxHandler	saxHandler	= new SaxHandler();

	public DeleteContact( String configurationId, String guid, int contactType, int profileId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// Both ints are sent as decimal text, so 42 is sent as "42".
		addArguments("contactType", Integer.toString(contactType));
		addArguments("profileId", Integer.toString(profileId));
	}

	@Override
	protected void beforeParsing(XMLReader parser) {
		parser.setContentHandler(saxHandler);
	}

	/**
	 * No data is expected back; only errorCode matters.
	 */
	@Override
	protected void afterParsing() {
	}

	@Override
	protected SaxHandler getSaxHandler() {
		return saxHandler;
	}
}
