/*
 * Sends the logged "content/delete" request with a single database id and reads nothing back from
 * the reply.
 */
package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Deletes a content, given by its database id, from the logged-in user's albums.
 */
public class DeleteContentAlbum extends LoggedRequest {

	private final static String HTTP_FUNCTION = "content/delete";

	private SaxHandler	saxHandler	= new SaxHandler();

	public DeleteContentAlbum( String configurationId, String guid, long databaseId ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// The long is sent as decimal text with no range check, so 0 or a negative id is passed on
		// as is.
		addArguments("databaseId", Long.toString(databaseId));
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
