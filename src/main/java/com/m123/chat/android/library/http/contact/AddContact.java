package com.m123.chat.android.library.http.contact;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Adds a user to the contacts of the given type (0 buddy, 1 blocked). A user without a profile id or a volatile id gets 0 for it.
 */
public class AddContact extends LoggedRequest {

	private final static String HTTP_FUNCTION = "contacts/add";

	private SaxHandler	saxHandler	= new SaxHandler();

	public AddContact( String configurationId, String guid, int contactType, int profileId, long volatileId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		addArguments("contactType", Integer.toString(contactType));
		addArguments("profileId", Integer.toString(profileId));
		addArguments("volatileId", Long.toString(volatileId));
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
