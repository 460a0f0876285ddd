/*
 * Sends the logged "content/move" request with the content's database id, the target album id and
 * a content type, plus an optional profile id. The reply is parsed by a plain SaxHandler and
 * nothing is kept.
 */
package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import org.xml.sax.XMLReader;

/**
 * Moves a content, given by its database id, into another album of the profile. contentType is
 * the content's type plus one.
 */
public class MoveContentAlbum extends LoggedRequest {

	private final static String HTTP_FUNCTION = "content/move";

	private SaxHandler	saxHandler	= new SaxHandler();

	public MoveContentAlbum( String configurationId, String guid, Integer profileId, long databaseId, int newAlbumId,
			int contentType ) {
		super( HTTP_FUNCTION, guid, configurationId );
		// A null profile id is left out of the request.
		if (profileId != null)
			addArguments("profileId", Integer.toString(profileId));
		addArguments("databaseId", Long.toString(databaseId));
		addArguments("newAlbumId", Integer.toString(newAlbumId));
		// Sent exactly as given; this class applies no offset to it.
		addArguments("contentType", Integer.toString(contentType));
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
